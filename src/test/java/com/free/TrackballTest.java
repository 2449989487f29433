/*
 * Checks the trackball's two ways of turning DPAD key events into held directions. Both tests run
 * in real time, because the release in way 1 happens on a timer.
 */
package com.free;

import static com.free.NesMainTest.key;
import static com.free.NesMainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrackballTest {
	@Test
	public void way1HoldsOneDirectionUntilCacheTimeAfterTheLastPress() throws Exception {
		NesMain main = start();
		// With cache time 5, the direction is released between 500 and 1500 ms after the last
		// press.
		main.trackball.setCacheTime(5);
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		long pressed = System.currentTimeMillis();
		// Only the later press, up (0x10), is held; right is dropped rather than combined.
		assertEquals(0x10, main.gameKeyStates);
		// The loop polls every 20 ms and gives up after 3 s, so a direction that never releases
		// fails the assertion instead of hanging.
		while (main.gameKeyStates != 0 && System.currentTimeMillis() - pressed < 3000) {
			Thread.sleep(20);
		}
		long held = System.currentTimeMillis() - pressed;
		assertEquals(0, main.gameKeyStates);
		assertTrue("released after " + held + " ms", held >= 500 && held < 1500);
	}

	@Test
	public void way2TakesFirstKeyDownsOnlyAndCentreClears() throws Exception {
		NesMain main = start();
		main.trackball.switchTrackBallWay(2);
		Thread.sleep(400); // lets the way-1 thread see that it was stopped
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
		// The trailing 1 is the repeat count, so this is a repeated DOWN for up; it is not taken,
		// and only left (0x40) remains.
		main.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP, 1));
		Thread.sleep(700);
		assertEquals(0x40, main.gameKeyStates);
		// DPAD_CENTER clears every direction at once.
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(0, main.gameKeyStates);
	}
}

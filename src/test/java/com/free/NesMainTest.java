/*
 * Checks NesMain's start-up layout and key merging. It also holds the helpers that the other tests
 * import: start, rectOf, touch and key. start uses setup, which runs through onResume, so
 * loadSettings has already applied the stored settings when a test begins.
 */
package com.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.melvilin.nes.input.VirtualKeypad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class NesMainTest {
	static NesMain start() {
		return Robolectric.buildActivity(NesMain.class).setup().get();
	}

	static Rect rectOf(NesMain main, int keyCode) {
		// The lookup is by a control's keyCode, which for buttons is also the bit it sets. A code
		// with no control throws AssertionError and fails the test.
		for (VirtualKeypad.Control control : main.keypad.controlList) {
			if (control.keyCode == keyCode) {
				return control.rect;
			}
		}
		throw new AssertionError("no control " + keyCode);
	}

	static void touch(NesMain main, int action, int x, int y) {
		// The event goes straight to the keypad, so the d-pad and buttons see it without any
		// window hit-testing.
		main.keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static boolean key(NesMain main, int action, int keyCode) {
		// Dispatching through the activity reaches NesMain.onKeyDown and onKeyUp, where the
		// trackball and the bound keys are checked.
		return main.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	@Test
	public void startsWithKeypadBannersAndTrackballFeedingOneKeyValue() {
		NesMain main = start();
		ViewGroup content = main.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) == main.keypad && main.keypad.isShown());
		assertTrue(content.getChildAt(1) instanceof AdView);
		assertTrue(content.getChildAt(2) instanceof MobclixMMABannerXLAdView);
		Rect a = rectOf(main, 1);
		// A is expected 8 px in from the bottom right of a 480 by 320 area.
		assertEquals(new Rect(480 - 8 - a.width(), 320 - 8 - a.height(), 480 - 8, 320 - 8), a);

		touch(main, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		// DPAD_RIGHT goes to the trackball (0x80) and merges with the touched A (1).
		assertEquals(1 | 0x80, main.gameKeyStates);
	}

	@Test
	public void boundKeysHoldTheirBitsWhileDown() {
		// The binding is stored before start, so loadSettings reads it in the first onResume.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("gamepad_start", KeyEvent.KEYCODE_S).commit();
		NesMain main = start();
		assertTrue(key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH); // keyboard-less default for B
		assertEquals(8 | 2, main.gameKeyStates);
		key(main, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S);
		assertEquals(2, main.gameKeyStates);
		// P is unbound here, so the event is not consumed and no bit changes.
		assertFalse(key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P));
		assertEquals(2, main.gameKeyStates);
	}

	@Test
	@Config(qualifiers = "w800dp-h480dp-land-mdpi-qwerty")
	public void wideQwertyPhoneGetsItsLayoutKeyDefaultsAndNoKeypad() {
		NesMain main = start();
		// On a wide qwerty screen A sits 14 px from the right edge and start (8) begins where the
		// d-pad ends. The keypad starts hidden, and P is A's default key.
		assertEquals(800 - 14, rectOf(main, 1).right);
		assertEquals(main.keypad.dpad.getShowWidth(), rectOf(main, 8).left);
		assertEquals(View.GONE, main.keypad.getVisibility());
		key(main, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_P);
		assertEquals(1, main.gameKeyStates);
	}
}

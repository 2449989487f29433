package com.free;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.melvilin.nes.input.VirtualKeypad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NesMainTest {
	static NesMain start() {
		return Robolectric.buildActivity(NesMain.class).setup().get();
	}

	static Rect rectOf(NesMain main, int keyCode) {
		for (VirtualKeypad.Control control : main.keypad.controlList) {
			if (control.keyCode == keyCode) {
				return control.rect;
			}
		}
		throw new AssertionError("no control " + keyCode);
	}

	static void touch(NesMain main, int action, int x, int y) {
		main.keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void keypadTouchReachesTheCombinedKeyValue() {
		NesMain main = start();
		Rect a = rectOf(main, 1);
		touch(main, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		assertEquals(1, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
		assertEquals(0, main.gameKeyStates);
	}
}

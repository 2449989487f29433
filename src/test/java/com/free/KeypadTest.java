/*
 * Drives VirtualKeypad with synthetic one-finger and two-finger MotionEvents and checks the merged
 * gameKeyStates. It covers the buttons, the d-pad's dead zone and diagonals, the RUN toggle and
 * single-touch behaviour before SDK 5. The events go straight to the keypad's dispatchTouchEvent
 * through NesMainTest's helpers.
 */
package com.free;

import static com.free.NesMainTest.rectOf;
import static com.free.NesMainTest.start;
import static com.free.NesMainTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.Build;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class KeypadTest {
	private static final int POINTER_1_UP = MotionEvent.ACTION_POINTER_UP;
	/**
	 * The pointer index sits in bits 8 and up of the action, so 1 << 8 names the second finger and
	 * the plain ACTION_POINTER_UP names the first.
	 */
	private static final int POINTER_2_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << 8;
	private static final int POINTER_2_UP = MotionEvent.ACTION_POINTER_UP | 1 << 8;

	/** An event with two fingers, the first at (x0, y0) and the second at (x1, y1). */
	static void touch2(NesMain main, int action, int x0, int y0, int x1, int y1) {
		PointerProperties[] props = { new PointerProperties(), new PointerProperties() };
		// The first pointer keeps id 0 and the second gets id 1, so the keypad can tell the two
		// fingers apart.
		props[1].id = 1;
		PointerCoords[] coords = { new PointerCoords(), new PointerCoords() };
		coords[0].x = x0;
		coords[0].y = y0;
		coords[1].x = x1;
		coords[1].y = y1;
		// After the pointer count, properties and coordinates, the arguments are meta state,
		// button state, x and y precision 1, device id, edge flags, source and flags, all 0 apart
		// from the precisions.
		main.keypad.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void buttonsSetTheirBitsAndEachFingerClearsOnlyItsOwn() {
		NesMain main = start();
		// Each button's keyCode is also its bit, so pressing and releasing it alone gives exactly
		// that value and then 0.
		for (int bits : new int[] { 1, 2, 4, 8, 65536, 131072 }) {
			Rect r = rectOf(main, bits);
			touch(main, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY());
			assertEquals(bits, main.gameKeyStates);
			touch(main, MotionEvent.ACTION_UP, r.centerX(), r.centerY());
			assertEquals(0, main.gameKeyStates);
		}
		Rect a = rectOf(main, 1), b = rectOf(main, 2);
		touch(main, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		// Trace: A is held by the first finger (1) and B is added by the second (3). Lifting the
		// second finger leaves 1. Pressing B again and lifting the first finger leaves 2.
		touch2(main, POINTER_2_DOWN, a.centerX(), a.centerY(), b.centerX(), b.centerY());
		assertEquals(3, main.gameKeyStates);
		touch2(main, POINTER_2_UP, a.centerX(), a.centerY(), b.centerX(), b.centerY());
		assertEquals(1, main.gameKeyStates);
		touch2(main, POINTER_2_DOWN, a.centerX(), a.centerY(), b.centerX(), b.centerY());
		touch2(main, POINTER_1_UP, a.centerX(), a.centerY(), b.centerX(), b.centerY());
		assertEquals(2, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, b.centerX(), b.centerY());
		assertEquals(0, main.gameKeyStates);
	}

	@Test
	public void dpadDirectionsHaveADeadZoneDiagonalsAndFollowMoves() {
		NesMain main = start();
		Rect pad = main.keypad.dpad.showRect;
		touch(main, MotionEvent.ACTION_DOWN, pad.centerX(), pad.centerY());
		// A touch at the pad's centre falls in a dead zone and sets no direction.
		assertEquals(0, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_MOVE, pad.left + 5, pad.top + 5);
		// Near the top-left corner, two directions are set at once: up 0x10 and left 0x40.
		assertEquals(0x10 | 0x40, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_MOVE, pad.right - 5, pad.centerY());
		assertEquals(0x80, main.gameKeyStates);
		NesMain.bolLiftChangeDir = true;
		try {
			touch(main, MotionEvent.ACTION_MOVE, pad.left + 5, pad.centerY());
			// With bolLiftChangeDir set, moving to the left edge keeps right (0x80). The finally
			// block restores the static flag so other tests are unaffected.
			assertEquals(0x80, main.gameKeyStates);
		} finally {
			NesMain.bolLiftChangeDir = false;
		}
		touch(main, MotionEvent.ACTION_UP, pad.left + 5, pad.centerY());

		// Around the drawn pad: above is up, right of it is right.
		touch(main, MotionEvent.ACTION_DOWN, pad.centerX(), pad.top - 5);
		touch(main, MotionEvent.ACTION_MOVE, pad.right + 5, pad.centerY());
		// A touch that starts just above the pad counts as up and then adds right when it moves
		// past the right edge.
		assertEquals(0x10 | 0x80, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, pad.right + 5, pad.centerY());

		// The d-pad finger lifting releases directions, not the other finger's button, also when it
		// lifts beside the pad.
		Rect a = rectOf(main, 1);
		touch(main, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		touch2(main, POINTER_2_DOWN, a.centerX(), a.centerY(), pad.centerX(), pad.top - 5);
		assertEquals(0x10 | 1, main.gameKeyStates);
		touch2(main, POINTER_2_UP, a.centerX(), a.centerY(), pad.centerX(), pad.top - 5);
		assertEquals(1, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
		touch(main, MotionEvent.ACTION_DOWN, pad.left + 5, pad.centerY());
		touch2(main, POINTER_2_DOWN, pad.left + 5, pad.centerY(), a.centerX(), a.centerY());
		assertEquals(0x40 | 1, main.gameKeyStates);
		touch2(main, POINTER_1_UP, pad.left + 5, pad.centerY(), a.centerX(), a.centerY());
		assertEquals(1, main.gameKeyStates);
	}

	@Test
	public void runHoldsBWithTheDpadUntilHidden() {
		NesMain main = start();
		// RUN is found by the control code -9999.
		Rect run = rectOf(main, -9999), pad = main.keypad.dpad.showRect, a = rectOf(main, 1);
		// A finger tapping RUN, first or second, leaves the other finger's A held.
		touch(main, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		touch2(main, POINTER_2_DOWN, a.centerX(), a.centerY(), run.centerX(), run.centerY());
		touch2(main, POINTER_2_UP, a.centerX(), a.centerY(), run.centerX(), run.centerY());
		assertEquals(1, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
		touch(main, MotionEvent.ACTION_DOWN, run.centerX(), run.centerY());
		touch2(main, POINTER_2_DOWN, run.centerX(), run.centerY(), a.centerX(), a.centerY());
		touch2(main, POINTER_1_UP, run.centerX(), run.centerY(), a.centerX(), a.centerY());
		assertEquals(1, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
		// After RUN was tapped by the second finger and then by the first, A stayed held both
		// times and bolRun ends false.
		assertFalse(main.keypad.bolRun);

		touch(main, MotionEvent.ACTION_DOWN, run.centerX(), run.centerY());
		touch(main, MotionEvent.ACTION_UP, run.centerX(), run.centerY());
		assertTrue(main.keypad.bolRun);
		assertEquals(0, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_DOWN, pad.left + 5, pad.centerY());
		// With RUN on, a d-pad press adds B (2) to the direction. B goes with the pad finger: once
		// that finger lifts, only the other finger's A (1) remains.
		assertEquals(0x40 | 2, main.gameKeyStates);
		touch2(main, POINTER_2_DOWN, pad.left + 5, pad.centerY(), a.centerX(), a.centerY());
		touch2(main, POINTER_1_UP, pad.left + 5, pad.centerY(), a.centerX(), a.centerY());
		assertEquals(1, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, a.centerX(), a.centerY());

		main.keypad.setShowRun(false);
		// Hiding RUN also clears bolRun, and taps where the button was no longer set it, so the
		// d-pad gives only 0x40.
		assertFalse(main.keypad.bolRun);
		touch(main, MotionEvent.ACTION_DOWN, run.centerX(), run.centerY());
		touch(main, MotionEvent.ACTION_UP, run.centerX(), run.centerY());
		assertFalse(main.keypad.bolRun);
		touch(main, MotionEvent.ACTION_DOWN, pad.left + 5, pad.centerY());
		assertEquals(0x40, main.gameKeyStates);
	}

	@Test
	public void singleTouchBeforeSdk5ReplacesAllBitsOnEachPress() {
		// The SDK string is changed before start, so the keypad built in start sees version 4.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK", "4");
		NesMain main = start();
		Rect pad = main.keypad.dpad.showRect, a = rectOf(main, 1);
		touch(main, MotionEvent.ACTION_DOWN, pad.left + 5, pad.centerY());
		assertEquals(0x40, main.gameKeyStates);
		// On this path a second DOWN replaces the d-pad's 0x40 with A's 1 instead of adding to it.
		touch(main, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
		assertEquals(1, main.gameKeyStates);
		touch(main, MotionEvent.ACTION_UP, a.centerX(), a.centerY());
		assertEquals(0, main.gameKeyStates);
	}
}

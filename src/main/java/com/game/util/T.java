/*
 * Holds static state shared across classes: the display size, the keypad and button size with the
 * ranges that NesMain.loadSettings accepts, and the d-pad top. It also keeps the two paints for
 * normal and pressed controls, plus small parsing and hit-test helpers.
 */
package com.game.util;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;

/**
 * Shared screen size, keypad layout settings and drawing helpers.
 */
public class T {
	public static int SCREEN_WIDTH = 480;
	public static int SCREEN_HEIGHT = 320;

	public static int keypadsizeint = 120;
	public static int minKeypadSize = 80;
	public static int maxKeypadSize = 200;
	/** Top of the drawn d-pad; NesMain sets it from the settings or the pad's own top. */
	public static int keypadY;

	public static int buttonsize = 50;
	public static int minButtonSize = 30;
	public static int maxButtonSize = 80;

	/** A control's normal look. */
	public static Paint paint = new Paint();
	/** A pressed control's look: its image tinted yellow. */
	public static Paint paint2 = new Paint();

	static {
		// SRC_ATOP tints only where the image already has pixels, so transparent parts of a
		// control stay transparent.
		paint2.setColorFilter(new PorterDuffColorFilter(0x99ffeb3b, PorterDuff.Mode.SRC_ATOP));
	}

	public static void DEBUG(String msg) {
		Log.d("NES", msg);
	}

	/**
	 * Reads a decimal number; a non-number or empty text gives Integer.MIN_VALUE, which is below
	 * every range.
	 */
	public static int atoi(String s) {
		try {
			// Integer.parseInt(null) also throws NumberFormatException, so null text gives
			// Integer.MIN_VALUE as well.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}

	/** Whether the point (px, py) lies in the w by h box whose top left is (x, y). */
	public static boolean inside(int x, int y, int w, int h, int px, int py) {
		// The box is half-open: with x 10 and w 5, px 10 to 14 are inside and 15 is not.
		return px >= x && px < x + w && py >= y && py < y + h;
	}
}

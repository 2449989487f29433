/*
 * Declares the one callback through which the keypad's touch events pass.
 */
package com.melvilin.motion;

import android.view.MotionEvent;

/**
 * Turns the keypad's touch events into key bits.
 */
public interface IMotion {
	void OnTouch(MotionEvent event);
}

/*
 * Two-finger handler for the on-screen pad. Presses OR a button's bit into the state instead of
 * replacing it. Each pressed control records in its action field which pointer pressed it, and the
 * matching pointer-up releases only that control with AND-NOT, so the other finger's bits stay. A
 * full up, cancel or outside event clears every bit and touched flag at once, and drags are
 * forwarded only to the D-pad.
 */
package com.melvilin.motion;

import android.view.MotionEvent;

import com.melvilin.nes.input.VirtualKeypad;

import java.util.List;

/***
 * include multi touch motion.
 */
public class Motion5 implements IMotion {
	VirtualKeypad keypad;

	public Motion5(VirtualKeypad keyp) {
		keypad = keyp;
	}

	@Override
	public void OnTouch(MotionEvent event) {
		// The raw action value is compared, so the pointer index encoded in it picks the branch; X
		// and Y from getX()/getY() always belong to pointer index 0.
		int action = event.getAction();
		int X = (int) event.getX();
		int Y = (int) event.getY();
		List<VirtualKeypad.Control> list = keypad.controlList;
		if (action == MotionEvent.ACTION_DOWN 
				|| action == MotionEvent.ACTION_POINTER_1_DOWN) {
			keypad.lastX = (int) event.getX(0);
			keypad.lastY = (int) event.getY(0);
			keypad.postInvalidate();
			
			for (int i = 0; i < list.size(); i++) {
				VirtualKeypad.Control control = list.get(i);
				// Skipping controls already touched keeps a second finger from claiming a held
				// button or toggling RUN again; the first match wins, with the D-pad checked
				// first.
				if (!control.bolTouched && control.checkTouched(X, Y)) {
					if (control instanceof VirtualKeypad.Dpad) {
						keypad.onDpadTouch(X, Y, action);
					} else {
						if (control.keyCode == -9999) {// non-continus
							keypad.bolRun = !keypad.bolRun;
						} else {
							int states = keypad.getKeyStates();
							states |= control.keyCode; // remain others' state
							keypad.setKeyStates(states);
						}
					}
					control.bolTouched = true;
					// Marks the control as owned by the first pointer, so that ACTION_POINTER_1_UP
					// can find it later.
					control.action = MotionEvent.ACTION_POINTER_1_DOWN;
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE) {
			VirtualKeypad.Dpad dpad = keypad.dpad;
			// Only the first pointer's position is used for drags.
			if (dpad.checkTouched(X, Y)) {
				keypad.onDpadTouch(X, Y, action);
			}
		} else if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP
				|| action == MotionEvent.ACTION_OUTSIDE) {
			// Final release zeroes every bit, including directions and run-mode bits, and stamps
			// each control with this action so no later pointer-up matches it.
			keypad.setKeyStates(0);
			for (int i = 0; i < list.size(); i++) {
				VirtualKeypad.Control control = list.get(i);
				control.bolTouched = false;
				control.action = action;
			}
			keypad.postInvalidate();
		} else if (action == MotionEvent.ACTION_POINTER_2_DOWN) {
			keypad.lastX = (int) event.getX(0);
			keypad.lastY = (int) event.getY(0);
			keypad.lastX2 = (int) event.getX(1);
			keypad.lastY2 = (int) event.getY(1);
			keypad.postInvalidate();
			for (int i = 0; i < list.size(); i++) {
				VirtualKeypad.Control control = list.get(i);
				if (!control.bolTouched && control.checkTouched((int) event.getX(1), (int) event.getY(1))) {
					if (control instanceof VirtualKeypad.Dpad) {
						// Passed as ACTION_DOWN so that onDpadTouch treats the second finger as a
						// fresh press, at pointer index 1's position.
						keypad.onDpadTouch((int) event.getX(1), (int) event.getY(1), MotionEvent.ACTION_DOWN);
					} else {
						if (control.keyCode == -9999) {// non-continus
							keypad.bolRun = !keypad.bolRun;
							keypad.postInvalidate();						
						} else {
							int states = keypad.getKeyStates();
							states |= control.keyCode; // remain others' state
							keypad.setKeyStates(states);
						}
					}
					control.bolTouched = true;
					control.action = MotionEvent.ACTION_POINTER_2_DOWN;
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_POINTER_1_UP){
			for (int i = 0; i < list.size(); i++) {
				VirtualKeypad.Control control = list.get(i);
				// Releases only the first control owned by the lifting pointer; the D-pad gets
				// ACTION_UP so its directions are dropped.
				if (control.bolTouched && control.action == MotionEvent.ACTION_POINTER_1_DOWN) {
					if (control instanceof VirtualKeypad.Dpad) {
						keypad.onDpadTouch(X, Y, MotionEvent.ACTION_UP);
					} else if (control.keyCode != -9999) {// RUN holds no bit
						int states = keypad.getKeyStates();
						// E.g. states 0x03 with B (2) lifting gives 0x03 & ~2 = 0x01, so A stays
						// held.
						states &= (~control.keyCode);// remain others' state
						keypad.setKeyStates(states);
					}
					control.bolTouched = false;
					control.action = MotionEvent.ACTION_POINTER_1_UP;
					break;
				}
			}
		}else if (action == MotionEvent.ACTION_POINTER_2_UP){
			for (int i = 0; i < list.size(); i++) {
				VirtualKeypad.Control control = list.get(i);
				if (control.bolTouched && control.action == MotionEvent.ACTION_POINTER_2_DOWN) {
					if (control instanceof VirtualKeypad.Dpad) {
						keypad.onDpadTouch((int) event.getX(1), (int) event.getY(1), MotionEvent.ACTION_UP);
					} else if (control.keyCode != -9999) {// RUN holds no bit
						int states = keypad.getKeyStates();
						states &= (~control.keyCode);// remain others' state
						keypad.setKeyStates(states);
					}
					control.bolTouched = false;
					control.action = MotionEvent.ACTION_POINTER_2_UP;
					break;
				}
			}
		}
	}
}

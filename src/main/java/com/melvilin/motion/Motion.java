/*
 * Single-finger handler for the on-screen pad. A press goes to the first control in list order
 * whose zone contains it. A drag reaches only the D-pad. Any release, cancel or outside event
 * clears all key bits and every touched flag.
 */
package com.melvilin.motion;

import android.view.MotionEvent;

import com.melvilin.nes.input.VirtualKeypad;

import java.util.List;

public class Motion implements IMotion{
	VirtualKeypad keypad;
	public Motion(VirtualKeypad keyp) {
		keypad=keyp;
	}
	@Override
	public void OnTouch(MotionEvent event){
		int action = event.getAction();
		int X = (int)event.getX();
		int Y = (int)event.getY();
		List<VirtualKeypad.Control> list = keypad.controlList;
		if (action == MotionEvent.ACTION_DOWN){	
			for (int i = 0; i < list.size(); i++){				
				VirtualKeypad.Control control = list.get(i);
				if (control.checkTouched(X, Y)){
					if (control instanceof VirtualKeypad.Dpad){
					keypad.onDpadTouch(X, Y, action);
					} else{
						// RUN carries no bit: each press flips run mode and posts a redraw so its
						// highlight follows.
						if (control.keyCode == -9999){//non-continus
							keypad.bolRun = !keypad.bolRun;
							keypad.postInvalidate();
						} else {
							// Replaces the whole state, so only one button is held at a time; e.g.
							// B (2) pressed after A (1) leaves 2.
							keypad.setKeyStates(control.keyCode);//clean others
						}
					}
					control.bolTouched = true;
					break;
				}
			}
		} else if (action == MotionEvent.ACTION_MOVE){
			VirtualKeypad.Dpad dpad = keypad.dpad;
			if (dpad.checkTouched(X, Y)){
				keypad.onDpadTouch(X, Y, action);
				return;
			}			
		} else if (action == MotionEvent.ACTION_CANCEL
				|| action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_OUTSIDE){
			keypad.setKeyStates(0);
			for (int i = 0; i < list.size(); i++){
				VirtualKeypad.Control control = list.get(i);
				control.bolTouched = false;
			}			
		}
	}

}

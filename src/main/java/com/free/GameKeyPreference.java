/*
 * Lets the user bind one game action to a hardware key, stored as an int key code. The dialog
 * prompts for a key, and onKey captures any key that isKeyConfigurable allows. It stores the code
 * in newValue and closes the dialog as a positive result, so onDialogClosed persists it and
 * refreshes the summary. The positive button itself clears the binding to 0. oldValue holds the
 * committed code and newValue the pending one; a cancel copies oldValue back, and getKeyName turns
 * the code into summary text.
 */
package com.free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.free.nes.emu.exciteBikeFree.R;

public class GameKeyPreference extends DialogPreference implements
		DialogInterface.OnKeyListener {
	/**
	 * Committed code, mirrored in storage; newValue below holds the pending choice.
	 */
	private int oldValue;
	private int newValue;
	private Resources resources;

	public GameKeyPreference(Context context) {
		this(context, null);
	}

	public GameKeyPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		resources = context.getResources();

		// The positive button acts as clear: onClick turns its press into code 0.
		setPositiveButtonText(R.string.key_clear);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		// Registering this listener sends key presses made while the dialog is open to onKey.
		builder.setMessage(R.string.press_key_prompt).setOnKeyListener(this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			// 0 is KeyEvent.KEYCODE_UNKNOWN, which getKeyName shows as the key_none string.
			newValue = 0;
		}

		// The superclass records which button was pressed, and that decides the positiveResult
		// passed to onDialogClosed.
		super.onClick(dialog, which);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Any close without a positive result drops the pending code.
		if (!positiveResult) {
			newValue = oldValue;
		} else {
			oldValue = newValue;

			persistInt(newValue);

			updateSummary();
		}
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Used only when the default comes from the preference XML; an absent value gives 0.
		return Integer.valueOf(a.getInteger(index, 0));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		if (restoreValue) {
			oldValue = getPersistedInt(0);
		} else {
			// The cast needs an Integer default; GamePreferences passes an int, which is boxed to
			// one.
			oldValue = ((Integer) defaultValue).intValue();
		}

		newValue = oldValue;

		updateSummary();
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean success = false;

		// Rejected keys return false, which leaves the event unconsumed for the dialog's normal
		// handling.
		if (isKeyConfigurable(keyCode)) {
			newValue = keyCode;

			// Calls the superclass onClick directly and skips this class's override, which would
			// reset newValue to 0. The dismiss then yields onDialogClosed(true), so pressing Q
			// stores KeyEvent.KEYCODE_Q with summary Q.
			super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			dialog.dismiss();

			success = true;
		}

		return success;
	}

	private void updateSummary() {
		// Reads newValue, which equals oldValue at both call sites.
		setSummary(getKeyName(newValue));
	}

	/**
	 * Home, Power, Menu and the four D-pad directions cannot be bound; any other code can,
	 * including Back and the volume keys.
	 */
	private static boolean isKeyConfigurable(int keyCode) {
		boolean configurable;

		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_POWER:
		case KeyEvent.KEYCODE_MENU:
			configurable = false;
			break;
		default:
			configurable = true;
			break;
		}

		return configurable;
	}

	private String getKeyName(int keyCode) {
		String retVal;

		switch (keyCode) {
		// The cleared state produced by the clear button.
		case KeyEvent.KEYCODE_UNKNOWN:
			retVal = resources.getString(R.string.key_none);
			break;

		case KeyEvent.KEYCODE_0:
			retVal = "0";
			break;

		case KeyEvent.KEYCODE_1:
			retVal = "1";
			break;

		case KeyEvent.KEYCODE_2:
			retVal = "2";
			break;

		case KeyEvent.KEYCODE_3:
			retVal = "3";
			break;

		case KeyEvent.KEYCODE_4:
			retVal = "4";
			break;

		case KeyEvent.KEYCODE_5:
			retVal = "5";
			break;

		case KeyEvent.KEYCODE_6:
			retVal = "6";
			break;

		case KeyEvent.KEYCODE_7:
			retVal = "7";
			break;

		case KeyEvent.KEYCODE_8:
			retVal = "8";
			break;

		case KeyEvent.KEYCODE_9:
			retVal = "9";
			break;

		case KeyEvent.KEYCODE_Q:
			retVal = "Q";
			break;

		case KeyEvent.KEYCODE_W:
			retVal = "W";
			break;

		case KeyEvent.KEYCODE_E:
			retVal = "E";
			break;

		case KeyEvent.KEYCODE_R:
			retVal = "R";
			break;

		case KeyEvent.KEYCODE_T:
			retVal = "T";
			break;

		case KeyEvent.KEYCODE_Y:
			retVal = "Y";
			break;

		case KeyEvent.KEYCODE_U:
			retVal = "U";
			break;

		case KeyEvent.KEYCODE_I:
			retVal = "I";
			break;

		case KeyEvent.KEYCODE_O:
			retVal = "O";
			break;

		case KeyEvent.KEYCODE_P:
			retVal = "P";
			break;

		case KeyEvent.KEYCODE_A:
			retVal = "A";
			break;

		case KeyEvent.KEYCODE_S:
			retVal = "S";
			break;

		case KeyEvent.KEYCODE_D:
			retVal = "D";
			break;

		case KeyEvent.KEYCODE_F:
			retVal = "F";
			break;

		case KeyEvent.KEYCODE_G:
			retVal = "G";
			break;

		case KeyEvent.KEYCODE_H:
			retVal = "H";
			break;

		case KeyEvent.KEYCODE_J:
			retVal = "J";
			break;

		case KeyEvent.KEYCODE_K:
			retVal = "K";
			break;

		case KeyEvent.KEYCODE_L:
			retVal = "L";
			break;

		case KeyEvent.KEYCODE_Z:
			retVal = "Z";
			break;

		case KeyEvent.KEYCODE_X:
			retVal = "X";
			break;

		case KeyEvent.KEYCODE_C:
			retVal = "C";
			break;

		case KeyEvent.KEYCODE_V:
			retVal = "V";
			break;

		case KeyEvent.KEYCODE_B:
			retVal = "B";
			break;

		case KeyEvent.KEYCODE_N:
			retVal = "N";
			break;

		case KeyEvent.KEYCODE_M:
			retVal = "M";
			break;

		case KeyEvent.KEYCODE_COMMA:
			retVal = ",";
			break;

		case KeyEvent.KEYCODE_PERIOD:
			retVal = ".";
			break;

		case KeyEvent.KEYCODE_ALT_LEFT:
			retVal = "ALT (left)";
			break;

		case KeyEvent.KEYCODE_ALT_RIGHT:
			retVal = "ALT (right)";
			break;

		case KeyEvent.KEYCODE_SHIFT_LEFT:
			retVal = "SHIFT (left)";
			break;

		case KeyEvent.KEYCODE_SHIFT_RIGHT:
			retVal = "SHIFT (right)";
			break;

		case KeyEvent.KEYCODE_AT:
			retVal = "@";
			break;

		case KeyEvent.KEYCODE_SPACE:
			retVal = "SPACE";
			break;

		case KeyEvent.KEYCODE_SEARCH:
			retVal = "SEARCH";
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
			retVal = "DPAD CENTER";
			break;

		case KeyEvent.KEYCODE_CAMERA:
			retVal = "CAMERA";
			break;

		case KeyEvent.KEYCODE_CALL:
			retVal = "CALL";
			break;

		case KeyEvent.KEYCODE_FOCUS:
			retVal = "FOCUS";
			break;

		case KeyEvent.KEYCODE_VOLUME_UP:
			retVal = "Volume UP";
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN:
			retVal = "Volume DOWN";
			break;
		case KeyEvent.KEYCODE_BACK:
			retVal = "BACK";
			break;
		case KeyEvent.KEYCODE_ENTER:
			retVal = "ENTER";
			break;

		case KeyEvent.KEYCODE_DEL:
			retVal = "DEL";
			break;
		default:
			// A code that isKeyConfigurable accepts but this switch lacks, such as
			// KeyEvent.KEYCODE_TAB, is still stored; only its summary shows key_unknown.
			retVal = resources.getString(R.string.key_unknown);
			break;
		}

		return retVal;
	}
}

/*
 * Opens GamePreferences the way a user would, from NesMain's menu. It then drives the preference
 * dialogs and checks the summaries, the stored values and the resulting keypad layout. NesMain is
 * paused and stopped while the settings are open and is resumed afterwards, so loadSettings
 * applies what was saved.
 */
package com.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	ActivityController<NesMain> nes;
	GamePreferences prefs;

	@Before
	public void openSettingsFromTheMenu() {
		nes = Robolectric.buildActivity(NesMain.class).setup();
		// Menu item 1 starts the settings; the intent is caught here and used to build
		// GamePreferences.
		shadowOf(nes.get()).clickMenuItem(1);
		Intent intent = shadowOf(nes.get()).getNextStartedActivity();
		// Pausing and stopping NesMain mirrors a real launch and sets up the restart in the size
		// test.
		nes.pause().stop();
		prefs = Robolectric.buildActivity(GamePreferences.class, intent).setup().get();
	}

	AlertDialog open(String key) {
		DialogPreference pref = (DialogPreference) prefs.findPreference(key);
		pref.performClick(prefs.getPreferenceScreen());
		return (AlertDialog) pref.getDialog();
	}

	void close(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling runs the handling that the button click posts to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	String summary(String key) {
		return String.valueOf(prefs.findPreference(key).getSummary());
	}

	void enter(String key, String text) {
		AlertDialog dialog = open(key);
		((EditTextPreference) prefs.findPreference(key)).getEditText().setText(text);
		close(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void showsBindingsScalingSizesAndLinks() {
		// The group holds one binding per game key. A defaults to BACK, and up is unbound, shown
		// as "none".
		assertEquals(14, ((PreferenceGroup) prefs.findPreference("gameKeyBindings")).getPreferenceCount());
		assertEquals("BACK", summary("gamepad_A"));
		assertEquals("none", summary("gamepad_up"));

		assertEquals("Full screen", summary("scalingMode"));
		AlertDialog list = open("scalingMode");
		list.getListView().performItemClick(null, 1, 1);
		list.dismiss(); // the host does not run the dismiss that the click posts to the dialog's view
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Keep aspect ratio", summary("scalingMode"));

		// The dialogs show the same ranges that loadSettings accepts: T's 80 to 200 for the keypad
		// and 30 to 80 for buttons. The keypad Y runs from 10 to the keypad's own maximum.
		assertEquals("Enter a whole number in [80],[200]",
				((DialogPreference) prefs.findPreference("keypadsize")).getDialogMessage());
		assertEquals("Enter a whole number in [10],[" + nes.get().keypad.getDpadMaxY() + "]",
				((DialogPreference) prefs.findPreference("keypady")).getDialogMessage());
		assertEquals("Enter a whole number in [30],[80]",
				((DialogPreference) prefs.findPreference("buttonsize")).getDialogMessage());

		for (String link : new String[] { "moreweb", "searchRoms" }) {
			prefs.findPreference(link).performClick(prefs.getPreferenceScreen());
			Intent view = shadowOf(prefs).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http", view.getData().getScheme());
		}
	}

	@Test
	public void bindingDialogTakesTheNextFreeKeyClearsAndCancels() {
		AlertDialog dialog = open("gamepad_A");
		// DPAD_UP and MENU are refused, so the dialog stays open until Z arrives. Z then closes it
		// and is stored as an int key code.
		for (int reserved : new int[] { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_MENU }) {
			dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, reserved));
		}
		assertTrue(dialog.isShowing());
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("Z", summary("gamepad_A"));
		assertEquals(KeyEvent.KEYCODE_Z,
				PreferenceManager.getDefaultSharedPreferences(prefs).getInt("gamepad_A", -1));

		// Cancel keeps Z. OK with no new key clears the binding to 0, which NesMain treats as
		// unbound.
		close(open("gamepad_A"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("Z", summary("gamepad_A"));
		close(open("gamepad_A"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("none", summary("gamepad_A"));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(prefs).getInt("gamepad_A", -1));
	}

	@Test
	public void sizesOutOfRangeShowTheRangeAndInRangeOnesLayOutTheKeypad() {
		String before = summary("keypadsize");
		// Both "201", which is over 200, and empty text are rejected with a toast naming the
		// range. Nothing is stored, so the summary keeps its old value.
		for (String wrong : new String[] { "201", "" }) {
			enter("keypadsize", wrong);
			assertEquals("Enter a whole number in [80],[200]", ShadowToast.getTextOfLatestToast());
			assertEquals(before, summary("keypadsize"));
			assertFalse(PreferenceManager.getDefaultSharedPreferences(prefs).contains("keypadsize"));
		}
		enter("keypadsize", "150");
		enter("buttonsize", "60");
		enter("keypady", "50");
		assertEquals("150", summary("keypadsize"));

		// Restarting and resuming NesMain runs loadSettings again. The d-pad becomes 150 wide with
		// its top at 50, and button A becomes 60 wide.
		nes.restart().start().resume();
		assertEquals(150, nes.get().keypad.dpad.getShowWidth());
		assertEquals(50, nes.get().keypad.getDpadY());
		assertEquals(60, NesMainTest.rectOf(nes.get(), 1).width());
	}
}

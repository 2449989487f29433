/*
 * Settings screen built from R.xml.preferences plus one GameKeyPreference for each entry of
 * keyPrefKeys. The four key tables are parallel arrays with the same indexing, and a static check
 * at class load rejects them unless all match gameKeys in length. Default key codes depend on
 * whether the device keyboard is QWERTY. Two preferences open web pages, and scalingMode shows its
 * chosen entry as its summary. Three numeric text fields are range-checked in onPreferenceChange
 * before the framework stores them, with current values and bounds taken from T and
 * VirtualKeypad.instance.
 */
package com.free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.melvilin.nes.input.VirtualKeypad;
import com.free.nes.emu.exciteBikeFree.R;
import com.game.util.T;

public class GamePreferences extends PreferenceActivity implements
		OnPreferenceChangeListener {
	/**
	 * Bit masks in keyPrefKeys order; each diagonal is the sum of its two directions, e.g. up-left
	 * 80 = 16 + 64 and down-right 160 = 32 + 128, and the turbo entries use the higher bits 65536
	 * and 131072.
	 */
	public final static int[] gameKeys = { 16, 32, 64, 128, 80, 144, 96, 160,
			4, 8, 1, 2, 65536, 131072 };
	public final static String[] keyPrefKeys = { "gamepad_up", "gamepad_down",
			"gamepad_left", "gamepad_right", "gamepad_up_left",
			"gamepad_up_right", "gamepad_down_left", "gamepad_down_right",
			"gamepad_select", "gamepad_start", "gamepad_A", "gamepad_B" ,"gamepad_A_turbo","gamepad_B_turbo"};
	private final static int[] keyDisplayNames = { R.string.gamepad_up,
			R.string.gamepad_down, R.string.gamepad_left,
			R.string.gamepad_right, R.string.gamepad_up_left,
			R.string.gamepad_up_right, R.string.gamepad_down_left,
			R.string.gamepad_down_right, R.string.gamepad_select,
			R.string.gamepad_start, R.string.gamepad_A, R.string.gamepad_B,R.string.gamepad_A_turbo, R.string.gamepad_B_turbo  };
	/**
	 * Zero is KeyEvent.KEYCODE_UNKNOWN, an unbound key; the static block fills in the bound ones.
	 */
	private static final int[] defaultKeys_qwerty = { 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };

	private static final int[] defaultKeys_non_qwerty = { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0 };

	static {
		// indices follow the order of keyPrefKeys
		defaultKeys_qwerty[0] = KeyEvent.KEYCODE_1;
		defaultKeys_qwerty[1] = KeyEvent.KEYCODE_A;
		defaultKeys_qwerty[2] = KeyEvent.KEYCODE_Q;
		defaultKeys_qwerty[3] = KeyEvent.KEYCODE_W;
		// Indices 4 to 7, the diagonals, keep 0 and start unbound.
		defaultKeys_qwerty[8] = KeyEvent.KEYCODE_DEL;
		defaultKeys_qwerty[9] = KeyEvent.KEYCODE_ENTER;
		defaultKeys_qwerty[10] = KeyEvent.KEYCODE_P;
		defaultKeys_qwerty[11] = KeyEvent.KEYCODE_O;
		defaultKeys_qwerty[12] = KeyEvent.KEYCODE_0;
		defaultKeys_qwerty[13] = KeyEvent.KEYCODE_9;

		// Without a QWERTY keyboard only A and B get defaults, on Back and Search, and the virtual
		// keypad is on by default.
		defaultKeys_non_qwerty[10] = KeyEvent.KEYCODE_BACK;
		defaultKeys_non_qwerty[11] = KeyEvent.KEYCODE_SEARCH;

		// verify the consistency of this configuration
		int keyCount = gameKeys.length;
		// Throwing here fails class initialization, so a table mismatch shows up on first use of
		// this class rather than as a wrong binding.
		if (keyPrefKeys.length != keyCount || keyDisplayNames.length != keyCount
				|| defaultKeys_qwerty.length != keyCount
				|| defaultKeys_non_qwerty.length != keyCount) {
			throw new AssertionError("Key configurations are not consistent");
		}
	}

	private static boolean isKeyboardQwerty(Context context) {
		return context.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
	}

	public static int[] getDefaultKeys(Context context) {
		return isKeyboardQwerty(context) ? defaultKeys_qwerty
				: defaultKeys_non_qwerty;
	}

	public static boolean getDefaultVirtualKeypadEnabled(Context context) {
		return !isKeyboardQwerty(context);
	}

	EditTextPreference prefEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.settings);
		addPreferencesFromResource(R.xml.preferences);

		// The XML must define a group with this key, since the loop adds to it without a check.
		PreferenceGroup keySettings = (PreferenceGroup) findPreference("gameKeyBindings");

		int[] defaultKeys = GamePreferences.getDefaultKeys(this);

		for (int i = 0; i < GamePreferences.keyPrefKeys.length; i++) {
			GameKeyPreference gameKeyPreference = new GameKeyPreference(this);

			gameKeyPreference.setKey(GamePreferences.keyPrefKeys[i]);
			gameKeyPreference
					.setTitle(GamePreferences.keyDisplayNames[i]);
			// Boxed to an Integer, which GameKeyPreference.onSetInitialValue casts; it applies
			// only while nothing is stored for the key.
			gameKeyPreference.setDefaultValue(defaultKeys[i]);

			keySettings.addPreference(gameKeyPreference);
		}
		Intent it = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://203.0.113.10:7999/"));
		// Each link preference opens its page through an ACTION_VIEW intent when tapped.
		findPreference("moreweb").setIntent(it);

		it = new Intent(Intent.ACTION_VIEW, Uri
				.parse("http://203.0.113.10:7999/?cls=Game&mtd=lists&order=0&sortid=7"));
		findPreference("searchRoms").setIntent(it);
		// Shows the stored scaling mode, or fullscreen when none is stored, and registers this
		// listener for later changes.
		setListSummary("scalingMode", "fullscreen");
		prefEdit = (EditTextPreference) findPreference("keypadsize");
		prefEdit.setOnPreferenceChangeListener(this);
		// Summary and default come from the live value in T, not from the stored string.
		prefEdit.setSummary(T.keypadsizeint + "");
		prefEdit.setDialogMessage(getString(R.string.inputInt) + "["
				+ T.minKeypadSize + "]," + "[" + T.maxKeypadSize + "]");
		prefEdit.setDefaultValue(T.keypadsizeint + "");
		
		prefEdit = (EditTextPreference) findPreference("keypady");
		prefEdit.setOnPreferenceChangeListener(this);
		prefEdit.setSummary(T.keypadY + "");
		// The accepted Y range comes from VirtualKeypad.instance, so that instance must exist
		// before this screen opens.
		prefEdit.setDialogMessage(getString(R.string.inputInt) + "["
				+VirtualKeypad.instance.getDpadMinY() + "]," + "[" + VirtualKeypad.instance.getDpadMaxY() + "]");
		prefEdit.setDefaultValue(T.keypadY + "");
		
		prefEdit = (EditTextPreference) findPreference("buttonsize");
		prefEdit.setOnPreferenceChangeListener(this);
		prefEdit.setSummary(T.buttonsize + "");
		prefEdit.setDialogMessage(getString(R.string.inputInt) + "["
				+ T.minButtonSize + "]," + "[" + T.maxButtonSize + "]");
		prefEdit.setDefaultValue(T.buttonsize + "");

	}
	
	SharedPreferences sharedPref;

	private void setListSummary(String key, String def) {
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		Preference pref = findPreference(key);
		pref.setOnPreferenceChangeListener(this);
		T.DEBUG("sharedPref"+sharedPref.getString(key, def));
		updateListSummary(pref, sharedPref.getString(key, def));
	}

	private void updateListSummary(Preference preference, Object newValue) {
		ListPreference pref = (ListPreference) preference;
		CharSequence[] entries = pref.getEntryValues();
		int index = 0;
		// Matches the value against the entry values one by one; with no match the index falls
		// back to 0 and the summary shows the first entry.
		while (index < entries.length && !entries[index].equals(newValue))
			index++;
		if (index >= entries.length)
			index = 0;
		pref.setSummary(pref.getEntries()[index]);

	}
	
	private boolean savePreference(Preference pre,String newvalue,int min,int max)
	{
		// Both bounds are inclusive, and an accepted value becomes the summary as typed.
		int i=T.atoi(newvalue);
		// Out of range shows the accepted range in a toast and is not stored; the summary stays.
		if(i>=min &&i<=max)
		{
			pre.setSummary(newvalue);
		}
		else{
			Toast.makeText(this, getString(R.string.inputInt) + "["
					+ min + "]," + "[" + max	+ "]", 1000).show();
			return false;
		}
		T.DEBUG("save "+pre.getKey()+" "+newvalue);
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		
		String key=preference.getKey();
		boolean save = true;
		// Every scaling mode is accepted and only its summary changes; keys not matched below are
		// saved unchanged.
		if (key.equals("scalingMode")) {
			updateListSummary(preference, newValue);
		}
		else if(key.equals("keypadsize"))
		{
			save = savePreference(preference,(String)newValue,T.minKeypadSize,T.maxKeypadSize);
		}
		else if(key.equals("buttonsize")){
			save = savePreference(preference,(String)newValue,T.minButtonSize,T.maxButtonSize);
		}
		else if(key.endsWith("keypady")){
			save = savePreference(preference,(String)newValue, VirtualKeypad.instance.getDpadMinY() , 
					VirtualKeypad.instance.getDpadMaxY());
		}	
		// Returning true lets the framework store the new value; an out-of-range size returns false.
		return save;
	}

}

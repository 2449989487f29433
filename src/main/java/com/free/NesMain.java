/*
 * Builds the main screen: the virtual keypad becomes the content view, and a Trackball and an
 * AdControl are set up with it. Three key sources feed one value. The keypad reports touches
 * through the GameKeyListener callback. The trackball claims hardware key events first, and keys
 * bound in the settings set bits in keyStates. Every change recomputes gameKeyStates as the OR of
 * all three. Settings are re-read in each onResume, so changes made in GamePreferences, which the
 * menu opens, apply on return. Media audio is started, paused and destroyed with the activity's
 * lifecycle.
 */
package com.free;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.free.nes.emu.exciteBikeFree.R;
import com.game.util.T;
import com.melvilin.nes.input.GameKeyListener;
import com.melvilin.nes.input.Trackball;
import com.melvilin.nes.input.VirtualKeypad;

/**
 * The main screen: the on-screen keypad, the trackball and the bound hardware keys feed one key
 * value, gameKeyStates, for the emulator core, which is not part of this code.
 */
public class NesMain extends Activity implements GameKeyListener {
	/** When set, dragging on the d-pad keeps the direction of the touch down. */
	public static boolean bolLiftChangeDir = false;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * controlAd runs on that thread whoever sends the message. A message whose what is not 1 is
	 * ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adControl.controlAd();
			}
		}
	};

	VirtualKeypad keypad;
	Trackball trackball;
	AdControl adControl;
	/** Bits of the bound hardware keys held now. */
	private int keyStates;
	/** Android key code bound to each of GamePreferences.gameKeys, 0 for none. */
	private final int[] boundKeys = new int[GamePreferences.gameKeys.length];
	/** Keypad, trackball and bound-key bits together: what the emulator core reads. */
	public volatile int gameKeyStates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The display size goes into T before VirtualKeypad is built, so anything read from T
		// while it is built reflects this display rather than T's 480 by 320 defaults.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		T.SCREEN_WIDTH = dm.widthPixels;
		T.SCREEN_HEIGHT = dm.heightPixels;

		keypad = new VirtualKeypad(this);
		keypad.initMotion();
		keypad.setGameKeyListener(this);
		keypad.setOnTouchListener(keypad::onTouch);
		// GONE rather than INVISIBLE also takes the keypad out of layout. A hidden keypad still
		// leaves hardware keys and the trackball working, as the qwerty test in NesMainTest shows.
		keypad.setVisibility(GamePreferences.getDefaultVirtualKeypadEnabled(this) ? View.VISIBLE
				: View.GONE);
		setContentView(keypad);

		trackball = new Trackball(this);
		trackball.setEnabled(true);
		// Way 1, as TrackballTest shows, holds one direction until some time after the last press.
		trackball.switchTrackBallWay(1);

		adControl = new AdControl(this);
		// Paired with stopAdControl in onDestroy; AdControlTest shows the ticks ending after that
		// call.
		adControl.startAdControl();
	}

	/**
	 * Applies the stored key bindings and keypad settings; a stored size out of its range keeps
	 * the size in use.
	 */
	private void loadSettings() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		int[] defaultKeys = GamePreferences.getDefaultKeys(this);
		// Entry i of boundKeys and of keyPrefKeys belongs to bit GamePreferences.gameKeys[i].
		// Bindings are stored with putInt, and a missing entry takes the default for this device.
		// For example, storing KEYCODE_S under "gamepad_start" makes S press bit 8.
		for (int i = 0; i < boundKeys.length; i++) {
			boundKeys[i] = sp.getInt(GamePreferences.keyPrefKeys[i], defaultKeys[i]);
		}
		// Sizes are stored as text, so atoi reads them. With "201", 201 is above maxKeypadSize
		// 200, so the current 120 stays; empty text gives Integer.MIN_VALUE and also keeps 120.
		T.keypadsizeint = storedInt(sp, "keypadsize", T.keypadsizeint, T.minKeypadSize,
				T.maxKeypadSize);
		T.buttonsize = storedInt(sp, "buttonsize", T.buttonsize, T.minButtonSize,
				T.maxButtonSize);
		keypad.resetKeypadSize(T.keypadsizeint); // first: wide screens put start beside the d-pad
		keypad.resetButtonsSize(T.buttonsize);
		// The Y range is read from the keypad after both resizes, because its bounds depend on the
		// new sizes. With no stored value, the pad keeps its own current top.
		T.keypadY = storedInt(sp, "keypady", keypad.getDpadY(), keypad.getDpadMinY(),
				keypad.getDpadMaxY());
		keypad.setDpadY(T.keypadY);
		keypad.invalidate();
	}

	private static int storedInt(SharedPreferences sp, String key, int value, int min, int max) {
		// A missing key gives null, and Integer.parseInt(null) throws NumberFormatException, so it
		// falls back to value like any non-number.
		int i = T.atoi(sp.getString(key, null));
		return i >= min && i <= max ? i : value;
	}

	@Override
	public void onGameKeyChanged() {
		// Rebuilding the value from all three sources means that releasing a key in one source
		// cannot clear a bit another still holds. For example, A touched (1) and DPAD_RIGHT on the
		// trackball (0x80) give 0x81. The field is volatile, so a thread that reads it sees the
		// latest write.
		gameKeyStates = keypad.getKeyStates() | trackball.getKeyStates() | keyStates;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A key that is not consumed here falls through to Activity's default handling.
		return onGameKey(keyCode, event, true) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return onGameKey(keyCode, event, false) || super.onKeyUp(keyCode, event);
	}

	private boolean onGameKey(int keyCode, KeyEvent event, boolean down) {
		// The trackball only gets keys while bolEnable is set. When it consumes one, no binding is
		// checked for that key code.
		if (trackball.bolEnable && trackball.onKey(keyCode, event)) {
			return true;
		}
		boolean bound = false;
		// There is no break, so a key code bound to several game keys sets or clears all their
		// bits. Entries of 0 mean unbound and never match, not even KEYCODE_UNKNOWN, which is 0. A
		// repeated down event just ORs the same bit again.
		for (int i = 0; i < boundKeys.length; i++) {
			if (boundKeys[i] == keyCode && keyCode != 0) {
				keyStates = down ? keyStates | GamePreferences.gameKeys[i]
						: keyStates & ~GamePreferences.gameKeys[i];
				bound = true;
			}
		}
		if (bound) {
			onGameKeyChanged();
		}
		// False for an unbound key lets onKeyDown and onKeyUp pass it to super.
		return bound;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.settings);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item opens the settings, since the menu holds only item 1.
		startActivity(new Intent(this, GamePreferences.class));
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so the first layout already uses the stored settings.
		loadSettings();
		Media.audioStart();
	}

	@Override
	protected void onPause() {
		// Audio pauses before super.onPause; MediaTest checks that the track is paused after the
		// activity pauses.
		Media.audioPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Media.audioDestroy releases the static track; MediaTest finds it null after destroy.
		Media.audioDestroy();
		adControl.stopAdControl();
		trackball.stopDpadKey1();
		super.onDestroy();
	}
}

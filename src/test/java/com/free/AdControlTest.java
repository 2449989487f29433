/*
 * Tests AdControl's banner rotation by sending its handler message 1 directly. The second test
 * waits in real time for the thread that AdControl starts.
 */
package com.free;

import static com.free.NesMainTest.start;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdControlTest {
	NesMain main = start();
	ViewGroup content = main.findViewById(android.R.id.content);
	/**
	 * The content's children are the keypad at 0, then the AdMob banner and the Mobclix banner.
	 */
	AdView adMob = (AdView) content.getChildAt(1);
	View mobclix = content.getChildAt(2);

	/** Which banners show: "AdMob", "Mobclix" or "none". */
	String shown() {
		// Idling the main looper runs the message that tick just sent. AdMob is checked first, so
		// it is reported even if both banners are visible.
		shadowOf(Looper.getMainLooper()).idle();
		return adMob.getVisibility() == View.VISIBLE ? "AdMob"
				: mobclix.getVisibility() == View.VISIBLE ? "Mobclix" : "none";
	}

	String tick() {
		main.handler.sendEmptyMessage(1);
		return shown();
	}

	@Test
	public void rotatesByCountHoldsTheChoiceOneTickAndAsksAgainForFailedAds() {
		// With no AdMob ad, the ticks go none, Mobclix, none. A received ad then shows AdMob for
		// two ticks before none.
		assertEquals("none", tick());
		assertEquals("Mobclix", tick());
		assertEquals("none", tick());
		main.adControl.onReceiveAd(adMob);
		assertEquals("AdMob", tick());
		assertEquals("AdMob", tick());
		assertEquals("none", tick());

		// A failed ad asks for another ad at once (one more request). Rotation then goes back to
		// Mobclix, and another request follows within the next three ticks.
		int asked = adMob.requests;
		main.adControl.onFailedToReceiveAd(adMob, AdRequest.ErrorCode.NO_FILL);
		assertEquals(asked + 1, adMob.requests);
		assertEquals("Mobclix", tick());
		assertEquals("none", tick());
		assertEquals("Mobclix", tick());
		assertEquals(asked + 2, adMob.requests);
	}

	@Test
	public void threadTicksEvery12SecondsAndStopEndsIt() throws Exception {
		main.adControl.stopAdControl();
		Thread.sleep(12500); // the sleep under way ends with one last tick
		assertEquals("none", shown());
		Thread.sleep(12500); // a tick now would show Mobclix
		assertEquals("none", shown());
	}
}

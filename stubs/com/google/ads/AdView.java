// Stand-in for the AdMob SDK's banner, which is not part of this project: a plain labelled
// placeholder of the banner's height. It sends no request and never calls its listener by itself.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	/** How many ads were asked for. */
	public int requests;

	public AdView(Activity activity, AdSize size, String publisherId) {
		super(activity);
		setText("AdMob banner (stand-in)");
		setTextColor(Color.WHITE);
		setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x991e88e5);
		setHeight((int) (size.height * getResources().getDisplayMetrics().density));
	}

	/**
	 * Only counts the call, and AdControlTest reads the count; the AdMob SDK's loadAd fetches an
	 * ad and reports the result to the listener.
	 */
	public void loadAd(AdRequest request) {
		requests++;
	}

	public void destroy() {
		// Nothing to free: no request or ad is held.
	}

	public void setAdListener(AdListener listener) {
		// Never called back: with no network, no ad arrives or fails by itself.
	}
}

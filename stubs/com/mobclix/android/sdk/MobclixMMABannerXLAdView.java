// Stand-in for the Mobclix SDK's banner, which is not part of this project: a plain labelled
// placeholder, see-through so that the AdMob stand-in under it shows too. No network, no real ads.
package com.mobclix.android.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class MobclixMMABannerXLAdView extends TextView {
	public MobclixMMABannerXLAdView(Activity activity) {
		super(activity);
		setText("Mobclix banner (stand-in)");
		setTextColor(Color.WHITE);
		setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		setBackgroundColor(0x99e53935);
		setHeight((int) (50 * getResources().getDisplayMetrics().density));
	}

	public void destroy() {
		// Holds no network or ad resources to free.
	}
}

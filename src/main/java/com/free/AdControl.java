/*
 * Shows two banners at the top centre of the main activity and rotates which one is visible: a
 * com.google.ads AdView and a Mobclix view. startAdControl launches a worker that posts message 1
 * to main.handler every 12 seconds; the worker touches no views itself. controlAd steps a
 * four-tick cycle through changeAdView and skips ticks while cacheAdview is positive. The
 * AdListener callbacks keep bolHasAdView current, and mode 0 reads it to choose a banner.
 */
package com.free;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.game.util.T;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class AdControl implements Runnable, AdListener {

	private AdView adView;
	private MobclixMMABannerXLAdView adViewMobclix;

	/**
	 * True after onReceiveAd and false after a failed request; only mode 0 of changeAdView reads
	 * it.
	 */
	boolean bolHasAdView;
	NesMain main;

	/**
	 * Volatile because the worker reads it while other threads write it; clearing it ends the loop
	 * after the current sleep.
	 */
	volatile boolean bolRun;
	private volatile Thread thread;

	public AdControl(NesMain main) {
		this.main = main;
		bolRun = false;
		initAdView();
	}

	public void initAdView() {
		adView = new AdView(main, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		adView.loadAd(new AdRequest());
		adView.setAdListener(this);
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Both banners share these params, so they sit in the same spot and changeAdView keeps at
		// most one visible.
		fl.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		main.addContentView(adView, fl);

		adViewMobclix = new MobclixMMABannerXLAdView(main);
		main.addContentView(adViewMobclix, fl);

		cacheAdview = 0;

	}

	public void startAdControl() {
		if (!bolRun) {
			bolRun = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	public void stopAdControl() {
		bolRun = false;
		adView.destroy();
		adViewMobclix.destroy();
	}

	/**
	 * Falls back to the Mobclix height whenever the AdView reports 0, as it does before it has
	 * been laid out.
	 */
	public int getAdViewHeight() {
		return adView.getHeight() == 0 ? adViewMobclix.getHeight() : adView
				.getHeight();
	}

	/**
	 * Mode 0 shows whichever banner has content, 1 shows only Mobclix, and any other value hides
	 * both.
	 */
	public void changeAdView(int mode) {
		if (adView == null || adViewMobclix == null)
			return;
		if (mode == 0) {
			if (bolHasAdView) {
				adView.setVisibility(View.VISIBLE);
				adViewMobclix.setVisibility(View.GONE);
				T.DEBUG("set visible to adview");
				// Setting the cache to 1 makes the next controlAd call only count it down, so this
				// banner stays up for two ticks.
				cacheAdview = 1;
			} else {
				adView.setVisibility(View.GONE);
				adViewMobclix.setVisibility(View.VISIBLE);
				T.DEBUG("set visible to mobclix");
				cacheAdview = 1;
				if (bolHasAdView == false) {
					// Requests again so a later mode-0 tick can switch over once onReceiveAd sets
					// the flag.
					adView.loadAd(new AdRequest());
					T.DEBUG("adview requestad");
				}
			}
		} else if (mode == 1) {// mobclix
			adView.setVisibility(View.GONE);
			adViewMobclix.setVisibility(View.VISIBLE);
			T.DEBUG("set visible to mobclix");
		} else {
			adViewMobclix.setVisibility(View.GONE);
			adView.setVisibility(View.GONE);
			T.DEBUG("hide adview");
		}
	}

	private byte cacheAdview;

	public void controlAd() {

		// Trace from count 0: calls raise count to 1 (hide), 2 (Mobclix), 3 (hide) and 4 (mode 0,
		// cache 1); the fifth call only drops the cache to 0, and the sixth makes count 5 and
		// hides.
		if (cacheAdview > 0) {
			cacheAdview--;
			T.DEBUG("adcache" + cacheAdview);
			return;
		}
		this.count++;
		if (count % 4 == 0)
			changeAdView(0);
		else if (count % 4 == 1 || count % 4 == 3)
			changeAdView(3);
		else if (count % 4 == 2)
			changeAdView(1);
	}

	private int count;

	@Override
	public void run() {
		// A thread replaced by a later start ends after its sleep.
		while (bolRun && thread == Thread.currentThread()) {
			try {
				Thread.sleep(12000);

				T.DEBUG("count" + count);
				main.handler.sendEmptyMessage(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDismissScreen(Ad arg0) {

	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		System.out.println("receive ad failed");
		bolHasAdView = false;
		// Retries at once, so a later mode-0 tick can show this banner.
		adView.loadAd(new AdRequest());

	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		bolHasAdView = true;
		System.out.println("receive ad");
	}

}

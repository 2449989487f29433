// Stand-in for the AdMob SDK, which is not part of this project: no network, no real ads.
package com.google.ads;

public class AdSize {
	/** 320 by 50 dp; the stand-in banner takes only its height. */
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	AdSize(int height) {
		this.height = height;
	}
}

// Stand-in for the AdMob SDK, which is not part of this project: no network, no real ads.
package com.google.ads;

public interface Ad {
}

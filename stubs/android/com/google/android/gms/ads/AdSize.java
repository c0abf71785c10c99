/*
 * Stand-in for Google Mobile Ads (an ad service, not served here). There is no ad server, so no
 * ad ever loads: AdView shows nothing and InterstitialAd never becomes loaded.
 */
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize BANNER = new AdSize();
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}

/*
 * Stand-in for Google Mobile Ads (an ad service, not served here). There is no ad server, so no
 * ad ever loads: AdView shows nothing and InterstitialAd never becomes loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {
	}
}

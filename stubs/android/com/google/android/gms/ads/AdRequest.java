/*
 * Stand-in for Google Mobile Ads (an ad service, not served here). There is no ad server, so no
 * ad ever loads: AdView shows nothing and InterstitialAd never becomes loaded.
 */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}

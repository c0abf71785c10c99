/*
 * Stand-in for Google Mobile Ads (an ad service, not served here). There is no ad server, so no
 * ad ever loads: AdView shows nothing and InterstitialAd never becomes loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
		setVisibility(GONE);
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdSize(AdSize adSize) {
	}

	public void loadAd(AdRequest request) {
	}
}

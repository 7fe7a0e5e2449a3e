/*
 * Stand-in for the ad service's banner view. The ad service is not rebuilt here: this View shows
 * no ad, takes no room and makes no network call; it holds only the members the screens call.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;

public class AdView extends View {

	/**
	 * Size and unit ID are ignored; the library uses both.
	 */
	public AdView(Activity pActivity, AdSize pSize, String pAdUnitId) {
		super(pActivity);
		setVisibility(View.GONE);
	}

	/** Requests no ad: there is no ad service behind this stand-in. */
	public void loadAd(AdRequest pRequest) {
	}

	/**
	 * Frees nothing, unlike the library's destroy.
	 */
	public void destroy() {
	}
}

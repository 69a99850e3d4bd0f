/*
 * Runnable that builds an interstitial dialog, records its impression, and shows the dialog only
 * when the context is an Activity that has window focus. It then fires the displayed callback. The
 * impression and the callback happen even when the dialog is not shown.
 */
package com.tapdaq.sdk;

import android.app.Activity;
import android.content.Context;

class InterstitialDisplayTask implements Runnable {
	final AppHelper helper;
	final Context context;
	final StandardAd ad;

	InterstitialDisplayTask(AppHelper helper, Context context, StandardAd ad) {
		this.helper = helper;
		this.context = context;
		this.ad = ad;
	}

	@Override
	public void run() {
		InterstitialDialog dialog = helper.createInterstitial(context, ad);
		InterstitialCreative creative = dialog.getCreative();
		Tapdaq.tapdaq().trackImpression(creative, context);
		if (context instanceof Activity) {
			if (((Activity) context).hasWindowFocus()) {
				dialog.show();
			}
		}
		Tapdaq.tapdaq().getCallbacks().didDisplayInterstitial();
	}
}

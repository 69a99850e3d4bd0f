/*
 * Handles a tap on the interstitial image. It dismisses the dialog, which fires the close callback
 * first, then fires the click callback, opens the ad's click intent if there is one, and reports
 * the click.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Internal helper class.
 */
class ImageClickHandler implements View.OnClickListener {
    final InterstitialDialog dialog;
    final Context context;

    ImageClickHandler(final InterstitialDialog dialog, final Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        Tapdaq.tapdaq().getCallbacks().didClickInterstitial();
        Intent intent = dialog.ad.createClickIntent(context);
        // A null intent skips opening anything, but the click is still reported below.
        if (intent != null) {
            context.startActivity(intent);
        }

        // submit event to Tapdaq service
        dialog.reportClick(context);
    }
}

/*
 * Closes the interstitial dialog on a tap of its close button; the dialog's dismiss also fires the
 * close callback.
 */
package com.tapdaq.sdk;

import android.view.View;

/**
 * Internal helper class.
 */
class CloseClickHandler implements View.OnClickListener {

    final InterstitialDialog dialog;

    CloseClickHandler(final InterstitialDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}

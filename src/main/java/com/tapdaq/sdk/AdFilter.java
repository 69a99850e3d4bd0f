package com.tapdaq.sdk;

import android.util.Log;

class AdFilter {

    /**
     * Applies only when the config cap is positive; a cap of 0 or less disables this check.
     */
    private boolean isFrequencyCapped(AbstractAd ad) {

        int defaultCap = Tapdaq.tapdaq().getConfig().getFrequencyCap();
        boolean isCapped = false;

        if (defaultCap > 0) {
            Creative creative = ad.getCreative();
            int totalDisplayCount = Tapdaq.tapdaq().getDisplayCount(creative.getId());

            if (totalDisplayCount >= defaultCap) {
                isCapped = true;
            }
        }

        return isCapped;
    }

    /**
     * Checks if the ad is ready to be shown.
     *
     * @return canShow
     */
    public boolean canShow(AbstractAd ad) {
        // The IDFA check runs first and short-circuits the cap check.
        return !isBlockedForIdfa(ad) && !isDisplayCapped(ad);
    }

    public boolean isDisplayCapped(AbstractAd ad) {

        boolean isDisplayCapped;

        if (ad.isTrackingDisplays()) {
            isDisplayCapped = Tapdaq.tapdaq().getDisplayTracking().isCapped(ad);
        } else {
            isDisplayCapped = isFrequencyCapped(ad);
        }

        return isDisplayCapped;
    }


    /**
     * Checks whether the ad is blocked for the IDFA of this device.
     */
    public boolean isBlockedForIdfa(AbstractAd ad) {
        boolean blocked = Tapdaq.tapdaq().getDisplayTracking().matchesTargeting(ad);
        if (blocked) {
            Log.i("TAPDAQ", "Ad is blocked for this IDFA. creativeId=" + ad.getCreative().getId());
        }
        return blocked;
    }

    /**
     * The SDK's own cap, whatever the ad's tracking; a default cap of 0 or less disables it.
     */
    public boolean hasReachedDefaultCap(AbstractAd ad) {
        return isFrequencyCapped(ad);
    }

}

/*
 * An interstitial ad that adds nothing to AbstractAd.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

/**
 * Standard Ad - used for Interstitial ads
 */

class StandardAd extends AbstractAd {

    public StandardAd(final String applicationId,
                      final String subscriptionId,
                      final String targetingId,
                      final String storeId,
                      final String customUrl,
                      final boolean isBlockingIfAlreadyInstalled,
                      @Nullable final Integer frequencyCap,
                      @Nullable final Integer frequencyCapDurationInDays,
                      final String[] placementTags) {
        // The arguments are passed on in the same order. Note that subscriptionId comes before
        // targetingId, and the nullable cap and duration are handed over unchanged.
        super(applicationId, subscriptionId, targetingId, storeId, customUrl,
                isBlockingIfAlreadyInstalled, frequencyCap, frequencyCapDurationInDays, placementTags);
    }
}

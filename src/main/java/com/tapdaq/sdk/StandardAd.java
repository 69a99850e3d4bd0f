package com.tapdaq.sdk;

import android.support.annotation.Nullable;

/**
 * Standard Ad - used for Interstitial ads
 */

class StandardAd extends AbstractAd {

    public StandardAd(final String applicationId,
                      final String targetingId,
                      final String subscriptionId,
                      final String sessionId,
                      final String trackingKey,
                      final boolean trackingDisplays,
                      @Nullable final Integer frequencyCap,
                      @Nullable final Integer frequencyCapDurationInDays,
                      final String[] tags) {
        super(applicationId, targetingId, subscriptionId, sessionId, trackingKey,
                trackingDisplays, frequencyCap, frequencyCapDurationInDays, tags);
    }
}

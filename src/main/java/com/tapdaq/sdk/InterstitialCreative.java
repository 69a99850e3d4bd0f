package com.tapdaq.sdk;

/**
 * Convenience wrapper / extension to AdEventData that contains information required to report
 * an event.
 */
class InterstitialCreative extends AdEventData {

    public InterstitialCreative(final String applicationId,
                                final String targetingId,
                                final String subscriptionId,
                                final String creativeId,
                                final CreativeType type) {
        super(applicationId, targetingId, subscriptionId, creativeId, type);
    }
}

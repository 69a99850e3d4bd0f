/*
 * Holds, unchanged after construction, the ids and creative type that an analytics event reports.
 * hasSubscriptionId lets callers tell whether a subscription id was given.
 */
package com.tapdaq.sdk;

/**
 * What an analytics event reports about the advert it concerns.
 */
class AdEventData {

    private final String applicationId;
    private final String targetingId;
    private final String subscriptionId;
    private final String creativeId;
    private final CreativeType creativeType;

    AdEventData(String applicationId, String targetingId, String subscriptionId, String creativeId, CreativeType creativeType) {
        this.applicationId = applicationId;
        this.targetingId = targetingId;
        this.subscriptionId = subscriptionId;
        this.creativeId = creativeId;
        this.creativeType = creativeType;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getTargetingId() {
        return targetingId;
    }

    String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * False when the object was built with a null subscription id, as adverts without a
     * subscription are.
     */
    boolean hasSubscriptionId() {
        return subscriptionId != null;
    }

    String getCreativeId() {
        return creativeId;
    }

    CreativeType getCreativeType() {
        return creativeType;
    }
}

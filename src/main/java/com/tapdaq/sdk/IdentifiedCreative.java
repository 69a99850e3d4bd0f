package com.tapdaq.sdk;

import java.math.BigInteger;
import java.util.Random;

/**
 * Convenience wrapper / extension to AdEventData that contains information required to report
 * an event. Each instance is also assigned a random click id at creation.
 */
class IdentifiedCreative extends AdEventData {

    private Integer clickId;

    public IdentifiedCreative(final String applicationId,
                              final String targetingId,
                              final String subscriptionId,
                              final String creativeId,
                              final CreativeType type) {
        super(applicationId, targetingId, subscriptionId, creativeId, type);

        clickId = generateRandomId();
    }

    /**
     * Takes a 256-bit random number and keeps its low 32 bits. intValue can still be negative when
     * bit 31 is set, so the id is not guaranteed positive, and different instances may share an
     * id.
     */
    private Integer generateRandomId() {
        final BigInteger integer = new BigInteger(256, new Random());
        return integer.abs().intValue();
    }

    public Integer getClickId() {
        return clickId;
    }
}

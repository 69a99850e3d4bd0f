/*
 * Holds the values one initialization gathered: credentials, advertising id, screen and locale
 * data, and two flags. Other classes only read these. The frequency-cap expiration is the only
 * field that can change after construction. Tapdaq.restoreConfig compares it with the current time
 * to decide whether a new cap window starts, and Tapdaq.onInitialized saves the whole object.
 */
package com.tapdaq.sdk;

import java.util.Date;

/**
 * The credentials and device data read at initialization, sent with requests and analytics.
 */
class InitData {

    private final String applicationId;
    private final String clientKey;
    private final String advertisingId;
    private final String resolution;
    private final String country;
    private final String locale;
    private final String osVersion;
    /**
     * This must be set before Tapdaq.restoreConfig runs, because new Date().before(null) throws
     * there.
     */
    private Date frequencyCapExpiration;
    private final Integer height;
    private final Integer width;
    private final boolean firstBootup;
    private final boolean slim;

    InitData(String applicationId, String clientKey, String advertisingId, String resolution, String country,
             String locale, String osVersion, Date frequencyCapExpiration, Integer height, Integer width,
             boolean firstBootup, boolean slim) {
        this.applicationId = applicationId;
        this.clientKey = clientKey;
        this.advertisingId = advertisingId;
        this.resolution = resolution;
        this.country = country;
        this.locale = locale;
        this.osVersion = osVersion;
        this.frequencyCapExpiration = frequencyCapExpiration;
        this.height = height;
        this.width = width;
        this.firstBootup = firstBootup;
        this.slim = slim;
    }

    String getApplicationId() {
        return applicationId;
    }

    String getClientKey() {
        return clientKey;
    }

    String getAdvertisingId() {
        return advertisingId;
    }

    String getResolution() {
        return resolution;
    }

    String getCountry() {
        return country;
    }

    String getLocale() {
        return locale;
    }

    String getOsVersion() {
        return osVersion;
    }

    Date getFrequencyCapExpiration() {
        return frequencyCapExpiration;
    }

    /**
     * Replaces the end of the current cap window; the other fields stay as constructed.
     */
    void setFrequencyCapExpiration(Date frequencyCapExpiration) {
        this.frequencyCapExpiration = frequencyCapExpiration;
    }

    Integer getHeight() {
        return height;
    }

    Integer getWidth() {
        return width;
    }

    boolean isFirstBootup() {
        return firstBootup;
    }

    /**
     * True on a screen whose height is more than SdkConstants.longScreenRatio times its width.
     */
    boolean isSlim() {
        return slim;
    }
}

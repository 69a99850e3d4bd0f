package com.tapdaq.sdk;

import android.util.Log;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Display tracker records how many times an ad has been displayed.
 * If the count reaches the display cap, the ad cannot be displayed.
 */
class DisplayTracker {

    private int displayCount;
    private int displayCap;
    private int durationInDays;
    private Date expiration;

    public DisplayTracker(final int frequencyCap, final int durationInDays) {
        displayCount = 0;
        this.displayCap = frequencyCap;
        this.durationInDays = durationInDays;
    }

    /**
     * Restores a saved tracker. A past expiration drops the saved count and leaves expiration
     * null, so the next display starts a new window. A null expiration makes after throw.
     */
    public DisplayTracker(final int frequencyCap,
                          final int durationInDays,
                          final int displayCount,
                          final Date expiration) {

        this.displayCap = frequencyCap;
        this.durationInDays = durationInDays;
        Date now = new Date();
        // At the exact instant of expiration the date is not after it, so the saved count is kept.
        if (now.after(expiration)) { // has expired
            this.displayCount = 0;
        } else {
            this.displayCount = displayCount;
            this.expiration = expiration;
        }
    }

    /**
     * Convenience function to turn day into milliseconds
     *
     * @param days
     * @return a long representing the number of days - in milliseconds.
     */
    private long toMillis(final int days) {
        return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
    }

    private boolean hasExpiration() {
        return expiration != null;
    }

    private boolean isExpired() {
        return expiration.before(new Date());
    }

    private long now() {
        return new Date().getTime();
    }

    /**
     * Convenience method for recording a display of a particular ad.
     *
     * @param ad
     */
    void recordDisplay(final AbstractAd ad) {
        // using same tracking id, but changing campaign specific details
        if (ad.getFrequencyCap() != displayCap ||
                ad.getFrequencyCapDurationInDays() != durationInDays) {
            displayCap = ad.getFrequencyCap();
            durationInDays = ad.getFrequencyCapDurationInDays();

            // reset the counter if we change specs
            displayCount = 0;
        }

        // first display - set the expiration
        if (displayCount == 0) {
            expiration = new Date(now() + toMillis(durationInDays));
        }

        ++displayCount;
    }

    /**
     * Can we display the ad check - has the display limit been reached.
     *
     * @return true if all conditions have been met.
     */
    boolean canDisplay() {

        // if we have a timestamp, compare
        if (hasExpiration() && isExpired()) {
            Log.i("TAPDAQ", "Cap has expired.");
            displayCount = 0;
        }
        // For example, with a cap of 3, displays 1 to 3 are allowed and the fourth is refused. A
        // cap of 0 or less never allows display.
        return displayCount < displayCap;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public int getDisplayCap() {
        return displayCap;
    }

    public int getDurationInDays() {
        return durationInDays;
    }

    public Date getExpiration() {
        return expiration;
    }

    @Override
    public String toString() {
        return "DisplayTracker{" +
                "displayCount=" + displayCount +
                ", displayCap=" + displayCap +
                ", durationInDays=" + durationInDays +
                ", expirationOfCapping=" + (expiration == null ? null : expiration.toGMTString()) +
                '}';
    }
}

/*
 * Keeps one DisplayTracker per ad tracking key in a map that the caller supplies. It answers
 * whether an ad is capped, records each display, and remembers the recorded keys until they are
 * drained. The enabled flag is only stored and returned here.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Hold a display tracker for each tracking key.
 */

class DisplayTracking {

    private final List targetingIds;
    private final Map displayTrackers;

    private boolean enabled;
    private final List recordedKeys;

    public DisplayTracking(final List targetingIds, final Map displayTrackers) {
        this.targetingIds = targetingIds;
        this.displayTrackers = displayTrackers;
        recordedKeys = new ArrayList();
        enabled = false;
    }

    @Nullable
    public DisplayTracker getDisplayTracker(final String key) {
        // Returns null when no tracker exists yet for the key.
        return displayTrackers.containsKey(key) ? (DisplayTracker) displayTrackers.get(key) : null;
    }

    public List getTargetingIds() {
        return targetingIds;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    public boolean matchesTargeting(final AbstractAd ad) {
        return targetingIds.contains(ad.getTargetingId());
    }

    /**
     * Returns a copy of the keys recorded since the last drain and empties the list. A key appears
     * once per trackDisplay call, so duplicates are possible.
     */
    public List drainRecordedKeys() {
        final List keys = new ArrayList(recordedKeys);
        recordedKeys.clear();
        return keys;
    }

    /**
     * An ad that does not track displays, or has no tracker yet, is never capped. canDisplay may
     * reset an expired count as a side effect.
     */
    public boolean isCapped(final AbstractAd ad) {
        return ad.isTrackingDisplays() && displayTrackers.containsKey(ad.getTrackingKey()) &&
                !((DisplayTracker) displayTrackers.get(ad.getTrackingKey())).canDisplay();
    }

    /**
     * The first display creates a tracker from the ad's cap and duration, and recordDisplay then
     * counts it. With a cap of 3, isCapped turns true after three calls.
     */
    public void trackDisplay(final AbstractAd ad) {
        if (ad.isTrackingDisplays()) {
            final String key = ad.getTrackingKey();
            DisplayTracker tracker = null;
            if (!displayTrackers.containsKey(key)) {
                tracker = new DisplayTracker(
                        ad.getFrequencyCap(),
                        ad.getFrequencyCapDurationInDays());
                displayTrackers.put(key, tracker);
            } else {
                tracker = (DisplayTracker) displayTrackers.get(key);
            }
            tracker.recordDisplay(ad);
            recordedKeys.add(key);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }
}

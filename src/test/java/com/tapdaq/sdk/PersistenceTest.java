/*
 * Checks that what SharedPrefsStorage and AnalyticsEventQueue write to the "tapdaq_test"
 * preferences comes back as written. The @Before step starts the SDK on the default data with a
 * config that sets every value the first test reads back, so that the stored config and queue ids
 * can be compared. Later tests save DisplayTracking state or analytics events directly and restore
 * them, at times editing the preferences by hand to plant an entry.
 */
package com.tapdaq.sdk;

import static com.tapdaq.sdk.CreativeType.INTERSTITIAL_PORTRAIT;
import static com.tapdaq.sdk.CreativeType.SQUARE_MEDIUM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;

/**
 * What the SDK stores in its preferences comes back as it was.
 */
public class PersistenceTest extends SdkTestBase {

    private SharedPrefsStorage storage;
    private SharedPreferences prefs;

    @Before
    public void startOnTheDefaultData() throws Exception {
        startServer(null);
        // Sets every value read back below: 4 cached adverts, blocking on and a cap of 2 displays
        // over 3 days.
        start(testConfig(INTERSTITIAL_PORTRAIT, SQUARE_MEDIUM).withMaxNumberOfCachedAdverts(4).withIDFABlocking(true).withFrequencyCapping(2, 3));
        storage = new SharedPrefsStorage(context);
        prefs = context.getSharedPreferences("tapdaq_test", 0);
    }

    @Test
    public void configAndQueueIdsSavedAtStartComeBack() {
        TapdaqConfig config = storage.getConfig();
        assertEquals(List.of(INTERSTITIAL_PORTRAIT, SQUARE_MEDIUM), config.getSupportedCreativeTypes());
        assertEquals(4, config.getMaxNumberOfCachedAdverts());
        assertTrue(config.isIDFABlocking());
        assertEquals(2, config.getFrequencyCap());
        assertEquals(3, config.getFrequencyCapDurationInDays());
        assertTrue(config.isTestAdvertsEnabled());

        Map<CreativeType, AdQueue> queues = storage.getQueueIds();
        // The queue ids are the ones the stub issued at start, "queue-" followed by the type name.
        assertEquals("queue-SQUARE_MEDIUM", queues.get(SQUARE_MEDIUM).getPlacement());
        assertEquals("queue-INTERSTITIAL_PORTRAIT", queues.get(INTERSTITIAL_PORTRAIT).getPlacement());
    }

    @Test
    public void frequencyCapsComeBackAndExpiredOnesAreRemoved() {
        // Starts with no blocked ids and no trackers, then records two displays of an advert
        // capped at 3.
        DisplayTracking tracking = new DisplayTracking(new ArrayList(), new ConcurrentHashMap());
        StandardAd ad = AdQueueTest.ad("a", "sub", 3);
        tracking.trackDisplay(ad);
        tracking.trackDisplay(ad);
        storage.saveTargetingState(tracking);
        // Plants an entry by hand under the cap-data key prefix with the id "expired"; restoring
        // must treat it as expired.
        prefs.edit().putString("subscriptionFrequencyCapDataexpired", "1;1;1;1000").commit();

        DisplayTracking restored = storage.getTargetingState();

        // The tracker key "asub" joins the advert's "a" and "sub"; its count of 2 and its cap of 3
        // both come back.
        assertEquals(2, restored.getDisplayTracker("asub").getDisplayCount());
        assertEquals(3, restored.getDisplayTracker("asub").getDisplayCap());
        assertNull(restored.getDisplayTracker("expired"));
        // Restoring also deletes the expired entry from the preferences, not only from the result.
        assertFalse(prefs.contains("subscriptionFrequencyCapDataexpired"));
    }

    @Test
    public void blockedTargetingIdsAreWrittenOnlyWhenEnabled() {
        DisplayTracking tracking = new DisplayTracking(new ArrayList(List.of("target-a", "target-b")), new HashMap());
        storage.saveTargetingState(tracking);
        // Not enabled yet, so saving writes no blocked ids; once enabled they are written and come
        // back in order.
        assertFalse(prefs.contains("blockedTargetingIds"));

        tracking.setEnabled(true);
        storage.saveTargetingState(tracking);
        assertEquals(List.of("target-a", "target-b"), storage.getTargetingState().getTargetingIds());
    }

    @Test
    public void restoredEventsKeepTheirTargetingAndSubscriptionIds() {
        // Each event goes through a new queue and a third queue reads them, so both must have come
        // from the preferences.
        new AnalyticsEventQueue().addEvent(new IdentifiedCreative("app", "target-a", "sub-a", "creative-a", SQUARE_MEDIUM), context);
        new AnalyticsEventQueue().addEvent(new InterstitialCreative("app", "target-b", null, "creative-b", INTERSTITIAL_PORTRAIT), context);

        List<AdEventData> restored = new ArrayList<>(new AnalyticsEventQueue().getEventQueue(context));

        assertEquals(2, restored.size());
        // The restored order is not relied on; each event is picked out by its type.
        AdEventData click = restored.get(0) instanceof IdentifiedCreative ? restored.get(0) : restored.get(1);
        AdEventData impression = restored.get(0) == click ? restored.get(1) : restored.get(0);
        assertEquals("target-a", click.getTargetingId());
        assertEquals("sub-a", click.getSubscriptionId());
        assertEquals(SQUARE_MEDIUM, click.getCreativeType());
        assertTrue(impression instanceof InterstitialCreative);
        assertEquals("target-b", impression.getTargetingId());
        // The interstitial event keeps its null subscriptionId and still has a creative type.
        assertNull(impression.getSubscriptionId());
        assertNotNull(impression.getCreativeType());
    }
}

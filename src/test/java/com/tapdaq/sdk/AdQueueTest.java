package com.tapdaq.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * How a queue picks the next advert to cache. The SDK caches nothing here (at most 0 adverts), so
 * the picks are the test's alone; the SDK's own cap is off (0) but in the last test, where it is 1.
 */
public class AdQueueTest extends SdkTestBase {

    private final AdQueue queue = new AdQueue(CreativeType.INTERSTITIAL_PORTRAIT);

    @Before
    public void startWithoutCaching() throws Exception {
        startServer("{}");
        start(testConfig().withMaxNumberOfCachedAdverts(0));
    }

    static StandardAd ad(String id, String subscriptionId, Integer frequencyCap) {
        StandardAd ad = new StandardAd("app-" + id, subscriptionId, "target-" + id, "store." + id, null, false,
                frequencyCap, frequencyCap == null ? null : 1, null);
        ad.setCreative(new Creative(id, "http://test-ads.adserver.example/v2/images/" + id + "-10x10.png"));
        return ad;
    }

    private void candidates(AbstractAd... ads) {
        queue.setCandidates(new ArrayList<>(Arrays.asList(ads)));
        settle();
    }

    private void assertPicks(AbstractAd... expected) {
        for (AbstractAd ad : expected) {
            assertSame(ad, queue.selectNextCandidate());
        }
    }

    @Test
    public void rotatesThroughCandidatesAndPicksAFailedOneFirst() {
        StandardAd a = ad("a", null, null);
        StandardAd b = ad("b", null, null);
        StandardAd c = ad("c", null, null);
        candidates(a, b, c);
        assertPicks(a, b, c, a);

        // c was cached but its image is gone: it fails, and is picked before b, whose turn it is.
        queue.cachedAds.add(c);
        assertNull(queue.nextAd());
        settle();
        assertPicks(c);
    }

    @Test
    public void dropsAnIdfaBlockedAdvertForGood() {
        StandardAd a = ad("a", null, null);
        StandardAd b = ad("b", null, null);
        candidates(a, b);
        List targetingIds = Tapdaq.tapdaq().getDisplayTracking().getTargetingIds();
        targetingIds.add("target-a");
        assertPicks(b, b);

        targetingIds.clear();
        assertPicks(b);
    }

    @Test
    public void parksACappedAdvertAndTakesItBackOnceItIsNoLongerCapped() {
        StandardAd a = ad("a", null, null);
        StandardAd capped = ad("c", "sub", 1);
        candidates(a, capped);
        Tapdaq.tapdaq().getDisplayTracking().trackDisplay(capped);
        assertPicks(a, a);

        // The same creative and subscription, now capped at 3: its counter starts again.
        Tapdaq.tapdaq().getDisplayTracking().trackDisplay(ad("c", "sub", 3));
        assertPicks(capped, a, capped, a);
    }

    @Test
    public void defersAnAdvertAtTheSdkCapUntilNothingElseIsLeft() {
        start(testConfig().withMaxNumberOfCachedAdverts(0).withFrequencyCapping(1, 1));
        StandardAd a = ad("a", null, null);
        StandardAd tracked = ad("t", "sub", 5);
        Tapdaq.tapdaq().registerDisplay(tracked, context);
        candidates(tracked, a);
        assertPicks(a, a);

        candidates(tracked);
        assertPicks(tracked);
    }
}

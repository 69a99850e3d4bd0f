/*
 * Checks that DisplayTracker allows displays up to a cap, forgets them once its time window ends,
 * and restarts its count when an advert arrives with a different cap.
 */
package com.tapdaq.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayTrackerTest {

    /**
     * One day in milliseconds, used to put a window's end a day ahead.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void allowsDisplaysUpToTheCap() {
        DisplayTracker tracker = new DisplayTracker(3, 1);
        StandardAd ad = AdQueueTest.ad("a", "sub", 3);
        tracker.recordDisplay(ad);
        tracker.recordDisplay(ad);
        assertTrue(tracker.canDisplay());
        // The third display reaches the cap of 3, so no further display is allowed.
        tracker.recordDisplay(ad);
        assertFalse(tracker.canDisplay());
    }

    @Test
    public void forgetsDisplaysOnceTheWindowHasPassed() throws Exception {
        // The same counts allow a display once the window's end is in the past and block it while
        // the end is a day ahead.
        assertTrue(new DisplayTracker(3, 1, 3, new Date(System.currentTimeMillis() - 1)).canDisplay());
        assertFalse(new DisplayTracker(3, 1, 3, new Date(System.currentTimeMillis() + DAY)).canDisplay());

        StandardAd ad = new StandardAd("app", "sub", "target", "store", null, false, 1, 0, null);
        // With 0 as the second argument, the window ends almost at once, so after a short sleep
        // the recorded display is gone and the count reads 0.
        DisplayTracker tracker = new DisplayTracker(1, 0);
        tracker.recordDisplay(ad);
        Thread.sleep(5);
        assertTrue(tracker.canDisplay());
        assertEquals(0, tracker.getDisplayCount());
    }

    @Test
    public void startsCountingAgainWhenTheAdvertsCapChanges() {
        DisplayTracker tracker = new DisplayTracker(1, 1);
        tracker.recordDisplay(AdQueueTest.ad("a", "sub", 1));
        assertFalse(tracker.canDisplay());

        // An advert with cap 2 instead of 1 resets the count to this one display, so showing is
        // allowed again.
        tracker.recordDisplay(AdQueueTest.ad("a", "sub", 2));
        assertEquals(1, tracker.getDisplayCount());
        assertTrue(tracker.canDisplay());
    }
}

/*
 * Runs the ads of one creative type from a rotating candidate list through several queues.
 * selectNextCandidate picks in rotation after dropping IDFA-blocked ads and parking capped ones;
 * fillCache starts one AdResultTask per pick and polls until pendingLoads falls to zero; nextAd
 * serves from cachedAds, then readyAds, reattaches cached bitmaps and starts a ReloadRunnable.
 * candidates, rotationIndex and the side queues are shared by these paths, and setCandidates
 * resets most of them.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;

class AdQueue {

    private final AppHelper taskRunner = new AppHelper();
    private final AdFilter adFilter = new AdFilter();
    private final AdRepository creativeSource = new AdQueueManager();
    final AdCacher adCacher = new ImageCacher();

    final CreativeType creativeType;
    private String placement;

    /**
     * Rotation list read by selectNextCandidate; ads leave it when blocked or capped and come back
     * from uncheckedAds, deferredAds or prepareAssets.
     */
    private final List<AbstractAd> candidates = new ArrayList<>();
    /**
     * Served first by nextAd; fillCache moves newly cached picks to its tail.
     */
    final Queue<AbstractAd> cachedAds = new ConcurrentLinkedQueue<>();
    final Queue<AbstractAd> readyAds = new ConcurrentLinkedQueue<>();
    /**
     * Ads over the SDK default cap, returned one at a time once candidates runs dry.
     */
    private final Queue<AbstractAd> deferredAds = new ConcurrentLinkedQueue<>();
    /**
     * Ads over their display cap, rechecked at the start of every selectNextCandidate call.
     */
    private final Queue<AbstractAd> uncheckedAds = new ConcurrentLinkedQueue<>();
    final Queue<AbstractAd> retryAds = new ConcurrentLinkedQueue<>();
    /**
     * Ads whose bitmaps were evicted; selectNextCandidate polls one per loop pass before using the
     * rotation.
     */
    private final Queue<AbstractAd> failedAds = new ConcurrentLinkedQueue<>();

    private int rotationIndex;
    /**
     * Incremented here and decremented by AdResultTask on the load threads, so it is atomic.
     */
    final AtomicInteger pendingLoads = new AtomicInteger();
    boolean isRefreshing;
    boolean isPaused;

    AdQueue(CreativeType creativeType) {
        this.creativeType = creativeType;
        rotationIndex = 0;
    }

    /**
     * Interruption ends this sleep early and is kept on the thread, so the wait for loads ends.
     */
    private void waitMillis(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Log.e("TAPDAQ", "Interrupted while waiting!", e);
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Attaches cached bitmaps; if one was evicted the ad goes back into candidates at the rotation
     * position, unless it is still there, and false is returned.
     */
    private boolean prepareAssets(AbstractAd ad) {

        // For a NativeAd the icon must also still be cached; inserting at rotationIndex makes the
        // ad the next rotation pick.
        Bitmap baseImage = Tapdaq.tapdaq().getCachedImage(ad.getCreative().getImageUrl());

        boolean isValid;

        if (baseImage != null) {
            ad.getCreative().setImage(baseImage);

            if (ad instanceof NativeAd) {
                NativeAd nativeAd = (NativeAd) ad;
                Bitmap iconImage = Tapdaq.tapdaq().getCachedImage(nativeAd.getIconUrl());
                if (iconImage == null) {
                    Log.w("TAPDAQ", "Android has trashed cached icon image.");
                    if (!candidates.contains(ad)) {
                        candidates.add(rotationIndex, ad);
                    }
                    isValid = false;
                } else {
                    nativeAd.setIconImage(iconImage);
                    isValid = true;
                }
            } else {
                isValid = true;
            }

        } else {
            Log.w("TAPDAQ", "Android has trashed cached creative image.");
            if (!candidates.contains(ad)) {
                candidates.add(rotationIndex, ad);
            }
            isValid = false;
        }

        return isValid;
    }

    private void submitCacheTask(AbstractAd ad) {
        AdResultTask task = new AdResultTask(this, ad);
        // Counted before the thread starts, so waitForPendingLoads cannot see zero before the task
        // has run.
        pendingLoads.incrementAndGet();
        taskRunner.startThread(task, Thread.MIN_PRIORITY);
    }

    final void fillCache() {

        if (!retryAds.isEmpty()) {
            retryPendingAds();
        }

        Integer maxCache = Tapdaq.tapdaq().getConfig().getMaxNumberOfCachedAdverts();
        // Example: a maximum of 5 with 2 cached ads and an empty retryAds gives 3 picks;
        // retryPendingAds above has just emptied retryAds, so only ads added to it since are
        // counted.
        int fillRate = maxCache - cachedAds.size() - retryAds.size();

        List<AbstractAd> newAds = new ArrayList<>();

        for (int i = 0; i < fillRate; i++) {
            AbstractAd nextAd = selectNextCandidate();

            if (nextAd == null) {
                Log.i("TAPDAQ", "No more valid ads available to cache.");
                break;
            }

            newAds.add(nextAd);
            submitCacheTask(nextAd);
        }

        // Blocks the calling thread until every load started here and in retryPendingAds has
        // finished or the thread is interrupted.
        waitForPendingLoads();

        // Move the newly selected ads that made it into the cache to the back of the cache.
        newAds.retainAll(cachedAds);
        cachedAds.removeAll(newAds);
        cachedAds.addAll(newAds);
    }

    private void waitForPendingLoads() {

        int periodMillis = 5;
        double growthRate = 0.5;

        while (pendingLoads.get() > 0 && !Thread.currentThread().isInterrupted()) {
            waitMillis(periodMillis);
            // The int compound assignment truncates, so sleeps run 5, 7, 10, 15, 22, 33 ms and so
            // on, about half again each time.
            periodMillis += growthRate * periodMillis;
        }
    }

    private void retryPendingAds() {
        Iterator<AbstractAd> retries = retryAds.iterator();

        while (retries.hasNext()) {
            submitCacheTask(retries.next());
            retries.remove();
        }
    }

    final void discardReadyAd() {
        // The array snapshot gives the tail of the queue, the most recently added ready ad; remove
        // then drops the first element equal to it.
        Object[] ads = readyAds.toArray();
        if (ads.length > 0) {
            AbstractAd ad = (AbstractAd) ads[ads.length - 1];
            readyAds.remove(ad);
            Tapdaq.tapdaq().releaseAd(ad);
        }
    }

    /**
     * Ads that are no longer capped move from uncheckedAds back into candidates.
     */
    private void recheckUncheckedAds() {
        for (AbstractAd ad : uncheckedAds) {
            if (!adFilter.isDisplayCapped(ad)) {
                candidates.add(ad);
                uncheckedAds.remove(ad);
            }
        }
    }

    /**
     * Always sends the generic callback for the type, then exactly one type-specific callback:
     * portrait, landscape, or ad unit and size for any other type.
     */
    final void notifyAdsAvailable() {

        // Notify the listener
        Tapdaq.tapdaq().getCallbacks().hasAdsAvailable(creativeType);

        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().getCallbacks().hasPortraitInterstitialAvailable();

        } else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().getCallbacks().hasLandscapeInterstitialAvailable();

        } else {
            Tapdaq.tapdaq().getCallbacks().hasAdsAvailable(creativeType.getAdUnit(), creativeType.getAdSize());
        }
    }

    private void notifyNoAdsAvailable() {

        Tapdaq.tapdaq().getCallbacks().hasNoAdsAvailable(creativeType);

        if (creativeType == CreativeType.INTERSTITIAL_PORTRAIT) {
            Tapdaq.tapdaq().getCallbacks().hasNoPortraitInterstitialAvailable();

        } else if (creativeType == CreativeType.INTERSTITIAL_LANDSCAPE) {
            Tapdaq.tapdaq().getCallbacks().hasNoLandscapeInterstitialAvailable();

        } else {
            Tapdaq.tapdaq().getCallbacks().hasNoAdsAvailable(creativeType.getAdUnit(), creativeType.getAdSize());
        }
    }

    @Nullable
    AbstractAd nextAd() {

        AbstractAd nextAd;

        // Ads failing canShow are not put back anywhere; the recursive call simply tries the next
        // one until both queues are empty.
        if (!cachedAds.isEmpty()) {
            nextAd = cachedAds.remove();
            if (!adFilter.canShow(nextAd)) {
                return nextAd();
            }

        } else if (!readyAds.isEmpty()) {
            nextAd = readyAds.remove();
            if (!adFilter.canShow(nextAd)) {
                return nextAd();
            }

        } else {
            nextAd = null;
        }

        // Reached once per call that passes the canShow checks or finds both queues empty, so a
        // retry after an asset failure below starts a second ReloadRunnable.
        taskRunner.startThread(new ReloadRunnable(this), Thread.MIN_PRIORITY);

        if (nextAd != null) {

            if (prepareAssets(nextAd)) {
                // A served ad goes to readyAds, so it can be served again after cachedAds empties.
                readyAds.add(nextAd);
            } else {
                // prepareAssets has already put the ad back into candidates; failedAds lets
                // selectNextCandidate pick it first.
                failedAds.add(nextAd);
                nextAd = nextAd();
            }
        }
        return nextAd;
    }

    void setPlacement(String newId) {
        placement = newId;
    }

    /**
     * Sets the ads for this placementId with new configuration and refresh the advert caches.
     */
    void setCandidates(List<AbstractAd> newAds) {

        // uncheckedAds and failedAds are kept, so capped ads stay parked across a refresh.
        cachedAds.clear();
        readyAds.clear();
        deferredAds.clear();
        retryAds.clear();
        candidates.clear();

        // Null or empty input only fires the no-ads callbacks; otherwise a ReloadRunnable starts
        // for the new candidates.
        if (newAds == null || newAds.isEmpty()) {
            notifyNoAdsAvailable();

        } else {
            candidates.addAll(newAds);
            taskRunner.startThread(new ReloadRunnable(this), Thread.MIN_PRIORITY);
        }
    }

    String getPlacement() {
        return placement;
    }

    void refreshCandidates() {
        List<AbstractAd> adsForQueue = creativeSource.getAdsForPlacement(placement);
        List<AbstractAd> sanitisedAds = new ArrayList<>(adsForQueue);
        Tapdaq.tapdaq().registerAds(sanitisedAds, creativeType);
        setCandidates(adsForQueue);
    }

    @Nullable
    AbstractAd selectNextCandidate() {

        recheckUncheckedAds();

        AbstractAd ad;
        boolean isFailed;

        while (!candidates.isEmpty()) {

            // Removals can shrink candidates below the index, so it wraps here on every loop pass.
            if (rotationIndex >= candidates.size()) {
                rotationIndex = 0;
            }

            if (!failedAds.isEmpty()) {
                ad = failedAds.poll();
                // A failed ad is reused only while it is still a candidate; otherwise the rotation
                // pick is used.
                if (candidates.contains(ad)) {
                    isFailed = true;
                } else {
                    ad = candidates.get(rotationIndex);
                    isFailed = false;
                }

            } else {
                ad = candidates.get(rotationIndex);
                isFailed = false;
            }

            // Order matters: blocked ads leave for good, display-capped ads go to uncheckedAds for
            // rechecking, and default-capped ads go to deferredAds.
            if (adFilter.isBlockedForIdfa(ad)) {
                candidates.remove(ad);
                continue;
            }

            if (adFilter.isDisplayCapped(ad)) {
                Log.i("TAPDAQ", "Won't cache, creativeId=" + ad.getCreative().getId() +
                        " has reached frequency cap.");
                uncheckedAds.add(ad);
                candidates.remove(ad);
                continue;
            }

            // For an ad that does not track displays, isDisplayCapped already applied this same
            // cap, so only display-tracking ads reach this branch as capped.
            if (adFilter.hasReachedDefaultCap(ad)) {
                deferredAds.add(ad);
                candidates.remove(ad);
                continue;
            }

            // A failed ad is a retry, so it does not use up a rotation slot.
            if (!isFailed) {
                rotationIndex += 1;
            }
            return ad;
        }

        // With no candidates left, the oldest deferred ad is returned even though it is capped,
        // and goes back into candidates.
        if (!deferredAds.isEmpty()) {
            ad = deferredAds.remove();
            candidates.add(ad);
        } else {
            ad = null;
        }

        return ad;
    }

    @Override
    public String toString() {
        return "AdQueue{" + "total number of ads=" + candidates.size() +
                ", number of cached ads=" + (cachedAds.size() +
                readyAds.size()) + '}';
    }
}

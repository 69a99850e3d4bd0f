package com.tapdaq.sdk;

/**
 * Internal helper
 */
class AdResultTask implements Runnable {

    final AdQueue loader;
    private final AbstractAd ad;

    public AdResultTask(AdQueue loader, AbstractAd ad) {
        this.loader = loader;
        this.ad = ad;
    }

    @Override
    public void run() {

        // Ads whose images could not be cached go to the retry list and are not announced.
        if (!loader.adCacher.cache(ad)) {
            loader.retryAds.add(ad);
        } else {
            loader.cachedAds.add(ad);
            loader.notifyAdsAvailable();

            // Each newly cached ad also discards one ready ad, if any exist.
            if (!loader.readyAds.isEmpty()) {
                loader.discardReadyAd();
            }
        }

        // The pending count drops whether the ad was cached or set aside for retry.
        loader.pendingLoads.decrementAndGet();
    }
}

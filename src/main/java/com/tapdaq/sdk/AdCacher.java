package com.tapdaq.sdk;

/**
 * Caches the assets of an ad and reports whether caching succeeded.
 */
interface AdCacher {

    boolean cache(AbstractAd ad);
}

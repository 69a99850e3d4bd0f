package com.tapdaq.sdk;

/**
 * Ad Type
 */
enum AdType {
    INTERSTITIAL,
    NATIVE
}

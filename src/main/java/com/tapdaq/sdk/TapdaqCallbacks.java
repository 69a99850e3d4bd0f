/*
 * Empty hooks for ad availability, interstitial display, click, close, and failures to reach the
 * server or display an interstitial. Subclasses override only the hooks they need, and
 * InterstitialDisplayTask fires didDisplayInterstitial. The deprecated pair keyed by CreativeType
 * sits beside replacements keyed by aspect ratio and size.
 */
package com.tapdaq.sdk;

public class TapdaqCallbacks {
    @Deprecated
    public void hasAdsAvailable(CreativeType creativeType) {
    }

    public void hasAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
    }

    public void willDisplayInterstitial() {
    }

    public void didDisplayInterstitial() {
    }

    public void didClickInterstitial() {
    }

    public void didCloseInterstitial() {
    }

    public void didFailToReachServer() {
    }

    public void didFailToDisplayInterstitial() {
    }

    public void hasLandscapeInterstitialAvailable() {
    }

    public void hasNoLandscapeInterstitialAvailable() {
    }

    public void hasPortraitInterstitialAvailable() {
    }

    public void hasNoPortraitInterstitialAvailable() {
    }

    @Deprecated
    public void hasNoAdsAvailable(CreativeType creativeType) {
    }

    public void hasNoAdsAvailable(NativeAspectRatio aspectRatio, NativeSize size) {
    }
}

/*
 * Downloads an ad's creative image, and for native ads also its icon, and stores each bitmap in
 * the shared image cache. Caching counts as done only when every required image was fetched.
 */
package com.tapdaq.sdk;

import android.graphics.Bitmap;
import android.util.Log;

import com.tapdaq.sdk.network.HttpClient;

/**
 * Handle ad and icon image downloading using the custom HttpClient.
 */
class ImageCacher implements AdCacher {

    private boolean cacheCreativeImage(final Creative creative){
        final String url = creative.getImageUrl();

        boolean success = false;
        // This is a synchronous download, so it blocks the calling thread. A null bitmap means the
        // download failed.
        final Bitmap bitmap = HttpClient.getInstance(Tapdaq.tapdaq().getContext()).executeSyncImageGET(url);
        if (bitmap == null) {
            Log.e("TAPDAQ","Caching of creative image failed. creativeId=" + creative.getId());
        } else {
            Tapdaq.tapdaq().cacheImage(url, bitmap);
            success = true;
        }
        return success;
    }

    private boolean cacheNativeIcon(final AbstractAd ad) {
        // Ads that are not native have no icon and pass this step.
        if (ad instanceof NativeAd){
            final NativeAd nativeAd = (NativeAd) ad;

            // retrieve the icon
            final String url = nativeAd.getIconUrl();
            final Bitmap bitmap = HttpClient
                    .getInstance(Tapdaq.tapdaq().getContext())
                    .executeSyncImageGET(url);

            if (bitmap == null) {
                Log.e("TAPDAQ", "Caching of icon and hence the native ad failed. creativeId=" + nativeAd.getCreative().getId());
                return false;
            } else {
                Tapdaq.tapdaq().cacheImage(url, bitmap);
            }
        }
        return true;
    }

    @Override
    public boolean cache(final AbstractAd ad) {
        // The && short-circuits, so the icon is not fetched when the creative image fails. If the
        // creative succeeds but the icon fails, the creative image stays cached while the ad is
        // still reported as failed.
        boolean success = cacheCreativeImage(ad.getCreative()) && cacheNativeIcon(ad);
        if (success) {
            Log.i("TAPDAQ", "Ad image was cached successfully. creativeId=" + ad.getCreative().getId());
        }
        return success;
    }
}

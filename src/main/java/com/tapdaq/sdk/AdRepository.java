package com.tapdaq.sdk;

import android.content.Context;

import java.util.List;

/**
 * Loads ads and provides the loaded ads for a placement.
 */
interface AdRepository {

    void loadAds(Context context);

    List getAdsForPlacement(final String placement);
}

/*
 * Maps each creative type to a pair of integer scale values, where the small, medium and large
 * variants of a family always share one pair. The two methods mirror each other for tall and wide
 * families: FULLSCREEN_TALL gives 3 then 2, while FULLSCREEN_WIDE gives 2 then 3. Interstitial
 * values are read from the init data on every call, so they follow the current slim flag. Both
 * methods have no state and can be called in any order.
 */
package com.tapdaq.sdk;

/**
 * Ad size descriptors.
 */
class CreativeSizes {

    /**
     * Returns the first value of the pair. Any type without a case falls to the default of 0.
     * Switching on a null type throws a NullPointerException.
     */
    static int getPrimaryScale(final CreativeType type) {
        switch (type) {
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
                // Interstitials give 3 or 4 depending on the flag from Tapdaq.tapdaq().getInitData().isSlim(),
                // paired with 2 or 3 in getSecondaryScale.
                return Tapdaq.tapdaq().getInitData().isSlim() ? 3 : 4;
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
                return 1;
            // Tall and wide variants of one family swap their two values. Both STRIP families use
            // 5 and 1, in opposite order.
            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
                return 3;
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
                return 2;
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
                return 5;
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
                return 1;
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
                return 2;
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
                return 1;
            default:
                return 0;
        }
    }

    /**
     * Returns the second value of the pair, using the same grouping as getPrimaryScale. For
     * example, NEWSFEED_WIDE_LARGE gives 1 there and 2 here.
     */
    static int getSecondaryScale(final CreativeType type) {
        switch (type) {
            case INTERSTITIAL_PORTRAIT:
            case INTERSTITIAL_LANDSCAPE:
                // The slim flag picks 2 rather than 3, matching the 3 rather than 4 that
                // getPrimaryScale returns for the same flag.
                return Tapdaq.tapdaq().getInitData().isSlim() ? 2 : 3;
            case SQUARE_SMALL:
            case SQUARE_MEDIUM:
            case SQUARE_LARGE:
                return 1;
            case FULLSCREEN_TALL_SMALL:
            case FULLSCREEN_TALL_MEDIUM:
            case FULLSCREEN_TALL_LARGE:
                return 2;
            case FULLSCREEN_WIDE_SMALL:
            case FULLSCREEN_WIDE_MEDIUM:
            case FULLSCREEN_WIDE_LARGE:
                return 3;
            case STRIP_TALL_SMALL:
            case STRIP_TALL_MEDIUM:
            case STRIP_TALL_LARGE:
                return 1;
            case STRIP_WIDE_SMALL:
            case STRIP_WIDE_MEDIUM:
            case STRIP_WIDE_LARGE:
                return 5;
            case NEWSFEED_TALL_SMALL:
            case NEWSFEED_TALL_MEDIUM:
            case NEWSFEED_TALL_LARGE:
                return 1;
            case NEWSFEED_WIDE_SMALL:
            case NEWSFEED_WIDE_MEDIUM:
            case NEWSFEED_WIDE_LARGE:
                return 2;
            default:
                return 0;
        }
    }
}

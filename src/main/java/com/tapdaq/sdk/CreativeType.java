package com.tapdaq.sdk;

/**
 * The creative types the server serves: the two interstitials, and each native aspect ratio in
 * each size. The key, sent to the server and stored, is the constant's name, so a type comes back
 * as itself through fromKey and valueOf.
 */
public enum CreativeType {
    INTERSTITIAL_PORTRAIT(null, null),
    INTERSTITIAL_LANDSCAPE(null, null),
    SQUARE_SMALL(NativeAspectRatio.SQUARE, NativeSize.SMALL),
    SQUARE_MEDIUM(NativeAspectRatio.SQUARE, NativeSize.MEDIUM),
    SQUARE_LARGE(NativeAspectRatio.SQUARE, NativeSize.LARGE),
    FULLSCREEN_TALL_SMALL(NativeAspectRatio.FULLSCREEN_TALL, NativeSize.SMALL),
    FULLSCREEN_TALL_MEDIUM(NativeAspectRatio.FULLSCREEN_TALL, NativeSize.MEDIUM),
    FULLSCREEN_TALL_LARGE(NativeAspectRatio.FULLSCREEN_TALL, NativeSize.LARGE),
    FULLSCREEN_WIDE_SMALL(NativeAspectRatio.FULLSCREEN_WIDE, NativeSize.SMALL),
    FULLSCREEN_WIDE_MEDIUM(NativeAspectRatio.FULLSCREEN_WIDE, NativeSize.MEDIUM),
    FULLSCREEN_WIDE_LARGE(NativeAspectRatio.FULLSCREEN_WIDE, NativeSize.LARGE),
    STRIP_TALL_SMALL(NativeAspectRatio.STRIP_TALL, NativeSize.SMALL),
    STRIP_TALL_MEDIUM(NativeAspectRatio.STRIP_TALL, NativeSize.MEDIUM),
    STRIP_TALL_LARGE(NativeAspectRatio.STRIP_TALL, NativeSize.LARGE),
    STRIP_WIDE_SMALL(NativeAspectRatio.STRIP_WIDE, NativeSize.SMALL),
    STRIP_WIDE_MEDIUM(NativeAspectRatio.STRIP_WIDE, NativeSize.MEDIUM),
    STRIP_WIDE_LARGE(NativeAspectRatio.STRIP_WIDE, NativeSize.LARGE),
    NEWSFEED_TALL_SMALL(NativeAspectRatio.NEWSFEED_TALL, NativeSize.SMALL),
    NEWSFEED_TALL_MEDIUM(NativeAspectRatio.NEWSFEED_TALL, NativeSize.MEDIUM),
    NEWSFEED_TALL_LARGE(NativeAspectRatio.NEWSFEED_TALL, NativeSize.LARGE),
    NEWSFEED_WIDE_SMALL(NativeAspectRatio.NEWSFEED_WIDE, NativeSize.SMALL),
    NEWSFEED_WIDE_MEDIUM(NativeAspectRatio.NEWSFEED_WIDE, NativeSize.MEDIUM),
    NEWSFEED_WIDE_LARGE(NativeAspectRatio.NEWSFEED_WIDE, NativeSize.LARGE);

    private final NativeAspectRatio adUnit;
    private final NativeSize adSize;

    CreativeType(NativeAspectRatio adUnit, NativeSize adSize) {
        this.adUnit = adUnit;
        this.adSize = adSize;
    }

    public String getKey() {
        return name();
    }

    /**
     * Null for the interstitials.
     */
    public NativeAspectRatio getAdUnit() {
        return adUnit;
    }

    /**
     * Null for the interstitials.
     */
    public NativeSize getAdSize() {
        return adSize;
    }

    /**
     * Null for a key that names no type.
     */
    public static CreativeType fromKey(String key) {
        for (CreativeType type : values()) {
            if (type.getKey().equals(key)) {
                return type;
            }
        }
        return null;
    }
}

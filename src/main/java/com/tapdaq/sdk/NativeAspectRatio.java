package com.tapdaq.sdk;

/**
 * Aspect ratio of a native creative.
 */
public enum NativeAspectRatio {
    SQUARE,
    FULLSCREEN_TALL,
    FULLSCREEN_WIDE,
    STRIP_TALL,
    STRIP_WIDE,
    NEWSFEED_TALL,
    NEWSFEED_WIDE
}

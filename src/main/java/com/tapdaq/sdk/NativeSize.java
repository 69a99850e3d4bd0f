package com.tapdaq.sdk;

/**
 * Size of a native creative.
 */
public enum NativeSize {
    SMALL,
    MEDIUM,
    LARGE
}

package com.tapdaq.sdk;

class SdkConstants {
    /**
     * A screen whose height is more than this many times its width counts as long.
     */
    final static Double longScreenRatio = 1.42;
}

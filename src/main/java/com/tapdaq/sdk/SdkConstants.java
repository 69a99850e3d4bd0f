package com.tapdaq.sdk;

class SdkConstants {
    /**
     * Used by other classes; its meaning is not shown here.
     */
    final static Double scaleFactor = 1.42;
}

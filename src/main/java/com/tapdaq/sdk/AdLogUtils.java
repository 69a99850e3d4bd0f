/*
 * Null check that logs a formatted error under the TAPDAQ tag and returns false for null.
 */
package com.tapdaq.sdk;

import android.util.Log;

class AdLogUtils {

    public static boolean checkNotNullOrLog(Object obj, String message, Object... vars) {

        boolean valid = true;

        if (obj == null) {
            Log.e("TAPDAQ", String.format(message, vars));
            valid = false;
        }

        return valid;
    }
}

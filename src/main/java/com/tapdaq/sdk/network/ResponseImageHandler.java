package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import com.android.volley.VolleyError;

/**
 * Receives the result of an asynchronous image request.
 */
public interface ResponseImageHandler {

    void onSuccess(Bitmap image);

    void onError(VolleyError error);
}

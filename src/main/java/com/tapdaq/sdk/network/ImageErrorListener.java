package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands the error of an image request to its handler.
 */
class ImageErrorListener implements Response.ErrorListener {

    private final ResponseImageHandler handler;

    ImageErrorListener(HttpClient client, ResponseImageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handler.onError(error);
    }
}

package com.tapdaq.sdk.network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Hands the error of a JSON request to its handler.
 */
class JsonErrorListener implements Response.ErrorListener {

    private final ResponseHandler handler;

    JsonErrorListener(HttpClient client, ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        handler.onError(error);
    }
}

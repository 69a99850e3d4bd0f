/*
 * Passes the JSONObject that Volley delivers for a request straight to its ResponseHandler. The
 * client argument is accepted but not kept.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Hands a JSON response to its handler.
 */
class JsonSuccessListener implements Response.Listener<JSONObject> {

    private final ResponseHandler handler;

    JsonSuccessListener(HttpClient client, ResponseHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResponse(JSONObject response) {
        handler.onSuccess(response);
    }
}

/*
 * Overrides only getHeaders of TDJsonRequest. Volley calls it while building the HTTP request, and
 * it returns the map given to the constructor. The client argument is not stored.
 */
package com.tapdaq.sdk.network;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that sends the headers it is given.
 */
class PostRequest extends TDJsonRequest {

    private final Map<String, String> headers;

    PostRequest(HttpClient client, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                Response.ErrorListener errorListener, Map<String, String> headers) {
        super(method, url, jsonRequest, listener, errorListener);
        this.headers = headers;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }
}

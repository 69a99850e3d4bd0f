package com.tapdaq.sdk.network;

import com.android.volley.Response;

import java.util.Map;

import org.json.JSONObject;

/**
 * A GET whose caller waits for its result; it sends its headers as a PostRequest does.
 */
class SyncGetRequest extends PostRequest {

    SyncGetRequest(HttpClient client, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                   Response.ErrorListener errorListener, Map<String, String> headers) {
        super(client, method, url, jsonRequest, listener, errorListener, headers);
    }
}

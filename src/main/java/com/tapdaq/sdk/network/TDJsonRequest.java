/*
 * Volley JSON-object request that remembers the HTTP status code of the response it parses, so
 * callers can read it even when parsing the body fails.
 */
package com.tapdaq.sdk.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class TDJsonRequest extends JsonObjectRequest {

    private int statusCode;

    public TDJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        // Recorded before the parent parses, so the status is kept even when the body is not valid
        // JSON.
        statusCode = response.statusCode;
        return super.parseNetworkResponse(response);
    }
}

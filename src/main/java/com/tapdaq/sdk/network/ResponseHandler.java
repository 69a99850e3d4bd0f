package com.tapdaq.sdk.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Receives the result of an asynchronous JSON request.
 */
public interface ResponseHandler {

    void onSuccess(JSONObject response);

    void onError(VolleyError error);
}

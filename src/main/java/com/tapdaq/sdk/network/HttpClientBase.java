package com.tapdaq.sdk.network;

import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONObject;

/**
 * The SDK's HTTP calls: the asynchronous ones hand their result to a handler, the synchronous ones
 * return it, or null on failure.
 */
public interface HttpClientBase {

    void executeGET(String url, ResponseHandler callback);

    void executeImageGET(String url, ResponseImageHandler callback);

    void executePOST(String url, Map<String, String> headers, JSONObject params, ResponseHandler callback);

    JSONObject executeSyncGET(String url, Map<String, String> headers);

    Bitmap executeSyncImageGET(String url);

    JSONObject executeSyncPOST(String url, Map<String, String> headers, JSONObject payload);
}

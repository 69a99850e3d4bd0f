/*
 * Builds GET URLs for the ad and queue-id endpoints of the test or production API, chosen per call
 * from the config's test flag, and runs them through HttpClient with Basic authorization and an
 * SDK version header. Both public fetches share buildQueryUrl and fetchJson and return the parsed
 * JSON or null.
 */
package com.tapdaq.sdk;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.tapdaq.sdk.network.HttpClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wraps networking internally for ads related network requests of the Tapdaq SDK.
 */
class TapdaqAdApi implements PayloadBuilder {

    private String getBaseUrl() {
        // Read on every call, so a config change takes effect on the next request.
        if (Tapdaq.tapdaq().getConfig().isTestAdvertsEnabled()) {
            return ApiConstants.TEST_BASE.toString();
        } else {
            return ApiConstants.BASE.toString();
        }
    }

    /**
     * Keys and values are URL-encoded as UTF-8, a charset every Java platform must support, so the
     * catch is not reached in practice.
     */
    private String buildQueryUrl(String baseUrl, Map<String, String> paramMap) {
        StringBuilder result = new StringBuilder();
        result.append(baseUrl);
        result.append("?");
        try {
            // Parameters come out in map iteration order; callers pass a LinkedHashMap so the URL
            // follows put order.
            for (Map.Entry<String, String> param : paramMap.entrySet()) {
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=')
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
             e.printStackTrace();
        }
        return result.toString();
    }

    private String joinCreativeTypes(List<CreativeType> creativeTypes) {
        StringBuilder builder = new StringBuilder();
        for (CreativeType type : creativeTypes) {
            builder.append(type.getKey());
            builder.append(",");
        }
        // Drops the trailing comma, so two types give "keyA,keyB".
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Sends the auth key, "applicationId:clientKey", as a Basic Authorization header and returns
     * the parsed JSON from a blocking GET, or null.
     */
    @Nullable
    private JSONObject fetchJson(String authKey, String url) {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        byte[] apiKeyByteArray = authKey.getBytes();
        // NO_WRAP keeps the encoded key on one line, since a line break would corrupt the header
        // value.
        String base64Key = new String(Base64.encode(apiKeyByteArray, Base64.NO_WRAP));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Basic " + base64Key);
        headers.put("Tapdaq-SDK-Version", "android-sdk_2.5.4");

        return HttpClient.getInstance(Tapdaq.tapdaq().getContext()).executeSyncGET(url, headers);
    }

    @Override
    @Nullable
    public JSONObject fetchAdverts(String authKey, String queueId) {
        String baseUrl = getBaseUrl() + ApiConstants.URL_FETCH_ADS;

        Map<String, String> paramMap = new LinkedHashMap<>();
        // The only query parameter is the queue id.
        paramMap.put(ApiConstants.PARAM_QUEUE_ID.toString(), queueId);

        String url = buildQueryUrl(baseUrl, paramMap);
        return fetchJson(authKey, url);
    }

    @Override
    @Nullable
    public JSONObject fetchQueueIds(String authKey, List<CreativeType> creativeTypes, List<String> typesWithTags, String screenResolution, String countryCode, String operatingSystemVersion) {
        Log.i("TD", "FetchQueueIds");

        String baseUrl = getBaseUrl() + ApiConstants.URL_FETCH_QUEUE_IDS;
        Map<String, String> paramMap = new LinkedHashMap<>();

        // Non-empty types with tags take priority; the creative types are used only when there are
        // none.
        String types;
        if (typesWithTags == null || typesWithTags.isEmpty()) {
            types = joinCreativeTypes(creativeTypes);
        } else {
            // Tags are joined with commas as given, without the getKey mapping used for creative
            // types.
            types = TextUtils.join(",", typesWithTags);
        }

        paramMap.put(ApiConstants.PARAM_CREATIVE_TYPES.toString(), types);
        paramMap.put(ApiConstants.PARAM_RESOLUTION.toString(), screenResolution);
        paramMap.put(ApiConstants.PARAM_COUNTRY.toString(), countryCode);
        paramMap.put(ApiConstants.PARAM_OS_VERSION.toString(), operatingSystemVersion);
        // The OS parameter is a fixed constant, not taken from the caller.
        paramMap.put(ApiConstants.PARAM_OS.toString(), ApiConstants.VALUE_OS.toString());

        String url = buildQueryUrl(baseUrl, paramMap);
        return fetchJson(authKey, url);
    }


}

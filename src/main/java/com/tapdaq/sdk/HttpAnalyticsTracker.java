/*
 * Posts analytics payloads to the live or test endpoint, chosen by the config's test-adverts flag,
 * with Basic authentication built from the application id and client key. Each send method only
 * picks its path. postAnalytics makes the request synchronously, so callers block until it ends.
 */
package com.tapdaq.sdk;

import android.util.Base64;

import com.tapdaq.sdk.network.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class HttpAnalyticsTracker implements AnalyticsTracker {
	private int postAnalytics(String token, String endpoint, JSONObject payload) {
		// NO_WRAP keeps the Base64 text on one line, since a header value cannot contain line
		// breaks.
		String tokenBase64 = new String(Base64.encode(token.getBytes(), Base64.NO_WRAP));
		String tokenHeader = "Basic " + tokenBase64;

		Map<String, String> headers = new HashMap<>();
		headers.put("Authorization", tokenHeader);
		headers.put("sdkIdentifier", "android-sdk_2.5.4");

		HttpClient client = HttpClient.getInstance(Tapdaq.tapdaq().getContext());
		// Any response counts as HTTP 200, no response as 0
		return client.executeSyncPOST(endpoint, headers, payload) != null ? 200 : 0;
	}

	private String getAuthKey() {
		// Joined as applicationId:clientKey before encoding, the form that Basic credentials take.
		return Tapdaq.tapdaq().getInitData().getApplicationId() + ":" + Tapdaq.tapdaq().getInitData().getClientKey();
	}

	private String getBaseUrl() {
		return Tapdaq.tapdaq().getConfig().isTestAdvertsEnabled() ? AnalyticsEndpoint.BASE_URL_TEST.toString() : AnalyticsEndpoint.BASE_URL.toString();
	}

	@Override
	public int sendBootup(JSONObject payload) {
		String endpoint = getBaseUrl() + AnalyticsEndpoint.BOOTUP;
		return postAnalytics(getAuthKey(), endpoint, payload);
	}

	@Override
	public int sendClick(JSONObject payload) {
		String endpoint = getBaseUrl() + AnalyticsEndpoint.CLICK;
		return postAnalytics(getAuthKey(), endpoint, payload);
	}

	@Override
	public int sendImpression(JSONObject payload) {
		String endpoint = getBaseUrl() + AnalyticsEndpoint.IMPRESSION;
		return postAnalytics(getAuthKey(), endpoint, payload);
	}
}

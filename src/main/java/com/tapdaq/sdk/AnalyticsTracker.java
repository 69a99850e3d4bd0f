/*
 * Posts analytics JSON payloads for each event kind and returns an HTTP-style status code.
 */
package com.tapdaq.sdk;

import org.json.JSONObject;

interface AnalyticsTracker {
	int sendBootup(JSONObject payload);

	int sendClick(JSONObject payload);

	int sendImpression(JSONObject payload);
}

package com.tapdaq.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * Fetches the server's JSON: the adverts of a queue, and the queue ids of the creative types.
 */
interface PayloadBuilder {
	JSONObject fetchAdverts(String authKey, String queueId);

	JSONObject fetchQueueIds(String authKey, List<CreativeType> creativeTypes, List<String> typesWithTags, String screenResolution, String countryCode, String operatingSystemVersion);
}

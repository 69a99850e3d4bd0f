package com.tapdaq.sdk;

import java.util.List;

import org.json.JSONObject;

/**
 * Builds request JSON for ad fetches, optionally with placement tags and queue state.
 */
interface PayloadBuilder {
	JSONObject buildPayload(String placement, String subscriptionId);

	JSONObject buildPayloadWithPlacements(String currentPlacementTag, List<CreativeType> placementTags, List<String> adQueues, String ratio, String primary, String adType);
}

/*
 * Builds the JSON bodies for bootup, click and impression analytics, hands them to an
 * HttpAnalyticsTracker, and turns the returned status into success or failure. Device and user
 * details are read from the current Tapdaq InitData, so it must be set before any event is sent.
 * Click and impression share the advertising fields, and click adds a click id. If building the
 * JSON throws, the error is logged and the partly filled payload is still posted.
 */
package com.tapdaq.sdk;

import android.os.Build;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultAnalyticsReporter implements AnalyticsReporter {
	private final AnalyticsTracker tracker;

	DefaultAnalyticsReporter() {
		tracker = new HttpAnalyticsTracker();
	}

	private JSONObject buildAspectRatioJson(AdEventData creative) throws JSONException {
		JSONObject advertAspectRatio = new JSONObject();

		// Height takes the primary scale of the creative type and width takes the secondary scale.
		advertAspectRatio.put("height", CreativeSizes.getPrimaryScale(creative.getCreativeType()));
		advertAspectRatio.put("width", CreativeSizes.getSecondaryScale(creative.getCreativeType()));

		return advertAspectRatio;
	}

	private void addAdvertisingFields(AdEventData creative, JSONObject payload) throws JSONException {
		payload.put("advertiserId", creative.getApplicationId());
		payload.put("targetingId", creative.getTargetingId());
		// Timestamps are whole seconds since the epoch, not milliseconds.
		payload.put("dateCreated", System.currentTimeMillis() / 1000);
		payload.put("creativeId", creative.getCreativeId());
		payload.put("sdkIdentifier", "android-sdk_2.5.4");
		payload.put("advertAspectRatio", buildAspectRatioJson(creative));
		payload.put("deviceUser", buildDeviceUserJson());
		// The subscriptionId key appears only when the creative has one.
		if (creative.hasSubscriptionId()) {
			payload.put("subscriptionId", creative.getSubscriptionId());
		}
	}

	/**
	 * Accepts 200 to 299 inclusive. HttpAnalyticsTracker returns only 200 or 0, so a 0 logs a
	 * warning and counts as a failure.
	 */
	private boolean isSuccessfulStatus(int statusCode) {
		boolean successful = (200 <= statusCode && 299 >= statusCode);
		if (!successful) {
			Log.w("TAPDAQ", "Analytics http response code: " + statusCode);
		}

		return successful;
	}

	private JSONObject buildDeviceUserJson() throws JSONException {
		JSONObject deviceUser = new JSONObject();
		deviceUser.put("identifier", Tapdaq.tapdaq().getInitData().getAdvertisingId());
		// Country is sent lower-cased, so GB becomes gb.
		deviceUser.put("country", Tapdaq.tapdaq().getInitData().getCountry().toLowerCase());
		deviceUser.put("locale", Tapdaq.tapdaq().getInitData().getLocale());
		deviceUser.put("device", buildDeviceJson());

		return deviceUser;
	}

	private JSONObject buildDeviceJson() throws JSONException {
		JSONObject device = new JSONObject();
		// Manufacturer and model are joined by a hyphen.
		device.put("deviceModel", Build.MANUFACTURER + "-" + Build.MODEL);
		device.put("operatingSystem", "android");
		device.put("operatingSystemVersion", Tapdaq.tapdaq().getInitData().getOsVersion());
		device.put("aspectRatio", buildScreenJson());
		device.put("resolution", Tapdaq.tapdaq().getInitData().getResolution());

		return device;
	}

	private JSONObject buildScreenJson() throws JSONException {
		JSONObject screen = new JSONObject();
		screen.put("height", Tapdaq.tapdaq().getInitData().getHeight());
		screen.put("width", Tapdaq.tapdaq().getInitData().getWidth());

		return screen;
	}

	@Override
	public boolean sendBootupEvent() {
		JSONObject payload = new JSONObject();
		try {
			payload.put("dateCreated", System.currentTimeMillis() / 1000);
			payload.put("firstBootup", Tapdaq.tapdaq().getInitData().isFirstBootup());
			payload.put("sdkIdentifier", "android-sdk_2.5.4");
			payload.put("deviceUser", buildDeviceUserJson());
		} catch (JSONException e) {
			Log.e("TAPDAQ", "Something went wrong while creating bootUp JSON for analytics!", e);
		}

		return isSuccessfulStatus(tracker.sendBootup(payload));
	}

	@Override
	public boolean sendClickEvent(IdentifiedCreative creative) {
		JSONObject payload = new JSONObject();
		try {
			addAdvertisingFields(creative, payload);
			// This clickId is the only field that click payloads add to the shared advertising
			// fields.
			payload.put("clickId", creative.getClickId());
		} catch (JSONException e) {
			Log.e("TAPDAQ", "Something went wrong while creating click JSON for analytics!", e);
		}

		return isSuccessfulStatus(tracker.sendClick(payload));
	}

	@Override
	public boolean sendImpressionEvent(InterstitialCreative creative) {
		JSONObject payload = new JSONObject();
		try {
			addAdvertisingFields(creative, payload);
		} catch (JSONException e) {
			Log.e("TAPDAQ", "Something went wrong while creating impression JSON for analytics!", e);
		}

		return isSuccessfulStatus(tracker.sendImpression(payload));
	}
}

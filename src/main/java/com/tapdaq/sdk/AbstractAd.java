/*
 * Holds the server-supplied fields that ads share, plus a creative that is attached after
 * construction. Subclasses read the protected fields directly. A click opens the custom URL when
 * one is allowed and resolvable, and otherwise falls back to a store link built from storeId. When
 * both frequency-cap values are present, display tracking is on and is keyed by the creative id
 * joined with the subscription id.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

abstract class AbstractAd {
	protected final String storeId;
	protected final String applicationId;
	protected final String subscriptionId;
	protected final String targetingId;
	protected final String customUrl;
	protected final boolean isBlockingIfAlreadyInstalled;
	protected final Integer frequencyCap;
	protected final Integer frequencyCapDurationInDays;
	protected final String[] placementTags;

	/**
	 * Null until setCreative is called, and null again after deleteCreative.
	 */
	private Creative creative;

	public AbstractAd(String applicationId, String subscriptionId, String targetingId, String storeId, String customUrl, boolean isBlockingIfAlreadyInstalled, final @Nullable Integer frequencyCap, final @Nullable Integer frequencyCapDurationInDays, String[] placementTags) {
		this.applicationId = applicationId;
		this.subscriptionId = subscriptionId;
		this.targetingId = targetingId;
		this.storeId = storeId;
		this.customUrl = customUrl;
		this.isBlockingIfAlreadyInstalled = isBlockingIfAlreadyInstalled;
		this.frequencyCap = frequencyCap;
		this.frequencyCapDurationInDays = frequencyCapDurationInDays;
		this.placementTags = placementTags;
	}

	public void deleteCreative() {
		creative = null;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public Creative getCreative() {
		return creative;
	}

	/**
	 * Only the first element is parsed: ["a","b"] loses its quotes and brackets and splits into a
	 * and b, and any spaces after commas are kept. The result of Arrays.asList is fixed-size. A
	 * null or empty array gives a new empty list.
	 */
	public List getPlacementTags() {
		if (placementTags != null && placementTags.length != 0) {
			// The tags arrive as a JSON array string in the first element
			String tags = placementTags[0].replaceAll("\"", "").replaceAll("\\[", "").replaceAll("]", "");

			return Arrays.asList(tags.split(","));
		} else {
			return new ArrayList();
		}
	}

	public String getSubscriptionId() {
		return subscriptionId;
	}

	public String getTargetingId() {
		return targetingId;
	}

	/**
	 * Both cap values are needed; if either one is null, tracking is off.
	 */
	public boolean isTrackingDisplays() {
		return frequencyCap != null && frequencyCapDurationInDays != null;
	}

	public void setCreative(Creative creative) {
		this.creative = creative;
	}

	/**
	 * The custom URL is used only when the ad does not block already-installed apps and a URL
	 * exists.
	 */
	private boolean shouldOpenCustomUrl() {
		return !isBlockingIfAlreadyInstalled && customUrl != null;
	}

	/**
	 * Returns the custom-URL intent if some activity resolves it, otherwise a store intent for
	 * storeId if that resolves, otherwise null, so callers must handle null.
	 */
	Intent createClickIntent(Context context) {
		if (shouldOpenCustomUrl()) {
			Intent customIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));

			if (customIntent.resolveActivity(context.getPackageManager()) != null) {
				Log.i("TAPDAQ", "Opening customUrl=" + customUrl);

				return customIntent;
			} else {
				Log.i("TAPDAQ", "Not possible to open customUrl=" + customUrl);
			}
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(StoreUrl.BASE + storeId));
		boolean intentPossible = intent.resolveActivity(context.getPackageManager()) != null;
		if (intentPossible) {
			return intent;
		}

		Log.i("TAPDAQ", String.format(Locale.getDefault(), "Failed to open %s%s", StoreUrl.BASE, storeId));

		return null;
	}

	@Nullable
	Integer getFrequencyCap() {
		return frequencyCap;
	}

	@Nullable
	Integer getFrequencyCapDurationInDays() {
		return frequencyCapDurationInDays;
	}

	@Nullable
	String getTrackingKey() {
		// Once both checks pass, creative must already be set because its id is read. A creative
		// id c1 with subscription s9 gives the key c1s9.
		if (subscriptionId == null || !isTrackingDisplays()) {
			return null;
		}

		return creative.getId() + subscriptionId;
	}

	@Override
	public String toString() {
		return "Ad{" +
				"applicationId='" + applicationId + '\'' +
				", subscriptionId='" + subscriptionId + '\'' +
				", targetingId='" + targetingId + '\'' +
				", storeId='" + storeId + '\'' +
				", creative=" + creative +
				'}';
	}
}

/*
 * An ad the host app renders itself, carrying store listing text, an icon bitmap and the creative
 * image. The host calls triggerDisplay when showing it and triggerClick when it is tapped. Each
 * builds a creative descriptor from the ad's ids and reports it through Tapdaq. Both read the
 * creative id, so a creative must be set first.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;

public class NativeAd extends AbstractAd {
	private final String iconUrl;
	private final String appName;
	private final String description;
	private final String ageRating;
	private final String appSize;
	private final String averageReview;
	private final String totalReviews;
	private final String category;
	private final String appVersion;
	private final String price;
	private final String currency;
	private final String developerName;
	private final String buttonText;
	/**
	 * Null until setIconImage is called.
	 */
	private Bitmap iconImage;
	/**
	 * Null until setCreativeType is called; it is passed unchanged into the tracked click and
	 * impression creatives.
	 */
	private CreativeType creativeType;

	public NativeAd(String applicationId, String subscriptionId, String targetingId, String storeId, String customUrl, boolean isBlockingIfAlreadyInstalled, @Nullable Integer frequencyCap, @Nullable Integer frequencyCapDurationInDays, String[] placementTags, String iconUrl, String appName, String description, String ageRating, String appSize, String averageReview, String totalReviews, String category, String appVersion, String price, String currency, String developerName, String buttonText) {
		super(applicationId, subscriptionId, targetingId, storeId, customUrl, isBlockingIfAlreadyInstalled, frequencyCap, frequencyCapDurationInDays, placementTags);

		this.iconUrl = iconUrl;
		this.appName = appName;
		this.description = description;
		this.ageRating = ageRating;
		this.appSize = appSize;
		this.averageReview = averageReview;
		this.totalReviews = totalReviews;
		this.category = category;
		this.appVersion = appVersion;
		this.price = price;
		this.currency = currency;
		this.developerName = developerName;
		this.buttonText = buttonText;
	}

	/**
	 * The click is tracked even when no intent could be built and nothing opens.
	 */
	public void triggerClick(Context context) {
		Intent clickIntent = createClickIntent(context);
		// No activity can handle the ad's URL
		if (clickIntent != null) {
			context.startActivity(clickIntent);
		}
		IdentifiedCreative creative = new IdentifiedCreative(applicationId, targetingId, subscriptionId, getCreativeId(), creativeType);
		Tapdaq.tapdaq().trackClick(creative, context);
	}

	public void triggerDisplay(Context context) {
		// Registers the display first, then reports an impression that carries the same ids a
		// click would.
		Tapdaq.tapdaq().registerDisplay(this, context);
		InterstitialCreative creative = new InterstitialCreative(applicationId, targetingId, subscriptionId, getCreativeId(), creativeType);
		Tapdaq.tapdaq().trackImpression(creative, context);
	}

	/**
	 * Requires a creative to be set, whereas getImage allows a missing one.
	 */
	private String getCreativeId() {
		return getCreative().getId();
	}

	String getIconUrl() {
		return iconUrl;
	}

	void setIconImage(Bitmap iconImage) {
		this.iconImage = iconImage;
	}

	void setCreativeType(CreativeType creativeType) {
		this.creativeType = creativeType;
	}

	public String getAgeRating() {
		return ageRating;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppSize() {
		return appSize;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAverageReview() {
		return averageReview;
	}

	public String getButtonText() {
		return buttonText;
	}

	public String getCategory() {
		return category;
	}

	public String getCurrency() {
		return currency;
	}

	public String getDescription() {
		return description;
	}

	public String getDeveloperName() {
		return developerName;
	}

	public Bitmap getIconImage() {
		return iconImage;
	}

	/**
	 * Returns null when no creative is attached, for example after deleteCreative.
	 */
	@Nullable
	public Bitmap getImage() {
		Creative creative = getCreative();
		if (creative == null) {
			return null;
		}

		return creative.getImage();
	}

	public String getPrice() {
		return price;
	}

	public String getTotalReviews() {
		return totalReviews;
	}
}

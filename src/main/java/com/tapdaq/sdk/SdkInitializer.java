/*
 * A startup job that gathers device facts, stores them as Tapdaq InitData, then restores saved
 * state, reports bootup and starts ad fetching. Nothing happens unless an advertising id is
 * obtained, so initialization completes only when that lookup succeeds. Screen height and width
 * are each divided by their greatest common divisor, which is computed once and shared by both
 * getters.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.os.Build;
import android.util.Log;

class SdkInitializer implements Runnable {
	private final Context context;
	private final String applicationId;
	private final String clientKey;
	private final AnalyticsReporter analyticsReporter;
	private final AppHelper appHelper;

	/**
	 * Cached divisor, null until computeDivisor first runs.
	 */
	private Integer gcd;

	SdkInitializer(String applicationId, String clientKey, Context context) {
		this.analyticsReporter = new DefaultAnalyticsReporter();
		this.appHelper = new AppHelper();

		this.applicationId = applicationId;
		this.clientKey = clientKey;
		this.context = context;
	}

	/**
	 * Heights fall into buckets: 800 px gives 1.5 and 1920 px gives 3.0.
	 */
	private String getScreenRatioTier(Context context) {
		int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
		if (displayHeight <= 600)
			return "1.0";
		if (displayHeight <= 900)
			return "1.5";
		if (displayHeight <= 1200)
			return "2.0";
		return "3.0";
	}

	private void initialize(String applicationId, String clientKey, String advertisementId, Context context) {
		Tapdaq.tapdaq().setInitData(new InitData(applicationId, clientKey, advertisementId, getScreenRatioTier(context),
				getCountry(context), getLanguage(context),
				getOsVersion(), appHelper.getFrequencyCapExpiration(context),
				getScaledHeight(context), getScaledWidth(context), appHelper.checkFirstBootup(context), isLongScreen()));
	}

	private String getOsVersion() {
		// Keeps only digits and dots, so 7.1.2 stays as it is and any letters are dropped. If
		// nothing remains, it falls back to 1.0.
		String version = Build.VERSION.RELEASE.replaceAll("[^\\d.]", "");
		return version.length() < 1 ? "1.0" : version;
	}

	private String getCountry(Context context) {
		// From Android N the first entry of the locale list is used, and an empty list gives an
		// empty country.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			int localesCount = context.getResources().getConfiguration().getLocales().size();
			return localesCount > 0 ? context.getResources().getConfiguration().getLocales().get(0).getCountry() : "";
		} else {
			return context.getResources().getConfiguration().locale.getCountry();
		}
	}

	private String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * A 1920 by 1080 px screen has a gcd of 120, giving a height of 16 and a width of 9.
	 */
	private Integer getScaledHeight(Context context) {
		computeDivisor(context);

		return context.getResources().getDisplayMetrics().heightPixels / gcd;
	}

	private Integer getScaledWidth(Context context) {
		computeDivisor(context);

		return context.getResources().getDisplayMetrics().widthPixels / gcd;
	}

	private void computeDivisor(Context context) {
		if (gcd == null) {
			int height = context.getResources().getDisplayMetrics().heightPixels;
			int width = context.getResources().getDisplayMetrics().widthPixels;
			gcd = appHelper.gcd(height, width);
		}
	}

	/**
	 * True when height divided by width exceeds SdkConstants.longScreenRatio; for example, 2160 by
	 * 1080 gives 2.0.
	 */
	public boolean isLongScreen() {
		double widthPixels = context.getResources().getDisplayMetrics().widthPixels;
		double heightPixels = context.getResources().getDisplayMetrics().heightPixels;

		double heightWidthRatio = heightPixels / widthPixels;

		return heightWidthRatio > SdkConstants.longScreenRatio;
	}

	@Override
	public void run() {
		String adId = appHelper.getAdvertisingId(context);
		if (adId != null) {
			initialize(applicationId, clientKey, adId, context);
			Tapdaq.tapdaq().restoreConfig();
			Tapdaq.tapdaq().restoreAdCache();
			Log.i("TAPDAQ", "Initializing Tapdaq. Version=android-sdk_2.5.4");
			analyticsReporter.sendBootupEvent();
			Tapdaq.tapdaq().saveConfig();
			Tapdaq.tapdaq().fetchAds();
			Tapdaq.tapdaq().onInitialized(context);
		}
	}
}

/*
 * Gathers the device, storage and threading helpers used during SDK setup and ad display. Config,
 * init data, queue ids and display tracking go through a lazily created TapdaqStorage. Impression
 * counters, the frequency-cap expiry and the first-bootup flag are written straight to
 * SharedPreferences. The preferences file is chosen by the test-adverts flag of the current Tapdaq
 * config, so that config must exist before any preference method runs. Interstitial display tasks
 * always run on the main thread.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class AppHelper {
	/**
	 * Created from the first Context passed to getStorage; contexts passed later do not replace
	 * it.
	 */
	private TapdaqStorage storage;

	private boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	private Runnable createInterstitialRunnable(Context context, StandardAd adCreative) {
		return new InterstitialDisplayTask(this, context, adCreative);
	}

	private long daysToMillis(int days) {
		return TimeUnit.MILLISECONDS.convert(days, TimeUnit.DAYS);
	}

	private TapdaqStorage getStorage(Context context) {
		if (storage == null) {
			storage = new SharedPrefsStorage(context);
		}
		return storage;
	}

	/**
	 * Euclid's algorithm by recursion. gcd(1080, 1920) steps through (1920,1080), (1080,840),
	 * (840,240), (240,120), (120,0) and returns 120. gcd(0, 0) returns 0.
	 */
	int gcd(int int1, int int2) {
		return (int2 != 0) ? gcd(int2, int1 % int2) : int1;
	}

	Thread newThread(Runnable runnable) {
		return new Thread(runnable);
	}

	/**
	 * Android views must be built on the UI thread, so the task runs at once when already on the
	 * main thread and is otherwise posted to it.
	 */
	void showInterstitial(Context context, StandardAd adCreative) {
		Runnable task = createInterstitialRunnable(context, adCreative);
		if (isMainThread()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}

	void saveConfig(TapdaqConfig config, Context context) {
		getStorage(context).saveConfig(config);
	}

	void saveInitData(InitData initData, Context context) {
		getStorage(context).saveInitData(initData);
	}

	void saveDisplayTracking(DisplayTracking tracking, Context context) {
		getStorage(context).saveTargetingState(tracking);
	}

	void startThread(Runnable runnable, int priority) {
		Thread t = newThread(runnable);
		t.setPriority(priority);
		t.start();
	}

	public void saveImpressionCounter(String key, int value, Context context) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		// Keys take the form ImpressionCounter;<trackingKey>, which getImpressionCounters splits
		// back apart.
		editor.putInt("ImpressionCounter;" + key, value);
		// apply updates memory at once and writes to disk asynchronously.
		editor.apply();
	}

	boolean isStorageReady(Context context) {
		return getStorage(context).isInitialized();
	}

	/**
	 * The checks short-circuit, so only the first missing value is logged.
	 */
	boolean areCredentialsValid(String applicationId, String clientKey, Context context) {
		return AdLogUtils.checkNotNullOrLog(applicationId, "ApplicationId is missing!")
		       && AdLogUtils.checkNotNullOrLog(clientKey, "ClientKey is missing!")
		       && AdLogUtils.checkNotNullOrLog(context, "Context is missing!");
	}

	InterstitialDialog createInterstitial(Context context, StandardAd adCreative) {
		return new InterstitialDialog(context, adCreative);
	}

	boolean isLandscape(Context context) {
		int screenOrientation = context.getResources().getConfiguration().orientation;
		return screenOrientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public Map getQueueIds(Context context) {
		return getStorage(context).getQueueIds();
	}

	/**
	 * The identifier lookup blocks, so it belongs off the main thread. Any Throwable, for example
	 * missing Play services, is logged and null is returned.
	 */
	@Nullable
	public String getAdvertisingId(Context context) {
		String id = null;
		try {
			AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			id = idInfo.getId();
		} catch (Throwable t) {
			Log.e("TAPDAQ", "Something went wrong while getting advertisement id!", t);
		}

		return id;
	}

	TapdaqConfig getConfig(Context context) {
		return getStorage(context).getConfig();
	}

	InitData getInitData(Context context) {
		return getStorage(context).getInitData();
	}

	public ConcurrentHashMap getImpressionCounters(Context context) {
		SharedPreferences preferences = getPreferences(context);
		ConcurrentHashMap impressionMap = new ConcurrentHashMap();

		Map<String, ?> prefsMap = preferences.getAll();

		// Every key containing ImpressionCounter is assumed to have a ;-separated tracking key and
		// an Integer value. For example, ImpressionCounter;c1s9 mapped to 7 becomes c1s9 mapped to
		// 7.
		for (String key : prefsMap.keySet()) {
			if (key.contains("ImpressionCounter")) {
				String trackingKey = key.split(";")[1];
				impressionMap.put(trackingKey, (Integer) prefsMap.get(key));
			}
		}

		return impressionMap;
	}

	public void clearImpressionCounters(Context context) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		// Every counter key is removed through one editor, then applied once.
		for (String key : preferences.getAll().keySet()) {
			if (key.contains("ImpressionCounter")) {
				editor.remove(key);
			}
		}

		editor.apply();
	}

	/**
	 * If no expiry was ever stored (read as 0), returns now plus the stored duration in days,
	 * which defaults to 0; for example, 3 days adds 259,200,000 ms. Otherwise the stored millis
	 * are returned as they are.
	 */
	Date getFrequencyCapExpiration(Context context) {
		SharedPreferences preferences = getPreferences(context);
		Long dateMillis = preferences.getLong("frequencyCapExpiration", 0);
		Integer expirationDurationDays = preferences.getInt("frequencyCapDurationInDays", 0);
		Date date;

		if (dateMillis == 0) {
			date = new Date();
			date.setTime(date.getTime() + daysToMillis(expirationDurationDays));
		} else {
			date = new Date(dateMillis);
		}

		return date;
	}

	public DisplayTracking getDisplayTracking(Context context) {
		return getStorage(context).getTargetingState();
	}

	/**
	 * Sets the expiry to now plus the config's cap duration and writes it to both the in-memory
	 * InitData and preferences, so the two agree.
	 */
	void updateFrequencyCapExpiration(Context context) {
		SharedPreferences preferences = getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();

		int frequencyCapDurationInDays = Tapdaq.tapdaq().getConfig().getFrequencyCapDurationInDays();
		long newTimeMillis = new Date().getTime() + daysToMillis(frequencyCapDurationInDays);

		Date date = new Date(newTimeMillis);
		Tapdaq.tapdaq().getInitData().setFrequencyCapExpiration(date);

		editor.putLong("frequencyCapExpiration", newTimeMillis);
		editor.apply();
	}

	/**
	 * Test and live modes use separate preference files, so their counters and flags do not mix.
	 */
	SharedPreferences getPreferences(Context context) {
		return Tapdaq.tapdaq().getConfig().isTestAdvertsEnabled() ? context.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE)
				: context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
	}

	/**
	 * The presence of the key, not its value, marks an earlier boot. The first call stores the key
	 * and returns true; later calls return false.
	 */
	boolean checkFirstBootup(Context context) {
		SharedPreferences preferences = getPreferences(context);

		boolean isFirstBootup = !preferences.contains("isFirstBootup");

		if (isFirstBootup) {
			preferences.edit().putBoolean("isFirstBootup", false).apply();
		}

		return isFirstBootup;
	}
}

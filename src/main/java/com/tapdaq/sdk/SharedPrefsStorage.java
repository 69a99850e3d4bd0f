/*
 * Persists SDK configuration, init data, queue ids and display-tracking state in a private
 * SharedPreferences file as flat strings split on ';' and ':'. The file is chosen once in the
 * constructor from the test-adverts flag of the live config, so Tapdaq's config must be set before
 * construction. Each save uses one editor and apply; reads of config and init data return null
 * until the hasBeenInitialized flag is set, and reading targeting state also deletes expired cap
 * entries.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shared preferences implementation of encapsulated storage details.
 */
class SharedPrefsStorage implements TapdaqStorage {

    /**
     * Fixed at construction; changing test mode later does not switch this instance to the other
     * file.
     */
    private SharedPreferences prefs;

    SharedPrefsStorage(Context context) {
        if (Tapdaq.tapdaq().getConfig().isTestAdvertsEnabled()) {
            prefs = context.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE);
        } else {
            prefs = context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
        }
    }

    private String serializeFrequencyCap(DisplayTracker tracker) {
        // Format is cap;days;count;expiryMillis, matching the field order loadFrequencyCaps reads
        // by index.
        return tracker.getDisplayCap() + ";" + tracker.getDurationInDays() + ";" + tracker.getDisplayCount() + ";" + tracker.getExpiration().getTime();
    }

    /**
     * Uses toString of each element; saveConfig's creative types round-trip only when that text is
     * what CreativeType.fromKey accepts.
     */
    private String joinObjects(List<?> listOfObjects) {
        StringBuilder builder = new StringBuilder();
        for (Object object : listOfObjects) {
            builder.append(object);
            builder.append(";");
        }
        // Drops the trailing separator, so [a, b] becomes "a;b" and an empty list stays empty.
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.lastIndexOf(";"));
        }
        return builder.toString();
    }

    /**
     * Each entry is typeKey:queueId; entries without ':' are skipped, and a repeated type reuses
     * its AdQueue with the later id winning.
     */
    private Map<CreativeType, AdQueue> parseQueueIds(String[] entries) {

        Map<CreativeType, AdQueue> queues = new HashMap<>();

        for (String entry : entries) {
            String[] split = entry.split(":");
            if (split.length > 1) {
                CreativeType type = CreativeType.fromKey(split[0]);
                String queueId = split[1];

                if (!queues.containsKey(type)) {
                    queues.put(type, new AdQueue(type));
                }

                Log.i("TAPDAQ", "Stored queue id for " + type + " : " + queueId);
                queues.get(type).setPlacement(queueId);
            }
        }
        return queues;
    }

    private CreativeType[] parseCreativeTypes(String serializedTypes) {
        String[] split = serializedTypes.split(";");
        // One type per ';'-separated piece, in stored order.
        CreativeType[] creativeTypes = new CreativeType[split.length];

        for (int i = 0; i < split.length; i++) {
            creativeTypes[i] = CreativeType.fromKey(split[i]);
        }
        return creativeTypes;
    }

    private String joinStrings(List<String> listOfStrings) {
        StringBuilder builder = new StringBuilder();
        for (String str : listOfStrings) {
            builder.append(str);
            builder.append(";");
        }
        if (builder.length() != 0) {
            builder.deleteCharAt(builder.lastIndexOf(";"));
        }
        return builder.toString();
    }

    private Map loadFrequencyCaps() {
        Map<String, DisplayTracker> frequencyCapPlacements = new ConcurrentHashMap<>();
        Set<String> prefsKeySet = prefs.getAll().keySet();
        SharedPreferences.Editor editor = prefs.edit();
        Date currentTime = new Date();

        for (String key : prefsKeySet) {

            // Tracker keys are the prefix followed by the tracking key, as saveTargetingState
            // writes them.
            if (key.startsWith("subscriptionFrequencyCapData")) {
                String trackingKey = key.replace("subscriptionFrequencyCapData", "");
                String serialized = prefs.getString(key, "");
                String[] split = serialized.split(";");

                // Entries with fewer than four fields are ignored and left in storage; a
                // non-numeric field makes valueOf throw NumberFormatException.
                if (split.length > 3) {
                    Date expiration = new Date(Long.valueOf(split[3]));

                    // Expired entries are queued for deletion instead of loaded; one expiring
                    // exactly now is still loaded, since after is strict.
                    if (currentTime.after(expiration)) {
                        editor.remove(key);
                    } else {
                        DisplayTracker tracker = new DisplayTracker(
                                Integer.valueOf(split[0]),
                                Integer.valueOf(split[1]),
                                Integer.valueOf(split[2]),
                                expiration);
                        frequencyCapPlacements.put(trackingKey, tracker);
                    }
                }
            }
        }
        // One apply commits all deletions from the loop.
        editor.apply();
        return frequencyCapPlacements;
    }

    private List<String> loadBlockedTargetingIds() {

        List<String> blockedTargetingIds;

        String serializedBlockedIds = prefs.getString("blockedTargetingIds", null);

        if (serializedBlockedIds == null || serializedBlockedIds.isEmpty()) {
            blockedTargetingIds = new ArrayList<>();
        } else {
            String[] split = serializedBlockedIds.split(";");
            // Copied into an ArrayList because Arrays.asList is fixed-size, leaving the list open
            // to later additions.
            blockedTargetingIds = new ArrayList<>(Arrays.asList(split));
        }

        return blockedTargetingIds;
    }

    @Override
    public Boolean isInitialized() {

        Boolean tapdaqInitialized;

        // Needs all three keys that saveInitData writes; the hasBeenInitialized flag, which
        // saveConfig also sets, is not enough.
        if (prefs.contains("applicationId") &&
                prefs.contains("clientKey") &&
                prefs.contains("idfa")) {
            Log.i("TAPDAQ", "Tapdaq has previously been initialized on this device.");
            tapdaqInitialized = true;

        } else {
            Log.e("TAPDAQ", "Tapdaq has not previously been initialized on this device.");
            tapdaqInitialized = false;
        }

        return tapdaqInitialized;
    }

    @Override
    public void saveConfig(TapdaqConfig config) {

        SharedPreferences.Editor editor = prefs.edit();

        // Setting the flag here lets getConfig and getInitData read even when saveInitData has
        // never run, in which case the init strings come back null.
        editor.putBoolean("hasBeenInitialized", true);
        editor.putInt("frequencyCap", config.getFrequencyCap());
        editor.putInt("frequencyCapDurationInDays", config.getFrequencyCapDurationInDays());
        editor.putInt("maxNumberCache", config.getMaxNumberOfCachedAdverts());
        editor.putBoolean("isBlockingIDFA", config.isIDFABlocking());
        editor.putBoolean("testModeEnabled", config.isTestAdvertsEnabled());
        // Joined with ';' to match parseCreativeTypes.
        editor.putString("supportedCreativeTypes", joinObjects(config.getSupportedCreativeTypes()));

        editor.apply();
    }

    /**
     * Save application data to local storage
     */
    @Override
    public void saveInitData(InitData initData) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("hasBeenInitialized", true);
        editor.putString("applicationId", initData.getApplicationId());
        editor.putString("clientKey", initData.getClientKey());
        editor.putString("idfa", initData.getAdvertisingId());
        editor.putString("resolution", initData.getResolution());
        editor.putString("country", initData.getCountry());
        editor.putString("locale", initData.getLocale());
        editor.putString("androidVersion", initData.getOsVersion());
        // Stored as epoch milliseconds; getInitData rebuilds the Date, with 0 when missing.
        editor.putLong("frequencyCapExpiration", initData.getFrequencyCapExpiration().getTime());
        editor.putBoolean("isSlim", initData.isSlim());
        editor.apply();
    }

    @Override
    public void saveTargetingState(DisplayTracking targetingState) {

        SharedPreferences.Editor editor = prefs.edit();

        // Blocked ids are written only while tracking is enabled; otherwise the previously stored
        // list is left as it was.
        if (targetingState.isEnabled()) {

            List<String> targetingIds = targetingState.getTargetingIds();
            editor.putString("blockedTargetingIds", joinStrings(targetingIds));
        }

        // Only trackers for the returned keys are rewritten; stored entries for other keys keep
        // their old value.
        List<String> keys = targetingState.drainRecordedKeys();

        for (String key : keys) {
            DisplayTracker tracker = targetingState.getDisplayTracker(key);
            String serialized = serializeFrequencyCap(tracker);
            editor.putString("subscriptionFrequencyCapData" + key, serialized);
        }

        editor.apply();
    }

    @Nullable
    @Override
    public Map getQueueIds() {

        // Null when nothing is stored or the stored text is empty.
        Map<CreativeType, AdQueue> queues = null;
        String serializedQueueIds = prefs.getString("queueIds", null);

        if (serializedQueueIds != null && !serializedQueueIds.isEmpty()) {
            queues = parseQueueIds(serializedQueueIds.split(";"));
        }

        return queues;
    }

    @Nullable
    @Override
    public TapdaqConfig getConfig() {

        Boolean hasBeenInitialized = prefs.getBoolean("hasBeenInitialized", false);

        TapdaqConfig config = null;

        // Missing numbers default to 0 and missing flags to false.
        if (hasBeenInitialized) {
            String supportedCreativeTypesSerialized = prefs.getString("supportedCreativeTypes", null);
            Integer maxNumberCached = prefs.getInt("maxNumberCache", 0);

            Boolean idfaBlockingEnabled = prefs.getBoolean("isBlockingIDFA", false);
            Integer frequencyCapLimit = prefs.getInt("frequencyCap", 0);
            Integer frequencyCapInDays = prefs.getInt("frequencyCapDurationInDays", 0);
            Boolean testModeEnabled = prefs.getBoolean("testModeEnabled", false);

            config = new TapdaqConfig()
                    .withCreativeTypesSupport(parseCreativeTypes(supportedCreativeTypesSerialized))
                    .withMaxNumberOfCachedAdverts(maxNumberCached)
                    .withIDFABlocking(idfaBlockingEnabled)
                    .withFrequencyCapping(frequencyCapLimit, frequencyCapInDays)
                    .withTestAdvertsEnabled(testModeEnabled);
        }

        return config;
    }

    @Nullable
    @Override
    public InitData getInitData() {

        InitData data;

        Boolean hasBeenInitialized = prefs.getBoolean("hasBeenInitialized", false);

        if (!hasBeenInitialized) {
            data = null;

        } else {

            String applicationId = prefs.getString("applicationId", null);
            String clientKey = prefs.getString("clientKey", null);
            String idfa = prefs.getString("idfa", null);
            String resolution = prefs.getString("resolution", null);
            String country = prefs.getString("country", null);
            String locale = prefs.getString("locale", null);
            String androidVersion = prefs.getString("androidVersion", null);
            // saveInitData does not write these two keys, so they read 0 unless present.
            Integer aspectRatioHeight = prefs.getInt("aspectRatioHeight", 0);
            Integer aspectRatioWidth = prefs.getInt("aspectRatioWidth", 0);
            Long frequencyCapExpiration = prefs.getLong("frequencyCapExpiration", 0);
            // isSlim defaults to true when missing, unlike the other flags here.
            Boolean isSlim = prefs.getBoolean("isSlim", true);

            data = new InitData(applicationId,
                    clientKey,
                    idfa,
                    resolution,
                    country,
                    locale,
                    androidVersion,
                    new Date(frequencyCapExpiration), aspectRatioHeight, aspectRatioWidth, false, isSlim);
        }

        return data;
    }

    @Override
    public DisplayTracking getTargetingState() {

        // Loading the caps also removes expired entries from storage as a side effect.
        List<String> blockedTargetingIds = loadBlockedTargetingIds();
        Map frequencyCaps = loadFrequencyCaps();
        return new DisplayTracking(blockedTargetingIds, frequencyCaps);
    }

}

/*
 * Keeps the SDK's ad queues in step with the server. loadAds fetches a creative-type-to-queue-id
 * map, drops local queues whose type the server no longer returns, creates queues for new types,
 * points each queue at its fetched id, and writes the ids to shared preferences.
 * getAdsForPlacement then fetches one queue's JSON by id and turns each advert into a NativeAd
 * when it carries metadata, or into a StandardAd otherwise. Every server call goes through one
 * PayloadBuilder and carries the key built from Tapdaq's init data.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Requests queues from the server, parses the JSON response
 * and controls all the storing, retrieval, and updating of queue data.
 */
class AdQueueManager implements AdRepository {

    /**
     * One API client serves both queue-id and advert requests, and each call passes the key from
     * getAuthKey.
     */
    private final PayloadBuilder requester = new TapdaqAdApi();

    /**
     * Builds a StandardAd from one advert object. appId, targetingId, storeId, creativeId and
     * imageUrl are required: a missing one throws JSONException, and parseAdverts then returns
     * null for the whole queue. Optional keys become null when absent, an empty customUrl also
     * becomes null, and isBlockingInstalledApp defaults to false. placementTags is taken from the
     * array's JSON text, with each "},{" replaced by " ," and the result split on spaces.
     */
    private StandardAd parseAdvert(JSONObject advert) throws JSONException {
        StandardAd ad = new StandardAd(
            advert.getString("appId"),
            (advert.has("subscriptionId")) ? advert.getString("subscriptionId") : null,
            advert.getString("targetingId"),
            advert.getString("storeId"),
            (advert.has("customUrl") && !advert.getString("customUrl").isEmpty()) ? advert.getString("customUrl") : null,
            (advert.has("isBlockingInstalledApp") && advert.getBoolean("isBlockingInstalledApp")),
            (advert.has("frequencyCap")) ? advert.getInt("frequencyCap") : null,
            (advert.has("frequencyCapDurationInDays")) ? advert.getInt("frequencyCapDurationInDays") : null,
            (advert.has("placementTags")) ? advert.getJSONArray("placementTags").toString().replace("},{", " ,").split(" ") : null
        );

        ad.setCreative(new Creative(advert.getString("creativeId"),
                advert.getString("imageUrl")));

        return ad;
    }

    /**
     * Returns an empty list when the queue has no adverts key, but null when any advert fails to
     * parse, so adverts already parsed are dropped with it. List order follows the JSON array.
     */
    private List parseAdverts(JSONObject queue, String queueId) {
        List adverts = new ArrayList();

        try {
            if (!queue.has("adverts")) {
                Log.i("TAPDAQ", "No ads found for queueId=" + queueId);
                return adverts;
            }

            JSONArray advertArray = queue.getJSONArray("adverts");

            for (int i = 0; i < advertArray.length(); i++) {
                JSONObject advertDetails = advertArray.getJSONObject(i);

                // Only the presence of a metadata object decides the ad kind; its contents are
                // read in parseNativeAd.
                if (advertDetails.has("metadata")) {
                    adverts.add(parseNativeAd(advertDetails));
                } else {
                    adverts.add(parseAdvert(advertDetails));
                }
            }

        } catch (JSONException e) {
            Log.e("TAPDAQ", "Could not convert json queues to ads! queueId=" + queueId, e);
            return null;
        }

        return adverts;
    }

    /**
     * With no supported creative types there is nothing to ask the server for, so an empty map is
     * returned rather than null. loadAds then goes on, removes every local queue and stores an
     * empty id string. Otherwise the result of fetchQueueIds is passed through, which is null on
     * failure.
     */
    @Nullable
    private Map loadQueueIds() {
        List supportedCreativeTypes = Tapdaq.tapdaq().getConfig().getSupportedCreativeTypes();
        if (supportedCreativeTypes == null || supportedCreativeTypes.isEmpty()) {
            Log.w("TAPDAQ", "Missing supported creative types - this means there will be no queue ids and no ads.");
            return Collections.emptyMap();
        }

        return fetchQueueIds();
    }

    /**
     * Maps each CreativeType to a queue id, and the first id wins when the server lists a type
     * twice: entries for one type with ids q1 then q2 keep q1. A missing creativeType or queueId
     * key throws, which fetchQueueIds turns into null.
     */
    private Map parseQueueIds(JSONArray queueData) throws JSONException {
        Map queueIds = new HashMap();

        for (int i = 0; i < queueData.length(); i++) {
            JSONObject queueObject = queueData.getJSONObject(i);
            CreativeType creativeType = CreativeType.fromKey(queueObject.getString("creativeType"));
            String queueId = queueObject.getString("queueId");
            if (!queueIds.containsKey(creativeType)) {
                queueIds.put(creativeType, queueId);
            }
        }

        return queueIds;
    }

    /*
     * Stored as creativeType:queueId pairs separated by ';'
     */
    private void saveQueueIds(Map queues, Context context) {
        // Queues without a placement are skipped. For two queues with placements q1 and q2 this
        // builds "A:q1;B:q2;", where A and B are the types' string forms, and the final ';' is
        // then cut, since each entry ends with one. With no placements the stored value is an
        // empty string.
        SharedPreferences sharedPreferences = getPreferences(context);
        StringBuilder sb = new StringBuilder();
        Set<CreativeType> keys = queues.keySet();
        for (CreativeType key : keys) {
            AdQueue adQueue = (AdQueue) queues.get(key);
            String placement = adQueue.getPlacement();
            if (placement != null) {
                sb.append(key);
                sb.append(":");
                sb.append(placement);
                sb.append(";");
            }
        }
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.lastIndexOf(";"));
        }

        // apply writes in the background and replaces any earlier queueIds entry in the file
        // chosen by getPreferences.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("queueIds", sb.toString());
        editor.apply();
    }

    /**
     * Iterator.remove drops entries while walking the key set and removes them from the map
     * itself, so the caller's map is changed in place. Every local queue whose type is missing
     * from the fetched map goes.
     */
    private void removeUnsupportedQueues(Map localQueues, Map fetchedQueueIds) {
        Set creativeTypes = localQueues.keySet();
        Iterator iterator = creativeTypes.iterator();
        while (iterator.hasNext()) {
            Object creativeType = iterator.next();
            if (!fetchedQueueIds.containsKey(creativeType)) {
                iterator.remove();
            }
        }
    }

    /**
     * Test mode uses a separate preferences file, so ids saved while test adverts are enabled
     * don't overwrite the live ones.
     */
    private SharedPreferences getPreferences(Context context) {
        return (Tapdaq.tapdaq().getConfig().isTestAdvertsEnabled())
            ? context.getSharedPreferences("tapdaq_test", Context.MODE_PRIVATE)
            : context.getSharedPreferences("tapdaq", Context.MODE_PRIVATE);
    }

    /**
     * Takes the same required and optional advert fields as parseAdvert, plus a metadata object
     * whose iconUrl is required. Every other metadata field is read as a string and becomes null
     * when absent.
     */
    private NativeAd parseNativeAd(JSONObject advert) throws JSONException {
        JSONObject adMetadata = advert.getJSONObject("metadata");

        NativeAd nativeAd = new NativeAd(
            advert.getString("appId"),
            (advert.has("subscriptionId")) ? advert.getString("subscriptionId") : null,
            advert.getString("targetingId"),
            advert.getString("storeId"),
            (advert.has("customUrl") && !advert.getString("customUrl").isEmpty()) ? advert.getString("customUrl") : null,
            (advert.has("isBlockingInstalledApp") && advert.getBoolean("isBlockingInstalledApp")),
            (advert.has("frequencyCap")) ? advert.getInt("frequencyCap") : null,
            (advert.has("frequencyCapDurationInDays")) ? advert.getInt("frequencyCapDurationInDays") : null,
            (advert.has("placementTags")) ? advert.getJSONArray("placementTags").toString().replace("},{", " ,").split(" ") : null,
            adMetadata.getString("iconUrl"),
            (adMetadata.has("appName")) ? adMetadata.getString("appName") : null,
            (adMetadata.has("description")) ? adMetadata.getString("description") : null,
            (adMetadata.has("ageRating")) ? adMetadata.getString("ageRating") : null,
            (adMetadata.has("appSize")) ? adMetadata.getString("appSize") : null,
            (adMetadata.has("averageReview")) ? adMetadata.getString("averageReview") : null,
            (adMetadata.has("totalReviews")) ? adMetadata.getString("totalReviews") : null,
            (adMetadata.has("category")) ? adMetadata.getString("category") : null,
            (adMetadata.has("appVersion")) ? adMetadata.getString("appVersion") : null,
            (adMetadata.has("price")) ? adMetadata.getString("price") : null,
            (adMetadata.has("currency")) ? adMetadata.getString("currency") : null,
            (adMetadata.has("developerName")) ? adMetadata.getString("developerName") : null,
            (adMetadata.has("ctaText")) ? adMetadata.getString("ctaText") : null
        );

        nativeAd.setCreative(new Creative(
            advert.getString("creativeId"),
            advert.getString("imageUrl")
        ));

        return nativeAd;
    }

    @Nullable
    private Map fetchQueueIds() {
        JSONObject fetchedQueues = requester.fetchQueueIds(getAuthKey(), Tapdaq.tapdaq().getConfig().getSupportedCreativeTypes(), Tapdaq.tapdaq().getConfig().getSupportedTypesWithTags(), Tapdaq.tapdaq().getInitData().getResolution(), Tapdaq.tapdaq().getInitData().getCountry(), Tapdaq.tapdaq().getInitData().getOsVersion());
        // A null response and a response without queueIdList both yield null, so loadAds returns
        // and leaves the existing queues and stored ids untouched.
        if (!AdLogUtils.checkNotNullOrLog(fetchedQueues, "Failed to fetch queue ids from server")) {
            return null;
        }
        try {
            JSONArray queueIdList = fetchedQueues.getJSONArray("queueIdList");

            Log.i("TAPDAQ", "Fetched " + queueIdList.length() + " queueIds from the server");

            return parseQueueIds(queueIdList);

        } catch (JSONException e) {
            Log.e("TAPDAQ", "Couldn't convert fetched queue ids to JSON!", e);

            return null;
        }
    }

    @Nullable
    private JSONObject fetchQueueJson(String queueId) {
        // With a null queue id the server is never called, and getAdsForPlacement then returns an
        // empty list.
        return (queueId != null) ? requester.fetchAdverts(getAuthKey(), queueId) : null;
    }

    /**
     * Must run before updateQueueIds, which looks up a queue for every fetched type and would get
     * null for a type with no queue yet.
     */
    private void addMissingQueues(Map queues, Map queueIds) {
        for (Object creativeType : queueIds.keySet()) {
            if (!queues.containsKey(creativeType)) {
                queues.put(creativeType, new AdQueue((CreativeType) creativeType));
            }
        }
    }

    /**
     * Joins the application id and client key with a colon.
     */
    private String getAuthKey() {
        return Tapdaq.tapdaq().getInitData().getApplicationId() + ":" + Tapdaq.tapdaq().getInitData().getClientKey();
    }

    /**
     * A queue gets the new id and refreshes its candidates only when it had no placement or the id
     * changed. An unchanged id leaves the queue as it is.
     */
    private void updateQueueIds(Map queues, Map queueIds) {
        for (Object creativeType : queueIds.keySet()) {
            AdQueue queue = (AdQueue) queues.get(creativeType);
            String newQueueId = (String) queueIds.get(creativeType);
            String currentQueueId = queue.getPlacement();
            if (currentQueueId == null || !currentQueueId.equals(newQueueId)) {
                queue.setPlacement(newQueueId);
                queue.refreshCandidates();
            }
        }
    }

    @Override
    public List getAdsForPlacement(final String queueId) {
        JSONObject queue = fetchQueueJson(queueId);
        // A null here covers both a null queue id and a failed request, and either way the caller
        // gets an empty list. A parse failure, by contrast, returns null from parseAdverts.
        if (queue == null) {
            Log.e("TAPDAQ", "Failed to fetch ad queue from server! queueId=" + queueId);

            return new ArrayList();
        }

        return parseAdverts(queue, queueId);
    }

    @Override
    public void loadAds(Context context) {

        // Fetch the full list of qid's from api
        Map queueIds = loadQueueIds();
        // Null means the server call or its parsing failed. An empty map from loadQueueIds does
        // not stop here.
        if (queueIds == null) {

            // Nothing to do here
            return;
        }

        Log.i("TAPDAQ", "Updating queue ids to matched the fetched ones.");

        // The three steps below change this map in place and depend on their order: remove, then
        // add, then point.
        Map queues = Tapdaq.tapdaq().getQueues();

        // Remove any unsupported queues
        removeUnsupportedQueues(queues, queueIds);

        // Create new queues for creative types that aren't represented yet.
        addMissingQueues(queues, queueIds);

        // Point the queues to the relevant server-side id.
        updateQueueIds(queues, queueIds);

        Log.i("TAPDAQ", "Writing queue ids to shared preferences.");
        // Saved after the update, so the stored ids match the placements just set.
        saveQueueIds(queues, context);
        Log.i("TAPDAQ", "Done updating queue ids.");
    }
}

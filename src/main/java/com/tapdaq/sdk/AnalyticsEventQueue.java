/*
 * Keeps unsent analytics events in one in-memory queue mirrored to SharedPreferences.
 * getEventQueue loads the queue lazily on first use, restoring impressions and then clicks from
 * two string keys; addEvent and removeEvents call it first, change the queue and rewrite both keys
 * from the whole queue. A queue rebuilt after a restart therefore holds all impressions before all
 * clicks, whatever order they were added in.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

class AnalyticsEventQueue {

    /**
     * Null until getEventQueue first runs; each method touching it calls getEventQueue first.
     */
    private ConcurrentLinkedQueue eventQueue;
    private AppHelper appHelper = new AppHelper();

    /**
     * Records are "appId;targetingId;subscriptionId;creativeId;type" joined by ':'; fields must not contain
     * ';' or ':'.
     */
    private String serializeEvents(AnalyticsEventType type) {

        StringBuilder builder = new StringBuilder();

        @SuppressWarnings("unchecked")
        Iterator<AdEventData> eventIterator = eventQueue.iterator();

        while (eventIterator.hasNext()) {

            AdEventData data = eventIterator.next();
            Class eventClass = type.getEventClass();

            // Only events whose class is exactly the type's class are written, so each event lands
            // under one key.
            if (eventClass == data.getClass()) {
                builder.append(data.getApplicationId());
                builder.append(";");
                builder.append(data.getTargetingId());
                builder.append(";");
                // A null subscription id is written as the text "null" and restored to null in
                // parseEvents.
                builder.append(data.getSubscriptionId());
                builder.append(";");
                builder.append(data.getCreativeId());
                builder.append(";");
                builder.append(data.getCreativeType());
                builder.append(":");
            }
        }

        if (builder.length() != 0) {
            // Removes the trailing ':', so two events give "a;t;s;c;T:a;t;s;c;T".
            builder.deleteCharAt(builder.lastIndexOf(":"));
        }

        return builder.toString();
    }

    private void parseEvents(String serializedEvents, AnalyticsEventType type) {

        if (serializedEvents != null && !serializedEvents.isEmpty()) {

            // Records split on ':' and fields on ';', mirroring serializeEvents; a record with
            // three or fewer fields is logged and skipped.
            String[] serializedDataStrings = serializedEvents.split(":");

            for (String dataString : serializedDataStrings) {
                String[] dataArray = dataString.split(";");

                if (dataArray.length > 3) {

                    // Impression records rebuild InterstitialCreative and click records
                    // IdentifiedCreative, the classes AnalyticsEventType assigns, so a later save
                    // writes them back under the same keys.
                    if (type == AnalyticsEventType.IMPRESSION) {
                        InterstitialCreative impressionData = new InterstitialCreative(
                                dataArray[0],
                                dataArray[1],
                                dataArray[2].equals("null") ? null : dataArray[2],
                                dataArray[3],
                                CreativeType.valueOf(dataArray[4])
                        );
                        eventQueue.add(impressionData);

                    } else if (type == AnalyticsEventType.CLICK) {
                        IdentifiedCreative clickData = new IdentifiedCreative(
                                dataArray[0],
                                dataArray[1],
                                dataArray[2].equals("null") ? null : dataArray[2],
                                dataArray[3],
                                CreativeType.valueOf(dataArray[4])
                        );
                        eventQueue.add(clickData);

                    } else {
                        Log.e("TAPDAQ", "Something weird is going on... I don't recognize the analytics type.");
                    }


                } else {
                    Log.e("TAPDAQ", "Data Array incomplete");
                }
            }
        }
    }

    private void saveEvents(Context context) {
        SharedPreferences prefs = appHelper.getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("unsentClickData", serializeEvents(AnalyticsEventType.CLICK));
        editor.putString("unsentImpressionData", serializeEvents(AnalyticsEventType.IMPRESSION));

        // apply updates the preferences in memory at once and writes to disk in the background.
        editor.apply();
    }

    /**
     * Returns the live queue itself; SendEventTask iterates it while it can still change.
     */
    ConcurrentLinkedQueue getEventQueue(Context context) {
        if (eventQueue == null) {
            eventQueue = new ConcurrentLinkedQueue();

            SharedPreferences prefs = appHelper.getPreferences(context);
            parseEvents(prefs.getString("unsentImpressionData", null), AnalyticsEventType.IMPRESSION);
            parseEvents(prefs.getString("unsentClickData", null), AnalyticsEventType.CLICK);
        }
        return eventQueue;
    }

    void addEvent(AdEventData event, Context context) {
        getEventQueue(context);
        eventQueue.add(event);
        // Every add rewrites both keys from the whole queue.
        saveEvents(context);
    }

    void removeEvents(List<AdEventData> events, Context context) {
        getEventQueue(context);
        // A removal also rewrites both keys, so sent events no longer come back after a restart.
        eventQueue.removeAll(events);
        saveEvents(context);
    }
}

/*
 * Runnable that queues its event, then tries to send every queued event, including any left from
 * earlier runs, removing only those sent successfully so the rest are retried on a later run.
 */
package com.tapdaq.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SendEventTask implements Runnable {

    private final AdEventData event;
    private final Context context;
    private final AnalyticsReporter sender = new DefaultAnalyticsReporter();

    SendEventTask(AdEventData event, Context context) {
        this.event = event;
        this.context = context;
    }

    @Override
    public void run() {
        List<AdEventData> sentEvents = new ArrayList<>();
        AnalyticsEventQueue analyticsEventQueue = Tapdaq.tapdaq().getAnalyticsEventQueue();
        // Adding first persists the event before any send, so it survives a failed attempt.
        analyticsEventQueue.addEvent(event, context);

        // Iterating the live queue means events added by other tasks meanwhile may also be sent.
        @SuppressWarnings("unchecked")
        Iterator<AdEventData> eventIterator = analyticsEventQueue.getEventQueue(context).iterator();

        while (eventIterator.hasNext()) {

            AdEventData eventData = eventIterator.next();
            boolean eventResponse;

            // Clicks and impressions are told apart by class; any other event counts as a failed
            // send and stays queued.
            if (eventData instanceof IdentifiedCreative) {
                eventResponse = sender.sendClickEvent((IdentifiedCreative) eventData);

            } else if (eventData instanceof InterstitialCreative) {
                eventResponse = sender.sendImpressionEvent((InterstitialCreative) eventData);

            } else {
                Log.w("TAPDAQ", "Something really weird is going on with analytics...");
                eventResponse = false;
            }

            if (eventResponse) {
                Log.i("TAPDAQ", String.format("Successfully sent %s for creativeId=%s",
                        eventData.getClass().getCanonicalName(),
                        eventData.getCreativeId()));

                sentEvents.add(eventData);
            } else {
                Log.i("TAPDAQ", String.format("Failed to send %s for creativeId=%s. Will retry later.",
                        eventData.getClass().getCanonicalName(),
                        eventData.getCreativeId()));

            }
        }
        // Removal happens once after the loop, and onAnalyticsSent runs even when some sends
        // failed.
        analyticsEventQueue.removeEvents(sentEvents, context);
        Tapdaq.tapdaq().onAnalyticsSent();
    }
}

/*
 * Links each analytics event kind to the exact event class stored and restored for it.
 */
package com.tapdaq.sdk;

enum AnalyticsEventType {

    CLICK(IdentifiedCreative.class),
    IMPRESSION(InterstitialCreative.class);

    private Class eventClass;

    AnalyticsEventType(Class eventClass) {
        this.eventClass = eventClass;
    }

    Class getEventClass() {
        return eventClass;
    }
}

/*
 * Sends bootup, click and impression analytics events and reports each one's success as a boolean.
 */
package com.tapdaq.sdk;

interface AnalyticsReporter {
	boolean sendBootupEvent();

	boolean sendClickEvent(IdentifiedCreative creative);

	boolean sendImpressionEvent(InterstitialCreative creative);
}

/*
 * Each constant holds a URL fragment, either one of two base URLs or one of three paths. toString
 * returns the fragment so constants can be concatenated.
 */
package com.tapdaq.sdk;

enum AnalyticsEndpoint {
	BASE_URL("https://ads.tapdaq.com/v2/analytics"),
	BASE_URL_TEST("http://test-ads.tapdaq.com/v2/analytics"),
	BOOTUP("/bootup"),
	CLICK("/click"),
	IMPRESSION("/impression");

	private final String path;

	AnalyticsEndpoint(String path) {
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}

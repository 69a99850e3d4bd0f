/*
 * A single constant holding the store link prefix that ad store ids are appended to.
 */
package com.tapdaq.sdk;

enum StoreUrl {
	BASE("market://details?id=");

	private final String url;

	StoreUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}

/*
 * Adds a tag string to the AdQueue built for a creative type.
 */
package com.tapdaq.sdk;

public class AdTagQueue extends AdQueue {

	final String tag;

	AdTagQueue(CreativeType creative, String tag) {
		super(creative);
		this.tag = tag;
	}
}

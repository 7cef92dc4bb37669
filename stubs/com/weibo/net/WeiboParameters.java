/** Stand-in for the Sina Weibo SDK's WeiboParameters class: the key/value pairs of a request. */
package com.weibo.net;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {

	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	/** The first value under key, or null. */
	String get(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}
}

/*
 * Parses one playable entry of a media detail's "urls" array.
 */
package com.telnozo.sdk.media;

import org.json.JSONObject;

/**
 * One playable entry of a media detail: an episode (serial) of a series, or a stream of a channel.
 */
public class UrlBean {
	private String serial;
	private String title;
	private String url;

	public UrlBean(JSONObject json) {
		serial = json.optString("serial");
		// Unlike serial and url, which read "" when missing, a missing title stays null.
		title = json.optString("title", null);
		url = json.optString("url");
	}

	public String getSerial() {
		return serial;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}

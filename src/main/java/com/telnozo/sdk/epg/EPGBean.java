/*
 * Reads a programme's fields once from a JSON object in the constructor and exposes them
 * read-only.
 */
package com.telnozo.sdk.epg;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One programme of a channel's EPG; start and end are Unix times in seconds. Serializable so a
 * message Bundle can carry it.
 */
public class EPGBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String mediaId;
	private String title;
	private long start;
	private long end;

	public EPGBean(JSONObject json) {
		id = json.optString("id");
		mediaId = json.optString("media_id");
		title = json.optString("title");
		// Missing or non-numeric times become 0 and missing strings "", so no field is ever null.
		start = json.optLong("start");
		end = json.optLong("end");
	}

	public String getId() {
		return id;
	}

	public String getMediaId() {
		return mediaId;
	}

	public String getTitle() {
		return title;
	}

	public long getStart() {
		return start;
	}

	public long getEnd() {
		return end;
	}
}

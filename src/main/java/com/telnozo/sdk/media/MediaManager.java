/*
 * Builds query URLs for the media list and detail calls, sends them through call(), and turns a
 * successful answer into a MediaListBean or MediaBean. Both requests start from a CmsHttp.api
 * endpoint, append the numeric window first, then add each optional text parameter through
 * param(), which drops nulls.
 */
package com.telnozo.sdk.media;

import org.json.JSONObject;

import com.telnozo.cms.CmsHttp;
import com.telnozo.sdk.param.Parameter;

/**
 * Calls of the SDK media server. They block, so callers run them on a pool thread; null means
 * the call failed (no answer, an error status or a body that is not a media answer).
 */
public class MediaManager {

	/**
	 * The media of a column, entries start .. start + count - 1. Each non-null filter keeps only
	 * the entries whose field has that value (keyword: the title contains it).
	 */
	public static MediaListBean get(int columnId, String meta, String type, String area,
			String year, String actor, String director, String keyword, String tag,
			String sort, String order, int start, int count, String lang) {
		// Numbers go in as they are; only text values pass through CmsHttp.encode. For example
		// columnId 7, start 0, count 20 gives "?column_id=7&start=0&count=20" before any filter.
		StringBuilder url = new StringBuilder(CmsHttp.api("sdk_media_list"));
		url.append("?column_id=").append(columnId).append("&start=").append(start)
				.append("&count=").append(count);
		param(url, "lang", lang);
		param(url, "meta", meta);
		param(url, "type", type);
		param(url, "area", area);
		param(url, "year", year);
		param(url, "actor", actor);
		param(url, "director", director);
		param(url, "keyword", keyword);
		param(url, "tag", tag);
		param(url, "sort", sort);
		param(url, "order", order);
		JSONObject json = call(url.toString());
		return json == null ? null : new MediaListBean(json);
	}

	/**
	 * The detail of one media with its urls start .. start + count - 1 for a terminal type
	 * (null: this terminal's, from the settings).
	 */
	public static MediaBean detail(int columnId, String id, int start, int count,
			String terminalType, String lang) {
		StringBuilder url = new StringBuilder(CmsHttp.api("sdk_media_detail"));
		url.append("?column_id=").append(columnId).append("&start=").append(start)
				.append("&count=").append(count);
		param(url, "id", id);
		// A null terminalType falls back to the setting, which is "" when unset, so terminal_type
		// is always sent.
		param(url, "terminal_type", terminalType != null ? terminalType : Parameter.get("terminal_type"));
		param(url, "lang", lang);
		JSONObject json = call(url.toString());
		// An answer with code 1 but no "media" object also counts as failure.
		return json == null || json.optJSONObject("media") == null ? null
				: new MediaBean(json.optJSONObject("media"));
	}

	private static void param(StringBuilder url, String name, String value) {
		// Skipping null leaves the parameter out altogether, while "" is still sent as an empty
		// value.
		if (value == null)
			return;
		url.append('&').append(name).append('=').append(CmsHttp.encode(value));
	}

	/** The answer when its code is 1, else null. */
	static JSONObject call(String url) {
		return CmsHttp.answer(CmsHttp.get(url), url);
	}
}

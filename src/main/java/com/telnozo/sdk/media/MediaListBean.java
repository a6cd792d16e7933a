/*
 * Parses a column list answer into MediaBean entries, kept in the order of its "list" array.
 */
package com.telnozo.sdk.media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One window of a column's media list: the entries asked for.
 */
public class MediaListBean {
	private ArrayList<MediaBean> list = new ArrayList<MediaBean>();

	/**
	 * Without a "list" array the list stays empty, never null.
	 */
	public MediaListBean(JSONObject json) {
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new MediaBean(array.optJSONObject(i)));
		}
	}

	public ArrayList<MediaBean> getList() {
		return list;
	}
}

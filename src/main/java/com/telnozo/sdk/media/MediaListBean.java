package com.telnozo.sdk.media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One window of a column's media list: the entries asked for and the column's total count.
 */
public class MediaListBean {
	private int total;
	private ArrayList<MediaBean> list = new ArrayList<MediaBean>();

	public MediaListBean(JSONObject json) {
		total = json.optInt("total");
		JSONArray array = json.optJSONArray("list");
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(new MediaBean(array.optJSONObject(i)));
		}
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<MediaBean> getList() {
		return list;
	}
}

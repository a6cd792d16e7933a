/*
 * Holds one media item parsed from a server JSON object; the constructor reads every field at
 * once, and afterwards only the list that getUrls hands out can change.
 */
package com.telnozo.sdk.media;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A media item of the SDK media server. meta is the kind: 0 and 5 are live channels, 2 a
 * numbered series, other values single programmes; a negative meta or a price of 0 is free.
 * A list entry carries no urls; a detail carries the window of urls it was asked for.
 */
public class MediaBean {
	private String id;
	private int columnId;
	private String title;
	private int meta;
	private int price;
	private ArrayList<UrlBean> urls = new ArrayList<UrlBean>();

	/**
	 * Missing keys give "" for text and 0 for numbers, so an item without "price" reads as free,
	 * and an item without "urls" keeps an empty list.
	 */
	public MediaBean(JSONObject json) {
		id = json.optString("id");
		columnId = json.optInt("column_id");
		title = json.optString("title");
		meta = json.optInt("meta");
		price = json.optInt("price");
		JSONArray array = json.optJSONArray("urls");
		for (int i = 0; array != null && i < array.length(); i++) {
			urls.add(new UrlBean(array.optJSONObject(i)));
		}
	}

	public String getId() {
		return id;
	}

	public int getColumnId() {
		return columnId;
	}

	public String getTitle() {
		return title;
	}

	public int getMeta() {
		return meta;
	}

	/** Price in fen; 0 or less is free. */
	public int getPrice() {
		return price;
	}

	/**
	 * Returns the bean's own list, not a copy.
	 */
	public ArrayList<UrlBean> getUrls() {
		return urls;
	}
}

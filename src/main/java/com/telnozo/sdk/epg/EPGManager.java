/*
 * Requests one channel's programme list from the CMS sdk_epg api and builds an EPGBean for each
 * entry.
 */
package com.telnozo.sdk.epg;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

import com.telnozo.cms.CmsHttp;

/**
 * The EPG of a channel. The call blocks, so callers run it on a pool thread.
 */
public class EPGManager {
	private static final String TAG = EPGManager.class.getSimpleName();

	/**
	 * The programmes of channel mediaId from the one playing at utc (seconds) on, in start order,
	 * so element 0 is the one "now". Null when the call fails.
	 */
	public static ArrayList<EPGBean> get(String mediaId, long utc, String lang) {
		try {
			// A null mediaId makes URLEncoder throw, which the catch turns into null; a null lang
			// is sent as empty.
			String url = CmsHttp.api("sdk_epg") + "?media_id=" + URLEncoder.encode(mediaId, "utf-8")
					+ "&utc=" + utc + "&lang=" + URLEncoder.encode(lang == null ? "" : lang, "utf-8");
			JSONObject json = CmsHttp.answer(CmsHttp.get(url), "epg " + mediaId);
			if (json == null)
				return null;
			ArrayList<EPGBean> list = new ArrayList<EPGBean>();
			JSONArray array = json.optJSONArray("list");
			// A missing list yields an empty list, so an empty result means no programmes and null
			// means failure.
			for (int i = 0; array != null && i < array.length(); i++) {
				list.add(new EPGBean(array.getJSONObject(i)));
			}
			return list;
		} catch (Exception e) {
			Log.i(TAG, "get " + mediaId + " " + e);
			return null;
		}
	}
}

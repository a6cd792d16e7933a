/*
 * Builds query URLs for the platform's media endpoints, fetches them with blocking CmsHttp.get and
 * parses the answers, returning null on any network or parse failure. Three static maps, each
 * locked on itself, keep the latest first page per key. getMedias and getTopic fill them only for
 * page 0, getSlides fills them on every success, and the get...Flash methods read them without any
 * network call. A failed request never clears an entry.
 */
package com.telnozo.cms.media;

import java.util.HashMap;

import org.json.JSONObject;

import android.text.TextUtils;
import android.util.Log;

import com.telnozo.cms.CmsHttp;

/**
 * Media requests to the platform and the "flash" caches: the last first page of each column list
 * (per column, industry and area), of each column's slides and of each topic. Screens show the
 * cached page at once and then ask the server; a page 0 that arrives replaces the cached one.
 */
public class MediaManager {
	private static final String TAG = "MediaManager";

	/**
	 * Keyed by key(columnId, hangyeId, areaId). Keyword and tag results are never stored, so an
	 * entry always holds a page without a text filter.
	 */
	private static final HashMap<String, MediaListBean> sMediasFlash = new HashMap<String, MediaListBean>();
	private static final HashMap<String, MediaListBean> sSlidesFlash = new HashMap<String, MediaListBean>();
	/**
	 * Keyed by topic id alone, with no column part.
	 */
	private static final HashMap<String, MediaListBean> sTopicFlash = new HashMap<String, MediaListBean>();

	/**
	 * Joins the three ids with underscores. For example, column 12 with no filters (-1, -1) gives
	 * 12_-1_-1. Different negative ids give different keys even though columnUrl sends neither of
	 * them.
	 */
	private static String key(int columnId, int hangyeId, int areaId) {
		return columnId + "_" + hangyeId + "_" + areaId;
	}

	public static MediaListBean getMediasFlash(int columnId, int hangyeId, int areaId) {
		// Locks on the map itself because tasks may write it from background threads while screens
		// read it.
		synchronized (sMediasFlash) {
			return sMediasFlash.get(key(columnId, hangyeId, areaId));
		}
	}

	public static MediaListBean getSlidesFlash(int columnId, int hangyeId, int areaId) {
		synchronized (sSlidesFlash) {
			return sSlidesFlash.get(key(columnId, hangyeId, areaId));
		}
	}

	public static MediaListBean getTopicFlash(String topicId) {
		synchronized (sTopicFlash) {
			return sTopicFlash.get(topicId);
		}
	}

	/**
	 * One page of a column's media; hangyeId/areaId below 0 and null keyword/tag are not sent
	 * (no filter). A first page is kept as the column's flash.
	 */
	public static MediaListBean getMedias(int columnId, int hangyeId, int areaId, String keyword,
			String tag, int pageIndex, int pageSize) {
		StringBuilder url = columnUrl("media_list", columnId, hangyeId, areaId);
		appendText(url, "keyword", keyword);
		appendText(url, "tag", tag);
		// Joined with & directly, because columnUrl has already opened the query with ?columnId.
		url.append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize);
		MediaListBean list = getList(url.toString());
		// Searches and later pages are not kept, so the flash stays the plain first page. The
		// check uses the page index in the answer, not the one asked for.
		if (list != null && list.getPageIndex() == 0 && keyword == null && tag == null) {
			synchronized (sMediasFlash) {
				sMediasFlash.put(key(columnId, hangyeId, areaId), list);
			}
		}
		return list;
	}

	/** A column's slides (its items picked for the header carousel), kept as the slides flash. */
	public static MediaListBean getSlides(int columnId, int hangyeId, int areaId) {
		StringBuilder url = columnUrl("media_slides", columnId, hangyeId, areaId);
		MediaListBean list = getList(url.toString());
		// Kept on every success, since slides have no paging.
		if (list != null) {
			synchronized (sSlidesFlash) {
				sSlidesFlash.put(key(columnId, hangyeId, areaId), list);
			}
		}
		return list;
	}

	/** One page of a topic's items; a first page is kept as the topic's flash. */
	public static MediaListBean getTopic(String topicId, int pageIndex, int pageSize) {
		StringBuilder url = new StringBuilder(CmsHttp.api("topic_list"));
		// The ? is added on its own, so appendText adds topicId without a leading &.
		url.append("?");
		appendText(url, "topicId", topicId);
		url.append("&pageIndex=").append(pageIndex).append("&pageSize=").append(pageSize);
		MediaListBean list = getList(url.toString());
		// A null topicId is not stored.
		if (list != null && list.getPageIndex() == 0 && topicId != null) {
			synchronized (sTopicFlash) {
				sTopicFlash.put(topicId, list);
			}
		}
		return list;
	}

	/** An item's full record (page URL, pictures); mobile is the user's number, may be empty. */
	public static MediaBean getDetail(String mediaId, String mobile) {
		// An empty or null id returns null without any request, and MediaTask passes that to
		// doneDetail as failure.
		if (TextUtils.isEmpty(mediaId)) {
			return null;
		}
		StringBuilder url = new StringBuilder(CmsHttp.api("media_detail"));
		url.append("?");
		appendText(url, "id", mediaId);
		appendText(url, "mobile", mobile);
		String text = CmsHttp.get(url.toString());
		if (text == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(text);
			// The item sits under media. An answer without it gives null rather than an empty
			// bean.
			JSONObject media = o.optJSONObject("media");
			return media == null ? null : MediaBean.parse(media);
		} catch (Exception e) {
			Log.i(TAG, "getDetail " + e);
			return null;
		}
	}

	/**
	 * Shared by all three list calls. Returns null when there is no reply or the JSON cannot be
	 * parsed; otherwise returns a page whose list may be empty.
	 */
	private static MediaListBean getList(String url) {
		String text = CmsHttp.get(url);
		if (text == null) {
			return null;
		}
		try {
			return MediaListBean.parse(new JSONObject(text));
		} catch (Exception e) {
			Log.i(TAG, "getList " + e);
			return null;
		}
	}

	/** The url of api name for a column; hangyeId/areaId below 0 are not sent. */
	private static StringBuilder columnUrl(String name, int columnId, int hangyeId, int areaId) {
		StringBuilder url = new StringBuilder(CmsHttp.api(name));
		url.append("?columnId=").append(columnId);
		// hangyeId 0 is sent; only negative values are left out. For example, (5, -1, 3) gives
		// ?columnId=5&areaId=3.
		if (hangyeId > -1) {
			url.append("&hangyeId=").append(hangyeId);
		}
		if (areaId > -1) {
			url.append("&areaId=").append(areaId);
		}
		return url;
	}

	private static void appendText(StringBuilder url, String name, String value) {
		if (value == null) {
			return;
		}
		// Adds & unless the query was just opened, so the first parameter after ? has no
		// separator. Values go through CmsHttp.encode.
		if (url.charAt(url.length() - 1) != '?') {
			url.append('&');
		}
		url.append(name).append('=').append(CmsHttp.encode(value));
	}
}

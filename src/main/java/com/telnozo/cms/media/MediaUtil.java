/*
 * Blocking calls for favourites and micro-live data. Each builds a URL or form, sends it through
 * CmsHttp, lets CmsHttp.answer accept or refuse the reply, and turns the accepted JSON into beans.
 * The live beans are filled by reflection in fill, which copies keys onto public fields of the
 * same name, so a bean's public field names must match the server's keys. Every fetch returns null
 * on failure, and the deletes return false.
 */
package com.telnozo.cms.media;

import android.text.TextUtils;
import android.util.Log;

import com.telnozo.cms.CmsHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Blocking calls of the platform's media service; call them off the UI thread.
 */
public class MediaUtil {
	private static final String TAG = "MediaUtil";

	/** The server-side favourites of mpno; null when they cannot be fetched. */
	public static ArrayList<MediaBean> getCollects(String mpno) {
		if (TextUtils.isEmpty(mpno)) {
			return null;
		}
		// mpno is encoded before it is appended to the query.
		JSONObject json = CmsHttp.answer(CmsHttp.get(CmsHttp.api("collects") + "?mpno=" + CmsHttp.encode(mpno)),
				"getCollects");
		return json == null ? null : MediaBean.parseArray(json.optJSONArray("list"));
	}

	/** Deletes one favourite by its collect id, for the account of cookie. */
	public static Boolean deleteCollectOne(String collectId, String cookie) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("id", collectId);
		form.put("cookie", cookie);
		// Boxed from a boolean comparison, so never null: true when the reply was accepted.
		return CmsHttp.answer(CmsHttp.post(CmsHttp.api("collects_delete"), form), "deleteCollectOne") != null;
	}

	/** Deletes every favourite of mpno, for the account of cookie. */
	public static Boolean deleteCollectAll(String mpno, String cookie) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mpno", mpno);
		form.put("cookie", cookie);
		return CmsHttp.answer(CmsHttp.post(CmsHttp.api("collects_delete_all"), form), "deleteCollectAll") != null;
	}

	/** The micro-live home: its sections, each with its lives; null when they cannot be fetched. */
	public static List<WeLive> getMediaLives() {
		JSONArray list = getList(CmsHttp.api("welive/lives"), "getMediaLives");
		if (list == null) {
			return null;
		}
		List<WeLive> lives = new ArrayList<WeLive>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			// Entries that are not objects are skipped, so the result can be shorter than the
			// answer's list.
			if (o == null) {
				continue;
			}
			WeLive live = new WeLive();
			fill(live, o);
			JSONArray beans = o.optJSONArray("mediaLiveBeans");
			// The null check sits in the loop condition, so a missing array runs zero rounds and
			// the section gets no lives added.
			for (int j = 0; beans != null && j < beans.length(); j++) {
				WeLiveBean bean = parseWeLiveBean(beans.optJSONObject(j));
				if (bean != null) {
					live.mediaLiveBeans.add(bean);
				}
			}
			lives.add(live);
		}
		return lives;
	}

	/** The sections a live can be published under; null when they cannot be fetched. */
	public static List<MediaSectionType> getMediaSectionTypes() {
		JSONArray list = getList(CmsHttp.api("welive/sections"), "getMediaSectionTypes");
		if (list == null) {
			return null;
		}
		List<MediaSectionType> types = new ArrayList<MediaSectionType>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject o = list.optJSONObject(i);
			if (o != null) {
				MediaSectionType type = new MediaSectionType();
				fill(type, o);
				types.add(type);
			}
		}
		return types;
	}

	/** The reporter authorisation of mpno; null when there is none or it cannot be fetched. */
	public static WeliveAuthResult getWeLiveAuthResult(String mpno) {
		if (TextUtils.isEmpty(mpno)) {
			return null;
		}
		JSONObject json = CmsHttp.answer(CmsHttp.get(CmsHttp.api("welive/auth") + "?mpno=" + CmsHttp.encode(mpno)),
				"getWeLiveAuthResult");
		// The authorisation sits under data. Its absence is read as no authorisation and gives
		// null.
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data == null) {
			return null;
		}
		WeliveAuthResult result = new WeliveAuthResult();
		fill(result, data);
		return result;
	}

	/** A live as the server sends it (the WeLiveBean keys), or null. */
	public static WeLiveBean parseWeLiveBean(JSONObject o) {
		if (o == null) {
			return null;
		}
		WeLiveBean bean = new WeLiveBean();
		// fill sets only scalar fields, so the nested ads object and the guestList array are read
		// separately after it.
		fill(bean, o);
		JSONObject ads = o.optJSONObject("ads");
		if (ads != null) {
			fill(bean.ads, ads);
		}
		JSONArray guests = o.optJSONArray("guestList");
		// guestList is replaced only when the key holds an array; otherwise the bean keeps
		// whatever it was built with.
		if (guests != null) {
			bean.guestList = new ArrayList<com.telnozo.chatroom.UserBean>();
			for (int i = 0; i < guests.length(); i++) {
				JSONObject g = guests.optJSONObject(i);
				if (g != null) {
					com.telnozo.chatroom.UserBean user = new com.telnozo.chatroom.UserBean();
					fill(user, g);
					bean.guestList.add(user);
				}
			}
		}
		return bean;
	}

	/** The "list" array of a code-1 answer, or null. */
	private static JSONArray getList(String url, String what) {
		JSONObject json = CmsHttp.answer(CmsHttp.get(url), what);
		// An accepted answer without a list array also gives null.
		return json == null ? null : json.optJSONArray("list");
	}

	/** Copies the keys of o into the public String, int, long and boolean fields of the same name. */
	private static void fill(Object target, JSONObject o) {
		// getFields returns only public fields, inherited ones included, so private fields are
		// never set.
		for (Field f : target.getClass().getFields()) {
			int mod = f.getModifiers();
			// Static and final fields are skipped, and absent keys and JSON null values leave the
			// field at its default. For example, {"name":"News","_id":null} into a
			// MediaSectionType sets only name.
			if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || !o.has(f.getName()) || o.isNull(f.getName())) {
				continue;
			}
			try {
				Class<?> t = f.getType();
				// Fields of other types, such as lists or nested beans, are passed over. A value
				// of the wrong kind becomes 0, false or its text through the opt conversion.
				if (t == String.class) {
					f.set(target, o.optString(f.getName()));
				} else if (t == int.class) {
					f.setInt(target, o.optInt(f.getName()));
				} else if (t == long.class) {
					f.setLong(target, o.optLong(f.getName()));
				} else if (t == boolean.class) {
					f.setBoolean(target, o.optBoolean(f.getName()));
				}
			} catch (IllegalAccessException e) {
				Log.i(TAG, f.getName() + " " + e);
			}
		}
	}
}

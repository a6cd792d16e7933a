/*
 * Builds form posts to the micro-live endpoints with CmsHttp and turns the replies into results.
 * CmsHttp.answer yields the reply JSON or null, and null becomes false or a null live.
 */
package com.telnozo.weilive;

import com.telnozo.cms.CmsHttp;
import com.telnozo.cms.media.MediaSectionType;
import com.telnozo.cms.media.MediaUtil;
import com.telnozo.cms.media.WeLiveBean;
import com.telnozo.view.fuyao.UserInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Blocking calls of the micro-live service; call them off the UI thread.
 */
public class WeliveUtils {
	/**
	 * Signs the reporter mpno in at the given place. True when the server accepted it (an approved
	 * reporter not yet signed in today).
	 */
	public static boolean reporterSign(String mpno, String address, String longitude, String latitude,
			String city) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mpno", mpno);
		form.put("address", address);
		form.put("longitude", longitude);
		form.put("latitude", latitude);
		form.put("city", city);
		return CmsHttp.answer(CmsHttp.post(CmsHttp.api("welive/sign"), form), "reporterSign") != null;
	}

	/**
	 * Saves the live of the publish form for the signed-in user: a new one when sectionType._id is
	 * empty, else the user's live with that id. publishType 1 reserves it for
	 * sectionType.publishTime; 2 starts a new live now and keeps the type and start of an edited
	 * one (trailer).
	 *
	 * @return the saved live, or null when the server refused it or cannot be reached
	 */
	public static WeLiveBean saveLive(UserInfo user, int publishType, MediaSectionType sectionType,
			String address, WeLiveBean trailer) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mpno", user.mpno);
		form.put("cookie", user.cookie);
		// A null _id is sent as an empty string, so the form always carries the key.
		form.put("_id", sectionType._id == null ? "" : sectionType._id);
		form.put("title", sectionType.subject);
		form.put("desc", sectionType.desc);
		form.put("columns_name", sectionType.name);
		// A custom section (type 1) is sent as the defined column type; every other section is
		// sent as the system type.
		form.put("columns_type", String.valueOf(sectionType.type == MediaSectionType.TYPE_CUSTOM
				? WeLiveBean.COLUMN_TYPE_DEFINE : WeLiveBean.COLUMN_TYPE_SYSTEM));
		// A reservation sends the notice type with the form's start time. Publishing now without a
		// trailer sends the live type, starting at the current time in milliseconds. Publishing
		// now with a trailer sends neither key.
		if (publishType == 1) {
			form.put("type", String.valueOf(WeLiveBean.TYPE_NOTICE));
			form.put("starttime", String.valueOf(sectionType.publishTime));
		} else if (trailer == null) {
			form.put("type", String.valueOf(WeLiveBean.TYPE_LIVE));
			form.put("starttime", String.valueOf(System.currentTimeMillis()));
		}
		form.put("show", sectionType.isShow);
		form.put("location_address", address);
		// Coordinates and city come only from an edited live; a new live sends just the address
		// text.
		if (trailer != null) {
			form.put("location_lat", trailer.location_lat);
			form.put("location_lon", trailer.location_lon);
			form.put("location_city", trailer.location_city);
		}
		JSONObject json = CmsHttp.answer(CmsHttp.post(CmsHttp.api("welive/save"), form), "saveLive");
		// The live is parsed from the reply's data object, which optJSONObject returns as null
		// when it is absent.
		return json == null ? null : MediaUtil.parseWeLiveBean(json.optJSONObject("data"));
	}
}

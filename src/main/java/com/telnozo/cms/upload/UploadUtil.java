/*
 * Builds the upload service's GET and POST requests through CmsHttp, checks each answer with
 * CmsHttp.answer and turns the returned list into UploadBeans.
 */
package com.telnozo.cms.upload;

import android.text.TextUtils;
import android.util.Log;

import com.telnozo.cms.CmsHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The upload service: a user's uploads, and deleting some of them. Answers carry code 1 on success.
 */
public class UploadUtil {
	private static final String TAG = "UploadUtil";

	/** The uploads of mpno, newest first as the server sends them; null on any failure. */
	public static ArrayList<UploadBean> getUploads(String mpno) {
		// An empty or null mpno is refused before any request is made.
		if (TextUtils.isEmpty(mpno)) {
			return null;
		}
		JSONObject json = CmsHttp.answer(CmsHttp.get(CmsHttp.api("uploads") + "?mpno=" + CmsHttp.encode(mpno)),
				"getUploads");
		if (json == null) {
			return null;
		}
		try {
			ArrayList<UploadBean> list = new ArrayList<UploadBean>();
			JSONArray array = json.optJSONArray("list");
			// A missing list gives an empty result rather than null, so null always means failure.
			for (int i = 0; array != null && i < array.length(); i++) {
				// An entry that is not an object throws here, and the whole answer is dropped, not
				// just that entry.
				JSONObject o = array.getJSONObject(i);
				UploadBean bean = new UploadBean();
				bean._id = o.optString("_id");
				bean.type = o.optInt("type");
				bean.title = o.optString("title");
				bean.content = o.optString("content");
				bean.pic = o.optString("pic");
				list.add(bean);
			}
			return list;
		} catch (Exception e) {
			Log.i(TAG, "getUploads " + e);
			return null;
		}
	}

	/** Deletes the uploads whose ids are joined by commas in ids; true when the server did. */
	public static boolean delete(String ids, String mpno, String cookie) {
		// Empty ids return false without contacting the server.
		if (TextUtils.isEmpty(ids)) {
			return false;
		}
		Map<String, String> form = new HashMap<String, String>();
		form.put("ids", ids);
		form.put("mpno", mpno);
		form.put("cookie", cookie);
		// Success only means CmsHttp.answer gave a non-null object; nothing in its body is read.
		return CmsHttp.answer(CmsHttp.post(CmsHttp.api("uploads_delete"), form), "delete uploads") != null;
	}
}

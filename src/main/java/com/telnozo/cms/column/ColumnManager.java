/*
 * Fetches the flat column list over HTTP, parses it into ColumnBeans and keeps the last good list
 * in a static field guarded by the class lock. getColumns serves from that field unless a refresh
 * is asked for, and parseList picks one level of the tree from any list. A failed fetch or parse
 * leaves the kept list as it was.
 */
package com.telnozo.cms.column;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import android.util.Log;

import com.telnozo.cms.CmsHttp;

/**
 * The platform's column tree: fetched as one flat list (each column names its parent in pid) and
 * kept in memory, so later screens get it without asking again.
 */
public class ColumnManager {
	private static final String TAG = "ColumnManager";

	/**
	 * Shared by every caller. ColumnManager replaces it whole rather than editing it, so a list
	 * handed out earlier is not changed by a later refresh.
	 */
	private static ArrayList<ColumnBean> sColumns = null;

	/** The kept list, or null before the first successful fetch. */
	public static synchronized ArrayList<ColumnBean> getColumnsFlash() {
		return sColumns;
	}

	/**
	 * Every column; from memory unless refresh is set or nothing is kept yet. Null when the server
	 * cannot be reached.
	 */
	public static ArrayList<ColumnBean> getColumns(boolean refresh) {
		if (!refresh) {
			ArrayList<ColumnBean> kept = getColumnsFlash();
			if (kept != null) {
				return kept;
			}
		}
		// A blocking network call, so getColumns must run off the main thread; ColumnTask runs it
		// in the background.
		String text = CmsHttp.get(CmsHttp.api("column_list"));
		if (text == null) {
			return null;
		}
		try {
			// Any parse error, such as a missing list key, goes to the catch and returns null
			// without touching sColumns.
			JSONArray a = new JSONObject(text).getJSONArray("list");
			ArrayList<ColumnBean> list = new ArrayList<ColumnBean>();
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.getJSONObject(i);
				ColumnBean b = new ColumnBean();
				b.setId(o.optInt("id"));
				b.setPid(o.optInt("pid"));
				b.setTitle(o.optString("title", ""));
				b.setUrl(o.optString("url", ""));
				b.setIcon(o.optString("icon", ""));
				b.setPic(o.optString("pic", ""));
				b.setType(o.optInt("type"));
				b.setListEnum(o.optInt("listEnum"));
				b.setPosition(o.optInt("position"));
				list.add(b);
			}
			// Assigned only after the whole list has parsed, so readers never see a half-built
			// list.
			synchronized (ColumnManager.class) {
				sColumns = list;
			}
			return list;
		} catch (Exception e) {
			Log.i(TAG, "getColumns " + e);
			return null;
		}
	}

	/** The direct children of parentId in list order (position order as the server sends them). */
	public static ArrayList<ColumnBean> parseList(ArrayList<ColumnBean> all, int parentId) {
		ArrayList<ColumnBean> children = new ArrayList<ColumnBean>();
		if (all != null) {
			for (ColumnBean b : all) {
				// The id check stops a root that names itself as its own parent from appearing as
				// its own child. For example, parseList(all, 0) skips a column with id 0 and pid
				// 0.
				if (b != null && b.getPid() == parentId && b.getId() != parentId) {
					children.add(b);
				}
			}
		}
		return children;
	}
}

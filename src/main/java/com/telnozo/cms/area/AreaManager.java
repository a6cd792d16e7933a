/*
 * Supplies the area list through one shared cache and splits it into provinces and cities by
 * parentId. The anonymous subclass tells CmsListCache how to make an empty result, read one entry
 * and notify one listener. The static get, addListener and removeListener methods only forward to
 * that cache.
 */
package com.telnozo.cms.area;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.telnozo.cms.CmsListCache;

/**
 * Caches the area list (api/area/list) in a CmsListCache: get() answers the cache or null and
 * starts a load when there is none; the listeners hear of every finished load on the main thread
 * and may remove themselves from done().
 */
public class AreaManager {
	/**
	 * A single instance shared by every caller, so all screens see the same loaded list and the
	 * same set of listeners.
	 */
	private static final CmsListCache<AreaResult, AreaDoneListener> sCache =
			new CmsListCache<AreaResult, AreaDoneListener>("area/list", "AreaManager") {
		@Override
		protected AreaResult newResult() {
			return new AreaResult();
		}

		@Override
		protected void add(AreaResult result, JSONObject o) throws Exception {
			// getInt and getString throw when an entry lacks id or title, while a missing parentId
			// becomes 0 and turns the entry into a province.
			result.list.add(new AreaBean(o.getInt("id"), o.optInt("parentId", 0), o.getString("title")));
		}

		@Override
		protected void done(AreaDoneListener listener, AreaResult result) {
			listener.done(result);
		}
	};

	public static AreaResult get() {
		return sCache.get();
	}

	public static void addListener(AreaDoneListener listener) {
		sCache.addListener(listener);
	}

	public static void removeListener(AreaDoneListener listener) {
		sCache.removeListener(listener);
	}

	/** The provinces of list, in order. */
	public static ArrayList<AreaBean> parseShengList(List<AreaBean> list) {
		// Provinces are the entries with parentId 0. For example, with [{1,0,A},{5,1,B}] this
		// returns A, and parseShiList(list, 1) returns B.
		return parseShiList(list, 0);
	}

	/** The cities of the province shengId, in order; empty for a null list. */
	public static ArrayList<AreaBean> parseShiList(List<AreaBean> list, int shengId) {
		ArrayList<AreaBean> result = new ArrayList<AreaBean>();
		if (list != null) {
			for (AreaBean bean : list) {
				if (bean.getParentId() == shengId) {
					result.add(bean);
				}
			}
		}
		return result;
	}
}

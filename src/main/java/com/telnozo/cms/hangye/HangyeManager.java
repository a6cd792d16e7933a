/*
 * Provides the industry list through one shared cache. The anonymous subclass tells CmsListCache
 * how to make an empty result, read each entry and notify a listener. The static methods only
 * forward to that cache.
 */
package com.telnozo.cms.hangye;

import org.json.JSONObject;

import com.telnozo.cms.CmsListCache;

/**
 * Caches the industry list (api/hangye/list) in a CmsListCache, the way AreaManager caches the
 * areas.
 */
public class HangyeManager {
	private static final CmsListCache<HangyeResult, HangyeDoneListener> sCache =
			new CmsListCache<HangyeResult, HangyeDoneListener>("hangye/list", "HangyeManager") {
		@Override
		protected HangyeResult newResult() {
			return new HangyeResult();
		}

		@Override
		protected void add(HangyeResult result, JSONObject o) throws Exception {
			// getInt and getString throw when an entry lacks id or title.
			result.list.add(new HangyeBean(o.getInt("id"), o.getString("title")));
		}

		@Override
		protected void done(HangyeDoneListener listener, HangyeResult result) {
			listener.done(result);
		}
	};

	public static HangyeResult get() {
		return sCache.get();
	}

	public static void addListener(HangyeDoneListener listener) {
		sCache.addListener(listener);
	}

	public static void removeListener(HangyeDoneListener listener) {
		sCache.removeListener(listener);
	}
}

/*
 * Wraps one parsed page so screens can tell which page arrived; MediaManager also keeps these as
 * flash pages. Only pageIndex and list are read, and other keys are ignored.
 */
package com.telnozo.cms.media;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of media as the server answers it: the page index asked for and the items.
 */
public class MediaListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageIndex = 0;
	private ArrayList<MediaBean> list = new ArrayList<MediaBean>();

	/** {"pageIndex":0,"pageSize":50,"total":N,"list":[media...]} */
	public static MediaListBean parse(JSONObject o) {
		MediaListBean b = new MediaListBean();
		// An answer without pageIndex counts as page 0, which MediaManager then keeps as a first
		// page.
		b.pageIndex = o.optInt("pageIndex", 0);
		b.list = MediaBean.parseArray(o.optJSONArray("list"));
		return b;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public ArrayList<MediaBean> getList() {
		return list;
	}
}

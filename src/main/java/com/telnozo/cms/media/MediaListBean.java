package com.telnozo.cms.media;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One page of media as the server answers it: the page index asked for, the page size and the items.
 */
public class MediaListBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private int pageIndex = 0;
	private int pageSize = 0;
	private int total = 0;
	private ArrayList<MediaBean> list = new ArrayList<MediaBean>();

	public MediaListBean() {
	}

	public MediaListBean(int pageIndex, int pageSize, ArrayList<MediaBean> list) {
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.list = list;
		this.total = list == null ? 0 : list.size();
	}

	/** {"pageIndex":0,"pageSize":50,"total":N,"list":[media...]} */
	public static MediaListBean parse(JSONObject o) {
		MediaListBean b = new MediaListBean();
		b.pageIndex = o.optInt("pageIndex", 0);
		b.pageSize = o.optInt("pageSize", 0);
		b.list = MediaBean.parseArray(o.optJSONArray("list"));
		b.total = o.optInt("total", b.list.size());
		return b;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotal() {
		return total;
	}

	public ArrayList<MediaBean> getList() {
		return list;
	}
}

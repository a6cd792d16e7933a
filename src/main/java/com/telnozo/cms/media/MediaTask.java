/*
 * Holds the parameters of one media request. When CmsTask runs it, request() hands them to the
 * matching MediaManager call and done() routes the result. Each constructor sets target and only
 * the fields that request needs; the rest keep their defaults. The task passes itself to doneList,
 * so a listener can read target and tell pages apart.
 */
package com.telnozo.cms.media;

import com.telnozo.cms.CmsTask;

/**
 * One media request in the background; the answer goes to the listener on the main thread.
 * target says which request it is: TARGET_DETAIL (doneDetail), TARGET_LIST (a column page),
 * TARGET_SLIDES (a column's slides) or TARGET_TOPIC (a topic page), all three through doneList.
 * Run with execute("") or executeOnExecutor(executor, "").
 */
public class MediaTask extends CmsTask<MediaAsyncTaskDoneListener> {
	public static final int TARGET_DETAIL = 1;
	public static final int TARGET_LIST = 2;
	public static final int TARGET_SLIDES = 3;
	public static final int TARGET_TOPIC = 4;

	/**
	 * Public and read by listeners in doneList. slides() changes it after construction, because
	 * slides reuse the list constructor's fields.
	 */
	public int target = TARGET_LIST;

	private String mediaId = null;
	private String mobile = null;
	private String topicId = null;
	/**
	 * -1 means not set, and columnUrl leaves negative hangyeId and areaId out of the query.
	 */
	private int columnId = -1;
	private int hangyeId = -1;
	private int areaId = -1;
	private String keyword = null;
	private String tag = null;
	private int pageIndex = 0;
	/**
	 * The page size for constructors that do not set one; the detail request never pages.
	 */
	private int pageSize = 50;

	/** An item's detail (doneDetail). */
	public MediaTask(MediaAsyncTaskDoneListener listener, String mediaId, String mobile) {
		super(listener);
		this.target = TARGET_DETAIL;
		this.mediaId = mediaId;
		this.mobile = mobile;
	}

	/** One page of a topic's items. */
	public MediaTask(MediaAsyncTaskDoneListener listener, String topicId, int pageIndex, int pageSize) {
		super(listener);
		this.target = TARGET_TOPIC;
		this.topicId = topicId;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	/** One page of a column's media; hangyeId/areaId -1 and null keyword/tag mean no filter. */
	public MediaTask(MediaAsyncTaskDoneListener listener, int columnId, int hangyeId, int areaId,
			String keyword, String tag, int pageIndex, int pageSize) {
		super(listener);
		this.target = TARGET_LIST;
		this.columnId = columnId;
		this.hangyeId = hangyeId;
		this.areaId = areaId;
		this.keyword = keyword;
		this.tag = tag;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
	}

	/** A column's slides (target TARGET_SLIDES). */
	public static MediaTask slides(MediaAsyncTaskDoneListener listener, int columnId, int hangyeId,
			int areaId) {
		// pageIndex and pageSize of 0 have no effect here, because getSlides takes only the three
		// ids.
		MediaTask task = new MediaTask(listener, columnId, hangyeId, areaId, null, null, 0, 0);
		task.target = TARGET_SLIDES;
		return task;
	}

	@Override
	protected Object request() {
		switch (target) {
		case TARGET_DETAIL:
			return MediaManager.getDetail(mediaId, mobile);
		case TARGET_TOPIC:
			return MediaManager.getTopic(topicId, pageIndex, pageSize);
		case TARGET_SLIDES:
			return MediaManager.getSlides(columnId, hangyeId, areaId);
		// TARGET_LIST is handled here, and so is any other value not matched above, which is
		// served as a column page.
		default:
			return MediaManager.getMedias(columnId, hangyeId, areaId, keyword, tag, pageIndex,
					pageSize);
		}
	}

	@Override
	protected void done(MediaAsyncTaskDoneListener listener, Object result) {
		if (target == TARGET_DETAIL) {
			// The cast matches request(): the detail branch returns a MediaBean or null, and every
			// other branch returns a MediaListBean or null. A null stays null through the cast.
			listener.doneDetail((MediaBean) result);
		} else {
			listener.doneList((MediaListBean) result, this);
		}
	}
}

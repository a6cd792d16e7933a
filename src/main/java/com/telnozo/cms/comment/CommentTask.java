/*
 * Builds one comment request from the fields a constructor set, posts it as a form and hands the
 * answer back through CmsTask, which calls request() and then done(). The four public constructors
 * each fix target through the private one, so target alone decides both the endpoint in request()
 * and the listener method done() calls. List targets answer with a parsed list or null. Post and
 * like answer with whether CmsHttp.answer accepted the reply.
 */
package com.telnozo.cms.comment;

import com.telnozo.cms.CmsHttp;
import com.telnozo.cms.CmsTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Comment requests: an item's comments a page at a time, the user's own comments, posting a
 * comment and liking one. Which one runs follows from the constructor; the answer goes to the
 * listener on the UI thread (a list, or success for a post or like).
 */
public class CommentTask extends CmsTask<CommentAsyncTaskDoneListener> {

	public static final int TARGET_LIST = 1;
	public static final int TARGET_LIST_MY = 2;
	public static final int TARGET_COMMENT = 3;
	public static final int TARGET_ASSIST = 4;

	/**
	 * Public, so callers can read it to tell answers apart. It must match the constructor used,
	 * because request() reads only the fields that constructor filled.
	 */
	public int target;
	/**
	 * Only the fields of the chosen constructor are set; the rest stay null or 0 and request()
	 * does not send them. The exception is mobile, which every target sends.
	 */
	private int pageIndex;
	private int pageSize;
	private String mobile;
	private String mediaId;
	private String userName;
	private String content;
	private String commentId;

	/** One page of an item's comments. */
	public CommentTask(CommentAsyncTaskDoneListener listener, int pageIndex, int pageSize, String mobile, String mediaId) {
		this(listener, TARGET_LIST);
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.mobile = mobile;
		this.mediaId = mediaId;
	}

	/** One page of the user's own comments. */
	public CommentTask(CommentAsyncTaskDoneListener listener, int pageIndex, int pageSize, String mobile) {
		this(listener, TARGET_LIST_MY);
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		this.mobile = mobile;
	}

	/** Posts a comment on an item. */
	public CommentTask(CommentAsyncTaskDoneListener listener, String userName, String content, String mobile, String mediaId) {
		this(listener, TARGET_COMMENT);
		this.userName = userName;
		this.content = content;
		this.mobile = mobile;
		this.mediaId = mediaId;
	}

	/** Likes a comment. */
	public CommentTask(CommentAsyncTaskDoneListener listener, String mobile, String commentId) {
		this(listener, TARGET_ASSIST);
		this.mobile = mobile;
		this.commentId = commentId;
	}

	private CommentTask(CommentAsyncTaskDoneListener listener, int target) {
		super(listener);
		this.target = target;
	}

	@Override
	protected Object request() throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		form.put("mobile", mobile);
		switch (target) {
		case TARGET_LIST:
		// Both list targets share paging; only the item list also names the item through mediaId.
		case TARGET_LIST_MY:
			form.put("pageIndex", String.valueOf(pageIndex));
			form.put("pageSize", String.valueOf(pageSize));
			if (target == TARGET_LIST) {
				form.put("mediaId", mediaId);
			}
			return parseList(CmsHttp.post(CmsHttp.api(target == TARGET_LIST ? "comment_list" : "comment_my"), form));
		case TARGET_COMMENT:
			form.put("userName", userName);
			form.put("content", content);
			form.put("mediaId", mediaId);
			// True when CmsHttp.answer returns a JSON object for the reply, and false when it
			// returns null.
			return CmsHttp.answer(CmsHttp.post(CmsHttp.api("comment_add"), form), "comment_add") != null;
		case TARGET_ASSIST:
			form.put("commentId", commentId);
			return CmsHttp.answer(CmsHttp.post(CmsHttp.api("comment_assist"), form), "comment_assist") != null;
		default:
			// Not reached through the public constructors, which only set targets 1 to 4.
			return null;
		}
	}

	@Override
	protected void done(CommentAsyncTaskDoneListener listener, Object result) {
		// A list that failed to parse, or any result that is not a list, reaches the listener as
		// null.
		if (target == TARGET_LIST || target == TARGET_LIST_MY) {
			listener.done(result instanceof ArrayList ? (ArrayList<CommentBean>) result : null);
		} else {
			// Anything but Boolean.TRUE, including null, counts as failure. commentId is null for
			// a post, because the post constructor never sets it.
			listener.done(Boolean.TRUE.equals(result), target == TARGET_COMMENT, commentId);
		}
	}

	/** {code: 1, list: [{id, content, userName, assistCount, assisted}]}; null for anything else. */
	private static ArrayList<CommentBean> parseList(String text) throws Exception {
		// A reply that CmsHttp.answer refuses gives a null json and so a null list, which done()
		// passes on as failure. An answer without a list array does the same.
		JSONObject json = CmsHttp.answer(text, "comment list");
		JSONArray array = json == null ? null : json.optJSONArray("list");
		if (array == null) {
			return null;
		}
		ArrayList<CommentBean> list = new ArrayList<CommentBean>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws on an entry that is not an object, which fails the whole page
			// rather than skipping that entry.
			JSONObject o = array.getJSONObject(i);
			list.add(new CommentBean(o.optString("id"), o.optString("content"), o.optString("userName"),
					o.optInt("assistCount"), o.optBoolean("assisted")));
		}
		return list;
	}
}

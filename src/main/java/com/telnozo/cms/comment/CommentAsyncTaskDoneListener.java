package com.telnozo.cms.comment;

import java.util.ArrayList;

/**
 * Results of a CommentTask, on the UI thread.
 */
public interface CommentAsyncTaskDoneListener {
	/** A page of comments (a list or mine); null when the request failed. */
	public void done(ArrayList<CommentBean> list);

	/**
	 * A post (isComment true) or a like (isComment false) answered. For a like, commentId is the
	 * liked comment, so a refused like can be taken back on its row.
	 */
	public void done(boolean success, boolean isComment, String commentId);
}

/*
 * Callback for MediaTask answers, split by kind: list-shaped answers and single items go to
 * separate methods, as MediaTask.done chooses by target.
 */
package com.telnozo.cms.media;

/**
 * Answers of a MediaTask on the main thread. doneList gets a page (null on failure) and the task,
 * whose target tells a list page (2), slides (3) and a topic page (4) apart; doneDetail gets a
 * detail request's item, or null on failure.
 */
public interface MediaAsyncTaskDoneListener {
	public void doneList(MediaListBean list, MediaTask task);

	public void doneDetail(MediaBean bean);
}

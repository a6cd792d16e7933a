/*
 * Callbacks for CollectNetTask: the fetched list (may be null), or a delete outcome plus the task.
 */
package com.telnozo.cms.collectnet;

import com.telnozo.cms.media.MediaBean;

import java.util.ArrayList;

public interface CollectNetAsyncTaskDoneListener {
	public void done(ArrayList<MediaBean> beans);
	public void doneDelete(boolean deleted , CollectNetTask task);
}

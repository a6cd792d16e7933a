/*
 * Callback handed the stored collect records when loading ends, possibly null.
 */
package com.telnozo.cms.collect;

import com.base.xutildb.bean.XutilsBeanCms;

import java.util.ArrayList;

public interface CollectAsyncTaskDoneListener {
	public void done(ArrayList<XutilsBeanCms> beans);
}

/*
 * The callback interface through which ColumnTask hands back the fetched column list.
 */
package com.telnozo.cms.column;

import java.util.ArrayList;

/** Answer of a ColumnTask on the main thread: every column of the platform, or null on failure. */
public interface ColumnAsyncTaskDoneListener {
	public void done(ArrayList<ColumnBean> list);
}

/*
 * Callback interface through which MenuTask hands back its loaded menu list.
 */
package com.telnozo.cms.menu;

import java.util.ArrayList;

/** Result of a MenuTask, delivered on the UI thread; null when the load failed. */
public interface MenuAsyncTaskDoneListener {
	void done(ArrayList<MenuBean> menusList);
}

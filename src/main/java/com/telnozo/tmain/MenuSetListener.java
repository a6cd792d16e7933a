/*
 * Callback through which a page asks its host to open a given column.
 */
package com.telnozo.tmain;

import com.telnozo.cms.column.ColumnBean;

/** Lets a page (FragmentHome) ask ActivityMain to open another column. */
public interface MenuSetListener {
	void setMenuOther(ColumnBean columnBean);
}

/*
 * An immutable id and title pair for one industry, built by HangyeManager's add from each server
 * entry.
 */
package com.telnozo.cms.hangye;

/** One industry. */
public class HangyeBean {
	private final int id;
	private final String title;

	public HangyeBean(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}

/*
 * Immutable record whose three values are fixed in the constructor and read back through getters.
 */
package com.telnozo.cms.area;

/** One province (parentId 0) or city (parentId = its province's id). */
public class AreaBean {
	private final int id;
	private final int parentId;
	private final String title;

	public AreaBean(int id, int parentId, String title) {
		this.id = id;
		this.parentId = parentId;
		this.title = title;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public String getTitle() {
		return title;
	}
}

/*
 * Carries one collected item's fields between the app and the xUtils collect database. The full
 * constructor builds a new row, and the private no-argument one lets the database fill the fields
 * back in.
 */
package com.base.xutildb.bean;

/**
 * An item collected on this device: a row of the collect database, keyed by the item's id
 * (the media id), with what a list of collects shows.
 */
public class XutilsBeanCms {

	private String id;
	private int type;
	private String title;
	private String desc;
	private int columnId;
	private String imgSmallUrl;
	private long createTime;
	private int clickCount;

	/** For the database when it reads a row back. */
	private XutilsBeanCms() {
	}

	/**
	 * Every field is stored as given with no checks, so a null title or desc stays null.
	 */
	public XutilsBeanCms(String id, int type, String title, String desc, int columnId, String imgSmallUrl,
			long createTime, int clickCount) {
		this.id = id;
		this.type = type;
		this.title = title;
		this.desc = desc;
		this.columnId = columnId;
		this.imgSmallUrl = imgSmallUrl;
		this.createTime = createTime;
		this.clickCount = clickCount;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}
}

/*
 * Plain serializable holder with public fields, filled by MediaUtil.fill from the sections answer.
 * fill sets only the fields whose names match keys in that answer.
 */
package com.telnozo.cms.media;

import java.io.Serializable;

/**
 * A section (column) a live can be published under. The publish form also carries the live's
 * subject, description, start time and visibility on it.
 */
public class MediaSectionType implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int TYPE_SYSTEM = 0;
	/** the "custom" entry the publish form appends; its name is typed by the user */
	public static final int TYPE_CUSTOM = 1;

	public String _id = null;
	public String name = null;
	/**
	 * Stays TYPE_SYSTEM when the answer has no type key.
	 */
	public int type = TYPE_SYSTEM;

	public String desc = null;
	public String subject = null;
	public long publishTime = 0;
	public String isShow = "1"; //"1" 公开, "0" 不公开

	public MediaSectionType() {
	}
}

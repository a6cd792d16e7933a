/*
 * Plain serializable record of one upload; UploadUtil fills its public fields from the server's
 * list entries.
 */
package com.telnozo.cms.upload;

import java.io.Serializable;

/**
 * One item the user has uploaded (a picture or a video), as the upload service lists it.
 */
public class UploadBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values of the type field; any other number from the server is kept as it is.
	 */
	public static final int TYPE_PIC = 1;
	public static final int TYPE_VIDEO = 2;

	/** the server's id of the upload, sent back to delete it and to open its page (mid) */
	public String _id;
	/** 1 picture, 2 video */
	public int type;
	public String title;
	public String content;
	/** image URL of the row */
	public String pic;
}

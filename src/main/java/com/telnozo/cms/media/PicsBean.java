/*
 * Holds one gallery picture as two strings that never change after construction, built either
 * directly or from a JSON object by parse.
 */
package com.telnozo.cms.media;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One picture of a picture item (type 3): its image URL and its caption, as the gallery
 * (ActivityImageShow) pages through them.
 */
public class PicsBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String imgurl = "";
	private String desc = "";

	public PicsBean(String imgurl, String desc) {
		this.imgurl = imgurl;
		this.desc = desc;
	}

	/**
	 * Missing keys become "" rather than null, so a parsed bean never returns null; o itself must
	 * not be null.
	 */
	public static PicsBean parse(JSONObject o) {
		return new PicsBean(o.optString("imgurl", ""), o.optString("desc", ""));
	}

	public String getImgurl() {
		return imgurl;
	}

	public String getDesc() {
		return desc;
	}
}

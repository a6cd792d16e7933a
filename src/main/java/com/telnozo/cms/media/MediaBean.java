/*
 * Serializable media record filled by parse from server JSON. Apart from type, its fields have
 * getters but no setters, so an item stays as the server sent it. Every field has a default, so a
 * sparse JSON object still yields a usable bean, and parseArray turns a whole array into beans.
 */
package com.telnozo.cms.media;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One media item of the platform: an article (type 1), a video (2), a picture set (3) or a topic (4).
 * Passed between screens as the Intent extra "mediabean" (ActivityDetail: "mediaBean").
 * createTime is in epoch seconds. picList is filled only by a detail request.
 */
public class MediaBean implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The values of type as the server sends them. parse falls back to TYPE_ARTICLE when type is
	 * missing.
	 */
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_VIDEO = 2;
	public static final int TYPE_PICTURES = 3;
	public static final int TYPE_TOPIC = 4;

	private String id = "";
	private int type = TYPE_ARTICLE;
	private String title = "";
	private String desc = "";
	private String url = "";
	private String shareUrl = "";
	private String imgSmallUrl = "";
	private String imgMiddleUrl = "";
	private String imgBigUrl = "";
	/**
	 * Stays -1 when the JSON carries no columnId.
	 */
	private int columnId = -1;
	private long createTime = 0;
	private int clickCount = 0;
	private int commentCount = 0;
	private String collectId = "";
	/**
	 * Starts empty and is never null, so callers can iterate it even for list items whose JSON has
	 * no pics.
	 */
	private ArrayList<PicsBean> picList = new ArrayList<PicsBean>();

	/** Reads one item of a server answer; missing fields keep their defaults. */
	public static MediaBean parse(JSONObject o) {
		MediaBean b = new MediaBean();
		// A missing key gives the default written beside it. For example, no type gives
		// TYPE_ARTICLE and no columnId gives -1.
		b.id = o.optString("id", "");
		b.type = o.optInt("type", TYPE_ARTICLE);
		b.title = o.optString("title", "");
		b.desc = o.optString("desc", "");
		b.url = o.optString("url", "");
		b.shareUrl = o.optString("shareUrl", "");
		b.imgSmallUrl = o.optString("imgSmallUrl", "");
		b.imgMiddleUrl = o.optString("imgMiddleUrl", "");
		b.imgBigUrl = o.optString("imgBigUrl", "");
		b.columnId = o.optInt("columnId", -1);
		b.createTime = o.optLong("createTime", 0);
		b.clickCount = o.optInt("clickCount", 0);
		b.commentCount = o.optInt("commentCount", 0);
		b.collectId = o.optString("collectId", "");
		// Entries in pics that are not objects are skipped rather than failing the item. A list
		// answer without pics leaves picList empty.
		JSONArray pics = o.optJSONArray("pics");
		if (pics != null) {
			for (int i = 0; i < pics.length(); i++) {
				JSONObject p = pics.optJSONObject(i);
				if (p != null) {
					b.picList.add(PicsBean.parse(p));
				}
			}
		}
		return b;
	}

	/** Reads every item of a JSON array, skipping entries that are not objects. */
	public static ArrayList<MediaBean> parseArray(JSONArray a) {
		// Never returns null. A null array gives an empty list, and [obj, 3, obj] gives two beans.
		ArrayList<MediaBean> list = new ArrayList<MediaBean>();
		if (a != null) {
			for (int i = 0; i < a.length(); i++) {
				JSONObject o = a.optJSONObject(i);
				if (o != null) {
					list.add(parse(o));
				}
			}
		}
		return list;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	/**
	 * The only setter, so type is the one field callers can change after parsing.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public String getUrl() {
		return url;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getImgSmallUrl() {
		return imgSmallUrl;
	}

	public String getImgMiddleUrl() {
		return imgMiddleUrl;
	}

	public String getImgBigUrl() {
		return imgBigUrl;
	}

	public int getColumnId() {
		return columnId;
	}

	/** Epoch seconds. */
	public long getCreateTime() {
		return createTime;
	}

	public int getClickCount() {
		return clickCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/** The id of the user's favourite record on the server (favourites list only). */
	public String getCollectId() {
		return collectId;
	}

	public ArrayList<PicsBean> getPicList() {
		return picList;
	}
}

/*
 * Serializable record of one comment. id, content and userName are fixed at construction. The like
 * count and liked flag have setters, so a screen can update a row after a like without reloading.
 */
package com.telnozo.cms.comment;

import java.io.Serializable;

/**
 * One comment on an item as the server sends it: assistCount is its number of likes, assisted
 * whether the asking user has liked it.
 */
public class CommentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String content;
	private String userName;
	private int assistCount;
	private boolean assisted;

	/**
	 * Values come straight from CommentTask.parseList, where missing keys become empty text, 0 or
	 * false.
	 */
	public CommentBean(String id, String content, String userName, int assistCount, boolean assisted) {
		this.id = id;
		this.content = content;
		this.userName = userName;
		this.assistCount = assistCount;
		this.assisted = assisted;
	}

	public String getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getUserName() {
		return userName;
	}

	public int getAssistCount() {
		return assistCount;
	}

	public void setAssistCount(int assistCount) {
		this.assistCount = assistCount;
	}

	public boolean getAssisted() {
		return assisted;
	}

	public void setAssisted(boolean assisted) {
		this.assisted = assisted;
	}
}

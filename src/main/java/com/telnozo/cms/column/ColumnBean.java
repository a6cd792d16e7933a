/*
 * Plain serializable holder of one column's fields, set through setters. ColumnManager sets id,
 * pid, title, url, icon, pic, type, listEnum and position from the server. menuEnum, upStatus,
 * commentStatus and adStatus stay 0 unless other code sets them.
 */
package com.telnozo.cms.column;

import java.io.Serializable;

/**
 * One column of the platform: a drawer entry (converted from a MenuBean) or a sub-column of the
 * column tree. menuEnum picks the screen that shows it, listEnum/type the list style of its content.
 */
public class ColumnBean implements Serializable {

	/**
	 * Declared explicitly so the serialized form does not depend on a computed hash of the class.
	 * Adding fields keeps older serialized data readable, with the new fields at their defaults.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * The parent column's id. ColumnManager.parseList matches it to find children, and a column
	 * whose pid equals its own id is never listed as its own child.
	 */
	private int pid;
	private String title;
	private String url;
	private String icon;
	private String pic;
	private int menuEnum;
	private int listEnum;
	private int type;
	/**
	 * The order value from the server. parseList keeps the list order rather than sorting by this
	 * value.
	 */
	private int position;
	private int upStatus;
	private int commentStatus;
	private int adStatus;

	public ColumnBean() {
	}

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }

	public int getPid() { return pid; }
	public void setPid(int pid) { this.pid = pid; }

	public String getTitle() { return title; }
	public void setTitle(String title) { this.title = title; }

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	public String getIcon() { return icon; }
	public void setIcon(String icon) { this.icon = icon; }

	public String getPic() { return pic; }
	public void setPic(String pic) { this.pic = pic; }

	public int getMenuEnum() { return menuEnum; }
	public void setMenuEnum(int menuEnum) { this.menuEnum = menuEnum; }

	public int getListEnum() { return listEnum; }
	public void setListEnum(int listEnum) { this.listEnum = listEnum; }

	public int getType() { return type; }
	public void setType(int type) { this.type = type; }

	public int getPosition() { return position; }
	public void setPosition(int position) { this.position = position; }

	public int getUpStatus() { return upStatus; }
	public void setUpStatus(int upStatus) { this.upStatus = upStatus; }

	public int getCommentStatus() { return commentStatus; }
	public void setCommentStatus(int commentStatus) { this.commentStatus = commentStatus; }

	public int getAdStatus() { return adStatus; }
	public void setAdStatus(int adStatus) { this.adStatus = adStatus; }

	@Override
	public String toString() {
		// Debug form. For example, id 7, title News and menuEnum 0 give ColumnBean[7,News,menu=0].
		return "ColumnBean[" + id + "," + title + ",menu=" + menuEnum + "]";
	}
}

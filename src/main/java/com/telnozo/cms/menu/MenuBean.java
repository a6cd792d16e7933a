/*
 * Carries a drawer menu item's server fields as public values, and turns one into the ColumnBean
 * the column screens open by copying field by field.
 */
package com.telnozo.cms.menu;

import java.io.Serializable;

import com.telnozo.cms.column.ColumnBean;

/**
 * One drawer menu item as the server's get_menu sends it (see MenuUtil.parseJsonToMenuBean).
 * position 1 and 2 mark the left and right half of a shared row; menutype is the menu enum
 * ActivityMain routes on.
 */
public class MenuBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String title;
	public String icon;
	public String pics;
	public String url;
	public int cid;
	public int pid;
	public int position;
	public int menutype;
	public int listtype;
	public int upstatus;
	public int commentstatus;
	public int adstatus;

	/**
	 * The name parameter is stored as title; arguments are copied as given, with no checks.
	 */
	public MenuBean(String name, String icon, String pics, String url, int cid, int pid, int position,
			int menutype, int listtype, int upstatus, int commentstatus, int adstatus) {
		this.title = name;
		this.icon = icon;
		this.pics = pics;
		this.url = url;
		this.cid = cid;
		this.pid = pid;
		this.position = position;
		this.menutype = menutype;
		this.listtype = listtype;
		this.upstatus = upstatus;
		this.commentstatus = commentstatus;
		this.adstatus = adstatus;
	}

	/** The column a menu item opens; null stays null. */
	public static ColumnBean convert(MenuBean menu) {
		if (menu == null) {
			return null;
		}
		// listtype feeds both setListEnum and setType, so the two column fields always start
		// equal; pics becomes the column's single pic.
		ColumnBean column = new ColumnBean();
		column.setId(menu.cid);
		column.setPid(menu.pid);
		column.setTitle(menu.title);
		column.setUrl(menu.url);
		column.setIcon(menu.icon);
		column.setPic(menu.pics);
		column.setPosition(menu.position);
		column.setMenuEnum(menu.menutype);
		column.setListEnum(menu.listtype);
		column.setType(menu.listtype);
		column.setUpStatus(menu.upstatus);
		column.setCommentStatus(menu.commentstatus);
		column.setAdStatus(menu.adstatus);
		return column;
	}
}

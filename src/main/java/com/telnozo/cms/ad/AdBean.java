/*
 * Holds one serializable ad entry: its title, image, link, a type code and an optional menu entry,
 * all set together by the constructor.
 */
package com.telnozo.cms.ad;

import com.telnozo.cms.menu.MenuBean;

import java.io.Serializable;

public class AdBean implements Serializable {
	private static final long serialVersionUID = 105005107529557221L;
	
	public String title = null; 
	public String img = null;
	public String url = null;
	/**
	 * These are the type codes for the type field; nothing here checks that a passed type is one
	 * of them.
	 */
	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_WEB = 1;
	public static final int TYPE_MENU = 2;
	public static final int TYPE_DETAIL = 3;
	public static final int TYPE_News_DETAIL = 4;
	
	public int type = TYPE_UNKNOWN;
	
	public MenuBean menuBean = null;

	public AdBean(String title , String img , String url , int type , MenuBean menuBean){
		this.title = title ;
		this.img = img ;
		this.type = type ;
		this.url = url ;
		this.menuBean = menuBean ;
	}
	
}

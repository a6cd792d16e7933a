/*
 * Keeps a process-wide menu list in a static field, guarded by the class lock.
 */
package com.telnozo.cms.menu;

import java.util.ArrayList;

/**
 * Keeps the last loaded drawer menu in memory. MenuUtil.get passes null when the server answered
 * code 0, which clears it.
 */
public class MenuManager {

	private static ArrayList<MenuBean> sMenus = null;

	public static synchronized void saveToFlash(ArrayList<MenuBean> list) {
		// Copies on both store and read, so callers can change their own lists without touching
		// the cache or each other.
		sMenus = list == null ? null : new ArrayList<MenuBean>(list);
	}

	public static synchronized ArrayList<MenuBean> getFromFlash() {
		return sMenus == null ? null : new ArrayList<MenuBean>(sMenus);
	}
}

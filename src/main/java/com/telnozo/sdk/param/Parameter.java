/*
 * Keeps the app's settings in a synchronized in-memory map. init() loads the settings file as
 * defaults and lays saved preferences over them; get and set then work only on that map until
 * save() writes it back. The other accessors are thin wrappers over get, set or setUri with a
 * fixed key. init must run first: it clears values set earlier, and save does nothing while prefs
 * is unset. get never returns null, because set stores null as "" and unknown keys read as "".
 */
package com.telnozo.sdk.param;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * The app's settings. Defaults come from the settings file assets/parameter.properties, where
 * "{server}" in a value stands for the "server" setting (host:port of the platform); values
 * written by the app are kept across starts by save().
 */
public class Parameter {
	private static final String TAG = "Parameter";
	private static final String SETTINGS = "parameter.properties";
	private static final String PREFS = "parameter";

	/**
	 * The current value of every key: the defaults, overlaid by saved values and set values.
	 */
	private static final Map<String, String> values = new HashMap<String, String>();
	/**
	 * The settings file's values after {server} replacement; save compares against these to decide
	 * what to store.
	 */
	private static final Map<String, String> defaults = new HashMap<String, String>();
	/**
	 * Set by init; stays null until then, which save checks.
	 */
	private static SharedPreferences prefs;

	public static synchronized void init(Context context) {
		// Clearing first lets a second init start over instead of keeping keys the file no longer
		// has.
		values.clear();
		defaults.clear();
		Properties settings = new Properties();
		// A missing or unreadable file is only logged and leaves no defaults; every get then reads
		// "" unless a saved preference holds the key.
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			settings.load(in);
			in.close();
		} catch (Exception e) {
			Log.e(TAG, "init() no settings file", e);
		}
		// the system property "quanzhou.server" may stand in for the file's "server" (host:port)
		String server = System.getProperty("quanzhou.server", settings.getProperty("server", ""));
		for (String key : settings.stringPropertyNames()) {
			// Each "{server}" in a value is replaced by the server setting; for example, with
			// server "h:8080", "{server}/about" becomes "h:8080/about".
			defaults.put(key, settings.getProperty(key).replace("{server}", server));
		}
		values.putAll(defaults);
		prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Saved preferences are applied last, so they win over the file; String.valueOf turns any
		// non-text preference into text.
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			values.put(e.getKey(), String.valueOf(e.getValue()));
		}
	}

	/** Keeps what differs from the settings file, so that a changed file still counts at the next start. */
	public static synchronized void save() {
		if (prefs == null) {
			return;
		}
		// An entry equal to its default is removed rather than stored; a key with no default never
		// equals null, so it is always stored.
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, String> e : values.entrySet()) {
			if (e.getValue().equals(defaults.get(e.getKey()))) {
				editor.remove(e.getKey());
			} else {
				editor.putString(e.getKey(), e.getValue());
			}
		}
		// commit writes synchronously before save returns.
		editor.commit();
	}

	public static synchronized String get(String key) {
		String value = values.get(key);
		return value == null ? "" : value;
	}

	public static synchronized void set(String key, String value) {
		// Null is stored as "", which keeps every map value non-null for the equals call in save.
		values.put(key, value == null ? "" : value);
	}

	/** saveNow: keep the value at once (the menu's values); the config fetch saves all at its end. */
	private static void setUri(String key, boolean saveNow, String value) {
		set(key, value);
		// Without saveNow the value lives only in memory until a later save() call.
		if (saveNow) {
			save();
		}
	}

	/**
	 * The user details below are read and written in memory only; they reach the preferences at
	 * the next save().
	 */
	public static String getMobile() { return get("mobile"); }
	public static void setMobile(String v) { set("mobile", v); }
	public static void setPassword(String v) { set("password", v); }
	public static String getName() { return get("name"); }
	public static void setName(String v) { set("name", v); }
	public static String getSheng() { return get("sheng"); }
	public static void setSheng(String v) { set("sheng", v); }
	public static String getShi() { return get("shi"); }
	public static void setShi(String v) { set("shi", v); }
	public static String getHangye() { return get("hangye"); }
	public static void setHangye(String v) { set("hangye", v); }

	/**
	 * These keys have no setter here; they come from the file, saved preferences or a direct set
	 * call.
	 */
	public static String getUpgradeUrl() { return get("upgrade_url"); }
	public static String getTerminalId() { return get("terminal_id"); }
	public static String getMac() { return get("mac"); }
	public static String getHardVer() { return get("hard_ver"); }
	public static String getSoftVer() { return get("soft_ver"); }
	public static String getProjectId() { return get("project_id"); }
	public static String getUriInitConfig() { return get("uri_init_config"); }
	public static String getUriMediaWidthVer() { return get("uri_media_width_ver"); }
	public static String getWlOis() { return get("wl_ois"); }
	public static String getUrisharetitle() { return get("uri_share_title"); }
	public static String getUrisharecontent() { return get("uri_share_content"); }
	public static String getUrisharelink() { return get("uri_share_link"); }

	/**
	 * Reads the mode as a whole number; an unset key gives "" and so 0, as does any text that is
	 * not a number, such as "1.5".
	 */
	public static int getWlBitrateMode() {
		try {
			return Integer.parseInt(get("wl_bitrate_mode"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
	public static void setWlBitrateMode(int mode) { set("wl_bitrate_mode", String.valueOf(mode)); }

	/**
	 * Each setUri wrapper passes saveNow through, so true stores all current values at once, not
	 * just this key.
	 */
	public static void setUriMall(boolean saveNow, String v) { setUri("uri_mall", saveNow, v); }
	public static String getUriShoppingCar() { return get("uri_shopping_car"); }
	public static void setUriShoppingCar(boolean saveNow, String v) { setUri("uri_shopping_car", saveNow, v); }
	public static String getUriMyDaijinquan() { return get("uri_my_daijinquan"); }
	public static void setUriMyDaijinquan(boolean saveNow, String v) { setUri("uri_my_daijinquan", saveNow, v); }
	public static String getUriMyFuBi() { return get("uri_my_fubi"); }
	public static void setUriMyFuBi(boolean saveNow, String v) { setUri("uri_my_fubi", saveNow, v); }
	public static String getUriFuBiDes() { return get("uri_fubi_des"); }
	public static void setUriFuBiDes(boolean saveNow, String v) { setUri("uri_fubi_des", saveNow, v); }
	public static String getUriFeedback() { return get("uri_feedback"); }
	public static void setUriFeedback(boolean saveNow, String v) { setUri("uri_feedback", saveNow, v); }
	public static String getUriAbout() { return get("uri_about"); }
	public static void setUriAbout(boolean saveNow, String v) { setUri("uri_about", saveNow, v); }
	public static String getUriLiveId() { return get("uri_live_id"); }
	public static void setUriLiveId(boolean saveNow, String v) { setUri("uri_live_id", saveNow, v); }
	public static String getUriMyOrder() { return get("uri_my_order"); }
	public static void setUriMyOrder(boolean saveNow, String v) { setUri("uri_my_order", saveNow, v); }
	public static String getUriWelfare() { return get("uri_welfare"); }
	public static void setUriWelfare(boolean saveNow, String v) { setUri("uri_welfare", saveNow, v); }
	public static String getUriQrcode() { return get("uri_qrcode"); }
	public static void setUriQrcode(boolean saveNow, String v) { setUri("uri_qrcode", saveNow, v); }
	public static String getUriMyqna() { return get("uri_myqna"); }
	public static void setUriMyqna(boolean saveNow, String v) { setUri("uri_myqna", saveNow, v); }
	public static void setUriVodabout(boolean saveNow, String v) { setUri("uri_vodabout", saveNow, v); }
	public static void setUriMyvod(boolean saveNow, String v) { setUri("uri_myvod", saveNow, v); }
	public static void setMyfeedback(boolean saveNow, String v) { setUri("my_feedback", saveNow, v); }
	public static String getUploadpic() { return get("upload_pic"); }
	public static void setUploadpic(boolean saveNow, String v) { setUri("upload_pic", saveNow, v); }
	public static String getUploadvideo() { return get("upload_video"); }
	public static void setUploadvideo(boolean saveNow, String v) { setUri("upload_video", saveNow, v); }
	public static void setUploadagreement(boolean saveNow, String v) { setUri("upload_agreement", saveNow, v); }
	public static String getUriShareIcon() { return get("uri_share_icon"); }
	public static void setUriShareIcon(boolean saveNow, String v) { setUri("uri_share_icon", saveNow, v); }
	public static void setUriRadioShare(boolean saveNow, String v) { setUri("uri_radio_share", saveNow, v); }
}

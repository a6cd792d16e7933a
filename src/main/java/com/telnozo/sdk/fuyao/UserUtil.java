/*
 * Wraps the account service's HTTP endpoints: form posts for password, register and third-party
 * logins, and GETs for the cookie check and the two WeChat OAuth steps. Every account answer goes
 * through parse, which maps the JSON fields onto a fresh UserInfo. signIn adds the password only
 * after a successful answer. The WeChat steps return a raw token pair and a profile map whose keys
 * match the parameters of weixinLogin.
 */
package com.telnozo.sdk.fuyao;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.util.Log;

import com.telnozo.cms.CmsHttp;
import com.telnozo.view.fuyao.UserInfo;

/**
 * Blocking calls of the fuyao account service; call them off the UI thread. Each account call
 * answers a UserInfo (result false with message when refused) or null when the server cannot be
 * reached or answers something unreadable.
 */
public class UserUtil {
	private static final String TAG = "UserUtil";

	public static UserInfo login(String telephone, String password, String token, String longitude,
			String latitude) {
		// All five fields are posted even when empty, as UserManager.signIn does with token and
		// coordinates.
		Map<String, String> form = new HashMap<String, String>();
		form.put("telephone", telephone);
		form.put("password", password);
		form.put("token", token);
		form.put("longitude", longitude);
		form.put("latitude", latitude);
		// The plaintext password is passed on so signIn can attach it, since parse never reads a
		// password from the answer.
		return signIn("account/login", form, password);
	}

	/** Registers the account; the server checks verifyCode, then signs the new account in. */
	public static UserInfo registerAndLogin(String telephone, String password, String verifyCode,
			String username) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("telephone", telephone);
		form.put("password", password);
		form.put("verifyCode", verifyCode);
		form.put("username", username);
		return signIn("account/register", form, password);
	}

	/** The account api signs in with form; a successful one keeps password. */
	private static UserInfo signIn(String api, Map<String, String> form, String password) {
		UserInfo info = parse(CmsHttp.post(CmsHttp.api(api), form));
		// A refused or unreadable answer never gets the password, so UserManager only keeps one
		// that worked.
		if (info != null && info.result) {
			// Kept for the automatic login of ActivityMain and the prefill of LoginActivity.
			info.password = password;
		}
		return info;
	}

	/** loginType "2": signs in with a QQ identity; the first time creates its account. */
	public static UserInfo qqLogin(String openid, String nickname, String figureurl, String province,
			String city, String gender, String loginType) {
		// loginType is posted as the caller gives it; nothing here enforces "2".
		return thirdLogin(openid, nickname, figureurl, province, city, gender, loginType);
	}

	/** loginType "3": signs in with a WeChat identity; the first time creates its account. */
	public static UserInfo weixinLogin(String openid, String nickname, String headurl, String province,
			String city, String gender, String loginType) {
		// Same as qqLogin; the WeChat head image goes under the same headurl key.
		return thirdLogin(openid, nickname, headurl, province, city, gender, loginType);
	}

	private static UserInfo thirdLogin(String openid, String nickname, String headurl, String province,
			String city, String gender, String loginType) {
		Map<String, String> form = new HashMap<String, String>();
		form.put("openid", openid);
		form.put("nickname", nickname);
		form.put("headurl", headurl);
		form.put("province", province);
		form.put("city", city);
		form.put("gender", gender);
		form.put("loginType", loginType);
		// The parsed account has no password attached, so UserManager.updateUserInfo keeps the old
		// one only for the same mpno.
		return parse(CmsHttp.post(CmsHttp.api("account/thirdlogin"), form));
	}

	/** The account of a cookie; result false when the cookie is no longer valid. */
	public static UserInfo loadUserInfo(String cookie) {
		// The cookie is URL-encoded into the query string.
		return parse(CmsHttp.get(CmsHttp.api("account/info") + "?cookie=" + CmsHttp.encode(cookie)));
	}

	/**
	 * WeChat's OAuth step: the sign-in code exchanged for [accessToken, openid], or null when
	 * the code is refused.
	 */
	public static String[] loadWeixinAccessToken(String code) {
		String text = CmsHttp.get(CmsHttp.api("weixin/access_token") + "?code=" + CmsHttp.encode(code));
		try {
			// A null answer, or one that is not a JSON object, throws here and ends as null.
			JSONObject json = new JSONObject(text);
			String token = json.optString("access_token", "");
			String openid = json.optString("openid", "");
			// Both values must be non-empty; a refusal that lacks them gives null rather than a
			// half-filled pair.
			if (token.length() == 0 || openid.length() == 0) {
				return null;
			}
			return new String[] { token, openid };
		} catch (Exception e) {
			Log.i(TAG, "loadWeixinAccessToken " + e);
			return null;
		}
	}

	/**
	 * WeChat's profile of openid: keys openid, nickname, headurl, province, city, gender
	 * ("1" male, "0" female); null when the token is refused.
	 */
	public static Map<String, String> loadWeixinUserInfo(String accessToken, String openid) {
		String text = CmsHttp.get(CmsHttp.api("weixin/userinfo") + "?access_token=" + CmsHttp.encode(accessToken)
				+ "&openid=" + CmsHttp.encode(openid));
		try {
			JSONObject json = new JSONObject(text);
			// An answer without openid, such as an error object, counts as refused.
			if (!json.has("openid")) {
				return null;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("openid", json.optString("openid"));
			map.put("nickname", json.optString("nickname"));
			map.put("headurl", json.optString("headimgurl"));
			map.put("province", json.optString("province"));
			map.put("city", json.optString("city"));
			// WeChat: 1 male, 2 female; the account service: "0" female.
			map.put("gender", json.optInt("sex", 1) == 2 ? "0" : "1");
			return map;
		} catch (Exception e) {
			Log.i(TAG, "loadWeixinUserInfo " + e);
			return null;
		}
	}

	/** Head image of the signed-in account, or null when nobody is signed in or it has none. */
	public static String getHeadImgUrl() {
		UserInfo info = UserManager.getManager().getUserInfo();
		// An empty headurl counts as none, so callers only need to test for null.
		return info == null || info.headurl == null || info.headurl.length() == 0 ? null : info.headurl;
	}

	/**
	 * Keys absent from the JSON become null, except result, which defaults to false so that a body
	 * without it reads as refused.
	 */
	static UserInfo parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			UserInfo info = new UserInfo();
			info.result = json.optBoolean("result", false);
			info.message = json.optString("message", null);
			info.mpno = json.optString("mpno", null);
			info.cookie = json.optString("cookie", null);
			info.nickname = json.optString("nickname", null);
			info.gender = json.optString("gender", null);
			info.birthDay = json.optString("birthDay", null);
			info.phone = json.optString("phone", null);
			info.headurl = json.optString("headurl", null);
			return info;
		} catch (Exception e) {
			Log.i(TAG, "parse " + e);
			return null;
		}
	}
}

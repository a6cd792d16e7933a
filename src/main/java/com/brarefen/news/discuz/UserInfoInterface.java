/*
 * Wraps each user-service action as a static method that names its endpoint and its form fields.
 * All of them go through call, which posts the form and turns the JSON answer into a Response.
 * Callers tell failures apart by the result: null, ERROR_NET, or a code from the server.
 */
package com.brarefen.news.discuz;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import android.util.Log;

import com.telnozo.cms.CmsHttp;

/**
 * Blocking calls of the user service (api/user/...); run them off the UI thread (UserTask).
 * Each answers a Response with the server's statusCode (see Response), ERROR_NET when the
 * server cannot be reached, or null when its answer cannot be read.
 */
public class UserInfoInterface {
  private static final String TAG = "UserInfoInterface";

  public static Response login(String mobile, String password) {
    return call("login", "mobile", mobile, "password", password);
  }

  public static Response register(String mobile, String password, String smscode, String name,
      String sheng, String shi, String hangye) {
    return call("register", "mobile", mobile, "password", password, "smscode", smscode, "name", name,
        "sheng", sheng, "shi", shi, "hangye", hangye);
  }

  public static Response edit(String mobile, String name, String sheng, String shi, String hangye) {
    return call("edit", "mobile", mobile, "name", name, "sheng", sheng, "shi", shi, "hangye", hangye);
  }

  public static Response changePwd(String mobile, String pwdOld, String pwdNew) {
    return call("changepwd", "mobile", mobile, "pwdOld", pwdOld, "pwdNew", pwdNew);
  }

  public static Response findPwd(String mobile, String smscode, String pwdNew) {
    return call("findpwd", "mobile", mobile, "smscode", smscode, "pwdNew", pwdNew);
  }

  /** CHECK_USED or CHECK_UNUSED. */
  public static Response check(String mobile) {
    return call("check", "mobile", mobile);
  }

  /** PULL_INFO_SUCCESS with userInfo, or PULL_INFO_FAIL. */
  public static Response pullInfo(String mobile) {
    // This posts to api/user/info.
    return call("info", "mobile", mobile);
  }

  /** SMS_SUCCESS (the code goes to the phone only; register and findpwd check it), or one of the SMS_FAIL codes. */
  public static Response sms(String mobile) {
    return call("sms", "mobile", mobile);
  }

  /** Posts the name/value pairs to api/user/NAME and reads the answer. */
  private static Response call(String name, String... pairs) {
    Map<String, String> form = new HashMap<String, String>();
    // Arguments are read as name, value pairs, so ("mobile", "138") gives {mobile=138}. An odd
    // trailing name has no value and is skipped. A repeated name keeps its later value.
    for (int i = 0; i + 1 < pairs.length; i += 2) {
      form.put(pairs[i], pairs[i + 1]);
    }
    // Null values pass through to CmsHttp.post, which sends them as empty strings.
    String text = CmsHttp.post(CmsHttp.api("user/" + name), form);
    // No text covers a network error, a timeout or a non-200 status in CmsHttp, and all of these
    // become ERROR_NET.
    if (text == null) {
      Response response = new Response();
      response.statusCode = Response.ERROR_NET;
      return response;
    }
    try {
      JSONObject json = new JSONObject(text);
      Response response = new Response();
      // A missing statusCode gives ERROR_UNKNOWN (0), and a missing msg or profile field stays
      // null.
      response.statusCode = json.optInt("statusCode", Response.ERROR_UNKNOWN);
      response.msg = json.optString("msg", null);
      JSONObject info = json.optJSONObject("userInfo");
      if (info != null) {
        response.userInfo = new UserInfo();
        response.userInfo.name = info.optString("name", null);
        response.userInfo.hangye = info.optString("hangye", null);
        response.userInfo.sheng = info.optString("sheng", null);
        response.userInfo.shi = info.optString("shi", null);
      }
      return response;
    } catch (Exception e) {
      Log.i(TAG, name + " " + e);
      return null;
    }
  }
}

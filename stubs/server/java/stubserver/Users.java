/*
 * The replacement server's one user store (part of the replacement for the app's own server),
 * shared by both account systems of the app and readable by every area's Api class:
 * stubdata/accounts.json "users", one object per account with
 *   mobile (the account name; for a QQ/WeChat account its openid), password, name (nickname),
 *   gender ("0" female), birthDay, sheng, shi, hangye (decimal ids), loginType ("1" phone,
 *   "2" QQ, "3" WeChat), openid, headurl;
 * the login cookies (one per login, "sessions") and the SMS codes it has sent ("sms") are kept
 * beside them in memory.
 * Call it from inside a handler (handlers run synchronized on s.data).
 */
package stubserver;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps accounts in the "users" array of the "accounts" data file, and keeps login cookies and SMS
 * records as child objects of that same file, which child creates on first use. Every lookup goes
 * through Data. A cookie maps to a mobile, and byMobile turns that mobile into the account;
 * signedIn also requires the cookie's account to match the given mobile. SMS codes are limited per
 * number by the time of the last send and by a count per UTC day since the epoch, and a code is
 * blanked once it has been used.
 */
public class Users {
    /** An SMS code is accepted this long after it was sent. */
    static final long CODE_VALID_MS = 10 * 60 * 1000L;
    /** The same number gets one SMS a minute ... */
    static final long SMS_INTERVAL_MS = 60 * 1000L;
    /** ... and at most this many a day. */
    static final int SMS_PER_DAY = 5;

    private static final Random RANDOM = new Random();

    public static JSONArray all(Data data) {
        return data.array("accounts", "users");
    }

    /** The account named mobile (a phone number, or a QQ/WeChat openid), or null. */
    public static JSONObject byMobile(Data data, String mobile) {
        return mobile == null || mobile.isEmpty() ? null : Data.find(all(data), "mobile", mobile);
    }

    /** The account a login cookie belongs to, or null when the cookie is unknown. */
    public static JSONObject byCookie(Data data, String cookie) {
        String mobile = sessions(data).optString(cookie == null ? "" : cookie, null);
        return mobile == null ? null : byMobile(data, mobile);
    }

    /** The account when cookie is one of mobile's login cookies, else null. */
    public static JSONObject signedIn(Data data, String mobile, String cookie) {
        JSONObject user = byCookie(data, cookie);
        return user != null && user.optString("mobile").equals(mobile) ? user : null;
    }

    /** A new login cookie for the account. */
    public static String newCookie(Data data, JSONObject user) {
        String cookie = "sid-" + Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
        put(sessions(data), cookie, user.optString("mobile"));
        return cookie;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    /**
     * Sends mobile a new SMS code (printed to stdout as the text the user would get) and answers
     * it; answers "later" when the last one is under a minute old and "limited" after
     * SMS_PER_DAY codes in a day.
     */
    public static String sendSmsCode(Data data, String mobile) {
        long now = System.currentTimeMillis();
        JSONObject sent = sms(data).optJSONObject(mobile);
        long day = now / (24 * 3600 * 1000L);
        if (sent != null) {
            if (now - sent.optLong("time") < SMS_INTERVAL_MS) return "later";
            if (sent.optLong("day") == day && sent.optInt("count") >= SMS_PER_DAY) return "limited";
        }
        int count = sent != null && sent.optLong("day") == day ? sent.optInt("count") : 0;
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JSONObject record = new JSONObject();
        put(record, "code", code);
        put(record, "time", now);
        put(record, "day", day);
        put(record, "count", count + 1);
        put(sms(data), mobile, record);
        System.out.println("[SMS to " + mobile + "] 【泉州】您的验证码是" + code + "，10分钟内有效，请勿告诉他人。");
        return code;
    }

    /** True when code is the last one sent to mobile and still valid; a matching code is used up. */
    public static boolean useSmsCode(Data data, String mobile, String code) {
        JSONObject sent = sms(data).optJSONObject(mobile);
        if (sent == null || code == null || !code.equals(sent.optString("code"))
                || System.currentTimeMillis() - sent.optLong("time") > CODE_VALID_MS) {
            return false;
        }
        put(sent, "code", "");
        return true;
    }

    /** cookie -> mobile, kept beside the seed data of this server. */
    private static JSONObject sessions(Data data) {
        return child(data, "sessions");
    }

    /** mobile -> {code, time, day, count} of the last SMS sent. */
    private static JSONObject sms(Data data) {
        return child(data, "sms");
    }

    private static JSONObject child(Data data, String key) {
        JSONObject file = data.file("accounts");
        if (!file.has(key)) put(file, key, new JSONObject());
        return file.optJSONObject(key);
    }

    /** JSONObject.put without the checked exception (keys here are never null). */
    static void put(JSONObject o, String key, Object value) {
        try {
            o.put(key, value);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}

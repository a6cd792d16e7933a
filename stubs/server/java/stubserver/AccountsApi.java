/*
 * Accounts endpoints of the replacement server (part of the replacement for the app's own
 * server), all on the one user store of Users:
 *   api/user/{login,register,edit,changepwd,findpwd,check,info,sms}: the mobile + password system
 *     (UserInfoInterface), answering {statusCode, msg[, userInfo]} with the codes of
 *     com.brarefen.news.discuz.Response;
 *   api/account/{login,register,thirdlogin,info}: the account system of UserUtil, answering the
 *     account {result, message, mpno, cookie, nickname, gender, birthDay, phone}; each login
 *     gives a new cookie;
 *   api/weixin/{access_token,userinfo}: WeChat's OAuth exchange for the codes in accounts.json
 *     "weixin" (each code once);
 *   api/area/list, api/hangye/list: the provinces/cities and industries of accounts.json.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountsApi {

    public void register(StubServer s) {
        Data d = s.data;
        s.route("/api/user/login", r -> userLogin(d, r));
        s.route("/api/user/register", r -> userRegister(d, r));
        s.route("/api/user/edit", r -> userEdit(d, r));
        s.route("/api/user/changepwd", r -> userChangePwd(d, r));
        s.route("/api/user/findpwd", r -> userFindPwd(d, r));
        s.route("/api/user/check", r -> status(Users.byMobile(d, r.get("mobile")) != null ? 11 : 10));
        s.route("/api/user/info", r -> userInfo(d, r));
        s.route("/api/user/sms", r -> userSms(d, r));
        s.route("/api/account/login", r -> accountLogin(d, r));
        s.route("/api/account/register", r -> accountRegister(d, r));
        s.route("/api/account/thirdlogin", r -> thirdLogin(d, r));
        s.route("/api/account/info", r -> {
            JSONObject user = Users.byCookie(d, r.get("cookie"));
            return user == null ? refused("登录已失效，请重新登录") : account(user, r.get("cookie"));
        });
        s.route("/api/weixin/access_token", r -> weixinToken(d, r));
        s.route("/api/weixin/userinfo", r -> weixinUser(d, r));
        s.route("/api/area/list", r -> new JSONObject().put("list", d.array("accounts", "areas")));
        s.route("/api/hangye/list", r -> new JSONObject().put("list", d.array("accounts", "industries")));
    }

    // ---- api/user: the mobile + password system ----

    private static JSONObject status(int code) throws Exception {
        return new JSONObject().put("statusCode", code);
    }

    private Object userLogin(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("mobile"), password = r.get("password");
        if (!Users.isMobile(mobile) || password.length() < 6) return status(12);
        JSONObject user = Users.byMobile(d, mobile);
        if (user == null) return status(10);
        return status(password.equals(user.optString("password")) ? 20 : 21);
    }

    private Object userRegister(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("mobile"), password = r.get("password");
        if (mobile.isEmpty() || password.isEmpty()) return status(32);
        if (Users.byMobile(d, mobile) != null) return status(11);
        if (!Users.useSmsCode(d, mobile, r.get("smscode"))) return status(33);
        if (!Users.isMobile(mobile) || password.length() < 6 || r.get("name").trim().isEmpty()) return status(31);
        JSONObject user = new JSONObject().put("mobile", mobile).put("password", password)
                .put("name", r.get("name").trim()).put("gender", "1").put("birthDay", "").put("loginType", "1");
        profile(user, r);
        Users.all(d).put(user);
        return status(30);
    }

    private Object userEdit(Data d, StubServer.Request r) throws Exception {
        JSONObject user = Users.byMobile(d, r.get("mobile"));
        if (user == null || r.get("name").trim().isEmpty()) return status(61);
        user.put("name", r.get("name").trim());
        profile(user, r);
        return status(60);
    }

    /** sheng, shi, hangye as given (decimal ids). */
    private static void profile(JSONObject user, StubServer.Request r) throws Exception {
        for (String key : new String[] {"sheng", "shi", "hangye"}) {
            if (r.getInt(key, -1) >= 0) user.put(key, String.valueOf(r.getInt(key, -1)));
        }
    }

    private Object userChangePwd(Data d, StubServer.Request r) throws Exception {
        String oldPwd = r.get("pwdOld"), newPwd = r.get("pwdNew");
        if (oldPwd.isEmpty() || newPwd.isEmpty()) return status(43);
        if (newPwd.length() < 6) return status(44);
        JSONObject user = Users.byMobile(d, r.get("mobile"));
        if (user == null) return status(41);
        if (!oldPwd.equals(user.optString("password"))) return status(42);
        user.put("password", newPwd);
        return status(40);
    }

    private Object userFindPwd(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("mobile"), newPwd = r.get("pwdNew");
        JSONObject user = Users.byMobile(d, mobile);
        if (user == null) return status(10);
        if (newPwd.length() < 6) return status(81);
        if (!Users.useSmsCode(d, mobile, r.get("smscode"))) return status(82);
        user.put("password", newPwd);
        return status(80);
    }

    private Object userInfo(Data d, StubServer.Request r) throws Exception {
        JSONObject user = Users.byMobile(d, r.get("mobile"));
        if (user == null) return status(71);
        return status(70).put("userInfo", new JSONObject().put("name", user.optString("name"))
                .put("hangye", user.optString("hangye")).put("sheng", user.optString("sheng"))
                .put("shi", user.optString("shi")));
    }

    private Object userSms(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("mobile");
        if (!Users.isMobile(mobile)) return status(12);
        String code = Users.sendSmsCode(d, mobile);
        if ("later".equals(code)) return status(53);
        if ("limited".equals(code)) return status(52);
        return status(50);
    }

    // ---- api/account: the account system of UserUtil ----

    private static JSONObject refused(String message) throws Exception {
        return new JSONObject().put("result", false).put("message", message);
    }

    /** The account as UserUtil reads it; the password is never sent back. */
    private static JSONObject account(JSONObject user, String cookie) throws Exception {
        boolean phoneAccount = "1".equals(user.optString("loginType", "1"));
        return new JSONObject().put("result", true).put("message", "")
                .put("mpno", user.optString("mobile")).put("cookie", cookie)
                .put("nickname", user.optString("name")).put("gender", user.optString("gender"))
                .put("birthDay", user.optString("birthDay")).put("headurl", user.optString("headurl"))
                .put("phone", phoneAccount ? user.optString("mobile") : "");
    }

    private Object accountLogin(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("telephone").trim(), password = r.get("password");
        if (mobile.isEmpty() || password.isEmpty()) return refused("请输入手机号和密码");
        JSONObject user = Users.byMobile(d, mobile);
        if (user == null || !"1".equals(user.optString("loginType", "1"))) return refused("该手机号未注册");
        if (!password.equals(user.optString("password"))) return refused("密码错误");
        return account(user, Users.newCookie(d, user));
    }

    private Object accountRegister(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("telephone").trim(), password = r.get("password");
        if (!Users.isMobile(mobile)) return refused("手机号格式不正确");
        if (Users.byMobile(d, mobile) != null) return refused("该手机号已注册");
        if (password.length() < 6) return refused("密码至少6位");
        if (!Users.useSmsCode(d, mobile, r.get("verifyCode").trim())) return refused("验证码错误或已过期");
        String name = r.get("username").trim();
        JSONObject user = new JSONObject().put("mobile", mobile).put("password", password)
                .put("name", name.isEmpty() ? mobile : name).put("gender", "1").put("birthDay", "")
                .put("sheng", "").put("shi", "").put("hangye", "").put("loginType", "1");
        Users.all(d).put(user);
        return account(user, Users.newCookie(d, user));
    }

    /** QQ ("2") or WeChat ("3"): the account of the openid, made at its first login. */
    private Object thirdLogin(Data d, StubServer.Request r) throws Exception {
        String openid = r.get("openid"), type = r.get("loginType");
        if (openid.isEmpty() || !("2".equals(type) || "3".equals(type))) return refused("登录信息不完整");
        JSONObject user = Users.byMobile(d, openid);
        if (user == null) {
            user = new JSONObject().put("mobile", openid).put("password", "").put("openid", openid)
                    .put("loginType", type).put("birthDay", "").put("sheng", "").put("shi", "").put("hangye", "");
            Users.all(d).put(user);
        }
        // The profile follows the QQ/WeChat one at each login; QQ names gender "男"/"女".
        String gender = r.get("gender");
        user.put("name", r.get("nickname")).put("headurl", r.get("headurl"))
                .put("gender", "女".equals(gender) || "0".equals(gender) ? "0" : "1");
        return account(user, Users.newCookie(d, user));
    }

    // ---- api/weixin: WeChat's OAuth exchange ----

    private Object weixinToken(Data d, StubServer.Request r) throws Exception {
        // The appid, secret and grant_type parameters are not read here, while WeChat's
        // sns/oauth2/access_token rejects a request whose app id or secret is wrong.
        JSONObject grant = Data.find(d.array("accounts", "weixin"), "code", r.get("code"));
        if (grant == null || r.get("code").isEmpty() || grant.optBoolean("used")) {
            return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
        }
        grant.put("used", true);
        // WeChat's own answer also carries refresh_token and scope, which are left out here.
        return new JSONObject().put("access_token", grant.optString("access_token"))
                .put("openid", grant.optString("openid")).put("expires_in", 7200);
    }

    private Object weixinUser(Data d, StubServer.Request r) throws Exception {
        JSONObject grant = Data.find(d.array("accounts", "weixin"), "access_token", r.get("access_token"));
        if (grant == null || r.get("access_token").isEmpty() || !grant.optString("openid").equals(r.get("openid"))) {
            return new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential");
        }
        JSONObject info = new JSONObject();
        // Only these keys are copied. WeChat's sns/userinfo also returns country and privilege,
        // and it can return unionid.
        for (String key : new String[] {"openid", "nickname", "headimgurl", "province", "city", "sex"}) {
            info.put(key, grant.opt(key));
        }
        return info;
    }
}

/*
 * The replacement server's reading endpoints (part of the replacement for the app's own server):
 * comments on items (CommentTask) and coins (GetCoinTask), from stubdata/reading.json and the
 * accounts of Users. Media detail and pictures are NewsApi's.
 *
 *   /api/comment_list   mediaId, pageIndex (from 0), pageSize, mobile -> {code, list, total}, newest first;
 *                       each {id, content, userName, assistCount, assisted (by mobile)}
 *   /api/comment_my     pageIndex, pageSize, mobile -> the same for mobile's own comments (code 0 for
 *                       an unknown mobile)
 *   /api/comment_add    userName, content, mobile, mediaId -> {code}; refused for an unknown mobile, an
 *                       empty or too long text, no mediaId; a stored comment adds 1 to the item's
 *                       commentCount (news data)
 *   /api/comment_assist mobile, commentId -> {code}; refused for an unknown mobile or comment, one's own
 *                       comment, and a second like by the same mobile
 *   /api/coin_qiandao   cookie -> {success, fubi, balance | failCode, msg}: the day's sign-in, once per
 *                       account per day; coins by coinRules (more for each day in a row, up to a cap)
 *   /api/coin_share     cookie -> the same for a completed share: coinRules.share coins for the first
 *                       coinRules.sharePerDay shares of a day, then failCode 3
 * failCode 1: no signed-in account for the cookie; 2: signed in already today.
 */
package stubserver;

import java.time.LocalDate;
import java.time.ZoneId;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadingApi {
    static final int MAX_COMMENT = 300;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    public void register(StubServer s) {
        Data d = s.data;
        s.route("/api/comment_list", r -> list(d, r, false));
        s.route("/api/comment_my", r -> list(d, r, true));
        s.route("/api/comment_add", r -> add(d, r));
        s.route("/api/comment_assist", r -> assist(d, r));
        s.route("/api/coin_qiandao", r -> coin(d, r.get("cookie"), true));
        s.route("/api/coin_share", r -> coin(d, r.get("cookie"), false));
    }

    static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    static JSONObject list(Data d, StubServer.Request r, boolean mine) throws Exception {
        String mobile = r.get("mobile");
        if (mine && Users.byMobile(d, mobile) == null) return fail("not logged in");
        String key = mine ? "mobile" : "mediaId";
        String value = mine ? mobile : r.get("mediaId");
        if (value.isEmpty()) return fail("no mediaId");
        int size = Math.max(1, r.getInt("pageSize", 50));
        int from = Math.max(0, r.getInt("pageIndex", 0)) * size;
        JSONArray all = d.array("reading", "comments");
        JSONArray page = new JSONArray();
        int total = 0;
        for (int i = all.length() - 1; i >= 0; i--) { // kept oldest first; answered newest first
            JSONObject c = all.getJSONObject(i);
            if (!value.equals(c.optString(key))) continue;
            if (total >= from && total < from + size) {
                JSONArray by = c.getJSONArray("assistedBy");
                page.put(new JSONObject().put("id", c.getString("id")).put("content", c.getString("content"))
                        .put("userName", c.getString("userName")).put("assistCount", by.length())
                        .put("assisted", contains(by, mobile)));
            }
            total++;
        }
        return new JSONObject().put("code", 1).put("total", total).put("list", page);
    }

    static JSONObject add(Data d, StubServer.Request r) throws Exception {
        JSONObject user = Users.byMobile(d, r.get("mobile"));
        String content = r.get("content").trim();
        if (user == null) return fail("not logged in");
        if (content.isEmpty() || content.length() > MAX_COMMENT) return fail("empty or too long");
        if (r.get("mediaId").isEmpty()) return fail("no mediaId");
        JSONObject file = d.file("reading");
        int next = file.optInt("nextCommentId", 1);
        file.put("nextCommentId", next + 1);
        String name = r.get("userName").isEmpty() ? user.optString("name") : r.get("userName");
        JSONObject c = new JSONObject().put("id", "c" + next).put("mediaId", r.get("mediaId"))
                .put("mobile", user.getString("mobile")).put("userName", name).put("content", content)
                .put("time", System.currentTimeMillis() / 1000).put("assistedBy", new JSONArray());
        file.getJSONArray("comments").put(c);
        JSONObject m = Data.find(d.array("news", "media"), "id", r.get("mediaId"));
        if (m != null) m.put("commentCount", m.optInt("commentCount") + 1);
        return new JSONObject().put("code", 1).put("id", c.getString("id"));
    }

    static JSONObject assist(Data d, StubServer.Request r) throws Exception {
        String mobile = r.get("mobile");
        if (Users.byMobile(d, mobile) == null) return fail("not logged in");
        JSONObject c = Data.find(d.array("reading", "comments"), "id", r.get("commentId"));
        if (c == null) return fail("no such comment");
        if (mobile.equals(c.optString("mobile"))) return fail("own comment");
        JSONArray by = c.getJSONArray("assistedBy");
        if (contains(by, mobile)) return fail("liked already");
        by.put(mobile);
        return new JSONObject().put("code", 1).put("id", c.getString("id")).put("assistCount", by.length());
    }

    static JSONObject coin(Data d, String cookie, boolean qiandao) throws Exception {
        JSONObject user = Users.byCookie(d, cookie);
        if (user == null) return coinFail(1, "请先登录");
        JSONObject rules = d.file("reading").getJSONObject("coinRules");
        JSONObject all = d.file("reading").getJSONObject("coins");
        String mobile = user.getString("mobile");
        if (!all.has(mobile)) all.put(mobile, new JSONObject().put("balance", 0));
        JSONObject account = all.getJSONObject(mobile);
        LocalDate today = LocalDate.now(ZONE);
        int fubi;
        if (qiandao) {
            String last = account.optString("lastQiandao");
            if (today.toString().equals(last)) return coinFail(2, "今天已经签到过了");
            int streak = today.minusDays(1).toString().equals(last) ? account.optInt("streak") + 1 : 1;
            fubi = Math.min(rules.getInt("qiandao") + (streak - 1) * rules.getInt("qiandaoStep"),
                    rules.getInt("qiandaoMax"));
            account.put("lastQiandao", today.toString()).put("streak", streak);
        } else {
            int shares = today.toString().equals(account.optString("shareDay")) ? account.optInt("shares") : 0;
            if (shares >= rules.getInt("sharePerDay")) return coinFail(3, "今天的分享奖励已领完");
            fubi = rules.getInt("share");
            account.put("shareDay", today.toString()).put("shares", shares + 1);
        }
        account.put("balance", account.optInt("balance") + fubi);
        return new JSONObject().put("success", true).put("fubi", fubi).put("balance", account.getInt("balance"));
    }

    static JSONObject coinFail(int code, String msg) throws Exception {
        return new JSONObject().put("success", false).put("failCode", code).put("msg", msg);
    }

    static boolean contains(JSONArray a, String v) throws Exception {
        for (int i = 0; i < a.length(); i++) if (v.equals(a.optString(i))) return true;
        return false;
    }
}

/*
 * The micro-live part of the replacement server (part of the replacement for the app's own
 * server). Data: stubdata/welive.json
 *   "sections"  the sections a live is published under {_id, name, icon};
 *   "featured"  the home's featured section {title, icon}: the lives with chatjoin true
 *               (WeLiveBean: chatjoin 是否收到推荐, "recommended");
 *   "lives"     the lives, with the WeLiveBean keys;
 *   "reporters" reporter authorisations {_id, mpno, status (2 approved), name, ...};
 *   "signs"     reporter sign-ins {mpno, address, longitude, latitude, city, time}.
 * Accounts and login cookies come from Users.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers five routes on StubServer that read and write the "welive" data file. lives drops
 * lives whose show is "0" and orders the rest newest first, by starttime or else createtime. It
 * then groups them into the featured section (chatjoin true), then the configured sections, then
 * any other column names in first-seen order, and leaves out empty sections. save and sign check
 * the caller first (a signed-in account, or an approved reporter record) and answer a failure as
 * code 0 with a message. save creates a live or updates it in place, and sign allows one sign-in
 * per local calendar day.
 */
public class WeliveApi {
    static final int AUTH_APPROVED = 2;

    public void register(StubServer s) {
        Data data = s.data;
        s.route("/api/welive/lives", req -> lives(data));
        s.route("/api/welive/sections", req -> StubServer.ok().put("list", data.array("welive", "sections")));
        s.route("/api/welive/save", req -> save(data, req));
        s.route("/api/welive/auth", req -> auth(data, req.get("mpno")));
        s.route("/api/welive/sign", req -> sign(data, req));
    }

    /**
     * The home's sections: the featured one (hometype "0") with the recommended lives, then one
     * per publish section, then one per custom column name; public lives only, newest first,
     * empty sections left out.
     */
    static JSONObject lives(Data data) throws Exception {
        List<JSONObject> visible = new ArrayList<>();
        JSONArray all = data.array("welive", "lives");
        for (int i = 0; i < all.length(); i++) {
            JSONObject live = all.getJSONObject(i);
            if (!"0".equals(live.optString("show"))) visible.add(live);
        }
        visible.sort((a, b) -> Long.compare(time(b), time(a)));

        JSONObject featuredInfo = data.file("welive").getJSONObject("featured");
        JSONObject featured = section(featuredInfo.optString("title"), featuredInfo.optString("icon"), "0");
        Map<String, JSONObject> byName = new LinkedHashMap<>();
        JSONArray sections = data.array("welive", "sections");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject s = sections.getJSONObject(i);
            byName.put(s.optString("name"), section(s.optString("name"), s.optString("icon"), "1"));
        }
        for (JSONObject live : visible) {
            if (live.optBoolean("chatjoin")) {
                featured.getJSONArray("mediaLiveBeans").put(live);
                continue;
            }
            String name = live.optString("columns_name");
            if (!byName.containsKey(name)) byName.put(name, section(name, "", "1"));
            byName.get(name).getJSONArray("mediaLiveBeans").put(live);
        }
        JSONArray list = new JSONArray();
        if (featured.getJSONArray("mediaLiveBeans").length() > 0) list.put(featured);
        for (JSONObject s : byName.values()) {
            if (s.getJSONArray("mediaLiveBeans").length() > 0) list.put(s);
        }
        return StubServer.ok().put("list", list);
    }

    /**
     * Saves a live of the signed-in user (mpno + cookie): a new one without _id, else the user's
     * own live with that _id. Needs a title and a column name.
     */
    static JSONObject save(Data data, StubServer.Request req) throws Exception {
        JSONObject user = Users.signedIn(data, req.get("mpno"), req.get("cookie"));
        if (user == null) return fail("请先登录");
        if (req.get("title").trim().isEmpty() || req.get("columns_name").trim().isEmpty()) {
            return fail("标题和栏目不能为空");
        }
        JSONArray all = data.array("welive", "lives");
        JSONObject live;
        long now = System.currentTimeMillis();
        if (req.get("_id").isEmpty()) {
            live = new JSONObject().put("_id", "wl" + now + all.length()).put("createtime", now)
                    .put("user_mpno", user.optString("mobile")).put("user_nickname", user.optString("name"))
                    .put("chatjoin", false);
            all.put(live);
        } else {
            live = Data.find(all, "_id", req.get("_id"));
            if (live == null) return fail("直播不存在");
            if (!live.optString("user_mpno").equals(user.optString("mobile"))) return fail("不能修改他人的直播");
        }
        int type = req.getInt("type", live.optInt("type", 2));
        live.put("title", req.get("title")).put("desc", req.get("desc"))
                .put("columns_name", req.get("columns_name")).put("columns_type", req.getInt("columns_type", 0))
                .put("type", type).put("show", "0".equals(req.get("show")) ? "0" : "1")
                .put("location_address", req.get("location_address"));
        long start = req.params.containsKey("starttime") ? Long.parseLong(req.get("starttime")) : 0;
        if (start > 0) live.put("starttime", start);
        for (String key : new String[] {"location_lat", "location_lon", "location_city"}) {
            if (req.params.containsKey(key)) live.put(key, req.get(key));
        }
        // a live on air gets its stream id; a reservation has none until it starts
        if (type == 0 && live.optString("wlid").isEmpty()) live.put("wlid", live.getString("_id"));
        return StubServer.ok().put("data", live);
    }

    static JSONObject auth(Data data, String mpno) throws Exception {
        JSONObject rec = Data.find(data.array("welive", "reporters"), "mpno", mpno);
        return rec == null ? fail("未申请记者认证") : StubServer.ok().put("data", rec);
    }

    /** Signs an approved reporter in at a place, once a day. */
    static JSONObject sign(Data data, StubServer.Request req) throws Exception {
        String mpno = req.get("mpno");
        JSONObject rec = Data.find(data.array("welive", "reporters"), "mpno", mpno);
        if (rec == null || rec.optInt("status") != AUTH_APPROVED) return fail("未通过记者认证");
        try {
            Double.parseDouble(req.get("latitude"));
            Double.parseDouble(req.get("longitude"));
        } catch (NumberFormatException e) {
            return fail("位置无效");
        }
        JSONArray signs = data.array("welive", "signs");
        long today = dayStart();
        for (int i = 0; i < signs.length(); i++) {
            JSONObject s = signs.getJSONObject(i);
            if (mpno.equals(s.optString("mpno")) && s.optLong("time") >= today) return fail("今天已签到");
        }
        signs.put(new JSONObject().put("mpno", mpno).put("address", req.get("address"))
                .put("longitude", req.get("longitude")).put("latitude", req.get("latitude"))
                .put("city", req.get("city")).put("time", System.currentTimeMillis()));
        return StubServer.ok();
    }

    private static JSONObject section(String title, String icon, String hometype) throws Exception {
        return new JSONObject().put("title", title).put("icon", icon).put("hometype", hometype)
                .put("mediaLiveBeans", new JSONArray());
    }

    private static long time(JSONObject live) {
        long start = live.optLong("starttime");
        return start > 0 ? start : live.optLong("createtime");
    }

    private static long dayStart() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }
}

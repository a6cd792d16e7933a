/*
 * The app shell's part of the replacement server (part of the replacement for the app's own
 * server): the drawer menu (MenuUtil.get), the platform config that ActivityMain.initUrl applies
 * and the upgrade check of UpgradeService. Data: stubdata/shell.json "menu" {cid, name, icon, pics,
 * url, pid, position, menutype, listtype, upstatus, commentstatus, adstatus, sort, status},
 * "config" {key, val}, "versions" {version, desc, url} and "terminals" (the last check of each
 * terminal id). "{server}" in a value stands for this server's address.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShellApi {

    static final String[] MENU_FIELDS = {"cid", "name", "icon", "pics", "url", "pid", "position", "menutype",
            "listtype", "upstatus", "commentstatus", "adstatus"};

    public void register(StubServer s) {
        Data data = s.data;
        s.route("/api/get_menu", req -> menu(data));
        s.route("/api/init_config", req -> config(data));
        s.route("/api/upgrade", req -> upgrade(data, req.get("id"), req.get("mac"), req.get("hard_ver"),
                req.get("soft_ver")));
    }

    /** The shown menu items (status 1) in sort order; code 0 when none is shown. */
    static JSONObject menu(Data data) throws Exception {
        JSONArray all = data.array("shell", "menu");
        java.util.List<JSONObject> shown = new java.util.ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.getJSONObject(i);
            if (m.optInt("status", 1) == 1) shown.add(m);
        }
        shown.sort((a, b) -> Integer.compare(a.optInt("sort"), b.optInt("sort")));
        JSONArray list = new JSONArray();
        for (JSONObject m : shown) {
            JSONObject item = new JSONObject();
            for (String f : MENU_FIELDS) {
                if (m.has(f)) item.put(f, m.get(f) instanceof String ? expand(m.getString(f)) : m.get(f));
            }
            list.put(item);
        }
        return new JSONObject().put("code", list.length() > 0 ? 1 : 0).put("list", list);
    }

    /** Every config entry with a value; code 0 when there is none. */
    static JSONObject config(Data data) throws Exception {
        JSONArray all = data.array("shell", "config");
        JSONArray list = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (!c.optString("val").isEmpty()) {
                list.put(new JSONObject().put("key", c.getString("key")).put("val", expand(c.getString("val"))));
            }
        }
        return new JSONObject().put("code", list.length() > 0 ? 1 : 0).put("list", list);
    }

    /**
     * Whether a newer version than soft_ver exists: upgrade 1 with the newest version, its download
     * url and description, else upgrade 0. The terminal's report is kept under its id.
     */
    static JSONObject upgrade(Data data, String id, String mac, String hardVer, String softVer) throws Exception {
        if (softVer.isEmpty()) return new JSONObject().put("code", 0).put("msg", "soft_ver missing");
        if (!id.isEmpty()) {
            data.file("shell").getJSONObject("terminals").put(id,
                    new JSONObject().put("mac", mac).put("hard_ver", hardVer).put("soft_ver", softVer));
        }
        JSONArray versions = data.array("shell", "versions");
        JSONObject newest = null;
        for (int i = 0; i < versions.length(); i++) {
            JSONObject v = versions.getJSONObject(i);
            if (newest == null || compare(v.getString("version"), newest.getString("version")) > 0) newest = v;
        }
        JSONObject answer = new JSONObject().put("code", 1);
        if (newest != null && compare(newest.getString("version"), softVer) > 0) {
            return answer.put("upgrade", 1).put("version", newest.getString("version"))
                    .put("url", expand(newest.optString("url"))).put("desc", newest.optString("desc"));
        }
        return answer.put("upgrade", 0).put("version", softVer);
    }

    /** Compares dotted version numbers part by part ("1.10" > "1.9"); a missing part counts 0. */
    static int compare(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? number(x[i]) : 0, q = i < y.length ? number(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String expand(String value) throws Exception {
        return value.replace("{server}", "127.0.0.1:" + StubServer.appPort());
    }
}

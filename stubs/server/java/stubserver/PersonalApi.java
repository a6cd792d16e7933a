/*
 * The personal centre's part of the replacement server (part of the replacement for the app's own
 * server): the server-side favourites of a user (MediaUtil.getCollects / deleteCollectOne /
 * deleteCollectAll) and a user's uploads (UploadUtil). Data: stubdata/personal.json "collects" {collectId, mpno, media} and "uploads"
 * {_id, mpno, type, title, content, pic}; accounts and cookies from Users (the profile of a
 * cookie, UserUtil.loadUserInfo, is AccountsApi's /api/account/info).
 */
package stubserver;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalApi {

    public void register(StubServer s) {
        Data data = s.data;
        s.route("/api/collects", req -> collects(data, req.get("mpno")));
        s.route("/api/collects_delete", req -> deleteCollect(data, req.get("id"), req.get("cookie")));
        s.route("/api/collects_delete_all", req -> deleteCollects(data, req.get("mpno"), req.get("cookie")));
        s.route("/api/uploads", req -> uploads(data, req.get("mpno")));
        s.route("/api/uploads_delete", req -> deleteUploads(data, req.get("ids"), req.get("mpno"), req.get("cookie")));
    }

    /** The media items mpno has collected, each with its collectId; newest collect first. */
    static JSONObject collects(Data data, String mpno) throws Exception {
        if (Users.byMobile(data, mpno) == null) return fail("用户不存在");
        JSONArray all = data.array("personal", "collects");
        JSONArray list = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject c = all.getJSONObject(i);
            if (mpno.equals(c.optString("mpno"))) {
                list.put(new JSONObject(c.getJSONObject("media").toString()).put("collectId", c.optString("collectId")));
            }
        }
        return ok().put("list", list);
    }

    /** Deletes one collect of the cookie's account; another user's collect is refused. */
    static JSONObject deleteCollect(Data data, String collectId, String cookie) throws Exception {
        JSONObject user = Users.byCookie(data, cookie);
        if (user == null) return fail("请先登录");
        JSONArray all = data.array("personal", "collects");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            if (c.optString("collectId").equals(collectId) && c.optString("mpno").equals(user.optString("mobile"))) {
                all.remove(i);
                return ok();
            }
        }
        return fail("收藏不存在");
    }

    /** Deletes every collect of mpno, when cookie is mpno's login. */
    static JSONObject deleteCollects(Data data, String mpno, String cookie) throws Exception {
        if (Users.signedIn(data, mpno, cookie) == null) return fail("请先登录");
        int removed = removeWhere(data.array("personal", "collects"), mpno, null);
        return ok().put("deleted", removed);
    }

    /** The uploads of mpno, newest first. */
    static JSONObject uploads(Data data, String mpno) throws Exception {
        if (Users.byMobile(data, mpno) == null) return fail("用户不存在");
        JSONArray all = data.array("personal", "uploads");
        JSONArray list = new JSONArray();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject u = all.getJSONObject(i);
            if (mpno.equals(u.optString("mpno"))) list.put(u);
        }
        return ok().put("list", list);
    }

    /** Deletes mpno's uploads among the comma-separated ids; fails when none of them is mpno's. */
    static JSONObject deleteUploads(Data data, String ids, String mpno, String cookie) throws Exception {
        if (Users.signedIn(data, mpno, cookie) == null) return fail("请先登录");
        Set<String> wanted = new HashSet<>(Arrays.asList(ids.split(",")));
        int removed = removeWhere(data.array("personal", "uploads"), mpno, wanted);
        return removed == 0 ? fail("没有可删除的内容") : ok().put("deleted", removed);
    }

    /** Removes mpno's entries (all, or those whose collectId/_id is in ids); answers how many. */
    private static int removeWhere(JSONArray array, String mpno, Set<String> ids) throws Exception {
        int removed = 0;
        for (int i = array.length() - 1; i >= 0; i--) {
            JSONObject o = array.getJSONObject(i);
            String id = o.has("_id") ? o.optString("_id") : o.optString("collectId");
            if (mpno.equals(o.optString("mpno")) && (ids == null || ids.contains(id))) {
                array.remove(i);
                removed++;
            }
        }
        return removed;
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 1);
    }

    private static JSONObject fail(String msg) throws Exception {
        return new JSONObject().put("code", 0).put("msg", msg);
    }
}

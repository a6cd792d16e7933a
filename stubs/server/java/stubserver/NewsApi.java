/*
 * News area of the replacement server (stubdata/news.json): the column tree and the media items.
 *   /api/column_list    -> {code, list:[{id, pid, title, type, position, pic}]} in position order
 *   /api/media_list     columnId, [hangyeId], [areaId], [keyword], [tag], pageIndex (from 0), pageSize
 *                       -> {code, pageIndex, pageSize, total, list}: the column's and its sub-columns'
 *                       items, newest first; hangyeId/areaId/keyword (in the title)/tag filter them
 *   /api/media_slides   columnId, [hangyeId], [areaId] -> the same shape: the items marked "slide"
 *   /api/topic_list     topicId, pageIndex, pageSize -> the same shape: the items of a topic
 *   /api/media_detail   id, [mobile] -> {code, media} with "pics" (gallery) and "url"; counts a click;
 *                       {code:0} (404) for an unknown id
 *   /news/page          id -> the article's HTML page (the "url" of an article)
 * Lists leave out "pics" and "content"; "{server}" in the data stands for this server's address.
 */
package stubserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsApi {

    public void register(StubServer s) {
        Data d = s.data;
        s.route("/api/column_list", r -> columns(d));
        s.route("/api/media_list", r -> page(r, select(d, r, false)));
        s.route("/api/media_slides", r -> page(r, select(d, r, true)));
        s.route("/api/topic_list", r -> page(r, topic(d, r.get("topicId"))));
        s.route("/api/media_detail", r -> detail(d, r.get("id")));
        s.route("/news/page", r -> html(d, r.get("id")));
    }

    private static String server() throws Exception {
        return "127.0.0.1:" + StubServer.appPort();
    }

    private static JSONObject columns(Data d) throws Exception {
        JSONArray all = d.array("news", "columns");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) list.add(all.getJSONObject(i));
        list.sort((a, b) -> a.optInt("position") - b.optInt("position"));
        JSONArray out = new JSONArray();
        for (JSONObject c : list) out.put(new JSONObject(c.toString().replace("{server}", server())));
        return new JSONObject().put("code", 1).put("list", out);
    }

    /** The column and all columns below it. */
    private static Set<Integer> subtree(Data d, int columnId) throws Exception {
        Set<Integer> ids = new HashSet<>();
        ids.add(columnId);
        JSONArray all = d.array("news", "columns");
        boolean grew = true;
        while (grew) {
            grew = false;
            for (int i = 0; i < all.length(); i++) {
                JSONObject c = all.getJSONObject(i);
                if (ids.contains(c.optInt("pid")) && ids.add(c.optInt("id"))) grew = true;
            }
        }
        return ids;
    }

    private static List<JSONObject> select(Data d, StubServer.Request r, boolean slides) throws Exception {
        Set<Integer> columns = subtree(d, r.getInt("columnId", -1));
        int hangye = r.getInt("hangyeId", -1);
        int area = r.getInt("areaId", -1);
        String keyword = r.get("keyword");
        String tag = r.get("tag");
        List<JSONObject> out = new ArrayList<>();
        JSONArray media = d.array("news", "media");
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            if (!columns.contains(m.optInt("columnId", -1))) continue;
            if (slides && !m.optBoolean("slide")) continue;
            if (hangye > -1 && m.optInt("hangyeId", -1) != hangye) continue;
            if (area > -1 && m.optInt("areaId", -1) != area) continue;
            if (!keyword.isEmpty() && !m.optString("title").contains(keyword)) continue;
            if (!tag.isEmpty() && !String.valueOf(m.optJSONArray("tags")).contains("\"" + tag + "\"")) continue;
            out.add(m);
        }
        return out;
    }

    private static List<JSONObject> topic(Data d, String topicId) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray media = d.array("news", "media");
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            if (!topicId.isEmpty() && topicId.equals(m.optString("topicId"))) out.add(m);
        }
        return out;
    }

    /** Newest first, then the page asked for; pageSize 0 (slides) means all. */
    private static JSONObject page(StubServer.Request r, List<JSONObject> items) throws Exception {
        items.sort((a, b) -> Long.compare(b.optLong("createTime"), a.optLong("createTime")));
        int pageIndex = Math.max(0, r.getInt("pageIndex", 0));
        int pageSize = r.getInt("pageSize", 0);
        int from = pageSize > 0 ? Math.min(items.size(), pageIndex * pageSize) : 0;
        int to = pageSize > 0 ? Math.min(items.size(), from + pageSize) : items.size();
        JSONArray list = new JSONArray();
        for (JSONObject m : items.subList(from, to)) {
            JSONObject o = item(m);
            o.remove("pics");
            o.remove("content");
            list.put(o);
        }
        return new JSONObject().put("code", 1).put("pageIndex", pageIndex).put("pageSize", pageSize)
                .put("total", items.size()).put("list", list);
    }

    private static JSONObject item(JSONObject m) throws Exception {
        return new JSONObject(m.toString().replace("{server}", server()));
    }

    private static Object detail(Data d, String id) throws Exception {
        JSONObject m = Data.find(d.array("news", "media"), "id", id);
        if (m == null) {
            return new StubServer.Reply(404, "application/json; charset=utf-8", "{\"code\":0,\"msg\":\"no such media\"}");
        }
        m.put("clickCount", m.optInt("clickCount") + 1);
        JSONObject o = item(m);
        o.remove("content");
        return new JSONObject().put("code", 1).put("media", o);
    }

    private static Object html(Data d, String id) throws Exception {
        JSONObject m = Data.find(d.array("news", "media"), "id", id);
        if (m == null) return new StubServer.Reply(404, "text/html; charset=utf-8", "<html><body>404</body></html>");
        String body = "<html><head><meta charset=\"utf-8\"><title>" + m.optString("title") + "</title></head><body><h2>"
                + m.optString("title") + "</h2>" + m.optString("content", "<p>" + m.optString("desc") + "</p>")
                + "</body></html>";
        return new StubServer.Reply(200, "text/html; charset=utf-8", body);
    }
}

/*
 * Replacement server, TV side (part of the replacement for the app's own server): the SDK media
 * list and detail of a column, the EPG of a channel, the columns' sync versions, and the SOAP
 * subscriber service (profile, subscriptions, recharge records), all from stubdata/tv.json.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TvApi {
    private static final String XML = "text/xml; charset=utf-8";
    private StubServer s;

    public void register(StubServer server) {
        s = server;
        s.route("/api/sdk_media_list", this::mediaList);
        s.route("/api/sdk_media_detail", this::mediaDetail);
        s.route("/api/sdk_epg", this::epg);
        s.route("/api/sdk_sync", req -> new JSONObject().put("code", 1).put("list", s.data.array("tv", "columns")));
        s.route("/api/sdk_soap", this::soap);
    }

    private static final String[] FILTERS = {"meta", "type", "area", "year", "actor", "director", "tag"};

    private Object mediaList(StubServer.Request req) throws Exception {
        int column = req.getInt("column_id", -1);
        String lang = req.get("lang");
        List<JSONObject> hits = new ArrayList<>();
        JSONArray media = s.data.array("tv", "media");
        for (int i = 0; i < media.length(); i++) {
            JSONObject m = media.getJSONObject(i);
            if (m.optInt("column_id") != column) continue;
            boolean keep = true;
            for (String f : FILTERS) {
                if (req.params.containsKey(f) && !req.get(f).equals(m.optString(f))) keep = false;
            }
            if (req.params.containsKey("keyword") && !title(m, lang).contains(req.get("keyword"))) keep = false;
            if (keep) hits.add(m);
        }
        int start = Math.max(0, req.getInt("start", 0));
        int count = Math.max(0, req.getInt("count", 20));
        JSONArray list = new JSONArray();
        for (int i = start; i < hits.size() && i < start + count; i++) {
            JSONObject m = hits.get(i);
            list.put(new JSONObject().put("id", m.getString("id")).put("column_id", column)
                    .put("title", title(m, lang)).put("meta", m.optInt("meta")).put("price", m.optInt("price")));
        }
        return StubServer.ok().put("total", hits.size()).put("list", list);
    }

    private Object mediaDetail(StubServer.Request req) throws Exception {
        JSONObject m = Data.find(s.data.array("tv", "media"), "id", req.get("id"));
        if (m == null || m.optInt("column_id") != req.getInt("column_id", -1))
            return new StubServer.Reply(404, "application/json", "{\"code\":0,\"msg\":\"no such media\"}");
        String terminal = req.get("terminal_type");
        List<JSONObject> urls = new ArrayList<>();
        JSONArray all = m.optJSONArray("urls");
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject u = all.getJSONObject(i);
            if (!u.has("terminal") || u.optString("terminal").equals(terminal)) urls.add(u);
        }
        int start = Math.max(0, req.getInt("start", 0));
        int count = Math.max(0, req.getInt("count", 100));
        JSONArray window = new JSONArray();
        for (int i = start; i < urls.size() && i < start + count; i++) window.put(urls.get(i));
        JSONObject detail = new JSONObject().put("id", m.getString("id")).put("column_id", m.optInt("column_id"))
                .put("title", title(m, req.get("lang"))).put("meta", m.optInt("meta"))
                .put("price", m.optInt("price")).put("url_total", urls.size()).put("urls", window);
        return StubServer.ok().put("media", detail);
    }

    private static String title(JSONObject m, String lang) {
        JSONObject t = m.optJSONObject("title");
        if (t == null) return m.optString("title");
        return t.has(lang) ? t.optString(lang) : t.optString("zh");
    }

    /** The channel's programmes from the one playing at utc on, in start order. */
    private Object epg(StubServer.Request req) throws Exception {
        JSONArray programmes = s.data.file("tv").getJSONObject("epg").optJSONArray(req.get("media_id"));
        if (programmes == null)
            return new StubServer.Reply(404, "application/json", "{\"code\":0,\"msg\":\"no such channel\"}");
        long utc = Long.parseLong(req.get("utc").trim());
        List<JSONObject> hits = new ArrayList<>();
        for (int i = 0; i < programmes.length(); i++) {
            JSONObject p = programmes.getJSONObject(i);
            if (p.getLong("end") > utc) hits.add(p);
        }
        hits.sort((a, b) -> Long.compare(a.optLong("start"), b.optLong("start")));
        JSONArray list = new JSONArray();
        for (JSONObject p : hits) list.put(new JSONObject(p.toString()).put("media_id", req.get("media_id")));
        return StubServer.ok().put("list", list);
    }

    // ---- SOAP subscriber service ----

    private Object soap(StubServer.Request req) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element op;
        try {
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(req.body.getBytes(StandardCharsets.UTF_8)));
            Element body = (Element) doc.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
            op = firstElement(body);
        } catch (Exception e) {
            return fault("soap:Client", "not a SOAP request");
        }
        if (op == null) return fault("soap:Client", "no operation");
        String name = op.getLocalName();
        JSONObject user = Data.find(s.data.array("tv", "subscribers"), "user", text(op, "user"));
        long now = System.currentTimeMillis() / 1000;
        StringBuilder out = new StringBuilder();
        switch (name) {
            case "getUserInfo":
                if (user == null) {
                    out.append(el("statusCode", "404"));
                } else if (!"active".equals(user.optString("state"))) {
                    out.append(el("statusCode", "403"));   // account not opened yet
                } else {
                    out.append(el("statusCode", "200")).append("<profile>").append(el("user", user.optString("user")))
                            .append(el("name", user.optString("name"))).append(el("state", user.optString("state")))
                            .append(el("balance", user.optString("balance"))).append("</profile>");
                }
                break;
            case "getSubscribeList": {
                if (user == null) return fault("soap:Client", "unknown user");
                boolean validOnly = "1".equals(text(op, "flag"));
                JSONArray subs = user.getJSONArray("subscriptions");
                for (int i = 0; i < subs.length(); i++) {
                    JSONObject sub = subs.getJSONObject(i);
                    if (validOnly && (sub.getLong("start_time") > now || sub.getLong("end_time") <= now)) continue;
                    out.append("<subscribe>").append(el("service_id", sub.optString("service_id")))
                            .append(el("name", sub.optString("name"))).append(el("start_time", sub.optString("start_time")))
                            .append(el("end_time", sub.optString("end_time"))).append("</subscribe>");
                }
                break;
            }
            case "getAssetList": {
                if (user == null) return fault("soap:Client", "unknown user");
                long start, end;
                int page, size;
                try {
                    start = Long.parseLong(text(op, "start"));
                    end = Long.parseLong(text(op, "end"));
                    page = Integer.parseInt(text(op, "pageIndex"));
                    size = Integer.parseInt(text(op, "pageSize"));
                } catch (NumberFormatException e) {
                    return fault("soap:Client", "bad range");
                }
                List<JSONObject> hits = new ArrayList<>();
                JSONArray assets = user.getJSONArray("assets");
                for (int i = 0; i < assets.length(); i++) {
                    JSONObject a = assets.getJSONObject(i);
                    if (a.getLong("time") >= start && a.getLong("time") <= end) hits.add(a);
                }
                hits.sort((a, b) -> Long.compare(b.optLong("time"), a.optLong("time")));   // newest first
                out.append(el("total", String.valueOf(hits.size())));
                for (int i = Math.max(0, (page - 1) * size); i < hits.size() && i < page * size; i++) {
                    JSONObject a = hits.get(i);
                    out.append("<asset>").append(el("id", a.optString("id"))).append(el("amount", a.optString("amount")))
                            .append(el("time", a.optString("time"))).append(el("channel", a.optString("channel")))
                            .append("</asset>");
                }
                break;
            }
            default:
                return fault("soap:Client", "unknown operation " + name);
        }
        return new StubServer.Reply(200, XML, envelope("<" + name + "Response xmlns=\"" + op.getNamespaceURI() + "\">"
                + out + "</" + name + "Response>"));
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element) return (Element) n;
        return null;
    }

    private static String text(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && name.equals(n.getLocalName())) return n.getTextContent().trim();
        return "";
    }

    private static String el(String name, String value) {
        return "<" + name + ">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</" + name + ">";
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static StubServer.Reply fault(String code, String message) {
        return new StubServer.Reply(500, XML, envelope("<soap:Fault>" + el("faultcode", code)
                + el("faultstring", message) + "</soap:Fault>"));
    }
}

/*
 * The replacement server's in-memory data: each stubdata/NAME.json file, read once, then
 * changed by the requests (part of the replacement for the app's own server).
 */
package stubserver;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Data {
    private final Map<String, JSONObject> files = new HashMap<>();

    public synchronized JSONObject file(String name) {
        JSONObject json = files.get(name);
        if (json == null) {
            try (InputStream in = Data.class.getResourceAsStream("/stubdata/" + name + ".json")) {
                json = new JSONObject(new String(StubServer.readAll(in), StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new IllegalStateException("stubdata/" + name + ".json", e);
            }
            files.put(name, json);
        }
        return json;
    }

    public JSONArray array(String name, String key) {
        return file(name).optJSONArray(key);
    }

    /** The first object in the array whose field equals the value, or null. */
    public static JSONObject find(JSONArray array, String field, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && value.equals(o.optString(field))) return o;
        }
        return null;
    }
}

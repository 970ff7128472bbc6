/*
 * Copies the top-level entries of a JSON object into a new HashMap.
 */
package util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {

    /**
     * The object's keys and values as a map.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Nested objects and arrays stay JSONObject and JSONArray, and a JSON null becomes
            // JSONObject.NULL.
            map.put(key, object.get(key));
        }
        return map;
    }
}

package app.calendar.entity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Converts JSON objects to maps.
 */
public final class JsonMaps {

    private JsonMaps() {
    }

    /**
     * Returns the members of a flat JSON object as strings. JSON null members are mapped to null.
     */
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> result = new HashMap<>(object.length() * 2);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            result.put(key, object.isNull(key) ? null : object.optString(key));
        }
        return result;
    }
}

/*
 * Holds a string-keyed map and reads typed values from it by key. The map is either parsed from
 * JSON text or built from URI query parameters. Each getter looks up one key and returns the value
 * only when its runtime type fits; otherwise it returns null or the given default. The map is kept
 * as given and exposed through data and getData, so writes through either are seen by later getter
 * calls.
 */
package app.json;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.JsonUtils;

public class JsParams {
    public Map<String, Object> data;

    public JsParams(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * The argument's toString() text is what gets parsed, so a null argument is read as the text
     * {}.
     */
    public static JsParams fromObject(Object obj) {
        return parse(obj != null ? obj.toString() : "{}");
    }

    public static JsParams of(Object obj) {
        return fromObject(obj);
    }

    public static JsParams parse(String jsonStr) {
        return new JsParams(JsonUtils.parseMap(jsonStr));
    }

    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    /**
     * Returns the stored map itself, so writes to it change this object's data. A missing key or a
     * value of another type gives null.
     */
    public Map<String, Object> getMap(@NonNull String key) {
        if (data.isEmpty()) return null;
        Object obj = data.get(key);
        if (obj instanceof Map) {
            return ((Map) obj);
        }
        return null;
    }

    public String getString(@NonNull String key) {
        return getString(key, null);
    }

    /**
     * A new list is built on each call. A value that is not a List gives null, not an empty list.
     */
    public ArrayList<String> getStringList(@NonNull String key) {
        if (data.isEmpty()) return null;
        Object obj = data.get(key);
        if (obj instanceof List) {
            ArrayList<String> list = new ArrayList<>();
            for (Object o : (List) obj) {
                // Each non-null element is stored as its toString() text, so numbers and nested
                // values come back as strings; a null element stays null.
                list.add(o != null ? o.toString() : null);
            }
            return list;
        }
        return null;
    }

    /**
     * Every stored value is a String, the first one given for its name. For example, ?timeout=20
     * stores "20", and getInt("timeout", 15) then returns 15 because the value is not an Integer.
     */
    public static JsParams fromUri(Uri uri) {
        Map<String, Object> data = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            data.put(key, uri.getQueryParameter(key));
        }
        return new JsParams(data);
    }

    public List<Object> getArray(@NonNull String key) {
        if (data.isEmpty()) return null;
        Object obj = data.get(key);
        if (obj instanceof List) {
            return (List) obj;
        }
        return null;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public boolean getBoolean(@NonNull String key) {
        return getBoolean(key, false);
    }

    /**
     * Only a real Boolean counts; the text "true" or the number 1 gives defaultValue.
     */
    public boolean getBoolean(@NonNull String key, boolean defaultValue) {
        if (data.isEmpty()) return defaultValue;
        Object obj = data.get(key);
        if (obj != null && obj instanceof Boolean) {
            return (boolean) obj;
        }
        return defaultValue;
    }

    /**
     * A Long is narrowed to its low 32 bits, so 4294967297L gives 1. A Double, a String or any
     * other type gives defaultValue.
     */
    public int getInt(@NonNull String key, int defaultValue) {
        if (data.isEmpty()) return defaultValue;
        Object obj = data.get(key);
        if (obj != null) {
            if (obj instanceof Integer) {
                return (Integer)obj;
            }
            if (obj instanceof Long) {
                return Long.valueOf(obj.toString()).intValue();
            }
        }
        if (obj != null && obj instanceof Integer) {
            return (int) obj;
        }
        return defaultValue;
    }

    /**
     * Any Number is converted to long. Non-numeric values give the default.
     */
    public long getLong(@NonNull String key, long defaultValue) {
        if (data.isEmpty()) return defaultValue;
        Object obj = data.get(key);
        if (obj instanceof Number) {
            return ((Number) obj).longValue();
        }
        return defaultValue;
    }

    /**
     * A Double is rounded to the nearest float, and other Number types go through floatValue, so
     * an Integer 3 gives 3.0f. Non-numbers give defaultValue.
     */
    public float getFloat(@NonNull String key, float defaultValue) {
        if (data.isEmpty()) return defaultValue;
        Object obj = data.get(key);
        if (obj != null) {
            if (obj instanceof Float) {
                return (float)obj;
            }
            if (obj instanceof Double) {
                return Double.valueOf(obj.toString()).floatValue();
            }
            if (obj instanceof Number) {
                return ((Number) obj).floatValue();
            }
        }
        if (obj != null && obj instanceof Float) {
            return (float) obj;
        }
        return defaultValue;
    }

    /**
     * Any non-null value is returned as its toString() text, so an Integer 5 gives "5". Only a
     * missing key or a null value gives defaultValue.
     */
    public String getString(@NonNull String key, String defaultValue) {
        Object obj = data.get(key);
        return obj != null ? obj.toString() : defaultValue;
    }
}

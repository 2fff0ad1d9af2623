/*
 * Parses JSON object text into a Map<String, Object> through Gson with ObjectTypeAdapter. The
 * adapter reads the tree recursively and builds ArrayLists for arrays, LinkedTreeMaps for objects,
 * and Strings, Booleans and nulls for the rest. Numbers become Long when they are whole and within
 * long range, and Double otherwise. parseMap returns an empty HashMap for null or empty input or
 * any parse error. The adapter's write method is empty, so it serves only for reading.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class JsonUtils {
    
    public static Map<String, Object> parseMap(@Nullable String string) {
        Map<String, Object> map = new HashMap<>();

        // Empty input and parse errors both give an empty map, but the JSON text null reaches the
        // adapter's NULL case and yields null.
        if (TextUtils.isEmpty(string))
            return map;
        try {
            GsonBuilder builder = new GsonBuilder();
            // The adapter is registered for exactly the Map<String, Object> type; nested values
            // are read by its own recursive read calls, not by Gson.
            builder.registerTypeAdapter(new TypeToken<Map<String, Object>>() {}.getType(), new ObjectTypeAdapter());
            Gson gson = builder.create();
            map = gson.fromJson(string, new TypeToken<Map<String, Object>>() {}.getType());
        } catch (Exception ignored) {
        }

        return map;
    }

    public static class ObjectTypeAdapter extends TypeAdapter<Object> {
        @Override public Object read(JsonReader in) throws IOException {
            switch (in.peek()) {
                case BEGIN_ARRAY:
                    List<Object> list = new ArrayList<>();
                    in.beginArray();
                    while (in.hasNext()) {
                        list.add(read(in));
                    }
                    in.endArray();
                    return list;

                case BEGIN_OBJECT:
                    // LinkedTreeMap keeps keys in insertion order, so a nested object keeps its
                    // field order from the document.
                    Map<String, Object> map = new LinkedTreeMap<>();
                    in.beginObject();
                    while (in.hasNext()) {
                        map.put(in.nextName(), read(in));
                    }
                    in.endObject();
                    return map;

                case STRING:
                    return in.nextString();

                // Every number is first read as a double, then narrowed when possible. For
                // example, 3 becomes 3L, 3.5 stays 3.5, and 1e19 exceeds Long.MAX_VALUE and stays
                // a Double.
                case NUMBER:
                    /**
                     *改写数字的处理逻辑，将数字值分为整型与浮点型。
                     */
                    double dbNum = in.nextDouble();

                    // 数字超过long的最大值，返回浮点类型
                    if (dbNum > Long.MAX_VALUE) {
                        return dbNum;
                    }

                    // 判断数字是否为整数值
                    long lngNum = (long) dbNum;
                    // The value is whole only if truncating it to long and widening back leaves it
                    // unchanged.
                    if (dbNum == lngNum) {
                        return lngNum;
                    } else {
                        return dbNum;
                    }

                case BOOLEAN:
                    return in.nextBoolean();

                case NULL:
                    in.nextNull();
                    return null;

                default:
                    // Only tokens that cannot appear where a value is expected reach this branch.
                    throw new IllegalStateException();
            }
        }

        /**
         * Serializing through this adapter writes nothing.
         */
        @Override public void write(JsonWriter out, Object value) throws IOException {

        }
    }
}

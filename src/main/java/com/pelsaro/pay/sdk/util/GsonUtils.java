/*
 * Converts between objects, JSON strings, maps and lists through one lazily created Gson instance
 * shared by every method. Most methods return null for null or empty input instead of throwing,
 * and parse errors from Gson propagate to the caller. The object-to-map and object-to-list helpers
 * serialize the object first and then parse the JSON text back into the requested collection type.
 */
package com.pelsaro.pay.sdk.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * gson工具类（不处理异常）
 */
public class GsonUtils {

	/**
	 * Created on first use by initGson and reused afterwards by all conversions.
	 */
	public static Gson gson = null;

	public static void initGson() {
		if (gson == null) {
			gson = new Gson();
		}
	}

	/**
	 * 对象转Json
	 * 
	 * @param object
	 * @return
	 */
	public static String obj2Json(Object object) {
		// Returns an empty string rather than null, so chained calls such as json2Map then see
		// empty input and return null.
		if (object == null) {
			return "";
		}
		initGson();
		return gson.toJson(object);
	}

	/**
	 * 对象转Map
	 * 
	 * @param object
	 * @return
	 */
	public static HashMap<String, String> obj2Map(Object object) {
		HashMap<String, String> map = null;
		if (object == null) {
			return null;
		}
		String jsonString = obj2Json(object);
		map = json2Map(jsonString);
		return map;
	}

	/**
	 * json字符串转Map
	 * 
	 * @param jsonString
	 * @return
	 */
	public static HashMap<String, String> json2Map(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		initGson();
		// The type token asks for String values, so nested objects or arrays in the JSON do not
		// fit this map type.
		HashMap<String, String> map = gson.fromJson(jsonString, new TypeToken<HashMap<String, String>>() {
		}.getType());
		return map;
	}

	public static HashMap<String, Object> obj2Map2(Object object) {
		if (object == null) {
			return null;
		}
		String jsonString = obj2Json(object);
		// No initGson here; the shared instance is already set by the obj2Json call just above,
		// which only returns early for null, and that case has returned before this line.
		HashMap<String, Object> retMap = gson.fromJson(jsonString, new TypeToken<HashMap<String, Object>>() {
		}.getType());
		return retMap;
	}

	public static HashMap<String, ?> obj2Map3(Object object) {
		if (object == null) {
			return null;
		}
		String jsonString = obj2Json(object);
		// The wildcard value type leaves Gson to pick the value types, so callers cannot rely on
		// them being strings.
		HashMap<String, ?> retMap = gson.fromJson(jsonString, new TypeToken<HashMap<String, ?>>() {
		}.getType());
		return retMap;
	}

	/**
	 * 将JSON对象的每个值转为JSON字符串后重新组装
	 * 
	 * @param str
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unused")
	public static String obj2Map21(String str) throws Exception {
		if (str == null) {
			return null;
		}
		// Throws if the text is not a JSON object, which is why the method declares Exception.
		JSONObject jsonobj = new JSONObject(str);
		Iterator<?> it = jsonobj.keys();
		HashMap<String, String> hashMap = new HashMap<String, String>();
		while (it.hasNext()) {
			String key = it.next().toString();
			System.out.println(key + "===" + obj2Json(jsonobj.get(key).toString()));
			// Each value is turned to text and then serialized as a JSON string, so it gains
			// quotes and escapes: for {"a":1} the value "1" becomes "\"1\"", and the result is
			// {"a":"\"1\""}.
			hashMap.put(key, obj2Json(jsonobj.get(key).toString()));
		}
		initGson();
		String retMap = gson.toJson(hashMap);
		System.out.println(retMap);
		return retMap;

	}

	/**
	 * json字符串转List
	 * 
	 * @param jsonString
	 * @return
	 */
	public static List<?> json2List(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;

		}
		initGson();
		// The wildcard element type leaves element types to Gson, so callers must check or cast
		// each element.
		List<?> list = gson.fromJson(jsonString, new TypeToken<List<?>>() {
		}.getType());
		return list;
	}

	public static List<?> obj2List(Object object) {
		if (object == null) {
			return null;
		}
		List<?> list = null;
		String jsonString = obj2Json(object);
		list = json2List(jsonString);
		return list;
	}

	public static Object json2Obj(String jsonString, Class<?> cls) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;

		}
		initGson();
		// Returns a plain Object, so the caller must cast it to cls itself; an empty string gives
		// null here.
		Object obj = gson.fromJson(jsonString, cls);
		return obj;
	}

}

/*
 * Lenient readers over org.json. Missing or wrongly typed objects and arrays come back empty
 * instead of null, and scalars fall back to "", 0 or 0L, so calls can be chained without null
 * checks. fromJson maps text onto a class with one shared Gson.
 */
package com.telvivo.brw.util;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON读取工具:缺少的键返回空值,不抛出受检异常
 */
public class JSONUtil {
	private static final Gson gson = new Gson();

	public static JSONObject getJSONObject(JSONObject object, String key) {
		JSONObject value = object.optJSONObject(key);
		return value == null ? new JSONObject() : value;
	}

	public static JSONObject getJSONObject(JSONArray array, int index) {
		JSONObject value = array.optJSONObject(index);
		return value == null ? new JSONObject() : value;
	}

	public static JSONArray getJSONArray(JSONObject object, String key) {
		JSONArray value = object.optJSONArray(key);
		return value == null ? new JSONArray() : value;
	}

	public static String getString(JSONObject object, String key) {
		return object.optString(key, "");
	}

	public static int getInt(JSONObject object, String key) {
		// A missing key or text that is not a number gives 0, which cannot be told apart from a
		// real 0.
		return object.optInt(key);
	}

	public static long getLong(JSONObject object, String key) {
		return object.optLong(key);
	}

	public static <T> T fromJson(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}
}

/*
 * Static Gson wrappers that share two Gson instances, which are safe to reuse across threads. The
 * two read methods catch every exception and return null. createJsonObj instead returns an empty
 * JSONObject.
 */
package com.obritor.support.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

/**
 * Gson helpers. Reading a null, empty or malformed text gives null rather than an exception.
 */
public class JsonDeal {
	static final Gson gson = new Gson();
	static final Gson exposeGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

	public static JSONObject createJsonObj(String json) {
		try {
			return new JSONObject(json);
		} catch (Exception e) {
			// Null or malformed text yields an empty object rather than null, so callers can read
			// optional keys straight away.
			return new JSONObject();
		}
	}

	public static <T> T json2Object(String json, Class<T> c) {
		try {
			return gson.fromJson(json, c);
		} catch (Exception e) {
			return null;
		}
	}

	public static <T> T json2Object(String json, TypeToken<T> token) {
		try {
			return gson.fromJson(json, token.getType());
		} catch (Exception e) {
			return null;
		}
	}

	public static String object2Json(Object obj) {
		return gson.toJson(obj);
	}

	/** Only the fields marked @Expose. */
	public static String object_2Json(Object obj) {
		return exposeGson.toJson(obj);
	}
}

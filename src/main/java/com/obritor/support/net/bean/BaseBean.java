package com.obritor.support.net.bean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;

import java.lang.reflect.Type;

/**
 * The reply envelope {"status":1,"msg":"...","data":...,"post_time":"..."}; status 1 means success.
 * data keeps the raw value: a String for a JSON string, number or boolean, else Gson's Map/List.
 * Data() gives it read as the request's Class or TypeToken (or data itself when none was set).
 */
public class BaseBean {
	static final Gson gson = new Gson();
	/**
	 * Numbers stay LazilyParsedNumber, so 12 in data stays 12 instead of becoming a Double 12.0
	 * inside Maps and Lists.
	 */
	static final Gson rawGson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER).create();

	public int status;
	public String msg;
	public Object data;
	public String post_time;
	transient JsonElement json;
	transient Type type;
	transient Object typed;
	transient boolean read;

	public BaseBean() {
	}

	public BaseBean(int status, String msg) {
		this.status = status;
		this.msg = msg;
	}

	/** Parses a reply text; throws a RuntimeException when it is not a JSON object. */
	public static BaseBean parse(String text, Type type) {
		JsonObject obj = JsonParser.parseString(text).getAsJsonObject();
		BaseBean bean = new BaseBean();
		// A missing or null status counts as 0, which is not success.
		bean.status = obj.has("status") && !obj.get("status").isJsonNull() ? obj.get("status").getAsInt() : 0;
		bean.msg = str(obj.get("msg"));
		bean.post_time = str(obj.get("post_time"));
		JsonElement d = obj.get("data");
		bean.json = d == null || d.isJsonNull() ? null : d;
		if (bean.json != null)
			bean.data = bean.json.isJsonPrimitive() ? bean.json.getAsString() : rawGson.fromJson(bean.json, Object.class);
		bean.type = type;
		return bean;
	}

	static String str(JsonElement e) {
		// An object or array in msg or post_time gives its JSON text.
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/**
	 * data read as the request's type; null when data is missing or does not fit the type.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> T Data() {
		if (type == null)
			return (T) data;
		// Read once and kept, whatever T a later call asks for. A failed read stays null.
		if (!read) {
			read = true;
			try {
				// Data sent as a JSON string holding JSON, e.g. "{\"a\":1}", is parsed again from
				// its text, unless a String is asked for.
				if (json != null && json.isJsonPrimitive() && json.getAsJsonPrimitive().isString() && type != String.class)
					typed = gson.fromJson(json.getAsString(), type);
				else
					typed = gson.fromJson(json, type);
			} catch (Exception e) {
				typed = null;
			}
		}
		return (T) typed;
	}

	/** The JSON text of data (a string data as it is). */
	@Override
	public String toString() {
		if (json == null)
			return "";
		return json.isJsonPrimitive() ? json.getAsString() : json.toString();
	}
}

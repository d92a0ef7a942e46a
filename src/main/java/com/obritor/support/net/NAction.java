package com.obritor.support.net;

import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;

/**
 * One request: url, request code, params and the type the reply's data is read as. A TextView
 * (EditText) value is taken as its text when put; a File or a List of Files goes as multipart;
 * null values are not sent.
 */
public class NAction {
	public int requestCode;
	public String url;
	/**
	 * Insertion order is kept, so the query string, the form body and the cache key list params in
	 * the order they were put.
	 */
	public final LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
	Type resultType;
	boolean useCache;

	public NAction put(String key, Object value) {
		// The text is read now, on the calling thread. NetServer then only sends a String from its
		// worker thread, and a later edit of the field does not change the sent value.
		if (value instanceof TextView)
			value = ((TextView) value).getText().toString();
		params.put(key, value);
		return this;
	}

	public NAction setRequestCode(int requestCode) {
		this.requestCode = requestCode;
		return this;
	}

	public NAction setUrl(String url) {
		this.url = url;
		return this;
	}

	public NAction setTypeToken(TypeToken<?> token) {
		// Read by BaseBean.Data(). Whichever of setTypeToken and setResultDataType is called last
		// wins.
		resultType = token.getType();
		return this;
	}

	public NAction setResultDataType(Class<?> c) {
		resultType = c;
		return this;
	}

	/** The last good reply is kept and used when the network fails. */
	public NAction setUseCache() {
		useCache = true;
		return this;
	}
}

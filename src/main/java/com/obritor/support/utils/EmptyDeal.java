package com.obritor.support.utils;

import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Empty checks shared by the screens.
 */
public class EmptyDeal {

	/**
	 * True for null, an empty string, collection, map or array, and a TextView (EditText) whose
	 * text is empty. One method taking Object, so calls with a generic value stay unambiguous.
	 */
	public static boolean isEmpy(Object obj) {
		if (obj == null)
			return true;
		// Whitespace is not empty here, so " " gives false, unlike isEmpty(String).
		if (obj instanceof CharSequence)
			return ((CharSequence) obj).length() == 0;
		if (obj instanceof TextView)
			return isEmpy(((TextView) obj).getText());
		if (obj instanceof Collection)
			return ((Collection<?>) obj).isEmpty();
		if (obj instanceof Map)
			return ((Map<?, ?>) obj).isEmpty();
		if (obj.getClass().isArray())
			return Array.getLength(obj) == 0;
		// Any other object, e.g. 0 or false, is not empty.
		return false;
	}

	public static boolean isEmpty(String str) {
		// Whitespace only counts as empty, so " " gives true.
		return str == null || str.trim().length() == 0;
	}

	public static String dealNull(String str, String def) {
		return isEmpty(str) ? def : str;
	}

	/** True when the list is null or holds fewer than n items (the last page). */
	public static boolean isLessThan(List<?> list, int n) {
		// With pages of 10 and 7 items back this is true, so there are no more pages. Exactly 10
		// gives false, so one more request may return none.
		return list == null || list.size() < n;
	}
}

/*
 * Formats and parses with a fresh Locale.CHINA SimpleDateFormat on each call, since instances are
 * not safe to share across threads.
 */
package com.obritor.support.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat helpers.
 */
public class DateUtil {

	public static String getStringByFormat(Date date, String format) {
		return new SimpleDateFormat(format, Locale.CHINA).format(date);
	}

	/** Null when the text does not match the format. */
	public static Date getDateByFormat(String str, String format) {
		try {
			return new SimpleDateFormat(format, Locale.CHINA).parse(str);
		} catch (ParseException e) {
			Logger.E(e);
			return null;
		}
	}

	public static String getCurrentDate(String format) {
		return getStringByFormat(new Date(), format);
	}
}

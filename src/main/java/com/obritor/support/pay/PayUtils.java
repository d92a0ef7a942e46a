package com.obritor.support.pay;

/**
 * Payment helpers. Payment itself goes through Ping++ (wxapi.WXPayEntryActivity); only the
 * PayInfo holder is used.
 */
public class PayUtils {

	/** What is paid; the screens declare one but read nothing from it. */
	public static class PayInfo {
	}
}

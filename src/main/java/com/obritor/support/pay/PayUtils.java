package com.obritor.support.pay;

/**
 * Payment helpers. Payment itself goes through Ping++ (wxapi.WXPayEntryActivity); only the
 * PayInfo holder is used.
 */
public class PayUtils {

	/** What is paid: order number, subject and amount in yuan. */
	public static class PayInfo {
		public String order_no, subject, money;
	}
}

/*
 * Stand-in for Umeng's UmengUpdateAgent (no registry serves it).
 * Asks the update server (GET http://update.devicehub.example/umeng/check, answering
 * {"version","version_code","update_log","path"}) for the newest version, compares its version_code
 * with the installed one and gives the result to the listener on the main thread.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UmengUpdateAgent {
	public static final int STATUS_YES = 0;
	public static final int STATUS_NO = 1;
	/**
	 * There is no status 2 here. Umeng reports 2 when there is no Wi-Fi, since by default it
	 * checks only on Wi-Fi, while this stub checks on any network.
	 */
	public static final int STATUS_TIMEOUT = 3;
	static final String CHECK_URL = "http://update.devicehub.example/umeng/check";

	private static UmengUpdateListener sListener;

	/** The listener the next checks report to (null for none). */
	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	/** Checks in the background; the listener set at this call gets the result on the main thread. */
	public static void update(Context context) {
		final Context app = context.getApplicationContext();
		final UmengUpdateListener listener = sListener;
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread("umeng-update") {
			@Override
			public void run() {
				UpdateResponse response = null;
				int status;
				try {
					response = new UpdateResponse();
					status = check(app, response) ? STATUS_YES : STATUS_NO;
				} catch (Exception e) {
					status = STATUS_TIMEOUT;
				}
				final int s = status;
				final UpdateResponse r = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null)
							listener.onUpdateReturned(s, r);
					}
				});
			}
		}.start();
	}

	/** Fills r from the server's answer; true when its version_code is above the installed versionCode. */
	static boolean check(Context context, UpdateResponse r) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(CHECK_URL).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			if (conn.getResponseCode() != 200)
				throw new Exception("HTTP " + conn.getResponseCode());
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			JSONObject json = new JSONObject(out.toString("UTF-8"));
			r.version = json.optString("version");
			r.updateInfo = json.optString("update_log");
			r.path = json.optString("path");
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			return json.getInt("version_code") > installed;
		} finally {
			conn.disconnect();
		}
	}
}

/*
 * Sends messages to the Android log only when BuildConfig.DEBUG is true; E attaches a stack trace
 * when given a Throwable, and C logs at info level under the caller's tag.
 */
package com.obritor.support.utils;

import android.util.Log;

import com.obritor.shengminghuan.BuildConfig;

/**
 * Log wrappers, silent in release builds.
 */
public class Logger {
	static final String TAG = "shengminghuan";

	public static void E(Object msg) {
		if (BuildConfig.DEBUG)
			Log.e(TAG, String.valueOf(msg), msg instanceof Throwable ? (Throwable) msg : null);
	}

	public static void D(Object msg) {
		if (BuildConfig.DEBUG)
			Log.d(TAG, String.valueOf(msg));
	}

	public static void C(String tag, String msg) {
		if (BuildConfig.DEBUG)
			Log.i(tag, String.valueOf(msg));
	}
}

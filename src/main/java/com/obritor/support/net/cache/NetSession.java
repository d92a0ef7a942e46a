package com.obritor.support.net.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last good reply text per request (URL + params) for NetServer's cache, so a screen
 * can still show it when the network fails.
 */
public class NetSession {
	static NetSession session;
	Context app;
	SharedPreferences sp;

	NetSession(Context app) {
		this.app = app;
		sp = app.getSharedPreferences("net_session", Context.MODE_PRIVATE);
	}

	public static synchronized NetSession instance(Context context) {
		Context app = context.getApplicationContext();
		// One shared instance, rebuilt only when the application context differs.
		if (session == null || session.app != app)
			session = new NetSession(app);
		return session;
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	public void put(String key, String value) {
		// apply writes to disk in the background. A get right after it still sees the new value.
		sp.edit().putString(key, value).apply();
	}
}

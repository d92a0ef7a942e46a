package com.obritor.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.obritor.bean.LoginInfo;
import com.obritor.bean.PeidaiRen;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.net.NAction;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stored settings: the login (JSON in SharedPreferences), the default device (the device_info row
 * whose vins_no is the login's), plain key/values, and the NActions pre-filled with the user's
 * identity. Nothing here returns null: logged out is an empty LoginInfo, no device a PeidaiRen with
 * id 0.
 */
public class Config {
	static final String SP = "config", LOGIN = "login_info";
	/**
	 * Held in memory only, for the whole process: it is lost when the process ends and is shared
	 * by every screen that uses the same key.
	 */
	static final HashMap<String, Object> DATA = new HashMap<String, Object>();
	/** The shared default device, handed out by getDefautDeviceInfo while the login's vins_no stays. */
	static PeidaiRen device;
	/**
	 * The application context the cached device was loaded with. Any other context makes
	 * getDefautDeviceInfo load it again.
	 */
	static Context deviceApp;
	/** Devices read from the database here (as opposed to replies parsed from the server). */
	static final Map<PeidaiRen, Boolean> loaded = new WeakHashMap<PeidaiRen, Boolean>();

	static SharedPreferences sp(Context context) {
		// Always the application context, so every caller reaches the same preference file.
		return context.getApplicationContext().getSharedPreferences(SP, Context.MODE_PRIVATE);
	}

	public static String getConfigInfo(Context context, String key, String def) {
		return sp(context).getString(key, def);
	}

	public static void putConfigInfo(Context context, String key, String value) {
		// commit writes synchronously before returning.
		sp(context).edit().putString(key, value).commit();
	}

	public static Object getData(String key) {
		return DATA.get(key);
	}

	public static void putData(String key, Object value) {
		DATA.put(key, value);
	}

	public static LoginInfo getLoginInfo() {
		LoginInfo info = JsonDeal.json2Object(sp(MyApplication.getInstance()).getString(LOGIN, null), LoginInfo.class);
		// With no stored login, this returns an empty LoginInfo rather than null.
		return info == null ? new LoginInfo() : info;
	}

	/** null logs out. */
	public static void putLoginInfo(LoginInfo info) {
		SharedPreferences.Editor ed = sp(MyApplication.getInstance()).edit();
		if (info == null)
			ed.remove(LOGIN);
		else
			ed.putString(LOGIN, JsonDeal.object2Json(info));
		ed.commit();
	}

	/** uid and user_key of the login, for the App/ (ROOT) calls. */
	public static NAction getUidNAction() {
		LoginInfo info = getLoginInfo();
		return new NAction().put("uid", info.getId()).put("user_key", info.getUser_key());
	}

	/** home_member_id, key and user_key, for the shop and member (ROOT2) calls. */
	public static NAction getHomeNAction() {
		LoginInfo info = getLoginInfo();
		return new NAction().put("home_member_id", info.getId()).put("key", "YOUR_API_KEY").put("user_key", info.getUser_key());
	}

	/** The user plus the default device's vins_no and imsi, for the device settings calls. */
	public static NAction getConfNAction() {
		PeidaiRen ren = getDefautDeviceInfo(MyApplication.getInstance());
		return getUidNAction().put("vins_no", ren.vins_no).put("imsi", ren.imsi);
	}

	/** The default device, one instance shared by its callers. */
	public static synchronized PeidaiRen getDefautDeviceInfo(Context context) {
		// A null vins_no is treated as "", the logged-out or no-device case.
		String vins = str(getLoginInfo().getVins_no());
		Context app = context.getApplicationContext();
		// The device is reloaded when nothing is cached, the application context differs, or the
		// login's vins_no changed.
		if (device == null || deviceApp != app || !vins.equals(str(device.vins_no))) {
			device = load(app, vins);
			deviceApp = app;
		}
		return device;
	}

	/** A fresh copy of the default device, for screens that edit it and then call updateDeviceInfo. */
	public static synchronized PeidaiRen getDeviceInfo(Context context) {
		return load(context.getApplicationContext(), str(getLoginInfo().getVins_no()));
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static PeidaiRen load(Context app, String vins) {
		PeidaiRen ren = null;
		// An empty vins skips the query and yields a blank device with vins_no null and id 0.
		if (vins.length() > 0) {
			AbDBDaoImpl<PeidaiRen> db = MyDB.createPeidaiRen(app);
			db.startReadableDatabase();
			List<PeidaiRen> list = db.queryList("vins_no=?", new String[] { vins });
			db.closeDatabase();
			if (!list.isEmpty())
				ren = list.get(0).pare();
		}
		if (ren == null) {
			ren = new PeidaiRen();
			ren.vins_no = vins.length() > 0 ? vins : null;
		}
		// Marking the device as database-read makes updateDeviceInfo keep this copy's local
		// settings instead of restoring the stored ones.
		loaded.put(ren, true);
		return ren;
	}

	/**
	 * Stores a device (id 0, no device, is not stored). A device parsed from a server reply keeps
	 * the stored local-only settings (font, notice, cuetone, vibration, load minimums); any copy
	 * other than the shared one keeps the stored post_times, which only the sync moves on.
	 * Returns the number of rows written.
	 */
	public static synchronized int updateDeviceInfo(Context context, PeidaiRen ren) {
		// Returns 0 without touching the database when there is no device or its id is 0.
		if (ren == null || ren.id == 0)
			return 0;
		AbDBDaoImpl<PeidaiRen> db = MyDB.createPeidaiRen(context.getApplicationContext());
		db.startWritableDatabase(false);
		int rows;
		try {
			List<PeidaiRen> list = db.queryList("vins_no=?", new String[] { str(ren.vins_no) });
			PeidaiRen old = list.isEmpty() ? null : list.get(0);
			// Only the shared instance carries its own post_times; every other copy takes the
			// stored ones.
			if (old != null && ren != device) {
				ren.walk_post_time = old.walk_post_time;
				ren.walk_cal_post_time = old.walk_cal_post_time;
				ren.heart_post_time = old.heart_post_time;
				ren.loc_post_time = old.loc_post_time;
				ren.mess_post_time = old.mess_post_time;
				// Not read from the database here, so it is treated as a server reply and keeps
				// the stored local-only settings.
				if (!loaded.containsKey(ren)) {
					ren.font = old.font;
					ren.notice = old.notice;
					ren.cuetone = old.cuetone;
					ren.vibration = old.vibration;
					ren.heart_load_min = old.heart_load_min;
					ren.track_load_min = old.track_load_min;
				}
			}
			ren.save();
			// The same id is updated in place. Otherwise, rows sharing either the vins_no or the
			// id are deleted first, so one row remains per device.
			if (old != null && old.id == ren.id)
				rows = db.update(ren);
			else {
				db.delete("vins_no=? or _id=?", new String[] { str(ren.vins_no), "" + ren.id });
				// A failed insert (-1) counts as 0 rows.
				rows = db.insert(ren, false) == -1 ? 0 : 1;
			}
		} finally {
			db.closeDatabase();
		}
		// After storing any other copy, the cache is dropped so the next getDefautDeviceInfo
		// rereads the row.
		if (ren != device)
			device = null;
		return rows;
	}
}

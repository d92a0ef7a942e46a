/*
 * Opens the local SQLite database that keeps the synced messages, details, track and heart points,
 * device info and step data, one table per bean class listed in clazz. Each create method builds a
 * fresh MyDB helper wrapped in a DAO for one table; callers open and close it themselves. clearOld
 * removes rows more than six months old from four of these tables, and WalkDBDao adds limit-based
 * paging for step rows.
 */
package com.obritor.base;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.obritor.bean.DeviceMessage;
import com.obritor.bean.Instruction;
import com.obritor.bean.MessageDetails;
import com.obritor.bean.PeidaiRen;
import com.obritor.bean.Walk;
import com.obritor.bean.WalkCal;
import com.obritor.support.utils.DateUtil;
import com.db.orm.AbDBHelper;
import com.db.orm.dao.AbDBDaoImpl;

import java.util.Calendar;
import java.util.List;

public class MyDB extends AbDBHelper {
	private final static String DBNAME = "shengminghuan.db";
	private final static int DBVERSION = 4;
	/**
	 * The entity classes AbDBHelper is given for this database; list a new bean here to store it.
	 */
	@SuppressWarnings("rawtypes")
	private final static Class<?>[] clazz = new Class<?>[] {
			DeviceMessage.class, Instruction.class, PeidaiRen.class,
			MessageDetails.class, Walk.class, WalkCal.class

	};

	public MyDB(Context context) {
		super(context, DBNAME, null, DBVERSION, clazz);
	}

	/**
	 * Deletes message, detail, instruction and step rows more than six months old; calorie and
	 * device rows are kept.
	 */
	public static void clearOld(Context context){
		AbDBDaoImpl<DeviceMessage> db = createDeviceMessage(context);
		AbDBDaoImpl<MessageDetails> db2 = createMessageDetails(context);
		AbDBDaoImpl<Instruction> db3 = createInstruction(context);
		WalkDBDao  db4 = createWalk(context);
		
		Calendar date= Calendar.getInstance();
		// Calendar rolls a negative month back into the year before: in March, 2 - 6 = -4 gives
		// September of the previous year.
		date.set(Calendar.MONTH, date.get(Calendar.MONTH)-6);
		db.startWritableDatabase(false);
		db2.startWritableDatabase(false);
		db3.startWritableDatabase(false);
		db4.startWritableDatabase(false);
		// The comparison is on strings; zero-padded "yyyy-MM-dd HH:mm:ss" text sorts in time
		// order, so add_time must use that format.
		db.delete("add_time< '"+DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss")+"'", null);
		db2.delete("add_time< '"+DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss")+"'", null);
		db3.delete("add_time< '"+DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss")+"'", null);
		db4.delete("add_time< '"+DateUtil.getStringByFormat(date.getTime(), "yyyy-MM-dd HH:mm:ss")+"'", null);
		db.closeDatabase();
		db2.closeDatabase();
		db3.closeDatabase();
		db4.closeDatabase();
	}
	
	public static AbDBDaoImpl<DeviceMessage> createDeviceMessage(Context context) {
		return new AbDBDaoImpl<DeviceMessage>(new MyDB(context),
				DeviceMessage.class);
	}

	public static AbDBDaoImpl<MessageDetails> createMessageDetails(
			Context context) {
		return new AbDBDaoImpl<MessageDetails>(new MyDB(context),
				MessageDetails.class);
	}

	public static AbDBDaoImpl<Instruction> createInstruction(Context context) {
		return new AbDBDaoImpl<Instruction>(new MyDB(context),
				Instruction.class);
	}

	public static AbDBDaoImpl<PeidaiRen> createPeidaiRen(Context context) {
		return new AbDBDaoImpl<PeidaiRen>(new MyDB(context), PeidaiRen.class);
	}

	public static WalkDBDao createWalk(Context context) {
		return new WalkDBDao(new MyDB(context));
	}

	public static WalkCalDBDao createWalkCal(Context context) {
		return new WalkCalDBDao(new MyDB(context));
	}
	public static class WalkDBDao extends AbDBDaoImpl<Walk> {

		public WalkDBDao(SQLiteOpenHelper dbHelper) {
			super(dbHelper, Walk.class);
		}

		/**
		 * The limit is built as "page, size", which SQLite reads as offset then count, so page is
		 * a row offset: page 20 with size 10 returns rows 21 to 30.
		 */
		public List<Walk> query(String selection, String[] selectionArgs,
				String orderBy, int size, int page) {
			return queryList(null, selection, selectionArgs, null, null,
					orderBy, String.format(" %d , %d ", page, size)
					);
		}
		/**
		 * Takes the single first row in orderBy order, and null for an empty table.
		 */
		public Walk  queryFirst(String orderBy ){
			List<Walk> walks = query(null, null, orderBy, 1, 0);
			return walks.size()==0?null :walks.get(0);
		}
	}
	public static class WalkCalDBDao extends AbDBDaoImpl<WalkCal> {

		public WalkCalDBDao(SQLiteOpenHelper dbHelper) {
			super(dbHelper, WalkCal.class);
		}
	}
}

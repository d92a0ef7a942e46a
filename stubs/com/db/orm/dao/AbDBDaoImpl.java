/*
 * Stand-in for the ORM library's AbDBDaoImpl (no registry serves it).
 * Reads and writes objects of one @Table class through SQLite: each @Column field is one column,
 * the @Id field the primary key. Open with startReadableDatabase/startWritableDatabase, end with closeDatabase.
 */
package com.db.orm.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.db.orm.AbDBHelper;
import com.db.orm.annotation.Column;
import com.db.orm.annotation.Id;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AbDBDaoImpl<T> {
	private final SQLiteOpenHelper mHelper;
	private final Class<T> mClazz;
	private final String mTable;
	private final List<Field> mFields;
	/** The @Id field, or null when the class has none. */
	private Field mId;
	private SQLiteDatabase mDb;
	private boolean mTransaction;

	public AbDBDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		mHelper = dbHelper;
		mClazz = clazz;
		mTable = AbDBHelper.tableName(clazz);
		mFields = AbDBHelper.columns(clazz);
		for (Field f : mFields)
			if (f.isAnnotationPresent(Id.class))
				mId = f;
	}

	public void startReadableDatabase() {
		mDb = mHelper.getReadableDatabase();
	}

	/** @param transaction true to run everything up to closeDatabase in one transaction */
	public void startWritableDatabase(boolean transaction) {
		mDb = mHelper.getWritableDatabase();
		mTransaction = transaction;
		if (transaction)
			mDb.beginTransaction();
	}

	public void closeDatabase() {
		if (mDb != null && mTransaction) {
			mDb.setTransactionSuccessful();
			mDb.endTransaction();
		}
		mTransaction = false;
		mDb = null;
		mHelper.close();
	}

	private SQLiteDatabase db() {
		if (mDb == null || !mDb.isOpen())
			mDb = mHelper.getWritableDatabase();
		return mDb;
	}

	private static String col(Field f) {
		return f.getAnnotation(Column.class).name();
	}

	private ContentValues values(T entity, boolean withId) {
		ContentValues cv = new ContentValues();
		try {
			for (Field f : mFields) {
				if (f == mId && !withId)
					continue;
				Object v = f.get(entity);
				String n = col(f);
				if (v == null)
					cv.putNull(n);
				else if (v instanceof Integer || v instanceof Long)
					cv.put(n, ((Number) v).longValue());
				else if (v instanceof Float || v instanceof Double)
					cv.put(n, ((Number) v).doubleValue());
				else if (v instanceof Boolean)
					cv.put(n, (Boolean) v ? 1 : 0);
				else
					cv.put(n, v.toString());
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	private T read(Cursor c) throws Exception {
		Constructor<T> ctor = mClazz.getDeclaredConstructor();
		ctor.setAccessible(true);
		T o = ctor.newInstance();
		for (Field f : mFields) {
			int i = c.getColumnIndex(col(f));
			if (i < 0)
				continue;
			Class<?> t = f.getType();
			if (c.isNull(i)) {
				if (!t.isPrimitive())
					f.set(o, null);
			} else if (t == int.class || t == Integer.class)
				f.set(o, c.getInt(i));
			else if (t == long.class || t == Long.class)
				f.set(o, c.getLong(i));
			else if (t == float.class || t == Float.class)
				f.set(o, c.getFloat(i));
			else if (t == double.class || t == Double.class)
				f.set(o, c.getDouble(i));
			else if (t == boolean.class || t == Boolean.class)
				f.set(o, c.getInt(i) != 0);
			else
				f.set(o, c.getString(i));
		}
		return o;
	}

	private List<T> readAll(Cursor c) {
		List<T> list = new ArrayList<T>();
		try {
			while (c.moveToNext())
				list.add(read(c));
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	/** Inserts with the @Id left to SQLite, which then is set on the entity; returns the row id or -1. */
	public long insert(T entity) {
		return insert(entity, true);
	}

	/** @param autoId true lets SQLite assign the @Id; false stores the entity's own id */
	public long insert(T entity, boolean autoId) {
		long row = db().insert(mTable, null, values(entity, !autoId));
		if (autoId && mId != null && row != -1) {
			try {
				if (mId.getType() == int.class || mId.getType() == Integer.class)
					mId.set(entity, (int) row);
				else if (mId.getType() == long.class || mId.getType() == Long.class)
					mId.set(entity, row);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		return row;
	}

	public void insertList(List<T> entities) {
		for (T e : entities)
			insert(e);
	}

	/** Updates the row with the entity's @Id; returns the number of rows changed (0 for a class without @Id). */
	public int update(T entity) {
		if (mId == null)
			return 0;
		try {
			return db().update(mTable, values(entity, false), col(mId) + "=?", new String[] { String.valueOf(mId.get(entity)) });
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/** Deletes the row with this @Id. */
	public int delete(int id) {
		return mId == null ? 0 : db().delete(mTable, col(mId) + "=?", new String[] { String.valueOf(id) });
	}

	public int delete(String whereClause, String[] whereArgs) {
		return db().delete(mTable, whereClause, whereArgs);
	}

	/** The row with this @Id, or null. */
	public T queryOne(int id) {
		if (mId == null)
			return null;
		List<T> list = queryList(null, col(mId) + "=?", new String[] { String.valueOf(id) }, null, null, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> queryList(String selection, String[] selectionArgs) {
		return queryList(null, selection, selectionArgs, null, null, null, null);
	}

	public List<T> queryList(String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
			String orderBy, String limit) {
		return readAll(db().query(mTable, columns, selection, selectionArgs, groupBy, having, orderBy, limit));
	}

	public int queryCount(String selection, String[] selectionArgs) {
		return (int) DatabaseUtils.queryNumEntries(db(), mTable, selection, selectionArgs);
	}

	/** Runs a query and gives each row as column name to text value (null for SQL NULL). */
	public List<Map<String, String>> queryMapList(String sql, String[] selectionArgs) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor c = db().rawQuery(sql, selectionArgs);
		try {
			while (c.moveToNext()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < c.getColumnCount(); i++)
					row.put(c.getColumnName(i), c.isNull(i) ? null : c.getString(i));
				list.add(row);
			}
		} finally {
			c.close();
		}
		return list;
	}
}

/*
 * Stand-in for the ORM library's AbDBHelper (no registry serves it).
 * An SQLiteOpenHelper that creates one table per model class from its @Table/@Column/@Id annotations,
 * and drops and recreates them when the version changes.
 */
package com.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.db.orm.annotation.Column;
import com.db.orm.annotation.Id;
import com.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class AbDBHelper extends SQLiteOpenHelper {
	private final Class<?>[] mClasses;

	public AbDBHelper(Context context, String name, CursorFactory factory, int version, Class<?>[] modelClasses) {
		super(context, name, factory, version);
		mClasses = modelClasses;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : mClasses)
			db.execSQL(createSql(c));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : mClasses)
			db.execSQL("DROP TABLE IF EXISTS " + tableName(c));
		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(db, oldVersion, newVersion);
	}

	public static String tableName(Class<?> c) {
		return c.getAnnotation(Table.class).name();
	}

	/** The @Column fields of the class and its superclasses, accessible. */
	public static List<Field> columns(Class<?> c) {
		List<Field> fields = new ArrayList<Field>();
		for (; c != null && c != Object.class; c = c.getSuperclass())
			for (Field f : c.getDeclaredFields())
				if (f.isAnnotationPresent(Column.class)) {
					f.setAccessible(true);
					fields.add(f);
				}
		return fields;
	}

	static String createSql(Class<?> c) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName(c)).append(" (");
		List<Field> fields = columns(c);
		for (int i = 0; i < fields.size(); i++) {
			Field f = fields.get(i);
			Class<?> t = f.getType();
			sql.append(i == 0 ? "" : ", ").append(f.getAnnotation(Column.class).name()).append(' ');
			if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class)
				sql.append("INTEGER");
			else if (t == float.class || t == Float.class || t == double.class || t == Double.class)
				sql.append("REAL");
			else
				sql.append("TEXT");
			if (f.isAnnotationPresent(Id.class))
				sql.append(" PRIMARY KEY");
		}
		return sql.append(")").toString();
	}
}

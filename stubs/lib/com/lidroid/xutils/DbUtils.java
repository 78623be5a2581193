// Stand-in for xUtils 2's DbUtils: reads rows of an existing SQLite file into beans by column name.
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private final String path;

	private DbUtils(String path) {
		this.path = path;
	}

	public static DbUtils create(Context context, String dbDir, String dbName) {
		return new DbUtils(new File(dbDir, dbName).getPath());
	}

	public <T> List<T> findAll(Selector<T> selector) throws DbException {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// The database is opened read-only from an existing file, whereas xUtils creates the
			// database when it is missing.
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery(selector.toSql(), selector.getArgs());
			List<T> list = new ArrayList<>();
			while (cursor.moveToNext()) {
				list.add(toBean(selector.getEntityType(), cursor));
			}
			return list;
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
		}
	}

	private static <T> T toBean(Class<T> type, Cursor cursor) throws Exception {
		T bean = type.getDeclaredConstructor().newInstance();
		for (Field field : type.getDeclaredFields()) {
			int index = cursor.getColumnIndex(field.getName());
			if (index < 0 || Modifier.isStatic(field.getModifiers())) {
				continue;
			}
			field.setAccessible(true);
			Class<?> t = field.getType();
			// Fields of other types, such as boolean or Date, keep their defaults here, whereas
			// xUtils converts those too.
			if (t == String.class) {
				field.set(bean, cursor.getString(index));
			} else if (t == int.class || t == Integer.class) {
				field.set(bean, cursor.getInt(index));
			} else if (t == long.class || t == Long.class) {
				field.set(bean, cursor.getLong(index));
			} else if (t == double.class || t == Double.class) {
				field.set(bean, cursor.getDouble(index));
			} else if (t == float.class || t == Float.class) {
				field.set(bean, cursor.getFloat(index));
			}
		}
		return bean;
	}
}

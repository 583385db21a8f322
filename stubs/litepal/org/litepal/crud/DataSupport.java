/*
 * Stand-in for LitePal's DataSupport (LitePal is served by no registry here): the members that
 * this app calls, on Android's own SQLite through Connector. A model's table is its simple class
 * name; each stored field is a column, a field whose type is another model is stored as that
 * class's simple name in lower case plus _id, holding its id, and list fields are not columns.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.litepal.tablemanager.Connector;

public class DataSupport {

	/**
	 * Inserts the object and gives it its new id; an object already saved (id above 0) is updated.
	 */
	public void saveThrows() {
		long id = idOf(this);
		if (id > 0) {
			update(id);
			return;
		}
		id = Connector.getDatabase().insertOrThrow(tableName(getClass()), null, values(this));
		try {
			idField(getClass()).setLong(this, id);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public int update(long id) {
		// Writes every column, nulls too; LitePal's update skips fields left at default values.
		return Connector.getDatabase().update(tableName(getClass()), values(this), "id = ?",
				new String[] { String.valueOf(id) });
	}

	public int delete() {
		return Connector.getDatabase().delete(tableName(getClass()), "id = ?",
				new String[] { String.valueOf(idOf(this)) });
	}

	/**
	 * conditions[0] is the WHERE clause and the rest are the values of its ? placeholders.
	 */
	public static Query where(String... conditions) {
		return new Query(conditions);
	}

	public static <T> List<T> findAll(Class<T> modelClass) {
		return new Query().find(modelClass);
	}

	public static class Query {
		private final String[] conditions;

		Query(String... conditions) {
			this.conditions = conditions;
		}

		public <T> List<T> find(Class<T> modelClass) {
			String selection = conditions.length > 0 ? conditions[0] : null;
			String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
			List<T> found = new ArrayList<T>();
			// Rows come ordered by id; LitePal orders only when asked.
			try (Cursor cursor = Connector.getDatabase().query(tableName(modelClass), null, selection, args, null,
					null, "id")) {
				while (cursor.moveToNext()) {
					found.add(read(modelClass, cursor));
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
			return found;
		}
	}

	public static String tableName(Class<?> modelClass) {
		return modelClass.getSimpleName().toLowerCase();
	}

	public static String createTableSql(Class<?> modelClass) {
		StringBuilder sql = new StringBuilder("CREATE TABLE " + tableName(modelClass)
				+ " (id INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : columns(modelClass)) {
			String sqlType = field.getType() == String.class ? "TEXT" : "INTEGER";
			sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType);
		}
		return sql.append(")").toString();
	}

	/** The stored fields other than id. */
	private static List<Field> columns(Class<?> modelClass) {
		List<Field> columns = new ArrayList<Field>();
		for (Field field : modelClass.getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers()) && !Collection.class.isAssignableFrom(field.getType())
					&& !field.getName().equals("id")) {
				field.setAccessible(true);
				columns.add(field);
			}
		}
		return columns;
	}

	private static boolean isModel(Field field) {
		return DataSupport.class.isAssignableFrom(field.getType());
	}

	private static String columnName(Field field) {
		return isModel(field) ? tableName(field.getType()) + "_id" : field.getName();
	}

	private static Field idField(Class<?> modelClass) {
		try {
			Field field = modelClass.getDeclaredField("id");
			field.setAccessible(true);
			return field;
		} catch (NoSuchFieldException e) {
			throw new IllegalStateException(e);
		}
	}

	private static long idOf(Object model) {
		try {
			return idField(model.getClass()).getLong(model);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static ContentValues values(Object model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(model.getClass())) {
				Object value = field.get(model);
				String column = columnName(field);
				if (value == null || (isModel(field) && idOf(value) <= 0)) {
					values.putNull(column);
				} else if (isModel(field)) {
					values.put(column, idOf(value));
				} else if (value instanceof Number) {
					// Floats and doubles lose their fraction; LitePal stores them as REAL.
					values.put(column, ((Number) value).longValue());
				} else {
					values.put(column, value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static <T> T read(Class<T> modelClass, Cursor cursor) throws ReflectiveOperationException {
		Constructor<T> constructor = modelClass.getDeclaredConstructor();
		constructor.setAccessible(true);
		T model = constructor.newInstance();
		idField(modelClass).setLong(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		for (Field field : columns(modelClass)) {
			int index = cursor.getColumnIndexOrThrow(columnName(field));
			Class<?> type = field.getType();
			// Only String, long and int fields are read back; LitePal also reads boolean, float
			// and double.
			if (isModel(field) || cursor.isNull(index)) {
				continue;
			} else if (type == String.class) {
				field.set(model, cursor.getString(index));
			} else if (type == long.class) {
				field.setLong(model, cursor.getLong(index));
			} else if (type == int.class) {
				field.setInt(model, cursor.getInt(index));
			}
		}
		return model;
	}
}

package com.bj.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Maps objects annotated with {@link DBTable} and {@link DBField} to rows. Each @DBField field is
 * the column named by DBField.name(); its Java type decides how it is stored (dates as epoch
 * milliseconds, booleans as 0/1, BigDecimal as text).
 */
public class DBUtils {

	/**
	 * The @DBTable name, or the simple class name when the class has none.
	 */
	public static String getTableName(Class<?> clazz) {
		// getAnnotation sees only an annotation on this class itself, unless DBTable is marked
		// inherited.
		DBTable table = clazz.getAnnotation(DBTable.class);
		// Without the annotation, renaming the class renames the table it maps to.
		return table != null ? table.name() : clazz.getSimpleName();
	}

	/**
	 * Fills each @DBField field from the cursor's current row, by column name. Fields whose
	 * column is not in the cursor are left alone; a NULL column leaves a primitive field alone and
	 * sets any other to null.
	 */
	public static void setObjectPropertyByCursor(Object obj, Cursor cursor) throws IllegalAccessException {
		for (Field field : getDBFields(obj.getClass())) {
			// getColumnIndex gives -1 for a column the query did not select.
			int index = cursor.getColumnIndex(field.getAnnotation(DBField.class).name());
			if (index < 0) {
				continue;
			}
			Class<?> type = field.getType();
			// NULL is checked before any getter, so a boxed field gets null rather than whatever
			// the getter returns for NULL.
			if (cursor.isNull(index)) {
				if (!type.isPrimitive()) {
					field.set(obj, null);
				}
				continue;
			}
			// A field type not listed below is left untouched, even though writing stores it as
			// toString().
			if (type == String.class) {
				field.set(obj, cursor.getString(index));
			} else if (type == int.class || type == Integer.class) {
				field.set(obj, cursor.getInt(index));
			} else if (type == long.class || type == Long.class) {
				field.set(obj, cursor.getLong(index));
			} else if (type == short.class || type == Short.class) {
				field.set(obj, cursor.getShort(index));
			} else if (type == float.class || type == Float.class) {
				field.set(obj, cursor.getFloat(index));
			} else if (type == double.class || type == Double.class) {
				field.set(obj, cursor.getDouble(index));
			} else if (type == boolean.class || type == Boolean.class) {
				// Any non-zero value reads as true; writing stores only 0 or 1.
				field.set(obj, cursor.getInt(index) != 0);
			} else if (type == Date.class) {
				// The column holds epoch milliseconds, as written by Date.getTime().
				field.set(obj, new Date(cursor.getLong(index)));
			} else if (type == BigDecimal.class) {
				// The column holds BigDecimal.toString() text; non-numeric text throws
				// NumberFormatException to the caller.
				field.set(obj, new BigDecimal(cursor.getString(index)));
			} else if (type == byte[].class) {
				field.set(obj, cursor.getBlob(index));
			}
		}
	}

	/**
	 * Puts each @DBField value under its column name; null values are put as NULL.
	 */
	public static void setContentValuesByObject(Object obj, ContentValues values) {
		for (Field field : getDBFields(obj.getClass())) {
			String name = field.getAnnotation(DBField.class).name();
			Object value;
			try {
				value = field.get(obj);
			} catch (IllegalAccessException e) {
				// An unreadable field is skipped, so its column is absent from values rather than
				// set to NULL.
				e.printStackTrace();
				continue;
			}
			if (value == null) {
				values.putNull(name);
			} else if (value instanceof String) {
				values.put(name, (String) value);
			} else if (value instanceof Integer) {
				values.put(name, (Integer) value);
			} else if (value instanceof Long) {
				values.put(name, (Long) value);
			} else if (value instanceof Short) {
				values.put(name, (Short) value);
			} else if (value instanceof Float) {
				values.put(name, (Float) value);
			} else if (value instanceof Double) {
				values.put(name, (Double) value);
			} else if (value instanceof Boolean) {
				values.put(name, ((Boolean) value) ? 1 : 0);
			} else if (value instanceof Date) {
				values.put(name, ((Date) value).getTime());
			} else if (value instanceof BigDecimal) {
				values.put(name, value.toString());
			} else if (value instanceof byte[]) {
				values.put(name, (byte[]) value);
			} else {
				// Any other type is stored as toString(), and setObjectPropertyByCursor will not
				// read it back.
				values.put(name, value.toString());
			}
		}
	}

	/**
	 * The @DBField fields of the class and its superclasses, made accessible.
	 */
	private static List<Field> getDBFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Subclass fields come first, then each superclass in turn; the walk stops before Object.
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(DBField.class)) {
					// Made accessible here so that private fields can be read and written by both
					// mappers.
					field.setAccessible(true);
					fields.add(field);
				}
			}
		}
		return fields;
	}
}

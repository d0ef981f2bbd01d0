/*
 * Builds a TableProperty from a class's annotations once and caches it per class. getTableProperty
 * reads the table name from the class's first annotation, then walks its public fields, keeping
 * those marked DatabaseField. From their column names it builds SELECT, INSERT and UPDATE text.
 * Later calls for the same class return the cached object unchanged.
 */
package com.bj.database;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class TablePropertyUtils {
	private static final String TAG = "TablePropertyUtils";
	/**
	 * Filled only by getTableProperty and never cleared, so each class is scanned at most once.
	 */
	private static Map<Class, TableProperty> tablePropertys = new HashMap<Class, TableProperty>();

	private static String getTableName(Class<?> clazz) {
		// Only the first annotation on the class is read and cast, so DatabaseTable must be the
		// first one.
		return ((DatabaseTable) clazz.getAnnotations()[0]).name();
	}

	public static TableProperty getTableProperty(Class<?> clazz) {
		TableProperty tableProperty = tablePropertys.get(clazz);
		if (tableProperty == null) {
			tableProperty = new TableProperty();
			tableProperty.tableName = getTableName(clazz);
			Field[] fields = clazz.getFields();
			StringBuffer selectSql = new StringBuffer();
			StringBuffer insertSql = new StringBuffer();
			StringBuffer insertSqlVal = new StringBuffer();
			StringBuffer updateSql = new StringBuffer();
			// Column order follows the array from getFields, which Java returns in no set order;
			// savefields is added in the same order as the insert's ? marks, so values can be
			// bound by position.
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				try {
					DatabaseField databaseField = field.getAnnotation(DatabaseField.class);
					if (databaseField != null) {
						FieldProperty fieldProperty = new FieldProperty();
						fieldProperty.name = databaseField.name();
						fieldProperty.field = field;
						fieldProperty.fieldType = databaseField.fieldType();
						tableProperty.fields.add(fieldProperty);
						tableProperty.fieldMap.put(fieldProperty.name, fieldProperty);
						// Example: columns id (key), name and age give " SELECT id,name,age FROM
						// t", " INSERT INTO t (name,age) VALUES (?,?) " and " UPDATE t SET name =
						// ? ,age = ? ", which has no WHERE clause.
						if (selectSql.length() == 0) {
							selectSql.append(fieldProperty.name);
						} else {
							selectSql.append("," + fieldProperty.name);
						}

						// The key column stays in the SELECT but is left out of the INSERT and
						// UPDATE lists; if several fields are marked primaryKey, the last one
						// scanned is kept.
						if (databaseField.primaryKey()) {
							tableProperty.primaryKey = field;
						} else {
							if (insertSql.length() == 0) {
								insertSql.append(fieldProperty.name);
								insertSqlVal.append("?");
								updateSql.append(fieldProperty.name + " = ? ");
							} else {
								insertSql.append("," + fieldProperty.name);
								insertSqlVal.append(",?");
								updateSql.append("," + fieldProperty.name + " = ? ");
							}
							tableProperty.savefields.add(fieldProperty);
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			tableProperty.insertSql = " INSERT INTO " + tableProperty.tableName + " (" + insertSql.toString()
				+ ") VALUES (" + insertSqlVal.toString() + ") ";
			tableProperty.updateSql = " UPDATE " + tableProperty.tableName + " SET " + updateSql.toString();
			tableProperty.selectSql = " SELECT " + selectSql.toString() + " FROM " + tableProperty.tableName;
			Log.d(TAG, tableProperty.insertSql);
			Log.d(TAG, tableProperty.updateSql);
			Log.d(TAG, tableProperty.selectSql);
			tablePropertys.put(clazz, tableProperty);
		}
		return tableProperty;
	}

}

/*
 * Copies values between entity objects and SQLite by reflection, using FieldProperty lists whose
 * fieldType codes from DatabaseField choose the getter, setter and binding call. Reading fills an
 * object from cursor columns by position; writing binds an object's fields into a compiled
 * statement by position or puts them into ContentValues by column name. Date fields are stored as
 * epoch milliseconds in a long column and rebuilt from that value. A field with any other
 * fieldType code, including the default 0, is neither read nor written. setId and getId reach the
 * primary-key field that TableProperty holds.
 */
package com.bj.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;
import java.util.List;

/**
 * 数据库操作类
 */
public class DatabaseUtils {

    /**
     * Column i of the cursor goes into field i of the list, so the cursor's columns must come in
     * fieldList order.
     */
    public static void setObjectPropertyByCursor(Object t, Cursor cursor, List<FieldProperty> fieldList) throws IllegalAccessException {
        FieldProperty fieldProperty;
        for (int i = 0; i < fieldList.size(); i++) {
            fieldProperty = fieldList.get(i);
            if (fieldProperty.fieldType == DatabaseField.INTEGER_INT) {
                fieldProperty.field.setInt(t, cursor.getInt(i));
            } else if (fieldProperty.fieldType == DatabaseField.INTEGER_LONG) {
                fieldProperty.field.setLong(t, cursor.getLong(i));
            } else if (fieldProperty.fieldType == DatabaseField.TEXT) {
                // Android cursors return null from getString for a NULL column, so the field is
                // set to null.
                fieldProperty.field.set(t, cursor.getString(i));
            } else if (fieldProperty.fieldType == DatabaseField.DATE) {
                // NULL is checked first so a missing date stays null rather than being read as a
                // number.
                if (cursor.isNull(i)) {
                    fieldProperty.field.set(t, null);
                } else {
                    // The long is taken as milliseconds since the epoch, the same value the write
                    // side stores with getTime.
                    fieldProperty.field.set(t, new Date(cursor.getLong(i)));
                }
            }
        }
    }

    public static void setSQLiteStatementValuesByObject(Object obj, SQLiteStatement statement, List<FieldProperty> savefields) {
        // Statement indexes start at 1, so pos stays one ahead of i: savefields[0] binds to
        // placeholder 1.
        int pos = 1;
        // pos advances even for an unrecognised fieldType, which leaves that placeholder unbound
        // while later fields keep their positions.
        for (int i = 0; i < savefields.size(); i++, pos++) {
            FieldProperty fieldProperty = savefields.get(i);
            //number类型
            if (fieldProperty.fieldType == DatabaseField.INTEGER_INT) {
                try {
                    // The int is widened to a long, since SQLite binds integers as 64-bit values.
                    statement.bindLong(pos, fieldProperty.field.getInt(obj));
                } catch (IllegalAccessException e) {
                    // If the field cannot be read, NULL is bound so the placeholder is still
                    // filled.
                    statement.bindNull(pos);
                    e.printStackTrace();
                }
            } else if (fieldProperty.fieldType == DatabaseField.INTEGER_LONG) {
                try {
                    statement.bindLong(pos, fieldProperty.field.getLong(obj));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    statement.bindNull(pos);
                }
            }
            //text类型
            else if (fieldProperty.fieldType == DatabaseField.TEXT) {
                try {
                    Object objectField = fieldProperty.field.get(obj);
                    if (objectField == null) {
                        statement.bindNull(pos);
                    } else {
                        // The field must hold a String; any other type throws ClassCastException,
                        // which is not caught here.
                        statement.bindString(pos, (String) objectField);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    statement.bindNull(pos);
                }
            }
            //Date类型 存long
            else if (fieldProperty.fieldType == DatabaseField.DATE) {
                try {
                    Object objectField = fieldProperty.field.get(obj);
                    if (objectField == null) {
                        statement.bindNull(pos);
                    } else {
                        // The date is stored as epoch milliseconds, the form that
                        // setObjectPropertyByCursor reads back.
                        statement.bindLong(pos, ((Date) objectField).getTime());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    statement.bindNull(pos);
                }
            }
        }
    }

    /**
     * Uses the same type mapping keyed by column name instead of position. When a field cannot be
     * read, INT and LONG put nothing while TEXT and DATE put NULL, and unknown types are left out.
     */
    public static void setContentValuesByObject(final Object obj, ContentValues values, List<FieldProperty> updateFieldList) {
        for (int i = 0; i < updateFieldList.size(); i++) {
            FieldProperty fieldProperty = updateFieldList.get(i);
            //number类型
            if (fieldProperty.fieldType == DatabaseField.INTEGER_INT) {
                try {
                    values.put(fieldProperty.name, fieldProperty.field.getInt(obj));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else if (fieldProperty.fieldType == DatabaseField.INTEGER_LONG) {
                try {
                    values.put(fieldProperty.name, fieldProperty.field.getLong(obj));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            //text类型
            else if (fieldProperty.fieldType == DatabaseField.TEXT) {
                try {
                    Object objectField = fieldProperty.field.get(obj);
                    if (objectField == null) {
                        values.putNull(fieldProperty.name);
                    } else {
                        values.put(fieldProperty.name, (String) objectField);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    values.putNull(fieldProperty.name);
                }
            }
            //Date类型 存long
            else if (fieldProperty.fieldType == DatabaseField.DATE) {
                try {
                    Object objectField = fieldProperty.field.get(obj);
                    if (objectField == null) {
                        values.putNull(fieldProperty.name);
                    } else {
                        values.put(fieldProperty.name, ((Date) objectField).getTime());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    values.putNull(fieldProperty.name);
                }
            }
        }
    }

    /**
     * 设置Object的ID值
     *
     * @param obj
     * @param id
     */
    public static void setId(Object obj, TableProperty tableProperty, long id) {
        // The id is boxed as a Long, so the primary-key field must accept a long. Access failures
        // are logged and leave the field unchanged.
        try {
            tableProperty.primaryKey.set(obj, id);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Object的ID值
     *
     * @param obj
     * @return
     */
    public static Object getId(Object obj, TableProperty tableProperty) {
        // Returns the key value boxed; any failure, including a null obj, is logged and returns
        // null, which update then binds as NULL.
        try {
            return tableProperty.primaryKey.get(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

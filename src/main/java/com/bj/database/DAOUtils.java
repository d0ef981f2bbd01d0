/*
 * Maps annotated entity classes to SQLite rows. Each call fetches the class's table metadata from
 * TablePropertyUtils: table name, prebuilt select, insert and update SQL, the field lists and the
 * primary-key field. It then hands row-to-object and object-to-statement binding to DatabaseUtils.
 * Reads go through rawQuery cursors turned into new instances, and writes go through compiled
 * statements. Binding and reading are both by position, so the column order of selectSql must
 * match fields, and the placeholders of insertSql and updateSql must follow savefields.
 */
package com.bj.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 *
 */
public class DAOUtils {

    /**
     * count(1) counts every row of the table, with no condition.
     */
    public static long findCount(SQLiteDatabase db, Class<?> entityClass) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entityClass);
        String sql = "SELECT count(1) FROM " + tableProperty.tableName;
        return findCountBySql(db, sql);
    }

    /**
     * 查询并返回一条条数
     *
     * @param db
     * @param sql
     * @return
     */
    public static long findCountBySql(SQLiteDatabase db, String sql) {
        // Only the first column of the first row is read; an empty result gives 0.
        Cursor cursor = db.rawQuery(sql, null);
        long count = 0;
        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return count;
    }




    //find

    private static <T> List<T> findListBySql(SQLiteDatabase db, final Class<T> entityClass, TableProperty tableProperty, String sql) {
        // Each row becomes a new instance built with the no-argument constructor. A row whose
        // instance cannot be created is logged and skipped while the other rows are still
        // returned. An empty result gives an empty list, never null, and the finally block closes
        // the cursor even if mapping throws.
        Cursor cursor = db.rawQuery(sql, null);
        List<FieldProperty> fieldList = tableProperty.fields;
        List<T> list = new ArrayList<T>();
        T t;
        try {
            while (cursor.moveToNext()) {
                try {
                    t = entityClass.newInstance();
                    DatabaseUtils.setObjectPropertyByCursor(t, cursor, fieldList);
                    list.add(t);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public static <T> List<T> findList(SQLiteDatabase db, final Class<T> entityClass) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entityClass);
        String sql = tableProperty.selectSql;
        return findListBySql(db, entityClass, tableProperty, sql);
    }

    public static <T> List<T> findListByWhere(SQLiteDatabase db, final Class<T> entityClass, final String where) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entityClass);
        // The caller's condition is appended as raw SQL after " WHERE ", for example "age > 3".
        String sql = tableProperty.selectSql + " WHERE " + where;
        return findListBySql(db, entityClass, tableProperty, sql);
    }

    public static <T> T findById(SQLiteDatabase db, final Class<T> entityClass, Object id) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entityClass);
        // The column name comes from the @DatabaseField of the primary-key field, and the id is
        // bound as its String.valueOf text, so 5 is bound as "5".
        String sql = tableProperty.selectSql + " WHERE " + tableProperty.primaryKey.getAnnotation(DatabaseField.class).name() + " = ?";
        return findBySql(db, entityClass, tableProperty, sql, new String[]{String.valueOf(id)});
    }

    public static <T> T findByWhere(SQLiteDatabase db, final Class<T> entityClass, final String where) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entityClass);
        String sql = tableProperty.selectSql + " WHERE " + where;
        return findBySql(db, entityClass, tableProperty, sql);
    }

    private static <T> T findBySql(SQLiteDatabase db, final Class<T> entityClass, TableProperty tableProperty, String sql) {
        // Runs the query with no bound arguments.
        return findBySql(db, entityClass, tableProperty, sql, null);
    }

    /**
     * Every row overwrites t, so when several rows match the last one is returned; no rows gives
     * null.
     */
    private static <T> T findBySql(SQLiteDatabase db, final Class<T> entityClass, TableProperty tableProperty, String sql, String[] selectionArgs) {
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        List<FieldProperty> fieldList = tableProperty.fields;
        T t = null;
        try {
            while (cursor.moveToNext()) {
                try {
                    t = entityClass.newInstance();
                    DatabaseUtils.setObjectPropertyByCursor(t, cursor, fieldList);
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }
        return t;
    }

    //save

    /**
     * 保存
     *
     * @param db
     * @param entity
     * @return
     */
    public static long save(SQLiteDatabase db, Object entity) {
        // The fields are bound in savefields order, which must follow the placeholders of
        // insertSql.
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entity.getClass());
        SQLiteStatement statement = db.compileStatement(tableProperty.insertSql);
        long stateNum;
        try {
            DatabaseUtils.setSQLiteStatementValuesByObject(entity, statement, tableProperty.savefields);
            // On Android, executeInsert returns the new rowid, or -1 when the insert fails.
            stateNum = statement.executeInsert();
        } finally {
            statement.close();
        }

        // 获得自增id
        Cursor cursor = db.rawQuery("SELECT LAST_INSERT_ROWID() ", null);
        // LAST_INSERT_ROWID reads the rowid of the latest insert on this connection, and setId
        // writes it into the primary-key field as a long.
        if (cursor.moveToFirst()) {
            DatabaseUtils.setId(entity, tableProperty, cursor.getLong(0));
        }
        cursor.close();
        // This returns the executeInsert result, not the id read back above.
        return stateNum;
    }

    //update

    /**
     * 更新
     *
     * @param db
     * @param entity
     * @return 返回更新行数
     */
    public static long update(SQLiteDatabase db, Object entity) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(entity.getClass());
        // savefields take placeholders 1 to n, and the id takes n+1 for this WHERE clause; with 3
        // saved fields the id binds at index 4.
        String sql = tableProperty.updateSql + " WHERE " + tableProperty.primaryKey.getAnnotation(DatabaseField.class).name() + " = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        long col;
        try {
            DatabaseUtils.setSQLiteStatementValuesByObject(entity, statement, tableProperty.savefields);
            // A null id binds NULL, and "= NULL" matches no row, so the update returns 0.
            bindId(statement, tableProperty.savefields.size() + 1, DatabaseUtils.getId(entity, tableProperty));
            col = statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        return col;
    }

    /**
     * Runs any UPDATE or DELETE text as given and returns the number of rows it changed.
     */
    public static long deleteSql(SQLiteDatabase db, String sql) {
        SQLiteStatement statement = db.compileStatement(sql);
        long col = statement.executeUpdateDelete();
        statement.close();
        return col;
    }

    //delete

    public static long deleteAll(SQLiteDatabase db, Class<?> clazz) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(clazz);
        // With no WHERE clause, every row of the table is deleted.
        String sql = "DELETE FROM " + tableProperty.tableName;
        return deleteSql(db, sql);
    }

    /**
     * 根据Class的ID删除
     *
     * @param db
     * @param clazz
     * @param id
     * @return
     */
    public static long delete(SQLiteDatabase db, Class<?> clazz, Object id) {
        TableProperty tableProperty = TablePropertyUtils.getTableProperty(clazz);
        String sql = "DELETE FROM " + tableProperty.tableName + " WHERE " + tableProperty.primaryKey.getAnnotation(DatabaseField.class).name() + " = ?";
        SQLiteStatement statement = db.compileStatement(sql);
        bindId(statement, 1, id);
        long col = statement.executeUpdateDelete();
        statement.close();
        return col;
    }

    /**
     * The binding is chosen by runtime type: null binds NULL, Double and Float bind REAL, and any
     * other Number binds a long with its fraction cut off, so BigDecimal 2.7 binds 2. Anything
     * else binds its String.valueOf text.
     */
    private static void bindId(SQLiteStatement statement, int index, Object id) {
        if (id == null) {
            statement.bindNull(index);
        } else if (id instanceof Double || id instanceof Float) {
            statement.bindDouble(index, ((Number) id).doubleValue());
        } else if (id instanceof Number) {
            statement.bindLong(index, ((Number) id).longValue());
        } else {
            statement.bindString(index, String.valueOf(id));
        }
    }
}

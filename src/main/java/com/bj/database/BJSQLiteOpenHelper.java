package com.bj.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * 通用数据库操作类
 */
public abstract class BJSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Every method without a db parameter opens the helper's own database and passes it on to
     * DAOUtils; the db overloads let a caller reuse a database it already has, for example inside
     * a transaction.
     */
    public BJSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public BJSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public <T> List<T> findList(SQLiteDatabase db, final Class<T> entityClass) {
        return DAOUtils.findList(db, entityClass);
    }

    /**
     * 获取全部数据
     *
     * @param entityClass
     * @param <T>
     * @return
     */
    public <T> List<T> findList(final Class<T> entityClass) {
        return findList(getReadableDatabase(), entityClass);
    }

    /**
     * where is appended verbatim after "WHERE", so it must be a complete SQL condition built by
     * the caller.
     */
    public <T> List<T> findListByWhere(SQLiteDatabase db, final Class<T> entityClass, final String where) {
        return DAOUtils.findListByWhere(db, entityClass, where);
    }

    /**
     * 获取有条件的列表
     *
     * @param entityClass
     * @param where
     * @param <T>
     * @return
     */
    public <T> List<T> findListByWhere(final Class<T> entityClass, final String where) {
        return findListByWhere(getReadableDatabase(), entityClass, where);
    }

    public <T> T findById(SQLiteDatabase db, final Class<T> entityClass, Object id) {
        return DAOUtils.findById(db, entityClass, id);
    }

    /**
     * 根据ID获取对象
     *
     * @param entityClass
     * @param id
     * @param <T>
     * @return
     */
    public <T> T findById(final Class<T> entityClass, Object id) {
        return findById(getReadableDatabase(), entityClass, id);
    }

    /**
     * When several rows match, the last one read is returned; when none match, the result is null.
     */
    public <T> T findByWhere(SQLiteDatabase db, final Class<T> entityClass, final String where) {
        return DAOUtils.findByWhere(db, entityClass, where);
    }

    public <T> T findByWhere(final Class<T> entityClass, final String where) {
        return findByWhere(getReadableDatabase(), entityClass, where);
    }

    //save

    /**
     * 保存
     *
     * @param db
     * @param object
     * @return
     */
    public long save(SQLiteDatabase db, Object object) {
        return DAOUtils.save(db, object);
    }

    /**
     * 保存
     *
     * @param object
     * @return 返回新增行的主键id
     */
    public long save(Object object) {
        // Returns the value of executeInsert, and sets the entity's primary key field as a side
        // effect.
        return save(getWritableDatabase(), object);
    }

    //update

    /**
     * 更新
     *
     * @param db
     * @param object
     * @return 更新的行数
     */
    public long update(SQLiteDatabase db, Object object) {
        return DAOUtils.update(db, object);
    }

    /**
     * 更新
     *
     * @param object
     * @return
     */
    public long update(Object object) {
        return update(getWritableDatabase(), object);
    }

    //delete

    /**
     * 根据Class删除对象 全部删除
     *
     * @param db
     * @param clazz
     * @return
     */
    public long deleteAll(SQLiteDatabase db, Class<?> clazz) {
        return DAOUtils.deleteAll(db, clazz);
    }

    /**
     * 根据Class删除对象 全部删除
     *
     * @param clazz
     * @return
     */
    public long deleteAll(Class<?> clazz) {
        return deleteAll(getWritableDatabase(), clazz);
    }

    /**
     * 根据Class的ID删除
     *
     * @param db
     * @param clazz
     * @param id
     * @return
     */
    public long delete(SQLiteDatabase db, Class<?> clazz, Object id) {
        return DAOUtils.delete(db, clazz, id);
    }

    /**
     * 删除
     *
     * @param clazz
     * @param id
     * @return
     */
    public long delete(Class<?> clazz, Object id) {
        return delete(getWritableDatabase(), clazz, id);
    }

    public long deleteSql(SQLiteDatabase db, String sql) {
        return DAOUtils.deleteSql(db, sql);
    }

    /**
     * sql is run as one full statement; despite the name, any update or delete statement is
     * accepted.
     */
    public long deleteSql(String sql) {
        return deleteSql(getWritableDatabase(), sql);
    }

    /**
     * 全部记录条数
     *
     * @param db
     * @param clazz
     * @return
     */
    public long findCount(SQLiteDatabase db, Class<?> clazz) {
        return DAOUtils.findCount(db, clazz);
    }

    /**
     * 全部记录条数
     *
     * @param clazz
     * @return
     */
    public long findCount(Class<?> clazz) {
        // Uses the writable database even though this method only reads.
        return findCount(getWritableDatabase(), clazz);
    }


    /**
     * 查询并返回一条条数
     *
     * @param db
     * @param sql
     * @return
     */
    public long findCountBySql(SQLiteDatabase db, String sql) {
       return DAOUtils.findCountBySql(db, sql);
    }


    /**
     * 查询并返回一条条数
     *
     * @param sql
     * @return
     */
    public long findCountBySql(String sql) {
       return findCountBySql(getWritableDatabase(), sql);
    }
}

/*
 * Runs basic reads and writes on one SQLite database for objects of type T, mapping between rows
 * and objects through DBUtils. The constructor opens the writable database, and every method
 * shares it until close. The overloads without a Class argument use the clazz from the
 * three-argument constructor; after the two-argument constructor, callers must use the overloads
 * that take a Class. Rows are keyed by an ID column matched to a public field named id.
 */
package com.bj.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** 
 * Description：提供基本的数据服务
 */
public class BasisService<T> {
	protected SQLiteDatabase database;
	protected Context context;
	protected SQLiteOpenHelper sqlHelper;
	protected Class<T> clazz;

	public BasisService(Context context, SQLiteOpenHelper sqlHelper) {
		super();
		this.context = context;
		this.sqlHelper = sqlHelper;
		database = this.sqlHelper.getWritableDatabase();

	}
	
	public BasisService(Context context, SQLiteOpenHelper sqlHelper, Class<T> clazz) {
		super();
		this.context = context;
		this.sqlHelper = sqlHelper;
		database = this.sqlHelper.getWritableDatabase();
		this.clazz = clazz;
	}

	/**
	 * The check makes a second call, or a call after the database is already closed, do nothing.
	 */
	public void close() {
		if (database != null && database.isOpen()) {
			database.close();
		}
	}

	/**
	 * Creates one new T per row through its no-argument constructor. A row whose instance can't be
	 * created is printed and skipped, so the list can be shorter than the cursor.
	 */
	public List<T> findAllBySql(String sql, Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		String tableName = DBUtils.getTableName(clazz);
		Cursor cursor = database.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			try {
				T t = clazz.newInstance();
				DBUtils.setObjectPropertyByCursor(t, cursor);
				list.add(t);
			} catch (InstantiationException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}

	public List<T> findAllBySql(String sql) {
		return findAllBySql(sql, clazz);
	}

	public List<T> findAll(Class<T> clazz) {
		List<T> list = new ArrayList<T>();
		String tableName = DBUtils.getTableName(clazz);
		// Reads every column of every row; an empty table gives an empty list.
		Cursor cursor = database.rawQuery("SELECT * FROM " + tableName, null);
		while (cursor.moveToNext()) {
			try {
				T t = clazz.newInstance();
				DBUtils.setObjectPropertyByCursor(t, cursor);
				list.add(t);
			} catch (InstantiationException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
		}
		cursor.close();
		return list;
	}

	public List<T> findAll() {
		return findAll(clazz);
	}

	/**
	 * Returns null when no row has this ID or the instance can't be created; a null id makes the
	 * query end in "ID = null", which matches no row.
	 */
	public T findById(Long id, Class<T> clazz) {
		String tableName = DBUtils.getTableName(clazz);
		String whereClause = " WHERE ID = ";
		T t = null;
		Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + whereClause + id, null);
		if (cursor.moveToNext()) {
			try {
				t = clazz.newInstance();
				DBUtils.setObjectPropertyByCursor(t, cursor);
			} catch (InstantiationException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
		}
		cursor.close();
		return t;
	}

	public T findById(Long id) {
		return findById(id, clazz);
	}

	/**
	 * Drops ID so SQLite assigns the key, then reads LAST_INSERT_ROWID() on the same connection
	 * and writes it into the object's id field. insertOrThrow makes a failed insert throw before
	 * that step.
	 */
	public void save(T obj) {
		ContentValues contentValues = new ContentValues();
		DBUtils.setContentValuesByObject(obj, contentValues);
		contentValues.remove("ID");
		String tableName = DBUtils.getTableName(obj.getClass());
		database.insertOrThrow(tableName, null, contentValues);
		Cursor cursor = database.rawQuery("SELECT LAST_INSERT_ROWID() ", null);
		if (cursor.moveToFirst()) {
			setId(obj, cursor.getLong(0));
		}
		cursor.close();
	}

	public void update(T obj) {
		ContentValues contentValues = new ContentValues();
		DBUtils.setContentValuesByObject(obj, contentValues);
		contentValues.remove("ID");
		String tableName = DBUtils.getTableName(obj.getClass());
		// The key column is assumed to be ID and the object's field to be public Long id; a
		// missing field throws, so no update runs with a null id.
		String whereClause = " ID = " + getId(obj);
		database.update(tableName, contentValues, whereClause, null);
	}

	/**
	 * Removes every row of clazz's table.
	 */
	public void delete() {
		String tableName = DBUtils.getTableName(clazz);
		String sql = " DELETE FROM " + tableName;
		database.execSQL(sql);
	}

	public void delete(long id) {
		delete(id,clazz);
	}
	public void delete(long id,Class<T> clazz) {
		String tableName = DBUtils.getTableName(clazz);
		String sql = " DELETE FROM " + tableName + " WHERE ID = " + id;
		database.execSQL(sql);
	}

	/**
	 * Reads the public field id by reflection and casts it to Long; a missing or inaccessible
	 * field becomes an IllegalArgumentException.
	 */
	private Long getId(T obj) {
		Long id = null;
		try {
			Field field = obj.getClass().getField("id");
			id = (Long) field.get(obj);
		} catch (NoSuchFieldException e) {
			throw new IllegalArgumentException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(e);
		}
		return id;
	}

	/**
	 * Unlike getId, reflection errors here are only printed, so a class without a public id field
	 * is saved but its object never receives the new key.
	 */
	private void setId(T obj, Object value) {
		try {
			Field field = obj.getClass().getField("id");
			field.set(obj, value);
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (NoSuchFieldException e) {

			e.printStackTrace();
		}
	}
}

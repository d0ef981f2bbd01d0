/*
 * Holds one mapped class's table name, key field, column lists, prebuilt SQL strings and
 * column-name lookup, all filled once by TablePropertyUtils.getTableProperty.
 */
package com.bj.database;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TableProperty {
	public String tableName;
	public Field primaryKey;
	public List<FieldProperty> fields = new ArrayList<FieldProperty>();
	public List<FieldProperty> savefields = new ArrayList<FieldProperty>();
	public String insertSql;
	public String updateSql;
	public String selectSql;
	public Map<String, FieldProperty> fieldMap = new HashMap<String, FieldProperty>();
}

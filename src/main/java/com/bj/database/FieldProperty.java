package com.bj.database;

import java.lang.reflect.Field;

/**
 * 成员变量
 *
 */
public class FieldProperty {
    /**
     * 在数据库中的column名
     */
    public String name = null;
    /**
     * 字段类型 Integer int Long long String Date
     */
    public byte fieldType;
    /**
     * 成员变量
     */
    public Field field;
}

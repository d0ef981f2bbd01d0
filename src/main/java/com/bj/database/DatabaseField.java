package com.bj.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 成员变量对应数据库column名
 *
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface DatabaseField {
    /**
     * column名
     *
     * @return
     */
    String name();

    /**
     * 是否为主键
     *
     * @return
     */
    boolean primaryKey() default false;

    /**
     * 属性字段类型 默认是0
     *
     * @return
     */
    byte fieldType() default 0;

    //Integer、int
    public static final byte INTEGER_INT = 1;
    //Long long
    public static final byte INTEGER_LONG = 2;
    //String
    public static final byte TEXT = 11;
    //Date
    public static final byte DATE = 21;
}

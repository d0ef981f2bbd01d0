/*
 * Runtime field annotation giving the column name, SQL type and length (255 by default), and
 * whether the column is indexed or the primary key.
 */
package com.bj.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DBField {
	enum Type {
		INTEGER, VARCHAR, DATE, DECIMAL, TEXT, FLOAT, DOUBLE, UTCDATETIME, BLOB
	};

	public String name();

	public boolean index() default false;

	public Type type();

	public int length() default 255;

	public boolean primaryKey() default false;
}

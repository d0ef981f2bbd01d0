package com.bj.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Title: JsonField.java
 * @Package com.bj.json
 * @Description:json对bean映射注解
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = {ElementType.FIELD})
public @interface JsonField {
	
	/**
	 * @Title: name
	 * @Description: json的key
	 * @return
	 */
	public abstract String name() ;
	
}

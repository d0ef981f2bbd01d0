/*
 * Reads the named public field of obj on clazz and returns its value as a Comparable.
 */
package com.bj.sort;

interface PropertyComparable {
	public Comparable getComparable(Class clazz, Object obj, String property)
			throws NoSuchFieldException, IllegalAccessException;
}

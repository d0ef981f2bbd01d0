/*
 * Orders objects by one public field read through reflection. The constructor looks up the field's
 * type once and picks a PropertyComparable that wraps the field's value in a matching Comparable.
 * compare then asks it for the values of both objects and returns the first value's compareTo on
 * the second. A null wrapper value maps to the lowest value of its type, so it comes first in an
 * ascending sort.
 */
package com.bj.sort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class PropertyComparator implements Comparator {

	public Class clazz;
	public String property;
	/**
	 * Stays null when the field is missing or its type is not one of the handled types, for
	 * example String. Every object then yields the same Boolean false, and all objects compare
	 * equal.
	 */
	public PropertyComparable propertyComparable;

	public PropertyComparator(Class clazz, String property) {
		this.clazz = clazz;
		this.property = property;
		Class propertyClass = null;
		try {
			// getField finds only public fields, inherited ones included. A missing name throws
			// NoSuchFieldException, which is caught below and leaves propertyComparable null.
			propertyClass = clazz.getField(property).getType();
			if (boolean.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					// Each strategy takes the class and field name as arguments and looks the
					// field up again on every call rather than keeping the Field.
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						// Boolean orders false before true.
						return new Boolean(clazz.getField(property).getBoolean(
								obj));
					}
				};
			} else if (short.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						return new Short(clazz.getField(property).getShort(obj));
					}
				};
			} else if (int.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						return new Integer(
								clazz.getField(property).getInt(obj));
					}
				};
			} else if (long.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						return new Long(clazz.getField(property).getLong(obj));
					}
				};
			} else if (float.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						return new Float(
								clazz.getField(property).getFloat(obj));
					}
				};
			} else if (double.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						return new Double(
								clazz.getField(property).getDouble(obj));
					}
				};
			} else if (Boolean.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Boolean value = (Boolean) clazz.getField(property)
								.get(obj);
						// A null Boolean counts as false, so it ties with a real false.
						return (null == value ? Boolean.FALSE : value);
					}
				};
			} else if (Short.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Short value = (Short) clazz.getField(property).get(obj);
						// A null Short maps to Short.MIN_VALUE and so ties with a field that
						// really holds that value.
						return (null == value ? Short.MIN_VALUE : value
								.shortValue());
					}
				};
			} else if (Integer.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Integer value = (Integer) clazz.getField(property)
								.get(obj);
						// With integer_arge values 4, 3 and null, the null becomes
						// Integer.MIN_VALUE and sorts before 3 and 4.
						return (null == value ? Integer.MIN_VALUE : value
								.intValue());
					}
				};
			} else if (Long.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Long value = (Long) clazz.getField(property).get(obj);
						return (null == value ? Long.MIN_VALUE : value
								.longValue());
					}
				};
			} else if (Float.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Float value = (Float) clazz.getField(property)
								.get(obj);
						// NEGATIVE_INFINITY puts a null before every number. A NaN value, under
						// Float.compareTo, sorts after positive infinity.
						return (null == value ? Float.NEGATIVE_INFINITY : value
								.floatValue());
					}
				};
			} else if (Double.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Double value =  (Double) clazz.getField(property).get(
								obj);
						return (null == value ? Double.NEGATIVE_INFINITY : value
								.doubleValue());
					}
				};
			} else if (Date.class == propertyClass) {
				propertyComparable = new PropertyComparable() {
					public Comparable getComparable(Class clazz, Object obj,
							String property) throws NoSuchFieldException,
							IllegalAccessException {
						Date value = (Date) clazz.getField(property).get(obj);
						// A null Date becomes the epoch, new Date(0). It therefore ties with a
						// date at that instant and sorts before later dates, while dates before
						// the epoch still sort ahead of it.
						return (null == value ? new Date(0)
								: value);
					}
				};
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any reflection failure, such as an object that is not an instance of clazz, is printed and
	 * answered with Boolean false. This is the same value returned when no strategy was chosen.
	 */
	public Comparable getComparable(Object obj) {
		try {
			if (null != propertyComparable) {
				return propertyComparable.getComparable(clazz, obj, property);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new Boolean(false);
	}

	public int compare(Object o1, Object o2) {
		// Ascending by field value. A null element makes the field read fail, so it is compared as
		// Boolean false.
		return getComparable(o1).compareTo(getComparable(o2));

	}

	public static void main(String[] args) throws NoSuchFieldException,
			IllegalAccessException {
		// Demonstration: four objects with integer_arge 4, 3, 1 and 2 are printed, sorted by that
		// field, and printed again in the order myObject3, myObject4, myObject2, myObject1.
		List testList = new ArrayList();
		MyObject myObject1 = new MyObject("myObject1");
		myObject1.double_arge = 4.3;
		myObject1.integer_arge = 4;
		testList.add(myObject1);

		MyObject myObject2 = new MyObject("myObject2");
		myObject2.double_arge = 4.01;
		myObject2.integer_arge = 3;
		testList.add(myObject2);

		MyObject myObject3 = new MyObject("myObject3");
		myObject3.double_arge = 4.2;
		myObject3.integer_arge = 1;
		testList.add(myObject3);

		MyObject myObject4 = new MyObject("myObject4");
		myObject4.double_arge = 4.1;
		myObject4.integer_arge = 2;
		testList.add(myObject4);

		int i = 0;
		for (i = 0; i < testList.size(); ++i) {
			System.out.println(((MyObject) (testList.get(i))).name + " "
					+ ((MyObject) (testList.get(i))).integer_arge);
		}

		// Collections.sort is stable, so objects with equal field values keep their list order.
		Collections.sort(testList, new PropertyComparator(MyObject.class,
				"integer_arge"));

		for (i = 0; i < testList.size(); ++i) {
			System.out.println(((MyObject) (testList.get(i))).name + " "
					+ ((MyObject) (testList.get(i))).integer_arge);
		}
	}
}

/*
 * Bean with public fields of several primitive types and one nullable Integer, sorted in
 * PropertyComparator's demonstration.
 */
package com.bj.sort;

public class MyObject {
	public String name;
    public short   short_arge = 0;
    public int int_arge = 0;
    public long long_arge = 0;
    public float float_arge   = 0;
    public double  double_arge    = 0;
    public Integer integer_arge = null;
	
	public MyObject(){}
	public MyObject(String name){
		this.name = name;
	}

}

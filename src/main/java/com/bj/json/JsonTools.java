/*
 * Turns org.json arrays of objects into lists of maps that hold only the requested keys, each
 * value stored as its text. It also fetches a named array from an object, giving null when the
 * array is absent, empty or not an array. Both getListByJSONArray forms share putMapValueByFields:
 * one fills the caller's list and the other builds and returns a new one.
 */
package com.bj.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
	
	public static JSONArray isEmptyJSONArray(JSONObject itemJobj,String val) {
		if(itemJobj == null ){
			return null;
		}
		if(!itemJobj.has(val)){
			return null;
		}
		try {
			// A value that is not an array throws ClassCastException, which is caught so null is
			// returned. A zero-length array is also turned into null, so callers need only test
			// for null.
			JSONArray array = (JSONArray) itemJobj.get(val);
			 array = array != null && array.length() > 0?array:null;
			return array;
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
		}
		return null ;
 	}
	
	public static void getListByJSONArray(JSONArray array, String[] fields,List pagelist) throws JSONException {
		if(array != null && array.length() > 0){
			for(int i = 0;i<array.length();i++){
				Map pagemap = new HashMap();
				// Each element must be a JSONObject; any other element throws ClassCastException
				// out of the loop, after the earlier maps were already added to the caller's list.
				putMapValueByFields((JSONObject) array.get(i),pagemap,fields);
				pagelist.add(pagemap);
			}
		}
	}
	
	
	public static List getListByJSONArray(JSONArray array, String[] fields) throws JSONException {
		List pagelist = new ArrayList();
		if(array != null && array.length() > 0){
			for(int i = 0;i<array.length();i++){
				Map pagemap = new HashMap();
				putMapValueByFields((JSONObject) array.get(i),pagemap,fields);
				pagelist.add(pagemap);
			}
		}
		return pagelist;
	}
	

	public static void putMapValueByFields(JSONObject jobj, Map pagemap,
			String[] fields) throws JSONException {
		for(String val:fields){
			// Keys whose value prints as "null", as JSONObject.NULL does, are left out of the map
			// rather than stored as text.
			if(jobj.has(val) && jobj.get(val) != null &&!"null".equals(String.valueOf(jobj.get(val)).trim())){
				pagemap.put(val, String.valueOf(jobj.get(val)));
			}
		}
		
	}
	
}

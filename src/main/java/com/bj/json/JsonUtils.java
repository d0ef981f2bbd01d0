/*
 * Maps between org.json data and beans through public fields marked with JsonField, and also
 * copies chosen keys into string maps. getListByJSONArray(JSONArray, Class) builds one bean per
 * element and converts each key's text by the field's type; getJSONArrayByList does the reverse by
 * calling each field's getter. Both find their fields through getJsonField, which caches the
 * annotated field list of each class in a static map. Only String, Date, Integer and Long fields
 * are converted, and other annotated fields are left alone.
 */
package com.bj.json;

import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	private static String DATE_FORMAT_1 = "yyyy-MM-dd";

	private static String DATE_FORMAT_2 = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Matches a four-digit year, a dash, one or two digits, the same dash again through the \1
	 * backreference, and one or two digits, with nothing before or after.
	 */
	private static String DATE_MATCHER_1 = "^\\d{4}(\\-)\\d{1,2}\\1\\d{1,2}$";
	
	/**
	 * Same date form followed by one space and hh:mm:ss, where the hour runs 00 to 23 and minutes
	 * and seconds 00 to 59; a single-digit hour does not match.
	 */
	private static String DATE_MATCHER_2 = "^\\d{4}(\\-)\\d{1,2}\\1\\d{1,2}(\\s([0-1]\\d|[2][0-3])\\:[0-5]\\d\\:[0-5]\\d)$";

	private static Map<Class, List<Field>> clazzField = new HashMap<Class, List<Field>>();

	
	/** 
	 * @Title: isEmptyString 
	 * @Description: 封装JSONObject数据
	 * @param jobj
	 * @param k
	 * @return 
	 */
	public static String isEmptyString(JSONObject jobj, String k) {
		// Returns null when the object is null or lacks the key. A JSON null value comes back as
		// the text "null", and a nested object or array comes back as its JSON text.
		Object obj = null;
		String val = null;
		if (jobj == null) {
			return val;
		}
		if (!jobj.has(k)) {
			return val;
		}
		try {
			obj = jobj.get(k);
			val = obj.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static JSONArray isEmptyJSONArray(JSONObject jobj, String k) {
		Object obj = null;
		JSONArray val = null;
		if (jobj == null) {
			return val;
		}
		if (!jobj.has(k)) {
			return val;
		}
		try {
			obj = jobj.get(k);
			val = (JSONArray) obj;
			// Zero-length arrays become null. A value that is not an array throws
			// ClassCastException, which is caught and leaves val null.
			val = val != null && val.length() > 0 ? val : null;
		} catch (JSONException | ClassCastException e) {
			e.printStackTrace();
		}
		return val;
	}

	public static List getListByJSONArray(JSONArray jarr, Class beans) {
		List list = new ArrayList();
		if (jarr != null && jarr.length() > 0) {
			List<Field> _list = JsonUtils.getJsonField(beans);
			for (int i = 0; i < jarr.length(); i++) {
				try {
					JSONObject jobj = (JSONObject) jarr.get(i);
					// Requires a public no-argument constructor. If construction or the cast of
					// the element fails, the element is skipped and nothing is added for it.
					Object obj = beans.newInstance();
					Field field = null;
					JsonField jField = null; // 注解类标识
					String key = null;
					for (int j = 0; j < _list.size(); j++) {
						try {
							field = _list.get(j);
							jField = field.getAnnotation(JsonField.class);
							key = jField.name();
							// Numbers, such as those getJSONArrayByList writes for Integer and Long,
							// are read as their text; any other non-string value or a missing key
							// throws, and the field is reset to null below.
							Object raw = jobj.get(key);
							String val = raw instanceof Number ? raw.toString() : (String) raw;
							if (CodeUtils.isEmpty(val)) {
								field.set(obj, null);
								continue;
							}
							if (field.getType() == String.class) {
								field.set(obj, val);
							} else if (field.getType() == Date.class) {
								Date date = null;
								if (!val.trim().equals("0000-00-00 00:00:00") 
										&& !val.trim().equals("0000-00-00")) {
									// Date-only text is tried first. Text matching neither pattern
									// leaves the field null, as does the zero-date sentinel that
									// getJSONArrayByList writes.
									if(Pattern.compile(DATE_MATCHER_1).matcher(val.trim()).find()){
										date = DateHelper.parseDate(val, DATE_FORMAT_1);
									}else if(Pattern.compile(DATE_MATCHER_2).matcher(val.trim()).find()){
										date = DateHelper.parseDate(val, DATE_FORMAT_2);
									}
								}
								field.set(obj, date);
							} else if (field.getType() == Integer.class || field.getType() == Long.class) {
								// Integer.valueOf(String) or Long.valueOf(String) is invoked
								// reflectively. Unparseable text raises an exception, which the
								// catch below turns into a null field.
								Method method = field.getType().getMethod("valueOf", String.class);
								field.set(obj, method.invoke(field.getType(), val));
							}
						} catch (Exception e) {
							// if clearing the field fails too, the object is skipped
							field.set(obj, null);
							e.printStackTrace();
						}
					}
					list.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static JSONArray getJSONArrayByList(List list) {
		JSONArray jArr = new JSONArray();
		if (CodeUtils.isNotEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				JSONObject jobj = new JSONObject();
				// Fields come from each element's own class, so a list may mix bean types.
				List<Field> _list = getJsonField(obj.getClass());
				for (int j = 0; j < _list.size(); j++) {
					try {
						Field field = _list.get(j);
						JsonField jField = field.getAnnotation(JsonField.class);
						String funName = "get" + CodeUtils.getFunName(field.getName());
						// A public getter whose name is built from the field name must exist. If
						// it does not, the exception is caught and that key is left out of the
						// object.
						Method method = obj.getClass().getMethod(funName, new Class[] {});
						Object _obj = method.invoke(obj, new Object[] {});

						if (field.getType() == String.class) {
							jobj.put(jField.name(), _obj == null ? "" : _obj);
						} else if (field.getType() == Date.class) {
							// A null Date is written as the all-zero sentinel, which
							// getListByJSONArray reads back as null; other dates use yyyy-MM-dd
							// HH:mm:ss.
							jobj.put(jField.name(), _obj == null ? "0000-00-00 00:00:00"
									: DateHelper.formatDate((Date) _obj, DATE_FORMAT_2));
						} else if (field.getType() == Integer.class || field.getType() == Long.class) {
							// Integer and Long values are stored as JSON numbers, or as an empty
							// string when null.
							jobj.put(jField.name(), _obj == null ? "" : _obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				jArr.put(jobj);
			}

		}
		return jArr;
	}

	/**
	 * 根据类获取其带JsonField注解的字段,结果会缓存
	 * 
	 * @param obj
	 * @return
	 */
	public static List<Field> getJsonField(Class obj) {
		// The empty list of a class without annotated fields is cached as well, so the reflection
		// scan runs once per class.
		List<Field> filedList = clazzField.get(obj);
		if (filedList == null) {
			filedList = getClassFieldByJsonField(obj);
			if (filedList != null) {
				clazzField.put(obj, filedList);
			}
		}
		return filedList;
	}

	/**
	 * 获取类中带JsonField注解的public字段
	 * 
	 * @param obj
	 * @return
	 */
	public static List<Field> getClassFieldByJsonField(Class obj) {
		List<Field> filedList = new ArrayList<Field>();
		// getFields returns only public fields, inherited ones included, so private annotated
		// fields are never mapped.
		Field[] frontFields = obj.getFields();
		for (int i = 0; i < frontFields.length; i++) {
			Field field = frontFields[i];
			try {
				JsonField jField = field.getAnnotation(JsonField.class);
				if (jField == null) {
					continue;
				}
				filedList.add(field);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return filedList;
	}

	/**
	 * @Title: put
	 * @Description: 封装JSONObject数据
	 * @param jobj
	 * @param map
	 * @param key
	 * @throws JSONException
	 */
	public static void put(JSONObject jobj, Map map, String key) throws JSONException {
		if (jobj.has(key)) {
			// Unlike JsonTools.putMapValueByFields, a JSON null is stored as the text "null"
			// instead of being skipped.
			map.put(key, jobj.get(key).toString());
		}
	}

	/**
	 * @Title: _get
	 * @Description: 封装JSONObject数据
	 * @param jobj
	 * @param map
	 * @param idx_fields
	 * @throws JSONException
	 */
	public static void _get(JSONObject jobj, Map map, String[] idx_fields) throws JSONException {
		for (int i = 0; i < idx_fields.length; i++) {
			put(jobj, map, idx_fields[i]);
		}
	}

	/**
	 * @Title: getListByJSONArray
	 * @Description: 封装JSONArray数据
	 * @param jarr
	 * @param idx_fields
	 * @return
	 * @throws JSONException
	 */
	public static List getListByJSONArray(JSONArray jarr, String[] idx_fields) throws JSONException {
		List pagelist = new ArrayList();
		if (jarr != null && jarr.length() > 0) {
			for (int i = 0; i < jarr.length(); i++) {
				Map pagemap = new HashMap();
				// A non-object element throws ClassCastException out of the method, and the
				// partial list is lost.
				_get((JSONObject) jarr.get(i), pagemap, idx_fields);
				pagelist.add(pagemap);
			}
		}
		return pagelist;
	}

	public static void main(String[] args) {

	}
}

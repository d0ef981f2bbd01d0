/*
 * Holds a country code with _cn, _en and _pt names, and offers two static lookups that scan a
 * given list and stop at the first item whose code equals the requested one.
 */
package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

public class Country extends SFObject {

	private String country_code;
	private String country_name_cn;
	private String country_name_en;
	private String country_name_pt;

	public String getCountry_code() {
		return country_code;
	}

	public void setCountry_code(String country_code) {
		this.country_code = country_code;
	}

	public String getCountry_name_cn() {
		return country_name_cn;
	}

	public void setCountry_name_cn(String country_name_cn) {
		this.country_name_cn = country_name_cn;
	}

	public String getCountry_name_en() {
		return country_name_en;
	}

	public void setCountry_name_en(String country_name_en) {
		this.country_name_en = country_name_en;
	}

	public String getCountry_name_pt() {
		return country_name_pt;
	}

	public void setCountry_name_pt(String country_name_pt) {
		this.country_name_pt = country_name_pt;
	}

	public static String getCountryNameBycode(String code_value,
			ArrayList<Country> country_list) {
		// Stays empty when no item matches, including when code_value is null, since equals(null)
		// is false; every item must have a non-null code because equals is called on it.
		String name = "";
		for (Country item : country_list) {
			if (item.getCountry_code().equals(code_value)) {
				// Delegates to SFHelper.getObjectLocaleValue with the field prefix country_name,
				// then the loop stops at this first match.
				name = SFHelper.getObjectLocaleValue(item,
						"country_name");
				break;
			}
		}
		return name;
	}

	public static Country getCountryBycode(String code_value,
			ArrayList<Country> country_list) {
		// A fresh Country with all fields null comes back when nothing matches, so callers always
		// get an object but must check its code.
		Country country = new Country();
		for (Country item : country_list) {
			if (item.getCountry_code().equals(code_value)) {
				country = item;
				break;
			}
		}
		return country;
	}
}

/*
 * Represents a university with two id fields (ID and uid), a country code and area, coordinates
 * stored as strings, and names in _cn, _en and _pt fields. Static helpers scan a caller-supplied
 * list in order and return the first university whose uid or country_code equals the given value,
 * either as the object or as a localized name from SFHelper.getObjectLocaleValue. A miss yields
 * null for objects and "" for names.
 */
package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

public class University extends SFObject {
    /**
     * ID and uid are separate fields, and the lookups here match only on uid, never on ID.
     */
    private String ID;
    private String uid;
    private String country_code;
    /**
     * lat and lng are Strings, so any numeric use needs parsing by the caller, and nothing here
     * checks their format or range.
     */
    private String lat;
    private String lng;
    private String university_name_cn;
    private String university_name_en;
    private String university_name_pt;
    private String confirm_location;
    private String country_area;


    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getUniversity_name_cn() {
        return university_name_cn;
    }

    public void setUniversity_name_cn(String university_name_cn) {
        this.university_name_cn = university_name_cn;
    }

    public String getUniversity_name_en() {
        return university_name_en;
    }

    public void setUniversity_name_en(String university_name_en) {
        this.university_name_en = university_name_en;
    }

    public String getUniversity_name_pt() {
        return university_name_pt;
    }

    public void setUniversity_name_pt(String university_name_pt) {
        this.university_name_pt = university_name_pt;
    }

    public String getConfirm_location() {
        return confirm_location;
    }

    public void setConfirm_location(String confirm_location) {
        this.confirm_location = confirm_location;
    }

    public String getCountry_area() {
        return country_area;
    }

    public void setCountry_area(String country_area) {
        this.country_area = country_area;
    }

    /**
     * Passes "university_name", the prefix of the three name fields, to SFHelper. A list item with
     * a null uid throws NullPointerException on equals, and no match returns "".
     */
    public static String getUniversityNameByUid(String uid,ArrayList<University> universityArrayList){
        String universityName = "";
        for(University item : universityArrayList) {
            if (item.getUid().equals(uid)) {
                universityName = SFHelper.getObjectLocaleValue(item, "university_name");
                break;
            }
        }
        return universityName;
    }

    /**
     * Many universities can share a country code, so this returns only the first in list order.
     * For example, with two entries coded "X", the earlier one is returned and the later is never
     * reached. Returns null if none match, or throws NullPointerException at an item whose
     * country_code is null.
     */
    public static University getUniversityByCountryCode(String universityCountryCode,ArrayList<University> universityArrayList){
        University university = null;
        for(University item:universityArrayList){
            if(item.getCountry_code().equals(universityCountryCode)) {
                university = item;
                break;
            }
        }
        return university;
    }

    /**
     * Returns the first university whose uid equals universityuid, or null if none does. Entries
     * with the same uid after the first are never reached.
     */
    public static University getUniversityByUid(String universityuid,ArrayList<University> universityArrayList){
        University university = null;
        for(University item:universityArrayList){
            if(item.getUid().equals(universityuid)) {
                university = item;
                break;
            }
        }
        return university;
    }

}

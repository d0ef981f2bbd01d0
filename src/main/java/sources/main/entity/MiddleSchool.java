/*
 * Represents a middle school identified by sid, with its name in _cn, _en and _pt fields. Two
 * static linear scans over a caller-supplied list return the first school whose sid equals the
 * given one, either as the object or as a localized name from SFHelper.getObjectLocaleValue.
 */
package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

public class MiddleSchool extends SFObject {
    private String sid;
    private String schoolName_cn;
    private String schoolName_en;
    private String schoolName_pt;

    public String getSchoolName_en() {
        return schoolName_en;
    }

    public void setSchoolName_en(String schoolName_en) {
        this.schoolName_en = schoolName_en;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSchoolName_cn() {
        return schoolName_cn;
    }

    public void setSchoolName_cn(String schoolName_cn) {
        this.schoolName_cn = schoolName_cn;
    }

    public String getSchoolName_pt() {
        return schoolName_pt;
    }

    public void setSchoolName_pt(String schoolName_pt) {
        this.schoolName_pt = schoolName_pt;
    }

    /**
     * Passes "schoolName", the prefix of the three name fields, to SFHelper, and yields "" when no
     * sid matches. A school with a null sid throws NullPointerException on equals.
     */
    public static String getMiddleSchoolNameBySid(String sid,ArrayList<MiddleSchool> middleSchoolArrayList){
        String middleSchoolName = "";
        for(MiddleSchool item : middleSchoolArrayList) {
            if (item.getSid().equals(sid)) {
                middleSchoolName = SFHelper.getObjectLocaleValue(item, "schoolName");
                break;
            }
        }
        return middleSchoolName;
    }

    /**
     * Returns null, not "", when no school matches. The first of any duplicate sids wins.
     */
    public static MiddleSchool getMiddleSchoolBySid(String middleSchoolId,ArrayList<MiddleSchool> middleSchoolArrayList){
        MiddleSchool middleSchool = null;
        for(MiddleSchool item : middleSchoolArrayList){
            if(item.getSid().equals(middleSchoolId))
            {
                middleSchool = item;
                break;
            }
        }
        return middleSchool;
    }

}

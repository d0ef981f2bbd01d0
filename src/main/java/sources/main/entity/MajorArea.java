/*
 * Represents one major area with an id and names held in three suffixed fields (_cn, _en, _pt).
 * Static helpers scan a caller-supplied list in order and stop at the first id match, returning
 * either the item or a localized name from SFHelper.getObjectLocaleValue. Nothing is indexed or
 * cached, so each call walks the list from the start.
 */
package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

public class MajorArea extends SFObject {
    private String majorareaid;
    private String majorarea_cn;
    private String majorarea_en;
    private String majorarea_pt;

    public String getMajorareaid() {
        return majorareaid;
    }

    public void setMajorareaid(String majorareaid) {
        this.majorareaid = majorareaid;
    }

    public String getMajorarea_cn() {
        return majorarea_cn;
    }

    public void setMajorarea_cn(String majorarea_cn) {
        this.majorarea_cn = majorarea_cn;
    }

    public String getMajorarea_en() {
        return majorarea_en;
    }

    public void setMajorarea_en(String majorarea_en) {
        this.majorarea_en = majorarea_en;
    }

    public String getMajorarea_pt() {
        return majorarea_pt;
    }

    public void setMajorarea_pt(String majorarea_pt) {
        this.majorarea_pt = majorarea_pt;
    }

    /**
     * Returns "" for an empty list or no match. A list element whose id is null throws
     * NullPointerException, because equals is called on the element's id. "majorarea" is the
     * prefix the three name fields share.
     */
    public static String getMajorNameByMid(String majorAreaId,ArrayList<MajorArea> majorAreaList){
        String majorArea = "";
        for(MajorArea item : majorAreaList) {
            if (item.getMajorareaid().equals(majorAreaId)) {
                majorArea = SFHelper.getObjectLocaleValue(item, "majorarea");
                break;
            }
        }
        return majorArea;
    }

    /**
     * The first of any duplicate ids wins. Returns null, not an empty object, when nothing
     * matches, so callers must check for null.
     */
    public static MajorArea getMajorAreaByMid(String majorAreaId,ArrayList<MajorArea> majorAreaList){
        MajorArea majorArea = null;
        for (MajorArea item:majorAreaList) {
            if(item.getMajorareaid().equals(majorAreaId))
            {
                majorArea = item;
                break;
            }
        }
        return majorArea;
    }


}

/*
 * Represents a second-level major area that points to its parent through majorareaid, with names
 * in _cn, _en and _pt fields. Static helpers scan a caller-supplied list in order and stop at the
 * first hit. They match either on the item's own id or on its parent id, and return the item or
 * its localized name from SFHelper.getObjectLocaleValue.
 */
package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

public class MajorArea2 extends SFObject {
    private String majorarea2id;
    /**
     * Parent MajorArea id. Many items may share one value, which limits what getMajor2ByMrId can
     * return.
     */
    private String majorareaid;
    private String majorarea2_cn;
    private String majorarea2_en;
    private String majorarea2_pt;

    public String getMajorarea2id() {
        return majorarea2id;
    }

    public void setMajorarea2id(String majorarea2id) {
        this.majorarea2id = majorarea2id;
    }

    public String getMajorareaid() {
        return majorareaid;
    }

    public void setMajorareaid(String majorareaid) {
        this.majorareaid = majorareaid;
    }

    public String getMajorarea2_cn() {
        return majorarea2_cn;
    }

    public void setMajorarea2_cn(String majorarea2_cn) {
        this.majorarea2_cn = majorarea2_cn;
    }

    public String getMajorarea2_en() {
        return majorarea2_en;
    }

    public void setMajorarea2_en(String majorarea2_en) {
        this.majorarea2_en = majorarea2_en;
    }

    public String getMajorarea2_pt() {
        return majorarea2_pt;
    }

    public void setMajorarea2_pt(String majorarea2_pt) {
        this.majorarea2_pt = majorarea2_pt;
    }

    /**
     * Returns "" when the list is empty or no majorarea2id matches. "majorarea2" is the prefix
     * shared by the three name fields handed to SFHelper.
     */
    public static String getMajor2NameByMid(String major2Id,ArrayList<MajorArea2> majorArea2List){
        String major2Name = "";
            for(MajorArea2 item : majorArea2List) {
                if (item.getMajorarea2id().equals(major2Id)) {
                    major2Name = SFHelper.getObjectLocaleValue(item, "majorarea2");
                    break;
                }
            }

        return major2Name;
    }

    /**
     * Matches on the parent id, not majorarea2id, so when a parent has several children only the
     * first in list order comes back. For example, items (A1, parent A) and (A2, parent A) give A1
     * for "A". Returns null when none match.
     */
    public static MajorArea2 getMajor2ByMrId(String majorAreaId,ArrayList<MajorArea2> majorArea2List){
        MajorArea2 major2 = null;
        for (MajorArea2 item:majorArea2List) {
            if(item.getMajorareaid().equals(majorAreaId))
            {
                major2 = item;
                break;
            }
        }
        return major2;
    }

    /**
     * Same scan as getMajor2NameByMid, but returns the item itself, or null when no majorarea2id
     * equals major2Id.
     */
    public static MajorArea2 getMajorArea2ByMr2Id(String major2Id, ArrayList<MajorArea2> majorArea2List) {
        MajorArea2 major2 = null;
        for (MajorArea2 item:majorArea2List) {
            if(item.getMajorarea2id().equals(major2Id))
            {
                major2 = item;
                break;
            }
        }
        return major2;

    }

}

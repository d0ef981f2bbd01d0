package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;
import sources.main.utility.SFHelper;

/**
 * The localized names share the stem "studylevel", which getStudyLevelNameBySid passes to the
 * locale lookup.
 */
public class StudyLevel extends SFObject {
    private String studylevelid;
    private String studylevel_cn;
    private String studylevel_en;
    private String studylevel_pt;

    public String getStudylevelid() {
        return studylevelid;
    }

    public void setStudylevelid(String studylevelid) {
        this.studylevelid = studylevelid;
    }

    public String getStudylevel_cn() {
        return studylevel_cn;
    }

    public void setStudylevel_cn(String studylevel_cn) {
        this.studylevel_cn = studylevel_cn;
    }

    public String getStudylevel_en() {
        return studylevel_en;
    }

    public void setStudylevel_en(String studylevel_en) {
        this.studylevel_en = studylevel_en;
    }

    public String getStudylevel_pt() {
        return studylevel_pt;
    }

    public void setStudylevel_pt(String studylevel_pt) {
        this.studylevel_pt = studylevel_pt;
    }

    /**
     * Returns the localized name of the first level whose id equals studyLevelId, or "" when
     * nothing matches. A level with a null id throws NullPointerException.
     */
    public static String getStudyLevelNameBySid(String studyLevelId,ArrayList<StudyLevel> studyLevelList){
        String studyLevelName = "";
        for(StudyLevel item : studyLevelList) {
            if (item.getStudylevelid().equals(studyLevelId)) {
                studyLevelName = SFHelper.getObjectLocaleValue(item, "studylevel");
                break;
            }
        }
        return studyLevelName;
    }

    /**
     * Returns the first matching level itself, or null when no id matches or the list is empty.
     */
    public static StudyLevel getStudyLevelBySid(String studyLevelId,ArrayList<StudyLevel> studyLevelList){
        StudyLevel item = null;
        for(StudyLevel studyLevel : studyLevelList){
            if(studyLevel.getStudylevelid().equals(studyLevelId))
            {
                item = studyLevel;
                break;
            }
        }
        return item;
    }

}

/*
 * Holds one user's account, profile, study and preference data as a mutable bean whose fields are
 * all Strings, read and written through plain accessors with no validation, conversion or
 * cross-field logic. Several fields share names with the id fields of the lookup entities
 * (majorareaid, majorarea2id, studylevelid). Those entities' static list scans compare ids with
 * exact String equality. Unlike the Gson-annotated entities, no field here has @SerializedName or
 * @Expose, so any reflection-based mapping, such as Gson's default, uses the Java field names,
 * case included.
 */
package sources.main.entity;

import sources.main.global.SFObject;

public class User extends SFObject {
    private String preflang;
    /**
     * Type, InfoType1-3 and NewsType1-5 start with a capital letter, so their setters assign
     * without this. Any mapping that works from field names sees them capitalized, for example
     * "InfoType1" rather than "infoType1".
     */
    private String Type;
    private String InfoType1;
    private String InfoType2;
    private String InfoType3;
    private String NewsType1;
    private String NewsType2;
    private String NewsType3;
    private String NewsType4;
    private String NewsType5;


    /**
     * uid, username and uname are three independent fields; setting one never updates the others.
     */
    private String uid;
    private String username;
    private String password;
    /**
     * regdate and lastupdate are Strings, so no date parsing or ordering check happens here;
     * callers must parse or compare them.
     */
    private String regdate;
    private String lastupdate;
    private String usertype;
    private String uname;
    private String fullname_cn;
    private String fullname_en;
    /**
     * bir, birtemp and birthday are separate Strings with their own accessors. No code here copies
     * or derives one from another, so updating one leaves the others unchanged.
     */
    private String bir;
    private String birtemp;
    private String birthday;
    private String sex;
    /**
     * contactno_macau and contactno_macau_ext are stored apart, and no code here joins or checks
     * them together.
     */
    private String contactno_macau;
    private String email;
    /**
     * countryname and countrycode are not kept in step; changing one leaves the other as it was.
     * University.getUniversityByCountryCode finds a match only when a country_code equals a given
     * code exactly, case and spaces included.
     */
    private String countryname;
    private String countrycode;
    /**
     * majorareaid and majorarea2id are not checked against each other here.
     * MajorArea.getMajorAreaByMid and MajorArea2.getMajorArea2ByMr2Id need exact string equality
     * with a list item's id, so stray whitespace or different case makes them return null.
     */
    private String majorareaid;
    private String majorarea2id;
    /**
     * majorarea2id_bk and majorarea2id_bk2 are plain Strings beside majorarea2id; nothing here
     * copies majorarea2id into them or reads them back.
     */
    private String majorarea2id_bk;
    private String majorarea2id_bk2;
    private String coursename;
    /**
     * StudyLevel.getStudyLevelBySid matches only by exact equals on studylevelid. The aeees_
     * fields below are separate values and are not derived from this one.
     */
    private String studylevelid;
    private String aeees_studylevelid;
    private String aeees_degreeid;
    private String aeees_studyyear;
    /**
     * sendmail, cansupport, subsidyBIR and questionnaire are Strings, not booleans. Reading them
     * as flags is up to callers, and no value range is enforced.
     */
    private String sendmail;
    private String userStatus;
    private String userComment;
    private String cansupport;
    /**
     * Image and profileimg are two independent fields; getImage never falls back to profileimg
     * when Image is null.
     */
    private String Image;
    private String nickname;
    private String profileimg;
    private String subsidyBIR;
    private String questionnaire;
    private String contactno_macau_ext;
    /**
     * middleschool and middleschoolname are stored separately. Setting one does not fill or clear
     * the other, and nothing here resolves one into the other.
     */
    private String middleschool;
    private String middleschoolname;

    /**
     * Every setter in this class stores its argument as given, null and empty strings included. No
     * trimming or validation happens, so bad values surface only where callers use them.
     */
    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getProfileimg() {
        return profileimg;
    }

    public void setProfileimg(String profileimg) {
        this.profileimg = profileimg;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFullname_cn() {
        return fullname_cn;
    }

    public void setFullname_cn(String fullname_cn) {
        this.fullname_cn = fullname_cn;
    }

    public String getFullname_en() {
        return fullname_en;
    }

    public void setFullname_en(String fullname_en) {
        this.fullname_en = fullname_en;
    }

    public String getUsertype() {
        return usertype;
    }

    public void setUsertype(String usertype) {
        this.usertype = usertype;
    }

    public String getBir() {
        return bir;
    }

    public void setBir(String bir) {
        this.bir = bir;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getContactno_macau() {
        return contactno_macau;
    }

    public void setContactno_macau(String contactno_macau) {
        this.contactno_macau = contactno_macau;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMajorareaid() {
        return majorareaid;
    }

    public void setMajorareaid(String majorareaid) {
        this.majorareaid = majorareaid;
    }

    public String getMajorarea2id() {
        return majorarea2id;
    }

    public void setMajorarea2id(String majorarea2id) {
        this.majorarea2id = majorarea2id;
    }

    public String getCoursename() {
        return coursename;
    }

    public void setCoursename(String coursename) {
        this.coursename = coursename;
    }

    public String getStudylevelid() {
        return studylevelid;
    }

    public void setStudylevelid(String studylevelid) {
        this.studylevelid = studylevelid;
    }

    public String getRegdate() {
        return regdate;
    }

    public void setRegdate(String regdate) {
        this.regdate = regdate;
    }

    public String getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(String lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public String getPreflang() {
        return preflang;
    }

    public void setPreflang(String preflang) {
        this.preflang = preflang;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getCountryname() {
        return countryname;
    }

    public void setCountryname(String countryname) {
        this.countryname = countryname;
    }

    public String getCountrycode() {
        return countrycode;
    }

    public void setCountrycode(String countrycode) {
        this.countrycode = countrycode;
    }

    public String getSubsidyBIR() {
        return subsidyBIR;
    }

    public void setSubsidyBIR(String subsidyBIR) {
        this.subsidyBIR = subsidyBIR;
    }

    public String getCansupport() {
        return cansupport;
    }

    public void setCansupport(String cansupport) {
        this.cansupport = cansupport;
    }

    public String getSendmail() {
        return sendmail;
    }

    public void setSendmail(String sendmail) {
        this.sendmail = sendmail;
    }

    public String getBirtemp() {
        return birtemp;
    }

    public void setBirtemp(String birtemp) {
        this.birtemp = birtemp;
    }

    public String getAeees_studylevelid() {
        return aeees_studylevelid;
    }

    public void setAeees_studylevelid(String aeees_studylevelid) {
        this.aeees_studylevelid = aeees_studylevelid;
    }

    public String getAeees_degreeid() {
        return aeees_degreeid;
    }

    public void setAeees_degreeid(String aeees_degreeid) {
        this.aeees_degreeid = aeees_degreeid;
    }

    public String getAeees_studyyear() {
        return aeees_studyyear;
    }

    public void setAeees_studyyear(String aeees_studyyear) {
        this.aeees_studyyear = aeees_studyyear;
    }

    public String getMajorarea2id_bk() {
        return majorarea2id_bk;
    }

    public void setMajorarea2id_bk(String majorarea2id_bk) {
        this.majorarea2id_bk = majorarea2id_bk;
    }

    public String getMajorarea2id_bk2() {
        return majorarea2id_bk2;
    }

    public void setMajorarea2id_bk2(String majorarea2id_bk2) {
        this.majorarea2id_bk2 = majorarea2id_bk2;
    }

    public String getMiddleschool() {
        return middleschool;
    }

    public void setMiddleschool(String middleschool) {
        this.middleschool = middleschool;
    }

    public String getMiddleschoolname() {
        return middleschoolname;
    }

    public void setMiddleschoolname(String middleschoolname) {
        this.middleschoolname = middleschoolname;
    }

    public String getContactno_macau_ext() {
        return contactno_macau_ext;
    }

    public void setContactno_macau_ext(String contactno_macau_ext) {
        this.contactno_macau_ext = contactno_macau_ext;
    }

    public String getInfoType1() {
        return InfoType1;
    }

    public void setInfoType1(String infoType1) {
        InfoType1 = infoType1;
    }

    public String getInfoType2() {
        return InfoType2;
    }

    public void setInfoType2(String infoType2) {
        InfoType2 = infoType2;
    }

    public String getInfoType3() {
        return InfoType3;
    }

    public void setInfoType3(String infoType3) {
        InfoType3 = infoType3;
    }

    public String getNewsType1() {
        return NewsType1;
    }

    public void setNewsType1(String newsType1) {
        NewsType1 = newsType1;
    }

    public String getNewsType2() {
        return NewsType2;
    }

    public void setNewsType2(String newsType2) {
        NewsType2 = newsType2;
    }

    public String getNewsType3() {
        return NewsType3;
    }

    public void setNewsType3(String newsType3) {
        NewsType3 = newsType3;
    }

    public String getNewsType4() {
        return NewsType4;
    }

    public void setNewsType4(String newsType4) {
        NewsType4 = newsType4;
    }

    public String getNewsType5() {
        return NewsType5;
    }

    public void setNewsType5(String newsType5) {
        NewsType5 = newsType5;
    }

    public String getQuestionnaire() {
        return questionnaire;
    }

    public void setQuestionnaire(String questionnaire) {
        this.questionnaire = questionnaire;
    }
}

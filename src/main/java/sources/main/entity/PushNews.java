/*
 * Carries one push-notification record as Gson-mapped fields with getters and setters and no other
 * logic. Each @SerializedName fixes the JSON key, so Java field names can change freely but the
 * key strings must match the payload. Every field also has @Expose, which keeps it included when
 * Gson is built with excludeFieldsWithoutExposeAnnotation.
 */
package sources.main.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sources.main.global.SFObject;

public class PushNews extends SFObject {

    @SerializedName("Title")
    @Expose
    private String Title;
    @SerializedName("Detail")
    @Expose
    private String Detail;
    @SerializedName("URL")
    @Expose
    private String URL;
    /**
     * The JSON key "ID3" fills newsId, and "ID2" fills ID below. The keys do not follow the field
     * names, so swapping or renaming a key changes which value lands in which field.
     */
    @SerializedName("ID3")
    @Expose
    private int newsId;
    @SerializedName("ID2")
    @Expose
    private int ID;
    @SerializedName("AppID")
    @Expose
    private int AppID;
    @SerializedName("Content")
    @Expose
    private String Content;
    @SerializedName("Language")
    @Expose
    private String Language;
    /**
     * SendTime and EndTime stay raw strings. This class does no parsing or format check, so any
     * ordering or date maths is left to callers.
     */
    @SerializedName("SendTime")
    @Expose
    private String SendTime;
    @SerializedName("EndTime")
    @Expose
    private String EndTime;
    @SerializedName("Mobile")
    @Expose
    private String Mobile;
    @SerializedName("Status")
    @Expose
    private String Status;
    /**
     * Stored as int while most fields are Strings, so a non-numeric JSON value under "Development"
     * makes Gson fail to parse the whole record. The same holds for AppID and SendCount.
     */
    @SerializedName("Development")
    @Expose
    private int Development;
    @SerializedName("Target")
    @Expose
    private String Target;
    @SerializedName("ToUserID")
    @Expose
    private String ToUserID;
    @SerializedName("SendCount")
    @Expose
    private int SendCount;
    @SerializedName("Category")
    @Expose
    private String Category;

    public  String getTitle() {
        return Title;
    }

    /**
     * The parameter differs from the field only in case, so Title is assigned without this. setURL
     * below needs this.URL because its parameter has exactly the field's name.
     */
    public void setTitle(String title) {
        Title = title;
    }

    public String getDetail() {
        return Detail;
    }

    public void setDetail(String detail) {
        Detail = detail;
    }

    public  String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    /**
     * Returns the value read from the "ID2" key; the "ID3" value is available through getNewsId.
     */
    public int getID() {
        return ID;
    }

    public int getNewsId() {
        return newsId;
    }

    public void setNewsId(int newsId) {
        this.newsId = newsId;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getAppID() {
        return AppID;
    }

    public void setAppID(int appID) {
        AppID = appID;
    }

    public  String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public  String getLanguage() {
        return Language;
    }

    public void setLanguage(String language) {
        Language = language;
    }

    public String getSendTime() {
        return SendTime;
    }

    public void setSendTime(String sendTime) {
        SendTime = sendTime;
    }

    public  String getEndTime() {
        return EndTime;
    }

    public void setEndTime(String endTime) {
        EndTime = endTime;
    }
    public  String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public  String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        Status = status;
    }

    public int getDevelopment() {
        return Development;
    }

    public void setDevelopment(int development) {
        Development = development;
    }

    public  String getTarget() {
        return Target;
    }

    public void setTarget(String target) {
        Target = target;
    }

    public  String getToUserID() {
        return ToUserID;
    }

    public void setToUserID(String toUserID) {
        ToUserID = toUserID;
    }

    public int getSendCount() {
        return SendCount;
    }

    public void setSendCount(int sendCount) {
        SendCount = sendCount;
    }

    public  String getCategory() {
        return Category;
    }

    public void setCategory(String category) {
        Category = category;
    }

}

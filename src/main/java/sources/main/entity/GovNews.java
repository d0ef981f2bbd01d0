/*
 * Holds one news or info record whose text comes in three suffixed variants (_cn, _pt, _en):
 * title, description, detail and source for news, and title, description, link and remark for info
 * entries. Every field except the int recid is a String, and each accessor only stores or returns
 * its field. InfoLink has the same info and post fields but keeps recid as a String, so copying
 * between the two needs a conversion.
 */
package sources.main.entity;

import sources.main.global.SFObject;

public class GovNews extends SFObject {
	/**
	 * newsid and newsGCSid are two separate identifiers; both are Strings, so no numeric range or
	 * parsing applies.
	 */
	private String newsid;
	private String newsGCSid;
	/**
	 * Each text field has _cn, _pt and _en forms with no fallback between them: an unset variant
	 * reads as null even when another is filled.
	 */
	private String newsDesc_cn;
	private String newsDesc_pt;
	private String newsDesc_en;
	private String newsDetail_cn;
	private String newsDetail_pt;
	private String newsDetail_en;
	/**
	 * sortDate and newsDate are distinct Strings; comparing them sorts by text, which follows date
	 * order only when the stored format puts the largest unit first with fixed widths.
	 */
	private String sortDate;
	private String newsDate;
	/**
	 * Status values are Strings, so checks must compare the text exactly.
	 */
	private String newsStatus;
	private String newsTitle_cn;
	private String newsTitle_pt;
	private String newsTitle_en;
	private String newsSource_cn;
	private String newsSource_pt;
	private String newsSource_en;
	private String infoDesc_cn;
	/**
	 * InfoLink.getTypeByInfoType maps infoType values 1, 2 and 3 to menu labels and any other
	 * value to the others label.
	 */
	private String infoType;
	private String infoDesc_pt;
	private String infoDesc_en;

	/**
	 * Link fields are stored per variant like the text fields, with no shared default.
	 */
	private String infoLink_cn;
	private String infoLink_pt;
	private String infoLink_en;

	/**
	 * postTime is kept as raw text with no parsing here, so its format is whatever the supplier
	 * used.
	 */
	private String postTime;
	private String postStatus;
	/**
	 * Type is separate from infoType; neither setter checks or derives the other.
	 */
	private String Type;
    private String infoTitle_cn;
    private String infoTitle_en;
    private String infoTitle_pt;

    private String inforemark_cn;
    private String inforemark_en;
    private String inforemark_pt;
	/**
	 * recid is a primitive int, so a record where it was never set reads as 0, which cannot be
	 * told apart from a real recid of 0.
	 */
	private int    recid;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getNewsid() {
		return newsid;
	}

	public void setNewsid(String newsid) {
		this.newsid = newsid;
	}

	public String getNewsGCSid() {
		return newsGCSid;
	}

	public void setNewsGCSid(String newsGCSid) {
		this.newsGCSid = newsGCSid;
	}

	public String getNewsDesc_cn() {
		return newsDesc_cn;
	}

	public void setNewsDesc_cn(String newsDesc_cn) {
		this.newsDesc_cn = newsDesc_cn;
	}

	public String getNewsDesc_pt() {
		return newsDesc_pt;
	}

	public void setNewsDesc_pt(String newsDesc_pt) {
		this.newsDesc_pt = newsDesc_pt;
	}

	public String getNewsDesc_en() {
		return newsDesc_en;
	}

	public void setNewsDesc_en(String newsDesc_en) {
		this.newsDesc_en = newsDesc_en;
	}

	public String getNewsDetail_cn() {
		return newsDetail_cn;
	}

	public void setNewsDetail_cn(String newsDetail_cn) {
		this.newsDetail_cn = newsDetail_cn;
	}

	public String getNewsDetail_pt() {
		return newsDetail_pt;
	}

	public void setNewsDetail_pt(String newsDetail_pt) {
		this.newsDetail_pt = newsDetail_pt;
	}

	public String getNewsDetail_en() {
		return newsDetail_en;
	}

	public void setNewsDetail_en(String newsDetail_en) {
		this.newsDetail_en = newsDetail_en;
	}

	/**
	 * Returns the raw String exactly as stored; callers must parse or format it themselves.
	 */
	public String getNewsDate() {
		return newsDate;
	}

	public void setNewsDate(String newsDate) {
		this.newsDate = newsDate;
	}

	public String getNewsStatus() {
		return newsStatus;
	}

	public void setNewsStatus(String newsStatus) {
		this.newsStatus = newsStatus;
	}

	public String getNewsTitle_cn() {
		return newsTitle_cn;
	}

	public void setNewsTitle_cn(String newsTitle_cn) {
		this.newsTitle_cn = newsTitle_cn;
	}

	public String getNewsTitle_pt() {
		return newsTitle_pt;
	}

	public void setNewsTitle_pt(String newsTitle_pt) {
		this.newsTitle_pt = newsTitle_pt;
	}

	public String getNewsTitle_en() {
		return newsTitle_en;
	}

	public void setNewsTitle_en(String newsTitle_en) {
		this.newsTitle_en = newsTitle_en;
	}

	public String getNewsSource_cn() {
		return newsSource_cn;
	}

	public void setNewsSource_cn(String newsSource_cn) {
		this.newsSource_cn = newsSource_cn;
	}

	public String getNewsSource_pt() {
		return newsSource_pt;
	}

	public void setNewsSource_pt(String newsSource_pt) {
		this.newsSource_pt = newsSource_pt;
	}

	public String getNewsSource_en() {
		return newsSource_en;
	}

	public void setNewsSource_en(String newsSource_en) {
		this.newsSource_en = newsSource_en;
	}

	public String getSortDate() {
		return sortDate;
	}

	public void setSortDate(String sortDate) {
		this.sortDate = sortDate;
	}

	public int getRecid() {
		return recid;
	}

	public void setRecid(int recid) {
		this.recid = recid;
	}

	public String getInfoDesc_cn() {
		return infoDesc_cn;
	}

	public void setInfoDesc_cn(String infoDesc_cn) {
		this.infoDesc_cn = infoDesc_cn;
	}

	public String getInfoDesc_pt() {
		return infoDesc_pt;
	}

	public void setInfoDesc_pt(String infoDesc_pt) {
		this.infoDesc_pt = infoDesc_pt;
	}

	public String getInfoDesc_en() {
		return infoDesc_en;
	}

	public void setInfoDesc_en(String infoDesc_en) {
		this.infoDesc_en = infoDesc_en;
	}

	public String getInfoLink_cn() {
		return infoLink_cn;
	}

	public void setInfoLink_cn(String infoLink_cn) {
		this.infoLink_cn = infoLink_cn;
	}

	public String getInfoLink_pt() {
		return infoLink_pt;
	}

	public void setInfoLink_pt(String infoLink_pt) {
		this.infoLink_pt = infoLink_pt;
	}

	public String getInfoLink_en() {
		return infoLink_en;
	}

	public void setInfoLink_en(String infoLink_en) {
		this.infoLink_en = infoLink_en;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	public String getPostStatus() {
		return postStatus;
	}

	public void setPostStatus(String postStatus) {
		this.postStatus = postStatus;
	}

	public String getInfoType() {
		return infoType;
	}

	public void setInfoType(String infoType) {
		this.infoType = infoType;
	}

    /**
     * The info title and remark groups match InfoLink's field names, so values carry across with
     * the same suffix.
     */
    public String getInfoTitle_cn() {
        return infoTitle_cn;
    }

    public void setInfoTitle_cn(String infoTitle_cn) {
        this.infoTitle_cn = infoTitle_cn;
    }

    public String getInfoTitle_en() {
        return infoTitle_en;
    }

    public void setInfoTitle_en(String infoTitle_en) {
        this.infoTitle_en = infoTitle_en;
    }

    public String getInfoTitle_pt() {
        return infoTitle_pt;
    }

    public void setInfoTitle_pt(String infoTitle_pt) {
        this.infoTitle_pt = infoTitle_pt;
    }

    public String getInforemark_cn() {
        return inforemark_cn;
    }

    public void setInforemark_cn(String inforemark_cn) {
        this.inforemark_cn = inforemark_cn;
    }

    public String getInforemark_en() {
        return inforemark_en;
    }

    public void setInforemark_en(String inforemark_en) {
        this.inforemark_en = inforemark_en;
    }

    public String getInforemark_pt() {
        return inforemark_pt;
    }

    public void setInforemark_pt(String inforemark_pt) {
        this.inforemark_pt = inforemark_pt;
    }
}

/*
 * Holds one info link record with a type, a record id, and title, description, link and remark
 * text in _cn, _pt and _en variants, all as Strings. A static helper turns an infoType code into a
 * menu label from Android string resources, so it needs a Context to resolve them.
 */
package sources.main.entity;

import android.content.Context;

import sources.main.R;
import sources.main.global.SFObject;

public class InfoLink extends SFObject {

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	/**
	 * Type is distinct from infoType; only infoType feeds getTypeByInfoType.
	 */
	private String Type;
	/**
	 * recid is a String here, while GovNews keeps recid as an int.
	 */
	private String recid;
	private String infoDesc_cn;
	private String infoType;
	private String infoDesc_pt;
	private String infoDesc_en;

    private String infoTitle_cn;
    private String infoTitle_en;
    private String infoTitle_pt;

	/**
	 * Each variant has its own link with no fallback, so an unset one reads as null even if
	 * another variant is filled.
	 */
	private String infoLink_cn;
	private String infoLink_pt;
	private String infoLink_en;

    private String inforemark_cn;
    private String inforemark_en;
    private String inforemark_pt;

	/**
	 * postTime and postStatus are kept as raw Strings with no parsing or checks.
	 */
	private String postTime;
	private String postStatus;


	public String getRecid() {
		return recid;
	}

	public void setRecid(String recid) {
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

    /**
     * Compares infoType as exact text, so a value such as 1 with surrounding spaces falls through
     * to the others label; infoType must be non-null because equals is called on it. For example,
     * 2 returns menu_news_in, 3 returns menu_news_econ and 4 returns menu_news_others.
     */
    public static String getTypeByInfoType(Context context,String infoType){
		if(infoType.equals("1")){
			// Only this label has newline characters stripped, since replaceAll removes each \n
			// from the resource text; the other labels come back as stored.
			return context.getString(R.string.menu_news_channel).replaceAll("\n","");
		}else if(infoType.equals("2")){
			return context.getString(R.string.menu_news_in);
		}else if(infoType.equals("3")){
			return context.getString(R.string.menu_news_econ);
		}else{
			return context.getString(R.string.menu_news_others);
		}
	}
}

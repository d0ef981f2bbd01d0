/*
 * Holds one event record whose scalar fields, including IDs, dates, times and the approved and
 * deleted flags, are all Strings, plus a list of attached EventImage entries. Accessors only store
 * and return values; no parsing, validation or defaulting happens here, so format rules belong to
 * whoever fills the fields.
 */
package sources.main.entity;

import java.util.ArrayList;

import sources.main.global.SFObject;

public class Event extends SFObject {
	/**
	 * Identifiers are Strings here, unlike Category and BannerItem, which keep their IDs as int.
	 */
	private String ID;
	private String Type;
	private String UserID;
	private String Name;
	private String Content;
	private String DateUpdate;
	private String DateApprove;
	/**
	 * Flags are Strings, so a check must match the exact text supplied rather than a boolean or
	 * int.
	 */
	private String isApproved;
	private String isDeleted;
	private String Language;
	private String CategoryID;
	/**
	 * Dates and times are split into separate start and end fields; nothing here checks that the
	 * start comes before the end.
	 */
	private String DateStart;
	private String DateEnd;
	private String URL;
	private String TimeStart;
	private String TimeEnd;
    private ArrayList<EventImage> EventImages;

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getDateUpdate() {
		return DateUpdate;
	}

	public void setDateUpdate(String dateUpdate) {
		DateUpdate = dateUpdate;
	}

	public String getDateApprove() {
		return DateApprove;
	}

	public void setDateApprove(String dateApprove) {
		DateApprove = dateApprove;
	}

	public String getIsApproved() {
		return isApproved;
	}

	public void setIsApproved(String isApproved) {
		this.isApproved = isApproved;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		Language = language;
	}

	public String getCategoryID() {
		return CategoryID;
	}

	public void setCategoryID(String categoryID) {
		CategoryID = categoryID;
	}

	public String getDateStart() {
		return DateStart;
	}

	public void setDateStart(String dateStart) {
		DateStart = dateStart;
	}

	public String getDateEnd() {
		return DateEnd;
	}

	public void setDateEnd(String dateEnd) {
		DateEnd = dateEnd;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public String getTimeStart() {
		return TimeStart;
	}
	public void setTimeStart(String timeStart) {
		TimeStart = timeStart;
	}
	public String getTimeEnd() {
		return TimeEnd;
	}
	public void setTimeEnd(String timeEnd) {
		TimeEnd = timeEnd;
	}

    public ArrayList<EventImage> getEventImages() {
        return EventImages;
    }

    /**
     * Stores the given list itself, so later changes to that list show through getEventImages;
     * null is kept as is.
     */
    public void setEventImages(ArrayList<EventImage> eventImages) {
        EventImages = eventImages;
    }
}

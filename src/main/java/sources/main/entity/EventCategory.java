/*
 * Holds an event category with String ID and parent PID, names in three variants, and deleted and
 * subscribed flags, all as Strings with plain accessors.
 */
package sources.main.entity;

import sources.main.global.SFObject;

public class EventCategory extends SFObject
{
	private String ID;
	private String Name;
	private String Name_en;
	private String Name_pt;
	/**
	 * PID is a String like ID, so matching a parent to a child needs equals rather than ==.
	 */
	private String PID;
	private String isDeleted;
	private String isSubscribed;

	/**
	 * Returns null until set; no default subscription state is assumed.
	 */
	public String getIsSubscribed() {
		return isSubscribed;
	}

	public void setIsSubscribed(String isSubscribed) {
		this.isSubscribed = isSubscribed;
	}

	public String getID() {
		return ID;
	}

	public void setID(String ID) {
		this.ID = ID;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getName_en() {
		return Name_en;
	}

	public void setName_en(String name_en) {
		Name_en = name_en;
	}

	public String getName_pt() {
		return Name_pt;
	}

	public void setName_pt(String name_pt) {
		Name_pt = name_pt;
	}

	public String getPID() {
		return PID;
	}

	public void setPID(String PID) {
		this.PID = PID;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}
}

/*
 * Extends Event with its own Name_cn, Name_en, Name_pt and a single Date, all Strings; these are
 * separate from the inherited Name, DateStart and DateEnd, which stay null unless set through
 * Event's setters.
 */
package sources.main.entity;

public class Holiday extends Event {
	
	private String Name_cn;
	private String Name_en;
	private String Name_pt;
	private String Date;

	public String getName_cn() {
		return Name_cn;
	}

	public void setName_cn(String name_cn) {
		Name_cn = name_cn;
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

	public String getDate() {
		return Date;
	}

	public void setDate(String date) {
		Date = date;
	}

}

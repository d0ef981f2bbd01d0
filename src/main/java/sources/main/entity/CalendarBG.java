/*
 * Holds a calendar background's name and last-modified value, both as plain Strings with no
 * parsing or checks.
 */
package sources.main.entity;

public class CalendarBG {
	private String Name;
	private String LastModified;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String getLastModified() {
		return LastModified;
	}

	public void setLastModified(String lastModified) {
		LastModified = lastModified;
	}

}

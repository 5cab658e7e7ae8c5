/*
 * Carries one remark for display: author name, posting date, remark text and colour string, each
 * stored as set and returned unchanged by a plain getter and setter.
 */
package sg.eldaza.mobile.domain;

/**
 * One remark with its author, date and colour (hex without "#").
 */
public class NewProjectRemarksPO {
	private String name;
	private String datePosted;
	private String remark;
	private String color;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDatePosted() {
		return datePosted;
	}

	public void setDatePosted(String datePosted) {
		this.datePosted = datePosted;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}

package sg.eldaza.mobile.domain;

import java.util.List;

/**
 * One duty day: the date text, the month name, the year, the peak flag ("Yes") and its members.
 */
public class NewProjectDutyPO {
	private String date;
	private String month;
	private String year;
	private String peak;
	private List<NewProjectDutyMemberPO> dutyMembers;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getPeak() {
		return peak;
	}

	public void setPeak(String peak) {
		this.peak = peak;
	}

	public List<NewProjectDutyMemberPO> getDutyMembers() {
		return dutyMembers;
	}

	public void setDutyMembers(List<NewProjectDutyMemberPO> dutyMembers) {
		this.dutyMembers = dutyMembers;
	}
}

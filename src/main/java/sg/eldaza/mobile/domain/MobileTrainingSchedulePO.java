/*
 * Holds one training's title, cost, registration and attendance figures as text, its syllabus
 * lines and its schedules as nested string lists, each with a plain getter and setter. It is
 * Serializable with no serialVersionUID, so its stream id is computed from the class shape, and
 * changing its fields or methods makes instances serialized earlier unreadable.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

/**
 * A training with its syllabus and its schedules; each schedule is a list of strings.
 */
public class MobileTrainingSchedulePO implements Serializable {
	private String title;
	private String cost;
	private String registered;
	private String attended;
	private List<String> syllabus;
	/**
	 * Serializing this object needs the outer list and every inner list to be serializable
	 * implementations such as ArrayList, or writing fails with NotSerializableException.
	 */
	private List<List<String>> schedules;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCost() {
		return cost;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public String getRegistered() {
		return registered;
	}

	public void setRegistered(String registered) {
		this.registered = registered;
	}

	public String getAttended() {
		return attended;
	}

	public void setAttended(String attended) {
		this.attended = attended;
	}

	public List<String> getSyllabus() {
		return syllabus;
	}

	public void setSyllabus(List<String> syllabus) {
		this.syllabus = syllabus;
	}

	public List<List<String>> getSchedules() {
		return schedules;
	}

	public void setSchedules(List<List<String>> schedules) {
		this.schedules = schedules;
	}
}

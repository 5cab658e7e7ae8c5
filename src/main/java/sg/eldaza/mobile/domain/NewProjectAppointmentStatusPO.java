package sg.eldaza.mobile.domain;

/**
 * A status an appointment can move to: its code and its label.
 */
public class NewProjectAppointmentStatusPO {
	private String id;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

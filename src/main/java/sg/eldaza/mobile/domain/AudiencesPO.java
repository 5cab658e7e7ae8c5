package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * One audience an announcement can go to: its label and the type value sent.
 */
public class AudiencesPO implements Serializable {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

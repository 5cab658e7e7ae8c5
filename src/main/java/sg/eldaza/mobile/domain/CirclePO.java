package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * One marketing circle: its name and its id as value.
 */
public class CirclePO implements Serializable {
	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}

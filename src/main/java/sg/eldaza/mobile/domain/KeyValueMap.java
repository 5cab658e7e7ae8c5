package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * A key with a value of any JSON kind: text, number, flag or a list.
 */
public class KeyValueMap implements Serializable {
	private String key;
	private Object value;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}

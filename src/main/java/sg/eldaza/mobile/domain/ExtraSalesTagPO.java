/*
 * Only url can be read back; id, type and userSubmitted have setters alone, yet all four fields
 * are kept for Java serialization.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * An extra sales tag sent with a print classified request.
 */
public class ExtraSalesTagPO implements Serializable {
	private String id;
	private String type;
	private String url;
	private String userSubmitted;

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUserSubmitted(String userSubmitted) {
		this.userSubmitted = userSubmitted;
	}
}

package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * A video of a listing; url is its YouTube address.
 */
public class videoPO implements Serializable {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

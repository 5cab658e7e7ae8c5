package sg.eldaza.mobile.domain;

/**
 * A photo or document of a new project and the date it was updated.
 */
public class NewProjectPhotoPO {
	private String url;
	private String dateUpd;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDateUpd() {
		return dateUpd;
	}

	public void setDateUpd(String dateUpd) {
		this.dateUpd = dateUpd;
	}
}

/*
 * Holds one virtual tour: ids, caption, position, tour and thumbnail urls and a defunct flag, all
 * as strings. id, stpId, caption and position have only setters, so code here never reads them
 * back; url, thumbnailUrl and defunctInd have both a getter and a setter.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * The virtual tour of a listing. defunctInd is the text "true" or "false".
 */
public class VirtualTourPO implements Serializable {
	private String id;
	private String stpId;
	private String caption;
	private String position;
	private String url;
	private String thumbnailUrl;
	/**
	 * Compare it as text, for example "true".equals(defunctInd); a null value equals neither
	 * string.
	 */
	private String defunctInd;

	public void setId(String id) {
		this.id = id;
	}

	public void setStpId(String stpId) {
		this.stpId = stpId;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public String getDefunctInd() {
		return defunctInd;
	}

	public void setDefunctInd(String defunctInd) {
		this.defunctInd = defunctInd;
	}
}

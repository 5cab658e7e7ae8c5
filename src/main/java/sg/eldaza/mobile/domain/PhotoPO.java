/*
 * Holds one photo's id, urls, caption, type and position, plus the public fields urlBig and
 * projectPhoto, which callers read and write directly without accessors. position has a setter but
 * no getter here. As primitives, position reads 0 and projectPhoto reads false until they are
 * assigned.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * A listing or chat photo. type is "youtube" or "v360" for the video and tour tiles. urlBig
 * and projectPhoto are read directly.
 */
public class PhotoPO implements Serializable {
	private String id;
	private String url;
	private String thumbnailUrl;
	private String caption;
	private String type;
	private String virtualUrl;
	private int position;
	public String urlBig;
	public boolean projectPhoto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVirtualUrl() {
		return virtualUrl;
	}

	public void setVirtualUrl(String virtualUrl) {
		this.virtualUrl = virtualUrl;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}

/*
 * Holds a project's name, encryptedId and audience list as a serializable bean with plain getters
 * and setters.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProjectBroadcastablePO implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String encryptedId;
	/**
	 * Starts as an empty list, so getAudiences returns non-null until setAudiences(null) is
	 * called; the getter hands back this list itself.
	 */
	private List<AudiencesPO> audiences = new ArrayList<AudiencesPO>();

	public ProjectBroadcastablePO(){
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<AudiencesPO> getAudiences() {
		return audiences;
	}

	public void setAudiences(List<AudiencesPO> audiences) {
		this.audiences = audiences;
	}

	public String getEncryptedId() {
		return encryptedId;
	}

	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}
}

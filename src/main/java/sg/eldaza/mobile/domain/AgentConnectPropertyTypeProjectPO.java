/*
 * Pairs a property type with its projects for Java serialization. getProjects returns the stored
 * list itself, so adding to it changes this object, and setProjects can replace it, even with
 * null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The projects with transactions of one property type. The list starts empty.
 */
public class AgentConnectPropertyTypeProjectPO implements Serializable {
	private String propertyType;
	private List<ProjectPO> projects = new ArrayList<ProjectPO>();

	public String getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(String propertyType) {
		this.propertyType = propertyType;
	}

	public List<ProjectPO> getProjects() {
		return projects;
	}

	public void setProjects(List<ProjectPO> projects) {
		this.projects = projects;
	}
}

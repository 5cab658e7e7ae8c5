/*
 * Holds one keyword search result as plain fields with getters and setters. The postal code is
 * text, so leading zeros are kept, and isProject is text rather than a boolean.
 */
package sg.eldaza.mobile.domain;

/**
 * One location found by a keyword search. isProject is sent on as text.
 */
public class LocationResultPO {
	private String location;
	private String postalCode;
	/**
	 * An Integer, so an unset type reads as null rather than 0.
	 */
	private Integer locationType;
	private String projectName;
	/**
	 * Kept as whatever text was set; this class never reads it as a flag.
	 */
	private String isProject;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public Integer getLocationType() {
		return locationType;
	}

	public void setLocationType(Integer locationType) {
		this.locationType = locationType;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getIsProject() {
		return isProject;
	}

	public void setIsProject(String isProject) {
		this.isProject = isProject;
	}
}

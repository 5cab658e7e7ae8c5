/*
 * Carries one project notification as display text, with the same fields as the announcement class
 * except that a type string takes the place of the sender. Every field has a plain getter and
 * setter, and nothing is parsed or validated, so type and dateSent hold whatever text was set.
 */
package sg.eldaza.mobile.domain;

/**
 * A notification about a new project.
 */
public class ProjectNotificationPO {
	private String projectName;
	private String encryptedProjectId;
	private String agencyName;
	private String type;
	private String message;
	private String dateSent;

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getEncryptedProjectId() {
		return encryptedProjectId;
	}

	public void setEncryptedProjectId(String encryptedProjectId) {
		this.encryptedProjectId = encryptedProjectId;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDateSent() {
		return dateSent;
	}

	public void setDateSent(String dateSent) {
		this.dateSent = dateSent;
	}
}

/*
 * Carries one announcement as display text: project name, encrypted project id, agency, sender,
 * message and sent date. Every field has a plain getter and setter, and nothing is parsed, so
 * dateSent keeps whatever format it arrived in and callers must parse it themselves.
 */
package sg.eldaza.mobile.domain;

/**
 * An announcement sent to the team of a new project.
 */
public class ProjectAnnouncementPO {
	private String projectName;
	/**
	 * Kept in the encrypted form that was set; nothing in this class decodes it.
	 */
	private String encryptedProjectId;
	private String agencyName;
	private String sender;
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

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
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

/*
 * Holds one new-project client's contact details, preferences, invite data and serving agent,
 * along with that client's appointments and remarks. It links both ways with
 * NewProjectAppointmentPO, which holds a client in turn, so a graph of these objects can contain
 * cycles. copyTo moves only the client's own contact and invite fields onto another instance and
 * leaves the lists, the agent and the single appointment behind.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class NewProjectClientPO {
	/**
	 * preferredContact and nationalityType are plain strings, and this class never checks them
	 * against these codes.
	 */
	public static final String PREFERRED_CONTACT_E = "E";
	public static final String PREFERRED_CONTACT_M = "M";
	
	public static final String NATIONALITY_LOCAL = "L";
	public static final String NATIONALITY_PR = "P";
	public static final String NATIONALITY_FOREIGNER = "F";
	
	private String id;
	private String name;
	private String mobile;
	private String email;
	private String postalCode;
	private String unit;
	/**
	 * These are boxed Booleans, so each can be null as well as true or false, and unboxing a null
	 * into a boolean throws NullPointerException.
	 */
	private Boolean emailPreferred;
	private Boolean mobilePreferred;
	private String dateCreate;
	
	private String interestedStatus;
	private String interestedUnitId;
	private String preferredContact;
	private String nationalityType;
	
	private String inviteType;
	private String invitedBy;
	
	private String servedBy;
	
	/**
	 * The serving agent, stored as a NewProjectMemberPO that carries its own list of appointments.
	 */
	private NewProjectMemberPO agent;
	
	/**
	 * appointments holds many entries while appointment holds a single one; each is set on its
	 * own, and nothing in this class keeps the two consistent.
	 */
	private List<NewProjectAppointmentPO> appointments;
	
	private NewProjectAppointmentPO appointment;
	
	private List<NewProjectRemarksPO> remarks;

	/**
	 * This flag starts false, and copyTo does not carry it over.
	 */
	private boolean apptsLayerShowed=false;

	public void copyTo(NewProjectClientPO newProjectClientPO) {
		// Assigns twelve fields one by one; interestedStatus, interestedUnitId, preferredContact,
		// nationalityType, agent, appointment, appointments, remarks and apptsLayerShowed on the
		// target stay as they were. Every copied value is a String or a Boolean, and both types
		// are immutable, so the two objects share no changeable state afterwards.
		newProjectClientPO.setId(this.id);
		newProjectClientPO.setName(this.name);
		newProjectClientPO.setMobile(this.mobile);
		newProjectClientPO.setEmail(this.email);
		newProjectClientPO.setPostalCode(this.postalCode);
		newProjectClientPO.setUnit(this.unit);
		newProjectClientPO.setEmailPreferred(this.emailPreferred);
		newProjectClientPO.setMobilePreferred(this.mobilePreferred);
		newProjectClientPO.setDateCreate(this.dateCreate);
		newProjectClientPO.setInvitedBy(this.invitedBy);
		newProjectClientPO.setInviteType(this.inviteType);
		newProjectClientPO.setServedBy(this.servedBy);
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPostalCode() {
		return postalCode;
	}
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public Boolean getEmailPreferred() {
		return emailPreferred;
	}
	public void setEmailPreferred(Boolean emailPreferred) {
		this.emailPreferred = emailPreferred;
	}
	public Boolean getMobilePreferred() {
		return mobilePreferred;
	}
	public void setMobilePreferred(Boolean mobilePreferred) {
		this.mobilePreferred = mobilePreferred;
	}
	public String getDateCreate() {
		return dateCreate;
	}
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}
	public List<NewProjectAppointmentPO> getAppointments() {
		return appointments;
	}
	public void setAppointments(List<NewProjectAppointmentPO> appointments) {
		this.appointments = appointments;
	}
	public List<NewProjectRemarksPO> getRemarks() {
		return remarks;
	}
	public void setRemarks(List<NewProjectRemarksPO> remarks) {
		this.remarks = remarks;
	}
	public boolean isApptsLayerShowed() {
		return apptsLayerShowed;
	}
	public void setApptsLayerShowed(boolean apptsLayerShowed) {
		this.apptsLayerShowed = apptsLayerShowed;
	}
	public String getInterestedStatus() {
		return interestedStatus;
	}
	public void setInterestedStatus(String interestedStatus) {
		this.interestedStatus = interestedStatus;
	}
	public String getInterestedUnitId() {
		return interestedUnitId;
	}
	public void setInterestedUnitId(String interestedUnitId) {
		this.interestedUnitId = interestedUnitId;
	}
	public String getPreferredContact() {
		return preferredContact;
	}
	public void setPreferredContact(String preferredContact) {
		this.preferredContact = preferredContact;
	}
	public String getNationalityType() {
		return nationalityType;
	}
	public void setNationalityType(String nationalityType) {
		this.nationalityType = nationalityType;
	}
	public NewProjectAppointmentPO getAppointment() {
		return appointment;
	}
	public void setAppointment(NewProjectAppointmentPO appointment) {
		this.appointment = appointment;
	}
	public NewProjectMemberPO getAgent() {
		return agent;
	}
	public void setAgent(NewProjectMemberPO agent) {
		this.agent = agent;
	}
	public String getInviteType() {
		return inviteType;
	}
	public void setInviteType(String inviteType) {
		this.inviteType = inviteType;
	}
	public String getInvitedBy() {
		return invitedBy;
	}
	public void setInvitedBy(String invitedBy) {
		this.invitedBy = invitedBy;
	}
	public String getServedBy() {
		return servedBy;
	}
	public void setServedBy(String servedBy) {
		this.servedBy = servedBy;
	}


}

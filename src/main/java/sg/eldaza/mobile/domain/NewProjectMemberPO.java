/*
 * Extends AgentPO with a project member's role, duty, attendance, queue and group-leader details,
 * along with the appointments tied to that member. It keeps its own encryptedUserId and ceaRegNo
 * fields and overrides their accessors, so calls made through an AgentPO reference read and write
 * these subclass fields. copyTo transfers only four inherited contact fields.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class NewProjectMemberPO extends AgentPO {

	private String encryptedUserId;
	private String role;
	private String status;
	private String statusSince;
	private String queueNumber;
	private String attendance;
	private String duty;
	private String statusType;
	private String groupLeaderId;
	private String groupLeaderName;
	/**
	 * This is a boxed Boolean, so it can be null as well as true or false.
	 */
	private Boolean onDutyToday;
	private String ceaRegNo;
	private String roleDesc;
	private String groupLeaderDesc;
	
	/**
	 * Starts as an empty ArrayList, so the getter returns a usable list until
	 * setNewProjectAppointments replaces it, possibly with null.
	 */
	private List<NewProjectAppointmentPO> newProjectAppointments = new ArrayList<NewProjectAppointmentPO>();

	/**
	 * Both flags start false, and copyTo does not carry them over.
	 */
	private boolean clientSubDetailShowed=false;
	private boolean apptsLayerShowed=false;

	public void copyTo(NewProjectMemberPO newProjectMemberPO) {
		// Reads id, name, mobile and email directly from inherited fields; role, status,
		// appointments and every other member field on the target are left unchanged.
		newProjectMemberPO.setId(this.id);
		newProjectMemberPO.setName(this.name);
		newProjectMemberPO.setMobile(this.mobile);
		newProjectMemberPO.setEmail(this.email);
	}

	/**
	 * This override makes code written against AgentPO use this class's own field whenever the
	 * runtime object is a NewProjectMemberPO.
	 */
	@Override
	public String getEncryptedUserId() {
		return encryptedUserId;
	}
	@Override
	public void setEncryptedUserId(String encryptedUserId) {
		this.encryptedUserId = encryptedUserId;
	}
	public String getRole() {
		return role;
	}
	public void setRole(String role) {
		this.role = role;
	}
	public boolean isClientSubDetailShowed() {
		return clientSubDetailShowed;
	}
	public void setClientSubDetailShowed(boolean clientSubDetailShowed) {
		this.clientSubDetailShowed = clientSubDetailShowed;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getStatusSince() {
		return statusSince;
	}
	public void setStatusSince(String statusSince) {
		this.statusSince = statusSince;
	}
	public String getQueueNumber() {
		return queueNumber;
	}
	public void setQueueNumber(String queueNumber) {
		this.queueNumber = queueNumber;
	}
	public String getAttendance() {
		return attendance;
	}
	public void setAttendance(String attendance) {
		this.attendance = attendance;
	}
	public String getDuty() {
		return duty;
	}
	public void setDuty(String duty) {
		this.duty = duty;
	}
	public String getStatusType() {
		return statusType;
	}
	public void setStatusType(String statusType) {
		this.statusType = statusType;
	}
	public List<NewProjectAppointmentPO> getNewProjectAppointments() {
		return newProjectAppointments;
	}
	public void setNewProjectAppointments(
			List<NewProjectAppointmentPO> newProjectAppointments) {
		this.newProjectAppointments = newProjectAppointments;
	}
	public boolean isApptsLayerShowed() {
		return apptsLayerShowed;
	}
	public void setApptsLayerShowed(boolean apptsLayerShowed) {
		this.apptsLayerShowed = apptsLayerShowed;
	}
	public String getGroupLeaderId() {
		return groupLeaderId;
	}
	public void setGroupLeaderId(String groupLeaderId) {
		this.groupLeaderId = groupLeaderId;
	}
	public String getGroupLeaderName() {
		return groupLeaderName;
	}
	public void setGroupLeaderName(String groupLeaderName) {
		this.groupLeaderName = groupLeaderName;
	}
	public Boolean getOnDutyToday() {
		return onDutyToday;
	}
	public void setOnDutyToday(Boolean onDutyToday) {
		this.onDutyToday = onDutyToday;
	}
	@Override
	public String getCeaRegNo() {
		return ceaRegNo;
	}
	@Override
	public void setCeaRegNo(String ceaRegNo) {
		this.ceaRegNo = ceaRegNo;
	}
	public String getRoleDesc() {
		return roleDesc;
	}
	public void setRoleDesc(String roleDesc) {
		this.roleDesc = roleDesc;
	}
	public String getGroupLeaderDesc() {
		return groupLeaderDesc;
	}
	public void setGroupLeaderDesc(String groupLeaderDesc) {
		this.groupLeaderDesc = groupLeaderDesc;
	}

}

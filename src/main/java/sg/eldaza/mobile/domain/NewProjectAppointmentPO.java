/*
 * Holds one appointment for a new-project client as plain string fields with getters and setters,
 * and keeps two static tables that map codes to labels. STATUS_MAP and CLIENT_VIEW_STATUS_MAP are
 * filled once in the static block. The static getters turn each map into a key array and a value
 * array whose indexes match, because both arrays are built from the same LinkedHashMap order.
 * copyToLessClient moves the appointment's own data onto another instance without following its
 * client link, which points to a NewProjectClientPO that can itself list appointments.
 */
package sg.eldaza.mobile.domain;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class NewProjectAppointmentPO {
	// Appointment Types
	public static final String TYPE_WALKIN = "W";
	public static final String TYPE_APPOINTMENT = "A";
	/**
	 * TYPE_FOLLOWUP and TYPE_BAG use the same letters as STATUS_FOLLOW_UP_REQUIRED and
	 * STATUS_FOLLOW_UP_BOOKED, so a bare "F" or "B" can only be read correctly by knowing whether
	 * it came from the type field or the status field.
	 */
	public static final String TYPE_FOLLOWUP = "F";
	public static final String TYPE_BAG = "B";
	/**
	 * The Invite and Walk-In type codes are whole words, and they also serve as keys in both
	 * status maps, so those maps mix appointment types with statuses.
	 */
	public static final String TYPE_INVITE = "Invite";
	public static final String TYPE_WALKINS = "Walk-In";
	
	private static final String TYPE_WALKINS_DESC = "Walk-In";
	private static final String TYPE_INVITE_DESC = "Invite";
	
	// Appointment Statuses
	public static final String STATUS_PENDING = "";
	public static final String STATUS_OPEN = "O";
	public static final String STATUS_CANCELLED = "C";
	public static final String STATUS_FOLLOW_UP_REQUIRED = "F";
	public static final String STATUS_FOLLOW_UP_BOOKED = "B";
	/**
	 * STATUS_FOLLOW_UP_REMINDER has no label constant and no entry in either map, so looking it up
	 * in either map returns null.
	 */
	public static final String STATUS_FOLLOW_UP_REMINDER = "R";
	public static final String STATUS_NOT_INTERESTED = "N";
	public static final String STATUS_SOLD = "S";
	/**
	 * STATUS_ALL is the first entry of both maps, so index 0 of every key array is "-" and index 0
	 * of every value array is "All Appts".
	 */
	public static final String STATUS_ALL = "-";
	
	private static final String STATUS_PENDING_DESC = "Pending";
	private static final String STATUS_OPEN_DESC = "Now Serving";
	private static final String STATUS_CANCELLED_DESC = "Cancel";
	private static final String STATUS_FOLLOW_UP_REQUIRED_DESC = "Follow-Up";
	private static final String STATUS_FOLLOW_UP_BOOKED_DESC = "Appt. Booked";
	private static final String STATUS_NOT_INTERESTED_DESC = "Not Interested";
	private static final String STATUS_SOLD_DESC = "Sold";
	public static final String STATUS_ALL_DESC = "All Appts";
	
	/**
	 * This map is public, static and mutable, so a put made anywhere changes what every later
	 * array getter returns. The order of insertion in the static block is the array order; for
	 * example, index 3 of the key array is the pending code and index 3 of the value array is
	 * "Pending".
	 */
	public static LinkedHashMap<String, String> STATUS_MAP = new LinkedHashMap<String, String>();
	/**
	 * A five-entry subset used for the client view: all, Invite, Walk-In, Sold and Not Interested,
	 * in that order.
	 */
	public static LinkedHashMap<String, String> CLIENT_VIEW_STATUS_MAP = new LinkedHashMap<String, String>();
	
	static {
		STATUS_MAP.put(STATUS_ALL, STATUS_ALL_DESC);
		STATUS_MAP.put(TYPE_INVITE, TYPE_INVITE_DESC);
		STATUS_MAP.put(TYPE_WALKINS, TYPE_WALKINS_DESC);
		STATUS_MAP.put(STATUS_PENDING, STATUS_PENDING_DESC);
		STATUS_MAP.put(STATUS_CANCELLED, STATUS_CANCELLED_DESC);
		STATUS_MAP.put(STATUS_OPEN, STATUS_OPEN_DESC);
		STATUS_MAP.put(STATUS_FOLLOW_UP_REQUIRED, STATUS_FOLLOW_UP_REQUIRED_DESC);
		STATUS_MAP.put(STATUS_SOLD, STATUS_SOLD_DESC);
		STATUS_MAP.put(STATUS_NOT_INTERESTED, STATUS_NOT_INTERESTED_DESC);
		STATUS_MAP.put(STATUS_FOLLOW_UP_BOOKED, STATUS_FOLLOW_UP_BOOKED_DESC);
		
		CLIENT_VIEW_STATUS_MAP.put(STATUS_ALL, STATUS_ALL_DESC);
		CLIENT_VIEW_STATUS_MAP.put(TYPE_INVITE, TYPE_INVITE_DESC);
		CLIENT_VIEW_STATUS_MAP.put(TYPE_WALKINS, TYPE_WALKINS_DESC);
		CLIENT_VIEW_STATUS_MAP.put(STATUS_SOLD, STATUS_SOLD_DESC);
		CLIENT_VIEW_STATUS_MAP.put(STATUS_NOT_INTERESTED, STATUS_NOT_INTERESTED_DESC);
	}
	
	private NewProjectClientPO client;
	private String status;
	private String statusName;
	private String type;
	private String typeName;
	private String id;
	private String dateCreate;
	private String dateStart;
	private String dateEnd;
	private String dateAppointment;
	private String dateReminder;
	
	private String remarks;
	
	private String lockInd;

	/**
	 * copyToLessClient assigns this list by reference, so the source and the target share one
	 * list.
	 */
	private List<NewProjectAppointmentStatusPO> availableStates;

	private boolean clientLayerShowed=false;
	

	// Copies every field except the client
	public void copyToLessClient(NewProjectAppointmentPO newProjectAppointmentPO) {
		// Assigns twelve fields one by one; lockInd, clientLayerShowed and client on the target
		// keep whatever they held before. availableStates is handed over as the same list object,
		// so a later edit to that list shows through both appointments.
		newProjectAppointmentPO.setId(this.id);
		newProjectAppointmentPO.setDateCreate(this.dateCreate);
		newProjectAppointmentPO.setDateStart(this.dateStart);
		newProjectAppointmentPO.setDateEnd(this.dateEnd);
		newProjectAppointmentPO.setDateAppointment(this.dateAppointment);
		newProjectAppointmentPO.setDateReminder(this.dateReminder);
		newProjectAppointmentPO.setStatus(this.status);
		newProjectAppointmentPO.setStatusName(this.statusName);
		newProjectAppointmentPO.setType(this.type);
		newProjectAppointmentPO.setTypeName(this.typeName);
		newProjectAppointmentPO.setRemarks(this.remarks);
		newProjectAppointmentPO.setAvailableStates(this.availableStates);
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDateCreate() {
		return dateCreate;
	}
	public void setDateCreate(String dateCreate) {
		this.dateCreate = dateCreate;
	}
	public String getDateStart() {
		return dateStart;
	}
	public void setDateStart(String dateStart) {
		this.dateStart = dateStart;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public NewProjectClientPO getClient() {
		return client;
	}
	public void setClient(NewProjectClientPO client) {
		this.client = client;
	}

	public void setAvailableStates(List<NewProjectAppointmentStatusPO> availableStates) {
		this.availableStates = availableStates;
	}

	public List<NewProjectAppointmentStatusPO> getAvailableStates() {
		return availableStates;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(String dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getDateAppointment() {
		return dateAppointment;
	}

	public void setDateAppointment(String dateAppointment) {
		this.dateAppointment = dateAppointment;
	}

	public String getDateReminder() {
		return dateReminder;
	}

	public void setDateReminder(String dateReminder) {
		this.dateReminder = dateReminder;
	}

	public boolean isClientLayerShowed() {
		return clientLayerShowed;
	}

	public void setClientLayerShowed(boolean clientLayerShowed) {
		this.clientLayerShowed = clientLayerShowed;
	}

	/**
	 * Sizes the array from the collection's size, then fills it in the map's iteration order; an
	 * empty map yields a zero-length array.
	 */
	private static String[] getValuesByMap(LinkedHashMap<String, String> map) {
		Collection<String> collection = map.values();
		String[] stringArray = new String[collection.size()];
		int counter = 0;
		Iterator<String> iterator = collection.iterator();
		while (iterator.hasNext()) {
			stringArray[counter++] = iterator.next();
		}
		return stringArray;
	}

	public static String[] getAppointmentStatusValues() {
		return getValuesByMap(STATUS_MAP);
	}
	
	/**
	 * Works like getValuesByMap but walks keySet instead of values, so the two arrays built from
	 * one map line up index by index.
	 */
	private static String[] getKeyByMap(LinkedHashMap<String, String> map) {
		Set<String> keys = map.keySet();
		String[] klist = new String[keys.size()];
		int counter = 0;
		for(String key : keys) {
			klist[counter++] = key;
		}
		return klist;
	}

	public static String[] getAppointmentStatusKeys() {
		return getKeyByMap(STATUS_MAP);
	}

	/**
	 * Each call builds a new array, so a caller can change the returned array without touching the
	 * map.
	 */
	public static String[] getClientManagementStatusValues() {
		return getValuesByMap(CLIENT_VIEW_STATUS_MAP);
	}
	
	public static String[] getClientManagementStatusKeys() {
		return getKeyByMap(CLIENT_VIEW_STATUS_MAP);
	}

	public String getLockInd() {
		return lockInd;
	}

	public void setLockInd(String lockInd) {
		this.lockInd = lockInd;
	}

}

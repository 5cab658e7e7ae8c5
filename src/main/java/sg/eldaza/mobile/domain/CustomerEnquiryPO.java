package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * Every field starts null, and each setter stores its argument as given, with no validation or
 * trimming. No serialVersionUID is declared, so the runtime derives one from the class structure.
 * Adding, removing or retyping a field changes it, and instances serialized before the change then
 * fail to deserialize with InvalidClassException.
 */
public class CustomerEnquiryPO implements Serializable{

	    /**
	     * This reference is serialized with the enquiry, so a non-null AgentPO must itself be
	     * Serializable or writing the enquiry throws NotSerializableException.
	     */
	    private AgentPO agentPO;
	    /**
	     * Held as a String in whatever format the caller supplies; nothing here parses it, so
	     * comparing or sorting dates is lexical unless callers convert them.
	     */
	    private String date;
	    private String email;
	    /**
	     * The encrypted and plain ids are independent fields; setting one never updates the other,
	     * so nothing here keeps each pair consistent.
	     */
	    private String encryptedId;
	    private String encryptedListingId;
	    private String enquirerSubType;
	    private String enquirerType;
	    private String id;
	    /**
	     * Kept as text, so a caller needing a number must parse it, and compared as strings "10"
	     * sorts before "2".
	     */
	    private String listPosition;
	    private String listingId;
	    private String listingType;
	    private String message;
	    private String mobileLocalNum;
	    private String modeOfContact;
	    private String name;
	    /**
	     * Agent names and their option values are separate strings with no enforced link; changing
	     * an agent leaves its option untouched.
	     */
	    private String primaryAgent;
	    private String primaryAgentOption;
	    private String projectName;
	    private String projectUrl;
	    private String secondaryAgent;
	    private String secondaryAgentOption;
	    private String siteUrl;
	    private String source;
	    /**
	     * Unread indicator is a free String rather than a boolean; no value is checked here, and
	     * it stays null until set.
	     */
	    private String unReadInd;

	    public String getUnReadInd() {
	        return unReadInd;
	    }

	    public void setUnReadInd(String unReadInd) {
	        this.unReadInd = unReadInd;
	    }


	    /**
	     * Returns the stored reference, so changes made through it show in this enquiry.
	     */
	    public AgentPO getAgentPO() {
	        return agentPO;
	    }

	    public void setAgentPO(AgentPO agentPO) {
	        this.agentPO = agentPO;
	    }

	    /**
	     * @return the date
	     */
	    public String getDate() {
	        return date;
	    }

	    /**
	     * @param date the date to set
	     */
	    public void setDate(String date) {
	        this.date = date;
	    }

	    /**
	     * @return the email
	     */
	    public String getEmail() {
	        return email;
	    }

	    /**
	     * @param email the email to set
	     */
	    public void setEmail(String email) {
	        this.email = email;
	    }

	    /**
	     * @return the encryptedId
	     */
	    public String getEncryptedId() {
	        return encryptedId;
	    }

	    /**
	     * @param encryptedId the encryptedId to set
	     */
	    public void setEncryptedId(String encryptedId) {
	        this.encryptedId = encryptedId;
	    }

	    /**
	     * @return the encryptedListingId
	     */
	    public String getEncryptedListingId() {
	        return encryptedListingId;
	    }

	    /**
	     * @param encryptedListingId the encryptedListingId to set
	     */
	    public void setEncryptedListingId(String encryptedListingId) {
	        this.encryptedListingId = encryptedListingId;
	    }

	    /**
	     * @return the enquirerSubType
	     */
	    public String getEnquirerSubType() {
	        return enquirerSubType;
	    }

	    /**
	     * @param enquirerSubType the enquirerSubType to set
	     */
	    public void setEnquirerSubType(String enquirerSubType) {
	        this.enquirerSubType = enquirerSubType;
	    }

	    /**
	     * @return the enquirerType
	     */
	    public String getEnquirerType() {
	        return enquirerType;
	    }

	    /**
	     * @param enquirerType the enquirerType to set
	     */
	    public void setEnquirerType(String enquirerType) {
	        this.enquirerType = enquirerType;
	    }

	    /**
	     * @return the id
	     */
	    public String getId() {
	        return id;
	    }

	    /**
	     * @param id the id to set
	     */
	    public void setId(String id) {
	        this.id = id;
	    }

	    /**
	     * @return the listPosition
	     */
	    public String getListPosition() {
	        return listPosition;
	    }

	    /**
	     * @param listPosition the listPosition to set
	     */
	    public void setListPosition(String listPosition) {
	        this.listPosition = listPosition;
	    }

	    /**
	     * @return the listingId
	     */
	    public String getListingId() {
	        return listingId;
	    }

	    /**
	     * @param listingId the listingId to set
	     */
	    public void setListingId(String listingId) {
	        this.listingId = listingId;
	    }

	    /**
	     * @return the listingType
	     */
	    public String getListingType() {
	        return listingType;
	    }

	    /**
	     * @param listingType the listingType to set
	     */
	    public void setListingType(String listingType) {
	        this.listingType = listingType;
	    }

	    /**
	     * @return the message
	     */
	    public String getMessage() {
	        return message;
	    }

	    /**
	     * @param message the message to set
	     */
	    public void setMessage(String message) {
	        this.message = message;
	    }

	    /**
	     * @return the mobileLocalNum
	     */
	    public String getMobileLocalNum() {
	        return mobileLocalNum;
	    }

	    /**
	     * @param mobileLocalNum the mobileLocalNum to set
	     */
	    public void setMobileLocalNum(String mobileLocalNum) {
	        this.mobileLocalNum = mobileLocalNum;
	    }

	    /**
	     * @return the modeOfContact
	     */
	    public String getModeOfContact() {
	        return modeOfContact;
	    }

	    /**
	     * @param modeOfContact the modeOfContact to set
	     */
	    public void setModeOfContact(String modeOfContact) {
	        this.modeOfContact = modeOfContact;
	    }

	    /**
	     * @return the name
	     */
	    public String getName() {
	        return name;
	    }

	    /**
	     * @param name the name to set
	     */
	    public void setName(String name) {
	        this.name = name;
	    }

	    /**
	     * @return the primaryAgent
	     */
	    public String getPrimaryAgent() {
	        return primaryAgent;
	    }

	    /**
	     * @param primaryAgent the primaryAgent to set
	     */
	    public void setPrimaryAgent(String primaryAgent) {
	        this.primaryAgent = primaryAgent;
	    }

	    /**
	     * @return the primaryAgentOption
	     */
	    public String getPrimaryAgentOption() {
	        return primaryAgentOption;
	    }

	    /**
	     * @param primaryAgentOption the primaryAgentOption to set
	     */
	    public void setPrimaryAgentOption(String primaryAgentOption) {
	        this.primaryAgentOption = primaryAgentOption;
	    }

	    /**
	     * @return the projectName
	     */
	    public String getProjectName() {
	        return projectName;
	    }

	    /**
	     * @param projectName the projectName to set
	     */
	    public void setProjectName(String projectName) {
	        this.projectName = projectName;
	    }

	    /**
	     * @return the projectUrl
	     */
	    public String getProjectUrl() {
	        return projectUrl;
	    }

	    /**
	     * @param projectUrl the projectUrl to set
	     */
	    public void setProjectUrl(String projectUrl) {
	        this.projectUrl = projectUrl;
	    }

	    /**
	     * @return the secondaryAgent
	     */
	    public String getSecondaryAgent() {
	        return secondaryAgent;
	    }

	    /**
	     * @param secondaryAgent the secondaryAgent to set
	     */
	    public void setSecondaryAgent(String secondaryAgent) {
	        this.secondaryAgent = secondaryAgent;
	    }

	    /**
	     * @return the secondaryAgentOption
	     */
	    public String getSecondaryAgentOption() {
	        return secondaryAgentOption;
	    }

	    /**
	     * @param secondaryAgentOption the secondaryAgentOption to set
	     */
	    public void setSecondaryAgentOption(String secondaryAgentOption) {
	        this.secondaryAgentOption = secondaryAgentOption;
	    }

	    /**
	     * @return the siteUrl
	     */
	    public String getSiteUrl() {
	        return siteUrl;
	    }

	    /**
	     * @param siteUrl the siteUrl to set
	     */
	    public void setSiteUrl(String siteUrl) {
	        this.siteUrl = siteUrl;
	    }

	    /**
	     * @return the source
	     */
	    public String getSource() {
	        return source;
	    }

	    /**
	     * @param source the source to set
	     */
	    public void setSource(String source) {
	        this.source = source;
	    }
}

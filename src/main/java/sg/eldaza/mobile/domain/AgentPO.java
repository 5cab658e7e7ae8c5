/*
 * Serializable bean extending BasicInfoPO with an agent's profile, agency, contact, account and
 * listing-related values, nearly all kept as Strings exactly as supplied. Apart from
 * agentIsBlacklisted, which turns the blacklisted string into a boolean, every method reads or
 * writes a single field with no validation or conversion. Most fields are protected so subclasses
 * can read them directly, while encryptedUserId and subscription are private and reachable only
 * through their accessors.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

/**
 * Holds Properties for Agent
 * 
 */
public class AgentPO extends BasicInfoPO implements Serializable {

    protected String id;
    protected String photo;
    private String encryptedUserId;
    protected String agency;
    protected String agencyLogo;
    /**
     * Primitive boolean, so a new AgentPO reports isAdmin() as false until setAdmin(true) is
     * called; unlike blacklisted, it needs no string parsing.
     */
    protected boolean admin;
    protected String agencyName;
    /**
     * mobile and contactNumber, and likewise email and emailAddress, are independent fields:
     * setting one never fills the other, so code reading an agent's phone or email must use the
     * field its source populated.
     */
    protected String mobile;
    protected String email;
    protected String emailAddress;
    protected String subscriber;
    protected String ceaRegNo;
    protected String name;
    protected String contactNumber;
    protected String userId;
    protected String listingProperties;
    /**
     * trainingAttended and totalTraining are Strings, not numbers; comparing or adding them means
     * parsing first, and this class passes null or non-numeric text through unchanged.
     */
    protected String trainingAttended;
    protected String totalTraining;
    protected String blacklisted;
    /**
     * listingKeysProperties, salesListingKeysProperties and rentalListingKeysProperties are three
     * separate strings; the general one is not built from the sale and rental ones.
     */
    protected String listingKeysProperties;
    protected String salesListingKeysProperties;
    protected String rentalListingKeysProperties;
    /**
     * A String, not a boolean; no method here turns it into true or false, so callers decide which
     * values count.
     */
    protected String hasToken;
    protected String licenseNumber;
    private String subscription;

    public AgentPO() {
    }

    public String getAgencyLogo() {
        return agencyLogo;
    }

    public void setAgencyLogo(String agencyLogo) {
        this.agencyLogo = agencyLogo;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getCeaRegNo() {
        return ceaRegNo;
    }

    public void setCeaRegNo(String ceaRegNo) {
        this.ceaRegNo = ceaRegNo;
    }

    public String getListingProperties() {
        return listingProperties;
    }

    public void setListingProperties(String listingProperties) {
        this.listingProperties = listingProperties;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgencyName() {
        return agencyName;
    }

    public void setAgencyName(String agencyName) {
        this.agencyName = agencyName;
    }

    public String getTrainingAttended() {
        return trainingAttended;
    }

    public void setTrainingAttended(String trainingAttended) {
        this.trainingAttended = trainingAttended;
    }

    public String getTotalTraining() {
        return totalTraining;
    }

    public void setTotalTraining(String totalTraining) {
        this.totalTraining = totalTraining;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public String getBlacklisted() {
        return blacklisted;
    }

    public void setBlacklisted(String blacklisted) {
        this.blacklisted = blacklisted;
    }

    public String getListingKeysProperties() {
        return listingKeysProperties;
    }

    public void setListingKeysProperties(String listingKeysProperties) {
        this.listingKeysProperties = listingKeysProperties;
    }

    public String getSalesListingKeysProperties() {
        return salesListingKeysProperties;
    }

    public void setSalesListingKeysProperties(String salesListingKeysProperties) {
        this.salesListingKeysProperties = salesListingKeysProperties;
    }

    public String getRentalListingKeysProperties() {
        return rentalListingKeysProperties;
    }

    public void setRentalListingKeysProperties(String rentalListingKeysProperties) {
        this.rentalListingKeysProperties = rentalListingKeysProperties;
    }

    public String getHasToken() {
        return hasToken;
    }

    public void setHasToken(String hasToken) {
        this.hasToken = hasToken;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * Calls equalsIgnoreCase on the literal, so a null blacklisted value yields false instead of
     * throwing. Case is ignored but the text must otherwise match exactly: "YES" and "yes" give
     * true, while "Y", " yes" with a leading space, or null give false. It reads through
     * getBlacklisted, so a subclass that overrides that getter changes this result too.
     */
    public boolean agentIsBlacklisted() {
        return "YES".equalsIgnoreCase(getBlacklisted());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public String getEncryptedUserId() {
        return encryptedUserId;
    }

    public void setEncryptedUserId(String encryptedUserId) {
        this.encryptedUserId = encryptedUserId;
    }

    public String getSubscription() {
        return subscription;
    }

    public void setSubscription(String subscription) {
        this.subscription = subscription;
    }
}

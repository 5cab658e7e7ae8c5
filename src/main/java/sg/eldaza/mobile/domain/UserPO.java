/*
 * Holds the logged-in user's details: ids, email, password, username, subscription, agency, last
 * login, several flags and alsCircleId. canSubmitExclusive and isSrxMember are strings, while
 * isAgentUser is a boolean that defaults to false. Every private field has a plain getter and
 * setter; currrentVersion is a public field with no accessors.
 */
package sg.eldaza.mobile.domain;

/**
 * The logged-in user as kept in the preferences.
 */
public class UserPO {
	private String userId;
	private String email;
	/**
	 * Held as the plain string that was set; this class applies no transformation to it.
	 */
	private String password;
	private String username;
	private String subscriptionType;
	/**
	 * subscriptionExpiry and subscriptionExpiryMessage are separate strings, and nothing here
	 * derives one from the other.
	 */
	private String subscriptionExpiry;
	private String subscriptionExpiryMessage;
	/**
	 * String flags hold whatever text was set, so callers compare that text; null means the flag
	 * was never set.
	 */
	private String canSubmitExclusive;
	private String agency;
	private String agencyName;
	private String lastLoginDate;
	private String isSrxMember;
	private String encryptedUserId;
	private String alsCircleId;
	/**
	 * A primitive, so it reads false until setIsAgentUser(true) is called. Under JavaBeans naming,
	 * the accessor pair getIsAgentUser/setIsAgentUser gives the property name isAgentUser.
	 */
	private boolean isAgentUser;
	/**
	 * Public and without accessors, so callers read and write it directly.
	 */
	public String currrentVersion;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public String getSubscriptionExpiry() {
		return subscriptionExpiry;
	}

	public void setSubscriptionExpiry(String subscriptionExpiry) {
		this.subscriptionExpiry = subscriptionExpiry;
	}

	public String getSubscriptionExpiryMessage() {
		return subscriptionExpiryMessage;
	}

	public void setSubscriptionExpiryMessage(String subscriptionExpiryMessage) {
		this.subscriptionExpiryMessage = subscriptionExpiryMessage;
	}

	public String getCanSubmitExclusive() {
		return canSubmitExclusive;
	}

	public void setCanSubmitExclusive(String canSubmitExclusive) {
		this.canSubmitExclusive = canSubmitExclusive;
	}

	public String getAgency() {
		return agency;
	}

	public void setAgency(String agency) {
		this.agency = agency;
	}

	public String getAgencyName() {
		return agencyName;
	}

	public void setAgencyName(String agencyName) {
		this.agencyName = agencyName;
	}

	public String getLastLoginDate() {
		return lastLoginDate;
	}

	public void setLastLoginDate(String lastLoginDate) {
		this.lastLoginDate = lastLoginDate;
	}

	public String getIsSrxMember() {
		return isSrxMember;
	}

	public void setIsSrxMember(String isSrxMember) {
		this.isSrxMember = isSrxMember;
	}

	public String getEncryptedUserId() {
		return encryptedUserId;
	}

	public void setEncryptedUserId(String encryptedUserId) {
		this.encryptedUserId = encryptedUserId;
	}

	public String getAlsCircleId() {
		return alsCircleId;
	}

	public void setAlsCircleId(String alsCircleId) {
		this.alsCircleId = alsCircleId;
	}

	public boolean getIsAgentUser() {
		return isAgentUser;
	}

	public void setIsAgentUser(boolean isAgentUser) {
		this.isAgentUser = isAgentUser;
	}
}

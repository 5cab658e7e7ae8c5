/*
 * Saves a UserPO to Android SharedPreferences and reads it back. It keeps two copies in separate
 * private preference files: the current user in userPO, and a default user in default_userPO under
 * keys ending in _default. An instance bound to a Context reads or writes the whole current
 * record. Static methods take a Context on each call and read or write the whole default record or
 * single fields of the current user. Every value is stored as a string except the agent flag,
 * which is a boolean. Each call fetches the preference file again, so a read sees the latest
 * committed write.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.content.SharedPreferences;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.UserPO;

public class UserDao {

	/**
	 * These strings are the names the values are saved under on the device. Changing one leaves
	 * values saved under the old name unreadable through this class.
	 */
	private static final String PARAM_USER_ID = "useId";
	private static final String PARAM_PASSWORD = "password";
	private static final String PARAM_USER_SUBSCRIPTION_EXPIRY = "subscriptionExpiry";
	private static final String PARAM_USER_EMAIL = "email";
	private static final String PARAM_AGENCY = "agency";
	private static final String PARAM_AGENCY_NAME = "agencyName";	
	private static final String PARAM_CAN_SUBMIT_EXCLUSIVE = "canSubmitExclusive";
	private static final String PARAM_USER_SUBSCRIPTION_TYPE = "subscriptionType";
	private static final String PARAM_EXPIRY_MESSAGE = "subscriptionExpiryMessage";
	private static final String PARAM_LAST_LOGIN_DATE = "lastLoginDate";
	private static final String PARAM_IS_SRX_MEMBER = "isSrxMember";	
	private static final String PARAM_ENCRYPTEDUSERID = "encryptedUserId";	
	private static final String PARAM_ALS_CIRCLE_ID = "alsCircleId";
	/**
	 * The only key stored with putBoolean and read with getBoolean. Reading it with getString, or
	 * writing it with putString, makes SharedPreferences throw ClassCastException on the next
	 * typed read.
	 */
	private static final String PARAM_IS_AGENT = "IsAgent";
	/**
	 * This key has no _default variant. The same key name is used in both preference files.
	 */
	private static final String PARAM_CURRENT_VERSION_ON_SERVER = "CURRENT_VERSION";
	private static final String PARAM_USER_NAME = "user_name";

	// Keys for the separately stored default user
	private static final String PARAM_USER_ID_DEFAULT = "useId_default";
	private static final String PARAM_PASSWORD_DEFAULT = "password_default";
	private static final String PARAM_USER_SUBSCRIPTION_EXPIRY_DEFAULT = "subscriptionExpiry_default";
	private static final String PARAM_USER_EMAIL_DEFAULT ="email_default";
	private static final String PARAM_AGENCY_DEFAULT = "agency_default";
	private static final String PARAM_AGENCY_NAME_DEFAULT = "agencyName_default";
	private static final String PARAM_CAN_SUBMIT_EXCLUSIVE_DEFAULT = "canSubmitExclusive_default";
	private static final String PARAM_USER_SUBSCRIPTION_TYPE_DEFAULT = "subscriptionType_default";
	private static final String PARAM_EXPIRY_MESSAGE_DEFAULT = "subscriptionExpiryMessage_default";
	private static final String PARAM_LAST_LOGIN_DATE_DEFAULT = "lastLoginDate_default";
	private static final String PARAM_IS_SRX_MEMBER_DEFAULT = "isSrxMember_default";	
	private static final String PARAM_ENCRYPTEDUSERID_DEFAULT = "encryptedUserId_default";	
	private static final String PARAM_ALS_CIRCLE_ID_DEFAULT = "alsCircleId_default";
	private static final String PARAM_IS_AGENT_DEFAULT = "IsAgent_default";
	private static final String PARAM_USER_NAME_DEFAULT = "user_name_default";
	
	/**
	 * Two separate files, so clearing the current user leaves the default user's values in place.
	 */
	private static final String USERPO_FILE_NAME = "userPO";
	private static final String DEFAULT_USERPO_FILE_NAME = "default_userPO";

	/**
	 * Used only by getUser and updateUser. The static methods use the Context passed to them
	 * instead.
	 */
	private Context context;

	public UserDao(Context ctx) {
		super();
		context = ctx;		
	}

	/**
	 * Builds a new UserPO from the current-user file on every call. A missing key gives null for
	 * string fields and false for the agent flag. For example, right after clearUser every string
	 * field is null and isAgentUser is false.
	 */
	public UserPO getUser() {
		UserPO userPO = new UserPO();
		SharedPreferences settings;	
		settings = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		userPO.setUserId(settings.getString(PARAM_USER_ID, null));
		userPO.setPassword(settings.getString(PARAM_PASSWORD, null));

		userPO.setSubscriptionExpiry(settings.getString(PARAM_USER_SUBSCRIPTION_EXPIRY, null));
		userPO.setEmail(settings.getString(PARAM_USER_EMAIL, null));

		userPO.setCanSubmitExclusive(settings.getString(PARAM_CAN_SUBMIT_EXCLUSIVE, null));
		userPO.setSubscriptionType(settings.getString(PARAM_USER_SUBSCRIPTION_TYPE, null));
		userPO.setAgency(settings.getString(PARAM_AGENCY, null));
		userPO.setSubscriptionExpiryMessage(settings.getString(PARAM_EXPIRY_MESSAGE, null));
		userPO.setLastLoginDate(settings.getString(PARAM_LAST_LOGIN_DATE, null));
		userPO.setIsSrxMember(settings.getString(PARAM_IS_SRX_MEMBER, null));
		userPO.setEncryptedUserId(settings.getString(PARAM_ENCRYPTEDUSERID, null));
		userPO.setAlsCircleId(settings.getString(PARAM_ALS_CIRCLE_ID, null));

		userPO.setIsAgentUser(settings.getBoolean(PARAM_IS_AGENT, false));
		// The version goes straight into the UserPO field; there is no setter call.
		userPO.currrentVersion = settings.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
		userPO.setUsername(settings.getString(PARAM_USER_NAME, null));
		userPO.setAgencyName(settings.getString(PARAM_AGENCY_NAME, null));
		
		return userPO;
	}
	
	/**
	 * Reads the same keys from the same file as getUser, for callers that have a Context but no
	 * UserDao instance.
	 */
	public static UserPO getLoginUser(Context ctx) {
		UserPO userPO = new UserPO();
		SharedPreferences settings;	
		settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		userPO.setUserId(settings.getString(PARAM_USER_ID, null));
		userPO.setPassword(settings.getString(PARAM_PASSWORD, null));

		userPO.setSubscriptionExpiry(settings.getString(PARAM_USER_SUBSCRIPTION_EXPIRY, null));
		userPO.setEmail(settings.getString(PARAM_USER_EMAIL, null));

		userPO.setCanSubmitExclusive(settings.getString(PARAM_CAN_SUBMIT_EXCLUSIVE, null));
		userPO.setSubscriptionType(settings.getString(PARAM_USER_SUBSCRIPTION_TYPE, null));
		userPO.setAgency(settings.getString(PARAM_AGENCY, null));
		userPO.setSubscriptionExpiryMessage(settings.getString(PARAM_EXPIRY_MESSAGE, null));
		userPO.setLastLoginDate(settings.getString(PARAM_LAST_LOGIN_DATE, null));
		userPO.setIsSrxMember(settings.getString(PARAM_IS_SRX_MEMBER, null));
		userPO.setEncryptedUserId(settings.getString(PARAM_ENCRYPTEDUSERID, null));
		userPO.setAlsCircleId(settings.getString(PARAM_ALS_CIRCLE_ID, null));

		userPO.setIsAgentUser(settings.getBoolean(PARAM_IS_AGENT, false));
		userPO.currrentVersion = settings.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
		userPO.setUsername(settings.getString(PARAM_USER_NAME, null));
		userPO.setAgencyName(settings.getString(PARAM_AGENCY_NAME, null));
		
		return userPO;
	}

	/**
	 * Writes every field of userPO to the current-user file, nulls included. A putString with null
	 * removes that key, so the next read of it returns null. Each field gets its own edit and
	 * synchronous commit, so the values reach storage one at a time rather than as one batch.
	 */
	public void updateUser(final UserPO userPO) {	
		SharedPreferences settings = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PARAM_USER_ID, userPO.getUserId()).commit();
		settings.edit().putString(PARAM_PASSWORD, userPO.getPassword()).commit();
		settings.edit().putString(PARAM_USER_SUBSCRIPTION_EXPIRY, userPO.getSubscriptionExpiry()).commit();
		settings.edit().putString(PARAM_USER_EMAIL, userPO.getEmail()).commit();
		settings.edit().putString(PARAM_CAN_SUBMIT_EXCLUSIVE, userPO.getCanSubmitExclusive()).commit();
		settings.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE, userPO.getSubscriptionType()).commit();
		settings.edit().putString(PARAM_AGENCY, userPO.getAgency()).commit();
		settings.edit().putString(PARAM_EXPIRY_MESSAGE, userPO.getSubscriptionExpiryMessage()).commit();
		settings.edit().putString(PARAM_LAST_LOGIN_DATE, userPO.getLastLoginDate()).commit();
		settings.edit().putString(PARAM_IS_SRX_MEMBER, userPO.getIsSrxMember()).commit();
		settings.edit().putString(PARAM_ENCRYPTEDUSERID, userPO.getEncryptedUserId()).commit();
		settings.edit().putString(PARAM_ALS_CIRCLE_ID, userPO.getAlsCircleId()).commit();
		// Stored as a boolean to match the getBoolean reads in getUser, getLoginUser and
		// getIsAgentLogin.
		settings.edit().putBoolean(PARAM_IS_AGENT, userPO.getIsAgentUser()).commit();
		settings.edit().putString(PARAM_CURRENT_VERSION_ON_SERVER, userPO.currrentVersion).commit();
		settings.edit().putString(PARAM_USER_NAME, userPO.getUsername()).commit();
		settings.edit().putString(PARAM_AGENCY_NAME, userPO.getAgencyName()).commit();
	}
	
	/**
	 * Writes the same key and file as setSubscriptionType. Only the subscription type changes;
	 * every other stored field keeps its value.
	 */
	public static void updateSubscriptionForTesting(Context ctx, String subscriptionType) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE, subscriptionType).commit();
	}
	
	/**
	 * Mirrors updateUser but writes to the default-user file under the _default keys. The
	 * current-user file is not touched.
	 */
	public static void updateDefaultUser(final UserPO userPO, Context  ctx) {	
		SharedPreferences settings = ctx.getSharedPreferences(DEFAULT_USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PARAM_USER_ID_DEFAULT, userPO.getUserId()).commit();
		settings.edit().putString(PARAM_PASSWORD_DEFAULT, userPO.getPassword()).commit();
		settings.edit().putString(PARAM_USER_SUBSCRIPTION_EXPIRY_DEFAULT, userPO.getSubscriptionExpiry()).commit();
		settings.edit().putString(PARAM_USER_EMAIL_DEFAULT, userPO.getEmail()).commit();
		settings.edit().putString(PARAM_CAN_SUBMIT_EXCLUSIVE_DEFAULT, userPO.getCanSubmitExclusive()).commit();
		settings.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE_DEFAULT, userPO.getSubscriptionType()).commit();
		settings.edit().putString(PARAM_AGENCY_DEFAULT, userPO.getAgency()).commit();
		settings.edit().putString(PARAM_EXPIRY_MESSAGE_DEFAULT, userPO.getSubscriptionExpiryMessage()).commit();
		settings.edit().putString(PARAM_LAST_LOGIN_DATE_DEFAULT, userPO.getLastLoginDate()).commit();
		settings.edit().putString(PARAM_IS_SRX_MEMBER_DEFAULT, userPO.getIsSrxMember()).commit();
		settings.edit().putString(PARAM_ENCRYPTEDUSERID_DEFAULT, userPO.getEncryptedUserId()).commit();
		settings.edit().putString(PARAM_ALS_CIRCLE_ID_DEFAULT, userPO.getAlsCircleId()).commit();
		settings.edit().putBoolean(PARAM_IS_AGENT_DEFAULT, userPO.getIsAgentUser()).commit();
		// The version uses the unsuffixed key here. getDefaultUser reads that same key from this
		// file, so the pair stays matched and never overlaps the current user's version, which
		// lives in the other file.
		settings.edit().putString(PARAM_CURRENT_VERSION_ON_SERVER, userPO.currrentVersion).commit();
		settings.edit().putString(PARAM_USER_NAME_DEFAULT, userPO.getUsername()).commit();
		settings.edit().putString(PARAM_AGENCY_NAME_DEFAULT, userPO.getAgencyName()).commit();
	}
	
	/**
	 * Builds a UserPO from the default-user file using the _default keys, with the same null and
	 * false fallbacks as getUser. If updateDefaultUser was never called, every string field is
	 * null.
	 */
	public static UserPO getDefaultUser(Context  ctx) {
		UserPO userPO = new UserPO();
		SharedPreferences settings;	
		settings = ctx.getSharedPreferences(DEFAULT_USERPO_FILE_NAME, Context.MODE_PRIVATE);
		userPO.setUserId(settings.getString(PARAM_USER_ID_DEFAULT, null));
		userPO.setPassword(settings.getString(PARAM_PASSWORD_DEFAULT, null));

		userPO.setSubscriptionExpiry(settings.getString(PARAM_USER_SUBSCRIPTION_EXPIRY_DEFAULT, null));
		userPO.setEmail(settings.getString(PARAM_USER_EMAIL_DEFAULT, null));

		userPO.setCanSubmitExclusive(settings.getString(PARAM_CAN_SUBMIT_EXCLUSIVE_DEFAULT, null));
		userPO.setSubscriptionType(settings.getString(PARAM_USER_SUBSCRIPTION_TYPE_DEFAULT, null));
		userPO.setAgency(settings.getString(PARAM_AGENCY_DEFAULT, null));
		userPO.setSubscriptionExpiryMessage(settings.getString(PARAM_EXPIRY_MESSAGE_DEFAULT, null));
		userPO.setLastLoginDate(settings.getString(PARAM_LAST_LOGIN_DATE_DEFAULT, null));
		userPO.setIsSrxMember(settings.getString(PARAM_IS_SRX_MEMBER_DEFAULT, null));
		userPO.setEncryptedUserId(settings.getString(PARAM_ENCRYPTEDUSERID_DEFAULT, null));
		userPO.setAlsCircleId(settings.getString(PARAM_ALS_CIRCLE_ID_DEFAULT, null));

		userPO.setIsAgentUser(settings.getBoolean(PARAM_IS_AGENT_DEFAULT, false));
		userPO.currrentVersion = settings.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
		userPO.setUsername(settings.getString(PARAM_USER_NAME_DEFAULT, null));
		userPO.setAgencyName(settings.getString(PARAM_AGENCY_NAME_DEFAULT, null));
		
		return userPO;
	}

	/**
	 * Returns null if no date was ever saved or after clearUser.
	 */
	public static String getUserLastLoginDate(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_LAST_LOGIN_DATE, null);
	}

	/**
	 * Passes PackageUtil the same file name and key that getUserLastLoginDate and getUser read.
	 */
	public static void setUserLastLoginDate(Context ctx,String last_update_date) {		
		PackageUtil.setValueByKeyToSharedPreference(ctx, USERPO_FILE_NAME, PARAM_LAST_LOGIN_DATE, last_update_date);			
	}	
	
	/**
	 * Returns false when the flag was never saved, which matches what getUser puts into
	 * isAgentUser.
	 */
	public static boolean getIsAgentLogin(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(PARAM_IS_AGENT, false);
	}
	
	public static String getUserEmail(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_USER_EMAIL, null);
	}

	/**
	 * Reads only the id. Returns null when the current-user file is empty.
	 */
	public static String getUserId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_USER_ID, null);
	}

	/**
	 * Changes only the id key; every other stored field keeps its value.
	 */
	public static void setUserId(Context ctx, String userID) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PARAM_USER_ID, userID).commit();		
	}

	/**
	 * Single-field write with its own commit; the rest of the current-user record is left as it
	 * is.
	 */
	public static void setSubscriptionType(Context ctx, String subscriptionType) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PARAM_USER_SUBSCRIPTION_TYPE, subscriptionType).commit();
	}

	public static String getSubscriptionType(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_USER_SUBSCRIPTION_TYPE, null);
	}
	
	public static String getAgency(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_AGENCY, null);
	}
	
	/**
	 * Returns a constant and does not consult any preference file.
	 */
	public static boolean hasHomeReportAccess(Context ctx) {
    	return true; // Home report is available to everyone
	}
	
	public static String getIsSrxMember(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_IS_SRX_MEMBER, null);
	}
	
	/**
	 * Returns null when no encrypted id has been stored.
	 */
	public static String getEncryptedUserId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_ENCRYPTEDUSERID, null);
	}
	
	/**
	 * Writes through PackageUtil with the current-user file name and the same key that
	 * getEncryptedUserId reads.
	 */
	public static void setEncryptedUserId(Context ctx, String encryptedUserId) {
		PackageUtil.setValueByKeyToSharedPreference(ctx, USERPO_FILE_NAME, PARAM_ENCRYPTEDUSERID, encryptedUserId);
	}
	
	public static String getAlsCircleId(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_ALS_CIRCLE_ID, null);
	}

	/**
	 * Writes and commits only this key in the current-user file.
	 */
	public static void setAlsCircleId(Context ctx, String alsCircleID) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().putString(PARAM_ALS_CIRCLE_ID, alsCircleID).commit();		
	}

	/**
	 * Removes every key in the current-user file in one commit, including the version and the
	 * agent flag. After this, getUser returns all nulls and false, while getDefaultUser still
	 * returns what updateDefaultUser last saved.
	 */
	public static void clearUser(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		settings.edit().clear().commit();		
	}
        
    /**
     * Reads the version from the current-user file only. Returns null if updateUser never stored
     * one or after clearUser.
     */
    public static String getCurrentVersion(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_CURRENT_VERSION_ON_SERVER, null);
	}     
    
    /**
     * Returns null when no user name has been stored in the current-user file.
     */
    public static String getUserName(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_USER_NAME, null);
	}
    
    /**
     * Reads the agency name from the current-user file, which updateUser writes alongside the
     * agency.
     */
    public static String getAgencyName(Context ctx) {
		SharedPreferences settings = ctx.getSharedPreferences(USERPO_FILE_NAME, Context.MODE_PRIVATE);
		return settings.getString(PARAM_AGENCY_NAME, null);
	}
	
}

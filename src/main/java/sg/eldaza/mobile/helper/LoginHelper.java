/*
 * Builds the request parameters for a login call and interprets and stores what the server sends
 * back. getLoginParameter gathers device details and credentials into a flat map for the request;
 * isLoginSuccessful then checks the JSON reply. After a successful reply, saveUserAccount and
 * saveStatistics copy the user object's fields into local storage through UserDao and
 * StatisticDao. isLatestVersion and needToLoginClient later read that stored user to decide on
 * update prompts and whether a login is needed. Version text is also kept in default shared
 * preferences by saveVersionInfo.
 */
package sg.eldaza.mobile.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.StatisticPO;
import sg.eldaza.mobile.domain.UserPO;

public class LoginHelper {

    private static String ACTION_LOGIN = "login";
    private static final String PARAM_DEVICE_TYPE = "deviceType";
    public static final String PARAM_VERSION = "version";
    private static final String PARAM_OS_VERSION = "osversion";
    private static final String PARAM_UID = "uid";
    public static final String PARAM_APP_NAME = "appName";
    private static final String PARAM_USERNAME = "username";
    private static final String PARAM_PASSWORD = "password";
    private static final String PARAM_DEVICE_MODEL = "deviceModel";

    /**
     * The context must be an Activity, because it is cast to one to measure the screen. Every
     * value is a string, and the map is built fresh on each call.
     */
    public static Map<String, String> getLoginParameter(Context context, String userName, String password) throws GeneralException {
        String deviceType = "ANDROID";
        // The width in density-independent pixels decides the device type: 1200 pixels at density
        // 2.0 gives 600, which reaches the threshold and yields "ANDROID TABLET".
        float screenSize = getScreenSize((Activity) context);
        if (screenSize >= 600) {
            deviceType += " TABLET";
        }

        String version = PackageUtil.getAppVersionName(context);
        String deviceModel = Build.MODEL;
        if (StringUtil.isNullOrEmpty(deviceModel)) {
            deviceModel = Build.PRODUCT;
        }
        String osVersion = Build.VERSION.RELEASE;
        String uid = "";
        // Below Android M the device id is read with no runtime permission check. From M on it is
        // read only if a phone permission has been granted, and a SecurityException leaves the id
        // empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            uid = telephonyManager.getDeviceId();
        } else if (context.checkSelfPermission(android.Manifest.permission_group.PHONE) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager =
                    (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                uid = telephonyManager.getDeviceId();
            } catch (SecurityException e) {
                uid = "";
            }
        }
        // Fall back to the Wi-Fi MAC address when no device id is available
        if (StringUtil.isNullOrEmpty(uid)) {
            WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = manager.getConnectionInfo();
            String address = info.getMacAddress();
            // Colons are stripped, so "aa:bb:cc:11:22:33" is sent as "aabbcc112233".
            uid = address.replaceAll(":", "");
        }
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", ACTION_LOGIN);
        parameters.put(PARAM_USERNAME, userName);
        parameters.put(PARAM_PASSWORD, password);
        parameters.put(PARAM_APP_NAME, "Cobroke");
        parameters.put(PARAM_DEVICE_TYPE, deviceType);
        parameters.put(PARAM_VERSION, version);
        parameters.put(PARAM_OS_VERSION, osVersion);
        parameters.put(PARAM_UID, uid);
        parameters.put(PARAM_DEVICE_MODEL, deviceModel);
        return parameters;
    }

    /**
     * Converts the display width from pixels to density-independent pixels by dividing by the
     * density scale.
     */
    private static float getScreenSize(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        float density = displaymetrics.density;
        int width = displaymetrics.widthPixels;
        return width / density;
    }

    /**
     * A null or empty value is ignored, so a version already stored is never cleared by an empty
     * reply. apply() writes in the background and does not block the caller.
     */
    public static void saveVersionInfo(Context appContext, String versionInfo) {
        if (!StringUtil.isNullOrEmpty(versionInfo)) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("VERSION_INFO", versionInfo);
            //Using apply instead of commit
            editor.apply();
        }
    }

    /**
     * Returns the versionName of this app's own package, or "" if the package lookup fails.
     */
    public static String getCurrentInstalledVersion(Context appContext) {

        String installedVersionName = "";
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo;

        try {

            ///make sure it could get current package info
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            if (packageInfo != null) {

                installedVersionName = packageInfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return installedVersionName;
    }

    /**
     * The stored server version has no build prefix, so it is given the same prefix as the
     * installed build before comparing. An installed name containing "P" gets "P.", and every
     * other name gets "B.". For example, stored "3.2" with installed "P.3.2" becomes "P.3.2" and
     * matches, ignoring case. Any lookup failure returns false.
     */
    public static boolean isLatestVersion(Context appContext) {

        String versionInfo = UserDao.getCurrentVersion(appContext);
        PackageManager packageManager = appContext.getPackageManager();
        PackageInfo packageInfo;

        try {

            ///make sure it could get current package info
            packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), 0);
            if (packageInfo != null) {

                String versionName = packageInfo.versionName;
                if (versionName.contains("P")) {
                    versionInfo = "P." + versionInfo;
                } else {
                    versionInfo = "B." + versionInfo;
                }
                if (versionName.equalsIgnoreCase(versionInfo)) {

                    return true;
                }
            }


        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        return false;
    }

    /**
     * The reply is rejected in four cases: it has an "Error" key, "promptLogin" is the string
     * "true", "invalidSubscriber" is present with any value other than "no", or "userid" is
     * missing or empty. A missing "user" object throws JSONException to the caller.
     */
    public static boolean isLoginSuccessful(JSONObject jsonObject) throws JSONException {
        if (jsonObject.has("Error")) {
            return false;
        } else {
            JSONObject userObj = (JSONObject) jsonObject.get("user");
            if (userObj.has("promptLogin") && "true".equals(userObj.get("promptLogin"))) {
                return false;
            } else if (userObj.has("invalidSubscriber") && !"no".equals(userObj.get("invalidSubscriber"))) {
                return false;
            } else if (!userObj.has("userid") || StringUtil.isNullOrEmpty(userObj.getString("userid"))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each count is read on its own, so a missing key or a value that is not a string leaves only
     * that field as "". The stats row is then updated even if every field is empty.
     */
    public static void saveStatistics(Context context, JSONObject userObj) {
        String activeListings = "";
        try {
            activeListings = (String) userObj.get("activeListings");
        } catch (Exception e) {
            // Do nothing
        }
        String activeAgents = "";
        try {
            activeAgents = (String) userObj.get("activeAgents");
        } catch (Exception e) {
            // Do nothing
        }
        String activeExclusives = "";
        try {
            activeExclusives = (String) userObj.get("activeExclusives");
        } catch (Exception e) {
            // Do nothing
        }
        StatisticPO statsPO = new StatisticPO();
        statsPO.setActiveListings(activeListings);
        statsPO.setActiveExclusives(activeExclusives);
        statsPO.setActiveAgents(activeAgents);
        StatisticDao statsDao = new StatisticDao(context);
        statsDao.updateStats(statsPO);
    }

    /**
     * Each field falls back to "" when it is absent or cannot be read, so one bad field never
     * stops the account from being saved.
     */
    public static void saveUserAccount(Context context, JSONObject userObj, boolean isSilentLogin, String username, String password) {
        String expiryDate = "";
        try {
            // Only JSONException is caught here, whereas the other fields catch every Exception.
            expiryDate = (String) userObj.get("subsciptionExpiryDate");
        } catch (JSONException e) {
            // Do nothing
        }
        String agency = "";
        try {
            agency = (String) userObj.get("agency");
        } catch (Exception e) {
            // Do nothing
        }
        String userId = "";
        try {
            userId = (String) userObj.get("id");
        } catch (Exception e) {
            // Do nothing
        }
        String canSubmitExclusive = "";
        try {
            canSubmitExclusive = (String) userObj.get("canSubmitExclusive");
        } catch (Exception e) {
            // Do nothing
        }
        String subscriptionType = "";
        try {
            subscriptionType = (String) userObj.get("subscriptionType");
        } catch (Exception e) {
            // Do nothing
        }
        String subscriptionExpiryMessage = "";
        try {
            subscriptionExpiryMessage = (String) userObj.get("subscriptionExpiryMessage");
        } catch (Exception e) {
            // Do nothing
        }

        String email = "";
        try {
            email = (String) userObj.get("userid");
        } catch (Exception e) {
            // Do nothing
        }

        String isSrxMember = "";
        try {
            isSrxMember = (String) userObj.get("isSrxMember");
        } catch (Exception e) {
            // Do nothing
        }

        String encryptedUserId = "";
        try {
            encryptedUserId = userObj.getString("encryptedUserId");
        } catch (Exception e) {
            // Do nothing
        }
        // These four fields check has() and isNull() before getString(). This keeps a JSON null as
        // "" instead of the text that getString would give for it.
        String alsCircleId = "";
        if (userObj.has("alsCircleId")) {
            if (!userObj.isNull("alsCircleId")) {
                try {
                    alsCircleId = userObj.getString("alsCircleId");
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

        String currentVersion = "";
        if (userObj.has("currrentVersion")) {
            if (!userObj.isNull("currrentVersion")) {
                try {
                    currentVersion = userObj.getString("currrentVersion");
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

        String userName = "";
        if (userObj.has("username")) {
            if (!userObj.isNull("username")) {
                try {
                    userName = userObj.getString("username");
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }

        String agencyName = "";
        if (userObj.has("agencyName")) {
            if (!userObj.isNull("agencyName")) {
                try {
                    agencyName = userObj.getString("agencyName");
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }


        UserDao userDao = new UserDao(context);
        UserPO po;
        // A silent login updates the stored user and keeps its id, email and password. An
        // interactive login starts a new record instead.
        if (isSilentLogin) {
            po = userDao.getUser();
        } else {
            po = new UserPO();
        }
        if (!isSilentLogin) {
            po.setUserId(userId);
            // When the reply has no "userid", the name the user typed is saved as the email.
            if (StringUtil.isNullOrEmpty(email)) {
                po.setEmail(username);
            } else {
                po.setEmail(email);
            }
            po.setPassword(password);
        }
        // The fields from here on are overwritten for both kinds of login, with "" wherever the
        // reply lacked them.
        po.setSubscriptionExpiry(expiryDate);
        po.setSubscriptionType(subscriptionType);
        po.setCanSubmitExclusive(canSubmitExclusive);
        po.setAgency(agency);
        po.setSubscriptionExpiryMessage(subscriptionExpiryMessage);
        po.setLastLoginDate(DateUtil.convert(new Date(), "yyyy-MM-dd HH:mm:ss"));
        po.setIsSrxMember(isSrxMember);
        po.setEncryptedUserId(encryptedUserId);
        po.setAlsCircleId(alsCircleId);
        po.currrentVersion = currentVersion;
        po.setUsername(userName);
        po.setAgencyName(agencyName);

        System.out.println("Current Version" + po.currrentVersion);
        userDao.updateUser(po);
    }

    /**
     * A stored user with a null or empty email means no account is saved locally, so the client
     * must log in.
     */
    public static boolean needToLoginClient(Context context) {
        boolean need = false;
        UserDao dao = new UserDao(context);
        UserPO user = dao.getUser();
        System.out.println("needToLoginClient " + user.getEmail());
        if (StringUtil.isNullOrEmpty(user.getEmail())) {
            need = true;
        }

        return need;
    }
}

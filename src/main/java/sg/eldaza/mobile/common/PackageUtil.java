/*
 * Holds device and app facts the rest of the code asks for: string settings in private shared
 * preferences, app version, device identity, screen size class, unit conversions and network
 * state. The setting getters and setters go through two shared-preference helpers. When no name is
 * given, those helpers use the package name as the preferences file name. getBaseUrl falls back to
 * a built-in default until setBaseUrl stores another value.
 */
package sg.eldaza.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;

import sg.eldaza.mobile.activity.R;

@SuppressWarnings("deprecation")
public class PackageUtil {
	private static final String KEY_SERVER_URL = "serverUrlBase";
	private static final String SERVER_URL_DEFAULT = "https://www.propertyportal.example"; 
	public static final String KEY_TEMP_DATA = "tempData";
	private static final String KEY_SUPER_ACCOUNT_ID = "superAccountId";
	private static final String KEY_SUPER_ACCOUNT_EMAIL = "superAccountEmail";
	private static final String KEY_HAS_AGENT_CV = "hasAgentCv";
	private static final String KEY_HAS_AGENT_CV_ADS_DISPLAYED = "hasAgentCvAdsDisplayed";
	
	public static String getHasAgentCv(Context context) {
		// An empty string means the flag was never stored.
		return getValueByKeyFromSharedPreference(context, null, KEY_HAS_AGENT_CV, "");
	}
	
	public static void setHasAgentCv(Context context, String value) {
		setValueByKeyToSharedPreference(context, null, KEY_HAS_AGENT_CV, value);
	}
	
	public static String getHasAgentCvAdsDisplayed(Context context) {
		return getValueByKeyFromSharedPreference(context, null, KEY_HAS_AGENT_CV_ADS_DISPLAYED, "");
	}
	
	public static void setHasAgentCvAdsDisplayed(Context context, String value) {
		setValueByKeyToSharedPreference(context, null, KEY_HAS_AGENT_CV_ADS_DISPLAYED, value);
	}
	
	public static String getBaseUrl(Context context) {
		return getValueByKeyFromSharedPreference(context, null, KEY_SERVER_URL, SERVER_URL_DEFAULT);
	}
	
	public static String getSuperAccountId(Context context) {
		// Returns null until setSuperAccount has stored an ID; the email getter behaves the same
		// way.
		return getValueByKeyFromSharedPreference(context, null, KEY_SUPER_ACCOUNT_ID, null);
	}
	
	public static String getSuperAccountEmail(Context context) {
		return getValueByKeyFromSharedPreference(context, null, KEY_SUPER_ACCOUNT_EMAIL, null);
	}
	
	public static void setSuperAccount(Context context, String id, String email) {
		setValueByKeyToSharedPreference(context, null, KEY_SUPER_ACCOUNT_ID, id);
		setValueByKeyToSharedPreference(context, null, KEY_SUPER_ACCOUNT_EMAIL, email);
	}
	
	public static void setBaseUrl(Context context, String value) {
		setValueByKeyToSharedPreference(context, null, KEY_SERVER_URL, value);
	}
	
	public static String getValueByKeyFromSharedPreference(Context context, String name, String key, String value) {
		// A null name selects the preferences file named after the package, which is the same file
		// the setter writes to with a null name.
		SharedPreferences prefs = context.getSharedPreferences(name == null ? context.getPackageName() : name, Context.MODE_PRIVATE);
		return prefs.getString(key, value);
	}
	
	public static void setValueByKeyToSharedPreference(Context context, String name, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences(name == null ? context.getPackageName() : name, Context.MODE_PRIVATE);
		// commit writes synchronously and returns whether it succeeded; that result is not used
		// here.
		prefs.edit().putString(key, value).commit();
	}
	
	/**
	 * Converts the display's pixel size to dp and treats the device as a tablet only when both
	 * sides are at least 600dp. For example, 1200x1920 pixels at density 2.0 is 600x960dp, so the
	 * result is true.
	 */
	public static boolean isTablet(final Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		final float density = activity.getResources().getDisplayMetrics().density;
		final float dpHeight = outMetrics.heightPixels / density;
		final float dpWidth = outMetrics.widthPixels / density;
		
		return (dpHeight >= 600 && dpWidth >=600);
	}
	
	/**
	 * Reads the version from the package manager entry for this app's own package. A failed lookup
	 * is wrapped in GeneralException with a localized message.
	 */
	public static int getAppVersionCode(Context context) throws GeneralException {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new GeneralException(context.getString(R.string.generalException_canNotGetVersionCode), e);
		} 
	}
	
	public static String getAppVersionName(Context context) throws GeneralException {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			throw new GeneralException(context.getString(R.string.generalException_canNotGetVersionName), e);
		}
	}
	
	/**
	 * Prefers the telephony device ID, which needs the READ_PHONE_STATE permission and is refused
	 * from Android 10 on. When that is empty or refused, uses the Wi-Fi MAC address with colons
	 * removed.
	 */
	public static String getDeviceId(Context context) {
		String deviceId = "";
		
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			deviceId = telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			deviceId = "";
		}
		
		if (StringUtil.isNullOrEmpty(deviceId)) {
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			deviceId = info.getMacAddress().replaceAll(":", "");
		}
		return deviceId;
	}
	
	public static String getDeviceModel(Context context) {
		String deviceModel = "";
		
		// PRODUCT is used only when MODEL is null or empty.
		deviceModel = Build.MODEL;
		if (StringUtil.isNullOrEmpty(deviceModel)) {
			deviceModel = Build.PRODUCT;
		}
	
		return deviceModel;
	}
	
	/**
	 * Divides by the font scaled density, so 30 px at scaledDensity 2.0 is 15 sp; spToPixels
	 * multiplies by the same factor.
	 */
	public static float pixelsToSp(Context context, float px) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return px/scaledDensity;
	}
	
	public static float spToPixels(Context context, float sp) {
	    float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
	    return (sp*scaledDensity);
	}
	
	public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager 
              = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or an active network that is not connected, counts as unavailable.
        return (activeNetworkInfo != null && activeNetworkInfo.isConnected());
	}

	public static float dpToPixels(Context context, float dp) {
	    DisplayMetrics dm = context.getResources().getDisplayMetrics(); 
        // Example: 10 dp at density 1.5 is 15 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm);
	}
	
	public static String getPlayStoreUrl(Context context) {
		return Constants.ANDROID_MARKET_BASE_URL + context.getPackageName();
	}
}

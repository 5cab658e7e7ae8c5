/*
 * Reads and writes two user settings as strings in the "userConfig" preferences file through
 * PackageUtil. Each static method takes its own Context.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;

import sg.eldaza.mobile.common.PackageUtil;

public class UserConfigDao {
	private static final String FILE_NAME = "userConfig";
	
	private static final String KEY_SHOW_MY_ALERT_POP_OUT = "showMyAlertPopOut";
	private static final String KEY_AUTO_REFRESH_MY_LISTINGS_AFTER_REPOST = "autoRefreshMyListingsAfterRepost";
	
	public static String getShowMyAlertPopOut(Context context){
		// Values are strings, not booleans, and "true" is passed as the fallback argument for this
		// key.
		return PackageUtil.getValueByKeyFromSharedPreference(context, FILE_NAME, KEY_SHOW_MY_ALERT_POP_OUT, "true");
	}
	
	public static void setShowMyAlertPopOut(Context context, String showMyAlertPopOut){
		PackageUtil.setValueByKeyToSharedPreference(context, FILE_NAME, KEY_SHOW_MY_ALERT_POP_OUT, showMyAlertPopOut);
	}
	
	public static String getAutoRefreshMyListingsAfterRepost(Context context){
		// Same pattern as the alert setting, with "true" as the fallback argument.
		return PackageUtil.getValueByKeyFromSharedPreference(context, FILE_NAME, KEY_AUTO_REFRESH_MY_LISTINGS_AFTER_REPOST, "true");
	}
	
	public static void setAutoRefreshMyListingsAfterRepost(Context context, String autoRefresh){
		PackageUtil.setValueByKeyToSharedPreference(context, FILE_NAME, KEY_AUTO_REFRESH_MY_LISTINGS_AFTER_REPOST, autoRefresh);
	}

}

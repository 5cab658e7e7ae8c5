package sg.eldaza.mobile.common;

import android.os.Debug;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import sg.eldaza.mobile.domain.ProjectAnnouncementPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.domain.ProjectNotificationPO;

/**
 * App-wide constants and the few shared lists the new-project screens pass between them. Paths
 * are appended to PackageUtil.getBaseUrl.
 */
public class Constants {

	private static final String TAG = Constants.class.getSimpleName();

	/**
	 * This build is the agents' app (application id sg.eldaza.mobile.dwg.activity), not the
	 * X-Valuation app.
	 */
	private static final boolean X_VALUATION_APP = false;

	// Backend paths
	public static final String consumerAPI = "/mobile/iphone/consumer.mobile3";
	public static final String MORTGAGE_RATE = "/mobile/cobroke/mortgage.cobroke";
	public static final String LOAD_PROPERTYNEWS = "/mobile/cobroke/misc.cobroke";

	// Web pages; the postal code is appended
	public static final String ONE_MAP_URL = "https://www.propertyportal.example/onemap?postalCode=";
	public static final String LITHOSHEET_URL = "https://www.propertyportal.example/lithosheet?postalCode=";

	public static final String ANDROID_MARKET_BASE_URL = "market://details?id=";

	public static final String FEEDBACK_EMAIL = "support@company.example";
	public static final String FACEBOOK_LINK = "https://www.facebook.com/AgentApp";

	// Title-bar progress modes of SimpleRequestResponseTask ("0" there means none)
	public static final String SSM_MESSAGE_PROGRESS = "1";
	public static final String SSM_CONVERSATION_PROGRESS = "2";
	public static final String CUSTOMER_ENQUIRY_PROGRESS = "3";
	public static final String MY_DASHBOARD_PROGRESS = "4";
	public static final String SSM_SEARCH_AGENT_PROGRESS = "5";
	public static final String PROGRESS_WITHOUT_SHOWING_STATUS = "6";

	// SSM conversations
	public static final String SSM_CONVERSATION_TYPE_ONE_TO_ONE = "1";
	public static final String SSM_CONVERSATION_TYPE_ONE_TO_MANY = "2";
	public static final String SSM_CONVERSATION_TYPE_GROUP_CHAT = "3";
	public static final String SSM_CONVERSATION_NAME_SRX = "SRX";
	public static final String SSM_CONVERSATION_NAME_MY_CIRCLES = "My Circles";
	public static final String SSM_NEW_CHAT_FUNCTION_NEW_CHAT = "newChat";
	public static final String SSM_NEW_CHAT_FUNCTION_ADD_MEMBER = "addMember";

	/**
	 * Universal Image Loader options for chat and gallery photos: cached in memory and on disk.
	 */
	public static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER
	}

	public static final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	// Filled by NPMProjectSelectionActivity, read by CommunicationActivity and NewAnnouncement
	public static final List<ProjectNotificationPO> notifications = new ArrayList<ProjectNotificationPO>();
	public static final List<ProjectAnnouncementPO> announcements = new ArrayList<ProjectAnnouncementPO>();
	public static final List<ProjectBroadcastablePO> broadcastableProjects = new ArrayList<ProjectBroadcastablePO>();

	public static boolean isXValuationApp() {
		return X_VALUATION_APP;
	}

	/**
	 * Logs the Java and native heap in use, in KB.
	 */
	public static void logHeap() {
		Runtime runtime = Runtime.getRuntime();
		long usedKb = (runtime.totalMemory() - runtime.freeMemory()) / 1024;
		Log.d(TAG, "heap: " + usedKb + " KB of " + runtime.maxMemory() / 1024 + " KB, native: "
				+ Debug.getNativeHeapAllocatedSize() / 1024 + " KB");
	}
}

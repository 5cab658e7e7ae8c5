package sg.eldaza.mobile.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.dao.SSMConversationDao;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.SsmConversationPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Fills the home page badges with the number of unread items. Each badge remembers the last
 * TextView it was given, so a call with a null TextView (from a receiver or another screen)
 * refreshes the badge still on the home page. A count of 0 hides the badge.
 */
public class LoadMainPageHelper {

	private static final String URL_COBROKE = "/mobile/cobroke/postCobrokeListing2.cobroke";
	private static final SimpleDateFormat NOTES_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static WeakReference<TextView> ssmBadge;
	private static WeakReference<TextView> alertBadge;
	private static WeakReference<TextView> customerEnquiryBadge;
	private static WeakReference<TextView> customerEnquiryDashboardBadge;
	private static WeakReference<TextView> myClientBadge;

	/**
	 * Conversations stored locally with the unread flag set.
	 */
	public static void populateSSMBadge(Context context, TextView badge) {
		ssmBadge = remember(ssmBadge, badge);
		int count = 0;
		SSMConversationDao dao = new SSMConversationDao(context);
		dao.open();
		try {
			for (SsmConversationPO conversation : dao.getAllSsmConversations()) {
				if (Boolean.valueOf(conversation.getUnreadInd())) {
					count++;
				}
			}
		} finally {
			dao.close();
		}
		show(ssmBadge, count);
	}

	/**
	 * Alert criteria (the My Alerts list) whose unread flag is "YES".
	 */
	public static void populateAlertBadge(Context context, TextView badge) {
		alertBadge = remember(alertBadge, badge);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadAgentConnectNetworksSummary");
		request(context, URL_COBROKE, parameters, "userNetworks", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray networks = json.getJSONArray("userNetworks");
				int count = 0;
				for (int i = 0; i < networks.length(); i++) {
					if ("YES".equalsIgnoreCase(networks.getJSONObject(i).optString("unread"))) {
						count++;
					}
				}
				show(alertBadge, count);
			}
		});
	}

	/**
	 * Customer enquiries (the enquiry list) marked unread ("1").
	 */
	public static void populateCustomerEnquiryBadge(Context context, TextView badge, TextView dashboardBadge) {
		customerEnquiryBadge = remember(customerEnquiryBadge, badge);
		customerEnquiryDashboardBadge = remember(customerEnquiryDashboardBadge, dashboardBadge);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadAgentEnquiries");
		request(context, "/mobile/iphone/search.mobile3", parameters, "srxEnquiryInfoList", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray enquiries = json.getJSONArray("srxEnquiryInfoList");
				int count = 0;
				for (int i = 0; i < enquiries.length(); i++) {
					if ("1".equalsIgnoreCase(enquiries.getJSONObject(i).optString("unReadInd"))) {
						count++;
					}
				}
				show(customerEnquiryBadge, count);
				show(customerEnquiryDashboardBadge, count);
			}
		});
	}

	/**
	 * Shortlisted listings in the client folders (the first page the My Clients list loads) whose
	 * notes changed after the latest note stored locally, the rule the folder list badges use.
	 */
	public static void populateMyClientBadge(final Context context, TextView badge) {
		myClientBadge = remember(myClientBadge, badge);
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "findTagsWithCodesByUser");
		parameters.put("startIndex", "0");
		parameters.put("numOfResults", "10");
		request(context, URL_COBROKE, parameters, "agentFolders", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONArray folders = json.getJSONArray("agentFolders");
				int count = 0;
				NotesDao notesDao = new NotesDao(context);
				notesDao.open();
				try {
					for (int i = 0; i < folders.length(); i++) {
						List<ListingPO> shortlist = new Gson().fromJson(folders.getJSONObject(i).getString("shortlist"),
								new TypeToken<List<ListingPO>>() { }.getType());
						for (ListingPO listing : shortlist) {
							if (hasUnreadNotes(listing, notesDao.getLatestMessageFromDB(listing.getId()))) {
								count++;
							}
						}
					}
				} finally {
					notesDao.close();
				}
				show(myClientBadge, count);
			}
		});
	}

	/**
	 * Looks up whether the user has an agent CV and stores it, so the home page shows its
	 * "customise your CV" advert only to users without one.
	 */
	public static void populateAgentCvAds(final Context context) {
		request(context, "/srx/agent/loadUserAgentWithCv/redefinedSearch.srx", null, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONObject result = json.getJSONObject("result");
				boolean hasAgentCv = result.has("agentCvPO") && !result.isNull("agentCvPO");
				PackageUtil.setHasAgentCv(context, hasAgentCv ? "Yes" : "No");
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("AGENT_CV", hasAgentCv).apply();
			}
		});
	}

	private static boolean hasUnreadNotes(ListingPO listing, SsmMessagesPO latestNote) {
		if (StringUtil.isNullOrEmpty(listing.getNotesLastUpdated())) {
			return false;
		}
		if (latestNote == null) {
			return true;
		}
		synchronized (NOTES_DATE_FORMAT) {
			try {
				Date notesUpdated = NOTES_DATE_FORMAT.parse(listing.getNotesLastUpdated());
				try {
					return notesUpdated.after(NOTES_DATE_FORMAT.parse(latestNote.getDateSent()));
				} catch (ParseException e) {
					return true;
				}
			} catch (ParseException e) {
				return false;
			}
		}
	}

	/**
	 * Quiet request: no progress dialog and no error dialog, as the badges are only extras. The
	 * callback runs only when the data key is in the reply.
	 */
	private static void request(Context context, String path, Map<String, String> parameters, final String dataKey,
			final SimpleRequestResponseTask.SimpleRequestResponseTaskInterface callback) {
		new SimpleRequestResponseTask(context, PackageUtil.getBaseUrl(context) + path, parameters, dataKey,
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json != null && json.has(dataKey) && !json.isNull(dataKey)) {
							callback.handleResponse(json);
						}
					}
				}).setCheckResponse(false).setCloseWhenError(false).setSuppressException(true).execute();
	}

	private static WeakReference<TextView> remember(WeakReference<TextView> current, TextView badge) {
		return badge != null ? new WeakReference<TextView>(badge) : current;
	}

	/**
	 * On the main thread, as receivers may call from elsewhere.
	 */
	private static void show(WeakReference<TextView> reference, final int count) {
		final TextView badge = reference == null ? null : reference.get();
		if (badge == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				badge.setText(String.valueOf(count));
				badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
	}
}

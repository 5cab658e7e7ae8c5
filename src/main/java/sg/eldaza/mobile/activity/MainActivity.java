/*
 * Home dashboard screen: it binds the badge and feature views and fills them from locally stored
 * user data. It also hides or shows whole feature groups depending on the app variant and on a
 * staff check done over the network. Each goToX click handler follows the same path. When
 * LoginHelper says a login is needed it shows a LoginDialog; otherwise it reads the subscription
 * code from UserDao and either shows the subscription alert or starts the target activity, often
 * after setting BaseActivity.GlobalVariables.currentMenu and currentModule. onResume registers the
 * onNotice receiver and onPause unregisters it, so the two must stay paired. Storage permission
 * requests made from setViews lead, through onRequestPermissionsResult, into the overlay prompt
 * that starts ChatHeadService.
 */
package sg.eldaza.mobile.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.LocalUtil;
import sg.eldaza.mobile.common.MortageReportUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.dao.StatisticDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.LoginDialog;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.domain.PropertyTrackerPO;
import sg.eldaza.mobile.domain.StatisticPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.image.FileCache;
import sg.eldaza.mobile.infra.C2DMRegistrationUtil;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Dashboard activity built on the BaseActivity hooks getRootLayout, setViews and
 * getParametersFromIntent.
 */
public class MainActivity extends BaseActivity {

	/**
	 * Sign-up image that is shown only while no property tracker is recorded in preferences;
	 * refreshViews looks it up again if it is still null.
	 */
	private ImageView imgSignUp;

	public static final String TAG = "MainActivity";
	
	/**
	 * Request code sent with the overlay-settings intent from requestPermission(int);
	 * onActivityResult below acts only on request code 1, so returning from that settings screen
	 * starts nothing here.
	 */
	public static int OVERLAY_PERMISSION_REQ_CODE_CHATHEAD = 1234;
	
	private ImageView imgViewCustomizeAgentCV;	
	
	/**
	 * Shared by the listing and client handlers, which overwrite these two fields each time they
	 * record the "fromwhere" marker.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ScrollView scrollViewMain;
	
	/**
	 * Badge labels that LoadMainPageHelper fills in refreshViews and again whenever onNotice
	 * receives a broadcast.
	 */
	private TextView ssmBadgeTV;
	private TextView alertBadgeTV;
	private TextView customerEnquiryBadgeTV;
	private TextView myClientTV;
	private TextView customerEnquiryBadgeOnDashboardTV;
	
	/**
	 * Value labels of the staff-only rows, filled in
	 * refreshStreetSineStuffFeaturesAfterDatasourceLoaded whether or not those rows end up
	 * visible.
	 */
	private TextView textViewSwitchServersValue;
	private TextView textViewSuperAccountValue;
	private TextView textViewLogOutValue;
	
	/**
	 * Holds the last list parsed in loadMyPropertyTrackers; whether it is empty decides which
	 * tracker screen opens.
	 */
	private List<PropertyTrackerPO> propertyTrackerList;
	@Override
	public int checkPermission(String permission, int pid, int uid) {
		return super.checkPermission(permission, pid, uid);
	}
	
	/**
	 * Layout resource handed to the base class as this screen's content.
	 */
	@Override
	int getRootLayout() {
		return R.layout.main2;
	}

	/**
	 * Shows the "exclusiveSuccessMsg" extra as an alert titled with the app name. When the intent
	 * is null, has no extras, or the value is null or empty, no dialog appears.
	 */
	@Override
	void getParametersFromIntent() {
		Intent intent=getIntent();
		
		if(intent != null && intent.getExtras() != null){
			String exclusiveSuccessMsg = getIntent().getStringExtra("exclusiveSuccessMsg");
			exclusiveSuccessMsg=intent.getExtras().getString("exclusiveSuccessMsg");
			if(!StringUtil.isNullOrEmpty(exclusiveSuccessMsg)){
				showAlertDialog(getString(R.string.app_name), exclusiveSuccessMsg);
			}
		}
		
	}

	/**
	 * Lazily builds one Google Analytics tracker per TrackerName and caches it in the static
	 * Constants.mTrackers map, so later calls reuse the same instance. APP_TRACKER is configured
	 * from R.xml.app_tracker; every other name uses R.xml.global_tracker. The method is
	 * synchronized on this activity instance.
	 */
	synchronized Tracker getTracker(Constants.TrackerName trackerId) {
		if (!Constants.mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = trackerId == Constants.TrackerName.APP_TRACKER ? analytics
					.newTracker(R.xml.app_tracker) :
					analytics.newTracker(R.xml.global_tracker);

			Constants.mTrackers.put(trackerId, tracker);

		}
		return Constants.mTrackers.get(trackerId);
	}

	@Override
	protected void openQuickMenu() {
		super.openQuickMenu();
	}
	
	
	/**
	 * Starts the floating ChatHeadService only when drawing over other apps is already allowed and
	 * the shortcut-menu setting is on. Otherwise the service can still be started later by
	 * onRequestPermissionsResult.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);					
					
		 if(Utils.canDrawOverlays(this) && LocalUtil.showShotCutMenuButton(this)){
			 startService(new Intent(MainActivity.this,ChatHeadService.class));
		 }
	}
	
	/**
	 * The views must be bound before refreshViews runs, because refreshViews and the asynchronous
	 * staff-check callback write straight into these fields.
	 */
	@Override
	void setViews() {
		
		getWindowManager().getDefaultDisplay();

		// Obtain the shared Tracker instance.
		Tracker t = getTracker(Constants.TrackerName.APP_TRACKER);
		// These values are set on the cached tracker before the view hit is sent, and they stay on
		// that tracker for any later hits sent through it.
		t.setScreenName("Home Screen");
		t.setAppName("Cobroke");

		t.send(new HitBuilders.AppViewBuilder().build());
		
		// Registration is given the application context rather than this activity.
		C2DMRegistrationUtil.register(this.getApplicationContext());

		ssmBadgeTV=(TextView)findViewById(R.id.textView_ssmBadge);
		
		customerEnquiryBadgeOnDashboardTV = (TextView)findViewById(R.id.textView_customerEnquiryBadgeOnDashBoard);
		alertBadgeTV=(TextView)findViewById(R.id.textView_alertsBadge);
		myClientTV=(TextView)findViewById(R.id.textView_myClientBadge);
		
		imgViewCustomizeAgentCV = (ImageView) findViewById(R.id.imageView_customiseNow);
		
		textViewSwitchServersValue = (TextView) findViewById(R.id.textView_switchServerValue);
		textViewSuperAccountValue = (TextView) findViewById(R.id.textView_superAccountValue);
		textViewLogOutValue = (TextView) findViewById(R.id.textView_logOutValue);
		imgSignUp = (ImageView)findViewById(R.id.imgSignUp);

		scrollViewMain = (ScrollView) findViewById(R.id.main_scroll_view);
		// Runs before the agent-CV visibility is set and before the permission prompt, so the
		// badges start loading first.
		refreshViews();
		
		// "AGENT_CV" in the default preferences decides this; a key that was never written counts
		// as false and shows the customise image.
		if(hasAgentCV()){
			imgViewCustomizeAgentCV.setVisibility(View.GONE);
		} else {
			imgViewCustomizeAgentCV.setVisibility(View.VISIBLE);
		}
		// On API 23 and above this may show the storage explanation dialog, whose request result
		// then leads to the overlay prompt.
		askAllPermissionGranted();
		MortageReportUtil.deleteMortgageDocsPhotosAfter2Months(this);
	}
	
	/**
	 * Opens the system "draw over other apps" settings page for this package only, because the
	 * "package:" URI names this app.
	 */
	private void requestPermission(int requestCode) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, requestCode);  
	}
	
	/**
	 * Returns false when the key has never been written.
	 */
	public Boolean hasAgentCV(){
		SharedPreferences sharePref =  PreferenceManager.getDefaultSharedPreferences(this);
		Boolean hasAgentCV = sharePref.getBoolean("AGENT_CV", false);
		return hasAgentCV;
	}

	/**
	 * After login, a subscription code other than LTH or TRI (any case) triggers a server check. A
	 * "result" of 0 opens SrxVipActivity and 1 opens Mortgage_Client_Folder_Activity. For example,
	 * {"result":1} opens the client folder, while {"result":2}, a missing key or a JSON null opens
	 * nothing. An empty subscription, LTH or TRI returns with no message.
	 */
	public void goToMortgageConnect(View v)
	{
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {

			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (!StringUtil.isNullOrEmpty(subscription)) {
				if (!"LTH".equalsIgnoreCase(subscription)
						&& !"TRI".equalsIgnoreCase(subscription)) {

					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("action", "hasMortgageRateAccess");
					new SimpleRequestResponseTask(MainActivity.this,
							PackageUtil.getBaseUrl(MainActivity.this)+ "/mobile/iphone/login.mobile3", parameters, "result",
							new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
								@Override
								public void handleResponse(JSONObject json) throws Exception 
								{
									if (json.has("result")
											&& !json.isNull("result")) 
									{
										int accessLogin = json.getInt("result");
										if (accessLogin == 0) 
										{
											Intent i = new Intent(MainActivity.this,SrxVipActivity.class);
											startActivity(i);
										} 
										else if (accessLogin == 1) 
										{
											Intent i = new Intent(MainActivity.this,Mortgage_Client_Folder_Activity.class);
											startActivity(i);
										}
									}
								}
							}
							).setCheckResponse(true).execute();
				}
				
				
			}
		}
		
		
	}
	
	/**
	 * Called from setViews and from onRestart. Badges load only when a user id is stored, and all
	 * badges except SSM load only outside the XValuation variant. The staff refresh runs before
	 * the XValuation hiding, so the hiding of newProjectsContainer takes effect on the synchronous
	 * path. The asynchronous staff response can still set that container's visibility later.
	 */
	private void refreshViews() {
		if (!Constants.isXValuationApp()) {
			StatisticDao statsDAO = new StatisticDao(this);
			StatisticPO statsPO = statsDAO.getStats();

			if (statsPO != null
					&& StringUtil.isNullOrEmpty(statsPO.getActiveAgents())
					&& StringUtil.isNullOrEmpty(statsPO.getActiveExclusives())
					&& StringUtil.isNullOrEmpty(statsPO.getActiveListings())) {

			}

		}

		if(!StringUtil.isNullOrEmpty(UserDao.getUserId(this)))
		{
			LoadMainPageHelper.populateSSMBadge(this, ssmBadgeTV);
			if (!Constants.isXValuationApp()) {
				LoadMainPageHelper.populateAlertBadge(this,alertBadgeTV);
				LoadMainPageHelper.populateCustomerEnquiryBadge(this,customerEnquiryBadgeTV,customerEnquiryBadgeOnDashboardTV);
				LoadMainPageHelper.populateMyClientBadge(this,myClientTV);
				LoadMainPageHelper.populateAgentCvAds(this);	
			}
		}
		
		// Guards against refreshViews running before the field has been bound.
		if(imgSignUp == null)
			imgSignUp = (ImageView)findViewById(R.id.imgSignUp);
		
		// TRACKER_REGISTERED is written by savedTrackerStatusInSharePreference after
		// loadMyPropertyTrackers has run; true hides the sign-up image.
		if(havePropertyTracker()) {
			imgSignUp.setVisibility(View.GONE);
		} else {
			imgSignUp.setVisibility(View.VISIBLE);
		}
		
		refreshStreetSineStuffFeatures();
		refreshXValuationSubscriberFeatures();
	}

	/**
	 * Opens floor plans only for NPI, LTA, HRC, HRB or HRD in any case. Because the literal is the
	 * receiver of equalsIgnoreCase, a null subscription just fails every test, and the tap does
	 * nothing with no message.
	 */
	public void goToFloorPlans(View view) {
		String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
		if ("NPI".equalsIgnoreCase(subscription)
				|| "LTA".equalsIgnoreCase(subscription)
				|| "HRC".equalsIgnoreCase(subscription)
				|| "HRB".equalsIgnoreCase(subscription)
				|| "HRD".equalsIgnoreCase(subscription)) {
			Intent i = new Intent(MainActivity.this, FloorPlanActivity.class);
			startActivity(i);
		}
	}
	
	/**
	 * Does nothing outside the XValuation variant. Inside it, this hides the listing, enquiry,
	 * project, MOP, CV, calculator, client, alert, transaction, agent, fengshui, training and
	 * feedback groups and the stats view.
	 */
	private void refreshXValuationSubscriberFeatures() {
		if (!Constants.isXValuationApp()) {
			return;
		}		
		
		findViewById(R.id.viewGroup_postListingsContainer).setVisibility(View.GONE);		
		findViewById(R.id.viewGroup_customerEnquiriesContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_newProjectsContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_mopLocatorContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_agentCVContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_calculatorsContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_myClientsContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_myAlertsContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_myTransactionsContainer).setVisibility(View.GONE);
			
		findViewById(R.id.viewGroup_findAgentsContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_fengshuiContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_trainingsContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_feedbackContainer).setVisibility(View.GONE);
		
		findViewById(R.id.view_stats).setVisibility(View.GONE);
	}

	/**
	 * When no super-account id is stored, staff status comes from a background request on the
	 * priority executor. That request shows no progress bar, keeps the screen open on error and
	 * has exceptions suppressed. When a super-account id exists, the user is treated as staff
	 * without any request.
	 */
	private void refreshStreetSineStuffFeatures() {
		// hide staff-only items until the staff check has completed
		findViewById(R.id.textView_staffOnly).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_switchServersContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_superAccountContainer).setVisibility(View.GONE);
		findViewById(R.id.viewGroup_logOutContainer).setVisibility(View.GONE);

		if (StringUtil.isNullOrEmpty(PackageUtil.getSuperAccountId(this))) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", "isStreetSineUser");
			new SimpleRequestResponseTask(MainActivity.this,
					"https://www.portal.example/mobile/cobroke/postCobrokeListing2.cobroke",
					parameters, "result",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject json) throws Exception {
							// Only a "true" value, in any case, counts as staff; any other string
							// keeps the rows hidden.
							String value = json.getString("result");
							refreshStreetSineStuffFeaturesAfterDatasourceLoaded("true"
									.equalsIgnoreCase(value));
						}
					}).setCloseWhenError(false).setShowProgressBar(false)
					.setSuppressException(true).setCheckResponse(false).executeOnExecutor(SimpleRequestResponseTask.getPriorityExecutor());
		} else {
			refreshStreetSineStuffFeaturesAfterDatasourceLoaded(true);
		}
	}

	private void refreshStreetSineStuffFeaturesAfterDatasourceLoaded(
			boolean isStreetSineStaff) {
		findViewById(R.id.textView_staffOnly).setVisibility(isStreetSineStaff ? View.VISIBLE: View.GONE);
		findViewById(R.id.viewGroup_switchServersContainer).setVisibility(isStreetSineStaff ? View.VISIBLE	: View.GONE);
		textViewSwitchServersValue.setText(PackageUtil.getBaseUrl(this).replace("http://", ""));
		findViewById(R.id.viewGroup_superAccountContainer).setVisibility(isStreetSineStaff ? View.VISIBLE : View.GONE);
		textViewSuperAccountValue.setText(PackageUtil.getSuperAccountEmail(this));
		
		findViewById(R.id.viewGroup_newProjectsContainer).setVisibility(isStreetSineStaff ? View.VISIBLE : View.GONE);		
		findViewById(R.id.oldValuationLayout).setVisibility(isStreetSineStaff ? View.VISIBLE : View.GONE);
		
		String userId = sg.eldaza.mobile.dao.UserDao.getUserId(this);
		
		findViewById(R.id.viewGroup_logOutContainer).setVisibility(
				(!isStreetSineStaff || StringUtil.isNullOrEmpty(userId)) ? View.GONE	: View.VISIBLE);
				
		textViewLogOutValue.setText(UserDao.getUserEmail(this));
	}

	/**
	 * Each resume registers the badge receiver, clears the current module and empties FileCache,
	 * so images are fetched again after returning to the dashboard.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		IntentFilter filter = new IntentFilter("com.streetsine.android.ordered.BROADCAST");
		// The receiver runs before lower-priority receivers of this ordered broadcast. It never
		// aborts the broadcast, so those receivers still get it.
		filter.setPriority(2); 
		// Must stay balanced with unregisterReceiver in onPause; registering again without
		// unregistering would leak this receiver.
		registerReceiver(onNotice, filter);
		
		GlobalVariables.currentModule = null;
		new FileCache(this).clear();
		
		AppEventsLogger.activateApp(this);		//facebook
	}

	/**
	 * Refreshes only the alert and SSM badges, using the context the broadcast was delivered with;
	 * the enquiry and client badges are left as they are.
	 */
	private BroadcastReceiver onNotice = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LoadMainPageHelper.populateAlertBadge(context, alertBadgeTV);
			LoadMainPageHelper.populateSSMBadge(context, ssmBadgeTV);
		}
	};
	
	/**
	 * Shared by the handlers that first check UserDao.hasHomeReportAccess.
	 */
	private void showNoHomeReportAccessAlert() {
		showAlertDialog(null,
				"You need to be a StreetSine Home Report Subscriber to use this function.");
	}

	/**
	 * getTop is measured from the view's parent, so the scroll lands exactly on this label only
	 * while it sits directly in the scroll view's content layout.
	 */
	public void GoToTopMarketing(View v) {
		
		TextView textViewTop = (TextView)findViewById(R.id.textView53);
		scrollViewMain.scrollTo(0, textViewTop.getTop());
		
	}
	
public void GoToMiddlePricing(View v){
		
		TextView textViewMiddle = (TextView)findViewById(R.id.textViewPricing);
		scrollViewMain.scrollTo(0, textViewMiddle.getTop());		
	}
	
public void GoToMyOffice(View v){
	
	 TextView textViewOffice = (TextView)findViewById(R.id.textViewMyOffice);
	 scrollViewMain.scrollTo(0, textViewOffice.getTop());	
	}

	/**
	 * Unlike most handlers, this one matches HRB and HRD with case-sensitive equals, so "hrb" gets
	 * the subscription alert. The search criteria are fixed: owner poster type, an empty sale
	 * flag, the tableLP group and a set list of research subtypes. These are sent with flags that
	 * turn on commercial, FSBO-only, phone and search display.
	 */
	public void goToFSBOListing(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {

			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (!StringUtil.isNullOrEmpty(subscription)
					&& (subscription.equals("HRB") || subscription
							.equals("HRD"))) {

				HomeSearchCriteriaPO hPO = new HomeSearchCriteriaPO();
				hPO.posterType="owner";
				hPO.setIsSale("");
				hPO.setWantedListingGroups("tableLP");
				hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");

				Intent i = new Intent(MainActivity.this,SearchListingsResultProjectListingsActivity.class);
				i.putExtra("SearchCriteria", hPO);
				i.putExtra("showCommercial", true);
				i.putExtra("FSBO_Only", true);
				i.putExtra("Show_Phone", true);
				i.putExtra("Show_Search", true);
				startActivity(i);

			} else {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			}
		}
	}

	/**
	 * Opened for a result with request code 1; onActivityResult turns a result code of 11 from
	 * that screen into opening ViewPrintClassifiedsActivity.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToESubmit(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			BaseActivity.GlobalVariables.currentMenu = "myListings";
			Intent intent = new Intent(this, MyListingsActivity.class);
			startActivityForResult(intent, 1);
		}
	}
	
	/**
	 * Blocks only an empty subscription or an exact "NPI"; every other code, including lower-case
	 * "npi", goes through.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToTopUpV360(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("NPI")) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				Intent i = new Intent(this,book_v_360_virtual_tour_activity.class);
				startActivity(i);
			}
		}
	}

	/**
	 * Uses the same gate as goToTopUpV360: an empty subscription or an exact "NPI" is refused.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToPrintClassifieds(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("NPI")) {
				
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				startActivity(new Intent(this, ViewPrintClassifiedsActivity.class));
			}

		}
	}

	/**
	 * Here TRI (exact case) is the blocked code instead of NPI.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToXValuePlus(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("TRI")) {

				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				Intent i = new Intent(MainActivity.this,XValuePlusActivity.class);
				i.putExtra("FROM_TYPE",XValuePlusActivity.FROM_TYPE_VIEW_X_VALUE);
				startActivity(i);
			}
		}
	}

	/**
	 * Any non-empty subscription code is enough to open the valuation request list.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToRequestValuationReport(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();

			} else {
				Intent i = new Intent(this, ValuationRequestListingActivity.class);
				startActivity(i);
			}
		}

	}
	
	/**
	 * Only HRB, HRC or HRD in any case pass; null fails all three tests and gets the alert.
	 * Passing users trigger a network load, and the tracker screen opens only when that response
	 * comes back.
	 */
	public void goToPropertTracker(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (!"HRD".equalsIgnoreCase(subscription)
					&& !"HRC".equalsIgnoreCase(subscription)
					&& !"HRB".equalsIgnoreCase(subscription)) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				loadMyPropertyTrackers();
			}

		}
	}

	/**
	 * Needs home-report access first, then any code except NPI or TRI (any case). Module 6 plus
	 * the extras projectType "2" and searchBy "1" describe a residential search to
	 * SearchTransactionsActivity.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToResidentialTransaction(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			if (sg.eldaza.mobile.dao.UserDao.hasHomeReportAccess(this)) {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)
						|| subscription.equalsIgnoreCase("NPI")
						|| subscription.equalsIgnoreCase("TRI")) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
				} else {
					BaseActivity.GlobalVariables.currentMenu = "residentialTransaction";
					BaseActivity.GlobalVariables.currentModule = 6;
					Intent intent = new Intent(this,
							SearchTransactionsActivity.class);
					intent.putExtra("projectType", "2");
					intent.putExtra("showCommercial", false);
					intent.putExtra("searchBy", "1");
					startActivity(intent);
				}

			} else {
				showNoHomeReportAccessAlert();
			}
		}
	}

	/**
	 * Stricter than the residential case: only HRB or HRD (any case) pass. projectType "3" with
	 * showCommercial true selects the commercial search.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToCommercialTransaction(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			if (sg.eldaza.mobile.dao.UserDao.hasHomeReportAccess(this)) {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)
						|| (!subscription.equalsIgnoreCase("HRB") && !subscription
								.equalsIgnoreCase("HRD"))) {

					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();

				} else {
					BaseActivity.GlobalVariables.currentMenu = "commercialTransaction";
					BaseActivity.GlobalVariables.currentModule = 6;
					Intent intent = new Intent(this,
							SearchTransactionsActivity.class);
					intent.putExtra("projectType", "3");
					intent.putExtra("showCommercial", true);
					startActivity(intent);

				}

			} else {
				showNoHomeReportAccessAlert();
			}
		}
	}

	/**
	 * With home-report access, an empty subscription takes the same path as a paid code and opens
	 * the search; only TRI is refused. Writing "fromwhere" as "mainpage" through the shared editor
	 * tells the listing screens where they were opened from. apply writes to disk in the
	 * background.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToResidentialListing(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {

			if (sg.eldaza.mobile.dao.UserDao.hasHomeReportAccess(this)) {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)) {
					BaseActivity.GlobalVariables.currentMenu = "residentialListing";
					BaseActivity.GlobalVariables.currentModule = 2;

					preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					editor = preferences.edit();
					editor.putString("fromwhere", "mainpage");
					editor.apply();

					Intent intent = new Intent(this,SearchListingsActivity.class);
					intent.putExtra("showCommercial", false);
					startActivity(intent);

				} else if (subscription.equalsIgnoreCase("TRI")) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
				} else {
					BaseActivity.GlobalVariables.currentMenu = "residentialListing";
					BaseActivity.GlobalVariables.currentModule = 2;

					preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					editor = preferences.edit();
					editor.putString("fromwhere", "mainpage");
					editor.apply();

					Intent intent = new Intent(this,SearchListingsActivity.class);
					intent.putExtra("showCommercial", false);
					startActivity(intent);
				}
			} else {
				showNoHomeReportAccessAlert();
			}
		}
	}

	/**
	 * Allows LTA, LTM, HRC, HRB or HRD in any case. It records the same menu and module as
	 * residential listings, and only showCommercial true tells the two apart.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToCommercialListing(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			if (sg.eldaza.mobile.dao.UserDao.hasHomeReportAccess(this)) {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)
				|| (!"LTA".equalsIgnoreCase(subscription) 
						&& !"LTM".equalsIgnoreCase(subscription) 
						&& !"HRC".equalsIgnoreCase(subscription) 
						&& !"HRB".equalsIgnoreCase(subscription) 
						&& !"HRD".equalsIgnoreCase(subscription))) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
				} else {
					BaseActivity.GlobalVariables.currentMenu = "residentialListing";
					BaseActivity.GlobalVariables.currentModule = 2;

					preferences = PreferenceManager
							.getDefaultSharedPreferences(this);
					editor = preferences.edit();
					editor.putString("fromwhere", "mainpage");
					editor.apply();

					Intent intent = new Intent(this,
							SearchListingsActivity.class);
					intent.putExtra("showCommercial", true);
					startActivity(intent);
				}
			} else {
				showNoHomeReportAccessAlert();
			}
		}
	}

	/**
	 * NPI is refused only in exact case, while TRI and LTH are refused in any case.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToMopLocator(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("NPI")
					|| (subscription.equalsIgnoreCase("TRI") || subscription
							.equalsIgnoreCase("LTH"))) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {

				Intent intent = new Intent(this, MopListActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Refuses an empty subscription and exact-case NPI or HRA.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToCustomerEnquiry(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("NPI")
					|| subscription.equals("HRA")) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				BaseActivity.GlobalVariables.currentMenu = "customerEnquiries";
				Intent intent = new Intent(this, CustomerEnquiryActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Refuses an empty subscription and exact-case TRI, NPI or HRA.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToAgentCv(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("TRI")
					|| subscription.equals("NPI")
					|| subscription.equals("HRA")) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				Intent intent = new Intent(this, ViewAgentCvActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Same refused codes as goToAgentCv; currentMenu is set only after the check passes.
	 */
	public void goToCalculators(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("TRI")
					|| subscription.equals("NPI")
					|| subscription.equals("HRA")) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				BaseActivity.GlobalVariables.currentMenu = "calculator";
				Intent intent = new Intent(this, SimpleCalculatorActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Adds LTH to the refused codes used by the calculators and CV handlers.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToSSM(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("TRI")
					|| subscription.equals("LTH")
					|| subscription.equals("NPI")
					|| subscription.equals("HRA")) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				BaseActivity.GlobalVariables.currentMenu = "ssm";
				Intent intent = new Intent(this,
						SSMConversationsActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Refuses TRI, LTH and NPI in exact case. It records module 5 and a "fromwhere" value of
	 * "mainpageMyClient", which differs from the listing handlers' "mainpage".
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToMyClient(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equals("TRI") || subscription.equals("LTH")
					|| subscription.equals("NPI")) {
				
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				BaseActivity.GlobalVariables.currentMenu = "myClient";
				BaseActivity.GlobalVariables.currentModule = 5;
				preferences = PreferenceManager
						.getDefaultSharedPreferences(this);
				editor = preferences.edit();
				editor.putString("fromwhere", "mainpageMyClient");
				editor.apply();
				
				Intent intent = new Intent(this, MyClientActivity.class);
				
				startActivity(intent);
			}
		}
	}

	/**
	 * Needs home-report access and then any code except exact-case TRI, LTH or NPI; records module
	 * 7.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToMyAlerts(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			if (sg.eldaza.mobile.dao.UserDao.hasHomeReportAccess(this)) {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)
						|| subscription.equals("TRI")
						|| subscription.equals("LTH")
						|| subscription.equals("NPI")) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
				} else {
					BaseActivity.GlobalVariables.currentMenu = "alerts";
					BaseActivity.GlobalVariables.currentModule = 7;
					Intent intent = new Intent(this, MyAlertActivity.class);
					startActivity(intent);
				}
			} else {
				showNoHomeReportAccessAlert();
			}
		}
	}

	/**
	 * Only NPI, in any case, is refused; a null or empty subscription fails the equalsIgnoreCase
	 * test and opens the screen.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToMyTransactions(View v) {
		
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);

			if (!"NPI".equalsIgnoreCase(subscription)) {
				BaseActivity.GlobalVariables.currentMenu = "myTransactions";
				Intent intent = new Intent(this, MyTransactionProjectListingsActivity.class);
				startActivity(intent);
			} else {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			}
		}
	}

	/**
	 * Refuses an empty subscription or NPI in any case.
	 */
	public void goToFengShui(View v) {
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)
					|| subscription.equalsIgnoreCase("NPI")) {
				UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
			} else {
				Intent intent = new Intent(this, FengShuiActivity.class);
				startActivity(intent);
			}
		}
	}

		/**
		 * Needs home-report access and then any code except TRI or NPI (any case); records module
		 * 4.
		 */
		@AuthenticationAspect.RequireAuthenticationClient
		public void goToFindAgents(View v) {
			if (LoginHelper.needToLoginClient(this)) {
				LoginDialog dlg = new LoginDialog(this);
				dlg.show();
			} else {
				if (sg.eldaza.mobile.dao.UserDao.hasHomeReportAccess(this)) {
					String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
					if (StringUtil.isNullOrEmpty(subscription)
							|| subscription.equalsIgnoreCase("TRI")
							|| subscription.equalsIgnoreCase("NPI")) {
						UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
					} else {
						BaseActivity.GlobalVariables.currentMenu = "findAgents";
						BaseActivity.GlobalVariables.currentModule = 4;
						Intent intent = new Intent(this, SearchAgentActivity.class);
						startActivity(intent);
					}
				} else {
					showNoHomeReportAccessAlert();
				}
			}
		}

		/**
		 * Refuses an empty subscription and TRI, NPI or HRA in any case.
		 */
		@AuthenticationAspect.RequireAuthenticationClient
		public void goToTrainings(View v) {
			if (LoginHelper.needToLoginClient(this)) {
				LoginDialog dlg = new LoginDialog(this);
				dlg.show();
			} else {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)
						|| subscription.equalsIgnoreCase("TRI")
						|| subscription.equalsIgnoreCase("NPI")
						|| subscription.equalsIgnoreCase("HRA")) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
				} else {
					BaseActivity.GlobalVariables.currentMenu = "trainings";
					Intent intent = new Intent(this, TrainingsActivity.class);
					startActivity(intent);
				}
			}
		}

		/**
		 * Only an empty subscription or TRI (any case) is refused.
		 */
		public void goToFeedback(View v) {
			if (LoginHelper.needToLoginClient(this)) {
				LoginDialog dlg = new LoginDialog(this);
				dlg.show();
			} else {
				String subscription = sg.eldaza.mobile.dao.UserDao.getSubscriptionType(this);
				if (StringUtil.isNullOrEmpty(subscription)
						|| subscription.equalsIgnoreCase("TRI")) {
					UIUtil.getAlertDialog(this, "Agent Connect",getString(R.string.subscription_alert)).show();
				} else {
					BaseActivity.GlobalVariables.currentMenu = "feedback";
					Intent intent = new Intent(this, FeedbackActivity.class);
					startActivity(intent);
				}
			}
		}

	/**
	 * Unlike the handlers above, the body has no LoginHelper check; it records the menu and opens
	 * the dashboard directly.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToMyAccount(View v) {

		BaseActivity.GlobalVariables.currentMenu = "myAccount";
		Intent intent = new Intent(this, MyDashboardActivity.class);
		startActivity(intent);
	}

	@AuthenticationAspect.RequireAuthenticationClient
	public void goToSwitchServers(View v) {

		Intent intent = new Intent(this, SwitchServersActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Records module 3 before opening project selection, with no login or subscription check in
	 * the body.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToNPM(View v) {

		BaseActivity.GlobalVariables.currentMenu = "npm";
		BaseActivity.GlobalVariables.currentModule = 3;
		Intent intent = new Intent(this, NPMProjectSelectionActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Records module 1; as with goToNPM, there is no login or subscription check in the body.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToValuation(View v) {
		BaseActivity.GlobalVariables.currentMenu = "valuation";
		BaseActivity.GlobalVariables.currentModule = 1;
		Intent intent = new Intent(this, ValuationRequestsActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Delegates to the quick menu inherited from the base class.
	 */
	@AuthenticationAspect.RequireAuthenticationClient
	public void clickShortcuts(View v) {
		openQuickMenu();
	}
	
	@AuthenticationAspect.RequireAuthenticationClient
	public void goToSuperAccount(View v) {
		startActivity(new Intent(this, SuperAccountActivity.class));
	}
	
	public void goToLogOut(View v) {
		startActivity(new Intent(this, LogOutActivity.class));
	}
	
	@Override
	public void onBackPressed() {
			super.onBackPressed();
	}

	/**
	 * Unregistering here balances the registration in onResume. Chat history is deleted and the
	 * chat-head service stopped only when another package's activity is on top.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		unregisterReceiver(onNotice);

		AppEventsLogger.deactivateApp(this);	//facebook
		if (isApplicationSentToBackground(this)) {
			deleteChatHistory();
			stopService(new Intent(MainActivity.this, ChatHeadService.class));
		}
		System.out.println("onPause");
	}
	
	/**
	 * Repeats the background check from onPause. Running it twice does no harm, because
	 * deleteChatHistory deletes only when the file exists and stopping a stopped service does
	 * nothing.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (isApplicationSentToBackground(this)) {
			deleteChatHistory();
			stopService(new Intent(MainActivity.this, ChatHeadService.class));
		}
	}

    /**
     * Refreshes badges and feature visibility when the user comes back from another screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        refreshViews();
    }
    
    /**
     * Looks at only the single top running task. It returns true only when that task's top
     * activity belongs to another package. An empty task list gives false.
     */
    private static boolean isApplicationSentToBackground(final Context context) {
	    ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
	    List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
	    if (!tasks.isEmpty()) {
	        ComponentName topActivity = tasks.get(0).topActivity;
	        if (!topActivity.getPackageName().equals(context.getPackageName())) {
	            return true;
	        }
	    }

	    return false;
	}

	/**
	 * Handles only the result of goToESubmit (request code 1). A result code of 11 opens the print
	 * classifieds screen, and every other request or result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1 && resultCode == 11) {
			startActivity(new Intent(this, ViewPrintClassifiedsActivity.class));
		}

	}
		    
	/**
	 * Targets the file at cacheDir/app_directory/chat_history.txt; when the file does not exist,
	 * nothing happens.
	 */
	private void deleteChatHistory() {
		File cacheDir = new File(getCacheDir(),"app_directory");
        File file = new File(cacheDir,"chat_history.txt");
        if (file.exists()) {
        	file.delete();
        }
	}
	/**
	 * Opens the XTV listing with no login or subscription check.
	 */
	public void goToXTV(View v){

		Intent i =new Intent(this,XTV_Listing_Activity.class);
		startActivity(i);	
	}
	
	public void goToPropertyNews(View v){

		Intent i =new Intent(this,PropertyNewsActivity.class);
		startActivity(i);
	
	}
	/**
	 * The "result" string is parsed by Gson into a list of PropertyTrackerPO. A non-empty list
	 * records TRACKER_REGISTERED as true and opens the totals screen. Otherwise it records false
	 * and opens the first-time tracker form. For example, "[]" or "null" leads to the first-time
	 * form, and a response without "result" opens nothing.
	 */
	private void loadMyPropertyTrackers() {
		

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadMyPropertyTrackers");
		new SimpleRequestResponseTask(MainActivity.this,
				PackageUtil.getBaseUrl(MainActivity.this) + "/mobile/iphone/propertyTracker.mobile3", parameters,
				"result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception
					{
						if (json.has("result")) {

							propertyTrackerList = new Gson().fromJson(json.getString("result"), new TypeToken<List<PropertyTrackerPO>>() {
				            }.getType());	
							if(propertyTrackerList!=null && propertyTrackerList.size() >0){
								savedTrackerStatusInSharePreference(true);
								Intent i = new Intent(MainActivity.this,PropertyTrackerTotalActivity.class);
								startActivity(i);
							
							} else {
								savedTrackerStatusInSharePreference(false);
								Intent i = new Intent(MainActivity.this,PropertyTrackerActivity.class);
								i.putExtra(PropertyTrackerActivity.FOR_TYPE, PropertyTrackerActivity.FOR_TYPE_FIRST_TIME);
								startActivity(i);
							}
							

						}

					}
				}).setCloseWhenError(false).setCheckResponse(false).execute();
	}
	
	/**
	 * Stores the flag that havePropertyTracker and refreshViews read. apply makes the new value
	 * visible to later reads at once, while the disk write happens in the background.
	 */
	public void savedTrackerStatusInSharePreference(Boolean registered) {
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("TRACKER_REGISTERED", registered);
		editor.apply();
	}
	/**
	 * Returns false when no tracker status has been saved yet, which keeps the sign-up image
	 * visible.
	 */
	private Boolean havePropertyTracker(){
		SharedPreferences preferences =  PreferenceManager.getDefaultSharedPreferences(this);
		Boolean hasAgentCV = preferences.getBoolean("TRACKER_REGISTERED", false);
		return hasAgentCV;
	}
	
	/**
	 * Does nothing below API 23. From API 23 it collects whichever of the two storage permissions
	 * are not yet granted. When at least one is missing, an explanation dialog appears, and its OK
	 * button requests them. When both are already granted, no request is made, so
	 * onRequestPermissionsResult, and with it the overlay prompt, is not reached from here.
	 */
	private void askAllPermissionGranted(){
	   	/*
	   	 * Permission.WRITE_EXTERNAL_STORAGE and Permission.READ_EXTERNAL_STORAGE
	   	 */
		List<String> requiredPermissions = new ArrayList<String>();
    	
	   	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
	   		
	   		if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	   			requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	   		}
	   		
	   		if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	   			requiredPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
	   		}
	   		
	   		if(requiredPermissions != null && requiredPermissions.size()>0) {
	   			final List<String> requiredPermissionsToPass = requiredPermissions;
	   			
	   			UIUtil.getAlertDialogBuilder(this)
				.setTitle("Agent Connect")
				.setMessage("Agent Connect would like to access your storage to store photos and report files temporally for better performance.Please choose \"ALLOW \" . ")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						requestPermission(requiredPermissionsToPass);
					}
				}).show();
	   		}
	   	}
	}	

	/**
	 * Converts the list to an array and sends it with MY_PERMISSIONS_REQUEST_READ_CONTACTS, the
	 * code onRequestPermissionsResult switches on.
	 */
	private void requestPermission(List<String> requiredPermissions){
		String[] requiredPermissionArray = new String[requiredPermissions.size()];
		ActivityCompat.requestPermissions(this,requiredPermissions.toArray(requiredPermissionArray),MY_PERMISSIONS_REQUEST_READ_CONTACTS);
	}

	/**
	 * Request code that ties the storage permission request to its handling in
	 * onRequestPermissionsResult.
	 */
	public static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 131313;
	public static final int MY_PERMISSIONS_REQUEST_READ_STORAGE = 121213;

	/**
	 * For the storage request code it does not look at grantResults. It moves on to the overlay
	 * step: it starts the chat-head service when overlays are allowed and the shortcut setting is
	 * on, and otherwise offers to open the overlay settings. Other request codes skip straight to
	 * the superclass call.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode){
			case MY_PERMISSIONS_REQUEST_READ_CONTACTS:{
				if(Utils.canDrawOverlays(this)){
					if(LocalUtil.showShotCutMenuButton(this))
						startService(new Intent(MainActivity.this,ChatHeadService.class));
				} else {
					UIUtil.getAlertDialogBuilder(this)
					.setTitle("Agent Connect")
					.setMessage("Do you want to create shortcut menu icon ? Please permit drawing oer other apps.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							requestPermission(OVERLAY_PERMISSION_REQ_CODE_CHATHEAD);
						}
					}).setNegativeButton("Later", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
				}
				
				break;
			}
		}

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Shows a full-screen light dialog from R.layout.notification_alert with wrap-content width
	 * and height; both the OK button and the cancel image only dismiss it.
	 */
	private void showNotificationInfoDialog(){
		final Dialog d = new Dialog(this,android.R.style.Theme_Light_NoTitleBar);  
		View contentView = getLayoutInflater().inflate(R.layout.notification_alert, null);
		// requestWindowFeature must be called before setContentView, because a window feature
		// cannot be requested after content has been added.
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(d.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
		d.setContentView(contentView);
        Button btnOk = (Button) d.findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		ImageView imageViewCancel = (ImageView) d.findViewById(R.id.imageViewCancel);
		imageViewCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}
	
	/**
	 * Only requires login; no subscription code is checked before opening the mortgage document
	 * chooser.
	 */
	public void goToLoanSupportDocs(View view)
	{
		Intent i;
		if (LoginHelper.needToLoginClient(this)) {
			LoginDialog dlg = new LoginDialog(this);
			dlg.show();
		} else {
			i = new Intent(MainActivity.this, MortgageDocChooser.class);
			startActivity(i);	
		}
				
	}
				
	
}

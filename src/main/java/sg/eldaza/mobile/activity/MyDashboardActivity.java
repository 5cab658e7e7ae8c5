/*
 * Builds the agent dashboard screen from server JSON. setViews binds the views and then calls
 * getMyAccountInformation, which runs two SimpleRequestResponseTask requests: a subscription
 * request whose response is split across several handle* methods, and a statistics request for the
 * enquiry and listing-view counts. Outside the XValuation app the same response also fills listing
 * credits, classified credits and the latest enquiries. The callRefresh flag is set before leaving
 * for a browser page, the enquiry list or an enquiry detail screen, so that onResume or
 * onActivityResult reloads through refreshMyAccountInformation. Opened enquiry rows are tracked
 * through rowId, rowLine and rowNum so that onActivityResult can remove the row and its divider.
 * The shortcut switch stores its state and starts or stops ChatHeadService, asking for overlay
 * permission first when it is missing.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.LocalUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.common.Utils;
import sg.eldaza.mobile.component.AutoChangeBackgroundImageView;
import sg.eldaza.mobile.dao.CustomerEnquiryDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.ContactDialog;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;
import sg.eldaza.mobile.domain.KeyValueMap;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionItemPO;
import sg.eldaza.mobile.domain.MobileHomeReportSubscriptionPO;
import sg.eldaza.mobile.domain.creditDetails;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.helper.LoginHelper;
import sg.eldaza.mobile.image.RoundedImageView;
import sg.eldaza.mobile.listener.CallOnClickListener;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyDashboardActivity extends BaseActivity {
	/**
	 * Sent as the "action" parameter by populateRequestParameterMap for both the first load and
	 * each refresh. The field is static and not final, so reassigning it changes both requests.
	 */
	protected static String ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES = "loadSubscriptionPackages2";
	/**
	 * Fallback contact values for handleUserSubscriptionPackage, kept when the accountManager
	 * array has no entry with the matching key.
	 */
	private static final String EMAIL_DEFAULT = "support@company.example";
	private static final String TEL_DEFAULT = "60000000";
	private static final String ACCOUNT_MANAGER_DEFAULT = "Contact us";

	/**
	 * Compared with ListingCreditsPackage.bestValue in createCreditDialog. A package with this
	 * value gets the "(Best Value!)" label, a highlight colour and a pre-checked radio button.
	 */
	private static final String BEST_VALUE = "1";

	/**
	 * Request code used when opening the enquiry detail screen. onActivityResult matches it to
	 * refresh the dashboard and drop the opened row.
	 */
	private static final int MYDASHBOARDACTIVITY = 1100;
	/**
	 * Compared case-insensitively with an enquiry's source to choose the source text colour. STP
	 * is shown green; SRX and any other source are shown blue.
	 */
	private static final String FROM_SRX = "SRX";
	private static final String FROM_STP = "STP";

	/**
	 * Values of an enquiry's unread indicator. isUnread tests against the unread value, and
	 * opening an unread row writes the read value back to the local database.
	 */
	private static final String CUSTOMER_ENQUIRY_IS_UNREAD = "1";
	private static final String CUSTOMER_ENQUIRY_IS_READ = "0";

	private TextView textviewName;
	private TextView textviewMobile;
	private TextView textviewEmail;
	private TextView textviewCEA;
	private TextView textviewMembership;
	private TextView textviewExpiry;
	private TextView textviewCustomerEnquiryBadgeOnDashboardTV;
	private LinearLayout originalTitle;
	private RelativeLayout displayProgress;
	private LinearLayout layoutMembershipPackage;
	private LinearLayout layoutCustomerEnquiries;
	private LinearLayout layoutCustomerEnquiriesViewMore;
	private RelativeLayout layoutCustomerEnquiriesNil;
	private LinearLayout layoutMyProfileSection;
	private RelativeLayout layoutFacebookGroupAgentConnect;
	private TextView textViewMyCredits;
	private TextView textViewMyClassifiedCredits;
	private TextView textViewTopUp;
	private TextView textViewTopUpClassified;
	private TextView textviewCustomerEnquiryBadge;
	private TextView textviewTotalEnquiries;
	private TextView textviewTotalListingViews;
	private TextView textviewLoadingTitle;
	private TextView textViewMyV360Credits;
	private TextView textViewV360TopUp;
	private Button actionUpdate;
	private float padding;
	private Switch switchShotCut;
	/**
	 * Both fields point to this activity, so anonymous listeners can use them instead of
	 * MyDashboardActivity.this.
	 */
	private Activity activity = MyDashboardActivity.this;
	private Context context = MyDashboardActivity.this;
	/**
	 * Set true before starting a screen or browser page that may change credits, membership or
	 * enquiries. onResume and onActivityResult clear it after calling refreshInfo.
	 */
	boolean callRefresh = false;
	private ImageView agentImage;
	private CustomerEnquiryDao customerEnquiryDb;
	private RoundedImageView imageRnd;

	/**
	 * Kept so that enquiry row clicks and viewMoreEnquiries can cancel requests that are still
	 * running. Each load or refresh replaces both fields with new task instances.
	 */
	private SimpleRequestResponseTask taskInfo, taskStats;

	/**
	 * Parallel arrays, recreated for each enquiry list. Index i holds row i and the divider after
	 * it, so one enquiry can be removed as a pair.
	 */
	private View[] rowId, rowLine;
	/**
	 * Holds the last parsed virtual tour credit details. If a later response lacks that key,
	 * handleV360Credits reuses this earlier value.
	 */
	private creditDetails credit_details;
	/**
	 * Index of the enquiry row opened last, stored by the row click listener. It stays -1 until
	 * any row is clicked.
	 */
	private int rowNum = -1;

	@Override
	int getRootLayout() {
		return R.layout.my_dashboard;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Action value and user-id parameter name for the statistics request. Only
	 * populateStatsRequestParameterMap reads them.
	 */
	private static String ACTION_LOAD_USER_STATISTICS = "getUserAnalyticalStatistic";
	private static String PARAM_USER_ID = "userid";

	/**
	 * Binds views and listeners, then starts the first load. customerEnquiryDb is created after
	 * the requests start, but the DAO is only used in enquiry row click listeners, which need the
	 * rows to exist first.
	 */
	@Override
	void setViews() {
		padding = getResources().getDimension(R.dimen.myaccount_padding);

		// for shot cut
		switchShotCut = (Switch) findViewById(R.id.switchShotCut);
		// The switch is set from the stored preference before the listener is attached, so
		// restoring the state does not start or stop the service.
		switchShotCut.setChecked(LocalUtil.showShotCutMenuButton(this));
		switchShotCut.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				LocalUtil.saveShotCutMenuButtonStatus(MyDashboardActivity.this, isChecked);
				// The preference is saved even without overlay permission. In that case the
				// service start or stop is done later in onActivityResult, after the user returns
				// from the permission settings screen.
				if (Utils.canDrawOverlays(MyDashboardActivity.this)) {
					if (isChecked) {
						startService(new Intent(MyDashboardActivity.this, ChatHeadService.class));
					} else {
						stopService(new Intent(MyDashboardActivity.this, ChatHeadService.class));
					}
				} else {
					requestPermission(MainActivity.OVERLAY_PERMISSION_REQ_CODE_CHATHEAD);
				}
			}
		});

		// my dashboard
		layoutMembershipPackage = (LinearLayout) findViewById(R.id.linearLayout_mydashboardMembershipPackage);
		layoutCustomerEnquiries = (LinearLayout) findViewById(R.id.linearLayout_mydashboardCustomerEnquiries);
		layoutCustomerEnquiriesViewMore = (LinearLayout) findViewById(R.id.linearLayout_mydashboardCustomerEnquiriesViewMore);
		layoutCustomerEnquiriesNil = (RelativeLayout) findViewById(R.id.relativeLayout_mydashboardCustomerEnquiriesNil);
		layoutMyProfileSection = (LinearLayout) findViewById(R.id.linearLayout_AccountInformationTop1);
		layoutFacebookGroupAgentConnect = (RelativeLayout) findViewById(R.id.relativeLayout_mydashboardSectionAgentConnectFBGroup);

		layoutFacebookGroupAgentConnect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/groups/example.agent.group/"));
				startActivity(intent);
			}
		});

		// My Profile starts collapsed. The header listener set in handleUserInfoDisplay expands
		// it, and refreshXValuationSubscriberFeatures expands it at once for the XValuation app.
		layoutMyProfileSection.setVisibility(View.GONE);

		textViewMyCredits = (TextView) findViewById(R.id.MyCreditsValue);
		textViewMyClassifiedCredits = (TextView) findViewById(R.id.MyClassifiedCreditsValue);
		textViewMyV360Credits = (TextView) findViewById(R.id.MyV360CreditsValue);
		textviewName = (TextView) findViewById(R.id.textview_dashName);
		textviewMobile = (TextView) findViewById(R.id.textview_dashMobile);
		textviewEmail = (TextView) findViewById(R.id.textview_dashEmail);
		textviewCEA = (TextView) findViewById(R.id.textview_dashCEA);
		textviewMembership = (TextView) findViewById(R.id.textview_dashMembership);
		textviewExpiry = (TextView) findViewById(R.id.textview_dashExpiry);
		textviewCustomerEnquiryBadge = (TextView) findViewById(R.id.textView_mydashboardBadgeActionbar);
		textviewCustomerEnquiryBadgeOnDashboardTV = (TextView) findViewById(R.id.textView_customerEnquiryBadgeOnDashBoard);
		textviewTotalEnquiries = (TextView) findViewById(R.id.textView_dashboardTotalEnquiries);
		textviewTotalListingViews = (TextView) findViewById(R.id.textView_dashboardTotalListingViews);
		textViewTopUp = (TextView) findViewById(R.id.textView_TopUp);
		textViewTopUpClassified = (TextView) findViewById(R.id.textView_TopUpClassified);
		textViewV360TopUp = (TextView) findViewById(R.id.textView_V360TopUp);
		originalTitle = (LinearLayout) findViewById(R.id.linearLayout_titleCenter);
		displayProgress = (RelativeLayout) findViewById(R.id.relativeLayout_titleLoading);
		// context is this activity, so the cast finds the same view as a plain findViewById call.
		textviewLoadingTitle = (TextView) ((Activity) context).findViewById(R.id.textview_loadingTitle);

		// actionButton
		actionUpdate = (Button) findViewById(R.id.actionButton);
		actionUpdate.setVisibility(View.VISIBLE);
		actionUpdate.setTextColor(getResources().getColor(R.color.black));
		actionUpdate.setText("Update App");
		actionUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String PACKAGE_NAME = getApplicationContext().getPackageName();
				if (!StringUtil.isNullOrEmpty(PACKAGE_NAME)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
					startActivity(intent);
				}
			}
		});

		// The Update App button shows only when LoginHelper reports that the installed version is
		// not the latest.
		if (LoginHelper.isLatestVersion(getApplicationContext())) {
			actionUpdate.setVisibility(View.GONE);
		} else {
			actionUpdate.setVisibility(View.VISIBLE);
		}

		// Starts the network loads. The response handlers fill the views bound above, so those
		// lookups must come first.
		getMyAccountInformation();

		customerEnquiryDb = new CustomerEnquiryDao(this);
		refreshXValuationSubscriberFeatures();
	}

	/**
	 * Opens the system overlay-permission screen for this package. The outcome returns to
	 * onActivityResult under the given request code.
	 */
	private void requestPermission(int requestCode) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		intent.setData(Uri.parse("package:" + getPackageName()));
		startActivityForResult(intent, requestCode);
	}

	/**
	 * For the XValuation app, hides the statistics, credit, membership and enquiry sections and
	 * expands the profile and customer service sections instead. Any other app keeps the layout
	 * unchanged.
	 */
	private void refreshXValuationSubscriberFeatures() {
		if (Constants.isXValuationApp()) {
			findViewById(R.id.linearLayout_statisticContainer).setVisibility(View.GONE);
			findViewById(R.id.RelativeLayout_MyCredits).setVisibility(View.GONE);
			findViewById(R.id.RelativeLayout_v360Credits).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_mydashboardSectionHeaderMembership).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_mydashboardSectionHeaderEnquiries).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_mydashboardCustomerEnquiries).setVisibility(View.GONE);
			findViewById(R.id.relativeLayout_mydashboardCustomerEnquiriesNil).setVisibility(View.GONE);
			findViewById(R.id.linearLayout_mydashboardCustomerEnquiriesViewMore).setVisibility(View.GONE);

			UIUtil.expand(findViewById(R.id.linearLayout_AccountInformationTop1));
			UIUtil.expand(findViewById(R.id.linearLayout_mydashboardSectionCustomerService));
		}
	}

	private void getMyAccountInformation() {
		// First load of the subscription data. Handler order matters: handleUserInfoDisplay sets
		// V360 top-up visibility from the expiry date, and handleV360Credits then hides it again
		// when credits remain.
		taskInfo = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3", populateRequestParameterMap(), "userInfo", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				handleUserInfoDisplay(json);
				handleUserSubscriptionPackage(json);
				handleV360Credits(json);

				if (!Constants.isXValuationApp()) {
					handleCreditOptions(json);
					handleClassifiedCreditOptions(json);
					handleLatestSrxEnquiryDisplay(json);
				}

			}
		});
		taskInfo.execute();

		// Statistics come from a separate request with its own handler, so they can arrive before
		// or after the account data.
		getMyStats();

		// The enquiry badge is filled only when a user id is stored.
		if (!StringUtil.isNullOrEmpty(UserDao.getUserId(this))) {
			LoadMainPageHelper.populateCustomerEnquiryBadge(this, textviewCustomerEnquiryBadge, textviewCustomerEnquiryBadgeOnDashboardTV);
		}
	}

	private void refreshMyAccountInformation() {
		// Same endpoint and parameters as the first load, but this version shows the "Updating..."
		// progress title. It skips handleUserInfoDisplay and handleV360Credits, so the name,
		// expiry-based top-up visibility and V360 count keep their first-load values.
		taskInfo = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/android/loadSubscriptionPackages.mobile3", populateRequestParameterMap(), "userInfo", false, Constants.MY_DASHBOARD_PROGRESS, "Updating...", originalTitle, displayProgress, textviewLoadingTitle, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				handleUserSubscriptionPackage(json);

				if (!Constants.isXValuationApp()) {
					handleCreditOptions(json);
					handleClassifiedCreditOptions(json);
					handleLatestSrxEnquiryDisplay(json);
				}
			}
		});
		taskInfo.execute();

		getMyStats();

		if (!StringUtil.isNullOrEmpty(UserDao.getUserId(this))) {
			LoadMainPageHelper.populateCustomerEnquiryBadge(this, textviewCustomerEnquiryBadge, textviewCustomerEnquiryBadgeOnDashboardTV);
		}
	}

	private void getMyStats() {
		// Statistics use the iphone path with the getUserAnalyticalStatistic action and the stored
		// user id. Their result is handled only by handleMyStats.
		taskStats = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/iphone/loadSubscriptionPackages.mobile3", populateStatsRequestParameterMap(), "enquiriesCount", false, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				handleMyStats(json);
			}

		});
		taskStats.execute();
	}

	private Map<String, String> populateStatsRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_LOAD_USER_STATISTICS);
		parametersMap.put(PARAM_USER_ID, UserDao.getUserId(this));
		return parametersMap;
	}

	/**
	 * The map holds only the action. The account request itself carries no user id parameter here.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_ADVERTISEMENT_LOAD_SUBSCRIPTION_PACKAGES);
		return parametersMap;
	}

	/**
	 * Reads the account manager contacts and builds the membership package rows and customer
	 * service section from the response. Because refreshMyAccountInformation calls it again, each
	 * call rebuilds the rows and re-registers the listeners.
	 */
	private void handleUserSubscriptionPackage(JSONObject json) throws IOException, JsonParseException, JsonMappingException, JSONException {
		String accountManager = ACCOUNT_MANAGER_DEFAULT;
		String email = EMAIL_DEFAULT;
		String tel = TEL_DEFAULT;

		// Each accountManager entry is a key/value pair. Keys are matched case-insensitively, and
		// a later entry with the same key overwrites an earlier one, so a second "TEL" entry
		// replaces the first.
		JSONArray accountManagerArray = (JSONArray) json.get("accountManager");
		for (int i = 0; i < accountManagerArray.length(); i++) {
			KeyValueMap keyValue = getJacksonObjMapper().readValue(accountManagerArray.getJSONObject(i).toString(), KeyValueMap.class);
			if (keyValue.getKey().equalsIgnoreCase("Account Manager")) {
				accountManager = keyValue.getValue().toString();
			}
			if (keyValue.getKey().equalsIgnoreCase("email")) {
				email = keyValue.getValue().toString();
			}
			if (keyValue.getKey().equalsIgnoreCase("tel")) {
				tel = keyValue.getValue().toString();
			}
		}

		Map<String, String> subscriptionMap = null;

		// Maps each subscription's colour to its description. When two subscriptions share a
		// colour, the last one wins.
		List<SubscriptionPo> subscriptionPos = new Gson().fromJson(json.get("Subscriptions").toString(), new TypeToken<List<SubscriptionPo>>() {
		}.getType());
		subscriptionMap = new HashMap<String, String>();
		if (subscriptionPos != null && subscriptionPos.size() != 0) {
			for (int n = 0; n < subscriptionPos.size(); n++) {
				SubscriptionPo po = subscriptionPos.get(n);
				subscriptionMap.put(po.color, po.subscriptionDesc);
			}
		}

		// SubscriptionInfo is kept as a string so it can be read by Jackson into
		// MobileHomeReportSubscriptionPO below.
		String subscriptionPOString = json.get("SubscriptionInfo").toString();

		final ImageView imageMembershipExpand = (ImageView) findViewById(R.id.imageView_mydashboardExpandMembership);
		ViewGroup linearLayoutTopContainerMembership = (ViewGroup) findViewById(R.id.relativeLayout_mydashboardSectionHeaderMembership);
		// Tapping the header toggles the section based on its current visibility. An up arrow
		// means the section is expanded.
		linearLayoutTopContainerMembership.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewBottomContainer = findViewById(R.id.linearLayout_mydashboardSectionMembership);
				if (viewBottomContainer.getVisibility() == View.GONE) {
					UIUtil.expand(viewBottomContainer);
					imageMembershipExpand.setImageResource(R.drawable.blue_arrow_up);
				} else {
					UIUtil.collapse(viewBottomContainer);
					imageMembershipExpand.setImageResource(R.drawable.blue_arrow_down);
				}
			}
		});

		// The old rows are cleared first. Without this, each refresh would append a second copy of
		// every package row.
		layoutMembershipPackage.removeAllViews();
		List<MobileHomeReportSubscriptionItemPO> subscriptionItems = getJacksonObjMapper().readValue(subscriptionPOString, MobileHomeReportSubscriptionPO.class).getItems();
		if (subscriptionItems != null && subscriptionItems.size() != 0) {
			for (final MobileHomeReportSubscriptionItemPO po : subscriptionItems) {
				View rowSubscription = View.inflate(this, R.layout.my_dashboard_row_subscription_type, null);

				TextView textViewSubscriptionDesc = (TextView) rowSubscription.findViewById(R.id.textView_subscriptionTypeDesc);
				textViewSubscriptionDesc.setText(po.getSubscriptionTypeDescription());
				TextView textViewSubscriptionAction = (TextView) rowSubscription.findViewById(R.id.textView_subscriptionTypeAction);
				textViewSubscriptionAction.setText(po.getAmount());
				textViewSubscriptionAction.setTextColor(getResources().getColor(R.color.white));
				// An amount of "call" (any case) makes the action dial the tel resolved above
				// instead of opening the package URL.
				if (po.getAmount().equalsIgnoreCase("call")) {
					textViewSubscriptionAction.setOnClickListener(new CallOnClickListener(this, tel));
				} else {
					textViewSubscriptionAction.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!StringUtil.isNullOrEmpty(po.getUrl())) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(po.getUrl()));
								// Flags a refresh so that returning from the browser reloads the
								// membership and credits in onResume.
								callRefresh = true;
								startActivity(i);
							}
						}
					});
				}

				layoutMembershipPackage.addView(rowSubscription);

				// A divider follows every row, including the last one.
				createLine(layoutMembershipPackage);
			}
		}

		// for account manager.
		final String telFinal = tel;
		final String emailFinal = email;
		final String accountManagerFinal = accountManager;

		View.OnClickListener callListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDialog.generateCallDialog(context, accountManagerFinal, telFinal).show();
			}
		};
		View.OnClickListener emailListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactDialog.generateEmailDialog(context, accountManagerFinal, emailFinal, "", "").show();
			}
		};

		((AutoChangeBackgroundImageView) findViewById(R.id.imageview_mydashboardMembershipCall)).setOnClickListener(callListener);

		final ImageView imageCustomerServiceExpand = (ImageView) findViewById(R.id.imageView_mydashboardExpandCustomerService);
		ViewGroup linearLayoutTopContainerCustomerService = (ViewGroup) findViewById(R.id.relativeLayout_mydashboardSectionHeaderCustomerService);
		linearLayoutTopContainerCustomerService.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewBottomContainer = findViewById(R.id.linearLayout_mydashboardSectionCustomerService);
				if (viewBottomContainer.getVisibility() == View.GONE) {
					UIUtil.expand(viewBottomContainer);
					imageCustomerServiceExpand.setImageResource(R.drawable.blue_arrow_up);
				} else {
					UIUtil.collapse(viewBottomContainer);
					imageCustomerServiceExpand.setImageResource(R.drawable.blue_arrow_down);
				}
			}
		});

		TextView textviewAccountManager = (TextView) findViewById(R.id.textview_mydashboard_AccountManager);
		TextView textviewAccountManagerTel = (TextView) findViewById(R.id.textview_mydashboard_AccountManagerTel);
		TextView textviewAccountManagerEmail = (TextView) findViewById(R.id.textview_mydashboard_AccountManagerEmail);

		textviewAccountManager.setText(accountManager);
		textviewAccountManagerTel.setText(tel);
		textviewAccountManagerEmail.setText(email);

		((AutoChangeBackgroundImageView) findViewById(R.id.imageview_mydashboardAccountManagerCall)).setOnClickListener(callListener);
		textviewAccountManagerTel.setOnClickListener(callListener);
		((AutoChangeBackgroundImageView) findViewById(R.id.imageview_mydashboardAccountManagerEmail)).setOnClickListener(emailListener);
		textviewAccountManagerEmail.setOnClickListener(emailListener);
	}

	/**
	 * Builds a key-to-value map from the userInfo entries, then fills the profile fields, starts
	 * the photo download and sets top-up visibility from the expiry date. When a key repeats, the
	 * later entry wins.
	 */
	private void handleUserInfoDisplay(JSONObject json) throws IOException, JsonParseException, JsonMappingException, JSONException {
		LinearLayout layoutAccountInformation = (LinearLayout) findViewById(R.id.LinearLayout_AccountInformation);
		System.out.println("agent userInfo " + json.get("userInfo"));
		JSONArray userInfoArray = null;
		try {
			userInfoArray = (JSONArray) json.get("userInfo");
		} catch (JSONException e) {
			Log.e("userInfo", e.getStackTrace().toString());
		}

		Map<String, String> userMap = new HashMap<String, String>();
		for (int i = 0; i < userInfoArray.length(); i++) {
			KeyValueMap userInfo = getJacksonObjMapper().readValue(userInfoArray.getJSONObject(i).toString(), KeyValueMap.class);
			userMap.put(userInfo.getKey(), userInfo.getValue().toString());
		}

		agentImage = (ImageView) findViewById(R.id.imageview_agentPhoto);

		// The photo URL is built from the stored user id. DownloadImageTask fetches it in the
		// background, and imageRnd must be created before its result is cropped.
		String url = PackageUtil.getBaseUrl(this) + "/mobile/iphone/photo.mobile3?type=A&userid=" + UserDao.getUserId(this);
		imageRnd = new RoundedImageView(context);
		new DownloadImageTask(agentImage).execute(url);

		final ImageView imageMembershipExpand = (ImageView) findViewById(R.id.imageView_mydashboardExpandMyProfile);
		ViewGroup layoutTopContainerMyProfile = (ViewGroup) findViewById(R.id.relativeLayout_mydashboardSectionHeaderMyProfile);
		layoutTopContainerMyProfile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View viewBottomContainer = findViewById(R.id.linearLayout_AccountInformationTop1);
				if (viewBottomContainer.getVisibility() == View.GONE) {
					UIUtil.expand(viewBottomContainer);
					imageMembershipExpand.setImageResource(R.drawable.blue_arrow_up);
				} else {
					UIUtil.collapse(viewBottomContainer);
					imageMembershipExpand.setImageResource(R.drawable.blue_arrow_down);
				}
			}
		});

		// Get the agency info from the JSON Object.
		JSONArray userAgencyInfoArray = null;
		try {
			userAgencyInfoArray = (JSONArray) json.get("userAgencyInfo");
		} catch (JSONException e) {
			Log.e("userInfo", e.getStackTrace().toString());
		}

		Map<String, String> userAgencyMap = new HashMap<String, String>();
		for (int i = 0; i < userAgencyInfoArray.length(); i++) {
			KeyValueMap userAgencyInfo = getJacksonObjMapper().readValue(userAgencyInfoArray.getJSONObject(i).toString(), KeyValueMap.class);
			userAgencyMap.put(userAgencyInfo.getKey(), userAgencyInfo.getValue().toString());
		}

		// Set the information
		textviewName.setText(userMap.get("Name"));
		textviewMobile.setText(userMap.get("Mobile."));
		textviewEmail.setText(userMap.get("Email"));
		textviewCEA.setText(userMap.get("CEA Reg. No."));
		textviewMembership.setText(userMap.get("Subscription"));
		textviewExpiry.setText(userMap.get("Expiry Date"));

		// The expiry string is parsed with the pattern dd MMM yyyy. An expiry earlier than now
		// hides both top-up links; otherwise both are shown, and handleV360Credits may still hide
		// the V360 one.
		Date expDate = DateUtil.convert(userMap.get("Expiry Date"), "dd MMM yyyy");
		Date currentDate = new Date();

		if (expDate.before(currentDate)) {
			textViewV360TopUp.setVisibility(View.GONE);
			textViewTopUp.setVisibility(View.GONE);
		} else {
			textViewV360TopUp.setVisibility(View.VISIBLE);
			textViewTopUp.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the listing credit balance and sets the top-up click behaviour. The click checks that
	 * packages exist, then the subscription, before the purchase dialog opens.
	 */
	private void handleCreditOptions(JSONObject json) throws IOException, JsonParseException, JsonMappingException, JSONException {

		List<ListingCreditsPackage> listingCreditsPackageList = null;
		try {
			// If the package list cannot be parsed, the error is logged and the list stays null,
			// so a later click shows the "not available" toast.
			listingCreditsPackageList = new Gson().fromJson(json.get("buyListingCreditsInfo").toString(), new TypeToken<List<ListingCreditsPackage>>() {
			}.getType());
		} catch (Exception e) {
			Log.e("buyListingCreditsInfo", e.getStackTrace().toString());
		}

		// to get Credit
		JSONArray userCreditsArray = null;
		try {
			userCreditsArray = (JSONArray) json.get("listingCreditsInfo");
		} catch (JSONException e) {
			Log.e("listingCreditsInfo", e.getStackTrace().toString());
		}

		// Only the first listingCreditsInfo entry is read. Its value is parsed as an int and
		// formatted with grouping separators, so 12345 shows as "12,345".
		int creditInt = Integer.parseInt(getJacksonObjMapper().readValue(userCreditsArray.getJSONObject(0).toString(), KeyValueMap.class).getValue().toString());
		String creditStringFormatted = String.format("%,d", creditInt);
		textViewMyCredits.setText(creditStringFormatted);

		final List<ListingCreditsPackage> finalListingCreditsPackageList = listingCreditsPackageList;

		JSONArray userInfoArray = null;
		try {
			userInfoArray = (JSONArray) json.get("userInfo");
		} catch (JSONException e) {
			Log.e("userInfo", e.getStackTrace().toString());
		}

		Map<String, String> userMap = new HashMap<String, String>();
		for (int i = 0; i < userInfoArray.length(); i++) {
			KeyValueMap userInfo = getJacksonObjMapper().readValue(userInfoArray.getJSONObject(i).toString(), KeyValueMap.class);
			userMap.put(userInfo.getKey(), userInfo.getValue().toString());
		}

		// Subscription defaults to an empty string. checkSubscription returns false for that, so
		// the click shows the "Professional and Above" toast.
		String subvalue = "";
		if (userMap.containsKey("Subscription")) {
			subvalue = userMap.get("Subscription");
		}
		final String subscription = subvalue;
		System.out.println("subscription " + subscription);

		textViewTopUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalListingCreditsPackageList != null && finalListingCreditsPackageList.size() != 0) {
					if (checkSubscription(subscription)) {
						createCreditDialog(finalListingCreditsPackageList);
					} else {
						Toast.makeText(context, "Only Professional and Above user can top up", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(context, "Top-up package details are currently not available, please contact us at via email/phone found in the Customer Service section", Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	/**
	 * The total is complimentary plus paid credits; for example, 2 + 3 shows "5" and hides the
	 * top-up link. A total of zero or less keeps the link, which opens
	 * SrxCirclesPostEditListingActivity with V360_TOPUP as the postCircleListingFromType extra.
	 */
	private void handleV360Credits(JSONObject jsonReturn) {
		if (jsonReturn.has("virtualTourCreditDetails")) {
			try {
				credit_details = new Gson().fromJson(jsonReturn.getString("virtualTourCreditDetails"), creditDetails.class);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (credit_details != null) {
			int totalCredit = credit_details.complimentaryCredit + credit_details.paidCredits;
			textViewMyV360Credits.setText(String.valueOf(totalCredit));

			if (totalCredit <= 0) {
				textViewV360TopUp.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MyDashboardActivity.this, SrxCirclesPostEditListingActivity.class);
						i.putExtra("postCircleListingFromType", "V360_TOPUP");
						startActivity(i);
					}
				});
			} else {
				textViewV360TopUp.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the same buyListingCreditsInfo and first listingCreditsInfo entry as
	 * handleCreditOptions, so both credit fields show the same number. This top-up skips the
	 * subscription check, and its link is always made visible.
	 */
	private void handleClassifiedCreditOptions(JSONObject json) throws IOException, JsonParseException, JsonMappingException, JSONException {
		List<ListingCreditsPackage> listingCreditsPackageList = null;
		try {
			listingCreditsPackageList = new Gson().fromJson(json.get("buyListingCreditsInfo").toString(), new TypeToken<List<ListingCreditsPackage>>() {
			}.getType());
		} catch (Exception e) {
			Log.e("buyListingCreditsInfo", e.getStackTrace().toString());
		}

		// to get Credit
		JSONArray userCreditsArray = null;
		try {
			userCreditsArray = (JSONArray) json.get("listingCreditsInfo");
		} catch (JSONException e) {
			Log.e("listingCreditsInfo", e.getStackTrace().toString());
		}

		KeyValueMap userCreditsInfo = getJacksonObjMapper().readValue(userCreditsArray.getJSONObject(0).toString(), KeyValueMap.class);
		int creditInt = Integer.parseInt(userCreditsInfo.getValue().toString());
		String creditStringFormatted = String.format("%,d", creditInt);
		textViewMyClassifiedCredits.setText(creditStringFormatted);

		final List<ListingCreditsPackage> finalListingCreditsPackageList = listingCreditsPackageList;

		textViewTopUpClassified.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (finalListingCreditsPackageList != null && finalListingCreditsPackageList.size() != 0) {
					createCreditDialog(finalListingCreditsPackageList);
				} else {
					Toast.makeText(context, "Top-up package details are currently not available, please contact us at via email/phone found in the Customer Service section", Toast.LENGTH_LONG).show();
				}
			}
		});

		textViewTopUpClassified.setVisibility(View.VISIBLE);

	}

	/**
	 * Counts of 100000 or more show as "99,999+". Smaller counts use the default-locale integer
	 * format, so 1234 shows as "1,234" in an English locale.
	 */
	private void handleMyStats(JSONObject json) throws IOException, JsonParseException, JsonMappingException, JSONException {
		int enquiriesCount = json.getInt("enquiriesCount");
		int listingViews = json.getInt("listingViewsCount");

		textviewTotalEnquiries.setText(enquiriesCount < 100000 ? NumberFormat.getIntegerInstance().format(enquiriesCount) : "99,999+");
		textviewTotalListingViews.setText(listingViews < 100000 ? NumberFormat.getIntegerInstance().format(listingViews) : "99,999+");
	}

	/**
	 * Shows a dialog with one radio button per package and opens the chosen package's URL on
	 * submit. The cancel text, icon and layout all dismiss it.
	 */
	private void createCreditDialog(final List<ListingCreditsPackage> listingCreditsPackageList) {

		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This content is replaced at setContentView(view) by a second inflation of the same
		// layout, whose radio group is filled here. The later dialog.findViewById calls therefore
		// resolve against that second view.
		dialog.setContentView(R.layout.my_dashboard_top_up_dialog);

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int y = size.y;
		float proportion = ((float) width) / 800;

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.my_dashboard_top_up_dialog, null, false);

		final RadioGroup radioGroupCredits = (RadioGroup) view.findViewById(R.id.radioGroupCredits);
		RadioGroup.LayoutParams layoutParamsCredits = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < listingCreditsPackageList.size(); i++) {
			RadioButton radioBtnCredits = new RadioButton(context);
			// Label example: credit "1000" with amt 50.0 becomes "1,000 credits  $50.00 SGD". A
			// credit string that is not an integer throws NumberFormatException.
			radioBtnCredits.setText(String.format("%,d", Integer.parseInt(listingCreditsPackageList.get(i).credit)) + " credits" + "  $" + String.format("%.2f", listingCreditsPackageList.get(i).amt) + " SGD");
			radioBtnCredits.setTextSize(20);
			radioBtnCredits.setTypeface(null, Typeface.BOLD);
			// Each radio button's id is its list index, so the checked id can index back into
			// listingCreditsPackageList when the user submits.
			radioBtnCredits.setId(i);
			radioGroupCredits.addView(radioBtnCredits, layoutParamsCredits);
			radioBtnCredits.setButtonDrawable(R.drawable.radiobutton_credit_top_up);

			if (listingCreditsPackageList.get(i).bestValue != null && listingCreditsPackageList.get(i).bestValue.equals(BEST_VALUE)) {
				TextView textViewBestValue = new TextView(radioGroupCredits.getContext());
				textViewBestValue.setText("(Best Value!)");
				textViewBestValue.setTextSize(20);
				textViewBestValue.setTextColor(getResources().getColor(R.color.credits_best_value));
				textViewBestValue.setTypeface(null, Typeface.BOLD);
				textViewBestValue.setGravity(Gravity.CENTER);
				android.widget.LinearLayout.LayoutParams layoutParamsBestValue = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);
				layoutParamsBestValue.setMargins(0, 0, 0, 0);
				layoutParamsBestValue.gravity = Gravity.CENTER;
				textViewBestValue.setLayoutParams(layoutParamsBestValue);
				radioGroupCredits.addView(textViewBestValue);

				radioBtnCredits.setTextColor(getResources().getColor(R.color.credits_best_value));

				// RadioGroup keeps one button checked, so if several packages are marked best
				// value, the last one stays selected.
				radioBtnCredits.setChecked(true);
			}
		}

		dialog.setContentView(view);
		dialog.show();

		Window window = dialog.getWindow();
		int windowWidth = (int) (width * proportion);
		window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		// Dims the screen behind the dialog to 70 percent; the FLAG_DIM_BEHIND flag below turns
		// the dimming on.
		lp.dimAmount = 0.7f;

		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		TextView textViewCreditCancel = (TextView) dialog.findViewById(R.id.textViewCreditCancel);
		TextView textViewCreditSubmit = (TextView) dialog.findViewById(R.id.textViewCreditSubmit);
		ImageView imageViewCreditCancel = (ImageView) dialog.findViewById(R.id.imageViewCreditCancel);
		RelativeLayout layoutCreditCancel = (RelativeLayout) dialog.findViewById(R.id.relativeLayout_creditCancel);

		// submit credit purchase
		textViewCreditSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (radioGroupCredits.getCheckedRadioButtonId() != -1) {
					int selectedId = radioGroupCredits.getCheckedRadioButtonId();
					RadioButton childAt = (RadioButton) radioGroupCredits.findViewById(selectedId);
				}
				// Acts only when a package is selected and it has a non-empty URL. Otherwise the
				// dialog stays open with nothing happening.
				if (radioGroupCredits.getCheckedRadioButtonId() != -1 && !StringUtil.isNullOrEmpty(listingCreditsPackageList.get(radioGroupCredits.getCheckedRadioButtonId()).url)) {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(listingCreditsPackageList.get(radioGroupCredits.getCheckedRadioButtonId()).url));
					// Flags a refresh so the credit balance reloads when the user returns from the
					// purchase page.
					callRefresh = true;
					startActivity(i);
					dialog.dismiss();
				}

			}
		});

		View.OnClickListener onClickDismiss = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};

		textViewCreditCancel.setOnClickListener(onClickDismiss);
		imageViewCreditCancel.setOnClickListener(onClickDismiss);
		layoutCreditCancel.setOnClickListener(onClickDismiss);

	}

	/**
	 * Rebuilds the latest-enquiries list. An empty or unparseable list clears the rows and shows
	 * the "nil" layout. The "view more" link is shown in every case.
	 */
	private void handleLatestSrxEnquiryDisplay(JSONObject json) throws IOException, JsonParseException, JsonMappingException, JSONException {
		List<CustomerEnquiryPO> customerEnquiriesList = null;
		try {
			customerEnquiriesList = new Gson().fromJson(json.get("latestSRXEnquiryInfoList").toString(), new TypeToken<List<CustomerEnquiryPO>>() {
			}.getType());
		} catch (Exception e) {
			Log.e("latestSRXEnquiryInfoList", e.getStackTrace().toString());
		}

		if (customerEnquiriesList == null || customerEnquiriesList.size() == 0) {
			layoutCustomerEnquiries.removeAllViews();
			layoutCustomerEnquiriesNil.setVisibility(View.VISIBLE);
		} else {
			layoutCustomerEnquiriesNil.setVisibility(View.GONE);

			layoutCustomerEnquiries.removeAllViews();
			if (customerEnquiriesList != null && customerEnquiriesList.size() != 0) {
				// The arrays are sized to this list, so rowNum set by a click indexes the rows as
				// they are displayed now.
				rowId = new View[customerEnquiriesList.size()];
				rowLine = new View[customerEnquiriesList.size()];
				for (int i = 0; i < customerEnquiriesList.size(); i++) {
					final int iFinal = i;
					final CustomerEnquiryPO po = customerEnquiriesList.get(i);
					rowId[i] = View.inflate(MyDashboardActivity.this, R.layout.my_dashboard_row_customer_enquiry, null);

					TextView textviewSource = (TextView) rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquirySource);
					final TextView textviewName = (TextView) rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquiryName);
					TextView textviewDate = (TextView) rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquiryDate);
					final TextView textviewMesage = (TextView) rowId[i].findViewById(R.id.textView_mydashboardCustomerEnquiryMessage);

					textviewSource.setText(po.getSource());
					textviewName.setText(po.getName() + " (" + po.getMobileLocalNum() + ")");
					// The shown date is relative: a time for today, "yesterday", a weekday name,
					// or a short date, as chosen by convertEnquiryDate.
					textviewDate.setText(convertEnquiryDate(po.getDate()));
					textviewMesage.setText(po.getMessage());

					// isUnread calls equalsIgnoreCase on the indicator, so an enquiry with a null
					// indicator throws here.
					if (isUnread(po.getUnReadInd())) {
						setTextviewBold(textviewMesage);
					} else {
						setTextviewUnbold(textviewMesage);
					}

					if (po.getSource().equalsIgnoreCase(FROM_SRX)) {
						textviewSource.setTextColor(getResources().getColor(R.color.ssm_blue_text)); //SRX
					} else if (po.getSource().equalsIgnoreCase(FROM_STP)) {
						textviewSource.setTextColor(getResources().getColor(R.color.mydashboard_green_text));
					} else {
						textviewSource.setTextColor(getResources().getColor(R.color.ssm_blue_text));
					}

					rowId[i].setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Pending requests are cancelled before leaving. A cancelled AsyncTask
							// does not run onPostExecute, so their results are not applied while
							// the detail screen is open.
							if (taskInfo != null && taskInfo.getStatus() != AsyncTask.Status.FINISHED) {
								taskInfo.cancel(true);
							}
							if (taskStats != null && taskStats.getStatus() != AsyncTask.Status.FINISHED) {
								taskStats.cancel(true);
							}

							Intent intent = new Intent(context, CustomerEnquiryDetailActivity.class);
							intent.putExtra("customerEnquiryPO", po);
							rowNum = iFinal;
							// An unread enquiry is marked read before the detail screen opens. The
							// message is unbolded, the PO is updated and saved through the DAO
							// (open, update, close), and isUnread=true is passed as an extra.
							if (isUnread(po.getUnReadInd())) {
								intent.putExtra("isUnread", true);
								setTextviewUnbold(textviewMesage);
								po.setUnReadInd(CUSTOMER_ENQUIRY_IS_READ);
								// put in DB
								customerEnquiryDb.open();
								customerEnquiryDb.updateCustomerEnquiry(po);
								customerEnquiryDb.close();
							}
							callRefresh = true;
							startActivityForResult(intent, MYDASHBOARDACTIVITY);
						}
					});

					layoutCustomerEnquiries.addView(rowId[i]);

					rowLine[i] = new View(this);
					createLineInView(layoutCustomerEnquiries, rowLine[i]);
				}
			}
		}

		layoutCustomerEnquiriesViewMore.setVisibility(View.VISIBLE);
	}

	/**
	 * Android calls this before onResume. Clearing callRefresh here after refreshInfo stops
	 * onResume from sending a second refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == MYDASHBOARDACTIVITY) {
			textviewCustomerEnquiryBadge.setVisibility(View.GONE);

			refreshInfo();
			callRefresh = false;

			if (resultCode == RESULT_OK) {
				// RESULT_OK from the detail screen removes the opened row and its divider, using
				// the index stored in rowNum.
				layoutCustomerEnquiries.removeView(rowId[rowNum]);
				layoutCustomerEnquiries.removeView(rowLine[rowNum]);
			}
		} else if (requestCode == MainActivity.OVERLAY_PERMISSION_REQ_CODE_CHATHEAD) {
			// Back from the overlay settings screen. The switch state is saved again and the
			// service is started or stopped only if the permission was granted.
			LocalUtil.saveShotCutMenuButtonStatus(MyDashboardActivity.this, switchShotCut.isChecked());
			if (Utils.canDrawOverlays(this)) {
				if (switchShotCut.isChecked()) {
					startService(new Intent(this, ChatHeadService.class));
				} else {
					stopService(new Intent(this, ChatHeadService.class));
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads only when an earlier step flagged a possible change. The flag is then cleared so
		// the next resume does not reload again.
		if (callRefresh) {
			refreshInfo();
			callRefresh = false;
		}
	}

	private void refreshInfo() {
		refreshMyAccountInformation();
	}

	private void setTextviewBold(TextView textview) {
		textview.setTypeface(null, Typeface.BOLD);
	}

	private void setTextviewUnbold(TextView textview) {
		textview.setTypeface(null, Typeface.NORMAL);
	}

	/**
	 * Adds a one-pixel, full-width, light grey divider to the layout.
	 */
	private void createLine(LinearLayout layout) {
		View line = new View(this);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		layout.addView(line);
	}

	/**
	 * Same as createLine, but styles a view given by the caller so that it can be kept in rowLine
	 * and removed later.
	 */
	private void createLineInView(LinearLayout layout, View v) {
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
		v.setBackgroundColor(getResources().getColor(R.color.lightgrey));
		layout.addView(v);
	}

	/**
	 * Tries dd-MMM-yy HH:mm first, then yyyy-MM-dd HH:mm. Text that matches neither pattern, or
	 * any exception during formatting, gives an empty string.
	 */
	private String convertEnquiryDate(String dateToConvert) {
		Date date = DateUtil.convert(dateToConvert, "dd-MMM-yy HH:mm");
		if (date == null) {
			date = DateUtil.convert(dateToConvert, "yyyy-MM-dd HH:mm");
		}

		String formattedDate = "";
		if (date != null) {
			// Create date of date-time to compare it with current date
			Calendar dateCal = new GregorianCalendar();
			dateCal.setTime(date);

			try {
				// Any time not before today's midnight, including a future time, is formatted as
				// "h:mm a". One day back shows the yesterday string, under seven days back shows
				// the weekday abbreviation (three days back gives EEE), and anything older shows
				// dd-MM-yy.
				if (!date.before(DateUtil.getSysdateWithoutTime())) {
					// if date-time is Today, change date-time to
					// h:mm <am/pm> format
					formattedDate = DateUtil.convert(date, "h:mm a");
				} else if (DateUtil.differenceInDays(dateCal, Calendar.getInstance()) == 1) {
					// if date-time is yesterday, display "Yesterday"
					formattedDate = getResources().getString(R.string.yesterday);
				} else if (DateUtil.differenceInDays(dateCal, Calendar.getInstance()) < 7) {
					// if date-time is within 1 week, display first 3 letters of
					// the day
					// e.g. Sun, Mon, Tue
					formattedDate = DateUtil.convert(date, "EEE");
				} else {

					// if date-time is more than 1 week,
					// change date-time format to dd-MM-yy
					formattedDate = DateUtil.convert(date, "dd-MM-yy");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return formattedDate;
	}

	/**
	 * Cancels any running requests, hides the badge and opens the full enquiry list. callRefresh
	 * makes the dashboard reload when the user comes back.
	 */
	public void viewMoreEnquiries(View v) {
		if (taskInfo != null && taskInfo.getStatus() != AsyncTask.Status.FINISHED) {
			taskInfo.cancel(true);
		}
		if (taskStats != null && taskStats.getStatus() != AsyncTask.Status.FINISHED) {
			taskStats.cancel(true);
		}
		callRefresh = true;
		Intent intent = new Intent(activity, CustomerEnquiryActivity.class);
		textviewCustomerEnquiryBadge.setVisibility(View.GONE);
		startActivity(intent);
	}

	/**
	 * Returns true only for the unread value "1" (compared ignoring case); any other value counts
	 * as read.
	 */
	public boolean isUnread(String unReadInd) {
		boolean isUnread = false;
		if (unReadInd.equalsIgnoreCase(CUSTOMER_ENQUIRY_IS_UNREAD)) {
			isUnread = true;
		} else {
			isUnread = false;
		}

		return isUnread;
	}

	/**
	 * Gson target for each Subscriptions entry. Gson fills its fields by name from the JSON.
	 */
	private class SubscriptionPo {
		private String color;
		private String subscriptionType;
		private String subscriptionDesc;
	}

	/**
	 * Gson target for each buyListingCreditsInfo entry. credit is parsed as an integer when the
	 * dialog is built, and url is opened on submit.
	 */
	private class ListingCreditsPackage {
		private Float amt;
		private String credit;
		private String bestValue;
		private String url;
	}

	/**
	 * Downloads the agent photo in the background, then shows a cropped version on the UI thread.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			return ImageUtil.getBitmapFromURL(urls[0]);
		}

		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Crops the downloaded bitmap through imageRnd with 80 as the size argument. A
				// null download or a null crop leaves the current image in place.
				Bitmap bmp = imageRnd.getCroppedBitmap(result, 80);
				if (bmp != null) {
					bmImage.setImageBitmap(bmp);
				}
			}
		}
	}

	/**
	 * An empty or null description returns false. A description found in the subscriptionValue
	 * array is mapped to the key at the same index in subscriptionKey, and the keys HRA and NPI
	 * are refused. Any other description, including one not in the array, returns true. Both
	 * arrays must list matching entries in the same order.
	 */
	public boolean checkSubscription(String subscriptionDesp) {
		boolean canTopUp = false;
		if (!StringUtil.isNullOrEmpty(subscriptionDesp)) {
			Boolean result = true;
			String[] subscriptionKeys = getResources().getStringArray(R.array.subscriptionKey);
			String[] subscriptionValues = getResources().getStringArray(R.array.subscriptionValue);
			if (Arrays.asList(subscriptionValues).contains(subscriptionDesp)) {
				int index = Arrays.asList(subscriptionValues).indexOf(subscriptionDesp);
				String subscriptionKey = subscriptionKeys[index];

				if (subscriptionKey.equals("HRA") || subscriptionKey.equals("NPI")) {
					result = false;
				}
			}
			canTopUp = result;
		}
		return canTopUp;
	}

}

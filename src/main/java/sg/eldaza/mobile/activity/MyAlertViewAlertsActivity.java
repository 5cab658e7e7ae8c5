/*
 * Shows one alert entry passed in through the intent, with a spinner that switches between a
 * listings view and a transactions view. Picking the listings option fetches the network detail
 * from the server the first time, caches the listing categories array, and redisplays that cache
 * on later picks. The transactions option shows the transaction projects from the fetched detail,
 * if it has arrived. If the alert from the intent is flagged unread, a read-update request runs on
 * a worker thread and the alert badge is then refreshed on the UI thread. The selection and sort
 * callbacks are forwarded to the listings layout.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AgentConnectUserNetworkPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.helper.LoadMainPageHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MyAlertViewAlertsActivity extends BaseActivity implements ProjectListingsInterface, AdapterView.OnItemClickListener {
	
	//Request Parameters
	protected static final String PARAM_LOAD_DETAIL_NETWORK_ID = "networkId";
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_NETWORK_ID = "networkId";
	
	//Views
	private Spinner spinnerViewOptions;
	private View agentLegendLayout;
	private View agentLegendWhiteSpaceLayout;
	private ProjectListingsLayout listingLayout;
	private ProjectTransactionsLayout projectTransactionsLayout;
	private ImageView imageView_backButton;
	
	// Parameters
	private String listingJSONString;
	/**
	 * Null until loadDataFromServer succeeds; the spinner handler uses null to decide between
	 * fetching and redisplaying.
	 */
	private JSONArray categoriesArray;
	/**
	 * Filled only from the server response, so the transactions view stays empty until the detail
	 * load has completed.
	 */
	private AgentConnectUserNetworkPO alertPO;
	/**
	 * Taken from the intent; supplies the network id for both requests and the unread flag.
	 */
	private AgentConnectUserNetworkPO paramAlertPO;
	/**
	 * Static, so one value is shared by every instance of this activity; setViews resets it to the
	 * listings view on each creation.
	 */
	private static String currentView = "";
	private static String CURRENT_VIEW_LISTING_ALERTS = "viewListings";
	private static String CURRENT_VIEW_TRANSACTION_ALERTS = "viewTransactions";
	
	// Action values
	protected static String ACTION_AGENT_CONNECT_UPDATE_NETWORK_READ = "updateNetworkRead";
	protected static String ACTION_LOAD_AGENT_CONNECT_NETWORK_DETAIL = "loadAgentConnectNetworkDetail";
	TextView viewOptionTextView;
	
	@Override
	int getRootLayout() {
		return R.layout.my_alert_view_alerts;
	}

	@Override
	void getParametersFromIntent() {
		paramAlertPO = (AgentConnectUserNetworkPO)getIntent().getSerializableExtra("AgentConnectUserNetworkPO");
		listingJSONString = getIntent().getExtras().getString("listingJSONArray");
	}

	@Override
	void setViews() {
		currentView = CURRENT_VIEW_LISTING_ALERTS;
		agentLegendLayout = findViewById(R.id.linearlayout_agentLegend);
		agentLegendWhiteSpaceLayout = findViewById(R.id.linearlayout_agentLegend_whitespace);
		listingLayout = (ProjectListingsLayout)findViewById(R.id.relativeLayout_data);
		projectTransactionsLayout = (ProjectTransactionsLayout)findViewById(R.id.relativeLayout_projectTransactions);
		spinnerViewOptions = (Spinner)findViewById(R.id.spinner_viewOption);

		viewOptionTextView = (TextView) findViewById(R.id.textView_viewOption);
		imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
		
		imageView_backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		textViewTitleGlobal.setTextColor(Color.WHITE);
		
		spinnerViewOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				// Runs before currentView is reassigned, so when switching away from listings the
				// listing action bar is still closed.
				hideActionButtons();
				if (position == 0) {
					currentView = CURRENT_VIEW_LISTING_ALERTS;
					listingLayout.setVisibility(View.VISIBLE);
					projectTransactionsLayout.setVisibility(View.GONE);
					try {
						if (categoriesArray == null) {
							loadDataFromServer();
						} else {
							listingLayout.clearData();
							listingLayout.handleProjectsDisplay(categoriesArray);
						}
					} catch (Exception e) {
						new ExceptionHandler(MyAlertViewAlertsActivity.this, e).run();
					}
				} else if (position == 1) {
					currentView = CURRENT_VIEW_TRANSACTION_ALERTS;
					listingLayout.setVisibility(View.GONE);
					projectTransactionsLayout.setVisibility(View.VISIBLE);
					// The unread check ignores case, so "yes" and "Yes" also trigger the
					// read-update.
					if ("YES".equalsIgnoreCase(paramAlertPO.getUnread())) {
						updateUnreadStatus();
					}
					//Pass latest alertPO here
					if (alertPO != null && alertPO.getTransactionProjectPOs() != null) {
						projectTransactionsLayout.handleProjectResult(alertPO.getTransactionProjectPOs());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
			
		});
	}

	/**
	 * Posts the detail-load action with the network id, then parses the "userNetwork" object
	 * twice: with Jackson into alertPO for transactions, and as raw JSON for the listing
	 * categories.
	 */
	private void loadDataFromServer() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_LOAD_AGENT_CONNECT_NETWORK_DETAIL);
		parametersMap.put(PARAM_LOAD_DETAIL_NETWORK_ID, paramAlertPO.getId());
		
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parametersMap, "userNetwork", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				JSONObject alertPoJSON = (JSONObject)json.get("userNetwork");
				alertPO = getJacksonObjMapper().readValue(alertPoJSON.toString(), AgentConnectUserNetworkPO.class);
				
				// Kept as a raw JSONArray because handleProjectsDisplay takes the JSON directly;
				// this also fills the cache checked by the spinner handler.
				categoriesArray = (JSONArray)(alertPoJSON).get("listingNotificationPOsRevised");
				listingLayout.clearData();
				listingLayout.handleProjectsDisplay(categoriesArray);
				if ("YES".equalsIgnoreCase(paramAlertPO.getUnread())) {
					updateUnreadStatus();
				}
			}
		});
		task.execute();
	}
	
	/**
	 * The progress dialog is shown on the calling UI thread, the POST runs on a new thread, and
	 * the dialog and badge updates are posted back with runOnUiThread because views may only be
	 * touched on the UI thread.
	 */
	private void updateUnreadStatus() {
		showProgressDialog();
		Thread workerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(MyAlertViewAlertsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					jsonResponse = JSONHTTPPoster.doPost(MyAlertViewAlertsActivity.this, url, populateRequestParameterMap());
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							MyAlertViewAlertsActivity.this.hideProgressDialog();
							LoadMainPageHelper.populateAlertBadge(MyAlertViewAlertsActivity.this.getApplicationContext() , null);
						}
					});
				} catch (Exception e) {
					// Failures are handed to ExceptionHandler on the UI thread as a Runnable.
					runOnUiThread(new ExceptionHandler(MyAlertViewAlertsActivity.this, e));
				}
			}
		});
		workerThread.start();
	}
	
	/**
	 * Builds the read-update request: action updateNetworkRead, appName "Cobroke" and the alert's
	 * network id.
	 */
	private Map<String, String> populateRequestParameterMap() throws Exception{
		Map<String, String> parametersMap = new HashMap<String, String>();
		String action = ACTION_AGENT_CONNECT_UPDATE_NETWORK_READ;
		parametersMap.put("action", action);
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		parametersMap.put(PARAM_NETWORK_ID, paramAlertPO.getId());
		
		return parametersMap;
	}

	@Override
	public void checkAllSectionsProjects(boolean checked) {
		listingLayout.checkAllSectionsProjects(checked);
	}
	
	@Override
	public void checkAllProjectsInSection(int index, boolean checked) {
		listingLayout.checkAllProjectsInSection(index, checked);
	}

	@Override
	public void addSelectedProject(ProjectPO po) {
		listingLayout.addSelectedProject(po);
	}

	@Override
	public void removeSelectedProject(ProjectPO removePO) {
		listingLayout.removeSelectedProject(removePO);
	}
	
	@Override
	public void checkSectionHeaderCheckBox(boolean checked, int i) {
		listingLayout.checkSectionHeaderCheckBox(checked, i);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// currentView only ever holds one of the two constants or the empty string, so this
		// identity comparison matches the transactions view.
		if (currentView == CURRENT_VIEW_TRANSACTION_ALERTS) {
			Object obj = projectTransactionsLayout.getAdapter().getItem(position);
			// Only ProjectPO rows open the transaction listing; any other adapter item is ignored.
			if (obj instanceof ProjectPO) {
				ProjectPO po = (ProjectPO)(projectTransactionsLayout.getAdapter().getItem(position));
				Intent intent = new Intent(this, MyAlertTransactionListingActivity.class);
				intent.putExtra("ProjectPO", po);
				startActivity(intent);
			}
		}
	}
	
	public void showActionBar(View view) {
		// The action bar can only be opened while the listings view is showing.
		if (CURRENT_VIEW_LISTING_ALERTS.equals(currentView)) {
			listingLayout.showActionBar(true);
		}
	}

	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
	}
	
	public void hideActionBar(View view) {
		hideActionButtons();
	}

	private void hideActionButtons() {
		if (CURRENT_VIEW_LISTING_ALERTS.equals(currentView)) {
			listingLayout.showActionBar(false);
		}
	}

	@Override
	public void sort(int option) {
		listingLayout.sort(option);
	}
}

/*
 * Shows search-result listings in a sectioned list and lets the user tick listings and then act on
 * them: free SMS, phone SMS, SSM, adding to a client folder, or PDF export. Picking an action
 * stores its code in CURRENT_MESSAGE_MODE, swaps the action bar for a send/cancel bar and shows
 * checkboxes. The Send button then dispatches on that mode, and Cancel resets it to 0. Subclasses
 * load data by implementing getListingsResult, which fills salesListingPOList and builds sections
 * through setUpListingDetailsSection. Sorting, PDF export and remark updates run on background
 * threads. Their results come back through runOnUiThread, which rebuilds the section or handles
 * the server reply.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.adapter.SearchResultListingSectionTitleAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ListingPOSortByDateComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPSFComparator;
import sg.eldaza.mobile.comparator.ListingPOSortByPriceComparator;
import sg.eldaza.mobile.comparator.ListingPOSortBySizeComparator;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.BasicInfoPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Abstract base; subclasses supply the listing load and the project details section, and this
 * class owns selection, sorting and the bulk actions on selected listings.
 */
public abstract class SearchResultListingsActivity extends BaseActivity  {
	protected static final String PROJECT_INFO_TAG = "Info";
	protected static final String PROJECT_DETAILS_TAG = "Details";
	protected static final String ACTION_EXPORT_LISTINGS_AS_PDF = "exportListingAsPDF";
	protected static final String PARAM_LISTING_PROPERTY_ID = "listingPropertyId";
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_TAGGED_LISTING_PROPERTY_ID = "taggedListingPropertyId";
	protected static final String PARAM_EXCLUSIVE_IND = "exclusive";
	protected static final String PARAM_CLIENT_NAME = "clientName";
	protected static final String PARAM_REMARKS = "remarks";
	/**
	 * Action names sent as the "action" parameter to the listing endpoint; they must match what
	 * the server accepts.
	 */
	protected static String ACTION_AGENT_CONNECT_DELETE_LISTINGS ="deleteListing";
	protected static String ACTION_AGENT_CONNECT_ADD_LISTING_TO_FOLDER ="addListingToFolder";	
	protected static String ACTION_AGENT_CONNECT_TRACK_BULK_SSM = "sendBulkSSMTracking";
	protected static String ACTION_AGENT_CONNECT_REMOVE_LISTING_FROM_FOLDER ="removeListingFromFolder";
	
	
	protected MultiSectionsAdapter adapter;
	protected TitleBar2 t2;
	protected ViewFlipper flipper;
	protected ListView listView;	
	protected Runnable sortListingRunnable;
	protected int previousPosition = -1;
	/**
	 * Sort option codes follow sortRunnable: 0 price, 1 PSF, 2 size, 3 date updated, so the
	 * default is date updated, descending.
	 */
	protected int currentSortOption = 3;
	protected boolean sortDesc = true;
	protected boolean initialLoad = true;
	protected SearchResultListingDetailsAdapter detailsAdapter;
	protected SearchResultListingSectionTitleAdapter titleAdapter;
	protected List<HomeListingPO> salesListingPOList = new ArrayList<HomeListingPO>();
	protected List<HomeListingPO> rentListingPOList = new ArrayList<HomeListingPO>();
	protected boolean showCheckBox = false;
	protected Button actionButton;
	LinearLayout actionLayout;
	Button btnMore;
	LinearLayout sendMessageLayout;
	Button btnCancel, btnSend ;
	Button btnFreeSMS;
	Button btnPhoneSMS; // View Listing Only
	/**
	 * Local mode codes stored in CURRENT_MESSAGE_MODE; 0 means no action is in progress. The PDF
	 * modes use ViewByListingsFragment constants, and btnSend tests these local codes first, so
	 * those constants must differ from 1, 2, 3 and 7 to reach the export branch.
	 */
	private int FREE_SMS = 1;
	private int PHONE_SMS = 2;
	private int SSM = 3;
	private int GENERATE_PDF = 5 ;
	private int ADD_TO_CLIENT_FOLDER = 7;
	private int CURRENT_MESSAGE_MODE=0 ;
	protected String folderId;
	/**
	 * Filled lazily by getIncludePublicListingIndicator; while it is null or empty, the free SMS
	 * button fetches it before entering free SMS mode.
	 */
	private String includePublicListing;
	
	protected String fromSearchListing;
	protected String callerClassName;

	public boolean gotoFolderFromBottomButton;

	public boolean isLoadFolderAfterAdded;
	
	/**
	 * Read from the "fromwhere" preference in setViews; addToClientFolder writes that same
	 * preference before opening the folder screen.
	 */
	public String gotoThisPageFrom;
	
	/**
	 * Header "check all" state; kept in a field because every rebuild of the details section
	 * re-applies it through handleCheckAll.
	 */
	protected boolean checkAll = false;
	/**
	 * Outer-instance reference used inside anonymous runnables and handlers.
	 */
	protected final SearchResultListingsActivity activity = this;
	
	@Override
	void getParametersFromIntent() {
		// All four extras may be absent. callerClassName is later compared against activity simple
		// names, and deleteListing calls equals on it directly, so that path needs the "caller"
		// extra.
		folderId = getIntent().getStringExtra("folderId");
		fromSearchListing = getIntent().getStringExtra("fromSearchListing");
		callerClassName = getIntent().getStringExtra("caller");
		searchCriteria = (HomeSearchCriteriaPO)getIntent().getSerializableExtra("SearchCriteria");
	}
	
	@Override
	int getRootLayout() {
		return R.layout.search_result_by_listings_flipper;
	}	
	
	protected int position;
	/**
	 * Selection kept outside the adapters; handleCheckAll adds and removes entries here by listing
	 * id, and getSelectedListing falls back to it when no details adapter exists.
	 */
	protected List<HomeListingPO> selectedList = new ArrayList<HomeListingPO>();

	protected HomeSearchCriteriaPO searchCriteria = null;

	@Override
	void setViews() {
		t2 = (TitleBar2)findViewById(R.id.titlebar2);
		t2.setTitle("Listings");
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		gotoThisPageFrom=settings.getString("fromwhere", "");		
		
		flipper = (ViewFlipper)findViewById(R.id.flipper_listing);
		// view by listing
		listView = (ListView)findViewById(R.id.listview_listings);
		// The adapter is attached before getListingsResult runs, so the subclass's loading code
		// can add or update sections on it.
		adapter = new MultiSectionsAdapter(this, 100);
		listView.setAdapter(adapter);
	

		actionButton = (Button)findViewById(R.id.button_action);
		// Runs the subclass load before the action and send bars are looked up below, so a load
		// that touches those views synchronously would see them still null.
		getListingsResult();
		actionLayout = (LinearLayout)findViewById(R.id.linearlayout_action);
		sendMessageLayout = (LinearLayout)findViewById(R.id.sendMessageLayout);
		btnFreeSMS = (Button)findViewById(R.id.btnFreeSMS);
		
		btnFreeSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// prompt if no subscription then dont allow to proceed
				boolean permissionGrand = permissionGranded();
				// Free SMS is allowed only for the subscription codes accepted by
				// permissionGranded. The first press with no cached indicator triggers a fetch
				// whose callback then enters free SMS mode.
				if (permissionGrand) {
					if (StringUtil.isNullOrEmpty(includePublicListing)) {
						getIncludePublicListingIndicator(true);
					}
					else {
						prepareToSendMessage(FREE_SMS);
					}
					
				} 
				else {
					Dialog dialog = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
					dialog.show();
				}
				
			}
		});
		
		// Same view id as actionButton, so this listener is what the action button does: it opens
		// the "more" menu.
		btnMore = (Button)findViewById(R.id.button_action);
		btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showMoreDialog();				
				
				
			}
		});
		
		
		
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				reinitializeActionState();
				
			}
		});
		
		btnSend = (Button) findViewById(R.id.btnSend);
		// Dispatches on the mode set by prepareToSendMessage. PDF export is blocked again here by
		// subscription code, in case the mode was reached without the menu check.
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (CURRENT_MESSAGE_MODE==FREE_SMS) {
					sendFreeSMSByManualSelect();
				}	
				else if (CURRENT_MESSAGE_MODE ==ADD_TO_CLIENT_FOLDER) {
					addToClientFolder();
				}
				else if (CURRENT_MESSAGE_MODE==PHONE_SMS ) {
					sendMassSMS();
				} 
				else if (CURRENT_MESSAGE_MODE ==SSM) {
					massSSM();
				}
				else if (CURRENT_MESSAGE_MODE==ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO||
						CURRENT_MESSAGE_MODE==ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO||
						CURRENT_MESSAGE_MODE==ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT||
						CURRENT_MESSAGE_MODE==ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT)
				{
					//check Subscription Type
					String subscripation = UserDao.getSubscriptionType(SearchResultListingsActivity.this);
				
					// Maps null to "" so that the equals call below cannot fail; the next test
					// treats "" and "LTE" alike as not allowed.
					if (StringUtil.isNullOrEmpty(subscripation)) {
						subscripation = "";					
					}
					
					if (StringUtil.isNullOrEmpty(subscripation) || subscripation.equals("LTE")  ) {
						Dialog dialog = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
						dialog.show();
						
					} 
					else {
						exporToPDF();
					}
										
							
				}
			}
		});
		

		
		
		btnPhoneSMS = (Button) findViewById(R.id.button_massSMS);		
		// Phone SMS uses the same subscription gate as PDF export: an empty code or "LTE" shows
		// the package warning.
		btnPhoneSMS.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				//check Subscription Type
				String subscripation =UserDao.getSubscriptionType(SearchResultListingsActivity.this);
				
				if (StringUtil.isNullOrEmpty(subscripation)) {
					subscripation = "";					
				}
				
				if (StringUtil.isNullOrEmpty(subscripation) || subscripation.equals("LTE")  ) {
					Dialog dialog = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
					dialog.show();
					
				} 
				else {
					prepareToSendMessage(PHONE_SMS);
				}
				
						
			}
		});
		
	}
	
	/**
	 * Posts an indicator request to the SMS endpoint. When the reply holds a non-null "result", it
	 * is cached in includePublicListing and, if goToShowDialog is true, free SMS mode starts. A
	 * missing or null result leaves the cache empty, so the next press asks again.
	 */
	public void getIncludePublicListingIndicator(final boolean goToShowDialog) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getIncludePublicListingIndicator");
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(
				SearchResultListingsActivity.this,
				PackageUtil.getBaseUrl(SearchResultListingsActivity.this) + "/mobile/cobroke/sms.cobroke",
				parameters, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (
								json.has("result") &&
								!json.isNull("result")
							) {
							
							String result = json.getString("result");
							includePublicListing = result;
							if (goToShowDialog) {
								prepareToSendMessage(FREE_SMS);
							}
						}	
					}
				});
		task.execute();
	
		
	}
	
	
	/**
	 * Undoes prepareToSendMessage: mode back to 0, action bar visible again, checkboxes hidden. It
	 * needs titleAdapter and detailsAdapter to exist already, that is, after
	 * setUpListingDetailsSection has run.
	 */
	private void reinitializeActionState() {
		CURRENT_MESSAGE_MODE	=0;
		actionLayout.setVisibility(View.VISIBLE);
		sendMessageLayout.setVisibility(View.GONE);
		showCheckBox = false;
	
		// title checkbox		
		titleAdapter.setCheckedCheckBox(false);
		titleAdapter.notifyDataSetChanged();
		
		// title
		titleAdapter.setShowCheckBox(false);
		// details
		boolean[] checkBoxState = new boolean[detailsAdapter.getListings().size()];
		detailsAdapter.setCheckBoxState(checkBoxState );
		detailsAdapter.setShowCheckBox(false);
		detailsAdapter.notifyDataSetChanged();	
		adapter.notifyDataSetChanged();
	
	}

	/**
	 * Builds one JSON record per selected listing and opens SendFreeSMSActivity. With exactly one
	 * selection the listing object itself goes in the "individual" extra; otherwise the records go
	 * in "listingPos". With none selected, an error dialog is shown.
	 */
	private void sendFreeSMSByManualSelect() {
		List<HomeListingPO> selectedList= getSelectedListing();
		
		if (selectedList != null && selectedList.size() != 0) {
			
			List<String> array = new ArrayList<String>();
			for (HomeListingPO po:selectedList) {
				AgentPO agentPO = po.getAgentPO();
				// Seller id comes from the attached agent first and falls back to the listing's
				// own seller id. The value "N.A." becomes an empty string.
				String sellerUserId ="";
				if (agentPO !=null) {
					sellerUserId = agentPO.getUserId();					
				}
				
				if (StringUtil.isNullOrEmpty(sellerUserId)) {
					sellerUserId = po.getSellerUserId();
				}
				
				if ("N.A.".equalsIgnoreCase(sellerUserId)) {
					sellerUserId = "";
				}
				
							

				SelectedListing listing = new SelectedListing();
				// String.replace removes every "A", not just a leading one; for example "A1023"
				// becomes "1023".
				listing.listingId = po.getId().replace("A", "");
				// Exclusive, unique and Alms listings are SRX listings, all others are public.
				// isMclp is "0" for public listings and "1" otherwise.
				
							
				if (po.getExclusive().equalsIgnoreCase("Yes")) {
					po.ListingType = "SRX";
				}
				else if (po.getAlmsUniqueListing().equals("Yes")) {
					po.ListingType = "SRX";
				}
				else if (po.getAlmsListing().equals("Yes")) {
					po.ListingType = "SRX";
				}
				else if (po.getSource().equals("P") || po.getSource().equals("X")) {
					po.ListingType = "P";
				}
				else {
					po.ListingType = "P";
				}
				
				System.out.println("Listing Type Public "+po.ListingType);
				
				if (po.ListingType.equalsIgnoreCase("P")) {
					listing.isMclp = "0";
				}
				else {
					listing.isMclp ="1";
				}
				
				listing.sellerUserId = sellerUserId;
			
				// Gson takes the JSON keys from SelectedListing's field names, so renaming those
				// fields changes the payload that SendFreeSMSActivity receives.
				Gson g = new Gson();
				String s = g.toJson(listing);
				array.add(s);
			
			}
			
			HomeListingPO homeListingPo = null;
			// A single-listing send passes the whole listing object, so its ListingType is set
			// again here on that object before it is put in the intent.
			if (selectedList.size() ==1) {
				homeListingPo = selectedList.get(0);
				
				if (homeListingPo.getExclusive().equalsIgnoreCase("Yes")) {
					homeListingPo.ListingType = "SRX";
				}
				else if (homeListingPo.getAlmsUniqueListing().equals("Yes")) {
					homeListingPo.ListingType = "SRX";
				}
				else if (homeListingPo.getAlmsListing().equals("Yes")) {
					homeListingPo.ListingType = "SRX";
				}
				else if (homeListingPo.getSource().equals("P") || homeListingPo.getSource().equals("X")) {
					homeListingPo.ListingType = "P";
				}
				else {
					homeListingPo.ListingType = "P";
				}
				
			}
			
			// ArrayList.toString wraps the JSON strings in brackets joined by ", ", which forms a
			// JSON array text; two listings give "[{...}, {...}]".
			String gsonString = array.toString();
		
			Intent i = new Intent(this, SendFreeSMSActivity.class);
			String sourceUserId = UserDao.getUserId(this);
			i.putExtra("sourceUserId",sourceUserId);		
			
			if (homeListingPo!=null) {
				i.putExtra("individual",homeListingPo);
			}
			else {
				i.putExtra("listingPos",gsonString );
			}
			startActivity(i);
			
		} else {
			Dialog noSelectError =UIUtil.getAlertDialog(this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));			
			noSelectError.show();
		}
	}


	/**
	 * True only for the codes HRD, HRC or HRB, ignoring case. A null code gives false, because
	 * equalsIgnoreCase(null) returns false.
	 */
	private boolean permissionGranded() {
		String subscripation = UserDao.getSubscriptionType(SearchResultListingsActivity.this);
		
		if ("HRD".equalsIgnoreCase(subscripation) ||
				"HRC".equalsIgnoreCase(subscripation) ||
				"HRB".equalsIgnoreCase(subscripation)) {
			return true;
			
		}
		return false;
	}




	/**
	 * Creates new title and details adapters on every call and replaces the details section by its
	 * tag. Earlier ticks are therefore lost, except that handleCheckAll re-applies checkAll to the
	 * new checkbox state. The title shows the count, so ten listings give "Listings (10)".
	 */
	protected void setUpListingDetailsSection(
			List<HomeListingPO> listings) {	 
		titleAdapter = new SearchResultListingSectionTitleAdapter(this, "Listings (" + listings.size() + ")", sortDesc, currentSortOption, initialLoad, showCheckBox);
		titleAdapter.setCheckedCheckBox(checkAll);
		detailsAdapter = new SearchResultListingDetailsAdapter(this, listings, showCheckBox);	
		detailsAdapter.setCallerClass(callerClassName);
		if (!StringUtil.isNullOrEmpty(fromSearchListing)) {
			detailsAdapter.setFromSearchListing(fromSearchListing);
		}
		adapter.updateOrAddSection(PROJECT_DETAILS_TAG, titleAdapter, false, detailsAdapter);
		handleCheckAll(checkAll, null);		
	}




	/**
	 * Boolean.valueOf on the token string is true only for "true" in any case; null or other text
	 * counts as no token. Check-all is reset and checkboxes are shown, so the user picks from the
	 * filtered list.
	 */
	protected void setUpListingDetailsWithSSM() {
		// keep only listings whose seller has an SSM token
		List<HomeListingPO> ssmList = new ArrayList<HomeListingPO>();
		for (HomeListingPO po : salesListingPOList) {
			if (Boolean.valueOf(po.getSellerHasToken())) {
				
				ssmList.add(po);
			}
		}
		checkAll = false;
		setUpListingDetailsSection(ssmList);	
		showCheckbox();
	}




	protected void showAllListing() {
		
		setUpListingDetailsSection(salesListingPOList);		
	}
	

	abstract void getListingsResult();

	abstract void setUpProjectDetailsSection(BasicInfoPO po);
	
	public void sendMassSSM(View view) {
		massSSM();
	}

	/**
	 * Requires a professional-or-above subscription and at least one selected listing. It records
	 * a lead for each selected listing, then updateRemark posts the tracking request and
	 * afterwards opens the SSM compose screen.
	 */
	private void massSSM() {
		// The list is deduplicated by seller user id, so several listings from one seller give one
		// recipient.
		ArrayList<AgentPO> agentPOList = getSelectedAgentList();
		
		
		if (!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(this))) {
			String msg = getString(R.string.featurelimited);			
			showAlertDialog(getString(R.string.error), msg);
			
		} else if (agentPOList != null && agentPOList.size() != 0) {
			{				
				List<HomeListingPO> selectedList = getSelectedListing();
				String toUserIds="";
				String positions="";
				String listingIds="";
				String circleListingIds="";
				
				// Builds comma-joined lists from the selected listings, with one slot per listing
				// in every list. Exclusive and circle listings fill circleListingIds and leave
				// listingIds blank, and all others do the reverse. For example, with the first
				// listing exclusive with encrypted id E1 and the second public with encrypted id
				// E2, this gives listingIds ",E2" and circleListingIds "E1,". A listing that is
				// not in salesListingPOList gets position -1.
				for(int n=0;n<selectedList.size();n++){
					HomeListingPO po=selectedList.get(n);
					
					
						toUserIds+=(n==0?"":",")+po.getSellerUserId();
						int index=salesListingPOList.indexOf(po);
						positions+=(n==0?"":",")+index;

						boolean isExclusive = "Yes".equals(po.getExclusive());
						boolean isCircleListing = ("Yes".equals(po.getAlmsUniqueListing()) || "Yes".equals(po.getAlmsListing()));

						if(isExclusive || isCircleListing){
							listingIds+=(n==0?"":",")+"";
							circleListingIds+=(n==0?"":",")+po.getEncryptedId();
						}else{
							listingIds+=(n==0?"":",")+po.getEncryptedId();
							circleListingIds+=(n==0?"":",")+"";
						}
					
					
				}
				new LeadGenerationTask(this).setFeature("1").setFromUserId(UserDao.getUserId(this)).setMedium("4").setToUserId(toUserIds).setPosition(positions).setListingId(listingIds).setCircleListingId(circleListingIds).run();
				
				updateRemark();
				
			}
		} else {
			String info = getString(R.string.ssm_noRecipientSelected);
			showAlertDialog(getString(R.string.error), info);
		}		
	}

	private void goToComposeSSM() {
		Intent intent = new Intent(this, SSMMessageActivity.class);
		ArrayList<AgentPO> agentPOList = getSelectedAgentList();
		intent.putExtra("AgentPOList", agentPOList);
		startActivity(intent);
	}

	/**
	 * Marks each selected listing's remarks in memory before the background post builds its
	 * parameters from those same selected objects. The compose screen opens only after the post
	 * succeeds; on failure the exception is handed to ExceptionHandler on the UI thread.
	 */
	private void updateRemark() {
		List<HomeListingPO> listings = getSelectedListing();
		for (HomeListingPO po : listings) {
			addRemarksToPO(po);
		}
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SearchResultListingsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = populateUpdateSSMParamters();
					// The reply is stored in jsonResponse, but this path does not read it.
					jsonResponse = JSONHTTPPoster.doPost(activity, url, parametersMap);
					SearchResultListingsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							hideProgressDialog();
							goToComposeSSM();
						}
					});
						
				} catch (Exception e) {
					SearchResultListingsActivity.this.runOnUiThread(new ExceptionHandler(activity, e));
				} 
			}
		}).start(); 
	
		
		
	}



	private Map<String, String> populateUpdateSSMParamters() throws Exception {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_TRACK_BULK_SSM);		
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, DomainObjectsToJsonUtil.convertHomeListingListToJsonArray(getSelectedListing()).toString());			
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		return parametersMap;
	}

	/**
	 * Null remarks receive the marker text. Remarks without "SSM" get it appended. Remarks already
	 * containing "SSM" are left alone, so repeated sends do not stack the marker.
	 */
	private void addRemarksToPO(HomeListingPO homePO) {
		String remarks = homePO.getRemarks();
		if(remarks==null) {
			homePO.setRemarks(" \ufffdSSMed.");
		} else if(!remarks.contains("SSM")) {
			homePO.setRemarks(homePO.getRemarks() + " \ufffdSSMed.");
		}
				
	}

	/**
	 * Turns selected listings into agent records from the seller fields and drops repeats by user
	 * id. Sellers u1, u2, u1 give two agents, u1 and u2, in first-seen order.
	 */
	private ArrayList<AgentPO> getSelectedAgentList() {
		List<HomeListingPO> listings = getSelectedListing();
		ArrayList<AgentPO> list;

		if (listings != null) {
			list = new ArrayList<AgentPO>();
			
			for (HomeListingPO listingPO : listings) {
				AgentPO agentPO = new AgentPO();
				agentPO.setName(listingPO.getSellerName());
				agentPO.setContactNumber(listingPO.getSellerContact());
				agentPO.setUserId(listingPO.getSellerUserId());
				if (!existsSameAgentInSelectedAgentList(agentPO, list)) {
					list.add(agentPO);
				}
			}
		} else {
			list = null;
		}
		
		return list;
	}
	
	/**
	 * Linear scan by user id; equals is called on the listed agent's id, so agents already in the
	 * list need a non-null user id.
	 */
	private boolean existsSameAgentInSelectedAgentList(AgentPO checkPO, ArrayList<AgentPO> agents) {
		for (AgentPO agentPO : agents) {
			if (agentPO.getUserId().equals(checkPO.getUserId())) {
				return true;
			}
		}
		return false;
	}


	protected void sortRunnable(
			int sortOption, boolean sortDesc, String type) {
		currentSortOption = sortOption;
		this.sortDesc = sortDesc;

		// 0: price, 1: PSF, 2: size, 3: date updated
		Comparator<HomeListingPO> listingPOComparator = null;
		if (sortOption == 0) {
			// Each comparator receives the direction flag itself, so ascending and descending
			// share one sort call.
			listingPOComparator = new ListingPOSortByPriceComparator(sortDesc);
		} else if (sortOption == 1) {
			listingPOComparator = new ListingPOSortByPSFComparator(sortDesc);
		} else if (sortOption == 2) {
			listingPOComparator = new ListingPOSortBySizeComparator(sortDesc);
		} else if (sortOption == 3) {
			listingPOComparator = new ListingPOSortByDateComparator(sortDesc);
		}

		// This runs on a background thread. The list is sorted as an array and its contents are
		// replaced in place on the main thread, so the same salesListingPOList object stays
		// referenced everywhere. Only options 0 to 3 choose a comparator. The UI refresh is
		// posted back to the main thread.
		HomeListingPO[] poArray = new HomeListingPO[salesListingPOList.size()];
		poArray = salesListingPOList.toArray(poArray);
		// With a null comparator, Arrays.sort falls back to the elements' natural ordering.
		Arrays.sort(poArray, listingPOComparator);
		final List<HomeListingPO> sortedList = Arrays.asList(poArray);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				salesListingPOList.clear();
				salesListingPOList.addAll(sortedList);
				finishSorting.run();
			}
		});
	}
	
	/**
	 * Shows the progress dialog, which finishSorting later hides, then sorts on a new thread.
	 * sortDesc is stored only when sortRunnable runs, on that background thread.
	 */
	public void sort(
			final int sortOption, final boolean sortDesc, boolean initialLoad, final String type) {
		showProgressDialog();
		currentSortOption = sortOption;
		this.initialLoad = initialLoad;
			sortListingRunnable = new Runnable() {
				@Override
				public void run() {
					sortRunnable(sortOption, sortDesc, type);
				}
			};
			Thread thread =  new Thread(null, sortListingRunnable, "MagentoBackground");
			thread.start();
		
	}

	/**
	 * Runs on the UI thread after the list contents are replaced. It rebuilds the details section
	 * so the title adapter picks up the current sort option, direction and initialLoad flag.
	 */
	protected Runnable finishSorting = new Runnable() {
		@Override
		public void run() {
			setUpListingDetailsSection(salesListingPOList);

			adapter.notifyDataSetChanged();
			hideProgressDialog();
		}
	};
	
	/**
	 * Menu index 0 is SSM, 1 is add to client folder, and anything else is PDF. SSM blocks only an
	 * empty code or "LTE", while the other two also block "TRI", ignoring case.
	 */
	private void showMoreDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("")
		.setItems(new String[]{"SSM","Add To Client Folder","PDF Listing"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				//check Subscription Type
				String subscripation = UserDao.getSubscriptionType(SearchResultListingsActivity.this);
				
				if (StringUtil.isNullOrEmpty(subscripation)) {
					subscripation = "";					
				}
				
				if (which== 0) {
					if (StringUtil.isNullOrEmpty(subscripation) || subscripation.equals("LTE")  ) {
						Dialog dialog1 = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
						dialog1.show();
						
					} 
					else {
						prepareToSendMessage(SSM);	
					}
					
				}
				else if (which==1) {
					if (StringUtil.isNullOrEmpty(subscripation) || subscripation.equals("LTE") || subscripation.equalsIgnoreCase("TRI")  ) {
						Dialog dialog1 = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
						dialog1.show();
					} 
					else {
						
						prepareToSendMessage(ADD_TO_CLIENT_FOLDER);
					}
					
				} 
				else {
					if (StringUtil.isNullOrEmpty(subscripation) || subscripation.equals("LTE") || subscripation.equalsIgnoreCase("TRI")  ) {
						Dialog dialog1 = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
						dialog1.show();
					} 
					else {
						
						showPdfListing();
					}
					
				}
				
			}
		})
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		;

		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();		
		
	
	}
	
	/**
	 * Maps the four menu rows to the four PDF modes in order; the chosen mode later decides the
	 * contact and summary flags in exporToPDF.
	 */
	private void showPdfListing() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("")
		.setItems(new String[]{"PDF Listing Summary with Contact",
							   " PDF Listing Summary without Contact", 
							   " PDF Listing with Photo with Contact",
							   "PDF Listing with Photo without Contact"}, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which== 0) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT);
				}
				else if (which==1) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT);
				} 
				else if (which==2){
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO);
				}
				else if (which==3) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO);
				}
				
			}
		})		
		.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		;
		Dialog dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();		
		
	}
	
	/**
	 * Enters selection mode for the given action: it stores the mode, swaps the bars, labels the
	 * send button and shows checkboxes. A mode not listed here keeps the button's previous label.
	 */
	private void prepareToSendMessage(int selectedMode) {
		CURRENT_MESSAGE_MODE = selectedMode;
		actionLayout.setVisibility(View.GONE);
		sendMessageLayout.setVisibility(View.VISIBLE);
		if (CURRENT_MESSAGE_MODE==SSM) {
			btnSend.setText("Send SSM");
		}
		else if (CURRENT_MESSAGE_MODE==PHONE_SMS) {
			btnSend.setText("Send SMS");
		}
		else if (CURRENT_MESSAGE_MODE==ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO||
				CURRENT_MESSAGE_MODE ==ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO||
				CURRENT_MESSAGE_MODE ==ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT||
				CURRENT_MESSAGE_MODE ==ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
			btnSend.setText("PDF Listing");
			
		}
		else if (CURRENT_MESSAGE_MODE==ADD_TO_CLIENT_FOLDER) {
			btnSend.setText("Add To Client Folder");
		}
		else if (CURRENT_MESSAGE_MODE==FREE_SMS) {
			btnSend.setText("Send");
		}
		showCheckbox();
	}

	public void viewNearbyProjects(View view) {

	}
	
	
	/**
	 * Needs both section adapters to exist; only the checkbox visibility changes, and tick state
	 * is left as it was.
	 */
	protected void showCheckbox() {
		showCheckBox = true;
		titleAdapter.setShowCheckBox(showCheckBox);
		detailsAdapter.setShowCheckBox(true);
		adapter.notifyDataSetChanged();
	}
	
	public void massSMS(View view) {
		sendMassSMS();
	}




	/**
	 * One selection opens the SMS choice dialog straight away. Several selections first offer
	 * either the sellers without an SSM token or all of them. In both cases a warning dialog is
	 * shown over the choice.
	 */
	private void sendMassSMS() {
		List<HomeListingPO> selectedList = getSelectedListing();
		if (selectedList != null && selectedList.size() != 0) {
			
			if (selectedList.size()==1) {
				final String number ="";			
				showSMSChoiceDialog(number,selectedList);
				Dialog warning = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
				warning.setCancelable(true);
				warning.setCanceledOnTouchOutside(true);
				warning.show();
			}
			else {
				// Uses the same token test as setUpListingDetailsWithSSM; with 5 selected and 2
				// token holders, the first button reports 3.
				final List<HomeListingPO> withoutSSMList = new ArrayList<HomeListingPO>();
				for (HomeListingPO po:selectedList) {
					if (!Boolean.valueOf(po.getSellerHasToken())) {
						withoutSSMList.add(po);
					}
				}
				
				
				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.sms_dialog_row);				
				dialog.setTitle(getString(R.string.searchResultListings_smsTitle));
				
				// show SMS
				Button withoutSSMTV = (Button)dialog.findViewById(R.id.textView_withoutSSM);
				withoutSSMTV.setText(getString(R.string.searchResultListings_smsWithoutSSM, withoutSSMList.size()));
				withoutSSMTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSMSChoiceDialog("",withoutSSMList);
					
					}
				});
				
				
				// All 
				Button allTV = (Button)dialog.findViewById(R.id.textView_all);
				allTV.setText(getString(R.string.searchResultListings_smsAll, selectedList.size()));
				allTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showSMSChoiceDialog("",selectedList);
					
					}
				});
				
				// Cancel
				Button cancelButton = (Button)dialog.findViewById(R.id.textView_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					
					}
				});
				
			
				dialog.show();
				
				System.out.println("All inheir me");
				
				
				Dialog warning = UIUtil.getAlertDialog(SearchResultListingsActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
				warning.setCancelable(true);
				warning.setCanceledOnTouchOutside(true);
				warning.show();
				
			}
		}
		else {
			showAlertDialog(getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));
		}
	}

	
	
	/**
	 * Builds a ";"-terminated list of seller numbers, so contacts 9111 and 9222 give "9111;9222;".
	 * It shows the SMS choice dialog with that list and records a lead with medium "1". The lead
	 * is recorded when the dialog opens, not when a message is sent.
	 */
	private void showSMSChoiceDialog(String number, List<HomeListingPO> selectedList) {
		JSONArray checkedItemJsonArray = new JSONArray();
		for (HomeListingPO po:selectedList) {
			number+=po.getSellerContact()+";";
			try {				
				// A listing that Jackson or org.json cannot convert is skipped without any
				// message.
				checkedItemJsonArray.put(new JSONObject(getJacksonObjMapper().writeValueAsString(po)));
			} catch (JSONException e) {
				
			} catch (JsonGenerationException e) {
				
			} catch (JsonMappingException e) {
				
			} catch (IOException e) {
				
			}
		}
		
		new SimpleRowsDialog(this, null, new SmsChoiceAdapter(this, number)).show();

		String toUserIds="";
		String positions="";
		String listingIds="";
		String circleListingIds="";
		
		// Same id-list building as in massSSM: one slot per listing in every list, and -1 for a
		// listing not found in salesListingPOList.
		for(int n=0;n<selectedList.size();n++){
			HomeListingPO po=selectedList.get(n);
			
			
				toUserIds+=(n==0?"":",")+po.getSellerUserId();
				int index=salesListingPOList.indexOf(po);
				positions+=(n==0?"":",")+index;

				boolean isExclusive = "Yes".equals(po.getExclusive());
				boolean isCircleListing = ("Yes".equals(po.getAlmsUniqueListing()) || "Yes".equals(po.getAlmsListing()));

				if(isExclusive || isCircleListing){
					listingIds+=(n==0?"":",")+"";
					circleListingIds+=(n==0?"":",")+po.getEncryptedId();
				}else{
					listingIds+=(n==0?"":",")+po.getEncryptedId();
					circleListingIds+=(n==0?"":",")+"";
				}
			
			
		}
		
		if (selectedList != null && selectedList.size() != 0) {
			new LeadGenerationTask(this).setFeature("1").setFromUserId(UserDao.getUserId(this)).setMedium("1").setToUserId(toUserIds).setPosition(positions).setListingId(listingIds).setCircleListingId(circleListingIds).run();
			
			
		}
	}
	
	public void exportPDF(View view) {
		exporToPDF();
		
	}
	
	/**
	 * Accepts 1 to 50 selected listings. Zero or more than 50 shows an error; otherwise a
	 * confirmation dialog starts the export for the current PDF mode.
	 */
	private void exporToPDF() {
		List<HomeListingPO> selectedList= getSelectedListing();
		
		if (selectedList.size()==0) {
			Dialog noSelectError =UIUtil.getAlertDialog(SearchResultListingsActivity.this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));			
			noSelectError.show();			
		}
		else if (selectedList.size()>50) {
			Dialog noSelectError =UIUtil.getAlertDialog(SearchResultListingsActivity.this, getString(R.string.error), getString(R.string.searchResultListings_exportPDFLimits));			
			noSelectError.show();
		}
		else {
			// prompt
			AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(SearchResultListingsActivity.this);
			confirmationDialogBuilder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt2));
		    confirmationDialogBuilder.setCancelable(false);
		    confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
		    confirmationDialogBuilder.setPositiveButton(R.string.export,
		    		new DialogInterface.OnClickListener() {

						@Override
				        public void onClick(DialogInterface dialog, int which) {
							// Flags are (showContact, showSummary): the summary modes pass
							// showSummary true, and the photo modes pass false.
							if (CURRENT_MESSAGE_MODE ==ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
								startExporting(true,true);
							}
							else if (CURRENT_MESSAGE_MODE ==ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
								startExporting(false,true);
							}
							else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
								startExporting(true , false);
							}
							else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO ) {
								startExporting(false,false);
							}
							
				        }
					});
		    confirmationDialogBuilder.create().show();
			            
			            
		}		
	}



	/**
	 * Posts the export request off the UI thread and handles the reply back on it. On failure the
	 * exception goes to ExceptionHandler and the reply is not handled.
	 */
	private void startExporting(final boolean showContact, final boolean showSummary) {
		showProgressDialog();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(SearchResultListingsActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = populateExportPDFParameterMap(showContact, showSummary);
					jsonResponse = JSONHTTPPoster.doPost(SearchResultListingsActivity.this, url, parametersMap);
					SearchResultListingsActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							handleResponse();
							hideProgressDialog();
						}
					});
				} catch (Exception e) {
					SearchResultListingsActivity.this.runOnUiThread(new ExceptionHandler(SearchResultListingsActivity.this, e));
				} 
				
			}
		}).start();
	}

	/**
	 * An error key in any letter case shows its message. Otherwise a "url" key makes PdfUtil
	 * download and show the file, and a reply with neither shows nothing. Exceptions are passed to
	 * ExceptionHandler on the current thread.
	 */
	private void handleResponse() {
		try {
			
			if (jsonResponse.has("error") || JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
				//Get Error Message
				String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error" );
				Dialog errorDialog = UIUtil.getAlertDialog(SearchResultListingsActivity.this, getString(R.string.error), errorMsg);
				errorDialog.show();			
			}
			else {
				if (jsonResponse.has("url")) {
					String pdfURL = jsonResponse.getString("url");
					PdfUtil.DownloadFileFromUrlAndShow(pdfURL,this);				
				}
			}			
		} 
		catch (Exception exception) {
			new ExceptionHandler(this, exception).run();
		}		

	}

	private Map<String, String> populateExportPDFParameterMap(boolean showContact, boolean showSummary) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_EXPORT_LISTINGS_AS_PDF);		
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, convertListingListToString());
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		// Sent as the strings "true" or "false".
		parametersMap.put("isSummaryReport", String.valueOf(showSummary));
		parametersMap.put("displayContacts", String.valueOf(showContact));
		return parametersMap;
	}
	
	

	/**
	 * Position i of the details adapter's checkbox array is read as position i of the details
	 * adapter's own listings, so the listings shown in the section are the ones that come back.
	 * When no details adapter exists yet, the
	 * selectedList field is returned as it is, and callers may then get that shared list rather
	 * than a copy.
	 */
	public List<HomeListingPO> getSelectedListing() {
		
		List<HomeListingPO> list ;
		if(detailsAdapter!=null){
			boolean[] checkBoxState = detailsAdapter.getCheckBoxState();

			list = new ArrayList<HomeListingPO>();
			// Walks the checkbox array, so it relies on that array being no longer than the
			// adapter's listings. State [true, false, true] returns listings 0 and 2.
			for (int i = 0; i < checkBoxState.length; i++) {
				if (checkBoxState[i] ) {
					HomeListingPO listingPO = detailsAdapter.getListings().get(i);
					list.add(listingPO);
				}
			}
		}else{
			list=selectedList;
		}
		
		return list;
	}
	
	
	/**
	 * Serialises the selection as [{"id":..., "exclusive":...}], for example
	 * [{"id":"12","exclusive":"Yes"}]. A null selection or a JSON failure gives "", and any partly
	 * built array is dropped.
	 */
	private String convertListingListToString()
	{
		List<HomeListingPO> selectedList = getSelectedListing();
		String listingIds = "";		
		JSONArray arrayObj = new JSONArray();
		
		if(selectedList != null)
        {
			try
	       	 {
	       		// Get list property id and "exclusive" flag
	       		for(int i = 0; i < selectedList.size(); i++)
	       		{
	       			JSONObject obj = new JSONObject();
	       			
	       			HomeListingPO po = selectedList.get(i);			
	       			obj.put("id", po.getId());
	       			obj.put("exclusive", po.getExclusive());
	        	
	        		arrayObj.put(obj);			        	
	       		}        		
	       		listingIds = arrayObj.toString();
	       	 }
	       	 catch(Exception e)
	       	 {
	       		 Log.e("Error",e.getMessage());
	       	 }
		}		
		return listingIds ;
	}

	
	/**
	 * Each shown listing is first taken out of selectedList by id. Non-blacklisted ones are then
	 * ticked or unticked to match checkAll and re-added when ticked. Blacklisted ones stay
	 * unticked and unselected. Selected listings not shown in this section keep their entries.
	 */
	public void handleCheckAll(boolean checkAll, String type) {
		System.out.println("checkAll "+checkAll);
		this.checkAll=checkAll;
		// check details
		boolean[] checkBoxState = detailsAdapter.getCheckBoxState();

		List<HomeListingPO> poList = detailsAdapter.getListings();

		for (int i = 0; i < poList.size(); i++) {
			HomeListingPO po = poList.get(i);
			removeSelectedListingPO(po);
			if (!po.listingIsBlacklisted() ) {
				checkBoxState[i] = checkAll;		
				if(checkAll){
					selectedList.add(po);
				}
			} 
			else {
				checkBoxState[i] = false;
			}
			
			
		}
		detailsAdapter.setCheckBoxState(checkBoxState);
		
		adapter.notifyDataSetChanged();
	}
	
	public void checkHeaderCheckedBox(boolean check) {
		titleAdapter.setCheckedCheckBox(check);
		titleAdapter.notifyDataSetChanged();
	}
	
	protected void createRow(BasicInfoPO po, List<HashMap<String, String>> fillMaps,
			String description, String data, boolean showGeneralInfo) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("description", description);
		map.put("data", data);
		// Flags are stored as the strings "YES" or "NO" because every map value is a string.
		map.put("showGeneralInfo", showGeneralInfo ? "YES" : "NO");
		fillMaps.add(map);
	}
	
	/**
	 * Chooses the delete path by the caller activity's simple name. Client-folder listings are
	 * removed from the folder at once, and the caller's own, circle or exclusive listings are
	 * deleted from the market after confirmation. Other callers do nothing.
	 */
	public void deleteListing(final HomeListingPO po) {
		if(callerClassName.equals(MyClientProjectListingsActivity.class.getSimpleName())){
			deleteListingFromFolder(po);
		}else if(callerClassName.equals(MyListingProjectListingsActivity.class.getSimpleName()) || callerClassName.equals(MyCircleListingsProjectListingsActivity.class.getSimpleName()) || callerClassName.equals(MyExclusivesListActivity.class.getSimpleName()) ){
			showDeleteListingFromMarketConfirmbox(getString(R.string.app_name), getString(R.string.mylistings_removeListingConfirmation), po);			
		}
	}
	
	protected void showDeleteListingFromMarketConfirmbox(String title, String mymessage, final HomeListingPO po){
		new AlertDialog.Builder(this)
		.setMessage(mymessage)
		.setTitle(title)
		.setNegativeButton(R.string.cancel, null)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener(){
		    public void onClick(DialogInterface dialog, int whichButton){
		    	deleteListingFromMarket(po);
		    }
		})
		.show();
	}
	
	/**
	 * Sends the listing id, tagged id and exclusive flag. The reply must hold "Success", and that
	 * text is shown to the user before the listing is dropped from the local list.
	 */
	private void deleteListingFromMarket(final HomeListingPO po) {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_DELETE_LISTINGS);
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, po.getId());		
		parametersMap.put(PARAM_TAGGED_LISTING_PROPERTY_ID, po.getAgentConnectListingPropertyId());
		parametersMap.put(PARAM_EXCLUSIVE_IND, po.getExclusive());
		SimpleRequestResponseTask requestTask = new SimpleRequestResponseTask(this, url, parametersMap, "Success",getString(R.string.pleaseWait),getString(R.string.removing), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {

				String success = json.getString("Success");
					showAlertDialog(getString(R.string.app_name), success);
					for (HomeListingPO homePO : salesListingPOList) {
						if (homePO.getId().equals(po.getId())) {
							salesListingPOList.remove(homePO);
							// Stopping after the first removal is required: continuing the
							// for-each loop after remove would throw
							// ConcurrentModificationException.
							break;
						}
					}
					adapter.notifyDataSetChanged();

			}
		});
		requestTask.execute();
		
	}
	
	private void deleteListingFromFolder(final HomeListingPO po) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_REMOVE_LISTING_FROM_FOLDER);
		parametersMap.put(PARAM_LISTING_PROPERTY_ID, convertListingToString(po));
		parametersMap.put(PARAM_APP_NAME, "Cobroke");
		// The folder id goes in the client-name parameter.
		parametersMap.put(PARAM_CLIENT_NAME, folderId);		
		String url = PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke";
		SimpleRequestResponseTask requestTask = new SimpleRequestResponseTask(this, url, parametersMap, "successMessage",getString(R.string.pleaseWait),getString(R.string.removing), new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				
				// The result is discarded, but getString throws when "successMessage" is missing,
				// so the confirmation and local removal happen only when the key is present.
				json.getString("successMessage");
				showAlertDialog(getString(R.string.app_name), getString(R.string.myoffice_listingRemoved));
				handleDeleteResponse(po);
				adapter.notifyDataSetChanged();		
			}
		});
		requestTask.execute();
	
		
	}
	
	/**
	 * Protected so subclasses can change how a removed listing leaves local state. It removes only
	 * the first listing with a matching id, and the break avoids ConcurrentModificationException.
	 */
	protected void handleDeleteResponse(HomeListingPO po) {		
		for (HomeListingPO homePO : salesListingPOList) {
			if (homePO.getId().equals(po.getId())) {
				salesListingPOList.remove(homePO);
				break;
			}
		}
				
	}
	
	/**
	 * Single-listing form of convertListingListToString, giving a one-element array; a JSON
	 * failure gives "".
	 */
	private String convertListingToString(HomeListingPO selectedListingPO)
	{
		String listingIds = "";		
		JSONArray arrayObj = new JSONArray();
		
			try
	       	 {
	       		// Get list property id and "exclusive" flag
	       		
	       			JSONObject obj = new JSONObject();
	       			
	       			HomeListingPO po = selectedListingPO;			
	       			obj.put("id", po.getId());
	       			obj.put("exclusive", po.getExclusive());
	        	
	        		arrayObj.put(obj);			        	
	       		
	       		listingIds = arrayObj.toString();
	       	 }
	       	 catch(Exception e)
	       	 {
	       		 Log.e("Error",e.getMessage());
	       	 }
		return listingIds ;		
		
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		
		// Update listing info
		getListingsResult();
		adapter.notifyDataSetChanged();		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The request code is ignored, so any child returning result code 1 with a listing extra
		// updates every local listing with the same id. Only additional info, tagged id and asking
		// price are copied.
		if(resultCode == 1)
		{
			//Extract data from intent
			Log.d("HIT HERE", "BOOM");
			HomeListingPO newPO = (HomeListingPO) data.getSerializableExtra("HomeListingPO");
			if(newPO != null)
			{
				for(HomeListingPO po : salesListingPOList)
				{
					if(po.getId().equals(newPO.getId()))
					{
						po.setAdditionalInfo(newPO.getAdditionalInfo());
						po.setAgentConnectListingPropertyId(newPO.getAgentConnectListingPropertyId());
						po.setAskingPrice(newPO.getAskingPrice());					
					}
				}			
				adapter.notifyDataSetChanged();			
			}			
		}		
	}
		
	/**
	 * Serialises the selection as id and exclusive pairs and opens the client-folder screen. It
	 * sets the "fromwhere" preference first. With nothing selected an error is shown, and if
	 * serialisation fails nothing opens.
	 */
	private void addToClientFolder() {
		List<HomeListingPO> selectedList = getSelectedListing();
		if (selectedList.size() == 0) {
			Dialog noSelectError = UIUtil.getAlertDialog(SearchResultListingsActivity.this, getString(R.string.error), getString(R.string.searchListingProjectListings_smsNoRecipientError));			
			noSelectError.show();	
		}
		else {						
			Intent i = new Intent(this, AddToClientFolderActivity.class);
			String listingIds = "";		
			JSONArray arrayObj = new JSONArray();
	        try
	        {	        		
	        	for(HomeListingPO po : selectedList)
				{
					JSONObject obj = new JSONObject();
					obj.put("id", po.getId());
					obj.put("exclusive", po.getExclusive());
							
					arrayObj.put(obj);
				}
				listingIds = arrayObj.toString();
	        }
	        catch(Exception e)
	        {
	        	Log.e("Error",e.getMessage());          		 
	        }
			if (!StringUtil.isNullOrEmpty(listingIds)) {
				i.putExtra("listingIds", listingIds);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor=preferences.edit();
				editor.putString("fromwhere","view by listings fragment");
				editor.commit();
				startActivity(i);
			}  
		}		
	}
	
	/**
	 * Hides SSM controls when reached from the caller's own, circle or exclusive listings; any
	 * other caller, including none, keeps the visibility passed in.
	 */
	protected int toShowSSM(int visibility) {
		if (callerClassName != null && (callerClassName.equals(MyListingProjectListingsActivity.class.getSimpleName()) ||
											callerClassName.equals(MyCircleListingsProjectListingsActivity.class.getSimpleName()) ||
											callerClassName.equals(MyExclusivesListActivity.class.getSimpleName()) )) {
			return View.GONE;
		}
		
		return visibility;
	}




	/**
	 * Same caller rule as toShowSSM, applied to mass SMS controls.
	 */
	protected int toShowMassSMS(int visibility) {
		if (callerClassName != null && (callerClassName.equals(MyListingProjectListingsActivity.class.getSimpleName()) ||
				callerClassName.equals(MyCircleListingsProjectListingsActivity.class.getSimpleName()) ||
				callerClassName.equals(MyExclusivesListActivity.class.getSimpleName()) )) {
		
			return View.GONE;
		}

		return visibility;
	}
		
	
	/**
	 * Removes only the first entry with a matching id; the break avoids
	 * ConcurrentModificationException from continuing the for-each loop.
	 */
	public void removeSelectedListingPO(HomeListingPO removePO) {
		for (HomeListingPO po :selectedList ) {
			if (po.getId().equals(removePO.getId())) {
				selectedList.remove(po);
				break;
			}
		}
	
		
		
	}
	
	/**
	 * Turns a position within the listings into a list-view row by adding the rows above them.
	 * With an info title of 1, 5 info rows and 1 details title, position 3 becomes row 10. The
	 * scroll runs on the list view's queue 600 ms later, so this method returns before the list
	 * moves.
	 */
	public void scrollListViewToSelectedItem(final int pos) {
		List<MultiSectionsAdapter.Section> sectionList = adapter.getSections();
		int totalCount = 0;
		for (MultiSectionsAdapter.Section section : sectionList) {
			if (SearchResultListingsActivity.PROJECT_INFO_TAG.equals(section.getSectionId())) {
				totalCount += section.getContentAdapter().getCount();
				totalCount += section.getTitleAdapter().getCount();
				
			} 
			else if (SearchResultListingsActivity.PROJECT_DETAILS_TAG.equals(section.getSectionId())) {
				totalCount += section.getTitleAdapter().getCount();
				
			} 
		}
		final int actualPos = totalCount + pos;
		listView.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        listView.smoothScrollToPosition(actualPos);
		    }
		}, 600);
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	
/**
 * Record for one free-SMS recipient, serialised by Gson with its field names as the JSON keys.
 */
public class SelectedListing {
		
		public String listingId;
		public String sellerUserId;
		public String isMclp; // "0" for public listings, "1" otherwise
		
	}

}

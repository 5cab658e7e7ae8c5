/*
 * Shows one agent's listings in two tabs: a checkable list of co-broke listings loaded from the
 * server and then enriched with x-values, and a ProjectListingsLayout that holds the agent's
 * listings grouped by project and street. Picking an action from the action bar or its menus calls
 * prepareToSendMessage, which stores the mode in CURRENT_MESSAGE_MODE and shows the checkboxes.
 * The Send button then dispatches on that mode to free SMS, phone SMS, SSM, add-to-client-folder
 * or PDF export, and Cancel returns to the action bar. Every action reads its selection from
 * agentCobrokeListingsAdapter, which loadCobrokeListing replaces each time the co-broke tab loads,
 * so selections are lost on reload. Network work runs through SimpleRequestResponseTask or a plain
 * thread that posts its results back with runOnUiThread.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SearchResultListingDetailsAdapter;
import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DomainObjectsToJsonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Implements ProjectListingsInterface by forwarding each callback to listingLayout, so the project
 * tab's selection and sorting logic lives in that layout rather than here.
 */
public class SearchListingsAgentListingsProjectListingsActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, ProjectListingsInterface {
	// define the variables for selection action mode
	private int FREE_SMS = 1;
	private int PHONE_SMS = 2;
	private int SSM = 3;
	private int GENERATE_PDF = 5;
	private int ADD_TO_CLIENT_FOLDER = 7;
	/**
	 * Holds the action the user has chosen, or 0 when no action is active. prepareToSendMessage
	 * sets it, reinitializeActionState resets it, and the Send click and the PDF confirmation read
	 * it. The PDF modes reuse constants from ViewByListingsFragment, and the Send dispatch tests
	 * them after the local codes in an if-else chain, so a shared value would be handled by
	 * whichever branch comes first.
	 */
	private int CURRENT_MESSAGE_MODE = 0;
	// two text view to switch between cobroke listings and project by agent
	// listings
	private TextView textViewCobrokeListing;
	private TextView textViewProjectByAgent;

	private ListView agentCobrokeListView;
	/**
	 * Backing list of the co-broke adapter; loadCobrokeListing swaps in a fresh list, and the
	 * server response appends to it.
	 */
	private List<HomeListingPO> agentCobrokeListing;
	private SearchResultListingDetailsAdapter agentCobrokeListingsAdapter;
	// contain the text view display number of listings
	private TextView textViewListingCount;

	// UI element to check select all
	private CheckBox checkAll;
	// linear layout contain the select all
	ViewGroup viewGroupSelectAll;

	/**
	 * A non-empty value switches the project-tab request from lookup by user id to lookup by
	 * mobile (see populateRequestParameterMap).
	 */
	private String fromSearchAgent;
	private String agentMobile;
	private String agentUserId;
	/**
	 * Filled lazily by getIncludePublicListingIndicator on the first free-SMS tap; while it stays
	 * empty, every tap repeats the request.
	 */
	private String includePublicListing;

	private ViewGroup agentCobrokeListingLayout;

	LinearLayout sendMessageLayout;
	Button btnFreeSMS;
	Button btnPhoneSMS;
	Button btnMore;
	Button btnCancel;
	Button btnSend;

	private ProjectListingsLayout listingLayout;
	private FrameLayout frameLayoutFreeSMS;

	/**
	 * Request parameter names and action values used only by populateRequestParameterMap for the
	 * project-tab request.
	 */
	protected static final String PARAM_GROUP_BY_PROJECT_STREET = "groupByProjectStreet";
	protected static final String PARAM_INCLUDE_CIRCLE_LISTINGS = "includeCircleListings";
	protected static final String PARAM_INCLUDE_EXCLUSIVE_LISTINGS = "includeExclusiveListings";
	protected static final String PARAM_USER_ID = "userId";
	protected static final String PARAM_MOBILE = "mobile";
	protected static final String PARAM_NAME = "name";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTING = "findUserListingsByUserId";
	protected static String ACTION_AGENT_CONNECT_FIND_USER_LISTINGS_BY_MOBILE = "findUserListingsByMobile";

	LinearLayout actionLayout;
	/**
	 * Lets the background-thread Runnables reach the activity, because inside them `this` refers
	 * to the Runnable.
	 */
	final SearchListingsAgentListingsProjectListingsActivity activity = this;


	@Override
	int getRootLayout() {
		return R.layout.search_listings_agent_listings_by_project;
	}
	@Override
	void setViews() {
		// The back arrow sets result code 5 for the calling screen, then leaves through the normal
		// back handling.
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(5);
				onBackPressed();
			}
		});

		// get two text view to switch between cobroke listings and project by agent
		// listings
		textViewCobrokeListing = (TextView) findViewById(R.id.textViewCobrokeListing);
		textViewProjectByAgent = (TextView) findViewById(R.id.textViewAllProjectListings);

		listingLayout = (ProjectListingsLayout) findViewById(R.id.relativeLayout_data);
		agentCobrokeListingLayout = (ViewGroup) findViewById(R.id.agentCobrokeListingLayout);

		agentCobrokeListView = (ListView) findViewById(R.id.cobroke_listview);

		textViewListingCount = (TextView) findViewById(R.id.textview_total_listing_count);

		// new elements
		actionLayout = (LinearLayout) findViewById(R.id.actionLayout);
		sendMessageLayout = (LinearLayout) findViewById(R.id.sendMessageLayout);

		viewGroupSelectAll = (ViewGroup) findViewById(R.id.selectAllLayout);

		btnFreeSMS = (Button) findViewById(R.id.btnFreeSMS);
		btnMore = (Button) findViewById(R.id.btnMore);
		frameLayoutFreeSMS = (FrameLayout) findViewById(R.id.frame_layout_free_sms);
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
		// Free SMS needs one of the subscription codes accepted by permissionGranded. On the first
		// tap it fetches the public-listing indicator, and that request's callback opens the
		// builder. Later taps go straight to the builder because the field is already filled.
		btnFreeSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(permissionGranded()){
					if(StringUtil.isNullOrEmpty(includePublicListing)){
						getIncludePublicListingIndicator(true);
					}else{
						showFreeSMSBuilder();
					}
				}else{
					Dialog alert = UIUtil.getAlertDialog(SearchListingsAgentListingsProjectListingsActivity.this, "AgentConnect", getString(R.string.packagewarning));
					alert.show();
				}
			}
		});
		btnSend = (Button) findViewById(R.id.btnSend);
		// Carries out the action chosen earlier through prepareToSendMessage. When no mode is set
		// (0), no branch matches and the tap does nothing.
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CURRENT_MESSAGE_MODE == FREE_SMS) {
					sendFreeSMSByManualSelect();
				} else if (CURRENT_MESSAGE_MODE == ADD_TO_CLIENT_FOLDER) {
					addToClientFolder();
				} else if (CURRENT_MESSAGE_MODE == PHONE_SMS) {
					massSMS();
				} else if (CURRENT_MESSAGE_MODE == SSM) {
					sendMassSSM();
				} else if (CURRENT_MESSAGE_MODE == GENERATE_PDF
						|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT
						|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT
						|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO
						|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
					// PDF export accepts only the HRD and HRB codes, a narrower set than
					// permissionGranded, which also allows HRC. A null subscription becomes "" so
					// the equals calls below cannot throw.
					String subscripation = UserDao.getSubscriptionType(SearchListingsAgentListingsProjectListingsActivity.this);
					if (StringUtil.isNullOrEmpty(subscripation)) {
						subscripation = "";
					}
					if (subscripation.equals("HRD") || subscripation.equals("HRB")) {
						exportToPDF();
					} else {
						Dialog alert = UIUtil.getAlertDialog(SearchListingsAgentListingsProjectListingsActivity.this, "AgentConnect",
								getString(R.string.packagewarning));
						alert.show();
					}
				}
			}
		});

		btnPhoneSMS = (Button) findViewById(R.id.btnPhoneSMS);
		btnPhoneSMS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareToSendMessage(PHONE_SMS);
			}
		});
		// initial the select all and set on change listener
		checkAll = (CheckBox) findViewById(R.id.listings_checkAll);
		// Checking builds an all-true array sized to the adapter's current listings, for example 8
		// listings give 8 true flags. Unchecking replaces it with an all-false array through
		// clearCheckBoxes(true). Both paths refresh the count label.
		checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					boolean[] checkedItems = new boolean[agentCobrokeListingsAdapter.getListings()
							.size()];
					Arrays.fill(checkedItems, true);
					agentCobrokeListingsAdapter.setCheckBoxState(checkedItems);
					changeSelectedListing();
					agentCobrokeListView.invalidateViews();
				} else {
					clearCheckBoxes(true);
					changeSelectedListing();
				}
			}
		});

		// set on click listener for text view to switch between them
		textViewCobrokeListing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadCobrokeListing(false);
			}
		});

		textViewProjectByAgent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadProjectByAgentListng();
			}
		});

		// Passes firstTime=true so that an empty co-broke result switches automatically to the
		// project tab on the first load only.
		loadCobrokeListing(true);

	}

	/**
	 * Rebuilds the count label from the adapter. For example, 12 listings with 3 checked show "12
	 * Listings - 3 selected", and with none checked show "12 Listings".
	 */
	public void changeSelectedListing() {
		int totalsListing = agentCobrokeListingsAdapter.getCount();
		int selectedListing = agentCobrokeListingsAdapter.getSelectedListings().size();
		if (selectedListing > 0)
			textViewListingCount.setText(totalsListing + " Listings - " + selectedListing
					+ " selected");
		else
			textViewListingCount.setText(totalsListing + " Listings");
	}

	/**
	 * Posts the id groups built by loadCobrokeListingData and reads back result.P and result.R
	 * arrays of {xValue, lisingId}. Each listing is matched against R when its ListingType is SRX
	 * and against P otherwise; the first matching entry sets its xValue and the inner search
	 * stops. Entries missing a field are skipped by the empty catch. The list is redrawn even when
	 * the response has no result.
	 */
	private void loadXValues(Map<String, String> map) {
		SimpleRequestResponseTask request = new SimpleRequestResponseTask(this, PackageUtil
				.getBaseUrl(this) + "/srx/listing/loadXValues/redefinedSearch.srx", map, "result",
				false, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json.has("result") && !json.isNull("result")) {
							JSONArray p = json.getJSONObject("result").getJSONArray("P");
							JSONArray r = json.getJSONObject("result").getJSONArray("R");
							List<HomeListingPO> listings = agentCobrokeListingsAdapter
									.getListings();
							for (HomeListingPO po : listings) {
								JSONArray entries = "SRX".equalsIgnoreCase(po.ListingType) ? r : p;
								for (int i = 0; i < entries.length(); i++) {
									try {
										JSONObject jo = entries.getJSONObject(i);
										int value = jo.getInt("xValue");
										String id = jo.getString("lisingId");
										// Drops characters in the A-z range from the listing id
										// before comparing, so an id such as "A123" matches a
										// server lisingId of "123", ignoring case.
										if (id.equalsIgnoreCase(po.getId().replaceAll("[A-z]", ""))) {
											po.setxValue("" + value);
											break;
										}
									} catch (JSONException e) {
									}
								}
							}
						}
						agentCobrokeListView.invalidateViews();
						agentCobrokeListingsAdapter.notifyDataSetChanged();
					}
				});
		request.setCheckResponse(false).execute();
	}

	/**
	 * Stores the server's indicator in includePublicListing. The free-SMS builder opens only when
	 * goToShowDialog is true and the response carried a non-null result; otherwise the field stays
	 * unchanged.
	 */
	public void getIncludePublicListingIndicator(final boolean goToShowDialog){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getIncludePublicListingIndicator");

		SimpleRequestResponseTask request = new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", parameters, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json.has("result") && !json.isNull("result")) {
							includePublicListing = json.getString("result");
							if (goToShowDialog) {
								showFreeSMSBuilder();
							}
						}
					}
				});
		request.execute();

	}

	/**
	 * Free SMS has no extra setup beyond entering its selection mode.
	 */
	private void showFreeSMSBuilder() {
		prepareToSendMessage(FREE_SMS);
	}

	/**
	 * Matches the subscription type, ignoring case, against three codes. A null type returns false
	 * because equalsIgnoreCase(null) is false.
	 */
	private boolean permissionGranded() {
		String subscripation = UserDao.getSubscriptionType(this);
		if ("HRD".equalsIgnoreCase(subscripation) || "HRC".equalsIgnoreCase(subscripation) || "HRB".equalsIgnoreCase(subscripation)) {
			return true;
		}
		return false;
	}

	/**
	 * Menu positions map to modes: 0 enters SSM selection, 1 enters add-to-client-folder
	 * selection, and any other position opens the PDF sub-menu. Nothing is sent here; the action
	 * runs later from the Send button.
	 */
	private void showMoreDialog() {
		final Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] actionButton = { "SSM", "Add To Client Folder", "PDF Listing" };

		builder.setTitle("").setItems(actionButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String subscripation = UserDao
						.getSubscriptionType(SearchListingsAgentListingsProjectListingsActivity.this);
				if (StringUtil.isNullOrEmpty(subscripation)) {

				}

				if (which == 0) {
					prepareToSendMessage(SSM);
				} else if (which == 1) {
					prepareToSendMessage(ADD_TO_CLIENT_FOLDER);
				} else {
					showPdfListing();
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		// The empty title and FEATURE_NO_TITLE together leave only the item rows visible.
		dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Validates the selection size before asking for confirmation: 0 selected shows the
	 * no-recipient error, and more than 50 shows the limit error (51 is rejected, 50 passes). On
	 * confirmation, the current PDF mode picks the contact and summary flags for startExporting.
	 */
	private void exportToPDF() {
		List<HomeListingPO> listings = agentCobrokeListingsAdapter.getSelectedListings();
		if (listings.size() == 0) {
			UIUtil.getAlertDialog(
					this,
					getString(R.string.error),
					getString(R.string.searchListingProjectListings_smsNoRecipientError)).show();
		} else if (listings.size() > 50) {
			UIUtil.getAlertDialog(
					this,
					getString(R.string.error),
					getString(R.string.searchResultListings_exportPDFLimits)).show();
		} else {
			AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(this);
			confirmationDialogBuilder.setMessage(getString(R.string.searchResultListings_exportPDFPrompt));
			confirmationDialogBuilder.setCancelable(false);
			confirmationDialogBuilder.setNegativeButton(R.string.cancel, null);
			confirmationDialogBuilder.setPositiveButton(R.string.export,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Mapping to startExporting(displayContact, displaySummary): summary
							// with contact gives (true, true), summary without gives (false,
							// true), photo with contact gives (true, false), and photo without
							// gives (false, false).
							if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
								startExporting(true, true);
							} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT) {
								startExporting(false, true);
							} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO) {
								startExporting(true, false);
							} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO) {
								startExporting(false, false);
							}

						}
					});

			confirmationDialogBuilder.create().show();
		}

	}

	/**
	 * The four rows map in order to the four PDF mode constants. Choosing one only enters
	 * selection mode; exportToPDF runs when Send is pressed.
	 */
	private void showPdfListing() {
		final Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		String[] actionButton = { "PDF Listing Summary with Contact",
				" PDF Listing Summary without Contact", " PDF Listing with Photo with Contact",
				"PDF Listing with Photo without Contact" };
		builder.setTitle("").setItems(actionButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT);
				} else if (which == 1) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT);
				} else if (which == 2) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO);
				} else if (which == 3) {
					prepareToSendMessage(ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO);
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});

		dialog = builder.create();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Runs the export post on a new thread, because network calls cannot run on the UI thread. On
	 * success, handleResponse runs on the UI thread before the progress dialog closes. On failure,
	 * the dismissal and then the ExceptionHandler are posted to the UI thread in that order.
	 */
	private void startExporting(final boolean displayContact, final boolean displaySummary) {
		final ProgressDialog d = UIUtil.getProgressDialog(this);
		d.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(activity)
							+ "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = populateExportPDFParameterMap(
							displayContact, displaySummary);
					final JSONObject jsonResponse = JSONHTTPPoster.doPost(activity, url,
							parametersMap);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							handleResponse(jsonResponse);
							d.dismiss();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							d.dismiss();
						}
					});
					runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}

	/**
	 * Builds the export request: the selected listings as a JSON array of id/exclusive pairs, plus
	 * the app name and the two flags written as "true" or "false".
	 */
	private Map<String, String> populateExportPDFParameterMap(boolean displayContact,
			boolean displaySummary) {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "exportListingAsPDF");
		parametersMap.put("listingPropertyId", convertListingListToString());
		parametersMap.put("appName", "Cobroke");
		parametersMap.put("isSummaryReport", String.valueOf(displaySummary));
		parametersMap.put("displayContacts", String.valueOf(displayContact));
		return parametersMap;
	}

	/**
	 * Serializes the current selection, for example into
	 * [{"id":"A1","exclusive":"Yes"},{"id":"A2","exclusive":"No"}]. It returns "" for a null
	 * selection or when building fails, because the string is assigned only after the loop
	 * completes.
	 */
	private String convertListingListToString() {
		List<HomeListingPO> selectedList = agentCobrokeListingsAdapter.getSelectedListings();
		String listingIds = "";
		JSONArray arrayObj = new JSONArray();
		JSONObject obj;
		if (selectedList != null) {
			try {
				for (HomeListingPO po : selectedList) {
					obj = new JSONObject();

					obj.put("id", po.getId());
					obj.put("exclusive", po.getExclusive());
					arrayObj.put(obj);
				}
				listingIds = arrayObj.toString();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
		}
		return listingIds;
	}

	/**
	 * An "error" key, checked both exactly and ignoring case, produces an alert with its value.
	 * Otherwise a "url" key downloads and shows the PDF, and a response with neither key is
	 * ignored. This runs on the UI thread, so the ExceptionHandler is run directly instead of
	 * being posted.
	 */
	private void handleResponse(JSONObject jsonResponse) {
		try {
			if (jsonResponse.has("error")
					|| JSONHTTPPoster.containIgnoreCaseKeys(jsonResponse, "error")) {
				String errorMsg = JSONHTTPPoster.getValueByIgnoreCaseKeys(jsonResponse, "error");
				UIUtil.getAlertDialog(this, getString(R.string.error), errorMsg).show();
			} else {
				if (jsonResponse.has("url")) {
					String pdfURL = jsonResponse.getString("url");
					PdfUtil.DownloadFileFromUrlAndShow(pdfURL, this);
				}

			}
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Switches from the action bar to the send bar, labels the Send button for the mode, and
	 * empties the selection. For phone SMS and free SMS, the adapter first drops blacklisted
	 * listings. clearCheckBoxes runs last so the new all-false array is sized from the listings as
	 * they stand after any exclusion.
	 */
	private void prepareToSendMessage(int selectedMode) {
		this.CURRENT_MESSAGE_MODE = selectedMode;
		actionLayout.setVisibility(View.GONE);
		sendMessageLayout.setVisibility(View.VISIBLE);
		viewGroupSelectAll.setVisibility(View.VISIBLE);

		if (CURRENT_MESSAGE_MODE == SSM) {
			btnSend.setText("Send SSM");
		} else if (CURRENT_MESSAGE_MODE == PHONE_SMS) {
			btnSend.setText("Send SMS");
			agentCobrokeListingsAdapter.excludeBlackListListings();
		} else if (CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITHOUT_CONTACT_INFO
				|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_PHOTO_WITH_CONTACT_INFO
				|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITHOUT_CONTACT
				|| CURRENT_MESSAGE_MODE == ViewByListingsFragment.GENERATE_PDF_SUMMARY_WITH_CONTACT) {
			btnSend.setText("PDF Listing");
		} else if (CURRENT_MESSAGE_MODE == ADD_TO_CLIENT_FOLDER) {
			btnSend.setText("Add To Client Folder");
		} else if (CURRENT_MESSAGE_MODE == FREE_SMS) {
			btnSend.setText("Send");
			agentCobrokeListingsAdapter.excludeBlackListListings();
		}
		clearCheckBoxes(true);
	}

	/**
	 * Resets every checkbox by giving the adapter a new boolean array, which Java fills with
	 * false, sized to the current listings. The show flag decides whether the checkboxes are drawn
	 * at all.
	 */
	private void clearCheckBoxes(boolean show) {
		agentCobrokeListingsAdapter.setShowCheckBox(show);
		agentCobrokeListingsAdapter.setCheckBoxState(new boolean[agentCobrokeListingsAdapter
				.getListings().size()]);
		agentCobrokeListView.invalidateViews();
	}

	/**
	 * Converts each selected listing into a SelectedListing JSON string for SendFreeSMSActivity.
	 * The seller id comes from the attached AgentPO, falls back to getSellerUserId, and the "N.A."
	 * placeholder becomes "". With an empty selection, only the error alert appears.
	 */
	private void sendFreeSMSByManualSelect() {
		List<HomeListingPO> selectedList = agentCobrokeListingsAdapter.getSelectedListings();
		if (selectedList == null || selectedList.size() == 0) {
			UIUtil.getAlertDialog(
					this,
					getString(R.string.error),
					getString(R.string.searchListingProjectListings_smsNoRecipientError)).show();
		} else {
			List<String> array = new ArrayList<String>();
			for (HomeListingPO po : selectedList) {
				String sellerUserId = "";
				AgentPO agentPO = po.getAgentPO();
				if (agentPO != null) {
					sellerUserId = agentPO.getUserId();
				}
				if (StringUtil.isNullOrEmpty(sellerUserId)) {
					sellerUserId = po.getSellerUserId();
				}

				if ("N.A.".equalsIgnoreCase(sellerUserId)) {
					sellerUserId = "";
				}
				SelectedListing listing = new SelectedListing();
				// Removes every "A" from the id, so "A123" is sent as "123".
				listing.listingId = po.getId().replace("A", "");
				// Exclusive, ALMS-unique and ALMS listings are classed as SRX; all others end up
				// as P.
				if (po.getExclusive().equalsIgnoreCase("Yes")) {
					po.ListingType = "SRX";
				} else if (po.getAlmsUniqueListing().equals("Yes")) {
					po.ListingType = "SRX";
				} else if (po.getAlmsListing().equals("Yes")) {
					po.ListingType = "SRX";
				} else {
					if (po.getSource().equals("P") || po.getSource().equals("X"))
						po.ListingType = "P";
					else
						po.ListingType = "P";
				}

				// A P listing is sent with isMclp "0", and any other type with "1".
				if (po.ListingType.equalsIgnoreCase("P")) {
					listing.isMclp = "0";
				} else {
					listing.isMclp = "1";
				}
				listing.sellerUserId = sellerUserId;
				Gson g = new Gson();
				String s = g.toJson(listing);
				array.add(s);
			}
			// With exactly one listing selected, the HomeListingPO itself is passed as
			// "individual" after the same classification. With more than one, only the JSON list
			// string is passed.
			HomeListingPO homeListingPo = null;
			if (selectedList.size() == 1) {
				homeListingPo = selectedList.get(0);
				if (homeListingPo.getExclusive().equalsIgnoreCase("Yes")) {
					homeListingPo.ListingType = "SRX";
				} else if (homeListingPo.getAlmsUniqueListing().equals("Yes")) {
					homeListingPo.ListingType = "SRX";
				} else if (homeListingPo.getAlmsListing().equals("Yes")) {
					homeListingPo.ListingType = "SRX";
				} else {
					if (homeListingPo.getSource().equals("P")
							|| homeListingPo.getSource().equals("X"))
						homeListingPo.ListingType = "P";
					else
						homeListingPo.ListingType = "P";
				}
			}
			// ArrayList.toString joins the JSON strings as "[a, b]", so two listings give a JSON
			// array text such as [{"isMclp":"0",...}, {"isMclp":"1",...}].
			String gsonString = array.toString();
			Intent i = new Intent(this, SendFreeSMSActivity.class);
			i.putExtra("sourceUserId", UserDao.getUserId(this));
			if (homeListingPo != null) {
				i.putExtra("individual", homeListingPo);
			} else {
				i.putExtra("listingPos", gsonString);
			}
			startActivity(i);
		}
	}

	/**
	 * Builds the same id/exclusive JSON array as the PDF export and hands it to
	 * AddToClientFolderActivity. It also records the origin in the "fromwhere" default preference.
	 * commit writes the preference synchronously before the next screen starts. If the JSON cannot
	 * be built, listingIds stays "" and no screen opens.
	 */
	private void addToClientFolder() {
		if (agentCobrokeListingsAdapter.getSelectedListings().size() == 0) {
			UIUtil.getAlertDialog(
					this,
					getString(R.string.error),
					getString(R.string.searchListingProjectListings_smsNoRecipientError)).show();
		} else {

			Intent i = new Intent(this, AddToClientFolderActivity.class);

			String listingIds = "";
			JSONArray arrayObj = new JSONArray();
			JSONObject obj;
			try {
				for (HomeListingPO po : agentCobrokeListingsAdapter.getSelectedListings()) {
					obj = new JSONObject();

					obj.put("id", po.getId());
					obj.put("exclusive", po.getExclusive());
					arrayObj.put(obj);
				}
				listingIds = arrayObj.toString();
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
			}
			if (!StringUtil.isNullOrEmpty(listingIds)) {
				i.putExtra("listingIds", listingIds);
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("fromwhere", "view by listings fragment");
				editor.commit();
				startActivity(i);
			}
		}
	}

	/**
	 * Appends each seller contact with a trailing ";" to number. For example, "" with contacts
	 * 91234567 and 98765432 gives "91234567;98765432;", which the SMS choice dialog receives. It
	 * then logs a lead with comma-separated lists that stay aligned by position.
	 */
	private void showSMSChoiceDialog(String number, final List<HomeListingPO> selectedList) {
		JSONArray checkedItemJsonArray = new JSONArray();
		for (HomeListingPO po : selectedList) {
			number = number + po.getSellerContact() + ";";
			try {
				checkedItemJsonArray.put(new JSONObject(getJacksonObjMapper()
						.writeValueAsString(po)));
			} catch (JSONException | JsonGenerationException | JsonMappingException e) {
			} catch (IOException e) {
			}
		}
		new SimpleRowsDialog(this, null, new SmsChoiceAdapter(this, number)).show();
		// cobroke function
		String toUserIds = "";
		String positions = "";
		String listingIds = "";
		String circleListingIds = "";
		for (int n = 0; n < selectedList.size(); n++) {
			HomeListingPO po = selectedList.get(n);
			toUserIds += (n == 0 ? "" : ",") + po.getSellerUserId();
			// The position is the listing's index in the full adapter list, not in the selection,
			// so selected rows 2 and 5 give "2,5".
			int index = agentCobrokeListingsAdapter.getListings().indexOf(po);
			positions += (n == 0 ? "" : ",") + index;

			boolean isExclusive = "Yes".equals(po.getExclusive()) ? true : false;
			boolean isCircleListing;
			if ("Yes".equals(po.getAlmsUniqueListing()) || "Yes".equals(po.getAlmsListing()))
				isCircleListing = true;
			else
				isCircleListing = false;
			// Each listing fills one slot in either listingIds or circleListingIds and leaves the
			// matching slot in the other empty. For example, an exclusive "e1" followed by a
			// public "e2" gives listingIds ",e2" and circleListingIds "e1,".
			if (isExclusive || isCircleListing) {
				listingIds += (n == 0 ? "" : ",") + "";
				circleListingIds += (n == 0 ? "" : ",") + po.getEncryptedId();
			} else {
				listingIds += (n == 0 ? "" : ",") + po.getEncryptedId();
				circleListingIds += (n == 0 ? "" : ",") + "";
			}
		}
		if (selectedList != null && selectedList.size() != 0) {
			new LeadGenerationTask(this).setFeature("1").setFromUserId(UserDao.getUserId(this))
					.setMedium("1").setToUserId(toUserIds).setPosition(positions)
					.setListingId(listingIds).setCircleListingId(circleListingIds).run();
		}
	}

	/**
	 * One selected listing opens the SMS choice straight away. Several open a dialog offering
	 * either the sellers without a token or all sellers. getSellerHasToken counts as true only for
	 * the text "true" in any case, so null and other values count as without a token. The warning
	 * alert is shown after the chooser in both cases.
	 */
	private void massSMS() {
		final List<HomeListingPO> selectedList = agentCobrokeListingsAdapter.getSelectedListings();
		if (selectedList == null || selectedList.size() == 0) {
			UIUtil.getAlertDialog(
					this,
					getString(R.string.error),
					getString(R.string.searchListingProjectListings_smsNoRecipientError)).show();
		} else {
			String number = "";
			if (selectedList.size() == 1) {
				showSMSChoiceDialog(number, selectedList);
				Dialog warning = UIUtil.getAlertDialog(this, "Warning",
						getString(R.string.searchAgentSendSMSWarning));
				warning.setCancelable(true);
				warning.setCanceledOnTouchOutside(true);
				warning.show();
			} else {
				final List<HomeListingPO> withoutSSMList = new ArrayList<HomeListingPO>();
				for (HomeListingPO po : selectedList) {
					if (!Boolean.valueOf(po.getSellerHasToken())) {
						withoutSSMList.add(po);
					}
				}

				final Dialog dialog = new Dialog(this);
				dialog.setContentView(R.layout.sms_dialog_row);
				dialog.setTitle(getString(R.string.searchResultListings_smsTitle));
				Button withoutSSMTV = (Button) dialog.findViewById(R.id.textView_withoutSSM);
				withoutSSMTV.setText(getString(R.string.searchResultListings_smsWithoutSSM,
						withoutSSMList.size()));
				withoutSSMTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String number = "";
						showSMSChoiceDialog(number, withoutSSMList);
					}
				});
				Button allTV = (Button) dialog.findViewById(R.id.textView_all);
				allTV.setText(getString(R.string.searchResultListings_smsAll, selectedList.size()));
				allTV.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String number = "";
						showSMSChoiceDialog(number, selectedList);
					}
				});
				Button cancelButton = (Button) dialog.findViewById(R.id.textView_cancel);
				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				Dialog warning = UIUtil.getAlertDialog(this, "Warning",
						getString(R.string.searchAgentSendSMSWarning));
				warning.setCancelable(true);
				warning.setCanceledOnTouchOutside(true);
				warning.show();
			}
		}
	}

	/**
	 * Returns to the action bar and clears the mode. setChecked(false) fires the select-all
	 * listener when the box was checked, and that listener shows the boxes again.
	 * clearCheckBoxes(false) therefore runs last so the checkboxes end up hidden.
	 */
	private void reinitializeActionState() {
		CURRENT_MESSAGE_MODE = 0;
		actionLayout.setVisibility(View.VISIBLE);
		sendMessageLayout.setVisibility(View.GONE);
		viewGroupSelectAll.setVisibility(View.GONE);
		checkAll.setChecked(false);
		clearCheckBoxes(false);
	}

	/**
	 * Requires a professional-or-higher subscription, then at least one agent that passes
	 * getSelectedAgentMap's agency and CEA checks. The lead lists (medium "4") are built from
	 * every selected listing, including listings whose agent was filtered out of the map.
	 * updateRemark then posts tracking and opens the composer.
	 */
	private void sendMassSSM() {

		List<HomeListingPO> listings = agentCobrokeListingsAdapter.getSelectedListings();
		Map<String, AgentPO> agentPOMap = getSelectedAgentMap(listings);

		if (!CommonUtil.isProfessionalAndAbove(UserDao.getSubscriptionType(this))) {
			UIUtil.getAlertDialog(this, getString(R.string.error),
					getString(R.string.featurelimited)).show();
		} else {
			if (agentPOMap.size() == 0) {
				UIUtil.getAlertDialog(this, getString(R.string.error),
						getString(R.string.ssm_noRecipientSelected)).show();
			} else {
				// cobroke function
				String toUserIds = "";
				String positions = "";
				String listingIds = "";
				String circleListingIds = "";
				for (int n = 0; n < listings.size(); n++) {
					HomeListingPO po = listings.get(n);
					toUserIds += (n == 0 ? "" : ",") + po.getSellerUserId();
					int index = agentCobrokeListingsAdapter.getListings().indexOf(po);
					positions += (n == 0 ? "" : ",") + index;

					boolean isExclusive = "Yes".equals(po.getExclusive()) ? true : false;
					boolean isCircleListing;
					if ("Yes".equals(po.getAlmsUniqueListing())
							|| "Yes".equals(po.getAlmsListing()))
						isCircleListing = true;
					else
						isCircleListing = false;
					if (isExclusive || isCircleListing) {
						listingIds += (n == 0 ? "" : ",") + "";
						circleListingIds += (n == 0 ? "" : ",") + po.getEncryptedId();
					} else {
						listingIds += (n == 0 ? "" : ",") + po.getEncryptedId();
						circleListingIds += (n == 0 ? "" : ",") + "";
					}
				}
				new LeadGenerationTask(this).setFeature("1").setFromUserId(UserDao.getUserId(this))
						.setMedium("4").setToUserId(toUserIds).setPosition(positions)
						.setListingId(listingIds).setCircleListingId(circleListingIds).run();
				updateRemark();
			}
		}
	}

	/**
	 * Adds the SSM marker to the remarks only once. Null remarks become the marker alone, and
	 * remarks that already contain "SSM" are left as they are.
	 */
	private void addRemarksToPO(HomeListingPO homePO) {
		String remarks = homePO.getRemarks();
		if (remarks == null) {
			homePO.setRemarks(" \ufffdSSMed.");
		} else if (!remarks.contains("SSM")) {
			homePO.setRemarks(homePO.getRemarks() + " \ufffdSSMed.");
		}
	}

	/**
	 * Serializes the current selection through DomainObjectsToJsonUtil for the bulk SSM tracking
	 * request.
	 */
	private Map<String, String> populateUpdateSSMParamters() throws Exception {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", "sendBulkSSMTracking");
		parametersMap.put("listingPropertyId", DomainObjectsToJsonUtil
				.convertHomeListingListToJsonArray(
						agentCobrokeListingsAdapter.getSelectedListings()).toString());
		parametersMap.put("appName", "Cobroke");
		return parametersMap;
	}

	/**
	 * Marks the selected POs in memory before the background post, so they already carry the
	 * marker when populateUpdateSSMParamters serializes them. The response body is ignored. The
	 * composer opens only when the post succeeds; on error, only the exception handler runs.
	 */
	private void updateRemark() {
		List<HomeListingPO> listings = agentCobrokeListingsAdapter.getSelectedListings();
		for (HomeListingPO po : listings) {
			addRemarksToPO(po);
		}
		final ProgressDialog d = UIUtil.getProgressDialog(this);
		d.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = PackageUtil.getBaseUrl(activity)
							+ "/mobile/cobroke/postCobrokeListing2.cobroke";
					Map<String, String> parametersMap = populateUpdateSSMParamters();
					JSONHTTPPoster.doPost(activity, url, parametersMap);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							d.dismiss();
							goToComposeSSM();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							d.dismiss();
						}
					});
					runOnUiThread(new ExceptionHandler(activity, e));
				}
			}
		}).start();
	}

	/**
	 * Rebuilds the agent map from the current selection, so each agent appears once in the list
	 * sent to SSMMessageActivity, whatever the number of their listings.
	 */
	private void goToComposeSSM() {
		Intent intent = new Intent(this, SSMMessageActivity.class);
		Map<String, AgentPO> map = getSelectedAgentMap(agentCobrokeListingsAdapter
				.getSelectedListings());
		ArrayList<AgentPO> agentPOList = new ArrayList<AgentPO>();
		for (AgentPO po : map.values()) {
			agentPOList.add(po);
		}
		intent.putExtra("AgentPOList", agentPOList);
		startActivity(intent);
	}

	/**
	 * Builds one AgentPO per listing and keys it by user id, so an agent with several listings
	 * collapses to a single entry, with the last listing winning. A "N.A." seller id falls back to
	 * the agent's encrypted id, keeping only digits and dots ("ab12.3x" becomes "12.3"). Name and
	 * contact fall back to the AgentPO when they are "N.A." or empty.
	 */
	private Map<String, AgentPO> getSelectedAgentMap(List<HomeListingPO> listings) {
		HashMap<String, AgentPO> agents = new HashMap<String, AgentPO>();
		String agentID;
		if (listings.size() > 0) {
			for (HomeListingPO listingPO : listings) {
				AgentPO agentPO = new AgentPO();
				if (listingPO.getSellerUserId().equals("N.A.")) {
					agentID = listingPO.getAgentPO().getEncryptedUserId().replaceAll("[^\\d.]", "");
					agentPO.setUserId(agentID);
				} else {
					agentPO.setUserId(listingPO.getSellerUserId());
				}
				if (listingPO.getSellerName().equals("N.A.")
						|| StringUtil.isNullOrEmpty(listingPO.getSellerName())) {
					agentPO.setName(listingPO.getAgentPO().getName());
				} else {
					agentPO.setName(listingPO.getSellerName());
				}
				if (listingPO.getSellerContact().equals("N.A.")
						|| StringUtil.isNullOrEmpty(listingPO.getSellerContact())) {
					agentPO.setContactNumber(listingPO.getAgentPO().getMobile());
				} else {
					agentPO.setContactNumber(listingPO.getSellerContact());
				}
				String agencyName = listingPO.getAgencyName();
				// Only agents with an agency name other than the NIL placeholder and a non-empty
				// CEA registration number are added; all others are dropped from the map.
				if (!StringUtil.isNullOrEmpty(agencyName) && agencyName.length() > 0
						&& !agencyName.equals("NIL(Not registered under any estate agent)")) {
					if (!StringUtil.isNullOrEmpty(listingPO.getCeaRegNo())
							&& listingPO.getCeaRegNo().length() > 0) {
						agents.put(agentPO.getUserId(), agentPO);
					}
				}
			}
		}
		return agents;
	}

	/**
	 * Switches the underline and visible panel to the co-broke tab, then creates a fresh list and
	 * adapter before fetching. The response appends to agentCobrokeListing, so reusing the old
	 * list would duplicate rows on every tab tap; this also discards earlier selections and
	 * x-values.
	 */
	private void loadCobrokeListing(Boolean firstTime) {
		textViewProjectByAgent.setBackgroundResource(0);
		textViewCobrokeListing.setBackgroundResource(R.drawable.textunderline);

		agentCobrokeListingLayout.setVisibility(View.VISIBLE);
		listingLayout.setVisibility(View.GONE);
		agentCobrokeListing = new ArrayList<HomeListingPO>();

		agentCobrokeListingsAdapter = new SearchResultListingDetailsAdapter(this,
				agentCobrokeListing, false, this);
		agentCobrokeListView.setAdapter(agentCobrokeListingsAdapter);
		agentCobrokeListingsAdapter.notifyDataSetChanged();
		loadCobrokeListingData(firstTime);
	}

	/**
	 * Parses the result with Gson, appends it, and resizes the checkbox array to the new count. If
	 * the result is empty on the first load, it switches to the project tab instead. Otherwise it
	 * classifies each listing and requests x-values. When the co-broke tab is tapped again and the
	 * result is empty, the x-value request is still sent, with empty id lists.
	 */
	private void loadCobrokeListingData(final boolean firstTime) {

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "retrieveCobrokeListingsByUserId");
		parameters.put("cobrokeAgentUserId", agentUserId);
		SimpleRequestResponseTask request = new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/sms.cobroke", parameters, "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						if (json.has("result") && !json.isNull("result")) {
							Type collectionType = new TypeToken<List<HomeListingPO>>() {
							}.getType();

							List<HomeListingPO> requestsAll = new Gson().fromJson(
									json.getString("result"), collectionType);
							ArrayList<String> srxListing = new ArrayList<String>();
							ArrayList<String> publicListing = new ArrayList<String>();
							agentCobrokeListing.addAll(requestsAll);
							agentCobrokeListingsAdapter.notifyDataSetChanged();
							agentCobrokeListingsAdapter.setCheckBoxState(new boolean[agentCobrokeListingsAdapter
									.getListings().size()]);
							if (requestsAll.size() <= 0 && firstTime) {
								loadProjectByAgentListng();
							} else {
								if (requestsAll != null && requestsAll.size() > 0) {
									for (HomeListingPO po : requestsAll) {
										if (po.getExclusive().equalsIgnoreCase("Yes")) {
											po.ListingType = "SRX";
										} else if (po.getAlmsUniqueListing().equals("Yes")) {
											po.ListingType = "SRX";
										} else if (po.getAlmsListing().equals("Yes")) {
											po.ListingType = "SRX";
										} else {
											// Here a P or X source is classed as SRX, which
											// decides whether the id goes to the R or the P group
											// in the x-value request.
											if (po.getSource().equals("P")
													|| po.getSource().equals("X"))
												po.ListingType = "SRX";
											else
												po.ListingType = "P";
										}

										if ("SRX".equalsIgnoreCase(po.ListingType)) {
											srxListing.add(po.getId().replaceAll("[A-z]", ""));
										} else {
											publicListing.add(po.getId().replaceAll("[A-z]", ""));
										}
									}
								}
								// The "entries" parameter is a JSON array of two objects: one with
								// listingType "R" and the SRX ids, one with "P" and the rest. Ids
								// have their A-z characters removed, so "A77" is sent as "77".
								Map<String, Object> map1 = new HashMap<String, Object>();
								Map<String, Object> map2 = new HashMap<String, Object>();
								map1.put("listingType", "R");
								map1.put("ids", srxListing);
								map2.put("listingType", "P");
								map2.put("ids", publicListing);
								Gson gs = new Gson();
								Map<String, String> parameters = new HashMap<String, String>();
								parameters.put("entries", gs.toJson(new Map[] { map1, map2 }));
								loadXValues(parameters);
							}

						}
					}
				});
		request.execute();
	}

	/**
	 * Shows the project panel and reloads it on every visit; the co-broke adapter is left as it
	 * is.
	 */
	private void loadProjectByAgentListng() {
		textViewCobrokeListing.setBackgroundResource(0);
		textViewProjectByAgent.setBackgroundResource(R.drawable.textunderline);

		agentCobrokeListingLayout.setVisibility(View.GONE);
		listingLayout.setVisibility(View.VISIBLE);
		loadAgentListings();
	}

	/**
	 * agentUserID feeds both the co-broke request and the by-user-id project request; agentMobile
	 * is used only when fromSearchAgent is non-empty.
	 */
	@Override
	void getParametersFromIntent() {
		agentUserId = getIntent().getStringExtra("agentUserID");
		fromSearchAgent = getIntent().getStringExtra("fromSearchAgent");
		agentMobile = getIntent().getStringExtra("agentMobile");
	}

	/**
	 * The response value under "matchingProjectStreetListings2" is cast to JSONArray. The layout
	 * is cleared before display so repeated visits replace the rows instead of stacking them.
	 */
	private void loadAgentListings() {
		SimpleRequestResponseTask request = new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
				populateRequestParameterMap(), "matchingProjectStreetListings2",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray categoriesArray = (JSONArray) json
								.get("matchingProjectStreetListings2");
						listingLayout.clearData();
						listingLayout.handleProjectsDisplay(categoriesArray);
					}
				});
		request.execute();
	}

	/**
	 * ProjectListingsInterface callbacks from the project rows are passed straight to
	 * listingLayout, which owns the project selection state.
	 */
	@Override
	public void checkAllSectionsProjects(boolean checked) {
		listingLayout.checkAllSectionsProjects(checked);
	}

	@Override
	public void checkAllProjectsInSection(int index, boolean checked) {
		listingLayout.checkAllProjectsInSection(index, checked);
	}

	/**
	 * Without fromSearchAgent, the request looks up by user id and includes circle and exclusive
	 * listings. With it, the request looks up by mobile and sends only the grouping flag. Both
	 * variants group results by project and street.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		if (StringUtil.isNullOrEmpty(fromSearchAgent)) {
			parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_USER_LISTING);
			parametersMap.put(PARAM_USER_ID, agentUserId);
			parametersMap.put(PARAM_GROUP_BY_PROJECT_STREET, "YES");
			parametersMap.put(PARAM_INCLUDE_CIRCLE_LISTINGS, "true");
			parametersMap.put(PARAM_INCLUDE_EXCLUSIVE_LISTINGS, "true");
		} else {
			parametersMap.put("action", ACTION_AGENT_CONNECT_FIND_USER_LISTINGS_BY_MOBILE);
			parametersMap.put(PARAM_MOBILE, agentMobile);
			parametersMap.put(PARAM_GROUP_BY_PROJECT_STREET, "YES");
		}
		return parametersMap;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The View parameter matches the signature Android requires for layout onClick handlers; it is
	 * not read.
	 */
	public void showActionBar(View view) {
		listingLayout.showActionBar(true);

	}

	public void hideActionBar(View view) {
		hideActionButtons();
	}

	private void hideActionButtons() {
		listingLayout.showActionBar(false);
	}

	/**
	 * Delegates the project-tab export to the layout, passing null in place of a view.
	 */
	public void exportPDF(View view) {
		listingLayout.exportPDF(null);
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
	public void checkSectionHeaderCheckBox(boolean checked, int index) {
		listingLayout.checkSectionHeaderCheckBox(checked, index);
	}

	@Override
	public void sort(int option) {
		listingLayout.sort(option);
	}

	/**
	 * Gson serializes these public fields by name for SendFreeSMSActivity, for example
	 * {"isMclp":"0","listingId":"123","sellerUserId":"42"}, so renaming a field changes the JSON
	 * keys.
	 */
	public class SelectedListing {
		public String isMclp;
		public String listingId;
		public String sellerUserId;

	}
}

/*
 * Shows a user's print classified ad requests in two tabs: a booking tab that lists requests
 * pending verification and requests awaiting publication, and a history tab that opens pickers for
 * past ads. setViews, and refreshViews after a child screen returns, fill label maps from string
 * arrays, bind the views, wire the click handlers and then send two server requests with the same
 * action, one with loadPast yes and one with loadPast no. The booking response is split by the
 * keys P, S and A. The S and A lists refill two shared lists that the section adapters read, and
 * then the tabs and the list are redrawn. The tabSelected field decides whether the list or the
 * history layout is visible, and every refresh method reads it.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.CreatePrintClassifiedsPrintView;
import sg.eldaza.mobile.component.HashMapStringChain;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.domain.ExtraSalesTagPO;
import sg.eldaza.mobile.domain.PcRequestPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

@SuppressWarnings("boxing")
public class ViewPrintClassifiedsActivity extends BaseActivity {

	/**
	 * Publication key to label, filled by initializeModels and read by both row adapters; a key
	 * with no entry gives a null label.
	 */
	private final Map<String, String> publications = new HashMap<String, String>();

	private final Map<String, String> propertyTypes = new HashMap<String, String>();

	private final Map<String, String> listingTypes = new HashMap<String, String>();

	/**
	 * The list instance never changes and is handed by reference to the booking adapter's
	 * sections, so each load clears and refills it in place; the adapter then sees the new rows
	 * after notifyDataSetChanged.
	 */
	private final List<PcRequestPO> requestsPendingVerification = new ArrayList<PcRequestPO>();

	/**
	 * Requests awaiting publication (the A list of the booking response), shared with
	 * ActiveAdapter in the same in-place way as the list above.
	 */
	private final List<PcRequestPO> requestsActive = new ArrayList<PcRequestPO>();

	private ImageView imageViewBack;

	private TextView textViewTitle;

	private TextView textViewBooking;

	private TextView textViewPast;

	private TextView textViewCreate;

	private ListView listViewClassifiedsBooking;

	private MultiSectionsAdapter2 adapterBooking;

	private MultiSectionsAdapter2 adapterPast;

	/**
	 * Tab whose content is visible; refreshBooking and refreshPast show or hide their layouts by
	 * it, and initializeModels resets it to BOOKING.
	 */
	private Tab tabSelected;

	/**
	 * Set after the first booking response is handled; when it is set, switching back to the
	 * booking tab redraws from the lists in memory instead of sending another request.
	 */
	private boolean isBookingLoadedOnce = false;

	private boolean isPastLoadedOnce = false;

	private boolean isPastAllLoaded = false;

	/**
	 * Created in getAllViews, then replaced by each row adapter's constructor and by
	 * PendingVerificationAdapter.getView, so ActiveAdapter rows and both dialogs use whichever
	 * loader was assigned last.
	 */
	public ImageLoader imageLoader;

	private RelativeLayout linearMarketing;

	private LinearLayout linearBooking;

	private LinearLayout layoutHistory;

	private RelativeLayout layoutVerifiedTransaction;

	private RelativeLayout layoutOthers;

	/**
	 * Starts as an empty list and is replaced by the A entry of the loadPast=yes response, which
	 * is null when the response has no A key; the marketing check in setViews reads it.
	 */
	List<PcRequestPO> pastToCheck = new ArrayList<PcRequestPO>();

	@Override
	int getRootLayout() {
		return R.layout.view_print_classifieds;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		// initializeModels must run first because it sets tabSelected, and getAllViews must run
		// before any refresh method because they all dereference the view fields it assigns.
		initializeModels();
		getAllViews();
		refreshTitleBar();
		refreshTabs();
		refreshBooking();
		refreshPast();
		refreshActionBar();
		// The past request is sent before the booking request, so pastToCheck holds the response
		// value only if that handler has already run when the booking callback checks it;
		// otherwise it is still the initial empty list.
		loadPastInitial();
		loadBooking(new LoadBookingListener() {

			@Override
			public void afterDataLoaded(List<PcRequestPO> pendingPayment, List<PcRequestPO> pendingVerification,
					List<PcRequestPO> active) {
				isBookingLoadedOnce = true;

				// Clearing before adding keeps a repeated load from duplicating rows; a missing S
				// key leaves the list empty.
				requestsPendingVerification.clear();
				if (pendingVerification != null) {
					requestsPendingVerification.addAll(pendingVerification);
				}

				requestsActive.clear();
				if (active != null) {
					requestsActive.addAll(active);
				}

				refreshTabs();
				refreshBooking();
				// The marketing layout replaces the listing only when all three booking keys are
				// absent and pastToCheck is null. For example, a response map with none of P, S or
				// A, followed by a past response without A, opens the guide once and then shows
				// marketing. Any non-null list, even an empty one, shows the listing layout
				// instead.
				if (active == null && pendingPayment == null && pendingVerification == null && pastToCheck == null) {
					showOneTimeDialog();
					showDialogForMarketing();
				} else {
					linearBooking.setVisibility(View.VISIBLE);
					linearMarketing.setVisibility(View.GONE);
				}

			}
		});
	}

	/**
	 * Same steps as setViews, but the callback never toggles the listing and marketing layouts, so
	 * they keep the visibility they last had; map entries are overwritten with the same labels.
	 */
	public void refreshViews() {
		initializeModels();
		getAllViews();
		refreshTitleBar();
		refreshTabs();
		refreshBooking();
		refreshPast();
		refreshActionBar();
		loadPastInitial();
		loadBooking(new LoadBookingListener() {

			@Override
			public void afterDataLoaded(List<PcRequestPO> pendingPayment, List<PcRequestPO> pendingVerification,
					List<PcRequestPO> active) {
				isBookingLoadedOnce = true;

				requestsPendingVerification.clear();
				if (pendingVerification != null) {
					requestsPendingVerification.addAll(pendingVerification);
				}

				requestsActive.clear();
				if (active != null) {
					requestsActive.addAll(active);
				}

				refreshTabs();
				refreshBooking();

			}
		});
	}

	/**
	 * Click handler for a view in the layout; it always opens the guide, unlike showOneTimeDialog.
	 */
	public void goToClassifiedInfoGuide(View v) {
		Intent intent = new Intent(ViewPrintClassifiedsActivity.this, ClassifiedInfoGuide.class);
		startActivity(intent);
	}

	public void showDialogForMarketing() {

		linearBooking.setVisibility(View.GONE);
		linearMarketing.setVisibility(View.VISIBLE);
	}

	/**
	 * Opens the guide only while the stored flag is not "YES". The flag is written before the
	 * activity starts, so later loads skip the guide.
	 */
	public void showOneTimeDialog() {

		if (!readFromSharePrefernce().equals("YES")) {
			savedInSharePreference("YES");
			Intent intent = new Intent(ViewPrintClassifiedsActivity.this, ClassifiedInfoGuide.class);
			startActivity(intent);

		}

	}

	/**
	 * Reads the one-time guide flag stored under the key "deadline"; it returns "NO" when nothing
	 * has been saved yet.
	 */
	public String readFromSharePrefernce() {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ViewPrintClassifiedsActivity.this);
		return sharedPref.getString("deadline", "NO");
	}

	/**
	 * Null or empty values are not stored; commit writes the preference synchronously before
	 * returning.
	 */
	public void savedInSharePreference(String deadline) {

		if (!StringUtil.isNullOrEmpty(deadline)) {
			SharedPreferences sharedPref = PreferenceManager
					.getDefaultSharedPreferences(ViewPrintClassifiedsActivity.this);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("deadline", deadline);
			editor.commit();
		}

	}

	/**
	 * Looks up every view used by the refresh methods; the ImageLoader created here is later
	 * replaced by the adapters.
	 */
	private void getAllViews() {
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		textViewTitle = (TextView) findViewById(R.id.textView_title);
		textViewBooking = (TextView) findViewById(R.id.textView_booking);
		textViewPast = (TextView) findViewById(R.id.textView_past);
		listViewClassifiedsBooking = (ListView) findViewById(R.id.listView_classifiedsBooking);
		textViewCreate = (TextView) findViewById(R.id.button_create);
		linearMarketing = (RelativeLayout) findViewById(R.id.layoutMarketing);
		linearBooking = (LinearLayout) findViewById(R.id.layoutListing);
		layoutHistory = (LinearLayout) findViewById(R.id.historyLayout);
		layoutVerifiedTransaction = (RelativeLayout) findViewById(R.id.viewGroup_soldPrintClassifieds);
		layoutOthers = (RelativeLayout) findViewById(R.id.viewGroup_PastPrintClassified);
		imageLoader = new ImageLoader(ViewPrintClassifiedsActivity.this);
	}

	/**
	 * Each key is paired with the label at the same index, so every label array must be at least
	 * as long as its key array or the loop throws ArrayIndexOutOfBoundsException; if a key
	 * repeats, the later label wins.
	 */
	private void initializeModels() {
		tabSelected = Tab.BOOKING;

		// init publications
		final String[] publicationKeys = getResources().getStringArray(R.array.createPrintClassifieds_publicationKey);
		final String[] publicationLabels = getResources().getStringArray(R.array.createPrintClassifieds_publicationLabel);
		for (int n = 0; n < publicationKeys.length; n++) {
			this.publications.put(publicationKeys[n], publicationLabels[n]);
		}

		// init propertyTypes
		final String[] propertyTypeKeys = getResources().getStringArray(R.array.createPrintClassifieds_propertyTypeKey);
		final String[] propertyTypeLabels = getResources()
				.getStringArray(R.array.createPrintClassifieds_propertyTypeLabel);
		for (int n = 0; n < propertyTypeKeys.length; n++) {
			this.propertyTypes.put(propertyTypeKeys[n], propertyTypeLabels[n]);
		}

		// init listingTypes
		final String[] listingTypeKeys = getResources().getStringArray(R.array.createPrintClassifieds_listingTypeKey);
		final String[] listingTypeLabels = getResources()
				.getStringArray(R.array.createPrintClassifieds_listingTypeLabel);
		for (int n = 0; n < listingTypeKeys.length; n++) {
			this.listingTypes.put(listingTypeKeys[n], listingTypeLabels[n]);
		}

	}

	private void refreshTitleBar() {
		this.imageViewBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();

			}

		});
		this.textViewTitle.setText(R.string.viewPrintClassifieds_title);
	}

	private void refreshTabs() {
		// The count covers only active and pending verification requests, not pending payment: 2
		// active and 1 pending give "(3)".
		final int numberOfBooking = requestsActive.size() + requestsPendingVerification.size();
		this.textViewBooking.setText(getString(R.string.currentbooking) + " (" + numberOfBooking + ")");
		if (tabSelected == Tab.BOOKING) {
			this.textViewBooking.setTextColor(this.getResources().getColor(R.color.theVeryMainBlueColor));
			this.textViewBooking.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.section_bar_tab_unselected_white)));
		} else {
			this.textViewBooking.setTextColor(this.getResources().getColor(R.color.black));
			this.textViewBooking.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_1)));
		}
		// Listeners are set again on every call, replacing the previous ones.
		this.textViewBooking.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (tabSelected != Tab.BOOKING) {
					tabSelected = Tab.BOOKING;

					// After the first load the tab redraws from memory; before it, the tab loads
					// and then redraws, including refreshPast so that the history layout gets
					// hidden.
					if (isBookingLoadedOnce) {
						refreshTabs();
						refreshBooking();
						refreshPast();
					} else {
						loadBooking(new LoadBookingListener() {

							@Override
							public void afterDataLoaded(List<PcRequestPO> pendingPayment,
									List<PcRequestPO> pendingVerification, List<PcRequestPO> active) {
								isBookingLoadedOnce = true;

								requestsPendingVerification.clear();
								if (pendingVerification != null) {
									requestsPendingVerification.addAll(pendingVerification);
								}

								requestsActive.clear();
								if (active != null) {
									requestsActive.addAll(active);
								}
								refreshTabs();
								refreshBooking();
								refreshPast();
							}
						});
					}

				}
			}

		});

		if (tabSelected == Tab.HISTORY) {
			this.textViewPast.setTextColor(this.getResources().getColor(R.color.theVeryMainBlueColor));
			this.textViewPast.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.section_bar_tab_unselected_white)));
		} else {
			this.textViewPast.setTextColor(this.getResources().getColor(R.color.black));
			this.textViewPast.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.gray_1)));
		}

		this.textViewPast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The history tab sends no request; it only switches visibility, because its
				// content is fixed layouts that open other screens.
				if (tabSelected != Tab.HISTORY) {
					tabSelected = Tab.HISTORY;
					refreshTabs();
					refreshBooking();
					refreshPast();

				}
			}
		});

	}

	/**
	 * Posts action getPcRequestsByUserId with loadPast=no. The response field "requests" holds a
	 * JSON map from status letter to request list, and P, S and A are passed to the callback as
	 * pending payment, pending verification and active. A missing key arrives as null.
	 */
	private void loadBooking(final LoadBookingListener callback) {
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
				new HashMapStringChain().fill("action", "getPcRequestsByUserId").fill("loadPast", "no"), "requests",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					@SuppressWarnings("serial")
					public void handleResponse(JSONObject jsonObj) throws java.lang.Exception {

						// translate
						String requestsString = jsonObj.getString("requests");
						final Map<String, List<PcRequestPO>> mapRequests = new Gson().fromJson(requestsString,
								new TypeToken<Map<String, List<PcRequestPO>>>() {
								}.getType());
						callback.afterDataLoaded(mapRequests.get("P"), mapRequests.get("S"), mapRequests.get("A"));
					};
				}).setCloseWhenError(false).execute();
	}

	/**
	 * Same request with loadPast=yes, keeping only the A list. The value returned is the field as
	 * it stands when this method returns, and the shown callers ignore it.
	 */
	private List<PcRequestPO> loadPastInitial() {

		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke",
				new HashMapStringChain().fill("action", "getPcRequestsByUserId").fill("loadPast", "yes"), "requests",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					@SuppressWarnings("serial")
					public void handleResponse(JSONObject jsonObj) throws java.lang.Exception {

						// translate
						String requestsString = jsonObj.getString("requests");
						final Map<String, List<PcRequestPO>> mapRequests = new Gson().fromJson(requestsString,
								new TypeToken<Map<String, List<PcRequestPO>>>() {
								}.getType());
						pastToCheck = mapRequests.get("A");

					};
				}).setCloseWhenError(false).execute();
		return pastToCheck;
	}

	/**
	 * The adapter is built once with two sections bound to the shared lists; later calls only call
	 * notifyDataSetChanged, since the lists are refilled in place.
	 */
	private void refreshBooking() {
		if (tabSelected != Tab.BOOKING) {
			listViewClassifiedsBooking.setVisibility(View.GONE);
		} else {
			listViewClassifiedsBooking.setVisibility(View.VISIBLE);

			if (adapterBooking == null) {
				adapterBooking = new MultiSectionsAdapter2(this);

				// Each section gets a one-row title adapter showing the list size and a row
				// adapter over the same list.
				adapterBooking.updateOrAddSection("pendingVerification", new SectionTitleAdapter(this,
						ViewPrintClassifiedsActivity.this.getString(R.string.pendingVerification2),
						requestsPendingVerification), true, new PendingVerificationAdapter(this,
						requestsPendingVerification));

				adapterBooking.updateOrAddSection(
						"active",
						new SectionTitleAdapter(this,
								ViewPrintClassifiedsActivity.this.getString(R.string.awaitPublication), requestsActive),
						true, new ActiveAdapter(this, requestsActive));

				listViewClassifiedsBooking.setAdapter(adapterBooking);
			}
			adapterBooking.notifyDataSetChanged();

		}
	}

	/**
	 * Both history entries open the same picker, told apart by the fromType extra, with request
	 * code 3; onActivityResult reloads on RESULT_OK.
	 */
	private void refreshPast() {
		if (tabSelected != Tab.HISTORY) {
			layoutHistory.setVisibility(View.GONE);
		} else {
			layoutHistory.setVisibility(View.VISIBLE);

			layoutVerifiedTransaction.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ViewPrintClassifiedsActivity.this,
							SoldPrintClassifideListingPickerActivity.class);
					intent.putExtra("fromType", "VERIFIEDTRANSACTION");
					ViewPrintClassifiedsActivity.this.startActivityForResult(intent, 3);
				}

			});

			layoutOthers.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ViewPrintClassifiedsActivity.this,
							SoldPrintClassifideListingPickerActivity.class);
					intent.putExtra("fromType", "OTHER");
					ViewPrintClassifiedsActivity.this.startActivityForResult(intent, 3);
				}
			});

		}
	}

	private void refreshActionBar() {
		// Opens the listing picker with request code 1, which onActivityResult reloads on
		// RESULT_CANCELED.
		this.textViewCreate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewPrintClassifiedsActivity.this.startActivityForResult(new Intent(ViewPrintClassifiedsActivity.this,
						PrintClassifiedsListingPickerActivity.class), 1);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("REQUEST CODE " + requestCode + "RESULT CODE " + resultCode);

		// Only codes 1, 3 and 5 trigger a reload: 1 on cancel, 3 and 5 on OK; any other code is
		// ignored.
		if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				refreshViews();
			}
		} else if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				refreshViews();
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				refreshViews();
			}
		}
	}

	/**
	 * HA and HR property keys look the classification up in the HDB estate arrays, and any other
	 * key uses the district arrays. The label at the matching index is returned, or "" when the
	 * key is absent, and the caller then falls back to the raw classification. propertyKey must be
	 * non-null because equals is called on it.
	 */
	public String checkClassification(String propertyKey, String key) {
		String classification = "";

		if (propertyKey.equals("HA") || propertyKey.equals("HR")) {
			final String[] keys = getResources().getStringArray(R.array.editAgentCv_hdbEstateKey);
			final String[] labels = getResources().getStringArray(R.array.editAgentCv_hdbEstateLabel);
			boolean keyFound = false;
			for (int n = 0; n < keys.length; n++) {
				if (keys[n].equals(key)) {
					classification = labels[n];
					keyFound = true;
					break;

				}
			}
			if (keyFound)
				return classification;

		} else {
			final String[] keys = getResources().getStringArray(R.array.createPrintClassifieds_districtsByDirectionKey);
			final String[] labels = getResources().getStringArray(R.array.createPrintClassifieds_districtsByDirectionLabel);
			boolean keyFound = false;
			for (int n = 0; n < keys.length; n++) {
				if (keys[n].equals(key)) {
					classification = labels[n];
					keyFound = true;
					break;
				}
			}
			if (keyFound)
				return classification;
		}

		return classification;
	}

	/**
	 * Section header adapter that always has one row; it reads the size of the shared list at draw
	 * time, so with 2 requests and title T the row shows " (2) T".
	 */
	private class SectionTitleAdapter extends SimpleBaseAdapter {

		private Context context;

		private String title;

		private List<PcRequestPO> requests;

		public SectionTitleAdapter(final Context context, final String title, final List<PcRequestPO> requests) {
			super();
			this.context = context;
			this.title = title;
			this.requests = requests;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = View.inflate(context, R.layout.simplesectiontitle_new_style_dark, null);
			}

			// #text
			final TextView textViewRow = (TextView) view.findViewById(R.id.textView_row);
			textViewRow.setText(" (" + (requests == null ? 0 : requests.size()) + ") " + this.title);

			return view;
		}

	}

	/**
	 * One row per pending verification request, drawn as a print preview with its details.
	 */
	private class PendingVerificationAdapter extends SimpleBaseAdapter {

		private Context context;

		private List<PcRequestPO> requests;

		public PendingVerificationAdapter(final Context context, final List<PcRequestPO> requests) {
			super();
			this.context = context;
			this.requests = requests;
			// Replaces the activity's loader, which other rows and dialogs then use.
			imageLoader = new ImageLoader(context, "Classified");

		}

		@Override
		public int getCount() {
			return requests == null ? 0 : requests.size();
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = View.inflate(context, R.layout.view_print_classifieds_row_pending_verification, null);
			}

			final PcRequestPO request = this.requests.get(position);

			final CreatePrintClassifiedsPrintView classifiedsPrintView = (CreatePrintClassifiedsPrintView) view
					.findViewById(R.id.createPrintClassifiedsPrintView);
			// Recycled rows keep an initialized preview, so initialization runs only once for each
			// inflated row.
			if (!classifiedsPrintView.isInitialized()) {
				classifiedsPrintView.initialize(false);
			}

			// The photo area is hidden when the request has no sales tag URL and shown otherwise;
			// recycled rows need both branches.
			if (StringUtil.isNullOrEmpty(request.getSalesTagUrl())) {
				classifiedsPrintView.hideImageView();
			} else {
				classifiedsPrintView.showImageView();
				imageLoader = new ImageLoader(context, "listing");
				imageLoader.DisplayImage(request.getSalesTagUrl(), classifiedsPrintView.getImageViewPhoto(), true);
				List<ExtraSalesTagPO> extras = request.getExtraSalesTagPOs();
				// Only the first extra sales tag is shown. With none, the image under the photo is
				// hidden, and the extras list must be non-null.
				if (extras.size() > 0) {
					ExtraSalesTagPO po = extras.get(0);
					if (!StringUtil.isNullOrEmpty(po.getUrl()))
						classifiedsPrintView.setSaleTagImage(po.getUrl());
				} else {

					classifiedsPrintView.imageUnderXValue.setVisibility(View.GONE);
				}
			}
			classifiedsPrintView.setAdText(request.getText());
			classifiedsPrintView.setListingCode(request.getPcCode());
			final String screenInd = request.getColorScreeningInd();
			// Only "1" selects the coloured background; the indicator must be non-null because
			// equals is called on it.
			if (screenInd.equals("1")) {
				classifiedsPrintView.setClassifiedBackgroundColor(true);
			} else {
				classifiedsPrintView.setClassifiedBackgroundColor(false);
			}
			classifiedsPrintView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					changeToBiggerView(request);
				}
			});

			// Property Type
			final TextView textViewPropertyType = (TextView) view.findViewById(R.id.textView_propertyType);
			// String concatenation turns a type key missing from a map into the text "null".
			textViewPropertyType.setText(propertyTypes.get(request.getPropertyType()) + " / "
					+ listingTypes.get(request.getTransactionType()));

			// Classification
			final TextView textViewAdClassification = (TextView) view.findViewById(R.id.textView_adClassification);
			// The looked-up label is preferred; an empty result shows the raw classification code.
			String AdClassificationDetail = checkClassification(request.getPropertyType(), request.getClassification());
			if (StringUtil.isNullOrEmpty(AdClassificationDetail))
				textViewAdClassification.setText(request.getClassification());
			else
				textViewAdClassification.setText(AdClassificationDetail);

			// Publication
			final TextView textViewPublication = (TextView) view.findViewById(R.id.textView_publication);
			String publicationLabel = publications.get(request.getPublication());
			textViewPublication.setText(publicationLabel);

			// Dates
			final TextView textViewDates = (TextView) view.findViewById(R.id.textView_publicationDate);
			String dates = "";
			// Each stored date in dd-MM-yyyy form is parsed and reformatted as yyyy-MM-dd with the
			// weekday, and the results are joined with ", "; the first one is added without a
			// separator because dates is still empty.
			for (final String date : request.getSelectedDates()) {
				final String dateText = DateUtil.convert(DateUtil.convert(date, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
				if (StringUtil.isNullOrEmpty(dates)) {
					dates = dates + dateText;
				} else {
					dates = dates + ", " + dateText;
				}
			}
			textViewDates.setText(dates);

			// SalesRep
			final TextView textViewSalesRep = (TextView) view.findViewById(R.id.textView_salesRep);
			textViewSalesRep.setText(request.getSalesRep());

			// Remarks
			if (StringUtil.isNullOrEmpty(request.getRemarks())) {
				final TextView textRemarkLabel = (TextView) view.findViewById(R.id.textView_remarksLabel);
				textRemarkLabel.setVisibility(View.GONE);
				final TextView textViewRemarks = (TextView) view.findViewById(R.id.textView_remarks);
				textViewRemarks.setVisibility(View.GONE);
			} else {
				final TextView textRemarkLabel = (TextView) view.findViewById(R.id.textView_remarksLabel);
				textRemarkLabel.setVisibility(View.VISIBLE);
				final TextView textViewRemarks = (TextView) view.findViewById(R.id.textView_remarks);
				textViewRemarks.setVisibility(View.VISIBLE);
				textViewRemarks.setText(request.getRemarks());
			}

			// Clears any row-level click listener, so taps reach only the preview's listener,
			// which opens the larger dialog.
			view.setOnClickListener(null);

			return view;
		}

	}

	/**
	 * One row per request awaiting publication, showing the finalized image, publication, dates
	 * and status.
	 */
	private class ActiveAdapter extends SimpleBaseAdapter {

		private Context context;

		private List<PcRequestPO> requests;

		public ActiveAdapter(final Context context, final List<PcRequestPO> requests) {
			super();
			this.context = context;
			this.requests = requests;
			imageLoader = new ImageLoader(context, "listing");
		}

		@Override
		public int getCount() {
			return requests == null ? 0 : requests.size();
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view = convertView;

			if (view == null) {
				view = View.inflate(context, R.layout.view_print_classifieds_row_active, null);
			}

			final PcRequestPO request = this.requests.get(position);

			// onClick to view big
			final ImageView imageViewPhoto = (ImageView) view.findViewById(R.id.imageView_photo);
			// Uses the activity's shared loader field, whichever instance was assigned last.
			imageLoader.DisplayImage(request.getFinalizedImageUrl(), imageViewPhoto, true);
			imageViewPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					showBigImage(request.getFinalizedImageUrl());
				}
			});

			// Publication
			final TextView textViewPublication = (TextView) view.findViewById(R.id.textView_publication);
			textViewPublication.setText(publications.get(request.getPublication()));

			// Dates
			final TextView textViewDates = (TextView) view.findViewById(R.id.textView_publicationDate);
			String dates = "";
			for (final String date : request.getSelectedDates()) {
				final String dateText = DateUtil.convert(DateUtil.convert(date, "dd-MM-yyyy"), "yyyy-MM-dd (EEE)");
				if (StringUtil.isNullOrEmpty(dates)) {
					dates = dates + dateText;
				} else {
					dates = dates + ", " + dateText;
				}
			}
			textViewDates.setText(dates);

			// Status

			final TextView textViewStatus = (TextView) view.findViewById(R.id.textView_status);
			// A request counts as published if any selected date is today or earlier. With one
			// date tomorrow and one yesterday, the loop finds yesterday first or second, compareTo
			// gives a positive result, and the status reads published. Both statuses use the same
			// colour.
			final Date today = DateUtil.getSysdateWithoutTime();
			boolean published = false;
			for (final String date : request.getSelectedDates()) {
				final Date dateToCompare = DateUtil.convert(date, "dd-MM-yyyy");
				final int result = today.compareTo(dateToCompare);
				if (result >= 0) {
					published = true;
					break;
				}
			}
			textViewStatus.setText(published ? R.string.published : R.string.awaitPublication);
			textViewStatus.setTextColor(getResources().getColor(R.color.viewPrintClassifieds_published));

			view.setOnClickListener(null);

			return view;
		}

	}

	/**
	 * Shows the pending verification preview in a wrap-content dialog, initialized in its large
	 * form, with the same image, text, code and background rules as the row.
	 */
	public void changeToBiggerView(final PcRequestPO request) {
		final Dialog dialog = new Dialog(ViewPrintClassifiedsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.pending_verification_big_dialog);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// The copied attributes are set to wrap content and applied after the first show.
		dialog.show();
		dialog.getWindow().setAttributes(lp);

		final CreatePrintClassifiedsPrintView classifiedsPrintBigView = (CreatePrintClassifiedsPrintView) dialog
				.findViewById(R.id.createPrintClassifiedsPrintView);

		if (!classifiedsPrintBigView.isInitialized()) {
			classifiedsPrintBigView.initialize(true);
		}

		if (StringUtil.isNullOrEmpty(request.getSalesTagUrl())) {
			classifiedsPrintBigView.hideImageView();
		} else {
			classifiedsPrintBigView.showImageView();
			// The previous image is cleared before loading, so a stale picture does not stay
			// visible while the new one loads.
			classifiedsPrintBigView.getImageViewPhoto().setImageDrawable(null);
			classifiedsPrintBigView.getImageViewPhoto().setImageBitmap(null);
			imageLoader.DisplayImage(request.getSalesTagUrl(), classifiedsPrintBigView.getImageViewPhoto(), true);
			List<ExtraSalesTagPO> extras = request.getExtraSalesTagPOs();
			if (extras.size() > 0) {
				ExtraSalesTagPO po = extras.get(0);
				classifiedsPrintBigView.setSaleTagImage(po.getUrl());
			}

		}
		classifiedsPrintBigView.setAdText(request.getText());
		classifiedsPrintBigView.setListingCode(request.getPcCode());
		final String screenInd = request.getColorScreeningInd();

		if (screenInd.equals("1")) {
			classifiedsPrintBigView.setClassifiedBackgroundColor(true);
		} else {
			classifiedsPrintBigView.setClassifiedBackgroundColor(false);
		}
		// The dialog's close button has the id btnCancel and dismisses the dialog.
		final Button btnOk = (Button) dialog.findViewById(R.id.btnCancel);
		// if button is clicked, close the custom dialog
		btnOk.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private enum Tab {
		/**
		 * Which booking-screen tab is visible.
		 */
		BOOKING, HISTORY
	}

	/**
	 * Receives the P, S and A lists from the booking response; any of them may be null when the
	 * key is missing.
	 */
	private interface LoadBookingListener {
		void afterDataLoaded(List<PcRequestPO> pendingPayment, List<PcRequestPO> pendingVerification,
				List<PcRequestPO> active);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private class KeyAndLabel {
		private String key;
		private String label;

		public KeyAndLabel(String key, String label) {
			this.key = key;
			this.label = label;

		}
	}

	/**
	 * Shows the finalized image in a wrap-content dialog using the current shared loader; the OK
	 * button dismisses it, and the size attributes are applied after show.
	 */
	public void showBigImage(final String url) {
		final Dialog dialog = new Dialog(ViewPrintClassifiedsActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.image_dialog);
		final WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(dialog.getWindow().getAttributes());
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

		final ImageView imgView = (ImageView) dialog.findViewById(R.id.imgImageDetail);
		imageLoader.DisplayImage(url, imgView, true);

		final Button btnOk = (Button) dialog.findViewById(R.id.btnOK);
		// if button is clicked, close the custom dialog
		btnOk.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(final View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setAttributes(lp);
	}

}

/*
 * Base activity for the property search menu, built on a non-swipeable pager whose pages are
 * keyword search, district, HDB town and current-location refine panels. Subclasses supply the
 * panel layouts, page count and the activities each search starts. This class wires those panels
 * to their listeners, adapters and flippers, and checks that a district or HDB town selection is
 * not empty. A shake of the device or a location request gets a fix from CurrentLocationProvider.
 * That fix is posted to the server for a postal code on a background thread, and the reply is
 * handled back on the UI thread. The shakeCall and isLocationChecking flags are shared by the
 * sensor, location and server callbacks so that only one lookup runs at a time.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.SelectDistrictAdapter;
import sg.eldaza.mobile.adapter.SelectHDBTownAdapter;
import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.AnimationUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.ResourceUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.PostalCodePO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.AutoCompleteLocationAsyncTask;
import sg.eldaza.mobile.view.MyViewPager;

/**
 * Base class of the search menu pages, refine search is also included here.
 */
public abstract class SearchMenuBaseActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		CurrentLocationProvider.OnLocationResult, SensorEventListener {

	/**
	 * Static, so the values read by getParametersFromIntent are shared by every instance and kept
	 * when the next search activity opens from the main page.
	 */
	public static String clientName;
	public static String tagId;

	protected static final String ACTION_FIND_POSTAL_CODE_FOR_CURRENT_LOCATION = "findPostalCodeForCurrentLocation";
	protected static final String CURRENT_VIEW_CURRENT_LOCATION = "currentLocation";
	protected static final String CURRENT_VIEW_DISTRICT = "district";
	protected static final String CURRENT_VIEW_HDB_TOWN = "hdbtown";
	private static final String PARAM_PROJECT_TYPE = "projectType";

	protected static final String PARAM_SEARCH_ALERT_TYPES = "ALERT";
	private static final String PARAM_SEARCH_BY = "searchBy";
	protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 11;

	protected static final String RESPONSE_PARAM_POSTAL_CODE = "postalCode";
	protected static final String RESPONSE_PARAM_POSTAL_CODE_PO = "po";

	/**
	 * Compared with the speed figure worked out in onSensorChanged. With a summed axis change of
	 * 30 over a 100 ms interval, the speed is 30 / 100 * 10000 = 3000, which counts as a shake.
	 */
	private static final int SHAKE_THRESHOLD = 2500;

	private static final int START_PAGE_INDEX = 0;
	private static final int START_PAGE_POSITION = 0;

	/**
	 * Static and mutable: setTotalPages is expected to set it before the pager adapter is built,
	 * because the adapter sizes its view cache from this value.
	 */
	public static int TOTAL_PAGES = 4;
	/**
	 * The count the pager adapter reports; every position is folded back onto one of the
	 * TOTAL_PAGES real pages.
	 */
	private static final int TOTAL_VIRTUAL_PAGES = 1000;
	/**
	 * Page indicator dots; onPageSelected gives the dot at position % TOTAL_PAGES the white image
	 * and every other dot the gray one.
	 */
	private final List<ImageView> dots = new ArrayList<ImageView>();

	/**
	 * Holds one of the CURRENT_VIEW_* constants, passed in by subclasses through
	 * setupRefineSearchPanel. It decides which flipper, adapter and property-type field the shared
	 * handlers use.
	 */
	protected String currentView = "";
	protected ViewGroup currentLocationView;
	protected String currentPostalCode;
	protected ViewGroup districtView;
	private ViewFlipper flipperDistrict;
	private ViewFlipper flipperHDBTown;
	protected ViewGroup hdbTownView;
	protected String searchPropertyTypes = "";
	private SelectDistrictAdapter selectDistrictAdapter;
	private SelectHDBTownAdapter selectHDBTownAdapter;
	protected String[] selectedPropertyTypeList;
	protected TitleBar2 t2;
	protected MyViewPager viewPager;

	protected CheckBox byDistanceSearchCheckBox;
	private LinearLayout checkBoxLayout;

	protected SearchCriteriaPO hPO = new SearchCriteriaPO();
	protected String projectType = "";
	public String projectCallFrom = "";

	private String gotoThisPageFrom = "";

	private String postalCode = "";

	private String address = "";

	/**
	 * Starts at -1, so the first sensor event always passes the 100 ms gate, and its diffTime is
	 * the whole current epoch time, which yields a tiny speed.
	 */
	private long lastUpdate = -1;

	private float last_x, last_y, last_z;

	protected AutoCompleteTextView textViewKeyword;

	private ImageView searchIcon;

	protected TextView textViewSize;

	protected TextView textViewAge;
	protected TextView textViewAgeHDB;
	protected TextView textViewBedRooms;

	protected boolean showCommercial;

	protected EditText propertyTypeEditText;

	/**
	 * Passed to startActivityForResult for the property type picker. It is never assigned here, so
	 * it stays 0, which is the only request code onActivityResult handles.
	 */
	private int requestCode;

	/**
	 * True once a shake has been seen and its location lookup is pending. It is cleared by every
	 * failure path and by handleLocationFromServer.
	 */
	protected boolean shakeCall = false;
	/**
	 * Set only after getLocation returns without throwing. While it is true, further shakes do not
	 * start another lookup.
	 */
	protected boolean isLocationChecking = false;
	private float x, y, z;

	Sensor accSensor, magnetSensor;
	CurrentLocationProvider currentLocationProvider;

	float[] gravity;
	float[] geoMagnetic;
	SensorManager sensorMgr;

	abstract void generateIntentParamForPropertyTypeSelection(String viewType,
			Intent intent);

	protected abstract String getCheckBoxText();

	protected abstract String getCheckedHint(boolean isChecked);

	protected abstract boolean getDistanceSearchCheckBox();

	abstract ViewGroup getDistrictFlipper();

	abstract ViewGroup getHDBTownFlipper();

	abstract void getParameters();

	abstract ViewGroup getRefineSearchView();

	protected abstract String getSearchHint();

	abstract void goToCurrentLocationSearchResult();

	abstract void goToCurrentLocationSearchResultForShakeLocation();

	abstract void goToDistrictSearchActivity(String[] selectedDistrictList);

	abstract void goToHDBTownSearchActivity(String[] selectedHDBTownList);

	protected abstract void goToyKeywordSearch(String searchText);

	abstract void handleDistrictSearchCriteriaDisplay();

	abstract void handleHDBTownSearchCriteriaDisplay();

	abstract void handlePageSelectedDisplay(int position);

	@Override
	void getParametersFromIntent() {
		// A stored "fromwhere" value of "mainpage" keeps the static clientName and tagId from the
		// earlier activity; any other value, or a missing one, overwrites them from this intent's
		// extras.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		gotoThisPageFrom = prefs.getString("fromwhere", "");
		if (!gotoThisPageFrom.equals("mainpage")) {
			clientName = getIntent().getStringExtra("clientName");
			tagId = getIntent().getStringExtra("tagId");
		}
	}

	protected View createSearchByCurrentLocation() {
		currentLocationView = getRefineSearchView();
		setupRefineSearchPanel(CURRENT_VIEW_CURRENT_LOCATION,
				currentLocationView);
		return currentLocationView;
	}

	protected View createSearchByDistrictView() {
		// The subclass builds the district view; setupRefineSearchPanel gets it before the flipper
		// lookup so it can prepare the refine panel inside it.
		districtView = getDistrictFlipper();
		setupRefineSearchPanel(CURRENT_VIEW_DISTRICT, districtView);
		flipperDistrict = (ViewFlipper) districtView
				.findViewById(R.id.flipper_district);
		List<Spinner> spinners = new ArrayList<Spinner>();
		SearchListingsByKeywordActivity.reformatSpinners(
				SearchListingsByKeywordActivity.findAllSpinners(
						flipperDistrict, spinners), this);
		// district list

		String[] districts = ResourceUtil.getResourceByName(this,
				R.array.districtValue);
		ListView districtListView = (ListView) districtView
				.findViewById(R.id.listView_district);
		selectDistrictAdapter = new SelectDistrictAdapter(this, districts);
		districtListView.setAdapter(selectDistrictAdapter);

		return districtView;
	}

	protected View createSearchByHDBTownView() {

		hdbTownView = getHDBTownFlipper();
		setupRefineSearchPanel(CURRENT_VIEW_HDB_TOWN, hdbTownView);
		flipperHDBTown = (ViewFlipper) hdbTownView
				.findViewById(R.id.flipper_hdbtown);
		List<Spinner> spinners = new ArrayList<Spinner>();
		SearchListingsByKeywordActivity.reformatSpinners(
				SearchListingsByKeywordActivity.findAllSpinners(flipperHDBTown,
						spinners), this);

		ListView hdbTownListView = (ListView) hdbTownView
				.findViewById(R.id.listView_hdbtown);
		// Display names from hdbValue, matched index for index with hdbKey in
		// goToHDBTownSearchResult and exitRefineSearchPanel.
		String[] hdbTowns = ResourceUtil.getResourceByName(this,
				R.array.hdbValue);
		selectHDBTownAdapter = new SelectHDBTownAdapter(this, hdbTowns);
		hdbTownListView.setAdapter(selectHDBTownAdapter);

		return hdbTownView;
	}

	protected View createSearchByKeywordView() {
		// Loads the subclass parameters first, including projectCallFrom, which the search
		// listeners below compare with PARAM_SEARCH_ALERT_TYPES.
		getParameters();

		ViewGroup view = (ViewGroup) getLayoutInflater().inflate(
				R.layout.search_transactions_by_keywords, null);

		view.requestFocus();
		ImageView imageViewCurrentLocation = (ImageView) view
				.findViewById(R.id.imageView_icon_shake);
		// The shake icon is hidden in the alert criteria flow, which is also the flow that skips
		// sensor registration in onResume.
		if (this instanceof MyAlertAddNewCriteriaActivity) {
			imageViewCurrentLocation.setVisibility(View.GONE);
		} else {
			imageViewCurrentLocation.setVisibility(View.VISIBLE);
		}

		LinearLayout buttonSearchByDistrict = (LinearLayout) view
				.findViewById(R.id.button_searchByDistrictOption);
		buttonSearchByDistrict.setOnClickListener(this);
		LinearLayout buttonSearchByHDBTown = (LinearLayout) view
				.findViewById(R.id.button_searchByHDBTownOption);
		buttonSearchByHDBTown.setOnClickListener(this);
		RelativeLayout buttonSearchByCurrentLocation = (RelativeLayout) view
				.findViewById(R.id.button_searchByCurrentLocationOption);
		buttonSearchByCurrentLocation.setOnClickListener(this);

		view.findViewById(R.id.button_searchByCurrentLocationOption)
				.setOnClickListener(this);

		textViewKeyword = ((AutoCompleteTextView) view
				.findViewById(R.id.textview_keyword));

		searchIcon = ((ImageView) view.findViewById(R.id.searchImageView2));

		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// In the alert flow searchByKeywords runs, which carries the authentication
				// annotation; every other flow uses searchByKeywords2, which has the same length
				// check.
				if (projectCallFrom.equals(PARAM_SEARCH_ALERT_TYPES)) {

					searchByKeywords();
				} else {
					System.out.println("NO ALERT");
					searchByKeywords2();
				}
			}
		});

		// Starts with no suggestions; AutoCompleteLocationAsyncTask is handed this adapter and the
		// text view so it can fill them.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.autocomplete_result_row_small_font,
				R.id.textView_row, new String[] {});
		textViewKeyword.setAdapter(adapter);
		textViewKeyword.setHint(getSearchHint());
		textViewKeyword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = textViewKeyword.getText().toString();
				// Suggestions are requested only once the trimmed text reaches four characters;
				// each later edit starts a new task.
				if (keyword.trim().length() >= 4) {
					new AutoCompleteLocationAsyncTask(
							SearchMenuBaseActivity.this, textViewKeyword,
							adapter).execute();
				}
			}
		});

		textViewKeyword.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing a suggestion starts the search straight away, by the same alert and
				// non-alert split as the search icon.
				if (projectCallFrom.equals(PARAM_SEARCH_ALERT_TYPES)) {

					searchByKeywords();
				} else {
					System.out.println("NO ALERT");
					searchByKeywords2();
				}

			}
		});

		checkBoxLayout = (LinearLayout) view.findViewById(R.id.checkBoxLayout);

		byDistanceSearchCheckBox = (CheckBox) view
				.findViewById(R.id.checkbox_bydistance);
		byDistanceSearchCheckBox.setText(getCheckBoxText());
		byDistanceSearchCheckBox.setChecked(getDistanceSearchCheckBox());
		byDistanceSearchCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only the hint changes here; how the checkbox state affects the search is
						// left to the subclass.
						textViewKeyword
								.setHint(getCheckedHint(isChecked));
					}
				});

		checkBoxLayout.setVisibility(View.VISIBLE);

		return view;
	}

	abstract View instantiateView(int position);

	abstract void setTotalPages();

	abstract void setupRefineSearchPanel(String viewType, ViewGroup view);

	protected int getDistanceSearchCheckBoxVisibility() {
		return View.VISIBLE;
	}

	abstract void resetRefineSearch();

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	int getRootLayout() {
		return R.layout.search_main_container;
	}

	@Override
	public void onPageSelected(int position) {
		for (int n = 0; n < dots.size(); n++) {
			// The pager position is virtual, so it is folded with % TOTAL_PAGES; for example,
			// position 5 with 4 pages highlights dot 1.
			if (n == position % TOTAL_PAGES) {
				dots.get(n).setImageResource(R.drawable.main_whitedot);
			} else {
				dots.get(n).setImageResource(R.drawable.main_graydot);
			}
		}
		int currentPage = viewPager.getCurrentItem();
		viewPager.getAdapter().getCount();
		// Passes the raw virtual position from the pager, not the folded index, to the subclass.
		handlePageSelectedDisplay(currentPage);
	}

	/**
	 * Collects the HDB town keys for the checked rows and opens the refine panel only when at
	 * least one town is checked; otherwise it shows an error dialog.
	 */
	public void goToHDBTownSearchResult(View view) {
		boolean[] checkBoxState = selectHDBTownAdapter.getCheckBoxState();
		List<String> selectedCheckBoxList = new ArrayList<String>();
		String[] hdbTownKeys = ResourceUtil.getResourceByName(this,
				R.array.hdbKey);
		for (int i = 0; i < checkBoxState.length; i++) {
			if (checkBoxState[i]) {
				selectedCheckBoxList.add(hdbTownKeys[i]);
			}
		}
		String[] selectedHDBTownList = new String[selectedCheckBoxList.size()];
		selectedCheckBoxList.toArray(selectedHDBTownList);
		if (selectedHDBTownList.length == 0) {
			UIUtil.getAlertDialog(this, getString(R.string.error),
					getString(R.string.searchByHDBTown_selectErrMsg)).show();
		} else {
			goToRefineSearchPanel();
		}
	}

	public void goToDistrictSearchResult(View view) {
		String[] selectedDistrictList = getDistrictSelection();
		if (selectedDistrictList.length == 0) {
			UIUtil.getAlertDialog(this, getString(R.string.error),
					getString(R.string.searchByDistrict_selectErrMsg)).show();
		} else {
			goToRefineSearchPanel();
		}
	}

	/**
	 * Returns the districtKey entries whose checkbox is set, in list order. For example, states
	 * [false, true, true] yield keys 1 and 2, and no checked box yields an empty array.
	 */
	protected String[] getDistrictSelection() {
		boolean[] checkBoxState = selectDistrictAdapter.getCheckBoxState();
		List<String> selectedCheckBoxList = new ArrayList<String>();
		String[] districtsKeys = ResourceUtil.getResourceByName(this,
				R.array.districtKey);
		for (int i = 0; i < checkBoxState.length; i++) {
			if (checkBoxState[i]) {
				selectedCheckBoxList.add(districtsKeys[i]);
			}
		}
		String[] selectedDistrictList = new String[selectedCheckBoxList.size()];
		selectedCheckBoxList.toArray(selectedDistrictList);
		return selectedDistrictList;
	}

	public void goToProjectSearchResult(View view) {

	}

	/**
	 * Shows the next child of the district or HDB town flipper, chosen by currentView, sliding it
	 * in from the bottom; the method with no argument below does the same.
	 */
	public void goToRefineSearchPanel(View view) {

		ViewFlipper flipper = null;
		if (currentView == CURRENT_VIEW_DISTRICT) {
			flipper = ((ViewFlipper) flipperDistrict);
		} else if (currentView == CURRENT_VIEW_HDB_TOWN) {
			flipper = ((ViewFlipper) flipperHDBTown);
		}
		flipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
		flipper.setOutAnimation(AnimationUtil.outToTopAnimation());
		flipper.showNext();
	}

	/**
	 * To show the refine search panel
	 */
	public void goToRefineSearchPanel() {

		ViewFlipper flipper = null;
		if (currentView == CURRENT_VIEW_DISTRICT) {
			flipper = ((ViewFlipper) flipperDistrict);
		} else if (currentView == CURRENT_VIEW_HDB_TOWN) {
			flipper = ((ViewFlipper) flipperHDBTown);
		}
		flipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
		flipper.setOutAnimation(AnimationUtil.outToTopAnimation());
		flipper.showNext();
	}

	/**
	 * Validates the selection of the current view and starts its search
	 * 
	 * @param view
	 */
	public void exitRefineSearchPanel(View view) {

		// District and HDB town searches each need a non-empty selection before their subclass
		// search starts; the current-location search goes ahead without any check.
		if (currentView.equals(CURRENT_VIEW_DISTRICT)
				|| currentView.equals(CURRENT_VIEW_HDB_TOWN)) {

			if (currentView.equals(CURRENT_VIEW_DISTRICT)) {
				ViewFlipper flipper = ((ViewFlipper) flipperDistrict);
				// The subclass updates the criteria display before the selection is checked, so it
				// runs even when the error dialog is shown.
				handleDistrictSearchCriteriaDisplay();

				String[] selectedDistrictList = getDistrictSelection();
				if (selectedDistrictList.length == 0) {
					UIUtil.getAlertDialog(this, getString(R.string.error),
							getString(R.string.searchByDistrict_selectErrMsg))
							.show();
				} else {
					goToDistrictSearchActivity(selectedDistrictList);
				}

			} else if (currentView.equals(CURRENT_VIEW_HDB_TOWN)) {
				ViewFlipper flipper = ((ViewFlipper) flipperHDBTown);
				handleHDBTownSearchCriteriaDisplay();
				// Repeats the key mapping of goToHDBTownSearchResult: each checked index picks the
				// hdbKey entry at that index.
				boolean[] checkBoxState = selectHDBTownAdapter
						.getCheckBoxState();
				List<String> selectedCheckBoxList = new ArrayList<String>();
				String[] hdbTownKeys = ResourceUtil.getResourceByName(this,
						R.array.hdbKey);
				for (int i = 0; i < checkBoxState.length; i++) {
					if (checkBoxState[i]) {
						selectedCheckBoxList.add(hdbTownKeys[i]);
					}
				}
				String[] selectedHDBTownList = new String[selectedCheckBoxList
						.size()];
				selectedCheckBoxList.toArray(selectedHDBTownList);
				if (selectedHDBTownList.length == 0) {
					UIUtil.getAlertDialog(
							this,
							getString(R.string.error),
							getString(R.string.searchByHDBTown_selectErrMsg))
							.show();
				} else {
					goToHDBTownSearchActivity(selectedHDBTownList);
				}

			}

		} else if (currentView.equals(CURRENT_VIEW_CURRENT_LOCATION)) {

			goToCurrentLocationSearchResult();
		}

	}

	public void resetRefineSearch(View view) {
		resetRefineSearch();
	}

	protected String getSpinnerValue(Spinner spinner, int resourceId) {
		// The selected item id is used as the index into the given resource array;
		// ResourceUtil.getSelectedValue reads the value there.
		int idx = (int) spinner.getSelectedItemId();
		return ResourceUtil.getSelectedValue(this, resourceId, idx);
	}

	protected void setUpRefineSearchPropertyTypeElement(final String viewType,
			final ViewGroup view) {
		propertyTypeEditText = (EditText) view
				.findViewById(R.id.editText_propertyType);
		propertyTypeEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(v.getContext(),
						RefineSearchSelectPropertyActivity.class);
				generateIntentParamForPropertyTypeSelection(viewType, intent);
				// The picker's reply comes back through onActivityResult, which updates the
				// property-type hint for the current view.
				startActivityForResult(intent, requestCode);
			}
		});
	}

	protected void setUpRefineSearchCompletionElement(final ViewGroup view) {
		Spinner completionSpinner = (Spinner) view
				.findViewById(R.id.spinner_completion);
		completionSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {
						// Runs again on every completion choice, so the age fields are enabled or
						// disabled to match the current selection.
						handleRefineSearchCompletionCriteria(view);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {

					}
				});
	}

	protected void handleRefineSearchCompletionCriteria(View view) {
		Spinner completionSpinner = (Spinner) view
				.findViewById(R.id.spinner_completion);
		int position = completionSpinner.getSelectedItemPosition();
		String[] completionKeys = ResourceUtil.getResourceByName(this,
				R.array.completionKey);

		// The spinner position indexes completionKey directly, so that array must line up with the
		// spinner's entries.
		String key = completionKeys[position];

		LinearLayout AgeLayout = (LinearLayout) view
				.findViewById(R.id.linearlayout_age);
		LinearLayout hdbAgeLayout = (LinearLayout) view
				.findViewById(R.id.linearlayout_age_hdb);
		// An empty key enables the age fields. The regular age layout is used when the view has
		// one; the HDB age layout is the fallback.
		if ("".equals(key)) {
			if (AgeLayout != null) {
				AgeLayout.setEnabled(true);
				for (int i = 0; i < AgeLayout.getChildCount(); i++) {
					View viewchild = AgeLayout.getChildAt(i);
					viewchild.setEnabled(true);
				}
			}

			else {
				if (hdbAgeLayout != null) {
					hdbAgeLayout.setEnabled(true);
					for (int i = 0; i < hdbAgeLayout.getChildCount(); i++) {
						View viewchild = hdbAgeLayout.getChildAt(i);
						viewchild.setEnabled(true);
					}
				}
			}
		} else {
			if (AgeLayout != null) {
				AgeLayout.setEnabled(false);
				for (int i = 0; i < AgeLayout.getChildCount(); i++) {
					View viewchild = AgeLayout.getChildAt(i);
					viewchild.setEnabled(false);
				}
			} else {
				if (hdbAgeLayout != null) {
					hdbAgeLayout.setEnabled(false);
					for (int i = 0; i < hdbAgeLayout.getChildCount(); i++) {
						View viewchild = hdbAgeLayout.getChildAt(i);
						viewchild.setEnabled(false);
					}
				}
			}
			// Any non-empty completion key also clears the age criteria on hPO, setting min age to
			// "-1" and max age to an empty string.
			hPO.setMinAge("-1");
			hPO.setMaxAge("");
		}
	}

	@AuthenticationAspect.RequireAuthenticationClient
	protected void getCurrentLocation() {
		// This activity is both the context and the result listener, so the fix arrives in
		// gotLocation or gotNoLocation.
		CurrentLocationProvider currentLocationProvider = new CurrentLocationProvider(
				this, this);

		try {
			showProgressDialog(getString(R.string.pleaseWait),
					getString(R.string.checkingCurrentLocation));
			currentLocationProvider.getLocation();
		} catch (CurrentLocationProvider.NoProviderEnabledException e) {
			hideProgressDialog();
			UIUtil.getAlertDialogForNoLocationProviderEnabled(this).show();
			viewPager.setCurrentItem(START_PAGE_INDEX);
		} catch (Exception e) {
			hideProgressDialog();
			new ExceptionHandler(this, e).run();
			viewPager.setCurrentItem(START_PAGE_INDEX);
		}
	}

	@Override
	public void onBackPressed() {
		// The virtual position is folded to a page index. Index 0 uses the default back action; on
		// other pages back first steps the flipper back a child and only returns to page 0 when
		// the flipper is on its first child.
		if ((viewPager.getCurrentItem() % TOTAL_PAGES != 0)) {
			if ((viewPager.getCurrentItem() % TOTAL_PAGES == 1)) {

				ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper_district);
				if (vf.indexOfChild(vf.getCurrentView()) == 0) {

					viewPager.setCurrentItem(START_PAGE_POSITION);
					t2.showAction();

				} else {
					vf.showPrevious();
				}
			}

			else if ((viewPager.getCurrentItem() % TOTAL_PAGES == 2)) {
				// Page 2 holds the district flipper when showCommercial is set and the HDB town
				// flipper otherwise, so the lookup follows that flag.
				if (showCommercial) {
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper_district);

					if (vf.indexOfChild(vf.getCurrentView()) == 0) {

						viewPager.setCurrentItem(START_PAGE_POSITION);
						t2.showAction();

					} else {
						vf.showPrevious();
					}
				} else {
					ViewFlipper vf = (ViewFlipper) findViewById(R.id.flipper_hdbtown);

					if (vf.indexOfChild(vf.getCurrentView()) == 0) {

						viewPager.setCurrentItem(START_PAGE_POSITION);
						t2.showAction();

					} else {
						vf.showPrevious();
					}
				}
			}

			else {
				// Pages with no flipper go straight back to the start page and restore the title
				// bar action.
				viewPager.setCurrentItem(START_PAGE_POSITION);
				t2.showAction();
			}
		} else {
			super.onBackPressed();

		}
	}

	@Override
	public void gotNoLocation() {
		// Clears both flags so the next shake can start a new lookup.
		shakeCall = false;
		isLocationChecking = false;
		hideProgressDialog();
		showAlertDialog(null, getString(R.string.canNotFindLocation));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void gotLocation(final Location location) {
		// The network post must not run on the UI thread. The result is kept in the inherited
		// jsonResponse field and read by handleLocationFromServer once it is posted back to the UI
		// thread.
		new Thread(new Runnable() {
			public void run() {
				try {
					Map<String, String> parameters = new HashMap<String, String>();
					parameters.put("latitude",
							String.valueOf(location.getLatitude()));
					parameters.put("longitude",
							String.valueOf(location.getLongitude()));
					parameters
							.put("action", ACTION_FIND_POSTAL_CODE_FOR_CURRENT_LOCATION);

					String url = PackageUtil.getBaseUrl(SearchMenuBaseActivity.this)
							+ "/mobile/cobroke/postCobrokeListing2.cobroke";

					jsonResponse = JSONHTTPPoster.doPost(
							SearchMenuBaseActivity.this, url, parameters);

					runOnUiThread(new Runnable() {
						public void run() {
							hideProgressDialog();
							handleLocationFromServer();
						}
					});

				} catch (Exception e) {
					// Dialog, flags and pager are reset on the UI thread first; the
					// ExceptionHandler is posted as a separate runnable after that.
					runOnUiThread(new Runnable() {
						public void run() {
							hideProgressDialog();
							shakeCall = false;
							isLocationChecking = false;
							viewPager.setCurrentItem(START_PAGE_INDEX);
						}
					});
					runOnUiThread(new ExceptionHandler(
							SearchMenuBaseActivity.this, e));
				}
			}
		}).start();
	}

	private void handleLocationFromServer() {

		try {
			// Only when checkResponse accepts the reply for the postal code key are the postal
			// code and the PostalCodePO in "po" read from it.
			if (JSONHTTPPoster.checkResponse(SearchMenuBaseActivity.this,
					jsonResponse, RESPONSE_PARAM_POSTAL_CODE, true)) {
				currentPostalCode = jsonResponse
						.getString(RESPONSE_PARAM_POSTAL_CODE);
				PostalCodePO po = getJacksonObjMapper().readValue(
						jsonResponse.getString("po"), PostalCodePO.class);
				// A shake-started lookup goes directly to the subclass result screen; a lookup
				// started from the panel shows the address in the current-location view instead.
				if (shakeCall) {
					shakeCall = false;
					isLocationChecking = false;
					goToCurrentLocationSearchResultForShakeLocation();
				} else {
					TextView currentLocationTV = (TextView) currentLocationView
							.findViewById(R.id.textView_currentLocation);
					currentLocationTV.setVisibility(View.VISIBLE);
					currentLocationTV.setText(po.getAddress());
				}
			} else {
				// A rejected reply clears the flags so that a later shake can try again.
				shakeCall = false;
				isLocationChecking = false;
			}
		} catch (Exception e) {
			shakeCall = false;
			isLocationChecking = false;
			new ExceptionHandler(SearchMenuBaseActivity.this, e).run();
		}
	}

	@AuthenticationAspect.RequireAuthenticationClient
	protected void searchByKeywords() {

		String searchText = textViewKeyword.getText().toString();

		// The byte-length test only picks between two branches that show the same message. Text of
		// one character or less is rejected, and two or more characters go to goToyKeywordSearch.
		if (searchText.getBytes().length == searchText.length()
				&& searchText.length() <= 1) {

			showAlertDialog(null, getString(R.string.atLeast2Chars));

		} else if (searchText.getBytes().length != searchText.length()
				&& searchText.length() <= 1) {

			showAlertDialog(null, getString(R.string.atLeast2Chars));

		} else {

			goToyKeywordSearch(searchText);
		}
	}

	protected void searchByKeywords2() {

		String searchText = textViewKeyword.getText().toString();

		if (searchText.getBytes().length == searchText.length()
				&& searchText.length() <= 1) {

			showAlertDialog(null, getString(R.string.atLeast2Chars));

		} else if (searchText.getBytes().length != searchText.length()
				&& searchText.length() <= 1) {

			showAlertDialog(null, getString(R.string.atLeast2Chars));

		} else {

			goToyKeywordSearch(searchText);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("request code " + requestCode);
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 0 with RESULT_OK is handled. That matches the requestCode field used
		// when the property picker starts.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			selectedPropertyTypeList = data
					.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			searchPropertyTypes = data
					.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);
			// The field is looked up again in the view for currentView, so the hint lands in the
			// panel that is showing now.
			if (CURRENT_VIEW_DISTRICT.equals(currentView)) {
				propertyTypeEditText = (EditText) districtView
						.findViewById(R.id.editText_propertyType);
			} else if (CURRENT_VIEW_HDB_TOWN.equals(currentView)) {
				propertyTypeEditText = (EditText) hdbTownView
						.findViewById(R.id.editText_propertyType);
			} else if (CURRENT_VIEW_CURRENT_LOCATION.equals(currentView)) {
				propertyTypeEditText = (EditText) currentLocationView
						.findViewById(R.id.editText_propertyType);
			}

			// The hint shows a count, such as "3 Selected", or the "any" string when the picker
			// returned an empty list.
			if (selectedPropertyTypeList.length > 0) {
				propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
			} else {
				propertyTypeEditText.setHint(R.string.any);
			}
		}
	}

	public void showListingTypeHelp(View view) {
		UIUtil.showHelpDialog(SearchMenuBaseActivity.this,
				getString(R.string.help_propertySearchCriteriaHelpTitle),
				getString(R.string.help_propertySearchCriteriaHelpMsg));
	}

	public void showActiveSinceHelp(View view) {
		UIUtil.showHelpDialog(SearchMenuBaseActivity.this,
				getString(R.string.help_numberOfDaysHelpTitle),
				getString(R.string.help_numberOfDaysHelpMsg));
	}

	public void showCompletionHelp(View view) {
		UIUtil.showHelpDialog(SearchMenuBaseActivity.this,
				getString(R.string.help_completionHelpTitle),
				getString(R.string.help_completionHlpMsg));
	}

	public void showRadiusHelp(View view) {
		UIUtil.showHelpDialog(SearchMenuBaseActivity.this,
				getString(R.string.help_searchRadiusHelpTitle),
				getString(R.string.help_searchRadiusHelpMsg));
	}

	public void resetDistricts(View view) {
		selectDistrictAdapter.uncheckAll();
	}

	public void resetHDBTowns(View view) {
		selectHDBTownAdapter.uncheckAll();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Only accelerometer readings update gravity. Magnetic field events still pass through, so
		// they can also run the time gate below with the last accelerometer values.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		}

		long curTime = System.currentTimeMillis();

		// Samples are taken at most once every 100 ms; diffTime is the gap in milliseconds used to
		// scale the speed.
		if ((curTime - lastUpdate) > 100) {
			long diffTime = (curTime - lastUpdate);
			lastUpdate = curTime;

			if (gravity != null) {
				for (int i = 0; i < gravity.length; i++) {
					if (i == 0) {
						this.x = gravity[0];
					}

					if (i == 1) {
						this.y = gravity[1];
					}

					if (i == 2) {
						this.z = gravity[2];
					}
				}

				// Uses the change in the sum of the three axes, not per-axis changes, so opposite
				// movements on two axes can cancel out.
				float speed = (Math.abs(x + y + z - last_x - last_y - last_z)
						/ diffTime * 10000);

				if (speed > SHAKE_THRESHOLD) {
					Log.d("sensor", "shake detected w/ speed: " + speed);

					if (shakeCall == false) {
						shakeCall = true;
					}

					// A new lookup starts only when none is running. isLocationChecking is set
					// after getLocation returns, so a throw leaves it false.
					if (shakeCall && isLocationChecking != true) {
						CurrentLocationProvider currentLocationProvider = new CurrentLocationProvider(
								this, this);

						try {
							showProgressDialog(getString(R.string.pleaseWait),
									getString(R.string.checkingCurrentLocation));
							currentLocationProvider.getLocation();
							isLocationChecking = true;
						} catch (CurrentLocationProvider.NoProviderEnabledException e) {
							hideProgressDialog();

							Toast toast = Toast
									.makeText(
											this,
											"Location Services Unavailable! Go to Setting > Location > Turn on Location",
											Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();

							shakeCall = false;
							isLocationChecking = false;
							viewPager.setCurrentItem(START_PAGE_INDEX);
						} catch (Exception e) {
							shakeCall = false;
							isLocationChecking = false;
							hideProgressDialog();
							new ExceptionHandler(this, e).run();
							viewPager.setCurrentItem(START_PAGE_INDEX);
						}
					}

				}
				// The last values are stored on every sampled event, not only on shakes, so each
				// speed is measured against the previous sample.
				this.last_x = x;
				this.last_y = y;
				this.last_z = z;

			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.d("Activity", "onPause");

		// The alert criteria activity never registers sensors in onResume, so it is skipped here.
		// The same guard is used in onStop and onDestroy.
		if (!(this instanceof MyAlertAddNewCriteriaActivity)) {

			sensorMgr.unregisterListener(this, accSensor);
			sensorMgr.unregisterListener(this, magnetSensor);
			accSensor = null;
			magnetSensor = null;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		Log.d("Activity", "onStop");

		hideProgressDialog();

		if (!(this instanceof MyAlertAddNewCriteriaActivity)) {

			sensorMgr.unregisterListener(this, accSensor);
			sensorMgr.unregisterListener(this, magnetSensor);
			accSensor = null;
			magnetSensor = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		Log.d("Activity", "onDestroy");

		hideProgressDialog();

		if (!(this instanceof MyAlertAddNewCriteriaActivity)) {

			sensorMgr.unregisterListener(this, accSensor);
			sensorMgr.unregisterListener(this, magnetSensor);
			accSensor = null;
			magnetSensor = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d("Activity", "onResume" + shakeCall);

		if (!(this instanceof MyAlertAddNewCriteriaActivity)) {

			// Sensors are looked up again on every resume, because onPause sets the sensor fields
			// to null.
			sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			accSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			magnetSensor = sensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			sensorMgr.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
			sensorMgr.registerListener(this, magnetSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}

		hideProgressDialog();
	}

	@Override
	void setViews() {
		getParameters();

		t2 = (TitleBar2) findViewById(R.id.titlebar2);
		// The title is set only in the alert flow. Other flows keep the title from the
		// layout.
		if (projectCallFrom.equals(PARAM_SEARCH_ALERT_TYPES)) {
			t2.setTitle("Add Alert Critera");
		} else {

		}

		// Must run before the adapter is built, because SearchByPagerAdapter sizes its view cache
		// from TOTAL_PAGES when it is constructed.
		setTotalPages();
		viewPager = (MyViewPager) findViewById(R.id.viewpager_pages);
		viewPager.setAdapter(new SearchByPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(START_PAGE_INDEX);
		// Swiping is turned off, so pages change only through setCurrentItem calls from the
		// handlers and subclasses.
		viewPager.setPagingEnabled(false);

	}

	/**
	 * Serves TOTAL_VIRTUAL_PAGES positions from a cache of TOTAL_PAGES views built by the
	 * subclass's instantiateView.
	 */
	private class SearchByPagerAdapter extends PagerAdapter {
		private final View[] views = new View[TOTAL_PAGES];

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getCount() {
			return TOTAL_VIRTUAL_PAGES;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The pager exposes many virtual positions, so each one is folded onto a real page
			// index. For example, with 4 pages, position 6 maps to page 2. A page view is built
			// through instantiateView and kept in the views slot for that index whenever the slot
			// is empty or its view still shows at another position.
			int realPosition = position % TOTAL_PAGES;
			View view = views[realPosition];
			if (view == null || view.getParent() != null) {
				view = views[realPosition] = instantiateView(realPosition);
			}
			((ViewPager) container).addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so comparing
			// identity is enough.
			return view == object;
		}
	}
}

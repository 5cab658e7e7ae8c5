/*
 * Runs a keyword search for listings, shows the results as a sectioned list, and lets the user
 * refine a chosen result before opening the listings screen. setViews wires a ListView to a
 * MultiSectionsAdapter. It then posts either a project search (only when the "isProjectSearch"
 * extra is "YES") or a location search, falling back from projects to locations when fewer than
 * two project entries come back. A tapped row becomes a LocationResultPO, the ViewFlipper moves to
 * the refine panel, and that location is kept in locationResultPO. exitRefineSearchPanel later
 * reads the panel's spinners into a SearchCriteriaPO and starts
 * SearchListingsResultProjectListingsActivity. Property types are picked in a child activity, and
 * its result is stored in selectedPropertyTypeList and searchPropertyTypes for the panel to use.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.EmptySpaceAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchByKeywordResultLocationAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.ResourceUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Row clicks come here through OnItemClickListener; the base class supplies the lifecycle hooks
 * overridden below.
 */
public class SearchListingsByKeywordActivity extends
		SearchByKeywordBaseActivity implements AdapterView.OnItemClickListener {

	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	private static final String LISTING_TYPE_ALL = "A";
	private static final String LISTING_TYPE_SRX_CIRCLES = "M";
	protected static final String PARAM_AGENT_CONNECT_SEARCH_STRING = "searchString";
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	private static final String PARAM_PROJECT_TYPE = "projectType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	protected static final String PARAM_SEARCH_RADIUS = "searchRadius";
	protected static final String PARAM_SEARCH_TEXT = "searchText";
	private static final String PARAM_SEARCH_TYPE = "searchType";
	protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	private static final String TRANSACTION_TYPE_RENT = "R";
	private static final String TRANSACTION_TYPE_SALE = "S";

	/**
	 * Sent as the "action" parameter of the location search request.
	 */
	protected static String ACTION_AGENT_CONNECT_SEARCH_LOCATION = "searchLocation";

	/**
	 * Backs the result ListView; it is cleared and refilled each time a project or location
	 * response arrives.
	 */
	protected MultiSectionsAdapter adapter;
	private ViewFlipper flipper;
	/**
	 * Raw intent extra; any value other than "YES", including a missing extra, selects the
	 * location search.
	 */
	private String isProjectSearch;
	private String keyword;
	private ListView listView;
	protected Map<String, List<ProjectPO>> projectMap;
	protected EditText propertyTypeEditText;
	/**
	 * Request code given to startActivityForResult for the property type picker; onActivityResult
	 * here branches only on resultCode.
	 */
	private int requestCode;
	/**
	 * Null until the picker returns or resetRefineSearch runs; it is handed back to the picker on
	 * each launch.
	 */
	protected String[] selectedPropertyTypeList;
	/**
	 * Filled by SearchResidentialTransactionsHelper from the project response; being a
	 * LinkedHashMap, its keys keep insertion order, which becomes the section order in
	 * handleProjectResult.
	 */
	protected Map<String, List<ProjectPO>> transactionsMap;
	/**
	 * Empty until the picker returns; copied as-is into the SearchCriteriaPO property type.
	 */
	protected String searchPropertyTypes = "";

	/**
	 * Set when the refine panel opens; exitRefineSearchPanel does nothing while it is still null.
	 */
	private LocationResultPO locationResultPO = null;

	@Override
	int getRootLayout() {
		return R.layout.search_listings_by_keyword_result_flipper;
	}

	@Override
	void getParametersFromIntent() {
		// Both request builders put keyword into their parameters, so it must be read before
		// setViews starts a search.
		keyword = getIntent().getStringExtra(PARAM_SEARCH_TEXT);
		isProjectSearch = getIntent().getStringExtra("isProjectSearch");
	}

	@Override
	void setViews() {
		// Base views come first, because the lookups below expect the inflated layout.
		super.setViews();
		// Created before any request is sent so the project callback has a map to fill.
		transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
		listView = (ListView) findViewById(R.id.listView_result);
		adapter = new MultiSectionsAdapter(this, 50);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		flipper = (ViewFlipper) findViewById(R.id.flipper_result);

		// Putting the literal first means a missing extra yields false instead of a
		// NullPointerException.
		if ("YES".equals(isProjectSearch)) {
			retrieveDataByProject();
		} else {
			retrieveDataByLocation();
		}
		configureSpinners();
	}

	/**
	 * Rebuilds every spinner in the refine area with a right-aligned ArrayAdapter, then hooks the
	 * sale/rent spinner so the price rows follow its choice.
	 */
	private void configureSpinners() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearlayout_refine_area);
		List<Spinner> spinners = new ArrayList<Spinner>();
		spinners = findAllSpinners(layout, spinners);
		reformatSpinners(spinners, this);
		Spinner spinnerSaleRent = (Spinner) findViewById(R.id.spinner_sale_rent_group);
		spinnerSaleRent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is sale and 1 is rent; any other position leaves the rows as they
				// are.
				if (position == 0) {
					toggleSaleRentDisplay(true);
				} else if (position == 1) {
					toggleSaleRentDisplay(false);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/*
	 * ------------------- Start: REFINE SEARCH PANEL RELATED
	 * FUNCTIONS----------
	 */

	protected void setupRefineSearchPanel(
			final LocationResultPO locationPO) {

		// The refine panel opened from this screen never shows model or maximum coverage, and it
		// offers the back layout instead of the cancel button.
		findViewById(R.id.linearlayout_model).setVisibility(View.GONE);
		findViewById(R.id.linearlayout_maxCov).setVisibility(View.GONE);
		findViewById(R.id.button_refineCancel).setVisibility(View.GONE);
		findViewById(R.id.layout_back).setVisibility(View.VISIBLE);

		// A non-empty project name, as set for project rows in onItemClick, hides the radius,
		// property type, tenure and completion rows; otherwise the radius resets to its first
		// entry and the property type field opens the picker.
		if (!StringUtil.isNullOrEmpty(locationPO.getProjectName())) {
			findViewById(R.id.linearlayout_searchRadius).setVisibility(
					View.GONE);
			findViewById(R.id.linearlayout_propertyType).setVisibility(
					View.GONE);
			findViewById(R.id.linearlayout_tenure).setVisibility(View.GONE);
			findViewById(R.id.linearlayout_completionOptions).setVisibility(
					View.GONE);
		} else {

			Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
			radiusSpinner.setSelection(0);

			propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
			propertyTypeEditText.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
					Intent intent = new Intent(v.getContext(),
							RefineSearchSelectPropertyActivity.class);
					generateIntentParamForPropertyTypeSelection(intent);
					// The picker's answer comes back through onActivityResult.
					startActivityForResult(intent, requestCode);
				}

			});
		}

		final Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);
		// Each completion change re-evaluates whether the age section is usable.
		completionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				handleRefineSearchCompletionCriteria();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

	}

	/**
	 * Looks up the key at the completion spinner's position in completionKey, so that array must
	 * match the spinner's entries one to one. An empty key means no completion filter: age is
	 * enabled at brightness 0. Any other key disables age and darkens a copy of its background by
	 * -50. The drawable is copied through its constant state and mutated, so the brightness change
	 * stays off other views sharing that drawable.
	 */
	protected void handleRefineSearchCompletionCriteria() {
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);
		int position = completionSpinner.getSelectedItemPosition();
		String[] completionKeys = ResourceUtil.getResourceByName(this,
				R.array.completionKey);
		String key = completionKeys[position];

		LinearLayout AgeLayout = (LinearLayout) findViewById(R.id.linearlayout_age);
		Drawable ageDrawableTemp = AgeLayout.getBackground()
				.getConstantState().newDrawable().mutate();

		// disable age section if a completion is specified
		if ("".equals(key)) {
			AgeLayout.setEnabled(true);
			UIUtil.changeBrightness(ageDrawableTemp, 0);
			AgeLayout.setBackgroundDrawable(ageDrawableTemp);
		} else {
			AgeLayout.setEnabled(false);
			UIUtil.changeBrightness(ageDrawableTemp, -50);
			AgeLayout.setBackgroundDrawable(ageDrawableTemp);
		}
	}

	/**
	 * selectedPropertyTypeList may still be null here when nothing has been picked yet.
	 */
	void generateIntentParamForPropertyTypeSelection(Intent intent) {
		intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
		intent.putExtra("displayDistrict", true);
		intent.putExtra("displayHDB", true);
		intent.putExtra("displayCommercial", true);

	}

	/**
	 * Colours the chosen sale/rent and listing-type labels red and the others black. It then fills
	 * the summary text views with display values from the *Value arrays, not the keys sent to the
	 * server. The label views are null-checked; the value views are used without a check, so the
	 * layout must contain them.
	 */
	void handleSearchCriteriaDisplay() {
		RadioButton saleRadioButton = (RadioButton) findViewById(R.id.radioButton_sale);
		RadioButton rentRadioButton = (RadioButton) findViewById(R.id.radioButton_rent);

		TextView saleTV = (TextView) findViewById(R.id.textView_sale);
		TextView rentTV = (TextView) findViewById(R.id.textView_rent);
		if (saleTV != null) {
			saleTV
					.setTextColor(saleRadioButton.isChecked() ? getResources()
							.getColor(R.color.red) : getResources().getColor(
							R.color.black));
		}
		if (rentTV != null) {
			rentTV
					.setTextColor(rentRadioButton.isChecked() ? getResources()
							.getColor(R.color.red) : getResources().getColor(
							R.color.black));
		}

		RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
		RadioButton srxCirclesRadioButton = (RadioButton) findViewById(R.id.radioButton_srxCircles);

		TextView allListingsTV = (TextView) findViewById(R.id.textView_allListings);
		TextView srxCirclesTV = (TextView) findViewById(R.id.textView_srxCicles);
		TextView propertyTypeTV = (TextView) findViewById(R.id.textView_propertyTypeValue);
		TextView minPriceTV = (TextView) findViewById(R.id.textView_minPriceValue);
		TextView maxPriceTV = (TextView) findViewById(R.id.textView_maxPriceValue);
		TextView minBedTV = (TextView) findViewById(R.id.textView_minBedValue);
		TextView maxBedTV = (TextView) findViewById(R.id.textView_maxBedValue);


		String minPrice;
		String maxPrice;
		// The sale/rent radio button decides which spinner pair feeds the price summary; for
		// example, with rent checked, the texts come from askingPriceRentValue.
		if (saleRadioButton.isChecked()) {
			Spinner minPriceSpinner = (Spinner) findViewById(R.id.spinner_minPrice);
			Spinner maxPriceSpinner = (Spinner) findViewById(R.id.spinner_maxPrice);
			minPrice = getSpinnerValue(minPriceSpinner, R.array.askingPriceValue);
			maxPrice = getSpinnerValue(maxPriceSpinner, R.array.askingPriceValue);
		} else {
			Spinner minRentPriceSpinner = 	(Spinner) findViewById(R.id.spinner_rentMinPrice);
			Spinner maxRentPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
			minPrice = getSpinnerValue(minRentPriceSpinner, R.array.askingPriceRentValue);
			maxPrice = getSpinnerValue(maxRentPriceSpinner, R.array.askingPriceRentValue);
		}
		Spinner minBedSpinner = (Spinner) findViewById(R.id.spinner_minBedroom);
		Spinner maxBedSpinner = (Spinner) findViewById(R.id.spinner_maxBedroom);

 
		if (allListingsTV != null) {
			allListingsTV
					.setTextColor(allListingsRadioButton.isChecked() ? getResources()
							.getColor(R.color.red) : getResources().getColor(
							R.color.black));
		}
		if (srxCirclesTV != null) {
			srxCirclesTV
					.setTextColor(srxCirclesRadioButton.isChecked() ? getResources()
							.getColor(R.color.red) : getResources().getColor(
							R.color.black));
		}

		// The property type summary copies the field's hint, which onActivityResult sets to text
		// such as "3 Selected".
		propertyTypeTV.setText(propertyTypeEditText.getHint());
		minPriceTV.setText(minPrice);
		maxPriceTV.setText(maxPrice);
		minBedTV.setText(getSpinnerValue(minBedSpinner, R.array.bedroomValue));
		maxBedTV.setText(getSpinnerValue(maxBedSpinner, R.array.bedroomValue));
	}

	/**
	 * Takes a View argument so it can serve as a layout click handler; it behaves like choosing
	 * rent in the sale/rent spinner.
	 */
	public void displayRentInfo(View view) {
		toggleSaleRentDisplay(false);

	}

	public void displaySaleInfo(View view) {
		toggleSaleRentDisplay(true);
	}

	/**
	 * Sale shows the sale price and PSF rows and hides the rent price, rent PSF and room rental
	 * rows; rent shows the reverse. The two sets are never visible together.
	 */
	private void toggleSaleRentDisplay(boolean isSale) {
		this.findViewById(R.id.linearlayout_minPrice).setVisibility(isSale ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.linearlayout_maxPrice).setVisibility(isSale ? View.VISIBLE : View.GONE);
		this.findViewById( R.id.linearlayout_rentMinPrice).setVisibility(isSale ? View.GONE: View.VISIBLE);
		this.findViewById(R.id.linearlayout_rentMaxPrice).setVisibility(isSale ? View.GONE : View.VISIBLE);
		this.findViewById(R.id.linearlayout_minPSF).setVisibility(isSale ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.linearlayout_maxPSF).setVisibility(isSale ? View.VISIBLE : View.GONE);
		this.findViewById(R.id.linearlayout_rentMinPSF).setVisibility(isSale ? View.GONE : View.VISIBLE);
		this.findViewById(R.id.linearlayout_rentMaxPSF).setVisibility(isSale ? View.GONE : View.VISIBLE);
		this.findViewById(R.id.linearlayout_roomRental).setVisibility(isSale ? View.GONE : View.VISIBLE);
	}

	/**
	 * For array-backed spinners the item id equals the position, so the cast id works as an index
	 * into resourceId. The array must be at least as long as the spinner's entry list.
	 */
	protected String getSpinnerValue(Spinner spinner, int resourceId) {
		int idx = (int) spinner.getSelectedItemId();
		return ResourceUtil.getSelectedValue(this, resourceId, idx);
	}

	/**
	 * showNext moves to the refine panel. The location is stored after setup so
	 * exitRefineSearchPanel can build criteria for it.
	 */
	@Override
	public void goToRefineSearchPanel(LocationResultPO locationPO) {
		System.out.println("in refine search panel");
		flipper.showNext();
		setupRefineSearchPanel(locationPO);
		this.locationResultPO = locationPO;
	}

	/**
	 * Only flips back to the list; locationResultPO and the panel's selections are kept.
	 */
	public void cancelRefineSearchPanel(View view) {
		flipper.showPrevious();
	}

	/**
	 * A no-op until a result row has opened the panel.
	 */
	public void exitRefineSearchPanel(View view) {
		if (locationResultPO != null) {
			SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
			goToNextActivity(locationResultPO, searchCriteriaPO);
		}
	}

	/*
	 * ------------------- Start: SEARCH BY PROJECT RELATED FUNCTIONS
	 * ----------
	 */
	private void retrieveDataByProject() {
		// Project search endpoint; the action and fixed type parameters below are sent as literal
		// strings.
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		parametersMap.put(PARAM_SEARCH_TEXT, keyword);
		parametersMap.put(PARAM_SEARCH_TYPE, "2");
		parametersMap.put(PARAM_PROJECT_TYPE, "1");
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
		new SimpleRequestResponseTask(this, url, parametersMap, "Projects",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					public void handleResponse(JSONObject json) throws Exception {
						// A response with too few projects falls back to the location search, so
						// the screen still shows something.
						if (isNoResultFound(json)) {
							retrieveDataByLocation();
						} else {
							// The helper must fill transactionsMap before handleProjectResult
							// walks it to build sections.
							SearchResidentialTransactionsHelper
									.handleSearchResult(
											SearchListingsByKeywordActivity.this,
											json, getJacksonObjMapper(),
											transactionsMap);
							handleProjectResult(json);
						}
					}

				}).execute();
	}

	/**
	 * Inspects the "Projects" array only when JSONHTTPPoster.checkResponse returns true. Fewer
	 * than two entries counts as no result; for example, length 1 gives true and switches to the
	 * location search. Any exception goes to ExceptionHandler and the method returns false, so the
	 * project path continues.
	 */
	private boolean isNoResultFound(JSONObject jsonResponse) {
		boolean noResultFound = false;
		try {
			if (JSONHTTPPoster.checkResponse(this, jsonResponse, "Projects",
					true)) {
				JSONArray projectsArray = (JSONArray) jsonResponse
						.get("Projects");
				noResultFound = projectsArray.length() < 2 ? true : false;
			}
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
		return noResultFound;
	}

	/**
	 * Clears the list and adds an optional title section padded by an EmptySpaceAdapter. It then
	 * adds one section per transactionsMap key in insertion order and notifies the adapter once at
	 * the end. Any failure goes to ExceptionHandler instead of propagating.
	 */
	protected void handleProjectResult(JSONObject json) {

		try {
			adapter.clear();
			String title = SearchResidentialTransactionsHelper.getTitle(this,
					json);
			if (!StringUtil.isNullOrEmpty(title)) {
				adapter.updateOrAddSection(title,
						new SimpleSectionTitleAdapter(this, title), false,
						new EmptySpaceAdapter(this));
			}
			Set<String> keys = transactionsMap.keySet();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				adapter
						.updateOrAddSection(key,
								new SimpleSectionTitleAdapter(this, key), false,
								new SearchTransactionsResultProjectAdapter(
										this, transactionsMap.get(key), false));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	/*
	 * ------------------- Start: SEARCH BY LOCATION RELATED FUNCTIONS
	 * ----------
	 */
	private void retrieveDataByLocation() {
		// The "locations" key names the response array the callback reads.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke",
				populateRequestParameterMap(), "locations",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					public void handleResponse(JSONObject json)
							throws Exception {
						// The cast requires "locations" to be a JSON array; any exception
						// propagates out of handleResponse.
						JSONArray locationsArray = (JSONArray) json
								.get("locations");
						handleLocationsDisplay(locationsArray);
					}

				}).execute();
	}

	/**
	 * Each element of the array carries a "key" title and a "value" array. Every entry of that
	 * array is mapped by Jackson into a LocationResultPO, and each element becomes one section in
	 * array order. An empty array leaves the list cleared with no sections, and
	 * notifyDataSetChanged is then not called here.
	 */
	public void handleLocationsDisplay(JSONArray locationsArray)
			throws JSONException, IOException, JsonParseException,
			JsonMappingException {
		projectMap = new LinkedHashMap<String, List<ProjectPO>>();
		adapter.clear();

		for (int i = 0; i < locationsArray.length(); ++i) {
			List<LocationResultPO> resultList = new LinkedList<LocationResultPO>();
			JSONObject resultObj = (JSONObject) locationsArray.get(i);
			JSONArray propertyTypeArray = (JSONArray) resultObj.get("value");
			String title = resultObj.getString("key");
			for (int j = 0; j < propertyTypeArray.length(); ++j) {
				LocationResultPO locationPO = getJacksonObjMapper().readValue(
						propertyTypeArray.get(j).toString(),
						LocationResultPO.class);
				resultList.add(locationPO);
			}
			addProjectSectionToAdapter(new SimpleSectionTitleAdapter(this,
					title), title, new SearchByKeywordResultLocationAdapter(
					this, resultList));
		}
	}

	private void addProjectSectionToAdapter(BaseAdapter headerAdapter,
			String title, BaseAdapter dataAdapter) {
		// The adapter is notified after every section, so the list redraws once per location
		// group.
		adapter.updateOrAddSection(title, headerAdapter, false, dataAdapter);
		adapter.notifyDataSetChanged();
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		// The location search sends the keyword under the searchString parameter instead of
		// searchText.
		parametersMap.put("action", ACTION_AGENT_CONNECT_SEARCH_LOCATION);
		parametersMap.put(PARAM_AGENT_CONNECT_SEARCH_STRING, keyword);
		return parametersMap;
	}


	/**
	 * Builds the criteria from the refine panel's spinners, mapping each position to its *Key
	 * array value, not the display value. The sale/rent spinner picks which price and PSF spinners
	 * and key arrays are read. For example, with rent selected, min price comes from
	 * spinner_rentMinPrice through askingPriceRentKey.
	 */
	private SearchCriteriaPO populateSearchCriteriaPO() {
		SearchCriteriaPO po = new SearchCriteriaPO();
		po.setPropertyType(searchPropertyTypes);
		
		Spinner minPriceSpinner = (Spinner) findViewById(R.id.spinner_minPrice);
		Spinner maxPriceSpinner = (Spinner) findViewById(R.id.spinner_maxPrice);
		Spinner rentMinPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMinPrice);
		Spinner rentMaxPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
		Spinner minBedroomSpinner = (Spinner) findViewById(R.id.spinner_minBedroom);
		Spinner maxBedroomSpinner = (Spinner) findViewById(R.id.spinner_maxBedroom);
 		Spinner minSizeSpinner = (Spinner) findViewById(R.id.spinner_minSize);
		Spinner maxSizeSpinner = (Spinner) findViewById(R.id.spinner_maxSize);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		Spinner activeSinceSpinner = (Spinner) findViewById(R.id.spinner_activeSince);
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);
		Spinner minPSFSpinner = (Spinner) findViewById(R.id.spinner_minPSF);
		Spinner maxPSFSpinner = (Spinner) findViewById(R.id.spinner_maxPSF);
		Spinner rentMinPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMinPSF);
		Spinner rentMaxPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		Spinner rentalTypeSpinner = (Spinner) findViewById(R.id.spinner_rentalType2);
		Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);
		
		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKeyShort));
		// These use the spinners, not the radio buttons that handleSearchCriteriaDisplay reads.
		po.setSaleRent(isSaleSelected() ? TRANSACTION_TYPE_SALE : TRANSACTION_TYPE_RENT);
		po.setListingsType(isAllListingsSelected() ? LISTING_TYPE_ALL : LISTING_TYPE_SRX_CIRCLES);
		
		
		if (isSaleSelected()) {
			po.setMinPrice(getSpinnerValue(minPriceSpinner, R.array.askingPriceKey));
			po.setMaxPrice(getSpinnerValue(maxPriceSpinner, R.array.askingPriceKey));
			po.setMinPSF(getSpinnerValue(minPSFSpinner, R.array.psfKey));
			po.setMaxPSF(getSpinnerValue(maxPSFSpinner, R.array.psfKey));
		} else {
			po.setMinPrice(getSpinnerValue(rentMinPriceSpinner, R.array.askingPriceRentKey));
			po.setMaxPrice(getSpinnerValue(rentMaxPriceSpinner, R.array.askingPriceRentKey));
			po.setMinPSF(getSpinnerValue(rentMinPSFSpinner, R.array.psfRentKey));
			po.setMaxPSF(getSpinnerValue(rentMaxPSFSpinner, R.array.psfRentKey));
		}
		po.setMinBedroom(getSpinnerValue(minBedroomSpinner,R.array.bedroomKey));
		po.setMaxBedroom(getSpinnerValue(maxBedroomSpinner, R.array.bedroomKey));
		po.setMinSize(getSpinnerValue(minSizeSpinner, R.array.sizeKey));
		po.setMaxSize(getSpinnerValue(maxSizeSpinner, R.array.sizeKey));
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		po.setActiveSince(getSpinnerValue(activeSinceSpinner, R.array.daysPostedKey));
		String completion = getSpinnerValue(completionSpinner, R.array.completionKey);
		if (StringUtil.isNullOrEmpty(completion)) {
		}
		po.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
		po.setRoomRental(getSpinnerValue(rentalTypeSpinner, R.array.rentalTypeKey));

		return po;
	}

	private boolean isSaleSelected() {
		Spinner s = (Spinner)findViewById( R.id.spinner_sale_rent_group);
		// position 0 is sale
		return s.getSelectedItemPosition()==0;
	}

	private boolean isAllListingsSelected() {
		Spinner s = (Spinner)findViewById( R.id.spinner_listing_group);
		// position 0 is all listings
		return s.getSelectedItemPosition()==0;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Section headers and spacer rows are neither LocationResultPO nor ProjectPO, so clicks on
		// them are ignored.
		Object obj = adapter.getItem(position);
 		if (obj instanceof LocationResultPO) {
			LocationResultPO locationPO = (LocationResultPO) obj;
			goToRefineSearchPanel(locationPO);
 		} else if (obj instanceof ProjectPO) {
			ProjectPO projectPO = (ProjectPO) obj;
			// A project row becomes a location whose postal code holds the project id, with a
			// fixed location type of 7. The non-empty project name then makes
			// setupRefineSearchPanel hide the location-only rows.
			LocationResultPO locationPO = new LocationResultPO();
			locationPO.setPostalCode(projectPO.getId());
			locationPO.setProjectName(projectPO.getName());
			locationPO.setLocationType(Integer.valueOf("7"));
			goToRefineSearchPanel(locationPO);
		}
	}

	@Override
	public void goToNextActivity(LocationResultPO locationPO,
			SearchCriteriaPO searchCriteriaPO) {

			// Location fields override anything with the same name in the criteria.
			// getLocationType() must be non-null for the toString call; project rows always set
			// it, while location rows take it from the JSON.
			searchCriteriaPO.setPostalCode(locationPO.getPostalCode());
			searchCriteriaPO.setLocationName(locationPO.getLocation());
			searchCriteriaPO.setLocationType(locationPO.getLocationType()
					.toString());
			searchCriteriaPO.setProjectName(locationPO.getProjectName());

			Intent intent = new Intent(this,
					SearchListingsResultProjectListingsActivity.class);
			intent.putExtra("SearchCriteria", searchCriteriaPO);
			startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 is handled; other codes, such as a cancelled picker, leave the current
		// selection unchanged.
		super.onActivityResult(requestCode, resultCode, data);
 		if (resultCode == 1) {
 			// The returned data must hold a property type array, because its length is read below.
 			selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);
			propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
			if (selectedPropertyTypeList.length > 0) {
				// With three types picked the hint reads "3 Selected"; with none it falls back to
				// the "any" string.
				propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
			} else {
				propertyTypeEditText.setHint(R.string.any);
			}
		}

	}

	/*
	 * ------------------- Start: GENERAL HELPER FUNCTIONS ----------
	 */
	public void resetRefineSearch(View view) {

		// property
		EditText propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
		// price / size
		Spinner minPriceSpinner = (Spinner) findViewById(R.id.spinner_minPrice);
		Spinner maxPriceSpinner = (Spinner) findViewById(R.id.spinner_maxPrice);
		Spinner rentMinPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMinPrice);
		Spinner rentMaxPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
		Spinner minBedroomSpinner = (Spinner) findViewById(R.id.spinner_minBedroom);
		Spinner maxBedroomSpinner = (Spinner) findViewById(R.id.spinner_maxBedroom);
 		Spinner minSizeSpinner = (Spinner) findViewById(R.id.spinner_minSize);
		Spinner maxSizeSpinner = (Spinner) findViewById(R.id.spinner_maxSize);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		Spinner activeSinceSpinner = (Spinner) findViewById(R.id.spinner_activeSince);
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);
		Spinner minPSFSpinner = (Spinner) findViewById(R.id.spinner_minPSF); 
		Spinner maxPSFSpinner = (Spinner) findViewById(R.id.spinner_maxPSF);
		Spinner rentMinPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMinPSF);
		Spinner rentMaxPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
		Spinner maxCovSpinner = (Spinner) findViewById(R.id.spinner_maxCov);
		Spinner modelSpinner = (Spinner) findViewById(R.id.spinner_model);
		// Radius and Rental Type
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		Spinner rentalTypeSpinner = (Spinner) findViewById(R.id.spinner_rentalType2);
		Spinner saleRentSpinner = (Spinner) findViewById(R.id.spinner_sale_rent_group);
		Spinner listingTypeSpinner = (Spinner) findViewById(R.id.spinner_listing_group);


		// Every spinner returns to its first entry, which for sale/rent is sale and for listing
		// type is all listings. If the completion spinner moves, its listener runs
		// handleRefineSearchCompletionCriteria and re-enables the age section.
		listingTypeSpinner.setSelection(0);
		saleRentSpinner.setSelection(0);
		minPriceSpinner.setSelection(0);
		maxPriceSpinner.setSelection(0);
		rentMinPriceSpinner.setSelection(0);
		rentMaxPriceSpinner.setSelection(0);
		minBedroomSpinner.setSelection(0);
		maxBedroomSpinner.setSelection(0);
		minSizeSpinner.setSelection(0);
		maxSizeSpinner.setSelection(0);
		tenureSpinner.setSelection(0);
		activeSinceSpinner.setSelection(0);
		completionSpinner.setSelection(0);
		minPSFSpinner.setSelection(0);
		maxPSFSpinner.setSelection(0);
		rentMinPSFSpinner.setSelection(0);
		rentMaxPSFSpinner.setSelection(0);
		maxCovSpinner.setSelection(0);
		modelSpinner.setSelection(0);
		radiusSpinner.setSelection(0);
		rentalTypeSpinner.setSelection(0);
		
		// propertyType
		selectedPropertyTypeList = new String[0];
		// Clearing both property type fields means the next SearchCriteriaPO sends an empty type
		// and the picker opens with nothing selected.
		searchPropertyTypes = "";
		propertyTypeEditText.setHint(getString(R.string.any));
		
		// Shows the sale rows immediately to match the sale/rent spinner just reset to position 0.
		toggleSaleRentDisplay(true);
	}

	/**
	 * Walks the view tree depth first and appends spinners in layout order to the caller's list,
	 * which is also returned. Spinner is itself a ViewGroup, so it is matched before recursion and
	 * its own children are never searched.
	 */
	public static List<Spinner> findAllSpinners(ViewGroup group, List<Spinner> spinners) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				if (child instanceof Spinner) {
					spinners.add((Spinner) child);
				}
				else {
					findAllSpinners((ViewGroup) child, spinners);
				}
			} 
			else if (child instanceof Spinner) {
				spinners.add((Spinner) child);
			}
 		}
		return spinners;
	}
	
	/**
	 * Replaces each spinner's adapter with a right-aligned ArrayAdapter holding the same entries.
	 * Every item must be a String, or the cast throws ClassCastException.
	 */
	public static void reformatSpinners(List<Spinner> spinners, Context context) {
		for (Spinner spinner : spinners) {
			Adapter spinnerAdapter = spinner.getAdapter(); 
			List<String> stringList = new ArrayList<String>();
			for (int i = 0; i < spinnerAdapter.getCount(); i++) {
				// Entries are copied out first because the old adapter is replaced once the loop
				// finishes.
				stringList.add((String) spinnerAdapter.getItem(i));
			}
			//Fill the same in adapter
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context,R.layout.spinner_align_right, stringList);
			//Set layout to use when the list of choices appear
			arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			//Set Adapter to Spinner
			spinner.setAdapter(arrayAdapter);
		}
		
	}



}

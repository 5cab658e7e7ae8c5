/*
 * Lets the user pick a location or project found by a keyword and save it, with refine-search
 * filters, as an alert criterion on the server. The keyword and a project-search flag come from
 * the intent. A "YES" flag first runs a project search and falls back to a location search when it
 * finds nothing; otherwise the location search runs directly. Results fill a sectioned list.
 * Tapping a row flips the ViewFlipper to the refine panel and records the chosen location in
 * locationResultPO, which exitRefineSearchPanel needs before it posts the criterion built from the
 * panel's spinners and radio buttons.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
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
 * The activity handles row taps itself as the list's OnItemClickListener, so onItemClick must tell
 * result rows apart from section headers.
 */
public class MyAlertAddNewCriteriaByKeywordActivity extends
		SearchByKeywordBaseActivity implements
		android.widget.AdapterView.OnItemClickListener {

	protected static final String PARAM_BEDROOMS_MIN = "bedroomMin";
	protected static final String PARAM_BEDROOMS_MAX = "bedroomMax";
	protected static final String PARAM_ASKING_MIN = "askingMin";
	protected static final String PARAM_ASKING_MAX = "askingMax";
	protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	protected static final String PARAM_BUILT_MIN = "builtMin";
	protected static final String PARAM_BUILT_MAX = "builtMax";
	protected static final String PARAM_PSF_MIN = "psfMin";
	protected static final String PARAM_PSF_MAX = "psfMax";
	protected static String ACTION_AGENT_CONNECT_SEARCH_LOCATION = "searchLocation";
	protected static String ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK = "addAgentConnectNetwork";
	
	protected static final String PARAM_APP_NAME = "appName";
	protected static final String PARAM_LISTING_TYPE = "listingType";
	protected static final String PARAM_DISTRICTS = "districts";
	protected static final String PARAM_HDB_TOWNS = "hdbTowns";
	protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
	protected static final String PARAM_TENURE = "tenure";
	protected static final String PARAM_ROOM_RENTAL = "roomRental";
	protected static final String PARAM_NETWORK_NAME = "networkName";
	/**
	 * Listing type codes sent as listingType: A when the all-listings radio button is checked, M
	 * otherwise.
	 */
	private static final String LISTING_TYPE_SRX_CIRCLES = "M";
	private static final String LISTING_TYPE_ALL = "A";
	
	protected static final String PARAM_SEARCH_TYPE = "searchType";
	protected static final String PARAM_LOCATION_TYPE = "locationType";
	protected static final String PARAM_POSTAL_CODE = "postalCode";
	protected static final String PARAM_SEARCH_TEXT = "searchText";
	protected static final String PARAM_SALE_RENT = "saleOrRent";
	protected static final String PARAM_AGENT_CONNECT_SEARCH_STRING = "searchString";
	protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	private static final String PARAM_PROJECT_TYPE = "projectType";
	private static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	private static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	private ImageView imageView_backButton;
	protected EditText propertyTypeEditText;
	/**
	 * The property types currently chosen, passed to the selection screen each time it is
	 * launched.
	 */
	protected String[] selectedPropertyTypeList;
	/**
	 * The location chosen from the result list. It stays null until a row is tapped, and
	 * exitRefineSearchPanel does nothing while it is null.
	 */
	private LocationResultPO locationResultPO;
	private ViewFlipper flipper;
	private int requestCode;
	private String isProjectSearch;
	private String keyword;

	/**
	 * Lets anonymous listeners and callbacks reach the activity without a qualified this.
	 */
	private MyAlertAddNewCriteriaByKeywordActivity activity = this;
	private ListView listView;
	/**
	 * Project results keyed by section title. It is a LinkedHashMap so sections keep the order in
	 * which the helper inserts them.
	 */
	protected Map<String, List<ProjectPO>> transactionsMap;
	protected MultiSectionsAdapter adapter;
	protected Map<String, List<ProjectPO>> projectMap;
	/**
	 * Property-type codes returned by the selection screen and sent as searchPropertyTypes. An
	 * empty string means none are chosen.
	 */
	protected String searchPropertyTypes = "";
	/**
	 * Sale or rent codes sent as saleOrRent, chosen by the sale radio button.
	 */
	private static final String TRANSACTION_TYPE_SALE = "S";
	private static final String TRANSACTION_TYPE_RENT = "R";

	@Override
	int getRootLayout() {
		// Layout holding the result list and the refine panel inside one ViewFlipper.
		return R.layout.my_alert_add_by_keyword_result_flipper;
	}

	public MyAlertAddNewCriteriaByKeywordActivity() {
		super();
		locationResultPO = null;
	}

	/**
	 * Must run before setViews, which reads isProjectSearch and sends keyword in whichever request
	 * it starts.
	 */
	void getParametersFromIntent() {
		keyword = getIntent().getStringExtra(PARAM_SEARCH_TEXT);
		isProjectSearch = getIntent().getStringExtra("isProjectSearch");
	}

	/**
	 * Creates transactionsMap and wires the list before any request starts, because the response
	 * callbacks fill that map and the adapter. Only an exact, case-sensitive "YES" selects the
	 * project search.
	 */
	void setViews() {
			transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();
			listView = (ListView) findViewById(R.id.listView_result);
			adapter = new MultiSectionsAdapter(this, 50);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			flipper = (ViewFlipper) findViewById(R.id.flipper_result);
			imageView_backButton = (ImageView) findViewById(R.id.imageView_back);
			imageView_backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onBackPressed();
				}
			});
			textViewTitleGlobal.setTextColor(Color.WHITE);
			
			if("YES".equals(isProjectSearch)){
				retrieveDataByProject();
			}else{
				retrieveDataByLocation();
			}
			
	}
	
	/**
	 * Posts a project search for the keyword. When the response holds no project, it falls back to
	 * the location search, so the list then shows locations instead.
	 */
	private void retrieveDataByProject() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		parametersMap.put("searchText", keyword);
		parametersMap.put("searchType", "2");
		parametersMap.put("projectType", "1");
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
		new SimpleRequestResponseTask(this, url, parametersMap, "Projects", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				if (isNoResultFound(json)) {
					retrieveDataByLocation();
				} else {
					// The helper must fill transactionsMap before handleProjectResult runs,
					// because that method only reads the map.
					SearchResidentialTransactionsHelper.handleSearchResult(MyAlertAddNewCriteriaByKeywordActivity.this, json, getJacksonObjMapper(), transactionsMap);
					handleProjectResult(json);
				}
			}

		}).execute();
	}
	
	private boolean isNoResultFound(JSONObject jsonResponse) {
		try {
			if (JSONHTTPPoster.checkResponse(this, jsonResponse, "Projects", true)) {
				JSONArray projectsArray = (JSONArray) jsonResponse.get("Projects");
				// Entry 0 holds the title, so a Projects array with fewer than two entries has no
				// project and counts as no result. This check runs only when checkResponse accepts
				// the response. Otherwise the method returns false and the project branch runs.
				if (projectsArray.length() < 2)
					return true;
			}
		} catch (Exception e) {
			// An exception here is reported and the method falls through to false, so the caller
			// treats the response as having results.
			new ExceptionHandler(this, e).run();
		}
		return false;
	}

	/**
	 * Rebuilds the list from scratch: an optional title section with an empty-space body, then one
	 * section per transactionsMap key in insertion order, each listing that key's projects. With a
	 * title and two keys, the list holds three sections. Any exception goes to ExceptionHandler,
	 * and the list keeps whatever sections were added before it.
	 */
	protected void handleProjectResult(JSONObject json) {
		try {
			adapter.clear();

			String title = SearchResidentialTransactionsHelper.getTitle(this, json);
			if (!StringUtil.isNullOrEmpty(title)) {
				adapter.updateOrAddSection(title, new SimpleSectionTitleAdapter(this, title), false,
						new EmptySpaceAdapter(this));
			}
			Set<String> keys = transactionsMap.keySet();
			for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();) {
				String key = iterator.next();
				adapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(this, key), false,
						new SearchTransactionsResultProjectAdapter(this, transactionsMap.get(key), false));
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

	}
	
	/**
	 * Shapes the refine panel for the chosen row. A non-empty project name hides the radius and
	 * property-type rows, which matches populateAddAlertParameterMap sending a fixed search type
	 * instead of the radius for projects. Otherwise the radius spinner is reset to index 2, the
	 * same default resetRefineSearch uses, and the property-type field opens the selection screen.
	 * Both paths show the back and criterion-name rows and hide the refine-cancel button.
	 */
	protected void setupRefineSearchPanel(LocationResultPO po) {
		if(!StringUtil.isNullOrEmpty(po.getProjectName())){
			findViewById(R.id.linearlayout_searchRadius).setVisibility(View.GONE);
			findViewById(R.id.linearlayout_propertyType).setVisibility(View.GONE);
			
			
		}else{
			findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);
			Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
			radiusSpinner.setSelection(2);
			// The field is looked up here, so its click listener is attached only in the
			// non-project case.
			propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
			propertyTypeEditText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(v.getContext(), RefineSearchSelectPropertyActivity.class);
					generateIntentParamForPropertyTypeSelection(intent);
					System.out.println("requestCode " + requestCode);
					startActivityForResult(intent,requestCode);
				}
			});
		}
		findViewById(R.id.layout_back).setVisibility(View.VISIBLE);
		findViewById(R.id.button_refineCancel).setVisibility(View.GONE);
		findViewById(R.id.linearlayout_criterionName).setVisibility(View.VISIBLE);
	}
	/**
	 * Sends the current selections to the selection screen and sets its three display flags to
	 * true.
	 */
	void generateIntentParamForPropertyTypeSelection(Intent intent) {
		intent.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
		intent.putExtra("displayDistrict", true);
		intent.putExtra("displayHDB", true);
		intent.putExtra("displayCommercial", true);
	}

	/**
	 * Copies the current panel choices into the summary text views. The sale/rent and listing
	 * radio buttons colour their labels red when checked and black otherwise. The sale button
	 * picks which price spinner pair supplies the price text. These values come from the Value
	 * arrays, so they are display text, whereas populateSearchCriteriaPO reads the Key arrays for
	 * the same spinners. Only the label views are null-checked; the other views must exist in the
	 * layout.
	 */
	void handleSearchCriteriaDisplay() {
		RadioButton saleRadioButton = (RadioButton) findViewById(R.id.radioButton_sale);
		RadioButton rentRadioButton = (RadioButton) findViewById(R.id.radioButton_rent);
		TextView saleTV = (TextView) findViewById(R.id.textView_sale);
		TextView rentTV = (TextView) findViewById(R.id.textView_rent);
		if(saleTV != null)
			saleTV.setTextColor(saleRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
		if(rentTV != null)
			rentTV.setTextColor(rentRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
		
		RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
		RadioButton srxCirclesRadioButton = (RadioButton) findViewById(R.id.radioButton_srxCircles);
		TextView allListingsTV = (TextView) findViewById(R.id.textView_allListings);
		TextView srxCirclesTV = (TextView) findViewById(R.id.textView_srxCicles);
		TextView propertyTypeTV = (TextView) findViewById(R.id.textView_propertyTypeValue);
		TextView minPriceTV = (TextView) findViewById(R.id.textView_minPriceValue);
		TextView maxPriceTV = (TextView) findViewById(R.id.textView_maxPriceValue);
		TextView minBedTV = (TextView) findViewById(R.id.textView_minBedValue);
		TextView maxBedTV = (TextView) findViewById(R.id.textView_maxBedValue);

		EditText propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
		Spinner minPriceSpinner;
		Spinner maxPriceSpinner;
		String minPrice;
		String maxPrice;
		if(saleRadioButton.isChecked()){
			minPriceSpinner = (Spinner) findViewById(R.id.spinner_minPrice);
			maxPriceSpinner = (Spinner) findViewById(R.id.spinner_maxPrice);
			minPrice = getSpinnerValue(minPriceSpinner,R.array.askingPriceValue);
			maxPrice = getSpinnerValue(maxPriceSpinner,R.array.askingPriceValue);
		}else{
			minPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMinPrice);
			maxPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
			minPrice = getSpinnerValue(minPriceSpinner,R.array.askingPriceRentValue);
			maxPrice = getSpinnerValue(maxPriceSpinner,R.array.askingPriceRentValue);
		}
		
		Spinner minBedSpinner = (Spinner) findViewById(R.id.spinner_minBedroom);
		Spinner maxBedSpinner = (Spinner) findViewById(R.id.spinner_maxBedroom);
		if(allListingsTV != null)
			allListingsTV.setTextColor(allListingsRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));
		if(srxCirclesTV != null)
			srxCirclesTV.setTextColor(srxCirclesRadioButton.isChecked() ? getResources().getColor(R.color.red) : getResources().getColor(R.color.black));

		// The property-type summary reuses the edit text's hint, which onActivityResult and
		// resetRefineSearch set to the selection count or to any.
		propertyTypeTV.setText(propertyTypeEditText.getHint());
		minPriceTV.setText(minPrice);
		maxPriceTV.setText(maxPrice);
		minBedTV.setText(this.getSpinnerValue(minBedSpinner, R.array.bedroomValue));
		maxBedTV.setText(this.getSpinnerValue(maxBedSpinner, R.array.bedroomValue));
	}

	/**
	 * These are public void methods taking a View, the shape Android needs for onClick handlers
	 * named in a layout; the View itself is unused.
	 */
	public void displayRentInfo(View view) {
		toggleSaleRentDisplay(false);
	}

	public void displaySaleInfo(View view) {
		toggleSaleRentDisplay(true);
	}

	/**
	 * When isSale is true, shows the sale price and PSF rows and hides the rent rows and the
	 * room-rental row; false does the reverse. The visible set always matches the spinners that
	 * populateSearchCriteriaPO reads for that mode.
	 */
	private void toggleSaleRentDisplay(boolean isSale) {
		findViewById(R.id.linearlayout_minPrice).setVisibility(isSale?View.VISIBLE:View.GONE);
		findViewById(R.id.linearlayout_maxPrice).setVisibility(isSale?View.VISIBLE:View.GONE);
		
		findViewById(R.id.linearlayout_rentMinPrice).setVisibility(isSale?View.GONE:View.VISIBLE);
		findViewById(R.id.linearlayout_rentMaxPrice).setVisibility(isSale?View.GONE:View.VISIBLE);
		
		findViewById(R.id.linearlayout_minPSF).setVisibility(isSale?View.VISIBLE:View.GONE);
		findViewById(R.id.linearlayout_maxPSF).setVisibility(isSale?View.VISIBLE:View.GONE);
		
		findViewById(R.id.linearlayout_rentMinPSF).setVisibility(isSale?View.GONE:View.VISIBLE);
		findViewById(R.id.linearlayout_rentMaxPSF).setVisibility(isSale?View.GONE:View.VISIBLE);
		
		findViewById(R.id.linearlayout_roomRental).setVisibility(isSale?View.GONE:View.VISIBLE);
	}

	/**
	 * Uses the spinner's selected item id, cast to int, as the index into the given resource
	 * array. That lets one spinner give either a display value or a request key, depending on the
	 * array passed. The id must fall inside that array's range.
	 */
	protected String getSpinnerValue(Spinner spinner, int resourceId) {
		int idx = (int) spinner.getSelectedItemId();
		return ResourceUtil.getSelectedValue(this, resourceId, idx);
	}

	/**
	 * Does nothing until a row has been tapped; after that it builds the criterion from the panel
	 * and posts it.
	 */
	public void exitRefineSearchPanel(View view) {
		if (locationResultPO != null) {
			SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
			goToNextActivity(locationResultPO, searchCriteriaPO);
		}
	}

	/**
	 * Posts the keyword as a location search. The callback expects a locations array in the
	 * response and renders it.
	 */
	private void retrieveDataByLocation() {
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) +
				"/mobile/cobroke/postCobrokeListing2.cobroke", populateRequestParameterMap(),
				"locations", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						JSONArray locationsArray = (JSONArray) json.get("locations");
						handleLocationsDisplay(locationsArray);
					}

				}).execute();
	}

	/**
	 * Each entry of locationsArray is an object whose key string is a section title and whose
	 * value array holds location objects, each read into LocationResultPO by Jackson. For [{key:
	 * A, value: [x, y]}] the list gets one section titled A with two rows. projectMap and the
	 * adapter are reset first, so a repeat call replaces sections rather than appending. A
	 * malformed entry throws out of the method and leaves the sections added before it.
	 */
	public void handleLocationsDisplay(JSONArray locationsArray)  throws 
			JSONException, IOException, JsonParseException, JsonMappingException {
		projectMap = new LinkedHashMap<String, List<ProjectPO>>();
		adapter.clear();
		for (int i = 0; i < locationsArray.length(); i++) {
			List<LocationResultPO> resultList = new LinkedList<LocationResultPO>();
			JSONObject resultObj = (JSONObject) locationsArray.get(i);
			JSONArray propertyTypeArray = (JSONArray) resultObj.get("value");
			String title = resultObj.getString("key");
			for (int j = 0; j < propertyTypeArray.length(); j++) {
				LocationResultPO locationPO = getJacksonObjMapper().readValue(propertyTypeArray.get(j).toString(), 
						LocationResultPO.class);
				resultList.add(locationPO);
			}
			addProjectSectionToAdapter(new SimpleSectionTitleAdapter(this, title), title,
					new SearchByKeywordResultLocationAdapter(this, resultList));
		}
	}

	private void addProjectSectionToAdapter(BaseAdapter headerAdapter, String title, BaseAdapter dataAdapter) {
		adapter.updateOrAddSection(title, headerAdapter, false, dataAdapter);
		adapter.notifyDataSetChanged();
	}

	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_SEARCH_LOCATION);
		parametersMap.put(PARAM_AGENT_CONNECT_SEARCH_STRING, keyword);
		return parametersMap;
	}

	/**
	 * Builds a new criterion from the current panel widgets on each call, reading the Key arrays.
	 * The sale radio button picks the saleOrRent code and also which price and PSF spinner pair is
	 * read; the spinners for the hidden mode are ignored. Property types come from
	 * searchPropertyTypes, not from a widget.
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
		Spinner minPSFSpinner = (Spinner) findViewById(R.id.spinner_minPSF);
		Spinner maxPSFSpinner = (Spinner) findViewById(R.id.spinner_maxPSF);
		Spinner rentMinPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMinPSF);
		Spinner rentMaxPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		Spinner rentalTypeSpinner = (Spinner) findViewById(R.id.spinner_rentalType);
		Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner ,  R.array.typeOfAreaKeyShort));
		
		po.setSaleRent(isSaleSelected() ? TRANSACTION_TYPE_SALE : TRANSACTION_TYPE_RENT);
		po.setListingsType(isAllListingsSelected() ? LISTING_TYPE_ALL : LISTING_TYPE_SRX_CIRCLES);
		
		if (isSaleSelected()) {
			po.setMinPrice(getSpinnerValue(minPriceSpinner,R.array.askingPriceKey));
			po.setMaxPrice(getSpinnerValue(maxPriceSpinner,R.array.askingPriceKey));
			po.setMinPSF(getSpinnerValue(minPSFSpinner,R.array.psfKey));
			po.setMaxPSF(getSpinnerValue(maxPSFSpinner,R.array.psfKey));
		}else{
			po.setMinPrice(getSpinnerValue(rentMinPriceSpinner,R.array.askingPriceRentKey));
			po.setMaxPrice(getSpinnerValue(rentMaxPriceSpinner,R.array.askingPriceRentKey));
			po.setMinPSF(getSpinnerValue(rentMinPSFSpinner,R.array.psfRentKey));
			po.setMaxPSF(getSpinnerValue(rentMaxPSFSpinner,R.array.psfRentKey));
		}
		po.setMinBedroom(getSpinnerValue(minBedroomSpinner, R.array.bedroomKey));
		po.setMaxBedroom(getSpinnerValue(maxBedroomSpinner, R.array.bedroomKey));
		po.setMinSize(getSpinnerValue(minSizeSpinner, R.array.sizeKey));
		po.setMaxSize(getSpinnerValue(maxSizeSpinner, R.array.sizeKey));
		po.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
		po.setRoomRental(getSpinnerValue(rentalTypeSpinner, R.array.rentalTypeKey));
		return po;
	}

	private boolean isSaleSelected() {
		// Looked up on every call, so the result always reflects the radio button's current state.
		RadioButton saleRadioButton = (RadioButton) findViewById(R.id.radioButton_sale);
		return saleRadioButton.isChecked();
	}

	private boolean isAllListingsSelected() {
		RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
		return allListingsRadioButton.isChecked();
	}

	/**
	 * getItem can return entries other than result rows. Only LocationResultPO and ProjectPO items
	 * open the refine panel; any other tap is ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = adapter.getItem(position);
		if (obj instanceof LocationResultPO) {
			LocationResultPO locationPO = (LocationResultPO) obj;
			goToRefineSearchPanel(locationPO);
		} else if (obj instanceof ProjectPO) {
			// A project row becomes a LocationResultPO: the project id goes into the postal code,
			// the name into the project name, and the location type is set to 7, the value
			// populateAddAlertParameterMap sends for projects.
			ProjectPO projectPO = (ProjectPO) obj;
			LocationResultPO locationPO = new LocationResultPO();
			locationPO.setPostalCode(projectPO.getId());
			locationPO.setProjectName(projectPO.getName());
			locationPO.setLocationType(Integer.valueOf("7"));
			goToRefineSearchPanel(locationPO);
		}
	}

	/**
	 * Posts the add-criterion request using parameters from populateAddAlertParameterMap, which
	 * rebuilds the criterion from the panel. When the response carries Success, a cancelable
	 * dialog shows that message, and only its OK button starts MyAlertActivity.
	 */
	public void goToNextActivity(LocationResultPO locationPO,
			SearchCriteriaPO searchCriteriaPO) {
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) +
				"/mobile/cobroke/postCobrokeListing2.cobroke",
				populateAddAlertParameterMap(locationPO),
				"Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						String successMsg = json.getString("Success");
						new AlertDialog.Builder(activity)
						.setMessage(successMsg).setTitle(R.string.app_name)
						.setCancelable(true).setNeutralButton(activity.getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Intent intent = new Intent(activity, MyAlertActivity.class);
										activity.startActivity(intent);
									}
								}).create().show();
					}

				}).execute();
		
	}

	/**
	 * Copies location fields into a freshly built criterion and turns it into request parameters.
	 * Optional values are added only when not null; districts are also skipped when empty. The
	 * location part is chosen in this order: project name, location name, districts, HDB towns,
	 * then a non-null radius. Only the first match applies. For a project, postalCode is written
	 * again and searchType is fixed at 0.
	 */
	private Map<String, String> populateAddAlertParameterMap(LocationResultPO locationPO) {
		SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
		searchCriteriaPO.setPostalCode(locationPO.getPostalCode());
		searchCriteriaPO.setLocationName(locationPO.getLocation());
		// toString needs a non-null location type. The project path in onItemClick always sets
		// one.
		searchCriteriaPO.setLocationType(locationPO.getLocationType().toString());
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK);
		if (searchCriteriaPO.getSaleRent() != null) {
			parametersMap.put(PARAM_SALE_RENT, searchCriteriaPO.getSaleRent());
		}
		if (searchCriteriaPO.getMinBedroom() != null) {
			parametersMap.put(PARAM_BEDROOMS_MIN, searchCriteriaPO.getMinBedroom());
		}
		if (searchCriteriaPO.getMaxBedroom() != null) {
			parametersMap.put(PARAM_BEDROOMS_MAX, searchCriteriaPO.getMaxBedroom());
		}
		if (searchCriteriaPO.getMinSize() != null) {
			parametersMap.put(PARAM_BUILT_MIN, searchCriteriaPO.getMinSize());
		}
		if (searchCriteriaPO.getMaxSize() != null) {
			parametersMap.put(PARAM_BUILT_MAX, searchCriteriaPO.getMaxSize());
		}
		if (searchCriteriaPO.getMinPSF() != null) {
			parametersMap.put(PARAM_PSF_MIN, searchCriteriaPO.getMinPSF());
		}
		if (searchCriteriaPO.getMaxPSF() != null) {
			parametersMap.put(PARAM_PSF_MAX, searchCriteriaPO.getMaxPSF());
		}
		if (searchCriteriaPO.getMinPrice() != null) {
			parametersMap.put(PARAM_ASKING_MIN, searchCriteriaPO.getMinPrice());
		}
		if (searchCriteriaPO.getMaxPrice() != null) {
			parametersMap.put(PARAM_ASKING_MAX, searchCriteriaPO.getMaxPrice());
		}
		if (searchCriteriaPO.getPropertyType() != null) {
			parametersMap.put(PARAM_SEARCH_PROPERTY_TYPES, searchCriteriaPO.getPropertyType());
		}
		if (searchCriteriaPO.getListingsType() != null) {
			parametersMap.put(PARAM_LISTING_TYPE, searchCriteriaPO.getListingsType());
		}
		System.out.println("searchCriteriaPO.getDistricts()" + searchCriteriaPO.getDistricts());
		
		if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {
			parametersMap.put(PARAM_DISTRICTS, searchCriteriaPO.getDistricts());
		}
		if (searchCriteriaPO.getHdbTowns() != null) {
			parametersMap.put(PARAM_HDB_TOWNS, searchCriteriaPO.getHdbTowns());
		}
		if (searchCriteriaPO.getPostalCode() != null) {
			parametersMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
		}
		if (searchCriteriaPO.getTypeOfArea() != null) {
			parametersMap.put(PARAM_TYPE_OF_AREA, searchCriteriaPO.getTypeOfArea());
		}
		if (searchCriteriaPO.getTenure() != null) {
			parametersMap.put(PARAM_TENURE, searchCriteriaPO.getTenure());
		}
		if(!StringUtil.isNullOrEmpty(locationPO.getProjectName())){
			parametersMap.put(PARAM_LOCATION_TYPE, "7");
			parametersMap.put(PARAM_POSTAL_CODE, searchCriteriaPO.getPostalCode());
			parametersMap.put(PARAM_SEARCH_TYPE, "0");
		}else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getLocationName())) {
			parametersMap.put(PARAM_LOCATION_TYPE, searchCriteriaPO.getLocationType());
			parametersMap.put(PARAM_SEARCH_TYPE, searchCriteriaPO.getRadius());
		} else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {
			System.out.println("in district param addNewCriteraKeyword");
			parametersMap.put(PARAM_LOCATION_TYPE, "4");
		} else if (!StringUtil.isNullOrEmpty(searchCriteriaPO.getHdbTowns())) {
			parametersMap.put(PARAM_LOCATION_TYPE, "6");
		} else if (searchCriteriaPO.getRadius() != null) {
			parametersMap.put(PARAM_LOCATION_TYPE, "5");
			parametersMap.put(PARAM_SEARCH_TYPE, searchCriteriaPO.getRadius());
		}
		// An empty criterion name sends no networkName key.
		if (!StringUtil.isNullOrEmpty(getCriteriaName())) {
			parametersMap.put(PARAM_NETWORK_NAME, getCriteriaName());
		}
		// Added without a null check, so the roomRental key is always present, even when its value
		// is null.
		parametersMap.put(PARAM_ROOM_RENTAL, searchCriteriaPO.getRoomRental());

		return parametersMap;
	}

	/**
	 * Returns the raw field text, so an untouched field gives an empty string.
	 */
	private String getCriteriaName() {
		EditText editText = (EditText) findViewById(R.id.editText_criteriaName);
		return editText.getText().toString();
	}
	
	/**
	 * Result code 1 and RESULT_OK are handled the same way. The returned property-type array and
	 * code string replace the current ones, and the hint shows the count, for example 3 Selected,
	 * or any when the array is empty. Any other result code leaves the selection unchanged.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("result code " + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("go there");
		if (resultCode == 1) {
			selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);
			propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
			
			if (selectedPropertyTypeList.length > 0) {
				propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
			} else {
				propertyTypeEditText.setHint(R.string.any);
			}
		} else if(resultCode == Activity.RESULT_OK){
			selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			searchPropertyTypes = data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES);
			propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
			
			if (selectedPropertyTypeList.length > 0) {
				propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
			} else {
				propertyTypeEditText.setHint(R.string.any);
			}
		}

	}

	/**
	 * Restores the panel defaults. Every spinner goes to index 0 except radius, which goes to 2 as
	 * in setupRefineSearchPanel. Sale and all-listings are checked, and toggleSaleRentDisplay
	 * shows the sale rows.
	 */
	public void resetRefineSearch(View view) {
		EditText propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
		Spinner minPriceSpinner = (Spinner) findViewById(R.id.spinner_minPrice);
		Spinner maxPriceSpinner = (Spinner) findViewById(R.id.spinner_maxPrice);
		Spinner rentMinPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMinPrice);
		Spinner rentMaxPriceSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPrice);
		Spinner minBedroomSpinner = (Spinner) findViewById(R.id.spinner_minBedroom);
		Spinner maxBedroomSpinner = (Spinner) findViewById(R.id.spinner_maxBedroom);
		Spinner minSizeSpinner = (Spinner) findViewById(R.id.spinner_minSize);
		Spinner maxSizeSpinner = (Spinner) findViewById(R.id.spinner_maxSize);
		Spinner minPSFSpinner = (Spinner) findViewById(R.id.spinner_minPSF);
		Spinner maxPSFSpinner = (Spinner) findViewById(R.id.spinner_maxPSF);
		Spinner rentMinPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMinPSF);
		Spinner rentMaxPSFSpinner = (Spinner) findViewById(R.id.spinner_rentMaxPSF);
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		Spinner rentalTypeSpinner = (Spinner) findViewById(R.id.spinner_rentalType);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);

		typeOfAreaSpinner.setSelection(0);
		tenureSpinner.setSelection(0);
		minPriceSpinner.setSelection(0);
		maxPriceSpinner.setSelection(0);
		rentMinPriceSpinner.setSelection(0);
		rentMaxPriceSpinner.setSelection(0);
		minBedroomSpinner.setSelection(0);
		maxBedroomSpinner.setSelection(0);
		minSizeSpinner.setSelection(0);
		maxSizeSpinner.setSelection(0);
		minPSFSpinner.setSelection(0);
		maxPSFSpinner.setSelection(0);
		rentMinPSFSpinner.setSelection(0);
		rentMaxPSFSpinner.setSelection(0);
		radiusSpinner.setSelection(2);
		rentalTypeSpinner.setSelection(0);
		// The list is emptied so the selection screen next opens with nothing chosen.
		// searchPropertyTypes is cleared as well.
		selectedPropertyTypeList = new String[0];
		searchPropertyTypes = "";
		propertyTypeEditText.setHint(getString(R.string.any));
		
		RadioButton saleRadioButton = (RadioButton) findViewById(R.id.radioButton_sale);
		saleRadioButton.setChecked(true);

		RadioButton allListingsRadioButton = (RadioButton) findViewById(R.id.radioButton_allListings);
		allListingsRadioButton.setChecked(true);
		toggleSaleRentDisplay(true);
	}

	/**
	 * Flips to the panel, prepares it for this location, and stores the location for
	 * exitRefineSearchPanel to use later.
	 */
	public void goToRefineSearchPanel(LocationResultPO locationPO) {
		flipper.showNext();
		setupRefineSearchPanel(locationPO);
		this.locationResultPO = locationPO;
	}

	/**
	 * Returns to the result list without submitting anything.
	 */
	public void cancelRefineSearchPanel(View view) {
		flipper.showPrevious();
	}
	
	/**
	 * Shows a help dialog whose title and message come from string resources.
	 */
	public void showCriteriaNameHelp(View view) {
		UIUtil.showHelpDialog(this, getString(R.string.help_criteriaNameHelpTitle), 
				getString(R.string.help_criteriaNameHelpMsg));
    }
}

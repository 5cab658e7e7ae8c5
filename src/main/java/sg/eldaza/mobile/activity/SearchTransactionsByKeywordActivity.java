/*
 * Shows the results of a keyword search and lets the user narrow them before opening a
 * location-based transaction search. After getParametersFromIntent reads the keyword, project type
 * and project flag, setViews builds one sectioned list and sends either a project request or a
 * location request; a project reply with fewer than two entries falls back to the location
 * request. A ViewFlipper switches between the result list and a refine panel. Picks returned by
 * picker activities collect in refineCriteriaPO and merge with spinner keys when the panel's
 * Search action opens the next activity. Tapping a location row or a project row opens a follow-up
 * activity directly.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import sg.eldaza.mobile.adapter.MultiSectionsAdapter;
import sg.eldaza.mobile.adapter.SearchByKeywordResultLocationAdapter;
import sg.eldaza.mobile.adapter.SearchTransactionsResultProjectAdapter;
import sg.eldaza.mobile.adapter.SimpleSectionTitleAdapter;
import sg.eldaza.mobile.common.AnimationUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.ResourceUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.domain.LocationResultPO;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.helper.SearchResidentialTransactionsHelper;
import sg.eldaza.mobile.infra.JSONHTTPPoster;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Acts as its own list click listener, so location rows and project rows are both handled in
 * onItemClick.
 */
public class SearchTransactionsByKeywordActivity extends SearchByKeywordBaseActivity implements AdapterView.OnItemClickListener {

	// search by keyword
	protected static final String PARAM_AGENT_CONNECT_SEARCH_STRING = "searchString";
	/**
	 * Action value sent by retrieveDataByProject.
	 */
	protected static final String ACTION_SEARCH_PROJECT_BY_TYPE = "searchProjectsByType";
	protected static final String PARAM_SEARCH_TEXT = "searchText";
	protected static final String PARAM_SEARCH_TYPE = "searchType";
	protected static final String PARAM_SEARCH_BY_TRANSACTION = "searchByTransaction";
	protected static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	protected static final String PARAM_PROJECT_TYPE = "projectType";
	/**
	 * Action value that populateRequestParameterMap sends for the location search.
	 */
	protected static String ACTION_AGENT_CONNECT_SEARCH_LOCATION = "searchLocation";

	private ListView listView;
	private ViewFlipper flipper;
	/**
	 * One sectioned adapter shared by both kinds of result; each load clears it before adding
	 * sections.
	 */
	protected MultiSectionsAdapter adapter;

	/**
	 * Holds the size, age and bedroom keys returned by the picker activities. Reset replaces it
	 * with a fresh instance, and populateSearchCriteriaPO copies from it.
	 */
	private SearchCriteriaPO refineCriteriaPO = new SearchCriteriaPO(); // for refine search criteria

	/**
	 * Read from the intent and passed on to the next activities; the value "3" hides the bedroom
	 * row and makes the property type picker show commercial options.
	 */
	String projectType;
	/**
	 * Set from the property type picker's reply and copied into the search criteria; empty after a
	 * reset.
	 */
	protected String searchPropertyTypes = "";
	/**
	 * Request code for the property type picker; onActivityResult tests the literal 1, so the two
	 * must stay equal.
	 */
	private int requestCode = 1;
	/**
	 * Null until the property type picker first replies or the panel is reset; it is sent back to
	 * the picker so the picker can show the current selection.
	 */
	protected String[] selectedPropertyTypeList;
	/**
	 * Set when the refine panel opens; exitRefineSearchPanel does nothing while it is still null.
	 */
	private LocationResultPO locationResultPO = null;
	private String keyword;
	/**
	 * Only the exact string "YES" selects the project search; null or any other value leads to the
	 * location search.
	 */
	private String searchByProject;
	protected Map<String, List<ProjectPO>> projectMap;
	/**
	 * Maps each project section title to its projects. The helper fills it and handleProjectResult
	 * reads it; as a LinkedHashMap it keeps insertion order, which becomes the section order.
	 */
	protected Map<String, List<ProjectPO>> transactionsMap;

	/**
	 * Picker request codes differ from each other and from 1, so onActivityResult can tell the
	 * replies apart.
	 */
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 9;

	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 11;

	private static final int REQUEST_CODE_SELECT_BEDROOM_TYPE = 8;



	protected EditText propertyTypeEditText;

	private TextView textViewSize;

	private TextView textViewAge;

	private TextView textViewBedRooms;

	/**
	 * The flipper's child 0 is the result list, and the next child is the refine panel;
	 * onBackPressed relies on this order.
	 */
	@Override
	int getRootLayout() {
		return R.layout.search_transactions_by_keyword_result_flipper;
	}

	private TitleBar2 t2;

	@Override
	void getParametersFromIntent() {
		keyword = getIntent().getStringExtra(PARAM_SEARCH_TEXT);
		projectType = getIntent().getStringExtra(PARAM_PROJECT_TYPE);
		searchByProject = getIntent().getStringExtra("searchByProject");
	}

	/**
	 * Wires the result list, starts the first request, and prepares the refine panel's action bar
	 * and range labels.
	 */
	@Override
	void setViews() {
		t2 = (TitleBar2) this.findViewById(R.id.titlebar2);

		t2.setTitle(keyword);

		// Created before either request starts, because the project callback writes into it.
		transactionsMap = new LinkedHashMap<String, List<ProjectPO>>();

		// result list
		listView = (ListView) this.findViewById(R.id.listView_result);
		adapter = new MultiSectionsAdapter(this, 50);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// result from providing search parameter
		flipper = (ViewFlipper) this.findViewById(R.id.flipper_result);

		// connect to backend, get the data and display it
		if ("YES".equals(searchByProject)) {
			retrieveDataByProject();
		} else {
			retrieveDataByLocation();
		}

		//----------------------------------------------------
		// refine search panel
		//----------------------------------------------------

		// replace normal spinner to search spinner
		List<Spinner> spinnerList = new ArrayList<Spinner>();
		// Uses the listing activity's static helpers to collect every spinner under the refine
		// container and restyle it.
		ViewGroup second = (ViewGroup)this.findViewById(R.id.second);
		SearchListingsByKeywordActivity.findAllSpinners(second, spinnerList);
		SearchListingsByKeywordActivity.reformatSpinners(spinnerList, this);

		ActionsLinearLayout actionbar = (ActionsLinearLayout) findViewById(R.id.refineActionBar);
		List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
		// Reset clears all filters. Search leaves the panel and opens the next activity only once
		// a location has been chosen.
		items.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(R.string.reset), true,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				resetRefineSearch(v);
				
			}
		}));
		items.add(new ActionsLinearLayout.ActionItem(null, getResources().getString(R.string.search), true,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				exitRefineSearchPanel(v);
				
			}
		}));
		actionbar.setActionItems(items);
		actionbar.drawActionBar();
		
		
		// Kept as fields so onActivityResult and resetRefineSearch can update the range labels.
		textViewSize = (TextView) findViewById(R.id.textview_size_range);
		textViewAge = (TextView) findViewById(R.id.textview_age_range);
		textViewBedRooms = (TextView) findViewById(R.id.textview_bedroom_type);

	}

	/**
	 * Posts the keyword and project type to the search endpoint. The reply either falls back to
	 * the location search or is turned into project sections.
	 */
	void retrieveDataByProject() {
		String url = PackageUtil.getBaseUrl(this) + "/mobile/android/search.mobile3";
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_SEARCH_PROJECT_BY_TYPE);
		parametersMap.put(PARAM_PROJECT_TYPE, projectType);
		parametersMap.put(PARAM_SEARCH_TEXT, keyword);
		parametersMap.put(PARAM_SEARCH_TYPE, "2");
		parametersMap.put(PARAM_SEARCH_BY_TRANSACTION, "NO");
		
		// Response checking is off on the task itself, so isNoResultFound runs its own check on
		// the "Projects" key.
		new SimpleRequestResponseTask(this, url, parametersMap, "Projects", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			public void handleResponse(JSONObject json) throws Exception {

				// fall back to a location search when no project matches
				if (isNoResultFound(json)) {
					// The fallback reuses the same keyword and clears the adapter when its reply
					// arrives.
					retrieveDataByLocation();
					System.out.println("retrive by location");
				} else {
					// Must run before handleProjectResult, which builds sections from the map this
					// call fills.
					SearchResidentialTransactionsHelper.handleSearchResult(SearchTransactionsByKeywordActivity.this, json,
							getJacksonObjMapper(), transactionsMap);
					handleProjectResult(json);
					System.out.println("handleProjectResult");

				}

			}
		}).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
	}

	/**
	 * Both pickers get the same key and value arrays, so the minimum and maximum come from one
	 * list; the reply is handled under REQUEST_CODE_SELECT_BEDROOM_TYPE.
	 */
	public void selectBedroomType(View v){
		final String[] values = getResources().getStringArray(R.array.bedroomValue);
		final String[] keys = getResources().getStringArray(R.array.bedroomKey);

		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.bedroom), REQUEST_CODE_SELECT_BEDROOM_TYPE);

	}

	/**
	 * Rebuilds the list from transactionsMap, one section header plus project rows per key. Any
	 * exception is passed to ExceptionHandler instead of reaching the caller.
	 */
	protected void handleProjectResult(JSONObject json)  {
		try {
		adapter.clear();

			SearchResidentialTransactionsHelper.getTitle(this, json);

			Set<String> keys = transactionsMap.keySet();


			Iterator<String> it = keys.iterator();
			// Iterates in the map's insertion order, so sections appear in the order the helper
			// added them.
			while (it.hasNext()) {
				String key = it.next();
				adapter.updateOrAddSection(key, new SimpleSectionTitleAdapter(this, key), false,
						new SearchTransactionsResultProjectAdapter(this, transactionsMap.get(key), false));

			}
			// Notifies once, after all sections are in place.
			adapter.notifyDataSetChanged();

		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}
	}

	/**
	 * Returns true only when the response passes the check and its "Projects" array has fewer than
	 * two entries; for example, a one-element array counts as no result. A failed check or an
	 * exception returns false, so the project path goes ahead.
	 */
	private boolean isNoResultFound(JSONObject jsonResponse) {

		try {
			boolean goodResponse = JSONHTTPPoster.checkResponse(this, jsonResponse, "Projects", true);
			if (goodResponse) {
				JSONArray projectsArray = (JSONArray)jsonResponse.get("Projects");
            	
				if(projectsArray.length()<2){
					return true;
				}
				return false;
            }
		} catch (Exception e) {
			new ExceptionHandler(this, e).run();
		}

		return false;

	}

	/**
	 * Runs each time the panel opens. It makes every criteria row visible and shows the bedroom
	 * row only when the project type is not "3". It also attaches listeners again for the property
	 * type field and the completion spinner.
	 */
	protected void setupRefineSearchPanel(LocationResultPO locationPO) {
		// Everything is set to visible
		findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_typeOfArea).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_tenure).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_size).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_completion).setVisibility(View.VISIBLE);
		findViewById(R.id.linearlayout_age).setVisibility(View.VISIBLE);
	
		if ("3".equals(projectType)) {
			ViewGroup bedRoomLayout = (ViewGroup) findViewById(R.id.bedRoomLayout);
			if (bedRoomLayout != null) {
				bedRoomLayout.setVisibility(View.GONE);
			}
		
		}else{
			ViewGroup bedRoomLayout = (ViewGroup) findViewById(R.id.bedRoomLayout);
			if (bedRoomLayout != null) {
				bedRoomLayout.setVisibility(View.VISIBLE);
			}
		}
		
		

		// set default radius
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		if(radiusSpinner.getAdapter().getCount() >= 4){
			radiusSpinner.setSelection(4);
		}

		// set the onclick action for property type edittext
		propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
		// Opens the property type picker under request code 1; onActivityResult updates the
		// selection and the field's hint.
		propertyTypeEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("advanced search transaction activity");
				Intent intent = new Intent(v.getContext(), RefineSearchSelectPropertyActivity.class);
				generateIntentParamForPropertyTypeSelection(intent);
				startActivityForResult(intent, requestCode);
			}
		});
		// set the on item select action for completion spinner
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);
		// Each change of completion turns the age row on or off.
		completionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				handleRefineSearchCompletionCriteria();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

	}

	/**
	 * The spinner position indexes completionKey. An empty key, meaning Any, enables the age row.
	 * Any other key disables it, because populateSearchCriteriaPO then uses the completion key as
	 * the minimum age.
	 */
	protected void handleRefineSearchCompletionCriteria() {
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);
		int position = completionSpinner.getSelectedItemPosition();
		String[] completionKeys = ResourceUtil.getResourceByName(this, R.array.completionKey);
		String key = completionKeys[position];

		LinearLayout AgeLayout = (LinearLayout) findViewById(R.id.linearlayout_age);
		if ("".equals(key)) {
			// if Any selected
			AgeLayout.setEnabled(true);

			// Enabling a LinearLayout does not cascade to its children, so each child is toggled
			// separately.
			for (int i=0; i<AgeLayout.getChildCount(); i++) {
			    View view = AgeLayout.getChildAt(i);
			    view.setEnabled(true);
			}
		} else {
			// else disable age criteria
			AgeLayout.setEnabled(false);
			
			for (int i=0; i<AgeLayout.getChildCount(); i++) {
			    View view = AgeLayout.getChildAt(i);
			    view.setEnabled(false);
			}
		}
	}

	/**
	 * Passes the current selection to the picker; project type "3" asks for commercial options,
	 * and any other type asks for district and HDB options.
	 */
	void generateIntentParamForPropertyTypeSelection(Intent intent) {
		intent.putExtra("selectedPropertyType", selectedPropertyTypeList);
		// commercial or other type

		if ("3".equals(projectType)) {
			intent.putExtra("displayCommercial", true);//for transaction
		} else {
			intent.putExtra("displayDistrict", true);
			intent.putExtra("displayHDB", true);

		}

	}
	
	/**
	 * The reply stores the minimum and maximum size keys and updates textViewSize.
	 */
	public void selectSizeRange(View v) {
		final String[] values = getResources().getStringArray(R.array.transactionSizeValue);
		final String[] keys = getResources().getStringArray(R.array.transactionSizeKey);

		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);

	}

	/**
	 * Opens a two-column picker, each column with its own keys and labels; the reply carries key1,
	 * key2, value1 and value2 back to onActivityResult under the given request code.
	 */
	private void goToDoublePickerActivity(String[] key1, String[] key2, String[] value1, String[] value2, String title,
			int requestCode) {
		Intent i = new Intent(this, DoublePickerActivity.class);
		i.putExtra("picker1Key", key1);
		i.putExtra("picker2Key", key2);
		i.putExtra("picker1Value", value1);
		i.putExtra("picker2Value", value2);
		i.putExtra("title", title);
		startActivityForResult(i, requestCode);
	}


	/**
	 * Copies the property type hint and the labels of the selected spinner items into the summary
	 * text views.
	 */
	void handleSearchCriteriaDisplay() {

	

		TextView propertyTypeTV = (TextView) findViewById(R.id.textView_propertyTypeValue);
		TextView typeOfAreaTV = (TextView) findViewById(R.id.textView_typeOfAreaValue);
		TextView tenureTV = (TextView) findViewById(R.id.textView_tenureValue);
		TextView minSizeTV = (TextView) findViewById(R.id.textView_minSizeValue);
		TextView maxSizeTV = (TextView) findViewById(R.id.textView_maxSizeValue);
		TextView completionTV = (TextView) findViewById(R.id.textView_completionValue);
		TextView minAgeTV = (TextView) findViewById(R.id.textView_minAgeValue);
		TextView maxAgeTV = (TextView) findViewById(R.id.textView_maxAgeValue);

		EditText propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
		Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		Spinner minSizeSpinner = (Spinner) findViewById(R.id.spinner_minSize);
		Spinner maxSizeSpinner = (Spinner) findViewById(R.id.spinner_maxSize);
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);

		propertyTypeTV.setText(propertyTypeEditText.getHint());
		typeOfAreaTV.setText(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaValue));
		tenureTV.setText(getSpinnerValue(tenureSpinner, R.array.tenureValue));
		minSizeTV.setText(getSpinnerValue(minSizeSpinner, R.array.transactionSizeValue));
		maxSizeTV.setText(getSpinnerValue(maxSizeSpinner, R.array.transactionSizeValue));
		completionTV.setText(getSpinnerValue(completionSpinner, R.array.completionValue));

		TextView textViewAge = (TextView) findViewById(R.id.textview_age_range);
		
		
		textViewAge.setText("SearchTransactionByKeyword");
	}

	/**
	 * Uses the selected item id as the index into the resource array, so it relies on item ids
	 * matching positions; for example, selection 2 on the radius spinner gives the third entry of
	 * the given array.
	 */
	protected String getSpinnerValue(Spinner spinner, int resourceId) {
		int idx = (int) spinner.getSelectedItemId();
		return ResourceUtil.getSelectedValue(this, resourceId, idx);
	}



	/**
	 * Slides the refine panel up from the bottom and stores the chosen location before setting up
	 * the panel.
	 */
	@Override
	public void goToRefineSearchPanel(LocationResultPO locationPO) {
		flipper.setInAnimation(AnimationUtil.inFromBottomAnimation());
		flipper.setOutAnimation(AnimationUtil.outToTopAnimation());
		flipper.showNext();

		locationResultPO = locationPO; // keep the reference for next step
		setupRefineSearchPanel(locationPO);
	}

	/**
	 * Uses the reverse animations to slide back to the result list.
	 */
	public void cancelRefineSearchPanel(View view) {
		flipper.setInAnimation(AnimationUtil.inFromTopAnimation());
		flipper.setOutAnimation(AnimationUtil.outToBottomAnimation());
		flipper.showPrevious();
	}

	/**
	 * Builds criteria from the panel's current state and hands them, with the stored location, to
	 * goToNextActivity.
	 */
	public void exitRefineSearchPanel(View view) {
		// Go to next activity when exit from refine search panel
		if (locationResultPO != null) {
			SearchCriteriaPO searchCriteriaPO =populateSearchCriteriaPO();
			goToNextActivity(locationResultPO, searchCriteriaPO);
		}
	}

//---------------------------------------------------------------------------
// location search result
//---------------------------------------------------------------------------

	private void retrieveDataByLocation() {
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", populateRequestParameterMap(), "locations",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					public void handleResponse(JSONObject json) throws Exception {

						JSONArray locationsArray = (JSONArray) json.get("locations");
						handleLocationsDisplay(locationsArray);
					}
				}).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
	}

	/**
	 * Each element of the array has a "key" title and a "value" array of location objects. Each
	 * location object is turned back into a string and mapped by Jackson to LocationResultPO. For
	 * example, {"key":"A","value":[x,y]} becomes section A with two rows.
	 */
	public void handleLocationsDisplay(JSONArray locationsArray) throws JSONException, IOException,
			JsonParseException, JsonMappingException {

		projectMap = new LinkedHashMap<String, List<ProjectPO>>();

		// Clearing first means a fallback from the project path replaces any earlier rows.
		adapter.clear();

		for (int i = 0; i < locationsArray.length(); i++) {
			List<LocationResultPO> resultList = new LinkedList<LocationResultPO>();
			JSONObject resultObj = (JSONObject) locationsArray.get(i);

			JSONArray propertyTypeArray = (JSONArray) resultObj.get("value");
			String title = resultObj.getString("key");
			for (int j = 0; j < propertyTypeArray.length(); j++) {
				LocationResultPO locationPO = getJacksonObjMapper().readValue(propertyTypeArray.get(j).toString(), LocationResultPO.class);
				resultList.add(locationPO);
			}
			addProjectSectionToAdapter(new SimpleSectionTitleAdapter(this, title), title,
					new SearchByKeywordResultLocationAdapter(this, resultList));
		}

	}

	/**
	 * Adds or replaces the section by title, then refreshes the list after each section.
	 */
	private void addProjectSectionToAdapter(BaseAdapter headerAdapter, String title, BaseAdapter dataAdapter) {
		adapter.updateOrAddSection(title, headerAdapter, false, dataAdapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the action and the keyword are sent for a location search.
	 */
	private Map<String, String> populateRequestParameterMap() {
		Map<String, String> parametersMap = new HashMap<String, String>();
		parametersMap.put("action", ACTION_AGENT_CONNECT_SEARCH_LOCATION);// set only for searching by location
		parametersMap.put(PARAM_AGENT_CONNECT_SEARCH_STRING, keyword);
		return parametersMap;
	}

	
	
	/**
	 * The spinners give resource keys, not display labels. Size and bedroom bounds and the maximum
	 * age come from refineCriteriaPO. The minimum age is the completion key when one is chosen,
	 * otherwise the age picker's minimum.
	 */
	private SearchCriteriaPO populateSearchCriteriaPO() {
		SearchCriteriaPO po = new SearchCriteriaPO();

		Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);

		po.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKey));
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));

		//for refine search
		po.setMaxSize(refineCriteriaPO.getMaxSize());
		po.setMinSize(refineCriteriaPO.getMinSize());
		          

		po.bedroomsMax = refineCriteriaPO.bedroomsMax;
		
		po.bedrooms = refineCriteriaPO.bedrooms;
		
		String completion = getSpinnerValue(completionSpinner, R.array.completionKey);
		// Matches handleRefineSearchCompletionCriteria, which disables the age row whenever this
		// key is not empty.
		if(StringUtil.isNullOrEmpty(completion)) {
			//if completion is Any
			po.setMinAge(refineCriteriaPO.getMinAge());
			
		} else {
			//if completion has value
			po.setMinAge(completion);
		}
		
		po.setMaxAge(refineCriteriaPO.getMaxAge());
		
		
		po.setPropertyType(searchPropertyTypes);

		return po;
	}
	

	/**
	 * An adapter item may be a section header or a row; only location rows and project rows lead
	 * anywhere.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = adapter.getItem(position);
		if (obj instanceof LocationResultPO) {
			LocationResultPO locationPO = (LocationResultPO) obj;
			SearchCriteriaPO searchCriteriaPO = new SearchCriteriaPO();
			// A tapped location skips the refine panel and uses radius index 2, the same index
			// resetRefineSearch restores.
			searchCriteriaPO.setRadius(ResourceUtil.getSelectedValue(this, R.array.radiusDistanceKey, 2));
			goToNextActivity(locationPO, searchCriteriaPO);
		}

		if (obj instanceof ProjectPO) {
			ProjectPO po = (ProjectPO) adapter.getItem(position);
			// The project and the project type are passed on so the unit results can be shown for
			// that project.
			Intent intent = new Intent(this, SearchResultUnitActivity.class);
			intent.putExtra("ProjectPO", po);
			intent.putExtra("projectType", projectType);
			startActivity(intent);
		}
	}
	
	
	/**
	 * Fills the criteria's postal code, location name and location type from the chosen location,
	 * then opens the location transaction search with the criteria, the project flag and the
	 * project type.
	 */
	@Override
	public void goToNextActivity(LocationResultPO locationPO, SearchCriteriaPO searchCriteriaPO) {
		searchCriteriaPO.setPostalCode(locationPO.getPostalCode());
		searchCriteriaPO.setLocationName(locationPO.getLocation());
		searchCriteriaPO.setLocationType(locationPO.getLocationType().toString());

		Intent intent = new Intent(this, SearchTransactionsByLocationActivity.class);
		intent.putExtra("SearchCriteria", searchCriteriaPO);
		intent.putExtra("isProject", locationPO.getIsProject());
		intent.putExtra("projectType", projectType);

		startActivity(intent);
	}


	// results from the property type selection and the range pickers of the refine search panel
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		System.out.println("resultCode" + resultCode);
		System.out.println("requestCode" + requestCode);

		// The property type reply uses a separate if, because its code 1 is not part of the picker
		// chain below.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			selectedPropertyTypeList = data.getStringArrayExtra("selectedPropertyType");
			searchPropertyTypes = data.getStringExtra("searchPropertyTypes");
			propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
			// The hint shows the count; for example, three picks give "3 Selected", and an empty
			// array gives the Any string.
			if (selectedPropertyTypeList.length > 0) {
				propertyTypeEditText.setHint(selectedPropertyTypeList.length + " Selected");
			} else {
				propertyTypeEditText.setHint(R.string.any);
			}
		}
		// Stores keys for populateSearchCriteriaPO. The label shows "Any" only when both sides are
		// Any; otherwise, for example, labels 500 and Any give "500 to Any".
		if (requestCode == REQUEST_CODE_SELECT_SIZE_RANGE && resultCode == RESULT_OK) {// result of selecting size range
			System.out.println("in size");
			refineCriteriaPO.setMinSize(data.getStringExtra("key1"));
			refineCriteriaPO.setMaxSize(data.getStringExtra("key2"));

			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			Log.d("BUILT SIZE RANGE", value1 + " " + data.getStringExtra("key1"));

			if (value1.equals("Any") && value2.equals("Any"))
				textViewSize.setText("Any");
			else
				textViewSize.setText(value1 + " to " + value2);

		} else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE && resultCode == RESULT_OK) {// result of selecting age range

			// The age keys feed the criteria's maximum age, and also its minimum age while
			// completion is Any.
			refineCriteriaPO.setMinAge(data.getStringExtra("key1"));
			refineCriteriaPO.setMaxAge(data.getStringExtra("key2"));

			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");

			textViewAge = (TextView) findViewById(R.id.textview_age_range);

			if (value1.equals("Any") && value2.equals("Any"))
				textViewAge.setText("Any");
			else
				textViewAge.setText(value1 + " to " + value2);

		} else if (requestCode == REQUEST_CODE_SELECT_BEDROOM_TYPE && resultCode == RESULT_OK) {// result of selecting bedroom range
			// key1 becomes the lower bedroom bound and key2 the upper.
			refineCriteriaPO.bedrooms = data.getStringExtra("key1");
			refineCriteriaPO.bedroomsMax = data.getStringExtra("key2");

			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");

			textViewBedRooms = (TextView) findViewById(R.id.textview_bedroom_type);
			if (value1.equals("Any") && value2.equals("Any"))
				textViewBedRooms.setText("Any");
			else
				textViewBedRooms.setText(value1 + " to " + value2);
		}
	}

	// reset all refine search filter
	public void resetRefineSearch(View view) {
		EditText propertyTypeEditText = (EditText) findViewById(R.id.editText_propertyType);
		Spinner typeOfAreaSpinner = (Spinner) findViewById(R.id.spinner_typeOfArea);
		Spinner radiusSpinner = (Spinner) findViewById(R.id.spinner_radius);
		Spinner tenureSpinner = (Spinner) findViewById(R.id.spinner_tenure);
		Spinner completionSpinner = (Spinner) findViewById(R.id.spinner_completion);

		TextView textViewAge = (TextView) findViewById(R.id.textview_age_range);

		typeOfAreaSpinner.setSelection(0);
		// Index 2 matches the radius that onItemClick uses by default.
		radiusSpinner.setSelection(2);
		tenureSpinner.setSelection(0);
		textViewSize.setText("Any");
		textViewAge.setText("Any");
		textViewBedRooms.setText("Any");
		completionSpinner.setSelection(0);
	
		// An empty array rather than null, so the picker receives an explicit empty selection.
		selectedPropertyTypeList = new String [0];
		searchPropertyTypes = "";
		propertyTypeEditText.setHint(getString(R.string.any));
		
		// A fresh instance drops any stored size, age and bedroom keys.
		this.refineCriteriaPO = new SearchCriteriaPO();
	
	}

	/**
	 * Back closes the refine panel first and leaves the activity only when the list is showing.
	 */
	@Override
	public void onBackPressed() {
		if (flipper.getDisplayedChild() == 0) {
			super.onBackPressed();
		} else {
			flipper.setDisplayedChild(0);
		}
	}
	
	public void selectAskingPriceRange(View v) {
		final String[] values = getResources().getStringArray(R.array.transactionSizeValue);
		final String[] keys = getResources().getStringArray(R.array.transactionSizeKey);

		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.askingPrice), REQUEST_CODE_SELECT_SIZE_RANGE);

	}
	
	
	/**
	 * The reply stores the minimum and maximum age keys and updates textViewAge.
	 */
	public void selectAgeRange(View v) {
		final String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		final String[] keys = getResources().getStringArray(R.array.propertyAgeKey);

		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.srxCirclesPostEditListing_age), REQUEST_CODE_SELECT_AGE_RANGE);

	}
	


}

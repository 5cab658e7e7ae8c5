/*
 * Drives a paged search menu for transaction records: page 0 is a keyword search, and the later
 * pages hold district, HDB-town and current-location panels. projectType "2" adds the HDB-town
 * page, and "3" drops it and hides its button. Button clicks and page selections set currentView,
 * which picks the panel whose refine controls are reset or read. Range pickers go out through
 * DoublePickerActivity with a request code, and onActivityResult stores the chosen keys in the
 * shared hPO criteria and updates the label. The goTo methods then copy spinner keys and hPO
 * values into a new SearchCriteriaPO and start the matching results activity.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SearchCriteriaPO;

public class SearchTransactionsActivity extends SearchMenuBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CurrentLocationProvider.OnLocationResult ,SensorEventListener{

	/**
	 * Request codes sent with each picker launch; onActivityResult matches on them to decide which
	 * hPO fields and which label the returned range updates.
	 */
	private static final int REQUEST_CODE_SELECT_BEDROOM_TYPE = 8;
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 9;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 11;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE_HDB = 12;
	/**
	 * Used when the shake-driven location search is started for a result; onActivityResult tests
	 * this value as the literal 17.
	 */
	private static final int REQUEST_SHAKE_CURRENT_LOCATION = 17;
	private int CurrentPosition = -1;




	int getRootLayout() {
		return R.layout.search_main_container;
	}


	/**
	 * showCommercial defaults to false when the extra is absent; projectType stays null when it is
	 * not supplied, and then neither page layout in setTotalPages applies.
	 */
	void getParametersFromIntent() {
		projectType = getIntent().getStringExtra("projectType");
		showCommercial = getIntent().getExtras().getBoolean("showCommercial", false);
	}



	/**
	 * Only projectType "2" has an HDB-town page, so this decides whether the location panel sits
	 * at page 3 or page 2.
	 */
	private boolean canSearchByHDB(){
		return "2".equals(projectType);
	}

	/**
	 * "2" gives keyword, district, HDB town and location (4 pages); "3" gives keyword, district
	 * and location (3 pages). Any other type leaves TOTAL_PAGES and the title as they were.
	 */
	void setTotalPages() {
		if("2".equals(projectType))
		{
			t2.setTitle(getString(R.string.main_residentialTransactions));
			TOTAL_PAGES = 4;

		}
		else if("3".equals(projectType))
		{
			t2.setTitle(getString(R.string.main_commercial));
			TOTAL_PAGES = 3;
		}
	}


	public void onClick(View v) {
		// Read on every click, because the district and location buttons are refused when the
		// subscription is empty or "HRH", while the HDB-town button is not checked.
		String subscription = UserDao.getSubscriptionType(this);
		UIUtil.removeKeyboard(SearchTransactionsActivity.this, textViewKeyword);
		int id = v.getId();

		if (id == R.id.button_searchByDistrictOption) {
			if (StringUtil.isNullOrEmpty(subscription)||subscription.equals("HRH")) {
				UIUtil.getAlertDialog(this, "Agent Connect", "HDB Transactor are not allowed to use this feature. ").show();
			}
			else{
				// Offsets are relative to the current item, so they assume the click comes from
				// the keyword page at 0: district is +1, HDB town +2, and location +3 or +2.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				currentView = "district";
				t2.removeAction();
			}
		} else if (id == R.id.button_searchByHDBTownOption) {
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
			currentView = "hdbtown";
			t2.removeAction();
		} else if (id == R.id.button_searchByCurrentLocationOption) {
			if (StringUtil.isNullOrEmpty(subscription)||subscription.equals("HRH")) {
				UIUtil.getAlertDialog(this, "Agent Connect", "HDB Transactor are not allowed to use this feature. ").show();
			}else {
				shakeCall = false;
				// With projectType "3" there is no HDB page, so location is at page 2; with "2" it
				// is at page 3.
				if (canSearchByHDB())
				{viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);}

				else
				{viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);}

				currentView = "currentLocation";
				t2.removeAction();
			}
		}
	}


	public void onPageScrollStateChanged(int arg0) {

	}

	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Maps a page index to a panel with currentPage % TOTAL_PAGES. For example, with TOTAL_PAGES 4
	 * page 3 gives currentLocation, and with TOTAL_PAGES 3 page 2 does. Page 0, the keyword page,
	 * leaves currentView unchanged. A location fix is requested only when the location panel is
	 * reached.
	 */
	protected void handlePageSelectedDisplay(final int currentPage) {
		UIUtil.removeKeyboard(SearchTransactionsActivity.this, textViewKeyword);
		if(currentPage % TOTAL_PAGES == 1){
			currentView = "district";
		}else if(currentPage % TOTAL_PAGES == 2){
			if(canSearchByHDB()){
				currentView = "hdbtown";
			}else{
				currentView = "currentLocation";
				getCurrentLocation();
			}
		}else if(currentPage % TOTAL_PAGES == 3 && canSearchByHDB()){
				currentView = "currentLocation";
				getCurrentLocation();
		}
	}



	/**
	 * Builds the pager pages in the same order that handlePageSelectedDisplay decodes. A position
	 * outside the active layout, such as 3 when there is no HDB page, returns null.
	 */
	protected View instantiateView(int position) {
		System.out.println("instantiate Views" + position);
		View view = null;
		if(position == 0){
			view = createSearchByKeywordView();
			LinearLayout buttonSearchByHDBTown = (LinearLayout)view.findViewById(R.id.button_searchByHDBTownOption);
			// Commercial searches have no HDB-town page, so its entry button on the keyword page
			// is hidden to keep the click offsets consistent.
			if("3".equals(projectType)) {
				buttonSearchByHDBTown.setVisibility(View.GONE);
			}

		}else if(position == 1){

			view = createSearchByDistrictView();

		}else if (position == 2){

			if(canSearchByHDB()){
				System.out.println("can search by HDB");
				view = createSearchByHDBTownView();
			}else{
				view = createSearchByCurrentLocation();
			}
		}else if(position == 3 && canSearchByHDB())
			view = createSearchByCurrentLocation();

		return view;
	}
	/**
	 * Each call inflates a fresh layout with no parent, so the caller decides where it is
	 * attached.
	 */
	ViewGroup getRefineSearchView(){
		return (ViewGroup) this.getLayoutInflater().inflate(R.layout.search_transactions_refine, null);
	}
	ViewGroup getDistrictFlipper(){
		return (ViewGroup) this.getLayoutInflater().inflate(R.layout.search_transactions_by_district_flipper, null);
	}

	ViewGroup getHDBTownFlipper(){
		return (ViewGroup) this.getLayoutInflater().inflate(R.layout.search_transactions_by_hdb_town_flipper, null);
	}

	/**
	 * Copies the form's current choices into the summary text views. Spinners are read through the
	 * Value arrays for display, while the goTo methods read the same spinners through the Key
	 * arrays for the request.
	 */
	void handleDistrictSearchCriteriaDisplay(){
		System.out.println("handleDistrictSearchCriteriaDisplay");
		TextView propertyTypeTV = (TextView) districtView.findViewById(R.id.textView_propertyTypeValue);
		TextView typeOfAreaTV = (TextView) districtView.findViewById(R.id.textView_typeOfAreaValue);
		TextView tenureTV = (TextView) districtView.findViewById(R.id.textView_tenureValue);
		TextView completionTV = (TextView) districtView.findViewById(R.id.textView_completionValue);
		TextView minAgeTV = (TextView) districtView.findViewById(R.id.textView_minAgeValue);
		TextView maxAgeTV = (TextView) districtView.findViewById(R.id.textView_maxAgeValue);

		//TO-DO: move the View object out. Moreover, need to use abstraction object to return in order to reduce fragile code
		EditText propertyTypeEditText = (EditText)districtView.findViewById(R.id.editText_propertyType);
		Spinner typeOfAreaSpinner = (Spinner) districtView.findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner)districtView.findViewById(R.id.spinner_tenure);
		Spinner completionSpinner = (Spinner)districtView.findViewById(R.id.spinner_completion);


		// The selected property types are shown through the edit text's hint, which
		// resetRefineSearch sets back to "any".
		propertyTypeTV.setText(propertyTypeEditText.getHint());
		typeOfAreaTV.setText(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaValue));
		tenureTV.setText(getSpinnerValue(tenureSpinner, R.array.tenureValue));
		completionTV.setText(getSpinnerValue(completionSpinner, R.array.completionValue));
		// Looked up on the whole activity rather than on districtView, so it finds whichever size
		// label is currently in the layout.
		textViewSize = (TextView)findViewById(R.id.textview_size_range);

	}

	void handleHDBTownSearchCriteriaDisplay(){
		System.out.println("handleHDBTownSearchCriteriaDisplay");
		TextView propertyTypeTV = (TextView) hdbTownView.findViewById(R.id.textView_propertyTypeValue);
		TextView completionTV = (TextView) hdbTownView.findViewById(R.id.textView_completionValue);
		//to-do:move to another abstraction
		EditText propertyTypeEditText = (EditText)hdbTownView.findViewById(R.id.editText_propertyType);
		Spinner completionSpinner = (Spinner)hdbTownView.findViewById(R.id.spinner_completion);


		propertyTypeTV.setText(propertyTypeEditText.getHint());
		completionTV.setText(getSpinnerValue(completionSpinner, R.array.completionValue));
		textViewSize = (TextView)findViewById(R.id.textview_size_range);

	}
	/**
	 * Shows only the rows that apply to the panel: HDB town gets property type, completion and the
	 * HDB age row, and hides bedrooms. District and location get the full set, and location also
	 * gets the radius row.
	 */
	protected void setupRefineSearchPanel(String viewType, ViewGroup view) {

		System.out.println("setUp Refine Search Panel");
		setUpRefineSearchCompletionElement(view);
		setUpRefineSearchPropertyTypeElement(viewType,view);
		if("hdbtown".equals(viewType)){
			view.findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_completion).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_age_hdb).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bedRoomLayout).setVisibility(View.GONE);

		}else if("district".equals(viewType)){
			view.findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_typeOfArea).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_tenure).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_size).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_completion).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_age).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bedRoomLayout).setVisibility(View.VISIBLE);
			textViewSize = (TextView)findViewById(R.id.textview_size_range);
		}else if("currentLocation".equals(viewType)){
			view.findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);

			view.findViewById(R.id.linearlayout_propertyType).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_typeOfArea).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_tenure).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_size).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_completion).setVisibility(View.VISIBLE);
			view.findViewById(R.id.linearlayout_age).setVisibility(View.VISIBLE);
			view.findViewById(R.id.bedRoomLayout).setVisibility(View.VISIBLE);
			Spinner distanceSpinner = (Spinner)view.findViewById(R.id.spinner_radius);
			// Index 2 is the default radius; resetRefineSearch restores the same index so that
			// reset and first display agree.
			distanceSpinner.setSelection(2);


		}


		ActionsLinearLayout actionbar = ((ActionsLinearLayout)view.findViewById(R.id.refineActionBar));

		// Action bar items in order: reset first, then search, which leaves the refine panel.
		List<ActionsLinearLayout.ActionItem> items = new ArrayList<ActionsLinearLayout.ActionItem>();
		items.add(new ActionsLinearLayout.ActionItem(null,getResources().getString(R.string.reset),true,new View.OnClickListener() {
			public void onClick(View v) {
				resetRefineSearch(v);
			}
		}));
		items.add(new ActionsLinearLayout.ActionItem(null,getResources().getString(R.string.search),true,new View.OnClickListener() {
			public void onClick(View v) {
				exitRefineSearchPanel(v);
			}
		}));

		actionbar.setActionItems(items);
		actionbar.drawActionBar();

		List<Spinner> spinners = new ArrayList<Spinner>();
		// Collects every spinner under the panel and restyles them with the shared helpers from
		// the keyword activity.
		SearchListingsByKeywordActivity.findAllSpinners(view, spinners);
		SearchListingsByKeywordActivity.reformatSpinners(spinners, SearchTransactionsActivity.this);

	}

	public void selectSizeRange(View v){
		String[] values = getResources().getStringArray(R.array.landSizeValue);
		String[] keys = getResources().getStringArray(R.array.landSizeKey);
		// The same key and value lists go to both pickers, so the user picks a minimum and a
		// maximum from one scale.
		goToDoublePickerActivity(keys, keys, values, values,getResources().getString(R.string.size),REQUEST_CODE_SELECT_SIZE_RANGE);
	}

	/**
	 * The result comes back with extras key1, key2, value1 and value2, which onActivityResult
	 * reads according to requestCode.
	 */
	private void goToDoublePickerActivity(String [] key1,String [] key2,String [] value1,String [] value2,String title,int requestCode){
		Intent i = new Intent(this, DoublePickerActivity.class);
		i.putExtra("picker1Key", key1);
		i.putExtra("picker2Key", key2);
		i.putExtra("picker1Value", value1);
		i.putExtra("picker2Value", value2);
		i.putExtra("title", title);
		startActivityForResult(i, requestCode);

	}
	@Override
	protected void goToDistrictSearchActivity(String[] selectedDistrictList){
		Intent intent = new Intent(this,
				SearchTransactionsByDistrictActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		// The selected districts are joined into one string by the shared StringUtil helper before
		// they are stored.
		po.setDistricts(StringUtil.convertStringArrayToString(selectedDistrictList));
		Spinner typeOfAreaSpinner = (Spinner) districtView.findViewById(R.id.spinner_typeOfArea);
		Spinner tenureSpinner = (Spinner)districtView.findViewById(R.id.spinner_tenure);
		Spinner completionSpinner = (Spinner)districtView.findViewById(R.id.spinner_completion);
		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKey));
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		po.setMinSize(hPO.getMinSize());
		po.setMaxSize(hPO.getMaxSize());
		String completion = getSpinnerValue(completionSpinner, R.array.completionKey);
		if(StringUtil.isNullOrEmpty(completion))
		{
			po.setMinAge(hPO.getMinAge());
		}
		else
		{
			po.setMinAge(completion);
		}

		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		intent.putExtra("SearchCriteria", po);
		intent.putExtra("projectType", projectType);
		startActivity(intent);
	}
	@Override
	protected void goToHDBTownSearchActivity(String[] selectedHDBTownList){
		System.out.println("go to hdb Town");
		Intent i = new Intent(this, SearchResidentialTransactionsByHDBTownActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		po.setHdbTowns(StringUtil.convertStringArrayToString(selectedHDBTownList));
		Spinner completionSpinner = (Spinner)hdbTownView.findViewById(R.id.spinner_completion);
		String completion = getSpinnerValue(completionSpinner, R.array.completionKey);
		if(StringUtil.isNullOrEmpty(completion))
		{
			po.setMinAge(hPO.getMinAge());
		}
		else
		{
			po.setMinAge(completion);
		}

		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		i.putExtra("SearchCriteria", po);
		startActivity(i);
	}

	@Override
	protected void goToCurrentLocationSearchResult(){
		Intent intent = new Intent(this, SearchTransactionsByCurrentLocationActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		Spinner typeOfAreaSpinner = (Spinner) currentLocationView.findViewById(R.id.spinner_typeOfArea);
		Spinner radiusSpinner = (Spinner) currentLocationView.findViewById(R.id.spinner_radius);
		Spinner tenureSpinner = (Spinner)currentLocationView.findViewById(R.id.spinner_tenure);
		Spinner completionSpinner = (Spinner)currentLocationView.findViewById(R.id.spinner_completion);
		po.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
		po.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKey));
		po.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
		po.setMinSize(hPO.getMinSize());
		po.setMaxSize(hPO.getMaxSize());
		po.setPostalCode(currentPostalCode);
		String completion = getSpinnerValue(completionSpinner, R.array.completionKey);
		if(StringUtil.isNullOrEmpty(completion))
		{
			po.setMinAge(hPO.getMinAge());
		}
		else
		{
			po.setMinAge(completion);
		}
		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		intent.putExtra("SearchCriteria", po);
		intent.putExtra("projectType", projectType);
		startActivity(intent);
	}
	@Override
	protected void goToCurrentLocationSearchResultForShakeLocation(){
		Intent intent = new Intent(this, SearchTransactionsByCurrentLocationActivity.class);
		SearchCriteriaPO po = new SearchCriteriaPO();
		po.setRadius("0");
		po.setTypeOfArea("");
		po.setTenure("0");
		po.setMinSize(hPO.getMinSize());
		po.setMaxSize(hPO.getMaxSize());
		po.setPostalCode(currentPostalCode);
		String completion = "";
		if(StringUtil.isNullOrEmpty(completion))
		{
			po.setMinAge(hPO.getMinAge());
		}
		else
		{
			po.setMinAge(completion);
		}
		po.setMaxAge(hPO.getMaxAge());
		po.setPropertyType(searchPropertyTypes);
		intent.putExtra("SearchCriteria", po);
		intent.putExtra("projectType", projectType);
		// Started for a result so that a cancelled return (code 17, result 0) can move the pager
		// to the location panel in onActivityResult.
		startActivityForResult(intent, REQUEST_SHAKE_CURRENT_LOCATION);
	}

	@Override
	void generateIntentParamForPropertyTypeSelection(String viewType, Intent i){
		i.putExtra("selectedPropertyType", selectedPropertyTypeList);
		i.putExtra("selectedPropertyType", selectedPropertyTypeList);
		if("2".equals(projectType)){
			if("hdbtown".equals(viewType)){
				i.putExtra("displayHDB", true);
			}else if("district".equals(viewType)){
				i.putExtra("displayDistrict", true);
			}else if("currentLocation".equals(viewType)){
				i.putExtra("displayDistrict", true);
				i.putExtra("displayHDB", true);
			}
		}else if("3".equals(projectType)){
			i.putExtra("displayCommercial", true);
		}

	}

	/**
	 * The keyword search looks up projects ("YES") unless the distance checkbox is ticked, in
	 * which case it sends "NO".
	 */
	protected void goToyKeywordSearch(String searchText){
		Intent intent = new Intent(this, SearchTransactionsByKeywordActivity.class);
		String searchByProject = "";
		if(!byDistanceSearchCheckBox.isChecked())
		{
			searchByProject = "YES";
		}
		else
		{
			searchByProject = "NO";
		}
		intent.putExtra("searchByProject", searchByProject);
		intent.putExtra("searchText", searchText);
		intent.putExtra("projectType", projectType);
		startActivity(intent);
	}

	/**
	 * Returns null for any other currentView, including the keyword page's state before a panel
	 * has been chosen.
	 */
	private ViewGroup getCurrentViewGroup(){
		ViewGroup viewGroup = null;
		if("district".equals(currentView)){
			viewGroup = districtView;
		}else if("hdbtown".equals(currentView)){
			viewGroup = hdbTownView;
		}else if("currentLocation".equals(currentView)){
			viewGroup = currentLocationView;
		}
		return viewGroup;
	}

	/**
	 * Precondition: currentView must name one of the three panels, since curView is dereferenced
	 * straight away. Controls missing from that panel's layout come back null and are skipped,
	 * except textViewSize, which must be present.
	 */
	void resetRefineSearch(){

		System.out.println("resetRefineSearch");
		View curView = getCurrentViewGroup();
		EditText propertyTypeEditText = (EditText)curView.findViewById(R.id.editText_propertyType);
		Spinner typeOfAreaSpinner = (Spinner) curView.findViewById(R.id.spinner_typeOfArea);
		Spinner radiusSpinner = (Spinner)curView.findViewById(R.id.spinner_radius);
		Spinner tenureSpinner = (Spinner)curView.findViewById(R.id.spinner_tenure);
		textViewSize = (TextView)findViewById(R.id.textview_size_range);
		Spinner completionSpinner = (Spinner)curView.findViewById(R.id.spinner_completion);
		textViewAge = (TextView)findViewById(R.id.textview_age_range);
		// The bedroom label may not have been looked up yet if no bedroom picker has returned, so
		// it is fetched on demand.
		if(textViewBedRooms == null){
			textViewBedRooms = (TextView)findViewById(R.id.textview_bedroom_type);
		}
		if(textViewBedRooms != null){
			textViewBedRooms.setText("Any");
		}
		if(typeOfAreaSpinner != null){
			typeOfAreaSpinner.setSelection(0);
		}
		if(radiusSpinner != null){
			radiusSpinner.setSelection(2);
		}
		if(tenureSpinner != null){
			tenureSpinner.setSelection(0);
		}
		textViewSize.setText("Any");
		if(completionSpinner != null){
			completionSpinner.setSelection(0);
		}
		if(textViewAge != null){
			textViewAge.setText("Any");
		}

		textViewAgeHDB = (TextView)findViewById(R.id.textview_age_range_hdb);
		if(textViewAgeHDB != null){
			textViewAgeHDB.setText("Any");
		}
		// The property-type choice is cleared and the hint goes back to "any", so the summary
		// shown by the handle methods also resets.
		selectedPropertyTypeList = new String[0];
		if(propertyTypeEditText != null){
			propertyTypeEditText.setHint(getString(R.string.any));}
		// Replacing hPO drops every range chosen through the pickers; the goTo methods then read
		// whatever a new SearchCriteriaPO holds.
		hPO = new SearchCriteriaPO();
	}

	protected String getSearchHint() {
		return this.getString(R.string.searchBy_transactionHint);
	}

	protected String getCheckedHint(boolean checked) {
		// The hint changes with the checkbox so that the text field describes which kind of
		// keyword search will run.
		return checked ? this.getString(R.string.searchBy_transactionCheckedHint) : this.getString(R.string.searchBy_transactionHint);
	}

	protected String getCheckBoxText() {
		return this.getString(R.string.searchBy_transactionCheckedBoxText);
	}

	/**
	 * Always false for transactions.
	 */
	protected boolean getDistanceSearchCheckBox() {
		return false;
	}



	void getParameters() {

	}

	/**
	 * Uses the transaction size arrays under the asking-price title, but shares the size request
	 * code, so its result lands in hPO's min and max size and in textViewSize.
	 */
	public void selectAskingPriceRange(View v){
		String[] values = getResources().getStringArray(R.array.transactionSizeValue);
		String[] keys = getResources().getStringArray(R.array.transactionSizeKey);
		goToDoublePickerActivity(keys, keys, values, values,this.getResources().getString(R.string.askingPrice),REQUEST_CODE_SELECT_SIZE_RANGE);
	}

	/**
	 * The general and HDB age pickers use the same lists and differ only in request code, which
	 * picks the label that is updated.
	 */
	public void selectAgeRange(View v){
		String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		String[] keys = getResources().getStringArray(R.array.propertyAgeKey);
		goToDoublePickerActivity(keys, keys, values, values,this.getResources().getString(R.string.srxCirclesPostEditListing_age),REQUEST_CODE_SELECT_AGE_RANGE);
	}

	public void selectAgeRangeHDB(View v){
		String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		String[] keys = getResources().getStringArray(R.array.propertyAgeKey);
		goToDoublePickerActivity(keys, keys, values, values,this.getResources().getString(R.string.srxCirclesPostEditListing_age),REQUEST_CODE_SELECT_AGE_RANGE_HDB);
	}

	/**
	 * Bedroom keys end up in hPO.bedrooms and hPO.bedroomsMax rather than through setters.
	 */
	public void selectBedroomType(View v){
		String[] values = getResources().getStringArray(R.array.bedroomValue);
		
		String[] keys = getResources().getStringArray(R.array.bedroomKey);
		
		goToDoublePickerActivity(keys, keys, values, values,this.getResources().getString(R.string.bedroom),REQUEST_CODE_SELECT_BEDROOM_TYPE);
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("on activity result " + requestCode + resultCode);
		String value1;
		String value2;
		// REQUEST_CODE_SELECT_SIZE_RANGE is shared by the size and asking-price pickers. The
		// label reads "Any" only when both ends are "Any"; otherwise it reads, for example, "Any
		// to 1000".
		if(requestCode== REQUEST_CODE_SELECT_SIZE_RANGE && resultCode == RESULT_OK){
			hPO.setMinSize(data.getStringExtra("key1"));
			hPO.setMaxSize(data.getStringExtra("key2"));
			value1 = data.getStringExtra("value1");
			value2 = data.getStringExtra("value2");
			Log.d("BUILT SIZE RANGE",value1 + " " + data.getStringExtra("key1"));
			textViewSize = (TextView)findViewById(R.id.textview_size_range);
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewSize.setText("Any");
			}
			else {
				textViewSize.setText(value1 + " to " + value2);}
		}else if(requestCode == REQUEST_CODE_SELECT_AGE_RANGE && resultCode == RESULT_OK){
			// Ages go into hPO in both age branches, so whichever picker returned last sets the
			// age range used by every goTo method.
			hPO.setMinAge(data.getStringExtra("key1"));
			hPO.setMaxAge(data.getStringExtra("key2"));
			value1 = data.getStringExtra("value1");
			value2 = data.getStringExtra("value2");
			textViewAge = (TextView)findViewById(R.id.textview_age_range);
			if(textViewAge != null) {
				if (value1.equals("Any") && value2.equals("Any")) {
					textViewAge.setText("Any");
				} else {
					textViewAge.setText(value1 + " to " + value2);
				}
			}else{
				// When the general age label is absent from the layout, the HDB age label shows
				// the range instead.
				textViewAge = (TextView)findViewById(R.id.textview_age_range_hdb);
				if(textViewAge != null) {
					if (value1.equals("Any") && value2.equals("Any")) {
						textViewAge.setText("Any");
					} else {
						textViewAge.setText(value1 + " to " + value2);
					}
				}


			}
		}else if(requestCode == REQUEST_CODE_SELECT_AGE_RANGE_HDB && resultCode == RESULT_OK){
			hPO.setMinAge(data.getStringExtra("key1"));
			hPO.setMaxAge(data.getStringExtra("key2"));
			value1 = data.getStringExtra("value1");
			value2 = data.getStringExtra("value2");
			// If the HDB label is absent, the field is pointed at the general age label but no
			// text is set in this branch.
			textViewAgeHDB = (TextView)findViewById(R.id.textview_age_range_hdb);
			if(textViewAgeHDB != null){
				if(value1.equals("Any") && value2.equals("Any"))
				{
					textViewAgeHDB.setText("Any");
				}
				else {
					textViewAgeHDB.setText(value1 + " to " + value2);}
			}else{
				textViewAgeHDB = (TextView)findViewById(R.id.textview_age_range);
			}

		}else if(requestCode == REQUEST_CODE_SELECT_BEDROOM_TYPE && resultCode == RESULT_OK){
			// Bedroom keys are stored before the label is updated; the label is dereferenced
			// without a check, so the bedroom row must be in the layout.
			hPO.bedrooms=(data.getStringExtra("key1"));
			hPO.bedroomsMax=(data.getStringExtra("key2"));
			value1 = data.getStringExtra("value1");
			value2 = data.getStringExtra("value2");
			textViewBedRooms = (TextView)findViewById(R.id.textview_bedroom_type);
			if(value1.equals("Any") && value2.equals("Any")){
				textViewBedRooms.setText("Any");
			}
			else {
				textViewBedRooms.setText(value1 + " to " + value2);}
		}
		else if(requestCode == 17 && resultCode == 0){
			String subscription = UserDao.getSubscriptionType(this);
			if (StringUtil.isNullOrEmpty(subscription)||subscription.equals("HRH")) {
				UIUtil.getAlertDialog(this, "Agent Connect", "HDB Transactor are not allowed to use this feature. ").show();
			}else {
				// The pager moves only when it is not already on the location panel; the offset is
				// relative to the current page, as in onClick.
				if (currentView != "currentLocation") {
					if (canSearchByHDB()) {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);
					} else {
						viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
					}
					currentView = "currentLocation";
					t2.removeAction();
				}
			}
		}

	}

	/**
	 * Sensor events are passed to the superclass unchanged.
	 */
	public void onSensorChanged(SensorEvent event) {
		super.onSensorChanged(event);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		super.onAccuracyChanged(sensor, accuracy);

	}

}

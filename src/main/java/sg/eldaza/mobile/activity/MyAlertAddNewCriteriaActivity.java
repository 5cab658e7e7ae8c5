/*
 * Builds an alert criterion from a four-page ViewPager (keyword, districts, HDB towns, current
 * location) and posts it to the server as a form parameter map. The string field currentView
 * records which location page is active, and getCurrentViewGroup uses it to pick the inflated page
 * that every reader of spinners, radio buttons and the criterion name queries. The district, HDB
 * town and current-location hooks all end in addAlertCriteria, which runs
 * populateSearchCriteriaPO, then populateAddAlertParameterMap, then a SimpleRequestResponseTask. A
 * success dialog then opens MyAlertActivity. currentView must name one of the three location pages
 * before any of these readers run.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrentLocationProvider;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Add new criteria for receiving alerts.
 */
public class MyAlertAddNewCriteriaActivity extends SearchMenuBaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, CurrentLocationProvider.OnLocationResult {
    /**
     * Request parameter names that populateAddAlertParameterMap uses as keys in the map it sends
     * to the server.
     */
    protected static final String PARAM_APP_NAME = "appName";
    protected static final String PARAM_NETWORK_NAME = "networkName";
    protected static final String PARAM_LISTING_TYPE = "listingType";
    protected static final String PARAM_SEARCH_TYPE = "searchType";
    protected static final String PARAM_LOCATION_TYPE = "locationType";
    protected static final String PARAM_SALE_RENT = "saleOrRent";
    protected static final String PARAM_ROOM_RENTAL = "roomRental";
    protected static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
    protected static final String PARAM_BEDROOMS_MIN = "bedroomMin";
    protected static final String PARAM_BEDROOMS_MAX = "bedroomMax";
    protected static final String PARAM_BUILT_MIN = "builtMin";
    protected static final String PARAM_BUILT_MAX = "builtMax";
    protected static final String PARAM_PSF_MIN = "psfMin";
    protected static final String PARAM_PSF_MAX = "psfMax";
    protected static final String PARAM_ASKING_MIN = "askingMin";
    protected static final String PARAM_ASKING_MAX = "askingMax";
    protected static final String PARAM_DISTRICTS = "districts";
    protected static final String PARAM_HDB_TOWNS = "hdbTowns";
    protected static final String PARAM_POSTAL_CODE = "postalCode";
    protected static final String PARAM_TYPE_OF_AREA = "typeOfArea";
    protected static final String PARAM_TENURE = "tenure";
    /**
     * Sent as the value of the "action" key in every add-criterion request.
     */
    protected static String ACTION_AGENT_CONNECT_ADD_AGENT_CONNECT_NETWORK = "addAgentConnectNetwork";

    /**
     * Holds the outer instance so the anonymous response handler and dialog listener in
     * addAlertCriteria can use it as their Context.
     */
    private MyAlertAddNewCriteriaActivity activity = this;

    @Override
    protected String getSearchHint() {
        return getString(R.string.searchBy_transactionHint);
    }
    
    @Override
    protected String getCheckedHint(boolean checked) {
        return checked ? getString(R.string.searchBy_transactionCheckedHint) : getString(R.string.searchBy_transactionHint);
    }
    
    @Override
    protected String getCheckBoxText() {
        return getString(R.string.searchBy_transactionCheckedBoxText);
    }
    
    @Override
    protected boolean getDistanceSearchCheckBox() {
        return true;
    }
    
    @Override
    protected int getDistanceSearchCheckBoxVisibility() {
        // Keeps the distance-search checkbox hidden on this screen, so the user cannot change it
        // here.
        return View.GONE;
    }
    
    @Override
    void setTotalPages() {
        // Four pages, matching the positions 0 to 3 that instantiateView handles: keyword,
        // district, HDB town and current location.
        TOTAL_PAGES = 4;
        t2.setTitle(getString(R.string.add_alert_critera));
    }
    
    @Override
    void handlePageSelectedDisplay(int currentPage) {
        //hide keyboard
        UIUtil.removeKeyboard(this, textViewKeyword);
        // The page index is taken modulo TOTAL_PAGES, so page 6 gives 6 % 4 = 2 and selects
        // "hdbtown". Page 0 (keyword) matches no branch and leaves currentView as it was.
        if (currentPage % TOTAL_PAGES == 1) {//district flipper
            currentView = "district";
         }
         else if (currentPage % TOTAL_PAGES == 2) {//hdb town flipper
             currentView = "hdbtown";
         }
         else if (currentPage % TOTAL_PAGES == 3) {//current location flipper
             currentView = "currentLocation";
             //before loading to current location flipper, get current position as well
             getCurrentLocation();
         }
    }
    
    @Override
    void getParameters() {
        // Marks project lookups started from this screen as coming from the alert flow.
        projectCallFrom = "ALERT";
    }
    
    /**
     * instantiate view for the given page position
     */
    @Override
    View instantiateView(int position) {
        // Stays null for any position outside 0 to 3.
        View view = null;
        if (position == 0) {//keyword
            view = createSearchByKeywordView();
        }
        else if (position == 1) {//district flipper
            view = createSearchByDistrictView();
        }
        else if (position == 2) {//hdb town flipper
            view = createSearchByHDBTownView();
        }
        else if (position == 3) {//current location flipper
            view = createSearchByCurrentLocation();
        }

        return view;
    }

    /**
     * inflate refine search view
     */
    @Override
    ViewGroup getRefineSearchView() {
        // Inflating with a null parent means the root's layout_ attributes are not applied until
        // the view is attached.
        return (ViewGroup) getLayoutInflater().inflate(R.layout.my_alert_refine, null);
    }
    
    /**
     * @return returns the district flipper view
     */
    @Override
    ViewGroup getDistrictFlipper(){
        return (ViewGroup) getLayoutInflater().inflate(R.layout.my_alert_add_by_district_flipper, null);
    }

    /**
     * @return setup view for HDB Town
     */
    @Override
    ViewGroup getHDBTownFlipper(){
        
        return (ViewGroup) getLayoutInflater().inflate(R.layout.my_alert_add_by_hdb_town_flipper, null);
    }

    /**
     * Adds the alert criteria for the selected HDB towns
     * @param selectedHDBTownList
     */
    @Override
    void goToHDBTownSearchActivity(String[] selectedHDBTownList) {
        // The list is stored as districts or HDB towns according to currentView, not according to
        // which hook was called.
        addAlertCriteria(selectedHDBTownList);
    }

    /**
     * Adds the alert criteria for the selected districts
     * @param selectedDistrictList
     */
    @Override
    void goToDistrictSearchActivity(String[] selectedDistrictList) {
        addAlertCriteria(selectedDistrictList);
    }
    
    /**
     * Reads the name field on whichever page getCurrentViewGroup selects, so that page's layout
     * must contain editText_criteriaName.
     */
    private String getCriteriaName() {
        EditText editText = (EditText) getCurrentViewGroup().findViewById(R.id.editText_criteriaName);
        return editText.getText().toString();
    }
    
    @Override
    void goToCurrentLocationSearchResult() {
        // Passes no location list, so the location type later comes from the radius spinner
        // instead of districts or towns.
        addAlertCriteria(null);
    }

    @Override
    void goToCurrentLocationSearchResultForShakeLocation() {}

    /**
     * Handle district search criterial display
     */
    @Override
    void handleDistrictSearchCriteriaDisplay(){
        // District and HDB town pages share one summary refresh, because the refine panel widgets
        // have the same ids on both.
        populateSearchCriteriaDisplay();
    }
    /**
     * Handle hdb town search criteria display
     */
    @Override
    void handleHDBTownSearchCriteriaDisplay(){
        populateSearchCriteriaDisplay();
    }

    @Override
    public void onClick(View v) {
        //hide keyboard
        UIUtil.removeKeyboard(this, textViewKeyword);
        // The option buttons move the pager forward by a fixed offset from the current item. From
        // the keyword page (0), offsets 1, 2 and 3 land on the district, HDB town and location
        // pages. currentView is set here too, so it matches the target page right away.
        int viewId = v.getId();
        if (viewId == R.id.autoCompleteTextView_searchByKeyword) {// keyword
            searchByKeywords();
        }
        else if (viewId == R.id.button_searchByDistrictOption) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            currentView = "district";
        }
        else if (viewId == R.id.button_searchByHDBTownOption) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 2, true);
            currentView = "hdbtown";
        }
        else if (viewId == R.id.button_searchByCurrentLocationOption) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 3, true);
            currentView = "currentLocation";
        }

    }
  
    /**
     * Refreshes the summary on the current page. Labels of checked radio buttons turn red and
     * unchecked ones black. Prices are read from the sale or rent spinners through the *Value
     * arrays (display text), whereas populateSearchCriteriaPO reads the *Key arrays that are sent
     * to the server.
     */
    private void populateSearchCriteriaDisplay() {
    	ViewGroup view = getCurrentViewGroup();
        RadioButton sale = (RadioButton) view.findViewById(R.id.radioButton_sale);
        RadioButton rent = (RadioButton) view.findViewById(R.id.radioButton_rent);
        TextView textView_sale = (TextView)view.findViewById(R.id.textView_sale);
        TextView textView_rent = (TextView)view.findViewById(R.id.textView_rent);
        
        
        // The label TextViews are null-checked because a page layout may omit them. The radio
        // buttons are dereferenced directly, so every page must include those.
        if(null!=textView_sale )
        	textView_sale.setTextColor(sale.isChecked() ? getResources().getColor(R.color.red):getResources().getColor(R.color.black));
        if(null!=textView_rent )
        	textView_rent.setTextColor(rent.isChecked() ?getResources().getColor(R.color.red):getResources().getColor(R.color.black));
        
        RadioButton allListings = (RadioButton) view.findViewById(R.id.radioButton_allListings);
        RadioButton srxCircles = (RadioButton) view.findViewById(R.id.radioButton_srxCircles);
        TextView txt_allListings = (TextView)view.findViewById(R.id.textView_allListings);
        TextView txt_srxCicles = (TextView)view.findViewById(R.id.textView_srxCicles);
        TextView propertyTypeValue = (TextView) view.findViewById(R.id.textView_propertyTypeValue);
        TextView minPriceValue = (TextView) view.findViewById(R.id.textView_minPriceValue);
        TextView maxPriceValue = (TextView) view.findViewById(R.id.textView_maxPriceValue);
        TextView minBedValue = (TextView) view.findViewById(R.id.textView_minBedValue);
        TextView maxBedValue = (TextView) view.findViewById(R.id.textView_maxBedValue);

        EditText editText = (EditText) view.findViewById(R.id.editText_propertyType);
        String minPrice, maxPrice;
        // Sale and rent use separate spinner pairs and value arrays, matching the rows that
        // toggleSaleRentDisplay shows.
        if (sale.isChecked()) {
            Spinner minPriceSpinner = (Spinner) view.findViewById(R.id.spinner_minPrice);
            Spinner maxPriceSpinner = (Spinner) view.findViewById(R.id.spinner_maxPrice);
            minPrice = getSpinnerValue(minPriceSpinner, R.array.askingPriceValue);
            maxPrice = getSpinnerValue(maxPriceSpinner, R.array.askingPriceValue);
        }
        else {
            Spinner minPriceSpinner = (Spinner) view.findViewById(R.id.spinner_rentMinPrice);
            Spinner maxPriceSpinner = (Spinner) view.findViewById(R.id.spinner_rentMaxPrice);
            minPrice = getSpinnerValue(minPriceSpinner, R.array.askingPriceRentValue);
            maxPrice = getSpinnerValue(maxPriceSpinner, R.array.askingPriceRentValue);
        }
        
        Spinner minBedSpinner = (Spinner) view.findViewById(R.id.spinner_minBedroom);
        Spinner maxBedSpinner = (Spinner) view.findViewById(R.id.spinner_maxBedroom);
       
        if(null!=txt_allListings)
        	txt_allListings.setTextColor(allListings.isChecked() ? getResources().getColor(R.color.red):getResources().getColor(R.color.black));
        if(null!=txt_srxCicles)
        	txt_srxCicles.setTextColor(srxCircles.isChecked() ?getResources().getColor(R.color.red):getResources().getColor(R.color.black));
        
        // The property type summary copies the edit text's hint, which holds the chosen types'
        // text, or "any" after resetRefineSearch.
        propertyTypeValue.setText(editText.getHint());
        minPriceValue.setText(minPrice);
        maxPriceValue.setText(maxPrice);
        minBedValue.setText(getSpinnerValue(minBedSpinner, R.array.bedroomValue));
        maxBedValue.setText(getSpinnerValue(maxBedSpinner, R.array.bedroomValue));
        
    }

    /**
     * The public (View) signature lets a layout bind these as click handlers. Rent passes false
     * and sale passes true.
     */
    public void displayRentInfo(View v) {
        toggleSaleRentDisplay(false);
    }

    public void displaySaleInfo(View v) {
        toggleSaleRentDisplay(true);
    }

    /**
     * When display is true, the sale price and PSF rows are shown and the rent rows and
     * room-rental row are hidden. When false, it is the reverse, so only one set of price and PSF
     * rows is visible at a time.
     */
    private void toggleSaleRentDisplay(boolean display) { 
        ViewGroup viewGroup = getCurrentViewGroup();
        viewGroup.findViewById(R.id.linearlayout_roomRental).setVisibility(display ? View.GONE : View.VISIBLE);
        viewGroup.findViewById(R.id.linearlayout_minPrice).setVisibility(display ? View.VISIBLE : View.GONE);
        viewGroup.findViewById(R.id.linearlayout_maxPrice).setVisibility(display ? View.VISIBLE : View.GONE);
        viewGroup.findViewById(R.id.linearlayout_rentMinPrice).setVisibility(display ? View.GONE : View.VISIBLE);
        viewGroup.findViewById(R.id.linearlayout_rentMaxPrice).setVisibility(display ? View.GONE : View.VISIBLE);
        viewGroup.findViewById(R.id.linearlayout_minPSF).setVisibility(display ? View.VISIBLE : View.GONE);
        viewGroup.findViewById(R.id.linearlayout_maxPSF).setVisibility(display ? View.VISIBLE : View.GONE);
        viewGroup.findViewById(R.id.linearlayout_rentMinPSF).setVisibility(display ? View.GONE : View.VISIBLE);
        viewGroup.findViewById(R.id.linearlayout_rentMaxPSF).setVisibility(display ? View.GONE : View.VISIBLE);
    }
    
    
	/**
	 * Puts every refine spinner back to index 0, clears the chosen property types and sets the
	 * hint to "any". It checks Sale and All Listings, then shows the sale rows so the visible rows
	 * match the radio state.
	 */
	@Override
    void resetRefineSearch() {
        View view = getCurrentViewGroup();

        EditText editText = (EditText) view.findViewById(R.id.editText_propertyType);
        Spinner minPriceSpinner = (Spinner) view.findViewById(R.id.spinner_minPrice);
        Spinner maxPriceSpinner = (Spinner) view.findViewById(R.id.spinner_maxPrice);
        Spinner rentMinPriceSpinner = (Spinner) view.findViewById(R.id.spinner_rentMinPrice);
        Spinner rentMaxPriceSpinner = (Spinner) view.findViewById(R.id.spinner_rentMaxPrice);
        Spinner minBedroomSpinner = (Spinner) view.findViewById(R.id.spinner_minBedroom);
        Spinner maxBedroomSpinner = (Spinner) view.findViewById(R.id.spinner_maxBedroom);
        Spinner minSizeSpinner = (Spinner) view.findViewById(R.id.spinner_minSize);
        Spinner maxSizeSpinner = (Spinner) view.findViewById(R.id.spinner_maxSize);
        Spinner minPSFSpinner = (Spinner) view.findViewById(R.id.spinner_minPSF);
        Spinner maxPSFSpinner = (Spinner) view.findViewById(R.id.spinner_maxPSF);
        Spinner rentMinPSFSpinner = (Spinner) view.findViewById(R.id.spinner_rentMinPSF);
        Spinner rentMaxPSFSpinner = (Spinner) view.findViewById(R.id.spinner_rentMaxPSF);
        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_radius);
        
        Spinner rentalTypeSpinner = (Spinner) view.findViewById(R.id.spinner_rentalType);
        Spinner typeOfArea = (Spinner) view.findViewById(R.id.spinner_typeOfArea);
        Spinner tenure = (Spinner) view.findViewById(R.id.spinner_tenure);
        
        typeOfArea.setSelection(0);
        tenure.setSelection(0);
        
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
        
        rentalTypeSpinner.setSelection(0);
        
        // An empty array rather than null, so the extra sent in
        // generateIntentParamForPropertyTypeSelection is never null after a reset.
        selectedPropertyTypeList = new String[0];
        editText.setHint(getString(R.string.any));
 
        RadioButton radioButton_sale = (RadioButton) view.findViewById(R.id.radioButton_sale);
        radioButton_sale.setChecked(true);

        RadioButton radioButton_allListings = (RadioButton) view.findViewById(R.id.radioButton_allListings);
        radioButton_allListings.setChecked(true);
        
        // Must follow the Sale check, otherwise rent rows could stay visible while Sale is
        // selected.
        toggleSaleRentDisplay(true);
    }
    
    @Override
    void setupRefineSearchPanel(String viewType, ViewGroup view) {
        EditText criteriaEditText = (EditText) view.findViewById(R.id.editText_criteriaName);
        
        // The add-criterion panel has no back or cancel control.
        view.findViewById(R.id.layout_back).setVisibility(View.GONE);
        view.findViewById(R.id.button_refineCancel).setVisibility(View.GONE);

        //hide keyboard when the criteria name input loses focus
        if (criteriaEditText != null) {
            // Closes the soft keyboard when the criterion name field loses focus, for example when
            // the user moves to a spinner.
            criteriaEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        hideKeyboard(criteriaEditText);
                    }
                }
            });
        }
        
        // The property type element is set up for every page type. The branch below only adds what
        // the location page needs.
        setUpRefineSearchPropertyTypeElement(viewType, view);

        if ("currentLocation".equals(viewType)) {
            TextView titleTV = (TextView) view.findViewById(R.id.textview_refineSearchTitle);
            titleTV.setText(R.string.searchby_currentLocationtitle);
            // Only the current-location page shows the radius and criterion-name rows.
            view.findViewById(R.id.linearlayout_searchRadius).setVisibility(View.VISIBLE);

            Spinner spinner = (Spinner) view.findViewById(R.id.spinner_radius);
            view.findViewById(R.id.linearlayout_criterionName).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    void generateIntentParamForPropertyTypeSelection(String viewType, Intent intent) {
        // These extras tell the property type selection screen which type groups to offer.
        // "hdbtown" shows HDB only, "district" shows district and commercial, and
        // "currentLocation" shows all three. Any other viewType sends only the current selection.
        intent.putExtra("selectedPropertyType", selectedPropertyTypeList);
        if ("hdbtown".equals(viewType)) {
            intent.putExtra("displayHDB", true);
        }
        else if ("district".equals(viewType)){
            intent.putExtra("displayDistrict", true);
            intent.putExtra("displayCommercial", true);
        }
        else if ("currentLocation".equals(viewType)) {
            intent.putExtra("displayDistrict", true);
            intent.putExtra("displayHDB", true);
            intent.putExtra("displayCommercial", true);
        }
    }
    
    /**
     * Maps currentView to its inflated page. The result is null for the keyword page or any other
     * value, and callers here dereference it without a check.
     */
    private ViewGroup getCurrentViewGroup() {
        ViewGroup viewGroup = null;
        if ("district".equals(currentView)) {
            viewGroup = districtView;
        }
        else if ("hdbtown".equals(currentView)) {
            viewGroup = hdbTownView;
        }
        else if ("currentLocation".equals(currentView)) {
            viewGroup = currentLocationView;
        }

        return viewGroup;
    }
    
    private boolean isSaleSelected(ViewGroup view) {
        RadioButton saleRB = (RadioButton) view.findViewById(R.id.radioButton_sale);
        return saleRB.isChecked();
    }

    private boolean isAllListingsSelected(ViewGroup view) {
        RadioButton allListingRB = (RadioButton) view.findViewById(R.id.radioButton_allListings);
        return allListingRB.isChecked();
    }

    /**
     * Collects the criterion from the current page's widgets using the *Key arrays. The Sale radio
     * button decides whether the price and PSF come from the sale or rent spinners. Bedrooms,
     * size, radius, tenure, area type and room rental always come from the same spinners. The
     * postal code comes from the currentPostalCode field rather than a widget.
     */
    private SearchCriteriaPO populateSearchCriteriaPO() {
        SearchCriteriaPO poObj = new SearchCriteriaPO();

        ViewGroup view = getCurrentViewGroup();
        // The property types are taken from the searchPropertyTypes field, not read from the page.
        poObj.setPropertyType(searchPropertyTypes);

        Spinner minPriceSpinner = (Spinner) view.findViewById(R.id.spinner_minPrice);
        Spinner maxPriceSpinner = (Spinner) view.findViewById(R.id.spinner_maxPrice);
        Spinner rentMinPriceSpinner = (Spinner) view.findViewById(R.id.spinner_rentMinPrice);
        Spinner rentMaxPriceSpinner = (Spinner) view.findViewById(R.id.spinner_rentMaxPrice);
        Spinner minBedroomSpinner = (Spinner) view.findViewById(R.id.spinner_minBedroom);
        Spinner maxBedroomSpinner = (Spinner) view.findViewById(R.id.spinner_maxBedroom);
        Spinner minSizeSpinner = (Spinner) view.findViewById(R.id.spinner_minSize);
        Spinner maxSizeSpinner = (Spinner) view.findViewById(R.id.spinner_maxSize);
        Spinner minPSFSpinner = (Spinner) view.findViewById(R.id.spinner_minPSF);
        Spinner maxPSFSpinner = (Spinner) view.findViewById(R.id.spinner_maxPSF);
        Spinner rentMinPSFSpinner = (Spinner) view.findViewById(R.id.spinner_rentMinPSF);
        Spinner rentMaxPSFSpinner = (Spinner) view.findViewById(R.id.spinner_rentMaxPSF);
        Spinner radiusSpinner = (Spinner) view.findViewById(R.id.spinner_radius);
       
        Spinner rentalTypeSpinner = (Spinner) view.findViewById(R.id.spinner_rentalType);
        Spinner typeOfAreaSpinner = (Spinner) view.findViewById(R.id.spinner_typeOfArea);
        Spinner tenureSpinner = (Spinner) view.findViewById(R.id.spinner_tenure);
        
       
        poObj.setTenure(getSpinnerValue(tenureSpinner, R.array.tenureKey));
        poObj.setTypeOfArea(getSpinnerValue(typeOfAreaSpinner, R.array.typeOfAreaKeyShort));
        
        poObj.setSaleRent(isSaleSelected(view) ? TRANSACTION_TYPE_SALE : TRANSACTION_TYPE_RENT);
        poObj.setListingsType(isAllListingsSelected(view) ? LISTING_TYPE_ALL : LISTING_TYPE_SRX_CIRCLES);
        if (isSaleSelected(view)) {
            poObj.setMinPrice(getSpinnerValue(minPriceSpinner, R.array.askingPriceKey));
            poObj.setMaxPrice(getSpinnerValue(maxPriceSpinner, R.array.askingPriceKey));
            poObj.setMinPSF(getSpinnerValue(minPSFSpinner, R.array.psfKey));
            poObj.setMaxPSF(getSpinnerValue(maxPSFSpinner, R.array.psfKey));
        }
        else {
            poObj.setMinPrice(getSpinnerValue(rentMinPriceSpinner, R.array.askingPriceRentKey));
            poObj.setMaxPrice(getSpinnerValue(rentMaxPriceSpinner, R.array.askingPriceRentKey));
            poObj.setMinPSF(getSpinnerValue(rentMinPSFSpinner, R.array.psfRentKey));
            poObj.setMaxPSF(getSpinnerValue(rentMaxPSFSpinner, R.array.psfRentKey));
        }
        poObj.setMinBedroom(getSpinnerValue(minBedroomSpinner, R.array.bedroomKey));
        poObj.setMaxBedroom(getSpinnerValue(maxBedroomSpinner, R.array.bedroomKey));
        poObj.setMinSize(getSpinnerValue(minSizeSpinner, R.array.transactionSizeKey));
        poObj.setMaxSize(getSpinnerValue(maxSizeSpinner, R.array.transactionSizeKey));
        poObj.setRadius(getSpinnerValue(radiusSpinner, R.array.radiusDistanceKey));
        poObj.setPostalCode(currentPostalCode);
        
        poObj.setRoomRental(getSpinnerValue(rentalTypeSpinner, R.array.rentalTypeKey));

        return poObj;
    }
    
    /**
     * Single-letter codes sent as saleOrRent (S or R) and listingType (A or M).
     */
    private static final String TRANSACTION_TYPE_SALE = "S";
    private static final String TRANSACTION_TYPE_RENT = "R";
    private static final String LISTING_TYPE_ALL = "A";
    private static final String LISTING_TYPE_SRX_CIRCLES = "M";
    
    /**
     * The parameter map is built here, when the task is constructed, so the UI state is read at
     * this moment rather than when the request runs.
     */
    private void addAlertCriteria(String[] selectedLocationList) {
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)+"/mobile/cobroke/postCobrokeListing2.cobroke", this.populateAddAlertParameterMap(selectedLocationList), "Success", 
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // getString throws if the response JSON has no "Success" key, so no dialog is
                // shown in that case.
                String successMsg = json.getString("Success");
                //confirm and redirect to alert
                new AlertDialog.Builder(activity)
                .setMessage(successMsg)
                .setTitle(R.string.app_name)
                .setCancelable(true)
                .setNeutralButton(activity.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton){
                                // Only the OK button leads to the alert list. Dismissing the
                                // cancelable dialog leaves the user on this screen.
                                Intent intent = new Intent(activity, MyAlertActivity.class);
                                activity.startActivity(intent);
                            }
                        }).create().show();
            }
        }).execute();
    }

    /**
     * Turns the criterion into form parameters. Most fields are added only when non-null.
     * roomRental is always put, even as a null value, which HashMap accepts.
     */
    private Map<String, String> populateAddAlertParameterMap(String[] selectedLocationList) {
        SearchCriteriaPO searchCriteriaPO = populateSearchCriteriaPO();
        // Example: on the district page with ["D01","D02"], the array is joined by StringUtil into
        // the districts field. A null list, as passed for current location, leaves both districts
        // and towns unset.
        if("district".equals(currentView)) {
            if (selectedLocationList != null)
                searchCriteriaPO.setDistricts(StringUtil.convertStringArrayToString(selectedLocationList));
        }
        else if ("hdbtown".equals(currentView)) {
            if (selectedLocationList != null)
                searchCriteriaPO.setHdbTowns(StringUtil.convertStringArrayToString(selectedLocationList));
        }
        
        Map<String, String> parametersMap = new HashMap<String, String>();
        // Every request carries the same action value.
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
        System.out.println("searchCriteriaPO.getDistricts()"+searchCriteriaPO.getDistricts());
        // Districts are skipped when null or empty. HDB towns below are skipped only when null, so
        // an empty town string would still be sent.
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
        
        // Chooses locationType by the first field that has content: a location name uses the PO's
        // own type and radius; otherwise non-empty districts give "4", non-empty HDB towns give
        // "6", and a non-null radius alone gives "5" with the radius as searchType. If none
        // applies, no locationType is sent.
        if (StringUtil.isNullOrEmpty(searchCriteriaPO.getLocationName())) { // Location Name
            if (StringUtil.isNullOrEmpty(searchCriteriaPO.getDistricts())) {// districts
                if (StringUtil.isNullOrEmpty(searchCriteriaPO.getHdbTowns())) {// hdb
                    if (searchCriteriaPO.getRadius() != null) {// current location
                        parametersMap.put("locationType", "5");
                        parametersMap.put("searchType", searchCriteriaPO.getRadius());
                    }
                }
                else {// hdb
                    parametersMap.put("locationType", "6");
                }
            }
            else {// districts
            	System.out.println("in district param");
            	parametersMap.put("locationType", "4");
            }
        }
        else {// locationName
            parametersMap.put("locationType", searchCriteriaPO.getLocationType());
            parametersMap.put("searchType", searchCriteriaPO.getRadius());
        }
        
        // The name is sent only when it is non-empty. It is read twice from the current page.
        if (!StringUtil.isNullOrEmpty(getCriteriaName())) {
            parametersMap.put(PARAM_NETWORK_NAME, getCriteriaName());  
        }
        // Put unconditionally, unlike the fields above.
        parametersMap.put(PARAM_ROOM_RENTAL, searchCriteriaPO.getRoomRental());
        return parametersMap;
    }
    
    /**
     * Used by the focus listener set up in setupRefineSearchPanel.
     */
    private void hideKeyboard(EditText editText) {
        //hide keyboard
        UIUtil.removeKeyboard(this, editText);
    }
    
    
    @Override
    public void showListingTypeHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_propertySearchCriteriaHelpTitle), getString(R.string.help_propertySearchCriteriaHelpMsg));
    }
    
    @Override
    public void showRadiusHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_searchRadiusHelpTitle), getString(R.string.help_searchRadiusHelpMsg));
    }
    
    /**
     * Public (View) signature so a layout can bind it as a click handler, like the two help
     * overrides above.
     */
    public void showCriteriaNameHelp(View v) {
        UIUtil.showHelpDialog(this, getString(R.string.help_criteriaNameHelpTitle), getString(R.string.help_criteriaNameHelpMsg));
    }
    
    /**
     * Keyword criteria are handled by a separate activity. The hidden distance checkbox decides
     * the isProjectSearch extra: "YES" when it is unchecked, "NO" when it is checked.
     */
    @Override
    protected void goToyKeywordSearch(String searchText) {
        Intent intent = new Intent(this, MyAlertAddNewCriteriaByKeywordActivity.class);
        if (!byDistanceSearchCheckBox.isChecked()) {
            intent.putExtra("isProjectSearch", "YES");
        }
        else {
            intent.putExtra("isProjectSearch", "NO");
        }
        intent.putExtra("searchText", searchText);
        startActivity(intent);
    }
}

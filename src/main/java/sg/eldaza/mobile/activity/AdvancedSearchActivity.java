/*
 * Builds a property-listing search criteria object (hPO) from a form of pickers, checkboxes,
 * block-number fields and a keyword box with server suggestions, then starts the results screen
 * with it. getParametersFromIntent reads the incoming criteria, the mode flags showCommercial and
 * FSBO_Only, and the landmark option; setViews binds the views, shows or hides rows for those
 * modes and wires the listeners. Each select* row handler opens a picker activity under its own
 * request code, and onActivityResult writes the picked keys into hPO and the display values into
 * the row labels. The property-type result is the most involved: it merges chosen model names with
 * the returned comma-separated subtype codes using the contain/only predicates at the end.
 * prepareToSearch and searchIt fill in defaults and launch the results, while resetSearchCriteria
 * swaps in a fresh hPO.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AutoCompleteAdapter;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AddressResultPo;
import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class AdvancedSearchActivity extends BaseActivity {
	
	/**
	 * Intent extra keys shared with RefineSearchSelectPropertyActivity: its result carries the
	 * chosen codes as one comma-joined string under the first key and the raw selection array
	 * under the second, and the same array is passed in on each launch.
	 */
	private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";

	/**
	 * Request codes given to startActivityForResult; onActivityResult tells the pickers apart only
	 * by these values, so each must stay distinct.
	 */
	private static final int REQUEST_CODE_SELECT_PROPERTY_TYPE = 2;
	private static final int REQUEST_CODE_SELECT_TYPE_OF_AREA = 3;
	private static final int REQUEST_CODE_SELECT_CONSTRUCTED_YEAR_RANGE = 4;
	private static final int REQUEST_CODE_SELECT_PRICE_RANGE = 5;
	private static final int REQUEST_CODE_SELECT_PSF_RANGE = 6;
	private static final int REQUEST_CODE_SELECT_RENTAL_TYPE = 7;
	private static final int REQUEST_CODE_SELECT_BEDROOM_TYPE = 8;
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 9;
	private static final int REQUEST_CODE_SELECT_TENURE = 10;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 11;
	private static final int REQUEST_CODE_SELECT_LOCATION = 12;
	private static final int REQUEST_CODE_SELECT_LAND_SIZE = 13;	
	private static final int REQUEST_CODE_SELECT_DISTANCE = 14;
	private static final int REQUEST_CODE_SELECT_ACTIVE_SINCE = 15;
	private static final int REQUEST_CODE_SELECT_LEASE_TERM = 16;
	private static final int REQUEST_CODE_SELECT_V360 = 17;
	private static final int REQUEST_CODE_SELECT_FLOOR_LOCATION =18;
	private static final int REQUEST_CODE_SELECT_FURNISHED=19;
	private static final int REQUEST_CODE_SELECT_TENANTED=20;
	private static final int REQUEST_CODE_SELECT_BUILD_YEAR=21;	
	private static final int REQUEST_CODE_SELECT_CONDITION=22;
	private static final int REQUEST_CODE_SELECT_ROOM_RENTAL_TYPE=23;
	private static final int REQUEST_CODE_SELECT_MODEL=24;
	private static final int REQUEST_CODE_HDB_ELIGIBILITY = 25;
	
	/**
	 * Set from the showCommercial extra; true switches several pickers to commercial arrays, hides
	 * the bedroom, age, completion and block rows, and picks the commercial default codes.
	 */
	private boolean showCommercial;
	/**
	 * Set from the FSBO_Only extra; when true, resetSearchCriteria and searchIt force posterType
	 * owner with the tableLP group, and setViews hides the condition, floor, tenancy, furnishing
	 * and checkbox rows.
	 */
	private boolean FSBO_Only;
	/**
	 * Filled from the landMarkSearchOpt extra and compared with DISTRICTS, HDB, MRT, SCHOOL,
	 * LIFESTYLE and KEYWORD. It stays null when the extra is absent, and goToSelectPropertyType,
	 * onActivityResult and searchIt call equals on it directly, so those paths need it set.
	 */
	private String selectedlandMarkOption;
	/**
	 * The one criteria object every handler mutates and searchIt sends on. It is replaced
	 * wholesale by the intent value, by resetSearchCriteria and by the location picker result, so
	 * listeners read this field on each call instead of keeping their own reference.
	 */
	private HomeSearchCriteriaPO hPO = new HomeSearchCriteriaPO();
	/**
	 * Model names from the last property-type result, split by getModelsOfCondo and
	 * getModelsOfLanded; onActivityResult branches on whether each is empty.
	 */
	private String selectedModels = "";
	private String selectedLandedModels = "";
	private TitleBar2 titleBar2;
	TitleBar2 titlebar2;
	/**
	 * Holds "Any" followed by each year from 1960 to the current year; built once in setViews and
	 * used for both wheels of the built-year picker.
	 */
	private ArrayList<String> builtYearFrom;
	

	TextView textViewPropertyType;
	/**
	 * Raw selection from the property-type picker. Starting as an empty array lets selectLocation
	 * test its length and lets the label show Any before any pick.
	 */
	private String[] selectedPropertyTypeList = new String[0];
	Button reset;
	Button search;
	AutoCompleteTextView textViewKeyword;
	private String searchText;
	private ToggleButton toggleDivision;

	private EditText editTextMaxBlock;
	private EditText editTextMinBlock;
	/**
	 * Read only by selectLocation: when every selected code is in this list, the location picker
	 * receives showHDB true.
	 */
	private List<Integer> hdbPropertyTypeList = Arrays.asList(13,132,133,134,135,136,137,138,139);
	
	List<Integer> landedPropertyTypeList =  Arrays.asList(5,8,10);
	List<Integer>condoPropertyTypeList =  Arrays.asList(6,7);
	List<Integer> newAddedCondoPropertyList = Arrays.asList(21,22,6,7);
	String newCondoAdded = "";
	
	List<Integer>privateResidentialPropertyTypeList =  Arrays.asList(6,7,5,8,10);
	List<Integer>hdbPropertyList =  Arrays.asList(16,17,1,2,3,4,18,19);
	
	LinearLayout rentalTypeLayout;
	LinearLayout roomRentalTypeLayout;
	LinearLayout leaseTermLayout;	
	LinearLayout bedRoomsLayout;
	LinearLayout ageLayout;
	LinearLayout completionLayout;
	LinearLayout distanceLayout;

	TextView textViewDistanceType;
	TextView textViewConstructed;
	TextView textViewTypeOfArea;
	TextView textViewAskingPrice;
	TextView textViewPSF;
	TextView textViewRentalType;		
	TextView textViewRoomRentalType;
	TextView textViewLeaseTerm;
	TextView textViewBedrooms;
	TextView textViewSize;
	TextView textViewLandSize;
	TextView textViewAge;
	TextView textViewTenure;
	TextView textViewActiveSince;	
	TextView sizeOrBuildSize;

	TextView textViewLocationTitle;
	LinearLayout layoutTenure;
	private LinearLayout layoutBlockNo;	
	RadioButton rbSale;
	RadioButton rbRent;

	private CheckBox chkV360;
	private CheckBox chkClassified;
	private CheckBox chkListingsByOwner;
	private CheckBox chkXListingOnly;
	
	private TextView textViewFloorLocation;
	private TextView textViewFurnished;
	private TextView textViewTenancyStatus;
	private TextView textViewBuildYear;
	private TextView textViewCondition;
	private TextView textViewModel;
	private TextView textViewBuyerEgilibility;
	private ViewGroup viewGroupDivision;
	private ViewGroup viewGroupTenureStatusLayout;
	private ViewGroup viewGroupFloorLocationLayout;
	private ViewGroup v360Layout;
	private ViewGroup classifiedLayout;
	private ViewGroup xListingLayout;
	private ViewGroup viewGroupListingByOwner;
	LinearLayout landSizeLayout;
	LinearLayout furnisheLayout;
	LinearLayout conditionLayout;
	LinearLayout modelLayout;
	LinearLayout hdbBuyerEligibility;

	/**
	 * Kept index-aligned with the list shown by the autocomplete adapter: each group header
	 * position holds null here, so a clicked position indexes this list directly.
	 */
	private final List<AddressResultPo> searchResult = new ArrayList<AddressResultPo>();
	
	/**
	 * Opens the property-type picker with display flags derived from the mode and landmark option,
	 * plus the current raw selection, and expects the result under
	 * REQUEST_CODE_SELECT_PROPERTY_TYPE.
	 */
	public void goToSelectPropertyType(View view){

		// Owner-only mode takes precedence and sets all three flags from the landmark option
		// alone. Example: HDB gives displayHDB true, displayDistrict false and displayCommercial
		// false; an option other than DISTRICTS or HDB shows all three.
		if(FSBO_Only)
		{
		Intent i = new Intent(this, RefineSearchSelectPropertyActivity.class);
		if (selectedlandMarkOption.equals("DISTRICTS"))
		{
			i.putExtra("displayDistrict", true);
			i.putExtra("displayHDB", false);
			i.putExtra("displayCommercial", true);

		}
		else if (selectedlandMarkOption.equals("HDB"))
		{
			i.putExtra("displayHDB", true);
			i.putExtra("displayDistrict", false);
			i.putExtra("displayCommercial", false);

		}
		else
		{
			i.putExtra("displayHDB", true);
			i.putExtra("displayDistrict", true);	
			i.putExtra("displayCommercial", true);		
		}	
		    i.putExtra(PARAM_SELECTED_PROPERTY_TYPE,selectedPropertyTypeList);			
 		    startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);									
		}else{
		// Residential mode; the stored subscription type decides whether district types are
		// offered at all.
		if (!showCommercial)
		{
		
		String subscription = UserDao.getSubscriptionType(this);
		// Any subscription other than HRH, including none, gets landmark-driven flags; displayNew
		// is sent only in this branch and only when district types are shown.
		if (StringUtil.isNullOrEmpty(subscription) || !subscription.equals("HRH")) 
			{
		Intent i = new Intent(this, RefineSearchSelectPropertyActivity.class);
		// showCommercial is always false inside this branch, so both tests reduce to the landmark
		// option: DISTRICTS hides HDB types and HDB hides district types, while any other option
		// shows both.
		if (showCommercial 
				|| selectedlandMarkOption.equals("DISTRICTS"))
		{
			i.putExtra("displayHDB", false);	
			
		}
		else
		{
			i.putExtra("displayHDB", true);					
		}
		if (showCommercial 
				|| selectedlandMarkOption.equals("HDB"))
		{
			i.putExtra("displayDistrict", false);					

		}
		else
		{
			i.putExtra("displayDistrict", true);
			i.putExtra("displayNew", true);
			
			
		}

		i.putExtra("displayCommercial", showCommercial);	
		i.putExtra(PARAM_SELECTED_PROPERTY_TYPE,selectedPropertyTypeList);
	
	     startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);
			}
		else
		{
			// The HRH subscription never gets district types; HDB types are hidden only when the
			// option is DISTRICTS.
			Intent i = new Intent(this, RefineSearchSelectPropertyActivity.class);
			if (showCommercial 
					|| selectedlandMarkOption.equals("DISTRICTS"))
			{
				i.putExtra("displayHDB", false);

				
			}
			else
			{
				i.putExtra("displayHDB", true);
				
			}
			i.putExtra("displayDistrict", false);	
			i.putExtra("displayCommercial", showCommercial);	
			 i.putExtra(PARAM_SELECTED_PROPERTY_TYPE,selectedPropertyTypeList);
				
			    startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);		
			
			
		}
		}
		else
		{
			// Commercial mode: showCommercial is true here, so both tests come out true and the
			// picker gets displayHDB false, displayDistrict false and displayCommercial true
			// whatever the landmark option.
			Intent i = new Intent(this, RefineSearchSelectPropertyActivity.class);
			if (showCommercial 
					|| selectedlandMarkOption.equals("DISTRICTS"))
			{
				i.putExtra("displayHDB", false);

				
			}
			else
			{
				i.putExtra("displayHDB", true);					
			}
			if (showCommercial 
					|| selectedlandMarkOption.equals("HDB"))
			{
				i.putExtra("displayDistrict", false);		
								
			}
			else
			{
				i.putExtra("displayDistrict", true);				
			}	
			i.putExtra("displayCommercial", showCommercial);
			  i.putExtra(PARAM_SELECTED_PROPERTY_TYPE,selectedPropertyTypeList);
				
			    startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);		
		}
		}
	}
	
	@Override
	int getRootLayout() {
		return R.layout.advanced_search_layout;
	}

	@Override
	void getParametersFromIntent() {
		showCommercial = getIntent().getExtras().getBoolean("showCommercial", false);
		searchText = getIntent().getExtras().getString("keywordText");
		// The incoming criteria replace the field initializer, so values already in it, such as
		// isSale and radiusInKm, decide the initial state that setViews builds.
		hPO = (HomeSearchCriteriaPO)getIntent().getSerializableExtra("SearchCriteria"); 
		FSBO_Only=getIntent().getExtras().getBoolean("FSBO_Only",false); 
		Bundle extras = getIntent().getExtras();
		
		if (extras != null) {
			
			if(extras.containsKey("landMarkSearchOpt"))
				selectedlandMarkOption = getIntent().getStringExtra("landMarkSearchOpt");
	
		}
		// Owner-only mode first gets the full code list, but a DISTRICTS or HDB option then clears
		// the codes to empty, leaving onActivityResult and searchIt to fill in the landmark
		// default.
		if (FSBO_Only)
		{
			hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");					
		}
		if (!StringUtil.isNullOrEmpty(selectedlandMarkOption)&&(selectedlandMarkOption.equals("DISTRICTS")))
		{
			hPO.setCdResearchSubTypes("");	
			
		}
		else if (!StringUtil.isNullOrEmpty(selectedlandMarkOption)&&(selectedlandMarkOption.equals("HDB")))
		{
			hPO.setCdResearchSubTypes("");					
		}
		
	}

	@Override
	void setViews() {		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		textViewPropertyType = (TextView)findViewById(R.id.textview_property_type);
		textViewDistanceType = (TextView)findViewById(R.id.textview_distance_type);
		textViewConstructed = (TextView)findViewById(R.id.textview_constructed);        
		textViewTypeOfArea = (TextView)findViewById(R.id.textview_type_of_area);
		textViewAskingPrice = (TextView)findViewById(R.id.textview_asking_price);
		textViewPSF = (TextView)findViewById(R.id.textview_psf_range);
		textViewRentalType = (TextView)findViewById(R.id.textview_rental_type);		
		textViewLeaseTerm = (TextView)findViewById(R.id.textview_lease_term);
		textViewBedrooms = (TextView)findViewById(R.id.textview_bedroom_type);
		textViewSize = (TextView)findViewById(R.id.textview_size_range);
		textViewLandSize = (TextView)findViewById(R.id.textview_land_size_range);
		sizeOrBuildSize=(TextView)findViewById(R.id.sizeOrBuildSize);
		textViewTenure = (TextView)findViewById(R.id.textview_tenure1);
		textViewAge = (TextView)findViewById(R.id.textview_age_range);
		textViewActiveSince = (TextView)findViewById(R.id.textview_active_since);
		rentalTypeLayout=(LinearLayout) findViewById(R.id.linearlayout_rental_type);
		leaseTermLayout=(LinearLayout) findViewById(R.id.linearlayout_lease_term);
		furnisheLayout=(LinearLayout)findViewById(R.id.furnishedLayout);       
		conditionLayout=(LinearLayout)findViewById(R.id.conditionLayout);
		landSizeLayout=(LinearLayout)findViewById(R.id.land_size_layout);
		roomRentalTypeLayout=(LinearLayout) findViewById(R.id.linearlayout_roomRental_type);
		modelLayout=(LinearLayout) findViewById(R.id.modelLayout);
		hdbBuyerEligibility=(LinearLayout)findViewById(R.id.hdbBuyerEligibilityLayout);
		reset = (Button)findViewById(R.id.button_reset_search_criteria);
		search = (Button)findViewById(R.id.button_advanced_search);
		textViewKeyword = (AutoCompleteTextView) findViewById(R.id.textview_advanced_search_keyword);
		textViewKeyword.setText(searchText);
		// Runs before the distance row layout is bound but after textViewDistanceType, which is
		// all it needs to label the incoming radius.
		validateListingSearch();
		distanceLayout = (LinearLayout) findViewById(R.id.distance_LinearLayout);

		textViewLocationTitle = (TextView)findViewById(R.id.textView_LocationTitle);		
		layoutTenure = (LinearLayout) findViewById(R.id.tenureLayout);        
		layoutBlockNo=(LinearLayout)findViewById(R.id.hdbBlockLayout);
	    editTextMinBlock=(EditText)findViewById(R.id.editTextMinBlock);   
	    editTextMaxBlock=(EditText)findViewById(R.id.editTextMaxBlock);  
	    
	    chkV360		= (CheckBox) findViewById(R.id.checkBoxV360); 
	    chkClassified		= (CheckBox) findViewById(R.id.checkBoxClassified); 
	    chkListingsByOwner	= (CheckBox) findViewById(R.id.checkBoxListingsByOwner);
	    chkXListingOnly = (CheckBox) findViewById(R.id.checkBoxXListingOnly);
	    
	    
	    textViewFloorLocation=(TextView)findViewById(R.id.textview_floorLocation);
	    textViewFurnished=(TextView)findViewById(R.id.textview_furnishing);
	    textViewTenancyStatus=(TextView)findViewById(R.id.textview_tenancy_status);
	    textViewBuildYear=(TextView)findViewById(R.id.textview_builtYear);
	    textViewCondition=(TextView)findViewById(R.id.textview_condition);
	    textViewRoomRentalType=(TextView)findViewById(R.id.textview_room_rental_type);	    
	    textViewModel=(TextView)findViewById(R.id.textView_model);	    
	    textViewBuyerEgilibility=(TextView)findViewById(R.id.textview_hdbBuyerEligibility);	    

	    viewGroupTenureStatusLayout =   (ViewGroup)findViewById(R.id.tenancyStatusLayout);
	    viewGroupFloorLocationLayout=  (ViewGroup)findViewById(R.id.floorLocationLayout);
	    v360Layout=  (ViewGroup)findViewById(R.id.v360Layout);	    
	    classifiedLayout=  (ViewGroup)findViewById(R.id.classifiedLayout);
	    xListingLayout=  (ViewGroup)findViewById(R.id.xListingLayout);
	    viewGroupListingByOwner=  (ViewGroup)findViewById(R.id.listingByOwnerLayout);
	    

	    // The year list must exist before selectBuiltYear can be tapped.
	    createBuiltYearArraysList();
	    // Each checkbox listener stores its filter as the string true or false and sets
	    // wantedListingGroups to srxstp when checked or srxstp,tableLP when cleared. The group
	    // follows the last box clicked, so clearing one box restores both groups even if another
	    // box is still checked.
	    chkV360.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v)
	        {
	        	hPO.vt360Filter = chkV360.isChecked()? "true" : "false";
	        	if (chkV360.isChecked())
	        	{
	        		hPO.setWantedListingGroups("srxstp");	        		
	        	}
	        	else
	        	{
	        		hPO.setWantedListingGroups("srxstp,tableLP");	                		
	        	}
	        }
	    });   
	    
	    
	    chkClassified.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v)
	        {
	        	hPO.pcFilter = chkClassified.isChecked()? "true" : "false";
	        	if (chkClassified.isChecked())
	        	{
	        		hPO.setWantedListingGroups("srxstp");	        		
	        	}
	        	else
	        	{
	        		hPO.setWantedListingGroups("srxstp,tableLP");	                		
	        	}	                	
	        }
	    });   
	    
	    // Owner mode is exclusive: checking it sets posterType owner and group tableLP, clears and
	    // disables the other three boxes and stores their filters; unchecking re-enables the boxes
	    // but leaves them cleared and the filters false.
	    chkListingsByOwner.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v)
	        {
	        	if (chkListingsByOwner.isChecked())
	        	{

		        	 hPO.posterType = "owner";
		        	hPO.setWantedListingGroups("tableLP");
		        	chkClassified.setChecked(false);
		        	chkV360.setChecked(false);
		        	 chkXListingOnly.setChecked(false);

		        	 // Read after setChecked(false), so these three always store the string false.
		        	 hPO.pcFilter = chkClassified.isChecked()? "true" : "false";
		        	 hPO.vt360Filter = chkV360.isChecked()? "true" : "false";
		        	 hPO.spvFilter = chkXListingOnly.isChecked()? "true" : "false";
		        	 chkClassified.setEnabled(false);
		        	 chkV360.setEnabled(false);
		        	 chkXListingOnly.setEnabled(false);
		        
	        	}
					else
					{					

					 hPO.posterType = "";
					hPO.setWantedListingGroups("srxstp,tableLP");
					chkClassified.setEnabled(true);
					chkV360.setEnabled(true);
					chkXListingOnly.setEnabled(true);					                			                	
					}
	        	
	        }
	      

	        
	    });	    
	    
	    chkXListingOnly.setOnClickListener(new View.OnClickListener() {

	        @Override
	        public void onClick(View v)
	        {
	        	hPO.spvFilter = chkXListingOnly.isChecked()? "true" : "false";
	        	if (chkXListingOnly.isChecked())
	        	{
	        		hPO.setWantedListingGroups("srxstp");	        		
	        	}
	        	else
	        	{
	        		hPO.setWantedListingGroups("srxstp,tableLP");	                		
	        	}	                	
	        }
	    });    
	    // The block fields copy their raw text into minBlk and maxBlk on every edit; an emptied
	    // field stores an empty string, which prepareToSearch then fills from the other bound.
	    editTextMinBlock.addTextChangedListener(new TextWatcher() {
	        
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
            	hPO.minBlk = s.toString();
            }
        });	    	    
	    
	    editTextMaxBlock.addTextChangedListener(new TextWatcher() {
	        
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
            	hPO.maxBlk = s.toString();
            }
        });	 
	    // In owner-only mode the commercial branch below is skipped entirely, so bedroom, age and
	    // completion rows keep their layout visibility.
	    if (FSBO_Only)
			{
			conditionLayout.setVisibility(View.GONE);
			viewGroupFloorLocationLayout.setVisibility(View.GONE);
			viewGroupTenureStatusLayout.setVisibility(View.GONE);
			furnisheLayout.setVisibility(View.GONE);

			v360Layout.setVisibility(View.GONE);	
			classifiedLayout.setVisibility(View.GONE);	
			xListingLayout.setVisibility(View.GONE);
			viewGroupListingByOwner.setVisibility(View.GONE);
			}
	    else
	    {
		   
	  	 // bedRoomsLayout, completionLayout and ageLayout are bound only on this path and stay
	  	 // null in residential and owner-only modes.
	  	 if (showCommercial)
	  	 {
		    	bedRoomsLayout=(LinearLayout)findViewById(R.id.bedRoomLayout);
		    	completionLayout=(LinearLayout)findViewById(R.id.completionLayout);
		    	ageLayout=(LinearLayout)findViewById(R.id.ageLayout);        
		    	ageLayout.setVisibility(View.GONE);
		    	bedRoomsLayout.setVisibility(View.GONE);
		    	completionLayout.setVisibility(View.GONE);	
		    	
		    	// Hidden here and again by the HDB check below, since that check also requires
		    	// showCommercial false, so commercial mode never shows the block row.
		    	layoutBlockNo.setVisibility(View.GONE);
		    	layoutBlockNo.setEnabled(false);
		    	
		    	furnisheLayout.setVisibility(View.GONE);
		    	conditionLayout.setVisibility(View.VISIBLE);
		    	viewGroupListingByOwner.setVisibility(View.VISIBLE);
		    	
	  	 } 
		  else
		  {
			  furnisheLayout.setVisibility(View.VISIBLE);

			  conditionLayout.setVisibility(View.GONE);
			  viewGroupListingByOwner.setVisibility(View.VISIBLE);
	    	}	    
	    }
	  	  
		    // For the five landmark options the keyword box and location title are hidden;
		    // DISTRICTS and HDB also hide the distance row. A null or empty option leaves all
		    // three visible.
		    if (selectedlandMarkOption != null && !selectedlandMarkOption.isEmpty()) {
			    	 
					if(selectedlandMarkOption.equals("HDB") ||
					   selectedlandMarkOption.equals("DISTRICTS") ||
					   selectedlandMarkOption.equals("MRT")||
					   selectedlandMarkOption.equals("SCHOOL")||
					   selectedlandMarkOption.equals("LIFESTYLE"))
						{		
					    	textViewKeyword.setVisibility(View.GONE);
					    	textViewLocationTitle.setVisibility(View.GONE);

						}
					    if (selectedlandMarkOption.equals("DISTRICTS")
					    		|| selectedlandMarkOption.equals("HDB")) 
					    	{
					    		distanceLayout.setVisibility(View.GONE);
					    	}
			     }	    		    
	  	 	// Calling equalsIgnoreCase on the literal tolerates a null option. Example: option HDB
	  	 	// with showCommercial false shows and enables the block row; every other combination
	  	 	// hides and disables it.
	  	 	if ("HDB".equalsIgnoreCase(selectedlandMarkOption)&&(!showCommercial))
		    {
		    	layoutBlockNo.setVisibility(View.VISIBLE);
		    	layoutBlockNo.setEnabled(true);
		    }
		    else
		    {
		    	layoutBlockNo.setVisibility(View.GONE);
		    	layoutBlockNo.setEnabled(false);
		    }
		    
		    rbSale = (RadioButton)findViewById(R.id.rbSale);
		    // Switching between sale and rent clears sale and rent prices, PSF and room-rental
		    // values in hPO and resets their labels, because the two modes offer different key
		    // arrays in selectAskingPriceRange and selectPSFRange. Sale shows the eligibility and
		    // tenancy rows; rent shows the rental type row and clears isTenanted.
		    rbSale.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					// reset values
					hPO.setMaxSalePrice( "");
					hPO.setMinSalePrice("");
					hPO.setMaxRentPrice("");
					hPO.setMinRentPrice("");
					hPO.setMaxPSF("");
					hPO.setMinPSF("");
					hPO.setIsRoomRental("");
					hPO.roomType="";
					roomRentalTypeLayout.setVisibility(View.GONE);
					textViewRoomRentalType.setText("Any");
					textViewAskingPrice.setText("Any");
					textViewPSF.setText("Any");
					textViewRentalType.setText("Any");
					
					
					if(checked){
						hPO.setIsSale("true");						
						rentalTypeLayout.setVisibility(View.GONE);	
						leaseTermLayout.setVisibility(View.GONE);	
						hdbBuyerEligibility.setVisibility(View.VISIBLE);
						viewGroupTenureStatusLayout.setVisibility(View.VISIBLE);
						
						
					}else{
						hPO.setIsSale("false");	
						hPO.isTenanted = "";
						rentalTypeLayout.setVisibility(View.VISIBLE);
						hdbBuyerEligibility.setVisibility(View.GONE);
						viewGroupTenureStatusLayout.setVisibility(View.GONE);

					}
				}
			});
		    
		    rbRent = (RadioButton)findViewById(R.id.rbRent);
		    // The listener above is attached before this restore, so any change to rbSale's
		    // checked state here runs it and resets the price fields. getIsSale must not be null
		    // here.
		    if(hPO.getIsSale().equals("false")){
		    	rbRent.setChecked(true);
		    	rbSale.setChecked(false);
		    }	    
		    

		       	    
			    reset.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {
						resetSearchCriteria();								
					}
				});

			search.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View v) {

						prepareToSearch();
					}

				});
			
			
		// The keyword box starts with an empty adapter; SearchTextWatcher installs an
		// AutoCompleteAdapter once suggestions arrive.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, 
					R.id.textView_row, new String[0]);
		textViewKeyword.setAdapter(adapter);
				
		SearchTextWatcher textWatcher = new SearchTextWatcher();
		textViewKeyword.addTextChangedListener(textWatcher);
		
		// applies the chosen suggestion to the search criteria
			AdapterView.OnItemClickListener onItemClickListenerSearch = new AdapterView.OnItemClickListener() {
		
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						UIUtil.removeKeyboard(AdvancedSearchActivity.this, textViewKeyword);
						// Header positions hold null in searchResult, so tapping a header only
						// hides the keyboard. CONDO, COMMERCIAL and LANDED suggestions set radius
						// 0 and use the shown text as search text; HDB_ESTATE and DISTRICT store
						// the suggestion id as the town or district filter with radius 2; any
						// other type keeps radius 2 with the text.
						if(searchResult.get(position) != null){
							String propertyType= searchResult.get(position).type;
							
							textViewKeyword.setText(searchResult.get(position).displayText);

							if("CONDO".equalsIgnoreCase(propertyType) ||"COMMERCIAL".equalsIgnoreCase(propertyType)
									||"LANDED".equalsIgnoreCase(propertyType))
							{
								hPO.setRadiusInKm("0");
								// Relabels the distance row for the new radius 0 before the search
								// text is stored.
								validateListingSearch();
								hPO.setSearchText(textViewKeyword.getText().toString());

							}
							else if("HDB_ESTATE".equalsIgnoreCase(propertyType))
							{
								String selectedHDBTowns=searchResult.get(position).id;
								hPO.setSelectedHdbTownIds(selectedHDBTowns);
								hPO.setRadiusInKm("2");
							}
							else if("DISTRICT".equalsIgnoreCase(propertyType))
							{
								String selectedDisctricts=searchResult.get(position).id;
								hPO.setSelectedDistrictIds(selectedDisctricts);
								hPO.setRadiusInKm("2");

							}else
							{
								hPO.setRadiusInKm("2");
								hPO.setSearchText(textViewKeyword.getText().toString());

							}
							

						}
								
					}
				};
				textViewKeyword.setOnItemClickListener(onItemClickListenerSearch);
			
		

		
		// The title-bar action and the Search button both end in prepareToSearch; the back handler
		// reports RESULT_CANCELED before closing.
		titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle("Advanced Search");
		titlebar2.setActionText(getResources().getString(R.string.search));
		titlebar2.setActionHandler(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				prepareToSearch();

			}
		});

		titlebar2.setBackHandler(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				onBackPressed();
			}
		});
		
		toggleDivision=   (ToggleButton)findViewById(R.id.toggleButtonDivision);
		viewGroupDivision =   (ViewGroup)findViewById(R.id.layout_division);		
		
		
		// The division row is hidden for a fixed set of application package names, and for those
		// no toggle listener is attached. In other builds it shows only when UserDao returns a
		// non-empty circle id, and toggling copies that id into marketingCircleId or clears it.
		String PACKAGE_NAME = getApplicationContext().getPackageName();
		if (PACKAGE_NAME.equals("sg.eldaza.mobile.hsr.activity")||
			PACKAGE_NAME.equalsIgnoreCase("sg.eldaza.mobile.propnex.activity") ||
			PACKAGE_NAME.equalsIgnoreCase("sg.eldaza.mobile.dwg.activity") ||
			PACKAGE_NAME.equalsIgnoreCase("sg.eldaza.mobile.orangetee.activity") ||
			PACKAGE_NAME.equalsIgnoreCase("sg.eldaza.mobile.gps.activity") ||
			PACKAGE_NAME.equalsIgnoreCase("sg.eldaza.mobile.era.activity")
			) 
		{
			
			viewGroupDivision.setVisibility(View.GONE);			
		}
		else
		{
			String alsCircleId = UserDao.getAlsCircleId(this);
			 if (!StringUtil.isNullOrEmpty(alsCircleId))
			 {
				 viewGroupDivision.setVisibility(View.VISIBLE);
			
			 }
			 else
			 {
				 	viewGroupDivision.setVisibility(View.GONE);
			 }
			 toggleDivision.setOnClickListener(new View.OnClickListener() {

			        @Override
			        public void onClick(View v)
			        {
			        	if (toggleDivision.isChecked())
			        	{
			        		String alsCircle = UserDao.getAlsCircleId(AdvancedSearchActivity.this);
				        	hPO.marketingCircleId = alsCircle;	        		
			        	}
			        	else
			        	{
			        		hPO.marketingCircleId = "";	                		
			        	}	               		                		
			        }
			    });	 			 
			
		}
		// The rental-type row label reads Sublet in commercial mode; selectRentalType offers the
		// commercial key set to match.
		if (showCommercial)
		{
			
			TextView rentalType=(TextView)findViewById(R.id.textViewRentalOrSublet);	
			rentalType.setText("Sublet");	
		}
		else
		{
			TextView rentalType=(TextView)findViewById(R.id.textViewRentalOrSublet);	
			rentalType.setText("Rental Type");	
			
			
		}
	}

	/**
	 * Labels the distance row from hPO's radius: it finds the equal key in distanceKey and shows
	 * the value at the same index, except key 2, which shows Any. Example: radius 0 shows the
	 * value paired with key 0. With no radius or no matching key the label is unchanged. The two
	 * arrays must be parallel and equally long.
	 */
	private void validateListingSearch()
	{
		String[] values = getResources().getStringArray(R.array.distanceValue);
		String[] keys = getResources().getStringArray(R.array.distanceKey); 
		if (!StringUtil.isNullOrEmpty(hPO.getRadiusInKm()))
		{
			for(int i=0;i<keys.length;i++)
			{
				String distanceKey=keys[i];
				if (distanceKey.equalsIgnoreCase(hPO.getRadiusInKm()))
				{
					String distanceValue= values[i];
					
					if (distanceKey.equalsIgnoreCase("2"))
					{
						distanceValue = "Any";
						textViewDistanceType.setText(distanceValue);
					
					}
					else
					{
					textViewDistanceType.setText(distanceValue);
					}
				}
			}
					
		}
	
	}

	/**
	 * Fetches location suggestions as the keyword changes. Below three trimmed characters no
	 * request is made and clearSearchCriteriaData runs instead, so shortening the text undoes
	 * filters set by an earlier suggestion pick.
	 */
	private class SearchTextWatcher implements TextWatcher
	{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {			
			String text = s.toString().trim();
			
			if (text.length() >= 3){		
				
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("query", text);
				parameters.put("source", "listingSearch");
				
				// Each edit of three or more characters starts a new request to the
				// autolocation.suggestions path under the base URL, reading the entries field;
				// errors do not close the screen and no progress bar is shown.
				new SimpleRequestResponseTask ( 
						
						AdvancedSearchActivity.this, 
						PackageUtil.getBaseUrl(AdvancedSearchActivity.this) + "/common/autolocation.suggestions", 
						parameters, 
						"entries", 
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					
							@Override
							public void handleResponse(JSONObject json) throws Exception { 
							
								Type collectionType = new TypeToken<List<AddressResultPo>>(){}.getType();
					        	Gson gson = new Gson();
					        	List<AddressResultPo> addressResults = gson.fromJson(json.getString("entries"),collectionType);
					        	
								// An empty result keeps the previous suggestions and searchResult
								// untouched.
								if (!addressResults.isEmpty()){	
									searchResult.clear();									
									List<Object> list = new ArrayList<Object>();
									HashMap<String, List<AddressResultPo>> addressResultHashMap = new HashMap<>();
									
									for(AddressResultPo result : addressResults){// group the results by type for the headers
										if (!addressResultHashMap.containsKey(result.type)) {
											List<AddressResultPo> addresslist = new ArrayList<>();
											addresslist.add(result);
											addressResultHashMap.put(result.type, addresslist);
										}else {
											addressResultHashMap.get(result.type).add(result);
										}
									}
									
									// Fills two parallel lists: the adapter list gets each type
									// name followed by its entries, and searchResult gets a null
									// followed by the same entries. Example: two SCHOOL results
									// and one MRT result give five rows in each. Group order
									// follows HashMap iteration, not the server order.
									for (Map.Entry<String, List<AddressResultPo>> entry : addressResultHashMap.entrySet()) {
										list.add(entry.getKey());
										list.addAll(entry.getValue());
									    System.out.printf("Key : %s and Value: %s %n", entry.getKey(), entry.getValue());
									    searchResult.add(null);// null entry pads the position taken by the category header
									    searchResult.addAll(entry.getValue());
									}									
					        		
									// A fresh adapter replaces the old one on each non-empty
									// response.
									AutoCompleteAdapter adapter = new AutoCompleteAdapter(AdvancedSearchActivity.this, list);
									textViewKeyword.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}
							}
				}).setCloseWhenError(false).setShowProgressBar(false).execute();
			}else{
			
				clearSearchCriteriaData();
			}
		}
	}

	/**
	 * Clears the filters a suggestion pick can set; radiusInKm is left as it was.
	 */
	private void clearSearchCriteriaData(){
		
		hPO.setSelectedDistrictIds("");
		hPO.setSelectedHdbTownIds("");
		hPO.setSelectedAmenitiesIds("");
		hPO.setSearchText("");
		
	}

	/**
	 * Example of the size: the list holds "Any" plus one entry per year from 1960 through the
	 * current year, that is, current year minus 1958 entries.
	 */
	private void createBuiltYearArraysList()
	{
		
		builtYearFrom = new ArrayList<String>();
		
		int year = Calendar.getInstance().get(Calendar.YEAR);

		builtYearFrom.add("Any");
		for(int i=1960; i<=year; i++){
			builtYearFrom.add(String.valueOf(i));
		}
	}
	
	/**
	 * True when any comma-separated entry, after trim, contains containModel as a substring; null
	 * or empty input gives false. Because matching is by substring, a longer name that embeds the
	 * term also counts.
	 */
	private boolean searchModelContains(String modelString, String containModel) {
		boolean found =false;
		if (!StringUtil.isNullOrEmpty(modelString))
		{
			String [] modelNames =modelString.split(",");			
			for(String model:modelNames)
			{
				if (model.trim().contains(containModel))
				{
					found=true;
				break;	
				}
				
			}
			
			
		}
		return found;
	}
	/**
	 * Rebuilds hPO.models without WALK-UP APT and EXECUTIVE CONDOMINIUM and returns true whenever
	 * models was non-empty. Each kept entry is prefixed with a comma, so "A,WALK-UP APT,B" becomes
	 * ",A,B".
	 */
	private boolean removeStrangeModels()
	{
		boolean removed = false;
		if (!StringUtil.isNullOrEmpty(hPO.models)) {

			String[] modelNames = hPO.models.split(",");
			String newModels = "";
			String search = "WALK-UP APT";
			String executiveCondo = "EXECUTIVE CONDOMINIUM";
			for (String model : modelNames) {

				if (!model.trim().equalsIgnoreCase(search) && !model.equalsIgnoreCase(executiveCondo)) {
					newModels += "," + model;
				}

			}

			hPO.models = newModels;

			removed = true;

		}
		return removed;
	}
	
	/**
	 * Same rebuild for CLUSTER HOUSE: "A,CLUSTER HOUSE" becomes ",A". Returns true whenever models
	 * was non-empty.
	 */
	private boolean removeLandedModels()
	{
		boolean landedRemoved = false;
		if (!StringUtil.isNullOrEmpty(hPO.models)) {

			String[] modelNames = hPO.models.split(",");
			String newModels = "";
			String search = "CLUSTER HOUSE";
		
			for (String model : modelNames) {

				if (!model.trim().equalsIgnoreCase(search)) {
					newModels += "," + model;
				}

			}

			hPO.models = newModels;

			landedRemoved = true;

		}
		return landedRemoved;
	}
	/**
	 * Dispatches picker results by request code and ignores anything but RESULT_OK. Most branches
	 * store key or key1/key2 in hPO and show the matching display value, with Any when both ends
	 * of a range are Any.
	 */
	@Override	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

		Log.d("ON ACTIVITY RESULT", resultCode + "");

        // Property-type result: resets models and modelsNotRequired, splits the returned model
        // names into the EXECUTIVE CONDOMINIUM/WALK-UP APT group and the CLUSTER HOUSE group,
        // reconciles each with the codes, then updates the tenure, block, land size and model
        // rows.
        if (requestCode == REQUEST_CODE_SELECT_PROPERTY_TYPE && resultCode == RESULT_OK) {// condo, landed.
        	// The returned string replaces the previous codes outright.
        	hPO.setCdResearchSubTypes(data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES));
        	String selectedAllModels=data.getStringExtra("selectedModelTypes");
        	selectedModels=getModelsOfCondo(selectedAllModels);
        	selectedLandedModels=getModelsOfLanded(selectedAllModels);
        	hPO.models="";
        	textViewModel.setText("Any");//to reset the models each time 
        	hPO.modelsNotRequired="";
        	System.out.println("selected cdresearch subtypes "+hPO.getCdResearchSubTypes() +selectedlandMarkOption);


        		// Nothing picked at all: a default list is chosen by landmark option first, then
        		// FSBO_Only, then commercial mode. Example: option MRT in residential mode gets
        		// the full residential list; owner-only mode with DISTRICTS gets the DISTRICTS
        		// default, not the owner list.
        		if (hPO.getCdResearchSubTypes().length()==0&&StringUtil.isNullOrEmpty(selectedModels)&&StringUtil.isNullOrEmpty(selectedLandedModels))
        		{
        			if (selectedlandMarkOption.equals("DISTRICTS"))
        			{
        				if (hPO.getCdResearchSubTypes().isEmpty())
        				{
        					hPO.setCdResearchSubTypes("6,10,7,5,8");       					
        				}
        			}
        			else if (selectedlandMarkOption.equals("HDB"))
        			{
        				if (hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19"))
        				{
        					hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");       					
        				}
        				if(hPO.getCdResearchSubTypes().isEmpty() || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
        					hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");      
        					
        				}
        			}
        			else if (FSBO_Only)
        			{
        				hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");       					

        				
        			}
        			else if (showCommercial)
        			{
        				hPO.setCdResearchSubTypes("14,20,11,12,15,13");
         				
        			}
        			else
        			{
           					hPO.setCdResearchSubTypes("6,7,5,8,10,1,2,3,16,17,4,18,19");

        			}
        			
        		}
        		else
        		{
        			System.out.println("models "+hPO.models);	
        		// Condo-group models chosen. When both 6 and 7 are already among the codes, models
        		// is left without these names and modelsNotRequired stays empty.
        		if (!StringUtil.isNullOrEmpty(selectedModels))
        		{   			

        			if (!hPO.getCdResearchSubTypes().isEmpty() && selectedAllCondos())
        			{
	        					removeStrangeModels();
	        					hPO.modelsNotRequired="";
        			}
        			else
        			{
        				// No codes were returned: each chosen name is added to models, and 6,7 is
        				// added to the codes for each one.
        				if (hPO.getCdResearchSubTypes().isEmpty() )
        				{      	
        					String [] modelNames =selectedModels.split(",");
        					
        					for(int s=0;s<modelNames.length;s++)
        					{
        						String selectedModel=modelNames[s];
        					
        						if (selectedModel.equalsIgnoreCase("EXECUTIVE CONDOMINIUM"))
        						{
	        						if (StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes()))
	        						{
	        							hPO.setCdResearchSubTypes("6,7");
	        							
	        						}
	            					else
	            					{
	            						hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",6,7");		        						
	            					}
	        						if (StringUtil.isNullOrEmpty(hPO.models))
		                    		{
	        							hPO.models =selectedModel;		                    			
		                    		}
		        					else
		        					{
		        						
		        						hPO.models +=","+selectedModel;
		        					}        							
        							
        						}
        						else if (selectedModel.equalsIgnoreCase("WALK-UP APT"))
        						{
	                    			if (StringUtil.isNullOrEmpty(hPO.models))
		                    		{
	                    				hPO.models ="WALK-UP APT";		                    			
		                    		}
		        					else
		        					{		        						
		        						hPO.models +=",WALK-UP APT";
		        					}
	                    			
	                    			
	            					if (StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes()))
	            					{
	        						hPO.setCdResearchSubTypes("6,7");	
	        						
	            					}
	            					else
	            					{
	            						hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",6,7");		            						
	            					}
	            					
	            					
        							
        						}
        					}
					
        				}
        				else
        				{
        					// Other codes exist without both 6 and 7. With both names picked they
        					// join models, and 6,7 is appended only when neither code is present.
        					// With one name, the other goes to modelsNotRequired and any 6 or 7 is
        					// moved to the end. Example: codes "1,6" with WALK-UP APT give
        					// modelsNotRequired EXECUTIVE CONDOMINIUM and codes "1,6,7".
        					String [] modelNames =selectedModels.split(",");
        					if (modelNames.length==2)
        					{
        						if (!searchModelContains(hPO.models,"WALK-UP APT")&&!searchModelContains(hPO.models,"EXECUTIVE CONDOMINIUM"))
        						{
        							if (StringUtil.isNullOrEmpty(hPO.models))
            						{
            							hPO.models =("WALK-UP APT,EXECUTIVE CONDOMINIUM");
            							
            						}
                					else
                					{
                						
                						hPO.models +=",WALK-UP APT,EXECUTIVE CONDOMINIUM";	
                					}
        							
        						}
        						if (!containCondos())
        						{
                					if (StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes()))
                					{
                						hPO.setCdResearchSubTypes("6,7");
        							
                					}
                					else
                					{
                						hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",6,7");	        						
                					}
        							
        						}
        							
        					}
        					else
        					{
	        					String newCDResearchTypes="";
	        					String selectedModel=modelNames[0];
	            				// exclude the model that was not selected
	            				if (selectedModel.equalsIgnoreCase("EXECUTIVE CONDOMINIUM"))
	        					{
		            				
		                			hPO.modelsNotRequired =("WALK-UP APT");
	        					}
	        					else if (selectedModel.equalsIgnoreCase("WALK-UP APT"))
	        					{
		                			hPO.modelsNotRequired =("EXECUTIVE CONDOMINIUM");
	        					
	        					}
	            			
	            				String [] selectedTypes=hPO.getCdResearchSubTypes().split(",");
	            				for(int s=0;s<selectedTypes.length;s++)
	            				{
	            					if (!"6".equalsIgnoreCase(selectedTypes[s])&& !"7".equalsIgnoreCase(selectedTypes[s]) )
	            					{
	            						newCDResearchTypes+=selectedTypes[s]+",";	            						
	            					}            				
	            				   
	            				}
	            				
	           					newCDResearchTypes+="6,7";
	           					if (newCDResearchTypes.length()>0 && newCDResearchTypes.substring(newCDResearchTypes.length() -1, newCDResearchTypes.length()).equals(","))
	           					{
	           						hPO.setCdResearchSubTypes(newCDResearchTypes.substring(0, newCDResearchTypes.length() -1));	           					
	           					}
	           					else
	           					{
	           						hPO.setCdResearchSubTypes(newCDResearchTypes);
	           					}
	        					System.out.println("selected after "+newCDResearchTypes);
        					}
        							
        				}
        				
        				System.out.println("selected Types and models  "+hPO.getCdResearchSubTypes() +" : "+hPO.models );

        				
        			}
        				   			        			
        		}
        		// Cluster-house group, handled like the condo group with codes 5, 8 and 10: all
        		// three present leaves the name out of models; no codes adds the name and 5,8,10;
        		// otherwise the name is appended when missing and 5,8,10 added only if none of
        		// them is present.
        		if (!StringUtil.isNullOrEmpty(selectedLandedModels))
        		{   			

        			if (!hPO.getCdResearchSubTypes().isEmpty() && selectedAllLanded())
        			
        					{
        					
	        					removeLandedModels();
	        					
        
        					}
        			else
        			{
        				if (hPO.getCdResearchSubTypes().isEmpty() )
        				{        					
        					String [] modelNames =selectedLandedModels.split(",");
        					
        					for(int s=0;s<modelNames.length;s++)
        					{
        						String selectedModel=modelNames[s];
        					
        						if (selectedModel.equalsIgnoreCase("CLUSTER HOUSE"))
        						{
        							if (StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes()))
        							{
        								hPO.setCdResearchSubTypes("5,8,10");    								
        							}
            						else
            						{		        						
            							hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",5,8,10");									
            						}	        						
		    						if (StringUtil.isNullOrEmpty(hPO.models))
		                    		{
		    							hPO.models =selectedModel;		                    			
		                    		}
		        					else
		        					{
		        						
		        						hPO.models +=","+selectedModel;
		        					}        							
        							
        						}
        						
        					
        					}
					
        				}
        				
        				else
        				{
        					if (!searchModelContains(hPO.models, "CLUSTER HOUSE"))
        					{
        						if (StringUtil.isNullOrEmpty(hPO.models))
        						{
        							hPO.models +="CLUSTER HOUSE";
        							
        						}
            					else
            					{
            						
            						hPO.models +=",CLUSTER HOUSE";	
            					}
        						
            					if (!containLanded())
            					{
                					if (StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes()))
                					{
                						hPO.setCdResearchSubTypes("5,8,10");
        							
                					}
                					else
                					{
                						hPO.setCdResearchSubTypes(hPO.getCdResearchSubTypes()+",5,8,10");		        						
                					}            						
            					}		    					
		    					
        					}
        				}
        		 	 				
				  
        			}
        			
        			
             	       	  
        		}
        		else
        		{
        			// No cluster-house model picked: when any of 5, 8 or 10 is among the codes,
        			// CLUSTER HOUSE is added to modelsNotRequired.
        			if (selectedAllLanded()||containLanded())
        			{
        				if (StringUtil.isNullOrEmpty(hPO.modelsNotRequired))
    					{
        					hPO.modelsNotRequired ="CLUSTER HOUSE";
    						
    					}
    					else
    					{
    						
    						hPO.modelsNotRequired +=",CLUSTER HOUSE";	
    					}
    					
        			}
        	
        		}
        			
        		}

        // Read after the reconciliation; the raw array drives the count label here and later
        // selectLocation, and must be non-null for the length reads below.
        selectedPropertyTypeList=data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
        
        // Tenure is cleared and hidden when every code is in hdbPropertyList; an empty code string
        // also satisfies the predicate.
        if(onlyHDBPropertyTypes())
        {
        	hPO.setCdTenure("");
        	layoutTenure.setVisibility(View.GONE);
        }
        else
        {
        	layoutTenure.setVisibility(View.VISIBLE);
        }        

        // The block row appears when at least one code is in hdbPropertyList.
        if(checkHDBPropertyTypesContain())
        {
        	layoutBlockNo.setVisibility(View.VISIBLE);
        	
        }
        else
        {
        	layoutBlockNo.setVisibility(View.GONE);
        	
        }
        
        
        // Example: three picked types show "3 Selected"; an empty selection shows Any.
        textViewPropertyType.setText(selectedPropertyTypeList.length + " Selected");
        if(selectedPropertyTypeList.length == 0){
        	textViewPropertyType.setText("Any");			
        }
        
        // Land size row and the Build Size label appear only when every code is in
        // landedPropertyTypeList.
        if(onlyLandePropertyTypes())
        {
        	landSizeLayout.setVisibility(View.VISIBLE);
        	sizeOrBuildSize.setText("Build Size");
        	
        }
        else
        {
        	landSizeLayout.setVisibility(View.GONE);
        	sizeOrBuildSize.setText("Size");
        }

        System.out.println("hPO.models "+hPO.models);
        // The model row appears only when no models were chosen, some codes exist, and they all
        // fall inside the landed, HDB or condo set.
        if (StringUtil.isNullOrEmpty(hPO.models)&&(!StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())) && (onlyLandePropertyTypes() ||onlyHDBPropertyTypes()||onlyCondoPropertyTypes()))
        {	        
        	modelLayout.setVisibility(View.VISIBLE);

        	 
        }
        else
        {
        	modelLayout.setVisibility(View.GONE);	
        }
    
        
		}
		else if (requestCode == REQUEST_CODE_SELECT_TYPE_OF_AREA && resultCode == RESULT_OK) {
			textViewTypeOfArea.setText(data.getStringExtra("value"));
			hPO.setTypeOfArea(data.getStringExtra("key"));
		}
		else if (requestCode == REQUEST_CODE_SELECT_CONSTRUCTED_YEAR_RANGE && resultCode == RESULT_OK) {
			String key = data.getStringExtra("key");
			String value = data.getStringExtra("value");
			int year = Calendar.getInstance().get(Calendar.YEAR);
			
			Calendar c = Calendar.getInstance();   // this takes current date
		    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		    String formattedDate = df.format(c.getTime());
		    
		    System.out.println("key "+key);
			if (key.equals("0"))
			{
				hPO.setMaxProjectAge(formattedDate);
			}
			else if (key.equals("-1"))
			{
				hPO.setMinProjectAge(formattedDate);
			}
            if(value.equals("Any"))
            {
            	textViewConstructed.setText("Any");
            }
            else
            {
            	textViewConstructed.setText(value);
            }			
		}
		else if (requestCode == REQUEST_CODE_SELECT_PRICE_RANGE && resultCode == RESULT_OK) {
			// The same key1/key2 go to sale or rent bounds according to the radio, matching the
			// arrays selectAskingPriceRange offered for that mode.
			if(rbSale.isChecked()){
				hPO.setMinSalePrice(data.getStringExtra("key1"));
				hPO.setMaxSalePrice(data.getStringExtra("key2"));
				Log.d("ASKING PRICE", hPO.getMinSalePrice() + " " +  hPO.getMaxSalePrice());
			}else{
				hPO.setMinRentPrice(data.getStringExtra("key1"));
				hPO.setMaxRentPrice(data.getStringExtra("key2"));
				Log.d("ASKING PRICE", hPO.getMinRentPrice() + " " +  hPO.getMaxRentPrice());
			}
			
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewAskingPrice.setText("Any");
			}
			else
			{
				textViewAskingPrice.setText(value1 + " to " + value2);
			}		
		}
	
		else if (requestCode == REQUEST_CODE_SELECT_PSF_RANGE && resultCode == RESULT_OK) {
			// PSF bounds are stored for both sale and rent; the label collapses to Any only when
			// both ends are Any.
			hPO.setMinPSF(data.getStringExtra("key1"));
			hPO.setMaxPSF(data.getStringExtra("key2"));
			Log.d("PSF RANGE", hPO.getMinPSF() + " " + hPO.getMaxPSF());
	
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewPSF.setText("Any");
			}
			else
			{
				textViewPSF.setText(value1 + " to " + value2);
			}
		}		
		else if (requestCode == REQUEST_CODE_SELECT_RENTAL_TYPE && resultCode == RESULT_OK) {
			// A key of "true" reveals the room-rental-type row; any other key clears roomType and
			// hides it, so a stale room type is never sent.
			hPO.setIsRoomRental(data.getStringExtra("key"));
			Log.d("IS ROOM RENTAL", hPO.getIsRoomRental());			
			textViewRentalType.setText(data.getStringExtra("value"));
			
			if(hPO.getIsRoomRental().equals("true")){
				roomRentalTypeLayout.setVisibility(View.VISIBLE);
			}else{
				hPO.roomType="";
				roomRentalTypeLayout.setVisibility(View.GONE);
			}
		}	
		else if (requestCode == REQUEST_CODE_SELECT_LEASE_TERM && resultCode == RESULT_OK) {
			textViewLeaseTerm.setText(data.getStringExtra("value"));
		}
		
		else if (requestCode == REQUEST_CODE_SELECT_BEDROOM_TYPE && resultCode == RESULT_OK) {
			hPO.setMinBedrooms(data.getStringExtra("key1"));
			hPO.setMaxBedrooms(data.getStringExtra("key2"));
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			Log.d("BEDROOM TYPE", hPO.getMinBedrooms() + " " +  hPO.getMaxBedrooms());
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewBedrooms.setText("Any");
			}
			else
			{
				textViewBedrooms.setText(value1 + " to " + value2);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_SIZE_RANGE && resultCode == RESULT_OK) {
			// The size row writes built-size bounds, while the land-size branch below writes
			// separate land-size bounds.
			hPO.setMinBuiltSize(data.getStringExtra("key1"));
			hPO.setMaxBuiltSize(data.getStringExtra("key2"));
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewSize.setText("Any");
			}
			else
			{
				textViewSize.setText(value1 + " to " + value2);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_LAND_SIZE && resultCode == RESULT_OK) {
			hPO.setMinLandSize(data.getStringExtra("key1"));
			hPO.setMaxLandSize(data.getStringExtra("key2"));
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			Log.d("LAND SIZE RANGE", hPO.getMinBuiltSize() + " " +  hPO.getMaxBuiltSize());
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewLandSize.setText("Any");
			}
			else
			{
				textViewLandSize.setText(value1 + " to " + value2);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_TENURE && resultCode == RESULT_OK) {
			hPO.setCdTenure(data.getStringExtra("key"));
			Log.d("TENURE", hPO.getCdTenure());
			textViewTenure.setText(data.getStringExtra("value"));
		}
		else if (requestCode == REQUEST_CODE_SELECT_DISTANCE && resultCode == RESULT_OK) {
			// The picked key becomes radiusInKm directly; here key 2 shows its own display value
			// rather than the Any that validateListingSearch would show.
			hPO.setRadiusInKm(data.getStringExtra("key"));
			Log.d("DISTANCE", hPO.getDistance());
			textViewDistanceType.setText(data.getStringExtra("value"));
		}		
		else if (requestCode == REQUEST_CODE_SELECT_ACTIVE_SINCE && resultCode == RESULT_OK) {
			// The picked key is stored as maxDaysOnMarket.
			hPO.setMaxDaysOnMarket(data.getStringExtra("key"));
			Log.d("Max Days On market", hPO.getDistance());
			textViewActiveSince.setText(data.getStringExtra("value"));
		}
		else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE && resultCode == RESULT_OK) {
			hPO.setMinProjectAgeInYears(data.getStringExtra("key1"));
			hPO.setMaxProjectAgeInYears(data.getStringExtra("key2"));
			Log.d("AGE RANGE", hPO.getMinProjectAgeInYears() + " " +  hPO.getMaxProjectAgeInYears());
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			if(value1.equals("Any") && value2.equals("Any"))
			{
				textViewAge.setText("Any");
			}
			else
			{
				textViewAge.setText(value1 + " to " + value2);
			}
		}	

		else if (requestCode == REQUEST_CODE_SELECT_V360 && resultCode == RESULT_OK) {
			// The stored key decides the listing group: an empty key restores srxstp,tableLP and
			// any non-empty key narrows to srxstp.
			hPO.vt360Filter = data.getStringExtra("key");			
			String value = data.getStringExtra("value");
			if(StringUtil.isNullOrEmpty(hPO.vt360Filter)){
				hPO.setWantedListingGroups("srxstp,tableLP");
			}else{
				hPO.setWantedListingGroups("srxstp");				
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_FURNISHED && resultCode == RESULT_OK) {
			hPO.furnish = data.getStringExtra("key");			
			String value = data.getStringExtra("value");
			if(value.equals("Any")){
				textViewFurnished.setText("Any");
			}else{
				textViewFurnished.setText(value);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_FLOOR_LOCATION && resultCode == RESULT_OK) {
			// Floor, tenancy, condition and room-type results store the key and update the label
			// only when the display value is non-empty.
			hPO.floor = data.getStringExtra("key");			
			String value = data.getStringExtra("value");
			if(!StringUtil.isNullOrEmpty(value)){
				textViewFloorLocation.setText(value);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_TENANTED && resultCode == RESULT_OK) {
			hPO.isTenanted = data.getStringExtra("key");			
			String value = data.getStringExtra("value");
			if(!StringUtil.isNullOrEmpty(value)){
				textViewTenancyStatus.setText(value);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_CONDITION && resultCode == RESULT_OK) {
			hPO.condition = data.getStringExtra("key");			
			String value = data.getStringExtra("value");
			if(!StringUtil.isNullOrEmpty(value)){
				textViewCondition.setText(value);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_BUILD_YEAR && resultCode == RESULT_OK) {
			// Any on either wheel clears that bound; the label updates only when both display
			// values are non-empty. searchIt clears date-based project-age bounds when either
			// built-year bound is set.
			String key1 = data.getStringExtra("key1");
			String key2 = data.getStringExtra("key2");
			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			if(key1.equals("Any"))	
			{
				hPO.setBuiltYearMin("");
			}
			else
			{
				hPO.setBuiltYearMin(key1);			
			}
			if(key2.equals("Any"))	
			{
				hPO.setBuiltYearMax("");			
			}
			else
			{
				hPO.setBuiltYearMax(key2);				
			}
			if( (!StringUtil.isNullOrEmpty(value1))&&(!StringUtil.isNullOrEmpty(value2)))
			{
			textViewBuildYear.setText("from "+value1+" to "+value2);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_ROOM_RENTAL_TYPE && resultCode == RESULT_OK) {
			hPO.roomType = data.getStringExtra("key");			
			String value = data.getStringExtra("value");
			if(!StringUtil.isNullOrEmpty(value)){
				textViewRoomRentalType.setText(value);
			}
		}
		else if (requestCode == REQUEST_CODE_SELECT_MODEL && resultCode == RESULT_OK) {
			
			System.out.println("selected model "+data.getStringExtra("key"));
     
			// Model picks are appended to models with a comma instead of replacing it; the label
			// joins the picker's count value directly to "Selected".
			if (StringUtil.isNullOrEmpty(hPO.models))				
			{
				hPO.models = data.getStringExtra("key");		
				
			}
		else
		{
			hPO.models+= ","+data.getStringExtra("key");	
		}					
			
			
			String modelCounts = data.getStringExtra("value");			
			if( (!StringUtil.isNullOrEmpty(hPO.models)))
			{
			

			textViewModel.setText(modelCounts+"Selected");
			}
			else
			{
				
			textViewModel.setText("Any");
		}		
			
		}
		else if (requestCode == REQUEST_CODE_HDB_ELIGIBILITY && resultCode == RESULT_OK) {
			// Keys are stored even when a wheel reads Select, which only affects the label;
			// prepareToSearch clears both keys for rent searches.
			hPO.buyer_race=(data.getStringExtra("key1"));	
			hPO.buyer_citizenship=(data.getStringExtra("key2"));			

			String value1 = data.getStringExtra("value1");
			String value2 = data.getStringExtra("value2");
			if( (value1.equals("Select"))||(value2.equals("Select")))
			{
			textViewBuyerEgilibility.setText("Any");
			}
			else
			{
				textViewBuyerEgilibility.setText(value1+" -"+value2);
					
				
			}
		}		
		else if (requestCode == REQUEST_CODE_SELECT_LOCATION && resultCode == RESULT_OK) {
			// The location picker returns a whole criteria object that replaces hPO, so every
			// earlier choice survives only if that activity sends it back.
			hPO = (HomeSearchCriteriaPO) data.getSerializableExtra("searchCriteriaPO");
			textViewLocationTitle.setText(data.getStringExtra("resultText"));
		}
	}

	/**
	 * Keeps entries equal, ignoring case but not trimming, to WALK-UP APT or EXECUTIVE
	 * CONDOMINIUM, joined by commas without a leading one. Example: "A,WALK-UP APT,EXECUTIVE
	 * CONDOMINIUM" gives "WALK-UP APT,EXECUTIVE CONDOMINIUM"; null or empty gives an empty string.
	 */
	private String getModelsOfCondo(String allModels) {
		
    	String newModels = "";
    	if (StringUtil.isNullOrEmpty(allModels))
    	{
    		
    	}
    	else
    	{
		String [] modelNames =allModels.split(",");
  		String search = "WALK-UP APT";
		String executiveCondo = "EXECUTIVE CONDOMINIUM";
		for(String model:modelNames)
		{
			
		
			if ( (search.equalsIgnoreCase(model) ||executiveCondo.equalsIgnoreCase(model)))
			{
				if (StringUtil.isNullOrEmpty(newModels))
				{
					newModels = newModels + model;
					
				}
				else
				{
					newModels = newModels + "," + model;
				}
					
				
			}
			
			
		}  
    	}
return newModels;	
   }

	/**
	 * Keeps entries equal, ignoring case, to CLUSTER HOUSE. Example: "A,CLUSTER HOUSE" gives
	 * "CLUSTER HOUSE"; null or empty gives an empty string.
	 */
	private String getModelsOfLanded(String allModels) {
		
    	String newModels = "";
    	if (StringUtil.isNullOrEmpty(allModels))
    	{
    		
    	}
    	else
    	{
		String [] modelNames =allModels.split(",");		
		
		String clusterHouse = "CLUSTER HOUSE";
		for(String model:modelNames)
		{
			
			
			if (clusterHouse.equalsIgnoreCase(model) )
			{
				if (StringUtil.isNullOrEmpty(newModels))
				{
					newModels = newModels + model;
					
				}
				else
				{
					newModels = newModels + "," + model;
				}
					
				
			}
			
			
		}
    	}        
return newModels;
   }	

    /**
     * True when Double.parseDouble accepts the text, e.g. "12.5" or "1e3"; only
     * NumberFormatException is caught, so a null argument throws instead of returning false.
     */
    public static boolean isNumeric(String str)
    {
      try
      {
        double d = Double.parseDouble(str);
      }
      catch(NumberFormatException nfe)
      {
        return false;
      }
      return true;
    } 

	/**
	 * When none of the current codes is in landedPropertyTypeList, the display values are passed
	 * as keys too, so the stored typeOfArea is the display text; otherwise the key array is used.
	 * Empty tokens are skipped before parsing.
	 */
	public void selectTypeOfArea(View view) {
		
		String[] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) )
			{
				typeList.add(Integer.parseInt(s)); 
			}
			
		}
		typeList.retainAll(landedPropertyTypeList);		
		if(typeList.size() == 0){
			goToSinglePickerActivity(getResources().getStringArray(R.array.typeOfAreaValue),
					getResources().getStringArray(R.array.typeOfAreaValue), "Type of Area",  REQUEST_CODE_SELECT_TYPE_OF_AREA);
		}else{
			goToSinglePickerActivity(getResources().getStringArray(R.array.typeOfAreaKey),
					getResources().getStringArray(R.array.typeOfAreaValue), "Type of Area",  REQUEST_CODE_SELECT_TYPE_OF_AREA);
		}
	}
	
	/**
	 * Single picker over the parallel distanceKey and distanceValue arrays; the result becomes
	 * radiusInKm.
	 */
	public void selectDistanceType(View view) {
		String[] values = getResources().getStringArray(R.array.distanceValue);
		String[] keys = getResources().getStringArray(R.array.distanceKey);		

		goToSinglePickerActivity(keys, values, getResources().getString(R.string.distanceType), REQUEST_CODE_SELECT_DISTANCE);
	}
	
	public void selectActiveSince(View view) {
		String[] values = getResources().getStringArray(R.array.daysPostedValue);
		String[] keys = getResources().getStringArray(R.array.daysPostedKey);		
		
		goToSinglePickerActivity(keys, values, getResources().getString(R.string.activeSince), REQUEST_CODE_SELECT_ACTIVE_SINCE);
	}
	
	/**
	 * Sale and rent use different key arrays, and both wheels share the same list, so the returned
	 * key1 and key2 come from one array.
	 */
	public void selectAskingPriceRange(View view) {
		String[] values;
		String[] keys;
		if(rbSale.isChecked()){
			values = getResources().getStringArray(R.array.askingPriceValue);
			keys = getResources().getStringArray(R.array.askingPriceKey);
		}else{
			values = getResources().getStringArray(R.array.askingPriceRentValue);
			keys = getResources().getStringArray(R.array.askingPriceRentKey);
		}

		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.askingPrice), REQUEST_CODE_SELECT_PRICE_RANGE);
		
	}
	
	public void selectPSFRange(View view) {
		String[] values;
		String[] keys;		
		if(rbSale.isChecked()){
			values = getResources().getStringArray(R.array.psfValue);
			keys = getResources().getStringArray(R.array.psfKey);
		}
		else
		{
			values = getResources().getStringArray(R.array.psfRentValue);
			keys = getResources().getStringArray(R.array.psfRentKey);
		}
		
		
		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.psf), REQUEST_CODE_SELECT_PSF_RANGE);
		
		
	}
	
	/**
	 * The returned key selects which project-age date field onActivityResult sets.
	 */
	public void selectConstructedYear(View view) {
		String[] values = getResources().getStringArray(R.array.completion2Value);
		String[] keys = getResources().getStringArray(R.array.completion2Key);

		goToSinglePickerActivity(keys, values, "Constructed", REQUEST_CODE_SELECT_CONSTRUCTED_YEAR_RANGE);
	}	
	
	/**
	 * Commercial mode offers its own rental key set, matching the Sublet label set in setViews.
	 */
	public void selectRentalType(View view) {
	
		if(showCommercial)
		{
			goToSinglePickerActivity(getResources().getStringArray(R.array.commercialrentalTypeKey),
					getResources().getStringArray(R.array.commercialrentalTypeValue), getResources().getString(R.string.refine_roomType),
						REQUEST_CODE_SELECT_RENTAL_TYPE);
		}
		else
		{
			goToSinglePickerActivity(getResources().getStringArray(R.array.rentalTypeKey), 
						getResources().getStringArray(R.array.rentalTypeValue), getResources().getString(R.string.refine_roomType), 
								REQUEST_CODE_SELECT_RENTAL_TYPE);
		}
		
	}
	
	public void selectRoomRentalType(View view) {
		

			goToSinglePickerActivity(getResources().getStringArray(R.array.roomRentalTypeKey),
					getResources().getStringArray(R.array.roomRentalTypeValue), getResources().getString(R.string.room_rental_type),
						REQUEST_CODE_SELECT_ROOM_RENTAL_TYPE);
		
		
	}
	
	/**
	 * Passes index 11 as the selectedKey extra, where the other single-picker launches pass an
	 * empty string.
	 */
	public void selectLeaseTerm(View view) {
		
		goToSinglePickerActivity2(getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey),
				getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue), "Lease Term",
					REQUEST_CODE_SELECT_LEASE_TERM,11);
	}	

	/**
	 * The studio-inclusive arrays are used when no codes are set or when CommonUtil reports HDB or
	 * apartment/condo codes among them; otherwise the plain bedroom arrays are used.
	 */
	public void selectBedroomType(View view) {
		String cdResearchSubTypes = hPO.getCdResearchSubTypes();
		if (!StringUtil.isNullOrEmpty(cdResearchSubTypes)) {
			if (CommonUtil.containsHDB(cdResearchSubTypes) || CommonUtil.containsApartmentsAndCondo(cdResearchSubTypes)) { 
				String[] values = getResources().getStringArray(R.array.bedroomWithStudioValues);
				String[] keys = getResources().getStringArray(R.array.bedroomWithStudioKeys);
				goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.bedroom),
						REQUEST_CODE_SELECT_BEDROOM_TYPE);
			} else {
				
				String[] values = getResources().getStringArray(R.array.bedroomValue);
				String[] keys = getResources().getStringArray(R.array.bedroomKey);
				goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.bedroom),
	
						REQUEST_CODE_SELECT_BEDROOM_TYPE);
			}
		}
		else
		{
			String[] values = getResources().getStringArray(R.array.bedroomWithStudioValues);
			String[] keys = getResources().getStringArray(R.array.bedroomWithStudioKeys);
			goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.bedroom),
					REQUEST_CODE_SELECT_BEDROOM_TYPE);
		}

		
		
		
	}
	
	/**
	 * Commercial mode uses the commercial size arrays; residential mode reuses the land size
	 * arrays for built size.
	 */
	public void selectSizeRange(View view) {
		if(this.showCommercial)
		{
			String[] values = getResources().getStringArray(R.array.commercialSizeValue);
			String[] keys = getResources().getStringArray(R.array.commercialSqlMSizeKey);

			goToDoublePickerActivity(keys,keys, values,values, getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);
		}
		else
		{
			String[] values = getResources().getStringArray(R.array.landSizeValue);
			String[] keys = getResources().getStringArray(R.array.landSizeKey);

			goToDoublePickerActivity(keys,keys, values,values, getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);			
		}
	}
	
	public void selectLandSizeRange(View view) {
		String[] keys = getResources().getStringArray(R.array.landSizeKey); 
		String[] values = getResources().getStringArray(R.array.landSizeValue);

		
			goToDoublePickerActivity(keys,keys, values,values, "Land Size", REQUEST_CODE_SELECT_LAND_SIZE);		
		
	}
	
	/**
	 * Residential codes that are all landed, all condo or all private get the condo/landed tenure
	 * arrays; any mix including other codes gets the general list, as does commercial mode.
	 */
	public void selectTenure(View view) {
		if(showCommercial){
			String[] values = getResources().getStringArray(R.array.tenureListing2Value);
			String[] keys = getResources().getStringArray(R.array.tenureListing2Key);

			goToSinglePickerActivity(keys,values, getResources().getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);
		}else{			
			if(onlyLandePropertyTypes()||onlyCondoPropertyTypes())
			{
				String[] values = getResources().getStringArray(R.array.tenureListingForCondoAndLandedValue);
				String[] keys = getResources().getStringArray(R.array.tenureListingForCondoAndLandedKey);
				goToSinglePickerActivity(keys,values, getResources().getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);
			}
			else if (onlypPrivatePropertyTypes())
			{
				String[] values = getResources().getStringArray(R.array.tenureListingForCondoAndLandedValue);
				String[] keys = getResources().getStringArray(R.array.tenureListingForCondoAndLandedKey);
				goToSinglePickerActivity(keys,values, getResources().getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);		
				
			}
			else{
				
				String[] values = getResources().getStringArray(R.array.tenureListing2Value);
				String[] keys = getResources().getStringArray(R.array.tenureListing2Key);
				goToSinglePickerActivity(keys,values, getResources().getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);

	
			}
			
		}		
	}

	/**
	 * Row tap handler: it flips the box itself and then applies the same filter and group rule as
	 * the checkbox listener, since setChecked does not invoke an OnClickListener.
	 */
	public void selectV360(View view) {
		
		Boolean vt360Filter = chkV360.isChecked();
        chkV360.setChecked(!vt360Filter);                   
        hPO.vt360Filter = chkV360.isChecked()? "true" : "false";
        if (chkV360.isChecked())
    	{
    		hPO.setWantedListingGroups("srxstp");	        		
    	}
    	else
    	{
    		hPO.setWantedListingGroups("srxstp,tableLP");	                		
    	}
		
	}
	
	/**
	 * Same row-tap pattern for the classified box.
	 */
	public void selectClassified(View view) {
		
			Boolean vtClassifiedFilter = chkClassified.isChecked();
	        chkClassified.setChecked(!vtClassifiedFilter);                   
	        hPO.pcFilter = chkClassified.isChecked()? "true" : "false";
	        if (chkClassified.isChecked())
	    	{
	    		hPO.setWantedListingGroups("srxstp");	        		
	    	}
	    	else
	    	{
	    		hPO.setWantedListingGroups("srxstp,tableLP");	                		
	    	}
		
	}	
	
	/**
	 * Row handler for owner mode. It unchecks V360 and classified and stores pcFilter and vt360Filter, but leaves
	 * the boxes enabled.
	 */
	public void selectListingByOwner(View view) 
	
	{
			// Flips the owner box itself; setChecked does not run the checkbox's click listener,
			// so this handler applies its own subset of that logic.
			Boolean listingByOwnerFilter = chkListingsByOwner.isChecked();
			chkListingsByOwner.setChecked(!listingByOwnerFilter); 
	        if (chkListingsByOwner.isChecked())
	    	{
	        	 hPO.posterType = "owner";
		        	hPO.setWantedListingGroups("tableLP");
		        	chkClassified.setChecked(false);
		        	 chkV360.setChecked(false);
		        	 hPO.vt360Filter = chkV360.isChecked()? "true" : "false";
		        	 hPO.pcFilter = chkClassified.isChecked()? "true" : "false";   
		  
	    	}
			else
			{
				
			
				 hPO.posterType = "";
				hPO.setWantedListingGroups("srxstp,tableLP");
 		}
		
	}	
	
	public void selectTenancyStatus(View view) {
		String[] values = getResources().getStringArray(R.array.tenancy_Value);
		String[] keys = getResources().getStringArray(R.array.tenancy_key);

		goToSinglePickerActivity(keys,values, getResources().getString(R.string.tenancy), REQUEST_CODE_SELECT_TENANTED);
	}	

	public void selectXListingOnly(View view) 
	{
		
	}
	
	/**
	 * Two-wheel picker pairing ethnic and citizenship arrays with isMeasurement false; the result
	 * lands in buyer_race and buyer_citizenship.
	 */
	public void selectHDBBuyerEligibility(View view) 
	{
		String[] ethnicsKey = getResources().getStringArray(R.array.ethnickey);
		String[] ethnicValues = getResources().getStringArray(R.array.ethnic);
		String[] citizenKeys = getResources().getStringArray(R.array.citizenshipKeys);
		String[] citizenValues = getResources().getStringArray(R.array.citizenship);
		goToDoublePicker2Activity(ethnicsKey, citizenKeys, ethnicValues, citizenValues, "HDB Buyer Eligibility ", REQUEST_CODE_HDB_ELIGIBILITY, false);

	
	}
	
	public void selectFurnishing(View view) {
		String[] values = getResources().getStringArray(R.array.furnished_Value);
		String[] keys = getResources().getStringArray(R.array.furnished_key);

		goToSinglePickerActivity(keys,values, getResources().getString(R.string.furnished), REQUEST_CODE_SELECT_FURNISHED);
	}	

	public void selectFloorLocation(View view) {
		String[] values = getResources().getStringArray(R.array.floorLocation_Value);
		String[] keys = getResources().getStringArray(R.array.floorLocation_key);

		goToSinglePickerActivity(keys,values, getResources().getString(R.string.floorLocation), REQUEST_CODE_SELECT_FLOOR_LOCATION);
	}	
	
	/**
	 * The year list serves as keys and values for both wheels, so each returned key is a year
	 * string or Any.
	 */
	public void selectBuiltYear(View view) {
		
        String[] builtYearFromArray = new String[builtYearFrom.size()];
        builtYearFromArray = builtYearFrom.toArray(builtYearFromArray);
		
		goToDoublePickerActivity(builtYearFromArray,builtYearFromArray,builtYearFromArray, builtYearFromArray, getResources().getString(R.string.built_year), REQUEST_CODE_SELECT_BUILD_YEAR);
	}	

	public void selectCondition(View view) {
		String[] values = getResources().getStringArray(R.array.commercial_only_condition_value);
		String[] keys = getResources().getStringArray(R.array.commercial_only_condition_key);

		goToSinglePickerActivity(keys,values, getResources().getString(R.string.furnished), REQUEST_CODE_SELECT_CONDITION);
	}
	
	public void selectAgeRange(View view) {
		String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		String[] keys = getResources().getStringArray(R.array.propertyAgeKey);
		
		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.srxCirclesPostEditListing_age), REQUEST_CODE_SELECT_AGE_RANGE);
	}
	
	/**
	 * Sends the current codes and already chosen models; the returned key is appended to models in
	 * onActivityResult.
	 */
	public void goToModelType(View view) {
		
		
		Intent i = new Intent(this, ModelActivity.class);
		i.putExtra("cdResearchSubTypes", hPO.getCdResearchSubTypes());
		i.putExtra("selected",hPO.models);
		
		
		startActivityForResult(i, REQUEST_CODE_SELECT_MODEL);
	}
	
	/**
	 * showHDB is true only when some types are selected and all of them are in
	 * hdbPropertyTypeList; an empty selection gives false. Every selected entry must parse as an
	 * integer.
	 */
	public void selectLocation(View view){
		
		Intent i = new Intent(this, SelectLocationActivity.class);
		boolean showHDB = false;
		if(selectedPropertyTypeList.length != 0){
			List<Integer> selected = new ArrayList<Integer>();
			for (int j = 0; j < selectedPropertyTypeList.length; j++) {
				selected.add(Integer.parseInt(selectedPropertyTypeList[j]));
			}
			
			for(int j=0; j<selected.size();j++)
				{
					Log.d("SELECTED",  String.valueOf(selected.get(j)));
				}
			
			if (hdbPropertyTypeList.containsAll(selected)) {
				
				showHDB = true;
			}	
		}
		i.putExtra("searchCriteriaPO", hPO);
		i.putExtra("showHDB", showHDB);
		startActivityForResult(i, REQUEST_CODE_SELECT_LOCATION);
		
	}
	
	/**
	 * Shared launcher for single pickers: keys and values are parallel arrays, no entry is
	 * preselected, and the result comes back under the given request code.
	 */
	private void goToSinglePickerActivity(String[] keys, String[] values, String title, int requestCode) {
		Intent i = new Intent(this, SinglePickerActivity.class);
		i.putExtra("pickerKey", keys);
		i.putExtra("pickerValue", values);
		i.putExtra("title", title);
		i.putExtra("selectedKey", "");
		startActivityForResult(i, requestCode);
	}
	
	/**
	 * Like goToSinglePickerActivity but sends a preselected index, as text, in selectedKey.
	 */
	private void goToSinglePickerActivity2(String[] keys, String[] values,String title, int requestCode, int selectedIndex) {
		Intent i = new Intent(this, SinglePickerActivity.class);
		i.putExtra("pickerKey", keys);
		i.putExtra("pickerValue", values);
		i.putExtra("selectedKey", selectedIndex +"");
		i.putExtra("title", title);
		startActivityForResult(i, requestCode);
	}

	/**
	 * Shared launcher for range pickers: each wheel gets its own key and value arrays, and the
	 * result returns key1/key2 and value1/value2.
	 */
	private void goToDoublePickerActivity(String[] key1, String[] key2, String[] value1, String[] value2, String title, int requestCode) {
		Intent i = new Intent(this, DoublePickerActivity.class);
		i.putExtra("picker1Key", key1);
		i.putExtra("picker2Key", key2);
		i.putExtra("picker1Value", value1);
		i.putExtra("picker2Value", value2);
		i.putExtra("title", title);
		
		startActivityForResult(i, requestCode);
	}
	
	/**
	 * Same as goToDoublePickerActivity plus the isMeasurement flag.
	 */
	private void goToDoublePicker2Activity(String[] key1, String[] key2, String[] value1, String[] value2, String title, int requestCode, boolean isMeasurement) {
		Intent i = new Intent(this, DoublePickerActivity.class);
		i.putExtra("picker1Key", key1);
		i.putExtra("picker2Key", key2);
		i.putExtra("picker1Value", value1);
		i.putExtra("picker2Value", value2);
		i.putExtra("title", title);
		i.putExtra("isMeasurement", isMeasurement);
		
		startActivityForResult(i, requestCode);
	}
	
	/**
	 * Completes the search criteria and opens the search results.
	 */
	protected void prepareToSearch(){
		
		// The keyword comes from hPO's searchText, which a suggestion pick or the incoming
		// criteria set; text typed into the box without picking a suggestion is not read here.
		String keyword = hPO.getSearchText();
		
		// A single block bound is mirrored to the other. Example: min 12 with max empty sends 12
		// to 12; both empty stay empty.
		if (StringUtil.isNullOrEmpty(hPO.minBlk))
		{
			
			hPO.minBlk=hPO.maxBlk;
		}
		if (StringUtil.isNullOrEmpty(hPO.maxBlk))
		{
			hPO.maxBlk =hPO.minBlk;
			
		}
		
		// Eligibility keys apply only to sale searches, so rent searches drop them.
		if(hPO.getIsSale().equals("false"))			
		{
			hPO.buyer_race ="";
			hPO.buyer_citizenship ="";
		}
		// A non-empty keyword makes a keyword search; otherwise a feature search runs with the
		// form filters alone.
		if (keyword != null && !keyword.isEmpty()) // search keyword
		{
			hPO.setSearchType("keyword");
			hPO.setSearchText(keyword);
			searchIt();
			
		} else // no search keyword-advanced search
		{
			hPO.setSearchType("feature");
			searchIt();
		}
		
	}
	
	/**
	 * Swaps in a fresh hPO, so the checkbox and block listeners then write into the new object. If
	 * rbSale was unchecked, setChecked(true) runs the sale listener against the new hPO and sets
	 * isSale true. Default codes then follow the mode, and owner-only mode overrides them with its
	 * own list, an empty isSale and the tableLP group.
	 */
	protected void resetSearchCriteria(){
		hPO = new HomeSearchCriteriaPO();
		selectedPropertyTypeList =  new String[0];
		textViewPropertyType.setText("Any");
		textViewDistanceType.setText("Any");
		textViewConstructed.setText("Any");
		textViewTypeOfArea.setText("Any");
		textViewAskingPrice.setText("Any");
		textViewPSF.setText("Any");
		textViewRentalType.setText("Any");
		textViewBedrooms.setText("Any");
		textViewSize.setText("Any");
		textViewLandSize.setText("Any");
		landSizeLayout.setVisibility(View.GONE);
		sizeOrBuildSize.setText("Size");
		textViewTenure.setText("Any");
		textViewAge.setText("Any");
		textViewActiveSince.setText("Any");
		rbSale.setChecked(true);
		textViewKeyword.setText("");
		layoutTenure.setVisibility(View.VISIBLE);
		
		if(editTextMaxBlock!=null)
			editTextMaxBlock.setText("");
		editTextMaxBlock.clearFocus();
		if(editTextMinBlock!=null)
		{
		editTextMinBlock.setText("");
		editTextMinBlock.clearFocus();
		}


		chkV360.setChecked(false);
		chkListingsByOwner.setChecked(false);
		chkClassified.setChecked(false);
		chkXListingOnly.setChecked(false);
		chkClassified.setEnabled(true);
		chkV360.setEnabled(true);
		chkXListingOnly.setEnabled(true);
		
		textViewTenancyStatus.setText("Any");
		textViewFloorLocation.setText("Any");
		textViewFurnished.setText("Any");		
		textViewBuildYear.setText("Any");
		textViewCondition.setText("Any");
		textViewRoomRentalType.setText("Any");
		textViewModel.setText("Any");
		textViewBuyerEgilibility.setText("Any");
		if (showCommercial)
		{
			hPO.setCdResearchSubTypes("14,20,11,12,15,13");	
		}
		else
		{
			hPO.setCdResearchSubTypes("6,7,5,8,10,1,2,3,16,17,4,18,19");	 
		}		
		

		if (FSBO_Only)
		{
			 hPO.posterType = "owner";
			hPO.setIsSale("");
			hPO.setWantedListingGroups("tableLP");
			hPO.setCdResearchSubTypes("6,7,5,8,10,16,17,1,2,3,4,18,19,11,12,13,14,15,20");
		}
		modelLayout.setVisibility(View.GONE);
		
	}                
	
	/**
	 * Fills default codes before launching the results: commercial mode replaces an empty or full
	 * residential list with the commercial list; residential DISTRICTS fills an empty list, and
	 * HDB narrows the full residential list or fills an empty one. Owner-only mode forces owner
	 * and tableLP again here.
	 */
	protected void searchIt(){
				
		Intent i = new Intent(this, SearchListingsResultProjectListingsActivity.class );			
		if(showCommercial && ( hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19") || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())) )
		{
			hPO.setCdResearchSubTypes("11,12,13,14,15,20");	
		}
		else if(!showCommercial){
			if(selectedlandMarkOption.equals("DISTRICTS")){
				if (hPO.getCdResearchSubTypes().isEmpty()) {
					hPO.setCdResearchSubTypes("6,10,7,5,8");
				}	
			}else if(selectedlandMarkOption.equals("HDB")){
				if (hPO.getCdResearchSubTypes().equals("6,7,5,8,10,1,2,3,16,17,4,18,19")) {
					hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");
				}
				
				if(hPO.getCdResearchSubTypes().isEmpty() || StringUtil.isNullOrEmpty(hPO.getCdResearchSubTypes())){
					hPO.setCdResearchSubTypes("16,17,1,2,3,4,18,19");
					
				}
			}					
		}
		if (FSBO_Only)
		{
			 hPO.posterType = "owner";
			hPO.setWantedListingGroups("tableLP");
		}
		System.out.println(" landMarkOptions"+selectedlandMarkOption);
		// KEYWORD with non-empty box text orders by distance; every other option orders by
		// datePostedDesc, and a null option leaves the order as it was.
		if (selectedlandMarkOption != null) {
		        // want to influence the default order of results within the activity
				if(selectedlandMarkOption.equals("DISTRICTS") ||
				   selectedlandMarkOption.equals("HDB"))				
                {
					hPO.setOrderCriteria("datePostedDesc");

					
                }else if (selectedlandMarkOption.equalsIgnoreCase("KEYWORD")&&(!StringUtil.isNullOrEmpty(textViewKeyword.getText().toString())))
                {
					hPO.setOrderCriteria("distance");                	
                }else{
				hPO.setOrderCriteria("datePostedDesc");
				}
		    }
		// A built-year bound takes precedence, so the date-based project-age bounds and the
		// minimum age in years are cleared.
		if((StringUtil.isNullOrEmpty(hPO.getBuiltYearMin())==false)||(StringUtil.isNullOrEmpty(hPO.getBuiltYearMax())==false))
		{
			hPO.setMaxProjectAge("");
			hPO.setMinProjectAge("");
			hPO.setMinProjectAgeInYears("");
		}		   						
		System.out.println("Loading\u00a0activity models "+hPO.models);
		System.out.println("Loading\u00a0activity cdResearchSubTypes "+hPO.getCdResearchSubTypes());
		// The criteria go to the results activity with both mode flags, and Show_Search false.
		i.putExtra("SearchCriteria", hPO);
		i.putExtra("showCommercial", this.showCommercial);
		i.putExtra("FSBO_Only", this.FSBO_Only);
		i.putExtra("Show_Search", false);	
		startActivity(i);


	}	
	/**
	 * Splits on commas and drops empty pieces, so a leading comma such as the one
	 * removeStrangeModels produces yields no empty entry. Example: ",A,,B" gives [A, B].
	 */
	private ArrayList<String> selectedALLStrangeModels(String selectedModels) {
		String [] modelNames =selectedModels.split(",");
		ArrayList<String> selectedNewModels = new ArrayList<String>();
		
		for(String s : modelNames) { 
			if(!StringUtil.isNullOrEmpty(s) )
			{
				selectedNewModels.add(s); 
			}
			
		}	
		
		return selectedNewModels;
	}
	/**
	 * Counts tokens equal to 6 or 7 and returns true only at exactly two. Duplicates count: "6,7"
	 * gives true, "6,7,6,7" gives four and returns false.
	 */
	private boolean selectedAllCondos()
	{
		
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) && ("7".equalsIgnoreCase(s)||"6".equalsIgnoreCase(s)))
			{
				typeList.add(Integer.parseInt(s)); 
			}
			
		}	
			
		if (typeList.size()==2)
		{
			found= true;
			
		}
			
		
		return found;
		
	}
	
	/**
	 * Counts tokens equal to 5, 8 or 10 and returns true only at exactly three. Example:
	 * "5,8,10,1" gives true, "5,8" gives false.
	 */
	private boolean selectedAllLanded()
	{
		
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) && ("5".equalsIgnoreCase(s)||"8".equalsIgnoreCase(s)||"10".equalsIgnoreCase(s)))
			{
				typeList.add(Integer.parseInt(s)); 
			}
			
		}	
			
		if (typeList.size()==3)
		{
			found= true;
			
		}
			
		
		return found;
		
	}
	
	/**
	 * True as soon as any token equals 5, 8 or 10.
	 */
	private boolean containLanded()
	{
		
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) && ("5".equalsIgnoreCase(s)||"8".equalsIgnoreCase(s)||"10".equalsIgnoreCase(s)))
			{
				found=true;
				break;
			}
			
		}					
		
		return found;
		
	}
	
	/**
	 * True as soon as any token equals 6 or 7.
	 */
	private boolean containCondos()
	{
		
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) && ("6".equalsIgnoreCase(s)||"7".equalsIgnoreCase(s)))
			{
				found=true;
				break;
			}
			
		}					
		
		return found;
		
	}
	/**
	 * Uses retainAll's return value, which is false when nothing was removed, so the result is
	 * true when every code is in landedPropertyTypeList. Example: "5,8" gives true, "5,1" gives
	 * false; an empty code string gives true. Empty tokens are skipped before parsing.
	 */
	private boolean onlyLandePropertyTypes()
	{

		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) )
			{
				typeList.add(Integer.parseInt(s)); 
			}
			
		}		
		
		
		if(!typeList.retainAll(landedPropertyTypeList))
		{
			found=true;
		}
			
		return found;
		
	}	
	
	/**
	 * Same retainAll test against hdbPropertyList. Example: "16,1" gives true, "16,6" gives false;
	 * an empty code string gives true.
	 */
	private boolean onlyHDBPropertyTypes()
	{
		
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) )
			{
				typeList.add(Integer.parseInt(s)); 
			}
			
		}		
		if(!typeList.retainAll(hdbPropertyList))
		{
			found=true;
		}
			
		
		
		return found;
		
	}
	/**
	 * True as soon as any non-empty token is in hdbPropertyList; the local list it builds does not
	 * affect the result.
	 */
	private boolean checkHDBPropertyTypesContain()
	{
		
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			if(!StringUtil.isNullOrEmpty(s) )
			{
				typeList.add(Integer.parseInt(s)); 
			}
			if(!StringUtil.isNullOrEmpty(s)&&hdbPropertyList.contains(Integer.parseInt(s)))
			{
				found=true;
				break;
			}
			
		}		
		
		
		return found;
		
	}
	
	/**
	 * Same retainAll test against condoPropertyTypeList, but every token is parsed without
	 * skipping empty ones, so the code string must hold only integers.
	 */
	private boolean onlyCondoPropertyTypes()
	{
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			
				typeList.add(Integer.parseInt(s)); 
			
			
		}		
		
		
		if(!typeList.retainAll(condoPropertyTypeList))
		{
			found=true;
		}
			
		return found;
		
	}
	/**
	 * Same retainAll test against privateResidentialPropertyTypeList; every token must parse as an
	 * integer. Example: "6,5" gives true, "6,1" gives false.
	 */
	private boolean onlypPrivatePropertyTypes()
	{
		boolean found=false;
		
		String [] types= hPO.getCdResearchSubTypes().split(",");		
		ArrayList<Integer> typeList = new ArrayList<Integer>();
		for(String s : types) { 
			
				typeList.add(Integer.parseInt(s)); 
			
			
		}		
		
			
		if(!typeList.retainAll(privateResidentialPropertyTypeList))
		{
			found=true;
		}
			
		return found;
	}
}

/*
 * Collects advanced search criteria for residential or commercial transaction searches and then
 * opens the results screen. Each picker row starts a single, double or property-type picker with
 * startActivityForResult. onActivityResult routes the returned key into the shared
 * SearchCriteriaPO hPO and the returned label into the matching TextView. A search needs a trimmed
 * keyword of at least two characters. When no postal code is known, the keyword first goes to a
 * location lookup, whose result supplies postalCode before searchIt starts the results activity.
 * Editing the keyword clears postalCode, and reset rebuilds hPO with only the default radius.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.LocationResultPO2;
import sg.eldaza.mobile.domain.SearchCriteriaPO;
import sg.eldaza.mobile.tasks.AutoCompleteLocationAsyncTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Criteria live in hPO between picker round trips, and the on-screen labels are kept in step with
 * it by hand in onActivityResult and resetSearchCriteria.
 */
public class AdvancedSearchTransactionActivity extends BaseActivity {

	/**
	 * Extra names shared with the property-type picker. The first carries the type IDs used for
	 * the search as one string; the second carries the array of selected entries, which is sent
	 * out and read back.
	 */
	private static final String PARAM_SEARCH_PROPERTY_TYPES = "searchPropertyTypes";
	private static final String PARAM_SELECTED_PROPERTY_TYPE = "selectedPropertyType";
	/**
	 * Request codes tell onActivityResult which picker answered. Each must stay distinct, because
	 * the branches match on requestCode and RESULT_OK alone.
	 */
	private static final int REQUEST_CODE_SELECT_PROPERTY_TYPE = 2;
	private static final int REQUEST_CODE_SELECT_MIN_SIZE = 6;
	private static final int REQUEST_CODE_SELECT_MAX_SIZE = 7;
	private static final int REQUEST_CODE_SELECT_COMPLETION = 9;
	private static final int REQUEST_CODE_SELECT_TENURE = 8;
	private static final int REQUEST_CODE_SELECT_SEARCH_RADIUS = 5;
	private static final int REQUEST_CODE_SELECT_TYPE_OF_AREA = 3;
	private static final int REQUEST_CODE_SELECT_MIN_AGE = 10;
	private static final int REQUEST_CODE_SELECT_MAX_AGE = 11;
	private static final int REQUEST_CODE_SELECT_AGE_RANGE = 13;
	private static final int REQUEST_CODE_SELECT_SIZE_RANGE = 14;
	private static final int REQUEST_CODE_SELECT_LAND_SIZE= 12;
	/**
	 * Criteria built up by the picker results and sent whole to the results screen.
	 * resetSearchCriteria replaces this object, so no other reference to it should be kept.
	 */
	private SearchCriteriaPO hPO = new SearchCriteriaPO();
	private String keyword = "";
	/**
	 * Postal code of the chosen location. When empty, prepareToSearch runs a location lookup
	 * before searching. Every keyword edit clears it.
	 */
	private String postalCode = "";

	TextView textViewPropertyType, textViewTypeOfArea, textViewLandSize, textViewTenure,
	textViewCompletion, textViewSearchRadius, textViewSize, textViewAgeRange, textViewMinAge, textViewMaxAge,
	sizeOrBuildSize, textViewMinSize, textViewMaxSize;

	LinearLayout landSizeLayout, layout_ageRange, rentalTypeLayout;
	Button reset, search;
	AutoCompleteTextView textViewKeyword;
	RadioButton rbSale;

	TitleBar2 titlebar2;

	/**
	 * Entries chosen in the property-type picker, passed back to it on the next open; an empty
	 * array is shown as Any.
	 */
	String[] selectedPropertyTypeList = {};
	
	List<Integer> hdbPropertyTypeList = Arrays.asList(13,132,133,134,135,136,137,138,139);
	List<Integer> landedPropertyTypeList = Arrays.asList(5,8,10);

	/**
	 * Read from the launching intent. It switches the property picker between commercial types and
	 * HDB plus district types, and it picks the projectType sent by searchIt.
	 */
	private boolean showCommercial;
	
	public void goToSelectPropertyType(View v) {
		// The subscription type HRH always gets HDB on and district and commercial off, whatever
		// showCommercial says. Any other or missing subscription lets showCommercial choose.
		String subscription = UserDao.getSubscriptionType(this);
		Intent i = new Intent(this, RefineSearchSelectPropertyActivity.class);
		
		if(!StringUtil.isNullOrEmpty(subscription) && subscription.equals("HRH")) {
			i.putExtra("displayHDB", true);
			i.putExtra("displayDistrict", false);
			i.putExtra("displayCommercial", false); 
			i.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
			startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);
		}
		else {
			i.putExtra("displayHDB", !showCommercial);
			i.putExtra("displayDistrict", !showCommercial);
			i.putExtra("displayCommercial", showCommercial); 
			i.putExtra(PARAM_SELECTED_PROPERTY_TYPE, selectedPropertyTypeList);
			startActivityForResult(i, REQUEST_CODE_SELECT_PROPERTY_TYPE);
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.advanced_search_transaction_layout;
	}

	@Override
	void getParametersFromIntent() {
		// getExtras must not be null here. Missing keys give false for showCommercial and null for
		// the two strings.
		showCommercial = getIntent().getExtras().getBoolean("showCommercial", false);
		keyword = getIntent().getExtras().getString("keywordText");
		postalCode = getIntent().getExtras().getString("postalCode");
	}

	@Override
	void setViews() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		textViewSearchRadius = (TextView) findViewById(R.id.textview_search_Radius);
		textViewPropertyType = (TextView) findViewById(R.id.textview_property_type);
		textViewTypeOfArea = (TextView) findViewById(R.id.textview_type_of_area);
		textViewLandSize = (TextView) findViewById(R.id.textview_land_size_range);
		textViewTenure = (TextView) findViewById(R.id.textview_tenure);
		textViewCompletion = (TextView) findViewById(R.id.textview_completion);
		textViewSize = (TextView) findViewById(R.id.textview_size_range);
		textViewAgeRange = (TextView) findViewById(R.id.textview_age_range); 
		textViewMinSize = (TextView) findViewById(R.id.textView_minSizeValue);
		textViewMaxSize = (TextView) findViewById(R.id.textView_maxSizeValue);
		textViewMinAge = (TextView) findViewById(R.id.textView_minAgeValue);
		textViewMaxAge = (TextView) findViewById(R.id.textView_maxAgeValue);
		sizeOrBuildSize = (TextView)findViewById(R.id.sizeOrBuildSize);
		landSizeLayout = (LinearLayout) findViewById(R.id.land_size_layout);
		layout_ageRange = (LinearLayout) findViewById(R.id.layout_ageRange); 
		reset = (Button) findViewById(R.id.button_reset_search_criteria);
		search = (Button) findViewById(R.id.button_advanced_search);
		textViewKeyword = (AutoCompleteTextView) findViewById(R.id.textview_advanced_search_keyword);
		// The keyword is set before the TextWatcher below is attached, so this setText does not
		// clear the postal code taken from the intent; moving it after the listener would clear
		// postalCode.
		textViewKeyword.setText(keyword);

		reset.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				resetSearchCriteria();
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				prepareToSearch();
			}
		});
		// Starts with no entries. AutoCompleteLocationAsyncTask is given this adapter together
		// with the field.
		final ArrayAdapter adapter = new ArrayAdapter(this,
				R.layout.autocomplete_result_row_small_font,
				R.id.textView_row, new String[] {});
		textViewKeyword.setAdapter(adapter);
		textViewKeyword.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// Any edit drops the previously resolved location, so the next search goes through
				// gotLocation again.
				postalCode = "";
				String keyword = textViewKeyword.getText().toString();
				// Suggestions are fetched only from four trimmed characters on: "abc" starts no
				// task, while "ab c" trims to four characters and starts one. Every qualifying
				// keystroke starts a new task.
				if (keyword.trim().length() >= 4) {
					new AutoCompleteLocationAsyncTask(
							AdvancedSearchTransactionActivity.this,
							textViewKeyword, adapter).execute();
				}
			}

		});

		// Tapping the right-hand drawable of the keyword field starts the search
		textViewKeyword.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Index 2 of getCompoundDrawables is the right-hand drawable. A release whose
					// x lies within that drawable's width of the field's right edge counts as a
					// tap on it.
					if (event.getRawX() >= (textViewKeyword.getRight() - textViewKeyword
							.getCompoundDrawables()[2].getBounds().width())) {

						prepareToSearch();
					}
				}
				// Returning false leaves the event to the field, so normal editing and focus
				// handling still happen.
				return false;
			}
		});

		this.titlebar2 = (TitleBar2) findViewById(R.id.titlebar2);
		titlebar2.setTitle("Advanced Search");

		String[] searchRadiusValues = getResources().getStringArray(
				R.array.radiusDistanceValue);
		String[] searchRadiusKeys = getResources().getStringArray(
				R.array.radiusDistanceKey);

		// The radius key and value arrays are parallel, so index 0 gives both the default label
		// shown and the key stored in hPO.
		textViewSearchRadius.setText(searchRadiusValues[0]);

		hPO.setRadius(searchRadiusKeys[0]);

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ON ACTIVITY RESULT", "" + resultCode);
		
		// A result with any other resultCode, such as a cancelled picker, matches no branch and
		// changes nothing.
		if (requestCode == REQUEST_CODE_SELECT_PROPERTY_TYPE
				&& resultCode == RESULT_OK) {
			
			
			hPO.setPropertyType(data.getStringExtra(PARAM_SEARCH_PROPERTY_TYPES));
			
			// An empty selection is replaced by a fixed list of type IDs instead of being left
			// empty, so the search still sends property types.
			if(hPO.getPropertyType().length() == 0)
				hPO.setPropertyType("6,7,5,8,10,1,2,3,16,17,4,18,19");
			
			
			Log.d("SELECTED PROPERTY TYPE IDS", hPO.getPropertyType());
			selectedPropertyTypeList = data.getStringArrayExtra(PARAM_SELECTED_PROPERTY_TYPE);
			// The label shows the count, so three entries read "3 Selected"; zero entries are
			// shown as Any instead.
			textViewPropertyType.setText(selectedPropertyTypeList.length + " Selected");

			if(selectedPropertyTypeList.length == 0)
				textViewPropertyType.setText("Any");
		} else if (requestCode == REQUEST_CODE_SELECT_SEARCH_RADIUS
				&& resultCode == RESULT_OK) {
			// Single pickers return the display label as "value" and the criteria code as "key".
			this.textViewSearchRadius.setText(data.getStringExtra("value"));
			this.hPO.setRadius(data.getStringExtra("key"));
		} else if (requestCode == REQUEST_CODE_SELECT_TYPE_OF_AREA
				&& resultCode == RESULT_OK) {

			this.textViewTypeOfArea.setText(data.getStringExtra("value"));
			this.hPO.setTypeOfArea(data.getStringExtra("key"));
		}

		else if (requestCode == REQUEST_CODE_SELECT_MIN_SIZE
				&& resultCode == RESULT_OK) {

			// The min size picker, the max size picker and the size range picker all write the
			// same hPO size fields, so whichever answered last wins.
			this.hPO.setMinSize(data.getStringExtra("key"));
			String label = data.getStringExtra("value"); 
			if(label.equals("Any"))
				this.textViewMinSize.setText("Any");
			else
				this.textViewMinSize.setText(label);
		}

		else if (requestCode == REQUEST_CODE_SELECT_MAX_SIZE
				&& resultCode == RESULT_OK) {

			this.hPO.setMaxSize(data.getStringExtra("key"));
			String label = data.getStringExtra("value");
			Log.d("BUILT SIZE RANGE", hPO.getMaxSize());
			if(label.equals("Any"))
				this.textViewMaxSize.setText("Any");
			else
				this.textViewMaxSize.setText(label);
		}
		
		else if( requestCode == REQUEST_CODE_SELECT_SIZE_RANGE 
				&& resultCode == RESULT_OK)
		{

			// Double pickers return key1 and value1 for the lower bound, and key2 and value2 for
			// the upper bound.
			this.hPO.setMinSize(data.getStringExtra("key1"));
			this.hPO.setMaxSize(data.getStringExtra("key2"));
			String min = data.getStringExtra("value1");
			String max = data.getStringExtra("value2");
			
			Log.d("BUILT SIZE RANGE", hPO.getMinSize() + " " + hPO.getMaxSize());
			
			// The label reads Any only when both ends are Any. With one end set, a lower Any and
			// an upper label L read "Any to L".
			if(min.equals("Any") && max.equals("Any")) {
				this.textViewSize.setText("Any");
			}
			else {
				this.textViewSize.setText(min + " to " + max);
			}
		}
		
		else if (requestCode == REQUEST_CODE_SELECT_TENURE
				&& resultCode == RESULT_OK) {

			this.hPO.setTenure(data.getStringExtra("key"));
			Log.d("TENURE", hPO.getTenure());
			this.textViewTenure.setText(data.getStringExtra("value"));
		}

		else if (requestCode == REQUEST_CODE_SELECT_COMPLETION
				&& resultCode == RESULT_OK) {
			// A chosen completion is stored as the minimum age and disables the age range row. Any
			// restores the minimum age a fresh SearchCriteriaPO starts with and enables the row
			// again.
			this.textViewCompletion.setText(data.getStringExtra("value"));
			
			String label = data.getStringExtra("value");
			String age = data.getStringExtra("key");
						
			if(label.equals("Any")){
				this.hPO.setMinAge(new SearchCriteriaPO().getMinAge());
				layout_ageRange.setEnabled(true);
				layout_ageRange.setClickable(true);
			}
			else {
				this.hPO.setMinAge(age);
				layout_ageRange.setEnabled(false);
				layout_ageRange.setClickable(false);
			}
		}
		
		else if (requestCode == REQUEST_CODE_SELECT_MIN_AGE && resultCode == RESULT_OK) {
			
			// The completion, min age and age range pickers all write the hPO age fields, so the
			// last answer overwrites earlier ones.
			this.hPO.setMinAge(data.getStringExtra("key"));
			
			String label = data.getStringExtra("value");
			
			if(label.equals("Any")) 
				textViewMinAge.setText("Any");
			else 
				textViewMinAge.setText(label);
				
		}
		
		else if (requestCode == REQUEST_CODE_SELECT_MAX_AGE && resultCode == RESULT_OK) {
			
			this.hPO.setMaxAge(data.getStringExtra("key"));
			String label = data.getStringExtra("value");
			
			if(label.equals("Any"))
				textViewMaxAge.setText("Any");
			else 
				textViewMaxAge.setText(label);
		}
		
		else if (requestCode == REQUEST_CODE_SELECT_AGE_RANGE && resultCode == RESULT_OK) {
			
			this.hPO.setMinAge(data.getStringExtra("key1"));
			this.hPO.setMaxAge(data.getStringExtra("key2"));
			Log.d("AGE RANGE", hPO.getMinAge() + " " + hPO.getMaxAge());
			
			String min = data.getStringExtra("value1");
			String max = data.getStringExtra("value2");
			
			if(min.equals("Any") && max.equals("Any"))
				textViewAgeRange.setText("Any");
			else 
				textViewAgeRange.setText(min +  " to " +  max);
		}
		
		else if (requestCode == REQUEST_CODE_SELECT_LAND_SIZE && resultCode == RESULT_OK) {
			
			String min = data.getStringExtra("value1");
			String max = data.getStringExtra("value2");
			
			if(min.equals("Any") && max.equals("Any"))
				textViewLandSize.setText("Any");
			else 
				textViewLandSize.setText(min +  " to " +  max);
		}
	}

	public void selectTypeOfArea(View v) {
		String[] keys = getResources()
				.getStringArray(R.array.typeOfAreaKey);
		String[] values = getResources().getStringArray(
				R.array.typeOfAreaValue);
		goToSinglePickerActivity(keys, values, "Type of Area",
				REQUEST_CODE_SELECT_TYPE_OF_AREA);
	}

	/**
	 * The picker receives parallel key and value arrays plus a title; its result comes back under
	 * "key" and "value".
	 */
	private void goToSinglePickerActivity(String[] keys, String[] values,
			String title, int requestCode) {
		Intent i = new Intent(this, SinglePickerActivity.class);
		i.putExtra("pickerKey", keys);
		i.putExtra("pickerValue", values);
		i.putExtra("title", title);
		startActivityForResult(i, requestCode);
	}

	/**
	 * Same as goToSinglePickerActivity, but it also sends the index to preselect, as a string
	 * under selectedKey.
	 */
	private void goToSinglePickerActivity2(String[] keys, String[] values,
			String title, int requestCode, int selectedIndex) {
		Intent i = new Intent(this, SinglePickerActivity.class);
		i.putExtra("pickerKey", keys);
		i.putExtra("pickerValue", values);
		i.putExtra("selectedKey", "" + selectedIndex);
		i.putExtra("title", title);		
		startActivityForResult(i, requestCode);
	}
	
	/**
	 * Takes one parallel key/value pair per end of a range. Every caller in this class passes the
	 * same arrays for both ends.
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
	
	protected void prepareToSearch() {
		String searchText = this.textViewKeyword.getText().toString().trim();
		// Both branches show the same alert, so any trimmed keyword of zero or one character is
		// refused whatever its byte length; " a " trims to "a" and is refused.
		if ((searchText.getBytes().length == searchText.length())
				&& searchText.length() <= 1) {
			showAlertDialog(null, getString(R.string.atLeast2Chars));
		} else if ((searchText.getBytes().length != searchText.length())
				&& searchText.length() <= 1) {
			showAlertDialog(null, getString(R.string.atLeast2Chars));
		} else {
			// With no known postal code, the keyword goes to the location lookup, which calls
			// searchIt itself once results arrive. With a postal code, the search starts directly.
			if (StringUtil.isNullOrEmpty(postalCode)) {
				gotLocation(searchText);
			} else {
				searchIt();
			}
		}
	}
	

	public void selectMinSize(View v) {
		
		String[] sizeValues = getResources().getStringArray(R.array.sizeValue);
		String[] sizeKeys = getResources().getStringArray(R.array.sizeKey);
		goToSinglePickerActivity(sizeKeys, sizeValues, getResources().getString(R.string.activeSince), REQUEST_CODE_SELECT_MIN_SIZE);
	}
	
	public void selectMaxSize(View v) {
		
		String[] sizeValues = getResources().getStringArray(R.array.sizeValue);
		String[] sizeKeys = getResources().getStringArray(R.array.sizeKey);
		goToSinglePickerActivity(sizeKeys, sizeValues, getResources().getString(R.string.activeSince), REQUEST_CODE_SELECT_MAX_SIZE);
	}
	
	public void selectCompletion(View v) {

		String[] completionValues = getResources().getStringArray(
				R.array.completion2Value);
		String[] completionKeys = getResources().getStringArray(
				R.array.completion2Key);

		goToSinglePickerActivity(completionKeys, completionValues,
				getResources().getString(R.string.completion), REQUEST_CODE_SELECT_COMPLETION);
	}
	
	public void selectLandSizeRange(View v) {
		String[] keys = getResources().getStringArray(R.array.landSizeKey);
		String[] values = getResources().getStringArray(R.array.landSizeValue);
		goToDoublePickerActivity(keys, keys, values, values, "Land Size", REQUEST_CODE_SELECT_LAND_SIZE);
	}
	
	public void selectAgeRange(View v) {
			
		String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		String[] keys = getResources().getStringArray(R.array.propertyAgeKey);
		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.srxCirclesPostEditListing_age), REQUEST_CODE_SELECT_AGE_RANGE);
	}
	
	public void selectSizeRange(View v) {
		
		String[] values = getResources().getStringArray(R.array.transactionSizeValue);
		String[] keys = getResources().getStringArray(R.array.transactionSizeKey);
		goToDoublePickerActivity(keys, keys, values, values, getResources().getString(R.string.size), REQUEST_CODE_SELECT_SIZE_RANGE);
	}
	
	public void selectMinAge(View v){
		String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		String[] keys = getResources().getStringArray(R.array.propertyAgeKey);
		goToSinglePickerActivity(keys, values, getResources().getString(R.string.min_age), REQUEST_CODE_SELECT_MIN_AGE);
	}
	
	public void selectMaxAge(View v) {
		String[] values = getResources().getStringArray(R.array.propertyAgeValue);
		String[] keys = getResources().getStringArray(R.array.propertyAgeKey);
		goToSinglePickerActivity(keys, values, getResources().getString(R.string.min_age), REQUEST_CODE_SELECT_MAX_AGE);
	}
	
	public void selectTenure(View v) {

		String[] tenureValues = getResources().getStringArray(
				R.array.tenureValue);
		String[] tenureKeys = getResources().getStringArray(R.array.tenureKey);

		goToSinglePickerActivity(tenureKeys, tenureValues, getResources()
				.getString(R.string.tenure), REQUEST_CODE_SELECT_TENURE);
	}

	public void selectRadius(View v) {
		String[] searchRadiusValues = getResources().getStringArray(
				R.array.radiusDistanceValue);
		String[] searchRadiusKeys = getResources().getStringArray(
				R.array.radiusDistanceKey);
		// Index 0 is always preselected, the same default entry that setViews and reset use,
		// regardless of the radius chosen last.
		goToSinglePickerActivity2(searchRadiusKeys, searchRadiusValues,
				getResources().getString(R.string.searchRadius),
				REQUEST_CODE_SELECT_SEARCH_RADIUS, 0);
	}

	protected void searchIt() {
		System.out.println("in search it");
		Intent i = new Intent(this,
				SearchResidentialTransactionsByAdvancedSearchActivity.class);
		// The results screen gets the trimmed keyword, the whole hPO, the trimmed postal code and
		// a projectType chosen by showCommercial. postalCode must be non-null here because of the
		// trim.
		i.putExtra("searchText", this.textViewKeyword.getText().toString()
				.trim());

		i.putExtra("SearchCriteria", hPO);
		i.putExtra("postalCode", postalCode.trim());
		if (showCommercial) {
			i.putExtra("projectType", "3"); 
		} else {
			i.putExtra("projectType", "2"); 
		}
		startActivity(i);
	}

	protected void resetSearchCriteria() {
		// Replaces the criteria object and then restores the default radius, as setViews does.
		// showCommercial is kept; clearing the keyword also clears postalCode, so the next search
		// runs the location lookup.
		hPO = new SearchCriteriaPO();
		
		// Emptied to match the Any label set below.
		selectedPropertyTypeList = new String[] {};
		
		String[] searchRadiusValues = getResources().getStringArray(R.array.radiusDistanceValue);
		String[] searchRadiusKeys = getResources().getStringArray(R.array.radiusDistanceKey);
		textViewSearchRadius.setText(searchRadiusValues[0]);
		hPO.setRadius(searchRadiusKeys[0]);

		this.textViewPropertyType.setText("Any");
		this.textViewTypeOfArea.setText("Any");
		this.landSizeLayout.setVisibility(View.VISIBLE);
		this.textViewLandSize.setText("Any");
		this.textViewMinAge.setText("Any");
		this.textViewMaxAge.setText("Any");
		this.textViewMinSize.setText("Any");
		this.textViewMaxSize.setText("Any");
		this.layout_ageRange.setEnabled(true);
		this.layout_ageRange.setClickable(true);
		this.textViewTenure.setText("Any");
		this.textViewAgeRange.setText("Any");
		this.textViewCompletion.setText("Any");
		this.textViewSize.setText("Any");
		this.textViewKeyword.setText("");
	}

	protected void handleTransactionsResponse(JSONObject json) throws Exception {
		// The response holds a "locations" array of groups. Each group has a "key" and a "value"
		// array of location objects. Each location becomes a LocationResultPO2, and a missing or
		// mistyped field throws out of this method.
		JSONArray locationArray = (JSONArray) json.get("locations");
		System.out.println("locationArray#####" + locationArray.length());

		List<LocationResultPO2> lPoList = new ArrayList<LocationResultPO2>();

		for (int i = 0; i < locationArray.length(); i++) {

			JSONObject jObj = (JSONObject) locationArray.get(i);

			String key = jObj.getString("key");
			JSONArray lArray = jObj.getJSONArray("value");
			System.out.println("key" + key + " : lArray" + lArray.length());

			for (int a = 0; a < lArray.length(); a++) {
				LocationResultPO2 po = new LocationResultPO2();

				JSONObject jo2 = (JSONObject) lArray.get(a);

				po.setAdditionalInfo(jo2.getString("additionalInfo"));
				po.setAdditionalInfo2(jo2.getString("additionalInfo2"));
				po.setLatitude(jo2.getDouble("latitude"));
				po.setLongitude(jo2.getDouble("longitude"));
				po.setLocation(jo2.getString("location"));
				po.setLocationType(jo2.getInt("locationType"));
				po.setPostalCode(jo2.getString("postalCode"));
				
				if(po.getPostalCode() == keyword ){
					postalCode = po.getPostalCode();	
				}
				
				// postalCode is overwritten for each parsed location, so after the loops it holds
				// the last one's code.
				postalCode = po.getPostalCode();

				lPoList.add(po);

				
			}
		}

		// Both branches replace postalCode with the first parsed location's code and start the
		// search. With no locations, nothing happens and the screen stays as it is.
		if (lPoList.size() > 0) {
			if (postalCode.length() >= 1 && postalCode != null) {
				LocationResultPO2 po = lPoList.get(0);
				postalCode = po.getPostalCode();
				searchIt();

			} else {
				LocationResultPO2 po = lPoList.get(0);
				postalCode = po.getPostalCode();
				searchIt();
			}
		}
	}

	public void gotLocation(String keywords) {
		System.out.println("Url Location *****" + PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke");

		// Posts the location query to the base URL path. handleResponse hands the JSON reply to
		// handleTransactionsResponse, which in turn may call searchIt.
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this)
				+ "/mobile/cobroke/postCobrokeListing2.cobroke",
				populateSalesTransactionsRequestParameterMap(keywords), "",

				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					public void handleResponse(JSONObject json) throws Exception {
						System.out.println("Json Location ********************" + json.toString(4));
						handleTransactionsResponse(json);
					}
				}).execute();
	}

	private Map<String, String> populateSalesTransactionsRequestParameterMap(
			String keywords) {
		// The keyword is sent as searchString; projectsOnly and action are fixed for every lookup.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("searchString", keywords);
		parameters.put("projectsOnly", "NO");
		parameters.put("action", "searchLocation");
		return parameters;
	}

}

/*
 * Collects the details of one property valuation request on a single screen and hands them to
 * ValuationPaymentActivity. Address text of four or more characters is sent to a search endpoint,
 * and the results fill the autocomplete suggestions. Picking a suggestion looks up the property
 * type by postal code. Choosing a type and filling unit and floor then looks up a project, whose
 * first result fills the size fields and the street, tenure and address fields of the request. All
 * listeners share one mutable request object, which recordCurrentState refreshes from the input
 * fields before it is read, along with the found project and the last address lookup. An optional
 * application object from the intent can prefill the whole form before the user edits it.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.NewIndicativeValuationRequestVo;
import sg.eldaza.mobile.domain.SrxValuationRequestPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Screen layout, intent parameters and view wiring come from the BaseActivity hooks overridden
 * below. The request codes below are matched in onActivityResult to decide when this screen
 * closes.
 */
public class NewSrxValuationRequestActivity extends BaseActivity {

	/**
	 * Intent extra key whose value is stored in FROM_TYPE_REQUEST.
	 */
	public static final String FROM_TYPE_KEY = "FROM TYPE";
	public static final String FROM_TYPE_XVALUE_REQUEST = "XVALUE_PLUS";
	public static final String FROM_TYPE_VALUATION_REQUEST = "VALUATION_REQUEST";
	/**
	 * Request code checked in onActivityResult, where a RESULT_OK closes this screen.
	 */
	private int REQUEST_X_VALUE_PLUS = 13;
	/**
	 * Request code used for both the payment and photo-upload launches; whatever result comes back
	 * under it, this screen finishes.
	 */
	private int MAKE_PAYMENT_REQUEST = 7;
	private int MORTGAGE_REQUEST = 88;
	/**
	 * Optional application read from the "APPLICATION_PO" extra. When it is present it prefills
	 * the form, and its id is forwarded to the payment screen.
	 */
	private ApplicationPO mortgageRateApplicationIdPO;

	/**
	 * Single request model written by every listener and lookup callback. It is passed whole to
	 * the payment screen as the "NewRequest" extra.
	 */
	private final NewIndicativeValuationRequestVo request = new NewIndicativeValuationRequestVo();

	/**
	 * Every property type from the resource arrays, paired by index.
	 */
	private final List<PropertyType> propertyTypesAll = new ArrayList<>();
	/**
	 * Subset of propertyTypesAll chosen by setPropertyTypeModel. It falls back to the full list
	 * rather than ever being left empty.
	 */
	private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();

	TextView textViewSearchProperty, textViewPropertyType, textViewUnit, textViewAskingPrice, textViewStrataSize, textViewLandSize;

	/**
	 * Last non-empty search response, kept in the same order as the suggestion strings so a
	 * clicked address can be mapped back to its postal code and building number.
	 */
	private final List<AddressResult> searchResult = new ArrayList<>();
	
	/**
	 * Spinner labels; position i here pairs with position i in propertyKeyArrayList.
	 */
	List<String> propertyArrayList;
	/**
	 * Property type keys sent to the server, index-aligned with propertyArrayList.
	 */
	List<String> propertyKeyArrayList;

	/**
	 * Result of the latest postal-code lookup. Its possiblyNoUnit flag relaxes the unit and floor
	 * checks in validateTop and findProjectSelected.
	 */
	private AddressResult selectedAddressResult = new AddressResult();

	/**
	 * Search task in flight, kept so the next keystroke can cancel it before starting another.
	 */
	private SimpleRequestResponseTask taskSearch;

	/**
	 * First project returned by the project lookup, or null when none has been found yet or the
	 * inputs it depended on have since changed.
	 */
	private ValuationProjectPo projectSelected;
	private AutoCompleteTextView autoCompleteTextViewSearch;
	EditText editText_search;
	EditText editText_Unit;
	EditText editText_Floor;
	CurrencyEditText editText_AskingPrice;
	EditText editText_StrataSize;
	EditText editText_ExternalArea;
	EditText editText_RenovationCost;
    EditText editText_LandSize;

	Spinner spinnerPropertyType;
	Spinner spinnerRenovationYear;

	ViewGroup viewGroupXValueRequest, viewGroupValuationRequest;
	ViewGroup viewGroupStrataSize, viewGroupLandSize;
	Button btnSubmit;
	/**
	 * Renovation year spinner entries; entry 0 is blank, so no year is selected by default.
	 */
	ArrayList<String> renovationYears = new ArrayList<String>();

	private String FROM_TYPE_REQUEST = "";

	@Override
	int getRootLayout() {
		return R.layout.activity_new_srx_valuation_request;
	}

	@Override
	void getParametersFromIntent() {
		// getStringExtra yields null when the caller did not pass this key.
		FROM_TYPE_REQUEST = getIntent().getStringExtra(FROM_TYPE_KEY);
		mortgageRateApplicationIdPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
	}

	@Override
	void setViews() {
		// Labels are looked up first because autoPopulateAddressValue and selectPropertyType
		// rewrite textViewStrataSize and textViewUnit.
		setTextViews();
		// Defaults are applied before any listener can write into the request.
		request.setDefaultValue();
		initialPropertyTypes();

		// Both arrays must be loaded before the property type adapter is built, and they must stay
		// index-aligned because the spinner position indexes both.
		propertyArrayList = Arrays.asList(getResources().getStringArray(
				R.array.srxValuationPropertyValue));
		propertyKeyArrayList = Arrays.asList(getResources().getStringArray(
				R.array.srxValuationPropertyKey));

		editText_search = (EditText) findViewById(R.id.editText_search);
		editText_Unit = (EditText) findViewById(R.id.editText_Unit);
		editText_Floor = (EditText) findViewById(R.id.editTextFloor);
		editText_AskingPrice = (CurrencyEditText) findViewById(R.id.editTextAskingPrice);
		editText_StrataSize = (EditText) findViewById(R.id.editTextStrataSize);
		editText_ExternalArea = (EditText) findViewById(R.id.editTextPrivateOutDoor);
		editText_RenovationCost = (EditText) findViewById(R.id.editTextRenovationCost);
        editText_LandSize = (EditText) findViewById(R.id.editTextLandSize);
		textViewLandSize = (TextView) findViewById(R.id.textView_landAreaSize);
		viewGroupStrataSize = (ViewGroup) findViewById(R.id.viewGroup_StrataSizeLayout);
        viewGroupLandSize = (ViewGroup) findViewById(R.id.viewGroupLanAreaSizeLayout);
		autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_search);
		autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
		autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Adapter items are address strings, so the click is matched to the first
				// searchResult entry with an equal address. When addresses repeat, the first one
				// wins.
				Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
				for (int i = 0; i < searchResult.size(); i++) {
					if (item != null && item.equals(searchResult.get(i).address)) {
						clickSearchSuggestion(i);
						return;
					}
				}
			}
		});

		spinnerRenovationYear = (Spinner) findViewById(R.id.spinnerRenovationYear);
		generateRenovationYear();
		spinnerRenovationYear.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Non-digits are stripped, so the "and below" entry keeps only its year digits and
				// the blank first entry yields an empty string.
				String renoYear = renovationYears.get(position).replaceAll("\\D+","");
				request.renovationYear = renoYear;
				System.out.println("renovation year " + request.renovationYear);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// An empty adapter is attached up front; SearchTextWatcher replaces it once results
		// arrive.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
		autoCompleteTextViewSearch.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);

        ArrayAdapter<String> propertyadapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, propertyArrayList);
        propertyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerPropertyType.setAdapter(propertyadapter);
        spinnerPropertyType.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// A type change first recomputes the type-dependent request fields, then tries the
				// project lookup with the new type.
				selectPropertyType();
				findProjectSelected();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		editText_Floor = (EditText) findViewById(R.id.editTextFloor);
		// Unit and floor share one watcher class, so editing either one repeats the project lookup
		// when a project was already found.
		editText_Floor.addTextChangedListener(new UnitFloorTextWatcher());

		editText_Unit = (EditText) findViewById(R.id.editText_Unit);
		editText_Unit.addTextChangedListener(new UnitFloorTextWatcher());

		editText_AskingPrice.addTextChangedListener(new AskingPriceTextWatcher());
		// External area, renovation cost, strata size and land size only mirror their text into
		// the request; none of them triggers a lookup.
		editText_ExternalArea.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				recordCurrentState();
			}
		});
		editText_RenovationCost.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				recordCurrentState();
			}
		});
		editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Focusing the size field reminds the user to check it. If no project has been
				// found, it runs findProperty, which validates and alerts instead of failing
				// silently.
				if(hasFocus){
					Toast toast = Toast.makeText(NewSrxValuationRequestActivity.this,
							"Check size before you submit", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					if(projectSelected == null){
						findProperty();
					}

				}
			}
		});

		editText_StrataSize.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				recordCurrentState();
			}
		});
        editText_LandSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                recordCurrentState();
            }
        });

		viewGroupXValueRequest = (ViewGroup) findViewById(R.id.newXValueLayout);
		viewGroupValuationRequest = (ViewGroup) findViewById(R.id.newXValuationRequest);

		btnSubmit = (Button) findViewById(R.id.button_submit);

		findViewById(R.id.imageView_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		btnSubmit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestForSubmit();
			}
		});

		// Runs last, after every view and watcher is set up, so the setText calls it makes fire
		// the watchers above (a prefilled address of four or more characters starts a search).
		autoPopulateAddressValue();

	}

	/**
	 * Copies the application's address, unit, floor and sizes into the form and, when a postal
	 * code is known, starts the property type lookup. Nothing happens when no application was
	 * passed in.
	 */
	private void autoPopulateAddressValue(){
		if(mortgageRateApplicationIdPO != null){
			// set address
			autoCompleteTextViewSearch.setText(mortgageRateApplicationIdPO.address);
			if(!StringUtil.isNullOrEmpty(mortgageRateApplicationIdPO.unitNo)){
				editText_Unit.setText(mortgageRateApplicationIdPO.unitNo);
			}
			if(!StringUtil.isNullOrEmpty(mortgageRateApplicationIdPO.unitFloor)){
				editText_Floor.setText(mortgageRateApplicationIdPO.unitFloor);
			}
            if(!StringUtil.isNullOrEmpty(mortgageRateApplicationIdPO.address)){
                autoCompleteTextViewSearch.setText(mortgageRateApplicationIdPO.address);
            }
            // A postal code of 0 counts as absent, so no lookup runs and request.postal stays
            // unset.
            if(mortgageRateApplicationIdPO.postalCode != 0) {
                request.postal = String.valueOf(mortgageRateApplicationIdPO.postalCode);
				getPropertyType();
            }
			// For HDB subtypes the stored size is converted with NumberUtil.convertToSqM before
			// display, which matches the sqm label set just below.
			if(CommonUtil.isHDB(mortgageRateApplicationIdPO.cdResearchSubtype)){
				editText_StrataSize.setText(String.valueOf(NumberUtil.convertToSqM(Integer.valueOf(mortgageRateApplicationIdPO.size))));
			}else{
				editText_StrataSize.setText(String.valueOf(mortgageRateApplicationIdPO.size));
			}
			// The label follows the subtype: HDB shows sqm, other non-landed types show sqft, and
			// landed keeps the label from setTextViews.
			if(CommonUtil.isHDB(mortgageRateApplicationIdPO.cdResearchSubtype)) {
				textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
			}else if(!CommonUtil.isLanded(mortgageRateApplicationIdPO.cdResearchSubtype)){
				textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
			}
			editText_LandSize.setText(String.valueOf(mortgageRateApplicationIdPO.landSize));

			// A subtype of 0 means none was stored, so the spinner is left as is.
			if(mortgageRateApplicationIdPO.cdResearchSubtype != 0) {

				// set property type
                initialPropertyTypes();
                setPropertyTypeModel("", String.valueOf(mortgageRateApplicationIdPO.cdResearchSubtype));

                // The spinner gets a fresh adapter over the full label list, so the matching
                // position is found through propertyKeyArrayList rather than through
                // propertyTypesCurrent.
                ArrayAdapter<String> propertyadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, propertyArrayList);
                propertyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(propertyadapter);

                // Selects the entry for the prefilled sub-type within the adapter list.
                for (PropertyType ptype : propertyTypesCurrent){
                    if (ptype.propertySubType.equalsIgnoreCase(String.valueOf(mortgageRateApplicationIdPO.cdResearchSubtype))){
                        spinnerPropertyType.setSelection(propertyKeyArrayList.indexOf(ptype.propertySubType));
                    }
                }
			}
		}
	}

	/**
	 * Red asterisks mark the required fields. selectPropertyType later rewrites the unit label
	 * depending on whether the type is landed.
	 */
	void  setTextViews() {
		textViewSearchProperty = (TextView) findViewById(R.id.textViewSearchProperty);
		textViewPropertyType = (TextView) findViewById(R.id.textViewPropertyType);
		textViewUnit = (TextView) findViewById(R.id.textViewUnit);
		textViewAskingPrice = (TextView) findViewById(R.id.textViewAskingPrice);
		textViewStrataSize = (TextView) findViewById(R.id.textViewStrataSize);
		textViewSearchProperty.setText(Html.fromHtml("Search Property <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
		textViewPropertyType.setText(Html.fromHtml("Property Type  <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
		textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
		textViewAskingPrice.setText(Html.fromHtml("Asking Price($)"), TextView.BufferType.SPANNABLE);
		textViewStrataSize.setText(Html.fromHtml("Strata Size(Sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
	}

	/**
	 * Pairs keys and values by index, with the key array length driving the loop, so the value
	 * array must be at least as long. It also resets the current list to all types.
	 */
	private void initialPropertyTypes() {
		propertyTypesAll.clear();
		String[] propertyTypeKeys = getResources().getStringArray(R.array.valuationPropertyTypeKey);
		String[] propertyTypeValues = getResources().getStringArray(R.array.valuationPropertyTypeValue);
		for (int i = 0; i < propertyTypeKeys.length; i++) {
			PropertyType propertyType = new PropertyType();
			propertyType.propertySubType = propertyTypeKeys[i];
			propertyType.name = propertyTypeValues[i];
			propertyTypesAll.add(propertyType);
		}
		propertyTypesCurrent.clear();
		propertyTypesCurrent.addAll(propertyTypesAll);
	}

	/**
	 * Narrows propertyTypesCurrent. Type "1" allows subtypes 1 to 4, type "2" allows 6, 7, 5, 8
	 * and 10, and anything else allows all nine. A subtype inside the allowed set narrows it to
	 * that one subtype. For example, ("2", "7") gives {"7"}, while ("1", "7") keeps {1, 2, 3, 4}
	 * because 7 is outside it.
	 */
	private void setPropertyTypeModel(String propertyType, String propertySubType) {
		String[] possiblePropertyTypes = {"6", "7", "5", "8", "10", "1", "2", "3", "4"};
		if (!StringUtil.isNullOrEmpty(propertyType)) {
			if (propertyType.equals("1")) {
				possiblePropertyTypes = new String[] {"1", "2", "3", "4"};
			} else if (propertyType.equals("2")) {
				possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10"};
			}
		}
		if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equals("0") && Arrays.asList(possiblePropertyTypes).contains(propertySubType)) {
			possiblePropertyTypes = new String[]{propertySubType};
		}
		propertyTypesCurrent.clear();
		for (PropertyType pt : propertyTypesAll) {
			if (Arrays.asList(possiblePropertyTypes).contains(pt.propertySubType)) {
				propertyTypesCurrent.add(pt);
			}
		}
		// If no type matched the allowed keys, the full list is restored so the selection is never
		// empty.
		if (propertyTypesCurrent.size() == 0) {
			propertyTypesCurrent.addAll(propertyTypesAll);
		}
	}

	/**
	 * Stores the clicked result's postal code and building number, then asks the server for the
	 * property type at that postal code, skipping commercial results, with subtype 0.
	 */
	private void clickSearchSuggestion(int position) {
		request.postal = searchResult.get(position).postalCode;
		request.buildingNum = searchResult.get(position).buildingNum;
		recordCurrentState();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("skipCommercial", "Y");
		parameters.put("postalCode", request.postal);
		parameters.put("subType", "0");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + json.toString());
				recordCurrentState();
				// The result is discarded; getString throws JSONException when "data" or either
				// key is missing, which ends the handler before any field or view changes.
				json.getJSONObject("data").getString("propertyType");
				String propertySubType = json.getJSONObject("data").getString("propertySubType");
				if (json.has("data")) {
					JSONObject jsonAddress = json.getJSONObject("data");
					// A fresh object is used so that fields missing from this response stay null
					// instead of carrying over from an earlier lookup.
					selectedAddressResult = new AddressResult();
					if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey")) {
						selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
					}
					if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType")) {
						selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
					}
					if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType")) {
						selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
					}
					if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum")) {
						selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
						request.buildingNum = selectedAddressResult.buildingNum;
					}
					if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit")) {
						selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
					}
					if (jsonAddress.has("address") && !jsonAddress.isNull("address")) {
						selectedAddressResult.address = jsonAddress.getString("address");
					}
				}
				List<String> propertyKeys = Arrays.asList(getResources().getStringArray(R.array.srxValuationPropertyKey));
				// Moving the spinner to the returned subtype's position fires the spinner
				// listener, which recomputes the type fields and the project lookup.
				if(!StringUtil.isNullOrEmpty(selectedAddressResult.propertySubType)){
					int selectedPropertyIndex = propertyKeys.indexOf(selectedAddressResult.propertySubType);
					spinnerPropertyType.setSelection(selectedPropertyIndex);
				}

				// Integer.parseInt throws on a non-numeric subtype. Landed subtypes show the land
				// size group, and all others hide it.
				if(CommonUtil.isLanded(Integer.parseInt(propertySubType))){
                    viewGroupLandSize.setVisibility(View.VISIBLE);
                    editText_LandSize.setVisibility(View.VISIBLE);
				}else{
                    viewGroupLandSize.setVisibility(View.GONE);
                    editText_LandSize.setVisibility(View.GONE);
                }
				findProjectSelected();
			}
		}).setCloseWhenError(false).execute();

	}

	/**
	 * Same postal-code lookup and response handling as clickSearchSuggestion, but it relies on
	 * request.postal having been set by the caller (autoPopulateAddressValue) beforehand.
	 */
	private void getPropertyType() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("skipCommercial", "Y");
		parameters.put("postalCode", request.postal);
		parameters.put("subType", "0");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						System.out.println("json result 2 from VALUATION_GET_PROPERTY_TYPE" + json.toString());
						recordCurrentState();
						json.getJSONObject("data").getString("propertyType");
						String propertySubType = json.getJSONObject("data").getString("propertySubType");
						if (json.has("data")) {
							JSONObject jsonAddress = json.getJSONObject("data");
							selectedAddressResult = new AddressResult();
							if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey")) {
								selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
							}
							if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType")) {
								selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
							}
							if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType")) {
								selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
							}
							if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum")) {
								selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
								request.buildingNum = selectedAddressResult.buildingNum;
							}
							if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit")) {
								selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
							}
							if (jsonAddress.has("address") && !jsonAddress.isNull("address")) {
								selectedAddressResult.address = jsonAddress.getString("address");
							}
						}
						List<String> propertyKeys = Arrays.asList(getResources().getStringArray(R.array.srxValuationPropertyKey));
						if(!StringUtil.isNullOrEmpty(selectedAddressResult.propertySubType)){
							int selectedPropertyIndex = propertyKeys.indexOf(selectedAddressResult.propertySubType);
							spinnerPropertyType.setSelection(selectedPropertyIndex);
						}

						if(CommonUtil.isLanded(Integer.parseInt(propertySubType))){
							viewGroupLandSize.setVisibility(View.VISIBLE);
							editText_LandSize.setVisibility(View.VISIBLE);
                        }else{
							viewGroupLandSize.setVisibility(View.GONE);
							editText_LandSize.setVisibility(View.GONE);
						}
						findProjectSelected();
					}
				}).setCloseWhenError(false).execute();

	}

	/**
	 * An empty type is never HDB. A non-numeric type makes Integer.parseInt throw.
	 */
	private boolean isPropertyHdb() {
		return !StringUtil.isNullOrEmpty(request.type) && CommonUtil.isHDB(Integer.parseInt(request.type));
	}

	private void selectPropertyType() {
		// Pending text edits are saved first so that the reset at the end of this method starts
		// from the current inputs.
		recordCurrentState();
		int position = spinnerPropertyType.getSelectedItemPosition();
		request.type = propertyKeyArrayList.get(position);
		String selectedPropertyType = propertyArrayList.get(position);
		if(!StringUtil.isNullOrEmpty(selectedPropertyType)){
			// The land type comes from the label text: any label containing "Land" gives "L", and
			// everything else, including an empty label, gives "S".
			if(selectedPropertyType.contains("Land") ){
				request.landType = "L";
			}else{
				request.landType = "S";
			}
		}else{
			request.landType = "S";
		}

		boolean landed = CommonUtil.isLanded(Integer.parseInt(request.type));
		// Landed types need no unit or floor, so both are cleared in the request and on screen,
		// and the unit label loses its required marker.
		if (landed) {
			request.unit = null;
			request.floor = null;
			editText_Floor.setText("");
			editText_Unit.setText("");

			textViewUnit.setText(Html.fromHtml("Unit #"), TextView.BufferType.SPANNABLE);
            viewGroupLandSize.setVisibility(View.VISIBLE);
            editText_LandSize.setVisibility(View.VISIBLE);
		}else{
			textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
            viewGroupLandSize.setVisibility(View.GONE);
		    editText_LandSize.setVisibility(View.GONE);
		}

		// Any found project belonged to the previous type, so it is dropped and its street id and
		// sizes are cleared from the request.
		projectSelected = null;
		setRequestValuesAfterProjectIsSelected();
	}

	/**
	 * Always clears the street id, size and external-area fields. Project name, tenure and address
	 * are only overwritten when a project exists, so they keep their earlier values otherwise.
	 */
	private void setRequestValuesAfterProjectIsSelected() {
		request.crunchStreetId = null;
		request.size = null;
		request.includePes = false;
		request.pesSize = null;

		if (projectSelected != null){
			request.crunchStreetId = projectSelected.getStreetId();
			request.projectName = projectSelected.getName();
			String tenure = projectSelected.tenure;
			// Tenure is reduced to a code: a missing tenure becomes "99", a tenure containing
			// "free" (any case) becomes "0", and anything else becomes "99" too.
			if (StringUtil.isNullOrEmpty(projectSelected.tenure)){
				request.tenure = "99";
			}else if (tenure.toLowerCase().contains("free")){
				request.tenure = "0";
			}else{
				request.tenure = "99";
			}
			// The address is the street plus "# unit-floor" when both are present. For example,
			// street S with unit 05 and floor 12 gives S + "# 05-12".
			String fullAddress = "";
			if(!StringUtil.isNullOrEmpty(projectSelected.street)){
				fullAddress = projectSelected.street;
			}
			if(!StringUtil.isNullOrEmpty(request.unit) && !StringUtil.isNullOrEmpty(request.floor)){
				fullAddress += "# " + request.unit + "-" + request.floor;
			}
			request.address = fullAddress;
		}
	}

	public void showDisclaimer(View v) {
		// Shows the disclaimer text from resources in an alert.
		UIUtil.getAlertDialog(this, "Agent Connect ", getString(R.string.disclaimer_info)).show();
	}

	/**
	 * Mirrors every input field into the request, trimmed; the asking price comes as a number
	 * string from CurrencyEditText. Empty fields become empty strings, not null. Most handlers
	 * call this first so the request matches the screen before they read it.
	 */
	private void recordCurrentState() {
		request.floor = editText_Floor.getText().toString().trim();
		request.unit = editText_Unit.getText().toString().trim();
		request.size = editText_StrataSize.getText().toString().trim();
		request.askingPrice = editText_AskingPrice.getNumberString();
		request.pesSize = editText_ExternalArea.getText().toString().trim();
		request.renovationCost = editText_RenovationCost.getText().toString().trim();
		request.lanSize = editText_LandSize.getText().toString().trim();
	}

	/**
	 * Gson fills these fields by name from each search result item, while the postal lookup fills
	 * them by hand. The outer class reads the private fields directly.
	 */
	private class AddressResult {
		private String postalCode;
		private String buildingKey;
		private String propertyType;
		private String propertySubType;
		private Boolean possiblyNoUnit;
		private String address;
		private String buildingNum;
	}

	/**
	 * One name and subtype key pair from the valuation property type arrays.
	 */
	private class PropertyType {
		private String name;
		private String propertySubType;
	}

	/**
	 * Runs the project lookup only when all of these hold: a postal code is set, the address is
	 * not flagged possiblyNoUnit, a type is chosen, and either the type is landed or the floor and
	 * unit are filled. Because && binds tighter than ||, the floor and unit checks apply only to
	 * non-landed types. The floor must be an optional b or B followed by digits, so "B1" and "12"
	 * pass but "1A" fails.
	 */
	private void findProjectSelected() {
		if (!StringUtil.isNullOrEmpty(request.postal)
				&& (selectedAddressResult.possiblyNoUnit == null || !selectedAddressResult.possiblyNoUnit)
				&& !StringUtil.isNullOrEmpty(request.type)
				&& (CommonUtil.isLanded(Integer.parseInt(request.type)) || !StringUtil.isNullOrEmpty(request.floor)
				&& request.floor.matches("((b|B)?[0-9]*)") && !StringUtil.isNullOrEmpty(request.unit))) {
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("postal", request.postal);
			parameters.put("type", request.type);
			// Landed lookups send no floor or unit.
			if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
				parameters.put("floor", request.floor);
				parameters.put("unit", request.unit);
			}
			parameters.put("limit", "50");
			new SimpleRequestResponseTask(this,
					PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

				@Override
				public void handleResponse(JSONObject json) throws Exception {
					recordCurrentState();
					Type collectionType = new TypeToken<List<ValuationProjectPo>>() {
					}.getType();
					List<ValuationProjectPo> projects = new Gson().fromJson(json.getString("data"),
							collectionType);
					// An empty list alerts the user and clears the project; otherwise only the
					// first of up to 50 projects is used.
					if (projects.size() == 0) {
						UIUtil.getAlertDialog(
								NewSrxValuationRequestActivity.this,
								getString(R.string.app_name),
								getString(R.string.newIndicativeValuation_noProjectFound)).show();
						projectSelected = null;
					} else {
						projectSelected = projects.get(0);
					}

					if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
						// For landed types, gfa fills the built-in size and the project size fills
						// land size; other types put the project size into the strata field. These
						// setText calls fire the field watchers, which record the values.
						if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
							if (!StringUtil.isNullOrEmpty(projectSelected.gfa)) {
								editText_StrataSize.setText(projectSelected.gfa);
							}
						    if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                                editText_LandSize.setText(projectSelected.getSize());
                            }
						} else {
							if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
								editText_StrataSize.setText(projectSelected.getSize());
							}
						}
					}

					// This clears request.size again; recordCurrentState at submit time refills it
					// from the field.
					setRequestValuesAfterProjectIsSelected();
				}
			}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
		}
	}

	@AuthenticationAspect.RequireAuthenticationClient
	private void findProperty() {
		recordCurrentState();
		if (!validateTop()) {
			return;
		}

		if (StringUtil.isNullOrEmpty(request.type)) {
			UIUtil.getAlertDialog(this, "Agent Connect", "Please Property Type").show();
			return;
		}
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("postal", request.postal);
		parameters.put("type", request.type);
		if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
			parameters.put("floor", request.floor);
			parameters.put("unit", request.unit);
		}
		parameters.put("limit", "50");
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				recordCurrentState();
				Type collectionType = new TypeToken<List<ValuationProjectPo>>() {
				}.getType();
				List<ValuationProjectPo> projects = new Gson().fromJson(json.getString("data"),
						collectionType);
				if (projects.size() == 0) {
					UIUtil.getAlertDialog(
							NewSrxValuationRequestActivity.this,
							getString(R.string.app_name),
							getString(R.string.newIndicativeValuation_noProjectFound)).show();
					projectSelected = null;
				} else {
					projectSelected = projects.get(0);
				}

				if (projectSelected != null && !StringUtil.isNullOrEmpty(projectSelected.getSize())) {
					if (CommonUtil.isLanded(Integer.parseInt(request.type))) {
						if (!StringUtil.isNullOrEmpty(projectSelected.gfa)) {
							editText_StrataSize.setText(projectSelected.gfa);
						}
						if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
							editText_LandSize.setText(projectSelected.getSize());
						}
					} else {
						if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
							editText_StrataSize.setText(projectSelected.getSize());
						}
					}
				}

				// The sizes are copied from the fields after they may have been filled, before the
				// project fields are applied.
				request.size = editText_StrataSize.getText().toString();
                request.lanSize = editText_LandSize.getText().toString();
				setRequestValuesAfterProjectIsSelected();
			}
		}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
	}

	@AuthenticationAspect.RequireAuthenticationClient
	private void submit() {
		recordCurrentState();
		if (!validateRequest()) {
			return;
		}
	}

	/**
	 * Builds the summary object from the request without validating, then opens the payment screen
	 * with the summary, the full request and, when one was passed in, the application id.
	 */
	private void requestForSubmit() {
		recordCurrentState();
		XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
		xValuationRequestPo.projectName = request.projectName;
		xValuationRequestPo.fullAddress = request.address;
		xValuationRequestPo.sizeSqft = request.size;
		xValuationRequestPo.renovationCost = request.renovationCost;
		xValuationRequestPo.renovationYear = request.renovationYear;
		xValuationRequestPo.pesSize = request.pesSize;
		xValuationRequestPo.propertyType = request.type;
		xValuationRequestPo.postalCode = request.postal;
		Intent intent = new Intent(this, ValuationPaymentActivity.class);

		intent.putExtra("valuationRequestId", "");
		intent.putExtra("ValuationRequest", xValuationRequestPo);
		intent.putExtra("NewRequest", request);
		if(mortgageRateApplicationIdPO != null){
			intent.putExtra("mortgageRateApplicationId", mortgageRateApplicationIdPO.id);
		}
		// RESULT_OK is set before launching so the caller sees success once this screen finishes
		// in onActivityResult.
		setResult(Activity.RESULT_OK);
		startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
	}

	/**
	 * Sends the request fields to the submit action. On a response containing "valuationRequest",
	 * it opens the photo upload screen with the new request id.
	 */
	private void submitSRXValuationRequest(){
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "submitSrxValuationRequest");
		parameters.put("fullAddress", request.address);
		parameters.put("askingPrice", request.askingPrice);
		parameters.put("postalCode", request.postal);
		parameters.put("propertyType", request.type);
		parameters.put("propertySize", request.size);
		parameters.put("crunchResearchStreetId", request.crunchStreetId);
        // Landed types send landType only when it is set; other types always send it, defaulting
        // to "S".
        if(CommonUtil.isLanded(Integer.parseInt(request.type))) {
			if(!StringUtil.isNullOrEmpty(request.landType)) {
				parameters.put("landType", request.landType);
			}
		}else{
			parameters.put("landType", StringUtil.isNullOrEmpty(request.landType) ? "S" : request.landType);
		}
		// The land size is sent under the "builtArea" key.
		parameters.put("builtArea", request.lanSize);
		parameters.put("tenureYears", request.tenure);
		parameters.put("unitNo", request.unit);
		parameters.put("unitFloor", request.floor);
		parameters.put("pesSize", request.pesSize);
		if(!StringUtil.isNullOrEmpty(request.renovationCost)){
			parameters.put("renovationCost", request.renovationCost);
		}
		if(!StringUtil.isNullOrEmpty(request.renovationYear)){
			parameters.put("renovationYear", request.renovationYear);
		}
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent", parameters,
				"Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
					if(json.has("valuationRequest")){
						SrxValuationRequestPO po = new Gson().fromJson(json.getString("valuationRequest"), SrxValuationRequestPO.class);
						XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
						xValuationRequestPo.projectName = request.projectName;
						xValuationRequestPo.fullAddress = request.address;
						xValuationRequestPo.sizeSqft = request.size;
						xValuationRequestPo.renovationCost = request.renovationCost;
						xValuationRequestPo.renovationYear = request.renovationYear;
						xValuationRequestPo.pesSize = request.pesSize;
						xValuationRequestPo.srxValuationRequestId = po.id;

						Intent intent = new Intent(NewSrxValuationRequestActivity.this, ValuationPhotoUploadActivity.class);
						intent.putExtra("ValuationRequest", xValuationRequestPo);
						setResult(Activity.RESULT_OK);
						startActivityForResult(intent, MAKE_PAYMENT_REQUEST);
					}
			}
		}).setCloseWhenError(false).setCheckResponse(true).execute();
	}

	/**
	 * Posts the parameters from generateParametersForSubmit. On success it returns RESULT_OK with
	 * "complete" = "1" and closes the screen.
	 */
	private void submitRequest() {
		new SimpleRequestResponseTask(this,
				PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=addAutoRequest",
				generateParametersForSubmit(), "result",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

			@Override
			public void handleResponse(JSONObject json) throws Exception {
				System.out.println("auto request result VALUATION_NEW_REQUEST_ADD_AUTO_REQUEST" + json.toString());
				Intent intent = new Intent();
				intent.putExtra("complete", "1");
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
	}
	
	/**
	 * Fills the spinner with a blank entry followed by 11 years. With current year Y, the entries
	 * run Y, Y-1 and so on down to Y-9, then "Y-10 and below". The subtraction runs before the
	 * string concatenation, so the last entry is a number followed by text.
	 */
	private void generateRenovationYear(){
		Calendar calendar = java.util.Calendar.getInstance();
		int currentyear = calendar.get(Calendar.YEAR);
		renovationYears.clear();
		renovationYears.add("");
		for(int i = 0; i < 11; i++){
			if(i == 10) {
				renovationYears.add(currentyear - i + " and below");
			}else{
				renovationYears.add(String.valueOf(currentyear - i));
			}
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, renovationYears);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerRenovationYear.setAdapter(adapter);
	}

	/**
	 * Checks run in order and stop at the first failure: unit and floor, an integer size, a chosen
	 * type, and a street id, which is only set once a project has been found.
	 */
	private boolean validateRequest() {
		if (!validateTop()) {
			return false;
		}
		if (!StringUtil.isInteger(request.size)) {
			showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_sizeNotValid));
			return false;
		}
		if (StringUtil.isNullOrEmpty(request.type)) {
			showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_pesSizeNotValid));
			return false;
		}
		if (StringUtil.isNullOrEmpty(request.crunchStreetId)) {
			showAlertDialog(getString(R.string.app_name),
					getString(R.string.newIndicativeValuation_noProjectFound));
			return false;
		}
		return true;
	}

	private boolean validateTop() {
		// An address flagged possiblyNoUnit passes without checks. Otherwise a non-landed type
		// needs a floor matching an optional b or B plus digits, and a non-empty unit.
		if (!(selectedAddressResult.possiblyNoUnit != null && selectedAddressResult.possiblyNoUnit == true)) {
			if (!StringUtil.isNullOrEmpty(request.type)) {
				if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
					if (StringUtil.isNullOrEmpty(request.floor) || !request.floor.matches("((b|B)?[0-9]*)")) {
						showAlertDialog(getString(R.string.app_name),
								getString(R.string.newIndicativeValuation_floorNotValid));
						return false;
					} else if (StringUtil.isNullOrEmpty(request.unit)) {
						showAlertDialog(getString(R.string.app_name),
								getString(R.string.newIndicativeValuation_unitNotValid));
						return false;
					}
				}
			}else{
				// A missing type shows this alert but still returns true, so callers check the
				// type themselves, as findProperty and validateRequest do.
				UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type").show();
			}
			return true;
		} else {
			return true;
		}
	}

	/**
	 * Builds the parameters for the automatic request. Floor and unit are upper-cased for
	 * non-landed types, so "b1" is sent as "B1".
	 */
	private Map<String, String> generateParametersForSubmit() {
		boolean isHdb = isPropertyHdb();
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("postal", request.postal);
		if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
			parameters.put("floor", request.floor.toUpperCase());
			parameters.put("unit", request.unit.toUpperCase());
		}
		parameters.put("streetId", request.crunchStreetId);
		parameters.put("type", request.type);
		parameters.put("buildingNum", request.buildingNum);
		// HDB sizes are entered in sqm and sent in sqft
		if (isHdb) {
			// Example: an entered size of 100 gives 100 × 10.7639 = 1076.39, which the
			// integer-only pattern formats as "1076".
			parameters.put("size",
					new DecimalFormat("######").format(Double.parseDouble(request.size) * 10.7639));
		} else {
			parameters.put("size", request.size);
		}
		parameters.put("includePes", request.includePes ? "YES" : "NO");
		// The external area is sent only when entered, with the same conversion for HDB.
		if (!StringUtil.isNullOrEmpty(request.pesSize)) {
			if (isHdb) {
				parameters.put(
						"pesSize",
						new DecimalFormat("######").format(Double.parseDouble(request.pesSize)
								* 10.7639));
			} else {
				parameters.put("pesSize", request.pesSize);
			}
		}
		parameters.put("saleOrRent", "B");
		parameters.put("cdPlatform", "1");
		parameters.put("cdApp", "0");
		// If the version name cannot be read, the error goes to ExceptionHandler and "appVersion"
		// is simply left out.
		try {
			parameters.put("appVersion", PackageUtil.getAppVersionName(this));
		} catch (GeneralException e) {
			new ExceptionHandler(this, e, false).run();
		}
		return parameters;
	}

	private class SearchTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString().trim();
			// Searches start only at four or more trimmed characters, and the previous search is
			// cancelled so a slower earlier response cannot overwrite newer results.
			if (text.length() >= 4) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("query", text);
				parameters.put("limit", "50");
				if (taskSearch != null) {
					taskSearch.cancel(true);
				}
				taskSearch = new SimpleRequestResponseTask(NewSrxValuationRequestActivity.this,
						PackageUtil.getBaseUrl(NewSrxValuationRequestActivity.this)
								+ "/common/sveMobile.agent?action=searchWithWalkup",
								parameters, "data",
								new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject json) throws Exception {
						Type collectionType = new TypeToken<List<AddressResult>>() {
						}.getType();
						List<AddressResult> map = new Gson().fromJson(json.getString("data"),
								collectionType);

						// An empty result list leaves the previous suggestions and searchResult
						// untouched.
						if (!map.isEmpty()) {
							searchResult.clear();
							List<String> list = new ArrayList<>();
							for (AddressResult result : map) {
								searchResult.add(result);
								list.add(result.address);
							}

							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									NewSrxValuationRequestActivity.this,
									R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
							autoCompleteTextViewSearch.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					}
				}).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
				taskSearch.execute();
			}

			// Any edit to the address, at any length, drops a found project and its postal code,
			// so a new address must be picked before the lookup can run again.
			if (projectSelected != null) {
				recordCurrentState();
				request.postal = null;
				projectSelected = null;
				setRequestValuesAfterProjectIsSelected();
			}
		}
	}

	private class UnitFloorTextWatcher implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only acts when a project was already found: it clears the project and repeats the
			// lookup with the new unit or floor. Without a found project, these edits are only
			// recorded by other handlers.
			if (projectSelected != null) {
				recordCurrentState();
				projectSelected = null;
				setRequestValuesAfterProjectIsSelected();
				findProjectSelected();
			}
		}
	}

	private class AskingPriceTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			//no use
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			//no use
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The asking price is mirrored into the request right away only when a project has
			// been found; otherwise recordCurrentState at submit time picks it up.
			if (projectSelected != null) {
				recordCurrentState();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Success from the request-code-13 screen closes this one; other results keep it open.
		if(requestCode == REQUEST_X_VALUE_PLUS){
			if(resultCode == RESULT_OK){
				finish();
			}
		}else if(requestCode == MAKE_PAYMENT_REQUEST){
			// Any result from the payment or photo-upload screen closes this screen with
			// RESULT_OK.
			if(resultCode == RESULT_OK){
				setResult(Activity.RESULT_OK);
				finish();
			}else{
				setResult(Activity.RESULT_OK);
				finish();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

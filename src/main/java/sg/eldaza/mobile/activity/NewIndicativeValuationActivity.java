/*
 * Drives a form for requesting an indicative property valuation. Typing at least four characters
 * in the search box fetches address suggestions, and picking one looks up the postal code to
 * narrow the property type spinner. Focusing the size field then fetches the matching project,
 * which supplies the street id and default size. Submitting validates the form, optionally checks
 * the address with the server, and posts the request. All form input is mirrored into one shared
 * request object. Before each step that redraws the form, recordCurrentState copies the fields
 * into that object so typed values are not overwritten.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.aspect.AuthenticationAspect;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.GeneralException;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class NewIndicativeValuationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Project returned by the getProject lookup, or null. It is cleared whenever the search text,
	 * floor, unit or property type changes, because it only matches the inputs it was fetched for.
	 */
	private ValuationProjectPo projectSelected;
	private AutoCompleteTextView autoCompleteTextViewSearch;
	private TextView textViewSizeLabel;
	private TextView textViewSizeLabel2;
	private CheckBox checkBoxPes;
	private EditText editTextSize;
	private EditText editTextPes;
	private Spinner spinnerPropertyType;
	private EditText editTextBlockHouse;
	private Button buttonSubmit;
	
	private EditText editTextFloor;
	private EditText editTextUnit;

	private LinearLayout linearLayoutFloorUnitContainer;

	/**
	 * Kept so that each new keystroke can cancel the search still in flight before starting
	 * another.
	 */
	private SimpleRequestResponseTask taskSearch;

	/**
	 * Single mutable snapshot of the form. The view fields are copied into it by
	 * recordCurrentState and written back from it by refreshViewsExceptFindPortion.
	 */
	private final NewIndicativeValuationRequestVo request = new NewIndicativeValuationRequestVo();

	/**
	 * Parallel to the suggestion adapter's strings: entry i holds the full result whose address is
	 * shown as suggestion i.
	 */
	private final List<AddressResult> searchResult = new ArrayList<AddressResult>();

	/**
	 * Every type from the resource arrays, and the subset the spinner currently shows. Spinner
	 * positions index propertyTypesCurrent, so the spinner adapter must always be built from that
	 * list.
	 */
	private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
	private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
	
	/**
	 * Starts empty so possiblyNoUnit is null, and the no-unit shortcuts stay off, until a postal
	 * lookup fills it.
	 */
	private AddressResult selectedAddressResult = new AddressResult();

	@Override
	int getRootLayout() {
		return R.layout.new_indicative_valuation;
	}

	@Override
	void getParametersFromIntent() {

	}

	@Override
	void setViews() {
		this.initializeState();
		
		this.refreshViewsExceptFindPortion();
	}

	private void initializeState() {
		
		this.initialPropertyTypes();

		this.request.setDefaultValue();

		this.textViewTitleGlobal.setText(R.string.newIndicativeValuation_title);

		this.buttonSubmit = (Button) findViewById(R.id.button_submit);
		this.buttonSubmit.setOnClickListener(this);

		this.autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_search);
		this.autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
		this.autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dropdown position may refer to a filtered list, so the chosen text is mapped
				// back to its index in searchResult first.
				NewIndicativeValuationActivity.this.clickSearchSuggestion(NewIndicativeValuationActivity.this.indexOfSuggestion(NewIndicativeValuationActivity.this.autoCompleteTextViewSearch.getAdapter().getItem(position), position));
			}
		});

		// Starts with no suggestions; each successful search replaces this adapter.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewIndicativeValuationActivity.this, R.layout.autocomplete_result_row_small_font,
				R.id.textView_row, new ArrayList<String>());
		this.autoCompleteTextViewSearch.setAdapter(adapter);
		adapter.notifyDataSetChanged();

		this.spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);
		this.spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NewIndicativeValuationActivity.this.selectPropertyType();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		this.editTextFloor = (EditText) findViewById(R.id.editText_floor);
		this.editTextFloor.addTextChangedListener(new UnitFloorTextWatcher());
		this.editTextUnit = (EditText) findViewById(R.id.editText_unit);
		this.editTextUnit.addTextChangedListener(new UnitFloorTextWatcher());

		this.linearLayoutFloorUnitContainer = (LinearLayout) this.findViewById(R.id.linearLayout_floorUnitContainer);

		this.editTextBlockHouse = (EditText) findViewById(R.id.editText_blockHouse);
		// Read-only; refreshViewsExceptFindPortion fills it from the selected project's block.
		this.editTextBlockHouse.setEnabled(false);

		this.textViewSizeLabel = (TextView) findViewById(R.id.textView_sizeLabel);
		this.textViewSizeLabel.setText(Html.fromHtml(this.getString(R.string.newIndicativeValuation_sizeSqft) + "<font color=\"red\">*</red>"));

		this.textViewSizeLabel2 = (TextView) findViewById(R.id.textView_sizeLabel2);
		this.textViewSizeLabel2.setText(R.string.newIndicativeValuation_sizeSqft);

		this.editTextSize = (EditText) findViewById(R.id.editText_size);
		// Gaining focus on the size field is what triggers the project lookup, so the size can be
		// prefilled from the project found.
		this.editTextSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					NewIndicativeValuationActivity.this.findProperty();
				}
			}
		});

		this.checkBoxPes = (CheckBox) findViewById(R.id.checkBox_pes);
		this.checkBoxPes.setOnClickListener(this);
		this.editTextPes = (EditText) findViewById(R.id.editText_pes);
	}

	/**
	 * Pairs key i with display name i from two string arrays. The value array must be at least as
	 * long as the key array, or indexing fails. Resets the current list to all types.
	 */
	private void initialPropertyTypes() {
		this.propertyTypesAll.clear();
		
		String[] propertyTypeKeys = this.getResources().getStringArray(R.array.valuationPropertyTypeKey);
		String[] propertyTypeValues = this.getResources().getStringArray(R.array.valuationPropertyTypeValue);
		for(int i=0; i<propertyTypeKeys.length; i++) {
			PropertyType propertyType = new PropertyType();
			propertyType.propertySubType = propertyTypeKeys[i];
			propertyType.name = propertyTypeValues[i];
			this.propertyTypesAll.add(propertyType);
		}
		
		this.propertyTypesCurrent.clear();
		this.propertyTypesCurrent.addAll(this.propertyTypesAll);
	}

	/**
	 * Narrows propertyTypesCurrent using the type and subtype from a postal lookup. For example,
	 * propertyType "1" with subType "3" leaves only the entry keyed "3". propertyType "2" with
	 * subType "3" keeps all five keys of the second group, because "3" is not among them. An
	 * empty, null or "0" subtype applies no extra narrowing.
	 */
	private void setPropertyTypeModel(String propertyType, String propertySubType) {
		String[] possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
		
		if(!StringUtil.isNullOrEmpty(propertyType)) {
			if(propertyType.equals("1")) {
				possiblePropertyTypes = new String[]{"1", "2", "3", "4"};
			} else if(propertyType.equals("2")) {
				possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10"};
			}
		}
		
		if(!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equals("0") && Arrays.asList(possiblePropertyTypes).contains(propertySubType)) {
			possiblePropertyTypes = new String[]{propertySubType};
		}
		
		this.propertyTypesCurrent.clear();

		for(PropertyType pt : this.propertyTypesAll) {
			if(Arrays.asList(possiblePropertyTypes).contains(pt.propertySubType)) {
				this.propertyTypesCurrent.add(pt);
			}
		}
		
		// If no resource entry matches the chosen keys, falls back to the full list so the spinner
		// is never empty.
		if(this.propertyTypesCurrent.size() == 0) {
			this.propertyTypesCurrent.addAll(this.propertyTypesAll);
		}
	}

	/**
	 * Takes the postal code and building number of the picked result, then asks the server for
	 * that postal code's property type and subtype to narrow the spinner.
	 */
	private void clickSearchSuggestion(int position) {
		this.request.postal = this.searchResult.get(position).postalCode;
		this.request.buildingNum = this.searchResult.get(position).buildingNum;
			
		this.recordCurrentState();
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("skipCommercial", "Y");
		parameters.put("postalCode", this.request.postal);
		parameters.put("subType", "0");
		
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception {
						// Saves the fields again, because refreshViewsExceptFindPortion below
						// rewrites them from the request object.
						NewIndicativeValuationActivity.this.recordCurrentState();

						JSONObject jsonData = json.optJSONObject("data");
						// optString with a null fallback yields null, not an empty string, when a
						// key is absent, and setPropertyTypeModel treats that as no constraint.
						String propertyType = jsonData == null ? null : jsonData.optString("propertyType", null);
						String propertySubType = jsonData == null ? null : jsonData.optString("propertySubType", null);
						
						  // The previous selectedAddressResult survives when the response has no
						  // data. Otherwise it is replaced, and each field is copied only when
						  // present and non-null, so missing ones stay null.
						  if (json.has( "data" )) {
	                            JSONObject jsonAddress = json.getJSONObject( "data" );
	                            NewIndicativeValuationActivity.this.selectedAddressResult = new AddressResult();
	                            if (jsonAddress.has( "buildingKey" ) && !jsonAddress.isNull( "buildingKey" )) {
	                            	NewIndicativeValuationActivity.this.selectedAddressResult.buildingKey = jsonAddress.getString( "buildingKey" ) ;
	                            }
	                            if (jsonAddress.has( "propertySubType" ) && !jsonAddress.isNull( "propertySubType" )) {
	                                NewIndicativeValuationActivity.this.selectedAddressResult.propertySubType = jsonAddress.getString( "propertySubType" ) ;
	                            }
	                            if (jsonAddress.has( "propertyType" ) && !jsonAddress.isNull( "propertyType" )) {
	                                NewIndicativeValuationActivity.this.selectedAddressResult.propertyType = jsonAddress.getString( "propertyType" ) ;
	                            }
	                            if (jsonAddress.has( "buildingNum" ) && !jsonAddress.isNull( "buildingNum" )) {
	                                NewIndicativeValuationActivity.this.selectedAddressResult.buildingNum = jsonAddress.getString( "buildingNum" ) ;
	                            }
	                            if (jsonAddress.has( "possiblyNoUnit" ) && !jsonAddress.isNull( "possiblyNoUnit" )) {
	                            	NewIndicativeValuationActivity.this.selectedAddressResult.possiblyNoUnit =jsonAddress.getBoolean( "possiblyNoUnit" ) ;
	                            }
	                        }
						NewIndicativeValuationActivity.this.setPropertyTypeModel(propertyType, propertySubType);

						// Rebuilt from propertyTypesCurrent so spinner positions line up with that
						// list in selectPropertyType.
						final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewIndicativeValuationActivity.this, android.R.layout.simple_spinner_item,
								NewIndicativeValuationActivity.this.getPropertyTypeList());
						adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						NewIndicativeValuationActivity.this.spinnerPropertyType.setAdapter(adapter);

						NewIndicativeValuationActivity.this.refreshViewsExceptFindPortion();
					}
				}).setCloseWhenError(false).execute();
	}

	private List<String> getPropertyTypeList() {
		final List<String> list = new ArrayList<String>();
		for(PropertyType pt : this.propertyTypesCurrent) {
			list.add(pt.name);
		}
		
		return list;
	}

	/**
	 * Returns the index of the first search result whose address equals the chosen item. With
	 * duplicate addresses the earliest one wins. If nothing matches, the raw position is used as
	 * is.
	 */
	private int indexOfSuggestion(Object item, int position) {
		for (int i = 0; i < this.searchResult.size(); i++) {
			if (item != null && item.equals(this.searchResult.get(i).address)) {
				return i;
			}
		}
		return position;
	}

	/**
	 * Writes the request object back into the views. The size field shows the typed size if there
	 * is one, otherwise the project's size, otherwise empty. The size labels switch units with the
	 * property type, and the PES field is editable only while PES is included.
	 */
	private void refreshViewsExceptFindPortion() {
		this.editTextBlockHouse.setText(this.projectSelected == null ? "" : this.projectSelected.getBlock());
		this.editTextSize.setText(StringUtil.isNullOrEmpty(this.request.size) ? (this.projectSelected == null ? "" : this.projectSelected.getSize())
				: this.request.size);
		
		final boolean isHdb = this.isPropertyHdb();
		if (isHdb) {
			this.textViewSizeLabel.setText(Html.fromHtml(this.getString(R.string.newIndicativeValuation_sizeSqm) + "<font color=\"red\">*</red>"));
			this.textViewSizeLabel2.setText(R.string.newIndicativeValuation_sizeSqm);
		} else {
			this.textViewSizeLabel.setText(Html.fromHtml(this.getString(R.string.newIndicativeValuation_sizeSqft) + "<font color=\"red\">*</red>"));
			this.textViewSizeLabel2.setText(R.string.newIndicativeValuation_sizeSqft);
		}
		this.checkBoxPes.setChecked(this.request.includePes);
		this.editTextPes.setText(this.request.pesSize);
		this.editTextPes.setEnabled(this.request.includePes);
	}

	private boolean isPropertyHdb() {
		// An unset type counts as not HDB, so the labels default to square feet.
		return StringUtil.isNullOrEmpty(this.request.type)? false:CommonUtil.isHDB(Integer.parseInt(this.request.type));
	}

	@Override
	public void onClick(View v) {
		final int viewId = v.getId();

		if(viewId == R.id.button_submit) {
			this.submit();
		} else if(viewId == R.id.checkBox_pes) {
			this.togglePes();
		}
	}

	/**
	 * Reads the chosen spinner entry as the request type. Landed types clear and hide floor and
	 * unit. The selected project is dropped in every case, since it was found for the previous
	 * type.
	 */
	private void selectPropertyType() {
		this.recordCurrentState();
		
		final int position = this.spinnerPropertyType.getSelectedItemPosition();
		this.request.type = this.propertyTypesCurrent.get(position).propertySubType;
		System.out.println(" request.type "+this.request.type);
		
		// For a landed type, the floor and unit are blanked in both the request and the fields, so
		// stale values are not validated or sent.
		final boolean landed= CommonUtil.isLanded(Integer.parseInt(this.request.type));
		if (landed ) {
			this.request.unit=null;
			this.request.floor=null;
			this.editTextFloor.setText( "" );
			this.editTextUnit.setText( "" );
		}
		this.linearLayoutFloorUnitContainer.setVisibility(landed  ? View.GONE : View.VISIBLE);

		this.projectSelected = null;
		this.setRequestValuesAfterProjectIsSelected();
		this.refreshViewsExceptFindPortion();
	}

	/**
	 * Clears the street id, size and PES values, then refills the street id and size from the
	 * project if one is selected. With no project, validateRequest later rejects the empty street
	 * id.
	 */
	private void setRequestValuesAfterProjectIsSelected() {
		this.request.crunchStreetId = null;
		this.request.size = null;
		this.request.includePes = false;
		this.request.pesSize = null;

		if(this.projectSelected != null) {
			this.request.crunchStreetId = this.projectSelected.getStreetId();
			this.request.size = this.projectSelected.getSize();
		}
	}

	private void togglePes() {
		this.recordCurrentState();

		boolean checked = this.checkBoxPes.isChecked();
		if (checked) {
			this.request.includePes = true;
		} else {
			this.request.includePes = false;
		}
		// Any PES toggle discards the previous PES size, so the user must re-enter it after
		// re-checking the box.
		this.request.pesSize = null;

		this.refreshViewsExceptFindPortion();
	}

	/**
	 * Copies trimmed field text into the request. The results are never null, only possibly empty,
	 * and this replaces any nulls set earlier, such as by a landed type.
	 */
	private void recordCurrentState() {
		this.request.floor = this.editTextFloor.getText().toString().trim();
		this.request.unit = this.editTextUnit.getText().toString().trim();
		
		this.request.size = this.editTextSize.getText().toString().trim();
		this.request.includePes = this.checkBoxPes.isChecked();
		this.request.pesSize = this.editTextPes.getText().toString().trim();
	}

	/**
	 * Runs a suggestion search on each edit of the search box. If a project was selected, it also
	 * drops it along with the postal code, since the address no longer matches.
	 */
	private class SearchTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			final String text = s.toString().trim();

			// Searches start only from four trimmed characters; shorter text leaves the current
			// suggestions untouched.
			if (text.length() >= 4) {
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("query", text);
				parameters.put("limit", "50");

				if (NewIndicativeValuationActivity.this.taskSearch != null) {
					NewIndicativeValuationActivity.this.taskSearch.cancel(true);
				}
				NewIndicativeValuationActivity.this.taskSearch =  
						new SimpleRequestResponseTask(NewIndicativeValuationActivity.this, PackageUtil.getBaseUrl(NewIndicativeValuationActivity.this ) + "/common/sveMobile.agent?action=searchWithWalkup",
						parameters, "data",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							@Override
							public void handleResponse(JSONObject json) throws Exception {
								final Type collectionType = new TypeToken<List<AddressResult>>() {}.getType();
								final List<AddressResult> map = new Gson().fromJson(json.getString( "data" ), collectionType);
								  System.out.println("log the result of VALUATION_SEARCH " + map.size());

								
									// An empty result keeps the old suggestions. A non-empty one
									// replaces searchResult and the adapter together so their
									// indices stay aligned.
									if (!map.isEmpty()) {
										NewIndicativeValuationActivity.this.searchResult.clear();
										final List<String> list = new ArrayList<String>();
										for (AddressResult result : map) {
											NewIndicativeValuationActivity.this.searchResult.add(result);
											list.add(result.address);
										}

										final ArrayAdapter<String> adapter = new ArrayAdapter<String>(NewIndicativeValuationActivity.this,
												R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
										NewIndicativeValuationActivity.this.autoCompleteTextViewSearch.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}
								
							}
						}).setCloseWhenError(false).setShowProgressBar( false ).setSuppressException(true);
				NewIndicativeValuationActivity.this.taskSearch.execute();
			}

			// A project found for the old address is discarded, and the postal code is cleared so
			// no project or submission uses it.
			if (NewIndicativeValuationActivity.this.projectSelected != null) {
				NewIndicativeValuationActivity.this.recordCurrentState();
				
				NewIndicativeValuationActivity.this.request.postal = null;
						
				NewIndicativeValuationActivity.this.projectSelected = null;
				NewIndicativeValuationActivity.this.setRequestValuesAfterProjectIsSelected();
				NewIndicativeValuationActivity.this.refreshViewsExceptFindPortion();
				
				  System.out.println("request postal code projectSelected! null"+ NewIndicativeValuationActivity.this.request.postal);

				
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Editing the floor or unit invalidates a selected project, because the project was looked up
	 * with the old floor and unit.
	 */
	private class UnitFloorTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			if(NewIndicativeValuationActivity.this.projectSelected != null) {
				NewIndicativeValuationActivity.this.recordCurrentState();
				
				NewIndicativeValuationActivity.this.projectSelected= null;
				NewIndicativeValuationActivity.this.setRequestValuesAfterProjectIsSelected();
				NewIndicativeValuationActivity.this.refreshViewsExceptFindPortion();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	@AuthenticationAspect.RequireAuthenticationClient
	private void findProperty() {
		this.recordCurrentState();	
		if( !this.validateTop()){
			return;
		}
		
		if (StringUtil.isNullOrEmpty(this.request.type ) ){
			UIUtil.getAlertDialog(this, "Agent Connect", "Please Property Type" ).show();
			return;
		}

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("postal", this.request.postal);
		parameters.put("type", this.request.type);
		// Landed types have no floor or unit, so those parameters are left out.
		if( !CommonUtil.isLanded(Integer.parseInt( this.request.type ))){ 
			parameters.put("floor", this.request.floor);
			parameters.put("unit", this.request.unit);
		}
		parameters.put("limit", "50");
		
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject json) throws Exception { 
						NewIndicativeValuationActivity.this.recordCurrentState();
						
						final Type collectionType = new TypeToken<List<ValuationProjectPo>>() {}.getType();
						final List<ValuationProjectPo> projects = new Gson().fromJson(json.getString( "data" ), collectionType);
						
					// No match shows an alert and leaves no project, so the street id stays empty
					// and submission is blocked until a lookup succeeds.
					if(projects.size() == 0) {
						UIUtil.getAlertDialog(NewIndicativeValuationActivity.this, NewIndicativeValuationActivity.this.getString(R.string.app_name), NewIndicativeValuationActivity.this.getString(R.string.newIndicativeValuation_noProjectFound)).show();
	
						NewIndicativeValuationActivity.this.projectSelected = null;
					} else {
						NewIndicativeValuationActivity.this.projectSelected = projects.get(0);
					}
					
					NewIndicativeValuationActivity.this.setRequestValuesAfterProjectIsSelected();
					NewIndicativeValuationActivity.this.refreshViewsExceptFindPortion();
				}}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
	}

	@AuthenticationAspect.RequireAuthenticationClient
	private void submit() {
		this.recordCurrentState(); 
		if( !this.validateRequest()){
			return;
		}
		
		
		if(null!= this.selectedAddressResult.possiblyNoUnit && this.selectedAddressResult.possiblyNoUnit ){
			this.submitRequest();
		}else{
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("postalCode", this.request.postal);
			parameters.put("cdResearchSubtype", this.selectedAddressResult.propertySubType );
			parameters.put("buildingNumber", this.selectedAddressResult.buildingNum );
			parameters.put("unitFloor", this.request.floor );
			parameters.put("unitNo", this.request.unit );
			
			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/tracker/checkAddress/propertyTracker.srx", parameters, "result",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject json) throws Exception { 
							// Any value other than exactly "Yes" is treated as an invalid address,
							// and nothing is submitted.
							if( json.getString( "result" ).equals( "Yes" )){
								NewIndicativeValuationActivity.this.submitRequest();
							}else{
								UIUtil.getAlertDialog(NewIndicativeValuationActivity.this, "Error", "Invalid Address,Please key in valid Address" ).show();
							}
						}
					}).setCloseWhenError(false).setShowProgressBar( false ).setSuppressException(true).execute(); 
			
		}
		
	}
	
	/**
	 * On success, returns RESULT_OK with a "complete" extra set to "1" and closes the screen, so
	 * the caller can tell a request was added.
	 */
	private void submitRequest() {
		new SimpleRequestResponseTask(NewIndicativeValuationActivity.this, PackageUtil.getBaseUrl(NewIndicativeValuationActivity.this ) + "/common/sveMobile.agent?action=addAutoRequest",
				this.generateParametersForSubmit(), "result",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
						@Override
						public void handleResponse(JSONObject json) throws Exception {
							System.out.println("auto request result VALUATION_NEW_REQUEST_ADD_AUTO_REQUEST"+json.toString());

							Intent intent = new Intent();
							intent.putExtra( "complete" , "1" );
							NewIndicativeValuationActivity.this.setResult( RESULT_OK, intent );
							NewIndicativeValuationActivity.this.finish();
						}
					}).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
	}

	/**
	 * Runs validateTop first. It then requires a size that StringUtil.isInteger accepts, a PES
	 * size of the same kind only when PES is included, and a street id, which exists only after a
	 * project has been found. The first failure shows its alert and returns false.
	 */
	private boolean validateRequest() { 
		boolean result = false;

			if( !validateTop()){
				return result;
			}

		if( !StringUtil.isInteger(this.request.size)) {
			this.showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_sizeNotValid));
			return result;
		} else if(this.request.includePes && !StringUtil.isInteger(this.request.pesSize)) {
			this.showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_pesSizeNotValid));
			return result;
		} else if( StringUtil.isNullOrEmpty(this.request.crunchStreetId)) {
				this.showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_noProjectFound));
				return result;
		} else {
			result = true;
		}

		return result;
	}
	
	private boolean validateTop() {
		boolean result = false;

        // An address flagged possiblyNoUnit passes at once, skipping the type, floor and unit
        // checks.
        if (null != selectedAddressResult.possiblyNoUnit && selectedAddressResult.possiblyNoUnit ) {
            return true;
        }
        	if (StringUtil.isNullOrEmpty( this.request.type )){
        		UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type" ).show();
        		return result;
        	} else if( !CommonUtil.isLanded(Integer.parseInt(this.request.type ))){ 
        		if( StringUtil.isNullOrEmpty(this.request.floor)) {
        			this.showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_floorNotValid));
        			return result;
        		}else if( !this.request.floor.matches("((b|B)?[0-9]*)")) {
        			this.showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_floorNotValid));
        			return result;
        		}else if( StringUtil.isNullOrEmpty(this.request.unit) ) {
        			this.showAlertDialog(this.getString(R.string.app_name), this.getString(R.string.newIndicativeValuation_unitNotValid));
        			return result;
        		} 
        	}
           
		return  true;
	}

	/**
	 * Builds the submit parameters from the validated request. Floor and unit are upper-cased and
	 * sent only for non-landed types. Sizes for HDB types are converted from square metres.
	 */
	private Map<String, String> generateParametersForSubmit() {

		final boolean isHdb = this.isPropertyHdb();

		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("postal", this.request.postal);
		if( !CommonUtil.isLanded(Integer.parseInt( this.request.type ))){ 
		parameters.put("floor", this.request.floor.toUpperCase());
		parameters.put("unit", this.request.unit.toUpperCase());
		}
		parameters.put("streetId", this.request.crunchStreetId);
		parameters.put("type", this.request.type);
		parameters.put("buildingNum", this.request.buildingNum);
		// HDB sizes are entered in sqm and sent in sqft
		if (isHdb) {
			// For example, "100" becomes 100 × 10.7639 = 1076.39, and the "######" pattern keeps
			// no decimals, so "1076" is sent.
			parameters.put("size", new DecimalFormat("######").format(Double.parseDouble(this.request.size) * 10.7639));
		} else { 
			parameters.put("size", this.request.size);
		}
		parameters.put("includePes", this.request.includePes ? "YES" : "NO");
		// A PES size is sent whenever one was typed, converted the same way for HDB types.
		if (!StringUtil.isNullOrEmpty(this.request.pesSize)) {
			if (isHdb) {
				parameters.put("pesSize", new DecimalFormat("######").format(Double.parseDouble(this.request.pesSize) * 10.7639));
			} else {
				parameters.put("pesSize", this.request.pesSize);
			}
		}
		parameters.put("saleOrRent", "B"); 
		parameters.put("cdPlatform", "1");
		parameters.put("cdApp", "0");
		// If the version name cannot be read, the error goes to ExceptionHandler and the map is
		// returned without appVersion.
		try { parameters.put("appVersion", PackageUtil.getAppVersionName(this)); } catch (GeneralException e) { new ExceptionHandler(this,e, false) .run(); }
		return parameters;
	}

	private class NewIndicativeValuationRequestVo {
		private String postal;
		private String floor;
		private String unit;
		private String type;
		private String crunchStreetId;

		private String size;
		private boolean includePes;
		private String pesSize;
		private String buildingNum;

		public void setDefaultValue() {
			
		}
	}

	/**
	 * Filled by Gson from search results, so its field names must match the JSON keys. It is also
	 * filled by hand from the postal lookup in clickSearchSuggestion.
	 */
	private class AddressResult {
		private  String address; 
		private  String postalCode; 
		private  String buildingNum;
		private String propertySubType;
		private  String propertyType;
		private  String buildingKey;
		/**
		 * Boxed so that absent stays null. Callers test it for null before unboxing.
		 */
		private  Boolean possiblyNoUnit;
	}
	
	/**
	 * One spinner entry: the resource key, stored as the request type, and the name shown to the
	 * user.
	 */
	private class PropertyType {
		private String propertySubType;
		private String name;
	}
}

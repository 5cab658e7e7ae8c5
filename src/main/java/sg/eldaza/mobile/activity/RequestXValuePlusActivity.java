/*
 * Collects the details of one property, looks up the matching project, and submits a valuation
 * request for it. Typing at least four characters in the search box queries addresses, and picking
 * one fetches that address's property type and type of area, which narrows the property-type
 * spinner. Choosing a type, or focusing the size field, runs the project lookup, whose first
 * result fills street id, size, external area, tenure and built year. Every listener reads and
 * writes the single request object, and recordCurrentState copies floor, unit and size from the
 * fields into it before each step. Submitting validates, builds the parameter map and opens
 * NewXValueActivity; this screen finishes when that one returns.
 */
package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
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
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Overrides three hooks of BaseActivity. setViews reads FROM_TYPE_REQUEST and isSALE, so
 * getParametersFromIntent must have run before it for the intent extras to take effect.
 */
public class RequestXValuePlusActivity extends BaseActivity {

    /**
     * Intent extra that chooses which of the two layout groups is shown; only an exact match with
     * FROM_TYPE_VALUATION_REQUEST shows the valuation group, and every other value shows the X
     * value group.
     */
    public static final String FROM_TYPE_KEY = "FROM TYPE";
    public static final String FROM_TYPE_VALUATION_REQUEST = "VALUATION_REQUEST";
    public static final String FROM_TYPE_XVALUE_REQUEST = "XVALUE_PLUS";

    private AutoCompleteTextView autoCompleteTextViewSearch;
    private Spinner spinnerTypeOfArea;
    private Spinner spinnerTenure;
    private TextView editTextBuiltYear;
    private TextView textViewBuiltYearLabel;
    private EditText editTextBuiltSize;
    private LinearLayout linearLayout_landed;

    Spinner spinnerGoodWill;
    EditText editText_Pes;
    CheckBox chkPesIncludes;
    CheckBox chkGoodWill;

    EditText editText_StrataSize;
    EditText editText_Floor;
    EditText editText_Unit;
    EditText editText_ExternalArea;
    EditText editText_RenovationCost;

    TextView textViewSearchProperty;
    TextView textViewPropertyType;
    TextView textViewUnit;
    TextView textViewStrataSize;

    TextView textView_pes_size;
    Spinner spinnerPropertyType;
    Button btnSubmit;


    /**
     * buildYears holds the labels and buildYearsKeys the keys, in matching order, so index i of
     * one belongs to index i of the other; both are rebuilt by generateBuildYear.
     */
    private List<String> buildYears;
    private List<String> buildYearsKeys;
    List<String> goodWillList;
    /**
     * Request codes that let onActivityResult tell the build-year picker result apart from the
     * result of NewXValueActivity.
     */
    private int REQUEST_PICKER_BUILD_YEAR = 23;
    private int REQUEST_X_VALUE_PLUS = 13;

    /**
     * One entry of the property-type spinner: name is the text shown and propertySubType is the
     * key that becomes request.type and is sent to the server.
     */
    private class PropertyType {
        private String name;
        private String propertySubType;
    }

    /**
     * Shape of one address suggestion as Gson reads it from the search response; it is also filled
     * field by field from the postal-code lookup into selectedAddressResult.
     */
    private class AddressResult {
        private String address;
        private String buildingKey;
        private String postalCode;
        private String buildingNum;
        private String propertyType;
        private String propertySubType;
        private Boolean possiblyNoUnit;
    }

    /**
     * Mutable form state shared by every listener in the activity; it is the single source the
     * validators and generateParametersForSubmit read, so a field value only counts once it has
     * been copied here.
     */
    private class NewIndicativeValuationRequestVo {

        private String builtArea;
        private String landType;
        private String landTypeString;
        private String type;
        private String unit;
        private String floor;
        private String size;
        private String askingPrice;
        private String postal;
        private String crunchStreetId;
        private boolean includePes;
        private String pesSize;
        private String goodWill;
        private String buildingNum;
        private String builtYearString;
        private String lastConstructed;
        private String tenure;
        /**
         * Starts as a sale-only request; setViews overwrites both flags from isSALE before the
         * user can submit.
         */
        private boolean isSale = true;
        private boolean isRent = false;


        public void setDefaultValue(){
        }

    }

    /**
     * Drives the address suggestions and invalidates any earlier choice whenever the search text
     * changes.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String text = s.toString().trim();

            // Shorter input sends no query but still clears the postal code below, so a partly
            // deleted address cannot keep the postal code of an earlier suggestion.
            if (text.length() >= 4) {

                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("query", text);
                parameters.put("limit", "50");
                // Cancels the previous search so an older, slower response cannot replace the
                // suggestions for newer text.
                if (taskSearch != null) {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(RequestXValuePlusActivity.this, PackageUtil.getBaseUrl(RequestXValuePlusActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    public void handleResponse(JSONObject json) throws Exception {

                        Type collectionType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> map = new Gson().fromJson(json.getString("data"), collectionType);

                        System.out.println("log the result of VALUATION_SEARCH " + map.size());
                        // An empty result leaves the previous suggestions and searchResult
                        // untouched rather than clearing the dropdown.
                        if (!map.isEmpty()) {
                            searchResult.clear();
                            List<String> list = new ArrayList<String>();
                            // searchResult and the adapter list are filled in the same order.
                            // The item click listener finds the tapped address in searchResult
                            // and passes that index to clickSearchSuggestion.
                            for (AddressResult result : map) {
                                searchResult.add(result);
                                list.add(result.address);

                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestXValuePlusActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
                            autoCompleteTextViewSearch.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }

                    }
                }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
            // clickSearchSuggestion sets the postal code again when a suggestion is picked, so
            // only a chosen suggestion yields a postal code.
            request.postal = null;
            // A found project belongs to the old address, so it is dropped and its street id, size
            // and external-area values are cleared; the user must trigger findProperty again
            // before validateRequest can pass.
            if (RequestXValuePlusActivity.this.projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
                System.out.println("request postal code projectSelected! null" + request.postal);
            }

        }
    }


    ViewGroup viewGroupXValueRequest;
    ViewGroup viewGroupValuationRequest;

    /**
     * Floor or unit edits make a found project stale for the same reason as address edits, so the
     * watcher clears it and the values copied from it.
     */
    private class UnitFloorTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            if (RequestXValuePlusActivity.this.projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
            }

        }
    }
    SegmentedGroup segmentSaleOrRent;
    /**
     * Initial sale or rent mode from the intent; false selects rent, and it defaults to sale when
     * the extra is absent.
     */
    private Boolean isSALE = true;

    /**
     * propertyTypesCurrent is the list the property-type spinner shows, in the same order, so a
     * spinner position indexes straight into it; propertyTypesAll is the full list it is filtered
     * from.
     */
    private final NewIndicativeValuationRequestVo request = new NewIndicativeValuationRequestVo();
    private final List<PropertyType> propertyTypesAll = new ArrayList<PropertyType>();
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<PropertyType>();
    private final List<AddressResult> searchResult = new ArrayList<AddressResult>();


    /**
     * Set only by a findProperty response and cleared by any edit of address, floor, unit or
     * property type; its street id is what validateRequest requires.
     */
    private ValuationProjectPo projectSelected;
    /**
     * Starts empty, so possiblyNoUnit is null and validateTop applies the floor and unit checks
     * until a picked address says otherwise.
     */
    private AddressResult selectedAddressResult = new AddressResult();
    private SimpleRequestResponseTask taskSearch;
    private String FROM_TYPE_REQUEST="";
    @Override
    int getRootLayout() {
        return R.layout.activity_request_xvalue_plus;
    }

    @Override
    void getParametersFromIntent() {

        // The raw extra value is kept; setViews compares it with FROM_TYPE_VALUATION_REQUEST to
        // choose the layout group.
        FROM_TYPE_REQUEST = getIntent().getStringExtra(FROM_TYPE_KEY);

        // The extra is only read when present so isSALE keeps its true default otherwise.
        if (getIntent().hasExtra("isSale")) {
            isSALE = getIntent().getBooleanExtra("isSale", true);
        }
    }

    @Override
    void setViews() {

        setTextViews();
        // initialPropertyTypes fills both property-type lists before any listener can read
        // propertyTypesCurrent.
        request.setDefaultValue();
        initialPropertyTypes();

        editText_Unit = (EditText) findViewById(R.id.editText_Unit);
        editText_Floor = (EditText) findViewById(R.id.editTextFloor);
        editText_StrataSize = (EditText) findViewById(R.id.editTextStrataSize);
        editText_ExternalArea = (EditText) findViewById(R.id.editTextPrivateOutDoor);
        editText_RenovationCost = (EditText) findViewById(R.id.editTextRenovationCost);
        editText_Pes = (EditText) findViewById(R.id.editText_pes);
        chkPesIncludes = (CheckBox) findViewById(R.id.chkPes);

        segmentSaleOrRent = (SegmentedGroup)findViewById(R.id.segmentedGroup);
        chkGoodWill = (CheckBox)findViewById(R.id.chkGoodwill);
        spinnerTypeOfArea = (Spinner)findViewById(R.id.spinnerTypeOfArea);

        editTextBuiltYear = (TextView)findViewById(R.id.editTextBuildYear);
        textViewBuiltYearLabel =(TextView)findViewById(R.id.textViewBuildYear);
        spinnerTenure = (Spinner)findViewById(R.id.spinnerTenure);

        linearLayout_landed = (LinearLayout)findViewById(R.id.layout_landed);
        editTextBuiltSize =(EditText)findViewById(R.id.editText_BuildSize);

        spinnerGoodWill = (Spinner)findViewById(R.id.spinnerGoodWill);
        // goodWillList backs the goodwill spinner, so spinner positions index straight into it in
        // both the selection listener and submit.
        goodWillList = Arrays.asList(this.getResources().getStringArray(R.array.goodwillValue));
        ArrayAdapter<String> adaptergoodWill = new ArrayAdapter<String>
                (this,android.R.layout.simple_spinner_item,goodWillList);
        adaptergoodWill.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGoodWill.setAdapter(adaptergoodWill);

        spinnerGoodWill.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Keeps the entry text minus percent and plus signs; submit recomputes the value
                // with a digits-only filter when the goodwill box is checked, or clears it
                // otherwise.
                String goodWill = goodWillList.get(position).replace("%","").replace("+","");
                request.goodWill = goodWill;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Preselects entry 55, which requires the resource array to have more than 55 entries;
        // once the spinner reports the selection, the listener above copies that entry into
        // request.goodWill.
        spinnerGoodWill.setSelection(55);

        chkPesIncludes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                request.includePes = chkPesIncludes.isChecked();

                // Unchecking clears the text box, and its watcher then sets request.pesSize to an
                // empty string, so a stale external area is not sent.
                if (request.includePes == false) {
                    editText_Pes.setText("");
                }
            }
        });


        chkPesIncludes.setChecked(request.includePes);

        editText_Pes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps request.pesSize in step with every change, including the setText calls
                // made by findProperty and the checkbox listener.
                request.pesSize = editText_Pes.getText().toString();
            }
        });
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.autoCompleteTextView_search);
        autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
        autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped string is matched back to searchResult to recover its index; if it is
                // missing, the adapter position is used, and with duplicate addresses the first
                // match wins.
                Object item = autoCompleteTextViewSearch.getAdapter().getItem(position);
                int index = position;
                for (int i = 0; i < searchResult.size(); i++) {
                    if (item != null && item.equals(searchResult.get(i).address)) {
                        index = i;
                        break;
                    }
                }
                clickSearchSuggestion(index);
            }
        });
        // An empty adapter is attached up front so the field has one before the first search
        // response replaces it.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        autoCompleteTextViewSearch.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        spinnerPropertyType = (Spinner)findViewById(R.id.spinner_propertyType);

        // The spinner has no adapter until clickSearchSuggestion sets one, so this listener, and
        // with it request.type, only comes into play after an address is picked.
        spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectPropertyType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });


        editText_Floor = (EditText) findViewById(R.id.editTextFloor);
        editText_Floor.addTextChangedListener(new UnitFloorTextWatcher());
        editText_Unit = (EditText) findViewById(R.id.editText_Unit);
        editText_Unit.addTextChangedListener(new UnitFloorTextWatcher());
        // Entering the size field starts a project lookup, whose result writes the project's size
        // back into this same field.
        editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    Toast toast = Toast.makeText(RequestXValuePlusActivity.this, "Check size before you submit", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    findProperty();
                }
            }
        });
        spinnerTypeOfArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 changes nothing; position 1 or 2 is matched by its text, where LAND
                // sets landType L and shows the build-year row, and STRATA sets S and hides it.
                // allocateTypeOfArea relies on this ordering.
                int positionTypeOfArea = spinnerTypeOfArea.getSelectedItemPosition();
                if(positionTypeOfArea>0){
                    String typeOfArea = spinnerTypeOfArea.getSelectedItem().toString();
                    if(!StringUtil.isNullOrEmpty(typeOfArea))
                    if(typeOfArea.toUpperCase().equalsIgnoreCase("LAND")){
                        request.landType="L";
                        textViewBuiltYearLabel.setVisibility(View.VISIBLE);
                        editTextBuiltYear.setVisibility(View.VISIBLE);
                    }
                    else if (typeOfArea.toUpperCase().equalsIgnoreCase("STRATA")){
                        request.landType="S";
                        textViewBuiltYearLabel.setVisibility(View.GONE);
                        editTextBuiltYear.setVisibility(View.GONE);
                    }
                }



            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerTenure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The tenure code is the spinner position itself, so position 2 sends "2";
                // findProperty uses the same mapping when it sets LEASE to 2 and FREE to 1.
                // Position 0 sends an empty tenure.
                int positionTenure = spinnerTenure.getSelectedItemPosition();
                if(positionTenure>0){
                    request.tenure = String.valueOf(positionTenure);
                }
                else{
                    request.tenure ="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        editTextBuiltSize.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Copies the raw built-size text with no number check; it is sent as builtArea
                // unvalidated.
                if(s!=null)
                request.builtArea = s.toString();

            }
        });

        viewGroupXValueRequest = (ViewGroup) findViewById(R.id.newXValueLayout);
        viewGroupValuationRequest = (ViewGroup) findViewById(R.id.newXValuationRequest);
        btnSubmit = (Button)findViewById(R.id.button_submit);

        // Compares the constant with the stored extra, so an extra holding any other string
        // selects the X value group.
        if(FROM_TYPE_REQUEST.equals(FROM_TYPE_VALUATION_REQUEST)){
            viewGroupValuationRequest.setVisibility(View.VISIBLE);
            viewGroupXValueRequest.setVisibility(View.GONE);
        }else{
            viewGroupXValueRequest.setVisibility(View.VISIBLE);
            viewGroupValuationRequest.setVisibility(View.GONE);
        }

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Landed property types need one of the listed subscription types read through
                // UserDao; other subscriptions only get a warning dialog. Every non-landed type,
                // or an empty type, goes straight to submit, which then runs the validators.
                if (!StringUtil.isNullOrEmpty(request.type)&&CommonUtil.isLanded(Integer.parseInt(request.type))) {
                    String subscriptionType = UserDao.getSubscriptionType(RequestXValuePlusActivity.this);
                    if ("HRD".equalsIgnoreCase(subscriptionType)||"HRB".equalsIgnoreCase(subscriptionType)||"HRC".equalsIgnoreCase(subscriptionType)||"LTM".equalsIgnoreCase(subscriptionType)|| "LTA".equalsIgnoreCase(subscriptionType)) {
                        submit();
                    } else {
                        UIUtil.getAlertDialog(RequestXValuePlusActivity.this, "AgentConnect", getString(R.string.packagewarning)).show();
                    }

                }
                else {
                    submit();
                }
            }
        });

        // Sale sends S and rent sends R; any other checked id sets both flags, which
        // generateParametersForSubmit sends as B.
        segmentSaleOrRent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.buttonSale){
                    request.isSale = true;
                    request.isRent = false;
                }
                else if(checkedId ==R.id.buttonRent){
                    request.isSale =false;
                    request.isRent = true;
                }else{
                    request.isSale =true;
                    request.isRent = true;
                }
            }
        });

        RadioButton rdoSale = (RadioButton)segmentSaleOrRent.findViewById(R.id.buttonSale);
        RadioButton rdoRent = (RadioButton)segmentSaleOrRent.findViewById(R.id.buttonRent);

        // Checking the radio button fires the listener above, which writes the same flags again.
        if(isSALE==false){
            request.isSale = false;
            request.isRent = true;
            rdoRent.setChecked(request.isRent);
        }
        else{
            request.isSale = true;
            request.isRent = false;
            rdoSale.setChecked(request.isSale);
        }

    }

    /**
     * Marks the required fields with a red asterisk; selectPropertyType and refreshForLanded later
     * replace the unit and size labels to match the chosen type.
     */
    void setTextViews(){


        textViewSearchProperty = (TextView)findViewById(R.id.textViewSearchProperty);
        textViewPropertyType = (TextView)findViewById(R.id.textViewPropertyType);
        textViewUnit = (TextView)findViewById(R.id.textViewUnit);
        textViewStrataSize = (TextView)findViewById(R.id.textViewStrataSize);

        textViewSearchProperty.setText(Html.fromHtml("Search Property <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
        textViewPropertyType.setText(Html.fromHtml("Property Type  <font color='#EE0000'>*</font>"), TextView.BufferType.SPANNABLE);
        textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
        textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);

    }

    /**
     * Pairs the key and value string arrays by index, so both resource arrays must have the same
     * order and the value array at least as many items as the key array. Resetting
     * propertyTypesCurrent to the full list matches the state setPropertyTypeModel falls back to.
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

    public void showDisclaimer(View v) {
        UIUtil.getAlertDialog(this, "Agent Connect ", getString(R.string.disclaimer_info)).show();
    }

    /**
     * Narrows propertyTypesCurrent to the keys allowed by the address. Type "1" allows 1 to 4,
     * type "2" allows 6, 7, 5, 8 and 10, and anything else allows all nine. A sub type inside that
     * set narrows it to that one key. For example, type "1" with sub type "3" leaves only 3, while
     * sub type "0" or "6" leaves 1 to 4. If no resource key matches, the full list is restored so
     * the spinner is never empty.
     */
    private void setPropertyTypeModel(String propertyType, String propertySubType) {
        String[] possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1")) {
                possiblePropertyTypes = new String[]{"1", "2", "3", "4"};
            } else if (propertyType.equals("2")) {
                possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10"};
            }
        }

        if (!StringUtil.isNullOrEmpty(propertySubType) && (!propertySubType.equals("0")) && (Arrays.asList(possiblePropertyTypes).contains(propertySubType))) {
            possiblePropertyTypes = new String[]{propertySubType};
        }

        propertyTypesCurrent.clear();
        for (PropertyType pt : propertyTypesAll) {
            if (Arrays.asList(possiblePropertyTypes).contains(pt.propertySubType)) {
                propertyTypesCurrent.add(pt);
            }
        }
        if (propertyTypesCurrent.size() == 0) {
            propertyTypesCurrent.addAll(propertyTypesAll);
        }
    }

    /**
     * Starts the postal-code lookup for the picked suggestion. Its response rebuilds the
     * property-type spinner, and the new adapter leads to selectPropertyType, which runs the
     * project lookup for landed types.
     */
    private void clickSearchSuggestion(int position) {
        request.postal = searchResult.get(position).postalCode;
        request.buildingNum = searchResult.get(position).buildingNum;
        recordCurrentState();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", request.postal);
        // Sub type 0 is sent so the server answers for the postal code alone; the returned
        // propertySubType then drives setPropertyTypeModel.
        parameters.put("subType", "0");

        new SimpleRequestResponseTask(RequestXValuePlusActivity.this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(JSONObject json) throws Exception {

                // The floor and unit the user typed while the lookup ran are copied into the
                // request before the response replaces the address state.
                recordCurrentState();

                String propertyType = json.getJSONObject("data").getString("propertyType");
                String propertySubType = json.getJSONObject("data").getString("propertySubType");
                if (json.has("data")) {
                    JSONObject jsonAddress = json.getJSONObject("data");
                    // A fresh object replaces the old one, so a possiblyNoUnit flag from an
                    // earlier address does not carry over when the new response lacks it.
                    selectedAddressResult = new AddressResult();
                    if (jsonAddress.has("buildingKey") && (!jsonAddress.isNull("buildingKey"))) {
                        selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
                    }
                    if (jsonAddress.has("propertySubType") && (!jsonAddress.isNull("propertySubType"))) {
                        selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
                    }
                    if (jsonAddress.has("propertyType") && (!jsonAddress.isNull("propertyType"))) {
                        selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
                    }
                    if (jsonAddress.has("buildingNum") && (!jsonAddress.isNull("buildingNum"))) {
                        selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
                    }
                    if (jsonAddress.has("possiblyNoUnit") && (!jsonAddress.isNull("possiblyNoUnit"))) {

                        selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
                    }
                    // Only LAND and STRATA set landType; any other value is stored in
                    // landTypeString but leaves landType and the spinner unchanged.
                    if (jsonAddress.has("typeOfArea") && (!jsonAddress.isNull("typeOfArea"))) {
                        request.landTypeString = jsonAddress.getString("typeOfArea");
                        if ("LAND".equalsIgnoreCase(request.landTypeString)) {
                            request.landType = "L";
                        }
                        else if("STRATA".equalsIgnoreCase(request.landTypeString))
                        {
                            request.landType = "S";
                        }

                        allocateTypeOfArea();
                    }
                }

                // propertyType and propertySubType are read from data before the has check, so a
                // response without them throws there and the spinner is not rebuilt.
                setPropertyTypeModel(propertyType, propertySubType);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(RequestXValuePlusActivity.this, android.R.layout.simple_spinner_item, getPropertyTypeList());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter resets the spinner to position 0; the selection listener then sets
                // request.type from propertyTypesCurrent, which setPropertyTypeModel has just
                // refreshed.
                spinnerPropertyType.setAdapter(adapter);



            }
        }).setCloseWhenError(false).execute();
    }


    /**
     * Mirrors the order of the type-of-area spinner, with STRATA at 1 and LAND at 2; the spinner
     * listener then sets landType again from the text.
     */
    private void allocateTypeOfArea(){
        if(!StringUtil.isNullOrEmpty(request.landTypeString)) {
            if ("LAND".equalsIgnoreCase(request.landTypeString)) {
                spinnerTypeOfArea.setSelection(2);
            } else if ("STRATA".equalsIgnoreCase(request.landTypeString)) {
                spinnerTypeOfArea.setSelection(1);
            }
        }
    }

    /**
     * Builds the display names in propertyTypesCurrent order, which keeps spinner positions
     * aligned with that list.
     */
    private List<String> getPropertyTypeList() {
        List<String> list = new ArrayList<>();
        for (PropertyType pt : propertyTypesCurrent) {
            list.add(pt.name);
        }
        return list;
    }

    /**
     * For landed types it shows the extra section, marks the unit as optional and wires the
     * build-year picker; otherwise the unit is required again. The listener is only attached when
     * landed, and the field may be hidden by the type-of-area spinner.
     */
    private void refreshForLanded(boolean landed) {
        if (landed) {
            linearLayout_landed.setVisibility(View.VISIBLE);

            textViewUnit.setText(Html.fromHtml("Unit (Optional) #"), TextView.BufferType.SPANNABLE);
            this.generateBuildYear();
            editTextBuiltYear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (buildYears != null && buildYears.size() > 0) {
                        String[] slotArray = new String[buildYears.size()];
                        String[] slotArray1 = buildYears.toArray(slotArray);

                        String[] valueArray = new String[buildYearsKeys.size()];
                        String[] valueArray1 = buildYearsKeys.toArray(valueArray);

                        // The arguments are passed as keys then values, so the picker's key is the
                        // plain year from buildYearsKeys and its value is the label shown, which
                        // onActivityResult uses for lastConstructed and the text field.
                        goToSinglePickerActivity(valueArray1, slotArray1, "Agent Connect ", REQUEST_PICKER_BUILD_YEAR);
                    }
                }
            });
        } else {
            textViewUnit.setText(Html.fromHtml("Unit<font color='#EE0000'>*</font> #"), TextView.BufferType.SPANNABLE);
            linearLayout_landed.setVisibility(View.GONE);

        }
    }
    /**
     * selectedKey is empty, so the picker opens with no preselected year; the result comes back
     * through onActivityResult under the given request code.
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
     * Builds a "Select" entry with key 0, then 57 more. With current year Y, indexes 0 to 55 give
     * labels and keys Y down to Y-55, and the last entry is labelled "Before Y-55" with key Y-56,
     * so 58 entries in all.
     */
    public void generateBuildYear() {
        int currentyear = Calendar.getInstance().get(Calendar.YEAR);
        buildYears = new ArrayList<String>();
        buildYearsKeys = new ArrayList<String>();

        buildYears.add("Select");
        buildYearsKeys.add("0");
        for (int i = 0; i < 57; i++) {

            if (i == 56) {
                buildYears.add("Before " + (currentyear - (i - 1)));
                buildYearsKeys.add(String.valueOf(currentyear - i));
            } else {
                buildYears.add(String.valueOf(currentyear - i));
                buildYearsKeys.add(String.valueOf(currentyear - i));

            }

        }

    }

    /**
     * An empty type counts as not HDB; otherwise the type must be numeric, because parseInt throws
     * on anything else.
     */
    private boolean isPropertyHdb() {
        return StringUtil.isNullOrEmpty(request.type) ? false : CommonUtil.isHDB(Integer.parseInt(request.type));
    }


    /**
     * Handles a new spinner choice. request.type comes from propertyTypesCurrent at the spinner
     * position, so that list must still match the adapter in use.
     */
    private void selectPropertyType() {
        recordCurrentState();
        int position = spinnerPropertyType.getSelectedItemPosition();
        request.type = propertyTypesCurrent.get(position).propertySubType;

        boolean landed = CommonUtil.isLanded(Integer.parseInt(request.type));

        // Landed types carry no floor or unit, so both are cleared, which also fires the floor and
        // unit watchers, and the project lookup starts at once since no unit is needed.
        if (landed == true) {

            request.unit = null;
            request.floor = null;
            editText_Floor.setText("");
            editText_Unit.setText("");
            findProperty();
        } else {
            textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
        }
        refreshForLanded(landed);
        // The old project belonged to the previous type, so its street id, size and external area
        // are cleared.
        projectSelected = null;
        setRequestValuesAfterProjectIsSelected();



        // HDB labels use sqm, since generateParametersForSubmit converts HDB sizes from sqm to
        // sqft. The external-area checkbox text only changes for HDB and non-landed types, so a
        // landed type keeps the previous text.
        boolean isHdb = isPropertyHdb();
        if (isHdb) {
            textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(sqm)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
            chkPesIncludes.setText("Ext Area (sqm)");
        } else {
            if (landed) {
                textViewStrataSize.setText(Html.fromHtml("Land Size <font color='#EE0000'>*</font>(Sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
            } else {
                textViewStrataSize.setText(Html.fromHtml("Strata Size <font color='#EE0000'>*</font>(sqft)<font color='#99A5A9'>Includes Ext Area</font> "), TextView.BufferType.SPANNABLE);
                chkPesIncludes.setText("Ext Area (sqft)");
            }
        }
    }

    /**
     * Always clears the four project-derived values first, then copies street id and size only
     * when a project exists, so a null project leaves them empty and validateRequest will reject
     * submission.
     */
    private void setRequestValuesAfterProjectIsSelected() {
        request.crunchStreetId = null;
        request.size = null;
        request.includePes = false;
        request.pesSize = null;

        if (projectSelected != null) {

            request.crunchStreetId = projectSelected.getStreetId();

            request.size = projectSelected.getSize();

        }
    }


    /**
     * Copies the three text fields into request. Spaces anywhere are removed from floor and unit,
     * so " 1 2 " becomes "12". Size is only trimmed. Because size is read back from its field, the
     * size of a found project only survives once findProperty has written it into that field.
     */
    private void recordCurrentState() {
        request.floor = editText_Floor.getText().toString().trim();
        request.floor = request.floor.replace(" ", "");
        request.unit = editText_Unit.getText().toString().trim();
        request.unit = request.unit.replace(" ", "");
        request.size = editText_StrataSize.getText().toString().trim();

    }

    @AuthenticationAspect.RequireAuthenticationClient
    private void findProperty() {
        recordCurrentState();
        if (this.validateTop() == true) {
            if (StringUtil.isNullOrEmpty(request.type)) {
                UIUtil.getAlertDialog(this, "Agent Connect", "Please Property Type").show();
            } else {
                Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("postal", request.postal);
                parameters.put("type", request.type);
                if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
                    parameters.put("floor", request.floor);
                    parameters.put("unit", request.unit);
                }
                if (!StringUtil.isNullOrEmpty(request.buildingNum)) {
                    parameters.put("buildingNum", request.buildingNum);
                }
                parameters.put("limit", "50");
                new SimpleRequestResponseTask(RequestXValuePlusActivity.this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject json) throws Exception {
                        System.out.println("request json + VALUATION_NEW_REQUEST_GET_PROJECT" + json.toString());
                        // The fields are copied again so input typed while the request ran is not
                        // lost when the response is applied.
                        recordCurrentState();
                        Type collectionType = new TypeToken<List<ValuationProjectPo>>() {
                        }.getType();
                        List<ValuationProjectPo> projects = new Gson().fromJson(json.getString("data"), collectionType);
                        // With no project found a dialog is shown and the project is cleared; with
                        // several, only the first is used.
                        if (projects.size() == 0) {
                            UIUtil.getAlertDialog(RequestXValuePlusActivity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();

                            projectSelected = null;
                        } else {
                            projectSelected = projects.get(0);
                        }
                        setRequestValuesAfterProjectIsSelected();
                        if (projectSelected != null) {
                            // A missing external area, or one of "0", counts as none and unchecks
                            // the checkbox.
                            if (!(StringUtil.isNullOrEmpty(projectSelected.pesSize)) && (!projectSelected.pesSize.equals("0"))) {
                                request.includePes = true;
                                request.pesSize = projectSelected.pesSize;
                            } else {
                                request.includePes = false;
                                request.pesSize = "";
                            }
                            if (!StringUtil.isNullOrEmpty(projectSelected.lastConstructed)) {

                                // lastConstructed is expected as yyyy-MM-dd; on a parse failure
                                // the request keeps the string while the year field is left as it
                                // was.
                                try {
                                    request.lastConstructed = projectSelected.lastConstructed;
                                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd");

                                    Calendar c = Calendar.getInstance();
                                    c.setTime(df.parse(request.lastConstructed));
                                    editTextBuiltYear.setText(String.valueOf(c.get(Calendar.YEAR)));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Maps LEASE to 2 and FREE to 1 to match the tenure spinner positions;
                            // any other tenure leaves request.tenure and the spinner unchanged.
                            if (!StringUtil.isNullOrEmpty(projectSelected.tenure)) {
                                if ("LEASE".equalsIgnoreCase(projectSelected.tenure)) {
                                    request.tenure="2";
                                    if(spinnerTenure!=null)
                                    spinnerTenure.setSelection(2);
                                } else if ("FREE".equalsIgnoreCase(projectSelected.tenure)) {
                                    request.tenure="1";
                                    if(spinnerTenure!=null)
                                    spinnerTenure.setSelection(1);
                                }
                            }
                            chkPesIncludes.setChecked(request.includePes);

                            boolean isHDB = isPropertyHdb();
                            // The project gives the external area in sqft, and HDB forms display
                            // sqm, so it is converted with NumberUtil.convertToSqM; this needs an
                            // integer string, or parseInt throws.
                            if (isHDB && (!StringUtil.isNullOrEmpty(request.pesSize))) {
                                request.pesSize = String.valueOf(NumberUtil.convertToSqM(Integer.parseInt(request.pesSize)));
                            }

                            editText_Pes.setText(request.pesSize);
                            // Writing the size into its field lets the next recordCurrentState
                            // keep it in request.size.
                            editText_StrataSize.setText(request.size);


                            // A verified external area is locked so the user cannot change it;
                            // otherwise both controls stay editable.
                            if (projectSelected.pesSizeVerified) {
                                chkPesIncludes.setEnabled(false);

                                editText_Pes.setEnabled(false);
                            } else {
                                chkPesIncludes.setEnabled(true);
                                editText_Pes.setEnabled(true);

                            }

                        }

                    }
                }).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
            }
        }

    }

    @AuthenticationAspect.RequireAuthenticationClient
    private void submit() {
        isPropertyHdb();

        recordCurrentState();
        if (this.validateRequest()) {

            if(chkGoodWill.isChecked()){
                int position =spinnerGoodWill.getSelectedItemPosition();
                // For example an entry "5%" becomes "5"; an unchecked box sends an empty goodwill.
                String goodWill = goodWillList.get(position).replaceAll("\\D+", "");//removes all non-digits
                request.goodWill = goodWill;
            }
            else{
                request.goodWill="";
            }
            submitRequest();
        }
    }

    /**
     * The empty response key differs from the "data" key used by the other calls; id and result
     * are read from the top level of the response.
     */
    private void submitRequest() {
        new SimpleRequestResponseTask(RequestXValuePlusActivity.this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=addAutoRequest", generateParametersForSubmit(), "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                System.out.println("auto request result VALUATION_NEW_REQUEST_ADD_AUTO_REQUEST" + json.toString());
                XValuationRequestPo xpo  = new XValuationRequestPo();
                if(json.has("id")&&(!json.isNull("id"))){
                    xpo.requestId = json.getString("id");
                }
                if(json.has("result")&&(!json.isNull("result"))){
                    xpo.xValue = json.getString("result");
                }

                // The new screen gets the request id and result; when it returns, onActivityResult
                // finishes this activity.
                Intent i = new Intent(RequestXValuePlusActivity.this,NewXValueActivity.class);
                i.putExtra("FROM_TYPE",NewXValueActivity.FROM_TYPE_NEW);
                i.putExtra("VALUATION_REQUEST",xpo);
                startActivityForResult(i,REQUEST_X_VALUE_PLUS);
            }
        }).setCloseWhenError(false).setResponseCheckingSituation(1).execute();
    }


    /**
     * Runs validateTop, then needs an integer size, an integer external area when that box is
     * ticked, and a street id, which only a found project supplies. The first failing check shows
     * its alert and returns false.
     */
    private boolean validateRequest() {
        boolean z = false;

        if (this.validateTop()) {
            if (!StringUtil.isInteger(request.size)) {
                showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_sizeNotValid));
            } else if (request.includePes && !StringUtil.isInteger(request.pesSize)) {
                showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_pesSizeNotValid));
            } else if (StringUtil.isNullOrEmpty(request.crunchStreetId)) {
                showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound));
            } else {
                z = true;
            }
        }
        return z;
    }

    /**
     * Checks the external area, then, unless the address reports possiblyNoUnit as true, requires
     * a type and, for non-landed types, a floor and unit. A true possiblyNoUnit passes without
     * looking at the type.
     */
    private boolean validateTop() {
        boolean z = false;

        if (request.includePes && !StringUtil.isInteger(request.pesSize)) {
            showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_pesSizeNotValid));
        } else {
            if ((this.selectedAddressResult.possiblyNoUnit == null) || (this.selectedAddressResult.possiblyNoUnit == false)) {
                if (!StringUtil.isNullOrEmpty(request.type)) {
                    if (!CommonUtil.isLanded(Integer.parseInt(request.type))) {
                        // The floor may be digits with an optional leading b or B, so "12" and
                        // "B2" pass while "2A" fails.
                        if (StringUtil.isNullOrEmpty(request.floor) || (!request.floor.matches("((b|B)?[0-9]*)"))) {
                            showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_floorNotValid));
                        } else if (StringUtil.isNullOrEmpty(request.unit)) {
                            showAlertDialog(getString(R.string.app_name), getString(R.string.newIndicativeValuation_unitNotValid));
                        } else {
                            z = true;
                        }
                    } else {
                        z = true;
                    }
                } else {
                    UIUtil.getAlertDialog(this, "Agent Connect", "Please Choose Property Type").show();
                    z = false;
                }
            } else {
                z = true;
            }
        }
        return z;
    }

    /**
     * Builds the submit map from request. Floor and unit are upper-cased for non-landed types
     * only, and type must be numeric because parseInt throws otherwise.
     */
    private Map<String, String> generateParametersForSubmit() {

        boolean isHdb = this.isPropertyHdb();

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("postal", request.postal);
        if (!CommonUtil.isLanded( Integer.parseInt(request.type))) {
            parameters.put("floor", request.floor.toUpperCase());
            parameters.put("unit", request.unit.toUpperCase());
        }
        parameters.put("streetId", request.crunchStreetId);
        parameters.put("type", request.type);
        parameters.put("goodWill", request.goodWill);
        parameters.put("buildingNum",request.buildingNum);
        parameters.put("builtArea",request.builtArea);
        parameters.put("lastConstructed", request.lastConstructed);
        parameters.put("landType",request.landType);
        parameters.put("tenure", request.tenure);
        // HDB sizes are entered in sqm and sent in sqft
        if (isHdb) {
            // For example 100 sqm becomes 1076.39, and the six-digit pattern without decimals
            // sends "1076".
            parameters.put("size", new DecimalFormat("######").format(Double.parseDouble(request.size) * 10.7639));
        }else{
            parameters.put("size", request.size);
        }

        // External area is sent only when the box is ticked and a value is present, using the same
        // sqm to sqft conversion for HDB.
        if (chkPesIncludes.isChecked() && (!StringUtil.isNullOrEmpty(request.pesSize))) {
            if (isHdb) {
                parameters.put("pesSize",new DecimalFormat("######").format(Double.parseDouble(request.pesSize) * 10.7639));
            }else{
                parameters.put("pesSize",request.pesSize);
            }

        }
        // Sale only sends S, both flags send B, and every other combination sends R.
        parameters.put("includePes",request.includePes?"YES":"NO");
        if(request.isSale&& request.isRent){
            parameters.put("saleOrRent","B");
        }
        else if(request.isSale &&(!request.isRent)){
            parameters.put("saleOrRent","S");
        }else{
            parameters.put("saleOrRent","R");
        }
        parameters.put("cdPlatform", "1");
        parameters.put("cdApp", "0");

        try {
            // If the version cannot be read, the error goes to ExceptionHandler and the map is
            // returned without appVersion.
            parameters.put("appVersion", PackageUtil.getAppVersionName(this));
        } catch (GeneralException e) {
            new ExceptionHandler(this, e, false).run();
        }
        return parameters;
    }

    /**
     * Shows a full-screen dialog only while the stored flag reads YES.
     */
    private void showAnalyzerTeaserDialog(){


        // Cancel only dismisses, so the dialog appears again next time; Contact Me stores NO,
        // after which it no longer appears.
        if (readFromSharePrefernce().equals("YES")) {


            final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.analyzer_lead);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(lp);
            ImageView imageViewCancel = (ImageView) dialog.findViewById(R.id.imageViewCancel);
            imageViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            Button btnContactMe = (Button) dialog.findViewById(R.id.btnContactMe);
            btnContactMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores NO without dismissing the dialog.
                    savedInSharePreference("NO");
                }
            });
            dialog.show();
        }
    }

    /**
     * Reads the flag that showAnalyzerTeaserDialog compares with YES.
     */
    public String readFromSharePrefernce() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);

        // defaults to YES when nothing has been stored yet
        String firsttime = pref.getString("ANALYSER_TEASER", "YES");

        return firsttime;
    }

    /**
     * An empty value is ignored, so the stored flag cannot be cleared through this method; apply
     * saves in the background.
     */
    public void savedInSharePreference(String firstTime) {
        if (!StringUtil.isNullOrEmpty(firstTime)) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("ANALYSER_TEASER", firstTime);
            editor.apply();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Whatever NewXValueActivity returns, this screen reports RESULT_OK and closes.
        if(requestCode == REQUEST_X_VALUE_PLUS){
            setResult(RESULT_OK);
            finish();
        }
        else if (requestCode == REQUEST_PICKER_BUILD_YEAR) {
            if (resultCode == RESULT_OK) {
                // The key is the plain year from buildYearsKeys, so lastConstructed becomes that
                // year with "-01-01" appended, the same yyyy-MM-dd shape findProperty parses. The
                // label, such as "Before Y-55", goes into builtYearString and the field.
                if (data != null) {
                    String selectedData = data.getStringExtra("key");
                    String selectedValue = data.getStringExtra("value");
                    request.builtYearString = selectedValue;
                    request.lastConstructed = selectedData+"-01-01";
                    editTextBuiltYear.setText(request.builtYearString);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}

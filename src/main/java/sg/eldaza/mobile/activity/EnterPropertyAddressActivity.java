/*
 * Collects a property's address, type, unit, size and, for application type 2, its completion,
 * tenure, model and financing details into one ApplicationPO, then saves it to the server. Typing
 * at least four characters starts an address search. Picking a suggestion fetches that address's
 * type data, which rebuilds the property type spinner. Choosing a type loads its model list and
 * looks up the matching project. Most listeners first copy the unit, floor and size fields into
 * applicationPO through recordCurrentState, so that object is the shared state every request
 * reads. Saving gathers all fields, posts them and replaces applicationPO with the server's copy,
 * and pressing back returns that object to the caller as the result.
 */
package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ValuationProjectPo;
import sg.eldaza.mobile.domain.XValuationRequestPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class EnterPropertyAddressActivity extends BaseActivity {

    /**
     * Every type read from the valuationPropertyTypeKey and valuationPropertyTypeValue arrays.
     * initialPropertyTypes rebuilds it, and setPropertyTypeModel filters from it.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    /**
     * Backs the property type spinner: entry i is spinner position i, which is how
     * selectPropertyType maps a selection to a subtype code. Change it only together with a new
     * adapter built from getPropertyTypeList, or positions and codes drift apart.
     */
    private final List<PropertyType> propertyTypesCurrent = new ArrayList<>();
    /**
     * Parallel to the strings last given to the address suggestion adapter. The item click handler
     * finds the picked string here to recover the postal code and building number.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    /**
     * Details of the last picked address. Only possiblyNoUnit is read, by validateTop. It starts
     * empty, with a null flag, so the unit and floor checks apply until a reply says otherwise.
     */
    private AddressResult selectedAddressResult = new AddressResult();
    Spinner spinnerPropertyType;
    EditText editText_Unit;
    EditText editText_Floor;
    EditText editText_StrataSize;
    EditText editText_landSize;
    TextView textViewLandSize;
    TextView textViewXValuePrice;
    View landSizeView;
    DatePickerDialog datePickerOTPDate;
    /**
     * Building number of the picked suggestion. findProperty sends it to getProject only when it
     * is not empty.
     */
    String buildingNum;
    TextView textViewStrataSize;
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ClientPortfolioItemPO portfolioItemPO;
    private View propertyStatusLayout, tenureLayout, effective_from_layout, financingRequirementLayout, modelLayout;
    private Spinner spinnerCompletionPropertyStatus;
    private Spinner spinnerTenure;
    private TextView textViewEffectiveFromDate;
    /**
     * Shared by the effective-from picker display and by the parsing of topDate and dateComplete.
     * Its dd-MMM-yyyy pattern matches the 01-Jan-YYYY strings that collectRequiredFields writes.
     */
    private SimpleDateFormat dateFormatter;
    /**
     * The object being edited. getParametersFromIntent ensures it is non-null, and a successful
     * save replaces it with the server's copy.
     */
    ApplicationPO applicationPO;
    private Spinner spinnerModel;
    /**
     * Caches model lists keyed by the subtype code as a string, so loadAndRefreshModel asks the
     * server only once per subtype.
     */
    private final Map<String, List<String>> modelMap = new HashMap<>();
    private CurrencyEditText editTextPurchasePrice;
    private CurrencyEditText editTextCashDownPayment;
    private CurrencyEditText editTextCPFDownPayment;

    /**
     * Items for the purchase-from spinner, filled by loadMortgageMappings. The adapter holds these
     * objects themselves, so collectRequiredFields can cast the selected item back to
     * CategoryInfo.
     */
    private List<CategoryInfo> applicationPurchaseFromTypes;

    private Spinner spinnerPurchaseFrom;

    private TextView textViewCompletedOrUnderConstruction;

    private AutoCompleteTextView eidtTextCompletionOrTopYear;
    /**
     * First project from the last getProject reply, or null. Edits to the address, unit or floor
     * clear it.
     */
    private ValuationProjectPo projectSelected;
    /**
     * Application type from the intent, 0 by default. The value 2 turns on the completion, tenure,
     * model and financing sections and the purchase-from load.
     */
    private int APPLICATION_TYPE = 0;

    private AutoCompleteTextView autoCompleteTextViewSearch;

    /**
     * The last address search request, kept so the next qualifying keystroke can cancel it before
     * starting another.
     */
    private SimpleRequestResponseTask taskSearch;

    @Override
    int getRootLayout() {
        return R.layout.enter_property_address_layout;
    }

    @Override
    void getParametersFromIntent() {
        // Each extra is optional, and a missing one leaves its field null.
        if (getIntent().hasExtra("portfolioConsentsList")) {
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        }
        if (getIntent().hasExtra("portfolioItems")) {
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }

        if (getIntent().hasExtra("APPLICATION_PO")) {
            applicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }
        APPLICATION_TYPE = getIntent().getIntExtra("APP_TYPE", 0);
        // Falls back to an empty ApplicationPO so later code can write into applicationPO without
        // null checks.
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
        }

    }

    @Override
    void setViews() {
        applicationPurchaseFromTypes = new ArrayList<>();
        // The English locale keeps month abbreviations such as Jan parseable whatever the device
        // language, which the 01-Jan- strings built in collectRequiredFields depend on.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        // Keeps the soft keyboard closed when the form first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Loads the full type list before any spinner adapter is built from it.
        initialPropertyTypes();
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUpdateMortgageApplication();
            }
        });
        findViewById(R.id.textViewViewDetail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Supporting transactions need a saved application with a valuation. With an id of
                // 0 or an xValue of 0, the tap does nothing.
                if (applicationPO == null || applicationPO.id == 0 || applicationPO.xValue == 0)
                    return;
                goToSupportingTransactions();
            }
        });
        textViewStrataSize = (TextView) findViewById(R.id.textViewLabelSize);
        editText_Unit = (EditText) findViewById(R.id.editText_Unit);
        editText_Floor = (EditText) findViewById(R.id.editTextFloor);
        editText_StrataSize = (EditText) findViewById(R.id.editTextSize);
        autoCompleteTextViewSearch = (AutoCompleteTextView) findViewById(R.id.editTextAutoCompleteAddress);
        spinnerPropertyType = (Spinner) findViewById(R.id.spinner_propertyType);
        editText_landSize = (EditText) findViewById(R.id.editTextLandSize);
        textViewLandSize = (TextView) findViewById(R.id.textViewLabelLandSize);
        landSizeView = findViewById(R.id.land_size_layout);
        textViewXValuePrice = (TextView) findViewById(R.id.textViewXValuePrice);
        spinnerModel = (Spinner) findViewById(R.id.spinner_model);
        spinnerCompletionPropertyStatus = (Spinner) findViewById(R.id.spinner_propertyCompletion);
        spinnerTenure = (Spinner) findViewById(R.id.spinner_tenure);
        spinnerPurchaseFrom = (Spinner) findViewById(R.id.spinner_purchase_from);
        textViewEffectiveFromDate = (TextView) findViewById(R.id.editTextEffectiveFrom);
        textViewCompletedOrUnderConstruction = (TextView) findViewById(R.id.textViewCompletedOrUConstruction);
        eidtTextCompletionOrTopYear = (AutoCompleteTextView) findViewById(R.id.editTextCompletionORTopYear);

        propertyStatusLayout = findViewById(R.id.layout_property_status);
        tenureLayout = findViewById(R.id.layout_tenure);
        financingRequirementLayout = findViewById(R.id.financialInfoLayout);
        effective_from_layout = findViewById(R.id.layout_effective_from);
        modelLayout = findViewById(R.id.modelLayout);
        editText_Floor = (EditText) findViewById(R.id.editTextFloor);
        editText_Unit = (EditText) findViewById(R.id.editText_Unit);

        autoCompleteTextViewSearch.addTextChangedListener(new SearchTextWatcher());
        editTextPurchasePrice = (CurrencyEditText) findViewById(R.id.editTextPurchasePrice);
        editTextCashDownPayment = (CurrencyEditText) findViewById(R.id.editTextCashDownPayment);
        editTextCPFDownPayment = (CurrencyEditText) findViewById(R.id.editTextCPFDownPayment);
        autoCompleteTextViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Matches the picked text against searchResult by address. With duplicate
                // addresses the first match wins, and text that is not found changes nothing.
                final String picked = String.valueOf(parent.getItemAtPosition(position));
                for (int i = 0; i < searchResult.size(); i++) {
                    if (picked.equals(searchResult.get(i).address)) {
                        clickSearchSuggestion(i);
                        return;
                    }
                }
            }
        });

        // Starts with an empty list. SearchTextWatcher swaps in a new adapter once results arrive.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        autoCompleteTextViewSearch.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        spinnerPropertyType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Every selection, including one raised after an adapter is set, reruns the
                // type-dependent setup and the project lookup.
                selectPropertyType();

            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        // Floor and unit share one watcher class, whose only job is to drop a looked-up project
        // once either field changes.
        editText_Floor.addTextChangedListener(new UnitFloorTextWatcher());

        editText_Unit.addTextChangedListener(new UnitFloorTextWatcher());
        editText_StrataSize.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(final View v, final boolean hasFocus) {
                // Entering the size field prompts the user to check it and starts a project
                // lookup, whose reply may prefill the size.
                if (hasFocus) {
                    Toast toast = Toast.makeText(EnterPropertyAddressActivity.this, "Check size before you submit", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    findProperty();
                }
            }
        });

        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                onBackPressed();
            }
        });

        spinnerTenure.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Stores the spinner position itself as the tenure code. Position 2 is the only
                // one that shows the effective-from date row.
                int positionTenure = spinnerTenure.getSelectedItemPosition();
                applicationPO.tenure = positionTenure;
                if (positionTenure == 2) {
                    effective_from_layout.setVisibility(View.VISIBLE);
                }
                else {
                    effective_from_layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }

        });

        spinnerCompletionPropertyStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {

                // Keys are compared as strings: -1 offers expected TOP years and 0 offers
                // completed years. Any other key leaves the label and year list as they were, and
                // the bound check covers a spinner with more entries than keys.
                String[] completionKeys = getResources().getStringArray(R.array.completion2Key);

                if (position < completionKeys.length) {
                    String key = completionKeys[position];
                    if ("-1".equalsIgnoreCase(key)) {
                        textViewCompletedOrUnderConstruction.setText("TOP Expected In");
                        initalizeTopsYear();
                    } else if ("0".equalsIgnoreCase(key)) {
                        textViewCompletedOrUnderConstruction.setText("Completed In Year");
                        initializeCompletedYear();
                    }
                }
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {
            }
        });

        final Calendar newCalendar = Calendar.getInstance();
        // The picker opens on today's date and writes the chosen day as dd-MMM-yyyy, the text
        // collectRequiredFields later copies into dateLease.
        datePickerOTPDate = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                final Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                textViewEffectiveFromDate.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        textViewEffectiveFromDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerOTPDate.show();
            }
        });

        if (portfolioItemPO != null && portfolioItemPO.subitems != null) {
            for (ApplicationPO po : portfolioItemPO.subitems) {
                if (po.applicationType == 1) {
                } else if (po.applicationType == 3) {
                }
            }
        }
        // allocateUI runs before initializeApplication so that the saved tenure can then hide the
        // effective-from row that allocateUI shows for type 2.
        allocateUI();
        initializeApplication();

        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                Intent intent = new Intent(EnterPropertyAddressActivity.this, ArchiveActivity.class);
                // The archive screen gets the portfolio item id from the intent's item when one
                // was passed, otherwise from the application itself.
                if (portfolioItemPO != null) {

                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                } else if (applicationPO != null) {
                    intent.putExtra("clientPortfolioItemId", applicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO", applicationPO);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Hands the current applicationPO, including any server copy from a save, back to the
        // caller as an OK result.
        Intent intent = new Intent();
        intent.putExtra("APPLICATION_PO", applicationPO);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    /**
     * Copies a stored application into the form. The size and labels depend on the subtype, and a
     * nonzero subtype rebuilds the property type spinner. The year field, completion spinner,
     * tenure, lease date, value and money fields follow.
     */
    private void initializeApplication() {

        if (applicationPO == null)
            return;
        if (!StringUtil.isNullOrEmpty(applicationPO.unitNo)) {
            editText_Unit.setText(applicationPO.unitNo);
        }
        if (!StringUtil.isNullOrEmpty(applicationPO.unitFloor)) {
            editText_Floor.setText(applicationPO.unitFloor);
        }
        if (!StringUtil.isNullOrEmpty(applicationPO.address)) {
            autoCompleteTextViewSearch.setText(applicationPO.address);
        }

        // The stored size is in sqft, as written by collectRequiredFields, so an HDB size is shown
        // through NumberUtil.convertToSqM to match the sqm label.
        if (CommonUtil.isHDB(applicationPO.cdResearchSubtype)) {
            editText_StrataSize.setText(String.valueOf(NumberUtil.convertToSqM(applicationPO.size)));
        }
        else {
            editText_StrataSize.setText(String.valueOf(applicationPO.size));

        }

        if (CommonUtil.isHDB(applicationPO.cdResearchSubtype)) {
            textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
            landSizeView.setVisibility(View.GONE);
        }
        else if (CommonUtil.isLanded(applicationPO.cdResearchSubtype)) {
            landSizeView.setVisibility(View.VISIBLE);
        }
        else {
            landSizeView.setVisibility(View.GONE);
            textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
        }
        // Land size is filled in for every type, although its row is visible only for landed ones.
        editText_landSize.setText(String.valueOf(applicationPO.landSize));

        // With a known subtype, the spinner is narrowed to that subtype's family and set to it. A
        // subtype of 0 leaves the spinner without an adapter until an address is picked.
        if (applicationPO.cdResearchSubtype!=0) {
            initialPropertyTypes();
            setPropertyTypeModel("", String.valueOf(applicationPO.cdResearchSubtype));
            ArrayAdapter<String> propertyadapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getPropertyTypeList());
            propertyadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerPropertyType.setAdapter(propertyadapter);
            for (final PropertyType ptype : propertyTypesCurrent) {
                // If several entries share the code, the last one found is selected.
                if (ptype.propertySubType.equalsIgnoreCase(String.valueOf(applicationPO.cdResearchSubtype))) {
                    spinnerPropertyType.setSelection(propertyTypesCurrent.indexOf(ptype));
                }
            }
        }

        // A TOP date and a completion date each set the year field and the completion spinner.
        // When both are stored, the completion date is handled second and wins.
        if (!StringUtil.isNullOrEmpty(applicationPO.topDate)) {

            try {
                // A date not in dd-MMM-yyyy form throws ParseException, which is printed and
                // leaves these fields unchanged.
                Date topDateDateValue = dateFormatter.parse(applicationPO.topDate);
                if (topDateDateValue != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(topDateDateValue);
                    int topYear = calendar.get(Calendar.YEAR);
                    eidtTextCompletionOrTopYear.setText(String.valueOf(topYear));
                    textViewCompletedOrUnderConstruction.setText("TOP Expected In");
                    initalizeTopsYear();
                    // Position 1 is used for TOP here and position 2 for completion below, so
                    // these must agree with the order of the completion spinner's entries.
                    spinnerCompletionPropertyStatus.setSelection(1);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!StringUtil.isNullOrEmpty(applicationPO.dateComplete)) {
            try {
                Date completionDateDateValue = dateFormatter.parse(applicationPO.dateComplete);
                if (completionDateDateValue != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(completionDateDateValue);
                    int completedYear = calendar.get(Calendar.YEAR);
                    eidtTextCompletionOrTopYear.setText(String.valueOf(completedYear));
                    textViewCompletedOrUnderConstruction.setText("Completed In Year");
                    initializeCompletedYear();
                    spinnerCompletionPropertyStatus.setSelection(2);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }


        if (!StringUtil.isNullOrEmpty(applicationPO.dateLease)) {
            textViewEffectiveFromDate.setText(applicationPO.dateLease);
        }
        // The stored tenure is used directly as a spinner position, the reverse of what the tenure
        // listener stores.
        spinnerTenure.setSelection(applicationPO.tenure);
        if (applicationPO.tenure == 2) {
            effective_from_layout.setVisibility(View.VISIBLE);
            if (!StringUtil.isNullOrEmpty(applicationPO.dateLease)) {
                textViewEffectiveFromDate.setText(applicationPO.dateLease);
            }
        } else
            effective_from_layout.setVisibility(View.GONE);
        // The pattern groups thousands, so an xValue of 1234567 shows as $1,234,567.
        textViewXValuePrice.setText(new DecimalFormat("$###,###,###").format(applicationPO.xValue));

        // Amounts of 0 are written as the text 0 rather than left blank.
        editTextPurchasePrice.setText(String.valueOf(applicationPO.purchasePrice));
        editTextCashDownPayment.setText(String.valueOf(applicationPO.cashDownpayment));
        editTextCPFDownPayment.setText(String.valueOf(applicationPO.cpfDownpayment));
    }

    /**
     * Only application type 2 shows the status, tenure, effective-from, financing and model
     * sections and loads the purchase-from choices. Every other type hides all five sections.
     */
    private void allocateUI() {

        if (APPLICATION_TYPE == 2) {
            propertyStatusLayout.setVisibility(View.VISIBLE);
            tenureLayout.setVisibility(View.VISIBLE);
            effective_from_layout.setVisibility(View.VISIBLE);
            financingRequirementLayout.setVisibility(View.VISIBLE);
            modelLayout.setVisibility(View.VISIBLE);
            loadMortgageMappings();
        }
        else {
            propertyStatusLayout.setVisibility(View.GONE);
            tenureLayout.setVisibility(View.GONE);
            effective_from_layout.setVisibility(View.GONE);
            financingRequirementLayout.setVisibility(View.GONE);
            modelLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Offers ten expected TOP years as autocomplete suggestions, from the current year Y through
     * Y+9.
     */
    private void initalizeTopsYear() {
        List<String> topYears = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < 10; i++) {
            topYears.add(String.valueOf(currentYear));
            currentYear++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.autocomplete_result_row_small_font, R.id.textView_row, topYears);
        eidtTextCompletionOrTopYear.setAdapter(adapter);
    }

    /**
     * Offers every year from 1965 through the current year inclusive. The counter i is never read,
     * and the loop stops on the year alone.
     */
    private void initializeCompletedYear() {
        List<String> topYears = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        int initialYear = 1965;
        for (int i = 0; initialYear <= currentYear; i++) {
            topYears.add(String.valueOf(initialYear));
            initialYear++;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.autocomplete_result_row_small_font, R.id.textView_row, topYears);
        eidtTextCompletionOrTopYear.setAdapter(adapter);

    }


    /**
     * Copies unit, floor and size from the fields into applicationPO so validation and lookups see
     * the current input. Spaces are removed entirely, so 12 A becomes 12A. An empty size becomes
     * 0, and a non-numeric one throws NumberFormatException. For HDB the size stored here is the
     * raw sqm entry, and only collectRequiredFields converts it to sqft.
     */
    private void recordCurrentState() {
        applicationPO.unitFloor = editText_Floor.getText().toString().trim();
        applicationPO.unitFloor = applicationPO.unitFloor.replace(" ", "");
        applicationPO.unitNo = editText_Unit.getText().toString().trim();
        applicationPO.unitNo = applicationPO.unitNo.replace(" ", "");
        final String sizeBuild = editText_StrataSize.getText().toString().trim();
        applicationPO.size = StringUtil.isNullOrEmpty(sizeBuild) ? 0 : Integer.parseInt(sizeBuild);
    }


    /**
     * Returns false only when the address may have units, a non-landed subtype is chosen, and the
     * floor is empty, fails the pattern, or the unit is empty.
     */
    private boolean validateTop() {
        if (selectedAddressResult.possiblyNoUnit == null || false == selectedAddressResult.possiblyNoUnit) {
            if (applicationPO.cdResearchSubtype != 0) {
                // Non-landed properties need a floor (optionally basement-prefixed) and a unit
                if (!CommonUtil.isLanded(applicationPO.cdResearchSubtype)
                        && (StringUtil.isNullOrEmpty(applicationPO.unitFloor)
                        || !applicationPO.unitFloor.matches("((b|B)?[0-9]*)")
                        || StringUtil.isNullOrEmpty(applicationPO.unitNo))) {
                    // A floor of B1 or 05 passes the pattern, while 1A or -1 fails it and lands
                    // here.
                    return false;
                }
            }
            else {
                // If no property type has been selected
                UIUtil.getAlertDialog(EnterPropertyAddressActivity.this, "Agent Connect", "Please Choose Property Type").show();
            }

        }

        // With no subtype chosen, the alert is shown and true is still returned. findProperty then
        // stops on the zero subtype itself.
        return true;
    }

    /**
     * Looks up the project for the picked postal code and chosen subtype through getProject. It
     * returns early when validateTop fails or no subtype is chosen, so a lookup needs a type and,
     * for non-landed types, a valid floor and unit.
     */
    private void findProperty() {
        recordCurrentState();

        // No need to getProject if any of these criteria are fulfilled
        if (!validateTop())
            return;

        if (applicationPO.cdResearchSubtype == 0)
            return;

        Map<String, String> parameters = new HashMap<>();
        // postalCode stays 0 until a suggestion is picked or getProjects runs, so an earlier
        // lookup sends postal 0.
        parameters.put("postal", String.valueOf(applicationPO.postalCode));
        parameters.put("type", String.valueOf(applicationPO.cdResearchSubtype));
        // Landed properties are looked up by postal code and type alone, without floor and unit.
        if (!CommonUtil.isLanded(applicationPO.cdResearchSubtype)) {
            parameters.put("floor", applicationPO.unitFloor);
            parameters.put("unit", applicationPO.unitNo);
        }
        if (!StringUtil.isNullOrEmpty(buildingNum)) {
            parameters.put("buildingNum", buildingNum);
        }
        parameters.put("limit", "50");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/common/sveMobile.agent?action=getProject", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

            @Override
            public void handleResponse(final JSONObject json) throws Exception {
                System.out.println("request json + VALUATION_NEW_REQUEST_GET_PROJECT" + json.toString());
                // Reads the fields again because the user may have typed while the request ran.
                recordCurrentState();

                final Type collectionType = new TypeToken<List<ValuationProjectPo>>() {}.getType();
                final List<ValuationProjectPo> projects = new Gson().fromJson(json.getString("data"), collectionType);
                // Only the first project is kept. An empty list shows a not-found alert and clears
                // the selection.
                if (projects.size() == 0) {
                    UIUtil.getAlertDialog(EnterPropertyAddressActivity.this, getString(R.string.app_name), getString(R.string.newIndicativeValuation_noProjectFound)).show();
                    projectSelected = null;
                }
                else {
                    projectSelected = projects.get(0);
                }
                setRequestValuesAfterProjectIsSelected();

                if (projectSelected != null) {

                    // The project's size fills the field only when applicationPO.size is 0. A
                    // nonzero stored size is written back over it, so a size the user already has
                    // is kept.
                    if (!StringUtil.isNullOrEmpty(projectSelected.getSize())) {
                        editText_StrataSize.setText(projectSelected.getSize());
                        if (applicationPO != null && applicationPO.size != 0)
                            editText_StrataSize.setText(String.valueOf(applicationPO.size));
                    }
                    // An empty street id is stored as 0. The value later goes to the transactions
                    // screen as projectId.
                    applicationPO.crunchResearchStreetId = StringUtil.isNullOrEmpty(projectSelected.getStreetId())?0: Integer.parseInt(projectSelected.getStreetId());
                }
            }

        }).setCloseWhenError(false).setResponseCheckingSituation(1).execute();

    }
    /**
     * Acts only for application type 2. HDB hides completion status and tenure and resets tenure
     * to the first entry, while other types show both. Landed types show land size, and all others
     * hide it and clear it.
     */
    private void initializePropertyTypeRequirements(int propertyType) {
        if (APPLICATION_TYPE == 2) {
            if (isPropertyHdb()) {
                propertyStatusLayout.setVisibility(View.GONE);
                tenureLayout.setVisibility(View.GONE);
                spinnerTenure.setSelection(0);
            }
            else {
                propertyStatusLayout.setVisibility(View.VISIBLE);
                tenureLayout.setVisibility(View.VISIBLE);
            }

            if (CommonUtil.isLanded(propertyType))
                landSizeView.setVisibility(View.VISIBLE);
            else {
                landSizeView.setVisibility(View.GONE);
                editText_landSize.setText("");
            }

        }

    }
    /**
     * Handles a new spinner choice. It maps the position to a subtype code, loads that subtype's
     * models, updates the visible sections, clears unit and floor for landed types, starts a
     * project lookup and sets the size label.
     */
    private void selectPropertyType() {
        recordCurrentState();

        final int position = spinnerPropertyType.getSelectedItemPosition();

        // The spinner position indexes propertyTypesCurrent directly, and its key is parsed as an
        // integer, so the list must match the adapter and hold numeric keys.
        applicationPO.cdResearchSubtype = Integer.parseInt(propertyTypesCurrent.get(position).propertySubType);
        loadAndRefreshModel(String.valueOf(applicationPO.cdResearchSubtype));
        initializePropertyTypeRequirements(applicationPO.cdResearchSubtype);
        final boolean landed = CommonUtil.isLanded(applicationPO.cdResearchSubtype);
        if (landed) {
            // Landed properties have no unit, so both the stored values and the fields are
            // emptied. Clearing the fields also fires UnitFloorTextWatcher.
            applicationPO.unitNo = null;
            applicationPO.unitFloor = null;
            editText_Floor.setText("");
            editText_Unit.setText("");
        }
        // projectSelected is reset right after the lookup call. The handleResponse of that lookup
        // is what assigns a project again.
        findProperty();
        projectSelected = null;
        setRequestValuesAfterProjectIsSelected();

        final boolean isHdb = isPropertyHdb();

        // HDB sizes are entered in sqm and all others in sqft, and only landed types show the land
        // size row. The landed branch leaves the size label as it was.
        if (isHdb) {
            textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqm)"), TextView.BufferType.SPANNABLE);
            landSizeView.setVisibility(View.GONE);
        }
        else if (landed) {
            landSizeView.setVisibility(View.VISIBLE);
        }
        else {
            landSizeView.setVisibility(View.GONE);
            textViewStrataSize.setText(Html.fromHtml("Built-In Area (sqft)"), TextView.BufferType.SPANNABLE);
        }

    }

    /**
     * Records the picked suggestion's postal code and building number, then fetches the address's
     * type data and rebuilds the property type spinner from it. An empty postal code becomes 0,
     * and surrounding whitespace is trimmed before parsing.
     */
    private void clickSearchSuggestion(final int position) {
        applicationPO.postalCode = StringUtil.isNullOrEmpty(searchResult.get(position).postalCode) ? 0 : Integer.parseInt(searchResult.get(position).postalCode.trim());
        buildingNum = searchResult.get(position).buildingNum;
        recordCurrentState();

        Map<String, String> parameters = new HashMap<>();
        // Same parameters as getProjects, so both read the same reply shape below.
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", String.valueOf(applicationPO.postalCode));
        parameters.put("subType", "0");

        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(final JSONObject json) throws Exception {
                recordCurrentState();
                final String propertyType = json.getJSONObject("data").getString("propertyType");
                final String propertySubType = json.getJSONObject("data").getString("propertySubType");

                if (json.has("data")) {
                    final JSONObject jsonAddress = json.getJSONObject("data");
                    // A fresh AddressResult replaces the old one, so a flag absent from the reply
                    // falls back to null, which validateTop treats as units being required.
                    selectedAddressResult = new AddressResult();
                    if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey"))
                        selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
                    if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType"))
                        selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
                    if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType"))
                        selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
                    if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum"))
                        selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
                    if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit"))
                        selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
                }
                // No selection is set here, so the spinner's own default selection drives
                // selectPropertyType through its listener.
                setPropertyTypeModel(propertyType, propertySubType);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(EnterPropertyAddressActivity.this, android.R.layout.simple_spinner_item, getPropertyTypeList());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(adapter);

            }
        }).setCloseWhenError(false).execute();

    }

    /**
     * Works like clickSearchSuggestion but takes the postal code as text, then reselects the entry
     * matching the stored subtype. A non-numeric postal code throws NumberFormatException before
     * any request is made.
     */
    private void getProjects(final String postal) {
        applicationPO.postalCode = Integer.parseInt(postal);

        Map<String, String> parameters = new HashMap<>();
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", postal);
        parameters.put("subType", "0");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(final JSONObject json) throws Exception {
                recordCurrentState();
                final String propertyType = json.getJSONObject("data").getString("propertyType");
                final String propertySubType = json.getJSONObject("data").getString("propertySubType");
                if (json.has("data")) {
                    final JSONObject jsonAddress = json.getJSONObject("data");
                    selectedAddressResult = new AddressResult();
                    if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey"))
                        selectedAddressResult.buildingKey = jsonAddress.getString("buildingKey");
                    if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType"))
                        selectedAddressResult.propertySubType = jsonAddress.getString("propertySubType");
                    if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType"))
                        selectedAddressResult.propertyType = jsonAddress.getString("propertyType");
                    if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum"))
                        selectedAddressResult.buildingNum = jsonAddress.getString("buildingNum");
                    if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit"))
                        selectedAddressResult.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");

                }
                setPropertyTypeModel(propertyType, propertySubType);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(EnterPropertyAddressActivity.this,
                        android.R.layout.simple_spinner_item, getPropertyTypeList());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinnerPropertyType.setAdapter(adapter);

                // Reselects the stored subtype. If several entries match the last one wins, and
                // with no match the spinner keeps its default.
                if (applicationPO != null) {
                    for (int i = 0; i < propertyTypesCurrent.size(); i++) {
                        final PropertyType ptype = propertyTypesCurrent.get(i);
                        if (ptype.propertySubType.equalsIgnoreCase(String.valueOf(applicationPO.cdResearchSubtype))) {
                            spinnerPropertyType.setSelection(i);
                        }
                    }
                }
            }
        }).setCloseWhenError(false).execute();
    }


    private void setRequestValuesAfterProjectIsSelected() {
    }

    /**
     * A subtype of 0 means none is chosen, and it counts as not HDB without asking CommonUtil.
     */
    private boolean isPropertyHdb() {
        if (applicationPO.cdResearchSubtype == 0)
            return false;
        return CommonUtil.isHDB(applicationPO.cdResearchSubtype);
    }

    /**
     * Narrows propertyTypesCurrent for a reply's type and subtype. Type 1 allows subtypes 1 to 4,
     * type 2 allows 5, 6, 7, 8 and 10, and anything else allows all nine. A nonzero subtype inside
     * the allowed set narrows the set to itself. For example, type 1 with subtype 0 keeps the
     * entries keyed 1 to 4 from propertyTypesAll, and if none match, the full list is used.
     */
    private void setPropertyTypeModel(String propertyType, String propertySubType) {
        System.out.println("propertySubType " + propertySubType);
        String[] possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1")) {
                possiblePropertyTypes = new String[]{"1", "2", "3", "4"};
            }
            else if (propertyType.equals("2")) {
                possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10"};
            }
        }

        if (!StringUtil.isNullOrEmpty(propertySubType)) {
            if (!propertySubType.equals("0")) {
                if (Arrays.asList(possiblePropertyTypes).contains(propertySubType)) {
                    possiblePropertyTypes = new String[]{propertySubType};
                }
            }
        }

        propertyTypesCurrent.clear();
        for (final PropertyType pt : propertyTypesAll) {
            if (Arrays.asList(possiblePropertyTypes).contains(pt.propertySubType)) {
                propertyTypesCurrent.add(pt);
            }
        }

        if (propertyTypesCurrent.size() == 0) {
            propertyTypesCurrent.addAll(propertyTypesAll);
        }

        // Whenever the subtype is nonzero, the list built above is replaced by the whole HDB,
        // landed or private family list from the resource arrays. Each value array must be at
        // least as long as its key array, or indexing throws.
        if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equalsIgnoreCase("0")) {
            propertyTypesCurrent.clear();
            if (CommonUtil.isHDB(Integer.parseInt(propertySubType))) {
                String[] propertyTypeKeys = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                String[] propertyTypeValues = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);
                for (int i = 0; i < propertyTypeKeys.length; i++) {
                    PropertyType propertyTypeDetail = new PropertyType();
                    propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                    propertyTypeDetail.name = propertyTypeValues[i];
                    propertyTypesCurrent.add(propertyTypeDetail);
                }

            }
            else if (CommonUtil.isLanded(Integer.parseInt(propertySubType))) {
                String[] propertyTypeKeys = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                String[] propertyTypeValues = getResources().getStringArray(R.array.PropertyTypeForLandedValue);
                for (int i = 0; i < propertyTypeKeys.length; i++) {
                    PropertyType propertyTypeDetail = new PropertyType();
                    propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                    propertyTypeDetail.name = propertyTypeValues[i];
                    propertyTypesCurrent.add(propertyTypeDetail);
                }
            }
            else {
                String[] propertyTypeKeys = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                String[] propertyTypeValues = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);
                for (int i = 0; i < propertyTypeKeys.length; i++) {
                    PropertyType propertyTypeDetail = new PropertyType();
                    propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                    propertyTypeDetail.name = propertyTypeValues[i];
                    propertyTypesCurrent.add(propertyTypeDetail);
                }
            }
        }
    }

    /**
     * Names come in propertyTypesCurrent order, so spinner positions line up with that list.
     */
    private List<String> getPropertyTypeList() {
        final List<String> list = new ArrayList<>();
        for (final PropertyType pt : propertyTypesCurrent) {
            list.add(pt.name);
        }
        return list;
    }

    /**
     * Saves the form. collectRequiredFields fills applicationPO, which is sent as JSON with
     * isSubmission false. A reply with result replaces applicationPO with the server's copy and
     * shows its xValue, and without one the local object stays as collected.
     */
    private void addUpdateMortgageApplication() {

        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "addUpdateMortgageApplication");
        collectRequiredFields();
        parameters.put("application", new Gson().toJson(applicationPO));
        parameters.put("isSubmission", String.valueOf(false));
        System.out.println("Gson " + new Gson().toJson(applicationPO));
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(final JSONObject json) throws Exception {
                if (json.has("result")) {
                    final Type returnType = new TypeToken<ApplicationPO>() {
                    }.getType();
                    ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);
                    applicationPO = appPO;

                    textViewXValuePrice.setText(new DecimalFormat("$###,###,###").format(applicationPO.xValue));
                }
            }
        }).execute();

    }

    /**
     * Copies every form field into applicationPO before saving. The application type comes from
     * the intent only while it is 0. For HDB the size is converted to sqft and tenure and both
     * dates are cleared, and for other types the completion spinner picks topDate or dateComplete
     * and the lease date is copied.
     */
    private void collectRequiredFields() {
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicationType = APPLICATION_TYPE;
        }
        if (applicationPO.applicationType == 0)
            applicationPO.applicationType = APPLICATION_TYPE;
        // A non-empty consent list links the first consent and the portfolio item's id, so
        // portfolioItemPO must be present whenever consents are passed in.
        if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
            ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
            applicationPO.clientPortfolioConsentId = contestPO.id;
            applicationPO.clientPortfolioItemId = portfolioItemPO.id;
        }


        String built_size = editText_StrataSize.getText().toString();
        String land_size = editText_landSize.getText().toString();
        if (StringUtil.isNullOrEmpty(built_size))
            built_size = "0";
        if (CommonUtil.isHDB(applicationPO.cdResearchSubtype)) {
            // For example, 100 sqm times 10.7639 gives 1076.39, which is formatted with no
            // decimals to 1076 and parsed as 1076. A non-numeric entry throws
            // NumberFormatException.
            System.out.println("BEFORE SIZE" + applicationPO.size);
            // HDB sizes are entered in sqm and stored in sqft
            applicationPO.size = Integer.parseInt(new DecimalFormat("######").format(Double.parseDouble(built_size) * 10.7639));
            System.out.println("SIZE AFTER " + applicationPO.size);

            // HDB saves carry no tenure or completion dates, whatever the hidden fields hold.
            applicationPO.tenure = 0;
            applicationPO.topDate = null;
            applicationPO.dateComplete = null;
        }
        else {
            // Other types store the entry as sqft directly, so an entry such as 1200.5 throws
            // NumberFormatException.
            applicationPO.size = Integer.parseInt(built_size);
            final int selectedcompletionType = spinnerCompletionPropertyStatus.getSelectedItemPosition();
            final String[] completionKeys = getResources().getStringArray(R.array.completion2Key);

            // -1 is the spinner's position when nothing is selected, and then both dates keep
            // their earlier values.
            if (selectedcompletionType != -1) {
                if (selectedcompletionType < completionKeys.length) {
                    String key = completionKeys[selectedcompletionType];
                    if ("-1".equalsIgnoreCase(key)) {
                        String topDate = eidtTextCompletionOrTopYear.getText().toString().trim();
                        // Only a year is entered, so YYYY becomes 01-Jan-YYYY, which matches
                        // dateFormatter and lets initializeApplication parse it back. An empty
                        // entry yields 01-Jan- alone, which does not parse.
                        applicationPO.topDate = "01-Jan-" + topDate;
                        applicationPO.dateComplete = null;
                    } else if ("0".equalsIgnoreCase(key)) {
                        String topDate = eidtTextCompletionOrTopYear.getText().toString().trim();
                        applicationPO.dateComplete = "01-Jan-" + topDate;
                        applicationPO.topDate = null;
                    }
                }

            }

            // The lease date is copied as shown, even when tenure hides its row.
            applicationPO.dateLease = textViewEffectiveFromDate.getText().toString();
        }
        // With no model spinner item, the previous model is kept.
        applicationPO.model = spinnerModel.getSelectedItem() != null ? spinnerModel.getSelectedItem().toString() : applicationPO.model;
        applicationPO.address = autoCompleteTextViewSearch.getText().toString();
        applicationPO.unitNo = editText_Unit.getText().toString();
        applicationPO.unitFloor = editText_Floor.getText().toString();
        // An empty getNumberString means 0. The digits are parsed as an int, so an amount above
        // Integer.MAX_VALUE throws.
        applicationPO.purchasePrice = StringUtil.isNullOrEmpty(editTextPurchasePrice.getNumberString()) ? 0 : Integer.parseInt(editTextPurchasePrice.getNumberString());
        CategoryInfo info = (CategoryInfo) spinnerPurchaseFrom.getSelectedItem();
        if (info != null) {
            applicationPO.purchaseFrom = info.key;
        }
        applicationPO.cashDownpayment = StringUtil.isNullOrEmpty(editTextCashDownPayment.getNumberString()) ? 0 : Integer.parseInt(editTextCashDownPayment.getNumberString());
        applicationPO.cpfDownpayment = StringUtil.isNullOrEmpty(editTextCPFDownPayment.getNumberString()) ? 0 : Integer.parseInt(editTextCPFDownPayment.getNumberString());
        // Land size is written only for landed types, and other types keep their previous
        // landSize.
        if (CommonUtil.isLanded(applicationPO.cdResearchSubtype))
            applicationPO.landSize = StringUtil.isNullOrEmpty(land_size) ? 0 : Integer.parseInt(land_size);
    }

    private class NewIndicativeValuationRequestVo {
        private String postal;
        private String buildingNum;
        private String unit;

        private String size;
        private String floor;
        private String type;
        private String tenure;
        private String model;
        private String crunchStreetId;
        private String goodWill;
        private String builtArea;
        private String builtYearString;
        private String askingPrice;
        private boolean isSale = true;
        private boolean isRent = false;
        private String pesSize;
        private boolean includePes;
        private String lastConstructed;
        private String landTypeString;
        private String landType;

        public void setDefaultValue() {


        }
    }

    /**
     * Rebuilds propertyTypesAll from the paired key and value arrays and resets
     * propertyTypesCurrent to all of them. initializeApplication calls it again before narrowing
     * the list.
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
     * A one-entry list holding the NA text, used as the model list while no subtype is chosen.
     */
    private List<String> generateNaList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.na));
        return list;
    }

    /**
     * Returns the NA list when no subtype is chosen, and otherwise the cached models, which are
     * null until that subtype's models have been loaded.
     */
    private List<String> getModelList() {
        return applicationPO.cdResearchSubtype == 0 ? generateNaList() : modelMap.get(String.valueOf(applicationPO.cdResearchSubtype));
    }

    /**
     * True when any entry equals the NA text. Such lists get no select entry added in front.
     */
    private boolean checkModelContainNA(List<String> models) {
        for (String model : models) {
            if (model.equals(getString(R.string.na))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Fills the model spinner for a subtype. On a cache miss it loads models from the server, adds
     * a select entry in front unless NA is present, appends others and caches the list, and a hit
     * reuses the cached list. Both paths keep the current model, but a model found at index 0
     * becomes others.
     */
    private void loadAndRefreshModel(final String propertyType) {
        if (applicationPO != null)
            System.out.println("applicationPO model " + applicationPO.model);
        final List<String> possibleModels = getModelList();
        if (possibleModels == null) {
            String url = PackageUtil.getBaseUrl(EnterPropertyAddressActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke";

            Map<String, String> parametersMap = new HashMap<>();
            parametersMap.put("action", "loadModels");
            parametersMap.put("subType", propertyType);

            new SimpleRequestResponseTask(EnterPropertyAddressActivity.this
                    , url
                    , parametersMap
                    , "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(final JSONObject json) throws Exception {

                    Type collectionType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> models = new Gson().fromJson(json.getString("Success"), collectionType);
                    if (!checkModelContainNA(models)) {
                        models.add(0, getString(R.string.select));
                    }
                    models.add(getString(R.string.others));

                    // The list is cached with its extra entries, so the cached branch must not add
                    // them again.
                    modelMap.put(propertyType, models);
                    applicationPO.model = generateModel(models);
                    if (!StringUtil.isNullOrEmpty(applicationPO.model) && models != null && StringUtil.getIndexFromList(models, applicationPO.model) == 0)
                        applicationPO.model = getString(R.string.others);
                    loadDataAndSelectModel(models);

                }

            }).setCloseWhenError(false).execute();
        }
        else {
            applicationPO.model = generateModel(possibleModels);
            if (!StringUtil.isNullOrEmpty(applicationPO.model) && possibleModels != null && StringUtil.getIndexFromList(possibleModels, applicationPO.model) == 0)
                applicationPO.model = getString(R.string.others);
            loadDataAndSelectModel(possibleModels);
        }
    }


    /**
     * The model spinner always gets a fresh adapter, then the position that
     * StringUtil.getIndexFromList returns for applicationPO.model.
     */
    private void loadDataAndSelectModel(List<String> list) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinnerModel.setAdapter(adapter);
        spinnerModel.setSelection(StringUtil.getIndexFromList(list, applicationPO.model));
    }


    /**
     * Returns null for a null or empty list, and otherwise the existing model, or null when none
     * is set. The list's contents are not checked.
     */
    private String generateModel(final List<String> possibleValues) {
        if (possibleValues == null || possibleValues.size() == 0) {
            return null;
        }
        if (!StringUtil.isNullOrEmpty(applicationPO.model))

            return applicationPO.model;
        return null;
    }

    /**
     * Builds the request for the similar transactions screen from the saved application, then also
     * passes each value as its own extra. pesSize is fixed at 0, so includePes is false, and
     * saleOrRental is S, so isSale is true. isHdb follows the subtype, and rentId repeats the
     * request id.
     */
    private void goToSupportingTransactions() {
        final Intent intent = new Intent(EnterPropertyAddressActivity.this, ValuationViewSimilarTransactions_2Activity.class);
        XValuationRequestPo xValuationRequestPo = new XValuationRequestPo();
        xValuationRequestPo.requestId = String.valueOf(applicationPO.sveValuationRequestId);
        xValuationRequestPo.fullAddress = applicationPO.address;
        xValuationRequestPo.xValue = String.valueOf(applicationPO.xValue);
        xValuationRequestPo.sizeSqft = String.valueOf(applicationPO.size);
        xValuationRequestPo.projectId = String.valueOf(applicationPO.crunchResearchStreetId);
        xValuationRequestPo.pesSize = "0";
        xValuationRequestPo.propertyType = CommonUtil.isHDB(applicationPO.cdResearchSubtype) ? "HDB" : "";
        xValuationRequestPo.saleOrRental = "S";

        intent.putExtra("xValueRequest", xValuationRequestPo);
        intent.putExtra("valuationId", xValuationRequestPo.requestId);
        intent.putExtra("address", xValuationRequestPo.fullAddress);
        intent.putExtra("valuationPrice", xValuationRequestPo.xValue);
        intent.putExtra("size", xValuationRequestPo.sizeSqft);
        intent.putExtra("streetId", xValuationRequestPo.projectId);
        intent.putExtra("pesSize", xValuationRequestPo.pesSize);
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.pesSize) && !xValuationRequestPo.pesSize.equals("0"))
            intent.putExtra("includePes", true);
        else
            intent.putExtra("includePes", false);
        if (!StringUtil.isNullOrEmpty(xValuationRequestPo.propertyType) && xValuationRequestPo.propertyType.contains("HDB")) {
            intent.putExtra("isHdb", true);
        }
        else
            intent.putExtra("isHdb", false);
        intent.putExtra("isSale", xValuationRequestPo.saleOrRental.equals("S"));
        String requestId = xValuationRequestPo.requestId;
        intent.putExtra("rentId", requestId);

        startActivity(intent);
    }

    /**
     * Loads the purchase-from choices and selects the one whose key equals
     * applicationPO.purchaseFrom. If none match, the spinner keeps its default.
     */
    private void loadMortgageMappings() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadMortgageMappings");
        new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(final JSONObject json) throws Exception {
                final Type returnType = new TypeToken<List<CategoryInfo>>() {
                }.getType();
                List<CategoryInfo> allItemCategories = new Gson().fromJson(json.getString("applicationPurchaseFromTypes"), returnType);
                applicationPurchaseFromTypes.clear();
                applicationPurchaseFromTypes.addAll(allItemCategories);
                ArrayAdapter purchaseFromAdapter = new ArrayAdapter<>(EnterPropertyAddressActivity.this, R.layout.custom_spinner, applicationPurchaseFromTypes);
                spinnerPurchaseFrom.setAdapter(purchaseFromAdapter);
                System.out.println("applicationPO .purchase from " + applicationPO.purchaseFrom);
                if (applicationPO != null) {
                    for (final CategoryInfo info : applicationPurchaseFromTypes) {
                        if (info.key == applicationPO.purchaseFrom) {

                            spinnerPurchaseFrom.setSelection(applicationPurchaseFromTypes.indexOf(info));
                        }
                    }
                }
            }

        }).execute();

    }


    /**
     * One spinner entry: a subtype code string from a key array and a display name from the
     * matching value array.
     */
    private class PropertyType {
        private String propertySubType;
        private String name;

    }

    /**
     * Searches addresses as the user types and drops any looked-up project on each edit.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            final String text = s.toString().trim();
            // Queries with fewer than 4 trimmed characters send nothing. Longer ones cancel the
            // previous search before starting a new one, with no progress bar and errors
            // suppressed.
            if (text.length() >= 4) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("query", text);
                parameters.put("limit", "50");

                if (taskSearch != null)
                    taskSearch.cancel(true);
                taskSearch = new SimpleRequestResponseTask(EnterPropertyAddressActivity.this, PackageUtil.getBaseUrl(EnterPropertyAddressActivity.this) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(final JSONObject json) throws Exception {
                        final Type collectionType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        final List<AddressResult> map = new Gson().fromJson(json.getString("data"), collectionType);
                        System.out.println("log the result of VALUATION_SEARCH " + map.size());
                        // An empty reply leaves the previous suggestions and searchResult
                        // untouched. Otherwise both are rebuilt together so their positions agree.
                        if (!map.isEmpty()) {
                            searchResult.clear();
                            List<String> list = new ArrayList<>();
                            for (final AddressResult result : map) {
                                searchResult.add(result);
                                list.add(result.address);
                            }
                            final ArrayAdapter<String> adapter = new ArrayAdapter<>(EnterPropertyAddressActivity.this, R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
                            autoCompleteTextViewSearch.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
            // An address edit makes the earlier project stale, so the fields are synced and the
            // project is cleared.
            if (projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
            }

        }
    }


    /**
     * Clears the looked-up project when the floor or unit text changes, after syncing the fields
     * into applicationPO.
     */
    private class UnitFloorTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            if (projectSelected != null) {
                recordCurrentState();
                projectSelected = null;
                setRequestValuesAfterProjectIsSelected();
            }
        }
    }

    /**
     * Gson fills these fields from search replies by name. possiblyNoUnit is a Boolean so that an
     * absent value stays null, which validateTop reads as units being required.
     */
    private class AddressResult {
        private String address;
        private String buildingKey;
        private String propertySubType;
        private String propertyType;
        private String buildingNum;
        private String postalCode;
        private Boolean possiblyNoUnit;
    }
}

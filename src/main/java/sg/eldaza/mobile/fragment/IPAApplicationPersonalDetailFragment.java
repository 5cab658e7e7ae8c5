/*
 * Collects personal details and a residential address for a main borrower and an optional second
 * borrower, and keeps them in the ApplicationPO held by IPAApplicationFormActivity. onCreateView
 * binds the views, wires the listeners and starts two server requests for category lists; each
 * reply fills spinners and then calls fillUptheForm to copy the activity's ApplicationPO into the
 * views. Typing an address runs a suggestion search, picking a suggestion looks up its postal code
 * to narrow the property-type list, and choosing a property type loads the model list, which is
 * cached in modelMap. Next and Save and Close both build an ApplicationPO with
 * prepareApplicationPO and post it, storing the reply back in the activity.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicantAddressPO;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class IPAApplicationPersonalDetailFragment extends Fragment {

    /**
     * Salutation choices, filled by loadClientPortfolioItemTypesAndCategories.
     * loadMortgageMappings treats a non-empty list as the sign that salutations have arrived and
     * that the form can be refilled.
     */
    private List<CategoryInfo> allSalutationInfoList;
    Spinner salutationSpinnerB1;
    Spinner salutationSpinnerB2;
    private EditText editTextSurNameB1, editTextGivenNameB1, editTextNRCPassportB1;
    /**
     * Filled by the loadMortgageMappings reply. The spinner adapters wrap these same list objects,
     * so the lists are cleared and refilled in place rather than reassigned.
     */
    private List<CategoryInfo> martialStatusList, applicantEducationTypesList;
    private Spinner spinnerMartialStatusB1, spinnerHighestEducationB1;
    private EditText editTextContactNumberB1, editTextEmailAddessB1;
    private View borrower1_currentAddress_layout;
    private AutoCompleteTextView editTextSearchPropertyAddressB1;
    /**
     * The latest suggestion search for each address field. A new keystroke cancels the earlier
     * task, so a slow old reply does not overwrite newer suggestions.
     */
    private SimpleRequestResponseTask taskSearch, taskSearch2;
    private AutoCompleteTextView editTextSearchPropertyAddressB2, editTextLengthOfStayYearB2, editTextLengthOfStayYearB1;
    private List<CategoryInfo> addressOwnershipTypesList;
    private EditText editTextFloorNoB1, editTextUnitNoB1, editTextPostalB1, editTextGivenNameB2, editTextFloorNoB2;
    private Spinner spinnerPropertyTypeB1, spinnerModelB1, spinnerResidentialOwnerShipB1, spinnerLengthOfStayMonthB1;
    /**
     * Full property-type list built from the valuation resource arrays by initialPropertyTypes.
     * setPropertyTypeModel filters it and falls back to it.
     */
    private final List<PropertyType> propertyTypesAll = new ArrayList<>();
    /**
     * The entries shown in spinnerPropertyTypeB1, in adapter order, so a spinner position is an
     * index into this list. Whenever setPropertyTypeModel rewrites it, a new adapter must be set
     * from getPropertyTypeList, or positions would point at the wrong entries.
     */
    private final List<PropertyType> propertyTypesCurrentB1 = new ArrayList<>();
    private final List<PropertyType> propertyTypesCurrentB2 = new ArrayList<>();
    /**
     * Each address field keeps the last non-empty result of its own search: borrower 1's in
     * searchResult and borrower 2's in searchResultB2. A suggestion position from a dropdown is
     * looked up in that field's list.
     */
    private final List<AddressResult> searchResult = new ArrayList<>();
    private final List<AddressResult> searchResultB2 = new ArrayList<>();
    /**
     * Replaced on each postal-code lookup reply for borrower 1. Only the fields present and not
     * JSON null in the reply are set; the others stay null.
     */
    private AddressResult selectedAddressResultB1 = new AddressResult();
    private AddressResult selectedAddressResultB2 = new AddressResult();
    /**
     * Building number copied from the suggestion the user picked for each borrower.
     */
    private String buildingNumB1, buildingNumB2;
    /**
     * Cache from a subtype code string to the model list shown in the model spinner, including the
     * added Select and Others entries. A missing key makes getModelList return null, which
     * triggers a fetch.
     */
    private final Map<String, List<String>> modelMap = new HashMap<>();
    /**
     * Model text to preselect when the model spinner of each borrower gets a new adapter. It is
     * set from a saved address, or for borrower 2 copied from borrower 1.
     */
    private String model1 = "", model2 = "";
    private EditText editTextUnitNoB2, editTextPostalB2;
    private Spinner spinnerPropertyTypeB2, spinnerModelB2, spinnerResidentialOwnerShipB2, spinnerMartialStatusB2, spinnerHighestEducationB2, spinnerLengthOfStayMonthB2;
    private CheckBox chkSameAsNRICAddressB1, chkSameAsNRICAddressB2, chkSameAsBorrower1;
    private View borrower2_currentAddress_layout;
    private Button btnAddBorrower2;
    private LinearLayout linearLayoutBorrower2;
    private TextView removeBorrower2;
    private EditText editTextNRCPassportB2, editTextSurNameB2,editTextContactNumberB2,editTextEmailAddessB2;
    /**
     * Month keys 0 to 11, parallel to lengthOfMonthsValueList, so spinner position i stands for i
     * months. Both lists are rebuilt in loadMortgageMappings.
     */
    private List<Integer> lengthOfMonthKeysList;
    private List<String> lengthOfMonthsValueList;


    /**
     * Gson fills this from the suggestion search reply, so the field names must match the JSON
     * keys. The postal-code lookup reply is copied into it by hand.
     */
    private class AddressResult {
        private String buildingKey;
        private String address;
        private String postalCode;
        private String buildingNum;
        private String propertySubType;
        private String propertyType;
        private Boolean possiblyNoUnit;
    }

    /**
     * Pairs a display name with a subtype code string. The code is parsed with Integer.parseInt
     * elsewhere, so it must be numeric.
     */
    private class PropertyType {
        private String name;
        private String propertySubType;
    }

    /**
     * The category lists are created before the two requests at the end start, because the reply
     * handlers clear and fill them. The two replies may arrive in either order, so fillUptheForm
     * runs after the salutations arrive and again after the mappings arrive if salutations are
     * already present.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the form first appears.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View fragmentcontainer = inflater.inflate(R.layout.fragment_ipaapplication_personal_detail, container, false);
        allSalutationInfoList = new ArrayList<>();
        martialStatusList = new ArrayList<>();
        applicantEducationTypesList = new ArrayList<>();
        addressOwnershipTypesList = new ArrayList<>();
        lengthOfMonthKeysList = new ArrayList<>();
        lengthOfMonthsValueList= new ArrayList<>();
        borrower1_currentAddress_layout = (View) fragmentcontainer.findViewById(R.id.borrower1_Address);
        borrower2_currentAddress_layout = (View) fragmentcontainer.findViewById(R.id.borrower2_Address);

        //Borrwer 1 detials
        salutationSpinnerB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_salutation);
        editTextSurNameB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextSurName);
        editTextGivenNameB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextGivenName);
        editTextNRCPassportB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextNRCB1);
        spinnerMartialStatusB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_martialStatus);
        spinnerHighestEducationB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_HighestEducation);
        editTextContactNumberB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextContactNumber);
        editTextEmailAddessB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextEmailAddress);
        chkSameAsNRICAddressB1 = (CheckBox) fragmentcontainer.findViewById(R.id.chkSameAsNRICB1);
        editTextSearchPropertyAddressB1 = (AutoCompleteTextView) fragmentcontainer.findViewById(R.id.editTextSearchAddressB1);
        editTextFloorNoB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextFloorB1);
        editTextUnitNoB1 = (EditText) fragmentcontainer.findViewById(R.id.editTextUnitB1);
        editTextPostalB1 = (EditText) fragmentcontainer.findViewById(R.id.textViewPostalB1);
        spinnerPropertyTypeB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_propertyTypeB1);
        spinnerModelB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_modelB1);
        spinnerResidentialOwnerShipB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_residentialOwnershipB1);
        editTextLengthOfStayYearB1 = (AutoCompleteTextView) fragmentcontainer.findViewById(R.id.editTextLengthOfStayB1);
        spinnerLengthOfStayMonthB1 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_lengthOfStayMonthB1);

        //Borrwer 2 detials
        salutationSpinnerB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_salutation_b2);
        editTextSurNameB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextSurNameB2);
        editTextGivenNameB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextGivenNameB2);
        editTextNRCPassportB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextNRCB2);
        spinnerMartialStatusB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_martialStatusB2);
        spinnerHighestEducationB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_HighestEducationB2);
        editTextEmailAddessB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextEmailB2);
        editTextContactNumberB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextcontactNumberB2);
        btnAddBorrower2 = (Button)fragmentcontainer.findViewById(R.id.btnAddBorrower2);
        linearLayoutBorrower2 = (LinearLayout)fragmentcontainer.findViewById(R.id.borrower2_layout);


        chkSameAsBorrower1 = (CheckBox) fragmentcontainer.findViewById(R.id.chkSameAsBorrower1);
        chkSameAsNRICAddressB2 = (CheckBox) fragmentcontainer.findViewById(R.id.chkSameAsNRICB2);
        editTextSearchPropertyAddressB2 = (AutoCompleteTextView) fragmentcontainer.findViewById(R.id.editTextSearchAddressB2);
        editTextFloorNoB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextFloorB2);
        editTextUnitNoB2 = (EditText) fragmentcontainer.findViewById(R.id.editTextUnitB2);
        editTextPostalB2 = (EditText) fragmentcontainer.findViewById(R.id.textViewPostalB2);
        spinnerPropertyTypeB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_propertyTypeB2);
        spinnerModelB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_modelB2);
        spinnerResidentialOwnerShipB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_residentialOwnershipB2);
        editTextLengthOfStayYearB2 = (AutoCompleteTextView) fragmentcontainer.findViewById(R.id.editTextLengthOfStayB2);
        spinnerLengthOfStayMonthB2 = (Spinner) fragmentcontainer.findViewById(R.id.spinner_lengthOfStayMonthB2);





        // Passes the dropdown position and the borrower number (1 or 2). clickSearchSuggestion
        // maps that position onto the field's own result list.
        editTextSearchPropertyAddressB1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickSearchSuggestion(position,1);
            }
        });

        editTextSearchPropertyAddressB2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickSearchSuggestion(position,2);
            }
        });
        // Starts each address field with an empty adapter. The search reply handlers replace it
        // with a new adapter holding the suggestions.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        editTextSearchPropertyAddressB1.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        final ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, new ArrayList<String>());
        editTextSearchPropertyAddressB2.setAdapter(adapter2);
        adapter2.notifyDataSetChanged();

        // Each address field has its own watcher and task field, so a search for one borrower does
        // not cancel the other's.
        editTextSearchPropertyAddressB1.addTextChangedListener(new SearchTextWatcher());
        editTextSearchPropertyAddressB2.addTextChangedListener(new SearchTextB2Watcher());
        // Every selection change in the property-type spinner refreshes the model list for
        // borrower 1 and clears floor and unit when the type is landed.
        spinnerPropertyTypeB1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectPropertyType(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        spinnerPropertyTypeB2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                selectPropertyType(2);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Hides the second-borrower section and clears its name, NRIC/passport, contact and email
        // fields. Its spinners and address fields keep their values. prepareApplicationPO checks
        // this visibility to decide whether the second applicant is kept or removed.
        fragmentcontainer.findViewById(R.id.btnRemoveBorrower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutBorrower2.setVisibility(View.GONE);
                editTextSurNameB2.setText("");
                editTextGivenNameB2.setText("");
                editTextNRCPassportB2.setText("");
                editTextContactNumberB2.setText("");
                editTextEmailAddessB2.setText("");
                btnAddBorrower2.setVisibility(View.VISIBLE);

            }
        });
        // exist is false here, so after the save reply the activity stays open and moves on
        // instead of finishing.
        fragmentcontainer.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateMortgageApplication(false, prepareApplicationPO());


            }
        });
        // exist is true here, so the save reply finishes the activity with RESULT_OK.
        fragmentcontainer.findViewById(R.id.btnSaveAndClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateMortgageApplication(true, prepareApplicationPO());

            }
        });

        // Shows the second-borrower section. The address part is shown only when the application
        // type is 2, which matches prepareApplicationPO, where an address is written only for type
        // 2.
        btnAddBorrower2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.expand(linearLayoutBorrower2);
                int APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
                if (APPLICATION_TYPE == 2) {
                    borrower2_currentAddress_layout.setVisibility(View.VISIBLE);

                }
                else
                {
                    borrower2_currentAddress_layout.setVisibility(View.GONE);
                }
                btnAddBorrower2.setVisibility(View.GONE);
            }
        });

        // When checked, copies borrower 1's address text, unit, floor, model position, postal
        // code, property-type choice and ownership into borrower 2's fields. When unchecked,
        // clears those fields and resets the model and ownership spinners to their first item;
        // borrower 2's property-type list is left as it was.
        chkSameAsBorrower1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    editTextSearchPropertyAddressB2.setText(editTextSearchPropertyAddressB1.getText().toString());
                    editTextUnitNoB2.setText(editTextUnitNoB1.getText().toString());
                    editTextFloorNoB2.setText(editTextFloorNoB1.getText().toString());
                    // The model position is copied by index. model2 is also set below, so that
                    // when the rebuilt property-type spinner reloads borrower 2's models,
                    // loadDataAndSelectModel preselects borrower 1's model text.
                    spinnerModelB2.setSelection(spinnerModelB1.getSelectedItemPosition());
                    editTextPostalB2.setText(editTextPostalB2.getText().toString());
                    editTextPostalB2.setText(editTextPostalB1.getText());
                    int position = spinnerPropertyTypeB1.getSelectedItemPosition();
                    // getSelectedItemPosition is -1 when the spinner has no selection; the
                    // property-type copy is then skipped.
                    if (position >= 0) {
                        model2 = spinnerModelB1.getSelectedItem() != null ? spinnerModelB1.getSelectedItem().toString() : model1;
                        // The subtype code of borrower 1's chosen entry rebuilds borrower 2's
                        // list. For example, if borrower 1's entry has code "3",
                        // setPropertyTypeModel("", "3", 2) fills borrower 2's list, a new adapter
                        // is set, and the loop selects the entry whose code equals "3".
                        int cdResearchSubType = Integer.parseInt(propertyTypesCurrentB1.get(position).propertySubType);
                        setPropertyTypeModel("", String.valueOf(cdResearchSubType),2);
                        ArrayAdapter<String> propertyadapterB2 = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getPropertyTypeList(2));
                        propertyadapterB2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyTypeB2.setAdapter(propertyadapterB2);
                        // The loop does not break, so if several entries share the code, the last
                        // one ends up selected.
                        for (PropertyType ptype : propertyTypesCurrentB2) {
                            if (ptype.propertySubType.equalsIgnoreCase(String.valueOf(cdResearchSubType))) {
                                spinnerPropertyTypeB2.setSelection(propertyTypesCurrentB2.indexOf(ptype));
                            }
                        }
                    }
                    // Copying by position works because both ownership spinners use adapters over
                    // the same addressOwnershipTypesList.
                    int selectedOwnerShipPosition = spinnerResidentialOwnerShipB1.getSelectedItemPosition();
                    if(selectedOwnerShipPosition >= 0) {
                       spinnerResidentialOwnerShipB2.setSelection(spinnerResidentialOwnerShipB1.getSelectedItemPosition());
                   }

                }
                else
                {
                    editTextSearchPropertyAddressB2.setText("");
                    editTextUnitNoB2.setText("");
                    editTextFloorNoB2.setText("");
                    spinnerModelB2.setSelection(0);
                    editTextPostalB2.setText("");
                    spinnerResidentialOwnerShipB2.setSelection(0);

                }

            }
        });
        loadMortgageMappings();
        loadClientPortfolioItemTypesAndCategories();


        return fragmentcontainer;
    }


    /**
     * The parameter named borrower1 holds the borrower number, 1 or 2. The method reads the
     * selected position, parses that entry's subtype code, loads the model list for it, and clears
     * floor and unit when CommonUtil.isLanded is true. It relies on the position indexing the
     * current list, which holds only while the adapter was built from that list.
     */
    private void selectPropertyType(int borrower1) {


        final boolean landed;
        final int cdResearchSubType;
        if(borrower1 ==1 ) {
            int position = spinnerPropertyTypeB1.getSelectedItemPosition();
            cdResearchSubType = Integer.parseInt(propertyTypesCurrentB1.get(position).propertySubType);
            loadAndRefreshModel(String.valueOf(cdResearchSubType), borrower1);
            landed = CommonUtil.isLanded(cdResearchSubType);

            if(landed)
            {
                // Floor and unit are cleared for landed subtypes, so a value typed earlier is not
                // saved with the landed address.
                editTextFloorNoB1.setText("");
                editTextUnitNoB1.setText("");
            }
        }
        else
        {
            int position = spinnerPropertyTypeB2.getSelectedItemPosition();
            cdResearchSubType = Integer.parseInt(propertyTypesCurrentB2.get(position).propertySubType);
            loadAndRefreshModel(String.valueOf(cdResearchSubType), borrower1);
            landed = CommonUtil.isLanded(cdResearchSubType);

            if(landed)
            {
                editTextFloorNoB2.setText("");
                editTextUnitNoB2.setText("");
            }

        }
    }

    /**
     * Fetches a copy of the application with the given id. If the reply has applicants, they
     * replace the applicants of the activity's current PO, or the reply becomes the PO when there
     * is none. The form is refilled in either case, so a reply without applicants leaves the
     * activity's PO unchanged but still redraws the views.
     */
    private void loadMortgageApplicationCopy(int applicationID)
    {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadMortgageApplicationCopy");
        parameters.put("id", String.valueOf(applicationID));
        new SimpleRequestResponseTask(
                getActivity(),
                PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject json) throws Exception {
                        Type returnType = new TypeToken<ApplicationPO>() {
                        }.getType();
                        // The reply carries the application as a JSON string under "result", which
                        // Gson turns into an ApplicationPO.
                        ApplicationPO appPO = new Gson().<ApplicationPO>fromJson(json.getString("result"), returnType);
                        ApplicationPO currentAppPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
                        if(appPO.applicants != null)
                        {
                            if(currentAppPO !=null)
                            {
                                currentAppPO.applicants = appPO.applicants;
                                ((IPAApplicationFormActivity) getActivity()).setApplicationPO(currentAppPO);
                            }
                            else {
                                currentAppPO = appPO;
                                ((IPAApplicationFormActivity) getActivity()).setApplicationPO(currentAppPO);
                            }
                        }
                        fillUptheForm();

                    }
                }
        ).setCheckResponse(true).setCloseWhenError(false).execute();

    }

    /**
     * Finds the picked address in the field's result list by matching the dropdown item's text.
     * The first equal address wins; with no match, the dropdown position is used as is. It then
     * sets the postal code and building number and asks the server for details of that postal
     * code; the reply narrows the property-type list.
     */
    private void clickSearchSuggestion(int position,final int borrower) {
        // The dropdown may show a filtered list, so the picked address is looked up in that field's list.
        List<AddressResult> results = borrower == 1 ? searchResult : searchResultB2;
        Object item = (borrower == 1 ? editTextSearchPropertyAddressB1 : editTextSearchPropertyAddressB2).getAdapter().getItem(position);
        for (int i = 0; i < results.size(); i++) {
            if (item != null && item.equals(results.get(i).address)) {
                position = i;
                break;
            }
        }
        // results is the same list that the branch below reads, so postalCode matches the postal
        // text shown for either borrower.
        String postalCode = results.get(position).postalCode;

       if(borrower == 1){
            editTextPostalB1.setText(searchResult.get(position).postalCode);
            buildingNumB1 = searchResult.get(position).buildingNum;
        }
        else
        {
            editTextPostalB2.setText(searchResultB2.get(position).postalCode);
            buildingNumB2 = searchResultB2.get(position).buildingNum;
        }

        Map<String, String> parameters = new HashMap<>();
        // The lookup sends the postal code with subType "0" and skipCommercial "Y".
        parameters.put("skipCommercial", "Y");
        parameters.put("postalCode", String.valueOf(postalCode));
        parameters.put("subType", "0");

        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/srx/listing/getAddressByPostalCode/redefinedSearch.srx", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Both values are passed to setPropertyTypeModel after the copy below. The
                // propertyType narrows the allowed codes and the subtype picks the family list.
                final String propertyType = json.getJSONObject("data").getString("propertyType");
                final String propertySubType = json.getJSONObject("data").getString("propertySubType");

                if (json.has("data")) {
                    JSONObject jsonAddress = json.getJSONObject("data");
                    // A fresh AddressResult replaces the old one, so no field from an earlier
                    // lookup survives into this one.
                    if(borrower == 1) {
                        selectedAddressResultB1 = new AddressResult();
                        if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey")) {
                            selectedAddressResultB1.buildingKey = jsonAddress.getString("buildingKey");
                        }
                        if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType")) {
                            selectedAddressResultB1.propertySubType = jsonAddress.getString("propertySubType");
                        }
                        if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType")) {
                            selectedAddressResultB1.propertyType = jsonAddress.getString("propertyType");
                        }
                        if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum")) {
                            selectedAddressResultB1.buildingNum = jsonAddress.getString("buildingNum");
                        }
                        // possiblyNoUnit is a Boolean object, so it stays null, not false, when
                        // the reply omits it.
                        if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit")) {
                            selectedAddressResultB1.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
                        }
                    }
                    else {
                        selectedAddressResultB2 = new AddressResult();
                        if (jsonAddress.has("buildingKey") && !jsonAddress.isNull("buildingKey")) {
                            selectedAddressResultB2.buildingKey = jsonAddress.getString("buildingKey");
                        }
                        if (jsonAddress.has("propertySubType") && !jsonAddress.isNull("propertySubType")) {
                            selectedAddressResultB2.propertySubType = jsonAddress.getString("propertySubType");
                        }
                        if (jsonAddress.has("propertyType") && !jsonAddress.isNull("propertyType")) {
                            selectedAddressResultB2.propertyType = jsonAddress.getString("propertyType");
                        }
                        if (jsonAddress.has("buildingNum") && !jsonAddress.isNull("buildingNum")) {
                            selectedAddressResultB2.buildingNum = jsonAddress.getString("buildingNum");
                        }
                        if (jsonAddress.has("possiblyNoUnit") && !jsonAddress.isNull("possiblyNoUnit")) {
                            selectedAddressResultB2.possiblyNoUnit = jsonAddress.getBoolean("possiblyNoUnit");
                        }
                    }

                }
                // Narrows the property-type list of the borrower and installs a new adapter built
                // from it, so that spinner positions index the new list.
                setPropertyTypeModel(propertyType, propertySubType,borrower);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getPropertyTypeList(borrower));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                if(borrower ==1 )
                    spinnerPropertyTypeB1.setAdapter(adapter);
                else
                    spinnerPropertyTypeB2.setAdapter(adapter);
            }
        }).setCloseWhenError(false).execute();
    };

    /**
     * Resets both property-type lists, then copies the activity's ApplicationPO into the views.
     * Each applicant with mainApplicantInd goes into borrower 1's fields and any other into
     * borrower 2's, so with several of either kind the last one wins. It may run twice per load,
     * and each run sets the same values again.
     */
    private void fillUptheForm()
    {
        // Resets both current lists to the full list before any are narrowed below.
        initialPropertyTypes();


        ApplicationPO appPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if(appPO != null && appPO.applicants != null && appPO.applicants.size() > 0)
        {
            for(ApplicantPO borrower : appPO.applicants)
            {
                if(borrower.mainApplicantInd)
                {
                    editTextSurNameB1.setText(borrower.surname);
                    editTextGivenNameB1.setText(borrower.givenName);
                    editTextNRCPassportB1.setText(borrower.nric);
                    editTextContactNumberB1.setText(borrower.phoneNum);
                    editTextEmailAddessB1.setText(borrower.email);
                    for(CategoryInfo info : allSalutationInfoList)
                    {
                        // Category spinners are set to the index of the entry whose key matches
                        // the saved value. If the list has not arrived yet, nothing matches and
                        // the spinner is left alone, which is why the form is filled again when
                        // the mappings reply comes in.
                        if(info.key == borrower.salutation)
                        {
                            salutationSpinnerB1.setSelection(allSalutationInfoList.indexOf(info));
                        }
                    }

                    for(CategoryInfo martialinfo : martialStatusList)
                    {
                        if(martialinfo.key == borrower.maritalStatus)
                        {
                            spinnerMartialStatusB1.setSelection(martialStatusList.indexOf(martialinfo));
                        }
                    }

                    for(CategoryInfo highestEducation : applicantEducationTypesList)
                    {
                        if(highestEducation.key == borrower.highestEducation)
                        {
                            spinnerHighestEducationB1.setSelection(applicantEducationTypesList.indexOf(highestEducation));
                        }
                    }

                    // The address section of borrower 1 is shown only for application type 2.
                    int APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
                    if (APPLICATION_TYPE == 2) {
                        borrower1_currentAddress_layout.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        borrower1_currentAddress_layout.setVisibility(View.GONE);
                    }
                    if(borrower.residentialAddress !=null)
                    {
                        ApplicantAddressPO addressPO = borrower.residentialAddress;

                        // Address, floor and unit are set only when saved non-empty, so an empty
                        // saved value does not wipe what is already in the field. Setting the
                        // address text also fires the search watcher.
                        if (!StringUtil.isNullOrEmpty(addressPO.address)) {
                            editTextSearchPropertyAddressB1.setText(addressPO.address);
                        }

                        if (!StringUtil.isNullOrEmpty(addressPO.unitFloor)) {
                            editTextFloorNoB1.setText(addressPO.unitFloor);
                        }

                        if (!StringUtil.isNullOrEmpty(addressPO.unitNo)) {
                            editTextUnitNoB1.setText(addressPO.unitNo);
                        }

                        // The postal code is stored as a number, so a saved 0 is shown as "0".
                        editTextPostalB1.setText(String.valueOf(addressPO.postalCode));


                        for(CategoryInfo ownershipType : addressOwnershipTypesList)
                        {
                            if(ownershipType.key == addressPO.ownership)
                            {
                                spinnerResidentialOwnerShipB1.setSelection(addressOwnershipTypesList.indexOf(ownershipType));
                            }
                        }

                        // The stay is stored in months and split into years and a month remainder.
                        // For example, 30 gives 2 in the year field and selects the month spinner
                        // position whose key is 6. A stay of 0 leaves both fields as they are.
                        if(addressPO.lengthOfStay !=0 )
                        {
                            int lengthOfStayYear = addressPO.lengthOfStay / 12;
                            int lengthOfStayMonth = addressPO.lengthOfStay % 12;

                            editTextLengthOfStayYearB1.setText(String.valueOf(lengthOfStayYear));

                            for(Integer info : lengthOfMonthKeysList)
                            {
                                if(lengthOfStayMonth == info)
                                {
                                    spinnerLengthOfStayMonthB1.setSelection(lengthOfMonthKeysList.indexOf(info));
                                }
                            }


                        }

                        // model1 is set before the property-type adapter changes, so the model
                        // list that loads afterwards preselects the saved model.
                        model1 = addressPO.model;
                        // Narrows borrower 1's list to the family of the saved subtype, installs
                        // it, then selects the entry whose code equals that subtype.
                        setPropertyTypeModel("", String.valueOf(addressPO.cdResearchSubtype),1);
                        ArrayAdapter<String> propertyadapterB1  = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getPropertyTypeList(1));
                        propertyadapterB1 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyTypeB1.setAdapter(propertyadapterB1);
                        for(PropertyType ptype : propertyTypesCurrentB1)
                        {
                            if (ptype.propertySubType.equalsIgnoreCase(String.valueOf(addressPO.cdResearchSubtype))) {
                                spinnerPropertyTypeB1.setSelection(propertyTypesCurrentB1.indexOf(ptype));
                            }
                        }
                        // Restores the same-as-NRIC check box from the saved address.
                        chkSameAsNRICAddressB1.setChecked(addressPO.sameAsNricInd);

                    }
                }
                else
                {
                    // Any non-main applicant opens the second-borrower section and hides the add
                    // button, as a tap on Add would.
                    btnAddBorrower2.setVisibility(View.GONE);
                    linearLayoutBorrower2.setVisibility(View.VISIBLE);
                    int APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
                    if (APPLICATION_TYPE == 2) {
                        borrower2_currentAddress_layout.setVisibility(View.VISIBLE);

                    }
                    else
                    {
                        borrower2_currentAddress_layout.setVisibility(View.GONE);
                    }
                    // The second applicant's fields are filled the same way as borrower 1's, with
                    // the same category matching by key.
                    editTextSurNameB2.setText(borrower.surname);
                    editTextGivenNameB2.setText(borrower.givenName);
                    editTextNRCPassportB2.setText(borrower.nric);
                    editTextContactNumberB2.setText(borrower.phoneNum);
                    editTextEmailAddessB2.setText(borrower.email);

                    for(CategoryInfo info : allSalutationInfoList)
                    {
                        if(info.key == borrower.salutation)
                        {
                            salutationSpinnerB2.setSelection(allSalutationInfoList.indexOf(info));
                        }
                    }

                    for(CategoryInfo martialinfo : martialStatusList)
                    {
                        if(martialinfo.key == borrower.maritalStatus)
                        {
                            spinnerMartialStatusB2.setSelection(martialStatusList.indexOf(martialinfo));
                        }
                    }

                    for(CategoryInfo highestEducation : applicantEducationTypesList)
                    {
                        if(highestEducation.key == borrower.highestEducation)
                        {
                            spinnerHighestEducationB2.setSelection(applicantEducationTypesList.indexOf(highestEducation));
                        }
                    }


                    if(borrower.residentialAddress !=null)
                    {
                        ApplicantAddressPO addressPO = borrower.residentialAddress;


                        if (!StringUtil.isNullOrEmpty(addressPO.address)) {
                            editTextSearchPropertyAddressB2.setText(addressPO.address);
                        }

                        if (!StringUtil.isNullOrEmpty(addressPO.unitFloor)) {
                            editTextFloorNoB2.setText(addressPO.unitFloor);
                        }

                        if (!StringUtil.isNullOrEmpty(addressPO.unitNo)) {
                            editTextUnitNoB2.setText(addressPO.unitNo);
                        }

                        editTextPostalB2.setText(String.valueOf(addressPO.postalCode));


                        for(CategoryInfo ownershipType : addressOwnershipTypesList)
                        {
                            if(ownershipType.key == addressPO.ownership)
                            {
                                spinnerResidentialOwnerShipB2.setSelection(addressOwnershipTypesList.indexOf(ownershipType));
                            }
                        }

                        // Same months split as for borrower 1: for example 14 gives 1 year and
                        // selects the 2-month position.
                        if(addressPO.lengthOfStay !=0 )
                        {
                            int lengthOfStayYear = addressPO.lengthOfStay / 12;
                            int lengthOfStayMonth = addressPO.lengthOfStay % 12;

                            editTextLengthOfStayYearB2.setText(String.valueOf(lengthOfStayYear));

                            for(Integer info : lengthOfMonthKeysList)
                            {
                                if(lengthOfStayMonth == info)
                                {
                                    spinnerLengthOfStayMonthB2.setSelection(lengthOfMonthKeysList.indexOf(info));
                                }
                            }
                        }


                        // model2 is set first so borrower 2's model spinner preselects it once the
                        // model list loads.
                        model2 = addressPO.model;
                        setPropertyTypeModel("", String.valueOf(addressPO.cdResearchSubtype),2);
                        ArrayAdapter<String> propertyadapterB2  = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getPropertyTypeList(2));
                        propertyadapterB2 .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinnerPropertyTypeB2.setAdapter(propertyadapterB2);
                        for(PropertyType ptype : propertyTypesCurrentB2)
                        {
                            if (ptype.propertySubType.equalsIgnoreCase(String.valueOf(addressPO.cdResearchSubtype))) {
                                spinnerPropertyTypeB2.setSelection(propertyTypesCurrentB2.indexOf(ptype));
                            }
                        }
                        chkSameAsNRICAddressB2.setChecked(addressPO.sameAsNricInd);

                    }
                }
            }
            // Sets the visibility of borrower 1's address section again after the loop, so it is
            // also set when no applicant was marked main.
            int APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
            if (APPLICATION_TYPE == 2) {
                borrower1_currentAddress_layout.setVisibility(View.VISIBLE);

            }
            else
            {
                borrower1_currentAddress_layout.setVisibility(View.GONE);
            }
        }
        else {
            // With no saved applicants, only the address visibility of borrower 1 is set; all
            // fields keep their current contents.
            int APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
            if (APPLICATION_TYPE == 2) {
                borrower1_currentAddress_layout.setVisibility(View.VISIBLE);

            }
            else
            {
                borrower1_currentAddress_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the ApplicationPO to save from the views. A new PO is made when the activity has none
     * or its id is 0; it takes the first consent's id and the portfolio item's id and the current
     * application type. Existing applicants are looked up in the activity's PO and their fields
     * overwritten in place.
     */
    private ApplicationPO prepareApplicationPO() {
        ApplicationPO appPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        List<ClientPortfolioConsentPO> portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        ClientPortfolioItemPO portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();


        if (appPO == null) {
            appPO = new ApplicationPO();
            appPO.applicants = new ArrayList<>();
            // The consent and portfolio item ids are set only when at least one consent exists;
            // the portfolio item's id is read whenever that holds.
            if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 )
            {
                ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                appPO.clientPortfolioConsentId = contestPO.id;
                appPO.clientPortfolioItemId = portfolioItemPO.id;
            }
            appPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }
        else // existing application
        {
            if (appPO.id == 0)
            {
                appPO = new ApplicationPO();
                appPO.applicants = new ArrayList<>();
                if(portfolioConsentsList != null && portfolioConsentsList.size() > 0 )
                {
                    ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                    appPO.clientPortfolioConsentId = contestPO.id;
                    appPO.clientPortfolioItemId = portfolioItemPO.id;
                }
                appPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
            }
        }

        // Applicants are sorted by mainApplicantInd: the main one becomes borrower1 and any other
        // becomes borrower2, the last match winning.
        ApplicantPO borrower1 = null;
        ApplicantPO borrower2 = null;
        ApplicationPO applicationPo = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if(applicationPo != null && applicationPo.applicants != null && applicationPo.applicants.size() > 0)
        {
            for(ApplicantPO applicant : applicationPo.applicants)
            {
                if(applicant.mainApplicantInd)
                {
                    borrower1 = applicant;
                }
                else
                {
                    borrower2 = applicant;
                }
            }
        }
        if (appPO.applicants == null)
        {
            appPO.applicants = new ArrayList<>();
        }
        // With no main applicant yet, a new one marked main is added to the list.
        if(borrower1 == null)
        {
            borrower1 = new ApplicantPO();
            borrower1.mainApplicantInd = true;
            appPO.applicants.add(borrower1);
        }
        // Salutation is written only when the spinner has a selected item, so an unloaded spinner
        // keeps the earlier value.
        CategoryInfo categoryInfo = (CategoryInfo) salutationSpinnerB1.getSelectedItem();
        if(categoryInfo !=null )
        {
            borrower1.salutation = categoryInfo.key;
        }

        // Names and NRIC/passport are trimmed; phone and email below are stored as typed.
        borrower1.surname =  editTextSurNameB1.getText().toString().trim();
        borrower1.givenName = editTextGivenNameB1.getText().toString().trim();
        borrower1.nric = editTextNRCPassportB1.getText().toString().trim();
        // Marital status and education keep their earlier values while their spinner has no
        // selected item yet. getSelectedItem returns null on an empty spinner.
        CategoryInfo martialStatus = (CategoryInfo)spinnerMartialStatusB1.getSelectedItem();
        if(martialStatus != null) borrower1.maritalStatus = martialStatus.key;
        CategoryInfo highestEducaitoninfo = (CategoryInfo)spinnerHighestEducationB1.getSelectedItem();
        if(highestEducaitoninfo != null) borrower1.highestEducation = highestEducaitoninfo.key;
        borrower1.phoneNum = editTextContactNumberB1.getText().toString();
        borrower1.email = editTextEmailAddessB1.getText().toString();

        // The residential address is written only for application type 2, matching the visibility
        // rules in the form.
        int APPLICATION_TYPE = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        if (APPLICATION_TYPE == 2) {

            if (borrower1.residentialAddress == null)
                borrower1.residentialAddress = new ApplicantAddressPO();
            int propertyIndex = spinnerPropertyTypeB1.getSelectedItemPosition();
            if(propertyIndex >=0) {
                // The subtype code comes from the entry at the selected position of the current
                // list; it is skipped when nothing is selected.
                int cdResearchSubType = Integer.parseInt(propertyTypesCurrentB1.get(propertyIndex).propertySubType);
                borrower1.residentialAddress.cdResearchSubtype = cdResearchSubType;
            }
            if(spinnerModelB1.getSelectedItem() != null) {
                borrower1.residentialAddress.model = spinnerModelB1.getSelectedItem().toString();
            }
            borrower1.residentialAddress.address = editTextSearchPropertyAddressB1.getText().toString();
            borrower1.residentialAddress.sameAsNricInd = chkSameAsNRICAddressB1.isChecked();
            borrower1.residentialAddress.unitFloor = editTextFloorNoB1.getText().toString().trim();
            borrower1.residentialAddress.unitNo = editTextUnitNoB1.getText().toString().trim();
            // An empty postal field is stored as 0; any other text is parsed with
            // Integer.parseInt, which throws NumberFormatException on text that is not a whole
            // number.
            String postal = editTextPostalB1.getText().toString().trim();
            borrower1.residentialAddress.postalCode = StringUtil.isNullOrEmpty(postal) ? 0 : Integer.parseInt(postal);
            CategoryInfo categoryInfoOwnership = (CategoryInfo)spinnerResidentialOwnerShipB1.getSelectedItem();
            if(categoryInfoOwnership != null)
            {
                borrower1.residentialAddress.ownership = categoryInfoOwnership.key;
            }

            // Total stay in months is the month key plus 12 times the typed years. For example,
            // position 6 and "2" years give 6 + 24 = 30, which fillUptheForm splits back into 2
            // and 6.
            Integer lengthOfStayMonth = spinnerLengthOfStayMonthB1.getSelectedItemPosition();
            int totalStay = 0;
            if(lengthOfStayMonth < lengthOfMonthKeysList.size()){totalStay = lengthOfMonthKeysList.get(lengthOfStayMonth);}
            String employmentYearString = editTextLengthOfStayYearB1.getText().toString();
            if (!StringUtil.isNullOrEmpty(employmentYearString)){totalStay += Integer.parseInt(employmentYearString) * 12;}


            borrower1.residentialAddress.lengthOfStay = totalStay;
        }
        // The second applicant is written only while its section is visible; otherwise it is
        // removed from the list below.
        if(linearLayoutBorrower2.getVisibility()== View.VISIBLE)
        {
            // With no second applicant yet, a new one is created and added to the list.
            if(borrower2 == null)
            {
                borrower2 = new ApplicantPO();
                appPO.applicants.add(borrower2);
            }
            CategoryInfo categoryInfo2 = (CategoryInfo) salutationSpinnerB2.getSelectedItem();
            if(categoryInfo2 !=null )
            {
                borrower2.salutation = categoryInfo2.key;
            }
            borrower2.surname =  editTextSurNameB2.getText().toString().trim();
            borrower2.givenName = editTextGivenNameB2.getText().toString().trim();
            borrower2.nric = editTextNRCPassportB2.getText().toString().trim();
            CategoryInfo martialStatus2 = (CategoryInfo)spinnerMartialStatusB2.getSelectedItem();
            if(martialStatus2 != null) borrower2.maritalStatus = martialStatus2.key;
            CategoryInfo highestEducaitoninfo2 = (CategoryInfo)spinnerHighestEducationB2.getSelectedItem();
            if(highestEducaitoninfo2 != null) borrower2.highestEducation = highestEducaitoninfo2.key;
            borrower2.phoneNum = editTextContactNumberB2.getText().toString();
            borrower2.email = editTextEmailAddessB2.getText().toString();



            // The second address follows the same rules as borrower 1's: subtype from the current
            // list, postal 0 when empty, and stay in months.
            if (APPLICATION_TYPE == 2) {

                if (borrower2.residentialAddress == null)
                    borrower2.residentialAddress = new ApplicantAddressPO();
                int propertyIndex = spinnerPropertyTypeB2.getSelectedItemPosition();
                if(propertyIndex >=0) {
                    int cdResearchSubType = Integer.parseInt(propertyTypesCurrentB2.get(propertyIndex).propertySubType);
                    borrower2.residentialAddress.cdResearchSubtype = cdResearchSubType;
                }
                if(spinnerModelB2.getSelectedItem() != null) {
                    borrower2.residentialAddress.model = spinnerModelB2.getSelectedItem().toString();
                }
                borrower2.residentialAddress.address = editTextSearchPropertyAddressB2.getText().toString();
                borrower2.residentialAddress.sameAsNricInd = chkSameAsNRICAddressB2.isChecked();
                borrower2.residentialAddress.unitFloor = editTextFloorNoB2.getText().toString().trim();
                borrower2.residentialAddress.unitNo = editTextUnitNoB2.getText().toString().trim();
                String postal = editTextPostalB2.getText().toString().trim();
                borrower2.residentialAddress.postalCode = StringUtil.isNullOrEmpty(postal) ? 0 : Integer.parseInt(postal);
                CategoryInfo categoryInfoOwnership = (CategoryInfo)spinnerResidentialOwnerShipB2.getSelectedItem();
                if(categoryInfoOwnership != null)
                {
                    borrower2.residentialAddress.ownership = categoryInfoOwnership.key;
                }

                Integer lengthOfStayMonth = spinnerLengthOfStayMonthB2.getSelectedItemPosition();
                int totalStay = 0;
                if(lengthOfStayMonth < lengthOfMonthKeysList.size()){totalStay = lengthOfMonthKeysList.get(lengthOfStayMonth);}
                String employmentYearString = editTextLengthOfStayYearB2.getText().toString();
                if (!StringUtil.isNullOrEmpty(employmentYearString)){totalStay += Integer.parseInt(employmentYearString) * 12;}


                borrower2.residentialAddress.lengthOfStay = totalStay;
            }
        }
        else
        {
            // When the section is hidden, the found second applicant is taken out of appPO's
            // applicant list.
            if (appPO != null && appPO.applicants != null && appPO.applicants.size() > 0 && borrower2 !=null)
            {
                appPO.applicants.remove(borrower2);

            }
        }
        return appPO;
    }


    /**
     * Builds the full list from two parallel resource arrays, pairing key i with value i, so the
     * value array must be at least as long as the key array. Both current lists then become copies
     * of the full list.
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


        propertyTypesCurrentB1.clear();
        propertyTypesCurrentB1.addAll(propertyTypesAll);
        propertyTypesCurrentB2.clear();
        propertyTypesCurrentB2.addAll(propertyTypesAll);
    }


    /**
     * Gives a one-entry model list holding the NA string, used for subtype 0.
     */
    private List<String> generateNaList() {
        List<String> list = new ArrayList<>();
        list.add(getString(R.string.na));
        return list;
    }


    /**
     * Rebuilds the current property-type list of one borrower. It starts from the allowed codes
     * "6","7","5","8","10","1","2","3","4"; propertyType "1" narrows them to 1 to 4 and "2" to 6,
     * 7, 5, 8, 10. A non-zero subtype in that set narrows them to that code alone. The full list
     * is filtered by these codes, and an empty result falls back to the full list.
     */
    private void setPropertyTypeModel(final String propertyType, final String propertySubType,int borrower) {

        System.out.println("propertySubType " + propertySubType);
        String[] possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10", "1", "2", "3", "4"};
        if (!StringUtil.isNullOrEmpty(propertyType)) {
            if (propertyType.equals("1")) {
                possiblePropertyTypes = new String[]{"1", "2", "3", "4"};
            } else if (propertyType.equals("2")) {
                possiblePropertyTypes = new String[]{"6", "7", "5", "8", "10"};
            }
        }
        // For example, ("2", "7") first narrows to {"6","7","5","8","10"} and then to {"7"}. A
        // subtype outside the set, such as "1" with propertyType "2", keeps the wider set.
        if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equals("0")) {
            if (Arrays.asList(possiblePropertyTypes).contains(propertySubType)) {

                possiblePropertyTypes = new String[]{propertySubType};
            }
        }

        if(borrower == 1) {
            propertyTypesCurrentB1.clear();
            for (PropertyType pt : propertyTypesAll) {
                if (Arrays.asList(possiblePropertyTypes).contains(pt.propertySubType)) {
                    propertyTypesCurrentB1.add(pt);
                }
            }

            // When no full-list entry matches the allowed codes, the whole full list is offered
            // instead of an empty spinner.
            if (propertyTypesCurrentB1.size() == 0) {
                propertyTypesCurrentB1.addAll(propertyTypesAll);
            }


            // With a non-zero subtype, the filtered list is thrown away and replaced by one of
            // three resource lists: the HDB one when CommonUtil.isHDB is true, else the landed one
            // when CommonUtil.isLanded is true, else the private one. So the filtering above only
            // holds for an empty or "0" subtype.
            if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equalsIgnoreCase("0")) {
                propertyTypesCurrentB1.clear();
                String[] propertyTypeKeys;
                String[] propertyTypeValues;


                // Integer.parseInt throws NumberFormatException if the subtype is not numeric.
                if (CommonUtil.isHDB(Integer.parseInt(propertySubType)))
                {

                    propertyTypeKeys = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                    propertyTypeValues = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);



                    for (int i = 0; i < propertyTypeKeys.length; i++)
                    {
                        PropertyType propertyTypeDetail = new PropertyType();
                        propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                        propertyTypeDetail.name = propertyTypeValues[i];
                        propertyTypesCurrentB1.add(propertyTypeDetail);
                    }
                }
                else if (CommonUtil.isLanded(Integer.parseInt(propertySubType)))
                {

                    propertyTypeKeys = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                    propertyTypeValues = getResources().getStringArray(R.array.PropertyTypeForLandedValue);



                    for (int i = 0; i < propertyTypeKeys.length; i++)
                    {
                        PropertyType propertyTypeDetail = new PropertyType();
                        propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                        propertyTypeDetail.name = propertyTypeValues[i];
                        propertyTypesCurrentB1.add(propertyTypeDetail);
                    }
                }
                else
                {

                    propertyTypeKeys = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                    propertyTypeValues = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);



                    for (int i = 0; i < propertyTypeKeys.length; i++)
                    {
                        PropertyType propertyTypeDetail = new PropertyType();
                        propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                        propertyTypeDetail.name = propertyTypeValues[i];
                        propertyTypesCurrentB1.add(propertyTypeDetail);
                    }
                }

            }
        }
        else
        {
            // Same steps as for borrower 1, applied to borrower 2's list.
            propertyTypesCurrentB2.clear();
            for (PropertyType pt : propertyTypesAll) {
                if (Arrays.asList(possiblePropertyTypes).contains(pt.propertySubType)) {
                    propertyTypesCurrentB2.add(pt);
                }
            }

            if (propertyTypesCurrentB2.size() == 0) {
                propertyTypesCurrentB2.addAll(propertyTypesAll);
            }

            if (!StringUtil.isNullOrEmpty(propertySubType) && !propertySubType.equalsIgnoreCase("0")) {
                propertyTypesCurrentB2.clear();
                String[] propertyTypeKeys;
                String[] propertyTypeValues;


                if (CommonUtil.isHDB(Integer.parseInt(propertySubType)))
                {

                    propertyTypeKeys = getResources().getStringArray(R.array.PropertyTrackerForHDBKey);
                    propertyTypeValues = getResources().getStringArray(R.array.PropertyTrackerForHDBValue);



                    for (int i = 0; i < propertyTypeKeys.length; i++)
                    {
                        PropertyType propertyTypeDetail = new PropertyType();
                        propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                        propertyTypeDetail.name = propertyTypeValues[i];
                        propertyTypesCurrentB2.add(propertyTypeDetail);
                    }
                }
                else if (CommonUtil.isLanded(Integer.parseInt(propertySubType)))
                {

                    propertyTypeKeys = getResources().getStringArray(R.array.PropertyTypeForLandedKey);
                    propertyTypeValues = getResources().getStringArray(R.array.PropertyTypeForLandedValue);



                    for (int i = 0; i < propertyTypeKeys.length; i++)
                    {
                        PropertyType propertyTypeDetail = new PropertyType();
                        propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                        propertyTypeDetail.name = propertyTypeValues[i];
                        propertyTypesCurrentB2.add(propertyTypeDetail);
                    }
                }
                else
                {

                    propertyTypeKeys = getResources().getStringArray(R.array.PropertyTypeForPrivateKey);
                    propertyTypeValues = getResources().getStringArray(R.array.PropertyTypeForPrivateValue);



                    for (int i = 0; i < propertyTypeKeys.length; i++)
                    {
                        PropertyType propertyTypeDetail = new PropertyType();
                        propertyTypeDetail.propertySubType = propertyTypeKeys[i];
                        propertyTypeDetail.name = propertyTypeValues[i];
                        propertyTypesCurrentB2.add(propertyTypeDetail);
                    }
                }

            }
        }

    }

    /**
     * Returns the names in the order of the borrower's current list, so spinner positions line up
     * with that list's entries.
     */
    private List<String> getPropertyTypeList(int borrower) {
        if(borrower ==1 ) {
            final List<String> list = new ArrayList<>();
            for (PropertyType pt : propertyTypesCurrentB1) {
                list.add(pt.name);
            }
            return list;
        }
        else
        {
            final List<String> list = new ArrayList<>();
            for (PropertyType pt : propertyTypesCurrentB2) {
                list.add(pt.name);
            }
            return list;

        }
    }

    /**
     * Subtype 0 always gets a freshly built NA list, which is not cached. Any other code is looked
     * up in modelMap and yields null until its models have been loaded.
     */
    private List<String> getModelList(int cdResearchSubType) {
        if (cdResearchSubType == 0) {
            return generateNaList();
        } else {
            return modelMap.get(String.valueOf(cdResearchSubType));
        }
    }


    /**
     * True when any entry equals the NA string. An NA list gets no Select entry in
     * loadAndRefreshModel.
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
     * The parameter named propertyType holds a subtype code string. On a cache miss, the models
     * are fetched, given a leading Select entry unless one of them is NA, given a trailing Others
     * entry, cached and shown. On a hit they are shown at once. For example, a reply of ["A","B"]
     * becomes [Select, A, B, Others].
     */
    private void loadAndRefreshModel(final String propertyType,final int borrower1) {
        final List<String> possibleModels = getModelList(Integer.parseInt(propertyType));
        if (possibleModels == null)
        {
            String url = PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/postAlmsServices.cobroke";
            Map<String, String> parametersMap = new HashMap<>();
            parametersMap.put("action", "loadModels");
            parametersMap.put("subType", propertyType);
            new SimpleRequestResponseTask(getActivity(), url, parametersMap, "Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                @Override
                public void handleResponse(JSONObject json) throws Exception {
                    Type collectionType = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> models = new Gson().<List<String>>fromJson(json.getString("Success"), collectionType);
                    if (!checkModelContainNA(models))
                    {
                        models.add(0, getString(R.string.select));
                    }
                    models.add(getString(R.string.others));
                    // The cached list is the same object passed to the adapter, so later lookups
                    // of this subtype reuse it with the added entries.
                    modelMap.put(propertyType, models);
                    loadDataAndSelectModel(models,borrower1);
                }
            }).setCloseWhenError(false).execute();
        }
        else
            {
        loadDataAndSelectModel(possibleModels,borrower1);
    }
    }

    /**
     * Installs a new model adapter for the borrower, then selects the index that
     * StringUtil.getIndexFromList finds for model1 or model2, so the saved or copied model is
     * chosen when present.
     */
    private void loadDataAndSelectModel(final List<String> list,int borrower1) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if(borrower1 ==1) {
            spinnerModelB1.setAdapter(adapter);
            spinnerModelB1.setSelection(StringUtil.getIndexFromList(list, model1));
        }
        else
        {
            spinnerModelB2.setAdapter(adapter);
            spinnerModelB2.setSelection(StringUtil.getIndexFromList(list, model2));

        }
    }

    /**
     * Returns null when there are no possible values or when the model is null or empty; otherwise
     * returns the model unchanged.
     */
    private String generateModel(final List<String> possibleValues, String model) {
        if (possibleValues == null || possibleValues.size() == 0) {
            model = null;
        } else {
            if (StringUtil.isNullOrEmpty(model)) {
                model = null;
            }
        }
        return model;
    }

    /**
     * Sends the PO serialised by Gson as the "application" parameter. A reply with "result" is
     * parsed into the saved ApplicationPO and stored in the activity. With exist true, the
     * activity finishes and hands the PO back in the result intent; a reply without "result"
     * changes nothing.
     */
    private void addUpdateMortgageApplication(final boolean exist,ApplicationPO appPO) {
        Map<String, String> parameters = new HashMap<>();

        parameters.put("action", "addUpdateMortgageApplication");
        parameters.put("application", new Gson().toJson(appPO));
        parameters.put("isSubmission", String.valueOf(false)); //Always false
        new SimpleRequestResponseTask(
                getActivity(),
                PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    public void handleResponse(JSONObject json) throws Exception {
                        if (json.has("result")) {
                            Type returnType = new TypeToken<ApplicationPO>() {
                            }.getType();
                            ApplicationPO appPO = new Gson().<ApplicationPO>fromJson(json.getString("result"), returnType);
                            Intent intent = new Intent();
                            // Intent.putExtra with an object requires ApplicationPO to be
                            // Serializable or Parcelable.
                            intent.putExtra("APPLICATION_PO", appPO);
                            ((IPAApplicationFormActivity) getActivity()).setApplicationPO(appPO);
                           if(exist)
                            {
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                            else
                            {
                                ((IPAApplicationFormActivity) getActivity()).getEmploymentDetailFragment();
                            }


                        }
                    }
                }
        ).execute();
    }

    /**
     * Loads the salutation list and gives both salutation spinners adapters over the same list,
     * then refills the form so saved salutations can be selected. Unlike the other loads, this one
     * closes the screen on error.
     */
    private void loadClientPortfolioItemTypesAndCategories() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadClientPortfolioMappings");

        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/client.cobroke", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {

                Type returnType = new TypeToken<List<CategoryInfo>>() {
                }.getType();
                List<CategoryInfo> allItemCategories = new Gson().<List<CategoryInfo>>fromJson(json.getString("salutations"), returnType);
                allSalutationInfoList.clear();
                allSalutationInfoList.addAll(allItemCategories);

                ArrayAdapter MartialStatusAdapterB1 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, allSalutationInfoList);
                salutationSpinnerB1.setAdapter(MartialStatusAdapterB1);
                ArrayAdapter MartialStatusAdapterB2 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, allSalutationInfoList);
                salutationSpinnerB2.setAdapter(MartialStatusAdapterB2);

                fillUptheForm();
            }
        }
        ).setCheckResponse(true).setCloseWhenError(true).execute();
    }


    /**
     * After each change, trimmed text of at least 4 characters starts a suggestion search for
     * borrower 1 with a limit of 50, cancelling the one before. Text set in code, as by
     * fillUptheForm or the copy check box, also starts a search. The task shows no progress bar
     * and suppresses exceptions.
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
            // For example, "abc" or "abc " (3 characters after trimming) sends nothing, while
            // "abcd" sends a query.
            if (text.length() >= 4) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("query", text);
                parameters.put("limit", "50");

                if(taskSearch !=null )
                {
                    taskSearch.cancel(true);
                }
                taskSearch = new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type collectionType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> map = new Gson().<List<AddressResult>>fromJson(json.getString("data"), collectionType);
                        System.out.println("log the result of VALUATION_SEARCH " + map.size());
                        // An empty reply keeps the earlier results and dropdown, so the list that
                        // suggestion positions are looked up in is not emptied.
                        if (!map.isEmpty()) {
                            searchResult.clear();
                            List<String> list = new ArrayList<>();
                            for (AddressResult result : map) {
                                searchResult.add(result);
                                list.add(result.address);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
                            editTextSearchPropertyAddressB1.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch.execute();
            }
        }
    }
    /**
     * Same as SearchTextWatcher, but for borrower 2's field, result list and task.
     */
    private class SearchTextB2Watcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();
            if (text.length() >= 4) {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("query", text);
                parameters.put("limit", "50");

                if(taskSearch2 !=null )
                {
                    taskSearch2.cancel(true);
                }
                taskSearch2 = new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/common/sveMobile.agent?action=searchWithWalkup", parameters, "data", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject json) throws Exception {
                        Type collectionType = new TypeToken<List<AddressResult>>() {
                        }.getType();
                        List<AddressResult> map = new Gson().<List<AddressResult>>fromJson(json.getString("data"), collectionType);
                        System.out.println("log the result of VALUATION_SEARCH " + map.size());
                        // As for borrower 1, an empty reply leaves searchResultB2 and its dropdown
                        // unchanged.
                        if (!map.isEmpty()) {
                            searchResultB2.clear();
                            List<String> list = new ArrayList<>();
                            for (AddressResult result : map) {
                                searchResultB2.add(result);
                                list.add(result.address);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.autocomplete_result_row_small_font, R.id.textView_row, list);
                            editTextSearchPropertyAddressB2.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true);
                taskSearch2.execute();
            }
        }
    }
    /**
     * Builds the month choices locally, then requests the marital status, education and ownership
     * lists. The reply fills each list and gives both borrowers' spinners adapters over it.
     */
    private void loadMortgageMappings() {

        List<String> emp_month_list = new ArrayList<>();
        List<Integer> emp_month_key_list = new ArrayList<>();

        // Labels run "0 month ", "1 month ", "2 months " up to "11 months ", each with a trailing
        // space, and keys run 0 to 11 at the same positions.
        for (int i = 0; i < 12; i++) {
            if (i < 2) {
                emp_month_list.add(i + " month ");
            } else {
                emp_month_list.add(i + " months ");
            }

            emp_month_key_list.add(i);

        }
        // New list objects replace the ones created in onCreateView. The month adapters below are
        // built from these new lists, so no adapter keeps the old ones.
        lengthOfMonthKeysList = new ArrayList<>();
        lengthOfMonthKeysList.addAll(emp_month_key_list);
        lengthOfMonthsValueList = new ArrayList<>();
        lengthOfMonthsValueList.addAll(emp_month_list);

        ArrayAdapter MonthAdapterB1 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lengthOfMonthsValueList);
        spinnerLengthOfStayMonthB1.setAdapter(MonthAdapterB1);

        // Both borrowers' month spinners show the same label list.
        ArrayAdapter MonthAdapterB2 = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, lengthOfMonthsValueList);
        spinnerLengthOfStayMonthB2 .setAdapter(MonthAdapterB2);


        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadMortgageMappings");

        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {

                Type returnType = new TypeToken<List<CategoryInfo>>() {
                }.getType();

                // The category lists are cleared and refilled in place, and new adapters are
                // installed. When the salutations have already arrived, this reply refills the form
                // so that saved marital, education and ownership choices are selected.
                List<CategoryInfo> allItemCategories = new Gson().<List<CategoryInfo>>fromJson(json.getString("applicantMaritalStatuses"), returnType);
                martialStatusList.clear();
                martialStatusList.addAll(allItemCategories);

                ArrayAdapter martialStatusAdapterB1 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, martialStatusList);
                spinnerMartialStatusB1.setAdapter(martialStatusAdapterB1);
                ArrayAdapter martialStatusAdapterB2 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, martialStatusList);
                spinnerMartialStatusB2.setAdapter(martialStatusAdapterB2);

                List<CategoryInfo> educationList = new Gson().<List<CategoryInfo>>fromJson(json.getString("applicantEducationTypes"), returnType);
                applicantEducationTypesList.clear();
                applicantEducationTypesList.addAll(educationList);

                ArrayAdapter applicationEducationAdapterB1 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, applicantEducationTypesList);
                spinnerHighestEducationB1.setAdapter(applicationEducationAdapterB1);

                ArrayAdapter educationAdapterB2 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, applicantEducationTypesList);
                spinnerHighestEducationB2.setAdapter(educationAdapterB2);

                List<CategoryInfo> residentialOwnerShipList = new Gson().<List<CategoryInfo>>fromJson(json.getString("applicantAddressOwnershipTypes"), returnType);
                addressOwnershipTypesList.clear();
                addressOwnershipTypesList.addAll(residentialOwnerShipList);

                ArrayAdapter addressOwnerShipAdp1 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, addressOwnershipTypesList);
                spinnerResidentialOwnerShipB1.setAdapter(addressOwnerShipAdp1);
                ArrayAdapter addressOwnerShipAdp2 = new ArrayAdapter<CategoryInfo>(getActivity(),R.layout.custom_spinner, addressOwnershipTypesList);
                spinnerResidentialOwnerShipB2.setAdapter(addressOwnerShipAdp2);
                if (!allSalutationInfoList.isEmpty()) {
                    fillUptheForm();
                }

            }
        }
        ).execute();
    }
}

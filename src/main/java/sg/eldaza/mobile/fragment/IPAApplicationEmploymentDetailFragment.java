/*
 * Edits employment details (status, company, designation, years and months employed) for up to two
 * applicants of a mortgage application held by the hosting IPAApplicationFormActivity.
 * onCreateView binds the fields, starts an asynchronous load of the status options and fills the
 * other fields from the activity's ApplicationPO; the status spinners are filled and preselected
 * only when that load returns. Either button builds an ApplicationPO from the form and posts it as
 * JSON. On success the returned application replaces the activity's copy, and the activity then
 * exits or moves to a next step chosen by application type. Durations are stored as total months
 * and shown as a year text field plus a 0–11 month spinner.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.CategoryInfo;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class IPAApplicationEmploymentDetailFragment extends Fragment {

    AutoCompleteTextView editTextEmploymentYearB2, editTextEmploymentYearB1;
    EditText editTextCompanyNameB1, editTextCompanyNameB2, editTextDesignationB1, editTextDesignationB2;
    /**
     * Filled by the mappings response; shared by both status spinners' adapters and searched by
     * selectEmploymentStatus to turn a stored key into a spinner position.
     */
    private List<CategoryInfo> employmentStatusList;
    Spinner spinnerEmploymentStatusB1, spinnerEmploymentStatusB2;
    Spinner spinnerEmploymentMonthB1, spinnerEmploymentMonthB2;
    View borrowerTwoView;
    /**
     * Month keys 0 to 11 in spinner order, so a spinner position indexes this list to get a month
     * count.
     */
    private List<Integer> employmentMonthList;
    /**
     * Labels shown by both month spinners, in the same order as employmentMonthList.
     */
    private List<String> employmentMonthValueList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Recreated with each view and empty until loadMortgageMappings returns.
        employmentStatusList = new ArrayList<>();
        View viewContainer = inflater.inflate(R.layout.fragment_ipaapplication_employment_detail, container, false);

        viewContainer.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // False saves and continues to the next step; the save-and-exit button passes true
                // to leave the process after saving.
                addUpdateMortgageApplication(false, prepareApplicationPO());
            }
        });

        viewContainer.findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateMortgageApplication(true, prepareApplicationPO());
            }
        });

        spinnerEmploymentStatusB1 = (Spinner) viewContainer.findViewById(R.id.spinner_employmentstatus1);
        editTextCompanyNameB1 = (EditText) viewContainer.findViewById(R.id.editTextCompanyNameB1);
        editTextDesignationB1 = (EditText) viewContainer.findViewById(R.id.editTextDesignationB1);
        editTextEmploymentYearB1 = (AutoCompleteTextView) viewContainer.findViewById(R.id.editText_employmentYear1);
        spinnerEmploymentMonthB1 = (Spinner) viewContainer.findViewById(R.id.spinner_employmentMonth1);


        spinnerEmploymentStatusB2 = (Spinner) viewContainer.findViewById(R.id.spinner_employmentstatus2);
        editTextCompanyNameB2 = (EditText) viewContainer.findViewById(R.id.editTextCompanyNameB2);
        editTextDesignationB2 = (EditText) viewContainer.findViewById(R.id.editTextDesignationB2);
        editTextEmploymentYearB2 = (AutoCompleteTextView) viewContainer.findViewById(R.id.editText_employmentYear2);
        spinnerEmploymentMonthB2 = (Spinner) viewContainer.findViewById(R.id.spinner_employmentMonth2);
        borrowerTwoView = viewContainer.findViewById(R.id.employmentTwoLayout);


        // The mappings load is asynchronous, so fillUpTheForm runs first and the status spinners
        // get their selection later, in the response handler.
        loadMortgageMappings();
        fillUpTheForm();

        return viewContainer;
    }

    private void fillUpTheForm() {
        List<String> emp_month_list = new ArrayList<>();
        List<Integer> emp_month_key_list = new ArrayList<>();
        // Builds labels such as "0 month ", "1 month ", "2 months " (with a trailing space) and
        // keys equal to their index.
        for (int i = 0; i < 12; i++) {
            if (i < 2) {
                emp_month_list.add(i + " month ");
            } else
                emp_month_list.add(i + " months ");
            emp_month_key_list.add(i);
        }

        employmentMonthList = new ArrayList<>();
        employmentMonthList.addAll(emp_month_key_list);

        employmentMonthValueList = new ArrayList<>();
        employmentMonthValueList.addAll(emp_month_list);

        ArrayAdapter employmentMonthAdapterB1 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, employmentMonthValueList);
        spinnerEmploymentMonthB1.setAdapter(employmentMonthAdapterB1);

        ArrayAdapter employmentMonthAdapterB2 = new ArrayAdapter<>(getActivity(), R.layout.spinner_item, employmentMonthValueList);
        spinnerEmploymentMonthB2.setAdapter(employmentMonthAdapterB2);

        ApplicationPO appPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        if (appPO != null && appPO.applicants != null && appPO.applicants.size() > 0) {
            int employmentYear, employmentMonth;

            for (ApplicantPO borrower : appPO.applicants) {
                // The main applicant fills the first column; any other applicant with a nonzero id
                // shows and fills the second section, and one with id 0 is skipped.
                if (borrower.mainApplicantInd) {
                    editTextCompanyNameB1.setText(borrower.company);
                    editTextDesignationB1.setText(borrower.designation);
                    // For example, 30 months gives year 2 and month 6, and the loop selects
                    // spinner position 6; a negative duration matches no key and leaves the month
                    // selection as it was.
                    employmentYear = borrower.employmentDuration / 12;
                    employmentMonth = borrower.employmentDuration % 12;
                    editTextEmploymentYearB1.setText(String.valueOf(employmentYear));
                    for (Integer info : employmentMonthList) {
                        if (employmentMonth == info)
                            spinnerEmploymentMonthB1.setSelection(employmentMonthList.indexOf(info));
                    }
                } else if (borrower.id != 0) {
                    borrowerTwoView.setVisibility(View.VISIBLE);
                    editTextCompanyNameB2.setText(borrower.company);
                    editTextDesignationB2.setText(borrower.designation);
                    employmentYear = borrower.employmentDuration / 12;
                    employmentMonth = borrower.employmentDuration % 12;
                    editTextEmploymentYearB2.setText(String.valueOf(employmentYear));
                    for (Integer info : employmentMonthList) {
                        if (employmentMonth == info)
                            spinnerEmploymentMonthB2.setSelection(employmentMonthList.indexOf(info));
                    }
                }
            }
        }
    }

    /**
     * Returns the activity's application for editing in place when it has a nonzero id; a null
     * one, or one with id 0, is replaced by a new application with an empty applicant list, so
     * earlier applicants of an id-0 application are not carried over.
     */
    private ApplicationPO prepareApplicationPO() {

        ApplicationPO appPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
        List<ClientPortfolioConsentPO> portfolioConsentsList = ((IPAApplicationFormActivity) getActivity()).getPortfolioConsentsList();
        ClientPortfolioItemPO portfolioItemPO = ((IPAApplicationFormActivity) getActivity()).getClientPortfolioItemPO();
        if (appPO == null) {
            appPO = new ApplicationPO();
            appPO.applicants = new ArrayList<>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                // Only the first consent is linked, and the portfolio item is read whenever
                // consents exist.
                ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                appPO.clientPortfolioConsentId = contestPO.id;
                appPO.clientPortfolioItemId = portfolioItemPO.id;
            }
            appPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        } else if (appPO.id == 0) {
            appPO = new ApplicationPO();
            appPO.applicants = new ArrayList<>();
            if (portfolioConsentsList != null && portfolioConsentsList.size() > 0) {
                ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                appPO.clientPortfolioConsentId = contestPO.id;
                appPO.clientPortfolioItemId = portfolioItemPO.id;
            }
            appPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }

        ApplicantPO borrower1 = null;
        ApplicantPO borrower2 = null;

        // If several applicants share a role, the last one in the list wins.
        if (appPO.applicants != null && appPO.applicants.size() > 0) {
            for (ApplicantPO applicant : appPO.applicants) {
                if (applicant.mainApplicantInd) {
                    borrower1 = applicant;
                } else {
                    borrower2 = applicant;
                }
            }
        }

        // Ensures there is a main applicant to receive the first column's values.
        if (borrower1 == null) {
            borrower1 = new ApplicantPO();
            borrower1.mainApplicantInd = true;
            if (appPO.applicants != null) {
                appPO.applicants.add(borrower1);
            } else {
                appPO.applicants = new ArrayList<>();
                appPO.applicants.add(borrower1);
            }
        }

        borrower1.company = editTextCompanyNameB1.getText().toString();
        // Until the status mappings have loaded the selection is null, and the stored status is
        // kept.
        CategoryInfo categoryInfo = (CategoryInfo) spinnerEmploymentStatusB1.getSelectedItem();
        if (categoryInfo != null)
            borrower1.employmentStatus = categoryInfo.key;
        borrower1.designation = editTextDesignationB1.getText().toString();

        // Worked example: month position 6 and year text "2" give 6 + 2 * 12 = 30 months. Year
        // text that is not a valid integer makes Integer.parseInt throw.
        Integer employmentMonth = spinnerEmploymentMonthB1.getSelectedItemPosition();
        int totalEmployment = 0;
        if (employmentMonth < employmentMonthList.size())
            totalEmployment = employmentMonthList.get(employmentMonth);
        String employmentYearString = editTextEmploymentYearB1.getText().toString();
        if (!StringUtil.isNullOrEmpty(employmentYearString)) {
            totalEmployment += Integer.parseInt(employmentYearString) * 12;
        }
        borrower1.employmentDuration = totalEmployment;

        // The second section's visibility decides whether a second applicant is kept, created or
        // dropped.
        if (borrowerTwoView.getVisibility() == View.VISIBLE) {
            if (borrower2 == null) {
                borrower2 = new ApplicantPO();
                appPO.applicants.add(borrower2);
            }
            borrower2.company = editTextCompanyNameB2.getText().toString();
            CategoryInfo categoryInfo2 = (CategoryInfo) spinnerEmploymentStatusB2.getSelectedItem();
            if (categoryInfo2 != null)
                borrower2.employmentStatus = categoryInfo2.key;
            borrower2.designation = editTextDesignationB2.getText().toString();

            Integer employmentMonth2 = spinnerEmploymentMonthB2.getSelectedItemPosition();
            int totalEmployment2 = 0;
            // Uses the position itself as the month count, which equals the key because keys in
            // employmentMonthList match their indices.
            if (employmentMonth2 < employmentMonthList.size())
                totalEmployment2 = employmentMonth2;
            String employmentYearString2 = editTextEmploymentYearB2.getText().toString();
            if (!StringUtil.isNullOrEmpty(employmentYearString2)) {
                totalEmployment2 += Integer.parseInt(employmentYearString2) * 12;
            }
            borrower2.employmentDuration = totalEmployment2;
        } else {
            // A hidden second section removes the second applicant; when there was none,
            // remove(null) finds nothing and changes nothing.
            appPO.applicants.remove(borrower2);
        }

        return appPO;
    }

    /**
     * Always sends isSubmission as false; exist chooses between leaving the process and moving on
     * after a successful save.
     */
    private void addUpdateMortgageApplication(final boolean exist, final ApplicationPO appPO) {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "addUpdateMortgageApplication");
        parameters.put("application", new Gson().toJson(appPO));
        parameters.put("isSubmission", String.valueOf(false));
        new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // A response without a result field leaves the activity's state and the current
                // screen unchanged.
                if (json.has("result")) {
                    Type returnType = new TypeToken<ApplicationPO>() {
                    }.getType();
                    // This local appPO hides the method parameter and holds the server's returned
                    // copy.
                    ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);
                    ((IPAApplicationFormActivity) getActivity()).setApplicationPO(appPO);
                    if (exist) {
                        ((IPAApplicationFormActivity) getActivity()).exitIPAProcess();
                    } else {
                        // Application type 1 goes to the supporting-documents step; any other type
                        // goes to the OTP step.
                        if (((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE() == 1)
                            ((IPAApplicationFormActivity) getActivity()).getSupportingDocumentsFragment();
                        else
                            ((IPAApplicationFormActivity) getActivity()).getOTPFragment();
                    }

                }
            }
        }).execute();
    }

    private void loadMortgageMappings() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "loadMortgageMappings");
        new SimpleRequestResponseTask(getActivity(), PackageUtil
                .getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke",
                parameters, "", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                Type returnType = new TypeToken<List<CategoryInfo>>() {
                }.getType();
                // Expects applicantEmploymentStatuses as a JSON array string of CategoryInfo
                // objects.
                List<CategoryInfo> allItemCategories = new Gson().fromJson(json.getString("applicantEmploymentStatuses"), returnType);

                employmentStatusList.clear();
                employmentStatusList.addAll(allItemCategories);

                // ArrayAdapter shows each CategoryInfo using its toString text.
                ArrayAdapter martialStatusAdapterB1 = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, employmentStatusList);
                spinnerEmploymentStatusB1.setAdapter(martialStatusAdapterB1);

                ArrayAdapter martialStatusAdapterB2 = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner, employmentStatusList);
                spinnerEmploymentStatusB2.setAdapter(martialStatusAdapterB2);

                // Uses the same applicant-to-column rule as fillUpTheForm, so each status lands in
                // the column its other fields were shown in.
                ApplicationPO appPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();
                if (appPO != null && appPO.applicants != null) {
                    for (ApplicantPO borrower : appPO.applicants) {
                        if (borrower.mainApplicantInd)
                            selectEmploymentStatus(spinnerEmploymentStatusB1, borrower.employmentStatus);
                        else if (borrower.id != 0)
                            selectEmploymentStatus(spinnerEmploymentStatusB2, borrower.employmentStatus);
                    }
                }
            }

        }).execute();

    }

    /**
     * Compares keys as text, so, for example, an Integer key 3 matches a stored "3". A null status
     * compares as "null". When several keys match, the last one is selected, and when none match,
     * the selection is left unchanged.
     */
    private void selectEmploymentStatus(Spinner spinner, Object status) {
        for (int i = 0; i < employmentStatusList.size(); i++) {
            if (String.valueOf(employmentStatusList.get(i).key).equals(String.valueOf(status)))
                spinner.setSelection(i);
        }
    }
}

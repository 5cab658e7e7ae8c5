/*
 * Collects income, monthly commitments, chosen financial assets and debts, and birthdays for up to
 * two borrowers, then posts them as one JSON application to the server's mortgage endpoint.
 * setViews binds every box, attaches the listeners, builds the default asset and debt option lists
 * and only then fills the form from the application passed in the intent. Those option lists are
 * shared state: fillUpFields marks entries as included, the picker screen replaces them through
 * onActivityResult, and createApplicationPO reads them to decide which asset and debt rows are
 * saved. A save checks the incomes and borrower 1's birthday, turns each filled box into a typed
 * financial record per borrower, and then either hands the saved application back to the caller or
 * opens the next step and passes that step's result back up.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.NumberTextWatcherForThousand;
import sg.eldaza.mobile.domain.ApplicantFinancialInfoPO;
import sg.eldaza.mobile.domain.ApplicantPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.EligibleFinancialAccessPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * The activity is its own click listener only for the two birthday text views, which
 * setDateTimeField registers; every other button gets an anonymous listener in setViews.
 */
public class IndicativeIPACalculatorActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Container for the asset rows. showSelectedFinancialAssets toggles the SGD deposit row inside
     * it, and createApplicationPO searches it again by id to read each included asset's amount and
     * check boxes.
     */
    private ViewGroup viewGroupFinancialAssets;
    /**
     * Container for the debt rows. It is searched by row id in showSelectedDebt and
     * createApplicationPO, and it is always made visible at the end of showSelectedDebt.
     */
    private ViewGroup viewGroupOtherEligibleDebt;
    /**
     * Marker beside the asset heading. It is shown while the SGD deposit entry is included and
     * hidden when that entry is not included.
     */
    TextView textViewFinancialAssetsStars;
    /**
     * Marker beside the debt heading. showSelectedDebt hides it first and shows it again as soon
     * as any debt entry in the list is included.
     */
    TextView textViewEligibleDebtStars;
    /**
     * Portfolio item from the intent. fillUpFields runs only when it has at least one subitem, its
     * id is preferred for the archive screen, and its id is copied into the application when
     * consents are present.
     */
    private ClientPortfolioItemPO portfolioItemPO;
    /**
     * Application being edited. It stays null for a new application until createApplicationPO
     * creates one, and that same object is then filled and sent again on each later save.
     */
    ApplicationPO currentApplicationPO;

    /**
     * Borrower 1 income and commitment boxes. Their text is saved as records of type 19 (annual
     * income), 1 (fixed monthly salary), 3 (bonus), 2 (income from other sources), 6 (car loan), 7
     * (credit card repayment) and 8 (housing loan instalment), and fillUpFields uses the same
     * codes to refill them.
     */
    EditText editTextAnnualIncomeB1;
    EditText editTextHousingLoanInstallmentB1;
    EditText editTextCreditCardRepayB1;
    EditText editTextIncomeFromOtherB1;
    EditText editTextFixedMonthlySalaryB1;
    EditText editTextCarLoanB1;
    EditText editTextBonusB1;

    /**
     * Borrower 2 counterparts of the boxes above. The fields use mixed name prefixes, but each one
     * is bound in setViews to a borrower 2 view id and is saved under the same type codes as
     * borrower 1.
     */
    EditText editTextHousingLoanInstallmentB2;
    EditText editTextCreditCardRepayB2;
    EditText editTextIncomeFromOtherB2;
    EditText EditTextFixedMonthlySalaryB2;
    EditText getEditTextForeignCurrency_B2;
    EditText getEditTextGoldInSGDTerms_B2;

    EditText editTextBonusB2;
    EditText editTextCarLoanB2;
    EditText editTextAnnualIncomeB2;
    EditText getEditTextDebtShowList;
    EditText getEditTextTermLoan_D_B2;
    EditText getEditTextOverDraft_D_B2;
    EditText getEditTextRevoFacilities_D_B2;
    EditText getEditTextPersonalLoan_B_D2;
    EditText getEditTextRenovationLoan_B_B2;
    EditText editTextAssetsShowList;


    /**
     * Formats and parses birthdays with the pattern dd-MMM-yyyy. Month names follow the device's
     * default locale, so text in any other shape makes parse throw ParseException, which onClick
     * catches.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * Each asset and debt has one amount box and one check box per borrower. For asset types the
     * check box maps to pledgedInd, and for debt types it maps to guarantorInd, both when loading
     * and when saving.
     */
    EditText editTextSGDDeposit_B1;
    CheckBox chkSGDDeposit_B1;

    EditText editTextForeignCurrency_B1;
    CheckBox chkForeignCurrency_B1;

    EditText editTextCollectiveInvestment_B1;
    CheckBox chkCollectiveInvest_B1;

    EditText editTextStructuredDeposit_B1;
    CheckBox chkStructureDeposit_B1;

    EditText editTextBusinessTrust_B1;
    CheckBox chkBusinessTrustB1;

    EditText editTextGoldInSGDTerms_B1;
    CheckBox chkGoldInSGDB1;

    EditText editTextTermLoan_D_B1;
    CheckBox chkTermLoan_D_B1;

    EditText editTextOverDraft_D_B1;
    CheckBox chkOverDraft_D_B1;

    EditText editTextRevoFacilities_D_B1;
    CheckBox chkRevoFac_D_B1;

    EditText editTextPersonalLoan_B_D1;
    CheckBox chkPersonalLoan_D_B1;

    EditText editTextRenovationLoan_B_B1;
    CheckBox chkRenovationLoan_D_B1;

    EditText editTextEducation_D_B1;
    CheckBox chkEducation_D_B1;


    EditText editTextSGDDeposit_B2;
    CheckBox chkSGDDeposit_B2;

    CheckBox chkForeignCurrency_B2;

    EditText editTextStructuredDeposit_B2;
    CheckBox chkStructureDeposit_B2;

    EditText editTextCollectiveInvestment_B2;
    CheckBox chkCollectiveInvest_B2;

    EditText editTextBusinessTrust_B2;
    CheckBox chkBusinessTrustB2;

    CheckBox chkGoldInSGDB2;

    CheckBox chkTermLoan_D_B2;

    CheckBox chkOverDraft_D_B2;

    CheckBox chkRevoFac_D_B2;

    CheckBox chkPersonalLoan_D_B2;

    CheckBox chkRenovationLoan_D_B2;

    EditText editTextEducation_D_B2;
    CheckBox chkEducation_D_B2;
    /**
     * Options offered on the other-assets picker. An entry's included flag decides whether its row
     * is shown and saved, and B1financialInfoPO/B2financialInfoPO hold the records loaded for each
     * borrower. By default the list holds only the SGD deposit entry, which has id 4.
     */
    List<EligibleFinancialAccessPO> assetPoList ;
    /**
     * Options for other debts: six entries with ids 9 to 14 by default. The whole list is replaced
     * when the picker screen returns RESULT_OK for request code 8.
     */
    List<EligibleFinancialAccessPO> debtPoList ;
    /**
     * Birthday pickers. setDateTimeField builds each one once, and they are reused on every tap,
     * so a picker reopens on the last date it showed unless onClick presets it from the text.
     */
    DatePickerDialog datePickerB2;
    DatePickerDialog datePickerB1;
    /**
     * Property-type selector. createApplicationPO saves rdoPrivate as 1 and any other state as 2,
     * including no selection. fillUpFields checks a button only for stored values 1 or 2.
     */
    private SegmentedGroup sgPurchasePropertyType;

    /**
     * Consents from the intent. createApplicationPO copies only the first entry's id into the
     * application, and only when the list is non-empty.
     */
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * Request code for the next-step screen. When that screen returns RESULT_OK, onActivityResult
     * forwards its data and closes this screen. The asset and debt pickers use the literal codes 7
     * and 8 instead.
     */
    private static final int MORTGAGE_DETAILS = 15;

    /**
     * Birthday displays that open date pickers when tapped rather than taking typed input.
     * Borrower 1's text must be non-empty before any save goes ahead.
     */
    TextView borrowerOneBirthday;
    TextView borrowerTwoBirthday;
    /**
     * Layout inflated for this screen; every view id looked up in setViews must exist in it, or
     * findViewById returns null and the first call on that view throws.
     */
    @Override
    int getRootLayout() {
        return R.layout.indicative_ipa_calculator;
    }

    /**
     * Reads the three optional extras. A missing extra leaves its field null. fillUpFields then
     * skips prefilling, and createApplicationPO builds a fresh application and borrowers when no
     * APPLICATION_PO arrived.
     */
    @Override
    void getParametersFromIntent() {
        if(getIntent().hasExtra("portfolioConsentsList")){
            // The unchecked cast assumes the caller put a serializable List of consent objects
            // under this key; any other type would throw ClassCastException here.
            portfolioConsentsList = (List<ClientPortfolioConsentPO>) getIntent().getSerializableExtra("portfolioConsentsList");
        }

        if(getIntent().hasExtra("portfolioItems")){
            portfolioItemPO = (ClientPortfolioItemPO) getIntent().getSerializableExtra("portfolioItems");
        }

        if(getIntent().hasExtra("APPLICATION_PO")){
            currentApplicationPO = (ApplicationPO) getIntent().getSerializableExtra("APPLICATION_PO");
        }
    }

    @Override
    void setViews() {
        // Must be created before setDateTimeField and onClick run, because both picker callbacks
        // and the preset logic format and parse through this field.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy");
        // Keeps the soft keyboard closed when the screen opens, even though the form begins with
        // editable boxes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The two section containers are looked up first; showSelectedFinancialAssets,
        // showSelectedDebt and createApplicationPO all search inside them for individual rows.
        viewGroupFinancialAssets = (ViewGroup) findViewById(R.id.layout_other_eligible_financial_asset);
        viewGroupOtherEligibleDebt = (ViewGroup) findViewById(R.id.layout_other_eligible_debt);
        textViewFinancialAssetsStars = (TextView) findViewById(R.id.textViewFinancialAssetStars);
        textViewEligibleDebtStars = (TextView) findViewById(R.id.textViewEligibleDebtStars);

        editTextAnnualIncomeB1 = (EditText)findViewById(R.id.editTextAnnualIncomeB1);
        editTextAnnualIncomeB2 = (EditText)findViewById(R.id.editTextAnnualIncomeB2);

        // The birthday ids name EditText-style views, but they are used only as TextViews whose
        // text comes from the pickers.
        borrowerOneBirthday = (TextView)findViewById(R.id.EditTextBorrower1Age);
        borrowerTwoBirthday = (TextView)findViewById(R.id.EditTextBorrower2Age);

        editTextFixedMonthlySalaryB1 = (EditText)findViewById(R.id.editTextFixMonthlySalaryB1);
        EditTextFixedMonthlySalaryB2 = (EditText)findViewById(R.id.editTextFixMonthlySalaryB2);

        editTextBonusB1 = (EditText)findViewById(R.id.EditTextBonusB1);
        editTextBonusB2 = (EditText)findViewById(R.id.EditTextBonusB2);

        editTextIncomeFromOtherB1 = (EditText)findViewById(R.id.editTextIncomeFromOtherB1);
        editTextIncomeFromOtherB2 = (EditText)findViewById(R.id.editTextIncomeFromOtherB2);

        editTextCarLoanB1 = (EditText)findViewById(R.id.editTextCarLoanB1);
        editTextCarLoanB2 = (EditText)findViewById(R.id.editTextCarLoanB2);

        editTextHousingLoanInstallmentB1 = (EditText)findViewById(R.id.editTextHouseLoanInB1);
        editTextHousingLoanInstallmentB2 = (EditText)findViewById(R.id.editTextHouseLoanInB2);

        editTextCreditCardRepayB1 = (EditText)findViewById(R.id.editTextCreditCardRepayB1);
        editTextCreditCardRepayB2 = (EditText)findViewById(R.id.editTextCreditCardRepayB2);

        editTextSGDDeposit_B1 = (EditText)findViewById(R.id.editTextSGDDepositB1);
        editTextSGDDeposit_B2 = (EditText)findViewById(R.id.editTextSGDDepositB2);

        chkSGDDeposit_B1 = (CheckBox)findViewById(R.id.chkPSGDDepositB1);
        chkSGDDeposit_B2 = (CheckBox)findViewById(R.id.chkPSGDDepositB2);

        editTextForeignCurrency_B1 = (EditText)findViewById(R.id.editTextForeignCDepositB1);
        getEditTextForeignCurrency_B2 = (EditText)findViewById(R.id.editForeignCDepositB2) ;

        chkForeignCurrency_B1 = (CheckBox)findViewById(R.id.chkForeignCDepoistB1);
        chkForeignCurrency_B2 = (CheckBox)findViewById(R.id.chkForeignCDepoistB2);

        editTextStructuredDeposit_B1 = (EditText) findViewById(R.id.editTextStructureDepositB1);
        editTextStructuredDeposit_B2 = (EditText) findViewById(R.id.editTextStructuredDB2);

        chkStructureDeposit_B1 = (CheckBox)findViewById(R.id.chkStructuredDB1);
        chkStructureDeposit_B2 = (CheckBox)findViewById(R.id.chkStructuredDB2);


        editTextCollectiveInvestment_B1 = (EditText) findViewById(R.id.editTextCollectiveInvestmentB1);
        editTextCollectiveInvestment_B2 = (EditText) findViewById(R.id.editTextCollectiveInvestmentB2);
        chkCollectiveInvest_B1 = (CheckBox)findViewById(R.id.chkCollectiveInvestmentB1);
        chkCollectiveInvest_B2 = (CheckBox)findViewById(R.id.chkCollectiveInvestmentB2);

        editTextBusinessTrust_B1 = (EditText) findViewById(R.id.editTextBusinessTrustB1);
        editTextBusinessTrust_B2 = (EditText) findViewById(R.id.editTextBusinessTrustB2);
        chkBusinessTrustB1 = (CheckBox)findViewById(R.id.chkBusinessTrustB1);
        chkBusinessTrustB2 = (CheckBox)findViewById(R.id.chkBusinessTrustB2);

        editTextGoldInSGDTerms_B1 = (EditText) findViewById(R.id.editTextGoldInSGDB1);
        getEditTextGoldInSGDTerms_B2 = (EditText) findViewById(R.id.editTextGoldInSGDB2);
        chkGoldInSGDB1 = (CheckBox)findViewById(R.id.chkGoldInSGDB1);
        chkGoldInSGDB2 = (CheckBox)findViewById(R.id.chkGoldInSGDB2);

        editTextTermLoan_D_B1 = (EditText) findViewById(R.id.editTextTermB1);
        getEditTextTermLoan_D_B2 = (EditText) findViewById(R.id.editTextTermLoanB2);
        chkTermLoan_D_B1 = (CheckBox)findViewById(R.id.chkTermLoanB1);
        chkTermLoan_D_B2 = (CheckBox)findViewById(R.id.chkTermLoanB2);

        editTextOverDraft_D_B1 = (EditText) findViewById(R.id.editTextOverdraftB1);
        getEditTextOverDraft_D_B2 = (EditText) findViewById(R.id.editTextOverDraftB2);
        chkOverDraft_D_B1 = (CheckBox)findViewById(R.id.chkOverDraftGB1);
        chkOverDraft_D_B2 = (CheckBox)findViewById(R.id.chkOverDraftB2);

        editTextRevoFacilities_D_B1 = (EditText) findViewById(R.id.editTextFacilitiesB1);
        getEditTextRevoFacilities_D_B2 = (EditText) findViewById(R.id.editTextFacilitiesB2);
        chkRevoFac_D_B1 = (CheckBox)findViewById(R.id.chkFacilitiesB1);
        chkRevoFac_D_B2 = (CheckBox)findViewById(R.id.chkFacilitiesB2);

        editTextPersonalLoan_B_D1 = (EditText) findViewById(R.id.editTextPersonalLoanB1);
        getEditTextPersonalLoan_B_D2 = (EditText) findViewById(R.id.editTextPersonalLoanB2);
        chkPersonalLoan_D_B1 = (CheckBox)findViewById(R.id.chkPersonalLoanB1);
        chkPersonalLoan_D_B2 = (CheckBox)findViewById(R.id.chkPersonalLoanB2);

        editTextRenovationLoan_B_B1 = (EditText) findViewById(R.id.editTextRenovationLoanB1);
        getEditTextRenovationLoan_B_B2 = (EditText) findViewById(R.id.editTextRenovationLoanB2);
        chkRenovationLoan_D_B1 = (CheckBox)findViewById(R.id.chkRenovationLoanB1);
        chkRenovationLoan_D_B2 = (CheckBox)findViewById(R.id.chkRenovationLoanB2);

        editTextEducation_D_B1 = (EditText) findViewById(R.id.editTextEducationLoanB1);
        editTextEducation_D_B2 = (EditText) findViewById(R.id.editTextEducationLoanB2);

        chkEducation_D_B1 = (CheckBox)findViewById(R.id.chkEducationLoanB1);
        chkEducation_D_B2 = (CheckBox)findViewById(R.id.chkEducationLoanB2);
        sgPurchasePropertyType = (SegmentedGroup) findViewById(R.id.sgPurchasePropertyType);

        // Every numeric box gets its own NumberTextWatcherForThousand. Every later read passes the
        // text through NumberTextWatcherForThousand.trimCommaOfString before Double.parseDouble,
        // so whatever display form the watcher produces must be something that helper turns back
        // into a plain number.
        editTextAnnualIncomeB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextAnnualIncomeB1));
        editTextAnnualIncomeB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextAnnualIncomeB2));

        editTextFixedMonthlySalaryB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextFixedMonthlySalaryB1));
        EditTextFixedMonthlySalaryB2.addTextChangedListener(new NumberTextWatcherForThousand(EditTextFixedMonthlySalaryB2));

        editTextBonusB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextBonusB1));
        editTextBonusB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextBonusB2));

        editTextIncomeFromOtherB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextIncomeFromOtherB1));
        editTextIncomeFromOtherB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextIncomeFromOtherB2));

        editTextCarLoanB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextCarLoanB1));
        editTextCarLoanB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextCarLoanB2));

        editTextHousingLoanInstallmentB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextHousingLoanInstallmentB1));
        editTextHousingLoanInstallmentB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextHousingLoanInstallmentB2));

        editTextCreditCardRepayB1.addTextChangedListener(new NumberTextWatcherForThousand(editTextCreditCardRepayB1));
        editTextCreditCardRepayB2.addTextChangedListener(new NumberTextWatcherForThousand(editTextCreditCardRepayB2));

        editTextSGDDeposit_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextSGDDeposit_B1));
        editTextSGDDeposit_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextSGDDeposit_B2));

        editTextForeignCurrency_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextForeignCurrency_B1));
        getEditTextForeignCurrency_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextForeignCurrency_B2));

        editTextStructuredDeposit_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextStructuredDeposit_B1));
        editTextStructuredDeposit_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextStructuredDeposit_B2));

        editTextCollectiveInvestment_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextCollectiveInvestment_B1));
        editTextCollectiveInvestment_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextCollectiveInvestment_B2));

        editTextBusinessTrust_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextBusinessTrust_B1));
        editTextBusinessTrust_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextBusinessTrust_B2));

        editTextGoldInSGDTerms_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextGoldInSGDTerms_B1));
        getEditTextGoldInSGDTerms_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextGoldInSGDTerms_B2));

        editTextTermLoan_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextTermLoan_D_B1));
        getEditTextTermLoan_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextTermLoan_D_B2));

        editTextOverDraft_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextOverDraft_D_B1));
        getEditTextOverDraft_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextOverDraft_D_B2));

        editTextRevoFacilities_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextRevoFacilities_D_B1));
        getEditTextRevoFacilities_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextRevoFacilities_D_B2));

        editTextPersonalLoan_B_D1.addTextChangedListener(new NumberTextWatcherForThousand(editTextPersonalLoan_B_D1));
        getEditTextPersonalLoan_B_D2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextPersonalLoan_B_D2));

        editTextRenovationLoan_B_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextRenovationLoan_B_B1));
        getEditTextRenovationLoan_B_B2.addTextChangedListener(new NumberTextWatcherForThousand(getEditTextRenovationLoan_B_B2));

        editTextEducation_D_B1.addTextChangedListener(new NumberTextWatcherForThousand(editTextEducation_D_B1));
        editTextEducation_D_B2.addTextChangedListener(new NumberTextWatcherForThousand(editTextEducation_D_B2));

        // Opens the archive screen. The portfolio item's id is preferred, and the application's
        // clientPortfolioItemId is used only when no portfolio item came in. APPLICATION_PO is put
        // even when it is null.
        findViewById(R.id.btnArchive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IndicativeIPACalculatorActivity.this, ArchiveActivity.class);

                if(portfolioItemPO != null){
                    intent.putExtra("clientPortfolioItemId", portfolioItemPO.id);
                }else if(currentApplicationPO != null){
                    intent.putExtra("clientPortfolioItemId", currentApplicationPO.clientPortfolioItemId);
                }
                intent.putExtra("APPLICATION_PO",currentApplicationPO );

                startActivity(intent);
            }
        });



        // Must run after the birthday views are found, because it attaches this activity as their
        // click listener, and after dateFormatter exists, because the picker callbacks format with
        // it.
        setDateTimeField();
        findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Sends the current asset options to the picker screen. The cast to Serializable works
        // because assetPoList is always an ArrayList. The result comes back under request code 7
        // and replaces assetPoList in onActivityResult.
        findViewById(R.id.show_other_eligible_financial_assets).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(IndicativeIPACalculatorActivity.this, OtherEligibleAccessActivity.class);
                intent.putExtra(OtherEligibleAccessActivity.OTHER_ELIGIBLE, OtherEligibleAccessActivity.FINANCIAL_ASSETS);
                intent.putExtra("LIST", (Serializable) assetPoList);
                startActivityForResult(intent, 7);

            }
        });

        // Same flow for debts: the current debtPoList goes out, and the picker's answer comes back
        // under request code 8.
        findViewById(R.id.show_other_eligible_financial_commitments).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(IndicativeIPACalculatorActivity.this, OtherEligibleAccessActivity.class);
                intent.putExtra(OtherEligibleAccessActivity.OTHER_ELIGIBLE, OtherEligibleAccessActivity.OTHER_DEBT);
                intent.putExtra("LIST", (Serializable) debtPoList);
                startActivityForResult(intent, 8);
            }
        });

        // Next: check both borrowers' incomes, then the required fields, and only then save with
        // exist=false, which opens the next step after the server replies.
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Box text is stripped of formatting before being compared as doubles. Text that
                // still is not a number makes Double.parseDouble throw NumberFormatException on
                // the UI thread.
                String monthlyIncomeB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextFixedMonthlySalaryB1.getText().toString());
                String annualIncomeB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextAnnualIncomeB1.getText().toString());


                String monthlyIncomeB2String = NumberTextWatcherForThousand.trimCommaOfString(EditTextFixedMonthlySalaryB2.getText().toString());
                String annualIncomeB2String = NumberTextWatcherForThousand.trimCommaOfString(editTextAnnualIncomeB2.getText().toString());

                // The income check applies only when both boxes are filled. Annual 60000 and
                // monthly 5000 passes. Annual 4000 and monthly 5000 shows the alert, and so do
                // equal values such as 5000 and 5000, because the test is <=. Borrower 2 is
                // checked only when borrower 1 passes.
                if(!StringUtil.isNullOrEmpty(monthlyIncomeB1String) && !StringUtil.isNullOrEmpty(annualIncomeB1String) && Double.parseDouble(annualIncomeB1String) <= Double.parseDouble(monthlyIncomeB1String)){
                    UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Agent Connect ", "Annual Income should be higher than monthly income").show();
                }else if(!StringUtil.isNullOrEmpty(monthlyIncomeB2String) && !StringUtil.isNullOrEmpty(annualIncomeB2String) && Double.parseDouble(annualIncomeB2String) <= Double.parseDouble(monthlyIncomeB2String)){
                    UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Agent Connect ", "Annual Income should be higher than monthly income").show();
                } else {
                    // A null or empty message means every required field is present; anything else
                    // is shown as is in an alert and nothing is sent.
                    String mandatoryFieldErrorMsg = checkRequiredFields();
                    if(StringUtil.isNullOrEmpty(mandatoryFieldErrorMsg)){
                        addUpdateMortgageApplication(false);
                    }else{
                        UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Agent Connect", mandatoryFieldErrorMsg).show();
                    }
                }
            }
        });

        // Save and close runs the same checks as Next, but saves with exist=true, so the server's
        // copy of the application is returned to the caller and this screen finishes.
        findViewById(R.id.btnSaveAndClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String monthlyIncomeB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextFixedMonthlySalaryB1.getText().toString());
                String annualIncomeB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextAnnualIncomeB1.getText().toString());


                String monthlyIncomeB2String = NumberTextWatcherForThousand.trimCommaOfString(EditTextFixedMonthlySalaryB2.getText().toString());
                String annualIncomeB2String = NumberTextWatcherForThousand.trimCommaOfString(editTextAnnualIncomeB2.getText().toString());

                if (!StringUtil.isNullOrEmpty(monthlyIncomeB1String) && !StringUtil.isNullOrEmpty(annualIncomeB1String) && Double.parseDouble(annualIncomeB1String) <= Double.parseDouble(monthlyIncomeB1String)) {
                    UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Agent Connect ", "Annual Income should be higher than monthly income").show();
                } else if (!StringUtil.isNullOrEmpty(monthlyIncomeB2String) && !StringUtil.isNullOrEmpty(annualIncomeB2String) && Double.parseDouble(annualIncomeB2String) <= Double.parseDouble(monthlyIncomeB2String)) {
                    UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Agent Connect ", "Annual Income should be higher than monthly income").show();
                } else {

                    String mandatoryFieldErrorMsg = checkRequiredFields();
                    if (StringUtil.isNullOrEmpty(mandatoryFieldErrorMsg)) {
                        addUpdateMortgageApplication(true);
                    } else {
                        UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Agent Connect", mandatoryFieldErrorMsg).show();
                    }
                }
            }
        });

        // Info icons only show static alerts; they do not change any state.
        findViewById(R.id.imageInfoCreditCard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Credit Card Min Monthly Repayment ", getString(R.string.credit_card_monthly_installment)).show();
            }
        });

        findViewById(R.id.imageInfoExistingHomeLoanAmt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Existing Housing Loan Monthly Installment ", getString(R.string.existing_housing_loan)).show();
            }
        });

        // Both option lists must exist before fillUpFields, which loops over them to mark included
        // entries and then passes them to showSelectedFinancialAssets and showSelectedDebt.
        // Swapping these calls would throw NullPointerException.
        initializeEligibleDebtPoList(); // initalize for dialog list
        initializeEligibleFinancialPoList();// initalize for dialog list

        // Prefills the boxes from the incoming application and then refreshes the visibility of
        // the asset and debt rows.
        fillUpFields(); // this set the value of fields

        findViewById(R.id.imageInfoGrossIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Gross Income", "System will take the higher of either the annual or monthly income for TDSR computation.").show();
            }
        });

        findViewById(R.id.imageInfoMonthlyIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Monthly Income", "Year end bonus is not taken into consideration for monthly computation." ).show();
            }
        });

        findViewById(R.id.imageInfoAnnualIncome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtil.getAlertDialog(IndicativeIPACalculatorActivity.this, "Annual Income", "Includes all fixed and variable income. Take reference from employment section of IRAS NOA.").show();
            }
        });
    }

    /**
     * Returns an error message for the first missing required field, or null when all required
     * fields are present. Only borrower 1's birthday is checked; borrower 2 may be left blank.
     */
    private String checkRequiredFields(){

        if(StringUtil.isNullOrEmpty(borrowerOneBirthday.getText().toString())){
            return "Please provide Borrower 1 birthday";
        }


        // Null signals success, and both save buttons test the result with
        // StringUtil.isNullOrEmpty.
        return null;
    }

    /**
     * Copies an existing application into the form. Applicants are taken by list position, with
     * index 0 as borrower 1 and index 1 as borrower 2, and each financial record goes to the box
     * for its type code, so the type numbers here must match the ones createApplicationPO writes.
     */
    private void fillUpFields(){
        // Prefilling happens only when a portfolio item with at least one subitem and an
        // application with an applicant list both came in. Otherwise the form keeps its empty
        // defaults, but the section visibility below still runs.
        if(portfolioItemPO != null && portfolioItemPO.subitems != null && portfolioItemPO.subitems.size() > 0 && currentApplicationPO != null && currentApplicationPO.applicants != null){
            // A stored 0 leaves the selector untouched; values other than 1 and 2 also check
            // nothing.
            if(currentApplicationPO.purchasePropertyType != 0){
                if(currentApplicationPO.purchasePropertyType == 1){
                    sgPurchasePropertyType.check(R.id.rdoPrivate);
                }else if(currentApplicationPO.purchasePropertyType == 2){
                    sgPurchasePropertyType.check(R.id.rdoHDB);
                }
            }

            List<ApplicantPO> applicationPOList = currentApplicationPO.applicants;
            List<ApplicantFinancialInfoPO> assetInfoListB1 = null;
            List<ApplicantFinancialInfoPO> debtInfoListB1 = null;
            List<ApplicantFinancialInfoPO> financialInfoPOListB1 = null;



            ApplicantPO borrower1 = null;

            // An empty applicant list skips all prefilling, including the birthdays.
            if(applicationPOList.size() > 0){
                borrower1 = applicationPOList.get(0);

                // Borrower 2 is filled first. Its records also link into the option lists through
                // B2financialInfoPO, which showSelectedFinancialAssets later uses to restore the
                // SGD deposit values.
                if(applicationPOList.size() > 1){
                    ApplicantPO borrower2 = applicationPOList.get(1);
                    borrowerTwoBirthday.setText(borrower2.dob);

                    List<ApplicantFinancialInfoPO> financialInfoPOListB2 = borrower2.financialInfo;
                    List<ApplicantFinancialInfoPO> assetInfoListB2 = new ArrayList<ApplicantFinancialInfoPO>();
                    List<ApplicantFinancialInfoPO> debtInfoListB2 = new ArrayList<ApplicantFinancialInfoPO>();
                    // Each record's type picks one box. Asset types (4, 5, 15, 16, 17, 18) also
                    // set the pledged check box and mark the matching option as included. Debt
                    // types (9 to 14) set the guarantor check box instead.
                    for(ApplicantFinancialInfoPO financialInfoPO : financialInfoPOListB2){
                        if(financialInfoPO.type == 1){
                            EditTextFixedMonthlySalaryB2.setText(String.valueOf(financialInfoPO.amount));
                        }else  if(financialInfoPO.type == 2){
                            editTextIncomeFromOtherB2.setText(String.valueOf(financialInfoPO.amount));
                        }else  if(financialInfoPO.type == 3){
                            editTextBonusB2.setText(String.valueOf(financialInfoPO.amount));
                        }else  if(financialInfoPO.type == 6){
                            editTextCarLoanB2.setText(String.valueOf(financialInfoPO.amount));
                        }else  if(financialInfoPO.type == 7){
                            editTextCreditCardRepayB2.setText(String.valueOf(financialInfoPO.amount));
                        }else  if(financialInfoPO.type == 8){
                            editTextHousingLoanInstallmentB2.setText(String.valueOf(financialInfoPO.amount));
                        }else  if(financialInfoPO.type == 19){
                            editTextAnnualIncomeB2.setText(String.valueOf(financialInfoPO.amount));
                        }else if(financialInfoPO.type == 4){
                            editTextSGDDeposit_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkSGDDeposit_B2.setChecked(financialInfoPO.pledgedInd);
                            // Marks the option whose id equals the record type; stopping at the
                            // first match is enough because the default list holds one entry per
                            // id.
                            for(EligibleFinancialAccessPO assetPo : assetPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 5){
                            editTextCollectiveInvestment_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkCollectiveInvest_B2.setChecked(financialInfoPO.pledgedInd);
                            for(EligibleFinancialAccessPO assetPo : assetPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 15){
                            getEditTextForeignCurrency_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkForeignCurrency_B2.setChecked(financialInfoPO.pledgedInd);
                            for(EligibleFinancialAccessPO assetPo : assetPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 16){
                            editTextStructuredDeposit_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkStructureDeposit_B2.setChecked(financialInfoPO.pledgedInd);
                            for(EligibleFinancialAccessPO assetPo : assetPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 17){
                            editTextBusinessTrust_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkBusinessTrustB2.setChecked(financialInfoPO.pledgedInd);
                            for(EligibleFinancialAccessPO assetPo : assetPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 18){
                            getEditTextGoldInSGDTerms_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkGoldInSGDB2.setChecked(financialInfoPO.pledgedInd);
                            for(EligibleFinancialAccessPO assetPo : assetPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 9){
                            // For debt records the check box mirrors guarantorInd, and the match
                            // is searched in debtPoList instead of assetPoList.
                            getEditTextTermLoan_D_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkTermLoan_D_B2.setChecked(financialInfoPO.guarantorInd);
                            for(EligibleFinancialAccessPO assetPo : debtPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 10){
                            getEditTextOverDraft_D_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkOverDraft_D_B2.setChecked(financialInfoPO.guarantorInd);
                            for(EligibleFinancialAccessPO assetPo : debtPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 11){
                            getEditTextRevoFacilities_D_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkRevoFac_D_B2.setChecked(financialInfoPO.guarantorInd);

                            for(EligibleFinancialAccessPO assetPo : debtPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                }
                            }
                        }else if(financialInfoPO.type == 12){
                            getEditTextPersonalLoan_B_D2.setText(String.valueOf(financialInfoPO.amount));
                            chkPersonalLoan_D_B2.setChecked(financialInfoPO.guarantorInd);
                            for(EligibleFinancialAccessPO assetPo : debtPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }else if(financialInfoPO.type == 13){
                            getEditTextRenovationLoan_B_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkRenovationLoan_D_B2.setChecked(financialInfoPO.guarantorInd);

                            for(EligibleFinancialAccessPO assetPo : debtPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                }
                            }
                        }else if(financialInfoPO.type == 14){
                            editTextEducation_D_B2.setText(String.valueOf(financialInfoPO.amount));
                            chkEducation_D_B2.setChecked(financialInfoPO.guarantorInd);
                            for(EligibleFinancialAccessPO assetPo : debtPoList){
                                if(assetPo.id == financialInfoPO.type){
                                    assetPo.included = true;
                                    assetPo.B2financialInfoPO = financialInfoPO;
                                    break;
                                }
                            }
                        }

                    }


                }

                // Borrower 1 gets the same type-to-box mapping. Its records link through
                // B1financialInfoPO, and its birthday text is set even when it is empty.
                assetInfoListB1 = new ArrayList<ApplicantFinancialInfoPO>();
                debtInfoListB1 = new ArrayList<ApplicantFinancialInfoPO>();
                borrowerOneBirthday.setText(borrower1.dob);

                financialInfoPOListB1 = borrower1.financialInfo;
                // Records with a type code outside the handled ones (1 to 19) are skipped by every
                // branch and leave no trace in the form.
                for(ApplicantFinancialInfoPO financialInfoPO : financialInfoPOListB1){
                    if(financialInfoPO.type == 1){
                        editTextFixedMonthlySalaryB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 2){
                        editTextIncomeFromOtherB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 3){
                        editTextBonusB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 6){
                        editTextCarLoanB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 7){
                        editTextCreditCardRepayB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 8){
                        editTextHousingLoanInstallmentB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 19){
                        editTextAnnualIncomeB1.setText(String.valueOf(financialInfoPO.amount));
                    }else if(financialInfoPO.type == 4){
                        editTextSGDDeposit_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkSGDDeposit_B1.setChecked(financialInfoPO.pledgedInd);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 5){
                        editTextCollectiveInvestment_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkCollectiveInvest_B1.setChecked(financialInfoPO.pledgedInd);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 15){
                        editTextForeignCurrency_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkForeignCurrency_B1.setChecked(financialInfoPO.pledgedInd);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 16){
                        editTextStructuredDeposit_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkStructureDeposit_B1.setChecked(financialInfoPO.pledgedInd);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 17){
                        editTextBusinessTrust_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkBusinessTrustB1.setChecked(financialInfoPO.pledgedInd);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 18){
                        editTextGoldInSGDTerms_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkGoldInSGDB1.setChecked(financialInfoPO.pledgedInd);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 9){
                        // Term loan records tick the borrower 1 check box whatever the record
                        // holds; createApplicationPO in turn saves every term loan entry with
                        // guarantorInd true.
                        editTextTermLoan_D_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkTermLoan_D_B1.setChecked(true);
                        for(EligibleFinancialAccessPO assetPo : debtPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 10){
                        editTextOverDraft_D_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkOverDraft_D_B1.setChecked(financialInfoPO.guarantorInd);
                        for(EligibleFinancialAccessPO assetPo : debtPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 11){
                        editTextRevoFacilities_D_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkRevoFac_D_B1.setChecked(financialInfoPO.guarantorInd);
                        for(EligibleFinancialAccessPO assetPo : debtPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 12){
                        editTextPersonalLoan_B_D1.setText(String.valueOf(financialInfoPO.amount));
                        chkPersonalLoan_D_B1.setChecked(financialInfoPO.guarantorInd);
                        for(EligibleFinancialAccessPO assetPo : debtPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 13){
                        editTextRenovationLoan_B_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkRenovationLoan_D_B1.setChecked(financialInfoPO.guarantorInd);
                        for(EligibleFinancialAccessPO assetPo : debtPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }else if(financialInfoPO.type == 14){
                        editTextEducation_D_B1.setText(String.valueOf(financialInfoPO.amount));
                        chkEducation_D_B1.setChecked(financialInfoPO.guarantorInd);
                        for(EligibleFinancialAccessPO assetPo : debtPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }
                    }


                    // After the per-type branch, asset and debt records are also collected into
                    // borrower 1 lists, and their options are marked again with the same borrower
                    // 1 record, so an included option always points to the last matching record
                    // seen.
                    if(financialInfoPO.type == 4 || financialInfoPO.type == 5 || financialInfoPO.type == 15  || financialInfoPO.type == 16 || financialInfoPO.type == 17 || financialInfoPO.type == 18){
                        assetInfoListB1.add(financialInfoPO);
                        for(EligibleFinancialAccessPO assetPo : assetPoList){
                            if(assetPo.id == financialInfoPO.type){
                                assetPo.included = true;
                                assetPo.B1financialInfoPO = financialInfoPO;
                            }
                        }

                    }else if(financialInfoPO.type == 9 || financialInfoPO.type == 10 || financialInfoPO.type == 11 || financialInfoPO.type == 12
                            || financialInfoPO.type == 13 || financialInfoPO.type == 14) {
                        debtInfoListB1.add(financialInfoPO);
                        for (EligibleFinancialAccessPO debtPo : debtPoList) {
                            if (debtPo.id == financialInfoPO.type) {
                                debtPo.included = true;
                                debtPo.B1financialInfoPO = financialInfoPO;
                            }
                        }

                    }
                }

            }


        }

        // Runs whether or not prefilling happened, so a new application shows the defaults: SGD
        // deposit not included and its row hidden, and every debt row hidden.
        showSelectedFinancialAssets(assetPoList);
        showSelectedDebt(debtPoList);

    }


        /**
         * Default asset options: a single SGD deposit entry whose id 4 equals the record type that
         * fillUpFields and createApplicationPO use for that deposit.
         */
        private void initializeEligibleFinancialPoList(){
            EligibleFinancialAccessPO sgdDeposit = new EligibleFinancialAccessPO(getString(R.string.sgd_deposit), true, 4);
            assetPoList = new ArrayList<EligibleFinancialAccessPO>();
            assetPoList.add(sgdDeposit);
        }

    /**
     * Default debt options. Each id from 9 to 14 equals the record type code for that debt, which
     * is how fillUpFields matches loaded records to entries.
     */
    private void initializeEligibleDebtPoList(){
        EligibleFinancialAccessPO overdraft = new EligibleFinancialAccessPO(getString(R.string.over_draft), false, 10);
        EligibleFinancialAccessPO revolvingFacilities = new EligibleFinancialAccessPO(getString(R.string.revolving_facilities), false, 11);
        EligibleFinancialAccessPO personalLoan = new EligibleFinancialAccessPO(getString(R.string.personal_loan), false, 12);
        EligibleFinancialAccessPO renovationLoan = new EligibleFinancialAccessPO(getString(R.string.renovation_loan), false, 13);
        EligibleFinancialAccessPO educationLoan = new EligibleFinancialAccessPO(getString(R.string.education_loan), false, 14);
        EligibleFinancialAccessPO termLoan = new EligibleFinancialAccessPO(getString(R.string.term_loan), false, 9);

        debtPoList = new ArrayList<>();
        debtPoList.add(overdraft);
        debtPoList.add(revolvingFacilities);
        debtPoList.add(personalLoan);
        debtPoList.add(renovationLoan);
        debtPoList.add(educationLoan);
        debtPoList.add(termLoan);
    }
    /**
     * Handles the two picker screens and the next-step screen. Results that are not RESULT_OK, or
     * that carry no SELECTED_LIST extra, leave the current lists and views unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("SELECTED_LIST")) {
                List<EligibleFinancialAccessPO> poList = (List<EligibleFinancialAccessPO>) data.getSerializableExtra("SELECTED_LIST");
                // A new ArrayList is built from the returned entries, so later marking and reading
                // work on this activity's own list instead of on the object taken from the result
                // intent.
                assetPoList = new ArrayList<EligibleFinancialAccessPO>();
                assetPoList.addAll(poList);
                // Refreshing right away makes the rows that were chosen or removed appear or
                // disappear before the next save reads them.
                showSelectedFinancialAssets(assetPoList);
            }
        } else if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            if (data != null && data.hasExtra("SELECTED_LIST")) {
                List<EligibleFinancialAccessPO> poList = (List<EligibleFinancialAccessPO>) data.getSerializableExtra("SELECTED_LIST");
                debtPoList = new ArrayList<EligibleFinancialAccessPO>();
                debtPoList.addAll(poList);
                showSelectedDebt(debtPoList);
            }
        } else if(requestCode == MORTGAGE_DETAILS && resultCode == RESULT_OK){
            setResult(RESULT_OK, data);
            onBackPressed();
        }
        // The superclass is called for every request code, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows or hides the SGD deposit row according to its entry. Entries with any other name are
     * left as they are, and the asset container is always made visible at the end.
     */
    private void showSelectedFinancialAssets(List<EligibleFinancialAccessPO> eligibleFinancialAccessPOList){
        for(EligibleFinancialAccessPO po : eligibleFinancialAccessPOList){
            // Entries are matched by display name, case-insensitively, against the current string
            // resource; the name was filled from that same resource in
            // initializeEligibleFinancialPoList.
            if(po.name.equalsIgnoreCase(getString(R.string.sgd_deposit))){
                View viewToShow = viewGroupFinancialAssets.findViewById(R.id.sgdDepositLayout);
                if(po.included){
                    textViewFinancialAssetsStars.setVisibility(View.VISIBLE);
                    viewToShow.setVisibility(View.VISIBLE);
                    // When a record was linked during prefill, its amount and pledged flag are
                    // written back into the boxes, so a row hidden and shown again through the
                    // picker gets the loaded values back.
                    if(po.B1financialInfoPO != null){
                        editTextSGDDeposit_B1.setText(String.valueOf(po.B1financialInfoPO.amount));
                        chkSGDDeposit_B1.setChecked(po.B1financialInfoPO.pledgedInd);
                    }
                    if(po.B2financialInfoPO != null){
                        editTextSGDDeposit_B2.setText(String.valueOf(po.B2financialInfoPO.amount));
                        chkSGDDeposit_B2.setChecked(po.B2financialInfoPO.pledgedInd);
                    }

                }else{
                    viewToShow.setVisibility(View.GONE);
                    textViewFinancialAssetsStars.setVisibility(View.GONE);
                }
            }
        }
        viewGroupFinancialAssets.setVisibility(View.VISIBLE);
    }

    /**
     * Shows each debt row whose entry is included and hides it otherwise; the marker ends up
     * visible when at least one debt entry is included. For example, if only the overdraft entry
     * is included, the overdraft row and the marker show and the other five rows are hidden.
     */
    private void showSelectedDebt(List<EligibleFinancialAccessPO> eligibleFinancialAccessPOList){
        if(viewGroupOtherEligibleDebt != null){
            // Resetting the marker before the loop lets any included entry turn it back on; with
            // no included entries it stays hidden.
            textViewEligibleDebtStars.setVisibility(View.GONE);
            for(EligibleFinancialAccessPO po : eligibleFinancialAccessPOList){

                // The debt name is matched against each string resource in turn, and each match
                // toggles its own row id inside the debt container.
                if(po.name.equalsIgnoreCase(getString(R.string.term_loan))){
                    View sgdDepositView = viewGroupOtherEligibleDebt.findViewById(R.id.term_loan_layout);
                    if(po.included){
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        sgdDepositView.setVisibility(View.VISIBLE);
                    }else{
                        sgdDepositView.setVisibility(View.GONE);
                    }
                }else if(po.name.equalsIgnoreCase(getString(R.string.over_draft))){

                    View viewforeignCurrencyDeposit = viewGroupOtherEligibleDebt.findViewById(R.id.overdraft_layout);
                    if(po.included){
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        viewforeignCurrencyDeposit.setVisibility(View.VISIBLE);
                    }else{
                        viewforeignCurrencyDeposit.setVisibility(View.GONE);
                    }

                }else if(po.name.equalsIgnoreCase(getString(R.string.revolving_facilities))){
                    View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.revolving_facilities_layout);
                    if(po.included){
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        viewToShow.setVisibility(View.VISIBLE);
                    }else{
                        viewToShow.setVisibility(View.GONE);
                    }

                }else if(po.name.equalsIgnoreCase(getString(R.string.personal_loan))){
                    View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.personal_loan_layout);
                    if(po.included){
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        viewToShow.setVisibility(View.VISIBLE);
                    }else{
                        viewToShow.setVisibility(View.GONE);
                    }

                }else if(po.name.equalsIgnoreCase(getString(R.string.renovation_loan))){
                    View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.renovation_loan_layout);
                    if(po.included){
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        viewToShow.setVisibility(View.VISIBLE);
                    }else{
                        viewToShow.setVisibility(View.GONE);
                    }

                }else if(po.name.equalsIgnoreCase(getString(R.string.education_loan))){
                    View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.education_loan_layout);
                    if(po.included){
                        textViewEligibleDebtStars.setVisibility(View.VISIBLE);
                        viewToShow.setVisibility(View.VISIBLE);
                    }else{
                        viewToShow.setVisibility(View.GONE);
                    }

                }

            }
        }
        // The debt container is made visible after the loop, so only its child rows decide what
        // the user sees.
        viewGroupOtherEligibleDebt.setVisibility(View.VISIBLE);
    }




    /**
     * Saves the form to the server. exist=true hands the returned application to the caller and
     * finishes. exist=false opens the next screen with that application, and that screen's result
     * returns through MORTGAGE_DETAILS.
     */
    private void addUpdateMortgageApplication(final boolean exist) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "addUpdateMortgageApplication");
        // createApplicationPO fills in and returns currentApplicationPO itself, so the fields set
        // there are kept on this screen even if the request later fails.
        ApplicationPO applicationPo = createApplicationPO();
        // The whole application, including both borrowers' record lists, is sent as one Gson JSON
        // string under the application key.
        parameters.put("application", new Gson().toJson(applicationPo));
        // Saves from this screen always send isSubmission=false.
        parameters.put("isSubmission", String.valueOf(false));
        // The endpoint is built from the configured base URL plus a fixed path; the task is told
        // to look for a result key in the response.
        new SimpleRequestResponseTask(IndicativeIPACalculatorActivity.this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/mortgage.cobroke", parameters, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject json) throws Exception {
                // Only a response with a result field moves on; without it the screen stays open
                // and nothing is returned.
                if(json.has("result")){

                    Type returnType = new TypeToken<ApplicationPO>() {
                    }.getType();
                    // The result string is parsed back into an ApplicationPO through a TypeToken,
                    // and the server's version is the one passed on, not currentApplicationPO.
                    ApplicationPO appPO = new Gson().fromJson(json.getString("result"), returnType);
                    System.out.print("%%%%%%%%%" + json.toString());
                    // The boolean captured from the button decides the exit: Save and close
                    // finishes with RESULT_OK, while Next waits for the next screen.
                    if(exist){
                        Intent intent = new Intent();
                        intent.putExtra("APPLICATION_PO",appPO);
                        setResult(RESULT_OK, intent);
                        finish();
                    }else{
                        Intent intent = new Intent(IndicativeIPACalculatorActivity.this, IndicativeIPAActivity.class);
                        intent.putExtra("APPLICATION_PO",appPO);
                        startActivityForResult(intent, MORTGAGE_DETAILS);
                    }

                }
            }
        }).setCheckResponse(true).setCloseWhenError(false).execute();
    }

        /**
         * Builds the application from the form. It picks the borrower objects, rebuilds both
         * record lists from the boxes and visible rows, sets the property type, birthdays and
         * consent ids, and returns the mutated currentApplicationPO.
         */
        private ApplicationPO createApplicationPO(){
            ApplicantPO borrower1 = null;
            ApplicantPO borrower2 = null;
            if(currentApplicationPO != null){
                // Picks borrowers by flag. The last applicant with mainApplicantInd becomes
                // borrower 1 and the last without it becomes borrower 2. Example: with applicants
                // [main A, other B], borrower1=A and borrower2=B.
                for(ApplicantPO po : currentApplicationPO.applicants ){
                    if(po.mainApplicantInd){
                        borrower1 = po;
                    }else{
                        borrower2 = po;
                    }
                }

                // A second pass only checks whether any applicant is flagged as main.
                boolean foundAnMainApplicant = false;

                for(ApplicantPO po : currentApplicationPO.applicants){
                    if(po.mainApplicantInd){
                        foundAnMainApplicant = true;
                        break;
                    }
                }

                // With no main applicant, the first one becomes borrower 1. Example: with [X]
                // only, the first loop made borrower2=X, and the check below clears it so the same
                // object is not filled as both borrowers; with [X, Y], borrower1=X and
                // borrower2=Y.
                if(!foundAnMainApplicant){
                    for(ApplicantPO po : currentApplicationPO.applicants){
                        borrower1 = po;
                        break;
                    }
                    if(borrower2 == borrower1){
                        borrower2 = null;
                    }
                }

            }else{
                // A brand-new application starts with two fresh borrowers. Borrower 1 is flagged
                // as main, and its applicants list is left for the code below to build.
                currentApplicationPO = new ApplicationPO();
                borrower1 = new ApplicantPO();
                borrower2 = new ApplicantPO();
                borrower1.mainApplicantInd = true;
            }

            // Any selection other than rdoPrivate, including none, is saved as 2.
            int selectedPurchaseTypeId=sgPurchasePropertyType.getCheckedRadioButtonId();
            if(selectedPurchaseTypeId == R.id.rdoPrivate){
                currentApplicationPO.purchasePropertyType = 1;
            }else{
                currentApplicationPO.purchasePropertyType = 2;
            }



            // Both record lists are rebuilt from scratch on every save, so clearing a box removes
            // that record from the application on the next save.
            List<ApplicantFinancialInfoPO>  financialInfoPOListB1 = new ArrayList<ApplicantFinancialInfoPO>();
            List<ApplicantFinancialInfoPO>  financialInfoPOListB2 = new ArrayList<ApplicantFinancialInfoPO>();

            // A box becomes a record only when its stripped text is non-empty. For example, annual
            // income text that strips to 60000 gives a type 19 record with amount 60000.0, and an
            // empty box adds nothing.
            String annualSalaryB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextAnnualIncomeB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(annualSalaryB1String)){
                ApplicantFinancialInfoPO annualSalaryB1 = new ApplicantFinancialInfoPO();
                annualSalaryB1.type = 19;
                annualSalaryB1.amount = StringUtil.isNullOrEmpty(annualSalaryB1String) ? 0:Double.parseDouble(annualSalaryB1String);
                financialInfoPOListB1.add(annualSalaryB1);
            }

            String annualSalaryB2 = NumberTextWatcherForThousand.trimCommaOfString(editTextAnnualIncomeB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(annualSalaryB2)){
                ApplicantFinancialInfoPO annualSalary2 = new ApplicantFinancialInfoPO();
                annualSalary2.type = 19;
                annualSalary2.amount =StringUtil.isNullOrEmpty(annualSalaryB2) ? 0:Double.parseDouble(annualSalaryB2);
                financialInfoPOListB2.add(annualSalary2);
            }


            String monthlySalaryB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextFixedMonthlySalaryB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(monthlySalaryB1String)){
                ApplicantFinancialInfoPO monthlySalaryB1  = new ApplicantFinancialInfoPO();
                monthlySalaryB1.type = 1;
                monthlySalaryB1.amount = StringUtil.isNullOrEmpty(monthlySalaryB1String) ? 0:Double.parseDouble(monthlySalaryB1String);
                financialInfoPOListB1.add(monthlySalaryB1);
            }

            String monthlySalaryB2String = NumberTextWatcherForThousand.trimCommaOfString(EditTextFixedMonthlySalaryB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(monthlySalaryB2String)){
                ApplicantFinancialInfoPO monthlySalaryB2  = new ApplicantFinancialInfoPO();
                monthlySalaryB2.type = 1;
                monthlySalaryB2.amount = StringUtil.isNullOrEmpty(monthlySalaryB2String) ? 0:Double.parseDouble(monthlySalaryB2String);
                financialInfoPOListB2.add(monthlySalaryB2);
            }

            String comissionB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextBonusB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(comissionB1String)){
                ApplicantFinancialInfoPO comissionB1 = new ApplicantFinancialInfoPO();
                comissionB1.type = 3;
                comissionB1.amount = StringUtil.isNullOrEmpty(comissionB1String) ? 0:Double.parseDouble(comissionB1String);
                financialInfoPOListB1.add(comissionB1);
            }

            String comissionB2String = NumberTextWatcherForThousand.trimCommaOfString(editTextBonusB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(comissionB2String)){
                ApplicantFinancialInfoPO comissionB2 = new ApplicantFinancialInfoPO();
                comissionB2.type = 3;
                comissionB2.amount =  StringUtil.isNullOrEmpty(comissionB2String) ? 0:Double.parseDouble(comissionB2String);
                financialInfoPOListB2.add(comissionB2);
            }

            String incomeFromOtherTradeB1String = NumberTextWatcherForThousand.trimCommaOfString(editTextIncomeFromOtherB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(incomeFromOtherTradeB1String)){
                ApplicantFinancialInfoPO incomeFromOtherTradeB1 = new ApplicantFinancialInfoPO();
                incomeFromOtherTradeB1.type = 2;
                incomeFromOtherTradeB1.amount =  StringUtil.isNullOrEmpty(incomeFromOtherTradeB1String) ? 0:Double.parseDouble(incomeFromOtherTradeB1String);
                financialInfoPOListB1.add(incomeFromOtherTradeB1);
            }

            String incomeFromOtherB2String = NumberTextWatcherForThousand.trimCommaOfString(editTextIncomeFromOtherB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(incomeFromOtherB2String)){
                ApplicantFinancialInfoPO incomeFromOtherTradeB2 = new ApplicantFinancialInfoPO();
                incomeFromOtherTradeB2.type = 2;
                incomeFromOtherTradeB2.amount = StringUtil.isNullOrEmpty(incomeFromOtherB2String) ? 0:Double.parseDouble(incomeFromOtherB2String);
                financialInfoPOListB2.add(incomeFromOtherTradeB2);
            }

            // Commitment records such as car loan and housing instalment are always saved with
            // pledgedInd false, and housing also with guarantorInd false.
            String carloanB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextCarLoanB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(carloanB1)){
                ApplicantFinancialInfoPO financialInfoCarLoanB1 = new ApplicantFinancialInfoPO();
                financialInfoCarLoanB1.type = 6;
                financialInfoCarLoanB1.amount = StringUtil.isNullOrEmpty(carloanB1) ? 0:Double.parseDouble(carloanB1);
                financialInfoCarLoanB1.pledgedInd = false;
                financialInfoPOListB1.add(financialInfoCarLoanB1);
            }

            String carLoanB2 = NumberTextWatcherForThousand.trimCommaOfString(editTextCarLoanB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(carLoanB2)){
                ApplicantFinancialInfoPO financialInfoCarLoanB2 = new ApplicantFinancialInfoPO();
                financialInfoCarLoanB2.amount = StringUtil.isNullOrEmpty(carLoanB2) ? 0:Double.parseDouble(carLoanB2);
                financialInfoCarLoanB2.pledgedInd = false;
                financialInfoCarLoanB2.type = 6;
                financialInfoPOListB2.add(financialInfoCarLoanB2);
            }

            String housingLoanB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextHousingLoanInstallmentB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(housingLoanB1)){
                ApplicantFinancialInfoPO financialInfoHousingLoanB1 = new ApplicantFinancialInfoPO();
                financialInfoHousingLoanB1.amount = StringUtil.isNullOrEmpty(housingLoanB1) ? 0:Double.parseDouble(housingLoanB1);
                financialInfoHousingLoanB1.type = 8;
                financialInfoHousingLoanB1.pledgedInd = false;
                financialInfoHousingLoanB1.guarantorInd = false;
                financialInfoPOListB1.add(financialInfoHousingLoanB1);
            }

            String housingLoanB2 = NumberTextWatcherForThousand.trimCommaOfString(editTextHousingLoanInstallmentB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(housingLoanB2)){
                ApplicantFinancialInfoPO financialInfoHousingLoanB2 = new ApplicantFinancialInfoPO();
                financialInfoHousingLoanB2.type = 8;
                financialInfoHousingLoanB2.amount = StringUtil.isNullOrEmpty(housingLoanB2) ? 0:Double.parseDouble(housingLoanB2);
                financialInfoHousingLoanB2.pledgedInd = false;
                financialInfoHousingLoanB2.guarantorInd = false;
                financialInfoPOListB2.add(financialInfoHousingLoanB2);
            }

            String creditCardRepaymentB1B1String = NumberTextWatcherForThousand.trimCommaOfString(editTextCreditCardRepayB1.getText().toString());
            if(!StringUtil.isNullOrEmpty(creditCardRepaymentB1B1String)){
                ApplicantFinancialInfoPO creditCardRepaymentB1 = new ApplicantFinancialInfoPO();
                creditCardRepaymentB1.type = 7;
                creditCardRepaymentB1.amount = StringUtil.isNullOrEmpty(creditCardRepaymentB1B1String) ? 0:Double.parseDouble(creditCardRepaymentB1B1String);
                financialInfoPOListB1.add(creditCardRepaymentB1);
            }

            String creditCardRepaymentB1B2String = NumberTextWatcherForThousand.trimCommaOfString(editTextCreditCardRepayB2.getText().toString());
            if(!StringUtil.isNullOrEmpty(creditCardRepaymentB1B2String)){
                ApplicantFinancialInfoPO creditCardRepaymentB2 = new ApplicantFinancialInfoPO();
                creditCardRepaymentB2.type = 7;
                creditCardRepaymentB2.amount = StringUtil.isNullOrEmpty(creditCardRepaymentB1B2String) ? 0:Double.parseDouble(creditCardRepaymentB1B2String);
                financialInfoPOListB2.add(creditCardRepaymentB2);
            }


            // Asset records come only from options marked included. Each row's boxes are searched
            // inside the asset container by id, so those ids must exist within the matching row
            // layout.
            if(viewGroupFinancialAssets != null){
                for(EligibleFinancialAccessPO po : assetPoList){
                    if(po.name.equalsIgnoreCase(getString(R.string.sgd_deposit))){
                        View sgdDepositView = viewGroupFinancialAssets.findViewById(R.id.sgdDepositLayout);
                        // The SGD deposit is read only when its row is also visible. The other
                        // asset types below are read whenever their entry is included; apart from
                        // SGD deposit they exist only when the picker has returned them.
                        if(po.included && sgdDepositView.getVisibility() == View.VISIBLE){ // included in application
                            EditText editTextSGDDepoistB1 = (EditText) sgdDepositView.findViewById(R.id.editTextSGDDepositB1);
                            CheckBox chkSGDDepositB1 = (CheckBox) sgdDepositView.findViewById(R.id.chkPSGDDepositB1);

                            String deposit = NumberTextWatcherForThousand.trimCommaOfString(editTextSGDDepoistB1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit)){
                                ApplicantFinancialInfoPO sgdDepositB1 = new ApplicantFinancialInfoPO();
                                sgdDepositB1.type = 4;
                                sgdDepositB1.amount = StringUtil.isNullOrEmpty(deposit) ? 0:Double.parseDouble(deposit);
                                sgdDepositB1.pledgedInd = chkSGDDepositB1.isChecked();
                                financialInfoPOListB1.add(sgdDepositB1);
                            }

                            EditText editTextB2 = (EditText) sgdDepositView.findViewById(R.id.editTextSGDDepositB2);
                            CheckBox chkSGDDepositB2 = (CheckBox) sgdDepositView.findViewById(R.id.chkPSGDDepositB2);
                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextB2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO sgdDepositB2 = new ApplicantFinancialInfoPO();
                                sgdDepositB2.type = 4;
                                sgdDepositB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                sgdDepositB2.pledgedInd = chkSGDDepositB2.isChecked();
                                financialInfoPOListB2.add(sgdDepositB2);
                            }
                        }
                    }else if(po.name.equalsIgnoreCase(getString(R.string.foreign_currency_deposits))){
                        View viewforeignCurrencyDeposit = viewGroupFinancialAssets.findViewById(R.id.foreign_currency_deposit_layout);
                        if(po.included){ // included in application
                                EditText editTextB1 = (EditText) viewforeignCurrencyDeposit.findViewById(R.id.editTextForeignCDepositB1);
                                CheckBox chkPledgedB1 = (CheckBox) viewforeignCurrencyDeposit.findViewById(R.id.chkForeignCDepoistB1);
                                String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextB1.getText().toString());
                                if(!StringUtil.isNullOrEmpty(depositB1)){
                                    ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                    infoPOB1.type = 15;
                                    infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                    infoPOB1.pledgedInd = chkPledgedB1.isChecked();
                                    financialInfoPOListB1.add(infoPOB1);
                                }

                                EditText editTextB2 = (EditText) viewforeignCurrencyDeposit.findViewById(R.id.editForeignCDepositB2);
                                CheckBox chkPledged2 = (CheckBox) viewforeignCurrencyDeposit.findViewById(R.id.chkForeignCDepoistB2);
                                String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextB2.getText().toString());
                                if(!StringUtil.isNullOrEmpty(deposit2)){
                                    ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                    infoPOB2.type = 15;
                                    infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                    infoPOB2.pledgedInd = chkPledged2.isChecked();
                                    financialInfoPOListB2.add(infoPOB2);
                                }
                        }

                    } else if(po.name.equalsIgnoreCase(getString(R.string.structured_deposits))){
                        View viewToShow = viewGroupFinancialAssets.findViewById(R.id.structured_deposit_layout);
                        if(po.included) {// included in application
                            EditText editTextB1 = (EditText) viewToShow.findViewById(R.id.editTextStructureDepositB1);
                            CheckBox chkPledgedB1 = (CheckBox) viewToShow.findViewById(R.id.chkStructuredDB1);
                            String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextB1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 16;
                                infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                infoPOB1.pledgedInd = chkPledgedB1.isChecked();
                                financialInfoPOListB1.add(infoPOB1);
                            }
                            EditText editTextB2 = (EditText) viewToShow.findViewById(R.id.editTextStructuredDB2);
                            CheckBox chkPledged2 = (CheckBox) viewToShow.findViewById(R.id.chkStructuredDB2);
                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextB2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 16;
                                infoPOB2.amount =StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.pledgedInd = chkPledged2.isChecked();
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        }else{
                            // An asset that is not included has its row hidden while saving, and
                            // no record is created for it.
                            viewToShow.setVisibility(View.GONE);
                        }
                    } else if(po.name.equalsIgnoreCase(getString(R.string.collective_investment))) {
                        View viewToShow = viewGroupFinancialAssets.findViewById(R.id.collective_investment_layout);
                        if (po.included) {// included in application
                            EditText editTextB1 = (EditText) viewToShow.findViewById(R.id.editTextCollectiveInvestmentB1);
                            CheckBox chkPledgedB1 = (CheckBox) viewToShow.findViewById(R.id.chkCollectiveInvestmentB1);
                            String depositB1 =NumberTextWatcherForThousand.trimCommaOfString(editTextB1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 5;
                                infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                infoPOB1.pledgedInd = chkPledgedB1.isChecked();
                                financialInfoPOListB1.add(infoPOB1);
                            }

                            EditText editTextB2 = (EditText) viewToShow.findViewById(R.id.editTextCollectiveInvestmentB2);
                            CheckBox chkPledged2 = (CheckBox) viewToShow.findViewById(R.id.chkCollectiveInvestmentB2);
                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextB2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 5;
                                infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.pledgedInd = chkPledged2.isChecked();
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        } else {
                            viewToShow.setVisibility(View.GONE);
                        }
                    }else if(po.name.equalsIgnoreCase(getString(R.string.business_trust_and_debenture))){
                            View viewToShow = viewGroupFinancialAssets.findViewById(R.id.bi_trust_and_debenture_layout);
                            if(po.included) {// included in application
                                EditText editTextB1 = (EditText) viewToShow.findViewById(R.id.editTextBusinessTrustB1);
                                CheckBox chkPledgedB1 = (CheckBox) viewToShow.findViewById(R.id.chkBusinessTrustB1);
                                String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextB1.getText().toString());
                                if(!StringUtil.isNullOrEmpty(depositB1)){
                                    ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                    infoPOB1.type = 17;
                                    infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                    infoPOB1.pledgedInd = chkPledgedB1.isChecked();
                                    financialInfoPOListB1.add(infoPOB1);
                                }
                                EditText editTextB2 = (EditText) viewToShow.findViewById(R.id.editTextBusinessTrustB2);
                                CheckBox chkPledged2 = (CheckBox) viewToShow.findViewById(R.id.chkBusinessTrustB2);
                                String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextB2.getText().toString());
                                if(!StringUtil.isNullOrEmpty(deposit2)){
                                    ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                    infoPOB2.type = 17;
                                    infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                    infoPOB2.pledgedInd = chkPledged2.isChecked();
                                    financialInfoPOListB2.add(infoPOB2);
                                }

                            } else {
                                viewToShow.setVisibility(View.GONE);
                            }
                        }else if(po.name.equalsIgnoreCase(getString(R.string.cold_in_sgd_terms))){
                            View viewToShow = viewGroupFinancialAssets.findViewById(R.id.gold_in_sgd_terms_layout);
                            if(po.included) {// included in application
                                EditText editTextB1 = (EditText) viewToShow.findViewById(R.id.editTextGoldInSGDB1);
                                CheckBox chkPledgedB1 = (CheckBox) viewToShow.findViewById(R.id.chkGoldInSGDB1);
                                String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextB1.getText().toString());
                                if(!StringUtil.isNullOrEmpty(depositB1)){
                                    ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                    infoPOB1.type = 18;
                                    infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                    infoPOB1.pledgedInd = chkPledgedB1.isChecked();
                                    financialInfoPOListB1.add(infoPOB1);
                                }
                                EditText editTextB2 = (EditText) viewToShow.findViewById(R.id.editTextGoldInSGDB2);
                                CheckBox chkPledged2 = (CheckBox) viewToShow.findViewById(R.id.chkGoldInSGDB2);
                                String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextB2.getText().toString());
                                if(!StringUtil.isNullOrEmpty(deposit2)){
                                    ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                    infoPOB2.type = 18;
                                    infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                    infoPOB2.pledgedInd = chkPledged2.isChecked();
                                    financialInfoPOListB2.add(infoPOB2);
                                }

                            }else{
                                viewToShow.setVisibility(View.GONE);
                            }
                        }
                }
            }

            // Debt records follow the same rule: only included entries are read, and their boxes
            // come from the fields bound in setViews rather than from a search inside the row.
            if(viewGroupOtherEligibleDebt != null){
                for(EligibleFinancialAccessPO po : debtPoList){
                    if(po.name.equalsIgnoreCase(getString(R.string.term_loan))){
                        View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.term_loan_layout);
                        if(po.included){// included in application

                            String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextTermLoan_D_B1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 9;
                                infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                // Term loan records are saved with guarantorInd true for both
                                // borrowers; the term loan check boxes are not read.
                                infoPOB1.guarantorInd = true;
                                financialInfoPOListB1.add(infoPOB1);
                            }

                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(getEditTextTermLoan_D_B2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 9;
                                infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.guarantorInd = true;
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        }else{
                            viewToShow.setVisibility(View.GONE);
                        }

                    } else if(po.name.equalsIgnoreCase(getString(R.string.over_draft))){
                        View viewforeignCurrencyDeposit = viewGroupOtherEligibleDebt.findViewById(R.id.overdraft_layout);
                        if(po.included){ // included in application
                            // Included debt rows are also made visible while saving, so the screen
                            // matches what was just sent.
                            viewforeignCurrencyDeposit.setVisibility(View.VISIBLE);
                                String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextOverDraft_D_B1.getText().toString());
                                if(!StringUtil.isNullOrEmpty(depositB1)){
                                    ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                    infoPOB1.type = 10;
                                    infoPOB1.amount =StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                    // For overdraft, revolving facilities, personal, renovation
                                    // and education loans, guarantorInd comes from that borrower's
                                    // check box.
                                    infoPOB1.guarantorInd = chkOverDraft_D_B1.isChecked();
                                    financialInfoPOListB1.add(infoPOB1);
                                }

                                String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(getEditTextOverDraft_D_B2.getText().toString());
                                if(!StringUtil.isNullOrEmpty(deposit2)){
                                    ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                    infoPOB2.type = 10;
                                    infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                    infoPOB2.guarantorInd = chkOverDraft_D_B2.isChecked();
                                    financialInfoPOListB2.add(infoPOB2);
                                }
                        }else{
                            viewforeignCurrencyDeposit.setVisibility(View.GONE);
                        }

                    }else if(po.name.equalsIgnoreCase(getString(R.string.revolving_facilities))){
                        View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.revolving_facilities_layout);
                        if(po.included) {// included in application
                            viewToShow.setVisibility(View.VISIBLE);
                            String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextRevoFacilities_D_B1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 11;
                                infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                infoPOB1.guarantorInd = chkRevoFac_D_B1.isChecked();
                                financialInfoPOListB1.add(infoPOB1);
                            }

                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(getEditTextRevoFacilities_D_B2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 11;
                                infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.guarantorInd = chkRevoFac_D_B2.isChecked();
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        }else{
                            viewToShow.setVisibility(View.GONE);
                        }

                    }else if(po.name.equalsIgnoreCase(getString(R.string.personal_loan))){
                        View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.personal_loan_layout);
                        if(po.included) {// included in application
                            viewToShow.setVisibility(View.VISIBLE);
                            String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextPersonalLoan_B_D1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 12;
                                infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                infoPOB1.guarantorInd = chkPersonalLoan_D_B1.isChecked();
                                financialInfoPOListB1.add(infoPOB1);
                            }

                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(getEditTextPersonalLoan_B_D2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 12;
                                infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.guarantorInd = chkPersonalLoan_D_B2.isChecked();
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        }else{
                            viewToShow.setVisibility(View.GONE);
                        }
                    }else if(po.name.equalsIgnoreCase(getString(R.string.renovation_loan))){
                        View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.renovation_loan_layout);
                        if(po.included) {// included in application
                            viewToShow.setVisibility(View.VISIBLE);
                            String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextRenovationLoan_B_B1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 13;
                                infoPOB1.amount =StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                infoPOB1.guarantorInd = chkRenovationLoan_D_B1.isChecked();
                                financialInfoPOListB1.add(infoPOB1);
                            }
                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(getEditTextRenovationLoan_B_B2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 13;
                                infoPOB2.amount = StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.guarantorInd = chkRenovationLoan_D_B2.isChecked();
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        }else{
                            viewToShow.setVisibility(View.GONE);
                        }

                    }else if(po.name.equalsIgnoreCase(getString(R.string.education_loan))){
                        View viewToShow = viewGroupOtherEligibleDebt.findViewById(R.id.education_loan_layout);
                        if(po.included) {// included in application
                            viewToShow.setVisibility(View.VISIBLE);
                            String depositB1 = NumberTextWatcherForThousand.trimCommaOfString(editTextEducation_D_B1.getText().toString());
                            if(!StringUtil.isNullOrEmpty(depositB1)){
                                ApplicantFinancialInfoPO infoPOB1 = new ApplicantFinancialInfoPO();
                                infoPOB1.type = 14;
                                infoPOB1.amount = StringUtil.isNullOrEmpty(depositB1) ? 0:Double.parseDouble(depositB1);
                                infoPOB1.guarantorInd = chkEducation_D_B1.isChecked();
                                financialInfoPOListB1.add(infoPOB1);
                            }

                            String deposit2 = NumberTextWatcherForThousand.trimCommaOfString(editTextEducation_D_B2.getText().toString());
                            if(!StringUtil.isNullOrEmpty(deposit2)){
                                ApplicantFinancialInfoPO infoPOB2 = new ApplicantFinancialInfoPO();
                                infoPOB2.type = 14;
                                infoPOB2.amount =StringUtil.isNullOrEmpty(deposit2) ? 0:Double.parseDouble(deposit2);
                                infoPOB2.guarantorInd = chkEducation_D_B2.isChecked();
                                financialInfoPOListB2.add(infoPOB2);
                            }

                        }else{
                            viewToShow.setVisibility(View.GONE);
                        }

                    }
                }
            }
            System.out.println("application finalcial Size"+financialInfoPOListB1.size() +" "+financialInfoPOListB2.size());
            // Guarantees two borrower objects. A borrower 1 created here is always flagged as
            // main, and borrower 2 gets a fresh object when none was found.
            if(borrower1 == null){
                borrower1 = new ApplicantPO();
                borrower1.mainApplicantInd = true;
            }

            if(borrower2 == null){
                borrower2 = new ApplicantPO();
            }

            // Birthdays are copied as displayed. An empty birthday for borrower 2 is allowed here
            // and decides below whether borrower 2 stays in the list.
            borrower1.dob = borrowerOneBirthday.getText().toString();
            borrower1.financialInfo = financialInfoPOListB1;
            // Borrower 1 is flagged as main even when it was picked only as the first applicant,
            // so the next load finds it through the flag.
            borrower1.mainApplicantInd = true;

            borrower2.dob = borrowerTwoBirthday.getText().toString();
            borrower2.financialInfo = financialInfoPOListB2;


                    // The applicants list is built only when it is null or empty. Borrower 2 is
                    // added only with a birthday and at least one record. When the list already
                    // has entries, the borrower objects taken from it were updated in place above
                    // and nothing is added.
                    if(currentApplicationPO.applicants == null){
                        currentApplicationPO.applicants = new ArrayList<ApplicantPO>();
                        currentApplicationPO.applicants.add(borrower1);
                        if(!StringUtil.isNullOrEmpty(borrower2.dob) && borrower2.financialInfo.size() > 0){
                            currentApplicationPO.applicants.add(borrower2);
                        }
                    }

                    if(currentApplicationPO.applicants.size() == 0){
                        currentApplicationPO.applicants.add(borrower1);
                        if(!StringUtil.isNullOrEmpty(borrower2.dob) && borrower2.financialInfo.size() > 0){
                            currentApplicationPO.applicants.add(borrower2);
                        }
                    }

            // drop applicants left without a birthday; removal goes through the iterator
            Iterator<ApplicantPO> applicantIterator = currentApplicationPO.applicants.iterator();
            // Removing through the iterator avoids the ConcurrentModificationException that a
            // for-each removal would throw. An applicant is dropped when its own birthday is empty
            // and borrower 2 has no records: a borrower 2 with no birthday and no amounts is
            // removed, while any borrower 2 record keeps every applicant.
            while(applicantIterator.hasNext()){
                ApplicantPO po = applicantIterator.next();
                if(StringUtil.isNullOrEmpty(po.dob) && borrower2.financialInfo.size() <= 0 ){
                    applicantIterator.remove();
                }
            }
            System.out.println("currentApplicationPO.applicants "+currentApplicationPO.applicants.size());

            // The application type is set to 3 on every save.
            currentApplicationPO.applicationType = 3;
            // Consent and portfolio ids are linked only when at least one consent came in, and the
            // first consent is used.
            if(portfolioConsentsList != null && portfolioConsentsList.size() > 0){
                ClientPortfolioConsentPO contestPO = portfolioConsentsList.get(0);
                currentApplicationPO.clientPortfolioConsentId = contestPO.id;
                currentApplicationPO.clientPortfolioItemId = portfolioItemPO.id;
            }


            return currentApplicationPO;
        }


        /**
         * Wires both birthday views to onClick and builds their pickers. Each picker opens on the
         * date exactly 21 years before today and accepts dates from 65 years back up to 21 years
         * back.
         */
        private void setDateTimeField() {
            borrowerOneBirthday.setOnClickListener(this);
            borrowerTwoBirthday.setOnClickListener(this);
            // Subtracting years keeps the day and month. If today falls in year Y, the latest
            // selectable birthday is today's date in Y-21 and the earliest is today's date in
            // Y-65.
            Calendar maximumAgeCalendar = Calendar.getInstance();
            maximumAgeCalendar.set(Calendar.YEAR, maximumAgeCalendar.get(Calendar.YEAR) - 21);


            Calendar minimumAgeCalendar = Calendar.getInstance();
            minimumAgeCalendar.set(Calendar.YEAR, minimumAgeCalendar.get(Calendar.YEAR) - 65);

            datePickerB1 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    Calendar newDate = Calendar.getInstance();
                    // The picker's month is zero-based, which matches Calendar.set, and the time
                    // of day left from getInstance does not matter because only the date is
                    // formatted.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    borrowerOneBirthday.setText(dateFormatter.format(newDate.getTime()));

                }

            }, maximumAgeCalendar.get(Calendar.YEAR), maximumAgeCalendar.get(Calendar.MONTH),
                    maximumAgeCalendar.get(Calendar.DAY_OF_MONTH));


            // The limits are applied to the inner DatePicker, so the user cannot choose dates
            // outside the 21 to 65 year range at all.
            datePickerB1.getDatePicker().setMinDate(minimumAgeCalendar.getTimeInMillis());
            datePickerB1.getDatePicker().setMaxDate(maximumAgeCalendar.getTimeInMillis());



            // Replacing the negative button makes Cancel clear the birthday. For borrower 1 that
            // means checkRequiredFields blocks the next save until a date is chosen again.
            datePickerB1.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                borrowerOneBirthday.setText("");
                            }
                        }
                    });


            // Borrower 2's picker uses the same start date and callback pattern, but writes into
            // borrowerTwoBirthday.
            datePickerB2 = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, monthOfYear, dayOfMonth);
                    borrowerTwoBirthday.setText(dateFormatter.format(newDate.getTime()));

                }

            }, maximumAgeCalendar.get(Calendar.YEAR), maximumAgeCalendar.get(Calendar.MONTH),
                    maximumAgeCalendar.get(Calendar.DAY_OF_MONTH));




            datePickerB2.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                borrowerTwoBirthday.setText("");
                            }
                        }
                    });

            // Same age limits as borrower 1; setting them after the button has no effect on their
            // result.
            datePickerB2.getDatePicker().setMinDate(minimumAgeCalendar.getTimeInMillis());
            datePickerB2.getDatePicker().setMaxDate(maximumAgeCalendar.getTimeInMillis());
        }

        /**
         * Opens the picker that belongs to the tapped birthday view. When the view already shows a
         * date, the picker is first moved to that date so editing starts there.
         */
        @Override
        public void onClick(View view) {
            if (view == borrowerOneBirthday) {
                if (!StringUtil.isNullOrEmpty(borrowerOneBirthday.getText().toString())) {
                    Calendar cal = Calendar.getInstance();
                    try {
                        // The shown text is parsed with the same formatter that wrote it. If
                        // parsing fails, the stack trace is printed and the picker opens on
                        // whatever date it last held.
                        cal.setTime(dateFormatter.parse(borrowerOneBirthday.getText().toString().trim()));
                        datePickerB1.getDatePicker().updateDate(cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Shown in every case. With an empty birthday, the picker opens on its last date,
                // which is the 21-years-back default until something else is chosen.
                datePickerB1.show();
            } else if (view == borrowerTwoBirthday) {
                if (!StringUtil.isNullOrEmpty(borrowerTwoBirthday.getText().toString())) {
                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(dateFormatter.parse(borrowerTwoBirthday.getText().toString().trim()));
                        datePickerB2.getDatePicker().updateDate(cal.get(Calendar.YEAR),
                                cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                datePickerB2.show();
            }
        }

}

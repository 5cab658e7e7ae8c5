/*
 * Runs a loan-ratio calculator screen for one or two borrowers. Each currency and age field has a
 * text watcher that validates the typed text and writes the parsed value into a TDSRBorrower, so
 * b1 and b2 follow the inputs as they are typed. Pressing Calculate runs compute: it asks b1 for
 * the MSR and TDSR ratios (passing b2), shows per-borrower and household totals and, while the
 * summary section is open, checks ages and debts before colouring the TDSR and calling
 * computeSummary. initialStateVisilibity and reCalculateVisibility swap between the input form and
 * the result view. The property type comes from a picker activity started with request code 1 and
 * read back in onActivityResult into selectedPropertyType and b1.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;
import sg.eldaza.mobile.domain.Borrower;
import sg.eldaza.mobile.domain.TDSRBorrower;

/**
 * The activity is its own click and focus listener: onClick dispatches on the clicked view's id,
 * and onFocusChange reformats a field once focus leaves it. All wiring happens in setViews, which
 * must run before any of these handlers can fire.
 */
public class TotalDebtServiceRatioCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener, View.OnFocusChangeListener{

	private TextView textClick;
	private TextView textViewHeader;
	private TextView textViewPropertyText;
	private TableLayout tblHeaderMSRCalculator;
	private Button btnReCalculate;
	private LinearLayout linearLayoutCalculation;
	private LinearLayout linearLayoutSummary;
	private LinearLayout borrower2;
	/**
	 * Holds 1 while the summary details layout is shown and 0 while it is collapsed. It starts at
	 * 1 to match the expanded layout. compute runs the age and debt checks, the TDSR display and
	 * computeSummary only when this is 1, so a collapsed summary makes Calculate show only the
	 * totals and the MSR.
	 */
	private int summaryVisibility=1;

	/* Edit Text variables declaration*/
	private CurrencyEditText fixedMthlySalaryEditTextB1;
	/**
	 * Borrower 1 input fields. setViews gives each one a viewInputType tag, a viewLabelName tag,
	 * the focus listener, the currency symbol and its own text watcher that stores the parsed
	 * amount in borrowerList.get(0).
	 */
	private CurrencyEditText mthlyBonusCommisionEditTextB1;
	private CurrencyEditText mthlyIncomeFrmTradesEditTextB1;
	private CurrencyEditText dividendsEditTextB1;
	private CurrencyEditText interestEditTextB1;
	private CurrencyEditText rentFrmPropertyEditTextB1;
	private CurrencyEditText royaltyChargeEstateTrustIncomeEditTextB1;
	private CurrencyEditText gainsProfitsOfIncomeNatureEditTextB1;
	private CurrencyEditText carLoanMonthlyInstallmentEditTextB1;
	private CurrencyEditText personalLoanMonthlyInstallmentEditTextB1;
	private CurrencyEditText overdraftLoanMonthlyRepaymentEditTextB1;
	private CurrencyEditText creditcardLoanMonthlyRepaymentEditTextB1;
	private CurrencyEditText housingLoanInstallmentEditTextB1;


	/**
	 * Borrower 2 input fields, wired in the same way as the borrower 1 set but stored in
	 * borrowerList.get(1). They sit inside the borrower2 layout, which is only made visible by the
	 * Add Borrower 2 button.
	 */
	private CurrencyEditText fixedMthlySalaryEditTextB2;
	private CurrencyEditText mthlyBonusCommisionEditTextB2;
	private CurrencyEditText mthlyIncomeFrmTradesEditTextB2;
	private CurrencyEditText dividendsEditTextB2;
	private CurrencyEditText interestEditTextB2;
	private CurrencyEditText rentFrmPropertyEditTextB2;
	private CurrencyEditText royaltyChargeEstateTrustIncomeEditTextB2;
	private CurrencyEditText gainsProfitsOfIncomeNatureEditTextB2;
	private CurrencyEditText carLoanMonthlyInstallmentEditTextB2;
	private CurrencyEditText personalLoanMonthlyInstallmentEditTextB2;
	private CurrencyEditText overdraftLoanMonthlyRepaymentEditTextB2;
	private CurrencyEditText creditcardLoanMonthlyRepaymentEditTextB2;
	private CurrencyEditText housingLoanInstallmentEditTextB2;

	/**
	 * Summary and age fields. Only the two age fields have text watchers; the household, tenure,
	 * average age and maximum loan fields are written by compute and computeSummary, and
	 * mortgageLoanTenureEditText is also read back as the tenure the user wants.
	 */
	private EditText summaryHouseholdIncomeEditText;
	private EditText summaryHouseholdDebtEditText;
	private EditText MaxMortgageLoanTenureEditText;
	private EditText IncomeWeightedAverageAgeEditText;
	private EditText Borrower1AgeEditText;
	private EditText Borrower2AgeEditText;
	private EditText MaxPropertyLoanResidentialEditText;
	private EditText mortgageLoanTenureEditText;
	
	/**
	 * Per-borrower totals and the layouts that contain them. compute fills the texts and makes all
	 * four layouts visible; resetting a borrower hides only that borrower's two layouts.
	 */
	private TextView totalIndividualIncomeB1TextView;
	private TextView totalIndividualDebtB1TextView;
	private TextView totalIndividualIncomeB2TextView;
	private TextView totalIndividualDebtB2TextView;
	private LinearLayout totalIndividualIncomeLayoutB1;
	private LinearLayout totalIndividualDebtLayoutB1;
	private LinearLayout totalIndividualIncomeLayoutB2;
	private LinearLayout totalIndividualDebtLayoutB2;
	
	/**
	 * Every button below uses this activity as its click listener, except btnReCalculate, which
	 * gets its own listener that returns the screen to the input form.
	 */
	private Button calculateButton;
	private Button addBorrower2Button;
	private Button resetBorrower1Button;
	private Button resetBorrower2Button;
	private Button TDSRsummaryDisplayButton;
	private Button TDSRinfoButton;
	private TextView totalIncomeTextView;
	private TextView totalDebtServiceTextView;
	private TextView TDSRTextView;
	private TextView textViewMSR;
	private LinearLayout TDSRSummaryDetailsLayout;
	private LinearLayout borrower2ageLayout;

	private Button menuButton;
	private Button iconButton;

	/**
	 * Field groups used only by reset to clear a whole group in one loop. B1 and B2 each hold the
	 * thirteen currency inputs of one borrower; Summary holds six result and tenure fields and is
	 * cleared only when borrower 1 is reset.
	 */
	private Vector<EditText> editableEditTextVectorB1 = new Vector<EditText>();
	private Vector<EditText> editableEditTextVectorB2 = new Vector<EditText>();
	private Vector<EditText> editableEditTextVectorSummary = new Vector<EditText>();

	/**
	 * Either 1 or 2, changed only by the Add/Remove Borrower 2 button. compute and computeSummary
	 * read it to decide whether borrower 2's age check and tenure count; b2's income and debt are
	 * summed whatever its value.
	 */
	private int borrowerCount=1;
	/**
	 * Written by onClick just before calling reset with it, for the add, remove and reset buttons.
	 */
	private int borrowerId;

	/**
	 * Index 0 is b1 and index 1 is b2, both added at the start of setViews. The watchers store
	 * through these indexes, so they update the same objects that compute reads directly as b1 and
	 * b2.
	 */
	private List<Borrower> borrowerList = new ArrayList<Borrower>();
	private TDSRBorrower b1 = new TDSRBorrower();
	private TDSRBorrower b2 = new TDSRBorrower();
	/**
	 * Integer key of the chosen property type, parsed from the tdsr_propertyType_key array. It is
	 * set from the first key in setViews and from the picker result, handed to b1, and compared
	 * with 0 and 3 in compute to show the MSR as a dash.
	 */
	private int selectedPropertyType = 0;
	private String desireTenure = "30";
	/**
	 * Scrolled to the bottom when the summary is expanded and after computeSummary shows the
	 * results.
	 */
	ScrollView scrollViewMSR;


	/**
	 * setViews runs after super.onCreate because every findViewById in it needs the screen's
	 * layout already in place.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViews();

		Log.d(getClass().getName(), "onCreated " + getClass().getName());
	}

	/**
	 * Hands the base drawer class the layout resource of this calculator screen.
	 */
	@Override
	protected int getRootView() {
		return R.layout.calculator_total_debt_service_ratio;
	}


	/**
	 * Used for every validation, age and info message. Each call builds and shows a new dialog
	 * from UIUtil, so a watcher that fails on several keystrokes shows one dialog per keystroke.
	 */
	public void showAlertDialog(String title, String message) {
		AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);
		alertDialog.show();
	}

	/**
	 * Initialize views, set onClickListener
	 */
	void setViews() {
		// Keeps the soft keyboard hidden when the screen opens; it appears only once the user taps
		// into a field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Views switched by the two visibility modes: the header text, calculation layout and
		// Calculate/Add buttons belong to input mode, the header table, Recalculate button and
		// summary layout to result mode.
		textViewHeader = (TextView) findViewById(R.id.textViewHeaderDescription);
		tblHeaderMSRCalculator = (TableLayout) findViewById(R.id.TableHeaderMRSCalculator);
		btnReCalculate = (Button) findViewById(R.id.btnRecalculate);
		linearLayoutCalculation = (LinearLayout) findViewById(R.id.linearCalculation);
		linearLayoutSummary = (LinearLayout) findViewById(R.id.TDSRsummary);
		borrower2 = (LinearLayout) findViewById(R.id.Borrower2);

		// The order of these two adds fixes the indexes the watchers use: 0 must be b1 and 1 must
		// be b2.
		borrowerList.add(b1);
		borrowerList.add(b2);
		scrollViewMSR = (ScrollView) findViewById(R.id.scrollviewMSR);

		/* Borrower 1 edit Text */
		fixedMthlySalaryEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB1);
		// Every lookup has to come before the tag, listener and watcher calls below, which all use
		// these fields.
		mthlyBonusCommisionEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB1);
		mthlyIncomeFrmTradesEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB1);
		dividendsEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB1);
		interestEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB1);
		rentFrmPropertyEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB1);
		royaltyChargeEstateTrustIncomeEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB1);
		gainsProfitsOfIncomeNatureEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB1);
		carLoanMonthlyInstallmentEditTextB1 = (CurrencyEditText) findViewById(R.id.CurrencyEditTextCarLoanMonthlyInstallmentB1);
		personalLoanMonthlyInstallmentEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextPersonalLoanMonthlyInstallmentB1);
		overdraftLoanMonthlyRepaymentEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextOverdraftLoanMonthlyRepaymentB1);
		creditcardLoanMonthlyRepaymentEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextCreditCardLoanMonthlyRepaymentB1);
		housingLoanInstallmentEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB1);
		// Shows the display text of the chosen property type; set at the end of setViews and again
		// by onActivityResult.
		textViewPropertyText=(TextView) findViewById(R.id.propertyEditText);
		/* Borrower 1 edit Text set input type */
		fixedMthlySalaryEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		// The viewInputType tag picks the parsing rule in validate and onFocusChange; every
		// currency field of both borrowers uses priceStr.
		mthlyBonusCommisionEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		dividendsEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		interestEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		rentFrmPropertyEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		carLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		personalLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		overdraftLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		creditcardLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		housingLoanInstallmentEditTextB1.setTag(R.integer.viewInputType,R.integer.priceStr);
		/* Borrower 1 edit Text set display name */
		fixedMthlySalaryEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_fixedMonthlySalary));
		// The viewLabelName tag is the field name that validate writes into its error line, so
		// each message names the field that failed.
		mthlyBonusCommisionEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyBonusCommission));
		mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyIncomefromOtherTrades));
		dividendsEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
		interestEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
		rentFrmPropertyEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentFromProperty));
		royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_royaltyChargeEstateTrustIncome));
		gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_gainsOrProfitOfIncomeNature));
		carLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_carLoanMonthlyInstallment));
		personalLoanMonthlyInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_personalLoanMonthlyInstallment));
		overdraftLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_overdraftLoanMonthlyRepayment));
		creditcardLoanMonthlyRepaymentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_creditCardLoanMonthlyRepayment));
		housingLoanInstallmentEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_existingHousingLoadMonthlyInstallment));

		// Collects the borrower 1 inputs for reset, which empties each one; the order of the
		// vector has no other effect.
		editableEditTextVectorB1.add(fixedMthlySalaryEditTextB1);
		editableEditTextVectorB1.add(mthlyBonusCommisionEditTextB1);
		editableEditTextVectorB1.add(mthlyIncomeFrmTradesEditTextB1);
		editableEditTextVectorB1.add(dividendsEditTextB1);
		editableEditTextVectorB1.add(interestEditTextB1);
		editableEditTextVectorB1.add(rentFrmPropertyEditTextB1);
		editableEditTextVectorB1.add(royaltyChargeEstateTrustIncomeEditTextB1);
		editableEditTextVectorB1.add(gainsProfitsOfIncomeNatureEditTextB1);
		editableEditTextVectorB1.add(carLoanMonthlyInstallmentEditTextB1);
		editableEditTextVectorB1.add(personalLoanMonthlyInstallmentEditTextB1);
		editableEditTextVectorB1.add(overdraftLoanMonthlyRepaymentEditTextB1);
		editableEditTextVectorB1.add(creditcardLoanMonthlyRepaymentEditTextB1);
		editableEditTextVectorB1.add(housingLoanInstallmentEditTextB1);

		/* Borrower 1 edit Text set on focus change */
		fixedMthlySalaryEditTextB1.setOnFocusChangeListener(this);
		// The shared focus listener reformats a field's text as currency when the user leaves it.
		mthlyBonusCommisionEditTextB1.setOnFocusChangeListener(this);
		mthlyIncomeFrmTradesEditTextB1.setOnFocusChangeListener(this);
		dividendsEditTextB1.setOnFocusChangeListener(this);
		interestEditTextB1.setOnFocusChangeListener(this);
		rentFrmPropertyEditTextB1.setOnFocusChangeListener(this);
		royaltyChargeEstateTrustIncomeEditTextB1.setOnFocusChangeListener(this);
		gainsProfitsOfIncomeNatureEditTextB1.setOnFocusChangeListener(this);
		carLoanMonthlyInstallmentEditTextB1.setOnFocusChangeListener(this);
		personalLoanMonthlyInstallmentEditTextB1.setOnFocusChangeListener(this);
		overdraftLoanMonthlyRepaymentEditTextB1.setOnFocusChangeListener(this);
		creditcardLoanMonthlyRepaymentEditTextB1.setOnFocusChangeListener(this);
		housingLoanInstallmentEditTextB1.setOnFocusChangeListener(this);

		/* Borrower 1 edit Text show currency symbol, currently set to true to all*/
		fixedMthlySalaryEditTextB1.setShowCurrencySymbol(true);
		// Enables the currency symbol on each borrower 1 field of the custom CurrencyEditText.
		mthlyBonusCommisionEditTextB1.setShowCurrencySymbol(true);
		mthlyIncomeFrmTradesEditTextB1.setShowCurrencySymbol(true);
		dividendsEditTextB1.setShowCurrencySymbol(true);
		interestEditTextB1.setShowCurrencySymbol(true);
		rentFrmPropertyEditTextB1.setShowCurrencySymbol(true);
		royaltyChargeEstateTrustIncomeEditTextB1.setShowCurrencySymbol(true);
		gainsProfitsOfIncomeNatureEditTextB1.setShowCurrencySymbol(true);
		carLoanMonthlyInstallmentEditTextB1.setShowCurrencySymbol(true);
		personalLoanMonthlyInstallmentEditTextB1.setShowCurrencySymbol(true);
		overdraftLoanMonthlyRepaymentEditTextB1.setShowCurrencySymbol(true);
		creditcardLoanMonthlyRepaymentEditTextB1.setShowCurrencySymbol(true);
		housingLoanInstallmentEditTextB1.setShowCurrencySymbol(true);


		/*Borrower 1 on text change handler*/
		fixedMthlySalaryEditTextB1.addTextChangedListener(new TextWatcher(){

			// afterTextChanged and beforeTextChanged do nothing here; all work is in
			// onTextChanged, which sees the text after each edit.
			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Runs on every edit in two phases. First validate checks the text by the field's
			// tags; on an error it stores 0 as the fixed salary and shows the message. Otherwise
			// the text is parsed and stored. Each keystroke repeats this, so typing 4, 45, 450,
			// 4500 updates the stored salary four times and the last value wins.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The type and label are read from the field's tags on each call, so a change of
				// tag in setViews changes the rule without touching this handler.
				try{
					String value = fixedMthlySalaryEditTextB1.getText().toString();
					int inputType = (Integer)fixedMthlySalaryEditTextB1.getTag(R.integer.viewInputType);
					String labelName = fixedMthlySalaryEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					// A non-empty message means the text did not parse; the amount is set to 0 so
					// compute does not use a value from an earlier, valid text.
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setFixedMthlySalary(0.00);
						if(value.equals("$")){
							fixedMthlySalaryEditTextB1.getHint();
						}
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					// Reaching this catch skips the second phase, so the borrower keeps whatever
					// amount it had before this edit.
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				// Second phase: empty text stores 0, so clearing a field, as reset does, zeroes
				// the matching amount.
				try{
					String value = fixedMthlySalaryEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						// The text goes through CommonUtil's price conversion before
						// Double.parseDouble; if the converted text still does not parse, the
						// catch stores 0.
						double income  = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setFixedMthlySalary(income);
					}else{
						borrowerList.get(0).setFixedMthlySalary(0.00);

					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setFixedMthlySalary(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		mthlyBonusCommisionEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Same two-phase handling as the fixed salary watcher, for borrower 1's monthly bonus
			// or commission; an error, empty text or failed parse stores 0.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = mthlyBonusCommisionEditTextB1.getText().toString();
					int inputType = (Integer)mthlyBonusCommisionEditTextB1.getTag(R.integer.viewInputType);
					String labelName = mthlyBonusCommisionEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setMthlyBonusCommision(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = mthlyBonusCommisionEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double mthlyBonusCommision = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setMthlyBonusCommision(mthlyBonusCommision);
					}else{
						borrowerList.get(0).setMthlyBonusCommision(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setMthlyBonusCommision(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		mthlyIncomeFrmTradesEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's monthly income from other trades, validated and then stored on every
			// change of text.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = mthlyIncomeFrmTradesEditTextB1.getText().toString();
					int inputType = (Integer)mthlyIncomeFrmTradesEditTextB1.getTag(R.integer.viewInputType);
					String labelName = mthlyIncomeFrmTradesEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setMthlyIncomeFrmTrades(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = mthlyIncomeFrmTradesEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double mthlyIncomeFrmTrades = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setMthlyIncomeFrmTrades(mthlyIncomeFrmTrades);
					}else{
						borrowerList.get(0).setMthlyIncomeFrmTrades(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setMthlyIncomeFrmTrades(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		dividendsEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's dividends; an invalid entry zeroes the amount and shows the label in
			// the error dialog.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = dividendsEditTextB1.getText().toString();
					int inputType = (Integer)dividendsEditTextB1.getTag(R.integer.viewInputType);
					String labelName = dividendsEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setDividends(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = dividendsEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double dividends = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setDividends(dividends);
					}else{
						borrowerList.get(0).setDividends(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setDividends(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		interestEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's interest income, stored through borrowerList.get(0) like the other
			// income fields.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = interestEditTextB1.getText().toString();
					int inputType = (Integer)interestEditTextB1.getTag(R.integer.viewInputType);
					String labelName = interestEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setInterest(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = interestEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double interest = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setInterest(interest);
					}else{
						borrowerList.get(0).setInterest(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setInterest(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		rentFrmPropertyEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's rental income from property, with the same validate-then-parse steps.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = rentFrmPropertyEditTextB1.getText().toString();
					int inputType = (Integer)rentFrmPropertyEditTextB1.getTag(R.integer.viewInputType);
					String labelName = rentFrmPropertyEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setRentFrmProperty(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = rentFrmPropertyEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double rentFrmProperty = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setRentFrmProperty(rentFrmProperty);
					}else{
						borrowerList.get(0).setRentFrmProperty(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setRentFrmProperty(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		royaltyChargeEstateTrustIncomeEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's royalty, charge, estate or trust income; empty text stores 0.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = royaltyChargeEstateTrustIncomeEditTextB1.getText().toString();
					int inputType = (Integer)royaltyChargeEstateTrustIncomeEditTextB1.getTag(R.integer.viewInputType);
					String labelName = royaltyChargeEstateTrustIncomeEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = royaltyChargeEstateTrustIncomeEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double royaltyChargeEstateTrustIncome = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(royaltyChargeEstateTrustIncome);
					}else{
						borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		gainsProfitsOfIncomeNatureEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's gains or profits of an income nature, the last of the income fields.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = gainsProfitsOfIncomeNatureEditTextB1.getText().toString();
					int inputType = (Integer)gainsProfitsOfIncomeNatureEditTextB1.getTag(R.integer.viewInputType);
					String labelName = gainsProfitsOfIncomeNatureEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setGainsProfitsOfIncomeNature(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = gainsProfitsOfIncomeNatureEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double gainsProfitsOfIncomeNature = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setGainsProfitsOfIncomeNature(gainsProfitsOfIncomeNature);
					}else{
						borrowerList.get(0).setGainsProfitsOfIncomeNature(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setGainsProfitsOfIncomeNature(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		housingLoanInstallmentEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's existing housing loan installment, one of the debt fields that compute
			// reads through b1's debt methods.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = housingLoanInstallmentEditTextB1.getText().toString();
					int inputType = (Integer)housingLoanInstallmentEditTextB1.getTag(R.integer.viewInputType);
					String labelName = housingLoanInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setHousingLoanInstallment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = housingLoanInstallmentEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double housingLoanInstallment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setHousingLoanInstallment(housingLoanInstallment);
						b1.setHousingLoanInstallment(housingLoanInstallment);
					}else{
						borrowerList.get(0).setHousingLoanInstallment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setHousingLoanInstallment(0.00);
				}

			}

		});

		/*Borrower 1 on text change handler*/
		carLoanMonthlyInstallmentEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// This watcher does its work in afterTextChanged instead of onTextChanged; both read
			// the field's whole current text through getText, so the value stored for borrower 1's
			// car loan installment is the same.
			@Override
			public void afterTextChanged(Editable s) {
				try{
					String value = carLoanMonthlyInstallmentEditTextB1.getText().toString();
					int inputType = (Integer)carLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewInputType);
					String labelName = carLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setCarLoanMonthlyInstallment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = carLoanMonthlyInstallmentEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double carLoanMonthlyInstallment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setCarLoanMonthlyInstallment(carLoanMonthlyInstallment);
					}else{
						borrowerList.get(0).setCarLoanMonthlyInstallment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setCarLoanMonthlyInstallment(0.00);
				}
			}
		});

		/*Borrower 1 on text change handler*/
		personalLoanMonthlyInstallmentEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's personal loan installment, validated and stored on each edit.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = personalLoanMonthlyInstallmentEditTextB1.getText().toString();
					int inputType = (Integer)personalLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewInputType);
					String labelName = personalLoanMonthlyInstallmentEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setPersonalLoanMonthlyInstallment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = personalLoanMonthlyInstallmentEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double personalLoanMonthlyInstallment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setPersonalLoanMonthlyInstallment(personalLoanMonthlyInstallment);
					}else{
						borrowerList.get(0).setPersonalLoanMonthlyInstallment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setPersonalLoanMonthlyInstallment(0.00);
				}

			}
		});


		/*Borrower 1 on text change handler*/
		overdraftLoanMonthlyRepaymentEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's overdraft repayment; a parse failure in the second phase stores 0.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = overdraftLoanMonthlyRepaymentEditTextB1.getText().toString();
					int inputType = (Integer)overdraftLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewInputType);
					String labelName = overdraftLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setOverdraftLoanMonthlyRepayment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = overdraftLoanMonthlyRepaymentEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double overdraftLoanMonthlyRepayment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setOverdraftLoanMonthlyRepayment(overdraftLoanMonthlyRepayment);
					}else{
						borrowerList.get(0).setOverdraftLoanMonthlyRepayment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setOverdraftLoanMonthlyRepayment(0.00);
				}

			}
		});

		/*Borrower 1 on text change handler*/
		creditcardLoanMonthlyRepaymentEditTextB1.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 1's credit card repayment, the last borrower 1 watcher.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = creditcardLoanMonthlyRepaymentEditTextB1.getText().toString();
					int inputType = (Integer)creditcardLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewInputType);
					String labelName = creditcardLoanMonthlyRepaymentEditTextB1.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setCreditcardLoanMonthlyRepayment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = creditcardLoanMonthlyRepaymentEditTextB1.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double creditcardLoanMonthlyRepayment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setCreditcardLoanMonthlyRepayment(creditcardLoanMonthlyRepayment);
					}else{
						borrowerList.get(0).setCreditcardLoanMonthlyRepayment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(0).setCreditcardLoanMonthlyRepayment(0.00);
				}

			}
		});

		/* Borrower 2 edit Text */
		fixedMthlySalaryEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB2);
		// Borrower 2's fields are looked up, tagged and wired even while the borrower 2 layout is
		// hidden, so they are ready when Add Borrower 2 shows it.
		mthlyBonusCommisionEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB2);
		mthlyIncomeFrmTradesEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB2);
		dividendsEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB2);
		interestEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB2);
		rentFrmPropertyEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB2);
		royaltyChargeEstateTrustIncomeEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB2);
		gainsProfitsOfIncomeNatureEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB2);
		carLoanMonthlyInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextCarLoanMonthlyInstallmentB2);
		personalLoanMonthlyInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextPersonalLoanMonthlyInstallmentB2);
		overdraftLoanMonthlyRepaymentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextOverdraftLoanMonthlyRepaymentB2);
		creditcardLoanMonthlyRepaymentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextCreditCardLoanMonthlyRepaymentB2);
		housingLoanInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB2);

		/* Borrower 2 edit Text set input type */
		fixedMthlySalaryEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		// Same priceStr rule as the borrower 1 fields, so validate and onFocusChange treat both
		// borrowers alike.
		mthlyBonusCommisionEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		dividendsEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		interestEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		rentFrmPropertyEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		carLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		personalLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		overdraftLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		creditcardLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		housingLoanInstallmentEditTextB2.setTag(R.integer.viewInputType,R.integer.priceStr);
		/* Borrower 2 edit Text set display name */
		fixedMthlySalaryEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_fixedMonthlySalary));
		// Borrower 2 fields share the borrower 1 label strings, so an error message does not say
		// which borrower the field belongs to.
		mthlyBonusCommisionEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyBonusCommission));
		mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_monthlyIncomefromOtherTrades));
		dividendsEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
		interestEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
		rentFrmPropertyEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentFromProperty));
		royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_royaltyChargeEstateTrustIncome));
		gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_gainsOrProfitOfIncomeNature));
		carLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_carLoanMonthlyInstallment));
		personalLoanMonthlyInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_personalLoanMonthlyInstallment));
		overdraftLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_overdraftLoanMonthlyRepayment));
		creditcardLoanMonthlyRepaymentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_creditCardLoanMonthlyRepayment));
		housingLoanInstallmentEditTextB2.setTag(R.integer.viewLabelName, getString(R.string.calculator_existingHousingLoadMonthlyInstallment));
		// Collects the borrower 2 inputs for reset(2), which runs when borrower 2 is reset or
		// removed.
		editableEditTextVectorB2.add(fixedMthlySalaryEditTextB2);
		editableEditTextVectorB2.add(mthlyBonusCommisionEditTextB2);
		editableEditTextVectorB2.add(mthlyIncomeFrmTradesEditTextB2);
		editableEditTextVectorB2.add(dividendsEditTextB2);
		editableEditTextVectorB2.add(interestEditTextB2);
		editableEditTextVectorB2.add(rentFrmPropertyEditTextB2);
		editableEditTextVectorB2.add(royaltyChargeEstateTrustIncomeEditTextB2);
		editableEditTextVectorB2.add(gainsProfitsOfIncomeNatureEditTextB2);
		editableEditTextVectorB2.add(carLoanMonthlyInstallmentEditTextB2);
		editableEditTextVectorB2.add(personalLoanMonthlyInstallmentEditTextB2);
		editableEditTextVectorB2.add(overdraftLoanMonthlyRepaymentEditTextB2);
		editableEditTextVectorB2.add(creditcardLoanMonthlyRepaymentEditTextB2);
		editableEditTextVectorB2.add(housingLoanInstallmentEditTextB2);
		/* Borrower 2 edit Text set on focus change */
		fixedMthlySalaryEditTextB2.setOnFocusChangeListener(this);
		// Borrower 2 fields use the same focus listener, which formats their text as currency on
		// leaving.
		mthlyBonusCommisionEditTextB2.setOnFocusChangeListener(this);
		mthlyIncomeFrmTradesEditTextB2.setOnFocusChangeListener(this);
		dividendsEditTextB2.setOnFocusChangeListener(this);
		interestEditTextB2.setOnFocusChangeListener(this);
		rentFrmPropertyEditTextB2.setOnFocusChangeListener(this);
		royaltyChargeEstateTrustIncomeEditTextB2.setOnFocusChangeListener(this);
		gainsProfitsOfIncomeNatureEditTextB2.setOnFocusChangeListener(this);
		carLoanMonthlyInstallmentEditTextB2.setOnFocusChangeListener(this);
		personalLoanMonthlyInstallmentEditTextB2.setOnFocusChangeListener(this);
		overdraftLoanMonthlyRepaymentEditTextB2.setOnFocusChangeListener(this);
		creditcardLoanMonthlyRepaymentEditTextB2.setOnFocusChangeListener(this);
		housingLoanInstallmentEditTextB2.setOnFocusChangeListener(this);
		/* Borrower 2 edit Text show currency symbol */
		fixedMthlySalaryEditTextB2.setShowCurrencySymbol(true);
		// Enables the currency symbol on each borrower 2 field, matching borrower 1.
		mthlyBonusCommisionEditTextB2.setShowCurrencySymbol(true);
		mthlyIncomeFrmTradesEditTextB2.setShowCurrencySymbol(true);
		dividendsEditTextB2.setShowCurrencySymbol(true);
		interestEditTextB2.setShowCurrencySymbol(true);
		rentFrmPropertyEditTextB2.setShowCurrencySymbol(true);
		royaltyChargeEstateTrustIncomeEditTextB2.setShowCurrencySymbol(true);
		gainsProfitsOfIncomeNatureEditTextB2.setShowCurrencySymbol(true);
		carLoanMonthlyInstallmentEditTextB2.setShowCurrencySymbol(true);
		personalLoanMonthlyInstallmentEditTextB2.setShowCurrencySymbol(true);
		overdraftLoanMonthlyRepaymentEditTextB2.setShowCurrencySymbol(true);
		creditcardLoanMonthlyRepaymentEditTextB2.setShowCurrencySymbol(true);
		housingLoanInstallmentEditTextB2.setShowCurrencySymbol(true);
		/*Borrower 2 on text change handler*/
		fixedMthlySalaryEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Mirror of the borrower 1 fixed salary watcher, storing into borrowerList.get(1),
			// which is b2; an error or empty text stores 0.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = fixedMthlySalaryEditTextB2.getText().toString();
					int inputType = (Integer)fixedMthlySalaryEditTextB2.getTag(R.integer.viewInputType);
					String labelName = fixedMthlySalaryEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setFixedMthlySalary(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = fixedMthlySalaryEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double income  = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setFixedMthlySalary(income);
					}else{
						borrowerList.get(1).setFixedMthlySalary(0.00);

					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setFixedMthlySalary(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		mthlyBonusCommisionEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's monthly bonus or commission, with the same two phases.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = mthlyBonusCommisionEditTextB2.getText().toString();
					int inputType = (Integer)mthlyBonusCommisionEditTextB2.getTag(R.integer.viewInputType);
					String labelName = mthlyBonusCommisionEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setMthlyBonusCommision(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = mthlyBonusCommisionEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double mthlyBonusCommision = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setMthlyBonusCommision(mthlyBonusCommision);
					}else{
						borrowerList.get(1).setMthlyBonusCommision(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setMthlyBonusCommision(0.00);
				}

			}

		});


		/*Borrower 2 on text change handler*/
		mthlyIncomeFrmTradesEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's monthly income from other trades; a failed parse stores 0 rather than
			// keeping the old value.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = mthlyIncomeFrmTradesEditTextB2.getText().toString();
					int inputType = (Integer)mthlyIncomeFrmTradesEditTextB2.getTag(R.integer.viewInputType);
					String labelName = mthlyIncomeFrmTradesEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setMthlyIncomeFrmTrades(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = mthlyIncomeFrmTradesEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double mthlyIncomeFrmTrades = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setMthlyIncomeFrmTrades(mthlyIncomeFrmTrades);
					}else{
						borrowerList.get(1).setMthlyIncomeFrmTrades(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setMthlyIncomeFrmTrades(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		dividendsEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's dividends, stored on each edit.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = dividendsEditTextB2.getText().toString();
					int inputType = (Integer)dividendsEditTextB2.getTag(R.integer.viewInputType);
					String labelName = dividendsEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setDividends(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = dividendsEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double dividends = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setDividends(dividends);
					}else{
						borrowerList.get(1).setDividends(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setDividends(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		interestEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's interest income, through index 1 of borrowerList.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = interestEditTextB2.getText().toString();
					int inputType = (Integer)interestEditTextB2.getTag(R.integer.viewInputType);
					String labelName = interestEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setInterest(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = interestEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double interest = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setInterest(interest);
					}else{
						borrowerList.get(1).setInterest(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setInterest(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		rentFrmPropertyEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's rental income from property.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = rentFrmPropertyEditTextB2.getText().toString();
					int inputType = (Integer)rentFrmPropertyEditTextB2.getTag(R.integer.viewInputType);
					String labelName = rentFrmPropertyEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setRentFrmProperty(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = rentFrmPropertyEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double rentFrmProperty = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setRentFrmProperty(rentFrmProperty);
					}else{
						borrowerList.get(1).setRentFrmProperty(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setRentFrmProperty(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		royaltyChargeEstateTrustIncomeEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's royalty, charge, estate or trust income.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = royaltyChargeEstateTrustIncomeEditTextB2.getText().toString();
					int inputType = (Integer)royaltyChargeEstateTrustIncomeEditTextB2.getTag(R.integer.viewInputType);
					String labelName = royaltyChargeEstateTrustIncomeEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = royaltyChargeEstateTrustIncomeEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double royaltyChargeEstateTrustIncome = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(royaltyChargeEstateTrustIncome);
					}else{
						borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		gainsProfitsOfIncomeNatureEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's gains or profits of an income nature.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = gainsProfitsOfIncomeNatureEditTextB2.getText().toString();
					int inputType = (Integer)gainsProfitsOfIncomeNatureEditTextB2.getTag(R.integer.viewInputType);
					String labelName = gainsProfitsOfIncomeNatureEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setGainsProfitsOfIncomeNature(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = gainsProfitsOfIncomeNatureEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double gainsProfitsOfIncomeNature = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setGainsProfitsOfIncomeNature(gainsProfitsOfIncomeNature);
					}else{
						borrowerList.get(1).setGainsProfitsOfIncomeNature(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setGainsProfitsOfIncomeNature(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		housingLoanInstallmentEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's existing housing loan installment.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = housingLoanInstallmentEditTextB2.getText().toString();
					int inputType = (Integer)housingLoanInstallmentEditTextB2.getTag(R.integer.viewInputType);
					String labelName = housingLoanInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setHousingLoanInstallment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = housingLoanInstallmentEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double housingLoanInstallment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setHousingLoanInstallment(housingLoanInstallment);
					}else{
						borrowerList.get(1).setHousingLoanInstallment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setHousingLoanInstallment(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		carLoanMonthlyInstallmentEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's car loan installment; unlike borrower 1's car loan field, this one
			// works in onTextChanged like all the others.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = carLoanMonthlyInstallmentEditTextB2.getText().toString();
					int inputType = (Integer)carLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewInputType);
					String labelName = carLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setCarLoanMonthlyInstallment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = carLoanMonthlyInstallmentEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double carLoanMonthlyInstallment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setCarLoanMonthlyInstallment(carLoanMonthlyInstallment);
					}else{
						borrowerList.get(1).setCarLoanMonthlyInstallment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setCarLoanMonthlyInstallment(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		personalLoanMonthlyInstallmentEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's personal loan installment.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = personalLoanMonthlyInstallmentEditTextB2.getText().toString();
					int inputType = (Integer)personalLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewInputType);
					String labelName = personalLoanMonthlyInstallmentEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setPersonalLoanMonthlyInstallment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = personalLoanMonthlyInstallmentEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double personalLoanMonthlyInstallment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setPersonalLoanMonthlyInstallment(personalLoanMonthlyInstallment);
					}else{
						borrowerList.get(1).setPersonalLoanMonthlyInstallment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setPersonalLoanMonthlyInstallment(0.00);
				}

			}

		});


		/*Borrower 2 on text change handler*/
		overdraftLoanMonthlyRepaymentEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's overdraft repayment.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = overdraftLoanMonthlyRepaymentEditTextB2.getText().toString();
					int inputType = (Integer)overdraftLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewInputType);
					String labelName = overdraftLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setOverdraftLoanMonthlyRepayment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = overdraftLoanMonthlyRepaymentEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double overdraftLoanMonthlyRepayment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setOverdraftLoanMonthlyRepayment(overdraftLoanMonthlyRepayment);
					}else{
						borrowerList.get(1).setOverdraftLoanMonthlyRepayment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setOverdraftLoanMonthlyRepayment(0.00);
				}

			}

		});

		/*Borrower 2 on text change handler*/
		creditcardLoanMonthlyRepaymentEditTextB2.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			// Borrower 2's credit card repayment, the last borrower 2 watcher.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				try{
					String value = creditcardLoanMonthlyRepaymentEditTextB2.getText().toString();
					int inputType = (Integer)creditcardLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewInputType);
					String labelName = creditcardLoanMonthlyRepaymentEditTextB2.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setCreditcardLoanMonthlyRepayment(0.00);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = creditcardLoanMonthlyRepaymentEditTextB2.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						double creditcardLoanMonthlyRepayment = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setCreditcardLoanMonthlyRepayment(creditcardLoanMonthlyRepayment);
					}else{
						borrowerList.get(1).setCreditcardLoanMonthlyRepayment(0.00);
					}
				}catch(NumberFormatException e){
					borrowerList.get(1).setCreditcardLoanMonthlyRepayment(0.00);
				}

			}

		});

		/* Summary EditText linking*/
		TDSRSummaryDetailsLayout = (LinearLayout) findViewById(R.id.TDSRSummaryDetails);
		// Row holding borrower 2's age, shown and hidden with the borrower 2 inputs by the
		// Add/Remove button.
		borrower2ageLayout = (LinearLayout) findViewById(R.id.Layoutborrower2age);

		Borrower1AgeEditText = (EditText) findViewById(R.id.EditTextBorrower1Age);
		Borrower2AgeEditText = (EditText) findViewById(R.id.EditTextBorrower2Age);
		IncomeWeightedAverageAgeEditText = (EditText) findViewById(R.id.EditTextIncomeWeightedAverageAge);
		MaxMortgageLoanTenureEditText = (EditText) findViewById(R.id.EditTextMaxMortgageLoanTenure);
		MaxPropertyLoanResidentialEditText = (EditText) findViewById(R.id.EditTextMaxPropertyLoanResidential);

		// The household income and debt fields receive the formatted totals from compute.
		summaryHouseholdIncomeEditText=(EditText) findViewById(R.id.summary_householde_income);
		summaryHouseholdDebtEditText=(EditText) findViewById(R.id.summary_householde_debt);
		mortgageLoanTenureEditText=(EditText) findViewById(R.id.mortgageLoanTenureEditText);


		// The six fields cleared together when borrower 1 is reset; the two age fields are not in
		// this list and reset clears them separately.
		editableEditTextVectorSummary.add(IncomeWeightedAverageAgeEditText);		
		editableEditTextVectorSummary.add(MaxMortgageLoanTenureEditText);		
		editableEditTextVectorSummary.add(MaxPropertyLoanResidentialEditText);
		editableEditTextVectorSummary.add(summaryHouseholdDebtEditText);
		editableEditTextVectorSummary.add(summaryHouseholdIncomeEditText);
		editableEditTextVectorSummary.add(mortgageLoanTenureEditText);
		/*set input type*/
		Borrower1AgeEditText.setTag(R.integer.viewInputType, R.integer.intStr);
		// The age fields use intStr, so validate checks their raw text with Integer.parseInt,
		// while the three derived summary fields are tagged decimalStr.
		Borrower2AgeEditText.setTag(R.integer.viewInputType, R.integer.intStr);
		IncomeWeightedAverageAgeEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		MaxMortgageLoanTenureEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		MaxPropertyLoanResidentialEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		/*set display name*/
		Borrower1AgeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_borrower1Age));
		Borrower2AgeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_borrower2Age));
		IncomeWeightedAverageAgeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_incomeWeightedAverageAge));
		MaxMortgageLoanTenureEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_maxMortgageLoanTenure));
		MaxPropertyLoanResidentialEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_maxPropertyLoanResidential));
		/*set on focus change*/
		Borrower1AgeEditText.setOnFocusChangeListener(this);
		Borrower2AgeEditText.setOnFocusChangeListener(this);
		// Borrower 2's age stays disabled until Add Borrower 2 enables it, and is disabled again
		// when borrower 2 is removed.
		Borrower2AgeEditText.setEnabled(false);
		/*set text listener*/
		Borrower1AgeEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			// Borrower 1's age uses the intStr rule, so text such as 30.5 fails Integer.parseInt
			// in validate, zeroes the age and shows the error; a zero age then fails the 21 to 65
			// check in compute.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				try{
					String value = Borrower1AgeEditText.getText().toString();
					int inputType = (Integer)Borrower1AgeEditText.getTag(R.integer.viewInputType);
					String labelName = Borrower1AgeEditText.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(0).setAge(0);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = Borrower1AgeEditText.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						// The age text passes through CommonUtil's price conversion before
						// Integer.parseInt; a failure here is caught silently and leaves the
						// previous age stored.
						int	Borrower2AgeInt = Integer.parseInt(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(0).setAge(Borrower2AgeInt);
					}else{
						borrowerList.get(0).setAge(0);
					}
				}catch(NumberFormatException e){
				}
			}

		});

		/*Borrower 2 age on text change handler*/
		Borrower2AgeEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

			}

			// Borrower 2's age, handled like borrower 1's but stored in borrowerList.get(1); it
			// only receives text once the field is enabled.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {

				try{
					String value = Borrower2AgeEditText.getText().toString();
					int inputType = (Integer)Borrower2AgeEditText.getTag(R.integer.viewInputType);
					String labelName = Borrower2AgeEditText.getTag(R.integer.viewLabelName).toString();
					String errMsg = validate(value, inputType, labelName);
					if (!StringUtil.isNullOrEmpty(errMsg)){
						borrowerList.get(1).setAge(0);
						showAlertDialog("Error Encountered",errMsg);
						return;
					}
				}catch(NumberFormatException e){
					Log.e("BACKGROUND_PROC", e.getMessage());
					return;
				}

				try{
					String value = Borrower2AgeEditText.getText().toString();
					if(!StringUtil.isNullOrEmpty(value)){
						// As with borrower 1, a parse failure here keeps the earlier age because
						// the catch does nothing.
						int	Borrower2AgeInt = Integer.parseInt(CommonUtil.convertPriceStringToIntegerString(value));
						borrowerList.get(1).setAge(Borrower2AgeInt);
					}else{
						borrowerList.get(1).setAge(0);
					}
				}catch(NumberFormatException e){
				}
			}

		});


		/* Buttons reference */
		calculateButton = (Button) findViewById(R.id.ButtonCalulate);
		// Button lookups; each one is given this activity as its click listener just below.
		addBorrower2Button = (Button) findViewById(R.id.ButtonAddBorrower2);
		resetBorrower1Button = (Button) findViewById(R.id.ButtonResetBorrower1);
		resetBorrower2Button = (Button) findViewById(R.id.ButtonResetBorrower2);
		TDSRsummaryDisplayButton = (Button) findViewById(R.id.ButtonDisplayTDSRsummary);
		TDSRinfoButton = (Button) findViewById(R.id.ButtonInfoTDSR);

		menuButton = (Button) findViewById(R.id.ButtonMenutdsr);
		iconButton = (Button) findViewById(R.id.ButtonCALicontdsr);

		// Each click lands in onClick, which decides by view id what to do.
		calculateButton.setOnClickListener(this);
		resetBorrower1Button.setOnClickListener(this);
		resetBorrower2Button.setOnClickListener(this);
		addBorrower2Button.setOnClickListener(this);
		TDSRsummaryDisplayButton.setOnClickListener(this);
		TDSRinfoButton.setOnClickListener(this);

		menuButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);


		// The text label opens the drawer just like the icon button; both ids share one branch in
		// onClick.
		textClick=(TextView) findViewById(R.id.textClickTDSR);
		textClick.setOnClickListener(this);
		/*Calls on initial state */
		btnReCalculate.setOnClickListener(new View.OnClickListener() {

			// Recalculate only brings back the input form; the fields and the values held in b1
			// and b2 stay as they were, ready for another Calculate.
			@Override
			public void onClick(View v) {
				initialStateVisilibity();
			}
		});
		/* Borrower 1 & 2 individual income & total debt service XML component reference */
		totalIndividualIncomeLayoutB1 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_incomeB1);
		totalIndividualDebtLayoutB1 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_debtB1);
		totalIndividualIncomeLayoutB2 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_incomeB2);
		totalIndividualDebtLayoutB2 = (LinearLayout) findViewById(R.id.linearlayout_total_indiv_debtB2);

		/* TextView reference for Total Income, Total Debt Service, TDSR and MSR*/
		totalIncomeTextView = (TextView) findViewById(R.id.calculator_totalIncome);
		// Result texts for household totals and the two ratios, all written by compute.
		totalDebtServiceTextView = (TextView) findViewById(R.id.calculator_totalDebtService);
		TDSRTextView = (TextView) findViewById(R.id.calculator_TDSR);
		textViewMSR = (TextView) findViewById(R.id.calculator_MSR);
		/* Borrower 1 & 2 individual income & total debt service TextView reference  */		
		totalIndividualIncomeB1TextView = (TextView) findViewById(R.id.calculator_totalIndividualIncomeB1);
		totalIndividualDebtB1TextView = (TextView) findViewById(R.id.calculator_monthly_total_debtB1);
		totalIndividualIncomeB2TextView = (TextView) findViewById(R.id.calculator_totalIndividualIncomeB2);
		totalIndividualDebtB2TextView = (TextView) findViewById(R.id.calculator_monthly_total_debtB2);

		// Keys and values are parallel arrays; index 0 gives both the default text shown and the
		// integer type handed to b1.
		String[] values = getResources().getStringArray(R.array.tdsr_propertyType_value);
		String[] keys = getResources().getStringArray(R.array.tdsr_propertyType_key);
		// Set the initial property type
		textViewPropertyText.setText(values[0]);
		// The key is parsed as an int; the same parsing is used for the picker result.
		selectedPropertyType = Integer.parseInt(keys[0]);
		b1.setChosenPropertyType(selectedPropertyType);
		// Prefills the tenure field from b1.maxTenure once b1 has the default type.
		mortgageLoanTenureEditText.setText(String.valueOf(b1.maxTenure));

		// Initial activity visibility
		initialStateVisilibity();
	}

	/** Handles the clicks of the buttons and the drawer text */
	@Override
	public void onClick(View v) {
		// Add Borrower 2 toggles on borrowerCount. From 1 it shows borrower 2's inputs and age,
		// enables the age field and relabels the button Remove. From 2 it hides and disables them,
		// relabels the button Add and clears borrower 2 with reset(2).
		if(v.getId() == R.id.ButtonAddBorrower2){
			if(borrowerCount==1){
				borrowerId = 2;
				borrower2.setVisibility(View.VISIBLE);
				borrower2ageLayout.setVisibility(View.VISIBLE);
				Borrower2AgeEditText.setEnabled(true);
				borrowerCount=2;
				addBorrower2Button.setText("Remove Borrower 2");
			}else{
				borrower2.setVisibility(View.GONE);
				borrower2ageLayout.setVisibility(View.GONE);
				Borrower2AgeEditText.setEnabled(false);
				borrowerCount=1;
				addBorrower2Button.setText("Add Borrower 2");
				// reset(2) may call compute again, so when b1 already has income and an age the
				// shown result is refreshed for borrower 1 alone.
				reset(2);
			}
		}else if(v.getId() == R.id.ButtonCalulate){
			// All checks and result switching happen inside compute; this branch only starts it.
			compute();
			
		}else if(v.getId() == R.id.ButtonMenutdsr) {
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
			// finishes the activities above it, this one included.
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} 

		else if(v.getId() == R.id.ButtonCALicontdsr || v.getId() == R.id.textClickTDSR){
			// The drawer comes from the CalculatorDrawerMenu base class.
			openDrawer();
		}
		/* Reset Borrower 1 */ 
		else if(v.getId() == R.id.ButtonResetBorrower1){
			// Resets borrower 1's inputs, summary fields and age, then hides borrower 1's total
			// layouts; nothing is recomputed afterwards.
			borrowerId = 1;
			// The TDSR colour returns to black because the red or green of the last result no
			// longer matches the cleared inputs.
			TDSRTextView.setTextColor(Color.BLACK);
			reset(borrowerId);
			totalIndividualIncomeLayoutB1.setVisibility(View.GONE);
			totalIndividualDebtLayoutB1.setVisibility(View.GONE);
		}/* Reset Borrower 2 */ 
		else if(v.getId() == R.id.ButtonResetBorrower2){
			// Resets borrower 2 only; reset(2) may recompute for borrower 1 before these layouts
			// are hidden.
			borrowerId = 2;
			TDSRTextView.setTextColor(Color.BLACK);
			reset(borrowerId);
			totalIndividualIncomeLayoutB2.setVisibility(View.GONE);
			totalIndividualDebtLayoutB2.setVisibility(View.GONE);
		}/*Calls for TDSR summary/collapse button visibility*/
		else if(v.getId() == R.id.ButtonDisplayTDSRsummary){
			// summaryVisibility flips between 1 and 0 and the arrow icon follows it; expanding
			// also scrolls to the bottom so the opened details are in view.
			if(summaryVisibility==0){
				TDSRsummaryDisplayButton.setBackgroundResource(R.drawable.uparrowicon);
				TDSRSummaryDetailsLayout.setVisibility(View.VISIBLE);
				this.scrollViewMSR.fullScroll(ScrollView.FOCUS_DOWN);
				summaryVisibility=1;
			}else if (summaryVisibility==1){
				TDSRsummaryDisplayButton.setBackgroundResource(R.drawable.downarrow);
				TDSRSummaryDetailsLayout.setVisibility(View.GONE);
				summaryVisibility=0;
			}
		}/*Calls on info visibility button*/ 
		else if(v.getId() == R.id.ButtonInfoTDSR){
			// Static information dialog; it does not read or change any borrower data.
			showAlertDialog("Total Household Income", "Household income is calculated with 30% haircuts of other incomes except the fixed monthly salary.");
		}
	}

	/**Initial state default visibility*/

	public void initialStateVisilibity(){
		// Input mode, used at startup and by Recalculate: shows the header text, Calculate and Add
		// buttons and calculation layout, and hides the result header, Recalculate button and
		// summary layout.
		textViewHeader.setVisibility(View.VISIBLE);
		calculateButton.setVisibility(View.VISIBLE);
		addBorrower2Button.setVisibility(View.VISIBLE);
		linearLayoutCalculation.setVisibility(View.VISIBLE);
		tblHeaderMSRCalculator.setVisibility(View.GONE);
		btnReCalculate.setVisibility(View.GONE);
		linearLayoutSummary.setVisibility(View.GONE);
	}

	/**Re-calculate visibility: replace textViewHeader w/ tblHeaderMSRCalculator, main button -> bot ReCalculate button*/

	public void reCalculateVisibility(){
		// The inverse of initialStateVisilibity: each of the same seven views switches to the
		// opposite state.
		textViewHeader.setVisibility(View.GONE);
		calculateButton.setVisibility(View.GONE);
		addBorrower2Button.setVisibility(View.GONE);
		linearLayoutCalculation.setVisibility(View.GONE);
		tblHeaderMSRCalculator.setVisibility(View.VISIBLE);
		btnReCalculate.setVisibility(View.VISIBLE);
		linearLayoutSummary.setVisibility(View.VISIBLE);
	}

	public void compute(){		
		// b1 is given the current property type before its ratio and loan methods run, so the
		// figures follow the last picker choice.
		b1.setChosenPropertyType(selectedPropertyType);
		// Household income adds b2's total whatever borrowerCount holds; removing borrower 2
		// clears b2 through reset(2).
		Double totalIncome = b1.getTotalIncome() + b2.getTotalIncome();
		if(totalIncome == 0){
			showAlertDialog("Error Encountered", "Please fill in your income.");
		}
		// MSR ratio
		System.out.println("propertyType " + selectedPropertyType);
		// The MSR is computed for every property type, but when selectedPropertyType is 0 or 3 a
		// dash is shown instead of the number.
		Double MSR = b1.getMSRAfterBorrowWith_Borrower2(b2);
		if(selectedPropertyType == 0 || selectedPropertyType==3){
			textViewMSR.setText("-");
		}else{
			// Two decimals and a percent sign; for example 27.456 shows as 27.46%.
			textViewMSR.setText(String.format("%.2f", MSR) + "%");
		}
		System.out.println("MSR " + MSR);


		// TDSR ratio
		Double totalDebtServiceNonProperty1 = b1.getTotalDebtServiceNonProperty();
		// Non-property debt is computed once per borrower and handed to getTotalDebtService, and
		// the same two values feed the per-borrower debt texts below.
		Double totalDebtServiceNonProperty2 = b2.getTotalDebtServiceNonProperty();
		Double totalDebtService = b1.getTotalDebtService(totalDebtServiceNonProperty1) + b2.getTotalDebtService(totalDebtServiceNonProperty2);

		// The TDSR comes from b1 with b2 passed in; it is shown later only if the age and debt
		// checks pass.
		Double TDSR = b1.getTDSRAfterBorrowWith_Borrower2(b2);
		System.out.println("TDSR " + TDSR);

		/* Display individual and household income & debt service */

		totalIndividualIncomeB1TextView.setText(CommonUtil.formatToCurrency(b1.getTotalIncome()));
		totalIndividualDebtB1TextView.setText(CommonUtil.formatToCurrency(b1.getTotalDebtService(totalDebtServiceNonProperty1)));
		totalIndividualIncomeB2TextView.setText(CommonUtil.formatToCurrency(b2.getTotalIncome()));
		totalIndividualDebtB2TextView.setText(CommonUtil.formatToCurrency(b2.getTotalDebtService(totalDebtServiceNonProperty2)));
		totalIncomeTextView.setText(CommonUtil.formatToCurrency(totalIncome));
		totalDebtServiceTextView.setText(CommonUtil.formatToCurrency(totalDebtService));
		summaryHouseholdIncomeEditText.setText(CommonUtil.formatToCurrency(totalIncome));
		summaryHouseholdDebtEditText.setText(CommonUtil.formatToCurrency(totalDebtService));
		totalIndividualIncomeLayoutB1.setVisibility(View.VISIBLE);
		totalIndividualDebtLayoutB1.setVisibility(View.VISIBLE);
		totalIndividualIncomeLayoutB2.setVisibility(View.VISIBLE);
		totalIndividualDebtLayoutB2.setVisibility(View.VISIBLE);
		/* Only when the summary details are displayed */
		if(summaryVisibility==1){
			// Borrower 1 must be aged 21 to 65 inclusive. For example 20 or 66 shows the borrower
			// 1 age error, and so does an age left at 0 by an empty or invalid age field.
			if(!(b1.getAge()<21 || b1.getAge()>65)){
				// When borrower 1 has no debt, borrower 2's age is checked and then only the
				// confirmation dialog runs. Borrower 2's debt check is skipped on this path, and the
				// dialog's Yes branch displays the results directly.
				if(b1.getTotalDebtService(totalDebtServiceNonProperty1) == 0){
					// Borrower 2's age is only checked when borrowerCount is 2; with one borrower
					// the dialog runs straight away.
					if(borrowerCount==2 && (b2.getAge()<21 || b2.getAge()>65)){
						showAlertDialog("Error Encountered", "Borrower 2 age should not be more than 65 or less than 21.");
					} else {
						// The TDSR and summary are shown only if the user answers Yes in this
						// dialog; No leaves the input form unchanged.
						zeroDebtAlert(1, TDSR);
					}
				}else if(borrowerCount==2) {	
					// Borrower 1 has debt and there are two borrowers: borrower 2 must pass the
					// same age range before its debt is checked.
					if(!(b2.getAge()<21 || b2.getAge()>65)){
						if(b2.getTotalDebtService(totalDebtServiceNonProperty2) == 0){
							// Borrower 2 has no debt, so the user is asked to confirm before the
							// result is shown.
							zeroDebtAlert(2, TDSR);
						} else {
							// Colour rule: above 60.0 red, exactly 0 black, anything else green.
							// For example 60.0 is green and 60.01 is red. An infinite or NaN ratio
							// prints 00.00% and keeps the previous colour.
							if(!TDSR.isInfinite() && !TDSR.isNaN()){
								if (TDSR > 60.0){
									TDSRTextView.setTextColor(Color.RED);
								} else if(TDSR.doubleValue() == 0) {
									TDSRTextView.setTextColor(Color.BLACK);
								} else {
									TDSRTextView.setTextColor(getResources().getColor(R.color.green));
								}									
								TDSRTextView.setText(String.format("%.2f",TDSR)+"%");
							} else {
								TDSRTextView.setText("00.00%");
							}
							// Here computeSummary runs before reCalculateVisibility; the Yes
							// branch of zeroDebtAlert calls them in the opposite order.
							computeSummary();
							reCalculateVisibility();

						}
					}else{
						showAlertDialog("Error Encountered", "Borrower 2 age should not be more than 65 or less than 21.");
					}
				}else{
					// One borrower with debt: the same colour rule and switch to result mode, with
					// no borrower 2 checks.
					if(!TDSR.isInfinite() && !TDSR.isNaN()){
						if (TDSR > 60.0){
							TDSRTextView.setTextColor(Color.RED);
						} else if(TDSR.doubleValue() == 0) {
							TDSRTextView.setTextColor(Color.BLACK);
						} else {
							TDSRTextView.setTextColor(getResources().getColor(R.color.green));
						}					
						TDSRTextView.setText(String.format("%.2f",TDSR)+"%");
					} else {
						TDSRTextView.setText("00.00%");
					}
					computeSummary();
					reCalculateVisibility();
				}

			}else{
				// A failed borrower 1 age check stops here, before any debt check, TDSR text or
				// summary.
				showAlertDialog("Error Encountered", "Borrower 1 age should not be more than 65 or less than 21.");
			}
		}
	}
	
	/* Computes the summary: income-weighted average age, max mortgage loan tenure and max property loan */
	public void computeSummary(){
		// The income-weighted average age is the sum of each borrower's share from
		// getIncomeWeightedAvgAge, both computed against the same household income.
		Double incomeByHouseHold = b1.getTotalIncome()+b2.getTotalIncome();
		Double IncomeWeightedAvgAge = b1.getIncomeWeightedAvgAge(b1.getAge(), b1.getTotalIncome(), incomeByHouseHold);
		IncomeWeightedAvgAge += b2.getIncomeWeightedAvgAge(b2.getAge(), b2.getTotalIncome(), incomeByHouseHold);

		// Shown truncated to whole years, for example 42.8 becomes 42; the full Double is kept as
		// the view's plain tag.
		IncomeWeightedAverageAgeEditText.setText(String.format("%d", IncomeWeightedAvgAge.intValue()));
		IncomeWeightedAverageAgeEditText.setTag(IncomeWeightedAvgAge);

		// With two borrowers the larger of the two maximum tenures is used; with one, only b1's
		// age counts.
		Double maxMortgageLoanTenure = b1.getMaxMortgageLoanTenure(b1.getAge());
		if(borrowerCount==2) {
			maxMortgageLoanTenure = Math.max(b1.getMaxMortgageLoanTenure(b1.getAge()), b2.getMaxMortgageLoanTenure(b2.getAge())); 
		}
		// A tenure typed in the tenure field replaces the maximum only when it is not larger. For
		// example, with a maximum of 25, input 30 shows the maximum-tenure error and keeps 25,
		// while input 20 uses 20.
		String tenure_User = mortgageLoanTenureEditText.getText().toString();
		if(!StringUtil.isNullOrEmpty(tenure_User)) {
			double tenureUserInput = Double.parseDouble(tenure_User);
			if(tenureUserInput > maxMortgageLoanTenure){
				// The Double is joined as text with its decimal part, so a maximum of 25 reads as
				// 25.0 years.
				showAlertDialog("Error Encountered", "Your maximum mortgage loan tenure is "+maxMortgageLoanTenure+" years.");
			} else {
				maxMortgageLoanTenure = tenureUserInput; 
			}
		}

		// Both fields receive the whole years, so the tenure field now holds exactly the tenure
		// used for the loan figure below.
		MaxMortgageLoanTenureEditText.setText(String.format("%d", maxMortgageLoanTenure.intValue()));
		mortgageLoanTenureEditText.setText(String.format("%d", maxMortgageLoanTenure.intValue()));
		MaxMortgageLoanTenureEditText.setTag(maxMortgageLoanTenure);

		Double maxPropertyLoanResidential = 0.00;

		// Reads back the text just written above and passes it as the desired tenure to b1's loan
		// method.
		String mortgageDesireYear = mortgageLoanTenureEditText.getText().toString().trim();
		if(StringUtil.isNullOrEmpty(mortgageDesireYear)){
			maxPropertyLoanResidential = b1.getPropertyLoanWith_Borrower2(b2);
		} else {
			maxPropertyLoanResidential = b1.getPropertyLoanWith_Borrower2withDesiredTenure(b2, mortgageDesireYear);
		}

		// The maximum property loan is shown in currency format from the value returned by b1.
		MaxPropertyLoanResidentialEditText.setText(CommonUtil.formatToCurrency(maxPropertyLoanResidential));
		MaxMortgageLoanTenureEditText.setTag(maxPropertyLoanResidential);

		// Hides the keyboard of the focused view, then scrolls to the bottom after 500 ms so the
		// scroll runs once the keyboard has had time to close.
		View view = this.getCurrentFocus();
		if(view != null) {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			view.postDelayed(new Runnable(){
				public void run() {
					scrollViewMSR.fullScroll(ScrollView.FOCUS_DOWN);
				}
			}, 500);
		}
		/* Scroll down to show the result */
		scrollViewMSR.post(new Runnable() {
			// post queues this scroll until after the current layout pass, and it runs even when
			// no view has focus.
			public void run() {
				scrollViewMSR.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	
	/**
	 * Starts the property type picker with request code 1, the code onActivityResult checks for.
	 */
	public void selectPropertyType(View v){
		String[] values = getResources().getStringArray(R.array.tdsr_propertyType_value);
		String[] keys = getResources().getStringArray(R.array.tdsr_propertyType_key);
		goToSinglePickerActivity(keys, values, "PropertyType", 1);
	}
	
	/**
	 * Passes the parallel key and value arrays and a title; selectedKey is always "0", whatever
	 * type is currently chosen.
	 */
	private void goToSinglePickerActivity(String[] keys, String[] values, String title, int requestCode) {
		Intent i = new Intent(this, SinglePickerActivity.class);
		i.putExtra("pickerKey", keys);
		i.putExtra("pickerValue", values);
		i.putExtra("title", title);
		i.putExtra("selectedKey", "0");

		// The picker's result comes back through onActivityResult with its key and value extras.
		startActivityForResult(i, requestCode);
	}

	public void computeTDSR() {
	}

	/**
	 * Returns an empty string for blank text or text that parses under the tagged rule; otherwise
	 * one line naming the label. For example intStr with 30.5 returns the label followed by " must
	 * be a number" and a newline. The parsed numbers themselves are discarded.
	 */
	private String validate(String inputValue, int inputType, String labelName){
		String errStr = "";
		if(!StringUtil.isNullOrEmpty(inputValue)){
			try{
				// priceStr and decimalStr use the same check: convert with CommonUtil, then
				// Float.parseFloat.
				if(inputType == R.integer.priceStr){
					Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(inputValue));
				}else if(inputType == R.integer.decimalStr){
					Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(inputValue));
				}else if(inputType == R.integer.intStr){
					// intStr text is parsed as typed, without the price conversion, so any
					// separator or decimal point makes it fail.
					Integer.parseInt(inputValue);
				}
			}catch(NumberFormatException e){
				if (!inputValue.equals("$")) { //If inputValue is "$" we wont be showing any popup, we will just show the hint
					errStr = errStr + labelName + " must be a number\n";
				}
			}
		}
		return errStr;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		// Acts only when focus leaves a non-empty field: parses its text by the viewInputType tag,
		// saves the number and the typed text as tags, then replaces the text with the formatted
		// form.
		try{
			if(!hasFocus){
				EditText  editText = (EditText )v;
				String editTextInputStr = editText.getText().toString();
				if(!StringUtil.isNullOrEmpty(editTextInputStr)){
					String convertedInputStr = "";
					float editTextNumericValue = 0;
					int strType = (Integer)v.getTag(R.integer.viewInputType);
					/* 
					 * Convert the edit text's string to meaningful string representation
					 * depending on if it (the edit text) is currency, decimal string or integer string	
					 */
					if(strType == R.integer.priceStr){
						// Currency text is converted by CommonUtil twice: once parsed as float for
						// the numeric tag and once as double for the currency format shown.
						editTextNumericValue = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
						convertedInputStr = CommonUtil.formatToCurrency(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(editTextInputStr)));
					}else if(strType == R.integer.decimalStr){
						// Decimal and integer text are parsed as typed, without the price
						// conversion used for currency.
						editTextNumericValue = Float.parseFloat(editTextInputStr);
						convertedInputStr = CommonUtil.convertFloatToDecimalString(editTextNumericValue);
					}else if(strType == R.integer.intStr){
						editTextNumericValue = Float.parseFloat(editTextInputStr);
						// Integer fields are parsed as float and cut to int for display, so 30.9
						// keeps 30.9 in the numeric tag but is formatted from 30.
						convertedInputStr = CommonUtil.convertIntToDecimalString((int)editTextNumericValue);						
					}

					/*
					 * Keep the numeric value and the original input string as the edit text's tags
					 */
					editText.setTag(R.integer.viewValueInNum, editTextNumericValue);
					editText.setTag(R.integer.viewValueInStr, editTextInputStr);
					// setText fires the field's text watcher again, so the formatted text is
					// re-validated and re-stored in the borrower.
					editText.setText(convertedInputStr);

				}

			}
		}catch(NumberFormatException e){
			// On a parse failure nothing is changed: no tags are set and the text stays as typed.
			Log.e("BACKGROUND_PROC", e.getMessage());
		}

	}

	/**
	 * Reset specified borrower data
	 * @param borrowerId specified borrower identity
	 */
	private void reset(int borrowerId) {
		// Clearing each field fires its watcher with empty text, which stores 0; the borrower's
		// own reset runs afterwards.
		if(borrowerId == 1) {
			for(EditText editText : editableEditTextVectorB1){
				editText.setText("");
			}
			// Summary results are cleared only with borrower 1; resetting borrower 2 leaves them
			// until compute writes them again.
			for(EditText editText : editableEditTextVectorSummary){
				editText.setText("");
			}
			borrowerList.get(0).reset();
			// The age field is cleared after the borrower's reset; its watcher stores age 0 for
			// borrower 1.
			Borrower1AgeEditText.setText("");
		} else if(borrowerId == 2){
			for(EditText editText : editableEditTextVectorB2) {
				editText.setText("");
			}
			borrowerList.get(1).reset();
			Borrower2AgeEditText.setText("");
			// Recomputes only when borrower 1 has income and a non-zero age, so removing or
			// resetting borrower 2 refreshes the result for borrower 1 alone.
			if(b1.getTotalIncome()>0 && b1.getAge()>0) {
				compute(); //Recompute with borrower 1 values
			}
		}
	}

	/**
	 * Alert Dialog shows corresponding alert dialog after user click calculate button without entering any debt value 
	 * @param i borrower number
	 */
	private void zeroDebtAlert(int i,Double TDSR) {

		// The borrower number only fills the message text. Yes applies the same TDSR colour rule
		// as compute, switches to result mode and fills the summary; No has no listener and just
		// closes the dialog with nothing shown.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("You have not specified any debt obligation for borrower "+ i +", do you want to continue calculation?");
		builder.setPositiveButton(R.string.yes, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The TDSR shown is the value passed in when the dialog was built, not
						// recomputed on Yes.
						if(!TDSR.isInfinite() && !TDSR.isNaN()){
							if (TDSR > 60.0){
								TDSRTextView.setTextColor(Color.RED);
							} else if(TDSR.doubleValue() == 0) {
								TDSRTextView.setTextColor(Color.BLACK);
							} else {
								TDSRTextView.setTextColor(getResources().getColor(R.color.green));
							}
							TDSRTextView.setText(String.format("%.2f",TDSR)+"%");
						} else {
							TDSRTextView.setText("00.00%");
						}
						// Result mode is switched on before computeSummary, which then scrolls the
						// now visible summary to the bottom.
						reCalculateVisibility();
						computeSummary();
					}
				}
				);
		builder.setNegativeButton(R.string.no, null);

		builder.create();
		builder.show();

	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the property picker (request code 1) with RESULT_OK is handled; a cancelled pick
		// keeps the previous type and text.
		if (requestCode == 1  && resultCode == RESULT_OK) {
			// Set text
			textViewPropertyText.setText(data.getStringExtra("value"));
			// Integer value of property type
			String propertyTypeKey = data.getStringExtra("key");
			// The picker returns the key as a string alongside the display value; the key is
			// parsed into the int type that compute compares and b1 receives.
			selectedPropertyType = Integer.parseInt(propertyTypeKey);
			b1.setChosenPropertyType(selectedPropertyType);
			// The tenure field is refilled from b1.maxTenure after b1 gets the new type, replacing
			// any tenure the user had typed.
			mortgageLoanTenureEditText.setText(String.valueOf(b1.maxTenure));
		}
	}
}

/*
 * Runs a two-mode property calculator screen. The sale mode derives the down payment, housing
 * loan, monthly installment, buyer, additional buyer and seller stamp duties. The rent mode
 * derives a lease stamp duty from monthly charges and a premium. setViews wires every input,
 * spinner and button to this activity as listener, and text watchers on the price and percent
 * fields keep the down payment and loan fields filled as the user types. onClick snapshots the
 * loan amount, period and interest text into fields before dispatching, and compute,
 * computeMonthlyInstallment and the amortization hand-off all read that snapshot. Buyer type and
 * holding period are chosen by comparing spinner text against literal labels, so the label arrays
 * and the comparisons must stay in step.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

/**
 * Acts as its own click and focus listener for the buttons and inputs it wires, so user actions on
 * them route through onClick by view id.
 */
public class ABSDCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Sale-mode price input; its text watcher recomputes the down payment and clears the sale
	 * result fields on each change.
	 */
	private CurrencyEditText purchasePriceEditText;
	private EditText downPaymentPercentEditText;
	private EditText downPaymentEditText;
	/**
	 * Filled by computeDownPayment as price minus down payment; onClick reads its text as the loan
	 * amount for both the installment and the amortization screen.
	 */
	private EditText housingLoanEditText;
	private EditText loanPeriodEditText;
	private EditText annualInterestEditText;
	private EditText monthlyInstallmentEditText;
	private EditText totalPaymentEditText;
	private EditText interestPaidEditText;

	private Button menuButton;
	private Button iconButton;
	private Button amortizationTableButton;
	private Button calculateButtonSale;
	private Button calculateButtonRent;
	private Button reset;

	private Button saleButton;
	private Button rentButton;

	/**
	 * Only one of these two layouts is visible at a time, switched by the sale and rent tabs in
	 * onClick.
	 */
	private LinearLayout stampDutySalesCalculatorLayout;
	private LinearLayout stampDutyRentCalculatorLayout;

	/**
	 * Info buttons only open explanatory dialogs, handled by the second, separate chain at the end
	 * of onClick.
	 */
	private Button InfoMonthlyInstallment1Button;
	private Button InfoTotalAmountPaidButton;
	private Button InfoInterestPaid1Button;
	private Button InfoDownpaymentButton;
	private Button InfoBuyerStampDutyButton;
	private Button InfoAdditionalBuyerStampDutyButton;
	private Button InfoTotalBuyerStampDutyButton;
	private Button InfoTotalInitialCashLayoutButton;
	private Button InfoSellerStampDutyButton;

	private Spinner spinner_typeofBuyer;
	private Spinner spinner_holdingPeriod;

	/**
	 * Result-panel copy of the down payment, written alongside downPaymentEditText each time
	 * computeDownPayment produces a value.
	 */
	private EditText downPaymentEditText1;
	private EditText buyerStampDutyEditText;
	private EditText additionalBuyerStampDutyEditText;
	private EditText totalBuyerStampDutyEditText;
	private EditText totalInitialCashLayoutEditText;
	private EditText sellerStampDutyEditText;

	private CurrencyEditText premiumConsiderationEditText;
	private EditText leaseTermEditText;
	private CurrencyEditText rentPerMonthEditText;
	private CurrencyEditText furnitureFittingsPerMonthEditText;
	private CurrencyEditText serviceMaintenanceChargesPerMonthEditText;
	private CurrencyEditText otherChargesPerMonthEditText;
	private CurrencyEditText totalAmountPerMonthEditText;
	private CurrencyEditText totalRentalStampDutyEditText;

	private TextView textClick;
	/**
	 * Records the current mode, "SALE" or "RENT", switched by the two tab branches in onClick.
	 */
	private String type = "SALE";

	/**
	 * Holds the twelve user-editable inputs of both modes, in the order they are added in
	 * setViews; no result field is added.
	 */
	private Vector<EditText> editableEditTextVector = new Vector<EditText>();

	/**
	 * Loan amount as converted digit text, set in onClick only when the loan field is non-empty,
	 * so it can outlive a later emptied field.
	 */
	private String iloanAmtStr;
	/**
	 * Loan period in years and annual interest in percent, copied verbatim from their fields on
	 * every click; empty text makes compute and the amortization hand-off fall back to 25 years
	 * and 3.5%.
	 */
	private String iloanPeriodStr;
	private String iinterestStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setViews follows super.onCreate because its findViewById lookups need a content view,
		// which this class never sets itself.
		super.onCreate(savedInstanceState);

		setViews();

		Log.d(getClass().getName(), "onCreated " + getClass().getName());
	}

	@Override
	protected int getRootView() {
		// Overrides the superclass hook with the combined stamp duty and mortgage layout, whose
		// view ids setViews looks up.
		return R.layout.calculator_stampduty_and_mortgage;
	}

	/**
	 * Builds the dialog through UIUtil and shows it at once; it serves both the validation errors
	 * and the info-button explanations.
	 */
	public void showAlertDialog(String title, String message) {
		AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);
		alertDialog.show();
	}

	/**
	 * Binds every view, fills the two spinners, tags and registers the inputs, and attaches
	 * listeners. It must run before any click or text change, since every handler dereferences
	 * fields assigned here.
	 */
	void setViews() {
		// auto hide keyboard when app start. Keyboard opens when click in
		// editboxes
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		spinner_typeofBuyer = (Spinner) findViewById(R.id.spinner_typeofBuyer);
		spinner_holdingPeriod = (Spinner) findViewById(R.id.spinner_holdingPeriod);

		// These labels double as keys: computeABSD compares the selected item against them
		// character for character, so editing any text here without the matching comparison drops
		// that buyer type into the default rate of 0.
		String[] typeofBuyer = { "Singaporean purchasing Primary Home",
				"Foreigner from non-FTA Countries",
				"Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Primary Home",
				"Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Secondary Homes",
				"Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Tertiary or Subsequent Homes",
				"PR Purchasing Primary Home",
				"PR Purchasing Secondary or Subsequent Homes",
				"Singaporean purchasing Secondary Homes",
				"Singaporean purchasing Tertiary or Subsequent Homes" };
		// A spinner starts on its first entry, so a fresh screen computes seller's stamp duty as
		// 0; compute matches these exact strings to pick a rate.
		String[] holdingPeriod = { "More than 4 Years", "Less than 1 Year",
				"More than 1 Year but less than 2 Years",
				"More than 2 Years but less than 3 Years",
				"More than 3 Years but less than 4 Years" };

		ArrayAdapter<String> adapter_typeofBuyer = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, typeofBuyer);
		adapter_typeofBuyer
				.setDropDownViewResource(R.layout.customer_spinner);
		spinner_typeofBuyer.setAdapter(adapter_typeofBuyer);

		ArrayAdapter<String> adapter_holdingPeriod = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, holdingPeriod);
		adapter_holdingPeriod
				.setDropDownViewResource(R.layout.customer_spinner);
		spinner_holdingPeriod.setAdapter(adapter_holdingPeriod);

		purchasePriceEditText = (CurrencyEditText) findViewById(R.id.EditTextPurchasePrice1);
		purchasePriceEditText.setShowCurrencySymbol(true);
		downPaymentPercentEditText = (EditText) findViewById(R.id.EditTextDnPaymentPercent1);
		downPaymentEditText = (EditText) findViewById(R.id.EditTextDnPayment1);
		housingLoanEditText = (EditText) findViewById(R.id.EditTextHousingLoan1);
		loanPeriodEditText = (EditText) findViewById(R.id.EditTextLoanPeriod1);
		annualInterestEditText = (EditText) findViewById(R.id.EditTextAnnualInterest1);
		monthlyInstallmentEditText = (EditText) findViewById(R.id.EditTextMonthlyInstallment1);
		totalPaymentEditText = (EditText) findViewById(R.id.EditTextTotalPayment1);
		interestPaidEditText = (EditText) findViewById(R.id.EditTextInterestPaid1);

		// Computation Results
		downPaymentEditText1 = (EditText) findViewById(R.id.EditTextDownpayment);
		buyerStampDutyEditText = (EditText) findViewById(R.id.EditTextbuyerStampDuty);
		additionalBuyerStampDutyEditText = (EditText) findViewById(R.id.EditTextadditionalBuyerStampDuty);
		totalBuyerStampDutyEditText = (EditText) findViewById(R.id.EditTexttotalBuyerStampDuty);
		totalInitialCashLayoutEditText = (EditText) findViewById(R.id.EditTexttotalInitialCashLayout);
		sellerStampDutyEditText = (EditText) findViewById(R.id.EditTextsellerStampDuty);

		// Rental Stamp Duty
		premiumConsiderationEditText = (CurrencyEditText) findViewById(R.id.EditTextPremiumConsideration);
		leaseTermEditText = (EditText) findViewById(R.id.EditTextLeaseTerm);
		rentPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextRentPerMonth);
		furnitureFittingsPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextFurnitureFittingsPerMonth);
		serviceMaintenanceChargesPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextServiceMaintenanceChargesPerMonth);
		otherChargesPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextOtherChargesPerMonth);
		serviceMaintenanceChargesPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextServiceMaintenanceChargesPerMonth);
		otherChargesPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextOtherChargesPerMonth);
		totalAmountPerMonthEditText = (CurrencyEditText) findViewById(R.id.EditTextTotalAmountPerMonth);
		totalRentalStampDutyEditText = (CurrencyEditText) findViewById(R.id.EditTextTotalRentalStampDuty);

		premiumConsiderationEditText.setShowCurrencySymbol(true);
		rentPerMonthEditText.setShowCurrencySymbol(true);
		furnitureFittingsPerMonthEditText.setShowCurrencySymbol(true);
		serviceMaintenanceChargesPerMonthEditText.setShowCurrencySymbol(true);
		otherChargesPerMonthEditText.setShowCurrencySymbol(true);
		
		// Each input carries an input-kind tag and a label tag under keyed slots; these do not
		// collide with the unkeyed tag that computeDownPayment later sets on the down payment and
		// loan fields.
		purchasePriceEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);
		downPaymentPercentEditText.setTag(R.integer.viewInputType,
				R.integer.decimalStr);
		downPaymentEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		housingLoanEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		loanPeriodEditText.setTag(R.integer.viewInputType, R.integer.intStr);
		annualInterestEditText.setTag(R.integer.viewInputType,
				R.integer.decimalStr);

		premiumConsiderationEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);
		leaseTermEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		rentPerMonthEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		furnitureFittingsPerMonthEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);
		serviceMaintenanceChargesPerMonthEditText.setTag(
				R.integer.viewInputType, R.integer.priceStr);
		otherChargesPerMonthEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);
		totalAmountPerMonthEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);
		totalRentalStampDutyEditText.setTag(R.integer.viewInputType,
				R.integer.priceStr);

		purchasePriceEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_purchasePrice));
		downPaymentPercentEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_downPaymentPercent));
		downPaymentEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_downPayment));
		housingLoanEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_housingLoan));
		loanPeriodEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_loanPeriod));
		annualInterestEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_annualInterest));
		premiumConsiderationEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_premiumConsideration));
		leaseTermEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_leaseTerm));
		rentPerMonthEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_rentPerMonth));
		furnitureFittingsPerMonthEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_furnitureFittingsPerMonth));
		serviceMaintenanceChargesPerMonthEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_serviceMaintenanceChargesPerMonth));
		otherChargesPerMonthEditText.setTag(R.integer.viewLabelName,
				getString(R.string.calculator_otherChargesPerMonth));

		editableEditTextVector.add(purchasePriceEditText);
		editableEditTextVector.add(downPaymentPercentEditText);
		editableEditTextVector.add(downPaymentEditText);
		editableEditTextVector.add(housingLoanEditText);
		editableEditTextVector.add(loanPeriodEditText);
		editableEditTextVector.add(annualInterestEditText);
		editableEditTextVector.add(premiumConsiderationEditText);
		editableEditTextVector.add(leaseTermEditText);
		editableEditTextVector.add(rentPerMonthEditText);
		editableEditTextVector.add(furnitureFittingsPerMonthEditText);
		editableEditTextVector.add(serviceMaintenanceChargesPerMonthEditText);
		editableEditTextVector.add(otherChargesPerMonthEditText);

		// Every editable input shares this activity as focus listener; none of the result fields
		// is registered.
		purchasePriceEditText.setOnFocusChangeListener(this);
		downPaymentPercentEditText.setOnFocusChangeListener(this);
		downPaymentEditText.setOnFocusChangeListener(this);
		housingLoanEditText.setOnFocusChangeListener(this);
		loanPeriodEditText.setOnFocusChangeListener(this);
		annualInterestEditText.setOnFocusChangeListener(this);
		premiumConsiderationEditText.setOnFocusChangeListener(this);
		leaseTermEditText.setOnFocusChangeListener(this);
		rentPerMonthEditText.setOnFocusChangeListener(this);
		furnitureFittingsPerMonthEditText.setOnFocusChangeListener(this);
		serviceMaintenanceChargesPerMonthEditText.setOnFocusChangeListener(this);
		otherChargesPerMonthEditText.setOnFocusChangeListener(this);

		// Runs on every keystroke, so the down payment and loan fields track the price live.
		// Clearing the sale results here keeps stale installment and stamp duty values from
		// sitting beside a new price.
		purchasePriceEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Recomputed before the clears; if the price is emptied, computeDownPayment
					// changes nothing, so the old down payment and loan stay shown while the
					// results go blank.
					computeDownPayment();
					monthlyInstallmentEditText.setText("");
					totalPaymentEditText.setText("");
					interestPaidEditText.setText("");

					buyerStampDutyEditText.setText("");
					additionalBuyerStampDutyEditText.setText("");
					totalBuyerStampDutyEditText.setText("");
					totalInitialCashLayoutEditText.setText("");
					sellerStampDutyEditText.setText("");
				} catch (NumberFormatException e) {

				}
			}
		});

		// Percent changes only recompute the down payment and loan; unlike the price watcher, they
		// leave earlier result fields in place until the next Calculate.
		downPaymentPercentEditText.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					computeDownPayment();
				} catch (NumberFormatException e) {

				}
			}
		});

		// The sale and rent tabs decide which calculator layout is visible; see their branches in
		// onClick.
		saleButton = (Button) findViewById(R.id.stampDutySalesBtn);
		rentButton = (Button) findViewById(R.id.stampDutyRentBtn);

		saleButton.setOnClickListener(this);
		rentButton.setOnClickListener(this);

		menuButton = (Button) findViewById(R.id.ButtonMenuABSD);
		iconButton = (Button) findViewById(R.id.ButtonCALiconABSD);

		menuButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);

		amortizationTableButton = (Button) findViewById(R.id.Button_AmortizationTable);
		calculateButtonSale = (Button) findViewById(R.id.Button_CalulateSale);
		calculateButtonRent = (Button) findViewById(R.id.Button_CalulateRent);
		reset = (Button) findViewById(R.id.Button_Reset);
		amortizationTableButton.setOnClickListener(this);
		calculateButtonSale.setOnClickListener(this);
		calculateButtonRent.setOnClickListener(this);
		reset.setOnClickListener(this);

		textClick = (TextView) findViewById(R.id.textClickABSD);
		textClick.setOnClickListener(this);
		stampDutySalesCalculatorLayout = (LinearLayout) findViewById(R.id.stampDutySalesCalculatorLayout);
		stampDutyRentCalculatorLayout = (LinearLayout) findViewById(R.id.stampDutyRentalCalculatorLayout);

		InfoMonthlyInstallment1Button = (Button) findViewById(R.id.ButtonInfoMonthlyInstallment1);
		InfoTotalAmountPaidButton = (Button) findViewById(R.id.ButtonInfoTotalAmountPaid);
		InfoInterestPaid1Button = (Button) findViewById(R.id.ButtonInfoInterestPaid1);
		InfoDownpaymentButton = (Button) findViewById(R.id.ButtonInfoDownpayment);
		InfoBuyerStampDutyButton = (Button) findViewById(R.id.ButtonInfoBuyerStampDuty);
		InfoAdditionalBuyerStampDutyButton = (Button) findViewById(R.id.ButtonInfoAdditionalBuyerStampDuty);
		InfoTotalBuyerStampDutyButton = (Button) findViewById(R.id.ButtonInfoTotalBuyerStampDuty);
		InfoTotalInitialCashLayoutButton = (Button) findViewById(R.id.ButtonInfoTotalInitialCashLayout);
		InfoSellerStampDutyButton = (Button) findViewById(R.id.ButtonInfoSellerStampDuty);

		InfoMonthlyInstallment1Button.setOnClickListener(this);
		InfoTotalAmountPaidButton.setOnClickListener(this);
		InfoInterestPaid1Button.setOnClickListener(this);
		InfoDownpaymentButton.setOnClickListener(this);
		InfoBuyerStampDutyButton.setOnClickListener(this);
		InfoAdditionalBuyerStampDutyButton.setOnClickListener(this);
		InfoTotalBuyerStampDutyButton.setOnClickListener(this);
		InfoTotalInitialCashLayoutButton.setOnClickListener(this);
		InfoSellerStampDutyButton.setOnClickListener(this);
	}

	/**
	 * Shared state: computeDownPayment writes it and compute adds it into the total initial cash
	 * outlay. It stays 0 until a price has been entered and is not reset when the price is
	 * cleared.
	 */
	double downPaymentDbl;

	/**
	 * Derives the down payment and housing loan from the price and an optional percent, and writes
	 * both amounts, their raw doubles as unkeyed tags and the result-panel copy. Without a percent
	 * it uses 20%: a price of 500000 gives 100000 down and a 400000 loan; a percent of 25 gives
	 * 125000 and 375000. An empty price leaves every field and downPaymentDbl untouched.
	 */
	@SuppressWarnings("deprecation")
	public void computeDownPayment() {
		String purchasePrice = purchasePriceEditText.getText().toString();
		String downPaymentPercent = downPaymentPercentEditText.getText()
				.toString();

		try {
			if (!StringUtil.isNullOrEmpty(purchasePrice)) {
				if (StringUtil.isNullOrEmpty(downPaymentPercent)) {
					// Without downpayment inputted,
					// 20% downPayment
					double purchasePriceDbl = Double
							.parseDouble(CommonUtil
									.convertPriceStringToIntegerString(purchasePrice));

					downPaymentDbl = purchasePriceDbl * 0.2;
					double housingLoanDbl = purchasePriceDbl - downPaymentDbl;

					downPaymentEditText.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
					// The unkeyed tag keeps the unrounded double next to the formatted text shown
					// in the field.
					downPaymentEditText.setTag(downPaymentDbl);

					housingLoanEditText.setText(CommonUtil
							.formatToCurrency(housingLoanDbl));
					housingLoanEditText.setTag(housingLoanDbl);

					downPaymentEditText1.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
				} else {
					// With DownPayment Percent entered, repercent the downPayment
					// amount and housingLoanDbl
					double purchasePriceDbl = Double
							.parseDouble(CommonUtil
									.convertPriceStringToIntegerString(purchasePrice));
					// The percent text is parsed as a whole-number percentage, so "25" becomes
					// 0.25 of the price.
					downPaymentDbl = (Double.parseDouble(downPaymentPercent) / 100)
							* purchasePriceDbl;
					double housingLoanDbl = purchasePriceDbl - downPaymentDbl;

					downPaymentEditText.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
					downPaymentEditText.setTag(downPaymentDbl);
					housingLoanEditText.setText(CommonUtil
							.formatToCurrency(housingLoanDbl));
					housingLoanEditText.setTag(housingLoanDbl);

					downPaymentEditText1.setText(CommonUtil
							.formatToCurrency(downPaymentDbl));
				}
			}

		} catch (NumberFormatException e) {
			// Malformed text is only logged, so the fields and downPaymentDbl keep the values from
			// the last successful run.
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onFocusChange(View view, boolean hasFocus) {
	}

	/**
	 * Dispatches by view id through two independent chains. The first handles calculate, reset,
	 * navigation and tab actions, and the second handles the info buttons. The snapshot at the top
	 * therefore also runs on tab and info clicks.
	 */
	@Override
	public void onClick(View v) {

		// The loan amount comes from the field text, so a typed or auto-filled value is used alike.
		// If the field is empty, iloanAmtStr keeps its previous value, which is null before any
		// price has been entered. All three values are captured on every click, so both compute
		// and the amortization screen see the current inputs.
		String housingLoanStr = housingLoanEditText.getText().toString();
		if (!StringUtil.isNullOrEmpty(housingLoanStr)) {
			iloanAmtStr = CommonUtil.convertPriceStringToIntegerString(housingLoanStr);
		}
		iloanPeriodStr = loanPeriodEditText.getText().toString();
		iinterestStr = annualInterestEditText.getText().toString();

		// Sale-mode calculation needs a price; the loan snapshot taken above reaches compute
		// through the fields, not through arguments.
		if (v.getId() == R.id.Button_CalulateSale) {
			invalidateOptionsMenu();

			String purchasePriceStr = purchasePriceEditText.getText()
					.toString();

			if (!StringUtil.isNullOrEmpty(purchasePriceStr)) {
				String convertedInputStr = CommonUtil
						.convertPriceStringToIntegerString(purchasePriceStr);
				Double purchasePriceDbl = Double.parseDouble(convertedInputStr);

				compute(purchasePriceDbl);

				// The keyboard is hidden only after compute returns, using the clicked button's
				// window token.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				showAlertDialog("Error Encountered:",
						"Purchase Price cannot empty");
			}
		} else if (v.getId() == R.id.Button_CalulateRent) {
			// Rent mode treats an empty premium as 0 instead of reporting an error, so the duty
			// then comes from the monthly charges alone.
			String premiumConsiderationStr = premiumConsiderationEditText
					.getText().toString();
			if (!StringUtil.isNullOrEmpty(premiumConsiderationStr)) {
				String convertedInputStr = CommonUtil
						.convertPriceStringToIntegerString(premiumConsiderationStr);
				Double premiumConsiderationDbl = Double
						.parseDouble(convertedInputStr);

				computeStampDutyRent(premiumConsiderationDbl);

				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else {
				// No premium entered: compute with a premium of 0
				String convertedInputStr = CommonUtil
				.convertPriceStringToIntegerString("0");
				Double premiumConsiderationDbl = Double
				.parseDouble(convertedInputStr);
				
				computeStampDutyRent(premiumConsiderationDbl);
				
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		} else if (v.getId() == R.id.Button_Reset) {
			// Reset clears only the rental inputs and outputs; the sale-mode fields keep their
			// values.
			premiumConsiderationEditText.setText("");
			leaseTermEditText.setText("");
			rentPerMonthEditText.setText("");
			furnitureFittingsPerMonthEditText.setText("");
			serviceMaintenanceChargesPerMonthEditText.setText("");
			otherChargesPerMonthEditText.setText("");
			totalAmountPerMonthEditText.setText("");
			totalRentalStampDutyEditText.setText("");
		} else if (v.getId() == R.id.ButtonMenuABSD) {
			Intent intent = new Intent(this, MainActivity.class);
			// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
			// activities above it, this one included, are finished.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.ButtonCALiconABSD
				|| v.getId() == R.id.textClickABSD) {
			openDrawer();

		} else if (v.getId() == R.id.Button_AmortizationTable) {

			// Opening the schedule needs a loan snapshot; without one the user is told to enter a
			// purchase price first.
			if (!StringUtil.isNullOrEmpty(iloanAmtStr)) {

				Intent i = new Intent(v.getContext(),
						MortgageCalculatorAmortizationActivity.class);

				Bundle bundle = new Bundle();

				// The four branches fill the same three bundle keys and differ only in defaulting.
				// An empty period becomes "25" and an empty interest "3.5", sent as text in the
				// fields' own units, years and percent; period "" with interest "2.6" sends 25 and
				// 2.6.
				if (StringUtil.isNullOrEmpty(iloanPeriodStr)
						&& StringUtil.isNullOrEmpty(iinterestStr)) {
					bundle.putString("ploanAmt", iloanAmtStr);
					bundle.putString("ploanPeriod", "25");
					bundle.putString("pinterest", "3.5");

					i.putExtras(bundle);
					startActivity(i);

				} else if (StringUtil.isNullOrEmpty(iloanPeriodStr)
						&& !StringUtil.isNullOrEmpty(iinterestStr)) {
					bundle.putString("ploanAmt", iloanAmtStr);
					bundle.putString("ploanPeriod", "25");
					bundle.putString("pinterest", iinterestStr);

					i.putExtras(bundle);
					startActivity(i);
				} else if (!StringUtil.isNullOrEmpty(iloanPeriodStr)
						&& StringUtil.isNullOrEmpty(iinterestStr)) {
					bundle.putString("ploanAmt", iloanAmtStr);
					bundle.putString("ploanPeriod", iloanPeriodStr);
					bundle.putString("pinterest", "3.5");

					i.putExtras(bundle);
					startActivity(i);
				} else {
					bundle.putString("ploanAmt", iloanAmtStr);
					bundle.putString("ploanPeriod", iloanPeriodStr);
					bundle.putString("pinterest", iinterestStr);

					i.putExtras(bundle);
					startActivity(i);
				}

			} else {
				showAlertDialog("Error Encountered",
						"Loan amout cannot empty, need to type puchase price first");

			}
		} else if (v.getId() == R.id.stampDutySalesBtn) {
			System.out.println("Sales Button clicked");
			// Switching tabs swaps the visible layout and the tab backgrounds, records the mode in
			// type, and enables the amortization button only in sale mode.
			stampDutyRentCalculatorLayout.setVisibility(View.GONE);
			stampDutySalesCalculatorLayout.setVisibility(View.VISIBLE);
			saleButton.setBackgroundResource(R.drawable.tag_selected);
			rentButton.setBackgroundResource(R.drawable.tag_unselected);
			type = "SALE";
			amortizationTableButton.setEnabled(true);
		} else if (v.getId() == R.id.stampDutyRentBtn) {
			stampDutyRentCalculatorLayout.setVisibility(View.VISIBLE);
			stampDutySalesCalculatorLayout.setVisibility(View.GONE);
			rentButton.setBackgroundResource(R.drawable.tag_selected);
			saleButton.setBackgroundResource(R.drawable.tag_unselected);
			type = "RENT";
			amortizationTableButton.setEnabled(false);
		}
		// Each info button shows fixed explanation text; these strings restate formulas but feed
		// no calculation, so a rate changed in code does not change what they say.
		if (v.getId() == R.id.ButtonInfoMonthlyInstallment1) {
			showAlertDialog("Monthly Installment",
					"Monthly installment = [loan amount * interest * (interest+1)^loan period]/[(interest+1)^loan period]-1");
		} else if (v.getId() == R.id.ButtonInfoTotalAmountPaid) {
			showAlertDialog("Total Amount Paid",
					"Total amount paid = monthly installment * loan period");
		} else if (v.getId() == R.id.ButtonInfoInterestPaid1) {
			showAlertDialog("Interest Paid",
					"Interest Paid = total paid - loan amount");
		} else if (v.getId() == R.id.ButtonInfoDownpayment) {
			showAlertDialog("Downpayment",
					"Downpayment = purchase price * (Downpayment Percent/100)");
		} else if (v.getId() == R.id.ButtonInfoBuyerStampDuty) {
			showAlertDialog("Buyer Stamp Duty(Original)",
					"Buyer Stamp Duty(Original) = 1% of the first $180000+2% of the next $180000+3% of the remainder");
		} else if (v.getId() == R.id.ButtonInfoAdditionalBuyerStampDuty) {
			showAlertDialog("Additional Buyer Stamp Duty",
					"Additional Buyer Stamp Duty depends on various demographics of the buyer, see following:\n i. Foreign residents and entities: 15%\n ii. SPR buying 1st residential property: 5%\niii. SPR buying 2nd and subsequent residential property: 10%\niv. SC buying 1st residential property: Nil\nv.  SC buying 2nd residential property: 7%\nvi. SC buying 3rd and subsequent residential property: 10%");
		} else if (v.getId() == R.id.ButtonInfoTotalBuyerStampDuty) {
			showAlertDialog("Total Buyer Stamp Duty",
					"Total Buyer Stamp Duty = Buyer Stamp Duty + Additional Buyer Stamp Duty");
		} else if (v.getId() == R.id.ButtonInfoTotalInitialCashLayout) {
			showAlertDialog("Total Initial Cash Layout",
					"Total Initial Cash Layout = Downpayment + Total Buyer Stamp Duty");
		} else if (v.getId() == R.id.ButtonInfoSellerStampDuty) {
			showAlertDialog(
					"Seller's stamp Duty",
					"Seller's Stamp Duty is based on holding period as described below.\n\nLess than 1 Year=> 16% of purchase price\n\nMore than 1 Year but less than 2 Years => 12% of purchase price\n\nMore than 2 Years but less than 3 Years => 8% of purchase price\n\nMore than 3 Years but less than 4 Years => 4% of purchase price");
		}

	}

	/**
	 * Sums the four monthly charges, with empty ones counted as 0, and adds a rental duty of 0.4%
	 * of that total times the lease term capped at 48. A tiered premium duty is added to that, and
	 * the sum is shown floored. With a monthly total of 3000, a lease term of 24 and a premium of
	 * 200000, that is 288 plus 2200, shown as 2488.
	 */
	public void computeStampDutyRent(double premiumConsiderationDbl) {

		String leaseTermStr = leaseTermEditText.getText().toString();
		String rentPerMonthStr = rentPerMonthEditText.getText().toString();
		String furnitureFittingsPerMonthStr = furnitureFittingsPerMonthEditText
				.getText().toString();
		String serviceMaintenanceChargesPerMonthStr = serviceMaintenanceChargesPerMonthEditText
				.getText().toString();
		String otherChargesPerMonthStr = otherChargesPerMonthEditText.getText()
				.toString();

		Double leaseTermDbl = 0.0;
		Double rentPerMonthDbl = 0.0;
		Double furnitureFittingsPerMonthDbl = 0.0;
		Double serviceMaintenanceChargesPerMonthDbl = 0.0;
		Double otherChargesPerMonthDbl = 0.0;
		Double totalAmount = 0.0;
		Double stampDutyDbl = 0.0;

		// The lease term is parsed as plain decimal text, while each money field first passes
		// through the price-string conversion.
		if (!StringUtil.isNullOrEmpty(leaseTermStr)) {
			leaseTermDbl = Double.parseDouble(leaseTermStr);
		}
		if (!StringUtil.isNullOrEmpty(rentPerMonthStr)) {
			rentPerMonthDbl = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(rentPerMonthStr));

			System.out.println("rentPerMonthDbl" + rentPerMonthDbl);
		}
		if (!StringUtil.isNullOrEmpty(furnitureFittingsPerMonthStr)) {
			furnitureFittingsPerMonthDbl = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(furnitureFittingsPerMonthStr));
		}
		if (!StringUtil.isNullOrEmpty(serviceMaintenanceChargesPerMonthStr)) {
			serviceMaintenanceChargesPerMonthDbl = Double.parseDouble(CommonUtil
					.convertPriceStringToIntegerString(serviceMaintenanceChargesPerMonthStr));
		}
		if (!StringUtil.isNullOrEmpty(otherChargesPerMonthStr)) {
			otherChargesPerMonthDbl = Double
					.parseDouble(CommonUtil
							.convertPriceStringToIntegerString(otherChargesPerMonthStr));
		}

		// The monthly total is both shown back to the user and used as the base for the rental
		// duty.
		totalAmount = rentPerMonthDbl + furnitureFittingsPerMonthDbl
				+ serviceMaintenanceChargesPerMonthDbl
				+ otherChargesPerMonthDbl;

		// stamp duty compute
		Double rentalDuty;
		Double premiumDuty;
		// Monthly totals up to 83.00 owe no rental duty. Above that, the term multiplier stops
		// growing at 48, so terms of 48 and 60 on a 3000 total both give 3000 * 48 * 0.004 = 576.
		if (totalAmount <= 83.00) {
			rentalDuty = 0.00;
		} else if (leaseTermDbl < 48) {
			rentalDuty = leaseTermDbl * totalAmount * 0.004;
		} else {
			rentalDuty = totalAmount * 48 * 0.004;
		}

		// The premium tiers are 1% up to 180000, then 1800 plus 2% of the part up to 360000, then
		// 5400 plus 3% beyond. 1800 and 5400 are the full lower tiers, so the duty has no jump at
		// either boundary; 200000 gives 1800 + 20000 * 0.02 = 2200.
		if (premiumConsiderationDbl <= 180000) {
			premiumDuty = 0.01 * premiumConsiderationDbl;

		} else if (premiumConsiderationDbl > 360000) {
			premiumDuty = 5400 + (premiumConsiderationDbl - 360000) * 0.03;

		} else {
			premiumDuty = 1800 + (premiumConsiderationDbl - 180000) * 0.02;

		}
		stampDutyDbl = rentalDuty + premiumDuty;

		totalAmountPerMonthEditText.setText(CommonUtil
				.formatToCurrency(totalAmount));
		// Flooring drops the fraction of the combined duty, so 2488.9 would show as 2488.
		totalRentalStampDutyEditText.setText(CommonUtil
				.formatToCurrency(Math.floor(stampDutyDbl)));
		System.out.println("FLOOR" + Math.floor(8.689));

	}

	/**
	 * Fills the sale results in three independent steps: the loan installment from the snapshot
	 * fields, then the stamp duties and initial cash outlay from the price, then the seller's duty
	 * from the holding period. A missing loan shows an error dialog, but the stamp duty fields are
	 * still written. Prices of 0 or below match no tier and leave those fields as they were.
	 */
	public void compute(double purchasePriceDbl) {
		String holdingPeriod = String.valueOf(spinner_holdingPeriod
				.getSelectedItem());
		Log.e("holdingPeriod =", holdingPeriod);

		// loan amount with max period of 25 years at interest 3.5% per annum

		if (!StringUtil.isNullOrEmpty(iloanAmtStr)) {
			// Period text is in years and interest in annual percent; both become months and a
			// monthly fraction, so "30" and "2.6" turn into 360 and 0.026 / 12. An empty value
			// falls back to 300 months or 0.035 / 12.
			if (!StringUtil.isNullOrEmpty(iloanPeriodStr)
					&& !StringUtil.isNullOrEmpty(iinterestStr)) {
				double iloanPeriod = Double.parseDouble(iloanPeriodStr) * 12;
				double iinterest = Double.parseDouble(iinterestStr) / 12 / 100;

				computeMonthlyInstallment(iloanPeriod, iinterest);
			} else if (StringUtil.isNullOrEmpty(iloanPeriodStr)
					&& StringUtil.isNullOrEmpty(iinterestStr)) {

				double iloanPeriod = 25 * 12;
				double iinterest = 0.035 / 12;

				computeMonthlyInstallment(iloanPeriod, iinterest);
			} else if (!StringUtil.isNullOrEmpty(iloanPeriodStr)
					&& StringUtil.isNullOrEmpty(iinterestStr)) {
				double iloanPeriod = Double.parseDouble(iloanPeriodStr) * 12;
				double iinterest = 0.035 / 12;

				computeMonthlyInstallment(iloanPeriod, iinterest);
			} else if (StringUtil.isNullOrEmpty(iloanPeriodStr)
					&& !StringUtil.isNullOrEmpty(iinterestStr)) {
				double iloanPeriod = 25 * 12;
				double iinterest = Double.parseDouble(iinterestStr) / 12 / 100;

				computeMonthlyInstallment(iloanPeriod, iinterest);
			}
		} else {
			showAlertDialog("Error Encountered:", "Loan Amout cannot empty");
		}

		// compute buyerStampDuty

		double buyStampDuty;
		double ABSD;
		double TBSD;
		double TICL;
		BigDecimal buyStampDutyDB;
		BigDecimal ABSDDB;
		BigDecimal TBSDDB;
		BigDecimal TICLDB;

		// Buyer stamp duty uses the same tiers as the rental premium: a price of 300000 gives 1800
		// + 120000 * 0.02 = 4200, and 500000 gives 5400 + 140000 * 0.03 = 9600.
		if (purchasePriceDbl > 0 && purchasePriceDbl <= 180000) {
			buyStampDuty = purchasePriceDbl * 0.01;
			// ABSD is a flat share of the whole price by buyer type. The total adds it to the
			// buyer duty, and the cash outlay adds the down payment last computed. At 500000 for a
			// PR primary home with 20% down, these are 25000, 34600 and 134600.
			ABSD = computeABSD(buyStampDuty, purchasePriceDbl);
			TBSD = buyStampDuty + ABSD;
			TICL = downPaymentDbl + TBSD;

			buyStampDutyDB = new BigDecimal(buyStampDuty);
			buyStampDutyDB.setScale(5, BigDecimal.ROUND_DOWN);

			// intValue drops any fraction toward zero, so each amount shows as a whole number,
			// with 4200.6 appearing as 4200.
			buyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(buyStampDutyDB.intValue()));

			ABSDDB = new BigDecimal(ABSD);
			ABSDDB.setScale(5, BigDecimal.ROUND_DOWN);

			additionalBuyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(ABSDDB.intValue()));

			TBSDDB = new BigDecimal(TBSD);
			TBSDDB.setScale(5, BigDecimal.ROUND_DOWN);

			totalBuyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(TBSDDB.intValue()));

			TICLDB = new BigDecimal(TICL);
			TICLDB.setScale(5, BigDecimal.ROUND_DOWN);

			totalInitialCashLayoutEditText.setText(CommonUtil
					.formatToCurrency(TICLDB.intValue()));

		} else if (purchasePriceDbl > 180000 && purchasePriceDbl <= 360000) {
			buyStampDuty = 1800 + (purchasePriceDbl - 180000) * 0.02;
			ABSD = computeABSD(buyStampDuty, purchasePriceDbl);
			TBSD = buyStampDuty + ABSD;
			TICL = downPaymentDbl + TBSD;

			buyStampDutyDB = new BigDecimal(buyStampDuty);
			buyStampDutyDB.setScale(5, BigDecimal.ROUND_DOWN);
			buyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(buyStampDutyDB.intValue()));

			ABSDDB = new BigDecimal(ABSD);
			ABSDDB.setScale(5, BigDecimal.ROUND_DOWN);

			additionalBuyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(ABSDDB.intValue()));

			TBSDDB = new BigDecimal(TBSD);
			TBSDDB.setScale(5, BigDecimal.ROUND_DOWN);

			totalBuyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(TBSDDB.intValue()));

			TICLDB = new BigDecimal(TICL);
			TICLDB.setScale(5, BigDecimal.ROUND_DOWN);
			totalInitialCashLayoutEditText.setText(CommonUtil
					.formatToCurrency(TICLDB.intValue()));

		} else if (purchasePriceDbl > 360000) {
			buyStampDuty = 5400 + (purchasePriceDbl - 360000) * 0.03;
			ABSD = computeABSD(buyStampDuty, purchasePriceDbl);

			TBSD = buyStampDuty + ABSD;

			TICL = downPaymentDbl + TBSD;

			buyStampDutyDB = new BigDecimal(buyStampDuty);
			buyStampDutyDB.setScale(5, BigDecimal.ROUND_DOWN);
			buyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(buyStampDutyDB.intValue()));

			ABSDDB = new BigDecimal(ABSD);
			ABSDDB.setScale(5, BigDecimal.ROUND_DOWN);

			additionalBuyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(ABSDDB.intValue()));

			TBSDDB = new BigDecimal(TBSD);
			TBSDDB.setScale(5, BigDecimal.ROUND_DOWN);

			totalBuyerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(TBSDDB.intValue()));

			TICLDB = new BigDecimal(TICL);
			TICLDB.setScale(5, BigDecimal.ROUND_DOWN);
			totalInitialCashLayoutEditText.setText(CommonUtil
					.formatToCurrency(TICLDB.intValue()));

		}

		// compute Seller's stamp duty

		double SSD;
		BigDecimal SSDDB;
		// Seller's duty is a flat 16, 12, 8 or 4 percent of the full price by holding period, and
		// 0 past four years; 500000 held under a year gives 80000. A label that matches none of
		// these strings leaves the field unchanged.
		if (holdingPeriod.equals("Less than 1 Year")) {
			SSD = purchasePriceDbl * 0.16;
			SSDDB = new BigDecimal(SSD);
			SSDDB.setScale(5, BigDecimal.ROUND_DOWN);
			sellerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(SSDDB.intValue()));
		} else if (holdingPeriod
				.equals("More than 1 Year but less than 2 Years")) {
			SSD = purchasePriceDbl * 0.12;
			SSDDB = new BigDecimal(SSD);
			SSDDB.setScale(5, BigDecimal.ROUND_DOWN);
			sellerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(SSDDB.intValue()));
		} else if (holdingPeriod
				.equals("More than 2 Years but less than 3 Years")) {
			SSD = purchasePriceDbl * 0.08;
			SSDDB = new BigDecimal(SSD);
			SSDDB.setScale(5, BigDecimal.ROUND_DOWN);
			sellerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(SSDDB.intValue()));
		} else if (holdingPeriod
				.equals("More than 3 Years but less than 4 Years")) {
			SSD = purchasePriceDbl * 0.04;
			SSDDB = new BigDecimal(SSD);
			SSDDB.setScale(5, BigDecimal.ROUND_DOWN);
			sellerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(SSDDB.intValue()));
		} else if (holdingPeriod.equals("More than 4 Years")) {
			SSD = 0;
			SSDDB = new BigDecimal(SSD);
			SSDDB.setScale(5, BigDecimal.ROUND_DOWN);
			sellerStampDutyEditText.setText(CommonUtil
					.formatToCurrency(SSDDB.intValue()));
		}

	}

	/**
	 * Takes the period in months and the rate as a monthly fraction, reads the loan amount from
	 * the snapshot, and writes the installment, total paid and interest paid. For 400000, about
	 * 2002.40 a month over 300 months totals about 600720, of which about 200720 is interest.
	 */
	public void computeMonthlyInstallment(double iloanPeriod, double iinterest) {
		double onePlusRate;
		double annuityPayment;
		double compoundFactor;
		double iloanAmt;
		double monthlyPayment;
		BigDecimal monthlyPaymentDB;
		double totalPaid;
		BigDecimal totalPaidDB;
		double interestPaid;
		BigDecimal interestPaidDB;

		// iloanAmtStr holds the housing loan field's text as plain digits, such as "400000",
		// rather than formatted currency. That is why it parses directly.
		iloanAmt = Double.parseDouble(iloanAmtStr);

		onePlusRate = 1 + iinterest;

		compoundFactor = Math.pow(onePlusRate, iloanPeriod);

		// This is the standard annuity payment, loan * r * (1+r)^n / ((1+r)^n - 1), with r as a
		// monthly fraction and n in months. For example, 400000 at r = 0.035/12 over n = 300 gives
		// about 2002.40. A zero rate would make both the numerator and the denominator 0, so the
		// loan is then spread evenly over the months instead.
		if (iinterest == 0) {
			annuityPayment = iloanAmt / iloanPeriod;
		} else {
			annuityPayment = iloanAmt * iinterest * compoundFactor / (compoundFactor - 1);
		}

		monthlyPayment = annuityPayment;
		// A period of 0 either makes the compound factor 1 and the divisor 0, or divides the loan
		// by 0 at a zero rate, giving an infinite or NaN payment. The method then alerts and
		// returns before touching the result fields.
		if (Double.isNaN(monthlyPayment) || Double.isInfinite(monthlyPayment)) {
			showAlertDialog("Error Encountered", getString(R.string.calculator_loanPeriod) + " must be more than 0\n");
			return;
		}

		monthlyPaymentDB = new BigDecimal(monthlyPayment);
		monthlyPaymentDB.setScale(5, BigDecimal.ROUND_CEILING);

		// Total paid is the unrounded installment times the month count, and interest paid is what
		// remains after subtracting the principal.
		totalPaid = monthlyPayment * iloanPeriod;

		totalPaidDB = new BigDecimal(totalPaid);
		totalPaidDB.setScale(5, BigDecimal.ROUND_CEILING);

		interestPaid = totalPaid - iloanAmt;

		interestPaidDB = new BigDecimal(interestPaid);
		interestPaidDB.setScale(5, BigDecimal.ROUND_CEILING);

		monthlyInstallmentEditText.setText(CommonUtil
				.formatToCurrency(monthlyPayment));
		totalPaymentEditText.setText(CommonUtil.formatToCurrency(totalPaid));
		interestPaidEditText.setText(CommonUtil.formatToCurrency(interestPaid));

	}

	/**
	 * Returns the additional duty as a flat share of the whole price by buyer type: 15% for the
	 * non-FTA foreigner label, and 10% for the tertiary-or-subsequent labels and PR secondary
	 * homes. Secondary homes take 7% and a PR primary home 5%. Primary homes and any unmatched
	 * label get 0, and 500000 for a secondary home gives 35000.
	 */
	public double computeABSD(double buyStamDuty, double purchasePriceDbl) {

		String buyerType = String.valueOf(spinner_typeofBuyer.getSelectedItem());

		if (buyerType.equals("Foreigner from non-FTA Countries")) {
			return purchasePriceDbl * 0.15;
		} else if (buyerType
				.equals("Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Primary Home")
				|| buyerType.equals("Singaporean purchasing Primary Home")) {
			return 0;
		} else if (buyerType
				.equals("Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Secondary Homes")
				|| buyerType.equals("Singaporean purchasing Secondary Homes")) {
			return purchasePriceDbl * 0.07;
		} else if (buyerType
				.equals("Foreigner from USA, Lichtenstein, Iceland, Switzerland, or Norway, Tertiary or Subsequent Homes")
				|| buyerType.equals("PR Purchasing Secondary or Subsequent Homes")
				|| buyerType.equals("Singaporean purchasing Tertiary or Subsequent Homes")) {
			return purchasePriceDbl * 0.1;
		} else if (buyerType.equals("PR Purchasing Primary Home")) {
			return purchasePriceDbl * 0.05;
		} else {
			return 0;
		}

	}

}

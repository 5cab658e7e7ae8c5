/*
 * Runs the mortgage calculator screen. Six editable fields take purchase price, down-payment
 * percent, down payment, loan amount, loan period in years and annual interest rate, and while
 * price or percent change the down payment and loan are filled in. The Calculate button shows the
 * monthly installment, total paid and interest paid. setViews tags each editable field with an
 * input type and a label, and validate and onFocusChange read those tags. onClick copies the loan,
 * period and rate text into three fields that compute() and the amortization launch then read.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import java.math.BigDecimal;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

/**
 * Registers itself as both the click listener for the two buttons and the focus listener for the
 * six editable fields, so one onClick and one onFocusChange serve them all.
 */
public class MortgageCalculatorActivity extends CalculatorDrawerMenu implements View.OnClickListener,
        View.OnFocusChangeListener {
    private EditText purchasePriceEditText;
    private EditText downPaymentPercentEditText;
    private EditText downPaymentEditText;
    private EditText housingLoanEditText;
    private EditText loanPeriodEditText;
    private EditText annualInterestEditText;
    /**
     * Output fields are only written by compute(), never read back.
     */
    private EditText monthlyInstallmentEditText;
    private EditText totalPaymentEditText;
    private EditText interestPaidEditText;
    private Button amortizationTableButton;
    private Button calculateButton;

    // Inputs
    private String iloanAmtStr;
    /**
     * Filled by onClick on every click, before either button's branch runs.
     */
    private String iloanPeriodStr;
    private String iinterestStr;

    /**
     * The six editable fields in screen order; validate walks them in this order, so its error
     * lines come out in this order too.
     */
    private Vector<EditText> editableEditTextVector = new Vector<EditText>();

    /**
     * Life cycle methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setViews runs once here; it appends to editableEditTextVector, so running it again would
        // make validate report each field twice.
        setViews();

        Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());

    }

    @Override
    protected int getRootView() {
        return R.layout.calculator_mortgage;
    }

    /**
     * Shared by onClick and compute to show validation and calculation errors.
     */
    public void showAlertDialog(String header, String message) {
        AlertDialog alertDialog = UIUtil.getAlertDialog(this, header, message);
        alertDialog.show();
    }

    /**
     * Looks up all views, attaches tags and listeners, and must run before any listener or
     * validate, since they cast the tags without null checks.
     */
    void setViews() {
        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Editable text boxes
        purchasePriceEditText = (EditText) findViewById(R.id.EditTextPurchasePrice);
        downPaymentPercentEditText = (EditText) findViewById(R.id.EditTextDnPaymentPercent);
        downPaymentEditText = (EditText) findViewById(R.id.EditTextDnPayment);
        housingLoanEditText = (EditText) findViewById(R.id.EditTextHousingLoan);
        loanPeriodEditText = (EditText) findViewById(R.id.EditTextLoanPeriod);
        annualInterestEditText = (EditText) findViewById(R.id.EditTextAnnualInterest);

        // Non-editable text boxes
        monthlyInstallmentEditText = (EditText) findViewById(R.id.EditTextMonthlyInstallment);
        totalPaymentEditText = (EditText) findViewById(R.id.EditTextTotalPayment);
        interestPaidEditText = (EditText) findViewById(R.id.EditTextInterestPaid);

        // Setup the input types and labels of the editable EditText views
        purchasePriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
        downPaymentPercentEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
        downPaymentEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
        loanPeriodEditText.setTag(R.integer.viewInputType, R.integer.intStr);
        annualInterestEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);

        purchasePriceEditText.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_purchasePrice));
        downPaymentPercentEditText.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_downPaymentPercent));
        downPaymentEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_downPayment));
        housingLoanEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_housingLoan));
        loanPeriodEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_loanPeriod));
        annualInterestEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_annualInterest));

        editableEditTextVector.add(purchasePriceEditText);
        editableEditTextVector.add(downPaymentPercentEditText);
        editableEditTextVector.add(downPaymentEditText);
        editableEditTextVector.add(housingLoanEditText);
        editableEditTextVector.add(loanPeriodEditText);
        editableEditTextVector.add(annualInterestEditText);

        // Set the onFocusListener on Editable fields
        purchasePriceEditText.setOnFocusChangeListener(this);
        downPaymentPercentEditText.setOnFocusChangeListener(this);
        downPaymentEditText.setOnFocusChangeListener(this);
        housingLoanEditText.setOnFocusChangeListener(this);
        loanPeriodEditText.setOnFocusChangeListener(this);
        annualInterestEditText.setOnFocusChangeListener(this);

        // Each keystroke in the price recomputes down payment and loan, so they always follow the
        // current price and percent.
        purchasePriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    computeDownPayment();
                } catch (NumberFormatException nFE) {
                }
            }
        });

        // Same recompute for the percent; the down payment and loan fields have no watcher, so the
        // text set by computeDownPayment does not loop back here.
        downPaymentPercentEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    computeDownPayment();
                } catch (NumberFormatException nFE) {
                }

            }
        });

        amortizationTableButton = (Button) findViewById(R.id.ButtonAmortizationTable);
        calculateButton = (Button) findViewById(R.id.ButtonCalulate);
        // Set the onClickListener on Button fields
        amortizationTableButton.setOnClickListener(this);
        calculateButton.setOnClickListener(this);
    }

    /**
     * Derives down payment and loan from price and percent; if either is empty it does nothing and
     * the old values stay.
     */
    private void computeDownPayment() {
        String purchasePrice = purchasePriceEditText.getText().toString();
        String downPaymentPercent = downPaymentPercentEditText.getText().toString();
        try {
            if (!StringUtil.isNullOrEmpty(purchasePrice)
                    && !StringUtil.isNullOrEmpty(downPaymentPercent)) {

                double purchasePriceDbl = Double.parseDouble(CommonUtil
                        .convertPriceStringToIntegerString(purchasePrice));
                // The percent is parsed as typed, so "20" becomes 0.20; price 500000 at 20 gives
                // down payment 100000 and loan 400000.
                double downPaymentDbl = purchasePriceDbl * (Double.parseDouble(downPaymentPercent) / 100);
                double housingLoanDbl = purchasePriceDbl - downPaymentDbl;

                // Assign the proper string representation
                // to the editText object
                downPaymentEditText.setText(CommonUtil.formatToCurrency(downPaymentDbl));
                // setTag without a key stores the raw double apart from the keyed tags that
                // validate and onFocusChange use.
                downPaymentEditText.setTag(downPaymentDbl);
                housingLoanEditText.setText(CommonUtil.formatToCurrency(housingLoanDbl));
                housingLoanEditText.setTag(housingLoanDbl);
            }
        } catch (NumberFormatException nFE) {
            // Log and ignore the number format exception
            Log.e("BACKGROUND_PROC", nFE.getMessage());
        }
    }

    /**
     * View.OnClickListener members
     */

    @Override
    public void onClick(View v) {
        // The loan amount comes from the field text, so a typed or auto-filled value is used alike.
        // If the field is empty, the previous value stays; text that is no number is reported by
        // validate().
        String housingLoanStr = housingLoanEditText.getText().toString();
        if (!StringUtil.isNullOrEmpty(housingLoanStr)) {
            iloanAmtStr = CommonUtil.convertPriceStringToIntegerString(housingLoanStr);
        }
        // Period and rate are taken raw, even when empty; validate reports empty fields before
        // anything uses them.
        iloanPeriodStr = loanPeriodEditText.getText().toString();
        iinterestStr = annualInterestEditText.getText().toString();
        if (v.getId() == R.id.ButtonAmortizationTable) {
            String errMsg = validate();
            if (StringUtil.isNullOrEmpty(errMsg)) {
                // Reached only when validate found all six fields filled and parseable.
                if (!StringUtil.isNullOrEmpty(iloanAmtStr)
                        && !StringUtil.isNullOrEmpty(iloanPeriodStr)
                        && !StringUtil.isNullOrEmpty(iinterestStr)) {

                    // The three values travel as strings under these keys, which
                    // MortgageCalculatorAmortizationActivity.getParametersFromIntent reads back.
                    Intent i = new Intent(v.getContext(), MortgageCalculatorAmortizationActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ploanAmt", iloanAmtStr);
                    bundle.putString("ploanPeriod", iloanPeriodStr);
                    bundle.putString("pinterest", iinterestStr);
                    i.putExtras(bundle);
                    startActivity(i);
                }
            } else {
                showAlertDialog("Error Encountered", errMsg);
            }
        } else if (v.getId() == R.id.ButtonCalulate) {
            compute();
            // Force hiding of the soft keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the keyboard after calculating so the result fields are not covered.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    /**
     * Applies the annuity formula M = P·r·(1+r)^n / ((1+r)^n − 1) to the fields copied in onClick
     * and writes whole-unit results. Example: loan 400000, 25 years, 2.6% gives n = 300, r ≈
     * 0.0021667 and M ≈ 1815.04.
     */
    private void compute() {
        String errMsg = validate();
        if (StringUtil.isNullOrEmpty(errMsg)) {
            if (!StringUtil.isNullOrEmpty(iloanAmtStr)
                    && !StringUtil.isNullOrEmpty(iloanPeriodStr)
                    && !StringUtil.isNullOrEmpty(iinterestStr)) {

                double iloanAmt = Double.parseDouble(iloanAmtStr);
                // Years become months: 25 becomes 300.
                double iloanPeriod = Double.parseDouble(iloanPeriodStr) * 12;
                // The annual percent becomes a monthly fraction: 2.6 becomes 2.6 / 12 / 100 ≈
                // 0.0021667.
                double iinterest = (Double.parseDouble(iinterestStr) / 12) / 100;

                double onePlusRate = 1 + iinterest;
                double compoundFactor = Math.pow(onePlusRate, iloanPeriod);

                double numerator = iloanAmt * iinterest * compoundFactor;
                double denominator = compoundFactor - 1;

                // With zero interest the formula is 0/0, so the loan is split evenly: 120000 over
                // 10 years is 120000 / 120 = 1000.
                double monthlyPayment = iinterest == 0 ? iloanAmt / iloanPeriod : numerator / denominator;
                // A period of 0 makes the divisor 0, giving infinity or NaN; that is reported as a
                // period error and no output is written.
                if (Double.isNaN(monthlyPayment) || Double.isInfinite(monthlyPayment)) {
                    showAlertDialog("Error Encountered",
                            getString(R.string.calculator_loanPeriod) + " must be more than 0\n");
                    return;
                }
                BigDecimal monthlyPaymentDB = new BigDecimal(monthlyPayment);
                monthlyPaymentDB.setScale(5, BigDecimal.ROUND_DOWN);

                // The total multiplies the whole-unit installment by the month count: 1815 × 300 =
                // 544500, and interest paid is 544500 − 400000 = 144500.
                double totalPaid = monthlyPaymentDB.intValue() * iloanPeriod;
                BigDecimal totalPaidDB = new BigDecimal(totalPaid);
                totalPaidDB.setScale(5, BigDecimal.ROUND_DOWN);

                double interestPaid = totalPaidDB.intValue() - iloanAmt;
                BigDecimal interestPaidDB = new BigDecimal(interestPaid);
                interestPaidDB.setScale(5, BigDecimal.ROUND_DOWN);

                // Every output passes through intValue, so fractions are dropped before currency
                // formatting.
                monthlyInstallmentEditText.setText(CommonUtil.formatToCurrency(monthlyPaymentDB
                        .intValue()));
                totalPaymentEditText.setText(CommonUtil.formatToCurrency(totalPaidDB.intValue()));
                interestPaidEditText.setText(CommonUtil.formatToCurrency(interestPaidDB.intValue()));
            }
        } else {
            showAlertDialog("Error Encountered", errMsg);
        }
    }

    /**
     * Returns an empty string when every editable field is filled and parses as its tagged type.
     * Otherwise it returns one line per bad field, either "not entered" or "must be a number".
     */
    private String validate() {
        String errStr = "";
        for (EditText editText : editableEditTextVector) {
            String editTextInputStr = editText.getText().toString();
            int inputType = (Integer) editText.getTag(R.integer.viewInputType);
            if (StringUtil.isNullOrEmpty(editTextInputStr)) {
                Object tagObj = editText.getTag(R.integer.viewLabelName);
                errStr += tagObj + " not entered\n";
            } else {
                try {
                    // Attempt to parse the string. If fails we need to return
                    // proper error messages back to screen
                    if (inputType == R.integer.priceStr) {
                        // Price and decimal fields are both checked as floats after the same
                        // price-string conversion.
                        Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
                    } else if (inputType == R.integer.decimalStr) {
                        Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
                    } else if (inputType == R.integer.intStr) {
                        // The period must be a whole number here, so "25.5" is reported as not a
                        // number.
                        Integer.parseInt(editTextInputStr);
                    }
                } catch (NumberFormatException nFE) {
                    errStr += editText.getTag(R.integer.viewLabelName).toString() + " must be a number\n";
                }
            }
        }

        return errStr;
    }

    /**
     * View.OnFocusChangeListener members
     */

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            if (hasFocus == false) {
                EditText editText = (EditText) v;
                String editTextInputStr = editText.getText().toString();
                if (!StringUtil.isNullOrEmpty(editTextInputStr)) {
                    String convertedInputStr = "";
                    float editTextNumericValue = 0;
                    int strType = (Integer) v.getTag(R.integer.viewInputType);
                    if (strType == R.integer.priceStr) {
                        editTextNumericValue = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
                        convertedInputStr = CommonUtil.formatToCurrency(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(editTextInputStr)));
                    } else if (strType == R.integer.decimalStr) {
                        editTextNumericValue = Float.parseFloat(editTextInputStr);
                        convertedInputStr = CommonUtil.convertFloatToDecimalString(editTextNumericValue);
                    } else if (strType == R.integer.intStr) {
                        editTextNumericValue = Float.parseFloat(editTextInputStr);
                        // The period is parsed as a float and truncated, so "25.9" is shown as 25.
                        convertedInputStr = CommonUtil.convertIntToDecimalString((int) editTextNumericValue);
                    }

                    // Sets the numeric value and the proper string to the tag
                    editText.setTag(R.integer.viewValueInNum, editTextNumericValue);
                    editText.setTag(R.integer.viewValueInStr, editTextInputStr);
                    // Setting text on the price or percent field fires its TextWatcher, so down
                    // payment and loan are recomputed from the formatted text.
                    editText.setText(convertedInputStr);
                }
            }
        } catch (NumberFormatException nFE) {
            // Log and ignore the number format exception
            Log.e("BACKGROUND_PROC", nFE.getMessage());
        }
    }
}

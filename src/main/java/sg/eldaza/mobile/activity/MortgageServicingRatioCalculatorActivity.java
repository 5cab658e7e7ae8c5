/*
 * Computes a mortgage servicing ratio for one or two borrowers from nine currency fields per
 * borrower. setViews wires every field: a text watcher checks the text on each change and writes
 * the parsed amount into the Borrower at slot 0 or slot 1 of borrowerList, or 0.00 when the text
 * is blank or invalid. compute sums every Borrower in that list, asks b1 for the ratio from the
 * combined totals, and writes totals and ratio into three text views. The add/remove button swaps
 * the object in slot 1 instead of changing the list size, so the list holds two entries from
 * setViews onward. Losing focus reformats a field, and that rewrite fires its watcher again;
 * setViews must run before any click, focus or text event, since every handler uses the views and
 * list it fills.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

/**
 * Mortgage Serviving Ratio Calculator Activity
 * <p/>
 * Borrowers could be added and removed dynamically
 * MSR calculator allows user to input borrower income and loan information
 */
public class MortgageServicingRatioCalculatorActivity extends CalculatorDrawerMenu implements OnClickListener,
        OnFocusChangeListener {

    // Vector for storing EditText
    private Vector<EditText> editableEditTextVectorB1 = new Vector<EditText>();
    /**
     * Borrower 2's nine input fields, in the same order as the borrower 1 vector; reset(2) walks
     * it to blank each field, and each blanking fires that field's watcher, which turns empty text
     * into 0.00 on slot 1 of borrowerList.
     */
    private Vector<EditText> editableEditTextVectorB2 = new Vector<EditText>();

    // Buttons
    private Button calculateButton;
    /**
     * Clears borrower 1 through reset(1); borrower 1 can be cleared but never removed.
     */
    private Button resetBorrower1Button;
    private Button resetBorrower2Button;
    /**
     * Shows a fixed dialog explaining how total income is formed; pressing it runs no calculation.
     */
    private Button MSRinfoButton;
    /**
     * A single button both adds and removes borrower 2; onClick switches its label between "Add
     * Borrower 2" and "Remove Borrower 2", and the label must stay in step with borrowerCount.
     */
    private Button addBorrower2Button;

    // EditText for Borrower 1
    private CurrencyEditText fixedMthlySalaryEditTextB1;
    private CurrencyEditText mthlyBonusCommisionEditTextB1;
    private CurrencyEditText mthlyIncomeFrmTradesEditTextB1;
    private CurrencyEditText dividendsEditTextB1;
    private CurrencyEditText interestEditTextB1;
    private CurrencyEditText rentFrmPropertyEditTextB1;
    private CurrencyEditText royaltyChargeEstateTrustIncomeEditTextB1;
    private CurrencyEditText gainsProfitsOfIncomeNatureEditTextB1;
    /**
     * Like the other eight fields, this one is never read by compute directly; its watcher stores
     * the amount on a Borrower, and compute sees it only through that Borrower's getTotalIncome
     * and getTotalLoan.
     */
    private CurrencyEditText housingLoanInstallmentEditTextB1;

    // EditText for Borrower 2
    private CurrencyEditText fixedMthlySalaryEditTextB2;
    private CurrencyEditText mthlyBonusCommisionEditTextB2;
    private CurrencyEditText mthlyIncomeFrmTradesEditTextB2;
    private CurrencyEditText dividendsEditTextB2;
    private CurrencyEditText interestEditTextB2;
    private CurrencyEditText rentFrmPropertyEditTextB2;
    private CurrencyEditText royaltyChargeEstateTrustIncomeEditTextB2;
    private CurrencyEditText gainsProfitsOfIncomeNatureEditTextB2;
    /**
     * Written through borrowerList.get(1), so the value lands on whichever Borrower occupies slot
     * 1 when the text changes.
     */
    private CurrencyEditText housingLoanInstallmentEditTextB2;

    // TextView for displaying result
    private TextView totalIncomeTextView;
    /**
     * Shows the summed getTotalLoan of both list slots, formatted by CommonUtil.formatToCurrency,
     * and is rewritten on every compute.
     */
    private TextView totalLoanTextView;
    /**
     * Both text and colour are set in compute: red above 30.00, black at exactly 0.0, green
     * otherwise; a NaN ratio sets the text to "00.00" and leaves the colour as it was.
     */
    private TextView MSRTextView;

    // Menu buttons
    private Button menuButton;
    /**
     * Both the icon button and textClick open the side drawer; menuButton instead returns to
     * MainActivity.
     */
    private Button iconButton;
    private TextView textClick;

    // Layout for displaying Borrower 2, if added
    private LinearLayout borrower2;

    /**
     * Either 1 or 2. The add/remove branch of onClick reads it to choose a direction, and starting
     * at 1 makes the first press an Add. It tracks visibility only; borrowerList stays at two
     * entries in both states.
     */
    private int borrowerCount = 1;
    /**
     * Set before each reset call and on the Add path; reset receives the value as an argument
     * whose parameter shares this name and shadows the field inside reset.
     */
    private int borrowerId;

    // Borrower objects
    private Borrower b1 = new Borrower();
    /**
     * Occupies slot 1 from setViews until the first Add, which puts btemp there instead; from then
     * on b2 is out of the list, so compute and the borrower 2 watchers, which go through
     * borrowerList.get(1), no longer touch it.
     */
    private Borrower b2 = new Borrower();
    /**
     * Starts as a new Borrower, so the first Add puts an empty object into slot 1. Example: Add
     * places btemp (call it A) in slot 1, typing 5000 as borrower 2's salary stores it on A,
     * Remove keeps A here and zeroes slot 1, and the next Add restores A with its 5000.
     */
    private Borrower btemp = new Borrower();
    /**
     * Slot 0 is only ever b1; slot 1 is b2, btemp or a new Borrower depending on add/remove. Every
     * watcher writes by index and compute sums all entries, so the index, not object identity,
     * decides which borrower a field updates.
     */
    private List<Borrower> borrowerList = new ArrayList<Borrower>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setViews runs only here, after the superclass setup. Calling it a second time would
        // append b1 and b2 to borrowerList again, and compute, which sums every entry, would then
        // count each borrower twice.
        super.onCreate(savedInstanceState);
        setViews();
        Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());
    }

    // To load content from layout xml
    @Override
    protected int getRootView() {
        System.out.println("get root view!!!!!!!!!!");
        // Layout resource for this screen; every id looked up in setViews, including
        // R.id.Borrower2 and the B1/B2 field ids, must exist in it, or the following setTag and
        // listener calls throw on a null view.
        return R.layout.calculator_mortgage_servicing_ratio;
    }

    /**
     * Builds the dialog through UIUtil.getAlertDialog and shows it at once; the watchers call this
     * on each text change that fails validation, so each such change raises its own dialog.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);
        alertDialog.show();
    }

    /**
     * This function setup the views, when user input on UI, corresponding value field in borrower class will be
     * updated, this ease compuation when calculation work is needed.
     */
    void setViews() {

        // Keep the soft keyboard hidden when the screen opens
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The container whose visibility onClick switches between VISIBLE and GONE; the borrower 2
        // fields below are wired at startup whether or not it is shown.
        borrower2 = (LinearLayout) findViewById(R.id.Borrower2);

        // Index 0 must be borrower 1 and index 1 borrower 2: the B1 watchers write to get(0), the
        // B2 watchers to get(1), and onClick replaces index 1. Adding in any other order would
        // swap which borrower a field updates.
        borrowerList.add(b1);
        borrowerList.add(b2);

        // For borrower 1
        // EditText configuration in UI
        fixedMthlySalaryEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB1);
        // Each lookup is cast to CurrencyEditText, so the layout must declare these ids with that
        // view class or the cast throws ClassCastException during onCreate.
        mthlyBonusCommisionEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB1);
        mthlyIncomeFrmTradesEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB1);
        dividendsEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB1);
        interestEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB1);
        rentFrmPropertyEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB1);
        royaltyChargeEstateTrustIncomeEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB1);
        gainsProfitsOfIncomeNatureEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB1);
        housingLoanInstallmentEditTextB1 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB1);

        // Setup tag for EditText contains the type of the data for validation
        fixedMthlySalaryEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        // The viewInputType tag picks the parse rule in validate and onFocusChange. Every field on
        // this screen gets priceStr, so only the price branches of those methods run here. The tag
        // must be set before the first text change or focus loss, because both readers unbox it
        // with an (Integer) cast.
        mthlyBonusCommisionEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        dividendsEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        interestEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        rentFrmPropertyEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanInstallmentEditTextB1.setTag(R.integer.viewInputType, R.integer.priceStr);

        // Setup tag for EditText for data validation
        fixedMthlySalaryEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_fixedMonthlySalary));
        // validate puts this label into its message, so a salary that fails to parse is reported
        // as this label followed by " must be a number".
        mthlyBonusCommisionEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_monthlyBonusCommission));
        mthlyIncomeFrmTradesEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_monthlyIncomefromOtherTrades));
        dividendsEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_dividends));
        interestEditTextB1.setTag(R.integer.viewLabelName, getString(R.string.calculator_interest));
        rentFrmPropertyEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_rentFromProperty));
        royaltyChargeEstateTrustIncomeEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_royaltyChargeEstateTrustIncome));
        gainsProfitsOfIncomeNatureEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_gainsOrProfitOfIncomeNature));
        housingLoanInstallmentEditTextB1.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_existingHousingLoadMonthlyInstallment));

        // Only reset reads this vector; a new borrower 1 field must be added here as well as given
        // a watcher, or reset(1) will leave its text in place.
        editableEditTextVectorB1.add(fixedMthlySalaryEditTextB1);
        editableEditTextVectorB1.add(mthlyBonusCommisionEditTextB1);
        editableEditTextVectorB1.add(mthlyIncomeFrmTradesEditTextB1);
        editableEditTextVectorB1.add(dividendsEditTextB1);
        editableEditTextVectorB1.add(interestEditTextB1);
        editableEditTextVectorB1.add(rentFrmPropertyEditTextB1);
        editableEditTextVectorB1.add(royaltyChargeEstateTrustIncomeEditTextB1);
        editableEditTextVectorB1.add(gainsProfitsOfIncomeNatureEditTextB1);
        editableEditTextVectorB1.add(housingLoanInstallmentEditTextB1);

        // The activity itself is the focus listener for all eighteen fields, so onFocusChange
        // reformats a field when it loses focus, and that reformat fires the field's watcher once
        // more.
        fixedMthlySalaryEditTextB1.setOnFocusChangeListener(this);
        mthlyBonusCommisionEditTextB1.setOnFocusChangeListener(this);
        mthlyIncomeFrmTradesEditTextB1.setOnFocusChangeListener(this);
        dividendsEditTextB1.setOnFocusChangeListener(this);
        interestEditTextB1.setOnFocusChangeListener(this);
        rentFrmPropertyEditTextB1.setOnFocusChangeListener(this);
        royaltyChargeEstateTrustIncomeEditTextB1.setOnFocusChangeListener(this);
        gainsProfitsOfIncomeNatureEditTextB1.setOnFocusChangeListener(this);
        housingLoanInstallmentEditTextB1.setOnFocusChangeListener(this);

        fixedMthlySalaryEditTextB1.setShowCurrencySymbol(true);
        mthlyBonusCommisionEditTextB1.setShowCurrencySymbol(true);
        mthlyIncomeFrmTradesEditTextB1.setShowCurrencySymbol(true);
        dividendsEditTextB1.setShowCurrencySymbol(true);
        interestEditTextB1.setShowCurrencySymbol(true);
        rentFrmPropertyEditTextB1.setShowCurrencySymbol(true);
        royaltyChargeEstateTrustIncomeEditTextB1.setShowCurrencySymbol(true);
        gainsProfitsOfIncomeNatureEditTextB1.setShowCurrencySymbol(true);
        housingLoanInstallmentEditTextB1.setShowCurrencySymbol(true);

        // Borrower1 Income related text listener, if the input value is correct
        // corresponding values in borrower class will be set
        fixedMthlySalaryEditTextB1.addTextChangedListener(new TextWatcher() {

            // Runs after every edit, including the setText calls made by onFocusChange and reset.
            // It reads the whole field text rather than the s argument, validates it, and stores
            // the result on slot 0's salary. Every failure path stores 0.00, so no earlier value
            // lingers after bad input.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String fixedMthlySalary = fixedMthlySalaryEditTextB1.getText()
                            .toString();
                    // Unboxing assumes the viewInputType tag set in setViews; a missing tag would
                    // throw NullPointerException here, which the NumberFormatException catch below
                    // does not catch.
                    int inputType = (Integer) fixedMthlySalaryEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = fixedMthlySalaryEditTextB1.getTag(R.integer.viewLabelName)
                            .toString();
                    // validate returns an empty string when the text is blank or parses, and a
                    // message otherwise; only a non-empty message takes the error branch.
                    String errMsg = validate(fixedMthlySalary, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        // The value is zeroed before the dialog opens, so a compute run while the
                        // bad text is still on screen counts this income as 0.00.
                        borrowerList.get(0).setFixedMthlySalary(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(fixedMthlySalary)) {
                                // The text goes through the same conversion validate used, but is
                                // parsed as a double rather than a float, so the stored amount
                                // keeps more digits than validate's check.
                                double fixedMthlySalaryDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(fixedMthlySalary));
                                borrowerList.get(0).setFixedMthlySalary(fixedMthlySalaryDbl);
                            } else {
                                // Blank text is a valid state, not an error: clearing the field
                                // stores 0.00 without a dialog.
                                borrowerList.get(0).setFixedMthlySalary(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setFixedMthlySalary(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    // Reached only when a NumberFormatException escapes from outside the inner
                    // try; the field's stored value then keeps whatever it held before this edit.
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            // All work happens in onTextChanged; this callback and beforeTextChanged are left
            // empty, here and in every other watcher.
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Same flow as the salary watcher, writing slot 0's bonus and commission. Each watcher
        // reads its own field by name, so a copy made for a new field needs every field reference
        // and setter inside it changed, not just one.
        mthlyBonusCommisionEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String mthlyBonusCommision = mthlyBonusCommisionEditTextB1
                            .getText().toString();
                    int inputType = (Integer) mthlyBonusCommisionEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = mthlyBonusCommisionEditTextB1
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(mthlyBonusCommision, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setMthlyBonusCommision(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(mthlyBonusCommision)) {
                                double mthlyBonusCommisionDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(mthlyBonusCommision));
                                borrowerList.get(0).setMthlyBonusCommision(mthlyBonusCommisionDbl);
                            } else {
                                borrowerList.get(0).setMthlyBonusCommision(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setMthlyBonusCommision(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Trades income for slot 0. Because checking happens on each keystroke, a partial entry
        // that does not parse zeroes this value and raises a dialog until the text parses again.
        mthlyIncomeFrmTradesEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String mthlyIncomeFrmTrades = mthlyIncomeFrmTradesEditTextB1
                            .getText().toString();
                    int inputType = (Integer) mthlyIncomeFrmTradesEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = mthlyIncomeFrmTradesEditTextB1
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(mthlyIncomeFrmTrades, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setMthlyIncomeFrmTrades(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(mthlyIncomeFrmTrades)) {
                                double mthlyIncomeFrmTradesDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(mthlyIncomeFrmTrades));
                                borrowerList.get(0).setMthlyIncomeFrmTrades(mthlyIncomeFrmTradesDbl);
                            } else {
                                borrowerList.get(0).setMthlyIncomeFrmTrades(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setMthlyIncomeFrmTrades(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Dividends for slot 0. No watcher calls compute, so the totals on screen change only on
        // Calculate, add/remove or reset, not while typing.
        dividendsEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String dividends = dividendsEditTextB1.getText().toString();
                    int inputType = (Integer) dividendsEditTextB1.getTag(R.integer.viewInputType);
                    String label = dividendsEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(dividends, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setDividends(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(dividends)) {
                                double dividendsDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(dividends));
                                borrowerList.get(0).setDividends(dividendsDbl);
                            } else {
                                borrowerList.get(0).setDividends(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setDividends(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });
        // Interest for slot 0; the label read here is the interest string set in setViews, which
        // is what the error dialog names.
        interestEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String interest = interestEditTextB1.getText().toString();
                    int inputType = (Integer) interestEditTextB1.getTag(R.integer.viewInputType);
                    String label = interestEditTextB1.getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(interest, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setInterest(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(interest)) {
                                double interestDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(interest));
                                borrowerList.get(0).setInterest(interestDbl);
                            } else {
                                borrowerList.get(0).setInterest(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setInterest(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Rental income for slot 0. The watcher reads both tags on its first run, which is safe
        // because setViews sets them before any text can change.
        rentFrmPropertyEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String rentFrmProperty = rentFrmPropertyEditTextB1.getText()
                            .toString();
                    int inputType = (Integer) rentFrmPropertyEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = rentFrmPropertyEditTextB1
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(rentFrmProperty, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setRentFrmProperty(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(rentFrmProperty)) {
                                double rentFrmPropertyDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(rentFrmProperty));
                                borrowerList.get(0).setRentFrmProperty(rentFrmPropertyDbl);
                            } else {
                                borrowerList.get(0).setRentFrmProperty(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setRentFrmProperty(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });
        // Royalty and trust income for slot 0; the setter receives the parsed double unchanged,
        // with no rounding at this point.
        royaltyChargeEstateTrustIncomeEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncomeEditTextB1
                            .getText().toString();
                    int inputType = (Integer) royaltyChargeEstateTrustIncomeEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = royaltyChargeEstateTrustIncomeEditTextB1
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(royaltyChargeEstateTrustIncome, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(royaltyChargeEstateTrustIncome)) {
                                double royaltyChargeEstateTrustIncomeDbl = Double
                                        .parseDouble(CommonUtil
                                                .convertPriceStringToIntegerString(royaltyChargeEstateTrustIncome));
                                borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(
                                        royaltyChargeEstateTrustIncomeDbl);
                            } else {
                                borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setRoyaltyChargeEstateTrustIncome(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Gains of an income nature for slot 0, following the same validate, then zero-or-store
        // order as every other watcher.
        gainsProfitsOfIncomeNatureEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNatureEditTextB1
                            .getText().toString();
                    int inputType = (Integer) gainsProfitsOfIncomeNatureEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = gainsProfitsOfIncomeNatureEditTextB1
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(gainsProfitsOfIncomeNature, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setGainsProfitsOfIncomeNature(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(gainsProfitsOfIncomeNature)) {
                                double gainsProfitsOfIncomeNatureDbl = Double
                                        .parseDouble(CommonUtil
                                                .convertPriceStringToIntegerString(gainsProfitsOfIncomeNature));
                                borrowerList.get(0).setGainsProfitsOfIncomeNature(
                                        gainsProfitsOfIncomeNatureDbl);
                            } else {
                                borrowerList.get(0).setGainsProfitsOfIncomeNature(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setGainsProfitsOfIncomeNature(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Housing loan instalment for slot 0. It is the only watcher that prints the parsed amount
        // to standard output before storing it; the print does not change what is stored.
        housingLoanInstallmentEditTextB1.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String housingLoanInstallment = housingLoanInstallmentEditTextB1
                            .getText().toString();
                    int inputType = (Integer) housingLoanInstallmentEditTextB1
                            .getTag(R.integer.viewInputType);
                    String label = housingLoanInstallmentEditTextB1
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(housingLoanInstallment, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(0).setHousingLoanInstallment(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(housingLoanInstallment)) {
                                double housingLoanInstallmentDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(housingLoanInstallment));
                                System.out.println(housingLoanInstallmentDbl);
                                borrowerList.get(0).setHousingLoanInstallment(housingLoanInstallmentDbl);
                            } else {
                                borrowerList.get(0).setHousingLoanInstallment(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(0).setHousingLoanInstallment(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // For borrower 2
        // EditText configuration in UI
        fixedMthlySalaryEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextFixedMonthlySalaryB2);
        // Borrower 2 uses its own ids with a B2 suffix; these fields are looked up and wired at
        // startup whether or not borrower 2 has been added.
        mthlyBonusCommisionEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyBonusCommisionB2);
        mthlyIncomeFrmTradesEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextMonthlyIncomeFromOtherTradesB2);
        dividendsEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextDividendsB2);
        interestEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextInterestForMSRB2);
        rentFrmPropertyEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRentalFromPropertyB2);
        royaltyChargeEstateTrustIncomeEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextRoyalChargeEstateTrustIncomeB2);
        gainsProfitsOfIncomeNatureEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextGainsOrProfitsOfAnIncomeNatureB2);
        housingLoanInstallmentEditTextB2 = (CurrencyEditText) findViewById(R.id.EditTextExistingHousingLoadMonthlyInstallmentB2);

        // Setup tag for EditText contains the type of the data for validation
        fixedMthlySalaryEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyBonusCommisionEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        dividendsEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        interestEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        rentFrmPropertyEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);
        housingLoanInstallmentEditTextB2.setTag(R.integer.viewInputType, R.integer.priceStr);

        // Setup tag for EditText for data validation
        fixedMthlySalaryEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_fixedMonthlySalary));
        mthlyBonusCommisionEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_monthlyBonusCommission));
        mthlyIncomeFrmTradesEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_monthlyIncomefromOtherTrades));
        dividendsEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_dividends));
        interestEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_interest));
        rentFrmPropertyEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_rentFromProperty));
        royaltyChargeEstateTrustIncomeEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_royaltyChargeEstateTrustIncome));
        gainsProfitsOfIncomeNatureEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_gainsOrProfitOfIncomeNature));
        housingLoanInstallmentEditTextB2.setTag(R.integer.viewLabelName,
                getString(R.string.calculator_existingHousingLoadMonthlyInstallment));

        // reset(2) blanks exactly the fields listed here; the order matches the borrower 1 vector.
        editableEditTextVectorB2.add(fixedMthlySalaryEditTextB2);
        editableEditTextVectorB2.add(mthlyBonusCommisionEditTextB2);
        editableEditTextVectorB2.add(mthlyIncomeFrmTradesEditTextB2);
        editableEditTextVectorB2.add(dividendsEditTextB2);
        editableEditTextVectorB2.add(interestEditTextB2);
        editableEditTextVectorB2.add(rentFrmPropertyEditTextB2);
        editableEditTextVectorB2.add(royaltyChargeEstateTrustIncomeEditTextB2);
        editableEditTextVectorB2.add(gainsProfitsOfIncomeNatureEditTextB2);
        editableEditTextVectorB2.add(housingLoanInstallmentEditTextB2);

        // Same focus behaviour as borrower 1: leaving a field reformats it and triggers its
        // watcher again.
        fixedMthlySalaryEditTextB2.setOnFocusChangeListener(this);
        mthlyBonusCommisionEditTextB2.setOnFocusChangeListener(this);
        mthlyIncomeFrmTradesEditTextB2.setOnFocusChangeListener(this);
        dividendsEditTextB2.setOnFocusChangeListener(this);
        interestEditTextB2.setOnFocusChangeListener(this);
        rentFrmPropertyEditTextB2.setOnFocusChangeListener(this);
        royaltyChargeEstateTrustIncomeEditTextB2.setOnFocusChangeListener(this);
        gainsProfitsOfIncomeNatureEditTextB2.setOnFocusChangeListener(this);
        housingLoanInstallmentEditTextB2.setOnFocusChangeListener(this);

        fixedMthlySalaryEditTextB2.setShowCurrencySymbol(true);
        mthlyBonusCommisionEditTextB2.setShowCurrencySymbol(true);
        mthlyIncomeFrmTradesEditTextB2.setShowCurrencySymbol(true);
        dividendsEditTextB2.setShowCurrencySymbol(true);
        interestEditTextB2.setShowCurrencySymbol(true);
        rentFrmPropertyEditTextB2.setShowCurrencySymbol(true);
        royaltyChargeEstateTrustIncomeEditTextB2.setShowCurrencySymbol(true);
        gainsProfitsOfIncomeNatureEditTextB2.setShowCurrencySymbol(true);
        housingLoanInstallmentEditTextB2.setShowCurrencySymbol(true);

        // Borrower2 Income related text listener, if the input value is correct
        // corresponding values in borrower class will be set
        fixedMthlySalaryEditTextB2.addTextChangedListener(new TextWatcher() {

            // Mirrors borrower 1's salary watcher but writes through borrowerList.get(1), so it
            // updates whatever object is in slot 1 at the time of the edit: b2 before the first
            // Add, and the restored btemp after each Add.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String fixedMthlySalary = fixedMthlySalaryEditTextB2.getText()
                            .toString();
                    int inputType = (Integer) fixedMthlySalaryEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = fixedMthlySalaryEditTextB2.getTag(R.integer.viewLabelName)
                            .toString();
                    String errMsg = validate(fixedMthlySalary, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setFixedMthlySalary(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(fixedMthlySalary)) {
                                double fixedMthlySalaryDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(fixedMthlySalary));
                                borrowerList.get(1).setFixedMthlySalary(fixedMthlySalaryDbl);
                            } else {
                                borrowerList.get(1).setFixedMthlySalary(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setFixedMthlySalary(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Bonus and commission for slot 1; like every borrower 2 watcher, it works the same
        // whether slot 1 holds b2, btemp or a new Borrower, since it never checks which.
        mthlyBonusCommisionEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String mthlyBonusCommision = mthlyBonusCommisionEditTextB2
                            .getText().toString();
                    int inputType = (Integer) mthlyBonusCommisionEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = mthlyBonusCommisionEditTextB2
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(mthlyBonusCommision, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setMthlyBonusCommision(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(mthlyBonusCommision)) {
                                double mthlyBonusCommisionDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(mthlyBonusCommision));
                                borrowerList.get(1).setMthlyBonusCommision(mthlyBonusCommisionDbl);
                            } else {
                                borrowerList.get(1).setMthlyBonusCommision(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setMthlyBonusCommision(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Trades income for slot 1; an invalid entry zeroes the slot 1 value and shows the shared
        // error dialog.
        mthlyIncomeFrmTradesEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String mthlyIncomeFrmTrades = mthlyIncomeFrmTradesEditTextB2
                            .getText().toString();
                    int inputType = (Integer) mthlyIncomeFrmTradesEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = mthlyIncomeFrmTradesEditTextB2
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(mthlyIncomeFrmTrades, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setMthlyIncomeFrmTrades(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(mthlyIncomeFrmTrades)) {
                                double mthlyIncomeFrmTradesDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(mthlyIncomeFrmTrades));
                                borrowerList.get(1).setMthlyIncomeFrmTrades(mthlyIncomeFrmTradesDbl);
                            } else {
                                borrowerList.get(1).setMthlyIncomeFrmTrades(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setMthlyIncomeFrmTrades(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Dividends for slot 1; blank text stores 0.00 without a dialog, exactly as for borrower
        // 1.
        dividendsEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String dividends = dividendsEditTextB2.getText().toString();
                    int inputType = (Integer) dividendsEditTextB2.getTag(R.integer.viewInputType);
                    String label = dividendsEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(dividends, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setDividends(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(dividends)) {
                                double dividendsDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(dividends));
                                borrowerList.get(1).setDividends(dividendsDbl);
                            } else {
                                borrowerList.get(1).setDividends(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setDividends(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });
        // Interest for slot 1, validated against the same priceStr rule as every other field.
        interestEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String interest = interestEditTextB2.getText().toString();
                    int inputType = (Integer) interestEditTextB2.getTag(R.integer.viewInputType);
                    String label = interestEditTextB2.getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(interest, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setInterest(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(interest)) {
                                double interestDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(interest));
                                borrowerList.get(1).setInterest(interestDbl);
                            } else {
                                borrowerList.get(1).setInterest(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setInterest(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Rental income for slot 1; the stored value changes at once, but the totals wait for the
        // next compute.
        rentFrmPropertyEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String rentFrmProperty = rentFrmPropertyEditTextB2.getText()
                            .toString();
                    int inputType = (Integer) rentFrmPropertyEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = rentFrmPropertyEditTextB2
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(rentFrmProperty, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setRentFrmProperty(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(rentFrmProperty)) {
                                double rentFrmPropertyDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(rentFrmProperty));
                                borrowerList.get(1).setRentFrmProperty(rentFrmPropertyDbl);
                            } else {
                                borrowerList.get(1).setRentFrmProperty(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setRentFrmProperty(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });
        // Royalty and trust income for slot 1, converted and parsed as a double like the other
        // fields.
        royaltyChargeEstateTrustIncomeEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String royaltyChargeEstateTrustIncome = royaltyChargeEstateTrustIncomeEditTextB2
                            .getText().toString();
                    int inputType = (Integer) royaltyChargeEstateTrustIncomeEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = royaltyChargeEstateTrustIncomeEditTextB2
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(royaltyChargeEstateTrustIncome, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(royaltyChargeEstateTrustIncome)) {
                                double royaltyChargeEstateTrustIncomeDbl = Double
                                        .parseDouble(CommonUtil
                                                .convertPriceStringToIntegerString(royaltyChargeEstateTrustIncome));
                                borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(
                                        royaltyChargeEstateTrustIncomeDbl);
                            } else {
                                borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setRoyaltyChargeEstateTrustIncome(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Gains of an income nature for slot 1; the inner catch stores 0.00 when the text passes
        // validate but the double parse still fails.
        gainsProfitsOfIncomeNatureEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String gainsProfitsOfIncomeNature = gainsProfitsOfIncomeNatureEditTextB2
                            .getText().toString();
                    int inputType = (Integer) gainsProfitsOfIncomeNatureEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = gainsProfitsOfIncomeNatureEditTextB2
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(gainsProfitsOfIncomeNature, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setGainsProfitsOfIncomeNature(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(gainsProfitsOfIncomeNature)) {
                                double gainsProfitsOfIncomeNatureDbl = Double
                                        .parseDouble(CommonUtil
                                                .convertPriceStringToIntegerString(gainsProfitsOfIncomeNature));
                                borrowerList.get(1).setGainsProfitsOfIncomeNature(
                                        gainsProfitsOfIncomeNatureDbl);
                            } else {
                                borrowerList.get(1).setGainsProfitsOfIncomeNature(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setGainsProfitsOfIncomeNature(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        // Housing loan instalment for slot 1. Unlike borrower 1's version it prints nothing;
        // otherwise the flow is identical.
        housingLoanInstallmentEditTextB2.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    String housingLoanInstallment = housingLoanInstallmentEditTextB2
                            .getText().toString();
                    int inputType = (Integer) housingLoanInstallmentEditTextB2
                            .getTag(R.integer.viewInputType);
                    String label = housingLoanInstallmentEditTextB2
                            .getTag(R.integer.viewLabelName).toString();
                    String errMsg = validate(housingLoanInstallment, inputType, label);
                    if (!StringUtil.isNullOrEmpty(errMsg)) {
                        borrowerList.get(1).setHousingLoanInstallment(0.00);
                        showAlertDialog("Error Encountered", errMsg);
                    } else {
                        try {
                            if (!StringUtil.isNullOrEmpty(housingLoanInstallment)) {
                                double housingLoanInstallmentDbl = Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(housingLoanInstallment));
                                borrowerList.get(1).setHousingLoanInstallment(housingLoanInstallmentDbl);
                            } else {
                                borrowerList.get(1).setHousingLoanInstallment(0.00);
                            }
                        } catch (NumberFormatException e) {
                            // could not be converted to number,
                            borrowerList.get(1).setHousingLoanInstallment(0.00);
                        }
                    }

                } catch (NumberFormatException e) {
                    Log.e("BACKGROUND_PROC", e.getMessage());
                }
            }

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

        });

        calculateButton = (Button) findViewById(R.id.ButtonCalulate);
        addBorrower2Button = (Button) findViewById(R.id.ButtonAddBorrower2);
        resetBorrower1Button = (Button) findViewById(R.id.ButtonResetBorrower1);
        resetBorrower2Button = (Button) findViewById(R.id.ButtonResetBorrower2);
        MSRinfoButton = (Button) findViewById(R.id.ButtonInfoMSR);

        // All five buttons, together with menuButton, iconButton and textClick below, share this
        // activity as click listener, and onClick tells them apart by view id.
        calculateButton.setOnClickListener(this);
        resetBorrower1Button.setOnClickListener(this);
        resetBorrower2Button.setOnClickListener(this);
        addBorrower2Button.setOnClickListener(this);
        MSRinfoButton.setOnClickListener(this);

        // Result views written only by compute; until compute first runs they show whatever the
        // layout defines.
        totalIncomeTextView = (TextView) findViewById(R.id.calculator_totalIncome);
        totalLoanTextView = (TextView) findViewById(R.id.calculator_totalLoan);
        MSRTextView = (TextView) findViewById(R.id.calculator_MSR);

        menuButton = (Button) findViewById(R.id.ButtonMenuMSR);
        iconButton = (Button) findViewById(R.id.ButtonIconMSR);
        menuButton.setOnClickListener(this);
        iconButton.setOnClickListener(this);
        // A clickable text that opens the drawer, the same action as iconButton.
        textClick = (TextView) findViewById(R.id.textClickMSR);
        textClick.setOnClickListener(this);
    }

    /**
     * Input validation, check if input value is a valid number return error message and set label name to indicate
     * which field has error
     */
    private String validate(String inputValue, int inputType, String label) {
        // Blank or null input skips parsing and returns "", so an empty field never counts as an
        // error. A type tag that matches none of the three branches also returns "".
        String errStr = "";
        if (!StringUtil.isNullOrEmpty(inputValue)) {
            try {
                // The price and decimal types are checked the same way, by converting and then
                // parsing as a float; only intStr parses the raw text, so formatted input with
                // separators or symbols would fail for intStr.
                if (inputType == R.integer.priceStr) {
                    Float
                            .parseFloat(CommonUtil.convertPriceStringToIntegerString(inputValue));
                } else if (inputType == R.integer.decimalStr) {
                    Float
                            .parseFloat(CommonUtil.convertPriceStringToIntegerString(inputValue));
                } else if (inputType == R.integer.intStr) {
                    // Integer.parseInt rejects "12.5" and anything above 2147483647, so both would
                    // be reported as errors for an intStr field.
                    Integer.parseInt(inputValue);
                }
            } catch (NumberFormatException e) {
                // A field holding only "$" passes with no message. The watcher then parses the
                // same text with Double.parseDouble, which accepts the same syntax as
                // Float.parseFloat, so it throws into the watcher's inner catch, which stores
                // 0.00 for that field.
                if (inputValue.equals("$"))
                    ;
                else
                    errStr += label + " must be a number" + "\n";
            }
        }
        // Only one value is checked per call, so the result is either "" or a single message
        // ending in a newline.
        return errStr;

    }

    /**
     * Dispatches on the clicked view's id; a view with none of these ids falls through and does
     * nothing.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ButtonAddBorrower2) {
            // borrowerCount == 1 means borrower 2 is currently hidden, so this press adds; any
            // other value takes the remove branch.
            if (borrowerCount == 1) {
                borrowerId = 2;
                // Fields shown again still hold any text typed before removal, and btemp, put into
                // slot 1 below, still holds their values.
                borrower2.setVisibility(View.VISIBLE);
                System.out.println("btemp fix!!!" + btemp.getFixedMthlySalary());
                // Slot 1 receives the kept object itself, not a copy, so later borrower 2 edits
                // change btemp's object directly until the next Remove.
                borrowerList.set(1, btemp);
                // compute reads only the list, so calling it before borrowerCount and the label
                // change does not affect the result; the totals include borrower 2's kept values
                // immediately.
                compute();
                borrowerCount = 2;
                addBorrower2Button.setText("Remove Borrower 2");
            } else {
                // GONE hides the container and frees its layout space; its fields and watchers
                // stay attached.
                borrower2.setVisibility(View.GONE);
                borrowerCount = 1;
                // btemp keeps borrower 2's values, matching the text left in its fields, and the
                // next Add puts it back into slot 1.
                btemp = borrowerList.get(1);
                System.out.println("btemp fix before reducing!!!" + btemp.getFixedMthlySalary());
                // Slot 1 stays in the list while hidden, and compute sums every list entry.
                // A fresh zeroed Borrower in slot 1 is what takes borrower 2's income and loan out
                // of the totals. The text in the borrower 2 fields is left as typed.
                borrowerList.set(1, new Borrower());
                // Example: if the two slots reported total incomes of 4000 and 2000, the income
                // shown drops from 6000 to 4000 after this call, and the ratio is recomputed on
                // borrower 1 alone.
                compute();
                addBorrower2Button.setText("Add Borrower 2");
            }
        } else if (v.getId() == R.id.ButtonMenuMSR) {
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing MainActivity in the task to the front and
            // finishes the activities above it, this screen included.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else if (v.getId() == R.id.ButtonIconMSR) {
            // to open left side menu
            openDrawer();
        } else if (v.getId() == R.id.textClickMSR) {
            // to open left side menu
            openDrawer();
        } else if (v.getId() == R.id.ButtonCalulate) {
            System.out.println("CALCUALTE");
            // Calculate only recomputes from values the watchers already stored; it does not
            // reread the fields.
            compute();
        } else if (v.getId() == R.id.ButtonResetBorrower1) {
            // The field is set and then passed as the argument, so reset acts on borrower 1
            // whatever the field held before.
            borrowerId = 1;
            reset(borrowerId);
        } else if (v.getId() == R.id.ButtonResetBorrower2) {
            borrowerId = 2;
            reset(borrowerId);
        } else if (v.getId() == R.id.ButtonInfoMSR) {
            // The dialog text is fixed; it describes the income rule but does not affect any
            // calculation here.
            showAlertDialog("Total Income", "Total income is calculated with 30% haircuts of other incomes except the fixed monthly salary.");
        }
    }

    /**
     * Calculate MSR according to the input of the borrower and display it on UI
     */
    public void compute() {
        System.out.println("Reach calculation");
        // Both totals start at 0.0 on every call, so nothing accumulates between calls.
        double totalIncome = 0.0;
        double totalLoan = 0.0;
        // A boxed Double is used so the result can be tested with isNaN before it is compared or
        // formatted.
        Double MSR = 0.0;

        // Loop through all borrower, do summation
        for (int i = 0; i < borrowerList.size(); i++) {
            // With two list entries this always adds both slots; while borrower 2 is removed, slot
            // 1 holds the newly created Borrower put there by onClick.
            totalIncome += borrowerList.get(i).getTotalIncome();
            totalLoan += borrowerList.get(i).getTotalLoan();
        }

        // getMSR is called on b1 but receives the combined totals of both slots, loan first and
        // income second, so the ratio covers both borrowers rather than b1 alone.
        MSR = b1.getMSR(totalLoan, totalIncome);
        System.out.println("MSR !!!!!!!!!!!!!!" + MSR);

        // displays the calculated result onto UI
        totalIncomeTextView.setText(CommonUtil.formatToCurrency(totalIncome));
        // Formatting uses CommonUtil.formatToCurrency, the same formatter onFocusChange uses for
        // the input fields.
        totalLoanTextView.setText(CommonUtil.formatToCurrency(totalLoan));

        // if MSR is higher than allowable rate, show in red, if zero show in
        // black, otherwise show in green
        if (MSR.isNaN()) {
            // The colour is left unchanged on this path, so the ratio keeps whatever colour the
            // previous compute or reset gave it.
            MSRTextView.setText("00.00");
        } else {
            // Example: exactly 30.00 is not above the limit and shows green, while 30.01 shows
            // red; the colour is chosen before the text is written.
            if (MSR > 30.00) {
                MSRTextView.setTextColor(Color.RED);
            } else {
                // This is an exact comparison: a ratio of 0.004 is not zero, so it shows green
                // even though "%.2f" prints it as 0.00.
                if (MSR == 0.0) {
                    MSRTextView.setTextColor(Color.BLACK);
                } else {
                    MSRTextView.setTextColor(getResources().getColor(R.color.green));
                }
            }
            // Rounds to two decimals using the default locale, so 35.456 becomes "35.46", and some
            // locales print a comma instead of a point.
            MSRTextView.setText(String.format("%.2f", MSR));
        }
    }

    /**
     * On focus loss, reformat the text in the input EditText according to its input type, and keep the numeric
     * value and the raw input as tags.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // Only focus loss does work; gaining focus leaves the text and tags as they are.
            if (!hasFocus) {
                EditText editText = (EditText) v;
                String editTextInputStr = editText.getText().toString();
                // A blank field is left blank and gets no tags, so its watcher's stored 0.00
                // stands.
                if (!StringUtil.isNullOrEmpty(editTextInputStr)) {
                    // If the type tag matches no branch, convertedInputStr stays empty and the
                    // numeric value stays 0, so the field would be blanked; every field wired in
                    // setViews is priceStr, so the price branch is the one taken.
                    String convertedInputStr = "";
                    float editTextNumericValue = 0;
                    // The cast needs the viewInputType tag; each field receives it in setViews
                    // before its focus listener can fire.
                    int strType = (Integer) v.getTag(R.integer.viewInputType);
                    if (strType == R.integer.priceStr) {
                        // The text is formatted from a double so large amounts keep every digit;
                        // only the numeric tag holds the float value.
                        editTextNumericValue = Float
                                .parseFloat(CommonUtil
                                        .convertPriceStringToIntegerString(editTextInputStr));
                        // The setText below fires the field's watcher, which parses this formatted
                        // text back, so formatToCurrency's output must be accepted by
                        // convertPriceStringToIntegerString and validate; otherwise the field
                        // would zero itself and raise a dialog after each focus loss.
                        convertedInputStr = CommonUtil
                                .formatToCurrency(Double.parseDouble(CommonUtil
                                        .convertPriceStringToIntegerString(editTextInputStr)));
                    } else if (strType == R.integer.decimalStr) {
                        // The decimal branch parses the raw text with no price conversion, so it
                        // expects plain digits and at most a decimal point.
                        editTextNumericValue = Float.parseFloat(editTextInputStr);
                        convertedInputStr = CommonUtil
                                .convertFloatToDecimalString(editTextNumericValue);
                    } else if (strType == R.integer.intStr) {
                        // The cast to int truncates toward zero, so an entry of 12.9 is shown as
                        // the formatted 12.
                        editTextNumericValue = Float.parseFloat(editTextInputStr);
                        convertedInputStr = CommonUtil
                                .convertIntToDecimalString((int) editTextNumericValue);
                    }
                    // The numeric tag holds a float, which keeps about seven significant digits;
                    // for example, 123456789 is stored as 1.23456792E8.
                    editText.setTag(R.integer.viewValueInNum,
                            Float.valueOf(editTextNumericValue));
                    // This tag keeps the text exactly as typed before any reformatting, so it can
                    // differ from what the field shows after setText.
                    editText.setTag(R.integer.viewValueInStr, editTextInputStr);
                    // Writing the text last fires the field's TextWatcher, so the Borrower value
                    // is stored again from the formatted text after the tags are already in place.
                    editText.setText(convertedInputStr);
                }
            }
        } catch (NumberFormatException e) {
            // If any parse throws, the text stays as typed and the tags keep their values from the
            // last successful focus loss, or stay unset.
            Log.e("BACKGROUND_PROC", e.getMessage());
        }
    }

    /**
     * Reset all data which related to user input
     */
    private void reset(int borrowerId) {
        // Only ids 1 and 2 do anything; any other value leaves fields, stored values and display
        // untouched.
        if (borrowerId == 1) {
            // The black colour lasts only if the compute below takes the NaN branch, which sets no
            // colour; every other outcome recolours the ratio.
            MSRTextView.setTextColor(Color.BLACK);
            // Each setText("") fires that field's watcher, which stores 0.00, so the nine values
            // are already zero before Borrower.reset runs on slot 0.
            for (EditText text : editableEditTextVectorB1) {
                ((EditText) text).setText("");
            }
            borrowerList.get(0).reset();
            // Recomputes at once so the totals and ratio reflect the cleared borrower without
            // pressing Calculate.
            compute();
        } else if (borrowerId == 2) {
            MSRTextView.setTextColor(Color.BLACK);
            // Blanks the borrower 2 fields; their watchers write 0.00 into whichever Borrower
            // occupies slot 1 at this moment.
            for (EditText text : editableEditTextVectorB2) {
                ((EditText) text).setText("");
            }
            // The object reset is whichever Borrower is in slot 1 now, which after an Add is the
            // restored btemp object.
            borrowerList.get(1).reset();
            // Recomputes with the cleared borrower 2 so the totals shown match the emptied fields.
            compute();
        }
    }
}

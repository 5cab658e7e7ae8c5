/*
 * Works out the maximum loan amount and maximum total property price from four inputs: a maximum
 * monthly payment, an annual interest rate in percent, a loan term in years and a loan-to-value
 * percentage. setViews finds the fields and tags each with an input type and a label. It collects
 * the four input fields and registers this activity as the click and focus listener. onClick sends
 * the calculate button to compute, which proceeds only when validate returns an empty string and
 * otherwise shows an alert. onFocusChange reformats a field when it loses focus, and reset clears
 * all six fields.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class MortgageAffordabilityCalculator extends CalculatorDrawerMenu implements View.OnClickListener, View.OnFocusChangeListener {
    private Button menuButton;    
    private Button iconButton;
    
    private CurrencyEditText maxMthlyMortgagePaymentEditText;
    private EditText loanToValueEditText;
    private EditText interestRateEditText;
    private EditText termofLoanPeriodEditText;
    private EditText maxLoanAmtEditText;    
    private EditText maxTotalPropPriceEditText;    
    private Button calculateButton; 
    private Button resetButton; 
    private TextView textClick;
    
    /**
     * The fields validate checks, in the order their error lines appear; the two result fields are
     * not in it.
     */
    Vector<EditText> editableEditTextVector = new Vector<EditText>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViews();
        Log.d(getClass().getName(),"onCreated "+getClass().getName());
    }
    
    protected int getRootView(){
        System.out.println("get root view!!!!!!!!!!");
        return R.layout.calculator_affordability;
    }
    
    // Alert Dialog Method
    public void showAlertDialog(String title,String message){
        // prepare the alert box
        AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);

        // display box
        alertDialog.show();
    }
    
    void setViews(){
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        maxMthlyMortgagePaymentEditText = (CurrencyEditText) findViewById(R.id.EditTextMaxMthlyMortgagePayment);
        interestRateEditText = (EditText) findViewById(R.id.EditTextInterestRate);
        termofLoanPeriodEditText = (EditText) findViewById(R.id.EditTextTermofLoanPeriod);
        loanToValueEditText = (EditText) findViewById(R.id.EditTextLoanToValue);
        maxLoanAmtEditText = (EditText) findViewById(R.id.EditTextMaxLoanAmount);
        maxTotalPropPriceEditText = (EditText) findViewById(R.id.EditTextMaxTotalPropPrice);

        // set tag to determine the value type
        maxMthlyMortgagePaymentEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
        interestRateEditText.setTag(R.integer.viewInputType,R.integer.decimalStr);
        termofLoanPeriodEditText.setTag(R.integer.viewInputType,R.integer.intStr);
        maxLoanAmtEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
        loanToValueEditText.setTag(R.integer.viewInputType,R.integer.priceStr);
        
        // These label tags are put at the start of validate's messages, such as "<label> not
        // entered".
        maxMthlyMortgagePaymentEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_maxMthlyMortgagePayment));
        interestRateEditText.setTag(R.integer.viewLabelName,getString(R.string.calculator_interestRate));
        termofLoanPeriodEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_termOfLoanPeriod));
        maxLoanAmtEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_MaxLoanAmount));
        loanToValueEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_MaxTotalPropPrice));       
        
        maxMthlyMortgagePaymentEditText.setShowCurrencySymbol(true);
        // set editable editext
        editableEditTextVector.add(maxMthlyMortgagePaymentEditText);
        editableEditTextVector.add(interestRateEditText);
        editableEditTextVector.add(termofLoanPeriodEditText);
        editableEditTextVector.add(loanToValueEditText);

        // set event
        maxMthlyMortgagePaymentEditText.setOnFocusChangeListener(this);
        interestRateEditText.setOnFocusChangeListener(this);
        termofLoanPeriodEditText.setOnFocusChangeListener(this);
        
        calculateButton = (Button) findViewById(R.id.ButtonCalulateMaxLoanAmt);
        resetButton = (Button) findViewById(R.id.ButtonResetMaxLoanAmt);


        calculateButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        
        menuButton = (Button) findViewById(R.id.ButtonMenuMortgageAff);
        iconButton = (Button) findViewById(R.id.ButtonIconMortgageAff);
        menuButton.setOnClickListener(this);
        iconButton.setOnClickListener(this);
        textClick =   (TextView)findViewById(R.id.textClickMortgageAff);
        textClick.setOnClickListener(this);
        
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ButtonCalulateMaxLoanAmt) {
            compute();
            
            // hide the keyboard
            InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
            // Uses the window token of the clicked button to close the keyboard once the results
            // are shown.
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }else if (v.getId() == R.id.ButtonResetMaxLoanAmt){
            reset();
        } else if (v.getId() == R.id.ButtonMenuMortgageAff) {
            Intent intent = new Intent(this, MainActivity.class);
            // If MainActivity is already on the back stack, the activities above it are finished
            // and it is brought forward instead of a new copy being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }else if (v.getId() == R.id.ButtonIconMortgageAff || v.getId()==R.id.textClickMortgageAff) {
            openDrawer();
        }
    }

    private void compute() {
        String errMsg = validate();

        if (StringUtil.isNullOrEmpty(errMsg)) {
            // The payment text may already be currency-formatted by onFocusChange, so it is
            // stripped before parsing; the other three are parsed as raw text.
            double maxMthlyMortgagePaymentDbl = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(maxMthlyMortgagePaymentEditText.getText().toString()));
            double interestRateDbl = Double.parseDouble(interestRateEditText.getText().toString());
            double termofLoanPeriodDbl = Double.parseDouble(termofLoanPeriodEditText.getText().toString());
            double ploanToValue = Double.parseDouble(loanToValueEditText.getText().toString());
            double imaxLoanAmount = 0;
            double imaxTotalPropertyPrice = 0;
            //I = Monthly interest rate, ie 5% per year, ie I = .0041667
            //N = Term of loan in months, ie 25 years, ie N = 300
            double imaxMonthlyMortgage = maxMthlyMortgagePaymentDbl;
            double iinterest = 0;
            double iloanPeriod = 0;
            
            // Years become months and the annual percent becomes a monthly fraction.
            iloanPeriod = termofLoanPeriodDbl * 12;
            iinterest = interestRateDbl / 12 / 100;            

            double compoundFactor = 0;
            double onePlusRate = 0;
            onePlusRate = 1 + iinterest;
            // The loan is the present value of the monthly payments, P*((1+i)^n-1)/(i*(1+i)^n).
            // For example, P=1000, 12% and 1 year give i=0.01 and n=12, so (1.01)^12≈1.126825 and
            // the loan is ≈126.825/0.01126825≈11255.08. With a loan-to-value of 80 the price is
            // 11255.08/80*100≈14068.85.
            compoundFactor = Math.pow(onePlusRate, iloanPeriod);
            double compoundFactorMinusOne = compoundFactor - 1;
            double maxYearlyMortgage = imaxMonthlyMortgage * compoundFactorMinusOne;
            imaxLoanAmount = maxYearlyMortgage / (iinterest * compoundFactor);
            imaxTotalPropertyPrice = imaxLoanAmount / ploanToValue * 100;

            // A 0% rate gives 0/0 = NaN, and a loan-to-value of 0 divides by zero to give
            // Infinity; both cases end in the alert instead of being shown.
            if (!Double.isInfinite(imaxLoanAmount)&&!Double.isNaN(imaxLoanAmount)
                    &&!Double.isInfinite(imaxTotalPropertyPrice)&&!Double.isNaN(imaxTotalPropertyPrice)) {                
                maxLoanAmtEditText.setText(CommonUtil.formatToCurrency(imaxLoanAmount));
                maxTotalPropPriceEditText.setText(CommonUtil.formatToCurrency(imaxTotalPropertyPrice));
            } else {
                showAlertDialog("Error Encountered", "Infinite or invalid result.\nPls try again.");
            }

        } else {            
            showAlertDialog("Error Encountered",errMsg);
        }
    }
    
    /**
     * Returns one newline-ended message per field that is missing or not a number, or an empty
     * string when every field is fine. The parsed values are thrown away; parsing only tests the
     * format.
     */
    private String validate() {
        String errStr = "";       
        for (EditText editText:editableEditTextVector){
            String editTextInputStr = editText.getText().toString();
            int inputType = (Integer) editText.getTag(R.integer.viewInputType);            
            if (StringUtil.isNullOrEmpty(editTextInputStr)){
                Object tagObj = editText.getTag(R.integer.viewLabelName);
                errStr+= tagObj+" not entered"+"\n";
            }
            else{ // editTextInputStr not null
                try {
                    if (inputType==R.integer.priceStr) {
                        Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
                    } else if (inputType==R.integer.decimalStr) {
                        Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
                    } else if (inputType==R.integer.intStr) {
                        // Integer parsing rejects a term such as "25.5", although compute would
                        // accept it as a double.
                        Integer.parseInt(editTextInputStr);                        
                    }
                } catch (NumberFormatException nfe) {   
                    errStr+= editText.getTag(R.integer.viewLabelName).toString()+" must be a number"+"\n";
                }
            }
        }
        
        return errStr;
    }
    
    private void reset(){
        // Clears the results as well as the inputs; tags stored by onFocusChange stay in place.
        maxMthlyMortgagePaymentEditText.setText("");
        interestRateEditText.setText("");
        termofLoanPeriodEditText.setText("");
        maxLoanAmtEditText.setText("");
        loanToValueEditText.setText("");
        maxTotalPropPriceEditText.setText("");
    }

    // background processing for onfocus
    public void onFocusChange(View v, boolean hasFocus) {
        try {
            // Only acts when a field loses focus and holds some text.
            if (!hasFocus) {
                EditText editText = (EditText) v;
                String editTextInputStr = editText.getText().toString();
                
                if (!StringUtil.isNullOrEmpty(editTextInputStr)) {
                    String convertedInputStr = "";
                    float editTextNumericValue = 0;
                    int strType = (Integer) v.getTag(R.integer.viewInputType);

                    if (strType==R.integer.priceStr) {
                        // A price is stripped to a plain number and shown again as currency text;
                        // compute and validate strip that formatting later.
                        editTextNumericValue = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
                        convertedInputStr = CommonUtil.formatToCurrency(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(editTextInputStr)));
                    } else if (strType==R.integer.decimalStr) {
                        editTextNumericValue = Float.parseFloat(editTextInputStr);
                        convertedInputStr = CommonUtil.convertFloatToDecimalString(editTextNumericValue);
                    } else if (strType==R.integer.intStr) {
                        // Parsed as a float and then cast, so "25.7" is truncated to 25 before it
                        // is formatted.
                        editTextNumericValue = Float.parseFloat(editTextInputStr);
                        convertedInputStr = CommonUtil.convertIntToDecimalString((int) editTextNumericValue);                        
                    }  
                    
                    // store the numeric value in the editText.                    
                    editText.setTag(R.integer.viewValueInNum, editTextNumericValue);
                    editText.setTag(R.integer.viewValueInStr, editTextInputStr);
                    editText.setText(convertedInputStr);                    
                }
            }
        } catch(NumberFormatException e) {
            // The exception happens before setText, so a bad entry stays as typed and validate
            // reports it when the user calculates.
            Log.e("BACKGROUND_PROC", e.getMessage());
        }
    }
}

/*
 * A rental-property calculator screen. setViews binds the input and result fields, tags each input
 * with an input type and a display label, and registers the activity as the click and focus
 * listener. When an input loses focus, onFocusChange reformats its text. The Calculate button runs
 * compute, which first calls validate over the nine editable fields and shows one alert listing
 * every blank or non-numeric field. Only then does it derive yearly rent, income and yield figures
 * from the first five inputs, and a return on equity from the other four. Reset clears both field
 * vectors.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class RentalYieldGainCalculatorActivity extends CalculatorDrawerMenu
		implements OnClickListener, OnFocusChangeListener {
	/**
	 * The nine input fields, in the order validate checks them. That order is also the order of
	 * its error lines. reset clears them.
	 */
	private Vector<EditText> editableEditTextVector = new Vector<EditText>();
	/**
	 * The result fields that compute fills in; reset is the only code that iterates this vector.
	 */
	private Vector<EditText> noneditableEditTextVector = new Vector<EditText>();

	    
	private CurrencyEditText salePriceEditText;
	private EditText downPaymentEditText;
	private EditText yrlyInterestRateEditText;
	private CurrencyEditText grossRentPerMthEditText;
	private EditText expensesPerMthEditText;
	private CurrencyEditText rentalIncomeEditText;
	private CurrencyEditText taxesEditText;
	private CurrencyEditText expensesEditText;
	private CurrencyEditText bankLoanEditText;
	
	private EditText grossIncomeEditText;
	private EditText netIncomeEditText;
	private EditText grossYieldEditText;
	private EditText netYieldEditText;
	private EditText grossRentEditText;
	private EditText ROEEditText;
	private EditText downPaymentResultEditText;
	
    private Button calculateButton;
    private Button resetButton;
    
    private Button menuButton;
    private Button iconButton;
    private TextView textClick;


    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViews();

		Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());
	}
	
	/**
	 * Supplies the layout resource for this calculator screen.
	 */
	protected int getRootView() {
        System.out.println("get root view!!!!!!!!!!");
		return  R.layout.calculator_rental_yield;
	} 
	 public void showAlertDialog(String title, String message) {
	  AlertDialog alertDialog = UIUtil.getAlertDialog(this, title, message);
	  alertDialog.show();
	 }
	 
	void setViews() {
		// Keeps the soft keyboard hidden when the screen opens, so the user sees the form before
		// typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		salePriceEditText = (CurrencyEditText)findViewById(R.id.EditTextRentalYieldSalePrice);
		downPaymentEditText = (EditText)findViewById(R.id.EditTextRentalYieldDownPayment);
		yrlyInterestRateEditText = (EditText)findViewById(R.id.EditTextRentalYieldYrlyInterestRate);
		grossRentPerMthEditText = (CurrencyEditText)findViewById(R.id.EditTextRentalYieldGrossRentPerMth);
		expensesPerMthEditText = (EditText)findViewById(R.id.EditTextRentalYieldExpensesPerMth);
		
		grossIncomeEditText = (EditText)findViewById(R.id.EditTextRentalYieldGrossIncome);
		netIncomeEditText = (EditText)findViewById(R.id.EditTextRentalYieldNetIncome);
		grossYieldEditText = (EditText)findViewById(R.id.EditTextRentalYieldGrossYield);
		netYieldEditText = (EditText)findViewById(R.id.EditTextRentalYieldNetYield);
		grossRentEditText = (EditText)findViewById(R.id.EditTextRentalYieldGrossRent);
		
		rentalIncomeEditText =(CurrencyEditText)findViewById(R.id.EditTextRentalYieldIncome);
		taxesEditText =(CurrencyEditText)findViewById(R.id.EditTextRentalYieldTaxes);
		expensesEditText =(CurrencyEditText)findViewById(R.id.EditTextRentalYieldExpenses);
		bankLoanEditText =(CurrencyEditText)findViewById(R.id.EditTextRentalYieldBankLoan);
		
		ROEEditText =(EditText)findViewById(R.id.EditTextRentalYieldROE);
		downPaymentResultEditText =(EditText)findViewById(R.id.EditTextRentalYieldDownPaymentResult);
		
		// validate and onFocusChange unbox this tag with intValue(), so any field they visit must
		// carry it or they throw a NullPointerException. All nine editable fields get one here.
		salePriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		downPaymentEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		yrlyInterestRateEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		grossRentPerMthEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		expensesPerMthEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		
		rentalIncomeEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		taxesEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		expensesEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		bankLoanEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		downPaymentResultEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		
		// validate concatenates this label into its error lines. A field without it would appear
		// as "null not entered".
		salePriceEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldSalePrice));
		downPaymentEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldDownPayment));
		yrlyInterestRateEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldYrlyInterestRate));
		grossRentPerMthEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldGrossRentPerMth));
		expensesPerMthEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldExpensesPerMth));

		rentalIncomeEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldIncome));
		taxesEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldTaxes));
		expensesEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldExpenses));
		bankLoanEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_rentalYieldBankLoan));

		
		// Price-type fields show a currency symbol. The percentage fields do not.
		salePriceEditText.setShowCurrencySymbol(true);
		grossRentPerMthEditText.setShowCurrencySymbol(true);
		rentalIncomeEditText.setShowCurrencySymbol(true);
		taxesEditText.setShowCurrencySymbol(true);
		expensesEditText.setShowCurrencySymbol(true);
		bankLoanEditText.setShowCurrencySymbol(true);
		
		editableEditTextVector.add(salePriceEditText);
		editableEditTextVector.add(downPaymentEditText);
		editableEditTextVector.add(yrlyInterestRateEditText);
		editableEditTextVector.add(grossRentPerMthEditText);
		editableEditTextVector.add(expensesPerMthEditText);
		
		editableEditTextVector.add(rentalIncomeEditText);
		editableEditTextVector.add(taxesEditText);
		editableEditTextVector.add(expensesEditText);
		editableEditTextVector.add(bankLoanEditText);
		
		noneditableEditTextVector.add(grossIncomeEditText);
		noneditableEditTextVector.add(netIncomeEditText);
		noneditableEditTextVector.add(grossYieldEditText);
		noneditableEditTextVector.add(netYieldEditText);
		noneditableEditTextVector.add(grossRentEditText);
		noneditableEditTextVector.add(ROEEditText);
		noneditableEditTextVector.add(downPaymentResultEditText);
		
		calculateButton = (Button)findViewById(R.id.ButtonCalulateRentalYield);
		resetButton = (Button)findViewById(R.id.ButtonResetRentalYield);
		// Focus listeners go only on the inputs, so only inputs are reformatted when the user
		// leaves them.
		salePriceEditText.setOnFocusChangeListener(this);
		downPaymentEditText.setOnFocusChangeListener(this);
		yrlyInterestRateEditText.setOnFocusChangeListener(this);
		grossRentPerMthEditText.setOnFocusChangeListener(this);
		expensesPerMthEditText.setOnFocusChangeListener(this);
		
		rentalIncomeEditText.setOnFocusChangeListener(this);
		taxesEditText.setOnFocusChangeListener(this);
		expensesEditText.setOnFocusChangeListener(this);
		bankLoanEditText.setOnFocusChangeListener(this);
		
		calculateButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);	
		
		menuButton = (Button)findViewById(R.id.ButtonMenuRentalYield);
		iconButton = (Button)findViewById(R.id.ButtonIconRentalYield);
		menuButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);
		
		textClick  = (TextView)findViewById(R.id.textClickRentalYield);
		textClick.setOnClickListener(this);
	}
	 
	 public void onClick(View v) {
		  // Dispatches on the clicked view's id. After computing, the keyboard is hidden using the
		  // clicked button's window token.
		  if(v.getId() == R.id.ButtonCalulateRentalYield){
			  compute();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		  }else if(v.getId() == R.id.ButtonResetRentalYield){
			  reset();
		  }else if(v.getId() == R.id.ButtonMenuRentalYield) {
				Intent intent = new Intent (this, MainActivity.class);
				// With CLEAR_TOP, an existing MainActivity instance in the task is brought forward
				// and the activities above it are removed.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    this.startActivity(intent);
		  }else if((v.getId() == R.id.ButtonIconRentalYield) ||
			  (v.getId() == R.id.textClickRentalYield)){
			  openDrawer();
		  } 
	 }
	 private void reset(){

			// Clearing the text does not remove the numeric and string value tags that
			// onFocusChange stored.
			for (EditText editText: editableEditTextVector) {
				editText.setText("");
			}
			for (EditText editText: noneditableEditTextVector) {
				editText.setText("");
			}
			
	}
	private void compute(){
		// Validation runs before any parsing. On any error the alert is shown and no result field
		// is touched, so previous results stay visible.
		String errMsg = validate();
		if (!StringUtil.isNullOrEmpty(errMsg)) {
			showAlertDialog("Error Encountered", errMsg);
			return;
		}

		double iSalePrice = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(salePriceEditText.getText().toString())); 
		// The percentage inputs are parsed after stripping "$" and "," characters. The price
		// inputs go through CommonUtil's converter instead.
		double iDownPayment = Double.parseDouble(downPaymentEditText.getText().toString().replaceAll("[$,]", "")); 
		double iYrlyInterestRate = Double.parseDouble(yrlyInterestRateEditText.getText().toString().replaceAll("[$,]", "")); 
		double iGrossRentPerMth = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(grossRentPerMthEditText.getText().toString()));
		double iExpensesPerMth = Double.parseDouble(expensesPerMthEditText.getText().toString().replaceAll("[$,]", "")); 

		// Worked example: sale price 1,000,000 with 20 percent down gives a down payment of
		// 200,000 and a loan of 800,000. At a 3 percent rate, the yearly interest is 24,000.
		double idownPayment=iSalePrice*iDownPayment/100;
		double ihousingLoan=iSalePrice-idownPayment;
		double iyearlyInterestPayment=ihousingLoan*iYrlyInterestRate/100;
		
		// Example: 3,000 rent per month becomes 36,000 per year. An expenses rate of 10 percent
		// then takes 3,600, leaving gross income of 32,400. After the 24,000 interest, net income
		// is 8,400.
		double iyearlyGrossRent=iGrossRentPerMth*12;
		
		
		double iyearlyExpense=iyearlyGrossRent*iExpensesPerMth/100;
		// Same value as iyearlyGrossRent, kept separately for the gross rent output field.
		double igrossRent = iGrossRentPerMth*12;
		double igrossIncome = iyearlyGrossRent-iyearlyExpense;
		double inetIncome = igrossIncome-iyearlyInterestPayment;

		// Continuing the example: gross yield is 36,000 / 1,000,000 * 100 = 3.6, and net yield is
		// 32,400 / 1,000,000 * 100 = 3.24. Net yield uses income after expenses but before
		// interest. A zero sale price gives Infinity or NaN rather than an exception.
		double igrossYield=iyearlyGrossRent/iSalePrice*100;
		double inetYield=igrossIncome/iSalePrice*100;
		
		grossIncomeEditText.setText(CommonUtil.formatToCurrency(igrossIncome));
		netIncomeEditText.setText(CommonUtil.formatToCurrency(inetIncome));
		grossYieldEditText.setText(CommonUtil.convertDoubleToDecimalString(igrossYield));
		netYieldEditText.setText(CommonUtil.convertDoubleToDecimalString(inetYield));
		grossRentEditText.setText(CommonUtil.formatToCurrency(igrossRent));
		
		

		double iRentalIncome = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(rentalIncomeEditText.getText().toString()));
		double iTaxes = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(taxesEditText.getText().toString()));
		double iExpenses = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(expensesEditText.getText().toString()));
		double iBankLoan = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(bankLoanEditText.getText().toString())); 
		
		// Return on equity subtracts taxes, expenses and bank loan from rental income, then
		// divides by the down payment amount. It is a ratio, not a percentage. Example: (36,000 -
		// (2,000 + 3,600 + 24,000)) / 200,000 = 0.032. A zero down payment percentage makes the
		// divisor zero, giving Infinity or NaN.
		double ireturnOnEquity=(iRentalIncome-(iTaxes+iExpenses+iBankLoan))/idownPayment;
		System.out.println(ireturnOnEquity);

		// DecimalFormat "##.##" keeps at most two fraction digits, rounding half-even by default.
		ROEEditText.setText(new DecimalFormat("##.##").format(ireturnOnEquity));
		downPaymentResultEditText.setText(CommonUtil.formatToCurrency(idownPayment));
        System.out.println(idownPayment);

	}
	/**
	 * Returns an empty string when every editable field is filled and parses. Otherwise it returns
	 * one newline-terminated message per bad field. A blank field is reported as "not entered" and
	 * skips the number check through continue.
	 */
	private String validate() {
		String errStr = "";
		
		/*
		 * Validation for the input EditTextView (including check for blank entry and non-numeric value).
		 */
		for (EditText editText: editableEditTextVector) {
			String editTextInputStr = editText.getText().toString();
			int inputType = ((Integer)editText.getTag(R.integer.viewInputType)).intValue();
			if (StringUtil.isNullOrEmpty(editTextInputStr)) {
				Object tagObj = editText.getTag(R.integer.viewLabelName);
				errStr += tagObj + " not entered\n";
				continue;
			}
			try {
				// The price and decimal branches both parse the converted text as a float. No
				// field here is tagged intStr.
				if (inputType == R.integer.priceStr) {
					Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
				} else if (inputType == R.integer.decimalStr) {
					Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
				} else if (inputType == R.integer.intStr) {
					Integer.parseInt(editTextInputStr);
				}
			} catch (NumberFormatException e) {
				errStr += editText.getTag(R.integer.viewLabelName).toString() + " must be a number\n";
			}
		}
		
		return errStr;
	}

	/**
	 * Runs only when a field loses focus and holds text. It parses the text according to the
	 * field's input type, stores the number in the viewValueInNum tag and the typed text in
	 * viewValueInStr, then replaces the visible text with the formatted form.
	 */
	public void onFocusChange(View v, boolean hasFocus) {
		try {
			if (!hasFocus) {
				/*
				 * Reformat the string the EditTextView according to its input type and save the numeric value as its
				 * value in tag.
				 */
				EditText editText = (EditText)v;
				String editTextInputStr = editText.getText().toString();
				if(!StringUtil.isNullOrEmpty(editTextInputStr)) {
					String convertedInputStr = "";
					float editTextNumericValue = 0.0f;
					int strType = ((Integer)v.getTag(R.integer.viewInputType)).intValue();
					if (strType == R.integer.priceStr) {
						// The price value is parsed twice from the converted string: as a float
						// for the tag, and as a double for currency formatting.
						editTextNumericValue = Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
						convertedInputStr = CommonUtil.formatToCurrency(Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(editTextInputStr)));
					} else if (strType == R.integer.decimalStr) {
						// Decimal text is parsed as typed, without the price converter.
						editTextNumericValue = Float.parseFloat(editTextInputStr);
						convertedInputStr = CommonUtil.convertFloatToDecimalString(editTextNumericValue);
					} else if (strType == R.integer.intStr) {
						editTextNumericValue = Float.parseFloat(editTextInputStr);
						convertedInputStr = CommonUtil.convertIntToDecimalString((int)editTextNumericValue);
					}
					editText.setTag(R.integer.viewValueInNum, editTextNumericValue);
					editText.setTag(R.integer.viewValueInStr, editTextInputStr);
					// The text is replaced only after every parse succeeds. On a
					// NumberFormatException the typed text stays as it was, and the exception is
					// only logged.
					editText.setText(convertedInputStr);
				}
			}
		} catch (NumberFormatException e) {
			Log.e("BACKGROUND_PROC", e.getMessage());
		}
	}

}

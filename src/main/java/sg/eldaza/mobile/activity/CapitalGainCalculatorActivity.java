/*
 * Calculator screen that takes a selling price, a purchase price and the years held, and writes
 * the annualized capital gain percentage into a fourth field. setViews binds the views and tags
 * each field with an input type and a label; validate, compute and onFocusChange read these tags
 * to choose how to parse a field and how to name it in errors. Pressing calculate runs validate,
 * and compute does the arithmetic only when no errors come back. Leaving a field rewrites its text
 * in display form and caches its numeric value in tags.
 */
package sg.eldaza.mobile.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Vector;

import sg.eldaza.mobile.calculators.CalculatorDrawerMenu;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CurrencyEditText;

public class CapitalGainCalculatorActivity extends CalculatorDrawerMenu implements android.view.View.OnClickListener,
		View.OnFocusChangeListener {

	/**
	 * Price fields hold currency-formatted text, so each read goes through
	 * convertPriceStringToIntegerString before parsing.
	 */
	private CurrencyEditText sellingPriceEditText;
	private CurrencyEditText purchasePriceEditText;
	private EditText numofYrsHoldingEditText;
	/**
	 * Result field: it is tagged like an input but is not in the validated vector and has no focus
	 * listener.
	 */
	private EditText annualCapitalGainEditText;
	private Button calculateButton;
	private Button resetButton;
	private Button menuButton;
	private Button iconButton;
	/**
	 * The fields that validate checks, in this order, which is also the order of the error lines.
	 */
	private Vector<EditText> editableEditTextVector = new Vector<EditText>();

	private TextView textClick;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setViews();

		Log.d(this.getClass().getName(), "onCreated " + this.getClass().getName());
	}
	@Override
	protected int getRootView() {
		return R.layout.calculator_capital_gain;
	}

	public void showAlertDialog(String errorType, String message) {
		AlertDialog alertDialog = UIUtil.getAlertDialog(this, errorType, message);
		alertDialog.show();
	}

	void setViews() {
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		sellingPriceEditText = (CurrencyEditText) findViewById(R.id.EditTextSellingPrice);
		purchasePriceEditText = (CurrencyEditText) findViewById(R.id.EditTextPurchasePrice);
		numofYrsHoldingEditText = (EditText) findViewById(R.id.EditTextNumofYrHolding);
		annualCapitalGainEditText = (EditText) findViewById(R.id.EditTextAnnualizedCapitalGainPerYr);

		// The input-type tag selects the parse rule in validate and onFocusChange; the label tag
		// is the name shown in error messages.
		sellingPriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		purchasePriceEditText.setTag(R.integer.viewInputType, R.integer.priceStr);
		numofYrsHoldingEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);
		annualCapitalGainEditText.setTag(R.integer.viewInputType, R.integer.decimalStr);

		sellingPriceEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_capitalGainSellingPrice));
		purchasePriceEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_capitalGainPurchasePrice));
		numofYrsHoldingEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_capitalGainNumofYrHolding));
		annualCapitalGainEditText.setTag(R.integer.viewLabelName, getString(R.string.calculator_annualizedCapitalGainPerYr));

		sellingPriceEditText.setShowCurrencySymbol(true);
		purchasePriceEditText.setShowCurrencySymbol(true);

		editableEditTextVector.add(sellingPriceEditText);
		editableEditTextVector.add(purchasePriceEditText);
		editableEditTextVector.add(numofYrsHoldingEditText);

		calculateButton = (Button) findViewById(R.id.ButtonCalulateCapitalGain);
		resetButton = (Button) findViewById(R.id.ButtonResetCapitalGain);

		sellingPriceEditText.setOnFocusChangeListener(this);
		purchasePriceEditText.setOnFocusChangeListener(this);
		numofYrsHoldingEditText.setOnFocusChangeListener(this);

		calculateButton.setOnClickListener(this);
		resetButton.setOnClickListener(this);

		menuButton = (Button) findViewById(R.id.ButtonMenuCapitalGain);
		iconButton = (Button) findViewById(R.id.ButtonIconCapitalGain);

		menuButton.setOnClickListener(this);
		iconButton.setOnClickListener(this);

		textClick = (TextView) findViewById(R.id.textClickCapitalGain);
		textClick.setOnClickListener(this);

	}

	public void onClick(View v) {

		// Calculate also hides the keyboard; menu returns to MainActivity and clears the
		// activities above it; both the icon and the text open the drawer.
		if (v.getId() == R.id.ButtonCalulateCapitalGain) {
			compute();
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} else if (v.getId() == R.id.ButtonResetCapitalGain) {
			reset();
		} else if (v.getId() == R.id.ButtonMenuCapitalGain) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		} else if (v.getId() == R.id.ButtonIconCapitalGain || v.getId()==R.id.textClickCapitalGain) {
			openDrawer();
		}

	}

	/**
	 * Clears the three inputs and the result; the value tags set by onFocusChange are left as they
	 * are.
	 */
	private void reset() {
		sellingPriceEditText.setText("");
		purchasePriceEditText.setText("");
		numofYrsHoldingEditText.setText("");
		annualCapitalGainEditText.setText("");
	}

	private void compute() {
		String errMsg = validate();

		// The arithmetic runs only when validate returns an empty string; otherwise all error
		// lines are shown in one dialog.
		if (StringUtil.isNullOrEmpty(errMsg)) {
			double isellingPrice = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(sellingPriceEditText.getText().toString()));
			double ipurchasePrice = Double.parseDouble(CommonUtil.convertPriceStringToIntegerString(purchasePriceEditText.getText().toString()));
			double inumofYrsHolding = Double.parseDouble(numofYrsHoldingEditText.getText().toString());

			// Example: selling 200000, purchase 100000, 5 years gives a ratio of 2, and 2^0.2 is
			// about 1.1487, so the result is about 14.87 percent. Zero passes validation, so a
			// zero purchase price or zero years makes the ratio or the exponent infinite before
			// formatting.
			double isoldNBoughtRatio = isellingPrice / ipurchasePrice;

			double ioneByYears = 1 / inumofYrsHolding;

			// annualized growth: (selling / purchase)^(1 / years) - 1, as a percentage
			double iannualCapitalGain = (Math.pow(isoldNBoughtRatio, ioneByYears) - 1) * 100;

			annualCapitalGainEditText.setText(CommonUtil.convertDoubleToDecimalString(iannualCapitalGain));
		} else {
			showAlertDialog("Error Encountered", errMsg);
		}
	}

	/**
	 * Returns "" when every field parses. Otherwise it returns one "<label> not entered" or
	 * "<label> must be a number" line per failing field. Decimal fields are parsed as typed, as
	 * compute() parses them.
	 */
	private String validate() {

		String errStr = "";

		Iterator<EditText> editTextIter = editableEditTextVector.iterator();

		while (editTextIter.hasNext()) {
			EditText editText = editTextIter.next();

			String editTextInputStr = editText.getText().toString();
			// The tag stores the R.integer id of the rule and is compared with the ids, not with
			// the resource's value.
			int inputType = (Integer) editText.getTag(R.integer.viewInputType);
			if (StringUtil.isNullOrEmpty(editTextInputStr)) {
				Object tagObj = editText.getTag(R.integer.viewLabelName);

				errStr += tagObj + " not entered" + "\n";
			} else {
				try {
					// Each parse is done only to see whether it throws; the parsed value is thrown
					// away.
					if (inputType == R.integer.priceStr) {
						Float.parseFloat(CommonUtil.convertPriceStringToIntegerString(editTextInputStr));
					} else if (inputType == R.integer.decimalStr) {
						Float.parseFloat(editTextInputStr);
					} else if (inputType == R.integer.intStr) {
						Integer.parseInt(editTextInputStr);
					}

				} catch (NumberFormatException ex) {
					// A field that fails to parse adds one line but does not stop the loop, so
					// every failing field is reported.
					errStr += editText.getTag(R.integer.viewLabelName).toString() + " must be a number" + "\n";
				}
			}
		}

		return errStr;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		try {
			// Runs only when focus is lost and the text is non-empty. The field is parsed by its
			// type tag, the float value and the raw text are saved as tags, and the display form
			// is written back.
			if (!hasFocus) {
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
						// A decimal is shown as it parses to a float, so "5" becomes "5.0".
						convertedInputStr = String.valueOf(editTextNumericValue);
					} else if (strType == R.integer.intStr) {
						editTextNumericValue = Float.parseFloat(editTextInputStr);
						// The integer rule parses a float and then truncates it, so "3.7" is shown
						// as the formatted 3.
						convertedInputStr = CommonUtil.convertIntToDecimalString((int) editTextNumericValue);
					}
					editText.setTag(R.integer.viewValueInNum, editTextNumericValue);
					editText.setTag(R.integer.viewValueInStr, editTextInputStr);

					editText.setText(convertedInputStr);

				}
			}
		} catch (NumberFormatException ex) {
			// An unparsable value throws before setText, so the field keeps its text and the
			// earlier value tags.
			Log.e("BACKGROUND_PROC", ex.getMessage());
		}
	}
}

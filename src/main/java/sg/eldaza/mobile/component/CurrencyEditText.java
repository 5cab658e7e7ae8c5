/*
 * A numeric field that reformats its own text after every edit. CurrencyTextWatcher pulls the
 * number out through StringUtil and rewrites it with thousands commas and an optional $ prefix,
 * keeping the cursor at the same distance from the end. A value above maxValue is rejected: the
 * text and cursor saved after the previous edit are restored, and a toast names the limit. Text
 * with no digit is cleared. setShowCurrencySymbol and setMaxValue return this so they can be
 * chained.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import java.text.DecimalFormat;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public class CurrencyEditText extends EditText {
	private CurrencyTextWatcher currencyTextWatcher;
	private static double MAX_VALUE_DEFAULT = 9.99999995904E11;
	private String previousText = "";
	private int previousSelection = 0;
	private boolean showCurrencySymbol = false;
	private double maxValue = MAX_VALUE_DEFAULT;

	public CurrencyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_NUMBER);
		currencyTextWatcher = new CurrencyTextWatcher(getContext(), this);
		addTextChangedListener(currencyTextWatcher);
	}

	/**
	 * Returns an empty string when the text has no digit; otherwise returns what
	 * StringUtil.extractNumberFromString takes from the text.
	 */
	public String getNumberString() {
		String value = "";
		if (getText().toString().matches(".*[0-9].*")) {
			value = StringUtil.extractNumberFromString(getText().toString());
		}
		return value;
	}

	public CurrencyEditText setShowCurrencySymbol(boolean showCurrencySymbol) {
		this.showCurrencySymbol = showCurrencySymbol;
		return this;
	}

	public CurrencyEditText setMaxValue(double maxValue) {
		// Zero, negative values and values above MAX_VALUE_DEFAULT fall back to the default, so
		// the limit stays positive.
		this.maxValue = (maxValue <= 0 || maxValue > MAX_VALUE_DEFAULT) ? MAX_VALUE_DEFAULT : maxValue;
		return this;
	}

	private class CurrencyTextWatcher implements TextWatcher {
		private Context context;
		private EditText editText;

		public CurrencyTextWatcher(Context context, EditText editText) {
			this.context = context;
			this.editText = editText;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// ignore
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// ignore
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// setText below would call this watcher again. Detaching it here and reattaching it at
			// the end stops that recursion.
			editText.removeTextChangedListener(this); // avoid endless loop
			String oldValue = editable.toString();
			if (oldValue.matches(".*[0-9].*")) {
				int oldLength = oldValue.length();
				int selectionStart = editText.getSelectionStart();

				// format
				double number = Double.parseDouble(StringUtil.extractNumberFromString(oldValue));
				if (number <= maxValue) {
					// The "######" pattern prints the number with no decimals, rounding any
					// fraction, before commas are added.
					editText.setText((showCurrencySymbol ? "$" : "") +
							StringUtil.addCommasToNumber(new DecimalFormat("######").format(number)));

					// adjust selection start
					int newLength = editText.getText().length();
					// Example: "1234" with the cursor at 4 becomes "1,234" of length 5, so the
					// cursor moves to 5. A position outside the text falls back to the end.
					selectionStart = selectionStart + (newLength - oldLength);
					if (selectionStart >= 0 && selectionStart <= newLength) {
						editText.setSelection(selectionStart);
					} else {
						editText.setSelection(editText.getText().length());
					}
				} else {
					// The text and cursor recorded after the last pass are put back, which undoes
					// just the edit that went over the limit.
					editText.setText(previousText);
					editText.setSelection(previousSelection);
					UIUtil.showToast(getContext(),
							getContext().getString(R.string.exceedMaximumValue) + ": " + (showCurrencySymbol ? "$" : "") +
									StringUtil.addCommasToNumber(new DecimalFormat("######").format(maxValue)));
				}
			} else {
				editText.setText("");
			}
			// These are recorded after every pass, including a rejection, so a later rejection can
			// restore them.
			previousText = editText.getText().toString();
			previousSelection = editText.getSelectionStart();

			editText.addTextChangedListener(this);
		}
	}
}

package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.os.Handler;
import android.widget.EditText;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.List;

import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.CeaFormRowPO;

/**
 * Adapter for the CEA exclusive details form.
 */
public class MyExclusivesCeaFormExclusiveDetailsAdapter extends MyExclusivesCeaFormBaseAdapter {

	/**
	 * The renewal commission toggle; every other row whose key holds this name (such as
	 * priceRenewalCommission) is renewal commission content, shown only while it is on.
	 */
	private static String KEY_VALUE_RENEWAL_COMMISSION = "renewalCommission";
	/**
	 * Rows shown as currency; the activity turns them back into numbers for the data dictionary.
	 */
	private static List<String> PRICE_KEY_VALUES = Arrays.asList("listPrice", "price", "priceCommission", "priceRenewalCommission");

	public static interface OnNotifyDataChangeListener {
		public abstract void notifyChange();
	}

	private OnNotifyDataChangeListener callback;

	public MyExclusivesCeaFormExclusiveDetailsAdapter(Context context, OnNotifyDataChangeListener callback) {
		super(context);
		this.callback = callback;
	}

	/**
	 * Shows or hides the renewal commission rows by the toggle's current value. A form without the
	 * toggle keeps its rows as sent.
	 */
	public void triggerRenewalCommissionRowsToggle() {
		for (CeaFormRowPO rowPo : rows) {
			if (rowPo.getKeyValue().equalsIgnoreCase(KEY_VALUE_RENEWAL_COMMISSION)) {
				toggleRenewalCommissionRows(Boolean.parseBoolean(rowPo.getRowValue()));
				break;
			}
		}
	}

	/**
	 * Shown rows are required, hidden ones optional.
	 */
	private void toggleRenewalCommissionRows(boolean isShown) {
		for (CeaFormRowPO rowPo : rows) {
			String rowKeyVal = rowPo.getKeyValue();
			if (!rowKeyVal.equalsIgnoreCase(KEY_VALUE_RENEWAL_COMMISSION)
					&& rowKeyVal.toLowerCase().contains(KEY_VALUE_RENEWAL_COMMISSION.toLowerCase())) {
				setRowIsRequired(rowKeyVal, isShown);
				toggleHiddenRow(rowKeyVal, isShown);
			}
		}
	}

	@Override
	protected void customiseToggleButtonOnClick(ToggleButton toggleButtonView) {
		String toggleButtonId = toggleButtonView.getTag().toString();
		if (toggleButtonId.equalsIgnoreCase(KEY_VALUE_RENEWAL_COMMISSION)) {
			toggleRenewalCommissionRows(toggleButtonView.isChecked());
		}
		notifyDataSetChanged();
	}

	@Override
	protected void handleEditTextOnFocus(EditText editText, boolean hasFocus) {
		String textVal = editText.getText().toString().trim();
		String editTextId = editText.getTag().toString();
		if (!isPriceRow(editTextId)) {
			super.handleEditTextOnFocus(editText, hasFocus);
			return;
		}
		if (!hasFocus) {
			// On blur a price is stored and shown as currency; text that does not parse is kept.
			textVal = formatToPriceString(editTextId, textVal);
		} else {
			editTextWithFocus = editTextId;
			// On focus the currency is turned back into a plain number for editing.
			if (!StringUtil.isNullOrEmpty(textVal)) {
				textVal = CommonUtil.convertPriceStringToIntegerString(textVal);
			}
		}
		setRowValueWithDelayedAdapterNotify(editTextId, textVal);
		// Set only when it changes, so a text watcher on the field is not run again by it.
		if (!textVal.equals(editText.getText().toString())) {
			editText.setText(textVal);
		}
		if (hasFocus) {
			editText.setSelection(textVal.length());
		}
		updateEdittextDisplayOnLoseFocus(editText);
	}

	/**
	 * Price rows are formatted as currency; other number rows are shown as stored.
	 */
	@Override
	protected String formatToPriceString(String editTextId, String textVal) {
		if (isPriceRow(editTextId) && !StringUtil.isNullOrEmpty(textVal)) {
			try {
				textVal = CommonUtil.formatToCurrency(Double.parseDouble(textVal));
			} catch (NumberFormatException e) {
				//do nothing
			}
		}
		return textVal;
	}

	private boolean isPriceRow(String rowKeyVal) {
		for (String priceKeyVal : PRICE_KEY_VALUES) {
			if (priceKeyVal.equalsIgnoreCase(rowKeyVal)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The activity rebinds its row views in the callback, about 50 ms later on this thread's
		// Looper.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				callback.notifyChange();
			}
		}, 50);
	}
}

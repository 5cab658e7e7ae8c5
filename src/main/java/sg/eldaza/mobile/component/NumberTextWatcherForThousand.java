package sg.eldaza.mobile.component;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.text.DecimalFormat;

/**
 * Groups the digits of a number field by thousands as the user types: "1234567" shows as
 * "1,234,567". A decimal part is kept as typed. Read the value back with trimCommaOfString.
 */
public class NumberTextWatcherForThousand implements TextWatcher {

	private EditText editText;

	public NumberTextWatcherForThousand(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (text.length() == 0) {
			return;
		}
		String plain = trimCommaOfString(text);
		String integerPart = plain;
		String decimalPart = "";
		int dot = plain.indexOf('.');
		if (dot >= 0) {
			integerPart = plain.substring(0, dot);
			decimalPart = plain.substring(dot);
		}
		String formatted;
		try {
			formatted = (integerPart.length() == 0 ? "" : new DecimalFormat("#,##0").format(Long.parseLong(integerPart))) + decimalPart;
		} catch (NumberFormatException e) {
			// Not a plain number (e.g. a lone "-"): left as typed.
			return;
		}
		if (!formatted.equals(text)) {
			// The watcher is removed while the text is replaced so it does not run on its own edit.
			editText.removeTextChangedListener(this);
			editText.setText(formatted);
			editText.setSelection(formatted.length());
			editText.addTextChangedListener(this);
		}
	}

	/**
	 * "1,234,567.50" gives "1234567.50".
	 */
	public static String trimCommaOfString(String string) {
		return string.replace(",", "");
	}
}

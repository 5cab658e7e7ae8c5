package sg.eldaza.mobile.component;

import android.text.TextWatcher;

/**
 * TextWatcher whose before and on-change callbacks do nothing, so users override only
 * afterTextChanged (or whichever callback they need).
 */
public abstract class AfterTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}

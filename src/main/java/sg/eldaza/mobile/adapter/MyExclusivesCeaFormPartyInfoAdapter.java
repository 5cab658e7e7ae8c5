package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.widget.ToggleButton;

import sg.eldaza.mobile.domain.CeaFormRowPO;

/**
 * Adapter for the CEA form of one party (the estate agent or a client).
 */
public class MyExclusivesCeaFormPartyInfoAdapter extends MyExclusivesCeaFormBaseAdapter {

	/**
	 * The representer toggle; every other row whose key starts with this name (such as
	 * representerName) belongs to the party's representer, shown only while it is on.
	 */
	private static String KEY_VALUE_REPRESENTER = "representer";

	public MyExclusivesCeaFormPartyInfoAdapter(Context context) {
		super(context);
	}

	/**
	 * Shows or hides the representer rows by the toggle's current value. A form without the toggle
	 * keeps its rows as sent.
	 */
	public void triggerRepresenterRowToggles() {
		for (CeaFormRowPO rowPo : rows) {
			if (rowPo.getKeyValue().equalsIgnoreCase(KEY_VALUE_REPRESENTER)) {
				toggleRepresenterRows(Boolean.parseBoolean(rowPo.getRowValue()));
				break;
			}
		}
	}

	/**
	 * Shown rows are required, hidden ones optional.
	 */
	private void toggleRepresenterRows(boolean isShown) {
		for (CeaFormRowPO rowPo : rows) {
			String rowKeyVal = rowPo.getKeyValue();
			if (!rowKeyVal.equalsIgnoreCase(KEY_VALUE_REPRESENTER)
					&& rowKeyVal.toLowerCase().startsWith(KEY_VALUE_REPRESENTER)) {
				setRowIsRequired(rowKeyVal, isShown);
				toggleHiddenRow(rowKeyVal, isShown);
			}
		}
	}

	@Override
	protected void customiseToggleButtonOnClick(ToggleButton toggleButtonView) {
		String toggleButtonId = toggleButtonView.getTag().toString();
		if (toggleButtonId.equalsIgnoreCase(KEY_VALUE_REPRESENTER)) {
			toggleRepresenterRows(toggleButtonView.isChecked());
		}
		notifyDataSetChanged();
	}
}

/*
 * Shows HDB town names as checkbox rows, with one boolean flag per position kept apart from the
 * views so that recycling never loses a selection. getView sets each box from its flag. A tap on
 * the box records its new state, and a tap on the rest of the row calls handleCheckBox to flip the
 * flag and the box together. Returned rows are cached for uncheckAll, which clears them and
 * replaces the flag array with an all-false one.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sg.eldaza.mobile.activity.R;

public class SelectHDBTownAdapter extends BaseAdapter {

	private Context context;
	private String[] hdbTownValueArray;

	/**
	 * One flag per town, created all false with hdbTownValueArray's length; read and written by
	 * position in getView, handleCheckBox and the click listeners.
	 */
	private boolean[] checkBoxState;

	/**
	 * Every view handed out by getView, so uncheckAll can reset checkboxes that are already on
	 * screen.
	 */
	private List<View> rows;

	public SelectHDBTownAdapter(Context context,
			String[] hdbTownValueArray) {
		this.context = context;
		this.hdbTownValueArray = hdbTownValueArray;
		this.checkBoxState = new boolean[hdbTownValueArray.length];
		rows = new ArrayList<View>();
	}

	public boolean[] getCheckBoxState() {
		return checkBoxState;
	}

	public void setCheckBoxState(boolean[] checkBoxState) {
		this.checkBoxState = checkBoxState;
	}

	public String[] getHdbTownValueArray() {
		return hdbTownValueArray;
	}

	/**
	 * Replacing the names does not resize checkBoxState; both are indexed by the same position in
	 * getView.
	 */
	public void setHdbTownValueArray(String[] hdbTownValueArray) {
		this.hdbTownValueArray = hdbTownValueArray;
	}

	@Override
	public int getCount() {
		return hdbTownValueArray.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.search_transactions_by_hdb_town_row, parent,
					false);
		}

		final CheckBox cb = (CheckBox) convertView
				.findViewById(R.id.checkBox_hdbtown);
		// Always set from the stored flag, since convertView may carry a box state left over from
		// another town.
		cb.setChecked(checkBoxState[position]);

		// The box has already toggled itself when this fires, so its isChecked value is copied
		// straight into the flag.
		cb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cb.isChecked()) {
					checkBoxState[position] = true;
				} else {
					checkBoxState[position] = false;
				}
			}

		});

		// Row taps flip the flag and the box via handleCheckBox; its setChecked call does not
		// trigger the checkbox click listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleCheckBox(position, cb);
			}
		});

		TextView hdbTownTV = (TextView) convertView
				.findViewById(R.id.textView_hdbtown);
		hdbTownTV.setText(hdbTownValueArray[position]);

		//cache views for later use in uncheckAll
		rows.add(convertView);

		return convertView;
	}

	/**
	 * Inverts the flag relative to the box, then flips the box, e.g. a checked box at position 0
	 * sets checkBoxState[0] false and is unchecked.
	 */
	private void handleCheckBox(int position, CheckBox cb) {
		if (cb.isChecked()) {
			checkBoxState[position] = false;
		} else {
			checkBoxState[position] = true;
		}
		cb.setChecked(cb.isChecked() ? false : true);
	}

	/**
	 * Unchecks the cached rows, then swaps in a new all-false array sized by getCount();
	 * references to the previous array are left unchanged.
	 */
	public void uncheckAll() {
		for (View v : rows) {
			CheckBox cb = (CheckBox) v.findViewById(R.id.checkBox_hdbtown);
			cb.setChecked(false);
		}
		int count = getCount();
		boolean[] allFalse = new boolean[count];
		Arrays.fill(allFalse, false);
		setCheckBoxState(allFalse);
	}
}

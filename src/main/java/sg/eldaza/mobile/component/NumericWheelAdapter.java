/*
 * Works out each item's number from its index instead of keeping a list, and fills the wheel's
 * cached view when one is passed in, inflating a new view only when none is. The two resource
 * setters affect only views built after they are called; views made earlier keep the layout they
 * had.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel items for the numbers min..max; item index n shows min + n, written with format when one
 * is given (e.g. "%02d" shows 7 as "07"). Each item is the item layout with its number in the
 * text view of the item text resource id.
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private Context context;
	private int minValue;
	private int maxValue;
	private String format;
	/**
	 * 0 means no layout, and bind then creates a bare TextView.
	 */
	private int itemResource;
	/**
	 * 0 means the item view itself is taken as the TextView.
	 */
	private int itemTextResource;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public NumericWheelAdapter(Context context, int minValue, int maxValue) {
		this(context, minValue, maxValue, null);
	}

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
		this.context = context;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public void setItemResource(int itemResource) {
		this.itemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	@Override
	public int getItemsCount() {
		// The range includes both ends, so 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup workParent) {
		// Indexes outside the range give null instead of a view.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// With format "%02d" and a minimum of 0, index 5 shows "05"; without a format it shows
		// "5".
		return bind(cachedView, workParent, format != null ? String.format(format, value) : Integer.toString(value));
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup workParent) {
		return bind(cachedView, workParent, "");
	}

	private View bind(View view, ViewGroup parent, String text) {
		if (view == null) {
			view = itemResource != 0 ? LayoutInflater.from(context).inflate(itemResource, parent, false) : new TextView(context);
		}
		// With a text id, the child found by that id is cast to TextView; without one, the whole
		// item view is cast.
		TextView textView = (TextView) (itemTextResource != 0 ? view.findViewById(itemTextResource) : view);
		textView.setText(text);
		return view;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}

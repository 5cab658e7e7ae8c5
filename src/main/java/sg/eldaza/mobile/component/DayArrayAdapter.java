package sg.eldaza.mobile.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import sg.eldaza.mobile.activity.R;

/**
 * Wheel items for the days from the given day onward: item n is n days after it, so item 0 reads
 * "Today" and item 2 e.g. "Fri, 12 Jun". Items use the same wheel_text_item row as the hour and
 * minute wheels.
 */
public class DayArrayAdapter implements WheelViewAdapter {

	/** A year of days ahead. */
	private static final int DAYS_COUNT = 366;

	private Context context;
	private Calendar startDay;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public DayArrayAdapter(Context context, Calendar startDay) {
		this.context = context;
		this.startDay = (Calendar) startDay.clone();
	}

	@Override
	public int getItemsCount() {
		return DAYS_COUNT;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup workParent) {
		if (index < 0 || index >= DAYS_COUNT) {
			return null;
		}
		String text;
		if (index == 0) {
			text = context.getString(R.string.today);
		} else {
			Calendar day = (Calendar) startDay.clone();
			day.add(Calendar.DATE, index);
			text = new SimpleDateFormat("EEE, dd MMM", Locale.ENGLISH).format(day.getTime());
		}
		return bind(cachedView, workParent, text);
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup workParent) {
		return bind(cachedView, workParent, "");
	}

	private View bind(View view, ViewGroup parent, String text) {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.wheel_text_item, parent, false);
		}
		((TextView) view.findViewById(R.id.text)).setText(text);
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

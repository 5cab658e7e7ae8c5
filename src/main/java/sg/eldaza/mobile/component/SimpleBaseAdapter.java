package sg.eldaza.mobile.component;

import android.widget.BaseAdapter;

/**
 * BaseAdapter for rows built in getView alone: subclasses give getCount and getView, and may
 * override getItem where callers read items back.
 */
public abstract class SimpleBaseAdapter extends BaseAdapter {

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

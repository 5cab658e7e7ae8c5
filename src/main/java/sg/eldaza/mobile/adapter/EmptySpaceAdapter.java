package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * One blank row, used as the content of a title-only section so that the section (which needs
 * content to be shown) appears with a little space under its title.
 */
public class EmptySpaceAdapter extends BaseAdapter {

	private static final int SPACE_HEIGHT_DP = 10;

	private Context context;

	public EmptySpaceAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return 1;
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
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new View(context);
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, SPACE_HEIGHT_DP, context.getResources().getDisplayMetrics())));
		}
		return convertView;
	}
}

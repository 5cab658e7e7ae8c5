package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.LocationResultPO;

/**
 * Locations found for a search keyword, one line each: the location text, or the project name when
 * there is no location text. getItem gives the LocationResultPO, which the list's item click uses.
 */
public class SearchByKeywordResultLocationAdapter extends BaseAdapter {

	private Context context;
	private List<LocationResultPO> locations;

	public SearchByKeywordResultLocationAdapter(Context context, List<LocationResultPO> locations) {
		this.context = context;
		this.locations = locations;
	}

	@Override
	public int getCount() {
		return locations.size();
	}

	@Override
	public Object getItem(int position) {
		return locations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		LocationResultPO locationPO = locations.get(position);
		String text = locationPO.getLocation();
		if (StringUtil.isNullOrEmpty(text)) {
			text = locationPO.getProjectName();
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(text);
		return convertView;
	}
}

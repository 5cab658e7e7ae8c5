/*
 * Builds one table row per SummaryBreakdownByStatusPO: a y label followed by the reserved, sold,
 * available and total counts. Each value is shown with String.valueOf, with no formatting or N.A.
 * substitution. Recycled rows reuse a ViewHolder kept in the view's tag, so the lookups run only
 * when a row is inflated. Backgrounds alternate between two colours by position.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;

public class SummaryBreakdownByStatusAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Used as given, not copied; getCount and getView read it each time, so later changes to the
	 * list appear once the view refreshes.
	 */
	private List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusList;
	
	public SummaryBreakdownByStatusAdapter(Context context, 
			List<SummaryBreakdownByStatusPO> summaryBreakdownByStatusList) {
		this.context = context;
		this.summaryBreakdownByStatusList = summaryBreakdownByStatusList;
	}

	@Override
	public int getCount() {
		return summaryBreakdownByStatusList.size();
	}

	@Override
	public Object getItem(int position) {
		return summaryBreakdownByStatusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows share id 0; nothing here tells rows apart by id.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.summary_breakdown_by_status_row, parent,
					false);
			viewholder = new ViewHolder();
			viewholder.reservedTV = (TextView) convertView
					.findViewById(R.id.textView_reserved);
			viewholder.soldTV = (TextView) convertView
					.findViewById(R.id.textView_sold);
			viewholder.availableTV = (TextView) convertView
					.findViewById(R.id.textView_available);
			viewholder.totalTV = (TextView) convertView
					.findViewById(R.id.textView_total);
			viewholder.yLabelTV = (TextView) convertView
					.findViewById(R.id.textView_yLabel);
			viewholder.containerLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_container);
			// Stored in the tag so the else branch can recover the holder from any convertView
			// this method built, with no further lookups.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final SummaryBreakdownByStatusPO byStatusPO = summaryBreakdownByStatusList
				.get(position);

		// Counts are written as-is through String.valueOf, so the total shown is the value's own
		// total count, not a sum of the three cells.
		viewholder.reservedTV.setText(String.valueOf(byStatusPO.getReservedCount()));
		viewholder.soldTV.setText(String.valueOf(byStatusPO.getSoldCount()));
		viewholder.availableTV.setText(String.valueOf(byStatusPO.getAvailableCount()));
		viewholder.totalTV.setText(String.valueOf(byStatusPO.getTotalCount()));
		viewholder.yLabelTV.setText(String.valueOf(byStatusPO.getyLabel()));
		// Even positions, starting at 0, get summaryOddRow, counting rows from 1: position 0 is
		// row 1 (odd) and position 1 is row 2 (even).
		viewholder.containerLayout.setBackgroundColor(
				context.getResources().getColor(position % 2 == 0 ? R.color.summaryOddRow : R.color.summaryEvenRow));

		return convertView;
	}

	/**
	 * Holds the row's six child views, looked up once at inflation so rebinding only sets text and
	 * colour.
	 */
	private static class ViewHolder {

		private TextView reservedTV;
		private TextView soldTV;
		private TextView availableTV;
		private TextView totalTV;
		private TextView yLabelTV;
		private LinearLayout containerLayout;

	}

}

/*
 * Builds one table row per SummaryBreakdownByPricePO in the list: a y label plus average PSF,
 * minimum and maximum price. Rows are recycled, with a ViewHolder stored in each view's tag, so
 * the child lookups run only when a row is first inflated. Null or empty values show N.A., and
 * other values are formatted with NumberUtil.formatPriceComma. Row backgrounds alternate between
 * two colours by position.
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
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;

public class SummaryBreakdownByPriceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied; getCount and getView read it each time, so the adapter
	 * reflects later changes to the list once the view refreshes.
	 */
	private List<SummaryBreakdownByPricePO> summaryBreakdownByPriceList;

	public SummaryBreakdownByPriceAdapter(Context context,
			List<SummaryBreakdownByPricePO> summaryBreakdownByPriceList) {
		this.context = context;
		this.summaryBreakdownByPriceList = summaryBreakdownByPriceList;
	}
	
	@Override
	public int getCount() {
		return summaryBreakdownByPriceList.size();
	}

	@Override
	public Object getItem(int position) {
		return summaryBreakdownByPriceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; rows are told apart by position only.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.summary_breakdown_by_price_row, parent,
					false);
			viewholder = new ViewHolder();
			viewholder.avgPSFTV = (TextView) convertView
					.findViewById(R.id.textView_avgPsf);
			viewholder.minPriceTV = (TextView) convertView
					.findViewById(R.id.textView_minPrice);
			viewholder.maxPriceTV = (TextView) convertView
					.findViewById(R.id.textView_maxPrice);
			viewholder.yLabelTV = (TextView) convertView
					.findViewById(R.id.textView_yLabel);
			viewholder.containerLayout = (LinearLayout) convertView
					.findViewById(R.id.linearLayout_container);
			// The holder goes in the tag so a recycled convertView can skip findViewById; this
			// works because every convertView here was built by this method.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		final SummaryBreakdownByPricePO byPricePO = summaryBreakdownByPriceList
				.get(position);

		// Null or empty strings show N.A. instead of reaching the formatter; the two price lines
		// below apply the same rule.
		viewholder.avgPSFTV
				.setText(StringUtil.isNullOrEmpty(byPricePO.getAvgPSF()) ? "N.A."
						: NumberUtil.formatPriceComma(byPricePO.getAvgPSF()));
		viewholder.minPriceTV.setText(
				StringUtil.isNullOrEmpty(byPricePO.getMinPrice()) ? "N.A."
						: NumberUtil.formatPriceComma(byPricePO.getMinPrice()));
		viewholder.maxPriceTV.setText(
				StringUtil.isNullOrEmpty(byPricePO.getMaxPrice()) ? "N.A."
						: NumberUtil.formatPriceComma(byPricePO.getMaxPrice()));
		// String.valueOf lets the label be any type and turns a null into the text "null".
		viewholder.yLabelTV.setText(String.valueOf(byPricePO.getyLabel()));
		// Position 0 is even and gets summaryOddRow, so the colours follow 1-based row numbers:
		// row 1 (position 0) uses the odd colour and row 2 (position 1) the even one.
		viewholder.containerLayout.setBackgroundColor(
				context.getResources().getColor(position % 2 == 0 ? R.color.summaryOddRow : R.color.summaryEvenRow));

		return convertView;
	}
	
	/**
	 * Child views of one row, filled once when the row is inflated and reused through the view's
	 * tag.
	 */
	private static class ViewHolder {

		private TextView avgPSFTV;
		private TextView minPriceTV;
		private TextView maxPriceTV;
		private TextView yLabelTV;
		private LinearLayout containerLayout;

	}

}

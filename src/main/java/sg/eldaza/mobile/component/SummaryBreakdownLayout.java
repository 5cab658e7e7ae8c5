/*
 * Fills an already inflated summary panel with unit availability and price breakdowns. Each of the
 * four populate methods looks up its own child views by id, so they can be called singly or in any
 * order once the layout is in place. Totals are written as text, row lists go to ListView
 * adapters, and the two graph methods build a chart through SummaryBreakdownHelper and stretch it
 * to fill its container.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.SummaryBreakdownByPriceAdapter;
import sg.eldaza.mobile.adapter.SummaryBreakdownByStatusAdapter;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummaryBreakdownByPricePO;
import sg.eldaza.mobile.domain.SummaryBreakdownByStatusPO;
import sg.eldaza.mobile.fragment.SummaryBreakdownHelper;

public class SummaryBreakdownLayout extends LinearLayout {

	private Context context;

	public SummaryBreakdownLayout(Context context) {
		super(context);
		this.context = context;
	}

	public SummaryBreakdownLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SummaryBreakdownLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Writes the four totals from the summary record, then binds the per-status rows;
	 * summaryTotalCountPO must be non-null.
	 */
	public void populateDataForAvailablityBreakdown(
			SummaryBreakdownByStatusPO summaryTotalCountPO,
			List<SummaryBreakdownByStatusPO> byStatusPOList) {
		((TextView) findViewById(R.id.textView_reservedCount))
				.setText(String.valueOf(summaryTotalCountPO.getReservedCount()));
		((TextView) findViewById(R.id.textView_soldCount)).setText(String
				.valueOf(summaryTotalCountPO.getSoldCount()));
		((TextView) findViewById(R.id.textView_availableCount)).setText(String
				.valueOf(summaryTotalCountPO.getAvailableCount()));
		((TextView) findViewById(R.id.textView_totalCount)).setText(String
				.valueOf(summaryTotalCountPO.getTotalCount()));
		// byStatus
		ListView byStatusListView = (ListView) findViewById(R.id.listView_bystatus);
		// The adapter receives the list exactly as passed and renders the rows itself.
		SummaryBreakdownByStatusAdapter byStatusAdapter = new SummaryBreakdownByStatusAdapter(
				context, byStatusPOList);
		byStatusListView.setAdapter(byStatusAdapter);
	}

	public void populateDataForAvailabilityGraph(
			SummaryBreakdownByStatusPO summaryTotalCountPO,
			List<SummaryBreakdownByStatusPO> byStatusPOList) {
		// Each call adds a new graph view, so calling twice places two charts in the same
		// container.
		View graphView = SummaryBreakdownHelper
				.generateAvailabilityBreakdownGraph(context, byStatusPOList);
		((RelativeLayout) findViewById(R.id.summary_relativeLayout_graph))
				.addView(graphView);
		// The layout params exist only once addView has assigned them, so the size is set
		// afterwards, stretching the chart to the container's full size.
		graphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		graphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}

	public void populateDataForPriceGraphBreakdown(
			List<SummaryBreakdownByPricePO> completeList) {
		View graphView = SummaryBreakdownHelper.generatePriceBreakdownGraph(
				context, completeList);
		((RelativeLayout) findViewById(R.id.npm_relativeLayout_priceGraph))
				.addView(graphView);
		graphView.getLayoutParams().width = LayoutParams.MATCH_PARENT;
		graphView.getLayoutParams().height = LayoutParams.MATCH_PARENT;
	}

	/**
	 * Binds the price rows, then fills the footer. Each footer value shows "N.A" when null or
	 * empty and otherwise goes through NumberUtil.formatPriceComma. totalBreakdownPO must be
	 * non-null.
	 */
	public void populateDataForPriceBreakdown(
			List<SummaryBreakdownByPricePO> completeList,
			SummaryBreakdownByPricePO totalBreakdownPO, List<String> entityTypes) {
		// byPrice
		ListView byPriceListView = (ListView) findViewById(R.id.listView_byprice);
		SummaryBreakdownByPriceAdapter byStatusAdapter = new SummaryBreakdownByPriceAdapter(
				context, completeList);
		byPriceListView.setAdapter(byStatusAdapter);
		// byPrice : footer
		((TextView) findViewById(R.id.textView_totalAvgPSF)).setText(StringUtil
				.isNullOrEmpty(totalBreakdownPO.getAvgPSF()) ? "N.A"
				: NumberUtil.formatPriceComma(totalBreakdownPO.getAvgPSF()));
		((TextView) findViewById(R.id.textView_minPrice)).setText(StringUtil
				.isNullOrEmpty(totalBreakdownPO.getMinPrice()) ? "N.A"
				: NumberUtil.formatPriceComma(totalBreakdownPO.getMinPrice()));
		((TextView) findViewById(R.id.textView_maxPrice)).setText(StringUtil
				.isNullOrEmpty(totalBreakdownPO.getMaxPrice()) ? "N.A"
				: NumberUtil.formatPriceComma(totalBreakdownPO.getMaxPrice()));
	}
}

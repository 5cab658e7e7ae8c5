/*
 * Shows a count summary by unit status, where the status codes "A", "R" and "S" feed the
 * available, reserved and sold figures. populateData fills the text fields and a total,
 * populateGraphData adds a chart to its container, and generateGraph returns a chart without
 * attaching it.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.achartengine.GraphicalView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SummarySummaryPO;
import sg.eldaza.mobile.fragment.SummarySummaryHelper;

public class SummarySummaryLayout extends LinearLayout {

	private Context context;

	public SummarySummaryLayout(Context context) {
		super(context);
		this.context = context;
	}

	public SummarySummaryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public SummarySummaryLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void populateGraphData(List<SummarySummaryPO> summaryList) {
		String reserved = "0";
		String sold = "0";
		String available = "0";

		// Counts that fail the integer check are skipped, so a status can keep "0". A later record
		// with the same status replaces an earlier one.
		for (SummarySummaryPO po : summaryList) {
			if (StringUtil.isInteger(po.getCount())) {
				if ("A".equals(po.getStatus())) {
					available = po.getCount();
				} else if ("R".equals(po.getStatus())) {
					reserved = po.getCount();
				} else if ("S".equals(po.getStatus())) {
					sold = po.getCount();
				}
			}
		}

		// graph
		((RelativeLayout) findViewById(R.id.npm_relativeLayout_graph))
				.addView(SummarySummaryHelper.generateGraph(context, reserved,
						sold, available));
	}

	public void populateData(List<SummarySummaryPO> summaryList) {
		String reserved = "0";
		String sold = "0";
		String available = "0";

		// The total sums every integer count, including counts whose status is none of the three
		// codes, so it can exceed the three shown figures. For A=3, R=2, S=1 and an "X" record of
		// 4, the total shows 10.
		int total = 0;
		for (SummarySummaryPO po : summaryList) {
			if (StringUtil.isInteger(po.getCount())) {
				if ("A".equals(po.getStatus())) {
					available = po.getCount();
				} else if ("R".equals(po.getStatus())) {
					reserved = po.getCount();
				} else if ("S".equals(po.getStatus())) {
					sold = po.getCount();
				}
				// Repeated statuses add up here even though only the last one is shown. For two
				// "A" records of 3 and 5, available shows 5 and the total gains 8.
				total += Integer.parseInt(po.getCount());
			}
		}

		((TextView) findViewById(R.id.textView_available)).setText(available);
		((TextView) findViewById(R.id.textView_reserved)).setText(reserved);
		((TextView) findViewById(R.id.textView_sold)).setText(sold);
		((TextView) findViewById(R.id.textView_total))
				.setText(String.valueOf(total));
	}

	public GraphicalView generateGraph(List<SummarySummaryPO> summaryList) {
		String reserved = "0";
		String sold = "0";
		String available = "0";
		// Unlike the populate methods, this loop has no integer check, so each count is passed to
		// the helper as it stands.
		for (SummarySummaryPO po : summaryList) {
			if ("A".equals(po.getStatus())) {
				available = po.getCount();
			} else if ("R".equals(po.getStatus())) {
				reserved = po.getCount();
			} else if ("S".equals(po.getStatus())) {
				sold = po.getCount();
			}
		}

		// graph
		return SummarySummaryHelper.generateGraph(context, reserved,
				sold, available);
	}

}

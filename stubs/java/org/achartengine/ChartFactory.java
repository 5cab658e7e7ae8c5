// Stand-in for achartengine (not served): makes chart views.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	private ChartFactory() {
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
			XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		// Unlike achartengine, which throws IllegalArgumentException for a null or mismatched
		// dataset and renderer, this stub checks nothing.
		return new GraphicalView(context, new BarChart(dataset, renderer, type));
	}
}

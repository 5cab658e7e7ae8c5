// Stand-in for AFreeChart (not served): makes charts.
package org.afree.chart;

import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.plot.CategoryPlot;
import org.afree.chart.plot.PlotOrientation;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;

public class ChartFactory {
	private ChartFactory() {
	}

	/** Only vertical bars are drawn; no legend, tooltips or URLs are made here. */
	public static AFreeChart createBarChart(String title, String categoryAxisLabel, String valueAxisLabel,
			CategoryDataset dataset, PlotOrientation orientation, boolean legend, boolean tooltips, boolean urls) {
		CategoryPlot plot = new CategoryPlot(dataset, new CategoryAxis(categoryAxisLabel),
				new NumberAxis(valueAxisLabel), new BarRenderer());
		return new AFreeChart(title, plot);
	}
}

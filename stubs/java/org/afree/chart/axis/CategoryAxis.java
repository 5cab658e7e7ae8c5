// Stand-in for AFreeChart (not served): the category (x) axis of a bar chart. Its ticks, one per
// category in dataset order, decide which category labels are drawn.
package org.afree.chart.axis;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.plot.CategoryPlot;
import org.afree.data.category.CategoryDataset;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

public class CategoryAxis extends Axis {
	private CategoryPlot plot;
	private double lowerMargin = 0.05;
	private double upperMargin = 0.05;
	private CategoryLabelPositions labelPositions;

	public CategoryAxis(String label) {
		super(label);
	}

	public void setPlot(CategoryPlot plot) {
		this.plot = plot;
	}

	/** Share of the axis length left free before the first category. */
	public double getLowerMargin() {
		return lowerMargin;
	}

	public void setLowerMargin(double margin) {
		lowerMargin = margin;
	}

	/** Share of the axis length left free after the last category. */
	public double getUpperMargin() {
		return upperMargin;
	}

	public void setUpperMargin(double margin) {
		upperMargin = margin;
	}

	/** Null draws labels level. */
	public CategoryLabelPositions getCategoryLabelPositions() {
		return labelPositions;
	}

	public void setCategoryLabelPositions(CategoryLabelPositions positions) {
		labelPositions = positions;
	}

	/** One tick per category, in dataset order, labelled with the category key. */
	public List refreshTicks(Canvas g2, AxisState state, RectShape dataArea, RectangleEdge edge) {
		List<CategoryTick> ticks = new ArrayList<CategoryTick>();
		CategoryDataset dataset = plot == null ? null : plot.getDataset();
		if (dataset != null) {
			for (int i = 0; i < dataset.getColumnCount(); i++) {
				Comparable category = dataset.getColumnKey(i);
				ticks.add(new CategoryTick(category, category.toString()));
			}
		}
		return ticks;
	}
}

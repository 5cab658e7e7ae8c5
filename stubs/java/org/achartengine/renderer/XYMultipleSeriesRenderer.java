// Stand-in for achartengine (not served): how a whole chart is drawn (ranges, labels, margins,
// colours, panning) plus one XYSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer {

	public enum Orientation {
		HORIZONTAL, VERTICAL
	}

	// fields are read by org.achartengine.chart.BarChart
	public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	public final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	public Orientation orientation = Orientation.HORIZONTAL;
	public float axisTitleTextSize = 10;
	public float chartTitleTextSize = 15;
	public float labelsTextSize = 10;
	public float legendTextSize = 12;
	public double xMin = Double.NaN, xMax = Double.NaN, yMin = Double.NaN, yMax = Double.NaN;
	public int xLabels = 5;
	public Paint.Align xLabelsAlign = Paint.Align.CENTER;
	public int labelsColor = Color.LTGRAY;
	public int xLabelsColor = Color.LTGRAY;
	public int yLabelsColor = Color.LTGRAY;
	public float yLabelsPadding;
	public int backgroundColor = Color.TRANSPARENT;
	public int marginsColor = Color.TRANSPARENT;
	public boolean showLegend = true;
	public boolean panX = true, panY = true;
	public double[] panLimits;
	public boolean zoomX = true, zoomY = true;
	public int[] margins = {20, 30, 10, 20};
	public double barSpacing;
	public float barWidth = -1;

	public void addSeriesRenderer(XYSeriesRenderer renderer) {
		seriesRenderers.add(renderer);
	}

	public void addXTextLabel(double x, String text) {
		xTextLabels.put(x, text);
	}

	/** Kept only: this stand-in always draws upright bars over a horizontal x axis. */
	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}

	/** Kept only: no axis or chart titles are drawn by this stand-in (callers set none). */
	public void setAxisTitleTextSize(float size) {
		axisTitleTextSize = size;
	}

	public void setChartTitleTextSize(float size) {
		chartTitleTextSize = size;
	}

	public void setLabelsTextSize(float size) {
		labelsTextSize = size;
	}

	public void setLegendTextSize(float size) {
		legendTextSize = size;
	}

	public void setXAxisMin(double min) {
		xMin = min;
	}

	public void setXAxisMax(double max) {
		xMax = max;
	}

	public void setYAxisMin(double min) {
		yMin = min;
	}

	public void setYAxisMax(double max) {
		yMax = max;
	}

	/** How many numeric x labels to draw; 0 leaves only the text labels. */
	public void setXLabels(int count) {
		xLabels = count;
	}

	public void setXLabelsAlign(Paint.Align align) {
		xLabelsAlign = align;
	}

	public void setLabelsColor(int color) {
		labelsColor = color;
	}

	public void setXLabelsColor(int color) {
		xLabelsColor = color;
	}

	/** This stand-in has one y scale, so scale is not used. */
	public void setYLabelsColor(int scale, int color) {
		yLabelsColor = color;
	}

	public void setYLabelsPadding(float padding) {
		yLabelsPadding = padding;
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public void setMarginsColor(int color) {
		marginsColor = color;
	}

	public void setShowLegend(boolean show) {
		showLegend = show;
	}

	public void setPanEnabled(boolean x, boolean y) {
		panX = x;
		panY = y;
	}

	/** {xMin, xMax, yMin, yMax} the visible range may be panned within. */
	public void setPanLimits(double[] limits) {
		panLimits = limits;
	}

	/** No zoom gesture is offered by this stand-in; the flags are only kept. */
	public void setZoomEnabled(boolean x, boolean y) {
		zoomX = x;
		zoomY = y;
	}

	/** {top, left, bottom, right} in pixels. */
	public void setMargins(int[] margins) {
		this.margins = margins;
	}

	/** Space between bar groups, as a fraction of a group's width. */
	public void setBarSpacing(double spacing) {
		barSpacing = spacing;
	}

	/** Width of each bar in pixels; unset, bars share the room between x units. */
	public void setBarWidth(float width) {
		barWidth = width;
	}
}

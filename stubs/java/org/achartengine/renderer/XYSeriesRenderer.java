// Stand-in for achartengine (not served): how one series is drawn.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;

public class XYSeriesRenderer {
	// fields are read by org.achartengine.chart.BarChart
	public int color = Color.BLUE;
	public boolean displayChartValues;
	public float chartValuesTextSize = 10;
	public Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
	public NumberFormat chartValuesFormat;
	public boolean fillPoints;

	public void setColor(int color) {
		this.color = color;
	}

	public void setDisplayChartValues(boolean display) {
		this.displayChartValues = display;
	}

	public void setChartValuesTextSize(float size) {
		this.chartValuesTextSize = size;
	}

	public void setChartValuesTextAlign(Paint.Align align) {
		this.chartValuesTextAlign = align;
	}

	public void setChartValuesFormat(NumberFormat format) {
		this.chartValuesFormat = format;
	}

	/** Bars are always filled; kept for line charts, which this stand-in does not draw. */
	public void setFillPoints(boolean fill) {
		this.fillPoints = fill;
	}
}

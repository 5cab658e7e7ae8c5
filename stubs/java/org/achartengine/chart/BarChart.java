// Stand-in for achartengine (not served): draws the dataset as plain bars with y labels, the x
// text labels and, when asked, each bar's value on top. DEFAULT puts the series of one x side by
// side; STACKED draws them over each other from the axis.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.text.NumberFormat;
import java.util.Map;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class BarChart {

	public enum Type {
		DEFAULT, STACKED
	}

	private final XYMultipleSeriesDataset dataset;
	private final XYMultipleSeriesRenderer renderer;
	private final Type type;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect plot = new Rect();

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		this.dataset = dataset;
		this.renderer = renderer;
		this.type = type;
	}

	public XYMultipleSeriesRenderer getRenderer() {
		return renderer;
	}

	/** Width of the plot area as last drawn. */
	public int getPlotWidth() {
		return plot.width();
	}

	/** Fills in unset axis ranges from the data. */
	private double[] range() {
		double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = 0, yMax = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				xMin = Math.min(xMin, series.getX(i));
				xMax = Math.max(xMax, series.getX(i));
				yMin = Math.min(yMin, series.getY(i));
				yMax = Math.max(yMax, series.getY(i));
			}
		}
		if (xMin > xMax) {
			xMin = 0;
			xMax = 1;
		}
		double[] r = {renderer.xMin, renderer.xMax, renderer.yMin, renderer.yMax};
		r[0] = Double.isNaN(r[0]) ? xMin - 1 : r[0];
		r[1] = Double.isNaN(r[1]) ? xMax + 1 : r[1];
		r[2] = Double.isNaN(r[2]) ? yMin : r[2];
		r[3] = Double.isNaN(r[3]) ? yMax : r[3];
		if (r[3] <= r[2]) {
			r[3] = r[2] + 1;
		}
		if (r[1] <= r[0]) {
			r[1] = r[0] + 1;
		}
		return r;
	}

	public void draw(Canvas canvas, int width, int height) {
		int[] m = renderer.margins;
		double[] r = range();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(renderer.marginsColor);
		canvas.drawRect(0, 0, width, height, paint);

		paint.setTextSize(renderer.labelsTextSize);
		NumberFormat yFormat = NumberFormat.getNumberInstance();
		// There are always five y steps between the range ends, with unrounded values.
		// achartengine takes the count from its renderer's y label setting and rounds the values.
		int yTicks = 5;
		float yLabelWidth = 0;
		for (int i = 0; i <= yTicks; i++) {
			yLabelWidth = Math.max(yLabelWidth, paint.measureText(yFormat.format(r[2] + (r[3] - r[2]) * i / yTicks)));
		}
		float legendHeight = renderer.showLegend ? renderer.legendTextSize * 2 : 0;
		plot.set((int) (m[1] + yLabelWidth + renderer.yLabelsPadding), (int) (m[0] + renderer.labelsTextSize),
				width - m[3], (int) (height - m[2] - legendHeight));
		paint.setColor(renderer.backgroundColor);
		canvas.drawRect(plot, paint);

		// y labels and axes
		paint.setColor(renderer.yLabelsColor);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= yTicks; i++) {
			double value = r[2] + (r[3] - r[2]) * i / yTicks;
			canvas.drawText(yFormat.format(value), plot.left - renderer.yLabelsPadding, toY(value, r) + renderer.labelsTextSize / 3, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
		canvas.drawLine(plot.left, toY(Math.max(r[2], 0), r), plot.right, toY(Math.max(r[2], 0), r), paint);

		canvas.save();
		canvas.clipRect(plot.left, 0, plot.right, height);
		int seriesCount = dataset.getSeriesCount();
		float unit = (float) (plot.width() / (r[1] - r[0]));
		float groupWidth = renderer.barWidth > 0 ? renderer.barWidth * (type == Type.STACKED ? 1 : seriesCount)
				: (float) (unit / (1 + renderer.barSpacing));
		float barWidth = type == Type.STACKED ? groupWidth : groupWidth / Math.max(1, seriesCount);
		for (int s = 0; s < seriesCount && s < renderer.seriesRenderers.size(); s++) {
			XYSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer sr = renderer.seriesRenderers.get(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				float center = toX(series.getX(i), r);
				float left = type == Type.STACKED ? center - barWidth / 2 : center - groupWidth / 2 + s * barWidth;
				float top = toY(series.getY(i), r);
				float base = toY(Math.max(r[2], 0), r);
				paint.setColor(sr.color);
				canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), paint);
				if (sr.displayChartValues) {
					NumberFormat f = sr.chartValuesFormat != null ? sr.chartValuesFormat : yFormat;
					paint.setTextSize(sr.chartValuesTextSize);
					paint.setTextAlign(sr.chartValuesTextAlign);
					canvas.drawText(f.format(series.getY(i)), left + barWidth / 2, Math.min(top, base) - 4, paint);
				}
			}
		}

		// x labels: the numeric ones, then the text ones, each line under the last
		paint.setTextSize(renderer.labelsTextSize);
		paint.setTextAlign(renderer.xLabelsAlign);
		paint.setColor(renderer.xLabelsColor);
		// The numeric x labels here are raw values spaced evenly between the range ends.
		// achartengine rounds its labels to tidy steps.
		for (int i = 0; i < renderer.xLabels; i++) {
			double value = r[0] + (r[1] - r[0]) * i / Math.max(1, renderer.xLabels - 1);
			canvas.drawText(yFormat.format(value), toX(value, r), plot.bottom + renderer.labelsTextSize * 1.5f, paint);
		}
		for (Map.Entry<Double, String> label : renderer.xTextLabels.entrySet()) {
			String[] lines = label.getValue().split("\n", -1);
			for (int l = 0; l < lines.length; l++) {
				canvas.drawText(lines[l], toX(label.getKey(), r), plot.bottom + renderer.labelsTextSize * (1.5f + l * 1.2f), paint);
			}
		}
		canvas.restore();

		if (renderer.showLegend) {
			paint.setTextSize(renderer.legendTextSize);
			paint.setTextAlign(Paint.Align.LEFT);
			float x = plot.left;
			float y = height - renderer.legendTextSize / 2;
			for (int s = 0; s < seriesCount && s < renderer.seriesRenderers.size(); s++) {
				paint.setColor(renderer.seriesRenderers.get(s).color);
				canvas.drawRect(x, y - renderer.legendTextSize * 0.8f, x + renderer.legendTextSize * 0.8f, y, paint);
				x += renderer.legendTextSize;
				paint.setColor(renderer.labelsColor);
				String title = dataset.getSeriesAt(s).getTitle();
				canvas.drawText(title, x, y, paint);
				x += paint.measureText(title) + renderer.legendTextSize;
			}
		}
	}

	private float toX(double x, double[] r) {
		return (float) (plot.left + (x - r[0]) / (r[1] - r[0]) * plot.width());
	}

	private float toY(double y, double[] r) {
		return (float) (plot.bottom - (y - r[2]) / (r[3] - r[2]) * plot.height());
	}
}

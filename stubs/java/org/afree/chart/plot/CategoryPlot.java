// Stand-in for AFreeChart (not served): a vertical bar plot of a category dataset: value axis on
// the left from 0 with grid lines at its ticks, categories along the bottom with the labels of the
// domain axis ticks. Each drawn bar is recorded as a CategoryItemEntity.
package org.afree.chart.plot;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.text.NumberFormat;
import java.util.List;

import org.afree.chart.ChartRenderingInfo;
import org.afree.chart.axis.AxisState;
import org.afree.chart.axis.CategoryAxis;
import org.afree.chart.axis.CategoryTick;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.entity.CategoryItemEntity;
import org.afree.chart.renderer.category.BarRenderer;
import org.afree.data.category.CategoryDataset;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;
import org.afree.ui.RectangleEdge;

public class CategoryPlot {
	/** Share of the category room left between neighbouring categories. */
	private static final double CATEGORY_MARGIN = 0.2;
	private final CategoryDataset dataset;
	private CategoryAxis domainAxis;
	private final NumberAxis rangeAxis;
	private final BarRenderer renderer;
	private SolidColor rangeGridlinePaint = new SolidColor(Color.LTGRAY);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CategoryPlot(CategoryDataset dataset, CategoryAxis domainAxis, NumberAxis rangeAxis, BarRenderer renderer) {
		this.dataset = dataset;
		this.rangeAxis = rangeAxis;
		this.renderer = renderer;
		setDomainAxis(domainAxis);
	}

	public CategoryDataset getDataset() {
		return dataset;
	}

	public CategoryAxis getDomainAxis() {
		return domainAxis;
	}

	public void setDomainAxis(CategoryAxis axis) {
		domainAxis = axis;
		axis.setPlot(this);
	}

	public NumberAxis getRangeAxis() {
		return rangeAxis;
	}

	public BarRenderer getRenderer() {
		return renderer;
	}

	public void setRangeGridlinePaintType(SolidColor color) {
		rangeGridlinePaint = color;
	}

	public void draw(Canvas canvas, RectShape area, ChartRenderingInfo info) {
		int columns = dataset.getColumnCount();
		// The scale always starts at 0 and leaves no room below it for negative values.
		// AFreeChart's value axis widens its range so that negative bars show below zero.
		double max = 0;
		for (int r = 0; r < dataset.getRowCount(); r++) {
			for (int c = 0; c < columns; c++) {
				Number v = dataset.getValue(r, c);
				if (v != null) {
					max = Math.max(max, v.doubleValue());
				}
			}
		}
		double upper = Double.isNaN(rangeAxis.getUpperBound()) ? max * 1.05 : rangeAxis.getUpperBound();
		if (!(upper > 0)) {
			upper = 1;
		}
		double tick = rangeAxis.tickSize(upper);
		NumberFormat format = NumberFormat.getNumberInstance();

		// room for the value labels on the left and the category labels below
		float left = area.getX() + 4;
		if (rangeAxis.isTickLabelsVisible()) {
			rangeAxis.getTickLabelFont().applyTo(paint);
			left += paint.measureText(format.format(upper)) + 8;
		}
		domainAxis.getTickLabelFont().applyTo(paint);
		boolean turned = domainAxis.getCategoryLabelPositions() != null;
		float labelRoom = 0;
		for (int c = 0; c < columns; c++) {
			labelRoom = Math.max(labelRoom, turned ? paint.measureText(dataset.getColumnKey(c).toString()) : paint.getTextSize());
		}
		float top = area.getY() + area.getHeight() * 0.02f;
		float bottom = area.getY() + area.getHeight() - labelRoom - 8;
		float right = area.getX() + area.getWidth() - 4;
		RectShape dataArea = new RectShape(left, top, right - left, bottom - top);

		// grid lines and value labels
		paint.setStyle(Paint.Style.STROKE);
		rangeAxis.getTickLabelFont().applyTo(paint);
		for (int i = 0; tick > 0 && i * tick <= upper + tick / 1e6 && i < 1000; i++) {
			float y = valueY(i * tick, upper, dataArea);
			paint.setStrokeWidth(1);
			paint.setColor(rangeGridlinePaint.getColor());
			canvas.drawLine(left, y, right, y, paint);
			if (rangeAxis.isTickLabelsVisible()) {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.DKGRAY);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(format.format(i * tick), left - 4, y + paint.getTextSize() / 3, paint);
				paint.setStyle(Paint.Style.STROKE);
			}
		}

		// bars
		int rows = Math.max(1, dataset.getRowCount());
		double room = dataArea.getWidth() * (1 - domainAxis.getLowerMargin() - domainAxis.getUpperMargin());
		double gap = columns > 1 ? room * CATEGORY_MARGIN / (columns - 1) : 0;
		double categoryWidth = columns > 0 ? (room - gap * (columns - 1)) / columns : 0;
		float start = left + (float) (dataArea.getWidth() * domainAxis.getLowerMargin());
		for (int c = 0; c < columns; c++) {
			float x = start + (float) (c * (categoryWidth + gap));
			for (int r = 0; r < dataset.getRowCount(); r++) {
				Number v = dataset.getValue(r, c);
				if (v == null) {
					continue;
				}
				// The bars of one category touch here, while AFreeChart's BarRenderer leaves an
				// item margin between them.
				float barWidth = (float) (categoryWidth / rows);
				float y = valueY(Math.min(v.doubleValue(), upper), upper, dataArea);
				RectShape bar = new RectShape(x + r * barWidth, y, barWidth, bottom - y);
				renderer.drawBar(canvas, bar, r);
				if (info != null) {
					info.getEntityCollection().add(new CategoryItemEntity(bar, dataset.getRowKey(r), dataset.getColumnKey(c)));
				}
			}
		}

		// axis lines
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		paint.setStrokeWidth(rangeAxis.getAxisLineStroke());
		// Neither axis's getLabel text is ever drawn, whereas AFreeChart draws a set axis label
		// beside its axis.
		canvas.drawLine(left, top, left, bottom, paint);
		paint.setStrokeWidth(domainAxis.getAxisLineStroke());
		canvas.drawLine(left, bottom, right, bottom, paint);

		// category labels of the axis' ticks
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		domainAxis.getTickLabelFont().applyTo(paint);
		List ticks = domainAxis.refreshTicks(canvas, new AxisState(), dataArea, RectangleEdge.BOTTOM);
		for (Object o : ticks) {
			CategoryTick t = (CategoryTick) o;
			int c = indexOf(t.getCategory());
			if (c < 0) {
				continue;
			}
			float x = start + (float) (c * (categoryWidth + gap) + categoryWidth / 2);
			if (turned) {
				canvas.save();
				canvas.rotate(domainAxis.getCategoryLabelPositions().getAngle(), x, bottom + 4);
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(t.getLabel(), x, bottom + 4 + paint.getTextSize() / 3, paint);
				canvas.restore();
			} else {
				paint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(t.getLabel(), x, bottom + 4 + paint.getTextSize(), paint);
			}
		}
	}

	private int indexOf(Comparable category) {
		for (int c = 0; c < dataset.getColumnCount(); c++) {
			if (dataset.getColumnKey(c).equals(category)) {
				return c;
			}
		}
		return -1;
	}

	private static float valueY(double value, double upper, RectShape dataArea) {
		return (float) (dataArea.getY() + dataArea.getHeight() * (1 - value / upper));
	}
}

// Stand-in for AFreeChart (not served): a chart of one category plot on a background colour.
package org.afree.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.afree.chart.plot.CategoryPlot;
import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

public class AFreeChart {
	private final String title;
	private final CategoryPlot plot;
	private SolidColor background = new SolidColor(Color.WHITE);

	public AFreeChart(String title, CategoryPlot plot) {
		this.title = title;
		this.plot = plot;
	}

	public CategoryPlot getPlot() {
		return plot;
	}

	public void setBackgroundPaintType(SolidColor color) {
		background = color;
	}

	/** Draws the chart into area; info (may be null) gets the drawn entities. */
	public void draw(Canvas canvas, RectShape area, ChartRenderingInfo info) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(background.getColor());
		canvas.drawRect(area.getX(), area.getY(), area.getX() + area.getWidth(), area.getY() + area.getHeight(), paint);
		RectShape plotArea = area;
		if (title != null && title.length() > 0) {
			paint.setColor(Color.BLACK);
			// The title size follows the area height here, while AFreeChart draws titles in a
			// fixed-size default font.
			paint.setTextSize(area.getHeight() / 16);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(title, area.getX() + area.getWidth() / 2, area.getY() + paint.getTextSize(), paint);
			float titleHeight = paint.getTextSize() * 1.5f;
			plotArea = new RectShape(area.getX(), area.getY() + titleHeight, area.getWidth(), area.getHeight() - titleHeight);
		}
		if (info != null) {
			info.getEntityCollection().clear();
		}
		plot.draw(canvas, plotArea, info);
	}
}

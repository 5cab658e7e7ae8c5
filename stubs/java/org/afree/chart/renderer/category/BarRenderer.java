// Stand-in for AFreeChart (not served): draws the bars of a category plot, one colour per series,
// with an optional shadow and outline.
package org.afree.chart.renderer.category;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.HashMap;
import java.util.Map;

import org.afree.graphics.SolidColor;
import org.afree.graphics.geom.RectShape;

/**
 * Paints each bar over a translucent shadow offset 4 pixels right and down, then draws a one-pixel
 * grey outline; series without a set paint cycle through six fixed colours by series index.
 */
public class BarRenderer {
	private static final int[] DEFAULT_COLORS = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW, Color.MAGENTA, Color.CYAN};
	private final Map<Integer, SolidColor> seriesPaints = new HashMap<Integer, SolidColor>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean drawBarOutline = true;
	private boolean shadowVisible = true;
	private StandardBarPainter barPainter = new StandardBarPainter();

	public void setDrawBarOutline(boolean draw) {
		drawBarOutline = draw;
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
	}

	public void setSeriesPaintType(int series, SolidColor color) {
		seriesPaints.put(series, color);
	}

	public void setBarPainter(StandardBarPainter painter) {
		barPainter = painter;
	}

	public void drawBar(Canvas canvas, RectShape bar, int series) {
		if (shadowVisible) {
			barPainter.paintBar(canvas, new RectShape(bar.getX() + 4, bar.getY() + 4, bar.getWidth(), bar.getHeight()),
					Color.argb(0x40, 0, 0, 0), paint);
		}
		SolidColor color = seriesPaints.get(series);
		barPainter.paintBar(canvas, bar, color != null ? color.getColor() : DEFAULT_COLORS[series % DEFAULT_COLORS.length], paint);
		if (drawBarOutline) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(1);
			paint.setColor(Color.GRAY);
			canvas.drawRect(bar.getX(), bar.getY(), bar.getX() + bar.getWidth(), bar.getY() + bar.getHeight(), paint);
		}
	}
}

// Stand-in for AFreeChart (not served): paints a bar as a flat filled rectangle.
package org.afree.chart.renderer.category;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.afree.graphics.geom.RectShape;

public class StandardBarPainter {
	public void paintBar(Canvas canvas, RectShape bar, int color, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		canvas.drawRect(bar.getX(), bar.getY(), bar.getX() + bar.getWidth(), bar.getY() + bar.getHeight(), paint);
	}
}

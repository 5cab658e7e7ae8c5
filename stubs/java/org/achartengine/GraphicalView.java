// Stand-in for achartengine (not served): the view that draws a chart; where the renderer allows
// panning on x, a horizontal drag moves the visible x range within the pan limits.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private final BarChart chart;
	private float lastX;

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		this.chart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.draw(canvas, getWidth(), getHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		XYMultipleSeriesRenderer r = chart.getRenderer();
		if (!r.panX || Double.isNaN(r.xMin) || Double.isNaN(r.xMax)) {
			return super.onTouchEvent(event);
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && chart.getPlotWidth() > 0) {
			double span = r.xMax - r.xMin;
			double shift = -(event.getX() - lastX) / chart.getPlotWidth() * span;
			double min = r.xMin + shift;
			if (r.panLimits != null) {
				min = Math.max(r.panLimits[0], Math.min(r.panLimits[1] - span, min));
			}
			r.xMin = min;
			r.xMax = min + span;
			invalidate();
		}
		lastX = event.getX();
		return true;
	}
}

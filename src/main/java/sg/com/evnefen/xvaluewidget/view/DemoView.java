package sg.com.evnefen.xvaluewidget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.afree.chart.AFreeChart;
import org.afree.chart.ChartRenderingInfo;
import org.afree.chart.ChartTouchEvent;
import org.afree.chart.ChartTouchListener;
import org.afree.chart.entity.ChartEntity;
import org.afree.graphics.geom.RectShape;

/**
 * A view that draws an AFreeChart over its whole area and tells its listeners which chart entity
 * (bar, axis...) a touch landed on.
 */
public class DemoView extends View {

	private AFreeChart chart;
	private final ChartRenderingInfo info = new ChartRenderingInfo();
	private final List<ChartTouchListener> chartTouchListeners = new ArrayList<ChartTouchListener>();

	public DemoView(Context context) {
		super(context);
	}

	public void setChart(AFreeChart chart) {
		this.chart = chart;
		invalidate();
	}

	public void addChartTouchListener(ChartTouchListener listener) {
		chartTouchListeners.add(listener);
	}

	/**
	 * The entities of the last drawing, with their areas on this view.
	 */
	public ChartRenderingInfo getInfo() {
		return info;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (chart != null) {
			chart.draw(canvas, new RectShape(0, 0, getWidth(), getHeight()), info);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (chart == null || event.getAction() != MotionEvent.ACTION_DOWN) {
			return super.onTouchEvent(event);
		}
		ChartEntity entity = info.getEntityCollection().getEntity(event.getX(), event.getY());
		ChartTouchEvent touchEvent = new ChartTouchEvent(event, entity);
		for (ChartTouchListener listener : chartTouchListeners) {
			listener.chartTouched(touchEvent);
		}
		return true;
	}
}

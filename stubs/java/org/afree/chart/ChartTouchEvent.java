// Stand-in for AFreeChart (not served): a touch on a chart and the entity under it (may be null).
package org.afree.chart;

import android.view.MotionEvent;

import org.afree.chart.entity.ChartEntity;

public class ChartTouchEvent {
	private final MotionEvent trigger;
	private final ChartEntity entity;

	public ChartTouchEvent(MotionEvent trigger, ChartEntity entity) {
		this.trigger = trigger;
		this.entity = entity;
	}

	public MotionEvent getTrigger() {
		return trigger;
	}

	public ChartEntity getEntity() {
		return entity;
	}
}

// Stand-in for AFreeChart (not served): told when a chart view is touched.
package org.afree.chart;

public interface ChartTouchListener {
	void chartTouched(ChartTouchEvent event);
}

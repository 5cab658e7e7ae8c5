// Stand-in for AFreeChart (not served): state handed through an axis while it is drawn.
package org.afree.chart.axis;

public class AxisState {
	public AxisState() {
	}
}

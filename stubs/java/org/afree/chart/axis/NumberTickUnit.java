// Stand-in for AFreeChart (not served): the step between value axis ticks.
package org.afree.chart.axis;

public class NumberTickUnit {
	private final double size;

	public NumberTickUnit(double size) {
		this.size = size;
	}

	public double getSize() {
		return size;
	}
}

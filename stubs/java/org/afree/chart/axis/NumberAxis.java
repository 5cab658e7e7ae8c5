// Stand-in for AFreeChart (not served): the value (y) axis of a bar chart, from 0 to its upper
// bound (set, or the largest value plus 5%).
package org.afree.chart.axis;

public class NumberAxis extends Axis {
	private double upperBound = Double.NaN;
	private NumberTickUnit tickUnit;
	private NumberTickUnit standardTickUnit = new NumberTickUnit(Double.MIN_VALUE);

	public NumberAxis(String label) {
		super(label);
	}

	/** Whole-number ticks: automatic tick steps are rounded up to a multiple of 1. */
	public static NumberTickUnit createIntegerTickUnits() {
		return new NumberTickUnit(1);
	}

	public void setStandardTickUnits(NumberTickUnit unit) {
		standardTickUnit = unit;
	}

	public void setUpperBound(double max) {
		upperBound = max;
	}

	/** The set bound, or NaN when it follows the data. */
	public double getUpperBound() {
		return upperBound;
	}

	public void setTickUnit(NumberTickUnit unit) {
		tickUnit = unit;
	}

	/** The set tick step, or about a fifth of the range rounded up to the standard unit. */
	public double tickSize(double range) {
		if (tickUnit != null && tickUnit.getSize() > 0) {
			return tickUnit.getSize();
		}
		double unit = standardTickUnit.getSize();
		return Math.max(unit, Math.ceil(range / 5 / unit) * unit);
	}
}

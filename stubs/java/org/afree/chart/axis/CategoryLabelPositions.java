// Stand-in for AFreeChart (not served): how category labels are turned.
package org.afree.chart.axis;

public class CategoryLabelPositions {
	/** Labels read upwards, turned 90 degrees. */
	public static final CategoryLabelPositions UP_90 = new CategoryLabelPositions(-90f);

	private final float angle;

	private CategoryLabelPositions(float angle) {
		this.angle = angle;
	}

	/** Rotation in degrees for Canvas.rotate. */
	public float getAngle() {
		return angle;
	}
}

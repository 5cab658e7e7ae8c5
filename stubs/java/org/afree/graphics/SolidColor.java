// Stand-in for AFreeChart (not served): a plain colour used as a paint.
package org.afree.graphics;

public class SolidColor {
	private final int color;

	public SolidColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}

// Stand-in for AFreeChart (not served): a drawn part of a chart and the area it covers.
package org.afree.chart.entity;

import org.afree.graphics.geom.RectShape;

public class ChartEntity {
	private final RectShape area;

	public ChartEntity(RectShape area) {
		this.area = area;
	}

	public RectShape getArea() {
		return area;
	}
}

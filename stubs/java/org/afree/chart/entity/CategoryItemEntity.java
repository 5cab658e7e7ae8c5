// Stand-in for AFreeChart (not served): one drawn bar, with its row (series) and column (category) keys.
package org.afree.chart.entity;

import org.afree.graphics.geom.RectShape;

public class CategoryItemEntity extends ChartEntity {
	private final Comparable rowKey;
	private final Comparable columnKey;

	public CategoryItemEntity(RectShape area, Comparable rowKey, Comparable columnKey) {
		super(area);
		this.rowKey = rowKey;
		this.columnKey = columnKey;
	}

	public Comparable getRowKey() {
		return rowKey;
	}

	public Comparable getColumnKey() {
		return columnKey;
	}
}

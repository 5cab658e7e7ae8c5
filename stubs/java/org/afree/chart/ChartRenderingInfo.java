// Stand-in for AFreeChart (not served): what the last drawing of a chart left: its entities.
package org.afree.chart;

import org.afree.chart.entity.EntityCollection;

public class ChartRenderingInfo {
	private final EntityCollection entities = new EntityCollection();

	public EntityCollection getEntityCollection() {
		return entities;
	}
}

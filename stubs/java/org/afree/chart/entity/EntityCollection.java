// Stand-in for AFreeChart (not served): the entities of the last drawing, in drawing order.
package org.afree.chart.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EntityCollection {
	private final List<ChartEntity> entities = new ArrayList<ChartEntity>();

	public void add(ChartEntity entity) {
		entities.add(entity);
	}

	public void clear() {
		entities.clear();
	}

	public Iterator<ChartEntity> iterator() {
		return entities.iterator();
	}

	/** The last-drawn entity covering the point, or null. */
	public ChartEntity getEntity(double x, double y) {
		for (int i = entities.size() - 1; i >= 0; i--) {
			if (entities.get(i).getArea().contains(x, y)) {
				return entities.get(i);
			}
		}
		return null;
	}
}

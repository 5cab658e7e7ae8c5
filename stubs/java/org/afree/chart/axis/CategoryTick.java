// Stand-in for AFreeChart (not served): a category axis tick: the category and its label.
package org.afree.chart.axis;

public class CategoryTick {
	private final Comparable category;
	private final String label;

	public CategoryTick(Comparable category, String label) {
		this.category = category;
		this.label = label;
	}

	public Comparable getCategory() {
		return category;
	}

	public String getLabel() {
		return label;
	}
}

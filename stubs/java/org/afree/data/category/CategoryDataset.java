// Stand-in for AFreeChart (not served): values in a table of rows (series) and columns (categories).
package org.afree.data.category;

public interface CategoryDataset {
	int getRowCount();

	int getColumnCount();

	Comparable getRowKey(int row);

	Comparable getColumnKey(int column);

	/** Null where no value was added. */
	Number getValue(int row, int column);
}

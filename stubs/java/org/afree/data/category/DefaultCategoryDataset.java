// Stand-in for AFreeChart (not served): a category dataset filled by addValue; adding under an
// existing row and column key replaces that value. Keys keep the order they were first added in.
package org.afree.data.category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultCategoryDataset implements CategoryDataset {
	private final List<Comparable> rowKeys = new ArrayList<Comparable>();
	private final List<Comparable> columnKeys = new ArrayList<Comparable>();
	private final Map<List<Comparable>, Number> values = new HashMap<List<Comparable>, Number>();

	public void addValue(double value, Comparable rowKey, Comparable columnKey) {
		if (!rowKeys.contains(rowKey)) {
			rowKeys.add(rowKey);
		}
		if (!columnKeys.contains(columnKey)) {
			columnKeys.add(columnKey);
		}
		List<Comparable> key = new ArrayList<Comparable>();
		key.add(rowKey);
		key.add(columnKey);
		values.put(key, value);
	}

	@Override
	public int getRowCount() {
		return rowKeys.size();
	}

	@Override
	public int getColumnCount() {
		return columnKeys.size();
	}

	@Override
	public Comparable getRowKey(int row) {
		return rowKeys.get(row);
	}

	@Override
	public Comparable getColumnKey(int column) {
		return columnKeys.get(column);
	}

	@Override
	public Number getValue(int row, int column) {
		List<Comparable> key = new ArrayList<Comparable>();
		key.add(rowKeys.get(row));
		key.add(columnKeys.get(column));
		return values.get(key);
	}
}

/*
 * Builds a scrollable data table out of plain views: a horizontal scroll container holds a
 * vertical stack of a head row, a ListView of content rows and an optional foot. Callers register
 * columns with addColumn, hand over a list with setDataSource, then call
 * notifyDataSetChangedAndRedrawTable, which sorts, redraws the head cells, refreshes the adapter
 * and redraws the foot in that order. Each column supplies a TableColumnView that builds or
 * updates its cells, and may supply a TableColumnSort. Row cell values are read from each entry
 * through StringUtil.getValueByPublicPropertyName using the column's attribute name. Clicking a
 * head cell changes the shared sort column and direction and triggers the same full redraw.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;

public class TableView extends LinearLayout {
	/**
	 * Rows to display; the same list reference is handed to the column's sortColumn, and the
	 * adapter reads it by index.
	 */
	private List dataSource = new ArrayList();
	/**
	 * Column order fixes cell position n in the head row and in every content row.
	 */
	private List<TableColumn> tableColumns = new ArrayList<TableColumn>();
	private LinearLayout linearLayoutTableHead;
	private ListView listViewTableContent;
	private LinearLayout linearLayoutTableFoot;
	private HorizontalScrollViewOnScroll horizontalScrollViewOnScrollOutsideContainer;
	private TableViewContentAdapter tableViewContentAdapter;
	/**
	 * Null or empty means no sort is applied and no head cell is marked as current.
	 */
	private String currentSortAttributeName;
	private boolean isCurrentSortAsending = true;
	private TableFootView tableFootView;

	public interface TableColumnView {
		/**
		 * convertView is null on the first draw and the returned view is then added; on later
		 * draws the return value is ignored, so implementations must update the passed convertView
		 * in place.
		 */
		View getHeadCell(Context context, View convertView, String columnTitle, boolean isCurrentSortColumn, boolean isCurrentSortAsending, ViewGroup containerView);

		View getContentCell(Context context, View convertView, Object entry, String attributeValue, ViewGroup containerView);
	}

	public interface TableColumnSort {
		void sortColumn(List data, String attributeName, boolean isCurrentSortAsending);
	}

	public interface TableFootView {
		View getFootView(Context context, View convertView, ViewGroup containerView);
	}

	private class TableColumn {
		private String title;
		private String attributeName;
		private TableColumnSort tableColumnSort;
		private TableColumnView tableColumnView;

		public TableColumn(String title, String attributeName, TableColumnSort tableColumnSort, TableColumnView tableColumnView) {
			this.title = title;
			this.attributeName = attributeName;
			this.tableColumnSort = tableColumnSort;
			this.tableColumnView = tableColumnView;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getAttributeName() {
			return attributeName;
		}

		public void setAttributeName(String attributeName) {
			this.attributeName = attributeName;
		}

		public TableColumnSort getTableColumnSort() {
			return tableColumnSort;
		}

		public void setTableColumnSort(TableColumnSort tableColumnSort) {
			this.tableColumnSort = tableColumnSort;
		}

		public TableColumnView getTableColumnView() {
			return tableColumnView;
		}

		public void setTableColumnView(TableColumnView tableColumnView) {
			this.tableColumnView = tableColumnView;
		}
	}

	/**
	 * Rows are built only from dataSource and tableColumns; getItem and getItemId return
	 * placeholders.
	 */
	private class TableViewContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return dataSource.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int entryIndex, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = new LinearLayout(getContext());
			}
			Object anEntry = dataSource.get(entryIndex);
			ViewGroup rowContainer = (ViewGroup) convertView;
			// Applies AbsListView layout params because the row is a direct child of the ListView.
			rowContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
			for (int n = 0; n < tableColumns.size(); n++) {
				TableColumn column = tableColumns.get(n);
				Object value = StringUtil.getValueByPublicPropertyName(anEntry, column.getAttributeName());
				// An absent value becomes an empty string so toString never fails; e.g. an entry
				// whose price property is 12.5 yields the cell text "12.5".
				if (value == null) {
					value = "";
				}
				// getChildAt returns null past the last child, so a recycled row with fewer cells
				// than columns gets the missing cells appended while existing ones are updated.
				View convertViewCell = rowContainer.getChildAt(n);
				if (convertViewCell == null) {
					// no cell exists at this position yet, create a new one
					rowContainer.addView(column.getTableColumnView().getContentCell(getContext(), convertViewCell, anEntry, value.toString(), rowContainer));
				} else {
					// reuse the already created cell
					column.getTableColumnView().getContentCell(getContext(), convertViewCell, anEntry, value.toString(), rowContainer);
				}
			}

			return convertView;
		}
	}

	/**
	 * Only the XML inflation constructor exists; the whole view hierarchy is built here before any
	 * data is set.
	 */
	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Stores the reference only; nothing is redrawn until notifyDataSetChangedAndRedrawTable runs.
	 */
	public void setDataSource(List dataSource) {
		this.dataSource = dataSource;
	}

	public void setTableFootView(TableFootView tableFootView) {
		this.tableFootView = tableFootView;
	}

	/**
	 * Sorting must come first so the adapter refresh shows rows in the new order and the head
	 * shows the matching sort marker.
	 */
	public void notifyDataSetChangedAndRedrawTable() {
		sortData();
		drawTableHead();
		drawTableContent();
		drawTableFoot();
	}

	public void addColumn(String title, String attributeName, TableColumnSort tableColumnSort, TableColumnView tableColumnView) {
		tableColumns.add(new TableColumn(title, attributeName, tableColumnSort, tableColumnView));
	}

	public void setHorizontalScrollAnimation(OnHorizontalScrollChangedAnimationLisener listener) {
		horizontalScrollViewOnScrollOutsideContainer.listener = listener;
	}

	/**
	 * 
	 * @return the whole width even when scrolled (meaning invisible part)
	 */
	public int getActualWidth() {
		// Measured widths are only meaningful after a layout pass; before it both width getters
		// return 0.
		return listViewTableContent.getMeasuredWidth();
	}

	/**
	 * 
	 * @return the width that can be seen
	 */
	public int getVisibleWidth() {
		return horizontalScrollViewOnScrollOutsideContainer.getMeasuredWidth();
	}

	public void scrollToLeft() {
		horizontalScrollViewOnScrollOutsideContainer.scrollTo(0, 0);
	}

	public void scrollToRight() {
		// Scrolls so the right edge is visible; e.g. actual width 1200 and visible width 480
		// scroll to x 720.
		horizontalScrollViewOnScrollOutsideContainer.scrollTo(getActualWidth() - getVisibleWidth(), 0);
	}

	private void drawTableHead() {
		for (int n = 0; n < tableColumns.size(); n++) {
			final TableColumn column = tableColumns.get(n);
			boolean isCurrentColumn = false;
			if (!StringUtil.isNullOrEmpty(currentSortAttributeName) && currentSortAttributeName.equals(column.getAttributeName())) {
				isCurrentColumn = true;
			}
			// retrieve the existing cell of table head, if any
			View convertView = linearLayoutTableHead.getChildAt(n);
			View viewCell;
			if (convertView == null) {
				// A new head cell is added only when none exists at index n; otherwise the
				// existing one is updated in place.
				viewCell = column.getTableColumnView().getHeadCell(getContext(), convertView, column.getTitle(), isCurrentColumn, isCurrentSortAsending, linearLayoutTableHead);
				linearLayoutTableHead.addView(viewCell);
			} else {
				viewCell = column.getTableColumnView().getHeadCell(getContext(), convertView, column.getTitle(), isCurrentColumn, isCurrentSortAsending, linearLayoutTableHead);
			}
			final TableColumn columnFinal = column;
			// The listener is set again on every draw, replacing the previous one on a reused
			// cell.
			viewCell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// First click on any column sorts ascending, a repeat click on the same column
					// flips direction, and switching columns resets to ascending; e.g. clicking
					// name twice gives ascending then descending.
					if (StringUtil.isNullOrEmpty(currentSortAttributeName)) {
						isCurrentSortAsending = true;
					} else if (currentSortAttributeName.equals(columnFinal.getAttributeName())) {
						isCurrentSortAsending = !isCurrentSortAsending;
					} else {
						isCurrentSortAsending = true;
					}
					currentSortAttributeName = columnFinal.getAttributeName();
					notifyDataSetChangedAndRedrawTable();
				}
			});
		}
	}

	private void drawTableContent() {
		tableViewContentAdapter.notifyDataSetChanged();
	}

	private void drawTableFoot() {
		if (tableFootView != null) {
			// The foot holds at most one child, created on the first draw and updated in place
			// after that.
			View viewOld = linearLayoutTableFoot.getChildAt(0);
			if (viewOld == null) {
				linearLayoutTableFoot.addView(tableFootView.getFootView(getContext(), viewOld, linearLayoutTableFoot));
			} else {
				tableFootView.getFootView(getContext(), viewOld, linearLayoutTableFoot);
			}
		}
	}

	private void initialize() {
		// outside container, for left,right scroll
		horizontalScrollViewOnScrollOutsideContainer = new HorizontalScrollViewOnScroll(getContext());
		horizontalScrollViewOnScrollOutsideContainer.setPadding(0, 0, 0, 0);
		addView(horizontalScrollViewOnScrollOutsideContainer);

		// inner container, for head, content, foot
		LinearLayout linearLayoutTableContainer = new LinearLayout(getContext());
		linearLayoutTableContainer.setOrientation(LinearLayout.VERTICAL);
		horizontalScrollViewOnScrollOutsideContainer.addView(linearLayoutTableContainer);

		// head
		linearLayoutTableHead = new LinearLayout(getContext());
		linearLayoutTableContainer.addView(linearLayoutTableHead);

		// content
		listViewTableContent = new ListView(getContext());
		// Zero height with weight 1 lets the list take the vertical space left between head and
		// foot.
		listViewTableContent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		listViewTableContent.setDividerHeight(0);
		listViewTableContent.setPadding(0, 0, 0, 0);
		listViewTableContent.setScrollBarStyle(ListView.SCROLLBARS_INSIDE_OVERLAY);
		tableViewContentAdapter = new TableViewContentAdapter();
		listViewTableContent.setAdapter(tableViewContentAdapter);
		linearLayoutTableContainer.addView(listViewTableContent);

		// foot
		linearLayoutTableFoot = new LinearLayout(getContext());
		linearLayoutTableContainer.addView(linearLayoutTableFoot);

	}

	private void sortData() {
		// Sorting is skipped when no sort column is set or the column has no sorter.
		if (!StringUtil.isNullOrEmpty(currentSortAttributeName)) {
			TableColumn column = findColumnByAttributeName(currentSortAttributeName);
			if (column != null && column.getTableColumnSort() != null) {
				column.getTableColumnSort().sortColumn(dataSource, column.getAttributeName(), isCurrentSortAsending);
			}
		}
	}

	// return the column set for that attribute
	private TableColumn findColumnByAttributeName(String attributeName) {
		if (!StringUtil.isNullOrEmpty(attributeName)) {
			for (TableColumn column : tableColumns) {
				if (attributeName.equals(column.getAttributeName())) {
					return column;
				}
			}
		}
		return null;
	}

	/**
	 * Forwards each scroll change to the optional listener after the normal scroll handling.
	 */
	private class HorizontalScrollViewOnScroll extends HorizontalScrollView {
		private OnHorizontalScrollChangedAnimationLisener listener;

		public HorizontalScrollViewOnScroll(Context context) {
			super(context);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (listener != null) {
				listener.onHorizontalScrollChangedAnimation(l, t, oldl, oldt);
			}
		}
	}

	public interface OnHorizontalScrollChangedAnimationLisener {
		void onHorizontalScrollChangedAnimation(int left, int top, int oldLeft, int oldTop);
	}
}

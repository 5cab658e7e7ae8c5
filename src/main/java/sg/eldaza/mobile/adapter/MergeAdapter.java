package sg.eldaza.mobile.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins adapters and single views into one list, in the order they are added: the rows of each
 * added adapter, and one row for each added view. A change reported by an added adapter is
 * reported by this one too.
 */
public class MergeAdapter extends BaseAdapter {

	/** Each piece is a ListAdapter or a View. */
	private final List<Object> pieces = new ArrayList<Object>();

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
	}

	public void addView(View view) {
		pieces.add(view);
	}

	private static int countOf(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces) {
			count += countOf(piece);
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (Object piece : pieces) {
			int size = countOf(piece);
			if (position < size) {
				return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(position) : piece;
			}
			position -= size;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Each adapter's view types come after those of the adapters before it; all single views share
	 * one last type, which is not recycled.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				count += ((ListAdapter) piece).getViewTypeCount();
			}
		}
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (Object piece : pieces) {
			int size = countOf(piece);
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < size) {
					int type = adapter.getItemViewType(position);
					return type < 0 ? type : typeOffset + type;
				}
				typeOffset += adapter.getViewTypeCount();
			} else if (position < size) {
				return IGNORE_ITEM_VIEW_TYPE;
			}
			position -= size;
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Object piece : pieces) {
			int size = countOf(piece);
			if (position < size) {
				return piece instanceof ListAdapter ? ((ListAdapter) piece).isEnabled(position) : false;
			}
			position -= size;
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Object piece : pieces) {
			int size = countOf(piece);
			if (position < size) {
				return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(position, convertView, parent) : (View) piece;
			}
			position -= size;
		}
		return null;
	}
}

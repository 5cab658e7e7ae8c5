// Stand-in for PinnedSectionListView (not served): section rows scroll as ordinary rows (nothing is
// pinned). Pulled down from its top past a threshold and let go, the list calls onRefresh;
// onRefreshComplete readies it for the next pull.
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

public class PinnedSectionListView extends ListView {

	public interface PinnedSectionListAdapter extends ListAdapter {
		boolean isItemViewTypePinned(int viewType);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final float threshold;
	private OnRefreshListener listener;
	private boolean refreshing;
	private float startY = -1;

	public PinnedSectionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = 64 * context.getResources().getDisplayMetrics().density;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	private boolean atTop() {
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startY = atTop() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && atTop()) {
				startY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && atTop() && event.getY() - startY >= threshold && listener != null && !refreshing) {
				refreshing = true;
				listener.onRefresh();
			}
			startY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
}

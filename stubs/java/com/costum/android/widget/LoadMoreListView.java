// Stand-in for the LoadMoreListView widget (not served): a ListView that, when the user scrolls to
// its last row, shows a loading footer and calls onLoadMore once; onLoadMoreComplete hides the
// footer and allows the next call. The caller's own scroll listener still gets every event.
package com.costum.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private final View footer;
	private OnScrollListener scrollListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean loading;
	private int scrollState = SCROLL_STATE_IDLE;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearLayout frame = new LinearLayout(context);
		frame.setGravity(Gravity.CENTER);
		footer = new ProgressBar(context);
		footer.setVisibility(View.GONE);
		frame.addView(footer);
		addFooterView(frame, null, false);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loading = false;
		footer.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		scrollState = state;
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, state);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// only a scroll the user makes reaching the last row asks for more
		if (loadMoreListener != null && !loading && scrollState != SCROLL_STATE_IDLE
				&& visibleItemCount < totalItemCount && firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			footer.setVisibility(View.VISIBLE);
			loadMoreListener.onLoadMore();
		}
	}
}

// Stand-in for Handmark PullToRefresh (not served): wraps a scrolling view. Pulled down from its
// top past a threshold and let go, it shows the refreshing header and calls onRefresh;
// onRefreshComplete hides the header again. Subclasses make the wrapped view and place the header.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final TextView header;
	private final float threshold;
	private CharSequence pullLabel = "Pull to refresh...";
	private CharSequence releaseLabel = "Release to refresh...";
	private CharSequence refreshingLabel = "Loading...";
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	private float startY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// The release point is fixed at 64 dp in this stub, while the real library uses the height
		// of its loading layout.
		threshold = 64 * context.getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addHeader(header);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the header above or inside the wrapped view. */
	protected abstract void addHeader(View header);

	/** True when the wrapped view is scrolled to its top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLoadingDrawable(Drawable drawable) {
				// The drawable sits still to the left of the label here, while the real loading
				// layout shows it as the header image and animates it during a refresh.
				header.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}

			@Override
			public void setRefreshingLabel(CharSequence label) {
				refreshingLabel = label;
			}
		};
	}

	public final void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = isReadyForPull() && !refreshing ? event.getY() : -1;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startY >= 0 && isReadyForPull()) {
			return event.getY() - startY > 8;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (startY < 0) {
			return false;
		}
		float pulled = Math.max(0, (event.getY() - startY) / 2);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			header.setText(pulled >= threshold ? releaseLabel : pullLabel);
			setHeaderHeight((int) pulled);
			return true;
		case MotionEvent.ACTION_UP:
			startY = -1;
			if (pulled >= threshold && listener != null) {
				refreshing = true;
				header.setText(refreshingLabel);
				setHeaderHeight((int) threshold);
				listener.onRefresh(this);
			} else {
				setHeaderHeight(0);
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			setHeaderHeight(0);
			return true;
		default:
			return true;
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = header.getLayoutParams();
		params.height = height;
		header.setLayoutParams(params);
	}
}

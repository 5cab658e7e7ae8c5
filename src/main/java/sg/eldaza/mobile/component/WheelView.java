/*
 * Draws the adapter's items as rows of one shared height, which is the measured height of the
 * current item's view, centred on the current item. Touch moves add to scrollOffset, and scrollBy
 * turns each full item height of it into a step of currentItem. Views come from the adapter once
 * per index and are reused until setViewAdapter clears the cache.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Vertical picker wheel. It shows a few items of its WheelViewAdapter around the current item,
 * which sits in the middle between two lines; dragging up or down moves the current item one step
 * per item height, and on release the wheel settles on the item in the middle. A disabled wheel
 * ignores touches.
 */
public class WheelView extends FrameLayout {

	/**
	 * onMeasure asks for this many item heights, while onDraw draws VISIBLE_ITEMS / 2 + 1 = 3 rows
	 * on each side, so 7 rows in all.
	 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	/**
	 * Kept within 0..count-1 by setCurrentItem and scrollBy, and 0 when there is no adapter or it
	 * is empty.
	 */
	private int currentItem = 0;
	/** Drag distance, in pixels, not yet turned into whole item steps. */
	private float scrollOffset = 0;
	/**
	 * Y of the previous touch event; each move scrolls by the difference from it.
	 */
	private float lastY;
	private final SparseArray<View> itemViews = new SparseArray<View>();
	/**
	 * One view shared by every index outside the adapter's range, created on first need.
	 */
	private View emptyItem;
	private final Paint linePaint = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A FrameLayout skips onDraw by default, so without this the wheel would draw nothing.
		setWillNotDraw(false);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		emptyItem = null;
		// Clamps the old index to the new adapter, e.g. item 7 with a new 5-item adapter becomes
		// 4.
		setCurrentItem(currentItem);
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out-of-range indexes go to the nearest end.
	 */
	public void setCurrentItem(int index) {
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// With count 10, index 12 gives 9 and index -3 gives 0.
		currentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		scrollOffset = 0;
		invalidate();
	}

	private View getItemView(int index) {
		// Needs a non-null adapter; every caller first checks for one, directly or through
		// getItemHeight.
		if (index < 0 || index >= viewAdapter.getItemsCount()) {
			if (emptyItem == null) {
				emptyItem = viewAdapter.getEmptyItem(null, this);
			}
			return emptyItem;
		}
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, this);
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return 0;
		}
		View view = getItemView(currentItem);
		// A view that has not been measured yet reports 0, so it is measured against the wheel's
		// current width.
		if (view.getMeasuredHeight() == 0) {
			measureItem(view, getWidth());
		}
		return view.getMeasuredHeight();
	}

	private void measureItem(View view, int width) {
		// A width of 0 lets the item choose its own width; the height is always left to the item.
		int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View view = getItemView(currentItem);
		measureItem(view, MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec));
		int width = resolveSize(view.getMeasuredWidth(), widthMeasureSpec);
		// Items 40 px high ask for 200 px, which resolveSize may cut down to what the parent
		// allows.
		int height = resolveSize(view.getMeasuredHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		if (itemHeight == 0) {
			return;
		}
		// Top of the middle row; with a height of 200 and items 40 high this is 80, and the two
		// lines fall at 80 and 120.
		float top = (getHeight() - itemHeight) / 2f;
		// The extra row on each side fills the gap that opens while scrollOffset shifts the rows
		// by up to one item height.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			View view = getItemView(currentItem + i);
			if (view == null) {
				continue;
			}
			measureItem(view, getWidth());
			view.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// Row i sits i item heights from the middle, shifted up by scrollOffset; with top 80,
			// i = 1, items 40 high and an offset of 10, it goes to 110.
			canvas.translate(0, top + i * itemHeight - scrollOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up gives a positive dy, which moves toward later items.
			scrollBy(lastY - event.getY());
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles on the nearer item.
			int itemHeight = getItemHeight();
			// With items 40 high, an offset of 25 is more than 20, so the wheel moves on one item,
			// while an offset of -15 stays put. setCurrentItem clamps at either end.
			if (itemHeight > 0 && Math.abs(scrollOffset) > itemHeight / 2f) {
				setCurrentItem(currentItem + (scrollOffset > 0 ? 1 : -1));
			}
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return super.onTouchEvent(event);
	}

	private void scrollBy(float dy) {
		int itemHeight = getItemHeight();
		if (itemHeight == 0) {
			return;
		}
		scrollOffset += dy;
		int count = viewAdapter.getItemsCount();
		// With items 40 high, an offset of 95 takes two steps and leaves 15; at the last item the
		// loop stops and the check below drops the rest.
		while (scrollOffset >= itemHeight && currentItem < count - 1) {
			currentItem++;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset <= -itemHeight && currentItem > 0) {
			currentItem--;
			scrollOffset += itemHeight;
		}
		// No scrolling past the first or last item.
		if ((currentItem == 0 && scrollOffset < 0) || (currentItem == count - 1 && scrollOffset > 0)) {
			scrollOffset = 0;
		}
		invalidate();
	}
}

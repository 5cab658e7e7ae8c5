// Stand-in for SlidingMenu (not served): an activity whose content view slides aside to show a
// menu view behind it. toggle() opens or closes the menu; a tap on the visible strip of content
// closes it. The content stops behindOffset pixels short of the right edge when open.
package com.slidingmenu.lib;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenuActivity extends Activity {
	private FrameLayout root;
	private FrameLayout above;
	private View behind;
	private int behindOffset;
	private float behindScrollScale = 0.25f;
	private boolean menuShowing;

	private void ensureRoot() {
		if (root != null) {
			return;
		}
		root = new FrameLayout(this);
		above = new FrameLayout(this) {
			@Override
			public boolean onInterceptTouchEvent(MotionEvent event) {
				return menuShowing;
			}

			@Override
			public boolean onTouchEvent(MotionEvent event) {
				if (menuShowing && event.getActionMasked() == MotionEvent.ACTION_UP) {
					toggle();
				}
				return menuShowing;
			}
		};
		root.addView(above, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		super.setContentView(root);
	}

	@Override
	public void setContentView(int layoutResID) {
		ensureRoot();
		above.removeAllViews();
		getLayoutInflater().inflate(layoutResID, above, true);
	}

	public void setBehindContentView(int layoutResID) {
		ensureRoot();
		if (behind != null) {
			root.removeView(behind);
		}
		behind = getLayoutInflater().inflate(layoutResID, root, false);
		behind.setVisibility(View.INVISIBLE);
		root.addView(behind, 0);
	}

	public View getMenuView() {
		return behind;
	}

	/** Pixels of content left showing at the right edge while the menu is open. */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
	}

	/** How far the menu moves along with the content, from 0 (stays put) to 1 (moves as far). */
	public void setBehindScrollScale(float scale) {
		behindScrollScale = scale;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		menuShowing = !menuShowing;
		int menuWidth = Math.max(0, root.getWidth() - behindOffset);
		if (behind != null) {
			ViewGroup.LayoutParams params = behind.getLayoutParams();
			params.width = menuWidth;
			behind.setLayoutParams(params);
			if (menuShowing) {
				behind.setVisibility(View.VISIBLE);
				behind.setTranslationX(-menuWidth * behindScrollScale);
				behind.animate().translationX(0).start();
			} else {
				behind.animate().translationX(-menuWidth * behindScrollScale).withEndAction(new Runnable() {
					@Override
					public void run() {
						if (!menuShowing) {
							behind.setVisibility(View.INVISIBLE);
						}
					}
				}).start();
			}
		}
		above.animate().translationX(menuShowing ? menuWidth : 0).start();
	}
}

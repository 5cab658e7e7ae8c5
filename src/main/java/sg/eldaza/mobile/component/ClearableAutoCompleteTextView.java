/*
 * An auto-complete field with a clear icon on its right. A touch listener empties the text when a
 * release lands over the icon, and setShowDD can make suggestions open for any input length. The
 * icon is loaded at field initialization, so it exists before each constructor calls
 * setupClearableImage.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import sg.eldaza.mobile.activity.R;

public class ClearableAutoCompleteTextView extends AutoCompleteTextView {
	private Drawable imageClearable = getResources().getDrawable(R.drawable.action_remove_dark);
	private boolean showDD = false;

	public ClearableAutoCompleteTextView(Context context) {
		super(context);
		setupClearableImage();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupClearableImage();
	}

	public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupClearableImage();
	}

	@Override
	public boolean enoughToFilter() {
		// With showDD set, any text length, including empty, counts as enough to filter, so the
		// drop-down can open before typing.
		if (showDD) {
			return true;
		} else {
			return super.enoughToFilter();
		}
	}

	public void setShowDD(boolean b) {
		showDD = b;
	}

	private void setupClearableImage() {
		// Show image on the right side
		setCompoundDrawablesWithIntrinsicBounds(null, null, imageClearable, null);
		// Enable user to clear text when click on clear image
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ClearableAutoCompleteTextView et = ClearableAutoCompleteTextView.this;
				// Index 2 of getCompoundDrawables is the right-hand drawable. Without it there is
				// no icon to hit.
				if (et.getCompoundDrawables()[2] == null) {
					return false;
				}

				if (event.getAction() != MotionEvent.ACTION_UP) {
					return false;
				}

				// Example: with width 400, right padding 10 and a 32-pixel icon, a release at an x
				// above 358 clears the text. Returning false lets normal touch handling, such as
				// cursor placement, continue.
				if (event.getX() > et.getWidth() - et.getPaddingRight() - imageClearable.getIntrinsicWidth()) {
					setText(""); // clear text
				}
				return false;
			}
		});
	}

	/**
	 * Running setup again shows the new icon, and the hit test then uses the new icon's width.
	 */
	public void setImageClearable(Drawable imageClearable) {
		this.imageClearable = imageClearable;
		setupClearableImage();
	}
}

/*
 * Gives a spinner pressed-state feedback without a selector. The constructor builds a rounded
 * rectangle from the acb_backgroundColor and acb_borderColor attributes, or keeps the background
 * already set, and then makes a darkened copy of it. A touch listener shows the dark copy on press
 * and restores the original on release or cancel.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

public class AutoChangeBackgroundSpinner extends Spinner {
	private Drawable drawableTemp;
	private Drawable drawableOriginal;

	public AutoChangeBackgroundSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme()
				.obtainStyledAttributes(attrs, R.styleable.AutoChangeBackground, 0, 0);
		try {
			ColorStateList background = a.getColorStateList(R.styleable.AutoChangeBackground_acb_backgroundColor);
			ColorStateList border = a.getColorStateList(R.styleable.AutoChangeBackground_acb_borderColor);

			if (background != null) {
				GradientDrawable shape = new GradientDrawable();
				shape.setShape(GradientDrawable.RECTANGLE);
				// Only the default color of each ColorStateList is used, so any state-specific
				// colors in the attribute have no effect.
				shape.setColor(background.getDefaultColor());
				shape.setCornerRadius(6);
				if (border != null) {
					shape.setStroke(2, border.getDefaultColor());
				}

				drawableOriginal = shape.getConstantState().newDrawable().mutate();
				setBackgroundDrawable(drawableOriginal);
			}
			// Without acb_backgroundColor the layout's own background is kept. If that is also
			// null, no touch feedback is installed.
			if (drawableOriginal == null) {
				drawableOriginal = getBackground();
			}
		} finally {
			a.recycle();
		}

		if (drawableOriginal != null) {
			// The copy is mutated before its brightness drops by 50, so the change stays on the
			// copy and never reaches drawableOriginal, which shares its constant state.
			drawableTemp = drawableOriginal.getConstantState().newDrawable().mutate();
			UIUtil.changeBrightness(drawableTemp, -50);
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							setBackgroundDrawable(drawableTemp);
							break;
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							setBackgroundDrawable(drawableOriginal);
							break;
					}
					return false; // Ensure app still takes the click.
				}
			});
		}
	}
}

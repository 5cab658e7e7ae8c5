/*
 * Makes an image view whose image darkens while pressed, following the same steps as
 * AutoChangeBackgroundButton but on the image drawable rather than the background. A given
 * background color becomes a rounded rectangle with fixed 6 px corners, plus a 2 px border when a
 * border color is set. Otherwise the image already set on the view is used. A darker copy is made
 * once, swapped in on touch down, and replaced by the original on up or cancel.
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
import android.widget.ImageView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

public class AutoChangeBackgroundImageView extends ImageView {
	private Drawable drawableOriginal;
	private Drawable drawableTemp;

	public AutoChangeBackgroundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoChangeBackground, 0, 0);
    	final ColorStateList backgroundColor;
    	final ColorStateList borderColor;
    	try {
    		backgroundColor = a.getColorStateList(R.styleable.AutoChangeBackground_acb_backgroundColor);
    		borderColor = a.getColorStateList(R.styleable.AutoChangeBackground_acb_borderColor);
    	} finally {
    		a.recycle();
    	}

		if (backgroundColor != null) {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE); // <shape
			gd.setColor(backgroundColor.getDefaultColor()); // <solid
			gd.setCornerRadius(6);
			if( borderColor != null) {
				gd.setStroke(2, borderColor.getDefaultColor()); // <stroke
			}
			
			// A separate mutated copy keeps later state changes on it from reaching other
			// drawables made from gd's state.
			drawableOriginal = gd.getConstantState().newDrawable().mutate();
			setImageDrawable(drawableOriginal);
		}
		
		if( drawableOriginal == null ) {
			drawableOriginal = this.getDrawable();
		}
		
		if( drawableOriginal != null ) {
	        this.drawableTemp = drawableOriginal.getConstantState().newDrawable().mutate();
	        UIUtil.changeBrightness(this.drawableTemp, -50);
	
	        setOnTouchListener(new View.OnTouchListener() {
	            @Override public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    	setImageDrawable(drawableTemp);
	                        break;
	
	                    case MotionEvent.ACTION_CANCEL:
	                    case MotionEvent.ACTION_UP:
	                    	setImageDrawable(drawableOriginal);
	                        break;
	                }
	
	                // Returning false lets the view's own touch handling, such as click listeners,
	                // still run.
	                return false;
	            }
	        });
		}
	}
}

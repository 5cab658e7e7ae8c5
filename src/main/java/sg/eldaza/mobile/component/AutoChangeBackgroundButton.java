/*
 * Makes a button that darkens its background while pressed. The constructor reads the
 * AutoChangeBackground attributes. If a background color is given, it builds a rounded rectangle
 * with an optional border as the background; otherwise it keeps the background the button already
 * has. A darker copy of that drawable is made once, and a touch listener swaps between the copy
 * and the original on press and release.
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
import android.widget.Button;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;

public class AutoChangeBackgroundButton extends Button {
	private Drawable originalDrawable;
	private Drawable temp;

	public AutoChangeBackgroundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AutoChangeBackground, 0, 0);
    	final ColorStateList backgroundColor;
    	final ColorStateList borderColor;
    	final int borderRadius;
    	final int borderWidth;
    	// Recycling in finally releases the TypedArray even if a lookup throws.
    	try {
    		backgroundColor = a.getColorStateList(R.styleable.AutoChangeBackground_acb_backgroundColor);
    		borderColor = a.getColorStateList(R.styleable.AutoChangeBackground_acb_borderColor);
    		// The defaults of 6 and 2 are raw pixel values, used when the attributes are absent.
    		borderRadius = a.getDimensionPixelSize(R.styleable.AutoChangeBackground_acb_cornerRadius, 6);
    		borderWidth = a.getDimensionPixelSize(R.styleable.AutoChangeBackground_acb_strokeWidth, 2);
    	} finally {
    		a.recycle();
    	}

		if (backgroundColor != null) {
			GradientDrawable gd = new GradientDrawable();
			gd.setShape(GradientDrawable.RECTANGLE); // <shape
			gd.setColor(backgroundColor.getDefaultColor()); // <solid
			gd.setCornerRadius(borderRadius);
			if( borderColor != null) {
				gd.setStroke(borderWidth, borderColor.getDefaultColor()); // <stroke
			}
			
			// Copying through the constant state and mutating gives a drawable with its own state,
			// so changes to it do not reach other drawables sharing that state.
			originalDrawable = gd.getConstantState().newDrawable().mutate();
			setBackgroundDrawable(originalDrawable);
		}
		
		if( originalDrawable == null ) {
			originalDrawable = this.getBackground();
		}
		
		if( originalDrawable != null ) {
	        this.temp = originalDrawable.getConstantState().newDrawable().mutate();
	        // The pressed copy is mutated separately, so darkening it by -50 leaves
	        // originalDrawable unchanged.
	        UIUtil.changeBrightness(this.temp, -50);
	
	        setOnTouchListener(new View.OnTouchListener() {
	            @Override public boolean onTouch(View v, MotionEvent event) {
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN:
	                    	setBackgroundDrawable(temp);
	                        break;
	
	                    case MotionEvent.ACTION_CANCEL:
	                    case MotionEvent.ACTION_UP:
	                    	setBackgroundDrawable(originalDrawable);
	                        break;
	                }
	
	                // Returning false leaves the event to the button's normal handling, so clicks
	                // still fire.
	                return false;
	            }
	        });
		}
	}
}

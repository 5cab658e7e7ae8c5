/*
 * A tab that slides sideways with a bounce and reports each step to its host. The constructor
 * requires the Context to implement BoucingTabDelegate and reads the slide distance from the
 * tabmovement string and two image resources from attributes. A release on an unselected tab calls
 * moveOut, and moveIn runs the reverse slide. Each move flips selected, asks the delegate to
 * disable touches and runs a 500 ms TranslateAnimation. When the animation ends, the delegate
 * shows the clicked or the original image.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import sg.eldaza.mobile.activity.R;

public class BouncingTabView extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener {
	public boolean selected = false;
	BoucingTabDelegate delegate = null;
	boolean isAnimating = false;
	public int moveVariable = 0;
	private BouncingTabView tabView = this;
	private int onClickImageRes;
	private int originalImageRes;

	public BouncingTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnTouchListener(this);
		// The cast throws ClassCastException when the context does not implement
		// BoucingTabDelegate, so this view can only be created inside such a host.
		delegate = (BoucingTabDelegate) context;

		// tabmovement must be an integer string, or parseInt throws NumberFormatException. It is
		// scaled by screen density when a slide runs.
		moveVariable = Integer.parseInt(context.getString(R.string.tabmovement));

		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BouncingTabWidget);
		onClickImageRes = a.getResourceId(R.styleable.BouncingTabWidget_onClickImage, 0);
		originalImageRes = a.getResourceId(R.styleable.BouncingTabWidget_backgroundImage, 0);
		setBackgroundResource(originalImageRes);

		a.recycle();

	}

	public BouncingTabView(Context context) {
		this(context, null);
	}

	public BouncingTabView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Masking makes pointer actions compare correctly. Returning true consumes every event, so
		// the tab receives the whole gesture and acts only on the release.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				if (!selected)
					moveOut();
				break;
			default:
				break;
		}
		return true;
	}

	public void moveOut() {
		// The two flags keep a slide from starting twice: a tap during an animation is ignored,
		// and moveOut on an already selected tab does nothing.
		if (!selected && !isAnimating) {
			delegate.disableTouches(tabView);
			isAnimating = true;
			selected = true;
			// Example: with tabmovement 40 and density 2.0 the tab slides 80 pixels right, and
			// moveIn slides 80 pixels left.
			float densityMultiplier = getContext().getResources().getDisplayMetrics().density;
			Animation animation = new TranslateAnimation(0, moveVariable * densityMultiplier, 0, 0);
			animation.setInterpolator(new BounceInterpolator());

			animation.setDuration(500);
			animation.setFillEnabled(true);
			animation.setAnimationListener(this);
			startAnimation(animation);
		}

	}

	public void moveIn() {
		if (selected && !isAnimating) {
			delegate.disableTouches(tabView);
			isAnimating = true;
			selected = false;
			float densityMultiplier = getContext().getResources().getDisplayMetrics().density;
			Animation animation = new TranslateAnimation(0, moveVariable * -1 * densityMultiplier, 0, 0);
			animation.setInterpolator(new BounceInterpolator());
			animation.setDuration(500);
			animation.setFillEnabled(true);
			animation.setAnimationListener(this);
			startAnimation(animation);
		}

	}

	@Override
	public void onAnimationEnd(Animation arg0) {
		// selected was flipped when the move began, so here it already names the new state and
		// picks the matching image.
		isAnimating = false;
		if (selected)
			delegate.turnOn(tabView, onClickImageRes);
		else
			delegate.turnOff(tabView, originalImageRes);

	}

	@Override
	public void onAnimationRepeat(Animation arg0) {
	}

	@Override
	public void onAnimationStart(Animation arg0) {
		delegate.stateWillChange(tabView);

	}

	public int getOnClickImageRes() {
		return onClickImageRes;
	}

}

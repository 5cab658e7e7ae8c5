/*
 * Touch listener that dims the view to half opacity while pressed and runs doAction on release.
 * Cancel restores opacity without acting, and returning true consumes every event.
 */
package sg.eldaza.mobile.component;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchEffectInterface implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.5f);
			break;
		case MotionEvent.ACTION_UP:
			doAction(v);
			v.setAlpha(1f);
			break;
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1f);
			break;
		default:
			break; // Ignore other events
		}
		return true;
	}

	public abstract void doAction(View v);
}

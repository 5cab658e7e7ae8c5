/*
 * Touch listener for a TextView that swaps its background to the given drawable resource while
 * pressed. It runs doAction on release and restores the original background on release or cancel.
 */
package sg.eldaza.mobile.component;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public abstract class OnTouchEffectTextViewReplaceImageInterface implements View.OnTouchListener {

	private int imageId;
	private Drawable drawableOriginal;
	private boolean originalCaptured;

	public OnTouchEffectTextViewReplaceImageInterface(int imageId) {
		this.imageId = imageId;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The original background is captured once, at the first touch, so later background
		// changes are replaced by it on release.
		if (!originalCaptured) {
			drawableOriginal = ((TextView) v).getBackground();
			originalCaptured = true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			((TextView) v).setBackgroundResource(imageId);
			break;
		case MotionEvent.ACTION_UP:
			doAction();
			((TextView) v).setBackgroundDrawable(drawableOriginal);
			break;
		case MotionEvent.ACTION_CANCEL:
			((TextView) v).setBackgroundDrawable(drawableOriginal);
			break;
		default:
			break; // Ignore other events
		}
		return true;
	}

	public abstract void doAction();
}

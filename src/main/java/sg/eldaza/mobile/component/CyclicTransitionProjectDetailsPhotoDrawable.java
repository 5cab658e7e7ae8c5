package sg.eldaza.mobile.component;

import android.app.Fragment;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * Slide show of the project's photos in one drawable: each photo is shown for a while, then fades
 * into the next, and after the last it starts over with the first. It stops once the fragment
 * showing it is no longer added to its activity.
 */
public class CyclicTransitionProjectDetailsPhotoDrawable extends Drawable implements Runnable {

	private final Drawable[] drawables;
	private final Fragment fragment;
	private int current = 0;
	private int transitionMillis;
	private int displayMillis;
	/** Start of the current fade, or 0 while a photo is simply shown. */
	private long fadeStart = 0;
	private boolean running = false;
	private int alpha = 255;

	public CyclicTransitionProjectDetailsPhotoDrawable(Drawable[] drawables, Fragment fragment) {
		this.drawables = drawables;
		this.fragment = fragment;
	}

	/**
	 * Shows the first photo for displayMillis, then fades to the next over transitionMillis, and so
	 * on.
	 */
	public void startTransition(int transitionMillis, int displayMillis) {
		this.transitionMillis = transitionMillis;
		this.displayMillis = displayMillis;
		current = 0;
		fadeStart = 0;
		running = drawables.length > 1;
		invalidateSelf();
		if (running) {
			scheduleSelf(this, SystemClock.uptimeMillis() + displayMillis);
		}
	}

	/** Starts the next fade. */
	@Override
	public void run() {
		if (!running || !fragment.isAdded()) {
			running = false;
			return;
		}
		fadeStart = SystemClock.uptimeMillis();
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (drawables.length == 0) {
			return;
		}
		Drawable shown = drawables[current];
		if (fadeStart == 0) {
			drawLayer(canvas, shown, alpha);
			return;
		}
		int next = (current + 1) % drawables.length;
		float progress = Math.min(1f, (SystemClock.uptimeMillis() - fadeStart) / (float) transitionMillis);
		drawLayer(canvas, shown, (int) (alpha * (1 - progress)));
		drawLayer(canvas, drawables[next], (int) (alpha * progress));
		if (progress >= 1f) {
			current = next;
			fadeStart = 0;
			scheduleSelf(this, SystemClock.uptimeMillis() + displayMillis);
		} else {
			invalidateSelf();
		}
	}

	private void drawLayer(Canvas canvas, Drawable drawable, int layerAlpha) {
		if (drawable == null) {
			return;
		}
		drawable.setBounds(getBounds());
		drawable.setAlpha(layerAlpha);
		drawable.draw(canvas);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		invalidateSelf();
	}

	@Override
	public int getIntrinsicWidth() {
		return drawables.length > 0 && drawables[0] != null ? drawables[0].getIntrinsicWidth() : -1;
	}

	@Override
	public int getIntrinsicHeight() {
		return drawables.length > 0 && drawables[0] != null ? drawables[0].getIntrinsicHeight() : -1;
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		for (Drawable drawable : drawables) {
			if (drawable != null) {
				drawable.setColorFilter(colorFilter);
			}
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

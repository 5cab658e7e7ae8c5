package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Photo page that zooms with a pinch (1x to 4x of the fitted size) and pans with a drag while
 * zoomed. While zoomed in, the pager given to setPager stops swiping, so a drag moves the photo;
 * back at 1x the pager swipes again.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private DeactivableViewPager pager;
	/** Zoom relative to the fitted image; 1 means fitted. */
	private float scale = 1f;
	private float lastX;
	private float lastY;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newScale = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	public void setPager(DeactivableViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/** Centres the image at the largest size that fits the view. */
	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float dw = drawable.getIntrinsicWidth();
		float dh = drawable.getIntrinsicHeight();
		float fit = Math.min(getWidth() / dw, getHeight() / dh);
		matrix.reset();
		matrix.postScale(fit, fit);
		matrix.postTranslate((getWidth() - dw * fit) / 2f, (getHeight() - dh * fit) / 2f);
		scale = 1f;
		applyMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (scale > 1f && !scaleDetector.isInProgress()) {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				applyMatrix();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The remaining finger continues the drag from where it is.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		}
		return true;
	}

	/** Keeps the image covering the view (or centred where smaller), then shows it. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			float[] values = new float[9];
			matrix.getValues(values);
			float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
			float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
			matrix.postTranslate(correction(values[Matrix.MTRANS_X], width, getWidth()),
					correction(values[Matrix.MTRANS_Y], height, getHeight()));
		}
		setImageMatrix(matrix);
		if (pager != null) {
			pager.setPagingEnabled(scale <= 1f);
		}
	}

	private static float correction(float translation, float contentSize, float viewSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2f - translation;
		}
		if (translation > 0) {
			return -translation;
		}
		if (translation + contentSize < viewSize) {
			return viewSize - (translation + contentSize);
		}
		return 0;
	}
}

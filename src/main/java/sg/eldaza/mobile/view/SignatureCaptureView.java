package sg.eldaza.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;

import java.io.ByteArrayOutputStream;

/**
 * Pad on which a signature is drawn with a finger. saveSignature gives the drawing as a PNG on a
 * white background, Base64-encoded, or null while nothing has been drawn; clearSignature empties
 * the pad.
 */
public class SignatureCaptureView extends View {

	private final Paint paint = new Paint();
	private final Path path = new Path();
	private boolean signed = false;

	public SignatureCaptureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			path.moveTo(x, y);
			// A tap alone leaves a dot.
			path.lineTo(x + 0.1f, y);
			signed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			for (int i = 0; i < event.getHistorySize(); i++) {
				path.lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			path.lineTo(x, y);
			break;
		default:
			return true;
		}
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		invalidate();
		return true;
	}

	public void clearSignature() {
		path.reset();
		signed = false;
		invalidate();
	}

	/**
	 * The signature as a Base64 (DEFAULT flags) PNG of the pad's size, or null when the pad is
	 * empty.
	 */
	public String saveSignature() {
		if (!signed || getWidth() == 0 || getHeight() == 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		canvas.drawPath(path, paint);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		bitmap.recycle();
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}
}

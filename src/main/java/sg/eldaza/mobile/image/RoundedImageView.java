package sg.eldaza.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The ImageView that round photos are shown in; getCroppedBitmap cuts them to a circle.
 */
public class RoundedImageView extends ImageView {

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The centre square of the bitmap, scaled to diameter by diameter pixels and cut to a circle.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, int diameter) {
		Bitmap square = ThumbnailUtils.extractThumbnail(bitmap, diameter, diameter);
		Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		float radius = diameter / 2f;
		new Canvas(output).drawCircle(radius, radius, radius, paint);
		return output;
	}
}

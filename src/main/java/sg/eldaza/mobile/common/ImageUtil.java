package sg.eldaza.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bitmap helpers: downloads, sampled decoding of photo files, EXIF rotation and encoding for
 * upload. The download methods block, so call them off the main thread.
 */
public class ImageUtil {

	private static final String TAG = ImageUtil.class.getSimpleName();

	/**
	 * Returns null when the download or the decoding fails.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(src).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			InputStream input = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(input);
			} finally {
				input.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + src, e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public static Drawable getBitmapDrawableFromURL(Context context, String url, int width, int height) {
		Bitmap bitmap = getBitmapFromURL(url);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, width, height, true));
	}

	/**
	 * Scales the downloaded image to the screen width, keeping its proportions.
	 */
	public static Bitmap getImageAccordingToScreenSize(Activity activity, String url) {
		Bitmap bitmap = getBitmapFromURL(url);
		if (bitmap == null) {
			return null;
		}
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Draws the view as it is laid out; a view not laid out yet is measured to its natural size
	 * first.
	 */
	public static Bitmap getBitmapFromView(Context context, View view) {
		if (view.getWidth() == 0 || view.getHeight() == 0) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			view.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * JPEG, Base64 encoded, as the upload actions take photos.
	 */
	public static String encodeImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/**
	 * The rotation in degrees that the photo's EXIF orientation asks for; null when the file's
	 * EXIF data cannot be read.
	 */
	public static Integer getAngleForImage(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Log.w(TAG, "no EXIF data: " + path, e);
			return null;
		}
	}

	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		if (source == null || angle == 0) {
			return source;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Decodes the file sampled down by powers of two while it stays at least the given size; null
	 * when the file is not an image.
	 */
	public static Bitmap decodeFile(File file, Context context, int requiredWidth, int requiredHeight) {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
		int scale = 1;
		while (bounds.outWidth / (scale * 2) >= requiredWidth && bounds.outHeight / (scale * 2) >= requiredHeight) {
			scale *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
	}

	/**
	 * A centre-cropped thumbnail of exactly width by height.
	 */
	public static Bitmap getThumbnailFromFile(int width, int height, String path) {
		Bitmap bitmap = decodeFile(new File(path), null, width, height);
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height);
	}
}

package sg.eldaza.mobile.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.StringUtil;

/**
 * Loads images from URLs into ImageViews on background threads. Each image is looked up in the
 * shared MemoryCache, then in the FileCache folder, and only then downloaded. A view shows only
 * the image last asked for it, so recycled list rows never get another row's picture.
 */
public class ImageLoader {

	private static final String TAG = ImageLoader.class.getSimpleName();
	/** Images are decoded no smaller than this unless the full size is asked for. */
	private static final int REQUIRED_SIZE = 300;
	/** Diameter in pixels of round photos. */
	private static final int ROUND_SIZE = 80;
	private static final ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			// Loads must not keep the process alive on their own.
			Thread thread = new Thread(runnable, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	private final MemoryCache memoryCache = new MemoryCache();
	private final FileCache fileCache;
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Context context;
	/** Shown while an agent photo loads; 0 leaves the view as it is. */
	private final int stubId;

	public ImageLoader(Context context) {
		this(context, null);
	}

	/**
	 * The type names what is loaded ("agent", "listing", ...); agent photos show the agent stub
	 * while they load.
	 */
	public ImageLoader(Context context, String type) {
		this.context = context;
		this.fileCache = new FileCache(context);
		this.stubId = "agent".equals(type) ? R.drawable.agent_stub : 0;
	}

	public void DisplayImage(String url, ImageView imageView) {
		display(url, imageView, false, false);
	}

	/**
	 * With fullSize the image keeps its own resolution instead of being sampled down.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean fullSize) {
		display(url, imageView, fullSize, false);
	}

	/**
	 * Shows the image cut to a circle.
	 */
	public void DisplayRoundImage(String url, ImageView imageView, Context context) {
		display(url, imageView, false, true);
	}

	/**
	 * The view keeps what it shows; a load still running for it will not set its image.
	 */
	public void cancelLoadImage(ImageView imageView) {
		imageViews.remove(imageView);
	}

	/**
	 * Blocks: call it off the main thread. Null when the image cannot be had.
	 */
	public Bitmap getBitmap(String url) {
		return load(url, true);
	}

	public void clearCache() {
		memoryCache.clear();
		fileCache.clear();
	}

	/**
	 * Keeps a photo on external storage under AgentConnect/, named by generatePhotoFilename.
	 */
	public void saveFileToStorage(Bitmap bitmap, String url) {
		File dir = new File(Environment.getExternalStorageDirectory(), "AgentConnect");
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, generatePhotoFilename(url)));
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w(TAG, "cannot save " + url, e);
		}
	}

	public Bitmap decodeFile(File file) {
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	/**
	 * A file name that stands for the URL, the same on every call.
	 */
	public static String generatePhotoFilename(String url) {
		return Integer.toHexString(url.hashCode()) + "_" + url.length() + ".jpg";
	}

	private void display(final String url, final ImageView imageView, final boolean fullSize, final boolean round) {
		final String key = round ? "round:" + url : fullSize ? "full:" + url : url;
		imageViews.put(imageView, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (stubId != 0) {
			imageView.setImageResource(stubId);
		}
		if (StringUtil.isNullOrEmpty(url)) {
			if (stubId == 0) {
				imageView.setImageDrawable(null);
			}
			return;
		}
		executor.submit(new Runnable() {
			@Override
			public void run() {
				if (!key.equals(imageViews.get(imageView))) {
					return;
				}
				Bitmap bitmap = load(url, fullSize);
				if (bitmap != null && round) {
					bitmap = RoundedImageView.getCroppedBitmap(bitmap, ROUND_SIZE);
				}
				if (bitmap == null) {
					return;
				}
				memoryCache.put(key, bitmap);
				final Bitmap loaded = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (key.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * From the file cache, or downloaded into it first.
	 */
	private Bitmap load(String url, boolean fullSize) {
		File file = fileCache.getFile(url);
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		Bitmap bitmap = fullSize ? decodeFile(file) : ImageUtil.decodeFile(file, context, REQUIRED_SIZE, REQUIRED_SIZE);
		if (bitmap == null) {
			file.delete();
		}
		return bitmap;
	}

	private boolean download(String url, File file) {
		HttpURLConnection connection = null;
		File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
			} finally {
				in.close();
				out.close();
			}
			if (!temp.renameTo(file)) {
				throw new IOException("cannot move " + temp + " to " + file);
			}
			return true;
		} catch (IOException e) {
			Log.w(TAG, "download failed: " + url, e);
			temp.delete();
			return false;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}

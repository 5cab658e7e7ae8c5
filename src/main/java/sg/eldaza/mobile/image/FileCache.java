package sg.eldaza.mobile.image;

import android.content.Context;

import java.io.File;

/**
 * Folder for downloaded images and temporary photo files: the app's external cache when storage
 * is mounted (so the camera app can write there), else its internal cache.
 */
public class FileCache {

	private final Context context;
	private File cacheDir;

	/**
	 * The folder is found on first use: callers create their loaders in field initializers,
	 * before the activity has its context.
	 */
	public FileCache(Context context) {
		this.context = context;
	}

	public File getCacheDir() {
		if (cacheDir == null) {
			cacheDir = context.getExternalCacheDir();
			if (cacheDir == null) {
				cacheDir = context.getCacheDir();
			}
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}
		}
		return cacheDir;
	}

	/**
	 * The file an image from this url is kept in, whether or not it exists yet.
	 */
	public File getFile(String url) {
		return new File(getCacheDir(), ImageLoader.generatePhotoFilename(url));
	}

	public void clear() {
		File[] files = getCacheDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}

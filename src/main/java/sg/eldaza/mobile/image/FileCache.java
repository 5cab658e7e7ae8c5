package sg.eldaza.mobile.image;

import android.content.Context;

import java.io.File;

/**
 * Folder for downloaded images and temporary photo files: the app's external cache when storage
 * is mounted (so the camera app can write there), else its internal cache.
 */
public class FileCache {

	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getExternalCacheDir();
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getCacheDir() {
		return cacheDir;
	}

	/**
	 * The file an image from this url is kept in, whether or not it exists yet.
	 */
	public File getFile(String url) {
		return new File(cacheDir, ImageLoader.generatePhotoFilename(url));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}

/*
 * Keeps bitmaps in one process-wide LRU cache bounded by size and keyed by string id, created on
 * first use. Every instance shares the static cache, so a bitmap put through one instance can be
 * read through any other. Null or empty ids are ignored on get, put and remove, and a null bitmap
 * is never stored.
 */
package sg.eldaza.mobile.image;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;

import sg.eldaza.mobile.common.StringUtil;

public class MemoryCache {
    
    private static final String TAG = MemoryCache.class.getSimpleName();
    private static LruCache<String, Bitmap> cache;
    
    public MemoryCache() {
    }

    public Bitmap get(String id) {
        if(!StringUtil.isNullOrEmpty(id)) {
            return getCache().get(id);
        }

        return null;
    }

    public void put(String id, Bitmap bitmap) {
        if (!StringUtil.isNullOrEmpty(id) && bitmap != null) {
            getCache().put(id, bitmap);
            Log.d(TAG, "Size: " + cache.size() + " KB");
        }
    }

    public void remove(String id) {
        if(!StringUtil.isNullOrEmpty(id)) {
            getCache().remove(id);
        }
    }

    public void clear() {
        getCache().evictAll();
    }

    private LruCache<String, Bitmap> getCache() {
        if(cache == null) {
            // Capacity is in kilobytes: one eighth of the heap limit, so a 256 MB maxMemory gives
            // 262144 KB / 8 = 32768 KB.
            cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024) / 8) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The entry size must be in the same unit as the capacity; for example, 4000
                    // row bytes times 100 rows gives 400000 / 1024 = 390 KB.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
        
        return cache;
    }
}

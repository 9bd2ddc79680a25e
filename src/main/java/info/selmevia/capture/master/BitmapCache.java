/*
 * LRU cache of bitmaps keyed by string whose capacity is counted in kilobytes, since sizeOf
 * charges each bitmap its byte count divided by 1024.
 */
package info.selmevia.capture.master;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

class BitmapCache extends LruCache<String, Bitmap> {
    final CaptureListFragment owner;

    BitmapCache(CaptureListFragment owner, int size) {
        super(size);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return measureBitmap(key, value);
    }

    protected int measureBitmap(String key, Bitmap value) {
        return value.getByteCount() / 1024;
    }
}

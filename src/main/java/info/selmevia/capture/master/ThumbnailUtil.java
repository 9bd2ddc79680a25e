package info.selmevia.capture.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

/**
 * Builds bitmap thumbnails from video frames and scales or crops bitmaps to a target size.
 */
public class ThumbnailUtil {

    /**
     * Shared static that every createVideoThumbnail call overwrites, so it holds the size from the
     * last call; it starts at 192.
     */
    public static int thumbSize = 64 * 3;

    /**
     * kind picks the scaling. MINI_KIND caps the longest side at 512, and MICRO_KIND makes the
     * shorter side equal thumbSize and then crops. Returns null when no frame can be read; a
     * negative frameTime lets the retriever choose a representative frame.
     */
    public static Bitmap createVideoThumbnail(Context context, String filePath, int kind, int frameTime, int thumbnailSize) {
        // -1 means 96dp converted to pixels for this display.
        if (thumbnailSize == -1){
            thumbSize = (int)AppUtils.dpToPx(context, 96.0F);
        } else {
            thumbSize = thumbnailSize;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        // Any failure to open or decode leaves bitmap null, so callers get null instead of an
        // exception.
        try {
            retriever.setDataSource(filePath);
            bitmap = retriever.getFrameAtTime(frameTime);
        } catch (IllegalArgumentException ex) {
        } catch (RuntimeException ex) {
        } finally {
            // Release has its own guard so a failure while freeing the retriever is swallowed too.
            try {
                retriever.release();
            } catch (Exception ex) {
            }
        }

        if (bitmap == null) return null;

        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // Scale down the bitmap if it's too large.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int max = Math.max(width, height);
            // Example: 1920x1080 gives scale 0.2667, which yields 512x288. Frames already within
            // 512 are returned unscaled.
            if (max > 512) {
                float scale = 512f / max;
                int w = Math.round(scale * width);
                int h = Math.round(scale * height);
                bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // Scale so that the shorter side matches the thumbnail size.
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float scale;
            // Dividing by the shorter side makes that side equal thumbSize; e.g. 1280x720 with
            // thumbSize 192 gives 341x192.
            if (width > height) {
                scale = (float) thumbSize / height;
            } else {
                scale = (float) thumbSize / width;
            }
            // Mode 2: recycle the source bitmap.
            bitmap = cropToSize(bitmap, (int) (width * scale), (int) (scale * height), 2);
        }
        return bitmap;
    }

    /**
     * Returns null for null input. Flag 1 is always added, so scaleAndCrop takes the
     * scale-then-center-crop path; bit 2 of options still decides whether bmp is recycled.
     */
    public static Bitmap cropToSize(Bitmap bmp, int width, int height, final int options){
        if(bmp == null) return null;

        float scale;
        if(bmp.getWidth() < bmp.getHeight()){
            scale = width / (float) bmp.getWidth();
        }else{
            scale = height / (float) bmp.getHeight();
        }
        Matrix m = new Matrix();
        m.setScale(scale, scale);
        return scaleAndCrop(m, bmp, width, height, options | 1);
    }

    /**
     * Returns a w x h bitmap. Without flag 1, a source smaller than the target on either side is
     * drawn centered onto a new ARGB_8888 bitmap. Otherwise the source is scaled to cover the
     * target and the center is cut out. Flag 2 lets b be recycled.
     */
    private static Bitmap scaleAndCrop(Matrix m, Bitmap b, int w, int h, int options){
        // Flag 1: always scale; flag 2: recycle the source bitmap.
        final boolean alwaysScale = (options & 1) != 0;
        final boolean recycle = (options & 2) != 0;
        final int diffW = b.getWidth() - w;
        final int diffH = b.getHeight() - h;
        if(!alwaysScale && (diffW < 0 || diffH < 0)){
            Bitmap cropped = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(cropped);

            // Source offsets are clamped at zero, and the copied region is at most the source
            // size; the destination rect is inset to center it.
            final int left = Math.max(0, diffW/2);
            final int top = Math.max(0, diffH/2);
            Rect srcRect = new Rect(left, top, left + Math.min(w, b.getWidth()), top + Math.min(h, b.getHeight()));
            final int dleft = (w - srcRect.width())/2;
            final int dtop = (h - srcRect.height())/2;
            Rect dstRect = new Rect(dleft, dtop, w - dleft, h - dtop);
            cv.drawBitmap(b, srcRect, dstRect, null);

            if(recycle){
                b.recycle();
            }

            // Detaches the canvas from the finished bitmap.
            cv.setBitmap(null);
            b = cropped;
        }else{
            float w0 = b.getWidth();
            float h0 = b.getHeight();
            // In case the new size is too close to the original and we can see
            // the resampling, just let it be the same to save computing time.
            if(w0/h0 > (float)w/h) {
                float scale = h / h0;
                // Scales from 0.90 up to 1.0 skip resampling; the source is used as is and the
                // crop removes the excess.
                if(scale < 0.90f || scale > 1.0f) m.setScale(scale, scale);
                else m = null;
            }else{
                float scale = w / w0;
                if(scale < 0.90f || scale > 1.0f) m.setScale(scale, scale);
                else m = null;
            }

            Bitmap transformed;
            if(m != null) {
                transformed = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
            }else{
                transformed = b;
            }

            // b is recycled only when a new bitmap replaced it, since transformed may be b itself.
            if(recycle && transformed != b){
                b.recycle();
            }

            // Crop the overflowed part center
            final int excessW = Math.max(0, transformed.getWidth() - w);
            final int excessH = Math.max(0, transformed.getHeight() - h);

            // Center the result
            Bitmap result = Bitmap.createBitmap(transformed, excessW/2, excessH/2, w, h);

            // Recycle the intermediate bitmap when it is no longer needed.
            if(result != transformed && (recycle || transformed != b)){
                transformed.recycle();
            }
            b = result;
        }
        return b;
    }
}

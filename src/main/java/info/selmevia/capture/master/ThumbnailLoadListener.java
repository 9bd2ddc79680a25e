/*
 * Glide listener for a capture thumbnail that decodes a frame itself when Glide fails. On failure
 * it checks two caches in the list fragment: paths known to have no frame, and bitmaps already
 * decoded per path. A new decode is stored in one of them, then a reload message is posted so the
 * list can draw again from the caches. Both callbacks return false, so Glide still handles the
 * target itself, including the error drawable.
 */
package info.selmevia.capture.master;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

class ThumbnailLoadListener implements RequestListener {
    final VideoListAdapter adapter;
    private final String path;
    private final CaptureItem video;

    ThumbnailLoadListener(VideoListAdapter adapter, String path, CaptureItem video) {
        this.adapter = adapter;
        this.path = path;
        this.video = video;
    }

    @Override
    public boolean onException(Exception exception, Object model, Target target, boolean isFirstResource) {
        return handleLoadFailure(exception, (String) model, target, isFirstResource);
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
        return handleResourceReady((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
    }

    public boolean handleLoadFailure(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        Bitmap decodedBmp;
        // A path already marked as frameless is never decoded again.
        if (CaptureListFragment.noFramePaths.containsKey(path)) {
            decodedBmp = BitmapFactory.decodeResource(adapter.context.getResources(), R.drawable.empty_photo);
        } else if (adapter.owner.bitmapCache.get(path) == null) {
            // The first attempt asks for frame time -1; the second asks for time 0 only when the
            // first returns nothing.
            decodedBmp = ThumbnailUtil.createVideoThumbnail(adapter.owner.getActivity(), video.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND, -1, (int) adapter.owner.thumbnailSize);
            if (decodedBmp == null) {
                decodedBmp = ThumbnailUtil.createVideoThumbnail(adapter.owner.getActivity(), video.getPath(), MediaStore.Video.Thumbnails.MICRO_KIND, 0, (int) adapter.owner.thumbnailSize);
            }
            if (decodedBmp != null) {
                adapter.owner.bitmapCache.put(path, decodedBmp);
            } else {
                // Recording the failure keeps later binds of this row and later failures from
                // decoding the path again.
                CaptureListFragment.noFramePaths.put(path, true);
            }
        } else {
            decodedBmp = adapter.owner.bitmapCache.get(path);
        }
        // decodedBmp is not set on the target here; only the caches and the posted event carry the
        // outcome.
        AppUtils.postMessageEvent("reload_image_request");
        return false;
    }

    public boolean handleResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,
                                boolean isFirstResource) {
        return false;
    }
}

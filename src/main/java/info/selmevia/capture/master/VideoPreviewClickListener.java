/*
 * Opens a preview of the capture stored in the clicked view's tag; a tag of another type, or any
 * exception from openPreview, is printed and swallowed.
 */
package info.selmevia.capture.master;

import android.view.View;

class VideoPreviewClickListener implements android.view.View.OnClickListener {
    final VideoListAdapter adapter;

    VideoPreviewClickListener(VideoListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        try {
            CaptureItem item = (CaptureItem) view.getTag();
            adapter.owner.openPreview(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

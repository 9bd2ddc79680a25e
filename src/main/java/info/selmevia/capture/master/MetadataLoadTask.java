/*
 * Loads a capture's duration and title off the main thread, then shows the duration in its list
 * row. The background step reuses the MediaMetadataRetriever cached for the path in
 * CaptureListFragment.retrieverCache, and creates and caches one on first use. The result step
 * runs on the UI thread. Both steps compare the holder's current position with the position the
 * task was created for, so a row that was recycled for another item in the meantime is not
 * touched.
 */
package info.selmevia.capture.master;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.view.View;

class MetadataLoadTask extends AsyncTask {
    final VideoListAdapter adapter;
    private final int position;
    private final CaptureItem video;
    /**
     * Stays 0 when the row was recycled or reading the metadata failed, which makes applyDuration
     * skip the UI update.
     */
    private long durationMs = 0;
    private String title = "";
    private Bitmap thumbnail = null;
    /**
     * Assigned from the first execute argument in the background step and read again on the UI
     * thread.
     */
    private VideoViewHolder holder;

    MetadataLoadTask(VideoListAdapter adapter, int position, CaptureItem video) {
        this.adapter = adapter;
        this.position = position;
        this.video = video;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return loadMetadataInBackground((VideoViewHolder[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyDuration((Bitmap) result);
    }

    protected Bitmap loadMetadataInBackground(VideoViewHolder... holders) {
        try {
            holder = holders[0];
            if (holder.position == position) {
                String path = video.getPath();
                // Only the first load of a path pays for setDataSource; later rows for the same
                // path reuse the cached retriever.
                if (CaptureListFragment.retrieverCache.get(path) == null) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(video.getPath());

                    String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    // A missing duration key makes parseLong throw before the put below, so that
                    // retriever is not cached and durationMs stays 0.
                    durationMs = Long.parseLong(duration);
                    title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                    CaptureListFragment.retrieverCache.put(path, retriever);
                } else {
                    MediaMetadataRetriever cachedRetriever = CaptureListFragment.retrieverCache.get(path);
                    String duration = cachedRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    durationMs = Long.parseLong(duration);
                    title = cachedRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            thumbnail = null;
        }
        // thumbnail is never assigned a bitmap, so the result is always null; the fields set above
        // are what carry data to applyDuration.
        return thumbnail;
    }

    protected void applyDuration(Bitmap result) {
        super.onPostExecute(result);
        if (holder.position == position) {
            if (durationMs != 0) {
                // Milliseconds are truncated to whole seconds: 65999 ms becomes 65.999 and then 65
                // s.
                long durationSeconds = (long) (durationMs / 1000.0f);
                holder.durationView.setText(AppUtils.formatDuration(durationSeconds));
                holder.durationView.setVisibility(View.VISIBLE);
                holder.menuButton.setVisibility(View.VISIBLE);
            }
        }
    }
}

/*
 * Binds CaptureItem rows for the capture grid and reuses row views through a VideoViewHolder kept
 * in each view's tag. For each row it sets title and date, sizes the thumbnail and picks its
 * source: a placeholder for frameless paths, the fragment's bitmap cache, or a Glide load whose
 * failures ThumbnailLoadListener handles. A MetadataLoadTask then fills in the duration, and the
 * holder's position lets that task detect a recycled row.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;

import java.io.File;

class VideoListAdapter extends ArrayAdapter<CaptureItem> {
    final CaptureListFragment owner;
    Context context;
    int layoutRes;

    public VideoListAdapter(CaptureListFragment owner, Context context, int layoutResourceId) {
        // The superclass receives owner.items, and getView and getCount also read owner.items
        // directly, so that list is the data source for every part of the adapter.
        super(context, layoutResourceId, owner.items);
        this.owner = owner;
        this.context = context;
        this.layoutRes = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), layoutRes, null);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        CaptureItem item = owner.items.get(position);
        holder.titleView.setText(item.title);
        // MetadataLoadTask compares against this value to tell whether the row still shows its
        // item.
        holder.position = position;
        // lastModified must be epoch milliseconds as decimal text; anything else throws
        // NumberFormatException.
        long millis = Long.parseLong(item.lastModified);
        String dateText = DateUtils.formatDateTime(context, millis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        holder.dateView.setText(dateText);
        // Resetting to the placeholder clears the previous item's image from a recycled view.
        holder.thumbView.setImageResource(R.drawable.empty_photo);
        holder.menuButton.setTag(item);
        holder.menuButton.setOnClickListener(new VideoPreviewClickListener(this));

        // Example: thumbnailSize 100 on a 1080x1920 screen gives height 100 and width
        // (int)(0.5625*100) = 56.
        if (owner.loaded) {
            int targetHeight = (int) owner.thumbnailSize;
            int targetWidth = (int) ((float) owner.screenWidth / owner.screenHeight * owner.thumbnailSize);
            holder.thumbView.getLayoutParams().height = targetHeight;
            holder.thumbView.getLayoutParams().width = targetWidth;
        }

        File file = new File(item.getPath());
        if (file.exists()) {
            // For an existing file this sizing replaces the one above: width is the screen width
            // in dp divided by the column count, converted to pixels, and height is width times
            // owner.ratio; 360 dp over 3 columns gives 120 dp before conversion.
            float columns = owner.gridView.getNumColumns();
            int widthDp = AppUtils.getScreenWidthDp(context);
            int thumbWidth = (int) (widthDp / columns);
            thumbWidth = AppUtils.scaleToPixels(context, thumbWidth);
            int thumbHeight = (int) (thumbWidth * owner.ratio);
            holder.thumbView.getLayoutParams().width = thumbWidth;
            holder.thumbView.getLayoutParams().height = thumbHeight;

            // The menu button and the duration stay hidden until MetadataLoadTask finds a nonzero
            // duration.
            holder.menuButton.setVisibility(View.GONE);
            holder.durationView.setVisibility(View.GONE);

            String path = item.getPath();
            if (CaptureListFragment.noFramePaths.containsKey(path)) {
                holder.thumbView.setImageResource(R.drawable.empty_photo);
            } else if (owner.bitmapCache.get(path) != null) {
                Bitmap bitmap = owner.bitmapCache.get(path);
                holder.thumbView.setImageBitmap(bitmap);
            } else {
                Glide.with(context)
                        .load(file.getAbsolutePath())
                        .override(holder.thumbView.getLayoutParams().width, holder.thumbView.getLayoutParams().height)
                        .placeholder(R.drawable.empty_photo)
                        .error(R.drawable.empty_photo)
                        .crossFade()
                        .listener(new ThumbnailLoadListener(this, path, item))
                        .into(holder.thumbView);
            }

            // SERIAL_EXECUTOR runs these tasks one at a time, so the metadata loads of different
            // rows queue behind each other.
            new MetadataLoadTask(this, position, item).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, new VideoViewHolder[]{holder});
        } else {
            // A missing file shows the no-file text in the duration slot and starts neither a
            // thumbnail load nor a metadata load.
            holder.durationView.setText(context.getString(R.string.no_file));
            holder.durationView.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return owner.items == null ? 0 : owner.items.size();
    }
}

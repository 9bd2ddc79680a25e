/*
 * Binds the fragment's screenshot list to grid cells, sizing each thumbnail from the grid's column
 * count and the screen's aspect ratio and loading it with Glide. The adapter reads
 * fragment.screenshots directly rather than a copy, so reloadFiles refills that same list in place
 * and then calls notifyDataSetChanged.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;

class ScreenshotAdapter extends ArrayAdapter<MediaEntry> {
    final ScreenshotListFragment fragment;

    Context context;
    int layoutResId;

    public ScreenshotAdapter(ScreenshotListFragment fragment, Context context, int layoutResourceId) {
        super(context, layoutResourceId, fragment.screenshots);
        this.fragment = fragment;
        this.context = context;
        layoutResId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ScreenshotViewHolder holder = null;

        // Rows are recycled: a row is inflated and its holder stored as the tag only the first
        // time, and later binds reuse that holder.
        if (row == null) {
            row = View.inflate(getContext(), layoutResId, null);
            holder = new ScreenshotViewHolder(row);
            row.setTag(holder);

        } else {
            holder = (ScreenshotViewHolder) row.getTag();
        }

        MediaEntry entry = fragment.screenshots.get(position);
        holder.nameView.setText(entry.name);
        holder.position = position;

        File f = new File(entry.path);
        if (f.exists() && f.canRead()) {
            // Cell width in dp is the screen width divided by the column count, converted to
            // pixels. The height is that width times aspectRatio. For example, 360 dp and 3
            // columns give 120 dp; if that is 240 px, an aspectRatio of 1.78 gives a height of 427
            // px.
            float numColumns = fragment.gridView.getNumColumns();
            float screenWidthDp = AppUtils.getScreenWidthDp(context);
            float targetWidth = screenWidthDp / numColumns;

            int widthInPixels = AppUtils.scaleToPixels(context, (int) targetWidth);
            holder.thumbnailView.getLayoutParams().width = widthInPixels;
            holder.thumbnailView.getLayoutParams().height = (int) (widthInPixels * fragment.aspectRatio);

            if (entry.path.equals("")) {
                entry.path = "dummy";
            }

            // Both the disk and memory caches are skipped, so each bind decodes the file again.
            // The request is downscaled to the cell size, and the sample drawable covers both
            // loading and errors.
            Glide.with(context)
                    .load(entry.path)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .override(holder.thumbnailView.getLayoutParams().width, holder.thumbnailView.getLayoutParams().height)
                    .placeholder(R.drawable.sample_v)
                    .error(R.drawable.sample_v)
                    .crossFade()
                    .into(holder.thumbnailView);
        } else {
            // A reused cell drops the thumbnail of the entry it showed before.
            Glide.clear(holder.thumbnailView);
            holder.thumbnailView.setImageResource(R.drawable.sample_v);
        }

        return row;
    }

    @Override
    public int getCount() {
        // Counts from the fragment's list and returns 0 when that list is null.
        return fragment.screenshots == null ? 0 : fragment.screenshots.size();
    }
}

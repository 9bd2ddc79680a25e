/*
 * Caches a grid cell's name label and thumbnail views, so ScreenshotAdapter can rebind recycled
 * rows without repeated lookups; position is rewritten on each bind.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class ScreenshotViewHolder {
    public TextView nameView;
    public ImageView thumbnailView;
    public int position = 0;

    public ScreenshotViewHolder(View v) {
        nameView = (TextView) v.findViewById(R.id.fileNameText);
        thumbnailView = (ImageView) v.findViewById(R.id.thumbnailView);

    }

}

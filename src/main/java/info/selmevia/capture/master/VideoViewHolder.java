/*
 * Holds the views of one capture row, looked up once when the row is inflated, plus the position
 * the row currently shows. The adapter rewrites position on each bind, and MetadataLoadTask
 * compares it to detect a reused row; menuButton is found under the videoCountTextView id.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class VideoViewHolder {
    public TextView titleView;
    public TextView dateView;
    public ImageView thumbView;
    public ImageView menuButton;
    public TextView durationView;
    public int position;
    public TextView infoView;

    public VideoViewHolder(View view) {
        titleView = (TextView) view.findViewById(R.id.recordingNameTextView);
        durationView = (TextView) view.findViewById(R.id.durationTextView);
        infoView = (TextView) view.findViewById(R.id.infoTextView);
        dateView = (TextView) view.findViewById(R.id.dateTextView);
        thumbView = (ImageView) view.findViewById(R.id.videoThumbImageView);
        menuButton = (ImageView) view.findViewById(R.id.videoCountTextView);
    }
}

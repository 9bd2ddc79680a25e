/*
 * Video view that, once a video size is known, measures itself to that size scaled by a single
 * factor so the picture keeps its aspect ratio and fits the current bounds; otherwise it measures
 * like a plain VideoView.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class AspectRatioVideoView extends VideoView {

	private int videoWidth = 0;
	private int videoHeight = 0;

	public AspectRatioVideoView(Context context) {
		this(context, null);
	}

	public AspectRatioVideoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AspectRatioVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		if (videoWidth > 0 && videoHeight > 0) {

			float heightRatio = (float) videoHeight / (float) getHeight();
			float widthRatio = (float) videoWidth / (float) getWidth();

			// The larger ratio is used so both sides fit: a 1920x1080 video in a 960x960 view
			// gives ratios 1.125 and 2.0, so both sides are divided by 2.0, giving 960x540.
			if (heightRatio > widthRatio) {
				height = (int) Math.ceil((float) videoHeight / heightRatio);
				width = (int) Math.ceil((float) videoWidth / heightRatio);
			} else {
				height = (int) Math.ceil((float) videoHeight / widthRatio);
				width = (int) Math.ceil((float) videoWidth / widthRatio);
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		}
	}

}

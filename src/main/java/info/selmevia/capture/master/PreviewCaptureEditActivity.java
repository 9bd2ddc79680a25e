/*
 * Plays one video named by the filename extra and lets the user pick a trim range on a
 * RangeSeekBar whose bounds come from the first track header's duration. The result defaults to
 * RESULT_CANCELED. The range listeners and TrimSaveListener receive this activity, whose filePath,
 * rangeSeekBar and durationMs fields are package-visible. As in the plain preview, finish starts
 * the main activity first, and the floating panel is hidden while this screen is in front.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.yahoo.mobile.client.android.util.RangeSeekBar;

import java.io.IOException;
import java.util.List;

public class PreviewCaptureEditActivity extends AppCompatActivity {
	Context context = this;
	String filePath;
	AspectRatioVideoView videoView;
	private LinearLayout videoContainer;
	private LinearLayout editContainer;
	private ImageView confirmButton;
	private LinearLayout rangeContainer;
	RangeSeekBar<Long> rangeSeekBar;
	/**
	 * Set from the track header's getDuration. It stays 0 when no header is found or reading
	 * fails, which gives a range of 0 to 0.
	 */
	long durationMs = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Here the window feature is requested before super.onCreate, and in any case before
		// setContentView.
		BGService.startServiceSilently(this);
		AppSettings.getInstance(this).loadSettings();
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_previewcaptureedit);
		BGService.cancelScreenshotNotification(this);
		// Set first, so any exit before an explicit result reports RESULT_CANCELED to the caller.
		setResult(RESULT_CANCELED);
		loadVideo();
		setupActionBar();
	}
	
	private void loadVideo() {
		if (this.getIntent() != null) {
			this.filePath = this.getIntent().getStringExtra("filename");
			if (this.filePath != null && !this.filePath.equals("")) {
				// A name that is missing, empty or not an existing file ends the activity through
				// showFileUnavailable.
				if (!AppUtils.isExistingFile(this.filePath)) {
					this.showFileUnavailable();
					return;
				}
				
				editContainer = (LinearLayout)findViewById(R.id.edit_container);
				confirmButton = (ImageView)findViewById(R.id.button_confirm);
				videoContainer = (LinearLayout)findViewById(R.id.video_container);
				videoView = (AspectRatioVideoView) findViewById(R.id.videoView);
				
				int screenW = AppUtils.getScreenWidthDp(context);         
				int screenH = AppUtils.getScreenHeightDp(context);
				// Height cap in pixels. The 0.8 scaling and the height-only cap below work as in
				// the plain preview. Example: a 1920x1080 track becomes 1536x864 unless max_height
				// is smaller.
				int max_height = AppUtils.scaleToPixels(context, screenH) - (int)context.getResources().getDimension(R.dimen.action_bar_height);
				
				float scaleAspect = 0.5f;
				int initWidth = (int)(screenW * scaleAspect);
				int initHeight = (int)(screenH * scaleAspect);
				
				durationMs = 0;
				try (IsoFile isoFile = new IsoFile(filePath)) {
					MovieBox movieBox = isoFile.getBoxes(MovieBox.class).get(0);
					Log.d(MainActivity.logTag, "Size:" + movieBox.getSize());
					Log.d(MainActivity.logTag, "Offset:" + movieBox.getOffset());
					
					List<TrackHeaderBox> boxes = isoFile.getBoxes(TrackHeaderBox.class, true);
					Log.d(MainActivity.logTag, "headerBox:" + boxes.toString());
					if (boxes.size() > 0) {
						TrackHeaderBox track = boxes.get(0);
						int height = (int)track.getHeight();
						int width = (int)track.getWidth();
						
						height *= 0.8f;
						width *= 0.8f;
						if (height > max_height) height = max_height;
						initHeight = height;
						initWidth = width;
						durationMs = track.getDuration();
					}  
	
				} catch (IOException | IndexOutOfBoundsException ex) {
					// Only IOException and IndexOutOfBoundsException, such as from get(0) with no
					// movie box, are caught here. In those cases the fallback half-screen size and
					// zero duration are kept and editing continues. Other exceptions propagate out
					// of onCreate.
					ex.printStackTrace();
				}
				
				videoView.getLayoutParams().height = initHeight; 
				videoView.getLayoutParams().width = initWidth;
				videoView.setVideoURI(Uri.parse(filePath));
				videoView.setMediaController(new MediaController(this));
				videoView.requestFocus();
				videoView.setOnClickListener(new PlayPauseListener(this)); 
				
				// Autoplay is skipped while the screen is off.
				if (AppUtils.isScreenOn(context)) {
					videoView.start();
				}
				
				rangeContainer = (LinearLayout)findViewById(R.id.range_container);
				rangeSeekBar = new RangeSeekBar<Long>(this);
				// The bounds run from 0 to durationMs, in whatever units getDuration returns.
				rangeSeekBar.setRangeValues(0L, durationMs);
				rangeSeekBar.setOnMinChangeListener(new TrimMinChangeListener(this));
				rangeSeekBar.setOnMaxChangeListener(new TrimMaxChangeListener(this));
				
				rangeContainer.addView(rangeSeekBar);

				// The confirm button hands saving over to TrimSaveListener.
				confirmButton.setOnClickListener(new TrimSaveListener(this));
			} else {
				this.showFileUnavailable();
			}
		} else {
			this.showFileUnavailable();
		}
	}
	
	/**
	 * Logs and finishes, which through the override below also starts the main activity.
	 */
	private void showFileUnavailable() {
		Log.d(MainActivity.logTag, ">>>>>> File not available for edit!");
		this.finish();
	}
	
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		actionBar.setStackedBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setTitle("");
	}
	
	@Override
	public void finish() {
		AppUtils.startMainActivity(context);
		super.finish();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				this.finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
    	BGService.hideFloatingPanel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	BGService.restoreFloatingPanel();
	}
}

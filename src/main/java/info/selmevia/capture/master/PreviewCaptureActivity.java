/*
 * Plays one video file named by the filename extra and sizes it from the first track header that
 * the IsoFile parser finds. loadVideo finishes the activity when the extra is missing or the file
 * cannot be parsed. The overridden finish starts the main activity first, so leaving through
 * finish returns there. The floating panel is hidden while this screen is in front and restored in
 * onPause.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.Toast;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.TrackHeaderBox;

import java.io.IOException;
import java.util.List;

public class PreviewCaptureActivity extends AppCompatActivity {
	private Context context = this;
	private String filePath = "";
	AspectRatioVideoView videoView;
	private LinearLayout videoContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BGService.startServiceSilently(this);
		AppSettings.getInstance(this).loadSettings();
        // Requests the action bar overlay before setContentView, which any window feature request
        // must precede.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		
		setContentView(R.layout.activity_previewcapture);
		BGService.cancelScreenshotNotification(this);
		loadVideo();
		setupActionBar();
	}
	
	private void loadVideo() {
		Intent intent = this.getIntent();
		// A null intent, or a null or empty filename, ends the activity without playing anything.
		if (intent == null) {
			finish();
			return;
		}
		
		filePath = intent.getStringExtra("filename");
		if (filePath != null && !filePath.equals("")) {
			videoContainer = (LinearLayout)findViewById(R.id.video_container);
			videoView = (AspectRatioVideoView) findViewById(R.id.videoView);
			
			int screenW = AppUtils.getScreenWidthDp(context);
			int screenH = AppUtils.getScreenHeightDp(context);
			// Height cap in pixels: the screen height converted by scaleToPixels, minus the action
			// bar dimension.
			int max_height = AppUtils.scaleToPixels(context, screenH) - (int)context.getResources().getDimension(R.dimen.action_bar_height);
			
			float scaleAspect = 0.5f;
			// Fallback size used when no track header is found or reading fails with IOException:
			// half of the values the screen-size helpers return.
			int initWidth = (int)(screenW * scaleAspect);
			int initHeight = (int)(screenH * scaleAspect);
			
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
					
					// Compound assignment scales by 0.8 and truncates to int, and the cap applies
					// to height alone. Example: a 1280x720 track gives 1024x576, and a max_height
					// of 500 makes it 1024x500.
					height *= 0.8f;
					width *= 0.8f;
					if (height > max_height) height = max_height;
					initHeight = height;
					initWidth = width;
					
					track.getDuration();
				}  

			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (Exception ex) {
				// Any other failure, such as get(0) on a file with no movie box, is treated as an
				// unsupported file: a toast is shown and the activity finishes.
				ex.printStackTrace();
				Toast.makeText(context, context.getString(R.string.unsupported_file), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			
			// The layout params are changed in place before playback starts.
			videoView.getLayoutParams().height = initHeight; 
			videoView.getLayoutParams().width = initWidth;
			videoView.setVideoURI(Uri.parse(filePath));
			videoView.setMediaController(new MediaController(this));
			videoView.requestFocus();  
			// Taps on the video go to PlayPauseClickListener, and playback starts immediately.
			videoView.setOnClickListener(new PlayPauseClickListener(this));
			videoView.start();
		} else {
			finish();
			return;
		}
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
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
	
	@Override
	public void finish() {
		// Starts the main activity before finishing, on every finish call, including the Up button
		// and failed loads.
		AppUtils.startMainActivity(context);
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// hideFloatingPanel here and restoreFloatingPanel in onPause keep the panel hidden only
		// while this screen is in front.
		BGService.hideFloatingPanel();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		BGService.restoreFloatingPanel();
	}
}

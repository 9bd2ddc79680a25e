/*
 * Draggable text view shown in its own window through a WindowManager. While the finger moves it
 * repositions that window, and on release it saves the position under separate portrait and
 * landscape settings. The WindowManager and layout params are the ones passed in by the creator,
 * and setPosition edits that same params object.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class TimerTextView extends TextView implements View.OnTouchListener{
	private int startX = 0;
	private int startY = 0;
	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	
	public TimerTextView(Context context, WindowManager windowManager, WindowManager.LayoutParams layoutParams) {
		super(context);
		this.context = context;
		this.windowManager = windowManager;
		this.layoutParams = layoutParams;
		setupTouchListener();
	}
	
	private void setupTouchListener() {
		this.setOnTouchListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (layoutParams != null) {
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				// Centres the view under the finger. Example: rawX 500 with a width of 200 gives x
				// 400.
				layoutParams.x = (int)event.getRawX()-layoutParams.width/2;
				layoutParams.y = (int)event.getRawY()-layoutParams.height/2;
				windowManager.updateViewLayout(this, layoutParams);
			} else if(event.getAction() == MotionEvent.ACTION_DOWN) {
				startX = layoutParams.x;
				startY = layoutParams.y;
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				if (AppUtils.isPortrait(context)) {
					AppSettings.getInstance(context).setLastSavedText1PortX(layoutParams.x);
					AppSettings.getInstance(context).setLastSavedText1PortY(layoutParams.y);
				} else {
					AppSettings.getInstance(context).setLastSavedText1LandX(layoutParams.x);
					AppSettings.getInstance(context).setLastSavedText1LandY(layoutParams.y);
				}
			}
		}
		// Returns false, so this listener leaves the event unconsumed.
		return false;
	}
	
	/**
	 * Only changes the shared params; no updateViewLayout call is made here.
	 */
	public void setPosition(int x, int y) {
		layoutParams.x = x;
		layoutParams.y = y;
	}
	
}

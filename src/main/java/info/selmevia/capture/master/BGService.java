/*
 * Runs a long-lived background service that owns screen capture: it keeps two overlay windows (a
 * floating panel and a timer text) and a status notification, and drives a MediaProjection into
 * either a MediaRecorder surface for video or an ImageReader surface for screenshots. Nearly all
 * state sits in static fields, so static entry points such as startRecording, stopRecording and
 * takeScreenshot work through appContext and the instance registered with Appi in onCreate rather
 * than through a bound connection. A recording runs promoteService, prepareRecorder,
 * acquireProjection, createCaptureDisplay, startRecordingIfReady; stopping runs stopRecording then
 * finishRecording, which restores the panel and status notification. Sizes, bitrate, encoders and
 * overlay positions come from AppSettings, loaded in onCreate.
 */
package info.selmevia.capture.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.OutputFormat;
import android.media.MediaRecorder.VideoEncoder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;

/**
 * Started (not bound) service whose static members are shared by activities, receivers and intent
 * services that call into it without holding an instance.
 */
public class BGService extends Service {
	
	public static CameraPreviewView cameraPreview = null;
	public static FloatingMenuView floatingPanel = null;
	public static TimerTextView timerView = null;
	/**
	 * Shared by both overlays and updateScreenSize; onDestroy removes the overlays through this
	 * same manager, so it must stay the one they were added with.
	 */
	public static WindowManager windowManager = null;

 	public static LayoutParams floatingPanelParams = null;
	public static LayoutParams timerParams = null;

    /**
     * Created lazily by initProjectionManager; acquireProjection dereferences it, so that method
     * must have run first.
     */
    public static MediaProjectionManager projectionManager = null;
    
	/**
	 * Fetched lazily by whichever notification method runs first and then reused by all of them.
	 */
	private static NotificationManager notificationManager = null;
	/**
	 * Last built recording notification; startForegroundMode needs it non-null and
	 * showRecordingNotification reads its icon to alternate the next one.
	 */
	private static Notification foregroundNotification = null;
	private static NotificationCompat.Builder notificationBuilder = null;

	/**
	 * One projection serves both video and screenshots; acquireProjection reuses it while
	 * non-null, and stopProjection or finishRecording clear it so the next capture asks for a new
	 * one.
	 */
	private static MediaProjection mediaProjection = null;
	private static MediaProjection.Callback mProjectionCallback = null;
	private static MediaRecorder mediaRecorder = null;
	/**
	 * Non-null exactly while a recording display exists; isRecording is defined by this field.
	 */
	private static VirtualDisplay mediaProjectionDisplay = null;
	/**
	 * Non-null while a screenshot display exists; isImageCapturing is defined by this field and
	 * releaseImageDisplay clears it.
	 */
	private static VirtualDisplay mediaImageCaptureDisplay = null;
	private static ImageReader mImageReader = null;	

	/**
	 * Filled by updateScreenSize in real pixels, with AppSettings values as fallback when the
	 * window manager reports zero.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;

    /**
     * The size fields below start at these defaults and are overwritten by computeSizes when the
     * overlays are set up.
     */
    public static int defaultPanelX = 96;
    public static int defaultPanelY = 168;
	public static int panelWidth = 100;
	public static int panelHeight = 100;
    public static int iconSize = 32;
    public static int iconInnerSize = 32;
    
    /**
     * Sample rate in Hz, applied only when the audio source setting is MIC.
     */
    private static int audioSamplingRate = 44100;	
    public static boolean mainActivityInFront = false;
    
    /**
     * Read by isRecordingBlocked; set outside this class by the call-state listener.
     */
    public static boolean callInProgress = false;
    public static boolean serviceRunning = false;
    
    /**
     * Countdown state: getRemainingCountdown returns countdownSeconds minus elapsedSeconds, and
     * resetCountdown clears both the flag and the elapsed count.
     */
    public static boolean countdownActive = false;
    public static int elapsedSeconds = 0;
    public static int countdownSeconds = 3;
    
    /**
     * Initial x/y for the floating panel's layout params per orientation; refreshFloatingPanel
     * then moves the panel to the saved AppSettings position.
     */
    public static int panelLandscapeX = 0;
    public static int panelLandscapeY = 0;
    public static int panelPortraitX = 0;
    public static int panelPortraitY = 0;

    public static boolean listsNeedReload = false;
    public static boolean captureEnabledFlag = false;
    public static Context appContext = null;
    /**
     * Handler on which the projection stop callback and the screenshot image listener are
     * delivered.
     */
    public static Handler callbackHandler = new MessageHandler();

    /**
     * Result of the capture-permission request; hasScreenshotPermission treats RESULT_CANCELED as
     * no permission, and acquireProjection pairs it with recordResultData.
     */
    public static int resultCode = 0;	
    public static Intent screenshotResultData = null;
    public static Intent recordResultData = null;
    /**
     * Empty until setOutputFile assigns the new video path; canSaveRecording and finishRecording
     * treat empty as nothing to save.
     */
    public static String outputPath = "";
    /**
     * Null whenever no timer runs; stopTimerThread clears it, and showRecordingNotification shows
     * an elapsed time only while it is set.
     */
    static Date recordingStartTime = null;
    private static Thread timerThread = null;
    private static Handler runOnUIHandler = new EmptyHandler();
 
    private ScreenReceiver screenReceiver;
	private IntentFilter screenOnFilter, screenOffFilter;
	private TelephonyManager telephonyManager;
	private CallStateListener phoneStateListener;
	
    /**
     * Decides in finishRecording whether a finished video opens the editor or only posts a
     * notification.
     */
    private static boolean openEditorAfterRecording = false;
    private static boolean floatingPanelEnabled = true;
    
    private boolean startedByUser = false;
    /**
     * Reused across calls, so each showStatusNotification overwrites the same builder's settings
     * before building.
     */
    private static android.support.v7.app.NotificationCompat.Builder compatNotificationBuilder = null;	
    private static Notification builtNotification = null;
    
    /**
     * Taken from the configuration in onConfigurationChanged, unlike getOrientation, which
     * compares pixel width and height.
     */
    public boolean isLandscape = false;
	
    /**
     * Returning null means the service cannot be bound; clients start it and then use its static
     * methods.
     */
    @Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
    /**
     * START_STICKY asks the system to recreate the service after it is killed, in which case
     * onStartCommand receives a null intent, handled below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.d(MainActivity.TAG, "onStartCommand");
    	handleStartIntent(intent);
    	return START_STICKY; 
    }
    
	/**
	 * A null intent (a sticky restart) or a missing "startbyuser" extra counts as not started by
	 * the user, so no activity is launched.
	 */
	private void handleStartIntent(Intent intent) {

		try {
			// Each start clears any countdown left over from an earlier recording.
			resetCountdown();
			if (intent == null) {
				startedByUser = false;
			} else {
				startedByUser = intent.getBooleanExtra("startbyuser", false);
			}
			serviceRunning = true;

			if (startedByUser) {
				Intent i = new Intent();
				i.setClass(this, MainActivity.class);
				// NEW_TASK is needed to start an activity from a service context; CLEAR_TOP reuses
				// an existing MainActivity by dropping activities above it.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);				
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	    
	/**
	 * Order matters: appContext must be set before initOverlays, because the layout params and
	 * timer style read it, and settings must be loaded before the overlays read saved positions
	 * and text options.
	 */
	@Override
	public void onCreate() {

		super.onCreate();
		Log.d(MainActivity.TAG, "onCreate");

		AppUtils.appendLog("\n\n");
		AppUtils.appendLog("***** RESTARTED BY SYSTEM ******");
		Log.d(MainActivity.TAG, "***** RESTARTED BY SYSTEM ******");
		
		serviceRunning = true;
		appContext = this;
		// Registers this instance so static helpers such as promoteService, demoteService and
		// shutdownService can reach it.
		Appi.setBGService(this);		

		AppSettings.getInstance(appContext).loadSettings();
    
		initMisc();
		initOverlays();
		
		registerListeners();		
		initExtras();
        
		refreshLayout(appContext);

		showStatusNotification(appContext);
    }

	private void initMisc() {
	}

	private void initExtras() {
	}

	/**
	 * Both overlays are added before the screen size and panel sizes are computed, then
	 * initDisplayMode checks the capture directory.
	 */
	private void initOverlays() {
    	showFloatingPanel(appContext);
    	showTimerView(appContext);

    	updateScreenSize(appContext);
    	computeSizes();
        
		initDisplayMode();
	}	
    
	private void initDisplayMode() {
		
		AppUtils.captureDirReady(true);
	}

    /**
     * Derives the panel from the screen width in dp: a 360 dp width gives 360/0.8 = 450 for both
     * panel sides, an icon of 450/3 = 150 and an inner icon of (int)(150*0.75) = 112.
     */
    private void computeSizes() { 
        panelWidth = (int) (AppUtils.getScreenWidthDp(appContext)/0.8f);
        panelHeight = (int) (AppUtils.getScreenWidthDp(appContext)/0.8f);
        iconSize = (int) (panelWidth/3f);
        iconInnerSize = (int) (iconSize*0.75f);
    }

	/**
	 * Does nothing while floatingPanelEnabled is false; otherwise it builds params, adds the view
	 * as a system overlay and then applies visibility and saved position.
	 */
	public static void showFloatingPanel(Context context) {

		if(floatingPanelEnabled) {
			windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			floatingPanelParams = createFloatingPanelParams();
			floatingPanel = new FloatingMenuView(context, windowManager, floatingPanelParams);
			initPanelLayout();
			// Calling this again without removing the earlier panel would add a second overlay
			// window, so callers must pair it with onDestroy's removal.
			windowManager.addView(floatingPanel, floatingPanelParams);
			refreshFloatingPanel(context);
		}
	}

	/**
	 * Adds the timer text as its own overlay window, styled before it is added and then positioned
	 * and shown or hidden by updateTimerView.
	 */
	public static void showTimerView(Context context) {

		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		timerParams = createTimerParams();
		timerView = new TimerTextView(context, windowManager, timerParams);
		applyTimerStyle();
		windowManager.addView(timerView, timerParams);
		updateTimerView(context);
	}

	/**
	 * Shows the panel only when both the panel is enabled and the floating-button shortcut setting
	 * is on; a null context or panel makes this a no-op.
	 */
	public static void refreshFloatingPanel(Context context) {

		if(context == null || floatingPanel == null) {
			return;
		}

		if(floatingPanelEnabled && AppSettings.floatingButtonShortCut) {
			floatingPanel.invalidate();
			floatingPanel.setVisibility(View.VISIBLE);
		} else {
			floatingPanel.invalidate();
			floatingPanel.setVisibility(View.GONE);
		}

		// The saved position is picked per orientation, so portrait and landscape keep separate
		// panel locations.
		if(AppUtils.isPortrait(context)) {
			floatingPanel.moveTo(AppSettings.lastSavedPanelPortX, AppSettings.lastSavedPanelPortY);
		} else {
			floatingPanel.moveTo(AppSettings.lastSavedPanelLandX, AppSettings.lastSavedPanelLandY);
		}
	}

	/**
	 * Positions the timer from the saved per-orientation coordinates, then shows it restyled or
	 * hides it according to enableFloatingText1.
	 */
	public static void updateTimerView(Context context) {

		if(context == null || timerView == null) {
			return;
		}

		if(AppUtils.isPortrait(context)) {
			timerView.setPosition(AppSettings.lastSavedText1PortX, AppSettings.lastSavedText1PortY);
		} else {
			timerView.setPosition(AppSettings.lastSavedText1LandX, AppSettings.lastSavedText1LandY);
		}

		if(AppSettings.enableFloatingText1) {
			applyTimerStyle();
			timerView.invalidate();
			timerView.setVisibility(View.VISIBLE);
		} else {
			timerView.setVisibility(View.GONE);
			timerView.invalidate();
		}
	}

	private static void initPanelLayout() {
	}
	
	/**
	 * Copies text, shadow, color, size and font from AppSettings; when the floating text is
	 * disabled it only hides the view.
	 */
	private static void applyTimerStyle() {

		if(AppSettings.enableFloatingText1) {
            if(timerView != null) {
                timerView.setText(AppSettings.floatingText1);
                
                Log.d(MainActivity.TAG, "load shadow:" + AppSettings.floatingText1Shadow);
                if(AppSettings.floatingText1Shadow) {
                	// A radius of 0 removes the shadow, which is how the else branch turns it off.
                	timerView.setShadowLayer(2, 2, 2, Color.GRAY); // radius, dx, dy	                	
                } else {
                	timerView.setShadowLayer(0, 0, 0, Color.GRAY); // radius, dx, dy
                }
                
                // Color.parseColor throws IllegalArgumentException for an unparsable color string,
                // and nothing here catches it.
                timerView.setTextColor(Color.parseColor(AppSettings.floatingText1Color));
                timerView.setTextSize(AppSettings.floatingText1SizeSp);
                
                // A null typeface leaves the view's current font in place.
                Typeface font = AppUtils.resolveTypeface(appContext, AppSettings.floatingText1FontFamily);
                if(font != null) {
                	timerView.setTypeface(font);
                }
                timerView.setVisibility(View.VISIBLE);
            }			
		} else {
            if(timerView != null) {
				timerView.setVisibility(View.GONE);
            }
		}
	}
	
	/**
	 * Builds overlay params for the floating panel at the stored per-orientation coordinates; it
	 * reads appContext through getOrientation, so appContext must already be set.
	 */
	public static LayoutParams createFloatingPanelParams() {
		LayoutParams dp = new LayoutParams();
		// A system-alert window type lets the panel float above other apps rather than inside an
		// activity.
		dp.type = LayoutParams.TYPE_SYSTEM_ALERT;

		// Not focusable, so the overlay never takes key focus from the app underneath while still
		// receiving its own touches.
		dp.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
    	dp.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        dp.format = PixelFormat.TRANSPARENT;
        
        int deviceOrientation = getOrientation(appContext);
        if(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            dp.x = panelLandscapeX;
            dp.y = panelLandscapeY;
        } else {
            dp.x = panelPortraitX;
            dp.y = panelPortraitY;
        }
   
		// With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner.
		dp.gravity = Gravity.TOP | Gravity.LEFT;
		dp.width = LayoutParams.WRAP_CONTENT;
		dp.height = LayoutParams.WRAP_CONTENT;
		dp.alpha = 1f;
        return dp;
	}	

	/**
	 * Same overlay setup as the panel params, but the start position comes from the saved timer
	 * text coordinates.
	 */
	public static LayoutParams createTimerParams() {
		LayoutParams lp = new LayoutParams();
				
		lp.type = LayoutParams.TYPE_SYSTEM_ALERT;

		lp.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
    	lp.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        lp.format = PixelFormat.TRANSPARENT;

        int deviceOrientation = getOrientation(appContext);
        if(deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.x = AppSettings.lastSavedText1LandX;        	
            lp.y = AppSettings.lastSavedText1LandY;
        } else {
            lp.x = AppSettings.lastSavedText1PortX;
            lp.y = AppSettings.lastSavedText1PortY;
        }
       
		lp.gravity = Gravity.TOP | Gravity.LEFT;

		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		lp.alpha = 1f;			
	    return lp;
	}
	
    /**
     * Decides orientation from pixel dimensions: 1920x1080 gives landscape, 1080x1920 portrait,
     * and a square screen counts as portrait.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels >
            context.getResources().getDisplayMetrics().heightPixels ?
                Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;  
    }	
    
	/**
	 * Clears serviceRunning and the screen receiver before tearing down the listener and overlays.
	 */
	@Override
	public void onDestroy() { 
		super.onDestroy();	
		serviceRunning = false;
		unregisterScreenReceiver();
		// A new service adds its own call listener and overlays, so this one's are removed with it.
		if (telephonyManager != null) telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		// The views are removed through the static windowManager and then nulled, so later refresh
		// calls see null and return early.
		if (floatingPanel != null) windowManager.removeView(floatingPanel);
		if (timerView != null) windowManager.removeView(timerView);
		floatingPanel = null;
		timerView = null;
	}

	/**
	 * The call listener is registered only if the telephony service exists; the screen receiver is
	 * always registered.
	 */
	private void registerListeners() {
		
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   
        if (telephonyManager != null) {            
        	phoneStateListener = new CallStateListener(this);        
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }	        

        // One receiver is registered twice, once per filter, so it receives both screen-on and
        // screen-off broadcasts; a single unregister removes both.
        screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenReceiver = new ScreenReceiver();
		registerReceiver(screenReceiver, screenOnFilter);
		registerReceiver(screenReceiver, screenOffFilter);		
	}
	
    /**
     * Nulling the field afterwards makes a second call skip the unregister, and any exception from
     * it is caught and printed.
     */
    private void unregisterScreenReceiver() {
    	
        try {
        	if(screenReceiver != null) {
                unregisterReceiver(screenReceiver);
        	}
        	screenReceiver = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}	
    }
    
	private void refreshLayout(Context context) {
	}

	/**
	 * The layout refresh runs only once onCreate has set appContext.
	 */
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
		
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	
		if(appContext != null) {			
			refreshLayout(appContext);
		}
    }	

    /**
     * Puts the registered instance into the foreground; this has no effect until a recording
     * notification has been built.
     */
    public static void promoteService() {
		
		BGService service = Appi.getBGService();
		if(service != null) {
			service.startForegroundMode();			
		}
	}

	/**
	 * Leaves the foreground through the registered instance, if there is one.
	 */
	public static void demoteService() {		
		BGService service = Appi.getBGService();
		if(service != null) {
			service.stopForegroundMode();
		}
	}
	
	/**
	 * Id 12345 is shared with startForeground and showRecordingNotification, so this cancels the
	 * recording notification.
	 */
	public static void cancelRecordingNotification(Context context) {
		
		if(context == null) {
			return;
		}
		
		if(notificationManager == null) {
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		notificationManager.cancel(12345);
	}

	/**
	 * Id 12346 is shared by screenshot and video notifications, so this cancels whichever of them
	 * is showing.
	 */
	public static void cancelScreenshotNotification(Context context) {
		
		if(context == null) {
			return;
		}
		
		if(notificationManager == null) {
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		notificationManager.cancel(12346);			
	}
	
	/**
	 * Id 67890 is the status notification posted by showStatusNotification.
	 */
	public static void cancelStatusNotification(Context context) {
	
		if(context == null) {
			return;
		}
		
		if(notificationManager == null) {
			notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		
		notificationManager.cancel(67890);        
	}
	
	/**
	 * Builds the ongoing status notification with capture, video, exit and panel-toggle buttons;
	 * with the notification shortcut setting off it cancels the status notification instead.
	 */
	public static void showStatusNotification(Context context) {

		if(context == null) {
			return;
		}
		
		 if(notificationManager == null) {
            notificationManager 
            	= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

		 if(!AppSettings.notificationShortCut) {
			 cancelStatusNotification(context);
			 return;
		 }
		 	        
	     RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
	     RemoteViews remoteViewBig = new RemoteViews(context.getPackageName(), R.layout.notification_layout_big);

	     remoteView.setTextViewText(R.id.title, context.getString(R.string.app_name));
	     remoteViewBig.setTextViewText(R.id.title, context.getString(R.string.app_name));

       // The builder is created once and then reconfigured on each call.
       if(compatNotificationBuilder == null) {
        compatNotificationBuilder =
             new android.support.v7.app.NotificationCompat.Builder(context);
       }

       String contentText = context.getString(R.string.app_name);
       String contentInfo = context.getString(R.string.appid_ready);

       // Opens the app when the notification itself is tapped
       Intent notifyIntent = new Intent(context, StartActivity.class);
       // Each action uses its own request code, so with FLAG_UPDATE_CURRENT the pending intents
       // stay separate and a repeat call only refreshes the same ones.
       PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 1001, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
       
	   // Getting pending intents through getService means each button starts the named intent
	   // service directly, without going through the app's activities.
	   PendingIntent pictureIntent = PendingIntent.getService(context, 1002, 
							   new Intent(context, TakePickureIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
	   remoteView.setOnClickPendingIntent(R.id.btn_picture_capture, pictureIntent);			   
       remoteViewBig.setOnClickPendingIntent(R.id.btn_picture_capture, pictureIntent);

	   PendingIntent videoIntent = PendingIntent.getService(context, 1003, 
							   new Intent(context, CaptureVideoIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
	   remoteView.setOnClickPendingIntent(R.id.btn_video_capture, videoIntent);
       remoteViewBig.setOnClickPendingIntent(R.id.btn_video_capture, videoIntent);

	   PendingIntent exitIntent = PendingIntent.getService(context, 1012, 
							   new Intent(context, ExitIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
	   remoteView.setOnClickPendingIntent(R.id.btn_exit, exitIntent);
       remoteViewBig.setOnClickPendingIntent(R.id.btn_exit, exitIntent);		

	   PendingIntent panelIntent = PendingIntent.getService(context, 1013, 
							   new Intent(context, ToggleFloatingPanelIntentService.class), PendingIntent.FLAG_UPDATE_CURRENT);
	   remoteView.setOnClickPendingIntent(R.id.btn_control_panel, panelIntent);
       remoteViewBig.setOnClickPendingIntent(R.id.btn_control_panel, panelIntent);	
		
	   // The panel button's background reflects whether the floating-button shortcut is on: dark
	   // when on, transparent when off.
	   if(AppSettings.floatingButtonShortCut) {
		   remoteView.setInt(R.id.btn_control_panel, "setBackgroundResource", R.drawable.style_dark_button);
		   remoteViewBig.setInt(R.id.btn_control_panel, "setBackgroundResource", R.drawable.style_dark_button);
	   } else {
		   remoteView.setInt(R.id.btn_control_panel, "setBackgroundResource", R.drawable.style_transparent_button);
		   remoteViewBig.setInt(R.id.btn_control_panel, "setBackgroundResource", R.drawable.style_transparent_button);
	   }
		
       // Ongoing with minimum priority, so the notification stays posted without being pushed to
       // the user's attention.
       compatNotificationBuilder
               .setContentTitle(contentText)
               .setContentText(contentInfo)
               .setSmallIcon(R.drawable.notification_icon_small_2)
               .setOngoing(true)
               .setTicker(context.getString(R.string.app_name))
               .setContent(remoteView)
               .setPriority(NotificationCompat.PRIORITY_MIN)
               .setContentIntent(notifyPendingIntent);               
       
       builtNotification = compatNotificationBuilder.build();
       
       	notificationManager.notify(67890, builtNotification);
	}
	
	/**
	 * Posts a notification for a saved screenshot with view, edit and share actions; it returns
	 * early when the context is null or the file does not exist, and any exception is caught and
	 * printed.
	 */
	public static void showScreenshotNotification(Context context, String title, String contentInfo, String filePath) {
		
		try {
			
		Log.d(MainActivity.TAG, "newScreenshotNotification - path:" + filePath);		
        
        if(context == null || !AppUtils.isExistingFile(filePath)) {
        	return;
        }
        
        if(notificationManager == null) {
           notificationManager
           	= (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
       }
        
       // Opens the app when the notification itself is tapped
       Intent notifyIntent = new Intent(context, StartActivity.class);
       PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 1001, notifyIntent, 
					   					PendingIntent.FLAG_UPDATE_CURRENT);

	   // A new builder per call, unlike the shared recording builder, so no earlier action or
	   // setting carries over.
	   android.support.v7.app.NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(context);

	   //--- view	   
		Intent viewIntent = new Intent(context, GalleryFileActivity.class);	
		viewIntent.putExtra("filename", filePath); 
		// FLAG_UPDATE_CURRENT replaces the extras on an existing pending intent with the same
		// request code, so the action always carries the latest file path.
		PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 1004, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
		NotificationCompat.Action viewAction = new NotificationCompat.Action(R.drawable.my_icon_heart_2, context.getString(R.string.act_vi),
				            viewPendingIntent);

	   //--- edit	   
		Intent editIntent = new Intent(context, FingerPaintActivity.class);	
		editIntent.putExtra("path", filePath); 
		PendingIntent editPendingIntent = PendingIntent.getActivity(context, 1005, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
		NotificationCompat.Action editAction = new NotificationCompat.Action(R.drawable.my_icon_5, context.getString(R.string.adit),
				            editPendingIntent);

	   //--- delete (built but not added to the notification)
		Intent deleteIntent = new Intent(context, DeleteFileIntentService.class);	
		deleteIntent.putExtra("path", filePath); 
		PendingIntent deletePendingIntent = PendingIntent.getService(context, 1006, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
		NotificationCompat.Action deleteAction = new NotificationCompat.Action(R.drawable.my_icon_dust, context.getString(R.string.delt),
				            deletePendingIntent);	   

	   //--- share		
		Intent shareIntent = new Intent(context, ShareRequestReceiver.class);	
		  shareIntent.putExtra("path", filePath); 
		  
  		// Share goes out as a broadcast to ShareRequestReceiver rather than straight to an
  		// activity.
  		PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, 1007, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		  
		NotificationCompat.Action shareAction = new NotificationCompat.Action(R.drawable.my_icon_gift, context.getString(R.string.shar2),
				sharePendingIntent);
	   
		File imgFile = new File(filePath);
		if(imgFile.exists()){
			
			String fileName = imgFile.getName();
			// The large icon is a bitmap scaled for a 300 by 300 bound from the saved file.
			Bitmap thumbnail = AppUtils.loadScaledBitmap(300, 300, filePath);
		
	       notificationBuilder
	       		.setAutoCancel(true)
			   .setSmallIcon(R.drawable.my_icon_pic)
				.setLargeIcon(thumbnail)
			   .setContentTitle(title)
	    		.setContentText(fileName)
	    		.setPriority(NotificationCompat.PRIORITY_MAX)
				.addAction(viewAction) 
	           .addAction(editAction) 			
			   .addAction(shareAction)			
			   .setAutoCancel(true)		   
			   .setVibrate(new long[] {300, 300, 300})
			    .setContentIntent(notifyPendingIntent)
	           ;		   			
		    
	       Notification mainNotification = notificationBuilder.build();
	       // Assigning the flags replaces whatever the builder set, leaving only auto-cancel.
	       mainNotification.flags = Notification.FLAG_AUTO_CANCEL;
	       
	       // Posting under 12346 replaces any earlier screenshot or video notification.
	       notificationManager.notify(12346, mainNotification);  
		}
       
		}catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Video counterpart of showScreenshotNotification, with preview and trim actions and a frame
	 * thumbnail; it uses its own request codes 1008 to 1011, so its pending intents do not
	 * overwrite the screenshot ones.
	 */
	public static void showVideoNotification(Context context, String title, String filePath) {
		
		try {
			
			Log.d(MainActivity.TAG, "newVideoNotification - path:" + filePath);		
		    
		    if(context == null || !AppUtils.isExistingFile(filePath)) {
		    	return;
		    }
		    
		    if(notificationManager == null) {
		       notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		   }
		    
	       // Opens the app when the notification itself is tapped
	       Intent notifyIntent = new Intent(context, StartActivity.class);
	       PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 1001, notifyIntent, 
						   					PendingIntent.FLAG_UPDATE_CURRENT);

		   android.support.v7.app.NotificationCompat.Builder notificationBuilder = new android.support.v7.app.NotificationCompat.Builder(context);

		   //--- view	   
			Intent viewIntent = new Intent(context, PreviewCaptureActivity.class);	
			viewIntent.putExtra("filename", filePath); 
			PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 1008, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
			NotificationCompat.Action viewAction = new NotificationCompat.Action(R.drawable.my_icon_heart, context.getString(R.string.previ),
						   viewPendingIntent);

		   //--- edit
			Intent editIntent = new Intent(context, PreviewCaptureEditActivity.class);	
			editIntent.putExtra("filename", filePath); 
			PendingIntent editPendingIntent = PendingIntent.getActivity(context, 1009, editIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
			NotificationCompat.Action editAction = new NotificationCompat.Action(R.drawable.my_icon_5_2, context.getString(R.string.trim_video),
					            editPendingIntent);

		   //--- delete (built but not added to the notification)
			Intent deleteIntent = new Intent(context, DeleteFileIntentService.class);	
			deleteIntent.putExtra("path", filePath); 
			PendingIntent deletePendingIntent = PendingIntent.getService(context, 1010, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
			NotificationCompat.Action deleteAction = new NotificationCompat.Action(R.drawable.my_icon_dust_2, context.getString(R.string.delt),
					            deletePendingIntent);	   

		   //--- share		
			Intent shareIntent = new Intent(context, ShareRequestReceiver.class);	
			  shareIntent.putExtra("path", filePath); 

	  		PendingIntent sharePendingIntent = PendingIntent.getBroadcast(context, 1011, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			  
			NotificationCompat.Action shareAction = new NotificationCompat.Action(R.drawable.my_icon_gift, context.getString(R.string.shar2),
					sharePendingIntent);
		   
			File imgFile = new File(filePath);
			if(imgFile.exists()){
				
				String fileName = imgFile.getName();
				
				// The first attempt passes -1 as the frame time; if it returns null the next call
				// retries at time 0.
				Bitmap thumbnail = ThumbnailUtil.createVideoThumbnail(context, filePath, MediaStore.Video.Thumbnails.MICRO_KIND, -1, AppUtils.scaleToPixels(context, 72));
				
				// Retry at frame time 0 when no thumbnail came back
				if(thumbnail == null) {
					thumbnail = ThumbnailUtil.createVideoThumbnail(context, filePath, MediaStore.Video.Thumbnails.MICRO_KIND, 0, AppUtils.scaleToPixels(context, 72));
				}
			
		       notificationBuilder
		       		.setAutoCancel(true)
				   .setSmallIcon(R.drawable.my_icon_pic)
					.setLargeIcon(thumbnail)
				   .setContentTitle(title)
		    		.setContentText(fileName)
		    		.setPriority(NotificationCompat.PRIORITY_MAX)
					.addAction(viewAction) 
		           .addAction(editAction) 			
				   .addAction(shareAction)			
				   .setAutoCancel(true)		   
				   .setVibrate(new long[] {300, 300, 300})
				    .setContentIntent(notifyPendingIntent)
		           ;		   			
			    
		       Notification mainNotification = notificationBuilder.build();
		       mainNotification.flags = Notification.FLAG_AUTO_CANCEL;
		       
		       // Same id as screenshot notifications, so only the latest capture notification is
		       // shown.
		       notificationManager.notify(12346, mainNotification);  
			}
	       
		}catch (Exception e) {
			e.printStackTrace();
		}	

	}
	
	/**
	 * Rebuilds the recording notification each time it is called, showing either the countdown
	 * remaining or the elapsed recording time, and keeps the result as foregroundNotification.
	 */
	@SuppressLint("NewApi")
	public static void showRecordingNotification(Context context) {
   
		if(context == null) {
			return;
		}
		
		 if(notificationManager == null) {
             notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        }                

        RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.notification_record_layout);
        RemoteViews remoteViewBig = new RemoteViews(context.getPackageName(), R.layout.notification_record_layout_big);
        
        // This local shadows the static elapsedSeconds (the countdown count) and holds whole
        // seconds since recordingStartTime, e.g. 65,400 ms gives 65.
        long elapsedSeconds = 0;
        if(recordingStartTime != null) {
	    	long diff = new Date().getTime() - recordingStartTime.getTime();
	    	elapsedSeconds = diff / 1000;
        }       
        
     	remoteView.setTextViewText(R.id.title, context.getString(R.string.app_name));
    	remoteViewBig.setTextViewText(R.id.title, context.getString(R.string.app_name));
    	
    	// The countdown text wins only when the countdown is active, the setting requires it and
    	// countdownSeconds is positive; otherwise the elapsed time shows, or just the ready text
    	// at 0 seconds.
    	if(countdownActive && AppSettings.requireCountDown && countdownSeconds > 0) {
    		String countDownSecondsStr = getRemainingCountdown() + "";
    		remoteView.setTextViewText(R.id.content, context.getString(R.string.recoding) + " " + countDownSecondsStr);
    		remoteViewBig.setTextViewText(R.id.content, context.getString(R.string.recoding) + " " + countDownSecondsStr);  		
    	} else {
    	
	    	if(elapsedSeconds > 0) {
	    		
	    		remoteView.setTextViewText(R.id.content, context.getString(R.string.appid_ready) + " " + AppUtils.formatDuration(elapsedSeconds));
	    		remoteViewBig.setTextViewText(R.id.content, context.getString(R.string.appid_ready) + " " + AppUtils.formatDuration(elapsedSeconds));
	    	} else {
	    		
	    		remoteView.setTextViewText(R.id.content, context.getString(R.string.appid_ready));
	    		remoteViewBig.setTextViewText(R.id.content, context.getString(R.string.appid_ready));
	    	}
    	}
   
		// Opens the app when the notification itself is tapped
        Intent notifyIntent = new Intent(context, StartActivity.class);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(context, 1001, notifyIntent, 
							   					PendingIntent.FLAG_UPDATE_CURRENT);					

		// Alternate the small icon on each update while recording
		int smallIconID;
		// Trace: with elapsed 0 the icon is _2; the next call sees _2 and picks _3; the call after
		// sees _3 and picks _2 again, so the icon alternates while recording.
		if(foregroundNotification != null) {
			if(elapsedSeconds == 0) {
				smallIconID = R.drawable.my_ic_notification_black_2;
			} else if (foregroundNotification.icon == R.drawable.my_ic_notification_black_2) {
				smallIconID = R.drawable.my_ic_notification_black_3;
			} else {
				smallIconID = R.drawable.my_ic_notification_black_2;
			}				
		} else {
			smallIconID = R.drawable.my_ic_notification_black_2;
		}		

		String contentText = context.getString(R.string.app_name);
		String contentInfo = context.getString(R.string.appid_ready);
		
        // Shared builder, so a later call overwrites title, icon, content and intents before
        // building again.
        if(notificationBuilder == null) {
        	notificationBuilder
             = new android.support.v7.app.NotificationCompat.Builder(context);
        }
        
		java.util.Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 3000);
		
		notificationBuilder
            .setContentTitle(contentText)
            .setContentText(contentInfo)
            .setSmallIcon(smallIconID)
            .setOngoing(true)
			.setWhen(c.getTimeInMillis())
            .setTicker(context.getString(R.string.recording_screen))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setContent(remoteView)
            .setContentIntent(notifyPendingIntent)
            ;
		
		   // Request code 0 and no flags; the stop button sends a broadcast to ActionReceiver.
		   PendingIntent stopIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, ActionReceiver.class), 0);		
	       remoteView.setOnClickPendingIntent(R.id.btn_stop, stopIntent);
	       remoteViewBig.setOnClickPendingIntent(R.id.btn_stop, stopIntent);

       // Stored before posting, so startForegroundMode can reuse the same notification under the
       // same id.
       foregroundNotification = notificationBuilder.build();
       
   	   notificationManager.notify(12345, foregroundNotification);
	}
	
	/**
	 * Uses id 12345, the recording notification's id, so going foreground adopts the notification
	 * already posted rather than adding a second one.
	 */
	public void startForegroundMode() {
		
		if(foregroundNotification != null) {
			startForeground(12345, foregroundNotification);
			Log.d(MainActivity.TAG, "Try to switch priority");
		}
	}

	/**
	 * stopForeground(true) also removes the foreground notification.
	 */
	public void stopForegroundMode() {
		
		if(foregroundNotification != null) {
			stopForeground(true);
		}
	}	
	
    public static void resetState() {  	
    }
    
    /**
     * Shows the permission help dialog at most once (guarded by showedStopHelp) and then, whether
     * or not it showed, runs ServiceStartRunnable on the activity's UI thread.
     */
    public static void checkPermissions(Activity activity) {
    	
    	if(activity == null) {
    		return;
    	}
      	if(!AppSettings.showedStopHelp) {
    		showPermissionDialog(appContext);
    	}   
    	AppUtils.runOnUiThreadSafely(activity, new ServiceStartRunnable());
	}
    
    public static void showPermissionDialog(Context context) {
		
		if(context == null) {
			return;
		}
		
		try {
			String contentText = context.getString(R.string.permission_waiting_title);
			String contentInfo = context.getString(R.string.permission_waiting_msg);
			String contentGoodText = context.getString(R.string.iknew);
			
	        PermissionDialogListener goodListener = new PermissionDialogListener();
	
	        // The flag is saved before the dialog is shown, so even if showing it throws, it will
	        // not be offered again.
	        AppSettings.getInstance(appContext).setShowedStopHelp(true);
			AppUtils.showSingleButtonDialog(context, contentText, contentInfo, contentGoodText, goodListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }    

	/**
	 * Cancels only the recording notification, and only once appContext is set.
	 */
	public static void cancelNotification() {
	
		if(appContext != null) {
			BGService.cancelRecordingNotification(appContext);			
		}
	}
	
	/**
	 * Ends a running recording: hides the timer text, stops the timer thread and touch display,
	 * stops the projection and its display, leaves the foreground, then lets finishRecording stop
	 * and save the recorder.
	 */
	public static void stopRecording() {
	
		if(appContext == null) {
			return;
		}

		try {
			// Disabling the floating text first makes the following updateTimerView hide the timer
			// overlay.
			BGService.disableFloatingText(appContext);
			BGService.updateTimerView(appContext);
			
			BGService.stopTimerThread();
	    	setShowTouches(appContext, false);

	    	// Nothing past this point runs unless a recording display exists, so calling this when
	    	// not recording only turns off the timer and touches.
	    	if(mediaProjectionDisplay != null) {
				
	    		if(mediaProjection != null) {
	    			mediaProjection.stop();
	    		}
	    		
	    		if(mediaProjectionDisplay != null) {
	    			mediaProjectionDisplay.release();
	    		}
	    		// Nulling the display makes isRecording false from here on, before the recorder is
	    		// stopped.
	    		mediaProjectionDisplay = null;
	    		
				AppUtils.postMessageEvent("stop_recording");
				listsNeedReload = true;
				// Leaving the foreground removes the recording notification; the cancel after it
				// covers the case where no foreground notification was built.
				demoteService();
				BGService.cancelRecordingNotification(appContext);
	           
				finishRecording();
				resetCountdown();
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
    /**
     * Starts only if prepareRecorder produced a recorder; a failed prepare leaves it null and
     * nothing starts.
     */
    private static void startRecordingIfReady() {
    	
    	if(mediaRecorder != null) {
    		resetCountdown();
            startTimerThread();            
    		startMediaRecorder();                	    		 
    	}    
    }

    /**
     * start can throw IllegalStateException (e.g. if prepare did not complete); that case posts
     * "error_start_recording" instead of "start_recording".
     */
    private static void startMediaRecorder() {
    	
		try { 
			if(mediaRecorder != null){					
				mediaRecorder.start();
				AppUtils.postMessageEvent("start_recording");
				
				// Closes the main activity once recording starts, so it is not what gets captured.
				AppUtils.finishMainActivity(appContext);
			}		
			
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			
			Log.d(MainActivity.TAG, "ERROR: CANNOT START MEDIA RECORDER!");
			
			AppUtils.postMessageEvent("error_start_recording");					
		}
    }
    
    /**
     * Interrupts any previous timer thread before starting a fresh NotificationUpdateRunnable, and
     * resets the countdown for the new run.
     */
    private static void startTimerThread() {

    	try { 
    		stopTimerThread();
    		resetCountdown();
    		
			timerThread = new Thread(new NotificationUpdateRunnable());
			timerThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Interrupts the thread and clears recordingStartTime; the thread field itself keeps its last
     * value.
     */
    private static void stopTimerThread() {

    	if(timerThread != null) {
    		timerThread.interrupt();
    	}
    	  	
    	recordingStartTime = null;
    }
    
    /**
     * Creates a projection from resultCode and recordResultData only when none exists, and
     * registers ProjectionStopCallback on callbackHandler; an existing projection is reused
     * unchanged.
     */
    private static void acquireProjection() {
    	
    	 if(mediaProjection == null) {
			mediaProjection = BGService.projectionManager.
					getMediaProjection(resultCode, recordResultData);				

				mProjectionCallback = new ProjectionStopCallback();
				mediaProjection.registerCallback(mProjectionCallback, callbackHandler);					
    	}
    }

/**
 * secondCamIndex 0 turns the camera preview off, 1 and 2 turn it on, and any other value leaves it
 * as it is; an exception turns it off.
 */
public static void applySecondCamSetting(Context context) {

	try {
		if(context != null && cameraPreview != null) {
			
			if(AppSettings.secondCamIndex == 0) { 
				cameraPreview.setActive(false);
			} else if(AppSettings.secondCamIndex == 1) { 
				cameraPreview.setActive(true);
			} 				
			if(AppSettings.secondCamIndex == 2) {
				cameraPreview.setActive(true);
			}			
		}
	} catch (Exception e) {
		e.printStackTrace();
		if(cameraPreview != null) {
			cameraPreview.setActive(false);
		}
	}
}	
    
    /**
     * Mirrors the screen into the recorder's input surface; it returns without a display if
     * prepare failed and left mediaRecorder null.
     */
    private static void createCaptureDisplay(Context context) {

		if(context == null || mediaRecorder == null) {
			return;
		}
    	
    	updateScreenSize(context);
    	// The display is scaled by recordScreenSizePercent: a 1080x1920 screen at 50 gives
    	// 540x960, the same size setVideoParams gave the recorder.
    	mediaProjectionDisplay = mediaProjection.createVirtualDisplay("ScreenCapture", // name
												(int) (screenWidth*(AppSettings.recordScreenSizePercent/100f)), 
												(int) (screenHeight*(AppSettings.recordScreenSizePercent/100f)), 
												AppSettings.screenDensityNum,
												DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
												mediaRecorder.getSurface(),
												null, 
												null);
    }

    /**
     * Follows MediaRecorder's required order: sources, then output format, then encoders and
     * parameters, then output file, then prepare; moving a call earlier than this breaks the
     * recorder's state rules.
     */
    public static void prepareRecorder() {
    	
    	outputPath = "";
		mediaRecorder = new MediaRecorder();
		setAudioSources();
		setOutputFormat();
		setAudioConfig();
      	setVideoParams();		    		
   	
		setOutputFile();		
		// A failed prepare releases the recorder and posts an "error_start_recording" event, so
		// no display is made for it and nothing starts.
		try {
	        mediaRecorder.prepare();
		} catch (Exception e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
			AppUtils.postMessageEvent("error_start_recording");
		}
    }
    
    /**
     * Creates a fresh video path in the capture directory and points the recorder at it; the path
     * is kept in outputPath for saving and the finished notification.
     */
    private static void setOutputFile() {
    	
		outputPath = AppUtils.createVideoFilePath(AppUtils.getCaptureDirPath());		
		mediaRecorder.setOutputFile(outputPath);
	}
    
    /**
     * Only "MIC" adds an audio source; empty or "NONE" record video only. The video source is
     * always a surface fed by the virtual display.
     */
    private static void setAudioSources() {     	
    	
        if (AppSettings.audioSource.equals("MIC")) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
        
        } else if (AppSettings.audioSource.equals("")) {
            
        } else if (AppSettings.audioSource.equals("NONE")) {
            
        } 
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
	}    
   
    /**
     * Audio encoder, channels and rate are set only for "MIC", matching setAudioSources, because
     * audio settings need an audio source.
     */
    private static void setAudioConfig() {
    	
        if (AppSettings.audioSource.equals("MIC")) {
        	setAudioEncoder();
        	
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(audioSamplingRate);

        } else if (AppSettings.audioSource.equals("")) {
        } else if (AppSettings.audioSource.equals("NONE")) {
        }
    }
    
    /**
     * Frame rate, size and bitrate come from AppSettings; the size uses the same percent formula
     * as createCaptureDisplay so the recorder matches the display.
     */
    private static void setVideoParams() { 

    	mediaRecorder.setVideoFrameRate(AppSettings.framePerSecond);
    	// Capture rate equal to the frame rate keeps playback at normal speed.
    	mediaRecorder.setCaptureRate(AppSettings.framePerSecond);
		
    	mediaRecorder.setVideoSize((int) (screenWidth*(AppSettings.recordScreenSizePercent/100f)), 
    								(int) (screenHeight*(AppSettings.recordScreenSizePercent/100f)));
    	setBitRate();
   
    	setVideoEncoder();
    }
 
    /**
     * The setting is in kbps: "1200" sets 1,200,000 bps. A value outside the listed strings leaves
     * the recorder's default bitrate.
     */
    private static void setBitRate() {
    	
        if (AppSettings.videoBitrate.equals("400")) {
        	mediaRecorder.setVideoEncodingBitRate(400 * 1000);
        } else if (AppSettings.videoBitrate.equals("700")) {
        	mediaRecorder.setVideoEncodingBitRate(700 * 1000);
        } else if (AppSettings.videoBitrate.equals("1200")) {
        	mediaRecorder.setVideoEncodingBitRate(1200 * 1000);
        } else if (AppSettings.videoBitrate.equals("1500")) {
        	mediaRecorder.setVideoEncodingBitRate(1500 * 1000);
        } else if (AppSettings.videoBitrate.equals("2500")) {
        	mediaRecorder.setVideoEncodingBitRate(2500 * 1000);
        } else if (AppSettings.videoBitrate.equals("4000")) {
        	mediaRecorder.setVideoEncodingBitRate(4000 * 1000);
        } else if (AppSettings.videoBitrate.equals("5000")) {
        	mediaRecorder.setVideoEncodingBitRate(5000 * 1000);
        }		
    }
        
    /**
     * Only "3GPP" and "MP4" set a format, and the later encoder calls and prepare depend on a
     * format having been set.
     */
    private static void setOutputFormat() {
    	
    	if (AppSettings.outputFormat.equals("3GPP")) {
        	 mediaRecorder.setOutputFormat(OutputFormat.THREE_GPP);
        } else if (AppSettings.outputFormat.equals("MP4")) {
        	 mediaRecorder.setOutputFormat(OutputFormat.MPEG_4);
        }

		// Caps a recording at 1,800,000 ms, which is 30 minutes.
		mediaRecorder.setMaxDuration(1800000);
    }
    
    /**
     * Unknown encoder names fall back to H.264.
     */
    private static void setVideoEncoder() {
    	
    	if(mediaRecorder != null) {
	    	 
	    	 if (AppSettings.videoEncoder.equals("H263")) {
			     mediaRecorder.setVideoEncoder(VideoEncoder.H263);
			}else if (AppSettings.videoEncoder.equals("H264")) {
				 mediaRecorder.setVideoEncoder(VideoEncoder.H264);
			}else if (AppSettings.videoEncoder.equals("MPEG4_SP")) {
				 mediaRecorder.setVideoEncoder(VideoEncoder.MPEG_4_SP);
			} else {
				 mediaRecorder.setVideoEncoder(VideoEncoder.H264);
			}	    		
    	}
    }
    
    /**
     * A name matching none of the branches leaves the audio encoder unset.
     */
    private static void setAudioEncoder() {
    	
    	if(mediaRecorder != null) {
	    	 
	    	 if (AppSettings.audioEncoder.equals("AMR_NB")) {
			     mediaRecorder.setAudioEncoder(AudioEncoder.AMR_NB);
			}else if (AppSettings.audioEncoder.equals("AMR_WB")) {
				 mediaRecorder.setAudioEncoder(AudioEncoder.AMR_WB);
			}else if (AppSettings.audioEncoder.equals("AAC_LC")) {
				 mediaRecorder.setAudioEncoder(AudioEncoder.AAC);
			}else if (AppSettings.audioEncoder.equals("HE_AAC")) {
				 mediaRecorder.setAudioEncoder(AudioEncoder.HE_AAC);
			}else if (AppSettings.audioEncoder.equals("AAC_ELD")) {
				 mediaRecorder.setAudioEncoder(AudioEncoder.AAC_ELD);
			}else if (AppSettings.audioEncoder.equals("AMR_WB")) {
				 mediaRecorder.setAudioEncoder(AudioEncoder.AMR_WB);
			}	    		
    	}
    }
	
    /**
     * Fetches the projection manager once; later calls keep the first instance.
     */
    public static void initProjectionManager(Context context) {
	    
	    if (BGService.projectionManager == null) {
	    	BGService.projectionManager = (MediaProjectionManager)context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
	    }
	}

	/**
	 * Recording is refused while CallStateListener reports a ringing or active call.
	 */
	public static boolean isRecordingBlocked() {
		return callInProgress;
	}

	/**
	 * True from the moment the recording display is created until stopRecording nulls it.
	 */
	public static boolean isRecording() {
		return BGService.mediaProjectionDisplay != null; 
	}    
	public static boolean isImageCapturing() {
		return BGService.mediaImageCaptureDisplay != null; 
	}    

	/**
	 * Requires a ready capture directory and a non-empty output path.
	 */
	public static boolean canSaveRecording() {
		return AppUtils.captureDirReady(true) && outputPath != null && !outputPath.equals("");
	}	

	/**
	 * Writes the system "show_touches" setting: 1 only when the showTouches setting is on and
	 * enabled is true, 0 in every other case; a failed write is caught and printed.
	 */
	public static void setShowTouches(Context context, boolean enabled) {

		if(context == null) {
			return;
		}
		
		try {
			if(AppSettings.showTouches) {
				if(enabled) {
					Settings.System.putInt(context.getContentResolver(), "show_touches", 1);
				} else {
					Settings.System.putInt(context.getContentResolver(), "show_touches", 0);
				}
			} else {
				Settings.System.putInt(context.getContentResolver(), "show_touches", 0);	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
	   	}
	}	
	
	/**
	 * Stops and releases the recorder, resets the second camera, then either opens the editor,
	 * posts a video notification or shows a toast; in every case the panel and status notification
	 * are restored and the projection field is cleared.
	 */
	static void finishRecording() {	
		 
			try {
				if(mediaRecorder != null && appContext != null) {

					// stop, reset and release free the recorder's native resources. A new
					// recording builds a fresh MediaRecorder in prepareRecorder.
					mediaRecorder.stop();
					mediaRecorder.reset();
					mediaRecorder.release();
					
					// Resetting secondCamIndex to 0 and deactivating the preview means the camera
					// overlay is off after each recording.
					AppSettings.getInstance(appContext).setSecondCamIndex(0);
					
					listsNeedReload = true;
					
					if(cameraPreview != null) {
						cameraPreview.setActive(false);
					}

			        AppUtils.postMessageEvent("record_complete");
		        
			        boolean dataReady = AppUtils.captureDirReady(true);
			        if(dataReady) {
				        if(outputPath != null && !outputPath.equals("")) {
				
							String showingPath = outputPath;				        
						
							// The result is shown only if the file can be saved and the screen is
							// on; otherwise a toast is shown instead.
							if(canSaveRecording() && AppUtils.isScreenOn(appContext)) {
								
								if(openEditorAfterRecording) {
				
									AppUtils.vibrateDevice(appContext);
				   
						            Intent i = new Intent(appContext, PreviewCaptureEditActivity.class);									
									i.putExtra("filename", showingPath); 
						            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);	   
									appContext.startActivity(i);
									
								} else {
																		
						            // The status bar is collapsed and a second passes before the
						            // notification is posted.
						            AppUtils.collapseStatusBar(appContext); 
	
						            AppUtils.sleepOneSecond();
									
						            showVideoNotification(appContext, appContext.getString(R.string.app_name), showingPath);
									
								}			
							} else {
								Toast.makeText(appContext, appContext.getString(R.string.rehu), Toast.LENGTH_SHORT).show();
							}	
				        }
				        
			        } else {
			        	if(!dataReady) {
							Toast.makeText(appContext, appContext.getString(R.string.nost), Toast.LENGTH_SHORT).show();
			        	}
			        }
			        
					Log.d(MainActivity.TAG, "Recording Stopped");
				}											

				// Posted to the main thread, because this may run off the UI thread and overlay
				// views must be changed on the thread that created them.
				postPanelVisibility(true);
				showStatusNotification(appContext);
			
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(MainActivity.TAG, "Failed to stop media recorder");
				
				postPanelVisibility(true);
			}

    		// Cleared even after a failure, so the next capture always acquires a new projection.
    		mediaProjection = null;
    		
			Log.d(MainActivity.TAG, "MediaProjection Stopped");			
	}
	
    /**
     * Clears the countdown flag and the elapsed count together so getRemainingCountdown starts
     * again from countdownSeconds.
     */
    static void resetCountdown() { 
    	countdownActive = false;
    	elapsedSeconds = 0;
    }
    
    /**
     * Counts down and clamps at zero: with countdownSeconds 3, elapsed 1 gives 2 and elapsed 5
     * gives 0.
     */
    static int getRemainingCountdown() {
    	int result = countdownSeconds - elapsedSeconds;
	
    	if(result < 0) {
    		result = 0;
    	}
    	
    	return result;
    }
    
	/**
	 * When the app's task is swiped away, an active recording is stopped and the floating text
	 * setting turned off before the default handling.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(MainActivity.TAG, "onTaskRemoved");

		if(isRecording()) {
			stopRecording();
		}
		BGService.disableFloatingText(appContext);
		
		super.onTaskRemoved(rootIntent);
	}
	
	/**
	 * Saves false to the floating-text setting only when it is currently true, so an
	 * already-disabled setting is not written again.
	 */
	public static void disableFloatingText(Context context) {
	
		if(context == null) {
			return;
		}
		
		if(!AppSettings.enableFloatingText1) {
			return;
		}

		AppSettings.getInstance(context).setEnableFloatingText1(false);
	}

	/**
	 * Both a non-cancelled result code and stored screenshot result data are required.
	 */
	public static boolean hasScreenshotPermission() {
		return BGService.resultCode != Activity.RESULT_CANCELED && BGService.screenshotResultData != null;
	}
	
    /**
     * With permission it captures at once; without it, it starts RequestScreenshotActivity to ask,
     * in a new task because appContext is not an activity.
     */
    public static void takeScreenshot(Context context) {
    
		if(context == null) {
			return;
		}

		if(hasScreenshotPermission()) {    				
			captureScreenshot(context);
	    	return;
		} 
    			
		Intent pIntent = new Intent();
		pIntent.setClass(appContext, RequestScreenshotActivity.class);
		pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);		
		appContext.startActivity(pIntent);
    }
    
    /**
     * Mirrors the full screen into a one-image ImageReader; ImageAvailableListener then receives
     * the frame on callbackHandler. The display and reader stay open until releaseImageDisplay and
     * closeImageReader run.
     */
    public static void captureScreenshot(Context context) {	

		if(context == null) {
			return;
		}

        // close notification shade before capturing
        AppUtils.closeSystemDialogs(context);
        // The pause after closing system dialogs lets the notification shade leave the screen
        // before it is mirrored.
        AppUtils.sleepHalfSecond();

		updateScreenSize(context);
      
        // Closing any earlier reader first, so that only one reader is open at a time.
        if(mImageReader != null) {
            mImageReader.close();
        }
        
        // The reader holds at most one image, which is enough for a single screenshot.
        mImageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 1);

        acquireProjection();

		// The screenshot display uses the full screen size, not recordScreenSizePercent; scaling
		// happens later in saveBitmap.
		mediaImageCaptureDisplay = mediaProjection.
				createVirtualDisplay("ScreenCaptureImg", // name
    					screenWidth, // width
    					screenHeight, // height
    					AppSettings.screenDensityNum,
    					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
    					mImageReader.getSurface(), 
    					null,
    	            	null
						);
	    
        mImageReader.setOnImageAvailableListener(
        		new ImageAvailableListener(), 
        		BGService.callbackHandler
        );
	}	
	
	/**
	 * Posts OverlayVisibilityRunnable to the main looper, so overlay visibility can be changed
	 * from any thread.
	 */
	public static void postPanelVisibility(final boolean visible) {
		
		try {
			
			final Handler handler = new Handler(Looper.getMainLooper());				
			handler.post(new OverlayVisibilityRunnable(visible));
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rows in the buffer can be padded, so the bitmap is made wide enough for the padding and then
	 * cropped: width 1080, pixel stride 4 and row stride 4352 give 32 bytes of padding and a 1088
	 * pixel wide bitmap, cropped back to the screen size.
	 */
	static Bitmap imageToBitmap(Image image) {
		
        final Image.Plane[] planes = image.getPlanes();
		if(planes[0].getBuffer() == null) {
			return null;					
		}			

		Log.d(MainActivity.TAG, "...");

		int width = image.getWidth();
	    int height = image.getHeight();
	    	    
	    int pixelStride = planes[0].getPixelStride();
	    int rowStride = planes[0].getRowStride();
	    int rowPadding = rowStride - pixelStride * width;

	    int bitmapWidth = width + rowPadding / pixelStride;
	    
	    Bitmap oldBmp = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);
  		
       ByteBuffer buffer = planes[0].getBuffer();
       // Rewinding makes the copy start at the first byte of the plane regardless of the buffer's
       // current position.
       buffer.rewind();
	   oldBmp.copyPixelsFromBuffer(buffer);

        Log.d(MainActivity.TAG, "Copied");
        
        if(oldBmp != null) {
            // Cropping uses the stored screen size, so updateScreenSize must have run with the
            // same size the reader was created at.
            oldBmp = AppUtils.cropBitmap(oldBmp, 0, 0, screenWidth, screenHeight);
        }

        Log.d(MainActivity.TAG, "Cropped");
        
		return oldBmp;
	}
	
	/**
	 * Reads the real screen size from the window manager; a null context, or a zero from the
	 * manager, falls back to the pixel sizes stored in AppSettings.
	 */
	private static void updateScreenSize(Context context) {

		if(context == null) {
			screenWidth = AppSettings.widthPixelNum;
			screenHeight = AppSettings.heightPixelNum;	
			return;
		}

    	if(windowManager == null) {
       		windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
       	}

       	screenWidth = AppUtils.getScreenWidthFromManager(windowManager);
       	screenHeight = AppUtils.getScreenHeightFromManager(windowManager);
    	
       	if(screenWidth == 0){
       		screenWidth = AppSettings.widthPixelNum;
       	}
       	if(screenHeight == 0){
       		screenHeight = AppSettings.heightPixelNum;
       	}
	}	

    /**
     * Stops and clears the shared projection; an exception from stop is printed, and in that case
     * the field keeps its value.
     */
    static void stopProjection() {
		
    	try {
			if(mediaProjection != null) {
				mediaProjection.stop();
			}
			
			mediaProjection = null;
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Releasing and nulling the screenshot display makes isImageCapturing false.
     */
    static void releaseImageDisplay() {
    	if(mediaImageCaptureDisplay != null) {
    		mediaImageCaptureDisplay.release();
    	}
    	mediaImageCaptureDisplay = null;
    }

    /**
     * Closing and nulling the reader lets captureScreenshot create a fresh one next time.
     */
    static void closeImageReader() {
    	if(mImageReader != null) {
    		mImageReader.close();
    	}
    	mImageReader = null;
    }

    /**
     * Stops the registered service and clears appContext and the registration, so static entry
     * points that check appContext become no-ops.
     */
    public static void shutdownService() {

		BGService service = Appi.getBGService();
		if(service != null) {
			service.stopSelf();
			appContext = null;
			Appi.setBGService(null);
		}
    }
    
    /**
     * Cancels status, capture and recording notifications, but only while appContext is set.
     */
    public static void cancelAllNotifications() {
		
    	try {

    		if(appContext != null) {
    			cancelStatusNotification(appContext);
    			cancelScreenshotNotification(appContext);
    			cancelRecordingNotification(appContext);
    		}
    		
		} catch (Exception e) {
			e.printStackTrace();
   		}	 		
    }

    /**
     * Without permission it starts RequestCaptureActivity to ask for it; with permission it hides
     * the panel, turns on touches, prepares the recorder, mirrors the screen into it and starts
     * recording, then hides the status notification.
     */
    public static void startRecording() {
	
		if(appContext == null) {
			return;
		}
		
		// Going foreground first keeps the service alive through the capture, once a recording
		// notification has been built.
		promoteService();		
		
	    initProjectionManager(BGService.appContext);
	    
	    if(hasScreenshotPermission()) {
	    	postPanelVisibility(false);
	    	setShowTouches(appContext, true);

		    AppUtils.postMessageEvent("request_start_recording");

	    	updateScreenSize(appContext);
			// prepare first so the output path is known before the recorder starts
	    	prepareRecorder();
			// Runs after prepare because the recorder's input surface, used by
			// createCaptureDisplay, is only available once prepare has succeeded.
			acquireProjection();
		    createCaptureDisplay(BGService.appContext);
			startRecordingIfReady();
		
			 AppUtils.vibrateDevice(appContext);
    							    	
			// The status notification is removed during recording; finishRecording posts it again.
			cancelStatusNotification(appContext);
	    	
	    } else {

			Intent pIntent = new Intent();
			pIntent.setClass(appContext, RequestCaptureActivity.class);
			pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);		
			appContext.startActivity(pIntent);
	    }
    }
	
	/**
	 * Returns the saved file's absolute path, or "" when the capture directory is not ready, the
	 * bitmap is null or writing fails.
	 */
	static String saveBitmap(Bitmap bitmap) {

		if(!AppUtils.captureDirReady(true) || bitmap == null) {
		    return "";
		}
		
	   try {
		    final File imageFile = AppUtils.createImageFile(AppUtils.getScreenshotDir());
	    	
            // Scales by pictureScreenSizePercent: 1080x1920 at 50 gives 540x960; at 100 the bitmap
            // is saved unscaled.
            if(AppSettings.pictureScreenSizePercent != 100 && bitmap != null) {
            	int new_width = (int) (bitmap.getWidth() * (AppSettings.pictureScreenSizePercent/100.0f));
            	int new_height = (int) (bitmap.getHeight() * (AppSettings.pictureScreenSizePercent/100.0f));               
            	
 	           	bitmap = Bitmap.createScaledBitmap(bitmap, new_width, new_height, false);	            
            }	           	

            FileOutputStream fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);           
            fos.close();
            Log.d(MainActivity.TAG, "Saved");
           
            return imageFile.getAbsolutePath();
           
       	} catch (IOException e) {
       		e.printStackTrace();
	   	}
	   
	   return "";
	}

    /**
     * Posts NotifyToastRunnable to the main looper so it runs on the UI thread whatever thread
     * calls this.
     */
    public static void postNotifyRunnable() {

		final Handler handler = new Handler(Looper.getMainLooper());				
		handler.post(new NotifyToastRunnable());
    }

    /**
     * Posts the message as a ToastRunnable on the main looper, since toasts must be shown from a
     * looper thread.
     */
    public static void showMessage(String message) {

		final Handler handler = new Handler(Looper.getMainLooper());				
		handler.post(new ToastRunnable(message));
    }
    
	/**
	 * The "startbyuser" extra is false, so handleStartIntent does not launch MainActivity.
	 */
	public static void startServiceSilently(Context context) {

		if(context == null) {
			return;
		}
		
		Intent i = new Intent();
		i.putExtra("startbyuser", false);
		i.setClass(context, BGService.class);
		context.startService(i);		
	}

	/**
	 * Hides the panel only when no screenshot or recording is in progress; otherwise the
	 * visibility is left unchanged.
	 */
	public static void hideFloatingPanel() {
		
		if(!floatingPanelEnabled || floatingPanel == null) {
			return;
		}	

		if(isImageCapturing() || isRecording()) {
		} else {
			floatingPanel.setVisibility(View.GONE);
		}	
	}
	
	/**
	 * Restores the panel according to the floating-button shortcut setting, but only while nothing
	 * is being captured or recorded.
	 */
	public static void restoreFloatingPanel() {
		
		if(!floatingPanelEnabled || floatingPanel == null) {
			return;
		}	
		
		if(isImageCapturing() || isRecording()) {
		} else {
		
			if(AppSettings.floatingButtonShortCut) {
				floatingPanel.setVisibility(View.VISIBLE);
			} else {
				floatingPanel.setVisibility(View.GONE);
			}
		}
	}	
}

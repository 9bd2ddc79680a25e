/*
 * Static helpers for a screen-capture app. They cover the capture folder on external storage,
 * alert and input dialogs, screen and density metrics, theme colors for the action bar and status
 * bar, two-pass bitmap decoding, size and duration formatting, and device and brand checks.
 * Methods need no instance, but several share lazily filled static state: themeColors,
 * powerManager and logDateFormat, each created on first use and then kept for the life of the
 * process. applyActionBarTheme reloads AppSettings before it reads themeIndex, so the color
 * follows the last saved choice.
 */
package info.selmevia.capture.master;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import info.selmevia.capture.master.error.SignatureUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * Holds no instance state. Every field is static and is shared by all callers in the process, and
 * the deprecation warnings that methods such as Display.getRealSize and the Camera API would raise
 * are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class AppUtils {


	public static int seedValue = 588829;
	public static double defaultScale =  0.5;
	private static String cachedStoragePath = null;
	private static int cacheSize = 16384;//1024 * 16
	/**
	 * With the default LruCache sizeOf of one per entry, the 16384 limit counts entries, not
	 * bytes.
	 */
	private static LruCache<String, String> bitmapCache = new LruCache<String, String>(cacheSize);
	private static String cachedString = null;
	private static String cachedExtra = null;

	public static boolean isExternalStorageMounted(){
		String state = Environment.getExternalStorageState();
		return state.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * With create, a missing folder is made, and the result is true only if it then is a folder.
	 * Without create, it is true only if the folder already exists.
	 */
	public static boolean captureDirReady(boolean create){
		String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		boolean result = false;
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String path = sdRoot + "/capture-helper";
			File dir = new File(path);

			if(create){
				// A failed mkdirs is not checked here; the isDirectory call on the next line
				// decides the result instead.
				if ( !dir.exists() ) dir.mkdirs();
				result = dir.isDirectory();
			} else {
				// exists() alone is tested, so a plain file that has the folder's name also makes
				// this return true.
				if ( dir.exists() ) result = true;
			}
		}

		return result;
	}

	/**
	 * Builds the same path as captureDirReady and ensureCaptureDir, so renaming the folder means
	 * changing all three places. The folder is not checked or created here.
	 */
	public static String getCaptureDirPath(){
		String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		return sdRoot + "/capture-helper";
	}

	/**
	 * The application context is used to get the service, so any context works. A 0 flag is passed
	 * before Honeycomb and HIDE_NOT_ALWAYS from then on.
	 */
	public static void hideKeyboard(Context context, EditText editText){
		InputMethodManager imm = (InputMethodManager)context.getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

    public static String toHexColor(int input) {
    	// The mask drops the alpha byte, and %06X pads to six digits: 0x80FF8800 gives "#FF8800",
    	// and 0xFF gives "#0000FF".
    	return String.format("#%06X", (0xFFFFFF & input));
    }

    public static void showMessageDialog(Context context, String title, String message, String buttonString, DialogInterface.OnClickListener listenOk, int messageSize){
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);

		alertBuilder.setPositiveButton(buttonString, listenOk);
		// The text size is set only after show(), once the dialog's message view exists. If that
		// lookup or cast fails, the exception is printed and the dialog stays at the default size.
		AlertDialog alertDialog = alertBuilder.show();
		try {
			TextView tv = (TextView)alertDialog.findViewById(android.R.id.message);
			tv.setTextSize(messageSize);
		} catch (Exception e){
			e.printStackTrace();
		}
    }

	/**
	 * Either listener may be null, and then that button only dismisses the dialog.
	 */
	public static void showConfirmDialog(Context context, String title, String message, String buttonOk, String buttonCancel, DialogInterface.OnClickListener listenOk, DialogInterface.OnClickListener listenCancel){
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		alertBuilder.setMessage(message);
		alertBuilder.setNegativeButton(buttonCancel, listenCancel);
		alertBuilder.setPositiveButton(buttonOk, listenOk);
		alertBuilder.show();
	}

    public static boolean isExistingFile(String fileFullPath){
    	boolean result = true;
    	File f = new File(fileFullPath);
    	// True only when the path exists and is not a folder, so a folder path gives false.
    	if (f.exists() && !f.isDirectory())
    	{
    		result = true;
    	} else {
    		result = false;
    	}

    	return result;
    }

//  returns the size in bytes, or 0 if the file does not exist
    public static long getFileSize(String filePath){
    	long result = 0;
    	File f = new File(filePath);
    	if (f.exists()) {
    		result = f.length();
    	}

    	return result;
    }

    public static long daysBetween(Date d1, Date d2){
        // Integer division truncates before abs, so only whole 24-hour spans count and the order
        // of the two dates does not matter. For example, 36 hours apart gives 1.
        return Math.abs((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
	}

	private static android.os.PowerManager powerManager = null;

	public static boolean isScreenOn(Context context) {
		// The PowerManager comes from the first context passed in and is reused by every later
		// call, whatever context they pass.
		if (powerManager == null) powerManager = ((android.os.PowerManager) context.getSystemService(Context.POWER_SERVICE));
		return powerManager.isScreenOn();
	}

	public static float dpToPx(Context context, float valueInDp) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Converts through the current display density. For example, 10 dp at density 2.0 gives
		// 20.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
	}

	public static boolean isNetworkConnected(Context context) {
		boolean isConnected = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connectivityManager == null){
				isConnected = false;
			} else {
				// A network that is still connecting counts as connected. The result is false when
				// the manager is null, there is no active network, or any exception is thrown.
				isConnected = (connectivityManager.getActiveNetworkInfo() != null && connectivityManager
						.getActiveNetworkInfo().isConnectedOrConnecting());
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		return isConnected;
	}

	public static Point getRealScreenSize(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		Point size = new Point();

		// getRealSize reports the full display, including system decoration areas, rather than the
		// window the app can draw in.
		display.getRealSize(size); // or getSize(size)

		return size;
	}

	public static boolean isPortrait(Context context) {
		Configuration configuration = context.getResources().getConfiguration();
		// Only ORIENTATION_PORTRAIT gives true, so landscape and undefined orientations both give
		// false.
		return (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public static boolean isJellyBeanOrHigher(){
        return (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }

    public static int enhanceColor(int color) {
        if(isJellyBeanOrHigher()){
            float[] hsv = new float[3]; // Transform to HSV
            Color.colorToHSV(color, hsv);
            // Saturation rises by 20% and is capped at 1, so 0.9 becomes 1.0 rather than 1.08.
            // Value then drops by 10%, so 1.0 becomes 0.9. HSVToColor returns an opaque color, so
            // any alpha in the input is lost. Below Jelly Bean the input is returned unchanged.
            hsv[1] = Math.min(hsv[1] * 1.2f, 1f);  // Upscale S and clamp
            hsv[2] *= 0.9f;  // Downscale V
            color = Color.HSVToColor(hsv); // And transform back to RGB
        }
        return color;
    }
    
    public static void bindClickAction(TextView view, String title, String message, Context context, int messageSize){
    	// Replaces any click listener already on the view with a ShowMessageClickListener built
    	// from these arguments.
    	view.setOnClickListener(new ShowMessageClickListener(context, title, message, messageSize));
    }

	/**
	 * Three outcomes are possible. Null data logs an error and gives false. An empty or null
	 * signature gives false without calling SignatureUtils, because isEmpty short-circuits.
	 * Otherwise the public key is rebuilt from input on every call and the verify result decides,
	 * with a warning logged on failure.
	 */
	public static boolean verifySignature(String input, String data, String siganture) {
		boolean verified = false;
		if(data == null){
			Log.e("moneybb", "data is null");
		} else if(TextUtils.isEmpty(siganture) || !SignatureUtils.verify(
				SignatureUtils.generatePublicKey(input), data, siganture)){
			Log.w("moneybb", "Signature verification failed.");
		} else {
			verified = true;
		}
		return verified;
	}

	public static long getInstallTime(Context context){
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// firstInstallTime is in milliseconds since the epoch. -1 is returned only when the
			// package manager cannot find this app's own package.
			return info.firstInstallTime;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return -1;
	}

    /**
     * Base64-decodes the input and XORs each decoded byte with a key byte picked by the loop index
     * modulo, so the key repeats over longer input. Both the key bytes and the result string use
     * the platform default charset, and the output has the decoded length.
     */
    public static String decodeXor(final String input, final String key) {
        byte[] inputBytes = Base64.decode(input, Base64.DEFAULT);
        byte[] keyBytes = key.getBytes();
        int len = inputBytes.length;
        int len_key = keyBytes.length;
        int zsize = len;
        byte[] output2 = new byte[zsize];
        for (int i = 0; i < len; i++) {
            output2[i] = (byte) (inputBytes[i] ^ keyBytes[i % (len_key - 1)]);
        }
        return new String(output2);
    }

    public static boolean deleteFile(String filePath){
    	// Returns false when the path does not exist or cannot be removed. A folder is removed
    	// only when it is empty.
    	return new File(filePath).delete();
    }

	public static int getScreenHeight(Activity activity){
		// Returns 0 for a null activity. The value is the real display height in pixels, so it
		// swaps with the width when the device rotates.
		int result = 0;

		if (activity != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size); // or getSize(size)

			result = size.y;
		}

		return result;
	}

	public static int getScreenWidth(Activity activity){
		// Mirrors getScreenHeight but reads the x axis, and also gives 0 for a null activity.
		int result = 0;

		if (activity != null) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size); // or getSize(size)

			result = size.x;
		}

		return result;
	}

	/**
	 * For callers that hold only a WindowManager. A null manager gives 0, as in the Activity-based
	 * versions.
	 */
	public static int getScreenWidthFromManager(WindowManager windowManager){
		int result = 0;

		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size); // or getSize(size)

			result = size.x;
		}

		return result;
	}

	public static int getScreenHeightFromManager(WindowManager windowManager){
		int result = 0;

		if (windowManager != null) {
			Display display = windowManager.getDefaultDisplay();
			Point size = new Point();
			display.getRealSize(size); // or getSize(size)

			result = size.y;
		}

		return result;
	}

	public static int getScreenWidthDp(Context context){
		// screenWidthDp and screenHeightDp describe the space available to the app in dp, so they
		// can differ from the real pixel size divided by density.
		return context.getResources().getConfiguration().screenWidthDp;
	}

	public static int getScreenHeightDp(Context context){
		return context.getResources().getConfiguration().screenHeightDp;
	}

	public static void vibrateDevice(Context context){
		Vibrator v = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 30 ms. This needs the VIBRATE permission.
		v.vibrate(30);
	}

	public static int scaleToPixels(Context context, int scale){
		// Scales by the physical horizontal dpi over 160, not by the density bucket. With xdpi
		// 320, the multiplier is 2.0, so 10 becomes 20.
		final float densityMultiplier = context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT;
		return Math.round(scale * densityMultiplier);
	}

	/**
	 * Unlike captureDirReady(true), this returns true whenever storage is mounted, even if mkdirs
	 * fails. appendLog relies on it.
	 */
	public static boolean ensureCaptureDir() {
		String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
		boolean result = false;
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String path = sdRoot + "/capture-helper";
			File dir = new File(path);

			if ( !dir.exists() ) dir.mkdirs();
			result = true;
		}

		return result;
	}

	public static String padTwoDigits(int number){
		// Pads only values below 10: 5 gives "05" and 12 gives "12".
		return number < 10 ? "0" + number : String.valueOf(number);
	}

	/**
	 * Filled on first use by getThemeColor or applyActionBarTheme and never reloaded. An index
	 * into it comes from AppSettings.themeIndex.
	 */
	public static String[] themeColors = null;

	public static int getThemeColor(Context context){
		if(themeColors == null){
			themeColors = context.getResources().getStringArray(R.array.theme_colors_array);
		}

		int t = AppSettings.themeIndex;
		// -1 stands for no saved choice and maps to the first color. Any other index is used as it
		// is, and Color.parseColor throws IllegalArgumentException on a string it cannot parse.
		if(t==-1) t = 0;
		
		return Color.parseColor(themeColors[t]);

	}


	public static void setupToolbar(Context context, AppCompatActivity activity){
		// Sets the support action bar only when the current layout contains R.id.toolbar.
		// Otherwise the activity keeps whatever bar its theme gives it.
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		if(toolbar != null){
			activity.setSupportActionBar(toolbar);
		}
	}

	/**
	 * The order matters: settings are reloaded before themeIndex is read, so the color reflects
	 * the latest saved choice. Nothing is themed unless AppSettings.themeColorsEnabled is set.
	 */
	public static void applyActionBarTheme(Context context, AppCompatActivity activity, boolean setStatusBar){
		// Runs on every call, even when theming is disabled.
		BGService.startServiceSilently(context);
		
		refreshAppState(context, activity);
		
		if(AppSettings.themeColorsEnabled){
			if(themeColors == null){
				themeColors = context.getResources().getStringArray(R.array.theme_colors_array);
			}

			int t = AppSettings.themeIndex;
			if(t==-1) t = 0;
			
			int themeColor = Color.parseColor(themeColors[t]);
			
			
			ActionBar actionBar = activity.getSupportActionBar();
			if(actionBar != null){
				// The action bar gets the raw theme color, while the status bar gets the value
				// IntLookup.resolveValue returns for it.
				actionBar.setBackgroundDrawable(new ColorDrawable(themeColor));
			}

			if(setStatusBar){
				setStatusBar(activity, IntLookup.resolveValue(themeColor));
			}

		}
	}

	@SuppressLint("NewApi")
	private static void setStatusBar(AppCompatActivity activity, int color){
		// Below Lollipop nothing happens, since window status bar colors only exist from that
		// level on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();

			// draw the system bar background and clear FLAG_TRANSLUCENT_STATUS
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			// finally change the color
			window.setStatusBarColor(color);
		}
	}


	public static void refreshAppState(Context context, Activity activity){
		// The activity argument is not read. Only the AppSettings singleton is reloaded, from the
		// given context.
		AppSettings.getInstance(context).loadSettings();
	}

	public static void finishMainActivity(Context context){
		try {
			// If the application object is not an Appi, the ClassCastException is caught and
			// printed.
			Appi app = (Appi) context.getApplicationContext();
			if(app != null){
				MainActivity main = app.getMainActivity();
				if(main != null){
					main.finish();
				}
				
				// Cleared whenever the application object is found, even when no main activity was
				// registered to finish.
				BGService.mainActivityInFront = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns an empty string for a missing file. Kilobytes are truncated first, so under 1024
	 * bytes shows "0 KB". For 5,000,000 bytes, 4882 KB is at least 1024, and 4882/1024 is about
	 * 4.77, shown as "4.8 MB". String.format uses the default locale, so the decimal separator can
	 * be a comma.
	 */
	public static String formatFileSizeAt(String filePath){
		String result = "";
		File f = new File(filePath);
		if(f.exists()){
			long sizeKb = AppUtils.getFileSize(filePath)/1024;

			if (sizeKb >= 1<<20){
				//1024*1024
				result = String.format("%.1f", sizeKb/(1.0f*1024f*1024f)) + " GB";
			} else if (sizeKb >= 1<<10){
				//1024
				result = String.format("%.1f", sizeKb/(1024f)) + " MB";
			} else if (sizeKb < 1<<10){
				//1024
				result = sizeKb + " KB";
			}
		}
		return result;
	}

	public static String formatDuration(long durationInSecond){
		int[] du = splitDuration(durationInSecond);
		// Hours appear only when non-zero and are not padded: 3725 s gives "1:02:05", and 65 s
		// gives "01:05".
		return du[0] > 0 ? du[0]+ ":" +  padTwoDigits(du[1]) + ":" + padTwoDigits(du[2]) : padTwoDigits(du[1]) + ":" + padTwoDigits(du[2]);
	}
	
	/* [h][m][s] */
	public static int[] splitDuration(long duration){
		int[] result = new int[3];
		
		// The long is narrowed to int first. For 3725, h is 1, m is (3725-3600)/60 = 2, and s is
		// 125-120 = 5.
		int seconds = (int) duration;
		int h = seconds / 3600;
		int m = (seconds - h*3600) / 60;
		int s = seconds - h*3600 - m*60;
		result[0] = h;
		result[1] = m;
		result[2] = s;
		return result;
	}

	public static void postMessageEvent(String textToDisplay) {
		try {
			// Subscribers registered on the default EventBus for TextHolder receive the text.
			// Failures are only printed.
			EventBus.getDefault().post(new TextHolder(textToDisplay));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds up file lengths through all subfolders recursively. A path that does not exist gives 0.
	 */
	public static long getFolderSize(File dir) {
		long size = 0;
		if(dir.exists()){
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {

				if (files[i].isDirectory()) {
					size += getFolderSize(files[i]);
				} else {

					size += files[i].length();
				}
			}
		}
		return size;
	}

	public static String formatByteSize(long size) {
		if(size <= 0) return "0";
		final String[] units = new String[] { "", "KB", "MB", "GB", "TB" };
		// Picks the unit from log base 1024. For 1,500,000, log10 gives 6.18/3.01 = 2.05, so the
		// unit is MB. 1.43 is then formatted with no decimals as "1 MB". Sizes under 1024 get an
		// empty unit, so "512 " keeps a trailing space. Zero or negative gives "0".
		int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
		return new DecimalFormat("#,##0").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
	}


	public static void runOnUiThreadSafely(Activity activity, Runnable runnable){
		try {
			// Nothing runs for a null or finishing activity. runOnUiThread runs the task at once
			// when called from the UI thread, and otherwise queues it.
			if(activity != null && !activity.isFinishing()){
				activity.runOnUiThread(runnable);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void runOnUiThreadDelayed(Activity activity, int delay, Runnable runnable){
		try {
			// Starts a new thread per call, so the caller returns at once. The delay, activity and
			// task are handed to DelayedUiRunnable.
			new Thread(new DelayedUiRunnable(delay, activity, runnable)).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void sleepHalfSecond(){
		try {
			// Blocks the calling thread for 500 ms. An interrupt is printed and the method returns
			// early.
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void sleepOneSecond(){
		try {
			// Blocks the calling thread for one second. An interrupt is printed and the method
			// returns early.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects outHeight and outWidth already filled by a bounds-only decode, and returns a power
	 * of two. For a 4000x3000 image and a 1000x750 request, the halves are 2000x1500. With 1, both
	 * halves exceed the request, so the value becomes 2. At 2, 1000 is not greater than 1000, so
	 * the loop stops, and the decoded 2000x1500 image stays at least the requested size.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight	&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}


	// the caller should recycle the returned bitmap
	public static Bitmap loadScaledBitmap(int reqWidth, int reqHeight, String thumbFilePath){
		Bitmap result = null;
		InputStream is = null;
	    try {
			File f = new File(thumbFilePath);
			// Load only the size
	    	if(f.exists()){
	    		is = new FileInputStream(f);
	    		BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, options);

				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
				options.inJustDecodeBounds = false;

				// The bounds pass has already read from the stream, so it is closed and the file
				// reopened for the real decode.
				if(is != null) is.close();

				//Now reload it for real
				is = new FileInputStream(f);

				// ARGB_8888 keeps full color and alpha at four bytes per pixel.
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

	    	    Bitmap srcBmp = BitmapFactory.decodeStream(is, null, options);
	    	    
	    	    if(srcBmp != null){
	    	    	Log.d(MainActivity.TAG, "bmp size:" + srcBmp.getHeight() + "," + srcBmp.getWidth() );
	    	    }

	    	    result = srcBmp;
	    	} else {
	            return null;
            }

	    } catch(Exception e){
	        e.printStackTrace();
	    } finally {
	    	if ( is != null ) {
	    		try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    }
	    
	    return result;
	}
	
	public static void appendLog(String text) {
		// Logging happens only in debug builds and only when the capture folder can be ensured.
		// Each call appends one line, opening and closing the file each time.
		if(!MainActivity.isDebug || !ensureCaptureDir()) return;
		String filePath = getCaptureDirPath() + "/log.txt";
		File myFile = new File(filePath);
		if (!myFile.exists()) {
			try {
				myFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		try {
			if (logDateFormat == null) {
				// Created once, with a US locale so digits and the layout stay fixed, and then
				// shared by every later call.
				logDateFormat = new SimpleDateFormat("yyyy.MM.dd - H:mm:ss", Locale.US);
			}
			// BufferedWriter for performance, true to set append to file flag
			BufferedWriter buf = new BufferedWriter(new FileWriter(myFile, true));

			String s = logDateFormat.format(new Date()) + ":\t";

			buf.append(s + text);
			buf.newLine();
			buf.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		myFile = null;
	}

	public static void setupSpinner(Context context, Spinner spinner, String[] list){
		// Does nothing for a null context. Otherwise it replaces the spinner's adapter and
		// item-selected listener.
		if (context != null){
		    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list); 
		    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		    spinner.setAdapter(spinnerArrayAdapter);
		    spinner.setOnItemSelectedListener(new EmptyItemSelectedListener());
		}
	}
	
	public static boolean isHongKongTimeZone(){
		try {
			TimeZone tz = Calendar.getInstance().getTimeZone();
			// Compares the exact zone ID, so other IDs with the same UTC offset give false.
			if(tz.getID().equals("Asia/Hong_Kong")) return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	private static Hashtable<String, String> stringCache = new Hashtable<>();
	private static long cachedFreeSpace = -1;
	private static long cachedTotalSpace = -1;

	private static long cachedStartTime = -1;
	private static long cachedEndTime = -1;
	private static long cachedDuration = -1;
	private static long cachedElapsedTime = -1;
	private static long cachedLastUpdate = -1;
	private static double cachedRatio = -1;
	private static Hashtable<String, Boolean> booleanCache = new Hashtable<>();
	private static Hashtable<String, Boolean> flagCache = new Hashtable<>();

	/**
	 * Read once when the class loads and used by collapseStatusBar to pick a method name.
	 */
	public static final int sdkInt = Build.VERSION.SDK_INT;

	public static void showRenameDialog(Context context, String title, final String filePath, final String previousName, final Callable<Void> callback){
		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		final View layout = inflater.inflate(R.layout.form_txbox, null);
		alertBuilder.setView(layout);
		final AlertDialog lastAlertDialog = alertBuilder.create();

		// The watcher is added before setText, so it is also notified for the prefilled name.
		final EditText textBox = (EditText) layout.findViewById(R.id.Demo_EListingName_EditText);
		textBox.addTextChangedListener(new IgnoreTextWatcher());
		textBox.setText(previousName);

		// Buttons are set on the created dialog, not the builder. The rename itself and the
		// callback are left to RenameFileListener.
		lastAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok_word), new RenameFileListener(textBox, filePath, context, callback) );
		lastAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DismissClickListener());
		// The dismiss listener runs for every way of closing, including cancel, back and outside
		// touch, since the dialog is cancelable.
		lastAlertDialog.setOnDismissListener(new KeyboardDismissListener(context, textBox));
		lastAlertDialog.setCancelable(true);
		lastAlertDialog.show();
	}

	public static void showInputDialog(Context context, String title, final String previousName, final ResultFunction<Void, String> callback){
		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
		alertBuilder.setTitle(title);
		final View layout = inflater.inflate(R.layout.form_txbox, null);
		alertBuilder.setView(layout);
		final AlertDialog lastAlertDialog = alertBuilder.create();

		final EditText textBox = (EditText) layout.findViewById(R.id.Demo_EListingName_EditText);
		textBox.addTextChangedListener(new BlankTextWatcher());
		textBox.setText(previousName);

		// Mirrors showRenameDialog, but the entered text goes to the ResultFunction through
		// InputConfirmListener instead of renaming a file.
		lastAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.ok_word), new InputConfirmListener(textBox, callback) );
		lastAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.cancel), new DismissClickListener());
		lastAlertDialog.setOnDismissListener(new KeyboardDismissListener(context, textBox));
		lastAlertDialog.setCancelable(true);
		lastAlertDialog.show();
	}


	public static String stripMp4Extension(String filePath){
		try {
			// Removes the last four characters without checking them: "clip.mp4" gives "clip".
			// Input shorter than four characters throws, and the input is returned unchanged.
			filePath = filePath.substring(0, filePath.length()-".mp4".length());
		} catch (Exception e){
			e.printStackTrace();
		}
		return filePath;
	}


	public static Camera.CameraInfo getCameraInfoById(String cameraIdStr){
		try {
			// A non-numeric id is printed and gives null. Other runtime failures from
			// getCameraInfo are not caught here.
			int cameraId = Integer.parseInt(cameraIdStr);
			android.hardware.Camera.CameraInfo info =new android.hardware.Camera.CameraInfo();
			android.hardware.Camera.getCameraInfo(cameraId, info);
			return info;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static int getCameraDisplayOrientation(Context context, Camera.CameraInfo info) {
		// -999 is returned when info is null. With info but no context, the sensor orientation is
		// returned with no display rotation applied.
		int result = -999;

		if (context != null && info != null) {
			int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			int degrees = 0;
			switch (rotation) {
				case Surface.ROTATION_0: degrees = 0; break;
				case Surface.ROTATION_90: degrees = 90; break;
				case Surface.ROTATION_180: degrees = 180; break;
				case Surface.ROTATION_270: degrees = 270; break;
			}

			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				// Front camera with orientation 270 and display at 90: (270+90)%360 = 0, and
				// mirror compensation gives (360-0)%360 = 0.
				result = (info.orientation + degrees) % 360;
				result = (360 - result) % 360;  // compensate the mirror
			} else {  // back-facing
				// Back camera with orientation 90 and display at 270: (90-270+360)%360 = 180.
				// Adding 360 keeps the dividend non-negative.
				result = (info.orientation - degrees + 360) % 360;
			}
		} else if (info != null) {
			result = (info.orientation + 0) % 360;
		}

		return result;
	}


	/**
	 * Checks names in order: the localized default_bold string or "Default Bold" give
	 * DEFAULT_BOLD, "San Serif" gives SANS_SERIF, and "Serif" gives SERIF. Any other name is
	 * looked up as a file under /system/fonts, then in a fonts folder on external storage, and
	 * then the first file in the app's private files folder is used. Anything unresolved, or any
	 * exception such as a null name, gives MONOSPACE.
	 */
	public static Typeface resolveTypeface(Context context, String typefaceName){
		Typeface result = Typeface.MONOSPACE;

		try {
			if(typefaceName.equals(context.getString(R.string.default_bold))){
				result = Typeface.DEFAULT_BOLD;
			} else if(typefaceName.equals("Default Bold")){
				result = Typeface.DEFAULT_BOLD;
			} else if(typefaceName.equals("San Serif")){
				result = Typeface.SANS_SERIF;
			} else if(typefaceName.equals("Serif")){
				result = Typeface.SERIF;
			} else if(typefaceName.equals(context.getString(R.string.default_bold))){
				result = Typeface.MONOSPACE;
			} else {
				File f = new File("/system/fonts/" + typefaceName);
				if(f.exists()){
					result = Typeface.createFromFile("/system/fonts/" + typefaceName);
				} else {
					String sdRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
					File g = new File(sdRoot + "/" + "fonts/" + typefaceName);
					if(g.exists()){
						result = Typeface.createFromFile(sdRoot + "/" + "fonts/" + typefaceName);
					} else {

						String[] fileList = context.fileList();
						if(fileList.length > 0){
							f = new File(context.getFilesDir() + "/" + fileList[0]);
							if (f.exists()) {
								return Typeface.createFromFile(f);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			result = Typeface.MONOSPACE;
		}
		
		return result;
	}

	public static void closeSystemDialogs(Context context){
		if(context != null){
			context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		}
	}

	/**
	 * createBitmap throws IllegalArgumentException when the rectangle falls outside the source,
	 * and may return the source itself when the rectangle covers all of it unchanged.
	 */
	public static Bitmap cropBitmap(Bitmap b, int x, int y, int reqWidth, int reqHeight){
		return Bitmap.createBitmap(b, x, y, reqWidth, reqHeight);
	}

	public static String getScreenshotDir(){
		// The returned path ends with a slash. The folder is created if missing, without checking
		// that storage is mounted.
		String result = getCaptureDirPath() + "/screenshots/";
		File dir = new File(result);
		if(!dir.exists()){
			dir.mkdirs();
		}
		return result;
	}

	public static void collapseStatusBar(Context context){
		try {
			// Uses reflection on the hidden StatusBarManager. "collapse" is called up to Jelly
			// Bean and "collapsePanels" after. If any reflection step fails, the
			// close-system-dialogs broadcast is sent instead.
			Object statusBarService = context.getSystemService("statusbar");
			try {
				Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
				if (AppUtils.sdkInt <= Build.VERSION_CODES.JELLY_BEAN) {
					statusbarManager.getMethod("collapse").invoke(statusBarService);
				} else {
					statusbarManager.getMethod("collapsePanels").invoke(statusBarService);
					Log.d(MainActivity.TAG, "method 2");
				}
			} catch (Exception e){
				e.printStackTrace();
				context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}


	public static void startMainActivity(Context context){
		if(context!=null){
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			// NEW_TASK lets a non-activity context start it. CLEAR_TOP removes activities above an
			// existing MainActivity in its task.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	public static void openImageTab(Context context){
		if(context!=null){
			Intent i = new Intent();
			i.setClass(context, MainActivity.class);
			// Same launch as startMainActivity, plus a "tab" extra set to "img" for MainActivity
			// to read.
			i.putExtra("tab", "img");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	}

	public static File createImageFile(String folderName) {
		// The timestamp has one-second resolution, so two calls in the same second give the same
		// name, and the earlier file at that path is deleted.
		String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.US).format(new Date());
		String fileName = "IMG_" + timeStamp;

		File dir = new File(folderName);
		// Only a File object is returned; neither the folder nor the file is created on disk.
		File imageFile = new File(dir, fileName + ".png");
		if(imageFile.exists()){
			imageFile.delete();
		}

		return imageFile;
	}

	/**
	 * Same naming and delete rule as createImageFile, with the VID_ prefix and .mp4, returned as a
	 * path string.
	 */
	public static String createVideoFilePath(String folderName) {
		String timeStamp = new SimpleDateFormat("dd_MM_yyyy_HH_mm_ss", Locale.US).format(new Date());
		String fileName = "VID_" + timeStamp;

		File dir = new File(folderName);
		File videoFile = new File(dir, fileName + ".mp4");

		if(videoFile.exists()){
			videoFile.delete();
		}

		return videoFile.toString();
	}

	public static void shareFile(Context context, String filePath){
		if(filePath != null && context != null){
			File f = new File(filePath);
			if(f.exists()){
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
				intent.putExtra(Intent.EXTRA_SUBJECT, f.getName());
				intent.putExtra(Intent.EXTRA_TEXT, f.getName() + " - " + AppUtils.formatFileSizeAt(filePath));
				intent.setType("*/*");
				Intent chooser = Intent.createChooser(intent, context.getString(R.string.export_files));
				if ( chooser != null ) {
					try {
						// NEW_TASK lets a non-activity context start the chooser.
						// ActivityNotFoundException is swallowed, so the call then does nothing
						// visible.
						chooser.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
						context.startActivity(chooser);
					} catch ( ActivityNotFoundException ex ) {
					}
				}
			} else {
				Toast.makeText(context, context.getString(R.string.no_such_file), Toast.LENGTH_SHORT).show();
			}
		}

	}

	public static void showSingleButtonDialog(Context context, String title, String message, String actionButtonText, DialogInterface.OnClickListener listener){
		// Wraps the context in the device default light theme so the dialog gets that theme
		// whatever the caller's theme is.
		context = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);

		AlertDialog ad = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setView(R.layout.add_tag_layout)
				.setPositiveButton(actionButtonText, listener)
				.create();

		// TYPE_SYSTEM_ALERT lets the dialog show without an activity window. This needs the
		// SYSTEM_ALERT_WINDOW permission.
		ad.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		ad.show();

	}

	public static long getVideoFolderSize(){
		long result = 0L;
		// Creates the capture folder if needed. Only top-level .mp4 files count, matched without
		// regard to case, so files in subfolders such as screenshots are skipped.
		if(AppUtils.captureDirReady(true)){
			String folderPath = getCaptureDirPath();
			File dir = new File(folderPath);

			File[] files = dir.listFiles();
			String fileName;
			for(File f : files){
				fileName = f.getName().toLowerCase(Locale.US);
				if(fileName.endsWith(".mp4")){
					result += f.length();
				}
			}

		}

		return result;
	}

	public static long getScreenshotFolderSize(){
		long result = 0L;
		// Calls captureDirReady(true) first, and getScreenshotDir creates the screenshots
		// subfolder. Only .png, .jpg and .jpeg files at its top level are summed.
		if(AppUtils.captureDirReady(true)){
			String screenshotDirPath = getScreenshotDir();
			File dir = new File(screenshotDirPath);

			File[] files = dir.listFiles();
			String fileName;
			for(File f : files){
				fileName = f.getName().toLowerCase(Locale.US);
				if(fileName.endsWith(".png") ||
						fileName.endsWith(".jpg") ||
						fileName.endsWith(".jpeg") ){
					result += f.length();
				}
			}

		}

		return result;
	}


	public static int getPortraitColumnCount(Context context){
		// Column counts come from integer resources, so resource qualifiers can give different
		// values per configuration.
		return context.getResources().getInteger(R.integer.alpha_one);
	}

	public static int getLandscapeColumnCount(Context context){
		return context.getResources().getInteger(R.integer.alpha_two);
	}

	public static boolean isXiaomiDevice(){
		boolean result = false;

		try {
			// The brand is lower-cased with the US locale before the substring test, so letter
			// case does not matter. Any exception gives false.
			if(android.os.Build.BRAND.toLowerCase(Locale.US).contains("xiaomi")){
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static boolean isHuaweiDevice(){
		boolean result = false;

		try {
			// BRAND is checked first, then MANUFACTURER, each lower-cased against several
			// substrings. A null or empty value skips that check, and the first match returns
			// true.
			if(android.os.Build.BRAND == null || android.os.Build.BRAND.equals("")){

			} else {
				if(android.os.Build.BRAND.toLowerCase(Locale.US).contains("huawei") ||
						android.os.Build.BRAND.toLowerCase(Locale.US).contains("emotion") ||
						android.os.Build.BRAND.toLowerCase(Locale.US).contains("emotion ui") ||
						android.os.Build.BRAND.toLowerCase(Locale.US).contains("emotionui") ||
						android.os.Build.BRAND.toLowerCase(Locale.US).contains("emui")){
					return true;
				}
			}

			if(android.os.Build.MANUFACTURER == null || android.os.Build.MANUFACTURER.equals("")){

			} else {
				if(android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("huawei") ||
						android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("emotion") ||
						android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("emotion ui") ||
						android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("emotionui") ||
						android.os.Build.MANUFACTURER.toLowerCase(Locale.US).contains("emui")){
					return true;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Filled lazily by appendLog and reused for every later log line.
	 */
	private static SimpleDateFormat logDateFormat;
}

package info.selmevia.capture.master;

import android.app.Application;
import android.content.res.Configuration;

public class Appi extends Application {

	/**
	 * Both references are static, so one MainActivity and one BGService are shared across the
	 * process. The instance setter writes the static field too.
	 */
	private static MainActivity mainActivity = null;
	private static BGService bgService = null;

	// Called by the OS when the application is created.
	@Override
	public void onCreate() {
		super.onCreate();
	}

	// Called by the OS when the application is terminated.
	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	// Called by the OS when the application needs more memory,
	// and it cannot free enough active memory to continue running properly.
	// It cannot guarantee that any other callback will be called after this
	// one.
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	public void setMainActivity(MainActivity mainActivity) {
		Appi.mainActivity = mainActivity;
	}

	public MainActivity getMainActivity() {
		return mainActivity;
	}

	/**
	 * Same value as getMainActivity, for callers that have no Application instance.
	 */
	public static MainActivity getSharedMainActivity() {
		return mainActivity;
	}

	public static void setBGService(BGService s) {
		bgService = s;
	}

	public static BGService getBGService() {
		return bgService;
	}

	/**
	 * Finishes only a registered activity that is not already finishing, then drops the reference.
	 * Errors are printed, not thrown.
	 */
	public static void finishMainActivity() {
		try {
			if (mainActivity != null && !mainActivity.isFinishing()) {
				mainActivity.finish();
				mainActivity = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * Keeps the preferences in public static fields, so any class can read them without holding an
 * instance, while writes go through the object returned by getInstance. Use getInstance first,
 * then loadSettings before any field is read, then the setters for changes. Each setter sets its
 * field and then writes one key with apply, so readers in this process see the new value at once
 * while the disk write finishes later. Keys are string literals written once in loadSettings and
 * again in a setter, so a key renamed in only one place makes that setting fall back to its
 * default on the next load.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/**
 * Settings singleton. Values live in the default SharedPreferences, which SettingsFragment writes
 * too. loadSettings copies them into the static fields that the rest of the app reads, and each
 * setter stores its value and updates its field.
 */
public class AppSettings {
	/** Keys of the two switches in res/xml/settings.xml. */
	public static final String notificationShortCutKey = "notification_shortcut";
	public static final String floatingButtonShortCutKey = "floating_button_shortcut";

	/**
	 * As declared these start false, and loadSettings fills them; its defaults are true for both
	 * shortcuts, first launch and ask rate, and false for the rest.
	 */
	public static boolean notificationShortCut;
	public static boolean floatingButtonShortCut;
	public static boolean requireCountDown;
	public static boolean showTouches;
	public static boolean firstLaunch;
	public static boolean askRate;
	public static boolean buyRemoveAd;
	public static boolean showedStopHelp;
	/**
	 * Derived from the device's default locale on each load rather than from preferences, and no
	 * setter writes it.
	 */
	public static boolean isChineseLocale;
	/**
	 * Unlike the other fields, these two are neither read nor stored by loadSettings; they keep
	 * the values set here unless assigned elsewhere.
	 */
	public static boolean themeColorsEnabled = false;
	public static int themeIndex = 0;

	/**
	 * Stored as text, including videoBitrate, whose default is the string "4000" rather than a
	 * number; the other defaults are "MIC", "AAC_LC", "MP4" and "H264".
	 */
	public static String audioSource;
	public static String audioEncoder;
	public static String outputFormat;
	public static String videoEncoder;
	public static String videoBitrate;
	/**
	 * Defaults are 30 frames per second, 100 for both size percentages and 0 for both indexes; no
	 * setter checks ranges, so setRecordScreenSizePercent(0) stores 0.
	 */
	public static int framePerSecond;
	public static int recordScreenSizePercent;
	public static int pictureScreenSizePercent;
	public static int qualityIndex;
	public static int secondCamIndex;

	/**
	 * Defaults: disabled, text "REC", color "#FF0000", font "Default Bold", shadow on and size 16
	 * sp.
	 */
	public static boolean enableFloatingText1;
	public static String floatingText1;
	public static String floatingText1Color;
	public static String floatingText1FontFamily;
	public static boolean floatingText1Shadow;
	public static int floatingText1SizeSp;

	/**
	 * The text and the panel each have a portrait pair and a landscape pair of positions, but the
	 * second camera has only portrait; all default to 0 except the panel, which starts at
	 * BGService's default coordinates in both orientations.
	 */
	public static int lastSavedText1PortX;
	public static int lastSavedText1PortY;
	public static int lastSavedText1LandX;
	public static int lastSavedText1LandY;
	public static int lastSavedPanelPortX;
	public static int lastSavedPanelPortY;
	public static int lastSavedPanelLandX;
	public static int lastSavedPanelLandY;
	public static int lastSavedSecondCamPortX;
	public static int lastSavedSecondCamPortY;

	/**
	 * pickerColor, width and height default to 0; density defaults to
	 * DisplayMetrics.DENSITY_DEFAULT, which is 160.
	 */
	public static int pickerColor;
	public static int screenDensityNum;
	public static int widthPixelNum;
	public static int heightPixelNum;

	/**
	 * Created lazily by getInstance and replaced when a different application context is passed
	 * in.
	 */
	private static AppSettings instance = null;
	private final Context context;
	private final SharedPreferences prefs;

	/**
	 * Private, so getInstance is the only way in, and it always passes the application context,
	 * which outlives any activity.
	 */
	private AppSettings(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * One instance per application context.
	 */
	public static synchronized AppSettings getInstance(Context context) {
		// Activities and services of one app share the same application context, so they all get
		// the same instance.
		Context app = context.getApplicationContext();
		// Context identity, not equality, decides reuse; replacing the instance leaves the static
		// fields untouched until loadSettings runs again.
		if (instance == null || instance.context != app) {
			instance = new AppSettings(app);
		}
		return instance;
	}

	/**
	 * getInstance does not call this. A missing key yields the default written beside it, and a
	 * stored value of another type makes the getter throw ClassCastException.
	 */
	public void loadSettings() {
		notificationShortCut = prefs.getBoolean(notificationShortCutKey, true);
		floatingButtonShortCut = prefs.getBoolean(floatingButtonShortCutKey, true);
		requireCountDown = prefs.getBoolean("require_countdown", false);
		showTouches = prefs.getBoolean("show_touches", false);
		firstLaunch = prefs.getBoolean("first_launch", true);
		askRate = prefs.getBoolean("ask_rate", true);
		buyRemoveAd = prefs.getBoolean("buy_remove_ad", false);
		showedStopHelp = prefs.getBoolean("showed_stop_help", false);
		// Compares only the language code, so any Chinese variant such as zh-TW or zh-CN gives
		// true.
		isChineseLocale = Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());

		audioSource = prefs.getString("audio_source", "MIC");
		audioEncoder = prefs.getString("audio_encoder", "AAC_LC");
		outputFormat = prefs.getString("output_format", "MP4");
		videoEncoder = prefs.getString("video_encoder", "H264");
		videoBitrate = prefs.getString("video_bitrate", "4000");
		framePerSecond = prefs.getInt("frame_per_second", 30);
		recordScreenSizePercent = prefs.getInt("record_screen_size_percent", 100);
		pictureScreenSizePercent = prefs.getInt("picture_screen_size_percent", 100);
		qualityIndex = prefs.getInt("quality_index", 0);
		secondCamIndex = prefs.getInt("second_cam_index", 0);

		enableFloatingText1 = prefs.getBoolean("enable_floating_text1", false);
		floatingText1 = prefs.getString("floating_text1", "REC");
		floatingText1Color = prefs.getString("floating_text1_color", "#FF0000");
		floatingText1FontFamily = prefs.getString("floating_text1_font_family", "Default Bold");
		floatingText1Shadow = prefs.getBoolean("floating_text1_shadow", true);
		floatingText1SizeSp = prefs.getInt("floating_text1_size_sp", 16);

		lastSavedText1PortX = prefs.getInt("last_saved_text1_port_x", 0);
		lastSavedText1PortY = prefs.getInt("last_saved_text1_port_y", 0);
		lastSavedText1LandX = prefs.getInt("last_saved_text1_land_x", 0);
		lastSavedText1LandY = prefs.getInt("last_saved_text1_land_y", 0);
		// The panel defaults come from BGService, so changing them there moves where a panel with
		// no saved position appears.
		lastSavedPanelPortX = prefs.getInt("last_saved_panel_port_x", BGService.defaultPanelX);
		lastSavedPanelPortY = prefs.getInt("last_saved_panel_port_y", BGService.defaultPanelY);
		lastSavedPanelLandX = prefs.getInt("last_saved_panel_land_x", BGService.defaultPanelX);
		lastSavedPanelLandY = prefs.getInt("last_saved_panel_land_y", BGService.defaultPanelY);
		lastSavedSecondCamPortX = prefs.getInt("last_saved_second_cam_port_x", 0);
		lastSavedSecondCamPortY = prefs.getInt("last_saved_second_cam_port_y", 0);

		pickerColor = prefs.getInt("picker_color", 0);
		screenDensityNum = prefs.getInt("screen_density", DisplayMetrics.DENSITY_DEFAULT);
		widthPixelNum = prefs.getInt("width_pixels", 0);
		heightPixelNum = prefs.getInt("height_pixels", 0);
	}

	/**
	 * Each put opens its own editor and applies it, so two setters called in a row are two
	 * separate writes rather than one atomic change.
	 */
	private void put(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	private void put(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * Under the SharedPreferences editor contract a null value removes the key, so the next
	 * loadSettings restores that setting's default.
	 */
	private void put(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}


	/**
	 * Every setter below follows this pattern: the static field is updated before the key is
	 * written, so the field is current even while the asynchronous disk write is pending.
	 */
	public void setFloatingButtonShortCut(boolean value) {
		floatingButtonShortCut = value;
		put(floatingButtonShortCutKey, value);
	}

	public void setFirstLaunch(boolean value) {
		firstLaunch = value;
		put("first_launch", value);
	}

	public void setAskRate(boolean value) {
		askRate = value;
		put("ask_rate", value);
	}

	public void setBuyRemoveAd(boolean value) {
		buyRemoveAd = value;
		put("buy_remove_ad", value);
	}

	public void setShowedStopHelp(boolean value) {
		showedStopHelp = value;
		put("showed_stop_help", value);
	}

	public void setAudioSource(String value) {
		audioSource = value;
		put("audio_source", value);
	}

	public void setAudioEncoder(String value) {
		audioEncoder = value;
		put("audio_encoder", value);
	}

	public void setOutputFormat(String value) {
		outputFormat = value;
		put("output_format", value);
	}

	public void setVideoEncoder(String value) {
		videoEncoder = value;
		put("video_encoder", value);
	}

	public void setVideoBitrate(String value) {
		videoBitrate = value;
		put("video_bitrate", value);
	}

	public void setFramePerSecond(int value) {
		framePerSecond = value;
		put("frame_per_second", value);
	}

	public void setRecordScreenSizePercent(int value) {
		recordScreenSizePercent = value;
		put("record_screen_size_percent", value);
	}

	public void setPictureScreenSizePercent(int value) {
		pictureScreenSizePercent = value;
		put("picture_screen_size_percent", value);
	}

	public void setQualityIndex(int value) {
		qualityIndex = value;
		put("quality_index", value);
	}

	public void setSecondCamIndex(int value) {
		secondCamIndex = value;
		put("second_cam_index", value);
	}

	public void setEnableFloatingText1(boolean value) {
		enableFloatingText1 = value;
		put("enable_floating_text1", value);
	}

	public void setFloatingText1(String value) {
		floatingText1 = value;
		put("floating_text1", value);
	}

	public void setFloatingText1Color(String value) {
		floatingText1Color = value;
		put("floating_text1_color", value);
	}

	public void setFloatingText1FontFamily(String value) {
		floatingText1FontFamily = value;
		put("floating_text1_font_family", value);
	}

	public void setFloatingText1Shadow(boolean value) {
		floatingText1Shadow = value;
		put("floating_text1_shadow", value);
	}

	public void setFloatingText1SizeSp(int value) {
		floatingText1SizeSp = value;
		put("floating_text1_size_sp", value);
	}

	public void setLastSavedText1PortX(int value) {
		lastSavedText1PortX = value;
		put("last_saved_text1_port_x", value);
	}

	public void setLastSavedText1PortY(int value) {
		lastSavedText1PortY = value;
		put("last_saved_text1_port_y", value);
	}

	public void setLastSavedText1LandX(int value) {
		lastSavedText1LandX = value;
		put("last_saved_text1_land_x", value);
	}

	public void setLastSavedText1LandY(int value) {
		lastSavedText1LandY = value;
		put("last_saved_text1_land_y", value);
	}

	/**
	 * The method names say FloatingPanel, but the field and key are the plain panel ones that
	 * loadSettings reads.
	 */
	public void setLastSavedFloatingPanelPortX(int value) {
		lastSavedPanelPortX = value;
		put("last_saved_panel_port_x", value);
	}

	public void setLastSavedFloatingPanelPortY(int value) {
		lastSavedPanelPortY = value;
		put("last_saved_panel_port_y", value);
	}

	public void setLastSavedFloatingPanelLandX(int value) {
		lastSavedPanelLandX = value;
		put("last_saved_panel_land_x", value);
	}

	public void setLastSavedFloatingPanelLandY(int value) {
		lastSavedPanelLandY = value;
		put("last_saved_panel_land_y", value);
	}

	public void setLastSavedSecondCamPortX(int value) {
		lastSavedSecondCamPortX = value;
		put("last_saved_second_cam_port_x", value);
	}

	public void setLastSavedSecondCamPortY(int value) {
		lastSavedSecondCamPortY = value;
		put("last_saved_second_cam_port_y", value);
	}

	public void setPickerColor(int value) {
		pickerColor = value;
		put("picker_color", value);
	}

	public void setScreenDensityNum(int value) {
		screenDensityNum = value;
		put("screen_density", value);
	}

	public void setWidthPixelNum(int value) {
		widthPixelNum = value;
		put("width_pixels", value);
	}

	public void setHeightPixelNum(int value) {
		heightPixelNum = value;
		put("height_pixels", value);
	}
}

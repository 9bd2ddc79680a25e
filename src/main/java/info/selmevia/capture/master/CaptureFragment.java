/*
 * Settings screen for screen recording options and for a floating text overlay. onCreateView
 * records the context and real screen size, inflates the layout and wires views in a fixed order:
 * rows, buttons and overlay controls first, then the hidden size spinners, then the recording
 * spinners, and finally the enabled state. Each recording spinner shows a display array paired
 * with an id array in the same order, so a position maps to a stored id, and saved values are
 * located with indexOfValue. The package-private save and show methods can be reached by the
 * listener classes that receive this fragment. The fragment is registered with the default
 * EventBus from onStart to onStop.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;

import de.greenrobot.event.EventBus;

import it.gmariotti.android.example.colorpicker.Utils;
import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class CaptureFragment extends Fragment {

	private Spinner spinnerSound, spinnerAudioEncoder, spinnerOutputFormat, spinnerVideoFormat, spinnerVideoBitrate, spinnerFramesPerSecond;
	private Spinner spinnerQualityLevel, spinnerResolution, spinnerSecondCam;
	private Switch enableSwitch, shadowSwitch;
	Spinner spinnerTextSize;
	private Spinner spinnerFont;
	private Button colorButton, resetButton;
	private TableRow row1, row2, row3, row4, row5, row6, sizeRow, bitrateRow;

	private Point screenSize;

	private ArrayList<String> fontList;

	Context context;
	private View rootView;

	private Semaphore recordLock = new Semaphore(1);
	private boolean initialized = false;

	public static int defaultSize = 6, previewWidthDp = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initNothing();
	}

	private void loadScreenSize() {
		screenSize = AppUtils.getRealScreenSize(getActivity());
	}

	private void initNothing() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// context stays null until the view is first created, and it must be set before
		// loadScreenSize and initViews because every lookup below goes through it.
		context = getActivity();

		loadScreenSize();

		rootView = inflater.inflate(R.layout.fragment_capture, container, false);
		initViews();

		return rootView;
	}

	/**
	 * findRowsAndButtons runs first because updateEnabledState reads the rows and buttons it
	 * finds; updateEnabledState runs last so the rows match the saved overlay switch.
	 */
	private void initViews() {
		findRowsAndButtons();
		initSizeSpinners();
		bindViews();
		updateEnabledState();
	}

	private void bindViews() {
		spinnerSound = (Spinner) rootView.findViewById(R.id.spinnerSound);
		spinnerAudioEncoder = (Spinner) rootView.findViewById(R.id.spinnerCountdown);
		spinnerOutputFormat = (Spinner) rootView.findViewById(R.id.spinnerQuality);
		spinnerVideoFormat = (Spinner) rootView.findViewById(R.id.spinnerVideoFormat);
		spinnerVideoBitrate = (Spinner) rootView.findViewById(R.id.spinnerAudioFormat);
		spinnerFramesPerSecond = (Spinner) rootView.findViewById(R.id.spinnerVolume);

		// The display array fills the spinner and the matching id array maps its positions; both
		// must keep the same length and order, because saveSettings indexes the id array with the
		// selected position.
		String[] values = context.getResources().getStringArray(R.array.sound_array);
		AppUtils.setupSpinner(context, spinnerSound, values);
		String[] valueIDs = context.getResources().getStringArray(R.array.sound_id_array);
		// When the saved value is not in the id array, indexOfValue returns 0 and the first entry
		// is shown.
		spinnerSound.setSelection(indexOfValue(valueIDs, AppSettings.audioSource));
		setSpinnerListener(spinnerSound);

		values = context.getResources().getStringArray(R.array.countdown_array);
		AppUtils.setupSpinner(context, spinnerAudioEncoder, values);
		valueIDs = context.getResources().getStringArray(R.array.countdown_id_array);
		// spinnerAudioEncoder is keyed by AppSettings.audioEncoder, and spinnerVideoBitrate by
		// videoBitrate. saveSettings must write back to the same pairs.
		spinnerAudioEncoder.setSelection(indexOfValue(valueIDs, AppSettings.audioEncoder));
		setSpinnerListener(spinnerAudioEncoder);

		values = context.getResources().getStringArray(R.array.record_quality_array);
		AppUtils.setupSpinner(context, spinnerOutputFormat, values);
		valueIDs = context.getResources().getStringArray(R.array.record_quality_id_array);
		spinnerOutputFormat.setSelection(indexOfValue(valueIDs, AppSettings.outputFormat));
		setSpinnerListener(spinnerOutputFormat);

		values = context.getResources().getStringArray(R.array.video_format_array);
		AppUtils.setupSpinner(context, spinnerVideoFormat, values);
		valueIDs = context.getResources().getStringArray(R.array.video_format_id_array);
		spinnerVideoFormat.setSelection(indexOfValue(valueIDs, AppSettings.videoEncoder));
		setSpinnerListener(spinnerVideoFormat);

		values = context.getResources().getStringArray(R.array.video_bitrate_array);
		AppUtils.setupSpinner(context, spinnerVideoBitrate, values);
		valueIDs = context.getResources().getStringArray(R.array.video_bitrate_id_array);
		spinnerVideoBitrate.setSelection(indexOfValue(valueIDs, AppSettings.videoBitrate));
		setSpinnerListener(spinnerVideoBitrate);

		values = context.getResources().getStringArray(R.array.frame_per_sec_array);
		AppUtils.setupSpinner(context, spinnerFramesPerSecond, values);
		valueIDs = context.getResources().getStringArray(R.array.frame_per_sec_id_array);
		// The frame rate is stored as an int, so it is turned into a string to match the id array;
		// saveSettings parses the chosen id back with Integer.parseInt, so every entry there must
		// be numeric.
		spinnerFramesPerSecond.setSelection(indexOfValue(valueIDs, String.valueOf(AppSettings.framePerSecond)));
		setSpinnerListener(spinnerFramesPerSecond);
	}

	private void setSpinnerListener(Spinner spinner) {
		spinner.setOnItemSelectedListener(new RecordSettingSelectListener(this));
	}

	/**
	 * Maps each recording spinner's position through its id array and writes the ids to the
	 * AppSettings instance. It relies on bindViews having run and on every spinner having a
	 * selection, since a position of -1 would be out of the array's range.
	 */
	final void saveSettings() {
		String[] valueIDs = context.getResources().getStringArray(R.array.record_quality_id_array);
		String outputFormatID = valueIDs[spinnerOutputFormat.getSelectedItemPosition()];

		valueIDs = context.getResources().getStringArray(R.array.sound_id_array);
		String soundID = valueIDs[spinnerSound.getSelectedItemPosition()];

		valueIDs = context.getResources().getStringArray(R.array.countdown_id_array);
		String audioEncoderID = valueIDs[spinnerAudioEncoder.getSelectedItemPosition()];

		valueIDs = context.getResources().getStringArray(R.array.video_bitrate_id_array);
		String videoBitrateID = valueIDs[spinnerVideoBitrate.getSelectedItemPosition()];

		valueIDs = context.getResources().getStringArray(R.array.video_format_id_array);
		String videoFormatID = valueIDs[spinnerVideoFormat.getSelectedItemPosition()];

		valueIDs = context.getResources().getStringArray(R.array.frame_per_sec_id_array);
		String framePerSecID = valueIDs[spinnerFramesPerSecond.getSelectedItemPosition()];

		AppSettings.getInstance(context).setOutputFormat(outputFormatID);
		AppSettings.getInstance(context).setAudioSource(soundID);
		AppSettings.getInstance(context).setAudioEncoder(audioEncoderID);
		AppSettings.getInstance(context).setVideoBitrate(videoBitrateID);
		AppSettings.getInstance(context).setVideoEncoder(videoFormatID);
		AppSettings.getInstance(context).setFramePerSecond(Integer.parseInt(framePerSecID));
	}

	private void findRowsAndButtons() {
		row1 = (TableRow) rootView.findViewById(R.id.row1);
		row2 = (TableRow) rootView.findViewById(R.id.row2);
		row3 = (TableRow) rootView.findViewById(R.id.row3);
		row4 = (TableRow) rootView.findViewById(R.id.row4);
		row5 = (TableRow) rootView.findViewById(R.id.row5);
		row6 = (TableRow) rootView.findViewById(R.id.row6);

		colorButton = (Button) rootView.findViewById(R.id.buttonColor);
		resetButton = (Button) rootView.findViewById(R.id.buttonReset);

		// -- enable/disable timer --
		enableSwitch = (Switch) rootView.findViewById(R.id.enableSwitch);
		// Setting the saved state before the listener is attached means the initial value does not
		// trigger it.
		enableSwitch.setChecked(AppSettings.enableFloatingText1);
		BGService.updateTimerView(context);
		enableSwitch.setOnCheckedChangeListener(new TimerToggleListener(this));

		spinnerTextSize = (Spinner) rootView.findViewById(R.id.orientationSpinner);
		String[] textSizes = context.getResources().getStringArray(R.array.timerOrientation);
		AppUtils.setupSpinner(context, spinnerTextSize, textSizes);
		// The size spinner is filled from the timerOrientation array, and indexOfSavedTextSize
		// parses every entry as an int, so a non-numeric entry throws NumberFormatException.
		spinnerTextSize.setSelection(indexOfSavedTextSize(textSizes));
		setTextSizeListener(spinnerTextSize);

		// -- font --
		spinnerFont = (Spinner) rootView.findViewById(R.id.timerTextFontSpinner);
		loadFonts();
		ArrayAdapter<String> fontAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, fontList);
		fontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerFont.setAdapter(fontAdapter);

		// Falls back to index 0, the system default entry, when the saved family name is not in
		// the list; names read from /system/fonts only match if the saved value includes the .ttf
		// ending.
		int index = 0;
		for (int i = 0; i != fontList.size(); i++) {
			if (fontList.get(i).equals(AppSettings.floatingText1FontFamily)) {
				index = i;
				break;
			}
		}
		spinnerFont.setSelection(index);
		spinnerFont.setOnItemSelectedListener(new FontSelectListener(this));

		// -- shadows --
		shadowSwitch = (Switch) rootView.findViewById(R.id.showTimerSwitch);
		shadowSwitch.setChecked(AppSettings.floatingText1Shadow);
		shadowSwitch.setOnCheckedChangeListener(new ShadowToggleListener(this));

		// -- buttons --
		resetButton.setOnClickListener(new ResetClickListener(this));

		colorButton.setOnClickListener(new ColorClickListener(this));
	}

	final void showResetDialog() {
		// context is null before onCreateView, in which case no dialog is shown.
		if (context != null)
			AppUtils.showInputDialog(context, context.getString(R.string.resetFontTitle), AppSettings.floatingText1, new InputCallback(this));
	}

	/**
	 * The list starts with the four built-in entries, the first being the localized system
	 * default; if /system/fonts is missing or not a directory only those four are offered,
	 * otherwise each regular file ending in .ttf is appended by file name.
	 */
	private void loadFonts() {
		fontList = new ArrayList<>();
		fontList.add(getString(R.string.system_default));
		fontList.add("Serif");
		fontList.add("San Serif");
		fontList.add("Default Bold");

		File f = new File("/system/fonts");
		if (!f.exists() || !f.isDirectory()) return;
		for (File file : f.listFiles()) {
			if (file.isFile()) {
				if (file.toString().endsWith(".ttf")) {
					fontList.add(file.getName());
				}
			}
		}
	}

	/**
	 * Returns the first position whose numeric value equals the saved size in sp, or 0 when none
	 * does.
	 */
	private int indexOfSavedTextSize(String[] array) {
		for (int i = 0; i != array.length; i++) {
			int valueInt = Integer.parseInt(array[i]);
			if (valueInt == AppSettings.floatingText1SizeSp) {
				return i;
			}
		}
		return 0;
	}

	private void setTextSizeListener(Spinner spinner) {
		if (spinner != null)
			spinner.setOnItemSelectedListener(new TextSizeSelectListener(this));
	}

	/**
	 * Both rows are hidden here, but their spinners are still filled and selected from AppSettings
	 * so that saveSizes can read them.
	 */
	private void initSizeSpinners() {
		bitrateRow = (TableRow) rootView.findViewById(R.id.bitrateRow);
		sizeRow = (TableRow) rootView.findViewById(R.id.sizeRow);
		bitrateRow.setVisibility(View.GONE);
		sizeRow.setVisibility(View.GONE);

		spinnerSecondCam = (Spinner) rootView.findViewById(R.id.bitrateSpinner);
		String[] array = context.getResources().getStringArray(R.array.spinnerInts);
		AppUtils.setupSpinner(context, spinnerSecondCam, array);
		// The second camera and quality spinners are selected by stored position rather than by
		// value, and saveSizes stores positions back for them.
		spinnerSecondCam.setSelection(AppSettings.secondCamIndex);
		setSecondCamListener(spinnerSecondCam);

		spinnerQualityLevel = (Spinner) rootView.findViewById(R.id.screenSizeSpinner);
		array = context.getResources().getStringArray(R.array.frameRateArray);
		AppUtils.setupSpinner(context, spinnerQualityLevel, array);
		spinnerQualityLevel.setSelection(AppSettings.qualityIndex);
		setSizeListener(spinnerQualityLevel);

		spinnerResolution = (Spinner) rootView.findViewById(R.id.resolutionSpinner);
		String[] resList = context.getResources().getStringArray(R.array.screenSizeArray);
		String[] percentList = context.getResources().getStringArray(R.array.screenSizePercentArray);
		// Each label is built from the real screen size and one percentage, height first: a
		// 1080x1920 screen at 50% gives x 540 and y 960, shown as "960 x 540 (50%)". resList is
		// overwritten in place, so it needs at least as many entries as percentList.
		for (int i = 0; i != percentList.length; i++) {
			int per = Integer.parseInt(percentList[i]);
			int x = (int) ((float) screenSize.x * per / 100f);
			int y = (int) ((float) screenSize.y * per / 100f);

			resList[i] = "" + y + " x " + x + " (" + per + "%)";
		}
		AppUtils.setupSpinner(context, spinnerResolution, resList);
		// Unlike the other two spinners, this one is matched by the stored percentage value.
		spinnerResolution.setSelection(indexOfValue(percentList, String.valueOf(AppSettings.recordScreenSizePercent)));
		setSizeListener(spinnerResolution);
	}

	final void updateEnabledState() {
		// Does nothing until findRowsAndButtons has set spinnerFont; after that, the overlay
		// controls are enabled and the six rows shown only while the floating text is enabled.
		if (spinnerFont != null) {
			spinnerFont.setEnabled(AppSettings.enableFloatingText1);
			spinnerTextSize.setEnabled(AppSettings.enableFloatingText1);
			shadowSwitch.setEnabled(AppSettings.enableFloatingText1);
			resetButton.setEnabled(AppSettings.enableFloatingText1);
			colorButton.setEnabled(AppSettings.enableFloatingText1);

			if (AppSettings.enableFloatingText1) {
				row1.setVisibility(View.VISIBLE);
				row2.setVisibility(View.VISIBLE);
				row3.setVisibility(View.VISIBLE);
				row4.setVisibility(View.VISIBLE);
				row5.setVisibility(View.VISIBLE);
				row6.setVisibility(View.VISIBLE);
			} else {
				row1.setVisibility(View.GONE);
				row2.setVisibility(View.GONE);
				row3.setVisibility(View.GONE);
				row4.setVisibility(View.GONE);
				row5.setVisibility(View.GONE);
				row6.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop limits onEvent deliveries to the started
		// period.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	public void onEvent(TextHolder holder) {
		if (holder.value.equals("request_start_recording")) {
		}
	}

	private void setSizeListener(Spinner spinner) {
		spinner.setOnItemSelectedListener(new SizeSelectListener(this));
	}

	private void setSecondCamListener(Spinner spinner) {
		spinner.setOnItemSelectedListener(new SecondCamSelectListener(this));
	}

	/**
	 * Saves the resolution as the percentage at the selected position and the other two as raw
	 * positions; a NumberFormatException from the percentage skips the two later writes as well.
	 */
	final void saveSizes() {
		try {
			String[] array = context.getResources().getStringArray(R.array.screenSizePercentArray);
			AppSettings.getInstance(context).setRecordScreenSizePercent(Integer.parseInt(array[spinnerResolution.getSelectedItemPosition()]));

			AppSettings.getInstance(context).setQualityIndex(spinnerQualityLevel.getSelectedItemPosition());
			AppSettings.getInstance(context).setSecondCamIndex(spinnerSecondCam.getSelectedItemPosition());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the first index whose entry equals value, or 0 when there is none; a null value
	 * never matches, and the exception from a null array or entry is logged and also yields 0.
	 */
	private int indexOfValue(String[] arrays, String value) {
		try {
			for (int i = 0; i != arrays.length; i++) {
				if (arrays[i].equals(value)) {
					return i;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	final void showColorPicker() {
		// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
		// saved color must be in a form it accepts, such as "#RRGGBB".
		int color = Color.parseColor(AppSettings.floatingText1Color);

		// The dialog size follows Utils.isTablet; the dialog is shown through the hosting
		// activity's fragment manager, so the fragment must be attached.
		ColorPickerDialog colorDialog = ColorPickerDialog.newInstance(R.string.color_picker_default_title, Utils.ColorUtils.colorChoice(context), color, 5, Utils.isTablet(context) ? ColorPickerDialog.SIZE_LARGE : ColorPickerDialog.SIZE_SMALL);
		colorDialog.setOnColorSelectedListener(new TimerColorSelectedListener(this));
		colorDialog.show(getActivity().getFragmentManager(), "color");
	}
}

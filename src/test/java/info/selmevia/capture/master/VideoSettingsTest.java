/*
 * Tests of the video settings screen and of its live effect on BGService's floating timer view.
 * videoSettings() launches the app and opens the screen; pick() selects spinner entries without a
 * drop-down and shown() reads the selected one, and both are also used by ScreenshotSettingsTest.
 * Selections only take effect when the host next runs the main looper, so tests batch picks before
 * one host.run(). Stored values are checked in the AppSettings static fields, then again in the
 * spinners after startProcess() to prove they were persisted.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class VideoSettingsTest extends AppTestBase {
    /**
     * Order matches the saved, choice and stored arrays of the first test index for index.
     */
    private static final int[] SPINNERS = {R.id.spinnerSound, R.id.spinnerCountdown, R.id.spinnerQuality, R.id.spinnerVideoFormat,
            R.id.spinnerAudioFormat, R.id.spinnerVolume, R.id.resolutionSpinner, R.id.screenSizeSpinner, R.id.bitrateSpinner};

    /**
     * Selects an entry at once, as a pick in the drop-down does; its callback runs when the host next
     * runs the main looper, also for the spinners of the hidden rows, which get no layout pass.
     */
    static void pick(Activity screen, int id, int position) {
        ((Spinner) screen.findViewById(id)).setSelection(position, false);
    }

    /**
     * Collects every view of the type under the given one, the root included, in depth-first
     * pre-order, so list index follows layout order.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }

    /**
     * String.valueOf turns a missing selection into "null" instead of throwing.
     */
    static String shown(Activity screen, int id) {
        return String.valueOf(((Spinner) screen.findViewById(id)).getSelectedItem());
    }

    /**
     * Returns the top activity after the click, which the first test checks is
     * VideoSettingActivity.
     */
    private Activity videoSettings() {
        host.launch();
        host.top().findViewById(R.id.settings_button).performClick();
        host.run();
        return host.top();
    }

    @Test
    public void eachSpinnerShowsTheSavedValueAndStoresTheNewChoiceForTheNextStart() throws Exception {
        Activity screen = videoSettings();
        assertEquals(VideoSettingActivity.class, screen.getClass());
        // Selections expected on a fresh install, in SPINNERS order.
        String[] saved = {"Microphone", "AAC", "MPEG-4", "H.264", "4000 Kbps", "30 FPS", "470 x 320 (100%)", "High", "0"};
        int[] choice = {1, 2, 1, 2, 0, 3, 2, 1, 2};
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(saved[i], shown(screen, SPINNERS[i]));
            // All picks are made first; their callbacks run together on the host.run() below.
            pick(screen, SPINNERS[i], choice[i]);
        }
        host.run();
        // What BGService reads for the next recording.
        assertEquals("NONE AAC_ELD 3GPP MPEG4_SP 400 60 50 1 2", AppSettings.audioSource + " " + AppSettings.audioEncoder
                + " " + AppSettings.outputFormat + " " + AppSettings.videoEncoder + " " + AppSettings.videoBitrate + " "
                + AppSettings.framePerSecond + " " + AppSettings.recordScreenSizePercent + " " + AppSettings.qualityIndex
                + " " + AppSettings.secondCamIndex);

        // Starts a new process so the spinners must read the stored values.
        startProcess();
        screen = videoSettings();
        String[] stored = {"No sound", "AAC-ELD", "3GPP", "MPEG-4 SP", "400 Kbps", "60 FPS", "235 x 160 (50%)", "Medium", "2"};
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(stored[i], shown(screen, SPINNERS[i]));
        }
        // The resolution spinner lists sizes in the same form as the screenshot size spinner,
        // truncated at 75% and 25%.
        Spinner sizes = screen.findViewById(R.id.resolutionSpinner);
        assertEquals("352 x 240 (75%)", sizes.getItemAtPosition(1));
        assertEquals("117 x 80 (25%)", sizes.getItemAtPosition(3));
    }

    @Test
    public void timerTextSwitchAndStyleChangeTheFloatingTimerAtOnce() {
        Activity screen = videoSettings();
        // The floating timer lives in BGService, not in this screen, so the checks read that view.
        TimerTextView timer = BGService.timerView;
        View sizeRow = screen.findViewById(R.id.row1);
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.GONE, sizeRow.getVisibility());
        // The enable switch shows both the timer and the size row and enables the colour button.
        screen.findViewById(R.id.enableSwitch).performClick();
        host.run();
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals(View.VISIBLE, sizeRow.getVisibility());
        assertEquals(true, screen.findViewById(R.id.buttonColor).isEnabled());

        // Both picks and the show-timer click are delivered on the next host.run().
        pick(screen, R.id.orientationSpinner, 6);
        pick(screen, R.id.timerTextFontSpinner, 1);
        screen.findViewById(R.id.showTimerSwitch).performClick();
        host.run();
        // 24 sp converted with the screen's display metrics, within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, screen.getResources().getDisplayMetrics()),
                timer.getTextSize(), 0.01f);
        assertEquals(Typeface.SERIF, timer.getTypeface());
        assertEquals(0f, timer.getShadowRadius(), 0f);

        screen.findViewById(R.id.buttonColor).performClick();
        host.run();
        // The colour picker dialog fragment is found by its "color" tag.
        DialogFragment colours = (DialogFragment) screen.getFragmentManager().findFragmentByTag("color");
        // The sixth swatch in layout order gives the colour checked on the timer and in the
        // settings.
        find(colours.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class).get(5).performClick();
        host.run();
        assertEquals(Color.parseColor("#2196F3"), timer.getCurrentTextColor());
        assertEquals("#2196F3", AppSettings.floatingText1Color);

        screen.findViewById(R.id.buttonReset).performClick();
        host.run();
        // The reset button opens a text input dialog; its text becomes the timer text.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.Demo_EListingName_EditText)).setText("LIVE");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        assertEquals("LIVE", timer.getText().toString());

        // A second click on the enable switch hides the timer and the size row again.
        screen.findViewById(R.id.enableSwitch).performClick();
        host.run();
        assertEquals(View.GONE, timer.getVisibility());
        assertEquals(View.GONE, sizeRow.getVisibility());
    }

    @Test
    public void aSavedFontWithNoFontFileFallsBackOnTheTimerAndInTheList() {
        // Stores the timer as enabled with a font file name that no font file matches, before the
        // screen is opened.
        PreferenceManager.getDefaultSharedPreferences(host.app).edit().putBoolean("enable_floating_text1", true)
                .putString("floating_text1_font_family", "Gone.ttf").commit();
        Activity screen = videoSettings();
        assertEquals(View.VISIBLE, BGService.timerView.getVisibility());
        // The timer falls back to the monospace typeface and the spinner to "System default".
        assertEquals(Typeface.MONOSPACE, BGService.timerView.getTypeface());
        assertEquals("System default", shown(screen, R.id.timerTextFontSpinner));
    }
}

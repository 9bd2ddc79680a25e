/*
 * Exercises the main screen's tab bar and the two overlay windows the service keeps, the floating
 * panel and the timer text. It checks that what they show and where they sit is written to
 * AppSettings and read back. Overlay positions come from each view's WindowManager.LayoutParams,
 * and drags are simulated by dispatching raw touch events. The last test walks AppSettings by
 * reflection: each one-argument setter must change exactly one public static field, and
 * loadSettings must restore every such field after it has been overwritten.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The main screen's tabs, the floating panel, the timer text overlay and the settings they rest on.
 */
public class OverlayJobsTest extends AppTestBase {

    /**
     * Same launch as in MainJobsTest: settle for 400, then the main screen must be on top.
     */
    MainActivity launch() {
        host.launch();
        host.settle(400);
        return (MainActivity) host.top();
    }

    /**
     * Overlays are added as windows, so their layout params carry the window position in x and y.
     */
    static WindowManager.LayoutParams window(View view) {
        return (WindowManager.LayoutParams) view.getLayoutParams();
    }

    /** A finger put down at (2, 2) of the view, moved to the screen point (x, y) and lifted. */
    static void drag(View view, int x, int y) {
        // The down point is the grab offset. The tests below expect the window at the target minus
        // that offset, so a drag to (202, 302) gives (200, 300).
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void assertTabColours(MainActivity main, int selected) {
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        for (int i = 0; i < 2; i++) {
            TextView label = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.labelTab);
            // The selected tab's label is white and the other is 0xFF212121.
            assertEquals(i == selected ? Color.WHITE : 0xFF212121, label.getCurrentTextColor());
        }
    }

    static void tapTab(MainActivity main, int index) {
        // The clickable tab view is the custom view's parent, so the click goes there, as a tap
        // would.
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        ((View) tabs.getTabAt(index).getCustomView().getParent()).performClick();
    }

    static int page(MainActivity main) {
        return ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem();
    }

    /**
     * Depth-first search, checking the view itself first; returns the first match in child order,
     * or null if there is none.
     */
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        // The instanceof test in the condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void tabsColourSelectedPageAndImageTabIntentOpensScreenshotsOnce() {
        MainActivity main = launch();
        assertTabColours(main, 0);
        tapTab(main, 1);
        host.run();
        assertEquals(1, page(main));
        assertTabColours(main, 1);
        // The title follows the tab: the screenshots title here, the app name after going back to
        // tab 0.
        assertEquals(host.app.getString(R.string.screen_done), main.getTitle().toString());

        AppUtils.openImageTab(main);
        host.settle(400);
        // Re-read from the host, since the top activity after openImageTab may be a new instance.
        main = (MainActivity) host.top();
        assertEquals(1, page(main));
        assertTabColours(main, 1);
        // Once tab 0 is chosen, a trip to About and back must keep tab 0, so the request to open
        // the image tab takes effect only once.
        tapTab(main, 0);
        host.startActivity(new Intent(host.app, AboutActivity.class));
        host.top().finish();
        host.run();
        assertEquals(0, page(main));
        assertTabColours(main, 0);
        assertEquals(host.app.getString(R.string.app_name), main.getTitle().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void panelButtonsTakePictureOpenMainAndRecord() {
        launch();
        FloatingMenuView panel = BGService.floatingPanel;
        panel.findViewById(R.id.takePictureButton).performClick();
        assertEquals(TakePickureIntentService.class.getName(),
                shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        // Waits up to 100 rounds of 50 for the screenshot to be written, then settles 200 more
        // before counting files.
        for (int i = 0; i < 100 && screenshotDir.list().length == 0; i++) {
            host.settle(50);
        }
        host.settle(200);
        assertEquals(1, screenshotDir.list().length);
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The main screen is not on top yet, so the home button's effect can be seen.
        assertFalse(host.top() instanceof MainActivity);
        panel.findViewById(R.id.homeButton).performClick();
        host.run();
        assertTrue(host.top() instanceof MainActivity);

        panel.findViewById(R.id.captureVideoButton).performClick();
        assertEquals(CaptureVideoIntentService.class.getName(),
                shadowOf(host.app).peekNextStartedService().getComponent().getClassName());
        host.run();
        assertTrue(BGService.isRecording());
        // Screen on while recording: the panel stays away.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run();
        assertEquals(View.GONE, panel.getVisibility());
        // Stopped here so the recording does not outlast the test.
        BGService.stopRecording();
    }

    @Test
    public void panelShortcutButtonTurnsShortcutOff() {
        MainActivity main = launch();
        View recordButton = main.findViewById(R.id.recordButton);
        // With the shortcut on by default, the main screen's record button is hidden; turning the
        // shortcut off from the panel shows it.
        assertEquals(View.GONE, recordButton.getVisibility());
        BGService.floatingPanel.findViewById(R.id.updateShortcutButton).performClick();
        host.run();
        assertFalse(MainJobsTest.prefs(host.app).getBoolean(AppSettings.floatingButtonShortCutKey, true));
        assertEquals(View.GONE, BGService.floatingPanel.getVisibility());
        assertEquals(View.VISIBLE, recordButton.getVisibility());
        assertEquals(R.drawable.style_transparent_button, shadowOf(MainJobsTest.statusNotification(host.app)
                .findViewById(R.id.btn_control_panel).getBackground()).getCreatedFromResId());
    }

    @Test
    public void panelDragIsKeptPerOrientationForNextStart() throws Exception {
        launch();
        drag(BGService.floatingPanel, 202, 302);
        // 202 − 2 = 200 and 302 − 2 = 300 in portrait; the landscape drag to (152, 102) gives
        // (150, 100).
        assertEquals(200, window(BGService.floatingPanel).x);
        assertEquals(300, window(BGService.floatingPanel).y);
        RuntimeEnvironment.setQualifiers("+land");
        drag(BGService.floatingPanel, 152, 102);

        // After startProcess and a new launch the panel sits at the landscape point while the
        // portrait pair stays 200, 300, so each orientation keeps its own saved position.
        startProcess();
        launch();
        assertEquals(150, window(BGService.floatingPanel).x);
        assertEquals(100, window(BGService.floatingPanel).y);
        assertEquals(200, AppSettings.lastSavedPanelPortX);
        assertEquals(300, AppSettings.lastSavedPanelPortY);
    }

    @Test
    public void timerTextFollowsSettingsAndKeepsDraggedPosition() {
        launch().findViewById(R.id.settings_button).performClick();
        host.run();
        Activity settings = host.top();
        TimerTextView timer = BGService.timerView;
        // Turning the overlay on shows the defaults: REC in red, size 16, bold, shadow radius 2.
        settings.findViewById(R.id.enableSwitch).performClick();
        assertEquals(View.VISIBLE, timer.getVisibility());
        assertEquals("REC", timer.getText().toString());
        assertEquals(Color.RED, timer.getCurrentTextColor());
        assertEquals(16f, timer.getTextSize(), 0.01f);
        assertEquals(Typeface.DEFAULT_BOLD, timer.getTypeface());
        assertEquals(2f, timer.getShadowRadius(), 0.01f);

        ((Spinner) settings.findViewById(R.id.orientationSpinner)).setSelection(8);
        ((Spinner) settings.findViewById(R.id.timerTextFontSpinner)).setSelection(1);
        // With the two spinner choices above, this switch tap and the text entered in the reset
        // dialog, the overlay must end at size 32, serif, no shadow, showing LIVE.
        settings.findViewById(R.id.showTimerSwitch).performClick();
        settings.findViewById(R.id.buttonReset).performClick();
        host.run();
        // The reset button opens an input dialog; its positive button applies the typed text.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.Demo_EListingName_EditText)).setText("LIVE");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settings.findViewById(R.id.buttonColor).performClick();
        host.run();
        // The colour picker is a dialog fragment tagged color. The first swatch found depth-first
        // is tapped, and the overlay must take floatingText1Color rather than red.
        DialogFragment picker = (DialogFragment) settings.getFragmentManager().findFragmentByTag("color");
        find(picker.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class).performClick();
        host.run();
        assertEquals(32f, timer.getTextSize(), 0.01f);
        assertEquals(Typeface.SERIF, timer.getTypeface());
        assertEquals(0f, timer.getShadowRadius(), 0.01f);
        assertEquals("LIVE", timer.getText().toString());
        assertEquals(Color.parseColor(AppSettings.floatingText1Color), timer.getCurrentTextColor());
        assertNotEquals(Color.RED, timer.getCurrentTextColor());

        RuntimeEnvironment.setQualifiers("+land");
        // A drag in landscape is saved in the landscape pair, leaving the portrait x at 0.
        drag(timer, 150, 250);
        assertNotEquals(0, window(timer).x);
        assertEquals(window(timer).x, AppSettings.lastSavedText1LandX);
        assertEquals(window(timer).y, AppSettings.lastSavedText1LandY);
        assertEquals(0, AppSettings.lastSavedText1PortX);

        // A second tap on the enable switch hides the overlay.
        settings.findViewById(R.id.enableSwitch).performClick();
        assertEquals(View.GONE, timer.getVisibility());
    }

    @Test
    public void everySettingSavedBySetterComesBackOnReload() throws Exception {
        AppSettings settings = AppSettings.getInstance(host.app);
        // Loaded first so the fields hold their stored values before any setter runs.
        settings.loadSettings();
        Map<Field, Object> saved = new HashMap<>();
        int n = 0;
        for (Method setter : AppSettings.class.getDeclaredMethods()) {
            if (!setter.getName().startsWith("set") || setter.getParameterCount() != 1) {
                continue;
            }
            Class<?> type = setter.getParameterTypes()[0];
            Map<Field, Object> before = statics();
            // Each int or String setter gets a value no other setter gets. For example, the first
            // int gets 1000, and a String setter that follows it gets v1. Other types get true.
            setter.invoke(settings, type == int.class ? (Object) (1000 + n++) : type == String.class ? "v" + n++ : true);
            Map<Field, Object> changed = changedSince(before);
            // A boolean already true is unchanged by true, so false is tried before a change is
            // required.
            if (changed.isEmpty() && type == boolean.class) {
                setter.invoke(settings, false);
                changed = changedSince(before);
            }
            // Exactly one public static field must change per setter, and the setter is named in
            // the failure message.
            assertEquals(setter.getName(), 1, changed.size());
            saved.putAll(changed);
        }
        for (Map.Entry<Field, Object> entry : saved.entrySet()) {
            Object value = entry.getValue();
            // Every saved field is scrambled: booleans flipped, ints set to -1, anything else set
            // to null. Only a reload can bring the set values back.
            entry.getKey().set(null, value instanceof Boolean ? !(Boolean) value : value instanceof Integer ? -1 : null);
        }
        // loadSettings must then restore each value the setters stored.
        settings.loadSettings();
        for (Map.Entry<Field, Object> entry : saved.entrySet()) {
            assertEquals(entry.getKey().getName(), entry.getValue(), entry.getKey().get(null));
        }
    }

    static Map<Field, Object> statics() throws IllegalAccessException {
        Map<Field, Object> values = new HashMap<>();
        // getFields lists public fields only; final ones are skipped because no setter can change
        // them.
        for (Field field : AppSettings.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                values.put(field, field.get(null));
            }
        }
        return values;
    }

    static Map<Field, Object> changedSince(Map<Field, Object> before) throws IllegalAccessException {
        Map<Field, Object> now = statics();
        // Drops fields whose value is unchanged; Objects.equals also handles a field moving to or
        // from null.
        now.entrySet().removeIf(e -> java.util.Objects.equals(e.getValue(), before.get(e.getKey())));
        return now;
    }
}

/*
 * Each test launches the app through the shared host and acts as a user would, with a tap, a menu
 * item, a system broadcast or a call-state change. It then checks preferences, the background
 * service, its overlay windows, the status notification and toasts. The status notification is
 * reached by inflating its content view into a throwaway frame, so its buttons can be clicked like
 * ordinary views. exitStatus catches process exit by installing a SecurityManager that records the
 * code and throws instead of ending the JVM.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import host.Screen;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.security.Permission;

/**
 * Launch, the status notification, exit, boot, calls and screen on/off, as a user meets them.
 */
public class MainJobsTest extends AppTestBase {

    /**
     * Default shared preferences of the given context; OverlayJobsTest also reads through this.
     */
    static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    MainActivity launch() {
        // Launches, then lets the host settle for 400 before taking the top activity, which must
        // be the main screen for the cast to pass.
        host.launch();
        host.settle(400);
        return (MainActivity) host.top();
    }

    NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The status notification as the shade shows it. */
    static View statusNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 67890 is the status notification. Its content view is inflated fresh on every call,
        // so each lookup reflects the notification as currently posted.
        return shadowOf(manager).getNotification(67890).contentView.apply(context, new FrameLayout(context));
    }

    String nextService() {
        // Robolectric hands out started services as a queue, so each call consumes one and
        // successive calls see them in start order.
        return shadowOf(host.app).getNextStartedService().getComponent().getShortClassName();
    }

    /** Runs the step with System.exit refused, as if the process ended there; gives the status asked for. */
    static Integer exitStatus(Runnable step) {
        // A one-slot array lets the anonymous manager write the code back out; it stays null if
        // the step never exits.
        final Integer[] status = {null};
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int code) {
                status[0] = code;
                throw new SecurityException("exit");
            }

            // Left empty so every other permission check passes while this manager is installed.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            step.run();
        } catch (SecurityException e) {
            // the process would have ended here
        } finally {
            // Restored in finally, so later code runs with the previous manager even if the step
            // fails.
            System.setSecurityManager(old);
        }
        return status[0];
    }

    @Test
    public void launchStartsServiceOverlaysNotificationAndMainScreen() {
        // Preset to true so the assert below shows that launching resets it.
        prefs(host.app).edit().putBoolean("exit", true).commit();
        MainActivity main = launch();

        SharedPreferences prefs = prefs(host.app);
        DisplayMetrics metrics = host.app.getResources().getDisplayMetrics();
        assertFalse(prefs.getBoolean("exit", true));
        assertEquals(metrics.widthPixels, prefs.getInt("width_pixels", 0));
        assertEquals(metrics.heightPixels, prefs.getInt("height_pixels", 0));
        assertEquals(metrics.densityDpi, prefs.getInt("screen_density", 0));
        assertNotNull(host.service(BGService.class));
        assertTrue(Screen.windows().contains(BGService.floatingPanel));
        assertNotNull(BGService.timerView.getParent());
        assertEquals(View.GONE, BGService.timerView.getVisibility());
        assertEquals(host.app.getString(R.string.app_name),
                ((TextView) statusNotification(host.app).findViewById(R.id.title)).getText().toString());
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        int[] labels = {R.string.tab_video, R.string.tab_screenshots};
        // Both tabs must show a visible custom label with the expected string, video first, then
        // screenshots.
        for (int i = 0; i < 2; i++) {
            TextView label = (TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.labelTab);
            assertTrue(label.isShown());
            assertEquals(host.app.getString(labels[i]), label.getText().toString());
        }
    }

    @Test
    public void statusNotificationButtonsReachServicesAndToggleRefreshesPanelAndMainScreen() throws Exception {
        MainActivity main = launch();
        statusNotification(host.app).findViewById(R.id.btn_picture_capture).performClick();
        assertEquals(".TakePickureIntentService", nextService());
        statusNotification(host.app).findViewById(R.id.btn_video_capture).performClick();
        assertEquals(".CaptureVideoIntentService", nextService());
        statusNotification(host.app).findViewById(R.id.btn_exit).performClick();
        assertEquals(".ExitIntentService", nextService());

        View recordButton = main.findViewById(R.id.recordButton);
        // The control-panel button switches the floating shortcut off. The checks cover the stored
        // flag, a toast, the hidden panel, the main screen's own record button being shown, and
        // the notification button drawn with the transparent style.
        statusNotification(host.app).findViewById(R.id.btn_control_panel).performClick();
        host.run();
        assertFalse(prefs(host.app).getBoolean(AppSettings.floatingButtonShortCutKey, true));
        assertEquals(host.app.getString(R.string.panel_hidden), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, BGService.floatingPanel.getVisibility());
        assertEquals(View.VISIBLE, recordButton.getVisibility());
        assertEquals(R.drawable.style_transparent_button, shadowOf(
                statusNotification(host.app).findViewById(R.id.btn_control_panel).getBackground()).getCreatedFromResId());

        // Back on the main screen after the change: the loading dialog, then both lists reloaded.
        assertTrue(new File(captureDir, "new.mp4").createNewFile());
        // The new video gives a count to check. The About round trip must also hide the dialog
        // again, clear the reload flag and leave exactly that one file in the video list.
        host.startActivity(new Intent(host.app, AboutActivity.class));
        host.top().finish();
        host.settle(400);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(main.progressDialog.isShowing());
        assertFalse(BGService.listsNeedReload);
        assertEquals(1, main.pagerAdapter.captureList.items.size());

        // A second click on the same button turns the shortcut back on and reverses the panel and
        // record button.
        statusNotification(host.app).findViewById(R.id.btn_control_panel).performClick();
        host.run();
        assertEquals(host.app.getString(R.string.panel_shown), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, BGService.floatingPanel.getVisibility());
        assertEquals(View.GONE, recordButton.getVisibility());
    }

    @Test
    public void exitFromMenuAndNotificationCancelsNotificationsAndStopsServiceFirst() throws Exception {
        final MainActivity main = launch();
        BGService service = host.service(BGService.class);
        // Exit from the menu ends with status -1, with all notifications gone and the service
        // stopped by itself.
        assertEquals(Integer.valueOf(-1), exitStatus(() -> shadowOf(main).clickMenuItem(R.id.action_exit)));
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(shadowOf(service).isStoppedBySelf());

        // The second half repeats the exit through the notification's button, after startProcess
        // and a new launch, and reads the service anew.
        startProcess();
        launch();
        service = host.service(BGService.class);
        final View exit = statusNotification(host.app).findViewById(R.id.btn_exit);
        // The click only queues work, so host.run must sit inside exitStatus too; the exit happens
        // while that work runs.
        assertEquals(Integer.valueOf(-1), exitStatus(() -> {
            exit.performClick();
            host.run();
        }));
        assertEquals(0, shadowOf(notifications()).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void stoppedServiceTakesItsOverlaysAndCallListenerWithIt() {
        launch();
        View panel = BGService.floatingPanel;
        View timer = BGService.timerView;
        // Stopping the service must detach both overlays. A ringing call afterwards leaves
        // callInProgress false, which shows the call listener went away with the service.
        host.service(BGService.class).stopSelf();
        host.run();
        assertFalse(panel.isAttachedToWindow());
        assertFalse(timer.isAttachedToWindow());
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(BGService.callInProgress);
    }

    @Test
    public void bootStartsServiceWithoutOpeningActivity() {
        prefs(host.app).edit().putBoolean("exit", true).commit();
        // The boot broadcast alone must clear the exit flag, start the service and show the panel,
        // with no activity opened.
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        host.run();
        assertFalse(prefs(host.app).getBoolean("exit", true));
        assertNotNull(host.service(BGService.class));
        assertTrue(Screen.windows().contains(BGService.floatingPanel));
        assertNull(host.top());
    }

    @Test
    public void recordButtonRefusesDuringCallAndRecordsAfter() {
        // With the shortcut off, the main screen's record button is the one to press; the first
        // press here only gains screen-capture permission.
        prefs(host.app).edit().putBoolean(AppSettings.floatingButtonShortCutKey, false).commit();
        launch().findViewById(R.id.recordButton).performClick();
        host.run();
        assertTrue(BGService.hasScreenshotPermission());

        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook are refused. Each pass sets idle first, so both states are
        // entered from the same state.
        for (int call : new int[] {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK}) {
            // Cleared so the toast read below can only come from this pass.
            ShadowToast.reset();
            shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
            shadowOf(telephony).setCallState(call);
            launch().findViewById(R.id.recordButton).performClick();
            host.run();
            assertEquals(host.app.getString(R.string.recording_video_prohibit), ShadowToast.getTextOfLatestToast());
            assertFalse(BGService.isRecording());
        }
        // Once idle again the same press records, and the recording is stopped before the test
        // ends.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        launch().findViewById(R.id.recordButton).performClick();
        host.run();
        assertTrue(BGService.isRecording());
        BGService.stopRecording();
    }

    @Test
    public void screenOffHidesPanelAndScreenOnRestoresItOnlyWhileShortcutIsOn() {
        launch();
        FloatingMenuView panel = BGService.floatingPanel;
        // Screen off hides the panel, and screen on brings it back while the shortcut is on.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.run();
        assertEquals(View.GONE, panel.getVisibility());
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run();
        assertEquals(View.VISIBLE, panel.getVisibility());

        // After the panel's own shortcut button turns the shortcut off, screen on leaves the panel
        // hidden.
        panel.findViewById(R.id.updateShortcutButton).performClick();
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        host.run();
        assertEquals(View.GONE, panel.getVisibility());
    }
}

/*
 * Records the screen from three places (the main screen's record button, the floating panel and
 * the status notification) and checks the recorder, the output file, the notifications and the
 * EventBus events. The test object subscribes before each test and keeps every TextHolder value,
 * so counts and contents of events can be asserted. Recorder state is read through
 * ShadowMediaRecorder on the service's private static recorder. Id 67890 is the status
 * notification, 12345 the one shown while recording, and 12346 names the finished file.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.MediaRecorder.AudioEncoder;
import android.media.MediaRecorder.OutputFormat;
import android.media.MediaRecorder.VideoEncoder;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import host.AndroidHost;
import host.Screen;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;
import java.util.function.Consumer;
import java.util.function.ToIntFunction;

/** Screen recording from the video list, the floating panel and the notification; its rules. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordTest extends AppTestBase {
    /**
     * Vector's methods are synchronized, so events can be added from whichever thread posts them.
     */
    private final List<String> events = new Vector<>();

    /**
     * Called by EventBus for each posted TextHolder; keeps only its value.
     */
    public void onEvent(TextHolder event) {
        events.add(event.value);
    }

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    static SharedPreferences.Editor prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
    }

    static Notification posted(int id) {
        Context app = RuntimeEnvironment.getApplication();
        // Gives null when nothing with that id is posted, which the asserts use to see a
        // notification removed.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps a button of a posted notification's layout. */
    static void tap(AndroidHost host, int id, int button) {
        // The layout is inflated anew into a throwaway frame; queued work then runs so the click
        // takes effect.
        posted(id).contentView.apply(host.app, new FrameLayout(host.app)).findViewById(button).performClick();
        host.run();
    }

    static void press(AndroidHost host, View window, int button) {
        window.findViewById(button).performClick();
        host.run();
    }

    private String content(int id) {
        View view = posted(id).contentView.apply(host.app, new FrameLayout(host.app));
        return ((TextView) view.findViewById(R.id.content)).getText().toString();
    }

    private static MediaRecorder recorder() {
        // The service holds the recorder in a private static field, read here by reflection.
        return ReflectionHelpers.getStaticField(BGService.class, "mediaRecorder");
    }

    private File video() {
        File video = new File(BGService.outputPath);
        // The output must sit directly in the capture folder and be named VID_….mp4.
        assertEquals(captureDir, video.getParentFile());
        assertTrue(video.getName().matches("VID_.*\\.mp4"));
        return video;
    }

    /**
     * Waits, at most 3 s, until the timer thread has posted the recording notification, counted
     * down the given seconds and sleeps, as it has long before a person can press stop.
     */
    private static void awaitTimerSleep(int countdownSeconds) throws InterruptedException {
        Thread timer = ReflectionHelpers.getStaticField(BGService.class, "timerThread");
        long end = System.currentTimeMillis() + 3000;
        // Loops while any of three things is missing: the recording notification, the elapsed
        // count, or the timer thread's timed sleep. After 3 s it gives up without failing, leaving
        // the asserts that follow to catch it.
        while ((posted(12345) == null || BGService.elapsedSeconds < countdownSeconds
                || timer.getState() != Thread.State.TIMED_WAITING) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    private void assertStopped(File video) {
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder()).getState());
        // Exactly one record_complete event, the finished-file notification naming the video, and
        // the status notification still posted.
        assertEquals(1, events.stream().filter("record_complete"::equals).count());
        assertEquals(video.getName(), posted(12346).extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(posted(67890));
    }

    @Test
    public void recordButtonShowsHelpOnceAndRecordsAfterConsent() throws Exception {
        // Shortcut off, so the main screen shows its own record button.
        prefs().putBoolean("floating_button_shortcut", false).commit();
        afternoon();
        host.launch();
        TelephonyManager phone = (TelephonyManager) host.service(BGService.class).getSystemService(Context.TELEPHONY_SERVICE);
        // During a ringing call the press only shows a toast; no help dialog appears.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        press(host, host.top().getWindow().getDecorView(), R.id.recordButton);
        assertEquals("Recording is not allowed during a phone call", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // Once idle, the first press shows the help dialog, and its positive button gains
        // permission without starting a recording.
        press(host, host.top().getWindow().getDecorView(), R.id.recordButton);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Screen.visibleTexts().contains("Waiting for permission"));
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        assertFalse(help.isShowing());
        assertTrue(BGService.hasScreenshotPermission());
        assertFalse(BGService.isRecording());

        host.launch();
        press(host, host.top().getWindow().getDecorView(), R.id.recordButton);
        // The next press shows no new dialog, since the latest is still the help dialog. It starts
        // recording with both request and start events and leaves no activity on top.
        assertSame(help, ShadowDialog.getLatestDialog());
        assertTrue(BGService.isRecording());
        assertTrue(events.containsAll(Arrays.asList("request_start_recording", "start_recording")));
        assertNull(host.top());

        host.launch();
        File video = video();
        // Beyond the VID_ prefix the name must have the shape dd_dd_dddd_hh_dd_dd, with hh 15 or
        // 16.
        assertTrue(video.getName().matches("VID_\\d\\d_\\d\\d_\\d{4}_1[56]_\\d\\d_\\d\\d\\.mp4"));
        // Created empty so the video file exists when the recording stops.
        video.createNewFile();
        // 0 means no countdown to wait out; the wait ends once the notification is up and the
        // timer sleeps.
        awaitTimerSleep(0);
        press(host, host.top().getWindow().getDecorView(), R.id.recordButton);
        assertFalse(BGService.isRecording());
        assertTrue(events.contains("stop_recording"));
        assertStopped(video);
        assertTrue(Screen.visibleTexts().contains(video.getName().replace(".mp4", "")));
    }

    @Test
    public void panelButtonRecordsUntilTheProjectionStops() throws Exception {
        host.launch();
        // With capture refused, the panel stays visible and no permission is held.
        host.screenCapture.grant = false;
        press(host, BGService.floatingPanel, R.id.captureVideoButton);
        assertEquals(View.VISIBLE, BGService.floatingPanel.getVisibility());
        assertFalse(BGService.hasScreenshotPermission());

        host.screenCapture.grant = true;
        // With capture allowed, the first press only gains permission; the second starts the
        // recorder, and the virtual display draws into the recorder's surface.
        press(host, BGService.floatingPanel, R.id.captureVideoButton);
        assertFalse(BGService.isRecording());
        press(host, BGService.floatingPanel, R.id.captureVideoButton);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        VirtualDisplay display = ReflectionHelpers.getStaticField(BGService.class, "mediaProjectionDisplay");
        assertSame(recorder().getSurface(), display.getSurface());

        File video = video();
        video.createNewFile();
        awaitTimerSleep(0);
        // Ending the projection alone must stop and finish the recording and remove the recording
        // notification; the panel button then starts a new one.
        host.screenCapture.projection.stop();
        host.settle(1500);
        assertStopped(video);
        assertNull(posted(12345));
        press(host, BGService.floatingPanel, R.id.captureVideoButton);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
    }

    @Test
    public void notificationButtonsRecordWithCountdownAndStop() throws Exception {
        // With the countdown on, the first tap gains permission and the second starts recording.
        // The notification reads Recording in at 0 s and at 1 s elapsed.
        prefs().putBoolean("require_countdown", true).commit();
        host.launch();
        tap(host, 67890, R.id.btn_video_capture);
        assertFalse(BGService.isRecording());
        tap(host, 67890, R.id.btn_video_capture);
        host.settle(200);
        assertTrue(BGService.isRecording());
        awaitTimerSleep(0);
        assertTrue(content(12345).startsWith("Recording in "));
        awaitTimerSleep(1);
        assertTrue(content(12345).startsWith("Recording in "));

        File video = video();
        video.createNewFile();
        // The stop button on the recording notification ends the recording and removes that
        // notification.
        tap(host, 12345, R.id.btn_stop);
        assertFalse(BGService.isRecording());
        assertNull(posted(12345));
        assertStopped(video);
    }

    private ShadowMediaRecorder prepare() {
        BGService.prepareRecorder();
        return shadowOf(recorder());
    }

    /**
     * For each string of the resource array in order, sets it, prepares a fresh recorder and
     * compares the value read back. The array must hold exactly as many entries as expected
     * values, and a mismatch names the string.
     */
    private void assertMaps(int array, Consumer<String> setting, ToIntFunction<ShadowMediaRecorder> read, int... expected) {
        String[] values = host.app.getResources().getStringArray(array);
        assertEquals(expected.length, values.length);
        for (int i = 0; i < values.length; i++) {
            setting.accept(values[i]);
            assertEquals(values[i], expected[i], read.applyAsInt(prepare()));
        }
    }

    @Test
    public void recorderFollowsEverySettingValue() {
        AppSettings.getInstance(host.app).loadSettings();
        // 1080 × 1920 at 50 percent gives the 540 × 960 video size asserted below.
        ReflectionHelpers.setStaticField(BGService.class, "screenWidth", 1080);
        ReflectionHelpers.setStaticField(BGService.class, "screenHeight", 1920);
        AppSettings.framePerSecond = 24;
        AppSettings.recordScreenSizePercent = 50;
        ShadowMediaRecorder recorder = prepare();
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, recorder.getAudioSource());
        assertEquals(MediaRecorder.VideoSource.SURFACE, recorder.getVideoSource());
        assertEquals(24, recorder.getVideoFrameRate());
        assertEquals(540, recorder.getVideoWidth());
        assertEquals(960, recorder.getVideoHeight());

        assertMaps(R.array.countdown_id_array, v -> AppSettings.audioEncoder = v, ShadowMediaRecorder::getAudioEncoder,
                AudioEncoder.AAC, AudioEncoder.HE_AAC, AudioEncoder.AAC_ELD, AudioEncoder.AMR_NB, AudioEncoder.AMR_WB);
        assertMaps(R.array.record_quality_id_array, v -> AppSettings.outputFormat = v, ShadowMediaRecorder::getOutputFormat,
                OutputFormat.MPEG_4, OutputFormat.THREE_GPP);
        assertMaps(R.array.video_format_id_array, v -> AppSettings.videoEncoder = v, ShadowMediaRecorder::getVideoEncoder,
                VideoEncoder.H264, VideoEncoder.H263, VideoEncoder.MPEG_4_SP);
        assertMaps(R.array.video_bitrate_id_array, v -> AppSettings.videoBitrate = v, ShadowMediaRecorder::getVideoEncodingBitRate,
                400_000, 700_000, 1_200_000, 1_500_000, 2_500_000, 4_000_000, 5_000_000);
        // The second sound choice leaves the sampling rate at 0.
        assertMaps(R.array.sound_id_array, v -> AppSettings.audioSource = v, ShadowMediaRecorder::getAudioSamplingRate, 44100, 0);
    }

    private String shown() {
        BGService.showRecordingNotification(host.app);
        return content(12345);
    }

    @Test
    public void recordingNotificationCountsDownThenShowsElapsedTime() {
        // With the countdown on, 1 s elapsed shows 2 left and 5 s shows 0, so the count does not
        // go below 0.
        AppSettings.requireCountDown = true;
        BGService.countdownActive = true;
        BGService.elapsedSeconds = 1;
        assertEquals("Recording in 2", shown());
        BGService.elapsedSeconds = 5;
        assertEquals("Recording in 0", shown());
        AppSettings.requireCountDown = false;
        assertEquals("Recording", shown());
        // 65.5 s ago reads 01:05, and 3725.5 s (1 h 2 min 5 s) reads 1:02:05; the extra half
        // second keeps the whole seconds steady while the test runs.
        BGService.recordingStartTime = new Date(System.currentTimeMillis() - 65_500);
        assertEquals("Recording 01:05", shown());
        BGService.recordingStartTime = new Date(System.currentTimeMillis() - 3_725_500);
        assertEquals("Recording 1:02:05", shown());
    }

    /**
     * Installed only for the mic test, this shadow keeps the last recorder whose start ran.
     */
    @Implements(MediaRecorder.class)
    public static class LastStarted extends ShadowMediaRecorder {
        static LastStarted recorder;

        @Implementation
        @Override
        protected void start() {
            super.start();
            recorder = this;
        }
    }

    @Test
    @Config(shadows = LastStarted.class)
    public void micTestRecordsToSampleFile() {
        // Opening the mic test must start a recorder from the microphone into sample.mp4 in the
        // capture folder, and finishing the activity must release it.
        host.startActivity(new Intent(host.app, SimpleMediaRecorderTestActivity.class));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, LastStarted.recorder.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, LastStarted.recorder.getAudioSource());
        assertEquals(new File(captureDir, "sample.mp4").getPath(), LastStarted.recorder.getOutputPath());
        host.top().finish();
        host.run();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, LastStarted.recorder.getState());
    }
}

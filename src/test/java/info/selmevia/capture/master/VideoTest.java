/*
 * Tests of the video tab and its screens: the list of recordings in captureDir, the item and
 * folder menus, preview, and trimming. Fixtures come from mp4(), which writes only a file type box
 * and a movie box with one track header, and twoTrackMp4(), which writes a full MP4 with named
 * samples so a trim can be checked sample by sample. Helpers reach the list through the
 * MainActivity on top, tap rows and menu items, confirm the latest alert dialog and poll with
 * await(); each one runs the host so the next step sees the new windows. list() and row() need
 * MainActivity on top and read visible children, so row positions match only while the list is not
 * scrolled.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.coremedia.iso.IsoFile;
import com.coremedia.iso.boxes.Container;
import com.coremedia.iso.boxes.EditListBox;
import com.coremedia.iso.boxes.FileTypeBox;
import com.coremedia.iso.boxes.MovieBox;
import com.coremedia.iso.boxes.MovieHeaderBox;
import com.coremedia.iso.boxes.SampleDescriptionBox;
import com.coremedia.iso.boxes.TrackBox;
import com.coremedia.iso.boxes.TrackHeaderBox;
import com.coremedia.iso.boxes.sampleentry.VisualSampleEntry;
import com.googlecode.mp4parser.MemoryDataSourceImpl;
import com.googlecode.mp4parser.authoring.AbstractTrack;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Sample;
import com.googlecode.mp4parser.authoring.SampleImpl;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.TrackMetaData;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;
import com.googlecode.mp4parser.boxes.mp4.ESDescriptorBox;
import com.googlecode.mp4parser.util.Matrix;
import com.googlecode.mp4parser.util.Path;
import com.mp4parser.iso14496.part15.AvcConfigurationBox;
import com.yahoo.mobile.client.android.util.RangeSeekBar;

import host.Screen;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

public class VideoTest extends AppTestBase {

    /** A small MP4: a file type box and a movie box with one track header of this size and length (ms). */
    static File mp4(File file, int width, int height, long ms) throws IOException {
        // Creates captureDir on first use so tests can write before the app has run.
        file.getParentFile().mkdirs();
        // Fixed creation and modification times keep the box bytes the same on every run.
        Date epoch = new Date(0);
        MovieHeaderBox mvhd = new MovieHeaderBox();
        // Timescale 1000 makes durations milliseconds: 65000 is shown as "01:05".
        mvhd.setTimescale(1000);
        mvhd.setDuration(ms);
        mvhd.setCreationTime(epoch);
        mvhd.setModificationTime(epoch);
        TrackHeaderBox tkhd = new TrackHeaderBox();
        // Width and height of the only track, which the details show as "360x640" and preview
        // scales to 512 x 288.
        tkhd.setWidth(width);
        tkhd.setHeight(height);
        tkhd.setDuration(ms);
        tkhd.setCreationTime(epoch);
        tkhd.setModificationTime(epoch);
        TrackBox trak = new TrackBox();
        trak.addBox(tkhd);
        MovieBox moov = new MovieBox();
        moov.addBox(mvhd);
        moov.addBox(trak);
        // Only the ftyp and moov boxes are written and no media data, so no frame can be decoded
        // and the list shows its placeholder.
        try (FileChannel out = new FileOutputStream(file).getChannel()) {
            new FileTypeBox("isom", 0, Arrays.asList("isom", "mp42")).getBox(out);
            moov.getBox(out);
        }
        return file;
    }

    /**
     * A real MP4 of 10 s written by isoparser from samples whose bytes name them ("v7", "a12"):
     * H.264 video at 25 frames a second with a sync sample each second, turned 90 degrees, and AAC
     * audio in frames of 1024 samples at 44.1 kHz.
     */
    static File twoTrackMp4(File file) throws IOException {
        List<Sample> frames = new ArrayList<>();
        // 250 frames of 3600 ticks at timescale 90000 are 0.04 s each: 25 frames a second, 10 s in
        // all.
        long[] durations = new long[250];
        long[] sync = new long[10];
        for (int i = 0; i < 250; i++) {
            frames.add(new SampleImpl(ByteBuffer.wrap(("v" + i).getBytes())));
            durations[i] = 3600;
            // Frames 0, 25, 50 … are sync samples; the numbers in the sync table start at 1, so
            // frame 50 is stored as 51.
            if (i % 25 == 0) {
                sync[i / 25] = i + 1;
            }
        }
        AvcConfigurationBox avcC = new AvcConfigurationBox();
        avcC.setSequenceParameterSets(Arrays.asList(new byte[] {0x67, 0x42, 0, 0x1e}));
        avcC.setPictureParameterSets(Arrays.asList(new byte[] {0x68, (byte) 0xce, 0x3c, (byte) 0x80}));
        VisualSampleEntry avc1 = new VisualSampleEntry("avc1");
        avc1.addBox(avcC);
        SampleDescriptionBox stsd = new SampleDescriptionBox();
        stsd.addBox(avc1);
        TrackMetaData video = new TrackMetaData();
        video.setTimescale(90000);
        // The rotation is checked again on the trimmed file.
        video.setMatrix(Matrix.ROTATE_90);
        Movie movie = new Movie();
        // The track hands isoparser the fixed arrays and samples built above.
        movie.addTrack(new AbstractTrack("video") {
            public SampleDescriptionBox getSampleDescriptionBox() { return stsd; }
            public long[] getSampleDurations() { return durations; }
            public long[] getSyncSamples() { return sync; }
            public TrackMetaData getTrackMetaData() { return video; }
            public String getHandler() { return "vide"; }
            public List<Sample> getSamples() { return frames; }
            public void close() { }
        });
        // AAC-LC at 44.1 kHz in stereo, as ADTS frames of a 7-byte header and the sample.
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        // 431 frames of 1024 samples at 44100 Hz last about 10.008 s, matching the 10 s video.
        for (int i = 0; i < 431; i++) {
            byte[] sample = ("a" + i).getBytes();
            // The length counts the 7 header bytes and the sample text: "a12" gives 10.
            int length = 7 + sample.length;
            adts.write(new byte[] {-1, (byte) 0xf1, 0x50, (byte) 0x80, (byte) (length >> 3), (byte) (length << 5 | 0x1f), (byte) 0xfc});
            adts.write(sample);
        }
        movie.addTrack(new AACTrackImpl(new MemoryDataSourceImpl(adts.toByteArray())));
        // Movie timescale 1000 instead of the builder's default, so the movie duration is 10000
        // and the trim bar ends at 10000 ms.
        Container mp4 = new DefaultMp4Builder() {
            public long getTimescale(Movie movie) {
                return 1000;
            }
        }.build(movie);
        file.getParentFile().mkdirs();
        try (FileChannel out = new FileOutputStream(file).getChannel()) {
            mp4.writeContainer(out);
        }
        return file;
    }

    /** The codec configurations of an MP4's first video and audio tracks. */
    static String codecConfigs(File file) throws IOException {
        // Reads the first AVC and AAC sample entries by box path, so a trim can be checked to keep
        // the codec configurations byte for byte.
        try (IsoFile mp4 = new IsoFile(file.getPath())) {
            AvcConfigurationBox avcC = Path.getPath(mp4, "moov/trak/mdia/minf/stbl/stsd/avc1/avcC");
            ESDescriptorBox esds = Path.getPath(mp4, "moov/trak/mdia/minf/stbl/stsd/mp4a/esds");
            return Arrays.toString(avcC.getSequenceParameterSets().get(0)) + Arrays.toString(avcC.getPictureParameterSets().get(0))
                    + esds.getEsDescriptor().getDecoderConfigDescriptor().getAudioSpecificInfo();
        }
    }

    CaptureListFragment list() {
        return ((MainActivity) host.top()).pagerAdapter.captureList;
    }

    View row(int position) {
        return list().gridView.getChildAt(position);
    }

    /**
     * Null for a view that is not visible, so a wait can tell loaded rows from rows still loading.
     */
    String text(View view, int id) {
        TextView text = view.findViewById(id);
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    /**
     * The position is passed as the item id too.
     */
    void tapRow(int position) {
        list().gridView.performItemClick(row(position), position, position);
        host.run();
    }

    void tapFolderBar() {
        list().getView().findViewById(R.id.video_storage_bar).performClick();
        host.run();
    }

    /** Picks the item with this title from the popup menu that is shown. */
    void pick(int title) {
        // Tries each window in order and clicks the first menu list holding the title.
        for (View window : Screen.windows()) {
            if (pick(window, host.app.getString(title))) {
                host.run();
                return;
            }
        }
        throw new AssertionError("No menu item " + host.app.getString(title));
    }

    /**
     * Depth-first search for a ListView whose item, as text, equals the title; the click's result
     * is returned, so a found but unhandled item counts as not picked.
     */
    private static boolean pick(View view, String title) {
        if (view instanceof ListView) {
            ListView menu = (ListView) view;
            for (int i = 0; i < menu.getCount(); i++) {
                if (String.valueOf(menu.getItemAtPosition(i)).equals(title)) {
                    return menu.performItemClick(menu.getChildAt(i), i, menu.getItemIdAtPosition(i));
                }
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (pick(((ViewGroup) view).getChildAt(i), title)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The last alert dialog shown, or null when none was, which the recording test checks.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    void ok() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
    }

    /**
     * Up to 100 rounds of settle(100), then fails unless the condition holds.
     */
    void await(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            host.settle(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listsVideosNewestFirstWithDateDurationPlaceholderAndStorage() throws Exception {
        File older = mp4(new File(captureDir, "a.mp4"), 640, 360, 5000);
        File newer = mp4(new File(captureDir, "b.MP4"), 640, 360, 65000);
        // An empty text file, so the row count must stay 2.
        new File(captureDir, "notes.txt").createNewFile();
        older.setLastModified(1000000000000L);
        // b.MP4 is newer and so comes first, and its uppercase extension still counts as a video.
        newer.setLastModified(1100000000000L);
        host.launch();

        // Rows load in the background; waits until the older row shows its duration and the newer
        // file's path has been put in noFramePaths.
        await(() -> text(row(1), R.id.durationTextView) != null && CaptureListFragment.noFramePaths.containsKey(newer.getPath()));
        assertEquals(2, list().gridView.getCount());
        // Names are shown without their extension.
        assertEquals("b", text(row(0), R.id.recordingNameTextView));
        assertEquals("a", text(row(1), R.id.recordingNameTextView));
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL;
        assertEquals(DateUtils.formatDateTime(host.app, newer.lastModified(), flags), text(row(0), R.id.dateTextView));
        // 65000 ms is 65 s, shown as minutes and seconds.
        assertEquals("01:05", text(row(0), R.id.durationTextView));
        assertEquals("00:05", text(row(1), R.id.durationTextView));
        // No frame is decoded: the thumbnail is the placeholder.
        ImageView thumb = row(0).findViewById(R.id.videoThumbImageView);
        assertEquals(R.drawable.empty_photo, shadowOf(thumb.getDrawable()).getCreatedFromResId());
        View folder = list().getView();
        assertEquals(captureDir.getPath(), text(folder, R.id.video_storage_text));
        // The storage line sums the sizes of the two videos.
        assertEquals("Video storage used: " + AppUtils.formatByteSize(older.length() + newer.length()),
                text(folder, R.id.video_storage_used_text));
    }

    @Test
    public void itemMenuShowsDetailsSharesRenamesAndDeletes() throws Exception {
        // 95500 ms is shown as "01:35", the half second dropped.
        File video = mp4(new File(captureDir, "clip.mp4"), 640, 360, 95500);
        host.launch();

        tapRow(0);
        pick(R.string.title_details);
        String date = DateUtils.formatDateTime(host.app, video.lastModified(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        // Size, path, date with time, height x width and duration all appear among the visible
        // texts.
        assertTrue(Screen.visibleTexts().containsAll(Arrays.asList("clip.mp4", "0 KB", video.getPath(), date, "360x640", "01:35")));
        assertNotOpen(video, 0);
        ok();

        tapRow(0);
        pick(R.string.shar2);
        Intent send = host.otherApps.get(host.otherApps.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tapRow(0);
        pick(R.string.rename);
        EditText name = dialog().findViewById(R.id.Demo_EListingName_EditText);
        // The rename field starts with the name less its extension.
        assertEquals("clip", name.getText().toString());
        name.setText("holiday");
        ok();
        // The new name gets the ".mp4" extension back.
        File renamed = new File(captureDir, "holiday.mp4");
        assertTrue(renamed.exists() && !video.exists());
        assertEquals("holiday", text(row(0), R.id.recordingNameTextView));

        tapRow(0);
        pick(R.string.delt);
        ok();
        assertFalse(renamed.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The list is empty without a reload.
        assertEquals(0, list().gridView.getCount());
    }

    @Test
    public void deleteAllRemovesOnlyVideosAndFolderMenuOpensSettings() throws Exception {
        mp4(new File(captureDir, "one.mp4"), 640, 360, 1000);
        mp4(new File(captureDir, "two.MP4"), 640, 360, 1000);
        new File(captureDir, "notes.txt").createNewFile();
        host.launch();

        tapFolderBar();
        pick(R.string.title_delete_all);
        ok();
        // Only the text file and the screenshots entry are left in the capture folder.
        assertEquals(new HashSet<>(Arrays.asList("notes.txt", "screenshots")), new HashSet<>(Arrays.asList(captureDir.list())));
        View folder = list().getView();
        assertEquals(View.VISIBLE, folder.findViewById(R.id.empty_view).getVisibility());
        // With no videos left, the used line shows no amount.
        assertEquals("Video storage", text(folder, R.id.video_storage_used_text));

        tapFolderBar();
        pick(R.string.settings);
        assertTrue(host.top() instanceof VideoSettingActivity);
        host.top().finish();
        host.run();
        // The settings button on the list page opens the same screen as the folder menu.
        list().getView().findViewById(R.id.settings_button).performClick();
        host.run();
        assertTrue(host.top() instanceof VideoSettingActivity);
    }

    @Test
    public void fileInPlaceOfTheFolderShowsNoStorageAndDeleteAllSaysSo() throws Exception {
        captureDir.getParentFile().mkdirs();
        // A plain file where the capture folder should be, so the folder can't be created or
        // listed.
        assertTrue(captureDir.createNewFile());
        host.launch();

        String noStorage = host.app.getString(R.string.no_storage);
        // The storage path line shows the no-storage text in parentheses.
        assertEquals("(" + noStorage + ")", text(list().getView(), R.id.video_storage_text));
        tapFolderBar();
        pick(R.string.title_delete_all);
        ok();
        assertEquals(noStorage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void itemMenuAndDeleteAllAreRefusedWhileRecording() throws Exception {
        File video = mp4(new File(captureDir, "clip.mp4"), 640, 360, 1000);
        host.launch();
        // A virtual display set as BGService's projection display makes the app act as if
        // recording.
        ReflectionHelpers.setStaticField(BGService.class, "mediaProjectionDisplay",
                host.app.getSystemService(DisplayManager.class).createVirtualDisplay("rec", 8, 8, 160, null, 0));
        // Window count before the row tap, to prove the tap opens no menu.
        int windows = Screen.windows().size();

        tapRow(0);
        assertEquals(windows, Screen.windows().size());
        tapFolderBar();
        pick(R.string.title_delete_all);
        // Delete all opened no confirmation dialog.
        assertNull(dialog());
        assertTrue(video.exists());
        assertEquals(host.app.getString(R.string.cant_do_while_recording), ShadowToast.getTextOfLatestToast());
        // Two refused actions, two toasts: the row tap and delete all.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void renameRefusesBlankOrTakenNameAndDeleteOfVanishedFileDoesNothing() throws Exception {
        File video = mp4(new File(captureDir, "clip.mp4"), 640, 360, 1000);
        File other = mp4(new File(captureDir, "other.mp4"), 640, 360, 1000);
        // clip.mp4 is made 60 s newer so it is row 0.
        video.setLastModified(other.lastModified() + 60000);
        host.launch();

        // A name of spaces only and the name of the other file; each rename must leave both files
        // as they were.
        for (String name : new String[] {"  ", "other"}) {
            tapRow(0);
            pick(R.string.rename);
            ((EditText) dialog().findViewById(R.id.Demo_EListingName_EditText)).setText(name);
            ok();
            assertTrue(video.exists() && other.exists());
        }
        tapRow(0);
        pick(R.string.delt);
        // The file vanishes while the delete dialog is open; confirming then shows no toast and
        // touches no other file.
        assertTrue(video.delete());
        ok();
        assertEquals(0, ShadowToast.shownToastCount());
        assertTrue(other.exists());
    }

    @Test
    public void formatsByteSizesFileSizesAndDurations() throws Exception {
        // 0 gives "0"; 240 gives "240 " with a trailing space; 1536, 1.5 KB, gives "2 KB"; 3 << 20
        // gives "3 MB".
        assertEquals("0", AppUtils.formatByteSize(0));
        assertEquals("240 ", AppUtils.formatByteSize(240));
        assertEquals("2 KB", AppUtils.formatByteSize(1536));
        assertEquals("3 MB", AppUtils.formatByteSize(3L << 20));
        File file = new File(captureDir, "two-kb.mp4");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2100]);
        }
        // 2100 bytes are shown as "2 KB"; a missing file gives an empty string.
        assertEquals("2 KB", AppUtils.formatFileSizeAt(file.getPath()));
        assertEquals("", AppUtils.formatFileSizeAt(new File(captureDir, "none.mp4").getPath()));
        // Durations are in seconds: 3725 s is 1 h 2 min 5 s, and hours appear only when there is
        // one or more.
        assertEquals("00:05", AppUtils.formatDuration(5));
        assertEquals("01:05", AppUtils.formatDuration(65));
        assertEquals("1:02:05", AppUtils.formatDuration(3725));
    }

    /** Drags a thumb of the bar from one point to another, as fractions of the bar. */
    static void drag(RangeSeekBar<?> bar, float from, float to) {
        // x positions are the left padding plus the fraction of the span inside the paddings, so 0
        // hits the minimum thumb and 1 the maximum thumb.
        float left = bar.getPaddingLeft();
        float span = bar.getWidth() - bar.getPaddingRight() - left;
        float y = bar.getHeight() / 2f;
        // Down, move and up at the bar's vertical centre make one drag.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, left + span * from, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, left + span * to, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, left + span * to, y, 0));
    }

    /**
     * The video must be in row 0, since the trim item is taken from that row's menu.
     */
    PreviewCaptureEditActivity openTrim(File video) {
        host.launch();
        tapRow(0);
        pick(R.string.trim_video);
        PreviewCaptureEditActivity edit = (PreviewCaptureEditActivity) host.top();
        assertEquals(video.getPath(), edit.filePath);
        return edit;
    }

    void save(PreviewCaptureEditActivity edit) {
        // The host is not run, so the result can be read before the activity finishes.
        edit.findViewById(R.id.button_confirm).performClick();
    }

    /**
     * A trim counts as done when the screen sets RESULT_OK with "trim" set to "ok".
     */
    static void assertTrimOk(Activity edit) {
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertEquals("ok", shadowOf(edit).getResultIntent().getStringExtra("trim"));
    }

    @Test
    public void previewPlaysFileSizedFromItsTrackAndReturnsToMain() throws Exception {
        File video = mp4(new File(captureDir, "clip.mp4"), 640, 360, 5000);
        host.launch();
        tapRow(0);
        pick(R.string.play);

        PreviewCaptureActivity preview = (PreviewCaptureActivity) host.top();
        // The 640 x 360 track is shown at 512 x 288, both sides times 0.8.
        assertEquals(512, preview.videoView.getLayoutParams().width);
        assertEquals(288, preview.videoView.getLayoutParams().height);
        assertEquals(video.getPath(), shadowOf(preview.videoView).getVideoURIString());
        assertTapsPauseAndPlay(preview.videoView);
        // The home button leads back to the main screen.
        preview.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        host.run();
        assertTrue(host.top() instanceof MainActivity);
    }

    /** The video plays; a tap pauses it and the next one plays it again. */
    static void assertTapsPauseAndPlay(VideoView view) {
        // Playback starts on its own; each tap on the view switches between pause and start.
        ShadowVideoView player = shadowOf(view);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        view.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        view.performClick();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
    }

    @Test
    public void detailsAndTrimOfFileWithoutMovieBoxShowDashAndEmptyRange() throws Exception {
        captureDir.mkdirs();
        File cut = new File(captureDir, "cut.mp4");
        cut.createNewFile();
        host.launch();
        tapRow(0);
        pick(R.string.title_details);
        // With no movie box the duration detail is "-".
        assertTrue(Screen.visibleTexts().containsAll(Arrays.asList("cut.mp4", "-")));
        ok();

        PreviewCaptureEditActivity edit = openTrim(cut);
        // The trim bar's range ends at 0 for such a file.
        assertEquals(0L, (long) edit.rangeSeekBar.getSelectedMaxValue());
    }

    @Test
    public void previewOfFileThatIsNoMp4ShowsUnsupportedAndCloses() throws Exception {
        captureDir.mkdirs();
        new File(captureDir, "broken.mp4").createNewFile();
        host.launch();
        tapRow(0);
        pick(R.string.play);
        assertEquals(host.app.getString(R.string.unsupported_file), ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
    }

    @Test
    public void trimWritesRangeFromSyncSampleBeforeStartOverOriginal() throws Exception {
        File video = twoTrackMp4(new File(captureDir, "clip.mp4"));
        String configs = codecConfigs(video);
        PreviewCaptureEditActivity edit = openTrim(video);
        RangeSeekBar<Long> bar = edit.rangeSeekBar;
        // The bar starts at the whole 0 to 10000 ms range.
        assertEquals(0L, (long) bar.getSelectedMinValue());
        assertEquals(10000L, (long) bar.getSelectedMaxValue());

        // Moving the minimum thumb to a quarter seeks the video to 2500 ms; the maximum thumb at
        // three quarters seeks to 7500 ms.
        drag(bar, 0f, 0.25f);
        assertEquals(2500, edit.videoView.getCurrentPosition());
        drag(bar, 1f, 0.75f);
        assertEquals(7500, edit.videoView.getCurrentPosition());
        save(edit);
        assertEquals(host.app.getString(R.string.preview_crop_successfully), ShadowToast.getTextOfLatestToast());
        assertTrimOk(edit);
        // The temporary output file is gone after the original is replaced.
        assertFalse(new File(captureDir, "tmp.mp4").exists());
        host.run();
        assertTrue(host.top() instanceof MainActivity);

        // Video from the sync sample at 2 s to its last frame by 7.5 s; audio from 2.48 s (2.5 s
        // falls in that frame) to 7.5 s, so it starts 0.48 s after the video, behind an empty edit.
        List<String> kept = new ArrayList<>();
        for (Track track : MovieCreator.build(video.getPath()).getTracks()) {
            List<Sample> samples = track.getSamples();
            kept.add(name(samples.get(0)) + "-" + name(samples.get(samples.size() - 1)) + " of " + samples.size());
        }
        // Video: the sync frame 50 at 2.0 s to frame 187 at 7.48 s, 138 frames. Audio frames last
        // about 23.2 ms, so a107 starts near 2484.6 ms and covers 2.5 s; a322 starts near 7476.6
        // ms; 322 − 107 + 1 is 216.
        assertEquals(Arrays.asList("v50-v187 of 138", "a107-a322 of 216"), kept);
        try (IsoFile trimmed = new IsoFile(video.getPath())) {
            // The movie now runs from 2 s to 7.5 s, 5500 ms, within 50.
            assertEquals(5500, trimmed.getMovieBox().getMovieHeaderBox().getDuration(), 50);
            assertEquals(Matrix.ROTATE_90, Path.<TrackHeaderBox>getPath(trimmed, "moov/trak/tkhd").getMatrix());
            // The audio track's empty edit lasts 484 ms, about 2484.6 − 2000.
            assertEquals(484, Path.<EditListBox>getPath(trimmed, "moov/trak[1]/edts/elst").getEntries().get(0).getSegmentDuration());
        }
        // The trimmed file keeps the same codec configurations as the original.
        assertEquals(configs, codecConfigs(video));
    }

    /**
     * Reads a sample's bytes as text, such as "v50".
     */
    static String name(Sample sample) {
        byte[] bytes = new byte[(int) sample.getSize()];
        sample.asByteBuffer().get(bytes);
        return new String(bytes);
    }

    @Test
    public void trimRefusesEmptyRangeAndLeavesWholeRangeUntouched() throws Exception {
        File video = mp4(new File(captureDir, "clip.mp4"), 640, 360, 10000);
        // The original bytes, to prove a whole-range save writes nothing.
        byte[] original = Files.readAllBytes(video.toPath());
        PreviewCaptureEditActivity edit = openTrim(video);
        assertTapsPauseAndPlay(edit.videoView);

        // Dragging the maximum thumb to 0 leaves an empty range, which the save refuses with
        // RESULT_CANCELED and the screen stays on top.
        drag(edit.rangeSeekBar, 1f, 0f);
        save(edit);
        assertEquals("Start must < stop.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit).getResultCode());
        host.run();
        assertSame(edit, host.top());

        // Dragging from 0 to 1 brings the range back to the whole video.
        drag(edit.rangeSeekBar, 0f, 1f);
        save(edit);
        assertTrimOk(edit);
        // The only toast is the earlier refusal, so saving the whole range shows none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertArrayEquals(original, Files.readAllBytes(video.toPath()));
    }
}

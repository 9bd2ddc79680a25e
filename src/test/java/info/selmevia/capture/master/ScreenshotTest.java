/*
 * Tests of taking screenshots: from the floating panel, the main screen's button and the
 * notification, the rules for consent and saved size in BGService, and the two services that act
 * on the notification's files. The tests set the host's screen-capture grant, press a button, let
 * the host run until the file is written, and read the PNG header with bounds() to check the
 * scaled size. The saved-file notification's actions are fired through their pending intents and
 * checked by what they start. Native graphics mode makes the saved PNGs hold real pixels.
 */
package info.selmevia.capture.master;

import static info.selmevia.capture.master.RecordTest.posted;
import static info.selmevia.capture.master.RecordTest.prefs;
import static info.selmevia.capture.master.RecordTest.press;
import static info.selmevia.capture.master.RecordTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Screenshots from the floating panel, the notification and the screenshot tab; the capture notification's services. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotTest extends AppTestBase {

    /**
     * Decodes only the header: with inJustDecodeBounds set, outWidth and outHeight are filled and
     * no pixels are allocated.
     */
    private static BitmapFactory.Options bounds(String path) throws Exception {
        byte[] png = Files.readAllBytes(new File(path).toPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(png, 0, png.length, options);
        return options;
    }

    @Test
    public void panelButtonSavesScaledScreenshotToViewEditShare() throws Exception {
        // The size percent is stored before launch, so the saved shot should be half the display
        // in each direction.
        prefs().putInt("picture_screen_size_percent", 50).commit();
        afternoon();
        host.launch();
        // With consent refused, the press leaves the panel shown and BGService holds no
        // permission.
        host.screenCapture.grant = false;
        press(host, BGService.floatingPanel, R.id.takePictureButton);
        assertEquals(View.VISIBLE, BGService.floatingPanel.getVisibility());
        assertFalse(BGService.hasScreenshotPermission());

        host.screenCapture.grant = true;
        press(host, BGService.floatingPanel, R.id.takePictureButton);
        // Gives the capture time to finish and write the file before the folder is read.
        host.settle(1500);
        File[] shots = screenshotDir.listFiles();
        assertEquals(1, shots.length);
        String shot = shots[0].getAbsolutePath();
        // Name is IMG_ with underscore-separated digit groups and a .png extension.
        assertTrue(shots[0].getName().matches("IMG_\\d\\d_\\d\\d_\\d{4}_1[56]_\\d\\d_\\d\\d\\.png"));
        assertNotOpen(shots[0], 1);
        DisplayMetrics screen = host.app.getResources().getDisplayMetrics();
        // Integer halves of the display size, by the 50% stored above.
        assertEquals(screen.widthPixels / 2, bounds(shot).outWidth);
        assertEquals(screen.heightPixels / 2, bounds(shot).outHeight);
        assertEquals("Screenshot saved", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, BGService.floatingPanel.getVisibility());

        // Actions of the saved-screenshot notification: index 2 shares, 0 opens the gallery view,
        // 1 opens the painting editor, as the checks below show.
        Notification.Action[] actions = posted(12346).actions;
        actions[2].actionIntent.send();
        host.run();
        // Sharing also removes the notification.
        assertNull(posted(12346));
        // The wrapped send intent inside the chooser carries the shot's file URI.
        Intent share = host.otherApps.get(host.otherApps.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(shot)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        actions[0].actionIntent.send();
        host.run();
        assertEquals(shot, ((GalleryFileActivity) host.top()).getIntent().getStringExtra("filename"));
        actions[1].actionIntent.send();
        host.run();
        assertEquals(shot, ((FingerPaintActivity) host.top()).getIntent().getStringExtra("path"));
    }

    @Test
    public void tabAndNotificationButtonsAddScreenshotsToTheList() throws Exception {
        // Turns the floating button shortcut off before launch.
        prefs().putBoolean("floating_button_shortcut", false).commit();
        host.launch();
        press(host, host.top().getWindow().getDecorView(), R.id.fab);
        host.settle(1500);
        assertEquals(1, screenshotDir.list().length);

        // A second launch returns a main activity whose list picks up the shot already on disk.
        MainActivity main = (MainActivity) host.launch();
        host.settle(300);
        assertEquals(1, main.pagerAdapter.screenshotList.screenshots.size());
        press(host, main.getWindow().getDecorView(), R.id.fab);
        host.settle(2500);
        assertEquals(2, main.pagerAdapter.screenshotList.screenshots.size());
        // The shot shows the main screen: the tab strip in the theme colour above the page background.
        String[] names = screenshotDir.list();
        // Sorting makes the chosen file independent of the order File.list returns.
        Arrays.sort(names);
        Bitmap shot = BitmapFactory.decodeFile(new File(screenshotDir, names[1]).getPath());
        View tabs = main.findViewById(R.id.tab_layout);
        int[] at = new int[2];
        tabs.getLocationInWindow(at);
        // At x = 2, half way down the tab strip, the shot holds the theme colour, so the capture
        // shows the main screen.
        assertEquals(AppUtils.getThemeColor(main), shot.getPixel(2, at[1] + tabs.getHeight() / 2));
        // Three pixels above the bottom the shot holds the page background colour.
        assertEquals(0xfffafafa, shot.getPixel(2, shot.getHeight() - 3));
        // Presses the picture button of the notification with id 67890.
        tap(host, 67890, R.id.btn_picture_capture);
        host.settle(1500);
        assertEquals(3, screenshotDir.list().length);
        // The tab's list grows with each shot without a relaunch.
        assertEquals(3, main.pagerAdapter.screenshotList.screenshots.size());
    }

    @Test
    public void consentAndSavedSizeRules() throws Exception {
        // Permission needs both resultCode RESULT_OK and non-null result data; each of the four
        // cases below changes one of them.
        assertFalse(BGService.hasScreenshotPermission());
        BGService.resultCode = Activity.RESULT_OK;
        assertFalse(BGService.hasScreenshotPermission());
        BGService.screenshotResultData = new Intent();
        assertTrue(BGService.hasScreenshotPermission());
        BGService.resultCode = Activity.RESULT_CANCELED;
        assertFalse(BGService.hasScreenshotPermission());

        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        AppSettings.pictureScreenSizePercent = 25;
        // 100 x 200 at 25% is saved as 25 x 50.
        BitmapFactory.Options saved = bounds(BGService.saveBitmap(bitmap));
        assertEquals(25, saved.outWidth);
        assertEquals(50, saved.outHeight);
        AppSettings.pictureScreenSizePercent = 100;
        assertEquals(200, bounds(BGService.saveBitmap(bitmap)).outHeight);
        // A null bitmap gives an empty path instead of a file.
        assertEquals("", BGService.saveBitmap(null));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // With external storage unmounted, saving also gives an empty path.
        assertEquals("", BGService.saveBitmap(bitmap));
    }

    @Test
    public void notificationServicesActOnlyOnTheirFiles() throws Exception {
        new File(screenshotDir, "old").mkdirs();
        File shot = new File(screenshotDir, "IMG_1.png");
        File nested = new File(screenshotDir, "old/IMG_2.png");
        // A file in the capture folder, outside the screenshot folder.
        File outside = new File(captureDir, "IMG_3.png");
        for (File file : new File[] {shot, nested, outside}) {
            file.createNewFile();
        }
        // The first path uses ".." to reach the outside file from the screenshot folder; the
        // second names it directly. Both must leave it in place, while the shot and the one in a
        // subfolder are deleted.
        for (String path : new String[] {screenshotDir + "/../IMG_3.png", outside.getPath(), shot.getPath(), nested.getPath()}) {
            host.startService(new Intent(host.app, DeleteFileIntentService.class).putExtra("path", path));
        }
        assertTrue(outside.exists());
        assertFalse(shot.exists());
        assertFalse(nested.exists());

        // The shot was just deleted, so sharing it shows a toast and starts no other app.
        new ShareRequestReceiver().onReceive(host.app, new Intent().putExtra("path", shot.getPath()));
        assertEquals("No such file", ShadowToast.getTextOfLatestToast());
        assertTrue(host.otherApps.isEmpty());
    }
}

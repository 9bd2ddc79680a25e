/*
 * Robolectric tests of the screenshot tab. Each test writes image files into screenshotDir with
 * chosen modification times, launches the app and turns the pager to the screenshot page, then
 * drives the list by tapping views found by their visible text. image() builds the files,
 * openTab() returns the fragment whose screenshots list the assertions read, and tap() with find()
 * walks the window tree to click. Every tap runs the host afterwards, so a menu or dialog it opens
 * is on screen before the next search. Native graphics mode makes the Bitmaps really encode to PNG
 * or JPEG bytes, which the fragment then decodes for thumbnails.
 */
package info.selmevia.capture.master;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import host.Screen;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenshotListTest extends AppTestBase {
    /**
     * Base modification time in milliseconds; the tests add offsets such as 200_000, so each file
     * has its own time and the newest-first order is fixed.
     */
    static final long T = 1_600_000_000_000L;

    /** A w x h image of one colour, PNG or JPEG by its name (other names get text), modified at time. */
    static File image(File dir, String name, int w, int h, int color, long time) throws Exception {
        // mkdirs only matters for the first file; its false result for an existing folder is
        // ignored.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Lowercasing lets "mid.JPG" and "new.PNG" get real image bytes, while ".jpeg" is not
            // matched, so "pic.jpeg" gets text.
            String n = name.toLowerCase();
            if (n.endsWith(".png") || n.endsWith(".jpg")) {
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                b.eraseColor(color);
                // The compress format follows the extension; quality 100 matters only for JPEG.
                b.compress(n.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
            } else {
                out.write("not an image".getBytes());
            }
        }
        // The time is set after the try block has closed the stream, because writing would move it
        // again.
        f.setLastModified(time);
        return f;
    }

    /** Launches the app and turns to the screenshot tab. */
    static ScreenshotListFragment openTab(AppTestBase t) {
        MainActivity main = (MainActivity) t.host.launch();
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(1);
        // Gives the host time, 350 by this call, so the page switch and the fragment's loading of
        // the folder finish before its list is read.
        t.host.settle(350);
        // The fragment on page 1 is the one whose screenshots and gridView the tests check.
        return main.pagerAdapter.screenshotList;
    }

    /** Taps the shown view whose text starts with text, topmost window first, then runs the host. */
    static void tap(AppTestBase t, String text) {
        // Windows are walked from the last one down, so a popup menu or dialog is searched before
        // the activity under it.
        List<View> windows = Screen.windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = find(windows.get(i), text);
            // From the matching text view, climbs the parents until it reaches either a list row
            // or a clickable view, and clicks the first one found.
            for (; v != null; v = (View) v.getParent()) {
                // A grid or list row is not itself clickable, so the click goes through the
                // AdapterView with the row's position, which fires the item listener as a real tap
                // would.
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                    t.host.run();
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    t.host.run();
                    return;
                }
            }
        }
        // Reached only when no window holds a shown view with that text.
        throw new AssertionError("Nothing shown to tap: " + text);
    }

    static View find(View v, String text) {
        // A view that is not shown, and all its children, are skipped, so text on a hidden page or
        // a closed menu is never matched.
        if (!v.isShown()) return null;
        // Prefix match: "Screenshot storage" finds the line "Screenshot storage used: …".
        if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) return v;
        // Searches children depth-first in child order and returns the first hit.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Reads the names straight from the fragment's entries, in the order the fragment holds them.
     */
    static List<String> names(ScreenshotListFragment list) {
        List<String> names = new ArrayList<>();
        for (MediaEntry e : list.screenshots) names.add(e.name);
        return names;
    }

    @Test
    public void listShowsPngAndJpgNewestFirstWithStorageLine() throws Exception {
        File old = image(screenshotDir, "old.png", 40, 60, 0xFF0000FF, T);
        image(screenshotDir, "mid.JPG", 40, 60, 0xFF00FF00, T + 200_000);
        image(screenshotDir, "new.PNG", 40, 60, 0xFFFF0000, T + 400_000);
        // A text file, which the list must skip.
        image(screenshotDir, "notes.txt", 0, 0, 0, T + 500_000);
        // Newest of all files, yet the expected list leaves it out together with notes.txt.
        image(screenshotDir, "pic.jpeg", 40, 60, 0, T + 600_000);
        ScreenshotListFragment list = openTab(this);

        // Newest first by modification time: new.PNG at T + 400_000, mid.JPG at T + 200_000,
        // old.png at T.
        assertEquals(List.of("new.PNG", "mid.JPG", "old.png"), names(list));
        List<String> texts = Screen.visibleTexts();
        assertTrue(texts.indexOf("new.PNG") >= 0 && texts.indexOf("new.PNG") < texts.indexOf("mid.JPG"));
        assertTrue(texts.contains(AppUtils.getScreenshotDir()));
        long used = 0;
        // The expected total counts every file but the .txt one, so the unlisted pic.jpeg's bytes
        // are included.
        for (File f : screenshotDir.listFiles()) used += f.getName().endsWith(".txt") ? 0 : f.length();
        assertTrue(texts.contains("Screenshot storage used: " + AppUtils.formatByteSize(used)));
        View cell = list.gridView.getChildAt(0);
        // The first cell got a decoded thumbnail drawable.
        assertNotNull(((ImageView) cell.findViewById(R.id.thumbnailView)).getDrawable());
        assertFalse(list.getView().findViewById(R.id.emptyView).isShown());

        // The more menu: settings, then delete all, which leaves the other files.
        tap(this, "Screenshot storage");
        // The storage line opens the more menu; Settings leads to the screenshot settings screen.
        tap(this, "Settings");
        assertEquals(ScreenshotSettingActivity.class, host.top().getClass());
        // Closes the settings screen so the main screen is on top again for the next taps.
        host.top().finish();
        host.run();
        tap(this, "Screenshot storage");
        tap(this, "Delete all");
        // Confirms the delete-all dialog.
        tap(this, "OK");
        assertTrue(list.screenshots.isEmpty());
        assertFalse(old.exists());
        // Delete all removed the images but left the text file.
        assertTrue(new File(screenshotDir, "notes.txt").exists());
        assertTrue(list.getView().findViewById(R.id.emptyView).isShown());
    }

    @Test
    public void cellMenuSharesShowsDetailsAndDeletes() throws Exception {
        // a.png is older than b.jpg, so after a.png is deleted only b.jpg is left.
        File a = image(screenshotDir, "a.png", 30, 50, 0xFF0000FF, T);
        image(screenshotDir, "b.jpg", 30, 50, 0xFF00FF00, T + 100_000);
        ScreenshotListFragment list = openTab(this);
        tap(this, "a.png");
        tap(this, "Details");
        List<String> texts = Screen.visibleTexts();
        // The detail rows follow the "Details" title in this order: name, size, path, date,
        // dimensions.
        int at = texts.indexOf("Details");
        assertEquals(List.of("a.png", "0 KB", a.getAbsolutePath()), texts.subList(at + 1, at + 4));
        assertTrue(texts.get(at + 4).matches("Sep 1\\d, 2020, .*"));
        // The dimension line reads "50x30" for an image created 30 wide and 50 high.
        assertEquals("50x30", texts.get(at + 5));
        tap(this, "Close");

        tap(this, "a.png");
        tap(this, "Share");
        // The last intent handed to other apps is the share chooser; the send intent is wrapped
        // inside it.
        Intent chooser = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(a), send.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(this, "a.png");
        tap(this, "Delete");
        tap(this, "OK");
        assertFalse(a.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        // The list drops the deleted entry without a reload.
        assertEquals(List.of("b.jpg"), names(list));
    }
}

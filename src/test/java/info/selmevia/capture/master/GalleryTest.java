/*
 * Opens the screenshot gallery the way a user would and tells its pages apart by colour. Every
 * test image is one solid colour, so the centre pixel of the visible page shows which file is on
 * screen. The second test starts the gallery for a path that was never written.
 */
package info.selmevia.capture.master;

import static info.selmevia.capture.master.ScreenshotListTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Native graphics makes decoded bitmaps hold real pixels, which shownColor reads.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppTestBase {

    /** The colour in the middle of the image the gallery shows now. */
    static int shownColor(ViewPager pager) {
        // The pager also keeps neighbouring pages as children, so the visible page is the child
        // whose left edge equals the scroll offset, not the child at the current index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == pager.getScrollX()) {
                android.graphics.Bitmap b = ((BitmapDrawable) ((ImageView) page).getDrawable()).getBitmap();
                return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void galleryOpensAtTappedFileAndSwipesInListOrder() throws Exception {
        image(screenshotDir, "b.png", 40, 60, 0xFF0000FF, T + 300_000);
        image(screenshotDir, "c.jpg", 40, 60, 0xFF00FF00, T);
        image(screenshotDir, "a.png", 40, 60, 0xFFFF0000, T + 600_000);
        // Four files are written but three pages are expected. The pager opens at b (blue), its
        // next item is c (green) and item 0 is a (red).
        image(screenshotDir, "d.gif", 40, 60, 0, T + 900_000);
        openTab(this);
        tap(this, "b.png");
        tap(this, "View");

        ViewPager pager = host.top().findViewById(R.id.viewer);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0xFF0000FF, shownColor(pager));
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        host.run();
        // c.jpg is lossy JPEG, so only the high four bits of each channel are compared.
        assertEquals(0xFF00FF00 & 0xFFF0F0F0, shownColor(pager) & 0xFFF0F0F0);
        pager.setCurrentItem(0, false);
        host.run();
        assertEquals(0xFFFF0000, shownColor(pager));
    }

    @Test
    public void galleryForMissingFileClosesWithToast() {
        host.launch();
        host.startActivity(new Intent(host.app, GalleryFileActivity.class)
                .putExtra("filename", new File(screenshotDir, "gone.png").getPath()));
        host.run();
        assertEquals("The file does not exist", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class, host.top().getClass());
    }
}

/*
 * Robolectric tests, with native graphics, of the finger-paint editor opened on a screenshot:
 * drawing strokes, undoing and redoing them, picking a colour, and saving PNG and JPEG files. edit
 * opens the editor for a named file through helpers from ScreenshotListTest. stroke sends a down,
 * ten moves and an up along one row. shown renders the canvas view into a bitmap so that single
 * pixels can be checked. magic reads a file's first two bytes to tell which format was saved.
 * pickColor opens the dialog tagged "color" through menu item 1 and clicks the swatch of the
 * wanted colour.
 */
package info.selmevia.capture.master;

import static info.selmevia.capture.master.ScreenshotListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics mode makes drawing change real pixels, so getPixel checks mean something.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerPaintTest extends AppTestBase {
    /**
     * The tests draw on WHITE images. RED is the colour a stroke gets when no colour has been
     * picked. The others are swatch colours.
     */
    static final int WHITE = 0xFFFFFFFF, RED = 0xFFFF0000, BLUE = 0xFF2196F3, GREEN = 0xFF4CAF50;

    /** Opens the paint editor from the screenshot tab's cell menu. */
    Activity edit(String name) {
        openTab(this);
        tap(this, name);
        tap(this, "Edit");
        return host.top();
    }

    static View canvasView(Activity editor) {
        // The editor's canvas view is the first child of the content view.
        return ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** A finger drawn along the row y from x1 to x2. */
    static void stroke(View view, float y, float x1, float x2) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x1, y, 0));
        for (int i = 1; i <= 10; i++) {
            // x moves in ten equal steps; for 20 to 150 each step is 13 px, ending at 150.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x2, y, 0));
    }

    static Bitmap shown(View view) {
        // The bitmap matches the view's size, so pixel coordinates are the view's own.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    /** The first two bytes: 0x8950 for PNG, 0xFFD8 for JPEG. */
    static int magic(File file) throws Exception {
        byte[] b = Files.readAllBytes(file.toPath());
        // Each byte is masked to 0–255 before combining; for example, 0x89 and 0x50 give 0x8950.
        return (b[0] & 0xFF) << 8 | b[1] & 0xFF;
    }

    void menu(Activity editor, int id) {
        shadowOf(editor).clickMenuItem(id);
        host.run();
    }

    void pickColor(Activity editor, int color) {
        menu(editor, 1);
        DialogFragment dialog = (DialogFragment) editor.getFragmentManager().findFragmentByTag("color");
        swatch(dialog.getDialog().getWindow().getDecorView(), color).performClick();
        host.run();
    }

    static View swatch(View v, int color) {
        // Depth-first search returns the first swatch whose colour matches, or null when the tree
        // has none.
        if (v instanceof ColorPickerSwatch && ((ColorPickerSwatch) v).getColor() == color) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = swatch(((ViewGroup) v).getChildAt(i), color);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void strokesShowAndSaveOverThePngThenBackToScreenshotTab() throws Exception {
        File file = image(screenshotDir, "shot.png", 200, 300, WHITE, T);
        Activity editor = edit("shot.png");
        View view = canvasView(editor);
        // The stroke covers row 100 from x 20 to 150, so (80, 100) lies on it and (80, 200) stays
        // untouched.
        stroke(view, 100, 20, 150);
        host.run();
        assertEquals(RED, shown(view).getPixel(80, 100));
        assertEquals(WHITE, shown(view).getPixel(80, 200));

        menu(editor, 9);
        host.settle(300);
        // After saving, no write-only descriptor is left open on the file.
        assertNotOpen(file, 1);
        assertEquals(0x8950, magic(file));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(200, saved.getWidth());
        assertEquals(RED, saved.getPixel(80, 100));
        assertEquals(WHITE, saved.getPixel(80, 200));
        MainActivity main = (MainActivity) host.top();
        // Saving returns to the main activity on its second page, index 1, with the edited file
        // listed first.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("shot.png", main.pagerAdapter.screenshotList.screenshots.get(0).name);
    }

    @Test
    public void undoAndRedoMoveStrokesWithTheirColours() throws Exception {
        image(screenshotDir, "u.png", 200, 300, WHITE, T);
        Activity editor = edit("u.png");
        View view = canvasView(editor);
        stroke(view, 50, 20, 150);
        pickColor(editor, BLUE);
        stroke(view, 150, 20, 150);
        // The later blue stroke is the one removed, so strokes come off newest first; the one
        // brought back keeps its blue colour.
        menu(editor, 6);
        assertEquals(RED, shown(view).getPixel(80, 50));
        assertEquals(WHITE, shown(view).getPixel(80, 150));
        menu(editor, 7);
        assertEquals(BLUE, shown(view).getPixel(80, 150));

        // A stroke after an undo takes its own colour, and nothing is left to redo.
        menu(editor, 6);
        pickColor(editor, GREEN);
        stroke(view, 250, 20, 150);
        menu(editor, 7);
        Bitmap b = shown(view);
        assertEquals(GREEN, b.getPixel(80, 250));
        // The blue stroke stays gone because the green stroke drawn after the undo left nothing to
        // redo.
        assertEquals(WHITE, b.getPixel(80, 150));
        assertEquals(RED, b.getPixel(80, 50));
    }

    @Test
    public void pickedColourIsStoredAndCancelKeepsTheFile() throws Exception {
        File file = image(screenshotDir, "p.png", 200, 300, WHITE, T);
        byte[] before = Files.readAllBytes(file.toPath());
        Activity editor = edit("p.png");
        pickColor(editor, BLUE);
        stroke(canvasView(editor), 100, 20, 150);
        assertEquals(BLUE, shown(canvasView(editor)).getPixel(80, 100));
        // The picked colour is stored in the default preferences under picker_color.
        assertEquals(BLUE, PreferenceManager.getDefaultSharedPreferences(host.app).getInt("picker_color", 0));

        menu(editor, 8);
        // Leaving this way keeps the file's bytes and its modification time T unchanged.
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        assertEquals(T, file.lastModified());
        assertEquals(1, ((ViewPager) host.top().findViewById(R.id.viewpager)).getCurrentItem());
        // Reopening the editor draws in blue again, so the stored colour is read back.
        tap(this, "p.png");
        tap(this, "Edit");
        View view = canvasView(host.top());
        stroke(view, 100, 20, 150);
        assertEquals(BLUE, shown(view).getPixel(80, 100));
    }

    @Test
    public void saveAndShareWritesTheJpegAndOpensTheChooser() throws Exception {
        File file = image(screenshotDir, "j.jpg", 200, 300, WHITE, T);
        Activity editor = edit("j.jpg");
        stroke(canvasView(editor), 100, 20, 150);
        menu(editor, 10);
        assertEquals(0xFFD8, magic(file));
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        // JPEG is lossy, so only the top four bits of each channel are compared: red masks to
        // 0xF00000 and white to 0xF0F0F0.
        assertEquals(0xF00000, saved.getPixel(80, 100) & 0xF0F0F0);
        assertEquals(0xF0F0F0, saved.getPixel(80, 200) & 0xF0F0F0);
        // The last intent started is the chooser, which wraps a send intent whose stream is the
        // saved file.
        Intent chooser = host.otherApps.get(host.otherApps.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}

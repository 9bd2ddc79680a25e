/*
 * Paints and reads the windows that Robolectric's WindowManagerGlobal holds: windows() puts the
 * visible application windows before those whose type is sub-window or higher, and bitmap(),
 * writePng and visibleTexts walk that order to paint a display-sized ARGB_8888 image or to gather
 * the non-empty TextView texts depth-first.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's screen (stubs/host): the windows that are shown, application windows
 * first and the overlays above them at their window positions, as the compositor stacks them.
 */
public final class Screen {

    private Screen() {
    }

    public static List<View> windows() {
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        List<View> views = new ArrayList<>(ReflectionHelpers.<List<View>>getField(global, "mViews"));
        List<View> shown = new ArrayList<>();
        for (int layer = 0; layer < 2; layer++) {
            for (View view : views) {
                boolean overlay = params(view).type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW;
                if (view.getVisibility() == View.VISIBLE && overlay == (layer == 1)) {
                    shown.add(view);
                }
            }
        }
        return shown;
    }

    private static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /**
     * The screen as it is shown, at its own size.
     */
    public static Bitmap bitmap() {
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View window : windows()) {
            WindowManager.LayoutParams params = params(window);
            canvas.save();
            if (params.width != WindowManager.LayoutParams.MATCH_PARENT) {
                canvas.translate(params.x, params.y);
            }
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }

    public static void writePng(File file) throws IOException {
        Bitmap bitmap = bitmap();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The texts that a user sees, in window and view order.
     */
    public static List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        for (View window : windows()) {
            collectTexts(window, texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

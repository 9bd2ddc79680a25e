package host;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Stand-in for the display system's mirroring (stubs/host, registered in robolectric.properties).
 * Robolectric makes the virtual display but draws nothing into its surface: this shadow composes
 * the screen into the surface of a new mirroring display on the next frame, as the compositor
 * does, so that an ImageReader behind it receives an image.
 */
@Implements(VirtualDisplay.class)
public class ShadowVirtualDisplay {
    @RealObject
    private VirtualDisplay realDisplay;

    @Implementation
    protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token, Surface surface) {
        Shadow.invokeConstructor(VirtualDisplay.class, realDisplay, from(DisplayManagerGlobal.class, global),
                from(Display.class, display), from(IVirtualDisplayCallback.class, token), from(Surface.class, surface));
        if (surface != null) {
            new Handler(Looper.getMainLooper()).post(() -> composeFrame(surface));
        }
    }

    private static void composeFrame(Surface surface) {
        if (!surface.isValid()) {
            return;
        }
        Bitmap screen = Screen.bitmap();
        // A software canvas of the surface comes out 0x0 under Robolectric: the hardware one
        // takes the screen, drawn in software first, scaled to the surface's size.
        Canvas canvas = surface.lockHardwareCanvas();
        canvas.drawBitmap(screen, null, new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
        surface.unlockCanvasAndPost(canvas);
    }
}

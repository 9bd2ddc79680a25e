package host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start command of README (stubs/host): starts the app under Robolectric as Android would,
 * from the launcher intent, then writes the screen that opens to target/start-screen.png and
 * prints its visible texts. Not a test: surefire runs it only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AndroidHost host = new AndroidHost();
        host.launch();
        host.settle(500);
        Activity screen = host.top();
        File png = new File("target/start-screen.png");
        Screen.writePng(png);
        System.out.println("Opened " + screen.getClass().getSimpleName() + ", screen written to " + png);
        for (String text : Screen.visibleTexts()) {
            System.out.println("  " + text);
        }
    }
}

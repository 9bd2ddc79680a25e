package info.selmevia.capture.master;

import android.os.Environment;

import de.greenrobot.event.EventBus;

import host.AndroidHost;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Each test starts as a new process would: the app's static state as the classes first had it, a
 * new event bus, the shared storage's capture folder and a host to run the app in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Class<?>[] STATEFUL = {BGService.class, Appi.class, AppUtils.class, AppSettings.class,
            MainActivity.class, CaptureListFragment.class, AppPreferenceActivity.class, UpgradeActivity.class};
    private static final Map<Field, Object> firstValues = new HashMap<>();

    protected AndroidHost host;
    protected File captureDir;
    protected File screenshotDir;

    @Before
    public void startProcess() throws Exception {
        // The recording notification's timer thread of an earlier test ends with its process.
        Thread timer = ReflectionHelpers.getStaticField(BGService.class, "timerThread");
        if (timer != null) {
            timer.interrupt();
            timer.join(1000);
        }
        for (Class<?> type : STATEFUL) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                    field.setAccessible(true);
                    if (!firstValues.containsKey(field)) {
                        firstValues.put(field, field.get(null));
                    }
                    field.set(null, firstValues.get(field));
                }
            }
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        host = new AndroidHost();
        captureDir = new File(Environment.getExternalStorageDirectory(), "capture-helper");
        screenshotDir = new File(captureDir, "screenshots");
    }
}

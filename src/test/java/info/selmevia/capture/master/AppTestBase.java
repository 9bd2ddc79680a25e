package info.selmevia.capture.master;

import android.os.Environment;

import de.greenrobot.event.EventBus;

import host.AndroidHost;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each test starts as a new process would: the app's static state as the classes first had it, a
 * new event bus, the shared storage's capture folder and a host to run the app in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    private static final Class<?>[] STATEFUL = {BGService.class, Appi.class, AppUtils.class, AppSettings.class,
            MainActivity.class, CaptureListFragment.class, AppPreferenceActivity.class, UpgradeActivity.class};
    private static final Map<Field, Object> firstValues = new HashMap<>();
    private static final TimeZone ZONE = TimeZone.getDefault();

    protected AndroidHost host;
    protected File captureDir;
    protected File screenshotDir;

    /** Moves the clock to a zone where it is now past 15:00, which a 12-hour clock would show as 3. */
    static void afternoon() {
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone("GMT" + (hour <= 15 ? "+" : "-") + Math.abs(15 - hour)));
    }

    /**
     * Fails if a descriptor of this access mode (0 read-only, 1 write-only, as file streams open
     * them) is still open on the file; the read-write ones that the host's image loading leaves
     * are not counted.
     */
    static void assertNotOpen(File file, int mode) throws IOException {
        String path = file.getCanonicalPath();
        for (File fd : new File("/proc/self/fd").listFiles()) {
            if (path.equals(fd.getCanonicalPath())) {
                try {
                    String flags = Files.readAllLines(new File("/proc/self/fdinfo", fd.getName()).toPath()).get(1);
                    Assert.assertNotEquals(mode, Integer.parseInt(flags.replaceAll("\\D", ""), 8) & 3);
                } catch (NoSuchFileException closed) {
                    // closed meanwhile
                }
            }
        }
    }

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
        TimeZone.setDefault(ZONE);
        host = new AndroidHost();
        captureDir = new File(Environment.getExternalStorageDirectory(), "capture-helper");
        screenshotDir = new File(captureDir, "screenshots");
    }
}

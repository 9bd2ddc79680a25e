package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Android system that hosts the app under Robolectric (stubs/host). Robolectric
 * only records the activities and services that the app starts; this host plays Android's part:
 * it starts them in turn, keeps the activity stack (new activities on top, CLEAR_TOP and
 * CLEAR_TASK honoured, finished ones destroyed and the one below resumed), runs intent services
 * on their own threads while it starts the services that their work starts, and destroys services
 * that stop themselves. Intents for other apps are
 * answered by the system's screen-capture consent (ScreenCaptureStandIn) or the Play Store
 * (PlayStoreStandIn), or kept in otherApps (the chooser, store links).
 */
public class AndroidHost {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ScreenCaptureStandIn screenCapture = new ScreenCaptureStandIn(app);
    public final PlayStoreStandIn playStore = new PlayStoreStandIn(app);
    /** Intents that no component of the app handles, in the order they were sent. */
    public final List<Intent> otherApps = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId = 0;

    public AndroidHost() {
        // The device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * A tap on the launcher icon: the launcher intent's activity starts, then whatever it starts.
     */
    public Activity launch() {
        startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        run();
        return top();
    }

    /**
     * Runs the main looper and the services and activities that the app started until nothing is
     * pending.
     */
    public void run() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent activity = shadowOf(app).getNextStartedActivity();
            if (activity != null) {
                startActivity(activity);
                continue;
            }
            if (!finishActivities() && !stopServices()) {
                return;
            }
        }
    }

    /**
     * Lets the app's own timer threads run for the given time, running what they post.
     */
    public void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
        run();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = services.get(serviceClass.getName());
        return controller == null ? null : (T) controller.get();
    }

    @SuppressWarnings("unchecked")
    public Service startService(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            // Another app's service, such as the Play Store's billing, which answers binds itself.
            return null;
        }
        String name = component.getClassName();
        ServiceController<? extends Service> controller = services.get(name);
        if (controller == null) {
            controller = Robolectric.buildService((Class<? extends Service>) load(name), intent).create();
            services.put(name, controller);
        }
        controller.withIntent(intent).startCommand(0, ++startId);
        Service service = controller.get();
        if (service instanceof IntentService) {
            // The work runs on the service's own thread while the main thread goes on starting the
            // services that it starts; a task queued behind the work tells when it is done, and
            // the service stops itself then.
            CountDownLatch done = new CountDownLatch(1);
            new Handler((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).post(done::countDown);
            do {
                Intent started;
                while ((started = shadowOf(app).getNextStartedService()) != null) {
                    startService(started);
                }
            } while (!await(done));
            services.remove(name).destroy();
        }
        return service;
    }

    @SuppressWarnings("unchecked")
    public Activity startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            Activity requester = top();
            if (!screenCapture.answers(intent, requester) && !playStore.answers(intent, requester)) {
                otherApps.add(intent);
            }
            return null;
        }
        Class<? extends Activity> activityClass = (Class<? extends Activity>) load(component.getClassName());
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            finishFrom(0);
        } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.get(i).get().getClass() == activityClass) {
                    finishFrom(i);
                    break;
                }
            }
        }
        finishActivities();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
        stack.add(controller);
        return controller.get();
    }

    private void finishFrom(int index) {
        for (int i = index; i < stack.size(); i++) {
            stack.get(i).get().finish();
        }
    }

    /**
     * Destroys the activities that finished; the one that comes to the top again is resumed.
     */
    private boolean finishActivities() {
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                if (wasTop) {
                    controller.pause().stop();
                }
                controller.destroy();
                stack.remove(i);
                if (wasTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private boolean stopServices() {
        for (Map.Entry<String, ServiceController<? extends Service>> entry : services.entrySet()) {
            if (shadowOf(entry.getValue().get()).isStoppedBySelf()) {
                services.remove(entry.getKey()).destroy();
                return true;
            }
        }
        return false;
    }

    private static boolean await(CountDownLatch latch) {
        try {
            return latch.await(1, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return true;
        }
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("No such component: " + className, e);
        }
    }
}

// The part Android's system plays for the app under Robolectric: it binds and starts the app's
// services as the system would, and runs the main looper until what was asked for has happened.
package start;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Host {
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private static int startId;

    /**
     * Starts the activity that the intent names, or the launcher's, in a new process: the app's
     * services can be bound, and the main looper runs until the activity is resumed.
     */
    public static Activity launch(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        SystemContext.bound.clear();
        // Unlike Android, which creates a service only when it is first bound or started, every
        // service in the manifest is created here, and asked for its binder, before the activity
        // exists.
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(app, info.name);
            IBinder binder = service(name).get().onBind(new Intent().setComponent(name));
            // Robolectric gives every bind one binder: that of the service that has one
            if (binder != null) {
                shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
            }
        }
        device.Pictures.install();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (intent.getComponent() == null) {
            // an implicit intent goes to the activity whose manifest filter takes it
            ActivityInfo info = app.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
            intent.setClassName(info.packageName, info.name);
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper once, and hands each service started since to the service. */
    public static void idle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (SystemContext.bound.remove(intent)) {
                continue;
            }
            ComponentName name = intent.getComponent();
            if (name == null) {
                ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
                name = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
            }
            // Unlike Android, which runs a started service on the main thread as soon as it can,
            // the service gets the start only when idle runs. It goes to the one controller kept
            // per class, with flags 0 and a start id that keeps rising across launches.
            service(name).withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Idles until the condition holds; fails after 30 seconds. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!Boolean.TRUE.equals(condition.call())) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting for " + what);
            }
            idle();
            Thread.sleep(20);
        }
        idle();
    }

    private static ServiceController<? extends Service> service(ComponentName name) throws Exception {
        ServiceController<? extends Service> controller = services.get(name.getClassName());
        if (controller == null) {
            controller = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class)).create();
            services.put(name.getClassName(), controller);
        }
        return controller;
    }
}

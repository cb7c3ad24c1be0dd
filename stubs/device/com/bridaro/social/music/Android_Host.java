// Stand-in for the phone's launcher and activity manager under Robolectric (the host): starts the
// app's activities and services as Android would when the app asks for them, keeps the back stack
// (covered screens pause, uncovered ones resume and get their results), binds the player service,
// and draws the screen on top to a PNG. Robolectric only records these requests; this carries them out.
package com.bridaro.social.music;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityThread;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

public class Android_Host {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, Service> services = new HashMap<>();
    /** the intents of other apps (pickers, share, ...) that the app started */
    public final List<Intent> external = new ArrayList<>();
    private int startId;
    /** stopService's services, and the unbindService calls carried out */
    private final Set<String> stopped = new HashSet<>();
    private int unbound;
    /** the app's AsyncTasks, one after another on a background thread as execute() runs them on the phone; run() waits for them */
    private final AtomicInteger backgroundStarted = new AtomicInteger();
    private final AtomicInteger backgroundPending = new AtomicInteger();
    private int backgroundSeen;
    private final ThreadPoolExecutor background = counted("AsyncTask");
    /** Glide's picture loads, on a thread of their own (its own pool on the phone); run() waits for them too */
    private final ThreadPoolExecutor pictures = counted("Glide");

    private ThreadPoolExecutor counted(final String name) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread thread = new Thread(task, name);
                thread.setDaemon(true);
                return thread;
            }
        }) {
            @Override
            public void execute(Runnable task) {
                backgroundStarted.incrementAndGet();
                backgroundPending.incrementAndGet();
                super.execute(task);
            }

            @Override
            protected void afterExecute(Runnable task, Throwable error) {
                backgroundPending.decrementAndGet();
            }
        };
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public Android_Host(File musicFolder) throws IOException {
        Device_Media_Library.install(app, musicFolder);
        ShadowPausedAsyncTask.overrideExecutor(background);
        // so do the subscribers that the app's event bus runs in the background (ThreadMode.ASYNC)
        ReflectionHelpers.setField(EventBus.getDefault(), "executorService", background);
        // a fresh Glide for this app process, loading on the pictures thread
        ReflectionHelpers.setStaticField(Glide.class, "glide", null);
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
        Glide.setup(new GlideBuilder(app).setDiskCacheService(pictures).setResizeService(pictures));
        // the app's private folders stand where the app's strings name them, as on the phone
        Path data = Paths.get("/data/data/" + app.getPackageName());
        Files.createDirectories(data.getParent());
        Files.deleteIfExists(data);
        Files.createSymbolicLink(data, app.getDataDir().toPath());
    }

    public Activity launch() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, Activity_Launch.class));
    }

    /** Starts an activity of the app; another app's implicit intent goes where the manifest's intent filters take it. */
    public Activity start(Intent intent) {
        if (intent.getComponent() == null) {
            ActivityInfo target = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
            intent = new Intent(intent).setClassName(target.packageName, target.name);
        }
        open(intent, -1);
        return run();
    }

    /** Carries out what the app asked for until nothing is left; answers the screen on top. */
    public Activity run() {
        ShadowApplication system = shadowOf(app);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (awaitBackground()) {
                continue;
            }
            if (unbindOrStop(system)) {
                continue;
            }
            Intent service = system.getNextStartedService();
            if (service != null) {
                service(service).onStartCommand(service, 0, ++startId);
                continue;
            }
            Object instrumentation = Shadow.extract(((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation());
            ShadowActivity.IntentForResult started = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
            if (started != null) {
                ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivity");
                if (started.intent.getComponent() == null) {
                    external.add(started.intent);
                } else {
                    open(started.intent, started.requestCode);
                }
                continue;
            }
            if (closeFinished()) {
                continue;
            }
            break;
        }
        return top();
    }

    /**
     * Lets the app go on with what it has under way (its main looper, its background tasks) without
     * carrying out the screens and services it asks for, as a phone slow to start them; run() does that.
     */
    public void idle() {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!awaitBackground()) {
                break;
            }
        }
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(type.getName()));
    }

    public void screenshot(File png) throws IOException {
        View root = top().getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent, int requestCode) {
        if (clearTop(intent)) {
            return;
        }
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (type == ActivityMain.class) {
                // ActivityMain binds the player (BIND_AUTO_CREATE): bindService hands it the service's binder
                Service player = service(new Intent(app, Services_Media_Controller.class));
                shadowOf(app).setComponentNameAndServiceForBindService(
                        new ComponentName(app, Services_Media_Controller.class), player.onBind(null));
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            requestCodes.add(requestCode);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * CLEAR_TOP with the intent's activity in the stack: the screens above it finish (run() closes them). With SINGLE_TOP
     * that activity gets the intent (onNewIntent) and stays, answering true; without, it finishes too and a new one starts.
     */
    private boolean clearTop(Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) == 0) {
            return false;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getComponentName().equals(intent.getComponent())) {
                for (int j = i + 1; j < stack.size(); j++) {
                    stack.get(j).get().finish();
                }
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0) {
                    stack.get(i).newIntent(intent);
                    return true;
                }
                stack.get(i).get().finish();
                return false;
            }
        }
        return false;
    }

    /**
     * Waits until the app's background tasks have finished (their results then reach the main looper);
     * answers whether any were started since the last wait.
     */
    private boolean awaitBackground() {
        if (backgroundStarted.get() == backgroundSeen) {
            return false;
        }
        long deadline = System.currentTimeMillis() + 20000;
        while (backgroundPending.get() > 0 && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                break;
            }
        }
        backgroundSeen = backgroundStarted.get();
        return true;
    }

    private boolean closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> closed = stack.get(i);
            if (!closed.get().isFinishing()) {
                continue;
            }
            stack.remove(i);
            int requestCode = requestCodes.remove(i);
            boolean wasTop = i == stack.size();
            if (wasTop) {
                closed.pause().stop();
            }
            closed.destroy();
            if (wasTop && !stack.isEmpty()) {
                ActivityController<? extends Activity> uncovered = stack.get(stack.size() - 1);
                if (requestCode >= 0) {
                    shadowOf(uncovered.get()).callOnActivityResult(requestCode,
                            shadowOf(closed.get()).getResultCode(), shadowOf(closed.get()).getResultIntent());
                }
                uncovered.start().resume();
            }
            return true;
        }
        return false;
    }

    /** unbindService: the player (the one service the app binds) unbinds when its last client goes; stopSelf / stopService: destroyed once unbound */
    private boolean unbindOrStop(ShadowApplication system) {
        boolean clients = !system.getBoundServiceConnections().isEmpty();
        if (system.getUnboundServiceConnections().size() > unbound) {
            unbound = system.getUnboundServiceConnections().size();
            if (!clients) {
                services.get(Services_Media_Controller.class.getName()).onUnbind(null);
            }
            return true;
        }
        Intent stop = system.getNextStoppedService();
        if (stop != null && services.containsKey(stop.getComponent().getClassName())) {
            stopped.add(stop.getComponent().getClassName());
        }
        for (Map.Entry<String, Service> running : services.entrySet()) {
            if ((stopped.contains(running.getKey()) || shadowOf(running.getValue()).isStoppedBySelf())
                    && !(clients && running.getValue() instanceof Services_Media_Controller)) {
                stopped.remove(running.getKey());
                services.remove(running.getKey()).onDestroy();
                return true;
            }
        }
        return stop != null;
    }

    private Service service(Intent intent) {
        String name = intent.getComponent().getClassName();
        Service service = services.get(name);
        if (service == null) {
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            services.put(name, service);
        }
        return service;
    }
}

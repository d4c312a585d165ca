package com.iflytek.uvoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.apiserver.ApiServer;
import com.iflytek.uvoice.helper.ApiConfigInitializer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app under Robolectric: starts the activities and services the app asks for,
 * hands results back to the caller, and runs the main looper while the API server's replies come in.
 */
public final class AppHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    /**
     * Back stack, top first: push and peek work on the head.
     */
    private final LinkedList<ActivityController<? extends Activity>> stack = new LinkedList<>();
    /**
     * Maps an activity started for a result to its starter and intent, so its result can be
     * delivered when it finishes.
     */
    private final Map<Activity, Object[]> resultCallers = new HashMap<>();
    private final Map<String, Service> services = new HashMap<>();
    /** Intents the app started for the system or other apps (choosers, QQ...), in order. */
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Increases with each onStartCommand, like the start ids the system hands out.
     */
    private int startId;
    /**
     * One clock thread for the whole JVM, shared by every host.
     */
    private static Thread clock;

    /** Time passes as on a device: loops that post themselves until an animation ends (pull-to-refresh) end. */
    public AppHost() {
        // Synchronized, so hosts created at the same time start only one clock.
        synchronized (AppHost.class) {
            if (clock == null) {
                clock = new Thread(() -> {
                    while (true) {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            return;
                        }
                        // Moves the app's clock on by 2 ms for every 2 ms of real time. As a
                        // daemon thread, it does not keep the JVM alive.
                        SystemClock.sleep(2);
                    }
                });
                clock.setDaemon(true);
                clock.start();
            }
        }
    }

    /** Starts the API server stub on loopback and points the app at it. */
    public static ApiServer startServer() throws IOException {
        ApiServer server = ApiServer.start(0);
        // Set before initialize, so initialize can pick up this server's host.
        System.setProperty(ApiConfigInitializer.HOST_PROPERTY, server.host());
        ApiConfigInitializer.initialize(RuntimeEnvironment.getApplication());
        return server;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().get();
    }

    public Service service(Class<? extends Service> cls) {
        return services.get(cls.getName());
    }

    /**
     * Starts the activity the intent names, or the one it resolves to. A singleTask activity
     * already in the stack is brought to the front instead. The current top is paused and stopped
     * before the new one is built.
     */
    public Activity launch(Intent intent) {
        String name = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        if (name == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            // step() only launches intents that inApp resolved.
            name = info.activityInfo.name;
        }
        try {
            Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
            Activity task = bringSingleTaskToFront(cls, intent);
            if (task != null) {
                return task;
            }
            if (!stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // Pushed before setup, so top() already returns it during its startup callbacks.
            stack.push(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether an activity of the app handles the intent; the others (choosers, other apps) are left to the system. */
    private boolean inApp(Intent intent) {
        if (intent.getComponent() != null) {
            return intent.getComponent().getPackageName().equals(app.getPackageName());
        }
        return app.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** A singleTask activity already in the stack: the screens over it close and it gets the intent in onNewIntent. */
    private Activity bringSingleTaskToFront(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> task = null;
        // Iteration runs from the top, so the last match is the deepest instance of the class.
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == cls) {
                task = c;
            }
        }
        try {
            if (task == null || app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).launchMode
                    != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        // Pauses the current top, then destroys every screen above the task and drops their
        // pending results.
        stack.peek().pause().stop();
        while (stack.peek() != task) {
            resultCallers.remove(stack.peek().get());
            stack.pop().destroy();
        }
        // The task gets the new intent and comes back through restart, start and resume.
        task.newIntent(intent).restart().start().resume();
        return task.get();
    }

    /** Runs the app until the condition holds, at most for the given time; false if it never held. */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        // Steps of 20 ms: 1000 ms runs 50 steps. The condition is checked after each step, never
        // before the first.
        for (long t = 0; t < millis; t += 20) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    public void run(long millis) {
        runUntil(() -> false, millis);
    }

    public void back() {
        // The step lets a finish caused by back be processed, so the screen below comes to the
        // top.
        top().onBackPressed();
        step();
    }

    /** The device turns to the orientation the top screen asks for; the activity gets the change as its manifest says. */
    private void rotate() {
        // Only a fixed landscape or portrait request turns the device; any other request leaves it
        // as it is.
        int asked = top().getRequestedOrientation();
        int turned = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        if (turned != 0 && turned != app.getResources().getConfiguration().orientation) {
            // "+land" and "+port" change only the orientation qualifier.
            RuntimeEnvironment.setQualifiers(turned == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            stack.peek().configurationChange();
        }
    }

    /**
     * One 20 ms tick: runs the looper, applies rotation and scrolls, gives background threads
     * time, then delivers service starts and stops, activity starts, and finishes with their
     * results.
     */
    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        if (top() != null) {
            rotate();
            frame(top().getWindow().getDecorView());
        }
        try {
            // A short real pause lets background threads, such as server replies, make progress.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Intent intent;
        while ((intent = shadowApp.getNextStartedService()) != null) {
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
            // A running service gets each further start through onStartCommand with a new start
            // id.
            service.onStartCommand(intent, 0, ++startId);
        }
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            Service service = services.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.onDestroy();
            }
        }
        ShadowActivity.IntentForResult started;
        LinkedList<ShadowActivity.IntentForResult> starts = new LinkedList<>();
        // Each start also shows up as a plain started activity; draining it keeps the two queues
        // in step.
        while ((started = shadowApp.getNextStartedActivityForResult()) != null) {
            shadowApp.getNextStartedActivity();
            // addFirst reverses the order in which the starts were drained.
            starts.addFirst(started);
        }
        // Results go to the activity that was on top before any of these starts are launched.
        Activity starter = top();
        for (ShadowActivity.IntentForResult s : starts) {
            started = s;
            if (!inApp(started.intent)) {
                outside.add(started.intent);
                continue;
            }
            Activity child = launch(started.intent);
            // A negative request code is a plain start, so no result is expected.
            if (started.requestCode >= 0) {
                resultCallers.put(child, new Object[] {starter, started.intent});
            }
        }
        // Iterates over a copy, because finished controllers are removed inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(stack)) {
            Activity activity = controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            boolean wasTop = activity == top();
            controller.pause().stop().destroy();
            stack.remove(controller);
            Object[] caller = resultCallers.remove(activity);
            if (caller != null) {
                // Hands the result code and data to the starter, as onActivityResult would receive
                // them.
                shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            // Only a finished top uncovers the screen below, which then resumes.
            if (wasTop && !stack.isEmpty()) {
                stack.peek().restart().start().resume();
            }
        }
    }

    /** The texts of the views the user sees on the top screen, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (top() != null) {
            collect(top().getWindow().getDecorView(), texts);
        }
        return texts;
    }

    /** The texts the user sees in a dialog shown over the screen. */
    public static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** A frame's part of drawing: scrolls in flight (ViewPager page changes) move on, as on a device. */
    private static void frame(View view) {
        // Hidden views and their subtrees are skipped.
        if (!view.isShown()) {
            return;
        }
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts with some part on screen count.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

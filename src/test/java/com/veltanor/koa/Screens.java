package com.veltanor.koa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import congress.CongressServer;

/** What the app's screen tests share: the server stand-in, waiting for replies, and following started screens. */
public final class Screens {

    private Screens() {
    }

    /** Starts the server stand-in (once per JVM) and gives it back its seed state. */
    public static void server() {
        CongressServer.start();
        CongressServer.reset();
    }

    /** Runs the main looper, in small steps of its clock and of real time, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        await(condition, 15000);
    }

    public static void await(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets pending work run for the given real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    private static Application installed;
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen as the system would, the app's content providers first, once per application. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (installed != app) {
            installed = app;
            try {
                for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        return screen.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    /** The next screen the app started, waiting up to 5 s for it; null when none came. */
    public static Intent next() {
        return next(5000);
    }

    public static Intent next(long timeoutMillis) {
        Intent[] found = new Intent[1];
        try {
            await(() -> (found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMillis);
        } catch (AssertionError e) {
            return null;
        }
        return found[0];
    }

    /** Starts the screen that an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Ends the screens a test started, as leaving the app does: lets the replies on their way
     * arrive, destroys the screens (which stops their banner tickers) and waits until their threads
     * have ended and what they posted has run, so that nothing of this test reaches a later one.
     * TestApplication calls it when Robolectric ends a test.
     */
    public static void end() {
        quiet();
        List<ActivityController<?>> open = new ArrayList<>(screens);
        screens.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            open.get(i).pause().stop().destroy();
        }
        quiet(true);
    }

    /** Runs the main looper until no request, image load or timer task of the app is under way and all they posted has run. */
    public static void quiet() {
        quiet(false);
    }

    private static void quiet(boolean tickers) {
        String[] busy = new String[1];
        try {
            await(() -> (busy[0] = busy(tickers)) == null, 60000);
        } catch (AssertionError e) {
            throw new AssertionError("still under way: " + busy[0]);
        }
    }

    /** What keeps the app busy, or null. */
    private static String busy(boolean tickers) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() != Thread.currentThread() && working(thread.getKey(), thread.getValue(), tickers)) {
                return thread.getKey() + " " + Arrays.toString(thread.getValue());
            }
        }
        // A request handed to AsyncTask shows in no thread's stack until a pool thread takes it up.
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            if (ReflectionHelpers.getField(AsyncTask.SERIAL_EXECUTOR, "mActive") != null) {
                return "a request handed to AsyncTask";
            }
        }
        // Picasso's dispatcher hands finished image loads on to the main looper in batches, after a delay.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            MessageQueue queue = looper.getQueue();
            synchronized (queue) {
                for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
                    if (m.getTarget() != null && m.getTarget().getClass().getName().startsWith("com.squareup.picasso.Dispatcher")) {
                        return looper + " " + m;
                    }
                }
            }
        }
        return shadowOf(Looper.getMainLooper()).isIdle() ? null : "main looper";
    }

    /**
     * Whether a thread does the app's work: a request or its reply (AsyncTask), an image load, a
     * Timer task that is due, or other app code; a screen's banner ticker asleep between two ticks
     * counts only when asked for, as it runs for as long as its screen.
     */
    private static boolean working(Thread thread, StackTraceElement[] stack, boolean tickers) {
        if (thread.getName().startsWith("Timer-")) {
            return thread.getState() != Thread.State.WAITING;
        }
        for (StackTraceElement frame : stack) {
            String name = frame.getClassName();
            if (name.startsWith("android.os.AsyncTask") || name.startsWith("com.bumptech.glide.load.engine.EngineRunnable")
                    || name.startsWith("com.squareup.picasso.BitmapHunter") || name.startsWith("com.squareup.picasso.Dispatcher")) {
                return true;
            }
            if (name.startsWith("com.veltanor.")) {
                return tickers || !(stack[0].getClassName().equals("java.lang.Thread") && stack[0].getMethodName().startsWith("sleep"));
            }
        }
        return false;
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

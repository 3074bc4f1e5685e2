package com.veltanor.koa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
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
        return Robolectric.buildActivity(type, intent).setup().get();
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

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.veltanor.koa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.Map;
import java.util.function.IntSupplier;

import congress.CongressServer;

/**
 * What the edition screen tests share: the server, a stored login as LoginActivity leaves it, the
 * server's log, the next screen, page links, alarm times, QR codes, layout listeners, banner
 * tickers and replies, open files, a gallery's return and a screen made anew.
 */
public final class Editions {

    private Editions() {
    }

    /** Starts the server stand-in and grants what the main screens' permission check asks, so no request screen comes between. */
    public static void server() {
        Screens.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /** Stores a member's login in the "m2comm" preferences under an edition's keys, as its LoginActivity does. */
    public static void in(String edition, String sid, String booth, String license) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit().putString(edition + "_sid", sid)
                .putString(edition + "_booth", booth).putString(edition + "_license", license).commit();
    }

    /** Waits until the server has logged a log.php entry of a congress code with the given info. */
    public static void logged(String code, String info) {
        Screens.await(() -> {
            for (Map<String, String> entry : CongressServer.log()) {
                if ("log.php".equals(entry.get("php")) && code.equals(entry.get("code")) && info.equals(entry.get("info"))) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Taps a group in an edition's side menu, which that menu saves as the group to open next time, and takes the screen it opens. */
    public static void groupTapped(Class<? extends Activity> sideMenu, int group) {
        ExpandableListView list = Screens.start(sideMenu).findViewById(R.id.menu_list);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        assertNotNull("no screen started", Screens.next());
    }

    /** The next started screen, checked to be of the given class (null: one outside the app). */
    public static Intent next(Class<?> type) {
        Intent intent = Screens.next();
        assertNotNull("no screen started", intent);
        assertEquals(type == null ? null : type.getName(), intent.getComponent() == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Hands a link to the screen's WebView as a tap on the page would; true when the screen took it over. */
    public static boolean link(Activity screen, String url) {
        WebView page = screen.findViewById(R.id.webview);
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** A local time as epoch milliseconds (month 0-based). */
    public static long at(int year, int month, int day, int hour, int minute) {
        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(year, month, day, hour, minute);
        return time.getTimeInMillis();
    }

    public static ShadowAlarmManager alarms(Activity screen) {
        return shadowOf((AlarmManager) screen.getSystemService(Context.ALARM_SERVICE));
    }

    /** The text of the QR code an ImageView shows. */
    public static String decode(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** How many layout listeners the view's window holds (a photo viewer's zoom attacher adds one). */
    public static int layoutListeners(View view) {
        return ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(view.getViewTreeObserver(), "mOnGlobalLayoutListeners"), "size");
    }

    /** How many threads of a screen's own (banner ticker) classes are running. */
    public static long tickers(Class<?> screen) {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getClass().getName().startsWith(screen.getName() + "$")).count();
    }

    /** Pauses and resumes a screen within one tick of its banner ticker; once the new banner reply is in, one ticker runs. */
    public static void oneTickerAfterAQuickPauseAndResume(Activity screen) {
        Screens.await(() -> tickers(screen.getClass()) == 1);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        Screens.quiet();
        Screens.await(() -> tickers(screen.getClass()) == 1, 3000);
    }

    /** Whether this process still holds the file open. */
    public static boolean open(File file) throws IOException {
        try (DirectoryStream<Path> fds = Files.newDirectoryStream(Path.of("/proc/self/fd"))) {
            for (Path fd : fds) {
                try {
                    if (Files.readSymbolicLink(fd).equals(file.toPath().toRealPath())) return true;
                } catch (IOException e) {
                    // closed meanwhile
                }
            }
        }
        return false;
    }

    /** What a gallery's grid counts right after a return (pause, resume) while the server holds back the refetch. */
    public static int photosOnReturn(Activity gallery) {
        GridView grid = gallery.findViewById(R.id.gridview);
        Screens.await(() -> grid.getCount() > 0);
        synchronized (CongressServer.class) {
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(gallery);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(gallery);
            return grid.getCount();
        }
    }

    /**
     * Hands a side menu a banner reply of none, then one of three banners, as resumes do: the row hides, then shows the
     * three and their copies, wraps where the first copy starts and is moved by one ticker.
     */
    public static void bannersAfterNone(Activity menu, Handler handle, String image, IntSupplier wrap) {
        LinearLayout banners = menu.findViewById(R.id.banner2);
        View row = menu.findViewById(R.id.bannerV);
        handle.obtainMessage(1, "null").sendToTarget();
        Screens.settle(10);
        assertEquals(View.GONE, row.getVisibility());
        String one = "{\"image\":\"" + image + "\",\"linkurl\":\"\"}";
        handle.obtainMessage(1, "[" + one + "," + one + "," + one + "]").sendToTarget();
        Screens.await(() -> banners.getChildCount() == 18);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals(3 * banners.getChildAt(0).getLayoutParams().width, wrap.getAsInt(), 2);
        Screens.await(() -> tickers(menu.getClass()) == 1);
    }

    /** Empties FileProvider's static cache of roots, which would still name an earlier test's files folder. */
    public static void freshFileProvider() throws ReflectiveOperationException {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Ends a screen, as the system may while another app is in front, and makes it anew from its saved state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> recreated(T screen) {
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(screen, state);
        return Robolectric.buildActivity((Class<T>) screen.getClass()).setup(state);
    }
}

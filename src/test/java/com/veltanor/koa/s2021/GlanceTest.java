/*
 * Drives the session program screen, GlanceActivity, under Robolectric. Each test starts it on the
 * glance page and checks three things: what it loads, what its server-filled day tabs and bottom
 * bar open, and how its WebViewClient treats each kind of link. follow() feeds links straight to
 * the client. The outcome is read from the next started Intent, the latest toast, the AlarmManager
 * shadow or the WebView's last loaded URL. Every test depends on setUp fixing the device id,
 * because all expected session URLs end in deviceid=dev-test.
 */
package com.veltanor.koa.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** The s2021 program at a glance: server-built day tabs and bottom bar, session alarms and links. */
@RunWith(RobolectricTestRunner.class)
public class GlanceTest {

    /**
     * The screen is started on the E host, but the day and list pages it opens are on the V host.
     */
    static final String E = "http://eventhost.example/voting/";
    static final String V = "http://vote-host.example/voting/php/session/";

    @Before
    public void setUp() {
        Screens.server();
        // ANDROID_ID is set before any activity starts, so the device id appended to session URLs
        // is the known value dev-test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
    }

    static GlanceActivity glance() {
        return Screens.start(GlanceActivity.class, new Intent().putExtra("page", E + "php/session/glance.php"));
    }

    @Test
    public void dayTabsAndBottomBarComeFromTheServerAndOpenTheirDaysAndLists() {
        GlanceActivity glance = glance();
        // The query code=koa2021s&deviceid=dev-test is appended to the page extra before it is
        // loaded.
        assertEquals(E + "php/session/glance.php?code=koa2021s&deviceid=dev-test", shadowOf((WebView) glance.findViewById(R.id.webview)).getLastLoadedUrl());
        LinearLayout days = glance.findViewById(R.id.days);
        // The day tabs come from a server reply, so the test waits for all three instead of
        // checking at once.
        Screens.await(() -> days.getChildCount() == 3);
        assertEquals("7월", ((TextView) glance.findViewById(R.id.month)).getText().toString());
        assertEquals(View.VISIBLE, glance.findViewById(R.id.day_type2).getVisibility());
        View overlay = glance.findViewById(R.id.glance_overlay);
        // The overlay shows on a screen started without popup=false, and a tap on it hides it.
        assertEquals(View.VISIBLE, overlay.getVisibility());
        overlay.performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        // The second tab, index 1, maps to tab 261. The screen replaces itself: it starts a new
        // GlanceActivity with popup false and the page moved to the V host, and this one finishes.
        days.getChildAt(1).performClick();
        Intent day = Screens.next();
        assertEquals(GlanceActivity.class.getName(), day.getComponent().getClassName());
        assertEquals(261, day.getIntExtra("tab", 0));
        assertFalse(day.getBooleanExtra("popup", true));
        assertEquals(V + "glance.php?code=koa2021s&tab=261&deviceid=dev-test", day.getStringExtra("page"));
        assertTrue(glance.isFinishing());

        GlanceActivity second = Screens.follow(day);
        // With popup false the followed screen never shows the overlay.
        assertEquals(View.GONE, second.findViewById(R.id.glance_overlay).getVisibility());
        LinearLayout bar = second.findViewById(R.id.bottom_layout);
        Screens.await(() -> bar.getChildCount() == 3);
        // The third bottom-bar entry opens the list with tab=-2, with code and device id appended.
        bar.getChildAt(2).performClick();
        assertEquals(V + "list.php?code=koa2021s&tab=-2&deviceid=dev-test", Screens.next().getStringExtra("page"));
    }

    /**
     * Hands a URL to the screen's WebViewClient the way the WebView would. True means the activity
     * handled the link itself; false means the WebView should load it.
     */
    static boolean follow(GlanceActivity glance, String url) {
        WebView web = glance.findViewById(R.id.webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        return client.shouldOverrideUrlLoading(web, url);
    }

    /**
     * clear() runs first so seconds and milliseconds are zero, and the result matches a trigger
     * time set on the minute, in the default time zone.
     */
    static long at(int day, int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2021, Calendar.JULY, day, hour, minute);
        return c.getTimeInMillis();
    }

    @Test
    public void alarmLinksSetAReminderTenMinutesBeforeOnTheSessionsDayAndRemoveIt() {
        GlanceActivity glance = glance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) glance.getSystemService(Context.ALARM_SERVICE));
        // start=09:05-09:30 on media 261 gives a trigger at July 9, 08:55. That is the part before
        // the dash, minus ten minutes, on the day of tab 261.
        assertTrue(follow(glance, V + "add_alarm.php?percode=71&media=261&start=09:05-09:30&msg=Knee%20session"));
        assertEquals("추가완료", ShadowToast.getTextOfLatestToast());
        assertEquals(at(9, 8, 55), alarms.peekNextScheduledAlarm().triggerAtTime);
        // The same rule on this link: 13:30 on tab 262 gives July 10, 13:20, so two alarms are now
        // scheduled.
        assertTrue(follow(glance, V + "add_alarm.php?percode=72&media=262&start=13:30-14:00&msg=Hip"));
        assertEquals(2, alarms.getScheduledAlarms().size());

        // Removing by percode 71 drops only the first alarm, which leaves the 13:20 alarm of tab
        // 262 as the next one.
        assertTrue(follow(glance, V + "remove_alarm.php?percode=71"));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at(10, 13, 20), alarms.peekNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void linksOpenImagesPopupsSharingAndPdfsOrCloseTheScreen() {
        GlanceActivity glance = glance();
        // A link to another glance tab is not overridden, so the WebView loads it in place.
        assertFalse(follow(glance, V + "glance.php?code=koa2021s&tab=262"));

        assertTrue(follow(glance, "http://eventhost.example/voting/upload/map.jpg"));
        Intent image = Screens.next();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://eventhost.example/voting/upload/map.jpg", image.getStringExtra("page"));

        assertTrue(follow(glance, V + "glance_sub.php?sid=9"));
        Intent popup = Screens.next();
        assertEquals(WebPopupActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(V + "glance_sub.php?sid=9", popup.getStringExtra("page"));

        assertTrue(follow(glance, V + "social.php?code=koa2021s&sid=9&title=Knee%20session"));
        // The next intent is a chooser, and the share intent sits in its EXTRA_INTENT.
        Intent share = Screens.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("KOA\nKnee session", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The share text keeps the query of the social link but moves to the share path on the
        // vote-host server.
        assertEquals("http://vote-host.example/share/schem.php?code=koa2021s&sid=9&title=Knee%20session", share.getStringExtra(Intent.EXTRA_TEXT));

        assertTrue(follow(glance, "http://eventhost.example/voting/upload/abstract.pdf"));
        // PDFs are handed to another app by MIME type instead of being loaded in the WebView.
        assertEquals("application/pdf", Screens.next().getType());

        assertTrue(follow(glance, "http://eventhost.example/voting/file.php?id=7&name=abstract.docx"));
        // Other files stay in the WebView through a viewer URL that carries the original URL
        // percent-encoded: ':' becomes %3A, '/' %2F, '?' %3F, '=' %3D and '&' %26.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Feventhost.example%2Fvoting%2Ffile.php%3Fid%3D7%26name%3Dabstract.docx",
                shadowOf((WebView) glance.findViewById(R.id.webview)).getLastLoadedUrl());

        // A close.php link finishes the screen.
        assertTrue(follow(glance, V + "close.php"));
        assertTrue(glance.isFinishing());
    }
}

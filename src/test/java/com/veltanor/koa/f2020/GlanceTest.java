/*
 * Checks f2020's glance web screens and f2021's ICL glance by starting them with a page extra and
 * feeding links through Editions.link, which returns true for each link the screen acts on itself.
 * Each link is followed to its effect: the activity it starts, the URL the WebView last loaded, or
 * the alarm it scheduled. Alarm times are compared as Calendar values built by Editions.at. Day
 * tabs and icons are built after the server replies, so tests wait on child counts with
 * Screens.await before clicking them.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** f2020's program at a glance and ICL glance, and f2021's ICL glance that shares f2020's web screen. */
@RunWith(RobolectricTestRunner.class)
public class GlanceTest {

    /**
     * Serves both as the page extra and as the prefix the loaded URL is checked against, since the
     * screens append code and deviceid parameters to it.
     */
    static final String GLANCE = Global.EZVURL + "php/session/glance.php";

    @Before
    public void setUp() {
        Editions.server();
    }

    @Test
    public void glanceShowsTheServersDaysAndIconsAndMovesBetweenDays() {
        Screens.click(Screens.start(MainActivity.class), R.id.menu2);
        GlanceActivity glance = Screens.follow(Editions.next(GlanceActivity.class));
        // The loaded page adds code=koa2020 and a deviceid whose value depends on the device, so
        // only the prefix is compared.
        assertTrue(shadowOf((WebView) glance.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(GLANCE + "?code=koa2020&deviceid="));
        // An overlay covers the page at start, and one tap on it hides it.
        assertEquals(View.VISIBLE, glance.findViewById(R.id.glance_overlay).getVisibility());
        Screens.click(glance, R.id.glance_overlay);
        assertEquals(View.GONE, glance.findViewById(R.id.glance_overlay).getVisibility());

        LinearLayout days = glance.findViewById(R.id.days);
        // The day buttons are built from the server's reply, so the test waits for all three
        // before reading the month label and the four bottom icons.
        Screens.await(() -> days.getChildCount() == 3);
        assertEquals("Oct.", ((TextView) glance.findViewById(R.id.month)).getText().toString());
        LinearLayout icons = glance.findViewById(R.id.bottom_layout);
        assertEquals(4, icons.getChildCount());

        // The second day button restarts the glance on tab 236 with popup set to false, and
        // finishes the current screen rather than reloading it in place.
        days.getChildAt(1).performClick();
        Intent day = Editions.next(GlanceActivity.class);
        assertEquals(236, day.getIntExtra("tab", 0));
        assertFalse(day.getBooleanExtra("popup", true));
        assertTrue(day.getStringExtra("page").startsWith("http://conference.example/voting/php/session/glance.php?code=koa2020&tab=236&deviceid="));
        assertTrue(glance.isFinishing());
        // The third icon opens the favourites list at tab -2, the same list the footer's
        // favourites tab opens.
        icons.getChildAt(2).performClick();
        assertTrue(Editions.next(WebActivity.class).getStringExtra("page").startsWith("http://conference.example/voting/php/session/list.php?code=koa2020&tab=-2&deviceid="));
    }

    @Test
    public void alarmLinksRemindTenMinutesBeforeTheSessionOnItsOctoberDay() {
        // Each alarm is set ten minutes before the session starts, on the day its tab stands for:
        // tab 236 at 09:05 gives Oct. 16 at 08:55, and tab 237 at 14:30 gives Oct. 17 at 14:20.
        GlanceActivity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/add_alarm.php?sid=501&tab=236&time=09:05-10:00&title=Knee%20Arthroplasty"));
        assertEquals("추가완료", ShadowToast.getTextOfLatestToast());
        assertEquals(Editions.at(2020, Calendar.OCTOBER, 16, 8, 55), Editions.alarms(glance).getNextScheduledAlarm().triggerAtTime);
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/add_alarm.php?sid=502&tab=237&time=14:30-15:00&title=Spine"));
        // Removing sid 501 cancels only that alarm, so one alarm remains and the next one due is
        // sid 502's.
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/remove_alarm.php?sid=501"));
        assertEquals(1, Editions.alarms(glance).getScheduledAlarms().size());
        assertEquals(Editions.at(2020, Calendar.OCTOBER, 17, 14, 20), Editions.alarms(glance).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void pageLinksOpenImagesAndSessionPopupsAndClose() {
        GlanceActivity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        // A link to the glance page itself is left to the WebView, so link returns false and no
        // screen starts.
        assertFalse(Editions.link(glance, GLANCE + "?tab=237"));
        // An image under upload opens ImageViewActivity, and its close button finishes it.
        assertTrue(Editions.link(glance, "http://conference.example/voting/upload/room.png"));
        ImageViewActivity image = Screens.follow(Editions.next(ImageViewActivity.class));
        Screens.click(image, R.id.close);
        assertTrue(image.isFinishing());

        String sub = "http://conference.example/voting/php/session/glance_sub.php?sid=501";
        // A glance_sub link opens WebPopupActivity, which loads the same URL unchanged.
        assertTrue(Editions.link(glance, sub));
        WebPopupActivity popup = Screens.follow(Editions.next(WebPopupActivity.class));
        assertEquals(sub, shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadedUrl());
        Screens.click(popup, R.id.close);
        assertTrue(popup.isFinishing());

        // A back.php link is taken as a request to finish the glance screen.
        assertTrue(Editions.link(glance, "http://conference.example/voting/php/session/back.php"));
        assertTrue(glance.isFinishing());
    }

    @Test
    public void bothGlancesHandOverPdfsShowWordDocumentsAndShareWithTheAppsName() {
        Activity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        Activity icl = Screens.start(GlanceICLActivity.class, new Intent().putExtra("page", GLANCE));
        // The same links are run through both screens, and the ICL glance must handle each of them
        // the same way.
        for (Activity screen : new Activity[]{glance, icl}) {
            String pdf = "http://conference.example/voting/upload/guide.pdf";
            assertTrue(Editions.link(screen, pdf));
            // A PDF is handed to another app: only the started intent's data is checked, not which
            // class receives it.
            assertEquals(pdf, Editions.next(null).getDataString());
            assertTrue(Editions.link(screen, "http://conference.example/voting/file.php?id=7&name=abstract.docx"));
            // A .docx name makes the screen load Google's document viewer with the whole link
            // URL-encoded as its url parameter, so ':' becomes %3A, '/' becomes %2F, '?' becomes
            // %3F, '=' becomes %3D and '&' becomes %26.
            assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fconference.example%2Fvoting%2Ffile.php%3Fid%3D7%26name%3Dabstract.docx",
                    shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
            assertTrue(Editions.link(screen, "http://conference.example/voting/php/session/social.php?code=koa2020&sid=501&title=Knee%20Day"));
            // A social.php link starts a chooser whose wrapped intent has a subject of the app
            // name, a newline and the decoded title, so Knee%20Day becomes Knee Day.
            Intent share = Editions.next(null).getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(screen.getString(R.string.app_name) + "\nKnee Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
        }
    }

    @Test
    public void iclGlanceShowsItsDayTabsAndRemindsOnTheIclDays() {
        Screens.click(Screens.start(MainActivity.class), R.id.menu3);
        GlanceICLActivity icl = Screens.follow(Editions.next(GlanceICLActivity.class));
        // The ICL tile loads the same glance page as the main glance, but with code=koa2020_icl.
        assertTrue(shadowOf((WebView) icl.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(GLANCE + "?code=koa2020_icl&deviceid="));
        LinearLayout tabs = icl.findViewById(R.id.day_type1);
        // Two day tabs are built from the reply; the second one reads Oct. 18 (Sun) and opens tab
        // 252.
        Screens.await(() -> tabs.getChildCount() == 2);
        assertEquals("Oct. 18 (Sun)", ((TextView) tabs.getChildAt(1)).getText().toString());
        tabs.getChildAt(1).performClick();
        assertEquals(252, Editions.next(GlanceICLActivity.class).getIntExtra("tab", 0));

        // ICL tab 252 falls on Oct. 18, so a 09:30 start gives an alarm at 09:20.
        assertTrue(Editions.link(icl, Global.EZVURL + "php/session/add_alarm.php?sid=601&tab=252&time=09:30-10:00&title=ICL"));
        assertEquals(Editions.at(2020, Calendar.OCTOBER, 18, 9, 20), Editions.alarms(icl).getNextScheduledAlarm().triggerAtTime);
        // This popup link is on a different host from the alarm links and still opens
        // WebPopupActivity.
        assertTrue(Editions.link(icl, "http://voting-server.example/voting/php/session/glance_sub.php?sid=601"));
        Editions.next(WebPopupActivity.class);
    }

    @Test
    public void f2021IclGlanceRunsWithItsDaysPopupAndReminders() {
        // f2021's screen is given its own EZVURL but shares f2020's layout ids for its day tabs
        // and webview.
        com.veltanor.koa.f2021.GlanceICLActivity icl = Screens.start(com.veltanor.koa.f2021.GlanceICLActivity.class,
                new Intent().putExtra("page", com.veltanor.koa.f2021.GlobalF21.EZVURL + "php/session/glance.php"));
        LinearLayout tabs = icl.findViewById(R.id.day_type1);
        Screens.await(() -> tabs.getChildCount() == 2);
        // The first f2021 tab is Oct. 15 (Fri), and foot2 shows the f2021 popup rather than the
        // f2020 one.
        assertEquals("Oct. 15 (Fri)", ((TextView) tabs.getChildAt(0)).getText().toString());
        Screens.click(icl, R.id.foot2);
        assertEquals(View.VISIBLE, icl.findViewById(R.id.f2021_main_pop).getVisibility());
        assertTrue(Editions.link(icl, "http://voting.example/voting/php/session/add_alarm.php?sid=701&tab=308&time=11:00-12:00&title=ICL"));
        // Tab 308 with an 11:00 start gives an alarm on Oct. 16, 2021 at 10:50, ten minutes
        // earlier.
        assertEquals(Editions.at(2021, Calendar.OCTOBER, 16, 10, 50), Editions.alarms(icl).getNextScheduledAlarm().triggerAtTime);
    }
}

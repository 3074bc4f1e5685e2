/*
 * Robolectric tests for the s2020 glance screen, GlanceActivity. They cover its day tabs and month
 * label, the alarm links that schedule reminders, and links the page takes over: images, session
 * popups, PDFs, documents, share and close links. Links are fed through Editions.link, which is
 * expected to return true when the page handles them itself. Each day click starts a new
 * GlanceActivity for that tab and finishes the old one.
 */
package com.veltanor.koa.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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

/** s2020's program at a glance: day tabs, reminders on the congress days, links and the image viewer. */
@RunWith(RobolectricTestRunner.class)
public class GlanceTest {

    /**
     * Base URL of the glance page; the code and device id are added by the activity when it loads.
     */
    static final String GLANCE = Global.EZVURL + "php/session/glance.php";

    @Before
    public void setUp() {
        Editions.server();
    }

    @Test
    public void glanceShowsTheServersDaysAndMovesBetweenThem() {
        Screens.click(Screens.start(MainActivity.class), R.id.menu2);
        GlanceActivity glance = Screens.follow(Editions.next(GlanceActivity.class));
        assertTrue(shadowOf((WebView) glance.findViewById(R.id.webview)).getLastLoadedUrl().startsWith(GLANCE + "?code=koa2020s&deviceid="));
        // Opened from the main menu, the glance screen shows its overlay.
        assertEquals(View.VISIBLE, glance.findViewById(R.id.glance_overlay).getVisibility());

        LinearLayout days = glance.findViewById(R.id.days);
        // The day tabs are built from the server's data, so the test waits for three of them
        // before reading the "Jul." month label.
        Screens.await(() -> days.getChildCount() == 3);
        assertEquals("Jul.", ((TextView) glance.findViewById(R.id.month)).getText().toString());
        assertEquals(View.GONE, glance.findViewById(R.id.bottom_layout).getVisibility());
        // The third day starts a new glance for tab 195, with popup false and a page URL holding
        // code, tab and device id, and finishes the current one.
        days.getChildAt(2).performClick();
        Intent day = Editions.next(GlanceActivity.class);
        assertEquals(195, day.getIntExtra("tab", 0));
        assertFalse(day.getBooleanExtra("popup", true));
        assertTrue(day.getStringExtra("page").startsWith("http://sessions.example/voting/php/session/glance.php?code=koa2020s&tab=195&deviceid="));
        assertTrue(glance.isFinishing());

        GlanceActivity august = Screens.follow(day);
        // The opened day has no overlay, and its month label switches to "8 월" once its data
        // arrives.
        assertEquals(View.GONE, august.findViewById(R.id.glance_overlay).getVisibility());
        TextView month = august.findViewById(R.id.month);
        Screens.await(() -> month.getText().toString().equals("8 월"));
    }

    @Test
    public void alarmLinksRemindTenMinutesBeforeTheSessionOnItsJulyOrAugustDay() {
        GlanceActivity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        // Session 194 is 09:05-10:00, so the alarm is set ten minutes earlier, at 08:55 on 31 July
        // 2020, and a "추가완료" (added) toast is shown.
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/add_alarm.php?id=301&session=194&time=09:05-10:00&title=%EC%B2%99%EC%B6%94"));
        assertEquals("추가완료", ShadowToast.getTextOfLatestToast());
        assertEquals(Editions.at(2020, Calendar.JULY, 31, 8, 55), Editions.alarms(glance).getNextScheduledAlarm().triggerAtTime);
        // remove_alarm cancels id 301. Adding id 302 for session 195 at 13:30 then leaves exactly
        // one alarm, at 13:20 on 1 August 2020.
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/remove_alarm.php?id=301"));
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/add_alarm.php?id=302&session=195&time=13:30-14:00&title=Hand"));
        assertEquals(1, Editions.alarms(glance).getScheduledAlarms().size());
        assertEquals(Editions.at(2020, Calendar.AUGUST, 1, 13, 20), Editions.alarms(glance).getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void pageLinksOpenImagesAndSessionPopupsAndClose() {
        GlanceActivity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        // An image link starts ImageViewActivity, whose close button finishes it.
        assertTrue(Editions.link(glance, "http://sessions.example/voting/upload/hall.jpg"));
        ImageViewActivity image = Screens.follow(Editions.next(ImageViewActivity.class));
        Screens.click(image, R.id.close);
        assertTrue(image.isFinishing());

        String sub = "http://sessions.example/voting/php/session/glance_sub.php?id=301";
        // A glance_sub.php link opens WebPopupActivity, which loads it unchanged. close.php
        // finishes the popup and, fed to the glance screen, finishes that too.
        assertTrue(Editions.link(glance, sub));
        WebPopupActivity popup = Screens.follow(Editions.next(WebPopupActivity.class));
        assertEquals(sub, shadowOf((WebView) popup.findViewById(R.id.webview)).getLastLoadedUrl());
        assertTrue(Editions.link(popup, "http://sessions.example/voting/php/close.php"));
        assertTrue(popup.isFinishing());

        assertTrue(Editions.link(glance, "http://sessions.example/voting/php/close.php"));
        assertTrue(glance.isFinishing());
    }

    @Test
    public void pdfDocumentAndShareLinksAreTakenOver() {
        GlanceActivity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        // A PDF link starts a separate app as an application/pdf intent.
        assertTrue(Editions.link(glance, Global.EZVURL + "upload/guide.pdf"));
        assertEquals("application/pdf", Editions.next(null).getType());
        String doc = Global.EZVURL + "php/file.php?id=7&name=a.docx";
        // A document link is reloaded in the same WebView with the original URL as the url query
        // parameter.
        assertTrue(Editions.link(glance, doc));
        assertEquals(doc, Uri.parse(shadowOf((WebView) glance.findViewById(R.id.webview)).getLastLoadedUrl()).getQueryParameter("url"));
        // social.php opens a chooser whose inner intent has a subject of "KOA", a newline, then
        // the decoded title parameter: Spine%20Day gives "KOA\nSpine Day".
        assertTrue(Editions.link(glance, Global.EZVURL + "php/session/social.php?sid=9&tab=195&title=Spine%20Day"));
        Intent share = Editions.next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("KOA\nSpine Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void popupButtonsOpenTheCongressDays() {
        GlanceActivity glance = Screens.start(GlanceActivity.class, new Intent().putExtra("page", GLANCE));
        // The glance screen has the same program popup as the main screen; popBt2 opens session
        // list tab 193.
        Screens.click(glance, R.id.foot2);
        assertEquals(View.VISIBLE, glance.findViewById(R.id.s2020_main_pop).getVisibility());
        Screens.click(glance, R.id.s2020_main_popBt2);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=193", Editions.next(WebActivity.class).getStringExtra("page"));
    }
}

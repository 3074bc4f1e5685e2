/*
 * Covers f2019's program-at-a-glance screen, opened with a page extra. It checks the webview URL
 * the screen loads, the day tabs and bottom bar built from the server's reply, and how the
 * WebViewClient handles alarm, image, popup, document and close links. A day tab restarts the
 * screen with a tab number and popup off, finishing the current one, so the second screen is
 * followed from the started intent.
 */
package com.veltanor.koa.f2019;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** f2019's program at a glance: its day tabs and bottom bar from get_set.php, alarms and links. */
@RunWith(RobolectricTestRunner.class)
public class GlanceTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    /**
     * Each test opens the same bare page; the screen appends code and deviceid itself.
     */
    static GlanceActivity glance() {
        return Screens.start(GlanceActivity.class, new Intent().putExtra("page", "http://vote.example/voting/php/session/glance.php"));
    }

    @Test
    public void glanceBuildsTheDayTabsAndBottomBarAndSwitchesDays() {
        GlanceActivity glance = glance();
        String device = Settings.Secure.getString(glance.getContentResolver(), Settings.Secure.ANDROID_ID);
        assertEquals("http://vote.example/voting/php/session/glance.php?code=koa2019f&deviceid=" + device,
                shadowOf((WebView) glance.findViewById(R.id.webview)).getLastLoadedUrl());
        // The overlay shows when no popup extra is given; the restarted screen below carries false
        // and hides it.
        assertEquals(View.VISIBLE, glance.findViewById(R.id.glance_overlay).getVisibility());
        LinearLayout days = glance.findViewById(R.id.days);
        // The tabs come from an asynchronous reply, so the test waits for three rather than
        // reading them at once.
        Screens.await(() -> days.getChildCount() == 3);
        assertEquals("Oct.", ((TextView) glance.findViewById(R.id.month)).getText().toString());
        assertEquals(4, ((LinearLayout) glance.findViewById(R.id.bottom_layout)).getChildCount());

        days.getChildAt(1).performClick();
        Intent day = Screens.next();
        // The second tab maps to tab 90, which goes into the new page's query before deviceid.
        assertEquals(90, day.getIntExtra("tab", 0));
        assertFalse(day.getBooleanExtra("popup", true));
        assertEquals("http://vote.example/voting/php/session/glance.php?code=koa2019f&tab=90&deviceid=" + device, day.getStringExtra("page"));
        assertTrue(glance.isFinishing());

        GlanceActivity second = Screens.follow(day);
        assertEquals(View.GONE, second.findViewById(R.id.glance_overlay).getVisibility());
        LinearLayout bar = second.findViewById(R.id.bottom_layout);
        Screens.await(() -> bar.getChildCount() == 4);
        bar.getChildAt(0).performClick();
        // The first bottom entry opens the session list with tab=-1.
        assertEquals("http://vote.example/voting/php/session/list.php?code=koa2019f&tab=-1&deviceid=" + device, Screens.next().getStringExtra("page"));
    }

    @Test
    public void alarmLinksScheduleTenMinutesBeforeTheSessionOnItsOctoberDayAndCancel() {
        GlanceActivity glance = glance();
        WebView web = glance.findViewById(R.id.webview);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) glance.getSystemService(Context.ALARM_SERVICE));
        // A true return means the screen handled the link itself instead of letting the webview
        // load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://vote.example/voting/php/session/add_alarm.php?id=701&menu=90&date=09:05-10:00&title=Knee%20session"));
        assertEquals("Add Alarm", ShadowToast.getTextOfLatestToast());
        Calendar expected = Calendar.getInstance();
        // Clearing zeroes the seconds and milliseconds, so the exact trigger time compares. The
        // link's 09:05 start less ten minutes gives 08:55.
        expected.clear();
        expected.set(2019, Calendar.OCTOBER, 18, 8, 55);
        assertEquals(expected.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // Removal is matched by the same id and menu, leaving no alarm scheduled.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/php/session/remove_alarm.php?id=701&menu=90");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void glanceLinksOpenImagesPopupsAndDocumentsOrClose() {
        GlanceActivity glance = glance();
        WebView web = glance.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/upload/floor.png");
        Intent image = Screens.next();
        assertEquals(ImageViewActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://vote.example/voting/upload/floor.png", image.getStringExtra("page"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/php/session/glance_sub.php?sid=5");
        assertEquals(WebPopupActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/upload/guide.docx"));
        // A .docx is not handed off. It is loaded in the same webview through an online viewer,
        // with the file URL percent-encoded as its url parameter.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fvote.example%2Fvoting%2Fupload%2Fguide.docx", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/upload/guide.pdf"));
        // A .pdf instead starts an outside viewer, seen as an intent with the PDF type.
        assertEquals("application/pdf", Screens.next().getType());
        // Checked before close.php, so the finishing can be tied to that link alone.
        assertFalse(glance.isFinishing());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/php/close.php");
        assertTrue(glance.isFinishing());
    }
}

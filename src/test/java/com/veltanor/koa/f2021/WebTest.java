/*
 * Drives the f2021 web page screen and its popup page under Robolectric, checking the URL each
 * page loads, the top and bottom bars, and how the page's link handler routes each kind of link.
 * Each test starts a screen with the shared Screens helpers after setUp, then clicks views or
 * hands a URL straight to the WebView's client through link. Results are read from the next
 * started intent, the shadow WebView, the alarm shadow or the finishing flag. The device id is
 * fixed in setUp so that the expected URLs can spell it out.
 */
package com.veltanor.koa.f2021;

import static com.veltanor.koa.f2021.MainScreenTest.E;
import static com.veltanor.koa.f2021.MainScreenTest.assertOpens;
import static com.veltanor.koa.f2021.MainScreenTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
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

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

/** The web page screen that most menu entries open, and the popup page. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Before
    public void setUp() {
        Screens.server();
        // Fixing ANDROID_ID makes the deviceid parameter of every loaded URL known in advance, and
        // the first test expects it verbatim.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
    }

    static WebActivity web(Intent intent) {
        return Screens.start(WebActivity.class, intent);
    }

    /**
     * This overload fills only the page extra, so title and isSyncalt stay unset and the screen
     * falls back to its defaults.
     */
    static WebActivity web(String page) {
        return web(new Intent().putExtra("page", page));
    }

    /**
     * The URL goes to the client the screen registered on its WebView, with no real navigation. By
     * the WebViewClient contract, true means the screen handled the link itself and false means
     * the WebView would load it.
     */
    static boolean link(WebActivity web, String url) {
        return shadowOf(web.webview).getWebViewClient().shouldOverrideUrlLoading(web.webview, url);
    }

    @Test
    public void aPageLoadsWithTheCodeAndDeviceAndShowsItsTitleAndRefresh() {
        WebActivity notice = web(E + "php/bbs/list.php");
        // A page without a query of its own gets code and deviceid appended after '?'. With no
        // isSyncalt extra, the refresh button stays hidden.
        assertEquals(E + "php/bbs/list.php?code=koa2021f&deviceid=dev-test", shadowOf(notice.webview).getLastLoadedUrl());
        assertEquals(View.GONE, notice.findViewById(R.id.syncalt).getVisibility());

        // A page with a query of its own gets the same suffix after '&'.
        WebActivity schedule = web(new Intent().putExtra("page", E + "php/session/list.php?tab=-2")
                .putExtra("title", "My Schedule").putExtra("isSyncalt", true));
        assertEquals(E + "php/session/list.php?tab=-2&code=koa2021f&deviceid=dev-test", shadowOf(schedule.webview).getLastLoadedUrl());
        assertEquals("My Schedule", ((TextView) schedule.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.syncalt).getVisibility());
        // The refresh button reloads the current page instead of loading a new URL, so the reload
        // count becomes 1.
        Screens.click(schedule, R.id.syncalt);
        assertEquals(1, shadowOf(schedule.webview).getReloadInvocations());
    }

    @Test
    public void backGoesBackInThePageHistoryBeforeLeavingAndTheTopBarOpensMenuAndHome() {
        WebActivity web = web(E + "php/bbs/list.php");
        // While history is available, the top back button and the hardware back key each step back
        // in the page, which gives two goBack calls, and the screen stays open. Once history is
        // gone, the back button closes the screen.
        shadowOf(web.webview).setCanGoBack(true);
        Screens.click(web, R.id.back);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(2, shadowOf(web.webview).getGoBackInvocations());
        assertFalse(web.isFinishing());
        shadowOf(web.webview).setCanGoBack(false);
        Screens.click(web, R.id.back);
        assertTrue(web.isFinishing());

        web = web(E + "php/bbs/list.php");
        Screens.click(web, R.id.menu);
        assertEquals(SideMenuActivity.class.getName(), Screens.next().getComponent().getClassName());
        // Home starts the main screen and also closes this one.
        Screens.click(web, R.id.home);
        assertEquals(MainActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void theProgramPopupOfTheBottomBarOpensTheProgramAndLogsIt() {
        WebActivity web = web(E + "php/bbs/list.php");
        View popup = web.findViewById(R.id.f2021_main_pop);
        // The second bottom-bar tab toggles the program popup: the first click shows it and the
        // click at the end of the test hides it again.
        web.bottommenu.foot2.performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // Each row pairs a popup button with the screen it must start and the page that screen
        // receives. The first row opens the glance screen, the next three open day tabs 306 to
        // 308, and the last opens the category page.
        Object[][] buttons = {
                {R.id.f2021_main_popBt1, GlanceActivity.class, E + "php/session/glance.php"},
                {R.id.f2021_main_popBt2, WebActivity.class, E + "php/session/list.php?tab=306"},
                {R.id.f2021_main_popBt3, WebActivity.class, E + "php/session/list.php?tab=307"},
                {R.id.f2021_main_popBt4, WebActivity.class, E + "php/session/list.php?tab=308"},
                {R.id.f2021_main_popBt5, WebActivity.class, E + "php/session/category.php"},
        };
        for (Object[] button : buttons) {
            Screens.click(web, (Integer) button[0]);
            assertOpens((Class<?>) button[1], (String) button[2], Screens.next());
        }
        // Logging is checked after all the clicks and in any order, since containsAll is used. The
        // three day buttons are expected to log their day labels.
        Screens.await(() -> logged().containsAll(List.of("Program at a Glance", "Oct. 14(Thu.)", "Oct. 15(Fri.)", "Oct. 16(Sat.)",
                "Program by Category")));
        web.bottommenu.foot2.performClick();
        assertEquals(View.GONE, popup.getVisibility());
    }

    @Test
    public void pageLinksOpenImagesPopupsPdfsDocsAndShareAndCloseThePage() {
        WebActivity web = web(E + "php/session/list.php?tab=306");
        String image = E + "upload/photo/f2021_a.jpg";
        // Images, popup sub-pages and PDFs leave the WebView: each returns true and starts another
        // screen or viewer. The PDF intent carries the link as its data.
        assertTrue(link(web, image));
        assertOpens(ImageViewActivity.class, image, Screens.next());
        String sub = E + "php/session/glance_sub.php?code=koa2021f&sid=3";
        assertTrue(link(web, sub));
        assertOpens(WebPopupActivity.class, sub, Screens.next());
        String pdf = E + "abstract/a.pdf";
        assertTrue(link(web, pdf));
        assertEquals(pdf, Screens.next().getDataString());
        // Word documents stay in the WebView. They are loaded through the viewer prefix with the
        // link URL-encoded as UTF-8, so ':' and '/' become escapes.
        for (String doc : new String[]{E + "abstract/a.doc", E + "abstract/a.docx"}) {
            assertTrue(link(web, doc));
            assertEquals(GlanceTest.VIEWER + URLEncoder.encode(doc, UTF_8), shadowOf(web.webview).getLastLoadedUrl());
        }
        // The social link starts an intent that wraps a share intent under EXTRA_INTENT. Its
        // subject is the app name and the decoded title on two lines, and its text is a link that
        // keeps code, sid and title.
        assertTrue(link(web, E + "php/session/social.php?code=koa2021f&sid=3&title=Hip%20Day"));
        Intent share = Screens.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(web.getString(R.string.app_name) + "\nHip Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://conference.example/koa/schem.php?code=koa2021f&sid=3&title=Hip%20Day", share.getStringExtra(Intent.EXTRA_TEXT));

        // An ordinary session page returns false, so the WebView loads it itself and the screen
        // stays open. close.php and back.php both return true and finish the screen.
        assertFalse(link(web, E + "php/session/view.php?sid=3"));
        assertFalse(web.isFinishing());
        assertTrue(link(web, E + "php/close.php"));
        assertTrue(web.isFinishing());
        WebActivity other = web(E + "php/session/list.php?tab=306");
        assertTrue(link(other, E + "php/back.php"));
        assertTrue(other.isFinishing());
    }

    @Test
    public void alarmLinksRingTenMinutesBeforeTheSessionAlsoAcrossMidnightAndAreRemoved() {
        WebActivity web = web(E + "php/session/list.php?tab=306");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) web.getSystemService(Context.ALARM_SERVICE));
        // The time parameter is start-end, and only the start counts: the alarm rings ten minutes
        // before it. So 00:05 on tab 306's day rings at 23:55 the evening before.
        assertTrue(link(web, E + "php/session/add_alarm.php?idx=501&tab=306&time=00:05-00:40&msg=Early%20bird"));
        assertEquals("추가완료", ShadowToast.getTextOfLatestToast());
        Calendar at = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the expected instant can match
        // triggerAtTime exactly.
        at.clear();
        at.set(2021, Calendar.OCTOBER, 13, 23, 55);
        assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // A second alarm is added and the first is removed by its idx, which leaves one alarm.
        // That alarm is 10:30 on tab 308's day minus ten minutes, which gives 10:20.
        assertTrue(link(web, E + "php/session/add_alarm.php?idx=502&tab=308&time=10:30-11:00&msg=Closing"));
        assertTrue(link(web, E + "php/session/remove_alarm.php?idx=501"));
        // Only the day, hour and minute change here; the year and the cleared fields carry over
        // from the first set.
        at.set(2021, Calendar.OCTOBER, 16, 10, 20);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void thePopupPageClosesByItsBackOrCloseLinks() {
        String page = E + "php/session/glance_sub.php?code=koa2021f&sid=3";
        // Each leaving link is tried on a fresh popup, because the previous popup is already
        // finishing.
        for (String leave : new String[]{E + "php/back.php", E + "php/close.php"}) {
            WebPopupActivity popup = Screens.start(WebPopupActivity.class, new Intent().putExtra("page", page));
            assertTrue(shadowOf(popup.webview).getWebViewClient().shouldOverrideUrlLoading(popup.webview, leave));
            assertTrue(popup.isFinishing());
        }
    }
}

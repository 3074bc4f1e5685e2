/*
 * Robolectric tests for the f2020 WebActivity. Tests start it with intent extras and read the last
 * URL its WebView loaded. Links are fed to the screen's WebViewClient through Editions.link, which
 * is expected to return true for each handled link. The tests then check the intent started next,
 * the scheduled alarms, the share chooser, or whether the screen finishes.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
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
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** f2020's web page screen: the page it loads, its links, its top bar and program popup. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The day list already has a query string, so parameters added by the screen must join with
     * "&".
     */
    static final String DAY = Global.EZVURL + "php/session/list.php?tab=236";

    @Before
    public void setUp() {
        Editions.server();
    }

    private static WebActivity web(Intent intent) {
        return Screens.start(WebActivity.class, intent);
    }

    /**
     * The URL the WebView last loaded, taken from its Robolectric shadow.
     */
    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void pageGetsTheEditionsCodeAndShowsItsTitleAndRefresh() {
        WebActivity day = web(new Intent().putExtra("page", DAY).putExtra("title", "Oct. 16th. 2020. Fri.").putExtra("isSyncalt", true));
        // With a query present, the code and device id follow "&". The category page below has
        // none and gets "?".
        assertTrue(loaded(day).startsWith(DAY + "&code=koa2020&deviceid="));
        assertEquals("Oct. 16th. 2020. Fri.", ((TextView) day.findViewById(R.id.title)).getText().toString());
        // The refresh button shows only when isSyncalt is true. The category intent has no such
        // extra, so it stays hidden there.
        assertEquals(View.VISIBLE, day.findViewById(R.id.syncalt).getVisibility());

        WebActivity category = web(new Intent().putExtra("page", Global.EZVURL + "php/session/category.php"));
        assertTrue(loaded(category).startsWith(Global.EZVURL + "php/session/category.php?code=koa2020&deviceid="));
        assertEquals(View.GONE, category.findViewById(R.id.syncalt).getVisibility());
    }

    @Test
    public void iclListsOfTheSideMenuAndOfTheIclGlanceLoadWithTheIclCodeOnce() {
        // A fixed ANDROID_ID makes the deviceid parameter predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
        // Child 1 of group 3 loads tab 251 with the ICL code koa2020_icl instead of koa2020.
        SideMenuTest.clickChild(Screens.start(SideMenuActivity.class), 3, 1);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=251&code=koa2020_icl&deviceid=dev-test",
                loaded(Screens.follow(Editions.next(WebActivity.class))));

        SideMenuTest.clickChild(Screens.start(SideMenuActivity.class), 3, 0);
        LinearLayout icons = Screens.follow(Editions.next(GlanceICLActivity.class)).findViewById(R.id.bottom_layout);
        // The bottom icons are added asynchronously, so the test waits before tapping the first
        // one. That tap loads the tab -1 list from the voting server with the ICL code.
        Screens.await(() -> icons.getChildCount() > 0);
        icons.getChildAt(0).performClick();
        assertEquals("http://voting-server.example/voting/php/session/list.php?code=koa2020_icl&tab=-1&deviceid=dev-test",
                loaded(Screens.follow(Editions.next(WebActivity.class))));
    }

    @Test
    public void linksRemindShareOpenPopupsAndClose() {
        WebActivity web = web(new Intent().putExtra("page", DAY));
        // The alarm is set ten minutes before the session starts, on the day the tab stands for.
        // Tab 237 with 08:00 gives 07:50 on Oct. 17, and tab 252 gives 07:50 on Oct. 18.
        assertTrue(Editions.link(web, Global.EZVURL + "php/session/add_alarm.php?sid=9&tab=237&time=08:00-09:00&title=Spine"));
        assertEquals(Editions.at(2020, Calendar.OCTOBER, 17, 7, 50), Editions.alarms(web).getNextScheduledAlarm().triggerAtTime);
        assertTrue(Editions.link(web, Global.EZVURL + "php/session/add_alarm.php?sid=10&tab=252&time=08:00-09:00&title=ICL"));
        assertEquals(Editions.at(2020, Calendar.OCTOBER, 18, 7, 50), Editions.alarms(web).getNextScheduledAlarm().triggerAtTime);

        // A social link opens a chooser. The shared text moves the same query to the conference
        // host's schem.php, and the subject is "KOA", a newline, then the decoded title.
        assertTrue(Editions.link(web, Global.EZVURL + "php/session/social.php?sid=9&tab=237&title=Spine%20Day"));
        Intent share = Editions.next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("KOA\nSpine Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://conference.example/app/schem.php?sid=9&tab=237&title=Spine%20Day", share.getStringExtra(Intent.EXTRA_TEXT));

        // Sub pages open in a popup, images in the image viewer, and PDFs as an intent with no
        // component carrying the URL. close.php finishes the screen.
        assertTrue(Editions.link(web, Global.EZVURL + "php/session/glance_sub.php?sid=9"));
        Editions.next(WebPopupActivity.class);
        assertTrue(Editions.link(web, Global.EZVURL + "upload/hall.jpg"));
        Editions.next(ImageViewActivity.class);
        String pdf = Global.EZVURL + "upload/guide.pdf";
        assertTrue(Editions.link(web, pdf));
        assertEquals(pdf, Editions.next(null).getDataString());
        assertTrue(Editions.link(web, Global.EZVURL + "php/close.php"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void topBarAndProgramPopupLeadToTheOtherScreens() {
        WebActivity web = web(new Intent().putExtra("page", DAY));
        // The foot button shows the program popup, whose fourth button opens day tab 237.
        Screens.click(web, R.id.foot2);
        assertEquals(View.VISIBLE, web.findViewById(R.id.s2020_main_pop).getVisibility());
        Screens.click(web, R.id.s2020_main_popBt4);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=237", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(web, R.id.menu);
        Editions.next(SideMenuActivity.class);
        // Home opens the main screen and finishes this one.
        Screens.click(web, R.id.home);
        Editions.next(MainActivity.class);
        assertTrue(web.isFinishing());
        Editions.logged("koa2020", "Oct. 17(Sat.)");
    }
}

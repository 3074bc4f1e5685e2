/*
 * Robolectric tests for the s2020 WebActivity: how it builds the URL it loads, how it handles
 * in-page links by address and file type, and its bottom bar and program popup. Editions.link
 * hands a URL to the page's link handling and reports whether it was taken. Editions.next and the
 * WebView shadow's last loaded URL show what each link did.
 */
package com.veltanor.koa.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** s2020's web page screen: the page it loads, its links, its top bar and program popup. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * The program page for day tab 194, reused as an ordinary page to open.
     */
    static final String DAY = Global.EZVURL + "php/session/list.php?tab=194";

    @Before
    public void setUp() {
        Editions.server();
    }

    private static WebActivity web(Intent intent) {
        return Screens.start(WebActivity.class, intent);
    }

    /**
     * Reads back the last URL the WebView was asked to load.
     */
    private static String loaded(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void pageGetsTheEditionsCodeAndShowsItsTitleAndRefresh() {
        WebActivity day = web(new Intent().putExtra("page", DAY).putExtra("title", "7.31(금)").putExtra("isSyncalt", true));
        // The edition code and device id are joined with "&" because DAY already has a query. The
        // category page below has none and gets "?" instead.
        assertTrue(loaded(day).startsWith(DAY + "&code=koa2020s&deviceid="));
        assertEquals("7.31(금)", ((TextView) day.findViewById(R.id.title)).getText().toString());
        // The refresh button shows only when isSyncalt is passed.
        assertEquals(View.VISIBLE, day.findViewById(R.id.syncalt).getVisibility());

        WebActivity category = web(new Intent().putExtra("page", Global.EZVURL + "php/session/category.php"));
        assertTrue(loaded(category).startsWith(Global.EZVURL + "php/session/category.php?code=koa2020s&deviceid="));
        assertEquals(View.GONE, category.findViewById(R.id.syncalt).getVisibility());
    }

    @Test
    public void linksRemindShareOpenPopupsAndClose() {
        WebActivity web = web(new Intent().putExtra("page", DAY));
        // A reminder link sets an alarm ten minutes before the session starts: start 08:00 on the
        // day tab 195 stands for gives a trigger at 07:50 that day.
        assertTrue(Editions.link(web, Global.EZVURL + "php/session/add_alarm.php?sid=9&tab=195&time=08:00-09:00&title=Spine"));
        assertEquals(Editions.at(2020, Calendar.AUGUST, 1, 7, 50), Editions.alarms(web).getNextScheduledAlarm().triggerAtTime);

        assertTrue(Editions.link(web, Global.EZVURL + "php/session/social.php?sid=9&tab=195&title=Spine%20Day"));
        // The share link starts a chooser, and the wrapped intent carries the subject "KOA" plus
        // the decoded title. The shared text keeps the same query but points to the share host.
        Intent share = Editions.next(null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("KOA\nSpine Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://sessions.example/share/schem.php?sid=9&tab=195&title=Spine%20Day", share.getStringExtra(Intent.EXTRA_TEXT));

        // Links go by address or extension: glance_sub opens a popup, a .jpg opens the image
        // viewer and a .pdf starts a viewer for that type.
        assertTrue(Editions.link(web, Global.EZVURL + "php/session/glance_sub.php?sid=9"));
        Editions.next(WebPopupActivity.class);
        assertTrue(Editions.link(web, Global.EZVURL + "upload/hall.jpg"));
        Editions.next(ImageViewActivity.class);
        assertTrue(Editions.link(web, Global.EZVURL + "upload/guide.pdf"));
        assertEquals("application/pdf", Editions.next(null).getType());
        String doc = Global.EZVURL + "php/file.php?id=7&name=a.docx";
        assertTrue(Editions.link(web, doc));
        // Other documents are loaded in the WebView, with the original link passed as its url
        // parameter.
        assertEquals(doc, Uri.parse(loaded(web)).getQueryParameter("url"));
        // The close link finishes the page.
        assertTrue(Editions.link(web, Global.EZVURL + "php/close.php"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void topBarAndProgramPopupLeadToTheOtherScreens() {
        WebActivity web = web(new Intent().putExtra("page", DAY));
        Screens.click(web, R.id.foot2);
        assertEquals(View.VISIBLE, web.findViewById(R.id.s2020_main_pop).getVisibility());
        // popBt4 is the day with tab 195, one tab on from popBt3's 194.
        Screens.click(web, R.id.s2020_main_popBt4);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=195", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(web, R.id.menu);
        Editions.next(SideMenuActivity.class);
        Screens.click(web, R.id.home);
        Editions.next(MainActivity.class);
        // Home starts main and finishes the page, while the side menu button leaves it open.
        assertTrue(web.isFinishing());
        Editions.logged("koa2020s", "8.01(토)");
    }

}

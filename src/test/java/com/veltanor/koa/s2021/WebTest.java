/*
 * Checks the s2021 WebActivity and WebPopupActivity under Robolectric: the start URL built from
 * the "page" extra, the header buttons, the program popup, and how the page's WebViewClient routes
 * followed links. follow calls shouldOverrideUrlLoading directly, so true means the activity
 * handled the link itself and false leaves it to the WebView. setUp fixes ANDROID_ID to
 * "dev-test", which appears as the deviceid parameter in every loaded page URL.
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

import congress.CongressServer;

/** The s2021 web pages: the page screen with its links, header and program popup, and the popup page. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    /**
     * Every page and link below is built by appending a path to this base, so expected URLs can be
     * compared as plain strings.
     */
    static final String E = "http://eventhost.example/voting/";

    @Before
    public void setUp() {
        Screens.server();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
    }

    static WebActivity web(Intent intent) {
        return Screens.start(WebActivity.class, intent);
    }

    static boolean follow(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /**
     * The code and deviceid parameters are appended after "?" when the page has no query and after
     * "&" when it has one, as with tab=-2. syncalt is shown only when isSyncalt is true, and
     * clicking it reloads the WebView exactly once.
     */
    @Test
    public void loadsThePageWithTheEditionCodeAndShowsTitleAndRefresh() {
        WebActivity plain = web(new Intent().putExtra("page", E + "php/session/category.php"));
        assertEquals(E + "php/session/category.php?code=koa2021s&deviceid=dev-test", shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, plain.findViewById(R.id.syncalt).getVisibility());

        WebActivity list = web(new Intent().putExtra("page", E + "php/session/list.php?tab=-2").putExtra("title", "My Schedule").putExtra("isSyncalt", true));
        WebView page = list.findViewById(R.id.webview);
        assertEquals(E + "php/session/list.php?tab=-2&code=koa2021s&deviceid=dev-test", shadowOf(page).getLastLoadedUrl());
        assertEquals("My Schedule", ((TextView) list.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.syncalt).getVisibility());
        Screens.click(list, R.id.syncalt);
        assertEquals(1, shadowOf(page).getReloadInvocations());
    }

    /**
     * menu starts the side menu and keeps the page open; home starts the main screen and finishes
     * the page; back only finishes.
     */
    @Test
    public void headerOpensTheMenuGoesHomeAndBack() {
        WebActivity page = web(new Intent().putExtra("page", E + "php/bbs/list.php"));
        Screens.click(page, R.id.menu);
        assertEquals(SideMenuActivity.class.getName(), Screens.next().getComponent().getClassName());
        Screens.click(page, R.id.home);
        assertEquals(MainActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(page.isFinishing());

        WebActivity other = web(new Intent().putExtra("page", E + "php/bbs/list.php"));
        Screens.click(other, R.id.back);
        assertTrue(other.isFinishing());
    }

    @Test
    public void sessionListLinksSetAlarmsOnTheirDayAndOpenImagesPopupsSharesAndPdfs() {
        WebActivity list = web(new Intent().putExtra("page", E + "php/session/list.php?tab=262"));
        WebView page = list.findViewById(R.id.webview);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) list.getSystemService(Context.ALARM_SERVICE));
        // With media 262 and a 09:05 start, the alarm is set for 08:55, ten minutes before the
        // start, on the day GlanceTest.at gives for 10; a toast confirms it.
        assertTrue(follow(page, E + "php/session/add_alarm.php?percode=81&media=262&start=09:05-09:30&msg=Spine"));
        assertEquals("추가완료", ShadowToast.getTextOfLatestToast());
        assertEquals(GlanceTest.at(10, 8, 55), alarms.peekNextScheduledAlarm().triggerAtTime);
        // Removing by the same percode cancels it, leaving no alarm scheduled.
        assertTrue(follow(page, E + "php/session/remove_alarm.php?percode=81"));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // An image link opens the image viewer; glance_sub opens the popup; social opens a chooser
        // whose inner share intent rebuilds the link on the share host with the same query.
        assertTrue(follow(page, E + "upload/slide.png"));
        assertEquals(ImageViewActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(follow(page, E + "php/session/glance_sub.php?sid=3"));
        assertEquals(WebPopupActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(follow(page, E + "php/session/social.php?code=koa2021s&sid=3&title=Spine"));
        Intent share = Screens.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("KOA\nSpine", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://vote-host.example/share/schem.php?code=koa2021s&sid=3&title=Spine", share.getStringExtra(Intent.EXTRA_TEXT));
        // A pdf link starts a view with the pdf type. A file.php download is instead loaded in the
        // WebView through the Google Docs viewer, with the full link percent-encoded into its url
        // parameter.
        assertTrue(follow(page, E + "upload/abstract.pdf"));
        assertEquals("application/pdf", Screens.next().getType());
        assertTrue(follow(page, E + "file.php?id=7&name=abstract.doc"));
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Feventhost.example%2Fvoting%2Ffile.php%3Fid%3D7%26name%3Dabstract.doc", shadowOf(page).getLastLoadedUrl());
        // Any other page link returns false and loads normally.
        assertFalse(follow(page, E + "php/session/view.php?sid=3"));

        // back.php is handled by finishing the activity.
        assertTrue(follow(page, E + "php/session/back.php"));
        assertTrue(list.isFinishing());
    }

    /**
     * foot2 toggles the program popup. The first button opens glance and the next three open list
     * tabs 260, 261 and 262 in order. The last opens category, and the server log has to receive
     * an entry carrying this edition's code. A second foot2 click hides the popup.
     */
    @Test
    public void programPopupOpensGlanceAndTheDaysOfThisEdition() {
        WebActivity page = web(new Intent().putExtra("page", E + "php/bbs/list.php"));
        Screens.click(page, R.id.foot2);
        assertEquals(View.VISIBLE, page.findViewById(R.id.s2021_main_pop).getVisibility());
        Screens.click(page, R.id.s2021_main_popBt1);
        assertEquals(E + "php/session/glance.php", Screens.next().getStringExtra("page"));
        int[] days = {R.id.s2021_main_popBt2, R.id.s2021_main_popBt3, R.id.s2021_main_popBt4};
        for (int i = 0; i < 3; i++) {
            Screens.click(page, days[i]);
            assertEquals(E + "php/session/list.php?tab=" + (260 + i), Screens.next().getStringExtra("page"));
        }
        Screens.click(page, R.id.s2021_main_popBt5);
        assertEquals(E + "php/session/category.php", Screens.next().getStringExtra("page"));
        Screens.await(() -> CongressServer.log().stream().anyMatch(l -> "7.10(토)".equals(l.get("info")) && "koa2021s".equals(l.get("code"))));
        Screens.click(page, R.id.foot2);
        assertEquals(View.GONE, page.findViewById(R.id.s2021_main_pop).getVisibility());
    }

    /**
     * Unlike WebActivity, the popup loads its link unchanged, with no code or deviceid added;
     * close.php and the close button each finish it.
     */
    @Test
    public void popupPageLoadsItsLinkAsGivenAndCloses() {
        String link = "http://vote-host.example/voting/php/session/glance_sub.php?sid=9&code=koa2021s";
        WebPopupActivity popup = Screens.start(WebPopupActivity.class, new Intent().putExtra("page", link));
        WebView page = popup.findViewById(R.id.webview);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
        assertFalse(follow(page, "http://vote-host.example/voting/php/session/view.php?sid=9"));
        assertTrue(follow(page, "http://vote-host.example/voting/php/session/close.php"));
        assertTrue(popup.isFinishing());

        WebPopupActivity again = Screens.start(WebPopupActivity.class, new Intent().putExtra("page", link));
        Screens.click(again, R.id.close);
        assertTrue(again.isFinishing());
    }
}

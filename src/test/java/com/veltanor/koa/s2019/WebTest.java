/*
 * Robolectric tests for the s2019 WebActivity and WebPopupActivity pages. They check the URL each
 * page finally loads, and how the pages' WebViewClient handles link kinds: images, session popups,
 * alarm links, documents and close links. Links are fed straight to shouldOverrideUrlLoading, so
 * no network load takes place.
 */
package com.veltanor.koa.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** s2019's web pages: WebActivity (page, title, links) and the popup page. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Test
    public void webPageGetsTheCodeAndDeviceAndTheTitle() {
        // Ends with a query string, so the page must add the edition code and device id with &
        // rather than ?.
        WebActivity page = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote-service.example/voting/php/session/list.php?tab=-2")
                .putExtra("title", "즐겨찾기"));
        String device = Settings.Secure.getString(page.getContentResolver(), Settings.Secure.ANDROID_ID);
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://vote-service.example/voting/php/session/list.php?tab=-2&code=koa2019s&deviceid=" + device, shadowOf(web).getLastLoadedUrl());
        // The "title" extra is shown in the title bar as given.
        assertEquals("즐겨찾기", ((TextView) page.findViewById(R.id.title)).getText().toString());

        // The same page without a query gets the parameters after ?, and the back button finishes
        // the activity.
        WebActivity plain = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote-service.example/voting/php/bbs/list.php"));
        assertEquals("http://vote-service.example/voting/php/bbs/list.php?code=koa2019s&deviceid=" + device,
                shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
        Screens.click(plain, R.id.back);
        assertTrue(plain.isFinishing());
    }

    @Test
    public void webPageLinksOpenImagesPopupsAndAlarmsOrClose() {
        WebActivity page = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote-service.example/voting/php/session/list.php?tab=44"));
        WebView web = page.findViewById(R.id.webview);
        // A .jpg link starts ImageViewActivity and a glance_sub.php link starts WebPopupActivity,
        // instead of loading inside this page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote-service.example/voting/upload/hall.jpg");
        assertEquals(ImageViewActivity.class.getName(), Screens.next().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote-service.example/voting/php/session/glance_sub.php?sid=9");
        assertEquals(WebPopupActivity.class.getName(), Screens.next().getComponent().getClassName());

        // The add_alarm link for session 702 has the time range 14:30-15:00, and the alarm is
        // expected ten minutes before the start, at 14:20 on 20 April 2019. Clearing the calendar
        // first zeroes the seconds and milliseconds, so the millisecond value compares exactly.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://vote-service.example/voting/php/session/add_alarm.php?session=702&tab=44&date=14:30-15:00&title=Hip");
        Calendar expected = Calendar.getInstance();
        expected.clear();
        expected.set(2019, Calendar.APRIL, 20, 14, 20);
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        assertEquals(expected.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        // A .docx link is reloaded through the Google Docs viewer, with the original URL
        // percent-encoded into the url parameter. A .pdf link is reported as handled.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote-service.example/voting/upload/guide.docx");
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fvote-service.example%2Fvoting%2Fupload%2Fguide.docx", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote-service.example/voting/upload/guide.pdf"));

        assertFalse(page.isFinishing());
        // back.php is the page's close link: the activity finishes on it and on no earlier link.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote-service.example/voting/php/back.php");
        assertTrue(page.isFinishing());
    }

    @Test
    public void popupPageLoadsAsGivenAndCloses() {
        // The URL already carries the code parameter; the popup must load it unchanged, with no
        // code or device id added.
        String sub = "http://vote-service.example/voting/php/session/glance_sub.php?sid=9&code=koa2019s";
        WebPopupActivity popup = Screens.start(WebPopupActivity.class, new Intent().putExtra("page", sub));
        WebView web = popup.findViewById(R.id.webview);
        assertEquals(sub, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote-service.example/voting/php/close.php");
        assertTrue(popup.isFinishing());
    }
}

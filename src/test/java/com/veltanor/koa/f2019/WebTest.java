/*
 * Checks how f2019's WebActivity builds the address it loads, shows its title and sync button, and
 * routes links through its WebViewClient, and that WebPopupActivity loads its page as given. Links
 * are fed straight into shouldOverrideUrlLoading, and each outcome is read from the started
 * intent, the alarm manager, the last loaded URL, or whether the screen is finishing.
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
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** f2019's web pages: WebActivity (page, title, refresh, links) and the popup page. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    @Test
    public void webPageGetsTheCodeAndDeviceTheTitleAndTheRefreshButton() {
        WebActivity page = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote.example/voting/php/session/list.php?tab=-2")
                .putExtra("title", "My Schedule").putExtra("isSyncalt", true));
        // The device part of the address is the ANDROID_ID secure setting.
        String device = Settings.Secure.getString(page.getContentResolver(), Settings.Secure.ANDROID_ID);
        WebView web = page.findViewById(R.id.webview);
        // A page that already has a query gets &code=koa2019f&deviceid= appended, while the plain
        // board page below gets the same after a question mark.
        assertEquals("http://vote.example/voting/php/session/list.php?tab=-2&code=koa2019f&deviceid=" + device, shadowOf(web).getLastLoadedUrl());
        assertEquals("My Schedule", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // syncalt shows only when the isSyncalt extra is true, and without it the button is GONE.
        assertEquals(View.VISIBLE, page.findViewById(R.id.syncalt).getVisibility());

        WebActivity plain = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote.example/voting/php/bbs/list.php"));
        assertEquals("http://vote.example/voting/php/bbs/list.php?code=koa2019f&deviceid=" + device,
                shadowOf((WebView) plain.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals(View.GONE, plain.findViewById(R.id.syncalt).getVisibility());
        Screens.click(plain, R.id.back);
        assertTrue(plain.isFinishing());
    }

    @Test
    public void webPageLinksOpenImagesPopupsDocumentsAndAlarmsOrClose() {
        WebActivity page = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote.example/voting/php/session/list.php?tab=91"));
        WebView web = page.findViewById(R.id.webview);
        // An image link opens ImageViewActivity, and a glance_sub.php link opens the popup screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/upload/hall.jpg");
        assertEquals(ImageViewActivity.class.getName(), Screens.next().getComponent().getClassName());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/php/session/glance_sub.php?sid=9");
        assertEquals(WebPopupActivity.class.getName(), Screens.next().getComponent().getClassName());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "http://vote.example/voting/php/session/add_alarm.php?id=702&menu=91&date=14:30-15:00&title=Hip");
        Calendar expected = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the comparison with the scheduled time
        // is exact.
        expected.clear();
        expected.set(2019, Calendar.OCTOBER, 19, 14, 20);
        AlarmManager alarms = (AlarmManager) page.getSystemService(Context.ALARM_SERVICE);
        // The alarm for a 14:30-15:00 session is set ten minutes early, at 14:20.
        assertEquals(expected.getTimeInMillis(), shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/upload/guide.docx"));
        // A .docx link stays in the web view, loaded through the document viewer service with the
        // link URL-encoded as its url parameter, and returning true marks it as handled.
        assertEquals("https://docs.google.com/gview?embedded=true&url=http%3A%2F%2Fvote.example%2Fvoting%2Fupload%2Fguide.docx", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/upload/guide.pdf"));
        // A PDF link instead starts an intent typed application/pdf.
        assertEquals("application/pdf", Screens.next().getType());

        assertFalse(page.isFinishing());
        // back.php is not loaded; instead it finishes the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/php/back.php");
        assertTrue(page.isFinishing());
    }

    @Test
    public void popupPageLoadsAsGivenAndCloses() {
        String sub = "http://vote.example/voting/php/session/glance_sub.php?sid=9&code=koa2019f";
        WebPopupActivity popup = Screens.start(WebPopupActivity.class, new Intent().putExtra("page", sub));
        WebView web = popup.findViewById(R.id.webview);
        // The popup loads the address exactly as given, with no code or deviceid added.
        assertEquals(sub, shadowOf(web).getLastLoadedUrl());
        // close.php finishes the popup in the same way back.php finishes WebActivity.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://vote.example/voting/php/close.php");
        assertTrue(popup.isFinishing());
    }
}

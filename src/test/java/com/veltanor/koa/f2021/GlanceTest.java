/*
 * Robolectric tests for the f2021 glance screen, the image viewer, the web popup and the ICL
 * glance. glance() starts the screen and waits until the day strip has children, which come from
 * get_set.php. The tests then tap day tabs and bottom-bar items, or pass links straight to the
 * WebView's client, and check the loaded URL, the next started intent, the alarms or the toasts.
 * The day tabs are numbered: the tests expect tab 306 to be Oct. 14 and tab 307 to be Oct. 15.
 */
package com.veltanor.koa.f2021;

import static com.veltanor.koa.f2021.MainScreenTest.E;
import static com.veltanor.koa.f2021.MainScreenTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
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
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Calendar;

/** Program at a glance: day tabs from get_set.php, its bottom bar and the links of its page. */
@RunWith(RobolectricTestRunner.class)
public class GlanceTest {

    /**
     * The host the day tabs and bottom bar open pages on, which differs from the page the glance
     * first loads.
     */
    static final String GLANCE = "http://conference.example/voting/php/session/";
    /**
     * Word documents are loaded in the same WebView through this viewer, with the link URL-encoded
     * after it.
     */
    static final String VIEWER = "https://docs.google.com/gview?embedded=true&url=";

    @Before
    public void setUp() {
        Screens.server();
        // A fixed ANDROID_ID makes the deviceid parameter predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
    }

    /** The glance screen as the main screen opens it, once get_set.php has answered. */
    static GlanceActivity glance(Intent intent) {
        GlanceActivity glance = Screens.start(GlanceActivity.class, intent);
        LinearLayout days = glance.findViewById(R.id.days);
        Screens.await(() -> days.getChildCount() > 0);
        return glance;
    }

    static GlanceActivity glance() {
        return glance(new Intent().putExtra("page", E + "php/session/glance.php"));
    }

    /** The date number of a day in the week-and-date strip. */
    static TextView date(GlanceActivity glance, int day) {
        // Each day cell's second child is the circle, and the circle's second child holds the date
        // number.
        ViewGroup circle = (ViewGroup) ((ViewGroup) ((LinearLayout) glance.findViewById(R.id.days)).getChildAt(day)).getChildAt(1);
        return (TextView) circle.getChildAt(1);
    }

    static boolean link(GlanceActivity glance, String url) {
        // Calls the screen's own WebViewClient directly. The result tells whether the screen
        // handled the link itself.
        WebViewClient client = shadowOf(glance.webview).getWebViewClient();
        return client.shouldOverrideUrlLoading(glance.webview, url);
    }

    @Test
    public void dayTabsComeFromGetSetAndATapReopensTheGlanceOnThatDay() {
        GlanceActivity glance = glance();
        // With no tab extra, the first load has no tab, and the overlay shows.
        assertEquals(E + "php/session/glance.php?code=koa2021f&deviceid=dev-test", shadowOf(glance.webview).getLastLoadedUrl());
        assertEquals(View.VISIBLE, glance.findViewById(R.id.glance_overlay).getVisibility());
        assertEquals("Oct.", ((TextView) glance.findViewById(R.id.month)).getText().toString());
        assertEquals(Color.parseColor("#0748bf"), ((ColorDrawable) glance.findViewById(R.id.top_menu).getBackground()).getColor());
        assertEquals(View.VISIBLE, glance.findViewById(R.id.day_type2).getVisibility());
        // get_set.php gives three days.
        assertEquals(3, ((LinearLayout) glance.findViewById(R.id.days)).getChildCount());
        // Tab 0 asks for the first day, which is shown selected.
        assertEquals("14", date(glance, 0).getText().toString());
        assertEquals(Color.WHITE, date(glance, 0).getCurrentTextColor());
        assertEquals(Color.parseColor("#282828"), date(glance, 1).getCurrentTextColor());

        ((LinearLayout) glance.findViewById(R.id.days)).getChildAt(1).performClick();
        Intent day = Screens.next();
        assertOpens(GlanceActivity.class, GLANCE + "glance.php?code=koa2021f&tab=307&deviceid=dev-test", day);
        assertEquals(307, day.getIntExtra("tab", 0));
        assertTrue(glance.isFinishing());

        // Reopened with a tab, the overlay stays hidden and day 1 is the selected one.
        GlanceActivity friday = glance(day);
        assertEquals(View.GONE, friday.findViewById(R.id.glance_overlay).getVisibility());
        assertEquals(Color.WHITE, date(friday, 1).getCurrentTextColor());
        assertEquals(Color.parseColor("#282828"), date(friday, 0).getCurrentTextColor());
    }

    @Test
    public void theBottomBarOfGetSetOpensTheListsAndLeavesTheGlance() {
        // The four bottom items map in order to the list pages for tab -1, no tab, tab -2 and tab
        // -5. Each pass starts a new glance because each tap finishes the old one.
        String[] lists = {"&tab=-1", "", "&tab=-2", "&tab=-5"};
        for (int i = 0; i < lists.length; i++) {
            GlanceActivity glance = glance();
            LinearLayout bar = glance.findViewById(R.id.bottom_layout);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(lists.length, bar.getChildCount());
            bar.getChildAt(i).performClick();
            assertOpens(WebActivity.class, GLANCE + "list.php?code=koa2021f" + lists[i] + "&deviceid=dev-test", Screens.next());
            assertTrue(glance.isFinishing());
        }
    }

    @Test
    public void sessionLinksAddAnAlarmTenMinutesBeforeAndRemoveIt() {
        GlanceActivity glance = glance();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) glance.getSystemService(Context.ALARM_SERVICE));
        // Alarms fire ten minutes before the start of the time range. Idx 4711 on tab 307 at 09:05
        // gives Oct. 15, 08:55, and idx 4712 on tab 306 at 13:30 gives Oct. 14, 13:20.
        assertTrue(link(glance, GLANCE + "add_alarm.php?idx=4711&tab=307&time=09:05-09:50&msg=Knee%20session"));
        assertEquals("추가완료", ShadowToast.getTextOfLatestToast());
        assertTrue(link(glance, GLANCE + "add_alarm.php?idx=4712&tab=306&time=13:30-14:00&msg=Hip"));
        Calendar at = Calendar.getInstance();
        // clear() zeroes seconds and milliseconds, so the exact trigger time can be compared.
        at.clear();
        at.set(2021, Calendar.OCTOBER, 14, 13, 20);
        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);

        // Removing by idx drops only that alarm, leaving the Oct. 15 one.
        assertTrue(link(glance, GLANCE + "remove_alarm.php?idx=4712"));
        at.set(2021, Calendar.OCTOBER, 15, 8, 55);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(at.getTimeInMillis(), alarms.getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void imagePdfAndDocLinksOpenTheImageViewerThePdfViewerAndTheDocViewer() {
        GlanceActivity glance = glance();
        String image = E + "upload/photo/f2021_a.png";
        assertTrue(link(glance, image));
        Intent viewer = Screens.next();
        assertOpens(ImageViewActivity.class, image, viewer);

        String doc = E + "abstract/poster.doc";
        assertTrue(link(glance, doc));
        // Both .doc and .docx go through the viewer in place. No new screen starts.
        assertEquals(VIEWER + URLEncoder.encode(doc, UTF_8), shadowOf(glance.webview).getLastLoadedUrl());
        assertTrue(link(glance, doc + "x"));
        assertEquals(VIEWER + URLEncoder.encode(doc + "x", UTF_8), shadowOf(glance.webview).getLastLoadedUrl());

        String pdf = E + "abstract/poster.pdf";
        assertTrue(link(glance, pdf));
        // A PDF link starts an ACTION_VIEW intent with the PDF type, for an outside viewer.
        Intent pdfViewer = Screens.next();
        assertEquals(Intent.ACTION_VIEW, pdfViewer.getAction());
        assertEquals(pdf, pdfViewer.getDataString());
        assertEquals("application/pdf", pdfViewer.getType());

        // The image viewer loads the picture, makes it zoomable and closes.
        ImageViewActivity picture = Screens.follow(viewer);
        // The viewer makes the picture zoomable only after loading it, so the test waits for the
        // attacher.
        Screens.await(() -> picture.photoViewAttacher != null);
        Screens.click(picture, R.id.close);
        assertTrue(picture.isFinishing());
    }

    @Test
    public void subPageLinksOpenThePopupAndShareLinksTheSession() {
        GlanceActivity glance = glance();
        String sub = GLANCE + "glance_sub.php?code=koa2021f&sid=12";
        assertTrue(link(glance, sub));
        Intent popup = Screens.next();
        // The popup loads exactly the sub-page URL it was given.
        assertOpens(WebPopupActivity.class, sub, popup);
        WebPopupActivity window = Screens.follow(popup);
        assertEquals(sub, shadowOf(window.webview).getLastLoadedUrl());
        Screens.click(window, R.id.close);
        assertTrue(window.isFinishing());

        assertTrue(link(glance, GLANCE + "social.php?code=koa2021f&sid=12&title=Knee%20Day"));
        Intent chooser = Screens.next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text moves the query to schem.php on the conference host. The subject is the
        // app name, a newline, then the decoded title.
        assertEquals("http://conference.example/koa/schem.php?code=koa2021f&sid=12&title=Knee%20Day", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(glance.getString(R.string.app_name) + "\nKnee Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theIclGlancesPopupButtonsOpenTheProgramAndItsDocxAndShareLinksWork() {
        // The ICL glance is started on the voting host, yet its popup buttons open pages on the
        // main edition's pages.
        GlanceICLActivity icl = Screens.start(GlanceICLActivity.class, new Intent().putExtra("page", "http://voting.example/voting/php/session/glance.php"));
        Screens.click(icl, R.id.f2021_main_popBt1);
        assertOpens(GlanceActivity.class, E + "php/session/glance.php", Screens.next());
        Screens.click(icl, R.id.f2021_main_popBt5);
        assertOpens(WebActivity.class, E + "php/session/category.php", Screens.next());

        String docx = E + "abstract/poster.docx";
        assertTrue(Editions.link(icl, docx));
        assertEquals(VIEWER + URLEncoder.encode(docx, UTF_8), shadowOf(icl.webview).getLastLoadedUrl());
        assertTrue(Editions.link(icl, E + "abstract/poster.pdf"));
        assertEquals("application/pdf", Screens.next().getType());
        // An ICL-coded social link still uses the app name in the subject.
        assertTrue(Editions.link(icl, "http://voting.example/voting/php/session/social.php?code=koa2021_icl&sid=12&title=Knee%20Day"));
        Intent share = Screens.next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(icl.getString(R.string.app_name) + "\nKnee Day", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

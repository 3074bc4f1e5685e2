/*
 * Starts f2020's MainActivity and checks what its views show and what each tap starts. This covers
 * the notice line filled from the server, the tiles that open pages, the glance or an outside
 * link, the voting page, and the barcode button that follows login state. It ends by calling
 * VersionCheckTask's doInBackground directly on a local file, outside any screen.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.koa.voting.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** f2020's main screen: the notice line, the tiles, the voting button and a session named by the sid extra. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    @Test
    public void noticeLineShowsTheNewestNoticeAndOpensIt() {
        MainActivity main = Screens.start(MainActivity.class);
        TextView line = main.findViewById(R.id.notiV_Txt);
        // The notice text arrives after the screen starts, so the test waits for any text before
        // comparing it with the newest title.
        Screens.await(() -> line.getText().length() > 0);
        assertEquals("Program changes on Oct. 16", line.getText().toString());

        Screens.click(main, R.id.noticeV);
        // Tapping the line opens the notice by its sid, which here is 32.
        assertEquals(Global.EZVURL + "php/bbs/view.php?sid=32", Editions.next(WebActivity.class).getStringExtra("page"));
        Editions.logged("koa2020", "notice");
    }

    @Test
    public void tilesLogAndOpenTheirScreens() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.menu1);
        // The welcome tile's page is under Global.URL, not under EZVURL like the other pages.
        assertEquals(Global.URL + "new_workshop/202002/app/html/contents/welcome.html", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.menu3);
        Intent icl = Editions.next(GlanceICLActivity.class);
        assertEquals(Global.EZVURL + "php/session/glance.php", icl.getStringExtra("page"));
        // The ICL tile passes icl=true along with the plain glance page, and GlanceTest shows the
        // glance screen adding code koa2020_icl.
        assertTrue(icl.getBooleanExtra("icl", false));
        Screens.click(main, R.id.menu4);
        // The venue tile's link is opened in another app, so only the data URL is checked.
        assertEquals("http://venue.example/main", Editions.next(null).getDataString());
        // Each tile logs its own label under koa2020.
        Editions.logged("koa2020", "CongressInformation");
        Editions.logged("koa2020", "Special Program");
        Editions.logged("koa2020", "Venue & Transportation");
    }

    @Test
    public void votingButtonOpensTheQuestionPageWithAWayBack() {
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(View.VISIBLE, main.findViewById(R.id.f2019_voting).getVisibility());
        Screens.click(main, R.id.f2019_voting);
        Question question = Screens.follow(Editions.next(Question.class));
        WebView page = question.findViewById(R.id.webview);
        assertEquals(Global.EZVURL + "php/vote/question.php", shadowOf(page).getLastLoadedUrl());
        Screens.click(question, R.id.back);
        // The back button finishes the question screen.
        assertTrue(question.isFinishing());
    }

    @Test
    public void barcodeComesBackWhenTheMemberLogsInWhileTheScreenIsAway() {
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        Editions.in("f2020", "4001", "Y", "12345");
        // Pausing and resuming, without a restart, is enough for the screen to show the barcode
        // button for a member stored in the meantime.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
    }

    @Test
    public void sidExtraOpensThatSession() {
        // A sid extra at start opens that session's view page straight away.
        Screens.start(MainActivity.class, new Intent().putExtra("sid", "77"));
        assertEquals(Global.EZVURL + "php/session/view.php?sid=77", Editions.next(WebActivity.class).getStringExtra("page"));
    }

    @Test
    public void versionReaderTakesShortPagesAndGivesNothingWithoutATagAfterTheVersion() throws Exception {
        File page = File.createTempFile("store", ".html");
        // The version is taken from after 'Version - ' up to the next tag, so 1.4.2 is returned
        // from inside a div.
        Files.write(page.toPath(), "<div>Version - 1.4.2</div>".getBytes("UTF-8"));
        assertEquals("1.4.2", new VersionCheckTask().doInBackground(page.toURI().toString()));
        // With no tag after the number, the reader returns null rather than the rest of the text.
        Files.write(page.toPath(), "Version - 1.4.2".getBytes("UTF-8"));
        assertNull(new VersionCheckTask().doInBackground(page.toURI().toString()));
        page.delete();
    }
}

/*
 * Robolectric tests for the s2020 main screen: the notice line filled from the server, the menu
 * tiles and the page each one opens, the voting button controlled by a server flag, the bottom
 * program popup, the version reader and the sid extra. Most tiles start another activity, whose
 * intent Editions.next takes and checks by its "page" extra. Editions.logged then checks that the
 * server received a usage entry for each tapped label. CongressServer.flag changes or breaks a
 * single server file before a screen is started, to drive the voting cases.
 */
package com.veltanor.koa.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import congress.CongressServer;

/** s2020's main screen: the notice line, the tiles, the voting button and a session named by the sid extra. */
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
        // The notice text arrives asynchronously, so the test waits until the line is non-empty
        // before comparing.
        Screens.await(() -> line.getText().length() > 0);
        assertEquals("부산 벡스코 주차 안내", line.getText().toString());

        Screens.click(main, R.id.noticeV);
        // sid 22 is the newest notice's id, so the tap opens that notice's view page.
        assertEquals(Global.EZVURL + "php/bbs/view.php?sid=22", Editions.next(WebActivity.class).getStringExtra("page"));
        Editions.logged("koa2020s", "공지사항");
    }

    @Test
    public void tilesLogAndOpenTheirScreens() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.menu1);
        // This tile uses Global.URL, unlike the other tiles, which are built on Global.EZVURL.
        assertEquals(Global.URL + "new_workshop/202001/app/html/contents/wsInfo.html", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.menu2);
        assertEquals(Global.EZVURL + "php/session/glance.php", Editions.next(GlanceActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.menu8);
        Intent survey = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/feedback/view.php", survey.getStringExtra("page"));
        // The survey is the only page here started with the isSurvey extra; false is the default
        // when it is missing.
        assertTrue(survey.getBooleanExtra("isSurvey", false));
        // The usage entries are checked after all three taps, so each tap must log its own label.
        Editions.logged("koa2020s", "행사개요");
        Editions.logged("koa2020s", "프로그램");
        Editions.logged("koa2020s", "설문조사");
    }

    @Test
    public void votingButtonShowsWhileTheVoteFlagSaysYAndOpensTheQuestionPage() {
        MainActivity main = Screens.start(MainActivity.class);
        View voting = main.findViewById(R.id.f2019_voting);
        // The button is hidden until the vote flag reply says Y, so the test polls for it.
        Screens.await(() -> voting.getVisibility() == View.VISIBLE);
        Screens.click(main, R.id.f2019_voting);
        Question question = Screens.follow(Editions.next(Question.class));
        assertTrue(shadowOf((WebView) question.findViewById(R.id.webview)).getLastLoadedUrl().endsWith("php/vote/question.php"));

        // Changing the flag only affects screens started afterwards, so a second main screen is
        // used and allowed to settle.
        CongressServer.flag("app/vote2020.txt", "N");
        View hidden = Screens.start(MainActivity.class).findViewById(R.id.f2019_voting);
        Screens.quiet();
        assertEquals(View.GONE, hidden.getVisibility());
    }

    @Test
    public void failedVoteFlagRequestLeavesTheBottomMenuWorkingAndStoresNoVoting() {
        CongressServer.flag("app/vote2020.txt", null); // the server breaks off this request
        MainActivity main = Screens.start(MainActivity.class);
        Screens.quiet();
        // The default passed is true, so a missing key would fail here. The failed flag request
        // must therefore have written isVoting as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).getBoolean("isVoting", true));
        // Checks that the popup and its day buttons still work even though the flag request
        // failed.
        Screens.click(main, R.id.foot2);
        assertEquals(View.VISIBLE, main.findViewById(R.id.s2020_main_pop).getVisibility());
        Screens.click(main, R.id.s2020_main_popBt3);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=194", Editions.next(WebActivity.class).getStringExtra("page"));
    }

    @Test
    public void versionReaderTakesTheVersionUpToTheNextTagAndNoneWithoutOne() throws Exception {
        File page = File.createTempFile("store", ".html");
        Files.writeString(page.toPath(), "<div>Version - 3.4</div>");
        // doInBackground is called directly on a file URI, with no AsyncTask machinery. The
        // version is the text after "Version - " up to the next tag: in "<div>Version - 3.4</div>"
        // that is "3.4".
        assertEquals("3.4", new VersionCheckTask().doInBackground(page.toURI().toString()));
        Files.writeString(page.toPath(), "<div>Version - 3.4");
        // Without a closing tag after the version, the reader returns null rather than the rest of
        // the text.
        assertNull(new VersionCheckTask().doInBackground(page.toURI().toString()));
    }

    @Test
    public void barcodeComesBackWhenTheMemberLogsInWhileTheScreenIsAway() {
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        Editions.in("s2020", "3001", "Y", "12345");
        // A pause and resume with no restart must make main read the new login again and show the
        // barcode.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
    }

    @Test
    public void sidExtraOpensThatSession() {
        // An incoming sid extra makes main open that session's view page straight away, here sid
        // 88.
        Screens.start(MainActivity.class, new Intent().putExtra("sid", "88"));
        assertEquals(Global.EZVURL + "php/session/view.php?sid=88", Editions.next(WebActivity.class).getStringExtra("page"));
    }
}

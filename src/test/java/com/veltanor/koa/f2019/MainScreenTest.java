/*
 * Tests f2019's main screen, with the member set directly in the "m2comm" preferences by the login
 * helper, which the booth and settings tests also use. It checks the notice line and tile links,
 * that the voting button follows the server's flag file, how the barcode and booth tiles gate on
 * login and booth flag, and that a failed flag request still leaves the bottom menu working. The
 * logged helper searches the server log for entries with a given info value under the koa2019f
 * code.
 */
package com.veltanor.koa.f2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.koa.voting.Question;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import congress.CongressServer;

/** f2019's main screen: the notice line, the tiles, the voting button and the barcode and booth gates. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Screens.server();
        // The permission request of the start-up check would come first among the started screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * commit, unlike apply, writes the keys before the screen under test starts and reads them.
     */
    static void login(String sid, String license, String booth) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit()
                .putString("f2019_sid", sid).putString("f2019_license", license).putString("f2019_booth", booth).commit();
    }

    /**
     * True when any logged request has this info value and the koa2019f code; order and repeats
     * don't matter.
     */
    static boolean logged(String info) {
        for (java.util.Map<String, String> entry : CongressServer.log()) {
            if (info.equals(entry.get("info")) && "koa2019f".equals(entry.get("code"))) return true;
        }
        return false;
    }

    @Test
    public void mainShowsTheLatestNoticeAndTheVotingButtonAndItsTilesOpenTheirPages() {
        login("2001", "12345", "Y");
        MainActivity main = Screens.start(MainActivity.class);
        TextView notice = main.findViewById(R.id.notiV_Txt);
        // Both the notice and the voting button depend on replies, so the test waits for the two
        // together.
        Screens.await(() -> notice.getText().length() > 0 && main.findViewById(R.id.f2019_voting).getVisibility() == View.VISIBLE);
        assertEquals("Program changes on Oct. 18", notice.getText().toString());

        Screens.click(main, R.id.noticeV);
        assertEquals("http://vote.example/voting/php/bbs/view.php?sid=12", Screens.next().getStringExtra("page"));
        Screens.click(main, R.id.menu1);
        Intent web = Screens.next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.association.example/new_workshop/201902/app/html/contents/welcome.html", web.getStringExtra("page"));
        Screens.click(main, R.id.menu2);
        Intent glance = Screens.next();
        assertEquals(GlanceActivity.class.getName(), glance.getComponent().getClassName());
        assertEquals("http://vote.example/voting/php/session/glance.php", glance.getStringExtra("page"));
        Screens.click(main, R.id.menu8);
        assertTrue(Screens.next().getBooleanExtra("isSurvey", false));
        Screens.click(main, R.id.f2019_voting);
        assertEquals(Question.class.getName(), Screens.next().getComponent().getClassName());
        // These entries may reach the server after the clicks return, so the test waits for all
        // three instead of checking once.
        Screens.await(() -> logged("행사개요") && logged("프로그램") && logged("공지사항"));
    }

    @Test
    public void votingButtonStaysHiddenWhenTheFlagSaysN() {
        // Setting the flag file to N before start makes the screen's flag reply say voting is off.
        CongressServer.flag("koa/koa.txt", "N");
        MainActivity main = Screens.start(MainActivity.class);
        // The bottom menu is bound when the flag's reply has come.
        Screens.await(() -> ((BottomMenu) main.findViewById(R.id.bottom)).activity != null);
        assertEquals(View.GONE, main.findViewById(R.id.f2019_voting).getVisibility());
    }

    @Test
    public void barcodeAndBoothEventAreForLoggedInMembers() {
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        Screens.click(main, R.id.menu7);
        // With no sid, the booth tile shows a dialog instead of starting a screen; its positive
        // button goes to login and ends the main screen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Available after login.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(main.isFinishing());

        login("2004", "0000", "N");
        main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        Screens.click(main, R.id.menu7);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please note that the booth event"));
        // A member whose booth flag is N gets only a notice: no screen starts within 500 ms, which
        // next reports as null.
        assertEquals(null, Screens.next(500));

        login("2001", "12345", "Y");
        main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.menu7);
        Intent booth = Screens.next();
        assertEquals(BoothActivity.class.getName(), booth.getComponent().getClassName());
        // The booth page carries the member's sid as its barcode parameter.
        assertEquals("http://vote.example/voting/php/booth/event.php?include=Y&barcode=2001", booth.getStringExtra("page"));
        Screens.click(main, R.id.barcode);
        assertEquals(BarcodeActivity.class.getName(), Screens.next().getComponent().getClassName());

        // Logging in while the screen is in the background shows the button on return.
        login("", "", "");
        MainActivity away = Screens.start(MainActivity.class);
        assertEquals(View.GONE, away.findViewById(R.id.barcode).getVisibility());
        // Pausing and resuming through the instrumentation, with the login written in between,
        // shows that the barcode button is set on resume and not only on create.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(away);
        login("2001", "12345", "Y");
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(away);
        assertEquals(View.VISIBLE, away.findViewById(R.id.barcode).getVisibility());
    }

    @Test
    public void anEmptySidReadBackFromThePreferencesFileCountsAsLoggedOut() {
        // A value read back from the file is a new String, not the "" literal.
        login(new String(""), "12345", "Y");
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        // Both the barcode button and the booth tile treat the content-equal empty string as no
        // login, and neither starts a screen.
        Screens.click(main, R.id.barcode);
        assertEquals("Available after login.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Screens.click(main, R.id.menu7);
        assertEquals("Available after login.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, Screens.next(500));
    }

    @Test
    public void whenTheVotingFlagCannotBeFetchedTheBottomMenuStillWorksAndIsVotingIsStoredOff() {
        // Plain http requests go to a closed local port, so the flag request fails.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        try {
            MainActivity main = Screens.start(MainActivity.class);
            // quiet waits until no request or task is under way, so the failure has been handled
            // before the preference is read.
            Screens.quiet();
            // The true default in the read means a false can only come from the screen storing it
            // after the failure.
            assertEquals(false, main.getSharedPreferences("m2comm", 0).getBoolean("isVoting", true));
            Screens.click(main, R.id.foot2);
            assertEquals(GlanceActivity.class.getName(), Screens.next().getComponent().getClassName());
        } finally {
            // Clearing the properties in finally keeps later tests in the same JVM from sending
            // plain http to the closed port.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}

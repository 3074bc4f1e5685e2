/*
 * Exercises the s2021 MainActivity. It covers the notice line and sponsor banner row that fill
 * from server replies, the content tiles, the push-token registration and the QR button that
 * depends on the logged-in member. Each tile tap is matched to the next started Intent and to the
 * log.php entry the server records, read back through CongressServer.log() as maps of request
 * fields. login() writes login state straight into the m2comm preferences. startMain() discards
 * the permission request so that the next started activity is the one under test.
 */
package com.veltanor.koa.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import congress.CongressServer;

/** The s2021 main screen: notice line, sponsor banners, content tiles, the QR button and the push token. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Tiles open pages on two hosts: E for the congress's php pages and C for its static html
     * contents.
     */
    static final String E = "http://eventhost.example/voting/";
    static final String C = "https://www.association.example/new_workshop/202101/app/html/contents/";

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void showsTheLatestNoticeAndTheBannersAndOpensEachTile() {
        MainActivity main = startMain();
        TextView notice = main.findViewById(R.id.notiV_Txt);
        LinearLayout banners = main.findViewById(R.id.banner2);
        // Both come from server replies, so the test waits until the notice has text and both
        // banners are in.
        Screens.await(() -> notice.getText().length() > 0 && banners.getChildCount() == 2);
        assertEquals("수원 컨벤션센터 주차 안내", notice.getText().toString());
        // Only the banner whose link is a web address opens it.
        assertTrue(banners.getChildAt(0).hasOnClickListeners());
        assertFalse(banners.getChildAt(1).hasOnClickListeners());
        banners.getChildAt(0).performClick();
        Intent link = Screens.next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The banner's link is opened as an ACTION_VIEW intent with its address as data.
        assertEquals("http://congress.example/sponsor/one", link.getDataString());

        // Each row holds the view to tap, the activity expected, its page extra and the label that
        // tap must log.
        Object[][] tiles = {
                {R.id.menu1, WebActivity.class, C + "wsInfo.html", "행사개요"},
                {R.id.menu2, GlanceActivity.class, E + "php/session/glance.php", "프로그램"},
                {R.id.menu3, WebActivity.class, C + "program_01.html", "스페셜 프로그램"},
                {R.id.menu4, WebActivity.class, C + "venue.html", "장소 및 교통안내"},
                {R.id.menu5, WebActivity.class, E + "php/abstract/category.php", "초록"},
                {R.id.menu6, WebActivity.class, C + "tour_01.html", "Faculty"},
                {R.id.menu8, WebActivity.class, E + "php/feedback/view.php", "설문조사"},
                {R.id.menu9, WebActivity.class, E + "php/booth/list.php", "스폰서 & 전시업체"},
                {R.id.noticeV, WebActivity.class, E + "php/bbs/view.php?sid=42", "공지사항"},
        };
        for (Object[] tile : tiles) {
            Screens.click(main, (Integer) tile[0]);
            Intent opened = Screens.next();
            assertEquals(((Class<?>) tile[1]).getName(), opened.getComponent().getClassName());
            assertEquals(tile[2], opened.getStringExtra("page"));
        }
        // Exactly one log.php entry per tile: the count must reach 9, the number of rows.
        Screens.await(() -> CongressServer.log().stream().filter(l -> "log.php".equals(l.get("php"))).count() == tiles.length);
        for (Object[] tile : tiles) {
            // Each label must be logged together with code koa2021s; the label also serves as the
            // assertion's failure message.
            assertTrue(tile[3].toString(), CongressServer.log().stream().anyMatch(l -> tile[3].equals(l.get("info")) && "koa2021s".equals(l.get("code"))));
        }
    }

    @Test
    public void registersThePushTokenWithTheLoggedInProfile() {
        // The token is sent with the profile stored at login and the registration_id stored for
        // push.
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit()
                .putString("s2021_name", "홍길동").putString("s2021_office", "서울대학교병원").putString("s2021_reg_type", "A")
                .putString("registration_id", "token-1").commit();
        Screens.start(MainActivity.class);
        Screens.await(() -> CongressServer.log().stream().anyMatch(l -> "token.php".equals(l.get("php"))));
        // The first token.php request carries code koa2021s, push code koa, the name, the
        // registration type, the token and the https scheme.
        Map<String, String> token = CongressServer.log().stream().filter(l -> "token.php".equals(l.get("php"))).findFirst().get();
        assertEquals("koa2021s", token.get("code"));
        assertEquals("koa", token.get("pushCode"));
        assertEquals("홍길동", token.get("name"));
        assertEquals("A", token.get("regType"));
        assertEquals("token-1", token.get("token"));
        assertEquals("https", token.get("scheme"));
    }

    @Test
    public void qrButtonShowsOnlyForALoggedInBoothMemberAndOpensTheQrScreen() {
        // With no sid stored, the button is hidden.
        assertEquals(View.GONE, Screens.start(MainActivity.class).findViewById(R.id.barcode).getVisibility());

        // A member whose booth flag is N still does not get the button.
        login("5004", "N");
        assertEquals(View.GONE, Screens.start(MainActivity.class).findViewById(R.id.barcode).getVisibility());

        login("5001", "Y");
        MainActivity main = startMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
        // For sid 5001 with booth Y, the button shows with a drawn QR image, and its tap logs its
        // own label.
        assertTrue(((ImageView) main.findViewById(R.id.barcode_image)).getDrawable() != null);
        Screens.click(main, R.id.barcode);
        Intent qr = Screens.next();
        assertEquals(BarcodeActivity.class.getName(), qr.getComponent().getClassName());
        Screens.await(() -> CongressServer.log().stream().anyMatch(l -> "바코드".equals(l.get("info"))));
    }

    @Test
    public void qrButtonComesBackWhenTheMemberLogsInWhileTheScreenIsAway() {
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        // Login happens while the screen exists, so pause and resume must re-read the preferences
        // for the button to show.
        login("5001", "Y");
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
    }

    @Test
    public void anEmptySidReadBackFromThePreferencesFileCountsAsLoggedOut() {
        // A value read back from the file is a String of its own, not the "" literal.
        login(new String(""), "Y");
        MainActivity main = startMain();
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        // Both the menu7 tile and the QR button answer with the login-required dialog and start
        // nothing.
        for (int button : new int[] {R.id.menu7, R.id.barcode}) {
            Screens.click(main, button);
            assertEquals("로그인 후 사용할 수 있습니다.", MenusTest.message(ShadowAlertDialog.getLatestAlertDialog()));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneBannerTicker() {
        MainActivity main = startMain();
        Screens.await(() -> ((LinearLayout) main.findViewById(R.id.banner2)).getChildCount() == 2);
        // The banner row must be complete before the shared pause-and-resume check runs.
        Editions.oneTickerAfterAQuickPauseAndResume(main);
    }

    /**
     * commit() writes synchronously, so a screen started next reads the new sid and booth flag.
     */
    static void login(String sid, String booth) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit()
                .putString("s2021_sid", sid).putString("s2021_booth", booth).commit();
    }

    /** Starts the main screen and drops the permission request it makes on start. */
    static MainActivity startMain() {
        MainActivity main = Screens.start(MainActivity.class);
        // Later assertions read the next started activity, which would otherwise be that
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return main;
    }
}

/*
 * Robolectric tests that start the f2021 MainActivity against the local congress server that
 * Screens.server sets up. Each test clicks a view and checks the Intent that results by its target
 * class and its "page" extra. Login state is faked by writing the f2021 keys into the "m2comm"
 * shared preferences before a screen starts, and that is how the guest, non-booth and booth-member
 * cases are told apart. Logging is checked through CongressServer.log, filtered to log.php calls
 * that carry this edition's code. setUp grants the storage and notification permissions; the last
 * test denies them so it can see the permission request.
 */
package com.veltanor.koa.f2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.module.Check;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import androidx.test.platform.app.InstrumentationRegistry;

import congress.CongressServer;

/** The f2021 main screen: notice line, sponsor banners, tiles, program popup, barcode button, version check. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Base that the event page URLs are built on by appending a "php/..." path; C is the static
     * HTML contents folder under GlobalF21.URL, and MenusTest reuses both.
     */
    static final String E = GlobalF21.EZVURL;
    static final String C = GlobalF21.URL + "new_workshop/202102/app/html/contents/";

    /**
     * The same "m2comm" preferences the screens read login state from, so values written here
     * before Screens.start decide which variant of a screen the test sees.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);

    @Before
    public void setUp() {
        // Every test runs against the server's seed data that the assertions name, such as notice
        // sid 52, the two sponsors and members 6002 and 6004.
        Screens.server();
        // Granted as on a device where the user has answered the start-up permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    /**
     * setUp grants these, the last test denies them, and that test then compares them with the
     * request intent's names through List equality. The order here must therefore match the order
     * in which MainActivity asks.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS};

    /** Logs in as the seed's member with that sid and booth flag, as LoginActivity leaves prefs. */
    void member(String sid, String booth) {
        // commit writes synchronously, unlike apply, so the values are stored before the next
        // Screens.start reads them.
        prefs.edit().putString("f2021_sid", sid).putString("f2021_booth", booth).commit();
    }

    /**
     * Checks both the target class and the "page" extra; passing a null page asserts that the
     * intent carries no page extra at all, because getStringExtra returns null when the extra is
     * missing.
     */
    static void assertOpens(Class<?> screen, String page, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(page, intent.getStringExtra("page"));
    }

    /** The info fields that log.php has recorded so far. */
    static List<String> logged() {
        // Only log.php entries with this edition's code are kept, so calls to other scripts or
        // from other editions cannot satisfy a contains check; the list keeps server log order and
        // may hold duplicates.
        List<String> infos = new ArrayList<>();
        for (Map<String, String> entry : CongressServer.log()) {
            if ("log.php".equals(entry.get("php")) && GlobalF21.CODE.equals(entry.get("code"))) infos.add(entry.get("info"));
        }
        return infos;
    }

    @Test
    public void noticeLineShowsTheNewestNoticeAndOpensItsPage() {
        MainActivity main = Screens.start(MainActivity.class);
        TextView notice = main.findViewById(R.id.notiV_Txt);
        // The notice text is compared only once it is non-empty, because it is filled in after
        // start.
        Screens.await(() -> notice.getText().length() > 0);
        assertEquals("Program changes on Oct. 15", notice.getText().toString());
        // Started without a link's sid, the main screen opens no session page of its own.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Screens.click(main, R.id.noticeV);
        // The notice line opens the bbs view for the notice's sid, 52, which is the same notice
        // whose title is checked above.
        assertOpens(WebActivity.class, E + "php/bbs/view.php?sid=52", Screens.next());
        Screens.await(() -> logged().contains("notice"));
    }

    @Test
    public void sponsorBannersComeFromTheServerAndOnlyAnHttpLinkOpensTheBrowser() {
        MainActivity main = Screens.start(MainActivity.class);
        LinearLayout banners = main.findViewById(R.id.banner2);
        // Waits for the first banner, then expects exactly two, one for each sponsor in the seed.
        Screens.await(() -> banners.getChildCount() > 0);
        assertEquals(2, banners.getChildCount());

        // The first sponsor's link is an http URL, so its click starts an ACTION_VIEW intent
        // carrying that URL as data rather than an app screen.
        banners.getChildAt(0).performClick();
        Intent link = Screens.next();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://congress.example/sponsor/one", link.getDataString());
        // The second sponsor has no link: its banner only shows the image.
        assertFalse(banners.getChildAt(1).hasOnClickListeners());
    }

    @Test
    public void theNineTilesOpenTheirPagesAndLogTheirLabels() {
        member("6002", "Y");
        MainActivity main = Screens.start(MainActivity.class);
        // Each row holds a tile id, the expected screen and the expected page. menu4 is checked
        // separately after the loop because it opens an external URL in the browser. menu7's URL
        // carries barcode=6002 because the booth page is built from the logged-in sid set above.
        Object[][] tiles = {
                {R.id.menu1, WebActivity.class, C + "welcome.html"},
                {R.id.menu2, GlanceActivity.class, E + "php/session/glance.php"},
                {R.id.menu3, WebActivity.class, C + "sp01.html"},
                {R.id.menu5, WebActivity.class, E + "php/abstract/category.php"},
                {R.id.menu6, WebActivity.class, C + "invited1.html"},
                {R.id.menu7, BoothActivity.class, E + "php/booth/event.php?include=Y&barcode=6002"},
                {R.id.menu8, WebActivity.class, E + "php/feedback/view.php"},
                {R.id.menu9, WebActivity.class, E + "php/booth/list.php"},
        };
        for (Object[] tile : tiles) {
            Screens.click(main, (Integer) tile[0]);
            Intent intent = Screens.next();
            assertOpens((Class<?>) tile[1], (String) tile[2], intent);
            // Only the feedback tile, menu8, sets isSurvey; every other tile must leave it false.
            assertEquals(tile[0].equals(R.id.menu8), intent.getBooleanExtra("isSurvey", false));
        }
        Screens.click(main, R.id.menu4);
        Intent online = Screens.next();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals("https://mobile.congress-site.example/", online.getDataString());

        // containsAll ignores order and extra entries, so this only proves that each of the nine
        // tile labels was logged at least once.
        Screens.await(() -> logged().containsAll(List.of("CongressInformation", "Program", "Special Program", "Online Congress",
                "abstract", "International Speakers", "BoothEvent", "Survey", "Sponsorship")));
    }

    @Test
    public void bottomBarProgramButtonTogglesThePopupWhoseButtonsOpenTheProgram() {
        MainActivity main = Screens.start(MainActivity.class);
        BottomMenu bottom = main.findViewById(R.id.f21_bottom);
        View popup = main.findViewById(R.id.f2021_main_pop);

        // The first click shows the popup at once, while the label change is awaited because the
        // button flips through an animation.
        bottom.foot2.performClick();
        assertEquals(View.VISIBLE, popup.getVisibility());
        // The program button flips to its close state: the label goes once the flip is half done.
        Screens.await(() -> bottom.foot2txt.getVisibility() == View.GONE);
        // No intent arrives within 500 ms, which shows that opening the popup starts no screen by
        // itself.
        assertNull(Screens.next(500));

        // Each row holds a popup button, the expected screen and its page; buttons 2 to 4 differ
        // only in the tab number of the session list.
        Object[][] buttons = {
                {R.id.f2021_main_popBt1, GlanceActivity.class, E + "php/session/glance.php"},
                {R.id.f2021_main_popBt2, WebActivity.class, E + "php/session/list.php?tab=306"},
                {R.id.f2021_main_popBt3, WebActivity.class, E + "php/session/list.php?tab=307"},
                {R.id.f2021_main_popBt4, WebActivity.class, E + "php/session/list.php?tab=308"},
                {R.id.f2021_main_popBt5, WebActivity.class, E + "php/session/category.php"},
        };
        for (Object[] button : buttons) {
            Screens.click(main, (Integer) button[0]);
            assertOpens((Class<?>) button[1], (String) button[2], Screens.next());
        }

        // A second click on the same button hides the popup and, once the flip back is done, shows
        // the label again.
        bottom.foot2.performClick();
        assertEquals(View.GONE, popup.getVisibility());
        Screens.await(() -> bottom.foot2txt.getVisibility() == View.VISIBLE);
    }

    @Test
    public void barcodeButtonIsForMembersAndTheBoothTileAsksGuestsToLogIn() {
        // With no sid stored, the screen starts as a guest: the barcode button stays hidden and
        // the booth tile shows a login dialog instead of opening a page.
        MainActivity guest = Screens.start(MainActivity.class);
        assertEquals(View.GONE, guest.findViewById(R.id.barcode).getVisibility());
        Screens.click(guest, R.id.menu7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(guest.getString(R.string.f21_app_topic), shadowOf(dialog).getTitle().toString());
        assertEquals("Available after login.", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog opens LoginActivity and finishes this main screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(guest.isFinishing());

        // A member outside the booth event (booth N) gets neither the barcode nor the booth page.
        member("6004", "N");
        // Booth flag "N" hides the barcode button; the booth tile then shows the refusal message
        // and starts nothing within 500 ms.
        MainActivity outsider = Screens.start(MainActivity.class);
        assertEquals(View.GONE, outsider.findViewById(R.id.barcode).getVisibility());
        Screens.click(outsider, R.id.menu7);
        assertEquals("한빛의학회 부스이벤트는 한빛의학회 정회원만 가능합니다.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(Screens.next(500));

        member("6002", "Y");
        MainActivity member = Screens.start(MainActivity.class);
        // Booth flag "Y" shows the barcode button, and its click both opens BarcodeActivity and
        // logs its label.
        assertEquals(View.VISIBLE, member.findViewById(R.id.barcode).getVisibility());
        Screens.click(member, R.id.barcode);
        assertEquals(BarcodeActivity.class.getName(), Screens.next().getComponent().getClassName());
        Screens.await(() -> logged().contains("바코드"));
    }

    @Test
    public void aLoginWhileTheScreenIsAwayShowsTheBarcodeAndRegistersTheMemberOverHttps() {
        MainActivity main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        // The login is written after the screen has started, so only the pause and resume below
        // can make the screen read the new sid, booth flag and name.
        member("6002", "Y");
        prefs.edit().putString("f2021_name", "홍길동").commit();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
        // The first check waits for a token.php call for this code that carries the stored name.
        // The second, separate check requires some token.php call for this code to have arrived
        // over https.
        Screens.await(() -> CongressServer.log().stream().anyMatch(l -> "token.php".equals(l.get("php"))
                && GlobalF21.CODE.equals(l.get("code")) && "홍길동".equals(l.get("name"))));
        assertTrue(CongressServer.log().stream().anyMatch(l -> "token.php".equals(l.get("php"))
                && GlobalF21.CODE.equals(l.get("code")) && "https".equals(l.get("scheme"))));
    }

    @Test
    public void mainScreenAsksForTheMissingPermissionsAndSetsTheVersionFlagFromTheStorePage() {
        // Permissions are denied so the screen has to ask. isLastest is reset first, so the await
        // below only passes if this start sets it again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        Check.isLastest = false;
        Screens.start(MainActivity.class);
        // The first intent started is the system permission request, whose extra lists the
        // requested names in the order they were asked.
        Intent asked = Screens.next();
        assertEquals(List.of(PERMISSIONS), List.of(asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")));
        Screens.await(() -> Check.isLastest);
    }
}

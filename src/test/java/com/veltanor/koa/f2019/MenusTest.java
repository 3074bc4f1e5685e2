/*
 * Drives f2019's WebActivity bottom bar and SideMenuActivity under Robolectric and checks which
 * screen or page each tap opens. The bottom-bar tests depend on the menu flag and on the login set
 * by MainScreenTest.login, so the order of logins inside a test decides which dialog or screen
 * appears. The side-menu tests depend on what an earlier start in the same test saved, such as the
 * last opened group or the login. loop samples the banner strip's scroll offset until it jumps
 * back and reports the farthest point, which the banner test compares with the width of one set of
 * banners.
 */
package com.veltanor.koa.f2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.koa.voting.Question;
import com.veltanor.module.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import congress.CongressServer;

/** f2019's bottom menu (with the menu.txt switch) and side menu (groups, children, header, banners). */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts from the server state Screens.server() sets
        // up; the menu-flag test changes that state afterwards with CongressServer.flag.
        Screens.server();
    }

    static WebActivity web() {
        // Opens WebActivity on the board list page, which both bottom-bar tests use as the host of
        // the menu.
        return Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote.example/voting/php/bbs/list.php"));
    }

    @Test
    public void bottomMenuOpensProgramListsAndTheBarcodeForEligibleMembers() {
        WebActivity screen = web();
        // foot99 being GONE means the menu flag has been read without a Y, and in that state the
        // barcode button foot6 is the one expected to show.
        Screens.await(() -> screen.findViewById(R.id.foot99).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.foot6).getVisibility());
        Screens.click(screen, R.id.foot2);
        assertEquals(GlanceActivity.class.getName(), Screens.next().getComponent().getClassName());
        Screens.click(screen, R.id.foot5);
        Intent favourites = Screens.next();
        // The favourites link carries tab=-2 and the edition code koa2019f, and its isSyncalt
        // extra is what makes WebActivity show its sync button, as WebTest checks.
        assertEquals("http://vote.example/voting/php/session/list.php?tab=-2&code=koa2019f", favourites.getStringExtra("page"));
        assertTrue(favourites.getBooleanExtra("isSyncalt", false));

        Screens.click(screen, R.id.foot6);
        // While logged out, foot6 first shows a dialog, and pressing its positive button is
        // expected to open LoginActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        // A login whose third value is N gets the refusal dialog instead of the barcode, while the
        // later login with Y opens BarcodeActivity.
        MainScreenTest.login("2004", "0000", "N");
        Screens.click(screen, R.id.foot6);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MainScreenTest.login("2001", "12345", "Y");
        Screens.click(screen, R.id.foot6);
        assertEquals(BarcodeActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void bottomMenuShowsTheQuestionInPlaceOfTheBarcodeWhenTheMenuFlagSaysY() {
        // With conf/menu.txt answering Y the bar swaps foot6 for foot99, so the wait below is on
        // VISIBLE rather than GONE.
        CongressServer.flag("conf/menu.txt", "Y");
        WebActivity screen = web();
        Screens.await(() -> screen.findViewById(R.id.foot99).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.foot6).getVisibility());
        Screens.click(screen, R.id.foot99);
        assertEquals(Question.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void sideMenuGroupsAndChildrenOpenTheirPagesAndTheBannersLoad() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        LinearLayout banners = menu.findViewById(R.id.banner2);
        // The banner row is filled from a server reply, so the test waits for its four children
        // before touching the list.
        Screens.await(() -> banners.getChildCount() == 4);

        AnimatedExpandableListView list = menu.findViewById(R.id.menu_list);
        // With every group collapsed, flat position 10 is group 10; the click expands it, and the
        // wait checks both the expansion and its two children.
        list.performItemClick(null, 10, 10);
        Screens.await(() -> list.isGroupExpanded(10) && list.getExpandableListAdapter().getChildrenCount(10) == 2);
        // Group 10 sits at flat position 10, so its first child is at position 11; tapping it
        // opens the sponsorship list with its title and finishes the menu.
        list.performItemClick(null, 11, 0);
        Intent sponsors = Screens.next();
        assertEquals("http://vote.example/voting/php/booth/list.php?tab=1", sponsors.getStringExtra("page"));
        assertEquals("Sponsorship", sponsors.getStringExtra("title"));
        assertTrue(menu.isFinishing());

        // The group last opened is opened again.
        menu = Screens.start(SideMenuActivity.class);
        AnimatedExpandableListView again = menu.findViewById(R.id.menu_list);
        assertTrue(again.isGroupExpanded(10));
        // Collapsing group 10 first puts group 9 back at flat position 9, which is why the next
        // click lands on the survey entry.
        again.collapseGroup(10);
        again.performItemClick(null, 9, 9);
        Intent survey = Screens.next();
        assertEquals("http://vote.example/voting/php/feedback/view.php?title=Survey", survey.getStringExtra("page"));
        assertTrue(survey.getBooleanExtra("isSurvey", false));
        // Polls until both titles appear in the log that MainScreenTest.logged reads.
        Screens.await(() -> MainScreenTest.logged("Sponsorship") && MainScreenTest.logged("Survey"));

        menu = Screens.start(SideMenuActivity.class);
        again = menu.findViewById(R.id.menu_list);
        // The item with id 14 opens the photo gallery screen rather than a web page.
        again.performItemClick(null, 14, 14);
        assertEquals(PhotoActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    /** Waits until the banner strip jumps back to its start; gives the farthest offset it reached. */
    static int loop(HorizontalScrollView strip) {
        // One-element arrays hold the previous and the largest offset because the lambda can only
        // capture effectively final locals.
        int[] last = {0}, far = {0};
        Screens.await(() -> {
            int x = strip.getScrollX();
            far[0] = Math.max(far[0], x);
            // A smaller offset than the last sample means the strip has wrapped; for example,
            // samples 0, 120, 340, 0 end the wait with far at 340.
            boolean back = x < last[0];
            last[0] = x;
            return back;
        });
        return far[0];
    }

    @Test
    public void bannerStripShowsAgainAfterNoneLoopsAndASecondReplyKeepsOneScrollThread() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        LinearLayout banners = menu.findViewById(R.id.banner2);
        HorizontalScrollView strip = menu.findViewById(R.id.banner);
        // tickers counting 1 means a single scroller is running for this screen before the reply
        // checks begin.
        Screens.await(() -> banners.getChildCount() == 4 && Editions.tickers(SideMenuActivity.class) == 1);
        // Two banners: two sets are shorter than the screen and one set, so the strip loops at its end.
        loop(strip);

        // A later banner reply is handled as the one of a resume: none hides the row, a list shows it again.
        View row = menu.findViewById(R.id.bannerV);
        // Message 1 is the banner reply; the text null hides the banner row, and idling the main
        // looper runs the handler before the check.
        menu.handle.obtainMessage(1, "null").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, row.getVisibility());
        String banner = "{\"image\":\"http://photo-server.example/voting/upload/banner/f2019_1.png\",\"linkurl\":\"\"}";
        menu.handle.obtainMessage(1, "[" + banner + "," + banner + "," + banner + "]").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // After the second list the test still expects one ticker, so showing the banners again
        // must not start another scroller beside the first.
        Screens.await(() -> Editions.tickers(SideMenuActivity.class) == 1);
        assertEquals(View.VISIBLE, row.getVisibility());
        // Three banners loop after one set of them.
        int set = 3 * (menu.getWindowManager().getDefaultDisplay().getWidth() * 350 / 720);
        int far = loop(strip);
        // The farthest offset may pass one set by at most 4 pixels before the strip wraps.
        assertTrue(far + " > " + set, far <= set + 4);
    }

    @Test
    public void sideMenuOpensAfterF2020SavedAGroupItDoesNotHave() {
        // f2020's Photo Gallery is its group 15; f2019's groups end at 14.
        Editions.groupTapped(com.veltanor.koa.f2020.SideMenuActivity.class, 15);
        // Starting the menu after that save is itself part of the check: restoring a group past
        // f2019's last must not fail, and group 10 must still expand.
        AnimatedExpandableListView list = Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
        list.performItemClick(null, 10, 10);
        assertTrue(list.isGroupExpanded(10));
    }

    @Test
    public void sideMenuHeaderSwapsLoginAndLogoutAndGatesTheMemberPages() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // While logged out, the logout item top_menu7 is hidden and the booth item top_menu6 only
        // shows the login notice.
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        Screens.click(menu, R.id.top_menu6);
        assertEquals("Available after login.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MainScreenTest.login("2001", "12345", "Y");
        menu = Screens.start(SideMenuActivity.class);
        // Once logged in, the login item top_menu4 is hidden.
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu4).getVisibility());
        Screens.click(menu, R.id.top_menu5);
        // The attendance page receives the member's sid, here 2001, as user_sid.
        assertEquals("https://www.association.example/new_workshop/201902/app/php/attendance.php?user_sid=2001", Screens.next().getStringExtra("page"));
        menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu6);
        // The booth page receives include=Y and the member's sid as barcode.
        assertEquals("http://vote.example/voting/php/booth/event.php?include=Y&barcode=2001", Screens.next().getStringExtra("page"));
        Screens.click(menu, R.id.top_menu7);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        // Logging out leaves f2019_sid as an empty string rather than removing it, since a removed
        // key would return the null default here.
        assertEquals("", menu.getSharedPreferences("m2comm", 0).getString("f2019_sid", null));
    }
}

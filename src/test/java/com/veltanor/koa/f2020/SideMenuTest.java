/*
 * Robolectric tests for the f2020 side menu screen. Each test starts a fresh SideMenuActivity with
 * Screens.start and drives it by clicking top buttons or list rows. It then checks the intent that
 * Editions.next returns, the latest alert dialog, view visibility or the shared "m2comm"
 * preferences. Tests that need a login state call Editions.in before starting the screen.
 * clickGroup and clickChild are static so that WebTest can reach f2020 screens through the same
 * menu rows.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.veltanor.koa.ListActivity;
import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** f2020's side menu: its groups and children, the top buttons and the sponsor banners. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    /**
     * Runs before every test, so Editions.server() is in place before any screen starts.
     */
    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * performItemClick takes a flat row index. The group index is therefore packed first and then
     * mapped to its flat position. A null view and id 0 are passed because only the position is
     * used for the lookup here.
     */
    static void clickGroup(SideMenuActivity menu, int group) {
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    /**
     * The group is expanded first because a collapsed group's children have no flat position;
     * getFlatListPosition would give -1. For example, with groups 0 and 1 collapsed, child 2 of
     * group 2 sits at flat row 5 (group rows 0, 1 and 2, then its children at 3, 4 and 5).
     */
    static void clickChild(SideMenuActivity menu, int group, int child) {
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    /**
     * Waits until the strip holds two banners and exactly one ticker runs for this screen, so the
     * shared check starts from a single loop. The width is passed as a lambda so it is read when
     * the check needs it.
     */
    @Test
    public void bannerRowShowsAgainAfterNoneAndLoopsAfterOneSetWithOneTicker() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        Screens.await(() -> menu.banner2.getChildCount() == 2 && Editions.tickers(SideMenuActivity.class) == 1);
        Editions.bannersAfterNone(menu, menu.handle, "http://photo-server.example/voting/upload/banner/f2020_1.png", () -> menu.view_width);
    }

    @Test
    public void groupsAndChildrenOpenTheirPagesAndLog() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Sixteen groups, so index 15 used below is the last one.
        assertEquals(16, ((ExpandableListView) menu.findViewById(R.id.menu_list)).getExpandableListAdapter().getGroupCount());
        // Group 0 opens the board list in WebActivity, and the menu finishes.
        clickGroup(menu, 0);
        assertEquals(Global.EZVURL + "php/bbs/list.php", Editions.next(WebActivity.class).getStringExtra("page"));
        assertTrue(menu.isFinishing());

        // Child 2 of group 2 opens day tab 236 with its title. It also stores the group index
        // under "group", read back with -1 as default so a missing key fails.
        clickChild(Screens.start(SideMenuActivity.class), 2, 2);
        Intent day = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=236", day.getStringExtra("page"));
        assertEquals("Oct. 16th. 2020. Fri.", day.getStringExtra("title"));
        assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).getInt("group", -1));

        // Child 0 of group 3 opens the ICL glance with the "icl" flag set.
        clickChild(Screens.start(SideMenuActivity.class), 3, 0);
        assertTrue(Editions.next(GlanceICLActivity.class).getBooleanExtra("icl", false));

        // Group 5 starts an intent with no component class, carrying an outside URL. Unlike group
        // 0, it leaves the menu open, so the same menu can take the next click.
        menu = Screens.start(SideMenuActivity.class);
        clickGroup(menu, 5);
        assertEquals("http://online-congress.example/main", Editions.next(null).getDataString());
        assertFalse(menu.isFinishing());
        clickGroup(menu, 15);
        Editions.next(PhotoActivity.class);
        Editions.logged("koa2020", "Notice");
        Editions.logged("koa2020", "Congress Program");

        // Group 11 opens the feedback page marked as a survey.
        clickGroup(Screens.start(SideMenuActivity.class), 11);
        Intent survey = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/feedback/view.php", survey.getStringExtra("page"));
        assertTrue(survey.getBooleanExtra("isSurvey", false));
    }

    @Test
    public void anEmptySidReadBackAfterARestartCountsAsLoggedOut() {
        // Preferences read from disk give an empty string that is not the "" literal.
        Editions.in("f2020", new String(""), "Y", "12345");
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // With no usable sid, the login button shows and the logout button is hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        // Top buttons 5 and 6 and group 10 each give the login-required dialog. The reset between
        // them clears the latest dialog, so each check reads only the dialog its own click
        // produced.
        Screens.click(menu, R.id.top_menu5);
        assertEquals("Available after login.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.reset();
        Screens.click(menu, R.id.top_menu6);
        assertEquals("Available after login.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.reset();
        clickGroup(menu, 10);
        assertEquals("Available after login.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // None of the refused actions starts a screen within the 300 wait.
        assertEquals(null, Screens.next(300));
    }

    @Test
    public void loginShowsWhenLoggedOutAndLogoutSwapsItBack() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Logged out at the start, so logout is hidden and top button 4 opens the login screen.
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        Screens.click(menu, R.id.top_menu4);
        Editions.next(LoginActivity.class);

        Editions.in("f2020", "4001", "Y", "12345");
        menu = Screens.start(SideMenuActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu4).getVisibility());
        // Logging out writes an empty sid rather than removing the key. It swaps the two buttons
        // back in the same screen without a restart.
        Screens.click(menu, R.id.top_menu7);
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).getString("f2020_sid", null));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        Editions.logged("koa2020", "로그아웃");
    }

    @Test
    public void topButtonsOpenSettingsEventsFavouritesMyPageAndTheBoothOfAMember() {
        // A member with sid 4001 and booth flag Y. Each button is clicked on a newly started menu.
        Editions.in("f2020", "4001", "Y", "12345");
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu3);
        Editions.next(SettingActivity.class);
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu2);
        Editions.next(ListActivity.class);
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu11);
        Intent favourites = Editions.next(WebActivity.class);
        // The favourites list is tab -2 with the edition code, and it turns on the refresh button.
        assertEquals(Global.EZVURL + "php/session/list.php?tab=-2&code=koa2020", favourites.getStringExtra("page"));
        assertTrue(favourites.getBooleanExtra("isSyncalt", false));
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu5);
        // My page is the attendance page on Global.URL, with the sid as user_sid.
        assertEquals(Global.URL + "new_workshop/202002/app/php/attendance.php?user_sid=4001", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu6);
        // The booth event gets the sid as barcode.
        assertEquals(Global.EZVURL + "php/booth/event.php?include=Y&barcode=4001", Editions.next(BoothActivity.class).getStringExtra("page"));
    }

    @Test
    public void boothAndMyPageAreRefusedToAnAttendeeWithoutBooth() {
        // Booth flag N: the booth button, my page and group 10 are all refused with a dialog. The
        // booth button and group 10 give different messages.
        Editions.in("f2020", "4004", "N", "0000");
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu6);
        assertEquals("Please note that the booth event is a member of the Korean Orthopedic Society.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Screens.click(menu, R.id.top_menu5);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        clickGroup(menu, 10);
        assertEquals("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(null, Screens.next(300));
    }

    @Test
    public void sponsorBannersFillTheStrip() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        LinearLayout strip = menu.findViewById(R.id.banner2);
        // The strip is filled asynchronously, so the test waits for two banners before checking
        // bannerV.
        Screens.await(() -> strip.getChildCount() == 2);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bannerV).getVisibility());
    }
}

/*
 * Robolectric tests for the s2020 side menu: the groups and children of its expandable list, the
 * top buttons that change with login state, the booth rules and the sponsor banners. Most taps
 * start another screen and are checked through Editions.next and the "page" extra. Login state is
 * set with Editions.in and read back from the "m2comm" preferences. clickGroup is package-visible
 * because PhotoTest reaches the gallery through it.
 */
package com.veltanor.koa.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** s2020's side menu: its groups and children, the top buttons and the sponsor banners. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * Turns a group index into the list's flat position by way of its packed position, then clicks
     * it with no view and id 0.
     */
    static void clickGroup(SideMenuActivity menu, int group) {
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
    }

    private static void clickChild(SideMenuActivity menu, int group, int child) {
        ExpandableListView list = menu.findViewById(R.id.menu_list);
        // Expands the group first, so the child has a position in the flat list that can be
        // clicked.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    @Test
    public void bannerRowShowsAgainAfterNoneAndLoopsAfterOneSetWithOneTicker() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Waits for both banners and for exactly one ticker on SideMenuActivity before checking
        // how the row behaves after an empty set.
        Screens.await(() -> menu.banner2.getChildCount() == 2 && Editions.tickers(SideMenuActivity.class) == 1);
        Editions.bannersAfterNone(menu, menu.handle, "http://photo-server.example/voting/upload/banner/s2020_1.png", () -> menu.view_width);
    }

    @Test
    public void groupsAndChildrenOpenTheirPagesAndLog() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Eleven groups, indexes 0 to 10, which is why a stored s2021 group 11 is out of range
        // here.
        assertEquals(11, ((ExpandableListView) menu.findViewById(R.id.menu_list)).getExpandableListAdapter().getGroupCount());
        clickGroup(menu, 0);
        assertEquals(Global.EZVURL + "php/bbs/list.php", Editions.next(WebActivity.class).getStringExtra("page"));
        // Opening the notice list also finishes the menu.
        assertTrue(menu.isFinishing());

        clickChild(Screens.start(SideMenuActivity.class), 2, 3);
        Intent day = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=195", day.getStringExtra("page"));
        // Group 2 child 3 is the day with tab 195; its title is passed along as an extra.
        assertEquals("8.01(토)", day.getStringExtra("title"));
        clickChild(Screens.start(SideMenuActivity.class), 2, 0);
        Editions.next(GlanceActivity.class);
        clickGroup(Screens.start(SideMenuActivity.class), 10);
        Editions.next(PhotoActivity.class);
        // Group 7 opens the survey, with the same page and flag as the main screen's survey tile.
        clickGroup(Screens.start(SideMenuActivity.class), 7);
        Intent survey = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/feedback/view.php", survey.getStringExtra("page"));
        assertTrue(survey.getBooleanExtra("isSurvey", false));
        Editions.logged("koa2020s", "공지사항");
        Editions.logged("koa2020s", "프로그램");
    }

    @Test
    public void sideMenuOpensAfterS2021SavedAGroupItDoesNotHave() {
        // s2021's Photo Gallery is its group 11; s2020's groups end at 10.
        Editions.groupTapped(com.veltanor.koa.s2021.SideMenuActivity.class, 11);
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // The menu must start and still expand group 2 even though a group number it lacks was
        // saved earlier.
        clickGroup(menu, 2);
        assertTrue(((ExpandableListView) menu.findViewById(R.id.menu_list)).isGroupExpanded(2));
    }

    @Test
    public void boothGroupAsksForLoginAndOpensTheBoothOfAMember() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Group 6 is the booth. With no one logged in it shows a dialog, and the positive button
        // leads to login.
        clickGroup(menu, 6);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후 사용할 수 있습니다.", shadowOf(login).getMessage());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editions.next(LoginActivity.class);

        Editions.in("s2020", "3001", "Y", "12345");
        menu = Screens.start(SideMenuActivity.class);
        clickGroup(menu, 6);
        // For a logged-in member the booth page gets include=Y and the member's sid as the
        // barcode. The menu stays open, unlike for the notice group.
        assertEquals(Global.EZVURL + "php/booth/event.php?include=Y&barcode=3001", Editions.next(BoothActivity.class).getStringExtra("page"));
        assertFalse(menu.isFinishing());
    }

    @Test
    public void loginShowsWhenLoggedOutAndLogoutSwapsItBack() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // top_menu7 (logout) is hidden while logged out, and top_menu4 opens the login screen.
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        Screens.click(menu, R.id.top_menu4);
        Editions.next(LoginActivity.class);

        Editions.in("s2020", "3001", "Y", "12345");
        menu = Screens.start(SideMenuActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu4).getVisibility());
        Screens.click(menu, R.id.top_menu7);
        // Logout clears the sid to the empty string, shows login again and logs the label to the
        // server.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).getString("s2020_sid", null));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        Editions.logged("koa2020s", "로그아웃");
    }

    @Test
    public void topButtonsOpenSettingsFavouritesMyPageAndRefuseTheBoothToAnAttendee() {
        Editions.in("s2020", "3001", "Y", "12345");
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu3);
        Editions.next(SettingActivity.class);
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu12);
        // Favourites is the session list with tab -6 and the edition code added.
        assertEquals(Global.EZVURL + "php/session/list.php?tab=-6&code=koa2020s", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(Screens.start(SideMenuActivity.class), R.id.top_menu5);
        // My page is built on Global.URL with the member's sid as user_sid.
        assertEquals(Global.URL + "new_workshop/202001/app/php/attendance.php?user_sid=3001", Editions.next(WebActivity.class).getStringExtra("page"));

        // Member 3004 has booth flag N, so the booth button and my page answer with dialogs
        // instead of pages.
        Editions.in("s2020", "3004", "N", "0000");
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu6);
        assertEquals("Please note that the booth event is a member of the Korean Orthopedic Society.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        Screens.click(menu, R.id.top_menu5);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Screens.next(300) returns null, so no screen was started by either refused tap.
        assertNull(Screens.next(300));
    }

    @Test
    public void sponsorBannersFillTheStrip() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        LinearLayout strip = menu.findViewById(R.id.banner2);
        // The two sponsor banners arrive asynchronously. Once they are added, the banner area is
        // visible.
        Screens.await(() -> strip.getChildCount() == 2);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.bannerV).getVisibility());
    }
}

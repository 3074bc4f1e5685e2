/*
 * Robolectric tests for the f2021 bottom menu and side menu. Each test clicks an entry and checks
 * the started Intent's class, its "page" extra and the isSurvey and isSyncalt flags. Login state
 * is the sid, license and booth strings in the "m2comm" preferences: with no sid the user is a
 * guest, and each member-only entry applies its own rule on license "0000" and on the booth flag.
 * The side menu's expandable list is driven through clickGroup and clickChild, and the group and
 * child of the last tap are read back from the same preferences. Expected URLs reuse
 * MainScreenTest's E and C bases and its assertOpens check.
 */
package com.veltanor.koa.f2021;

import static com.veltanor.koa.f2021.MainScreenTest.C;
import static com.veltanor.koa.f2021.MainScreenTest.E;
import static com.veltanor.koa.f2021.MainScreenTest.assertOpens;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;

import com.veltanor.koa.ListActivity;
import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.module.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;



/** The bottom menu and the side menu of f2021. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    /**
     * Shared with the screens under test; each member call writes here before a menu is clicked or
     * started.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);

    @Before
    public void setUp() {
        Screens.server();
    }

    void member(String sid, String license, String booth) {
        // Stores sid, license and booth flag together with commit, so the next click or start sees
        // all three at once.
        prefs.edit().putString("f2021_sid", sid).putString("f2021_license", license).putString("f2021_booth", booth).commit();
    }

    /** A WebActivity page, one of the screens that carry the bottom menu. */
    BottomMenu bottomMenu() {
        // A WebActivity on the bbs list hosts the bottom bar; the page itself is never checked,
        // only the BottomMenu found in its layout.
        WebActivity web = Screens.start(WebActivity.class, new Intent().putExtra("page", E + "php/bbs/list.php"));
        return web.findViewById(R.id.bottom);
    }

    static String dialogMessage() {
        // Reads the message of the most recently shown AlertDialog, so each call must follow the
        // click that is expected to raise a dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    static void ok() {
        // Presses the positive button of the latest dialog, which is how the login prompt is
        // confirmed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void bottomMenuOpensHomeNowSearchAndFavourites() {
        BottomMenu bottom = bottomMenu();
        // Home has to carry FLAG_ACTIVITY_CLEAR_TOP, so a main screen already in the task comes
        // back with the screens above it cleared instead of a second one being stacked.
        bottom.foot1.performClick();
        Intent home = Screens.next();
        assertEquals(MainActivity.class.getName(), screen(home));
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        bottom.foot3.performClick();
        // Now, search and favourites all open the session list for code koa2021f and differ only
        // in the tab number (-1, -3 and -2); only favourites is checked for isSyncalt.
        assertOpens(WebActivity.class, E + "php/session/list.php?tab=-1&code=koa2021f", Screens.next());
        bottom.foot4.performClick();
        assertOpens(WebActivity.class, E + "php/session/list.php?tab=-3&code=koa2021f", Screens.next());
        bottom.foot5.performClick();
        Intent favourites = Screens.next();
        assertOpens(WebActivity.class, E + "php/session/list.php?tab=-2&code=koa2021f", favourites);
        assertTrue(favourites.getBooleanExtra("isSyncalt", false));
    }

    @Test
    public void bottomBarcodeAsksGuestsToLogInRefusesLicence0000AndOpensTheBarcodeForMembers() {
        BottomMenu bottom = bottomMenu();
        // A guest gets the require-login dialog, and confirming it opens LoginActivity.
        bottom.foot6.performClick();
        assertEquals(bottom.getContext().getString(R.string.require_login_message), dialogMessage());
        ok();
        assertEquals(LoginActivity.class.getName(), screen(Screens.next()));

        // The same BottomMenu instance is clicked again after the preferences change, which shows
        // that it reads the login state at click time. License "0000" is refused without starting
        // any screen.
        member("6004", "0000", "N");
        bottom.foot6.performClick();
        assertEquals("대상자가 아닙니다.", dialogMessage());
        assertNull(Screens.next(500));

        // A member with a real license and booth "Y" opens BarcodeActivity.
        member("6001", "12345", "Y");
        bottom.foot6.performClick();
        assertEquals(BarcodeActivity.class.getName(), screen(Screens.next()));
    }

    /** Clicks a group row of the side menu's list as a tap does. */
    static void clickGroup(AnimatedExpandableListView list, int group) {
        // The group index is packed into an expandable-list position and converted to a flat row,
        // so the click lands on the group row even when groups above it are expanded; the view is
        // null and the id is the group index.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), group);
        Screens.settle(10);
    }

    static void clickChild(AnimatedExpandableListView list, int group, int child) {
        // Same as clickGroup, but it packs a group and child pair so the flat row points at that
        // child under its expanded group.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), child);
        Screens.settle(10);
    }

    @Test
    public void sideMenuGroupsAndTheirChildrenOpenTheirPages() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        AnimatedExpandableListView list = menu.findViewById(R.id.menu_list);
        // Group 0 has no children: one tap opens the bbs list, saves group 0 and finishes the
        // menu.
        clickGroup(list, 0);
        assertOpens(WebActivity.class, E + "php/bbs/list.php", Screens.next());
        assertEquals(0, prefs.getInt("group", -1));
        assertTrue(menu.isFinishing());

        menu = Screens.start(SideMenuActivity.class);
        list = menu.findViewById(R.id.menu_list);
        // Group 1 only expands on a tap and starts nothing; its child 0 then opens the welcome
        // page with its title and saves both the group and the child index.
        clickGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
        assertNull(Screens.next(100));
        clickChild(list, 1, 0);
        Intent welcome = Screens.next();
        assertOpens(WebActivity.class, C + "welcome.html", welcome);
        assertEquals("Welcome Message", welcome.getStringExtra("title"));
        assertEquals(1, prefs.getInt("group", -1));
        assertEquals(0, prefs.getInt("child", -1));

        // Each row holds a childless group index, the expected screen and its page: 9 is the
        // survey, 13 a contents page and 14 the photo gallery, which has no page extra.
        Object[][] leaves = {
                {9, WebActivity.class, E + "php/feedback/view.php"},
                {13, WebActivity.class, C + "useful.html"},
                {14, PhotoActivity.class, null},
        };
        for (Object[] leaf : leaves) {
            // A fresh menu is started for each row because a click that opens a page finishes the
            // menu, as checked above for group 0.
            list = Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
            clickGroup(list, (Integer) leaf[0]);
            Intent intent = Screens.next();
            assertOpens((Class<?>) leaf[1], (String) leaf[2], intent);
            assertEquals(leaf[0].equals(9), intent.getBooleanExtra("isSurvey", false));
        }
        list = Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
        // Group 2 has to be expanded before its child 0 can be clicked; that child opens the
        // glance screen.
        clickGroup(list, 2);
        clickChild(list, 2, 0);
        assertOpens(GlanceActivity.class, E + "php/session/glance.php", Screens.next());

        list = Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
        // Group 4 opens an external URL with ACTION_VIEW instead of an app screen.
        clickGroup(list, 4);
        Intent online = Screens.next();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertEquals("https://mobile.orthocongress.example/", online.getDataString());
    }

    @Test
    public void sideMenuBannersShowAgainAfterAnEmptyReplyAndWrapAfterOneRow() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // The banner checks run only once both seed banners are shown. Editions.bannersAfterNone
        // gets the menu's handler, the banner image URL and a supplier that reads view_width when
        // it is called.
        Screens.await(() -> menu.banner2.getChildCount() == 2);
        Editions.bannersAfterNone(menu, menu.handle, "http://photo-server.example/voting/upload/banner/f2021_1.png", () -> menu.view_width);
    }

    @Test
    public void sideMenuKeepsOneBannerTickerAfterAQuickPauseAndResume() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Same start-up wait as above, then the shared pause and resume check runs on this menu.
        Screens.await(() -> menu.banner2.getChildCount() == 2);
        Editions.oneTickerAfterAQuickPauseAndResume(menu);
    }

    @Test
    public void sideMenuReopensTheLastGroupAndKeepsOneGroupOpen() {
        // A saved "group" value makes the menu start with that group already expanded.
        prefs.edit().putInt("group", 2).commit();
        AnimatedExpandableListView list = Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
        assertTrue(list.isGroupExpanded(2));

        // Expanding group 5 collapses the group that was open before, so at most one group stays
        // open.
        clickGroup(list, 5);
        assertTrue(list.isGroupExpanded(5));
        Screens.await(() -> !list.isGroupExpanded(2));

        // A tap on the open group closes it.
        Screens.settle(500);
        clickGroup(list, 5);
        Screens.await(() -> !list.isGroupExpanded(5));
    }

    @Test
    public void sideMenuOpensAfterF2020SavedAGroupItDoesNotHave() {
        // f2020's Photo Gallery is its group 15; f2021's groups end at 14.
        Editions.groupTapped(com.veltanor.koa.f2020.SideMenuActivity.class, 15);
        AnimatedExpandableListView list = Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
        clickGroup(list, 1);
        assertTrue(list.isGroupExpanded(1));
    }

    @Test
    public void sideMenuLogsInAndOutAndOpensSettingsFavouritesMemoHomeAndTheCongressList() {
        // As a guest, the login entry is shown and the logout entry is hidden; the login entry
        // opens LoginActivity.
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        Screens.click(menu, R.id.top_menu4);
        assertEquals(LoginActivity.class.getName(), screen(Screens.next()));

        member("6001", "12345", "Y");
        menu = Screens.start(SideMenuActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu4).getVisibility());
        // Logout stores an empty sid rather than removing the key, swaps the two entries in place
        // and leaves the menu open.
        Screens.click(menu, R.id.top_menu7);
        assertEquals("", prefs.getString("f2021_sid", null));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        assertFalse(menu.isFinishing());

        // Each row holds a top entry, its screen and an optional page. isSyncalt must be set
        // exactly when a page is given, so the three entries without a page must leave it false.
        Object[][] entries = {
                {R.id.top_menu1, MainActivity.class, null},
                {R.id.top_menu2, ListActivity.class, null},
                {R.id.top_menu3, SettingActivity.class, null},
                {R.id.top_menu11, WebActivity.class, E + "php/session/list.php?tab=-2&code=koa2021f"},
                {R.id.top_menu12, WebActivity.class, E + "php/session/list.php?tab=-6&code=koa2021f"},
        };
        for (Object[] entry : entries) {
            // A new menu each time, because each of these entries finishes the menu it was clicked
            // in.
            menu = Screens.start(SideMenuActivity.class);
            Screens.click(menu, (Integer) entry[0]);
            Intent intent = Screens.next();
            assertOpens((Class<?>) entry[1], (String) entry[2], intent);
            assertEquals(entry[2] != null, intent.getBooleanExtra("isSyncalt", false));
            assertTrue(menu.isFinishing());
        }
    }

    @Test
    public void attendanceOpensTheMembersPageAndIsRefusedToGuestsAndNonMembers() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // A guest gets the require-login dialog; confirming it opens LoginActivity and finishes
        // the menu.
        Screens.click(menu, R.id.top_menu5);
        assertEquals(menu.getString(R.string.require_login_message), dialogMessage());
        ok();
        assertEquals(LoginActivity.class.getName(), screen(Screens.next()));
        assertTrue(menu.isFinishing());

        // License "0000" with booth "Y" and a real license with booth "N" are both refused, so
        // attendance needs a license other than "0000" and booth "Y".
        for (String[] outsider : new String[][]{{"0000", "Y"}, {"12345", "N"}}) {
            member("6004", outsider[0], outsider[1]);
            menu = Screens.start(SideMenuActivity.class);
            Screens.click(menu, R.id.top_menu5);
            assertEquals("대상자가 아닙니다.", dialogMessage());
            assertNull(Screens.next(500));
        }

        member("6002", "23456", "Y");
        menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu5);
        Intent attendance = Screens.next();
        // The attendance page sits under GlobalF21.URL rather than E and carries the member's sid
        // as user_sid.
        assertOpens(WebActivity.class, GlobalF21.URL + "new_workshop/202102/app/php/attendance.php?user_sid=6002", attendance);
        assertTrue(attendance.getBooleanExtra("isSyncalt", false));
    }

    @Test
    public void boothEventOfTheTopBarAndOfTheListIsForBoothMembersOnlyAndKeepsTheMenuOpen() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // The top-bar booth entry and list group 8 share the same rules: a guest gets the login
        // dialog from both, and neither starts a screen.
        Screens.click(menu, R.id.top_menu6);
        assertEquals(menu.getString(R.string.require_login_message), dialogMessage());
        clickGroup(menu.findViewById(R.id.menu_list), 8);
        assertEquals(menu.getString(R.string.require_login_message), dialogMessage());
        assertNull(Screens.next(500));

        // Only booth "Y" is let in: an empty booth flag is refused too.
        member("6001", "12345", "");
        menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu6);
        assertTrue(dialogMessage().startsWith("Please note that the booth event is a member"));
        clickGroup(menu.findViewById(R.id.menu_list), 8);
        assertTrue(dialogMessage().startsWith("Please note that the booth event is a member"));
        assertNull(Screens.next(500));

        // A booth member opens BoothActivity with the sid as barcode from both entries, and unlike
        // the other entries the menu is not finished.
        member("6001", "12345", "Y");
        menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu6);
        assertOpens(BoothActivity.class, E + "php/booth/event.php?include=Y&barcode=6001", Screens.next());
        clickGroup(menu.findViewById(R.id.menu_list), 8);
        assertOpens(BoothActivity.class, E + "php/booth/event.php?include=Y&barcode=6001", Screens.next());
        assertFalse(menu.isFinishing());
    }
}

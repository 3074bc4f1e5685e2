/*
 * Covers s2021 navigation: the bottom menu of the web and main screens, the program popup on the
 * main screen, and the side menu with its expandable groups, shortcut buttons and banner row. Taps
 * are made through Screens.click or performItemClick. They are judged by opened(), which checks
 * the class of the next started Intent, by the latest alert dialog's message, or by log.php
 * entries on the server. Member state is written into the m2comm preferences between taps. The
 * side menu keeps the last expanded group under the key "group", which some tests remove so that
 * list positions equal group numbers.
 */
package com.veltanor.koa.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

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

import congress.CongressServer;

/** The s2021 bottom menu, its program popup and the side menu. */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    static final String E = "http://eventhost.example/voting/";

    SharedPreferences prefs;

    @Before
    public void setUp() {
        Screens.server();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);
    }

    /**
     * Fails unless the next started activity is of the given class, and returns its intent for
     * checks of its extras.
     */
    static Intent opened(Class<?> type) {
        Intent intent = Screens.next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bottomMenuOpensHomeAndTheSessionLists() {
        WebActivity web = Screens.start(WebActivity.class, new Intent().putExtra("page", E + "php/bbs/list.php"));
        Screens.click(web, R.id.foot1);
        // The Home intent carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((opened(MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Screens.click(web, R.id.foot3);
        // foot3, foot4 and foot5 open the session list with tab -1, -3 and -2 in turn.
        assertEquals(E + "php/session/list.php?tab=-1&code=koa2021s", opened(WebActivity.class).getStringExtra("page"));
        Screens.click(web, R.id.foot4);
        assertEquals(E + "php/session/list.php?tab=-3&code=koa2021s", opened(WebActivity.class).getStringExtra("page"));
        Screens.click(web, R.id.foot5);
        Intent favourites = opened(WebActivity.class);
        assertEquals(E + "php/session/list.php?tab=-2&code=koa2021s", favourites.getStringExtra("page"));
        // Only the tab -2 list is flagged isSyncalt.
        assertTrue(favourites.getBooleanExtra("isSyncalt", false));
        // Four taps were made, and three log.php entries are awaited.
        Screens.await(() -> CongressServer.log().stream().filter(l -> "log.php".equals(l.get("php"))).count() == 3);
    }

    @Test
    public void bottomMenuQrButtonAsksForLoginRefusesNonMembersAndOpensTheQr() {
        MainActivity main = MainScreenTest.startMain();
        // With no sid, the QR tap shows the login-required dialog, and its positive button opens
        // the login screen.
        Screens.click(main, R.id.foot6);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후 사용할 수 있습니다.", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opened(LoginActivity.class);

        // sid 5004 with license 0000 is refused as not eligible; sid 5001 with license 12345 opens
        // the QR screen.
        prefs.edit().putString("s2021_sid", "5004").putString("s2021_license", "0000").commit();
        Screens.click(main, R.id.foot6);
        assertEquals("대상자가 아닙니다.", message(ShadowAlertDialog.getLatestAlertDialog()));

        prefs.edit().putString("s2021_sid", "5001").putString("s2021_license", "12345").commit();
        Screens.click(main, R.id.foot6);
        opened(BarcodeActivity.class);
    }

    /**
     * Returns the dialog's message text, read from its Robolectric shadow.
     */
    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** Opens the side menu and gives back its group list. */
    static AnimatedExpandableListView menuList() {
        // Each call starts a new side menu, which reads the saved group afresh.
        return Screens.start(SideMenuActivity.class).findViewById(R.id.menu_list);
    }

    @Test
    public void programButtonTogglesThePopupWhoseButtonsOpenGlanceTheDaysAndCategories() {
        MainActivity main = MainScreenTest.startMain();
        LinearLayout pop = main.findViewById(R.id.s2021_main_pop);
        View label = main.findViewById(R.id.footic2_txt);
        // The first tap on foot2 shows the popup. The label's hiding is awaited rather than
        // checked at once.
        Screens.click(main, R.id.foot2);
        assertEquals(View.VISIBLE, pop.getVisibility());
        Screens.await(() -> label.getVisibility() == View.GONE);

        Screens.click(main, R.id.s2021_main_popBt1);
        assertEquals(E + "php/session/glance.php", opened(GlanceActivity.class).getStringExtra("page"));
        int[] days = {R.id.s2021_main_popBt2, R.id.s2021_main_popBt3, R.id.s2021_main_popBt4};
        // popBt2, popBt3 and popBt4 open day lists: i = 0, 1, 2 gives tab 260, 261, 262.
        for (int i = 0; i < 3; i++) {
            Screens.click(main, days[i]);
            assertEquals(E + "php/session/list.php?tab=" + (260 + i), opened(WebActivity.class).getStringExtra("page"));
        }
        Screens.click(main, R.id.s2021_main_popBt5);
        assertEquals(E + "php/session/category.php", opened(WebActivity.class).getStringExtra("page"));

        // A second tap on foot2 hides the popup and brings the label back.
        Screens.click(main, R.id.foot2);
        assertEquals(View.GONE, pop.getVisibility());
        Screens.await(() -> label.getVisibility() == View.VISIBLE);
    }

    @Test
    public void sideMenuOpensGroupsAndItemsAndKeepsTheOpenGroup() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        AnimatedExpandableListView list = menu.findViewById(R.id.menu_list);
        // Twelve groups, numbered 0 to 11.
        assertEquals(12, list.getExpandableListAdapter().getGroupCount());
        Screens.await(() -> ((LinearLayout) menu.findViewById(R.id.banner2)).getChildCount() == 2);

        // A group without items opens its page and closes the menu.
        list.performItemClick(null, 0, 0);
        assertEquals(E + "php/bbs/list.php", opened(WebActivity.class).getStringExtra("page"));
        // The menu closes itself after opening a group's page.
        assertTrue(menu.isFinishing());

        // A group with items expands; an item opens its screen with its label as title.
        AnimatedExpandableListView programs = menuList();
        // performItemClick takes flat list positions. With every group closed, position 2 is group
        // 2, which expands.
        programs.performItemClick(null, 2, 2);
        assertTrue(programs.isGroupExpanded(2));
        // Its seven items come from the server, so the count is awaited.
        Screens.await(() -> programs.getExpandableListAdapter().getChildrenCount(2) == 7);
        // Position 3 is now the first item of group 2, just below its header. It opens the glance
        // screen titled with the item's label.
        programs.performItemClick(null, 3, 0);
        Intent glance = opened(GlanceActivity.class);
        assertEquals(E + "php/session/glance.php", glance.getStringExtra("page"));
        assertEquals("Program at a Glance", glance.getStringExtra("title"));
        // The tap logs the group label as info and the item label as info2.
        Screens.await(() -> CongressServer.log().stream().anyMatch(l -> "프로그램".equals(l.get("info")) && "Program at a Glance".equals(l.get("info2"))));

        // Reopened, the menu shows that group expanded again.
        AnimatedExpandableListView again = menuList();
        assertTrue(again.isGroupExpanded(2));
        // Position 4 is the second item of group 2, which opens the day list for tab 260.
        again.performItemClick(null, 4, 1);
        assertEquals(E + "php/session/list.php?tab=260", opened(WebActivity.class).getStringExtra("page"));

        // Clearing the saved group leaves every group closed on reopen, so position 8 is group 8
        // and not an item of group 2.
        prefs.edit().remove("group").commit();
        menuList().performItemClick(null, 8, 8);
        Intent survey = opened(WebActivity.class);
        assertEquals(E + "php/feedback/view.php", survey.getStringExtra("page"));
        // That group opens the survey page flagged isSurvey.
        assertTrue(survey.getBooleanExtra("isSurvey", false));

        prefs.edit().remove("group").commit();
        // For the same reason position 11 is the last group, which opens the photo screen.
        menuList().performItemClick(null, 11, 11);
        opened(PhotoActivity.class);
    }

    @Test
    public void sideMenuKeepsOneBannerTickerAfterAQuickPauseAndResumeAndShowsBannersAgainAfterNone() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        Screens.await(() -> ((LinearLayout) menu.findViewById(R.id.banner2)).getChildCount() == 2);
        Editions.oneTickerAfterAQuickPauseAndResume(menu);

        // A later banner reply is handled as the one of a resume: none hides the row, a list shows it again.
        View row = menu.findViewById(R.id.bannerV);
        // A banner reply (what 1) whose payload is "null" hides the row.
        menu.handle.obtainMessage(1, "null").sendToTarget();
        Screens.settle(10);
        assertEquals(View.GONE, row.getVisibility());
        // A reply with one banner and an empty link shows the row again with that single banner.
        menu.handle.obtainMessage(1, "[{\"image\":\"http://photo-server.example/voting/upload/banner/s2021_1.png\",\"linkurl\":\"\"}]").sendToTarget();
        Screens.await(() -> ((LinearLayout) menu.findViewById(R.id.banner2)).getChildCount() == 1);
        assertEquals(View.VISIBLE, row.getVisibility());
    }

    @Test
    public void sideMenuOpensAfterF2021SavedAGroupItDoesNotHave() {
        // f2021's Photo Gallery is its group 14; s2021's groups end at 11.
        Editions.groupTapped(com.veltanor.koa.f2021.SideMenuActivity.class, 14);
        // The menu must start with that stored index and still expand group 2 on a tap.
        AnimatedExpandableListView list = menuList();
        list.performItemClick(null, 2, 2);
        assertTrue(list.isGroupExpanded(2));
    }

    @Test
    public void sideMenuBoothGroupAsksForLoginAndAdmitsOnlyBoothMembers() {
        AnimatedExpandableListView list = menuList();
        // With all groups closed, position 7 is the booth group; a logged-out tap asks for login.
        list.performItemClick(null, 7, 7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후 사용할 수 있습니다.", message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        opened(LoginActivity.class);

        // A logged-in member with booth N gets the members-only message.
        prefs.edit().putString("s2021_sid", "5004").putString("s2021_booth", "N").commit();
        list.performItemClick(null, 7, 7);
        assertEquals("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.", message(ShadowAlertDialog.getLatestAlertDialog()));

        prefs.edit().putString("s2021_sid", "5001").putString("s2021_booth", "Y").commit();
        list.performItemClick(null, 7, 7);
        // With booth Y, the booth screen opens on the event page, with the sid passed as the
        // barcode.
        assertEquals(E + "php/booth/event.php?include=Y&barcode=5001", opened(BoothActivity.class).getStringExtra("page"));
    }

    @Test
    public void sideMenuShortcutsSwapLoginForLogoutAndOpenTheirScreens() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // When logged out, the login shortcut top_menu4 shows and the logout shortcut top_menu7 is
        // hidden.
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        Screens.click(menu, R.id.top_menu4);
        opened(LoginActivity.class);

        prefs.edit().putString("s2021_sid", "5001").putString("s2021_booth", "Y").putString("s2021_license", "12345").commit();
        // After login, a new menu hides the login shortcut.
        menu = Screens.start(SideMenuActivity.class);
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu4).getVisibility());
        Screens.click(menu, R.id.top_menu5);
        Intent attendance = opened(WebActivity.class);
        // The attendance shortcut passes the sid as user_sid.
        assertEquals("https://www.association.example/new_workshop/202101/app/php/attendance.php?user_sid=5001", attendance.getStringExtra("page"));
        Screens.click(menu, R.id.top_menu1);
        opened(MainActivity.class);
        Screens.click(menu, R.id.top_menu2);
        opened(ListActivity.class);
        Screens.click(menu, R.id.top_menu3);
        opened(SettingActivity.class);
        Screens.click(menu, R.id.top_menu11);
        assertEquals(E + "php/session/list.php?tab=-2&code=koa2021s", opened(WebActivity.class).getStringExtra("page"));
        Screens.click(menu, R.id.top_menu12);
        // top_menu11 and top_menu12 open the session lists with tab -2 and -6.
        assertEquals(E + "php/session/list.php?tab=-6&code=koa2021s", opened(WebActivity.class).getStringExtra("page"));

        // Logout empties the sid and swaps the shortcuts back on the same screen, without
        // restarting it.
        Screens.click(menu, R.id.top_menu7);
        assertEquals("", prefs.getString("s2021_sid", null));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
    }

}

/*
 * Checks the s2019 bottom bar and side menu: which pages their items open, which need a logged-in
 * or eligible member, and the sponsor banners loaded from the server. Member state comes from
 * MainScreenTest.login, and each gate is tried in turn with no member, an ineligible one (booth N)
 * and an eligible one (booth Y). The side menu's expandable list is driven by flat position
 * through performItemClick, so the positions used depend on which groups are expanded at that
 * moment.
 */
package com.veltanor.koa.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.module.AnimatedExpandableListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** s2019's bottom menu and side menu (groups, children, header, banners). */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void bottomMenuOpensProgramListsAndTheBarcodeForEligibleMembers() {
        WebActivity screen = Screens.start(WebActivity.class, new Intent().putExtra("page", "http://vote-service.example/voting/php/bbs/list.php"));
        Screens.click(screen, R.id.foot2);
        // Bottom items put code in the page but no deviceid.
        assertEquals("http://vote-service.example/voting/php/session/glance.php?code=koa2019s", Screens.next().getStringExtra("page"));
        Screens.click(screen, R.id.foot3);
        assertEquals("http://vote-service.example/voting/php/session/list.php?tab=-1&code=koa2019s", Screens.next().getStringExtra("page"));

        // foot6 gates the barcode: with no sid it asks for login, with booth N it shows a refusal,
        // and with booth Y it opens the barcode screen. The log entries are checked after all
        // three steps.
        Screens.click(screen, R.id.foot6);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        MainScreenTest.login("1004", "0000", "N");
        Screens.click(screen, R.id.foot6);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        MainScreenTest.login("1001", "12345", "Y");
        Screens.click(screen, R.id.foot6);
        assertEquals(BarcodeActivity.class.getName(), Screens.next().getComponent().getClassName());
        Screens.await(() -> MainScreenTest.logged("NOW") && MainScreenTest.logged("바코드"));
    }

    @Test
    public void sideMenuGroupsAndChildrenOpenTheirPagesAndTheBannersLoad() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        LinearLayout banners = menu.findViewById(R.id.banner2);
        // Four banners arrive from the server, and the first opens its link outside the app as
        // ACTION_VIEW.
        Screens.await(() -> banners.getChildCount() == 4);
        banners.getChildAt(0).performClick();
        Intent sponsor = Screens.next();
        assertEquals(Intent.ACTION_VIEW, sponsor.getAction());
        assertEquals("http://congress.example/sponsor/one", sponsor.getDataString());

        AnimatedExpandableListView list = menu.findViewById(R.id.menu_list);
        // Expanding group 2 puts its six children at flat positions 3 to 8. So position 4 is its
        // second child, the day page for tab 43 with the day as title, and choosing it closes the
        // menu.
        list.performItemClick(null, 2, 2);
        Screens.await(() -> list.isGroupExpanded(2) && list.getExpandableListAdapter().getChildrenCount(2) == 6);
        list.performItemClick(null, 4, 1);
        Intent day = Screens.next();
        assertEquals("http://vote-service.example/voting/php/session/list.php?tab=43", day.getStringExtra("page"));
        assertEquals("4. 19 (금)", day.getStringExtra("title"));
        assertTrue(menu.isFinishing());

        menu = Screens.start(SideMenuActivity.class);
        AnimatedExpandableListView again = menu.findViewById(R.id.menu_list);
        // On a fresh menu nothing is expanded, so position 0 is the first group, which opens the
        // notice board page. The wait also covers the program group expanded in the previous menu.
        again.performItemClick(null, 0, 0);
        assertEquals("http://vote-service.example/voting/php/bbs/list.php", Screens.next().getStringExtra("page"));
        Screens.await(() -> MainScreenTest.logged("프로그램") && MainScreenTest.logged("공지사항"));

        menu = Screens.start(SideMenuActivity.class);
        again = menu.findViewById(R.id.menu_list);
        // On a collapsed list, position 11 is the photo entry.
        again.performItemClick(null, 11, 11);
        assertEquals(PhotoActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void aQuickPauseAndResumeLeavesOneBannerTicker() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        LinearLayout banners = menu.findViewById(R.id.banner2);
        Screens.await(() -> banners.getChildCount() == 4);
        // A pause and resume back to back must leave a single banner ticker running, not one per
        // resume.
        menu.onPause();
        menu.onResume();
        Screens.quiet();
        Screens.settle(200);
        assertEquals(1, Editions.tickers(SideMenuActivity.class));
    }

    @Test
    public void sideMenuHeaderSwapsLoginAndLogoutAndGatesTheMemberPages() {
        SideMenuActivity menu = Screens.start(SideMenuActivity.class);
        // Logged out, the header hides top_menu7, and the member-only list entry at position 7
        // answers with a login notice.
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu7).getVisibility());
        ((AnimatedExpandableListView) menu.findViewById(R.id.menu_list)).performItemClick(null, 7, 7);
        assertEquals("로그인 후 이용 가능합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MainScreenTest.login("1004", "0000", "N");
        menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu5);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        MainScreenTest.login("1001", "12345", "Y");
        menu = Screens.start(SideMenuActivity.class);
        // Logged in, top_menu4 is hidden. top_menu5 opens the attendance page with the member's
        // sid and top_menu6 opens the booth event. top_menu7 logs out, which brings top_menu4 back
        // and writes an empty sid.
        assertEquals(View.GONE, menu.findViewById(R.id.top_menu4).getVisibility());
        Screens.click(menu, R.id.top_menu5);
        assertEquals("https://www.society-site.example/new_workshop/201901/app/php/attendance.php?user_sid=1001", Screens.next().getStringExtra("page"));
        menu = Screens.start(SideMenuActivity.class);
        Screens.click(menu, R.id.top_menu6);
        assertEquals("http://vote-service.example/voting/php/booth/event.php?include=Y&barcode=1001", Screens.next().getStringExtra("page"));
        Screens.click(menu, R.id.top_menu7);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.top_menu4).getVisibility());
        assertEquals("", menu.getSharedPreferences("m2comm", 0).getString("sid", null));
    }
}

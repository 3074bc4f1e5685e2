/*
 * Drives f2020's main screen through its bottom-bar tabs and checks three things for each tap:
 * which screen starts, the page extra it carries, and which labels are logged under the koa2020
 * code. Each test starts MainActivity afresh after Editions.server runs. Where a tab depends on
 * who is logged in, the member is put in place with Editions.in before the tap.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.koa.voting.Question;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** f2020's bottom menu and its program popup, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    @Test
    public void tabsOpenTheSessionListsTheVotingAndHome() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.foot3);
        // The all-sessions tab passes tab=-1 and the favourites tab passes tab=-2, and both carry
        // the koa2020 code in the query.
        assertEquals(Global.EZVURL + "php/session/list.php?tab=-1&code=koa2020", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.foot5);
        Intent favourites = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=-2&code=koa2020", favourites.getStringExtra("page"));
        // The default of false here means this assertion fails if the favourites tab leaves the
        // isSyncalt extra out.
        assertTrue(favourites.getBooleanExtra("isSyncalt", false));
        Screens.click(main, R.id.foot99);
        // The voting tab starts Question, and the home tab starts MainActivity again even when the
        // main screen is already showing.
        Editions.next(Question.class);
        Screens.click(main, R.id.foot1);
        Editions.next(MainActivity.class);
        // Both log entries are checked only after all taps: one for the session list and one for
        // the favourites list, with the labels compared exactly as given.
        Editions.logged("koa2020", "NOW");
        Editions.logged("koa2020", "즐겨찾기");
    }

    @Test
    public void programTabTogglesThePopupWhoseButtonsOpenTheCongressDays() {
        MainActivity main = Screens.start(MainActivity.class);
        View popup = main.findViewById(R.id.s2020_main_pop);
        // The popup starts hidden and foot2 switches it on each tap: GONE, then VISIBLE, then GONE
        // again on the second tap.
        assertEquals(View.GONE, popup.getVisibility());
        Screens.click(main, R.id.foot2);
        assertEquals(View.VISIBLE, popup.getVisibility());
        Screens.click(main, R.id.s2020_main_popBt3);
        // The third popup button opens day tab 236 with no code parameter, unlike the footer
        // lists, while the first button opens the glance screen instead of a list.
        assertEquals(Global.EZVURL + "php/session/list.php?tab=236", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.s2020_main_popBt1);
        assertEquals(Global.EZVURL + "php/session/glance.php", Editions.next(GlanceActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.foot2);
        assertEquals(View.GONE, popup.getVisibility());
        // This day label goes with tab 236, the same tab that GlanceTest's alarms place on Oct.
        // 16.
        Editions.logged("koa2020", "Oct. 16(Fri.)");
    }

    @Test
    public void barcodeTabAsksForLoginRefusesLicence0000AndOpensTheCodeOfAMember() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.foot6);
        // With no member stored, the tab shows a dialog instead of starting a screen, and the
        // dialog's positive button leads to login.
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Available after login.", shadowOf(login).getMessage());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editions.next(LoginActivity.class);

        // A member with booth flag N and licence 0000 gets the refusal message, and Screens.next
        // returning null shows that no screen was started.
        Editions.in("f2020", "4004", "N", "0000");
        Screens.click(main, R.id.foot6);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Screens.next(300));

        // A member with booth flag Y gets BarcodeActivity, opened on the booth event page.
        Editions.in("f2020", "4001", "Y", "12345");
        Screens.click(main, R.id.foot6);
        assertEquals(Global.EZVURL + "php/booth/event.php", Editions.next(BarcodeActivity.class).getStringExtra("page"));
        Editions.logged("koa2020", "바코드");
    }
}

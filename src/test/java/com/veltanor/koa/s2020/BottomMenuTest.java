/*
 * Robolectric tests for the s2020 main screen's bottom menu and its program popup. The main helper
 * starts MainActivity and waits until the voting view is visible, which the class comment ties to
 * the vote flag's answer; tab clicks before that point would not be wired. Each test then clicks a
 * tab and checks the started screen's intent.
 */
package com.veltanor.koa.s2020;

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

import congress.CongressServer;

/** s2020's bottom menu and its program popup, on the main screen (wired once the vote flag has answered). */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * Every test starts from here, so the waits cover the flag request before any tab is clicked.
     */
    private static MainActivity main() {
        MainActivity main = Screens.start(MainActivity.class);
        View voting = main.findViewById(R.id.f2019_voting);
        Screens.await(() -> voting.getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void tabsOpenTheSessionListsAndHome() {
        MainActivity main = main();
        Screens.click(main, R.id.foot3);
        // Tab foot3 opens session list tab -1. Tab foot5 opens favourites, tab -2, with isSyncalt
        // set; both URLs carry the edition code.
        assertEquals(Global.EZVURL + "php/session/list.php?tab=-1&code=koa2020s", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.foot5);
        Intent favourites = Editions.next(WebActivity.class);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=-2&code=koa2020s", favourites.getStringExtra("page"));
        assertTrue(favourites.getBooleanExtra("isSyncalt", false));
        Screens.click(main, R.id.foot1);
        Editions.next(MainActivity.class);
        Editions.logged("koa2020s", "NOW");
    }

    @Test
    public void flagFileSwapsTheBarcodeTabForTheVotingTab() {
        MainActivity main = main();
        // While the flag file is not "Y", the barcode tab foot6 shows and the voting tab foot99 is
        // hidden.
        assertEquals(View.VISIBLE, main.findViewById(R.id.foot6).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.foot99).getVisibility());

        // Setting the flag file to "Y" on the server and starting a new main screen swaps the two
        // tabs. foot99 then opens the Question screen.
        CongressServer.flag("app/flag2020.txt", "Y");
        MainActivity voting = main();
        View foot99 = voting.findViewById(R.id.foot99);
        Screens.await(() -> foot99.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, voting.findViewById(R.id.foot6).getVisibility());
        Screens.click(voting, R.id.foot99);
        Editions.next(Question.class);
    }

    @Test
    public void programTabTogglesThePopupWhoseButtonsOpenTheCongressDays() {
        MainActivity main = main();
        View popup = main.findViewById(R.id.s2020_main_pop);
        // foot2 toggles the popup: the first click shows it, the second hides it. popBt4 opens
        // session list tab 195.
        Screens.click(main, R.id.foot2);
        assertEquals(View.VISIBLE, popup.getVisibility());
        Screens.click(main, R.id.s2020_main_popBt4);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=195", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(main, R.id.foot2);
        assertEquals(View.GONE, popup.getVisibility());
        Editions.logged("koa2020s", "8.01(토)");
    }

    @Test
    public void barcodeTabAsksForLoginRefusesLicence0000AndOpensTheCodeOfAMember() {
        MainActivity main = main();
        Screens.click(main, R.id.foot6);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후 사용할 수 있습니다.", shadowOf(login).getMessage());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editions.next(LoginActivity.class);

        // The same main screen is reused for all three clicks, so the barcode tab rechecks the
        // login state on each click. A licence of "0000" is refused with no screen started, and
        // member 3001 reaches BarcodeActivity.
        Editions.in("s2020", "3004", "N", "0000");
        Screens.click(main, R.id.foot6);
        assertEquals("대상자가 아닙니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Screens.next(300));

        Editions.in("s2020", "3001", "Y", "12345");
        Screens.click(main, R.id.foot6);
        assertEquals(Global.EZVURL + "php/booth/event.php", Editions.next(BarcodeActivity.class).getStringExtra("page"));
        Editions.logged("koa2020s", "바코드");
    }
}

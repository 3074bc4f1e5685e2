/*
 * Robolectric tests for the s2020 booth event screen and the barcode screen. Each test selects a
 * member id and membership state before starting a screen. The stub server returns per-member
 * booth counts and gift states, and the tests check which panels, texts and barcodes follow. booth
 * builds BoothActivity straight from the event page URL for a member id. text reads a TextView's
 * current text.
 */
package com.veltanor.koa.s2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** s2020's booth event (its gates, page, panels, barcode overlay and popup) and the barcode screen. */
@RunWith(RobolectricTestRunner.class)
public class BoothBarcodeTest {

    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * Opens the booth screen directly, the same way the main screen's menu does, with the member
     * id as the barcode parameter. The tests below pick 3001, 3003 or 3004 to get different booth
     * and gift states from the server.
     */
    private static BoothActivity booth(String sid) {
        Editions.in("s2020", sid, "Y", "12345");
        return Screens.start(BoothActivity.class, new Intent().putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + sid));
    }

    private static String text(BoothActivity booth, int id) {
        return ((TextView) booth.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenAsksForLoginThenMembershipBeforeTheBooth() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.menu7);
        AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
        // Without a login, the booth menu shows a dialog. Its positive button opens LoginActivity
        // and finishes the main screen.
        assertEquals("로그인 후 사용할 수 있습니다.", shadowOf(login).getMessage());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editions.next(LoginActivity.class);
        assertTrue(main.isFinishing());

        // With member state "N", the booth menu is refused with a members-only message, and no
        // screen is started within the 300 wait.
        Editions.in("s2020", "3004", "N", "0000");
        Screens.click(Screens.start(MainActivity.class), R.id.menu7);
        assertEquals("한빛협회 부스이벤트는 한빛협회 정회원만 가능합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Screens.next(300));
    }

    @Test
    public void boothShowsTheEventPageAndAGiftTargetsCount() {
        Editions.in("s2020", "3002", "Y", "23456");
        Screens.click(Screens.start(MainActivity.class), R.id.menu7);
        BoothActivity booth = Screens.follow(Editions.next(BoothActivity.class));
        assertTrue(shadowOf((WebView) booth.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(Global.EZVURL + "php/booth/event.php?include=Y&barcode=3002&code=koa2020s&deviceid="));
        // Booth counts arrive asynchronously, so each check waits until all_cnt has text.
        Screens.await(() -> text(booth, R.id.all_cnt).length() > 0);
        // Member 3002 has a count of 30 booths and is eligible for a gift, so the gift panel
        // layout2 shows the "target" label.
        assertEquals("30개 Booth 참여완료", text(booth, R.id.all_cnt));
        assertEquals(View.VISIBLE, booth.findViewById(R.id.layout2).getVisibility());
        assertEquals("교환대상", text(booth, R.id.layout2_txt));
        Editions.logged("koa2020s", "부스이벤트");
    }

    @Test
    public void panelsFollowTheCountAndTheGift() {
        // The gift panels depend on the member: 3004 shows layout1. 3003 has already exchanged, so
        // it shows layout3 and the "exchanged" texts. For 3001, layout2_open stays hidden.
        BoothActivity none = booth("3004");
        Screens.await(() -> text(none, R.id.all_cnt).length() > 0);
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout1).getVisibility());

        BoothActivity exchanged = booth("3003");
        Screens.await(() -> text(exchanged, R.id.all_cnt).length() > 0);
        assertEquals(View.VISIBLE, exchanged.findViewById(R.id.layout3).getVisibility());
        assertTrue(text(exchanged, R.id.booth_event_info5).endsWith("교환 완료"));
        assertEquals("교환완료", text(exchanged, R.id.layout2_txt));

        BoothActivity below = booth("3001");
        Screens.await(() -> text(below, R.id.all_cnt).length() > 0);
        assertEquals(View.GONE, below.findViewById(R.id.layout2_open).getVisibility());
    }

    @Test
    public void popupButtonsAndTopBarOpenTheirScreens() {
        BoothActivity booth = booth("3001");
        // A PDF link is taken over and handed to another app as an application/pdf intent instead
        // of loading in the page.
        assertTrue(Editions.link(booth, Global.EZVURL + "upload/booth_map.pdf"));
        assertEquals("application/pdf", Editions.next(null).getType());
        // foot2 opens the program popup, whose buttons start the glance page and session lists for
        // tabs 194 and the category page.
        Screens.click(booth, R.id.foot2);
        assertEquals(View.VISIBLE, booth.findViewById(R.id.s2020_main_pop).getVisibility());
        Screens.click(booth, R.id.s2020_main_popBt1);
        assertEquals(Global.EZVURL + "php/session/glance.php", Editions.next(GlanceActivity.class).getStringExtra("page"));
        Screens.click(booth, R.id.s2020_main_popBt3);
        assertEquals(Global.EZVURL + "php/session/list.php?tab=194", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(booth, R.id.s2020_main_popBt5);
        assertEquals(Global.EZVURL + "php/session/category.php", Editions.next(WebActivity.class).getStringExtra("page"));
        Screens.click(booth, R.id.menu);
        Editions.next(SideMenuActivity.class);
        // Home starts MainActivity and finishes the booth screen, so back does not return to it.
        Screens.click(booth, R.id.home);
        Editions.next(MainActivity.class);
        assertTrue(booth.isFinishing());
        Editions.logged("koa2020s", "세션");
    }

    @Test
    public void barcodeOverlayAndBarcodeScreenShowTheCodeOfTheMember() throws Exception {
        BoothActivity booth = booth("3001");
        // The member's code is shown as text. Decoding the drawn barcode image must give the same
        // string, both in the booth overlay and on the barcode screen.
        assertEquals("3001A", text(booth, R.id.barcodeID));
        Screens.click(booth, R.id.barcodeClick);
        assertEquals(View.VISIBLE, booth.findViewById(R.id.barcode_layout).getVisibility());
        assertEquals("3001A", Editions.decode(booth.findViewById(R.id.barcode_image)));
        Screens.click(booth, R.id.barcode_close2);
        assertEquals(View.GONE, booth.findViewById(R.id.barcode_layout).getVisibility());

        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.barcode);
        BarcodeActivity code = Screens.follow(Editions.next(BarcodeActivity.class));
        assertEquals("3001A", ((TextView) code.findViewById(R.id.barcodeID)).getText().toString());
        assertEquals("3001A", Editions.decode(code.findViewById(R.id.barcode_image)));
        // Tapping anywhere on the barcode layout closes the barcode screen.
        Screens.click(code, R.id.barcode_layout);
        assertTrue(code.isFinishing());
    }
}

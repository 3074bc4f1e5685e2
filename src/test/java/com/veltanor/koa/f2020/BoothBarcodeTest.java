/*
 * Checks f2020's booth event and barcode screens: who MainActivity lets into the booth, what the
 * booth page loads, which panels the member's count and gift state show, and the barcode built
 * from the member's sid. Editions.in sets the logged-in f2020 member before a screen starts, and
 * the booth helper does that and then opens BoothActivity on the event page for that sid. Each
 * panel check waits for the count text before reading any panel.
 */
package com.veltanor.koa.f2020;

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

/** f2020's booth event (its gates, page and panels) and the barcode screen. */
@RunWith(RobolectricTestRunner.class)
public class BoothBarcodeTest {

    @Before
    public void setUp() {
        // Each test starts from the server state Editions.server() sets up.
        Editions.server();
    }

    private static BoothActivity booth(String sid) {
        // Logs in the given sid with Y and 12345 before the screen starts, because the booth page
        // is built for a logged-in member.
        Editions.in("f2020", sid, "Y", "12345");
        // The address carries include=Y and the sid as barcode, in the same shape that the main
        // screen's route loads in the next test.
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
        // With no login, menu7 shows only the notice, and its positive button opens LoginActivity
        // and finishes the main screen.
        assertEquals("Available after login.", shadowOf(login).getMessage());
        login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Editions.next(LoginActivity.class);
        assertTrue(main.isFinishing());

        // A member logged in with N gets the membership dialog, and Screens.next(300) returning
        // null shows that no screen was started.
        Editions.in("f2020", "4004", "N", "0000");
        Screens.click(Screens.start(MainActivity.class), R.id.menu7);
        assertEquals("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(Screens.next(300));
    }

    @Test
    public void boothShowsTheEventPageAndAGiftTargetsCount() {
        Editions.in("f2020", "4002", "Y", "23456");
        Screens.click(Screens.start(MainActivity.class), R.id.menu7);
        BoothActivity booth = Screens.follow(Editions.next(BoothActivity.class));
        // The booth page gets code=koa2020 and a device id after the sid.
        assertTrue(shadowOf((WebView) booth.findViewById(R.id.webview)).getLastLoadedUrl()
                .startsWith(Global.EZVURL + "php/booth/event.php?include=Y&barcode=4002&code=koa2020&deviceid="));
        // all_cnt stays empty until the reply arrives, so its text length gates the checks.
        Screens.await(() -> text(booth, R.id.all_cnt).length() > 0);
        // Member 4002's reply gives 30 booths and shows layout2 with its label.
        assertEquals("30개 Booth 참여완료", text(booth, R.id.all_cnt));
        assertEquals(View.VISIBLE, booth.findViewById(R.id.layout2).getVisibility());
        assertEquals("교환대상", text(booth, R.id.layout2_txt));
        Editions.logged("koa2020", "BoothEvent");
        String pdf = Global.EZVURL + "upload/booth.pdf";
        // link returns true for the PDF, which leaves the web view as an intent carrying the PDF
        // address as its data.
        assertTrue(Editions.link(booth, pdf));
        assertEquals(pdf, Editions.next(null).getDataString());
    }

    @Test
    public void panelsFollowTheCountAndTheGift() {
        BoothActivity none = booth("4004");
        Screens.await(() -> text(none, R.id.all_cnt).length() > 0);
        // Member 4004 gets layout1 and no open button.
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout1).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.layout2_open).getVisibility());

        BoothActivity exchanged = booth("4003");
        Screens.await(() -> text(exchanged, R.id.all_cnt).length() > 0);
        // 4003's exchanged gift shows layout3 straight away, and after closing it, layout2_open
        // reopens it.
        assertEquals(View.VISIBLE, exchanged.findViewById(R.id.layout3).getVisibility());
        assertTrue(text(exchanged, R.id.booth_event_info5).endsWith("교환 완료"));
        Screens.click(exchanged, R.id.layout3_close);
        Screens.click(exchanged, R.id.layout2_open);
        assertEquals(View.VISIBLE, exchanged.findViewById(R.id.layout3).getVisibility());

        BoothActivity below = booth("4001");
        Screens.await(() -> text(below, R.id.all_cnt).length() > 0);
        // 4001 at 12 booths shows neither layout2 nor its open button, unlike 4002 at 30.
        assertEquals("12개 Booth 참여완료", text(below, R.id.all_cnt));
        assertEquals(View.GONE, below.findViewById(R.id.layout2_open).getVisibility());
        assertEquals(View.GONE, below.findViewById(R.id.layout2).getVisibility());
    }

    @Test
    public void qrCodeButtonOpensTheBarcodeScreenAndTheOverlaysCloseTextHidesIt() {
        BoothActivity booth = booth("4001");
        // barcodeClick is expected to start BarcodeActivity.
        Screens.click(booth, R.id.barcodeClick);
        Editions.next(BarcodeActivity.class);
        // No f2020 path shows the overlay; it is shown here as the other editions' QR buttons do.
        booth.findViewById(R.id.barcode_layout).setVisibility(View.VISIBLE);
        Screens.click(booth, R.id.barcode_close2);
        assertEquals(View.GONE, booth.findViewById(R.id.barcode_layout).getVisibility());
    }

    @Test
    public void barcodeScreenShowsTheCodeOfTheMember() throws Exception {
        Editions.in("f2020", "4001", "Y", "12345");
        MainActivity main = Screens.start(MainActivity.class);
        // A logged-in member sees the barcode button on the main screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
        Screens.click(main, R.id.barcode);
        BarcodeActivity code = Screens.follow(Editions.next(BarcodeActivity.class));
        // The code is the sid with A appended, so 4001 becomes 4001A, and the decoded image must
        // hold the same text.
        assertEquals("4001A", ((TextView) code.findViewById(R.id.barcodeID)).getText().toString());
        assertEquals("4001A", Editions.decode(code.findViewById(R.id.barcode_image)));
        Screens.click(code, R.id.barcode_close);
        assertTrue(code.isFinishing());
        // Opening the barcode is expected to be logged for koa2020.
        Editions.logged("koa2020", "바코드");
    }
}

/*
 * Robolectric tests for the s2021 booth event screen and QR screen against the server that
 * Screens.server() prepares. The member's s2021 sid and booth flag in the "m2comm" preferences
 * decide whether the main tile refuses or opens the event page. The sid also chooses which visit
 * record the server returns, and that record selects the panel shown: none, too few, eligible or
 * exchanged. The device id is fixed before each test, so the event page URL it appears in can be
 * compared exactly.
 */
package com.veltanor.koa.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import congress.CongressServer;

/** The s2021 booth event (entry, visit count panels, QR overlay, program popup) and the QR screen. */
@RunWith(RobolectricTestRunner.class)
public class BoothBarcodeTest {

    /**
     * Event host base used for both the page extras and the expected URLs.
     */
    static final String E = "http://eventhost.example/voting/";

    SharedPreferences prefs;

    @Before
    public void setUp() {
        Screens.server();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);
        // This device id appears as deviceid=dev-test in the loaded event URL.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
    }

    static BoothActivity booth(String sid) {
        // Commits synchronously before the screen starts, so BoothActivity reads this sid from the
        // preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit().putString("s2021_sid", sid).commit();
        return Screens.start(BoothActivity.class, new Intent().putExtra("page", E + "php/booth/event.php?include=Y&barcode=" + sid));
    }

    @Test
    public void mainBoothTileAsksForLoginRefusesNonMembersAndOpensTheEventPage() {
        MainActivity main = MainScreenTest.startMain();
        // menu7 is the booth tile. With no sid stored it asks for login, and the positive button
        // starts login and finishes main.
        Screens.click(main, R.id.menu7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("로그인 후 사용할 수 있습니다.", MenusTest.message(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(main.isFinishing());

        main = MainScreenTest.startMain();
        // A member whose booth flag is N gets a refusal dialog instead of the page.
        prefs.edit().putString("s2021_sid", "5004").putString("s2021_booth", "N").commit();
        Screens.click(main, R.id.menu7);
        assertEquals("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.", MenusTest.message(ShadowAlertDialog.getLatestAlertDialog()));

        prefs.edit().putString("s2021_sid", "5001").putString("s2021_booth", "Y").commit();
        Screens.click(main, R.id.menu7);
        // A member flagged Y gets BoothActivity with their sid as the barcode.
        Intent event = Screens.next();
        assertEquals(BoothActivity.class.getName(), event.getComponent().getClassName());
        assertEquals(E + "php/booth/event.php?include=Y&barcode=5001", event.getStringExtra("page"));
    }

    @Test
    public void visitCountPicksThePanelForNoVisitsTooFewEligibleAndExchanged() {
        BoothActivity none = booth("5004");
        // The page extra gets the edition code and device id appended.
        assertEquals(E + "php/booth/event.php?include=Y&barcode=5004&code=koa2021s&deviceid=dev-test",
                shadowOf((WebView) none.findViewById(R.id.webview)).getLastLoadedUrl());
        // Sid 5004 has no visits, so the first panel shows and the count reads 0.
        Screens.await(() -> none.findViewById(R.id.layout1).getVisibility() == View.VISIBLE);
        assertEquals("0개 Booth 참여완료", ((TextView) none.findViewById(R.id.all_cnt)).getText().toString());

        BoothActivity few = booth("5001");
        TextView count = few.findViewById(R.id.all_cnt);
        Screens.await(() -> count.getText().length() > 0);
        // Sid 5001 has 12 visits, below what is needed, so no panel opens and the status button
        // stays hidden.
        assertEquals("12개 Booth 참여완료", count.getText().toString());
        assertEquals(View.GONE, few.findViewById(R.id.layout2_open).getVisibility());
        assertEquals(View.GONE, few.findViewById(R.id.layout1).getVisibility());

        BoothActivity eligible = booth("5002");
        // Sid 5002 qualifies for the exchange. After its panel is closed, the status button
        // reopens the same panel and not the exchanged one.
        Screens.await(() -> eligible.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        assertEquals("교환대상", ((TextView) eligible.findViewById(R.id.layout2_txt)).getText().toString());
        Screens.click(eligible, R.id.layout2_close);
        Screens.click(eligible, R.id.layout2_open);
        assertEquals(View.VISIBLE, eligible.findViewById(R.id.layout2).getVisibility());
        assertEquals(View.GONE, eligible.findViewById(R.id.layout3).getVisibility());

        BoothActivity exchanged = booth("5003");
        Screens.await(() -> exchanged.findViewById(R.id.layout3).getVisibility() == View.VISIBLE);
        // Sid 5003 has already exchanged; the exchanged panel shows when the hand-over took place,
        // and the status button reopens it.
        assertEquals("교환완료", ((TextView) exchanged.findViewById(R.id.layout2_txt)).getText().toString());
        String when = ((TextView) exchanged.findViewById(R.id.booth_event_info5)).getText().toString();
        assertTrue(when, when.startsWith("07월09일(금)") && when.endsWith("교환 완료"));
        Screens.click(exchanged, R.id.layout3_close);
        Screens.click(exchanged, R.id.layout2_open);
        assertEquals(View.VISIBLE, exchanged.findViewById(R.id.layout3).getVisibility());
    }

    @Test
    public void aPdfLinkOnTheEventPageGoesToThePdfViewerOnly() {
        assertTrue(Editions.link(booth("5001"), E + "upload/abstract.pdf"));
        // The pdf link is consumed by the page and started as a pdf viewer intent.
        assertEquals("application/pdf", Screens.next().getType());
    }

    @Test
    public void qrOverlayShowsTheMembersCodeAndCloses() {
        BoothActivity booth = booth("5001");
        View overlay = booth.findViewById(R.id.barcode_layout);
        Screens.click(booth, R.id.barcodeClick);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay shows the sid followed by "A" and a drawn code image.
        assertEquals("5001A", ((TextView) booth.findViewById(R.id.barcodeID)).getText().toString());
        assertTrue(((ImageView) booth.findViewById(R.id.barcode_image)).getDrawable() != null);
        Screens.click(booth, R.id.barcode_close);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void programPopupDayButtonsOpenThisEditionsDays() {
        BoothActivity booth = booth("5001");
        Screens.click(booth, R.id.foot2);
        assertEquals(View.VISIBLE, booth.findViewById(R.id.s2021_main_pop).getVisibility());
        int[] days = {R.id.s2021_main_popBt2, R.id.s2021_main_popBt3, R.id.s2021_main_popBt4};
        for (int i = 0; i < 3; i++) {
            Screens.click(booth, days[i]);
            // The popup's three day buttons map to tabs 260, 261 and 262 in order.
            assertEquals(E + "php/session/list.php?tab=" + (260 + i), Screens.next().getStringExtra("page"));
        }
    }

    @Test
    public void qrScreenShowsTheMembersCodeAndClosesOnTap() {
        prefs.edit().putString("s2021_sid", "5002").commit();
        BarcodeActivity qr = Screens.start(BarcodeActivity.class);
        assertEquals("5002A", ((TextView) qr.findViewById(R.id.barcodeID)).getText().toString());
        assertTrue(((ImageView) qr.findViewById(R.id.barcode_image)).getDrawable() != null);
        Screens.click(qr, R.id.barcode_layout);
        // The QR screen reads the sid on its own, and one tap on it closes the screen.
        assertTrue(qr.isFinishing());
    }

    @Test
    public void aRefreshAfterTheGiftIsHandedOverMakesTheStatusButtonOpenTheExchangedPanel() {
        BoothActivity booth = booth("5002");
        Screens.await(() -> booth.findViewById(R.id.layout2).getVisibility() == View.VISIBLE);
        Screens.click(booth, R.id.layout2_close);
        // Marks the gift for sid 5002 as handed over on the server while the screen is open.
        CongressServer.gift("5002", 1625803800L);
        // Only the refresh brings the new status in. After it, the status button must open the
        // exchanged panel, not the stale eligible one.
        Screens.click(booth, R.id.syncalt);
        Screens.await(() -> ((TextView) booth.findViewById(R.id.layout2_txt)).getText().toString().equals("교환완료"));
        Screens.click(booth, R.id.layout3_close);
        Screens.click(booth, R.id.layout2_open);
        assertEquals(View.VISIBLE, booth.findViewById(R.id.layout3).getVisibility());
        assertEquals(View.GONE, booth.findViewById(R.id.layout2).getVisibility());
    }
}

/*
 * Exercises f2019's booth event and barcode screens, with a member logged in through the
 * preferences. The booth helper opens the event page for a sid and waits for the visit count, so
 * each state's overlay can be read once the reply is in. Four sids give the redeemed, eligible,
 * too-few and no-visit cases. A third test marks a gift as handed over on the server and refreshes
 * to see the status panel switch.
 */
package com.veltanor.koa.f2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import congress.CongressServer;

/** f2019's booth event (visit count and the overlay of each state) and its barcode screen. */
@RunWith(RobolectricTestRunner.class)
public class BoothBarcodeTest {

    @Before
    public void setUp() {
        Screens.server();
    }

    /**
     * Waits on the count text because it stays empty until the server's reply has been applied;
     * the license "12345" and booth flag "Y" are the same for every sid.
     */
    static BoothActivity booth(String sid) {
        MainScreenTest.login(sid, "12345", "Y");
        BoothActivity booth = Screens.start(BoothActivity.class,
                new Intent().putExtra("page", "http://vote.example/voting/php/booth/event.php?include=Y&barcode=" + sid));
        TextView count = booth.findViewById(R.id.all_cnt);
        Screens.await(() -> count.getText().length() > 0);
        return booth;
    }

    @Test
    public void boothShowsTheVisitCountAndTheOverlayOfEachState() {
        BoothActivity redeemed = booth("2003");
        assertEquals("35개 Booth 참여완료", ((TextView) redeemed.findViewById(R.id.all_cnt)).getText().toString());
        assertEquals(View.VISIBLE, redeemed.findViewById(R.id.layout3).getVisibility());
        // The server's gift time is in seconds and the screen formats it in milliseconds, so the
        // same instant appears as 1571364000 in the gift call below and as 1571364000000 here. The
        // Korean locale keeps the weekday text matching.
        assertEquals(new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA).format(new Date(1571364000000L)),
                ((TextView) redeemed.findViewById(R.id.booth_event_info5)).getText().toString());
        assertEquals("교환완료", ((TextView) redeemed.findViewById(R.id.layout2_txt)).getText().toString());
        // The loaded page is the extra's page with code=koa2019f and the device's ANDROID_ID
        // appended.
        assertEquals("http://vote.example/voting/php/booth/event.php?include=Y&barcode=2003&code=koa2019f&deviceid="
                + Settings.Secure.getString(redeemed.getContentResolver(), Settings.Secure.ANDROID_ID),
                shadowOf((WebView) redeemed.findViewById(R.id.webview)).getLastLoadedUrl());

        BoothActivity eligible = booth("2002");
        assertEquals(View.VISIBLE, eligible.findViewById(R.id.layout2).getVisibility());
        assertEquals("교환대상", ((TextView) eligible.findViewById(R.id.layout2_txt)).getText().toString());
        BoothActivity few = booth("2001");
        assertEquals(View.GONE, few.findViewById(R.id.layout2_open).getVisibility());
        assertEquals(View.GONE, few.findViewById(R.id.layout1).getVisibility());
        BoothActivity none = booth("2004");
        assertEquals(View.VISIBLE, none.findViewById(R.id.layout1).getVisibility());
        assertTrue(Editions.link(none, "http://vote.example/voting/upload/booth_map.pdf"));
        assertEquals("application/pdf", Screens.next().getType());
    }

    @Test
    public void barcodeScreenShowsTheSidAsACode128AndClosesOnATap() throws Exception {
        MainScreenTest.login("2001", "12345", "Y");
        BarcodeActivity barcode = Screens.start(BarcodeActivity.class);
        // The shown id is the sid with an "A" after it, and decoding the image gives the same
        // text.
        assertEquals("2001A", ((TextView) barcode.findViewById(R.id.barcodeID)).getText().toString());
        assertEquals("2001A", Editions.decode(barcode.findViewById(R.id.barcode_image)));
        Screens.click(barcode, R.id.barcode_layout);
        assertTrue(barcode.isFinishing());
    }

    @Test
    public void aRefreshAfterTheGiftIsHandedOverMakesTheStatusButtonOpenTheExchangedPanel() {
        BoothActivity booth = booth("2002");
        Screens.click(booth, R.id.layout2_close);
        // A gift marked on the server only shows after the refresh button asks again. The earlier
        // close of the eligible panel means the later status tap is what reopens a panel.
        CongressServer.gift("2002", 1571364000L);
        Screens.click(booth, R.id.syncalt);
        Screens.await(() -> ((TextView) booth.findViewById(R.id.layout2_txt)).getText().toString().equals("교환완료"));
        Screens.click(booth, R.id.layout3_close);
        Screens.click(booth, R.id.layout2_open);
        assertEquals(View.VISIBLE, booth.findViewById(R.id.layout3).getVisibility());
        assertEquals(View.GONE, booth.findViewById(R.id.layout2).getVisibility());
    }
}

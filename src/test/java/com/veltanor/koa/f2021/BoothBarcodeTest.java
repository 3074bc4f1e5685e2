/*
 * Robolectric tests for the f2021 booth-stamp screen and the barcode screen. booth() stores a sid
 * and booth flag, starts BoothActivity on the event page for that sid, and waits until the visit
 * count text arrives from the server. Depending on the sid's visit count and gift state, the tests
 * check which overlay panels (layout1, layout2, layout3) and open buttons show. The QR images are
 * decoded with Editions.decode and compared with the sid followed by "A".
 */
package com.veltanor.koa.f2021;

import static com.veltanor.koa.f2021.MainScreenTest.E;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.veltanor.koa.Editions;
import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import congress.CongressServer;

/** The booth-stamp event screen and the barcode screen. */
@RunWith(RobolectricTestRunner.class)
public class BoothBarcodeTest {

    /**
     * The same preferences file the screens read. commit() is used on it because it writes
     * synchronously before the activity starts.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);

    @Before
    public void setUp() {
        Screens.server();
        // A fixed ANDROID_ID makes the deviceid parameter predictable.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-test");
    }

    /** Opens the booth event as the main screen does for a logged-in member, once the visit count has come. */
    BoothActivity booth(String sid) {
        prefs.edit().putString("f2021_sid", sid).putString("f2021_booth", "Y").commit();
        BoothActivity booth = Screens.start(BoothActivity.class, new Intent().putExtra("page", E + "php/booth/event.php?include=Y&barcode=" + sid));
        TextView count = booth.findViewById(R.id.all_cnt);
        // Waiting for the count means the server's reply has been applied before any panel is
        // checked.
        Screens.await(() -> count.getText().length() > 0);
        return booth;
    }

    static int shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text a QR image view holds, read back with zxing. */
    @Test
    public void aMemberWithEnoughVisitsSeesTheCountTheGiftOverlayAndTheQr() throws Exception {
        BoothActivity booth = booth("6002");
        // The page URL gets the koa2021f code and device id appended to the barcode query.
        assertEquals(E + "php/booth/event.php?include=Y&barcode=6002&code=koa2021f&deviceid=dev-test",
                shadowOf(booth.webview).getLastLoadedUrl());
        // Sid 6002 has 40 visits, which shows the gift panel layout2 with its exchange label. The
        // panel's QR encodes "6002A".
        assertEquals("40개 Booth 참여완료", text(booth, R.id.all_cnt));
        assertEquals(View.VISIBLE, shown(booth, R.id.layout2));
        assertEquals("교환대상", text(booth, R.id.layout2_txt));
        assertEquals("6002A", Editions.decode(booth.findViewById(R.id.barcode_image2)));
        // The panel's close button and open button toggle it.
        Screens.click(booth, R.id.layout2_close);
        assertEquals(View.GONE, shown(booth, R.id.layout2));
        Screens.click(booth, R.id.layout2_open);
        assertEquals(View.VISIBLE, shown(booth, R.id.layout2));

        // The barcode button shows a full barcode layout with the same text and QR.
        Screens.click(booth, R.id.barcodeClick);
        assertEquals(View.VISIBLE, shown(booth, R.id.barcode_layout));
        assertEquals("6002A", text(booth, R.id.barcodeID));
        assertEquals("6002A", Editions.decode(booth.findViewById(R.id.barcode_image)));
        Screens.click(booth, R.id.barcode_close);
        assertEquals(View.GONE, shown(booth, R.id.barcode_layout));

        // A PDF link goes to the PDF viewer only.
        assertTrue(Editions.link(booth, E + "abstract/a.pdf"));
        assertEquals("application/pdf", Screens.next().getType());
    }

    @Test
    public void noVisitsShowTheHowToAnExchangedGiftItsTimeAndTooFewVisitsNoOverlay() {
        // Sid 6004 has no visits. It shows the how-to panel layout1, which a tap hides and
        // layout1_open brings back, and no gift open button.
        BoothActivity none = booth("6004");
        assertEquals("0개 Booth 참여완료", text(none, R.id.all_cnt));
        assertEquals(View.VISIBLE, shown(none, R.id.layout1));
        assertEquals(View.GONE, shown(none, R.id.layout2_open));
        Screens.click(none, R.id.layout1);
        assertEquals(View.GONE, shown(none, R.id.layout1));
        Screens.click(none, R.id.layout1_open);
        assertEquals(View.VISIBLE, shown(none, R.id.layout1));

        // Sid 6003 has 44 visits and the gift already exchanged, so layout3 shows the exchange
        // time. The expected text uses the same pattern and Locale.KOREA in the test's own time
        // zone, so the check does not depend on the machine's zone.
        BoothActivity exchanged = booth("6003");
        assertEquals("44개 Booth 참여완료", text(exchanged, R.id.all_cnt));
        assertEquals(View.VISIBLE, shown(exchanged, R.id.layout3));
        assertEquals(new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA).format(new Date(1634281200000L)),
                text(exchanged, R.id.booth_event_info5));
        assertEquals("교환완료", text(exchanged, R.id.layout2_txt));
        Screens.click(exchanged, R.id.layout3_close);
        // Once exchanged, the status button opens layout3 instead of layout2.
        Screens.click(exchanged, R.id.layout2_open);
        assertEquals(View.VISIBLE, shown(exchanged, R.id.layout3));
        assertEquals(View.GONE, shown(exchanged, R.id.layout2));

        // Sid 6001 has 12 visits, too few for any panel. All three panels and the gift open button
        // stay hidden.
        BoothActivity few = booth("6001");
        assertEquals("12개 Booth 참여완료", text(few, R.id.all_cnt));
        for (int id : new int[]{R.id.layout1, R.id.layout2, R.id.layout3, R.id.layout2_open}) {
            assertEquals(View.GONE, shown(few, id));
        }
    }

    @Test
    public void barcodeScreenShowsTheQrOfTheSidWithAAndClosesOnATap() throws Exception {
        // The barcode screen reads only the stored sid; no booth flag is set.
        prefs.edit().putString("f2021_sid", "6001").commit();
        BarcodeActivity barcode = Screens.start(BarcodeActivity.class);
        assertEquals("6001A", text(barcode, R.id.barcodeID));
        assertEquals("6001A", Editions.decode(barcode.findViewById(R.id.barcode_image)));
        // Tapping anywhere on the barcode layout closes the screen.
        Screens.click(barcode, R.id.barcode_layout);
        assertTrue(barcode.isFinishing());
    }

    @Test
    public void aRefreshAfterTheGiftIsHandedOverMakesTheStatusButtonOpenTheExchangedPanel() {
        BoothActivity booth = booth("6002");
        Screens.click(booth, R.id.layout2_close);
        // Changes the server's state for 6002 after the screen has loaded. Only the refresh
        // button's reload can bring in the exchanged state.
        CongressServer.gift("6002", 1634281200L);
        Screens.click(booth, R.id.syncalt);
        // The refresh answers asynchronously, so the test waits for the label to change before
        // using the status button.
        Screens.await(() -> text(booth, R.id.layout2_txt).equals("교환완료"));
        Screens.click(booth, R.id.layout3_close);
        Screens.click(booth, R.id.layout2_open);
        assertEquals(View.VISIBLE, shown(booth, R.id.layout3));
        assertEquals(View.GONE, shown(booth, R.id.layout2));
    }
}

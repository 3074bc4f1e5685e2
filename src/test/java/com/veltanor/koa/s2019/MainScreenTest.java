/*
 * Checks the s2019 home screen: which page each tile opens and logs, and how the barcode button
 * and booth tile depend on the stored member. login writes sid, license and booth into the m2comm
 * preferences the screens read. logged scans the server's request log for an entry with the given
 * info under code koa2019s. Other s2019 tests reuse both helpers.
 */
package com.veltanor.koa.s2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import congress.CongressServer;

/** s2019's main screen: the tiles and the barcode and booth gates. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        Screens.server();
        // The permission request of the start-up check would come first among the started screens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * commit writes synchronously, so a screen started right after this call sees the new values.
     */
    static void login(String sid, String license, String booth) {
        RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).edit()
                .putString("sid", sid).putString("license", license).putString("booth", booth).commit();
    }

    static boolean logged(String info) {
        // A match needs both the info and the edition code, so entries logged under other codes do
        // not count.
        for (java.util.Map<String, String> entry : CongressServer.log()) {
            if (info.equals(entry.get("info")) && "koa2019s".equals(entry.get("code"))) return true;
        }
        return false;
    }

    @Test
    public void mainTilesLogAndOpenTheirPages() {
        MainActivity main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.menu1);
        Intent web = Screens.next();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // Tiles put the bare page in the extra, with no code or deviceid.
        assertEquals("https://www.society-site.example/new_workshop/201901/app/html/contents/wsInfo.html", web.getStringExtra("page"));
        Screens.click(main, R.id.menu2);
        Intent glance = Screens.next();
        assertEquals(GlanceActivity.class.getName(), glance.getComponent().getClassName());
        assertEquals("http://vote-service.example/voting/php/session/glance.php", glance.getStringExtra("page"));
        Screens.click(main, R.id.menu8);
        assertEquals("http://vote-service.example/voting/php/feedback/view.php?title=설문조사", Screens.next().getStringExtra("page"));
        Screens.click(main, R.id.menu6);
        assertEquals("https://www.society-site.example/new_workshop/201901/app/html/contents/invited.html", Screens.next().getStringExtra("page"));
        // The tiles log by their titles, and the wait covers all four tiles clicked above.
        Screens.await(() -> logged("행사개요") && logged("프로그램") && logged("설문조사") && logged("해외초청연자"));
    }

    @Test
    public void barcodeAndBoothEventAreForLoggedInMembers() {
        MainActivity main = Screens.start(MainActivity.class);
        // With no stored sid, the barcode button is hidden and the booth tile asks for login. Its
        // positive button opens login and closes the home screen.
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        Screens.click(main, R.id.menu7);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You can use it after logging in..", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.next().getComponent().getClassName());
        assertTrue(main.isFinishing());

        // booth N is not eligible: the tile shows a notice and no next screen is reported.
        login("1004", "0000", "N");
        main = Screens.start(MainActivity.class);
        assertEquals(View.GONE, main.findViewById(R.id.barcode).getVisibility());
        Screens.click(main, R.id.menu7);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Please understand"));
        assertEquals(null, Screens.next(500));

        // A member with booth Y gets the event page with the sid as barcode, and the barcode
        // button becomes visible.
        login("1001", "12345", "Y");
        main = Screens.start(MainActivity.class);
        Screens.click(main, R.id.menu7);
        Intent booth = Screens.next();
        assertEquals(BoothActivity.class.getName(), booth.getComponent().getClassName());
        assertEquals("http://vote-service.example/voting/php/booth/event.php?include=Y&barcode=1001", booth.getStringExtra("page"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
        Screens.click(main, R.id.barcode);
        assertEquals(BarcodeActivity.class.getName(), Screens.next().getComponent().getClassName());

        // Logging in from a screen opened over the home screen shows the barcode on return.
        login("", "", "");
        main = Screens.start(MainActivity.class);
        login("1002", "12345", "Y");
        // onResume is called after the stored member changes, so the screen rereads the member on
        // resume and not only at creation.
        main.onResume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
    }
}

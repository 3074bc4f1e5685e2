/*
 * Tests f2020's login and settings screens against the shared preferences file m2comm, where the
 * member's sid and booth flag are stored under f2020_ keys. A successful login stores the member
 * and opens the main screen, which then registers a token with the server. The settings screen
 * reads the push setting from the server and flips it there. Logging out clears only this
 * edition's member.
 */
package com.veltanor.koa.f2020;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import congress.CongressServer;

/** f2020's login and settings screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    /**
     * Reads the same preferences file the app writes, and mode 0 is MODE_PRIVATE. JUnit makes a
     * new test instance for each test, so every test gets this handle afresh.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);

    @Before
    public void setUp() {
        Editions.server();
    }

    /**
     * Fills the name and licence fields and taps login, then returns the screen so callers can
     * check the result, which may come only after the server replies.
     */
    private LoginActivity login(String name, String license) {
        LoginActivity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.license)).setText(license);
        Screens.click(login, R.id.login);
        return login;
    }

    @Test
    public void loginStoresTheMemberAndTheMainScreenRegistersThem() {
        LoginActivity login = login("홍길동", "12345");
        MainActivity main = Screens.follow(Editions.next(MainActivity.class));
        assertTrue(login.isFinishing());
        // Licence 12345 maps to sid 4001 with booth flag Y, the same member that other tests put
        // in place with Editions.in.
        assertEquals("4001", prefs.getString("f2020_sid", null));
        assertEquals("Y", prefs.getString("f2020_booth", null));
        assertEquals(View.VISIBLE, main.findViewById(R.id.barcode).getVisibility());
        // The token request is sent in the background, so the test polls the server log for a
        // token.php entry sent over https with this edition's code, the member's name and regType
        // A.
        Screens.await(() -> {
            for (Map<String, String> entry : CongressServer.log()) {
                if ("token.php".equals(entry.get("php")) && "koa2020".equals(entry.get("code"))
                        && "홍길동".equals(entry.get("name")) && "A".equals(entry.get("regType"))
                        && "https".equals(entry.get("scheme"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void emptyFieldOrWrongLicenceIsToldAndNothingIsStored() {
        // An empty licence is turned away with a toast at once, without waiting for the server.
        login("홍길동", "");
        assertEquals("성함 또는 면허번호를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        LoginActivity login = login("홍길동", "99999");
        // A wrong licence is only known from the server's reply, so the test waits for the second
        // message, then checks that the screen stays open and no sid was stored.
        Screens.await(() -> "성함 또는 면허번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(prefs.contains("f2020_sid"));
    }

    @Test
    public void pushSwitchShowsAndTogglesTheServerSetting() {
        SettingActivity setting = Screens.start(SettingActivity.class);
        ImageView icon = setting.findViewById(R.id.push_icon);
        assertEquals("V3.4", ((TextView) setting.findViewById(R.id.setting_version_text)).getText().toString());
        // The icon starts as on, taken from the server's setting, and turns off after one tap once
        // the reply arrives.
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2019_on);
        Screens.click(setting, R.id.push);
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2019_off);

        // A new settings screen still shows off once pending work settles, which shows the change
        // was kept and not only drawn on the old screen.
        ImageView again = Screens.start(SettingActivity.class).findViewById(R.id.push_icon);
        Screens.quiet();
        assertEquals(R.drawable.s2019_off, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void logoutLogsThisEditionOut() {
        Editions.in("f2020", "4001", "Y", "12345");
        // Another edition's sid is stored here so the test can show that logout leaves it alone.
        prefs.edit().putString("s2020_sid", "3001").commit();
        SettingActivity setting = Screens.start(SettingActivity.class);
        Screens.click(setting, R.id.logout);
        assertTrue(setting.isFinishing());
        // Logout writes an empty string rather than removing the key, and the next main screen
        // hides the barcode button.
        assertEquals("", prefs.getString("f2020_sid", null));
        assertEquals("3001", prefs.getString("s2020_sid", null));
        assertEquals(View.GONE, Screens.start(MainActivity.class).findViewById(R.id.barcode).getVisibility());
    }
}

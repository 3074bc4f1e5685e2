/*
 * Tests f2019's login and settings screens against the test server through the shared "m2comm"
 * preferences. A valid name and license store the member's sid, booth flag and license under
 * f2019_ keys and open the main screen. An empty field is refused before any request, and a
 * mismatch shows the server's message. Settings read the push choice from the server, toggle it
 * there, and log out by emptying the sid.
 */
package com.veltanor.koa.f2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import congress.CongressServer;

/** f2019's login (its profile keys, the empty-field and mismatch toasts) and settings (push, logout). */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    /**
     * Fetched when each test instance is built, from the application that test runs under.
     */
    SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);

    @Before
    public void setUp() {
        Screens.server();
    }

    @Test
    public void loginStoresTheProfileAndOpensTheMainScreen() {
        LoginActivity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.name)).setText("이철수");
        ((EditText) login.findViewById(R.id.license)).setText("34567");
        Screens.click(login, R.id.login);
        // Login finishes only after the reply, so the keys are read once the screen is finishing.
        Screens.await(login::isFinishing);
        assertEquals("2003", prefs.getString("f2019_sid", null));
        assertEquals("Y", prefs.getString("f2019_booth", null));
        assertEquals("34567", prefs.getString("f2019_license", null));
        assertEquals(MainActivity.class.getName(), Screens.next().getComponent().getClassName());
    }

    @Test
    public void loginToastsAnEmptyFieldAndTheServersReplyToAMismatch() {
        LoginActivity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.name)).setText("홍길동");
        Screens.click(login, R.id.login);
        // With the license still empty, the toast comes straight from the click, without waiting
        // on the server.
        assertEquals("Please enter your ID and Password.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.license)).setText("99999");
        Screens.click(login, R.id.login);
        Screens.await(() -> ShadowToast.getTextOfLatestToast().startsWith("성함"));
        // The "" default shows that the failed login wrote no sid.
        assertEquals("", prefs.getString("f2019_sid", ""));
    }

    @Test
    public void settingsTurnPushOffAndOnAndLogOut() {
        MainScreenTest.login("2001", "12345", "Y");
        SettingActivity setting = Screens.start(SettingActivity.class);
        ImageView icon = setting.findViewById(R.id.push_icon);
        // The icon starts at the server's current choice, on for this member, once the reply has
        // set it.
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2019_on);
        assertEquals("V3.4", ((TextView) setting.findViewById(R.id.setting_version_text)).getText().toString());
        Screens.click(setting, R.id.push);
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2019_off);
        // The server keeps the choice: a new settings screen shows it.
        SettingActivity again = Screens.start(SettingActivity.class);
        ImageView icon2 = again.findViewById(R.id.push_icon);
        // push_txt stays null until the reply arrives, so this waits for the new screen's own read
        // of the server.
        Screens.await(() -> again.push_txt != null);
        assertEquals(R.drawable.s2019_off, shadowOf(icon2.getDrawable()).getCreatedFromResId());
        Screens.click(again, R.id.push);
        Screens.await(() -> shadowOf(icon2.getDrawable()).getCreatedFromResId() == R.drawable.s2019_on);

        Screens.click(again, R.id.logout);
        // Logout writes an empty sid rather than removing the key; a removed key would read back
        // as the null default.
        assertEquals("", prefs.getString("f2019_sid", null));
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPushTapBeforeTheFirstReplyAsksToTurnPushOn() {
        SettingActivity setting;
        // The server stand-in answers nothing while the test holds it.
        synchronized (CongressServer.class) {
            setting = Screens.start(SettingActivity.class);
            Screens.click(setting, R.id.push);
        }
        Screens.quiet();
        assertEquals("Y", setting.push_txt);
        assertEquals(R.drawable.s2019_on, shadowOf(((ImageView) setting.findViewById(R.id.push_icon)).getDrawable()).getCreatedFromResId());
    }
}

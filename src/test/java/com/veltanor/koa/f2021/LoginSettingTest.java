/*
 * Robolectric tests for the f2021 login screen and settings screen against the test server.
 * login() types a name and licence and taps the button. The tests then check the started intent,
 * the toasts, and the exact contents of the "m2comm" preferences. The settings tests read the push
 * state through the icon's source resource and wait for server replies, because the screen fetches
 * and stores push status asynchronously.
 */
package com.veltanor.koa.f2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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

import java.util.Map;

import congress.CongressServer;

/** Login against the server, and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    /**
     * Holds exactly what login writes, so the tests compare or empty-check the whole map.
     */
    final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);

    @Before
    public void setUp() {
        Screens.server();
    }

    LoginActivity login(String name, String license) {
        LoginActivity login = Screens.start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.license)).setText(license);
        // The tap may contact the server, so callers wait for its effect.
        Screens.click(login, R.id.login);
        return login;
    }

    @Test
    public void aKnownMemberLogsInAndThePrefsHoldTheServersReply() {
        LoginActivity login = login("김영희", "23456");
        Intent main = Screens.next();
        // A successful login opens the main screen with CLEAR_TOP and finishes the login screen.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(login.isFinishing());
        // Map equality means any extra or missing key fails. The stored values are the server's
        // reply, such as sid 6002, not only what was typed.
        assertEquals(Map.of("f2021_name", "김영희", "f2021_office", "부산대학교병원", "f2021_license", "23456", "f2021_sid", "6002",
                "f2021_gubun", "1", "f2021_booth", "Y", "f2021_reg_type", "A"), prefs.getAll());
    }

    @Test
    public void aWrongLicenceShowsTheServersMessageAndSavesNothing() {
        LoginActivity login = login("홍길동", "99999");
        // The server's refusal comes back asynchronously, so the test waits for a toast before
        // reading it.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("성함 또는 면허번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getAll().isEmpty());
        assertFalse(login.isFinishing());
        // Nothing is started within the 500 wait.
        assertNull(Screens.next(500));
    }

    @Test
    public void anEmptyFieldGivesTheToastWithoutAskingTheServer() {
        login("홍길동", "");
        // An empty field is caught before any request. The toast is read right after the tap with
        // no wait.
        assertEquals("성함 또는 면허번호를 확인해 주세요.", ShadowToast.getTextOfLatestToast());
        login("", "12345");
        // Two toasts show that the empty name was caught as well as the empty licence.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(Screens.next(1000));
        assertTrue(prefs.getAll().isEmpty());
    }

    static int icon(ImageView view) {
        // The resource id the icon's drawable was built from, which tells on from off.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsTurnPushOffAndOnAtTheServer() {
        SettingActivity setting = Screens.start(SettingActivity.class);
        ImageView push = setting.findViewById(R.id.push_icon);
        // push_txt stays null until the server's status arrives.
        Screens.await(() -> setting.push_txt != null);
        assertEquals(R.drawable.s2019_on, icon(push));

        Screens.click(setting, R.id.push);
        Screens.await(() -> icon(push) == R.drawable.s2019_off);

        // A new settings screen reads the stored state back from the server.
        SettingActivity again = Screens.start(SettingActivity.class);
        ImageView pushAgain = again.findViewById(R.id.push_icon);
        Screens.await(() -> again.push_txt != null);
        assertEquals(R.drawable.s2019_off, icon(pushAgain));
        Screens.click(again, R.id.push);
        Screens.await(() -> icon(pushAgain) == R.drawable.s2019_on);
    }

    @Test
    public void aPushTapBeforeTheStatusCameAsksToTurnPushOn() {
        SettingActivity setting;
        // Holding the lock keeps the tap ahead of the status reply.
        synchronized (CongressServer.class) { // the server answers nothing meanwhile
            setting = Screens.start(SettingActivity.class);
            Screens.click(setting, R.id.push);
        }
        // After the lock is released, quiet() lets pending work settle. The early tap counts as a
        // request to turn push on.
        Screens.quiet();
        assertEquals("Y", setting.push_txt);
        assertEquals(R.drawable.s2019_on, icon(setting.findViewById(R.id.push_icon)));
    }

    @Test
    public void settingsShowTheVersionLogOutAndGoHome() {
        prefs.edit().putString("f2021_sid", "6001").commit();
        SettingActivity setting = Screens.start(SettingActivity.class);
        // The settings screen shows the app version.
        assertEquals("V3.4", ((TextView) setting.findViewById(R.id.setting_version_text)).getText().toString());
        // Logging out writes an empty sid and closes settings.
        Screens.click(setting, R.id.logout);
        assertEquals("", prefs.getString("f2021_sid", null));
        assertTrue(setting.isFinishing());

        setting = Screens.start(SettingActivity.class);
        // Home opens the main screen and finishes settings.
        Screens.click(setting, R.id.home);
        Intent home = Screens.next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(setting.isFinishing());
    }
}

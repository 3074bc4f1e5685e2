/*
 * Covers the s2021 login and settings screens. Login tests type a name and license and tap login.
 * They then check either the member fields saved in the m2comm preferences plus the jump to
 * MainActivity, or the toast that explains a refusal. Settings tests wait for the push icon
 * drawable to follow the server's push state, and watch the latest-version label follow
 * Check.isLastest as set by the main screen's check. They also call VersionCheckTask directly on
 * local files and log out. One test points the server at a temporary data file through the
 * congress.data property, then resets it so later tests see the seed again.
 */
package com.veltanor.koa.s2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.Screens;
import com.veltanor.module.Check;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import congress.CongressServer;

/** s2021 login and settings: member login, push on/off, the latest-version label and logout. */
@RunWith(RobolectricTestRunner.class)
public class LoginSettingTest {

    /**
     * The m2comm preferences file, opened in mode 0 (private); its s2021_ keys hold the logged-in
     * member.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        Screens.server();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0);
    }

    /**
     * Fills both fields and taps login. The result is read from the next intent, the latest toast
     * or the preferences.
     */
    static void type(LoginActivity login, String name, String license) {
        ((EditText) login.findViewById(R.id.name)).setText(name);
        ((EditText) login.findViewById(R.id.license)).setText(license);
        Screens.click(login, R.id.login);
    }

    @Test
    public void memberLogsInAndIsSentToTheMainScreen() {
        LoginActivity login = Screens.start(LoginActivity.class);
        type(login, "홍길동", "12345");
        Intent main = Screens.next();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(login.isFinishing());
        // The sid, booth flag, license, office and registration type are all stored from the login
        // reply.
        assertEquals("5001", prefs.getString("s2021_sid", null));
        assertEquals("Y", prefs.getString("s2021_booth", null));
        assertEquals("12345", prefs.getString("s2021_license", null));
        assertEquals("서울대학교병원", prefs.getString("s2021_office", null));
        assertEquals("A", prefs.getString("s2021_reg_type", null));
    }

    @Test
    public void emptyFieldsAndUnknownMembersAreToldWhy() {
        LoginActivity login = Screens.start(LoginActivity.class);
        type(login, "홍길동", "");
        // An empty field is refused on the device without a server round trip, so this toast is
        // checked at once.
        assertEquals("성함 또는 면허번호를 확인해 주세요.", ShadowToast.getTextOfLatestToast());

        type(login, "홍길동", "99999");
        // A wrong license is refused by the server, so the toast is awaited; nothing is saved and
        // the screen stays open.
        Screens.await(() -> "성함 또는 면허번호가 일치하지 않습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", prefs.getString("s2021_sid", ""));
        assertFalse(login.isFinishing());
    }

    @Test
    public void pushSwitchFollowsTheServerAndTurnsOffAndOn() {
        SettingActivity setting = Screens.start(SettingActivity.class);
        ImageView icon = setting.findViewById(R.id.push_icon);
        // The icon shows on only once the server's push state arrives.
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2021_on);
        assertEquals("V3.4", ((TextView) setting.findViewById(R.id.setting_version_text)).getText().toString());

        Screens.click(setting, R.id.push);
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2021_off);
        // A fresh settings screen also shows off, so the setting outlives the screen that changed
        // it.
        ImageView reopened = Screens.start(SettingActivity.class).findViewById(R.id.push_icon);
        Screens.await(() -> shadowOf(reopened.getDrawable()).getCreatedFromResId() == R.drawable.s2021_off);

        Screens.click(setting, R.id.push);
        Screens.await(() -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.s2021_on);
    }

    @Test
    public void latestVersionLabelShowsWhetherTheStorePageHasThisVersion() throws Exception {
        // The store page of the stand-in serves 3.4, the app's version.
        Check.isLastest = false;
        MainScreenTest.startMain();
        Screens.await(() -> Check.isLastest);
        assertEquals(View.VISIBLE, Screens.start(SettingActivity.class).findViewById(R.id.is_Latest).getVisibility());

        // Served from a copy of the seed whose store version is newer.
        Path seed = Path.of("stubs/server/congress-data.txt");
        Path newer = Files.createTempFile("congress-data", ".txt");
        // Only the store version line changes. The leading newline limits the match to a line that
        // starts with "version 3.4".
        Files.writeString(newer, Files.readString(seed, StandardCharsets.UTF_8).replace("\nversion 3.4", "\nversion 3.5"), StandardCharsets.UTF_8);
        System.setProperty("congress.data", newer.toString());
        try {
            // Resetting after setting the property makes the server serve the new file; the
            // finally block undoes both steps.
            CongressServer.reset();
            MainScreenTest.startMain();
            Screens.await(() -> !Check.isLastest);
            // With a newer store version the label is hidden as INVISIBLE rather than GONE.
            assertEquals(View.INVISIBLE, Screens.start(SettingActivity.class).findViewById(R.id.is_Latest).getVisibility());
        } finally {
            System.clearProperty("congress.data");
            CongressServer.reset();
            Files.delete(newer);
        }
    }

    @Test
    public void aPushTapBeforeThePushStateArrivesTurnsPushOn() {
        // This first screen turns push off on the server. An on icon at the end can then only come
        // from the early tap, not from the server's reply.
        SettingActivity off = Screens.start(SettingActivity.class);
        ImageView offIcon = off.findViewById(R.id.push_icon);
        Screens.await(() -> shadowOf(offIcon.getDrawable()).getCreatedFromResId() == R.drawable.s2021_on);
        Screens.click(off, R.id.push);
        Screens.await(() -> shadowOf(offIcon.getDrawable()).getCreatedFromResId() == R.drawable.s2021_off);

        SettingActivity setting;
        // Holding the CongressServer class lock keeps the push state from arriving until the tap
        // has been made.
        synchronized (CongressServer.class) {
            // The stand-in answers nothing until this block ends.
            setting = Screens.start(SettingActivity.class);
            Screens.click(setting, R.id.push);
        }
        Screens.quiet();
        // Checked once, without an await, after Screens.quiet() returns.
        assertEquals(R.drawable.s2021_on, shadowOf(((ImageView) setting.findViewById(R.id.push_icon)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void versionIsTheTextUpToTheNextTagAfterTheMarkerOrNone() throws Exception {
        Path page = Files.createTempFile("store", ".html");
        try {
            Files.writeString(page, "<p>Version - 3.4</p>");
            // The version is the text after the marker up to the next tag, here "</p>". Without a
            // closing tag the result is null.
            assertEquals("3.4", new VersionCheckTask().doInBackground(page.toUri().toString()));
            Files.writeString(page, "<p>Version - 3.4");
            assertNull(new VersionCheckTask().doInBackground(page.toUri().toString()));
        } finally {
            Files.delete(page);
        }
    }

    @Test
    public void logoutForgetsTheMemberAndClosesSettings() {
        // commit() writes synchronously, so the screen started next sees a logged-in member.
        prefs.edit().putString("s2021_sid", "5001").putString("s2021_booth", "Y").commit();
        SettingActivity setting = Screens.start(SettingActivity.class);
        Screens.click(setting, R.id.logout);
        // Logout leaves the sid as an empty string rather than removing the key.
        assertEquals("", prefs.getString("s2021_sid", null));
        assertTrue(setting.isFinishing());
    }
}

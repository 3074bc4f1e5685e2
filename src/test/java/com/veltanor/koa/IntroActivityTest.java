/*
 * Drives the koa2020 intro end to end against the test server. A session deep link starts it, and
 * the test waits for its banners. It then checks that the started main screen carries the link's
 * sid, finds the push-token registration in the server log and matches it to the stored id, and
 * finally follows the main screen on to the session page.
 */
package com.veltanor.koa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;

import com.veltanor.koa.f2021.GlobalF21;
import com.veltanor.koa.f2021.MainActivity;
import com.veltanor.koa.f2021.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import congress.CongressServer;

/** The intro: banners from the server, the push token sent, then the f2021 main screen. */
@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void introShowsTheBannersSendsTheTokenThenOpensMainWhichOpensTheLinkedSession() {
        Screens.server();
        // Granting these up front keeps a permission request from being the first screen the app
        // starts, so the next started intent is the main screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.POST_NOTIFICATIONS);
        IntroActivity intro = Screens.start(IntroActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("koa://session?sid=77")));

        // The two koa2020 intro banners are shown one after the other before the intro moves on.
        ImageView banner = intro.findViewById(R.id.intro_img);
        Screens.await(() -> banner.getDrawable() != null);
        assertEquals(2, intro.banner_length);

        // The intro moves on only after both banners have shown, so the wait is 30 s rather than
        // the default 5 s; a null from a timeout would fail on the next line.
        Intent main = Screens.next(30000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("77", main.getStringExtra("sid"));
        assertTrue(intro.isFinishing());

        // The loop keeps the last matching token.php entry, so a repeated registration is checked
        // by its latest request.
        Map<String, String> token = null;
        for (Map<String, String> entry : CongressServer.log()) {
            if ("token.php".equals(entry.get("php")) && "koa2020".equals(entry.get("code"))) token = entry;
        }
        assertNotNull(token);
        String registered = RuntimeEnvironment.getApplication().getSharedPreferences("m2comm", 0).getString("registration_id", null);
        assertNotNull(registered);
        assertEquals(registered, token.get("token"));
        assertEquals("android", token.get("device"));
        assertEquals("koa", token.get("pushCode"));
        assertEquals("https", token.get("scheme"));

        Screens.follow(main);
        Intent session = Screens.next();
        assertEquals(WebActivity.class.getName(), session.getComponent().getClassName());
        assertEquals(GlobalF21.EZVURL + "php/session/view.php?sid=77", session.getStringExtra("page"));
    }
}

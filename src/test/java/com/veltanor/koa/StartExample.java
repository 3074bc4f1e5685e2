package com.veltanor.koa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): does the host's part only. It starts the server stand-in, launches
 * IntroActivity as the launcher would, lets the intro run until the main screen opens, and prints
 * which screens opened and what the main screen shows; then it opens the congress list from the
 * side menu and enters the spring 2021 edition from there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        Screens.server();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Screens.start(IntroActivity.class, launch);
        System.out.println("opened: " + screen.getClass().getName());

        screen = Screens.follow(Screens.next(30000));
        System.out.println("opened: " + screen.getClass().getName());
        Screens.quiet();

        StringBuilder texts = new StringBuilder();
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("texts:" + texts);
        System.out.println("notice: " + ((TextView) screen.findViewById(R.id.notiV_Txt)).getText());
        System.out.println("banners: " + ((LinearLayout) screen.findViewById(R.id.banner2)).getChildCount());

        // From the side menu's event selection, on to the list and into another edition.
        Screens.click(screen, R.id.f21_menu);
        screen = Screens.follow(Screens.next());
        System.out.println("opened: " + screen.getClass().getName());
        Screens.click(screen, R.id.top_menu2);
        screen = Screens.follow(Screens.next());
        System.out.println("opened: " + screen.getClass().getName());
        ListView list = screen.findViewById(R.id.list);
        list.getAdapter().getView(1, null, list).performClick();
        screen = Screens.follow(Screens.next());
        System.out.println("opened: " + screen.getClass().getName());
        Screens.quiet();
        texts.setLength(0);
        collect(screen.getWindow().getDecorView(), texts);
        System.out.println("texts:" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

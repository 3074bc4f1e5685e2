/*
 * Application class holding static app-wide values: the event code sent with requests, base URLs
 * that pages and log endpoints are appended to, a push code, and a dp-to-pixel helper.
 */
package com.veltanor.koa.f2020;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
    public static String CODE = "koa2020";
    public static String DOMAIN_EZVURL = "vote-server.example";
    public static String DOMAIN_URL = "society-site.example";
    public static String URL = "https://www.society-site.example/";
    public static String EZVURL = "https://vote-server.example/voting/";
    public static String PUSHCODE = "koa";

    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        // Scales by display density and truncates, e.g. 10 dp at density 2.5 is 25 px, and 3 dp at
        // 1.5 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

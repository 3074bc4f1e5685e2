/*
 * Application class that holds process-wide static endpoints and the event code, which other
 * screens concatenate into request addresses.
 */
package com.veltanor.koa.s2020;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
    public static String URL = "https://www.association.example/";
    public static String CODE = "koa2020s";
    public static String PUSHCODE = "koa";
    public static String DOMAIN_URL = "association.example";
    public static String DOMAIN_EZVURL = "vendor.example";
    /**
     * Built once when the class loads. Reassigning DOMAIN_EZVURL later does not change this value.
     */
    public static String EZVURL = "https://" + DOMAIN_EZVURL + "/voting/";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Converts density-independent pixels and truncates the float result. For example, 50 dp at
     * density 2.0 becomes 100.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
}

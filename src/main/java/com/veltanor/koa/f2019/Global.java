/*
 * Holds app-wide static settings (the event code sent with each request, base web addresses, host
 * names and a push code) and a dp-to-pixel helper.
 */
package com.veltanor.koa.f2019;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {
    public static String CODE="koa2019f";
    public static String URL ="https://www.association.example/";
    public static String EZVURL ="http://vote.example/voting/";

    public static String DOMAIN_URL ="association.example";
    public static String DOMAIN_EZVURL ="vote.example";
    public static String PUSHCODE ="koa";
    /**
     * Truncates toward zero, e.g. 25 dp at density 1.5 gives 37 px.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }
    @Override
    public void onCreate() {
        super.onCreate();

    }
}

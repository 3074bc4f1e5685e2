/*
 * Holds process-wide static settings, the event code and base addresses that screens join into
 * request URLs, plus a dp-to-pixel helper that takes the display metrics as an argument.
 */
package com.veltanor.koa.s2019;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class Global extends Application {

    public static String CODE = "koa2019s";

    public static String DOMAIN_EZVURL = "vote-service.example";
    /**
     * Built once from DOMAIN_EZVURL when the class loads, so later changes to the domain do not
     * reach it.
     */
    public static String EZVURL = "http://"+DOMAIN_EZVURL+"/voting/";

    public static String DOMAIN_URL = "society-site.example";
    public static String URL = "https://www."+DOMAIN_URL+"/";

    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}

/*
 * Application subclass that holds static configuration for the app: the main site and event-host
 * base URLs, the push and event codes, a dp-to-pixel helper and a map from menu titles to relative
 * page paths.
 */
package com.veltanor.koa.s2021;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;

public class GlobalS21 extends Application {

    /**
     * URL and EZVURL are built once, when the class initializes; assigning DOMAIN_URL or
     * DOMAIN_EZVURL later does not change them.
     */
    public static String DOMAIN_URL = "association.example";
    public static String URL = "https://www." + DOMAIN_URL + "/";
    public static String DOMAIN_EZVURL = "eventhost.example";
    public static String EZVURL = "http://" + DOMAIN_EZVURL + "/voting/";
    public static String PUSHCODE = "koa";
    public static String CODE = "koa2021s";

    /**
     * For example, 10 dp at a density of 2.0 gives 20.0. The int cast truncates toward zero, so 10
     * dp at a density of 1.5 gives 15, and a result of 2.75 would give 2.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public GlobalS21() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Double-brace initialization fills an anonymous HashMap subclass once, when the class loads.
     * The stored paths are relative and have no leading slash.
     */
    public static HashMap<String, String> urls = new HashMap<String, String>() {
        {
            put("학술대회안내", "new_workshop/202101/app/html/contents/wsInfo.html");
            put("특별프로그램_1", "new_workshop/202101/app/html/contents/program_01.html");
            put("행사장소", "new_workshop/202101/app/html/contents/venue.html");
            put("관광가이드", "new_workshop/202101/app/html/contents/tour_01.html");
        }
    };
}

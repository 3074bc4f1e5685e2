/*
 * Holds app-wide static settings: two server base addresses, the event code sent with log and list
 * requests, a map of content pages and a dp-to-pixel helper.
 */
package com.veltanor.koa.f2021;

import android.app.Application;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.HashMap;

public class GlobalF21 extends Application {
    public static String DOMAIN_EZVURL = "voting-service.example";
    public static String DOMAIN_URL = "association-site.example";
    //register http or https
    public static String EZVURL = "https://" + DOMAIN_EZVURL + "/voting/";
    public static String URL = "https://www." + DOMAIN_URL + "/";

    public static String PUSHCODE = "koa";
    /**
     * Built from the push code: "koa" + "2021" + "f" gives "koa2021f".
     */
    public static String CODE = PUSHCODE + "2021" + "f";
    /**
     * Double-brace initializer: an anonymous HashMap subclass adds four label-to-path entries when
     * the class loads. The paths have no leading slash, and URL ends in one.
     */
    public static HashMap<String, String> urls = new HashMap<String, String>(){
        {
            put("학술대회안내", "new_workshop/202101/app/html/contents/wsInfo.html");
            put("특별프로그램_1", "new_workshop/202101/app/html/contents/program_01.html");
            put("행사장소", "new_workshop/202101/app/html/contents/venue.html");
            put("관광가이드", "new_workshop/202101/app/html/contents/tour_01.html");
        }
    };

    /**
     * applyDimension returns a float, and the cast truncates it toward zero. At density 1.5, 10 dp
     * gives 15 px, and 3 dp gives 4 because 4.5 is cut down.
     */
    public static int dpToPx(int dp, DisplayMetrics displayMetrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }
}

/*
 * Hosts one web page in a WebView and rebuilds its native chrome from server settings. onCreate
 * reads the "page", "popup" and "tab" extras, then adds the code and device id to the page URL and
 * loads it. It also posts the tab to get_set.php, and the JSON reply fills the colors, the month
 * label, an optional bottom button row and one of two day-selector layouts. Tapping a day restarts
 * this activity for that tab with the overlay suppressed. A WebViewClient turns special link URLs
 * into native actions, such as alarms, sharing, image, document and PDF viewers, popups and
 * closing. onClick handles the popup menu, the footer toggle and the side menu.
 */
package com.veltanor.koa.s2020;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.koa.R;
import com.veltanor.module.Alarm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen that shows a single web page plus native day tabs, and that relaunches itself
 * whenever the user switches day.
 */
public class GlanceActivity extends Activity implements View.OnClickListener {

    ImageView menu;
    M2WebView webview;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * The ANDROID_ID of this device, read in onCreate and appended as deviceid to every page URL
     * this activity builds.
     */
    String device;
    BottomMenu bottom;
    LinearLayout main_pop;
    LinearLayout glance_overlay;

    ImageView back;
    TextView top_menu_txt;
    TextView home;
    LinearLayout top_menu;
    TextView month;

    LinearLayout bottom_layout;

    LinearLayout days;

    LinearLayout day_type1, day_type2;
    /**
     * Layout choice from the get_set.php reply: 1 shows text tabs in day_type1, 2 or 3 shows day
     * cells in day_type2, and any other value shows neither.
     */
    int day_type = 0;
    /**
     * Number of bottom buttons to build: 1 gives three buttons, 2 gives four, and 0 (also used
     * when the server sends an empty string) gives none.
     */
    int bottom_menu = 0;
    /**
     * Tab id taken from the "tab" extra, defaulting to 0, and sent to get_set.php so the reply can
     * say which day is current.
     */
    int tab = 0;
    /**
     * Whether the glance_overlay starts visible; day-tab relaunches pass false so the overlay
     * appears only on the first entry.
     */
    boolean popup = true;

    /**
     * Overridden so every finish, including those from the back button and the day-tab relaunch,
     * leaves with no exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Everything is wired here in one pass; the server-driven chrome appears later, when the
     * HttpAsyncTask callback runs, so those views start hidden or empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_glance);
        // Turns off window animations so the finish-and-restart used for switching days does not
        // visibly flash.
        getWindow().setWindowAnimations(0);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        webview = (M2WebView) findViewById(R.id.webview);
        // The project's WebView subclass applies its own configuration here, before the URL is
        // loaded further down.
        webview.Setting(this);

        main_pop = findViewById(R.id.s2020_main_pop);

        bottom = findViewById(R.id.bottom);
        // The bottom bar is set up first; its foot2 view is then routed to this activity's
        // onClick, which toggles main_pop.
        bottom.setting(this);
        bottom.foot2.setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);

        back = (ImageView) findViewById(R.id.back);
        // The back arrow walks the WebView history first and closes the screen only when there is
        // no earlier page.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview != null) {
                    if (webview.canGoBack() == true) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        home = (TextView) findViewById(R.id.home);
        // CLEAR_TOP returns to an existing MainActivity instance and drops the screens above it;
        // finishing here also removes this one.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GlanceActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();
        // A missing extra means true, so only callers that pass false explicitly suppress the
        // overlay.
        popup = intent.getBooleanExtra("popup", true);
        String url = intent.getStringExtra("page");
        String url2 = "";

        // Chooses the separator for the extra query parameters: "glance.php?tab=3" becomes
        // "glance.php?tab=3&code=…&deviceid=…", while "category.php" gets "?code=…". The "page"
        // extra must be present, because contains is called on it directly.
        if (url.contains("?")) {
            url2 = "&code=" + Global.CODE + "&deviceid=" + device;
        } else {
            url2 = "?code=" + Global.CODE + "&deviceid=" + device;
        }

        glance_overlay = findViewById(R.id.glance_overlay);
        // Any tap on the overlay dismisses it for the rest of this activity's life; nothing makes
        // it visible again.
        glance_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                glance_overlay.setVisibility(View.GONE);
            }
        });

        if (popup == true)
            glance_overlay.setVisibility(View.VISIBLE);

        // The page extra is read again here instead of reusing url, so both hold the same string.
        webview.loadUrl(intent.getStringExtra("page") + url2);
        // Renders the page text at 90 percent of its normal size.
        webview.getSettings().setTextZoom(90);

        bottom_layout = findViewById(R.id.bottom_layout);
        top_menu = findViewById(R.id.top_menu);
        days = findViewById(R.id.days);
        top_menu_txt = findViewById(R.id.top_menu_txt);
        month = findViewById(R.id.month);
        day_type1 = findViewById(R.id.day_type1);
        day_type2 = findViewById(R.id.day_type2);
        // Captured before the request below, because its value goes into the get_set.php
        // parameters.
        tab =  intent.getIntExtra("tab", 0);

        // Fetches the per-event display settings; every view built from the reply is created
        // inside this callback, so a JSON error stops the build at that point and leaves the later
        // sections unbuilt.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String json) {
                try {
                    Log.d("glance_result", json);
                    JSONObject json_result = new JSONObject(json);
                    // Server colors arrive as hex without the leading '#', so one is added; a
                    // value that is not a valid color makes parseColor throw.
                    top_menu.setBackgroundColor(Color.parseColor("#" + json_result.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#" + json_result.getString("session_topmenu_font")));

                    month.setText(json_result.getString("mon"));
                    day_type = json_result.getInt("day_type");
                    // An empty string is treated as 0 before parseInt, so an empty bottom_menu
                    // gives no bottom row instead of a NumberFormatException.
                    if (json_result.getString("bottom_menu").equals("")) {
                        bottom_menu = 0;
                    } else {
                        bottom_menu = Integer.parseInt(json_result.getString("bottom_menu"));
                    }

                    // One params object is shared by all bottom buttons; weight 1 with wrap width
                    // splits the row evenly, and the 1 px left margin leaves a thin gap between
                    // them.
                    LinearLayout.LayoutParams bottom_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                    bottom_lp.setMargins(1, 0, 0, 0);

                    // Values other than 1 and 2 leave bottom_layout in its layout-defined
                    // visibility and add no buttons.
                    if (bottom_menu == 1 || bottom_menu == 2) {
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView bottom1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom1);
                        bottom1.setLayoutParams(bottom_lp);
                        bottom1.setImageResource(R.drawable.bottom_menu01);
                        bottom1.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom1.setPadding(50,5 , 50, 5);
                        bottom1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                // Each bottom button opens the session list with a different tab
                                // value, here -1, and finishes this screen so the list replaces
                                // it.
                                intent.putExtra("page", "http://sessions.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-1&deviceid=" + device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageView bottom2 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom2);
                        bottom2.setLayoutParams(bottom_lp);
                        bottom2.setImageResource(R.drawable.bottom_menu02);
                        bottom2.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom2.setPadding(50,5 , 50, 5);
                        bottom2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://sessions.example/voting/php/session/list.php?code=" + Global.CODE + "&deviceid=" + device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageView bottom3 = new ImageView(getApplicationContext());
                        bottom_layout.addView(bottom3);
                        bottom3.setLayoutParams(bottom_lp);
                        bottom3.setImageResource(R.drawable.bottom_menu03);
                        bottom3.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom3.setPadding(50,5 , 50, 5);
                        bottom3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://sessions.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-2&deviceid=" + device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        // The fourth button reuses the second button's icon but passes tab -5 to
                        // the list page.
                        if (bottom_menu == 2) {
                            ImageView bottom4 = new ImageView(getApplicationContext());
                            bottom_layout.addView(bottom4);
                            bottom4.setLayoutParams(bottom_lp);
                            bottom4.setImageResource(R.drawable.bottom_menu02);
                            bottom4.setBackgroundColor(Color.parseColor("#45455c"));
                            bottom4.setPadding(50,5 , 50, 5);
                            bottom4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                    intent.putExtra("page", "http://sessions.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-5&deviceid=" + device);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }

                    // The "day" field is a string that itself holds a JSON array, so it is parsed
                    // a second time.
                    JSONArray day_info = new JSONArray(json_result.getString("day"));
                    // In both layouts a day is highlighted when its "tab" equals the top-level
                    // "tab" of the reply, so the server decides which day is current.
                    if (day_type == 1) {
                        day_type1.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams dl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
                        // Text tabs share one weighted params object, so with N entries each tab
                        // takes 1/N of the row width.
                        for (int j=0; j<day_info.length(); j++) {
                            TextView d = new TextView(getApplicationContext());
                            day_type1.addView(d);
                            d.setLayoutParams(dl);
                            d.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41.0f);
                            // The selected tab uses the menu_*_on colors and every other tab uses
                            // the plain menu colors, all taken from the same reply.
                            if (day_info.getJSONObject(j).getInt("tab") == json_result.getInt("tab")) {
                                d.setTextColor(Color.parseColor("#" + json_result.getString("menu_font_on")));
                                d.setBackgroundColor(Color.parseColor("#" + json_result.getString("menu_bg_on")));
                            } else {
                                d.setTextColor(Color.parseColor("#" + json_result.getString("menu_font")));
                                d.setBackgroundColor(Color.parseColor("#" + json_result.getString("menu_bg")));
                            }
                            d.setText(day_info.getJSONObject(j).getString("name"));
                            d.setGravity(Gravity.CENTER);

                            // Copies the loop index into an effectively final local so the click
                            // listener can use it.
                            int finalJ = j;
                            d.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Log.d("clickTab", "tab!!");
                                    // Switching days starts a fresh GlanceActivity with the chosen
                                    // tab and popup false, then finishes this one with no
                                    // animation, so the back stack never gains an entry per day.
                                    Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                                    try {
                                        intent.putExtra("tab", day_info.getJSONObject(finalJ).getInt("tab"));
                                        intent.putExtra("popup", false);
                                        intent.putExtra("page", "http://sessions.example/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalJ).getInt("tab") + "&deviceid=" + device);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }
                    } else if (day_type == 2 || day_type == 3) {
                        // Day cells are added to days, a child that sits inside day_type2; each
                        // cell stacks the weekday above a circle with the date number drawn on it.
                        day_type2.setVisibility(View.VISIBLE);

                        for (int j=0; j<day_info.length(); j++) {
                            LinearLayout day_border = new LinearLayout(getApplicationContext());
                            days.addView(day_border);
                            // Sizes are in dp, converted by dpToPx, and set on the params created
                            // by addView, which is why addView must run before these assignments.
                            day_border.getLayoutParams().width = dpToPx(40);
                            day_border.getLayoutParams().height = dpToPx(45);
                            day_border.setGravity(Gravity.CENTER);
                            day_border.setOrientation(LinearLayout.VERTICAL);

                            TextView week = new TextView(getApplicationContext());
                            day_border.addView(week);
                            week.setGravity(Gravity.CENTER);
                            week.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35.0f);
                            week.setText(day_info.getJSONObject(j).getString("week"));
                            week.setTypeface(null, Typeface.BOLD);
                            week.setTextColor(Color.parseColor("#282828"));

                            // A FrameLayout overlays the date text on the circle image; both are
                            // 25 dp square, so the number sits centered on the circle.
                            FrameLayout day_con = new FrameLayout(getApplicationContext());
                            day_border.addView(day_con);
                            day_con.getLayoutParams().width = dpToPx(25);
                            day_con.setPadding(0, 5, 0, 0);

                            ImageView cir = new ImageView(getApplicationContext());
                            day_con.addView(cir);
                            cir.getLayoutParams().width = dpToPx(25);
                            cir.getLayoutParams().height = dpToPx(25);
                            cir.setImageResource(R.drawable.cir);
                            cir.setColorFilter(Color.parseColor("#e3e5ec"));

                            TextView day = new TextView(getApplicationContext());
                            day_con.addView(day);
                            day.getLayoutParams().width = dpToPx(25);
                            day.getLayoutParams().height = dpToPx(25);
                            day.setGravity(Gravity.CENTER);
                            day.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38.0f);
                            day.setText(day_info.getJSONObject(j).getString("day"));
                            // A tab of -1 marks a day with no sessions: its number is greyed and
                            // no click listener is attached.
                            if (day_info.getJSONObject(j).getInt("tab") == -1) {
                                day.setTextColor(Color.parseColor("#9fa1a9"));
                            } else {
                                int finalJ = j;
                                day_border.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Log.d("clickTab", "tab!!!!");
                                        Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                                        try {
                                            Log.d("glance_url", "http://sessions.example/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalJ).getInt("tab") + "&deviceid=" + device);
                                            intent.putExtra("page", "http://sessions.example/voting/php/session/glance.php?code=" + Global.CODE + "&tab=" + day_info.getJSONObject(finalJ).getInt("tab") + "&deviceid=" + device);
                                            intent.putExtra("tab", day_info.getJSONObject(finalJ).getInt("tab"));
                                            intent.putExtra("popup", false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                });
                                day.setTypeface(null, Typeface.BOLD);
                                // The current day gets white text on a circle tinted with
                                // session_day_bg; other clickable days keep the light grey circle
                                // with dark text.
                                if (day_info.getJSONObject(j).getInt("tab") == json_result.getInt("tab")) {
                                    day.setTextColor(Color.parseColor("#ffffff"));
                                    cir.setColorFilter(Color.parseColor("#" + json_result.getString("session_day_bg")));
                                } else {
                                    day.setTextColor(Color.parseColor("#282828"));
                                }

                                // For this one tab id the month label is replaced, and day_type 3
                                // picks the other of the two fixed texts; it runs inside the loop,
                                // so it repeats once per clickable day.
                                if (json_result.getInt("tab") == 195) {
                                    if (day_type == 3)
                                        month.setText("8 월");
                                    else
                                        month.setText("Aug.");
                                }
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", "http://sessions.example/voting/php/session/get_set.php"),
                   new HttpParam("tab", tab + ""),
                   new HttpParam("code", Global.CODE));

        // Checks below run in order and the first match wins, so an image or document URL is
        // intercepted even if it also contains one of the .php names. Returning true means the app
        // handles the URL and the WebView does not load it.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("glance_url", url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A back.php link acts like the back arrow: it goes back in the WebView history,
                // or closes the screen when there is none.
                if (url.contains("back.php")) {
                    if (webview != null) {
                        if (webview.canGoBack() == true) {
                            webview.goBack();
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                    return true;
                } else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    // The image opens in its own activity, and this screen stays underneath.
                    Intent intent = new Intent(GlanceActivity.this, ImageViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".doc") || url.endsWith(".docx")) {
                    // The document URL is encoded, so a query string it carries stays part of it.
                    try {
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("glance.php")) {
                    // Glance pages load inside this WebView as ordinary navigation.
                    return false;
                } else if (url.contains("add_alarm.php")) {
                    // fields in order: alarm id, session tab, time (start before '-', HH:mm), URL-encoded title
                    String[] get_add_alarm_data = url.split("&");
                    // Each value is whatever follows the first '=' of each '&' piece, so order
                    // matters. For ".../add_alarm.php?id=12&tab=194&time=14:05-15:00&title=A%20B"
                    // this gives id "12", session "194", start[0] "14:05" and title "A%20B".
                    String id = get_add_alarm_data[0].split("=")[1];
                    String session = get_add_alarm_data[1].split("=")[1];
                    String[] start = get_add_alarm_data[2].split("=")[1].split("-");
                    String title = get_add_alarm_data[3].split("=")[1];
                    // Sessions 193, 194 and 195 map to July 30, July 31 and August 1 (0-based
                    // months 6 and 7). Any other session value keeps the default of July 30.
                    int month = 6;
                    // month is 0-based, as the alarm helper receives it; only the session value
                    // changes these defaults.
                    int day = 30;
                    if (session.equals("193"))
                        day = 30;
                    else if (session.equals("194"))
                        day = 31;
                    else if (session.equals("195")) {
                        month = 7;
                        day = 1;
                    }

                    Alarm alarm = new Alarm(GlanceActivity.this);
                    try {
                        // alarm fires 10 minutes before the start time
                        if (Integer.parseInt(start[0].split(":")[1]) < 10) {
                            // Subtracts 10 minutes by hand: "14:05" has minute 5 < 10, so it
                            // becomes hour 13 and minute 55; "14:30" becomes 14:20. The title is
                            // URL-decoded before it is stored, and a short confirmation toast
                            // follows.
                            alarm.InsertAlarm(2020, month, day, Integer.parseInt(start[0].split(":")[0]) - 1, Integer.parseInt(start[0].split(":")[1]) + 50, Integer.parseInt(id), URLDecoder.decode(title, "UTF-8"));
                        } else {
                            alarm.InsertAlarm(2020, month, day, Integer.parseInt(start[0].split(":")[0]), Integer.parseInt(start[0].split(":")[1]) - 10, Integer.parseInt(id), URLDecoder.decode(title, "UTF-8"));
                        }
                        Toast.makeText(GlanceActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("remove_alarm.php")) {
                    String[] get_remove_alarm_data = url.split("&");
                    // Only the first field, the alarm id, is read, in the same way add_alarm reads
                    // it.
                    String id = get_remove_alarm_data[0].split("=")[1];
                    Alarm alarm = new Alarm(GlanceActivity.this);
                    alarm.DelAlarm(Integer.parseInt(id));
                    return true;
                } else if (url.contains("glance_sub.php")) {
                    // Sub-pages open in a separate popup activity that receives the full URL.
                    Intent intent = new Intent(GlanceActivity.this, WebPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("social.php")) {
                    Log.d("social_urlurl", url);
                    // The title is the value of the third '&' parameter of the query; the share
                    // text is the share page URL carrying that same query.
                    String[] extractData = url.split("\\?");
                    // For "social.php?a=1&b=2&title=X%20Y" the title is "X%20Y", which is decoded
                    // for the subject; if decoding fails the subject keeps just the app name.
                    String title = extractData[1].split("&")[2].split("=")[1];

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    String subject = getString(R.string.app_name) + "\n";
                    try {
                        subject = getString(R.string.app_name) + "\n" + URLDecoder.decode(title, "UTF-8");
                    } catch (Exception e) {
                    }
                    String shareUrl = "http://sessions.example/share/schem.php?" + extractData[1];
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

                    Intent openInChooser = Intent.createChooser(sendIntent, "Session Share");
                    startActivity(openInChooser);

                    return true;
                } else if (url.contains("close.php")) {
                    // A close.php link ends this screen.
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    // The PDF helper shows it, so the WebView does not load the .pdf URL itself.
                    new PDF(GlanceActivity.this, url);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Converts dp to pixels for the current screen density and drops the fraction: 40 dp at
     * density 2.0 gives 80 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * The hardware back key goes back in the WebView history when it can, and otherwise falls
     * through to the default, which finishes the activity through the overridden finish.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webview != null && (keyCode == KeyEvent.KEYCODE_BACK) &&
                webview.canGoBack()) {

            webview.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // A fresh task is built on every click, because each HttpAsyncTask instance is executed at
        // most once; the reply is ignored.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String json) { }
        });

        // popBt1 to popBt5 each log their label to log.php and then open a page; foot2 and menu do
        // not log.
        switch (v.getId()) {
            case R.id.s2020_main_popBt1:
                 // Each log call sends the event code, a label and the device id; the label
                 // differs between popBt1 and the other buttons.
                 httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                            new HttpParam("code", Global.CODE),
                            new HttpParam("info", "프로그램"),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                // The target URL has no '?', so the new instance adds "?code=…&deviceid=…". No
                // popup or tab extras are passed, so the overlay shows again and get_set.php
                // receives tab 0.
                Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt2:
                httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                // Buttons 2 to 4 open the session list with different tab ids, and button 5 opens
                // the category page; none of them finishes this screen.
                Intent intent2 = new Intent(GlanceActivity.this, WebActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("page", Global.EZVURL + "php/session/list.php?tab=193");
                startActivity(intent2);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt3:
                httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent3 = new Intent(GlanceActivity.this, WebActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("page", Global.EZVURL + "php/session/list.php?tab=194");
                startActivity(intent3);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt4:
                httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent4 = new Intent(GlanceActivity.this, WebActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("page", Global.EZVURL + "php/session/list.php?tab=195");
                startActivity(intent4);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt5:
                httpAsyncTask.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent5 = new Intent(GlanceActivity.this, WebActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent5.putExtra("page", Global.EZVURL + "php/session/category.php");
                startActivity(intent5);
                overridePendingTransition(0, 0);
                break;
            case R.id.foot2:
                // foot2 toggles main_pop and keeps the bottom bar image in step: changeImg when
                // the popup opens and resetImg when it closes.
                if (main_pop.getVisibility() == View.GONE ) {
                    bottom.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    bottom.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.menu:
                // Opens the side menu with a slide-in from the left while this screen stays in
                // place underneath.
                Intent intent6 = new Intent(GlanceActivity.this, SideMenuActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent6);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
        }
    }
}

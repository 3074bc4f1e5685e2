/*
 * Shows a session-schedule page in a WebView and surrounds it with native controls: a row of day
 * selectors, an optional bottom menu and a pop-up shortcut menu. onCreate loads the page named by
 * the "page" extra and requests styling and day data from get_set.php. The reply decides the
 * header colours, how the days are drawn and how many bottom buttons are built. Picking a day
 * restarts this activity with a new "page", "tab" and "popup" extra and finishes the current one,
 * so each day is a fresh instance. Link taps inside the page are intercepted by URL pattern to
 * open viewers, set or remove alarms, share, or close.
 */
package com.veltanor.koa.f2020;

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
import android.view.ViewGroup;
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
 * Handles its own clicks for the side-menu icon, the bottom bar's foot2 item and the five pop-up
 * buttons through onClick. Other controls get their own anonymous listeners.
 */
public class GlanceICLActivity extends Activity implements View.OnClickListener
{
    /**
     * Opened on the "m2comm" preferences file in onCreate. The editor below is created from it but
     * neither is read or written elsewhere here.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Custom WebView subclass. Its Setting(this) call in onCreate must run before any URL is
     * loaded.
     */
    M2WebView webview;
    BottomMenu bottom;
    LinearLayout main_pop;
    ImageView menu;
    ImageView back;
    TextView home;
    /**
     * Layout mode from the server reply. 1 draws text tabs in day_type1, 2 or 3 draws calendar
     * cells in days, and any other value shows neither strip.
     */
    int day_type = 0;
    /**
     * Bottom-menu mode from the server. 0 (also used when the field is empty) hides the bar, 1
     * builds three buttons and 2 builds four.
     */
    int bottom_menu = 0;
    /**
     * Tab id from the launching intent, defaulting to 0. It is sent to get_set.php so the reply
     * matches the page being shown.
     */
    int tab = 0;
    /**
     * Device's ANDROID_ID, appended as deviceid to every server URL this activity builds.
     */
    String device;
    /**
     * Copied from WebActivity's static code when the instance is created and sent as the code
     * parameter on every request.
     */
    String iclCode = WebActivity.ICL_CODE;
    /**
     * Whether the glance overlay is shown on start. Day switches pass false so the overlay appears
     * only on the first entry.
     */
    boolean popup = true;

    /**
     * Every finish, including those from day switches and link handlers, drops the exit animation
     * so swapping instances looks instantaneous.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);

    }

    /**
     * Wires views first, then starts the page load and the settings request. The WebViewClient is
     * attached last, after both have begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2020_glance);
        getWindow().setWindowAnimations(0);

        // Preferences are private to the app; the editor is kept open for later edits.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        webview = findViewById(R.id.webview);
        webview.Setting(this);

        main_pop = findViewById(R.id.s2020_main_pop);
        bottom = findViewById(R.id.bottom);
        bottom.setting(this);
        bottom.foot2.setOnClickListener(this);

        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);

        back=findViewById(R.id.back);
        // Back arrow steps back through the WebView's history first and only closes the activity
        // when there is nothing left to go back to.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (webview != null && webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });

        home=findViewById(R.id.home);
        // Home returns to MainActivity with CLEAR_TOP, so activities stacked above an existing
        // MainActivity are removed; this one also finishes itself.
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(GlanceICLActivity.this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        // Read once here and reused in every URL built by the listeners below.
        device = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);


        Intent intent = getIntent();

        // A missing extra counts as true, so callers must pass false explicitly to suppress the
        // overlay.
        popup = intent.getBooleanExtra("popup",true);

        // Requires the "page" extra. Its suffix depends on whether the page already has a query
        // string, e.g. ".../glance.php" gets "?code=X&deviceid=Y" while ".../list.php?tab=3" gets
        // "&code=X&deviceid=Y".
        String u = ((intent.getStringExtra("page").contains("?")) ?
                "&code="+iclCode+"&deviceid="+device :
                "?code="+iclCode+"&deviceid="+device);


        // Tapping anywhere on the overlay hides it for the rest of this instance's life.
        glance_overlay = findViewById(R.id.glance_overlay);
        glance_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                glance_overlay.setVisibility(View.GONE);
            }
        });
        // Overlay starts in whatever visibility the layout gives it and is only forced visible
        // here.
        if(popup) {
            glance_overlay.setVisibility(View.VISIBLE);
        }

        // Final URL is the "page" extra plus the suffix built above; text zoom is then reduced to
        // 90 percent.
        webview.loadUrl(intent.getStringExtra("page")+u);
        webview.getSettings().setTextZoom(90);

        bottom_layout = findViewById(R.id.bottom_layout);
        top_menu = findViewById(R.id.top_menu);
        days = findViewById(R.id.days);

        top_menu_txt = findViewById(R.id.top_menu_txt);
        month = findViewById(R.id.month);
        day_type1 = findViewById(R.id.day_type1);
        day_type2 = findViewById(R.id.day_type2);

        // Read after the page load has started but before the settings request, which sends it as
        // its tab parameter.
        tab = intent.getIntExtra("tab", 0);

        // The callback builds all server-driven UI. Any JSONException stops the build at that
        // point, leaving the views created so far in place.
        HttpAsyncTask task=new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result)
            {
                try
                {
                    Log.d("glance_result", result);
                    JSONObject outer=new JSONObject(result);

                    // Colour fields arrive as hex digits without '#', which is prepended before
                    // Color.parseColor.
                    top_menu.setBackgroundColor(Color.parseColor("#"+outer.getString("session_topmenu_bg")));

                    top_menu_txt.setTextColor(Color.parseColor("#"+outer.getString("session_topmenu_font")));
                    month.setText(outer.getString("mon"));

                    // Must be read before the day array is processed, since it picks which branch
                    // lays out the days.
                    day_type = outer.getInt("day_type");

                    // An empty string maps to 0. Otherwise the value must parse as an integer,
                    // e.g. "2" gives four buttons.
                    if (outer.getString("bottom_menu").equals("")) bottom_menu = 0;
                    else bottom_menu = Integer.parseInt(outer.getString("bottom_menu"));

                    // One params object is shared by every bottom button. Weight 1 with
                    // WRAP_CONTENT width splits the bar roughly evenly, and the 1px left margin
                    // leaves a thin gap between buttons.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                    param.setMargins(1, 0, 0, 0);

                    // Modes 1 and 2 share the first three buttons; mode 2 then adds a fourth.
                    if (bottom_menu == 1 || bottom_menu == 2)
                    {
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView menu01 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menu01);
                        menu01.setLayoutParams(param);
                        menu01.setImageResource(R.drawable.bottom_menu01);
                        menu01.setBackgroundColor(Color.parseColor("#45455c"));
                        menu01.setPadding(50, 5, 50, 5);

                        // Each bottom button opens the session list in WebActivity with a fixed
                        // tab value (or none) and finishes this screen, so Back does not return
                        // here.
                        menu01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(GlanceICLActivity.this, WebActivity.class);
                                i.putExtra("page", "http://voting-server.example/voting/php/session/list.php?code="+iclCode+"&tab=" + "-1" + "&deviceid=" + device);
                                startActivity(i);
                                finish();
                            }
                        });

                        ImageView menu02 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menu02);
                        menu02.setLayoutParams(param);
                        menu02.setImageResource(R.drawable.bottom_menu02);
                        menu02.setBackgroundColor(Color.parseColor("#45455c"));
                        menu02.setPadding(50, 5, 50, 5);

                        menu02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(GlanceICLActivity.this, WebActivity.class);
                                i.putExtra("page", "http://voting-server.example/voting/php/session/list.php?code="+iclCode+"&deviceid=" + device);
                                startActivity(i);
                                finish();
                            }
                        });

                        ImageView menu03 = new ImageView(getApplicationContext());
                        bottom_layout.addView(menu03);
                        menu03.setLayoutParams(param);
                        menu03.setImageResource(R.drawable.bottom_menu03);
                        menu03.setBackgroundColor(Color.parseColor("#45455c"));
                        menu03.setPadding(50, 5, 50, 5);

                        menu03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(GlanceICLActivity.this, WebActivity.class);
                                i.putExtra("page", "http://voting-server.example/voting/php/session/list.php?code="+iclCode+"&tab=" + "-2" + "&deviceid=" + device);
                                startActivity(i);
                                finish();
                            }
                        });

                        // The fourth button reuses the second button's image but opens a different
                        // tab value.
                        if (bottom_menu == 2)
                        {
                            ImageView menu04 = new ImageView(getApplicationContext());
                            bottom_layout.addView(menu04);
                            menu04.setLayoutParams(param);
                            menu04.setImageResource(R.drawable.bottom_menu02);
                            menu04.setBackgroundColor(Color.parseColor("#45455c"));
                            menu04.setPadding(50, 5, 50, 5);

                            menu04.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(GlanceICLActivity.this, WebActivity.class);
                                    i.putExtra("page", "http://voting-server.example/voting/php/session/list.php?code="+iclCode+"&tab=" + "-5" + "&deviceid=" + device);
                                    startActivity(i);
                                    finish();
                                }
                            });
                        }
                    }


                    // The "day" field holds a JSON array serialized as a string, so it is
                    // re-parsed. Each element is expected to carry "tab" and "name", or "week" and
                    // "day".
                    JSONArray day_info=new JSONArray(outer.getString("day"));

                    // Text-tab mode: one equally weighted TextView per day in day_type1.
                    if (day_type == 1)
                    {
                        day_type1.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

                        // Text size is in raw pixels (41px), so it does not scale with screen
                        // density.
                        for(int i=0; i<day_info.length(); ++i)
                        {
                            final TextView text1 = new TextView(getApplicationContext());
                            day_type1.addView(text1);
                            text1.setLayoutParams(param1);
                            text1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41);

                            // The entry whose tab equals the reply's current tab gets the "_on"
                            // font and background colours; all others get the normal pair.
                            if (day_info.getJSONObject(i).getInt("tab") == outer.getInt("tab"))
                            {
                                text1.setTextColor(Color.parseColor("#"+outer.getString("menu_font_on")));
                                text1.setBackgroundColor(Color.parseColor("#"+outer.getString("menu_bg_on")));
                            }
                            else
                            {
                                text1.setTextColor(Color.parseColor("#"+outer.getString("menu_font")));
                                text1.setBackgroundColor(Color.parseColor("#"+outer.getString("menu_bg")));
                            }

                            text1.setText(day_info.getJSONObject(i).getString("name"));
                            text1.setGravity(Gravity.CENTER);


                            // Loop index copied to a final local so the anonymous listener can
                            // read the matching array element later.
                            final int finalI = i;
                            text1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.d("clickTab", "tab!!");

                                    // Starts a fresh instance for the chosen tab and finishes this
                                    // one. If reading the tab throws, the intent is still started
                                    // but without page or tab extras.
                                    Intent i = new Intent(GlanceICLActivity.this, GlanceICLActivity.class);
                                    try {
                                        i.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                        i.putExtra("popup",false);

                                        i.putExtra("page", "http://voting-server.example/voting/php/session/glance.php?code="+iclCode+"&tab=" + day_info.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    startActivity(i);
                                    finish();
                                    overridePendingTransition(0, 0);
                                }
                            });
                        }
                    }



                    else if (day_type == 2 || day_type == 3)
                    {
                        // Calendar mode: each day becomes a 40x45dp vertical cell in days, holding
                        // a weekday label above a circled day number.
                        day_type2.setVisibility(View.VISIBLE);

                        // The cell, weekday text, circle and number are built in this order
                        // because each child is added to its parent before its layout params are
                        // edited.
                        for (int i = 0; i < day_info.length(); ++i)
                        {
                            // getLayoutParams() is non-null only after addView, which is why width
                            // and height are set after attaching.
                            LinearLayout dl = new LinearLayout(getApplicationContext());
                            days.addView(dl);
                            dl.getLayoutParams().width =  dpToPx(40);
                            dl.getLayoutParams().height =  dpToPx(45);
                            dl.setGravity(Gravity.CENTER);
                            dl.setOrientation(LinearLayout.VERTICAL);


                            TextView week = new TextView(getApplicationContext());
                            dl.addView(week);
                            week.setGravity(Gravity.CENTER);
                            week.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
                            week.setText(day_info.getJSONObject(i).getString("week"));
                            week.setTypeface(null, Typeface.BOLD);
                            week.setTextColor(Color.parseColor("#282828"));

                            // Frame stacks the circle image and the day number on top of each
                            // other, both 25dp square.
                            FrameLayout day_f = new FrameLayout(getApplicationContext());
                            dl.addView(day_f);
                            day_f.getLayoutParams().width = dpToPx(25);
                            day_f.setPadding(0, 5, 0, 0);


                            // Circle starts tinted light grey; only the selected day is re-tinted
                            // below.
                            ImageView cir = new ImageView(getApplicationContext());
                            day_f.addView(cir);
                            cir.getLayoutParams().width =  dpToPx(25);
                            cir.getLayoutParams().height = dpToPx(25);
                            cir.setImageResource(R.drawable.cir);
                            cir.setColorFilter(Color.parseColor("#e3e5ec"));


                            // Number is drawn over the circle because it is added to the frame
                            // after the image.
                            TextView day_t = new TextView(getApplicationContext());
                            day_f.addView(day_t);
                            day_t.getLayoutParams().width =  dpToPx(25);
                            day_t.getLayoutParams().height =  dpToPx(25);
                            day_t.setGravity(Gravity.CENTER);
                            day_t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
                            day_t.setText(day_info.getJSONObject(i).getString("day"));

                            // tab -1 marks a day without sessions: greyed out, not clickable
                            if (day_info.getJSONObject(i).getInt("tab") == -1)
                            {
                                day_t.setTextColor(Color.parseColor("#9fa1a9"));
                            }
                            else
                            {
                                // Only days with a real tab get a click listener, placed on the
                                // whole cell rather than just the number.
                                final int finalI = i;
                                dl.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Log.d("clickTab", "tab!!!!");

                                        Intent i = new Intent(GlanceICLActivity.this, GlanceICLActivity.class);
                                        try {
                                            Log.d("devlog","http://voting-server.example/voting/php/session/glance.php?code="+iclCode+"&tab=" + day_info.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
                                            i.putExtra("page", "http://voting-server.example/voting/php/session/glance.php?code="+iclCode+"&tab=" + day_info.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
                                            i.putExtra("tab", day_info.getJSONObject(finalI).getInt("tab"));
                                            i.putExtra("popup",false);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(i);
                                        finish();
                                        overridePendingTransition(0, 0);
                                    }
                                });

                                // Bold marks selectable days, setting them apart from the grey tab
                                // -1 days.
                                day_t.setTypeface(null, Typeface.BOLD);

                                // Selected day: white number on a circle tinted with
                                // session_day_bg. Other selectable days keep the grey circle with
                                // dark text.
                                if (day_info.getJSONObject(i).getInt("tab") == outer.getInt("tab"))
                                {
                                    day_t.setTextColor(Color.parseColor("#ffffff"));
                                    cir.setColorFilter(Color.parseColor("#"+outer.getString("session_day_bg")));
                                }
                                else
                                {
                                    day_t.setTextColor(Color.parseColor("#282828"));
                                }
                                // For this one tab value the month label is replaced with a fixed
                                // string. day_type 3 picks the first variant and 2 the second. It
                                // runs once per selectable day but always writes the same text.
                                if (outer.getInt("tab") == 195)
                                {
                                    if (day_type == 3) month.setText("8 월");
                                    else month.setText("Aug.");
                                }
                            }

                        }
                    }



                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
        // First parameter is the request URL; tab and code follow as named parameters. The reply
        // is handled by the callback above.
        task.execute(new HttpParam("url",  "http://voting-server.example/voting/php/session/get_set.php"),
                new HttpParam("tab", tab+""),
                new HttpParam("code", iclCode));




        // Set after loadUrl has already been called, so the client governs navigation from link
        // taps onward.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                Log.d("devlog",url);
            }


            // Branches are tested in order and the first match wins, so URL matching is
            // order-sensitive. Returning true means this code handled the URL and the WebView does
            // not load it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any URL containing back.php acts like the back arrow: web history first, then
                // finish.
                if (url.contains("back.php"))
                {
                    if (webview != null && webview.canGoBack()) webview.goBack();
                    else finish();

                    return true;
                }

                else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg"))
                {
                    // Images are checked by case-sensitive suffix, so ".PNG" falls through to the
                    // later checks. Matches open in ImageViewActivity, leaving this activity
                    // running underneath.
                    Intent i = new Intent(GlanceICLActivity.this, ImageViewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("page", url);
                    startActivity(i);
                    return true;
                }

                else if (url.endsWith(".doc") || url.endsWith(".docx"))
                {
                    try {
                        // Word documents are reloaded inside this WebView through an external
                        // viewer, with the original URL percent-encoded as a query value.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url="+URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }




                else if (url.contains("glance.php"))
                {
                    // glance pages load in this WebView
                }

                else if (url.contains("add_alarm.php"))
                {
                    // Fields are read by position from the whole URL split on '&'. Part 0 still
                    // includes the path, but split("=")[1] takes the value after its first '=',
                    // e.g. ".../add_alarm.php?k=12&d=251&t=09:05-10:00&m=Hi" gives 12, 251,
                    // "09:05" and "Hi".
                    String data[] = url.split("&");
                    String wkey = data[0].split("=")[1];
                    String day = data[1].split("=")[1];
                    // Only the start of a "start-end" time range is kept, e.g. "09:05-10:00"
                    // becomes "09:05".
                    String time = data[2].split("=")[1].split("-")[0];
                    String msg = data[3].split("=")[1];

                    Alarm alarm = new Alarm(GlanceICLActivity.this);

                    // Day code "252" maps to 18. "251" and any other code map to 17.
                    int realDay = 17;
                    if(day.equals("251")) realDay = 17;
                    else if(day.equals("252")) realDay = 18;
                    try {

                        // alarm fires 10 minutes before the session starts
                        if(Integer.parseInt(time.split(":")[1]) < 10) {
                            // Minutes below 10 borrow an hour, e.g. 09:05 becomes hour 8 and
                            // minute 55. The other branch subtracts directly, e.g. 14:30 becomes
                            // 14:20. The message is URL-decoded before storing, and wkey is the
                            // alarm's id.
                            alarm.InsertAlarm(2020, 9, realDay, Integer.parseInt(time.split(":")[0])-1, Integer.parseInt(time.split(":")[1])+50, Integer.parseInt(wkey), URLDecoder.decode(msg,"UTF-8"));
                        }else {
                            alarm.InsertAlarm(2020, 9, realDay, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1])-10, Integer.parseInt(wkey), URLDecoder.decode(msg,"UTF-8"));
                        }
                        Toast.makeText(GlanceICLActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        e.printStackTrace();
                    }
                    return true;
                }

                else if (url.contains("remove_alarm.php"))
                {
                    // Same positional parsing as add_alarm: the first value in the URL is the id
                    // of the alarm to delete.
                    String wkey = url.split("&")[0].split("=")[1];
                    Alarm alarm = new Alarm(GlanceICLActivity.this);
                    alarm.DelAlarm(Integer.parseInt(wkey));
                    return true;
                }

                else if (url.contains("glance_sub.php"))
                {
                    // Sub-pages of the glance view open in a pop-up activity instead of navigating
                    // this WebView.
                    Intent i = new Intent(GlanceICLActivity.this, WebPopupActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtra("page",url);
                    startActivity(i);
                    return true;
                }


                else if (url.contains("social.php"))
                {
                    Log.d("social_urlurl", url);
                    // Splits off the query string; the share title is the value of its third
                    // key=value pair.
                    String myShare[] = url.split("\\?");

                    // Example: "social.php?a=1&b=2&t=Hello%20X" yields "Hello%20X", which is
                    // decoded to "Hello X" below. If decoding fails, the subject is just the app
                    // name.
                    String shareTitle = myShare[1].split("&")[2].split("=")[1];
                    String shareLink="";

                    Intent intent=new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String sharetext = getString(R.string.app_name) + "\n";
                    try
                    {
                        sharetext = getString(R.string.app_name) + "\n" + URLDecoder.decode(shareTitle,"UTF-8");
                    }
                    catch (Exception e)
                    {

                    }
                    // The shared link forwards the entire original query string unchanged to
                    // schem.php.
                    shareLink="http://voting-server.example/koa/schem.php?"+myShare[1];
                    intent.putExtra(Intent.EXTRA_SUBJECT,sharetext);
                    intent.putExtra(Intent.EXTRA_TEXT,shareLink);
                    Intent chooser=Intent.createChooser(intent,"Session Share");
                    startActivity(chooser);

                    return true;
                }

                else if (url.contains("close.php"))
                {
                    // Any close.php URL closes this screen and skips the normal finish-to-history
                    // behaviour of back.php.
                    finish();
                    return true;
                }


                else if(url.endsWith(".pdf")) {
                    // PDF links are handed to the PDF helper, which receives this activity as its
                    // context.
                    new PDF(GlanceICLActivity.this, url);
                    return true;
                }

                // Reached by glance.php URLs and by anything unmatched, so the WebView loads them
                // itself. Because the glance.php branch ends the chain, a URL containing it is
                // loaded even if it also contains a later pattern such as add_alarm.php.
                return false;

            }

        });



    }


    /**
     * Converts dp to pixels using the current display density, truncating the fraction, e.g. 40dp
     * at density 2.0 gives 80px and 25dp at 1.5 gives 37px.
     */
    private int dpToPx(int dp)
    {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }


    /**
     * The hardware Back key follows the same rule as the back arrow: it consumes the key while
     * WebView history exists and otherwise falls through to the default, which finishes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((webview != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack())
        {
            webview.goBack();
            return true;
        }

        else
            return super.onKeyDown(keyCode, event);
    }


    /**
     * All five pop-up buttons first send a log request, then open their target. Menu and foot2
     * only change UI.
     */
    @Override
    public void onClick(View view)
    {
        // Built on every click with an empty callback, so log requests are sent without waiting on
        // the reply; it is executed only in the pop-up button cases.
        HttpAsyncTask task=new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {

            }
        });

        // Ids not listed below do nothing.
        switch(view.getId())
        {
            case R.id.menu:
                Intent m = new Intent(this, SideMenuActivity.class);
                m.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(m);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;

            // foot2 toggles the pop-up menu and keeps the bottom bar's image in step with it:
            // changeImg when opening, resetImg when closing.
            case R.id.foot2:
                if(main_pop.getVisibility() == View.GONE)
                {
                    bottom.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                }
                else
                {
                    bottom.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;

            // Reopens this activity on the base glance page with CLEAR_TOP. No tab or popup extras
            // are passed, so tab defaults to 0 and the overlay shows again.
            case R.id.s2020_main_popBt1:

                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", iclCode),
                        new HttpParam("info", "Program at a Glance"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent z = new Intent(this, GlanceICLActivity.class);
                z.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                z.putExtra("page", Global.EZVURL +"php/session/glance.php");
                startActivity(z);
                overridePendingTransition(0,0);
                break;

            // Buttons 2 to 4 differ only in the logged label and the fixed list tab they open in
            // WebActivity.
            case R.id.s2020_main_popBt2:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", iclCode),
                        new HttpParam("info", "Oct. 15(Thu.)"),
                        new HttpParam("deviceid",  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent i = new Intent(this, WebActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("page", Global.EZVURL + "php/session/list.php?tab=235");
                startActivity(i);
                overridePendingTransition(0,0);
                break;

            case R.id.s2020_main_popBt3:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", iclCode),
                        new HttpParam("info", "Oct. 16(Fri.)"),
                        new HttpParam("deviceid",  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent i2 = new Intent(this, WebActivity.class);
                i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i2.putExtra("page", Global.EZVURL + "php/session/list.php?tab=236");
                startActivity(i2);
                overridePendingTransition(0,0);
                break;

            case R.id.s2020_main_popBt4:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", iclCode),
                        new HttpParam("info", "Oct. 17(Sat.)"),
                        new HttpParam("deviceid",  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent i3 = new Intent(this, WebActivity.class);
                i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i3.putExtra("page", Global.EZVURL + "php/session/list.php?tab=237");
                startActivity(i3);
                overridePendingTransition(0,0);
                break;

            // Opens the category page rather than a tab list, after logging its own label.
            case R.id.s2020_main_popBt5:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", iclCode),
                        new HttpParam("info", "Program by Category"),
                        new HttpParam("deviceid",  Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                Intent i4 = new Intent(this, WebActivity.class);
                i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i4.putExtra("page", Global.EZVURL + "php/session/category.php");
                startActivity(i4);
                overridePendingTransition(0,0);
                break;
        }
    }


    /**
     * Assigned in onCreate. All but the overlay are filled from the get_set.php reply; top_menu
     * receives the header background colour.
     */
    LinearLayout glance_overlay,bottom_layout, day_type1, day_type2, days, top_menu;
    TextView month,top_menu_txt;
}

/*
 * Shows one day of a session schedule as a web page, with a header and a day picker built from
 * settings fetched over HTTP. onCreate reads the "page", "popup" and "tab" extras, adds the event
 * code and the device's Android ID to the page address and loads it, while get_set.php is asked
 * for that tab's settings in parallel. The JSON reply colours the header, may add a bottom button
 * bar, and builds one of two day strips. Picking a day restarts this activity for that day with
 * the overlay hidden. A WebViewClient catches special links and routes images, documents, alarms,
 * popups and closing to other screens or actions.
 */
package com.veltanor.koa.s2019;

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

public class GlanceActivity extends Activity implements View.OnClickListener {

    /**
     * day_type picks the day strip layout, bottom_menu picks how many bottom buttons are added,
     * and tab is the day sent to the server; tab comes from the intent, the other two from the
     * JSON reply.
     */
    int day_type = 0,bottom_menu = 0,tab=0;
    String device;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ImageView menu,back;
    TextView home;

    /**
     * Decides whether glance_overlay shows at start; it is true when the extra is absent, and day
     * switches made from this screen pass false.
     */
    boolean popup = true;

    TextView top_menu_txt,month;
    LinearLayout top_menu,days,day_type1,day_type2,bottom_layout,glance_overlay;
    M2WebView webview;
    BottomMenu bottom;

    /**
     * Every path that closes this screen goes through here, so none of them plays an exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the zero transition replaces the default exit animation.
        this.overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_glance);
        // With window animations off, restarting this activity for another day looks like an
        // in-place refresh.
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        webview = findViewById(R.id.webview);
        webview.Setting(this);

        bottom = findViewById(R.id.bottom);
        bottom.setting(this);

        back = findViewById(R.id.back);
        // Steps back through web history first and closes only when there is no earlier page, the
        // same rule that onKeyDown and back.php links follow.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(webview != null && webview.canGoBack()){
                    webview.goBack();
                }else{
                    finish();
                }
            }
        });

        home = findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GlanceActivity.this,MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and drops the activities above
                // it, and finish also closes this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // The Android ID is sent as deviceid in every address built on this screen.
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Intent intent = getIntent();
        popup = intent.getBooleanExtra("popup",true);
        String url = "";
        // The "page" extra must be present, because contains is called on it directly. It picks
        // the joiner so the query stays valid: "list.php?x=1" gets "&code=…" and "glance.php" gets
        // "?code=…".
        if (intent.getStringExtra("page").contains("?")) {
            url ="&code="+Global.CODE+"&deviceid="+device;
        } else {
            url ="?code="+Global.CODE+"&deviceid="+device;
        }

        glance_overlay = findViewById(R.id.glance_overlay);
        // Once tapped away, the overlay stays hidden until the activity is created again with
        // popup true.
        glance_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                glance_overlay.setVisibility(View.GONE);
            }
        });

        if(popup){
            glance_overlay.setVisibility(View.VISIBLE);
        }

        // The page loads while the settings request runs, and neither waits for the other.
        webview.loadUrl(intent.getStringExtra("page")+url);

        bottom_layout = findViewById(R.id.bottom_layout);
        top_menu = findViewById(R.id.top_menu);
        days = findViewById(R.id.days);
        top_menu_txt = findViewById(R.id.top_menu_txt);
        month = findViewById(R.id.month);
        day_type1 = findViewById(R.id.day_type1);
        day_type2 = findViewById(R.id.day_type2);
        // Defaults to 0 when absent, and is sent to get_set.php as text.
        tab = intent.getIntExtra("tab",0);

        new HttpAsyncTask(GlanceActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                // Any missing key or JSON type mismatch jumps to the catch at the end, so the
                // views already changed keep their new state and the rest is skipped.
                try {
                    final JSONObject obj = new JSONObject(result);
                    // Colours arrive as hex digits without a leading '#', so one is prepended;
                    // "45455c" becomes "#45455c".
                    top_menu.setBackgroundColor(Color.parseColor("#"+obj.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+obj.getString("session_topmenu_font")));
                    month.setText(obj.getString("mon"));

                    day_type = obj.getInt("day_type");

                    // An empty value means no bottom bar. Anything else is read as a whole number.
                    if(obj.getString("bottom_menu").equals("")){
                        bottom_menu = 0;
                    }else{
                        bottom_menu = Integer.parseInt(obj.getString("bottom_menu"));
                    }

                    // All bottom buttons share one params object. Weight 1 splits the bar evenly,
                    // and the 1 px left margin leaves a thin gap between buttons.
                    LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    param3.setMargins(1,0,0,0);

                    // A value of 1 adds three buttons and 2 adds a fourth. Any other value leaves
                    // the bar hidden.
                    if(bottom_menu == 1 || bottom_menu == 2){
                        bottom_layout.setVisibility(View.VISIBLE);

                        // Each bottom button opens the session list in WebActivity with its own
                        // tab parameter (-1, none, -2 and, for the fourth, -5) and closes this
                        // screen.
                        ImageView img1 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img1);
                        img1.setLayoutParams(param3);
                        img1.setImageResource(R.drawable.bottom_menu01);
                        img1.setBackgroundColor(Color.parseColor("#45455c"));
                        img1.setPadding(50,5,50,5);
                        img1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this,WebActivity.class);
                                intent.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE + "&tab=-1&deviceid="+device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageView img2 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img2);
                        img2.setLayoutParams(param3);
                        img2.setImageResource(R.drawable.bottom_menu02);
                        img2.setBackgroundColor(Color.parseColor("#45455c"));
                        img2.setPadding(50,5,50,5);
                        img2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this,WebActivity.class);
                                intent.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE + "&deviceid="+device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        ImageView img3 = new ImageView(getApplicationContext());
                        bottom_layout.addView(img3);
                        img3.setLayoutParams(param3);
                        img3.setImageResource(R.drawable.bottom_menu03);
                        img3.setBackgroundColor(Color.parseColor("#45455c"));
                        img3.setPadding(50,5,50,5);
                        img3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this,WebActivity.class);
                                intent.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE + "&tab=-2&deviceid="+device);
                                startActivity(intent);
                                finish();
                            }
                        });


                        if(bottom_menu == 2){
                            ImageView img4 = new ImageView(getApplicationContext());
                            bottom_layout.addView(img4);
                            img4.setLayoutParams(param3);
                            // Reuses the second button's image but opens a different tab.
                            img4.setImageResource(R.drawable.bottom_menu02);
                            img4.setBackgroundColor(Color.parseColor("#45455c"));
                            img4.setPadding(50,5,50,5);
                            img4.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(GlanceActivity.this,WebActivity.class);
                                    intent.putExtra("page", Global.EZVURL + "php/session/list.php?code="+Global.CODE + "&tab=-5&deviceid="+device);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }

                    // "day" holds a JSON array written as a string, so it is parsed a second time.
                    final JSONArray day = new JSONArray(obj.getString("day"));
                    // Type 1 builds a row of equal-width text tabs and type 2 builds calendar
                    // cells. Any other type shows no strip.
                    if(day_type == 1){
                        day_type1.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);

                        for(int i=0;i<day.length();i++) {

                            final TextView txt = new TextView(getApplicationContext());
                            day_type1.addView(txt);
                            txt.setLayoutParams(param);
                            txt.setTextSize(16);

                            // The loop index is copied into a final local so the click listener
                            // can read it later.
                            final int finalI = i;
                            // The entry whose tab matches the reply's tab uses the "_on" colours.
                            // With entries 5, 6, 7 and reply tab 6, only the middle label is
                            // highlighted.
                            if(day.getJSONObject(i).getInt("tab") == obj.getInt("tab")){
                                txt.setTextColor(Color.parseColor("#"+obj.getString("menu_font_on")));
                                txt.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg_on")));
                            }else{
                                txt.setTextColor(Color.parseColor("#"+obj.getString("menu_font")));
                                txt.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg")));
                            }
                            txt.setText(day.getJSONObject(i).getString("name"));
                            txt.setGravity(Gravity.CENTER);
                            txt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Switching days starts a new instance for the chosen tab and
                                    // closes this one instead of reloading in place. The entry's
                                    // tab is read again from the array at click time.
                                    Intent intent = new Intent(GlanceActivity.this,GlanceActivity.class);
                                    try {
                                        intent.putExtra("tab",day.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("popup",false);
                                        intent.putExtra("page", Global.EZVURL + "php/session/glance.php?code="+Global.CODE + "&tab=" +day.getJSONObject(finalI).getInt("tab") + "&deviceid="+device);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(0,0);
                                }
                            });
                        }
                    }else if(day_type == 2){
                        day_type2.setVisibility(View.VISIBLE);

                        // Each cell is a vertical 40×42 dp column: a small bold weekday label
                        // above a 25 dp frame that stacks a circle and the date number.
                        for(int i=0;i<day.length();i++) {
                            LinearLayout ll = new LinearLayout(getApplicationContext());
                            days.addView(ll);
                            // getLayoutParams returns the parent-assigned params only after
                            // addView, so each view is added before its size is set.
                            ll.getLayoutParams().width = dpToPx(40);
                            ll.getLayoutParams().height = dpToPx(42);
                            ll.setGravity(Gravity.CENTER);
                            ll.setOrientation(LinearLayout.VERTICAL);

                            TextView txt = new TextView(getApplicationContext());
                            ll.addView(txt);
                            txt.setGravity(Gravity.CENTER);
                            txt.setTextSize(10);
                            txt.setText(day.getJSONObject(i).getString("week"));
                            txt.setTypeface(null, Typeface.BOLD);
                            txt.setTextColor(Color.parseColor("#282828"));

                            FrameLayout fl = new FrameLayout(getApplicationContext());
                            ll.addView(fl);
                            fl.getLayoutParams().width = dpToPx(25);
                            fl.setPadding(0,5,0,0);

                            ImageView cir = new ImageView(getApplicationContext());
                            fl.addView(cir);
                            cir.getLayoutParams().width = dpToPx(25);
                            cir.getLayoutParams().height = dpToPx(25);
                            cir.setImageResource(R.drawable.cir);
                            // Every circle starts grey. Only the selected day's circle is
                            // recoloured below, using session_day_bg.
                            cir.setColorFilter(Color.parseColor("#e3e5ec"));

                            TextView txt2 = new TextView(getApplicationContext());
                            fl.addView(txt2);
                            txt2.getLayoutParams().width = dpToPx(25);
                            txt2.getLayoutParams().height = dpToPx(25);
                            txt2.setGravity(Gravity.CENTER);
                            txt2.setTextSize(13);
                            txt2.setText(day.getJSONObject(i).getString("day"));

                            final int finalI = i;
                            // a tab of -1 marks a day without sessions
                            if(day.getJSONObject(i).getInt("tab") == -1){
                                txt2.setTextColor(Color.parseColor("#9fa1a9"));
                            }else {
                                // Only days that have sessions get a click target and a bold date.
                                ll.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Intent intent = new Intent(GlanceActivity.this,GlanceActivity.class);
                                        try {
                                            Log.d("devtag",Global.EZVURL + "php/session/glance.php?code="+Global.CODE + "&tab=" +day.getJSONObject(finalI).getInt("tab") + "&deviceid="+device);
                                            intent.putExtra("page", Global.EZVURL + "php/session/glance.php?code="+Global.CODE + "&tab=" +day.getJSONObject(finalI).getInt("tab") + "&deviceid="+device);
                                            intent.putExtra("tab",day.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("popup",false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0,0);

                                    }
                                });
                              txt2.setTypeface(null, Typeface.BOLD);
                                // The selected day shows a white date on a coloured circle, and
                                // the other active days show dark text on the grey circle.
                                if(day.getJSONObject(i).getInt("tab") == obj.getInt("tab")){
                                    txt2.setTextColor(Color.parseColor("#ffffff"));
                                  cir.setColorFilter(Color.parseColor("#"+obj.getString("session_day_bg")));
                                }else{
                                    txt2.setTextColor(Color.parseColor("#282828"));
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", Global.EZVURL+"php/session/get_set.php"),new HttpParam("tab", tab+""),new HttpParam("code", Global.CODE));

        // Returning true stops the WebView from loading the link itself, and false lets it load
        // normally. Rules are checked in order with substring tests, so the first match wins; any
        // address containing "back.php" anywhere counts as a back request.
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("devtag",url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.contains("back.php")){
                    if(webview != null && webview.canGoBack()){
                        webview.goBack();
                    }else{
                        finish();
                    }
                    return true;
                } else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    Intent intent = new Intent(GlanceActivity.this, ImageViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;

                } else if (url.endsWith(".doc") || url.endsWith(".docx")) {
                    try {
                        // Word documents are reloaded in this WebView through an online viewer,
                        // with the original address URL-encoded as its query parameter.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;

                } else if (url.contains("glance.php")) {
                    // Schedule pages for other days load normally in this WebView.
                    return false;

                } else if (url.contains("add_alarm.php")) {
                    // Parameters are read by position, not by name: session, tab, start, title.
                    // Each value is the text after the first '=', and start keeps only the part
                    // before '-'. For
                    // "…add_alarm.php?session=12&tab=43&start=09:05-10:00&title=A%20B" this gives
                    // session "12", tab "43", start "09:05" and title "A B" after decoding.
                    String[] tmp = url.split("&");
                    String session = tmp[0].split("=")[1];
                    String tab = tmp[1].split("=")[1];
                    String start = tmp[2].split("=")[1].split("-")[0];
                    String title = tmp[3].split("=")[1];
                    Alarm alarm = new Alarm(GlanceActivity.this);
                    // Tab codes not listed below keep this first day.
                    int day = 18;

                    // day code maps to the day of the month
                    if(tab.equals("42")){
                        day = 18;
                    }else if(tab.equals("43")){
                        day = 19;
                    }else if(tab.equals("44")){
                        day = 20;
                    }

                    try {
                        // alarm fires ten minutes before the session starts
                        if(Integer.parseInt(start.split(":")[1]) < 10) {

                            // Takes ten minutes from a start whose minutes are under ten by
                            // borrowing an hour: 09:05 becomes hour 8, minute 55.
                            alarm.InsertAlarm(2019,03,day,Integer.parseInt(start.split(":")[0])-1,Integer.parseInt(start.split(":")[1])+50,Integer.parseInt(session),URLDecoder.decode(title,"UTF-8"));
                        }else{
                            // For other starts the minutes just drop by ten: 09:30 becomes 09:20.
                            alarm.InsertAlarm(2019,03,day,Integer.parseInt(start.split(":")[0]),Integer.parseInt(start.split(":")[1])-10,Integer.parseInt(session),URLDecoder.decode(title,"UTF-8"));
                        }
                        // The toast shows only if InsertAlarm returns. A decoding failure goes to
                        // the catch and skips it.
                        Toast.makeText(GlanceActivity.this,"Add Alarm",Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;

                } else if (url.contains("remove_alarm.php")) {
                    // Only the first parameter's value is read and used as the alarm id to delete.
                    // It is the same session number that add_alarm stores.
                    String[] tmp = url.split("&");
                    String session = tmp[0].split("=")[1];

                    Alarm alarm = new Alarm(GlanceActivity.this);
                    alarm.DelAlarm(Integer.parseInt(session));
                    return true;
                } else if (url.contains("glance_sub.php")) {
                    // Sub-pages open in a separate popup activity and are not loaded here.
                    Intent intent = new Intent(GlanceActivity.this, WebPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("close.php")) {
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    // PDF links are handed to the PDF helper with this activity and the address.
                    new PDF(GlanceActivity.this, url);
                    return true;
                }

                // Any other link loads normally in this WebView.
                return false;
            }
        });
    }

    /**
     * Converts dp to pixels with the screen density. 40 dp at density 2.0 gives 80 px, and the
     * cast drops any fraction.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps through web history first. Otherwise the default handling
        // runs, which closes the activity.
        if(webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()){
            webview.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        // Only the menu view is registered with this listener. It slides the side menu in from the
        // left over this screen, which stays open.
        switch (view.getId()) {
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
        }

    }
}

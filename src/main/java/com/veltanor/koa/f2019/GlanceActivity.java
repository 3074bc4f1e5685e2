/*
 * Shows an overview web page for one day or tab in an M2WebView and, in parallel, fetches colours,
 * a month label and a day list from a settings endpoint, then builds either a row of tab labels or
 * a strip of day circles, plus optional bottom menu buttons. Picking a tab or day starts this same
 * activity again with new "page", "tab" and "popup" extras and finishes the current one, so one
 * instance stays on the stack. Links tapped inside the page go through shouldOverrideUrlLoading,
 * which sends back and close links, images, documents, alarm links, sub-pages and PDFs to other
 * screens or helpers. The back button and the hardware back key both step back through web history
 * before closing the screen.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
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

public class GlanceActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ImageView menu,back;
    M2WebView webview;
    BottomMenu bottom;
    LinearLayout bottom_layout,top_menu,days;
    LinearLayout day_type1,day_type2;
    TextView top_menu_txt;
    TextView month,home;
    LinearLayout glance_overlay;
    String device;
    /**
     * day_type picks the day selector (1 is a row of labels, 2 is a strip of day circles, any
     * other value shows neither); bottom_menu 1 adds three bottom buttons and 2 adds four; tab is
     * the value from the intent that is sent to the server.
     */
    int day_type=0,bottom_menu=0,tab=0;
    @Override
    public void finish() {
        // Dropping the transition here means every finish in this class closes the screen without
        // animation, including the finish calls in the click handlers.
        super.finish();
        overridePendingTransition(0,0);
    }
    //popup

    boolean popup = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_glance);
        // Window animations are set to 0 so that restarting this activity for another day does not
        // animate.
        getWindow().setWindowAnimations(0);
        prefs = this.getSharedPreferences("m2comm",this.MODE_PRIVATE);
        editor = prefs.edit();
        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        webview = findViewById(R.id.webview);
        webview.Setting(GlanceActivity.this);
        bottom = findViewById(R.id.bottom);
        bottom.setting(GlanceActivity.this);

        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes back one page in the WebView while it has history, and closes the screen
                // only when there is none.
                if (webview != null && webview.canGoBack() == true) {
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
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it, and this screen also finishes itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        });

        // The device ID is added to every page URL this screen builds, so the server can tell
        // devices apart.
        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);




        Intent intent = getIntent();
        popup = intent.getBooleanExtra("popup",true);

        String url="";
        // The caller must supply a "page" extra, because contains is called on it directly; a page
        // that already has a query string gets "&code=…&deviceid=…" added, and otherwise "?code=…"
        // starts the query.
        if(intent.getStringExtra("page").contains("?")){
            url = "&code="+Global.CODE+"&deviceid="+device;
        }else{
            url = "?code="+Global.CODE+"&deviceid="+device;
        }

        glance_overlay = findViewById(R.id.glance_overlay);
        glance_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the overlay hides it for the rest of this screen's life.
                glance_overlay.setVisibility(View.GONE);
            }
        });

        if (popup) {
            glance_overlay.setVisibility(View.VISIBLE);
        }

        webview.loadUrl(intent.getStringExtra("page")+url);


        // Text in the page is shown at 90 percent of normal size.
        webview.getSettings().setTextZoom(90);

        bottom_layout = findViewById(R.id.bottom_layout);

        top_menu = findViewById(R.id.top_menu);
        days = findViewById(R.id.days);
        top_menu_txt = findViewById(R.id.top_menu_txt);
        month = findViewById(R.id.month);
        day_type1 = findViewById(R.id.day_type1);
        day_type2 = findViewById(R.id.day_type2);



        // The tab defaults to 0 when the extra is missing and is sent as the "tab" parameter of
        // the settings request.
        tab = intent.getIntExtra("tab",0);
        // The response must be a JSON object; a missing key or a bad colour string throws
        // JSONException, which is caught at the end, so views built before the failure stay on
        // screen and the rest are skipped.
        HttpAsyncTask h1 = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String s) {
                try {
                    Log.d("glance_result",s);
                    JSONObject jsonObject = new JSONObject(s);
                    LinearLayout.LayoutParams d1 = null;
                    final JSONArray jsonArray;

                    // Colour fields come as hex digits without the "#", so it is added before
                    // parsing, e.g. "45455c" becomes "#45455c".
                    top_menu.setBackgroundColor(Color.parseColor("#"+jsonObject.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+jsonObject.getString("session_topmenu_font")));
                    month.setText(jsonObject.getString("mon"));
                    day_type = jsonObject.getInt("day_type");

                    // An empty "bottom_menu" string counts as 0 (no bottom bar); any other value
                    // must be a whole number, because parseInt throws NumberFormatException, which
                    // the JSONException handler does not catch.
                    if(jsonObject.getString("bottom_menu").equals("")){
                        bottom_menu = 0;
                    }else{
                        bottom_menu = Integer.parseInt(jsonObject.getString("bottom_menu"));
                    }

                    // All bottom buttons share these params: a weight of 1 splits the bar width
                    // equally, and a 1 px left margin leaves a thin gap between buttons.
                    LinearLayout.LayoutParams d3 = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    d3.setMargins(1,0,0,0);

                    ImageView iv01, iv02, iv03;
                    //하단 메뉴
                    if(bottom_menu == 1 || bottom_menu == 2){
                        bottom_layout.setVisibility(View.VISIBLE);

                        // Each button opens the same list page in WebActivity with a different tab
                        // parameter (-1, none, -2) and finishes this screen.
                        iv01 = new ImageView(getApplicationContext());
                        bottom_layout.addView(iv01);
                        iv01.setLayoutParams(d3);
                        iv01.setImageResource(R.drawable.bottom_menu01);
                        iv01.setBackgroundColor(Color.parseColor("#45455c"));
                        iv01.setPadding(50, 5, 50, 5);
                        iv01.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-1&deviceid="+device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        iv02 = new ImageView(getApplicationContext());
                        bottom_layout.addView(iv02);
                        iv02.setLayoutParams(d3);
                        iv02.setImageResource(R.drawable.bottom_menu02);
                        iv02.setBackgroundColor(Color.parseColor("#45455c"));
                        iv02.setPadding(50, 5, 50, 5);
                        iv02.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+ Global.CODE+"&deviceid="+device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        iv03 = new ImageView(getApplicationContext());
                        bottom_layout.addView(iv03);
                        iv03.setLayoutParams(d3);
                        iv03.setImageResource(R.drawable.bottom_menu03);
                        iv03.setBackgroundColor(Color.parseColor("#45455c"));
                        iv03.setPadding(50, 5, 50, 5);
                        iv03.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+ Global.CODE+"&tab=-2&deviceid="+device);
                                startActivity(intent);
                                finish();
                            }
                        });

                        if (bottom_menu == 2) {
                            // iv01 is reused for the fourth button; it shows the bottom_menu02
                            // image and opens the list page with tab -5.
                            iv01 = new ImageView(getApplicationContext());
                            bottom_layout.addView(iv01);
                            iv01.setLayoutParams(d3);
                            iv01.setImageResource(R.drawable.bottom_menu02);
                            iv01.setBackgroundColor(Color.parseColor("#45455c"));
                            iv01.setPadding(50, 5, 50, 5);
                            iv01.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
                                    intent.putExtra("page", "http://vote.example/voting/php/session/list.php?code="+Global.CODE+"&tab=-5&deviceid="+device);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                        }
                    }

                    // "day" holds a JSON array encoded as a string, so it is read as a string and
                    // parsed again here.
                    jsonArray = new JSONArray(jsonObject.getString("day"));

                    if(day_type == 1){
                        day_type1.setVisibility(View.VISIBLE);

                        // One params object with weight 1 is shared by every label, so the labels
                        // split the row width equally.
                        d1 = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.MATCH_PARENT, 1);

                        TextView t1 = null;


                        for (int i = 0; i < jsonArray.length(); i++) {

                            t1 = new TextView(getApplicationContext());

                            day_type1.addView(t1);
                            t1.setLayoutParams(d1);
                            // Text sizes here are in raw pixels, not dp, so they look smaller on
                            // denser screens.
                            t1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41);
                            // The label whose "tab" matches the response's top-level "tab" gets
                            // the "on" colours; the rest get the normal ones.
                            if(jsonArray.getJSONObject(i).getInt("tab") == jsonObject.getInt("tab")) {
                                t1.setTextColor(Color.parseColor("#"+jsonObject.getString("menu_font_on")));
                                t1.setBackgroundColor(Color.parseColor("#"+jsonObject.getString("menu_bg_on")));
                            }else{
                                t1.setTextColor(Color.parseColor("#"+jsonObject.getString("menu_font")));
                                t1.setBackgroundColor(Color.parseColor("#"+jsonObject.getString("menu_bg")));
                            }

                            t1.setText(jsonArray.getJSONObject(i).getString("name"));
                            t1.setGravity(Gravity.CENTER);



                            // The index is copied into a final local so the click listener can
                            // read it.
                            final int finalI = i;
                            t1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Starts a new copy of this activity for the chosen tab, with
                                    // the overlay off, and finishes the current one.
                                    Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                                    try {
                                        intent.putExtra("tab",jsonArray.getJSONObject(finalI).getInt("tab"));
                                        intent.putExtra("popup",false);
                                        intent.putExtra("page", "http://vote.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+jsonArray.getJSONObject(finalI).getInt("tab")+"&deviceid="+device);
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

                        for(int i = 0 ; i < jsonArray.length() ; i++){
                            // Each day is a vertical 40×45 dp column; getLayoutParams is only
                            // non-null after addView, so the view must be added before its width
                            // and height are set.
                            LinearLayout day1 = new LinearLayout(getApplicationContext());
                            days.addView(day1);
                            day1.getLayoutParams().width =dpToPx(40);
                            day1.getLayoutParams().height = dpToPx(45);
                            day1.setGravity(Gravity.CENTER);
                            day1.setOrientation(LinearLayout.VERTICAL);

                            TextView day_txt1 = new TextView(getApplicationContext());
                            day1.addView(day_txt1);
                            day_txt1.setGravity(Gravity.CENTER);
                            day_txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
                            day_txt1.setText(jsonArray.getJSONObject(i).getString("week"));
                            day_txt1.setTypeface(null, Typeface.BOLD);
                            day_txt1.setTextColor(Color.parseColor("#282828"));


                            // The frame stacks a 25 dp circle image under the day number, so the
                            // number sits centred on the circle.
                            FrameLayout day_cir = new FrameLayout(getApplicationContext());
                            day1.addView(day_cir);
                            day_cir.getLayoutParams().width =dpToPx(25);
                            day_cir.setPadding(0,5,0,0);

                            ImageView iv3 = new ImageView(getApplicationContext());
                            day_cir.addView(iv3);
                            iv3.getLayoutParams().width = dpToPx(25);
                            iv3.getLayoutParams().height = dpToPx(25);
                            iv3.setImageResource(R.drawable.cir);
                            // Every circle starts light grey; only the selected day is tinted
                            // afterwards.
                            iv3.setColorFilter(Color.parseColor("#e3e5ec"));

                            TextView day_txt2 = new TextView(getApplicationContext());
                            day_cir.addView(day_txt2);
                            day_txt2.getLayoutParams().width = dpToPx(25);
                            day_txt2.getLayoutParams().height = dpToPx(25);
                            day_txt2.setGravity(Gravity.CENTER);
                            day_txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
                            day_txt2.setText(jsonArray.getJSONObject(i).getString("day"));
                            // A tab of -1 marks a day with no page: its number is greyed and it
                            // gets no click listener.
                            if(jsonArray.getJSONObject(i).getInt("tab")==-1){
                                day_txt2.setTextColor(Color.parseColor("#9fa1a9"));

                            }
                            else {
                                final int finalI = i;
                                // Tapping a day reloads this activity on that day's overview page
                                // with the overlay off, the same way the labels do.
                                day1.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
                                        try {
                                            Log.d("glance_debug", "http://vote.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+jsonArray.getJSONObject(finalI).getInt("tab")+"&deviceid="+device);
                                            intent.putExtra("page", "http://vote.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+jsonArray.getJSONObject(finalI).getInt("tab")+"&deviceid="+device);
                                            intent.putExtra("tab", jsonArray.getJSONObject(finalI).getInt("tab"));
                                            intent.putExtra("popup", false);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        startActivity(intent);
                                        finish();
                                        overridePendingTransition(0,0);
                                    }
                                });

                                day_txt2.setTypeface(null, Typeface.BOLD);

                                // The day whose tab matches the response's "tab" gets white text
                                // on a circle tinted with "session_day_bg".
                                if(jsonArray.getJSONObject(i).getInt("tab") == jsonObject.getInt("tab")){
                                    day_txt2.setTextColor(Color.parseColor("#ffffff"));
                                    iv3.setColorFilter(Color.parseColor("#"+jsonObject.getString("session_day_bg")));

                                }else{
                                    day_txt2.setTextColor(Color.parseColor("#282828"));
                                }
                            }
                        }
                    }



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        // The settings request sends the endpoint URL, the current tab as a string and the event
        // code.
        h1.execute(new HttpParam("url", "http://vote.example/voting/php/session/get_set.php"), new HttpParam("tab", ""+tab), new HttpParam("code", Global.CODE));


        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("glance_debug",url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A back.php link acts like the back button and is not loaded.
                if(url.contains("back.php")){
                    if (webview != null && webview.canGoBack() == true) {
                        webview.goBack();
                    }else{
                        finish();
                    }
                    return true;
                }

                // Only URLs that end exactly in these lower-case extensions match, so an image URL
                // followed by a query string loads in the WebView.
                if(url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")){
                    Intent intent = new Intent(GlanceActivity.this, ImageViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                }


                if(url.endsWith(".doc") || url.endsWith(".docx")){

                    try {
                        // Word documents are opened in an external viewer page inside this
                        // WebView, with the document URL percent-encoded as a parameter.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }

                // These checks run in order, so a glance.php URL that also matches an earlier
                // rule, such as one ending in ".png", follows the earlier rule.
                if (url.contains("glance.php")) {
                    return false;
                } else if (url.contains("add_alarm.php")) {
                    // The alarm link is split on "&" and each value is taken after the first "=";
                    // the order is id, menu, time range, title, and the time is the part before
                    // the first "-", e.g. "09:05-10:00" gives "09:05".
                    String[] str = url.split("&");
                    String id = str[0].split("=")[1];
                    String menu = str[1].split("=")[1];
                    String date = str[2].split("=")[1];
                    date = date.split("-")[0];
                    String title = str[3].split("=")[1];
                    int mn=0;

                    Alarm a = new Alarm(GlanceActivity.this);

                    // The menu value becomes the third InsertAlarm argument: 89 gives 17, 90 gives
                    // 18, 91 gives 19, and any other value gives 17.
                    if(menu.equals("89")){ mn = 17; }else if(menu.equals("90")){ mn = 18; }else if(menu.equals("91")){ mn = 19; }else { mn = 17; }

                    try {
                        // alarm fires 10 minutes before the start time
                        if(Integer.parseInt(date.split(":")[1]) < 10){
                            a.InsertAlarm(2019, 9, mn, Integer.parseInt(date.split(":")[0])-1, Integer.parseInt(date.split(":")[1])+50,  Integer.parseInt(id), URLDecoder.decode(title, "UTF-8"));
                        }else{
                            a.InsertAlarm(2019, 9, mn, Integer.parseInt(date.split(":")[0]), Integer.parseInt(date.split(":")[1])-10,  Integer.parseInt(id), URLDecoder.decode(title, "UTF-8"));

                        }
                        Toast.makeText(GlanceActivity.this,"Add Alarm",Toast.LENGTH_SHORT).show();


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;


                } else if(url.contains("remove_alarm.php")) {
                    // Only the id, the first parameter, is needed to remove the alarm.
                    String[] str1 = url.split("&");
                    String id = str1[0].split("=")[1];

                    Alarm a = new Alarm(GlanceActivity.this);
                    a.DelAlarm(Integer.parseInt(id));
                    return true;

                } else if(url.contains("glance_sub.php")) {
                    // Sub-pages open in WebPopupActivity with the full link as its page.
                    Intent intent = new Intent(GlanceActivity.this, WebPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                }

                else if(url.contains("close.php")) {

                    finish();
                    return true;

                }else if(url.endsWith(".pdf")){
                    // The PDF helper takes the link, so the WebView does not load it.
                    new PDF(GlanceActivity.this, url);
                    return true;
                }

                // Every other URL loads in the WebView as normal.
                return false;
            }
        });
    }


    /**
     * Same conversion as Global.dpToPx but with this activity's display metrics; the cast
     * truncates, e.g. 25 dp at density 1.5 gives 37 px.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through web history first, and only with no history
        // does the default action close the screen.
        if (webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack() == true) {
            webview.goBack();
            return true;
        }else{
            return super.onKeyDown(keyCode, event);

        }
    }

    @Override
    public void onClick(View view) {
        // Only the menu icon uses this listener; it opens the side menu with a slide-in animation
        // and keeps this screen open.
        if(view.getId()==R.id.menu){
            Intent sidemenu = new Intent(this,SideMenuActivity.class);
            sidemenu.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(sidemenu);
            overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
        }
    }
}

/*
 * Shows a session overview page in a WebView and builds native day tabs and an optional bottom
 * menu around it from a settings reply from the server. onCreate wires the header buttons, adds
 * the event code and device id to the page link passed in the intent, loads it, and then requests
 * get_set.php; the reply callback builds the views. Tapping a day starts a new instance of this
 * activity for that day's tab and closes the current one. A WebViewClient catches links by pattern
 * to go back, open images, documents, PDFs and sub pages, share a session, or add and remove local
 * alarms, and lets all other links load in the WebView.
 */
package com.veltanor.koa.f2021;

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

/**
 * Screen for one day of the overview. Each instance is started with a "page" link, an optional
 * "tab" number and an optional "popup" flag, and it reads all three once in onCreate.
 */
public class GlanceActivity extends Activity implements View.OnClickListener
{
    ImageView menu, back;
    M2WebView webview;
    TextView home;

    /**
     * Footer bar. Its foot2 button toggles main_pop through onClick.
     */
    BottomMenu bottom;
    /**
     * Preferences file "m2comm", opened in onCreate with an editor kept ready alongside it.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    LinearLayout main_pop;
    /**
     * Device id from Settings.Secure.ANDROID_ID. It is appended as deviceid to every session page
     * link built here.
     */
    String device;

    /**
     * Full-screen overlay shown on entry when popup is true. Tapping it hides it.
     */
    LinearLayout glance_overlay;

    LinearLayout bottom_layout, top_menu, days;
    TextView top_menu_txt, month;
    LinearLayout day_type1, day_type2;

    /**
     * day_type and bottom_menu come from the settings reply and choose which tab strip and how
     * many bottom buttons are built. tab comes from the intent and is sent to the server.
     */
    int day_type=0, bottom_menu=0, tab=0;
    /**
     * Defaults to true, so an intent without a "popup" extra shows the overlay.
     */
    boolean popup=true;

    /**
     * Closes with no exit animation. Day switches also call overridePendingTransition(0,0) after
     * starting the next instance, so moving between days looks like a redraw in place.
     */
    public void finish()
    {
        super.finish();
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("glance_dev", "Glance액티비티 OnCreate");
        setContentView(R.layout.f2021_glance);
        // Removes window animations so the reopened instance does not slide in.
        getWindow().setWindowAnimations(0);

        prefs=getSharedPreferences("m2comm",MODE_PRIVATE);
        editor=prefs.edit();

        menu=findViewById(R.id.menu);
        menu.setOnClickListener(this);

        webview=findViewById(R.id.webview);
        // Setting and setting are this project's setup calls. They run before any listener is
        // attached or any page is loaded.
        webview.Setting(this);
        main_pop=findViewById(R.id.f2021_main_pop);
        bottom=findViewById(R.id.bottom);
        bottom.setting(this);
        bottom.foot2.setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt1).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt2).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt3).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt4).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt5).setOnClickListener(this);

        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Walks back through the WebView history first and closes the screen only when
                // there is nothing left to go back to. The hardware back key does the same in
                // onKeyDown.
                if(webview!=null&&webview.canGoBack())
                    webview.goBack();
                else
                    finish();
            }
        });
        home=findViewById(R.id.home);
        home.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(GlanceActivity.this,MainActivity.class);
                // With CLEAR_TOP, an instance of MainActivity already in the task is brought
                // forward and the activities above it are removed. This screen also finishes
                // itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                GlanceActivity.this.startActivity(intent);
                finish();
            }
        });

        device=Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID);

        Intent intent=getIntent();
        popup=intent.getBooleanExtra( "popup", true );
        String params;
        // Picks the separator from the page link. "glance.php?code=1&tab=306" gets
        // "&code=…&deviceid=…", and a bare "glance.php" gets "?code=…". Either way the result
        // stays one valid query string.
        if(intent.getStringExtra("page").contains("?"))
            params = "&code=" + GlobalF21.CODE + "&deviceid=" + device;
        else
            params = "?code=" + GlobalF21.CODE + "&deviceid=" + device;

        glance_overlay=(LinearLayout)findViewById(R.id.glance_overlay);
        glance_overlay.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                glance_overlay.setVisibility( View.GONE );
            }
        });
        // The overlay stays hidden when the intent says false, as in the day-tab clicks below, so
        // it appears only on first entry.
        if(popup)
            glance_overlay.setVisibility( View.VISIBLE );
        webview.loadUrl(intent.getStringExtra("page")+params );
        // Page text is drawn at 90 percent of normal size.
        webview.getSettings().setTextZoom( 90 );

        bottom_layout=findViewById(R.id.bottom_layout);
        top_menu=findViewById(R.id.top_menu);
        days=findViewById(R.id.days);
        top_menu_txt=findViewById(R.id.top_menu_txt);
        month=findViewById(R.id.month);
        day_type1=findViewById(R.id.day_type1);
        day_type2=findViewById(R.id.day_type2);

        // Read before the request below because the request sends this value. It defaults to 0
        // when no tab extra is present.
        tab=intent.getIntExtra( "tab", 0 );

        // Requests the display settings for this tab. onResult builds the tab strip and bottom
        // menu from the JSON reply, so those views exist only after the reply arrives.
        new HttpAsyncTask(this, new HttpInterface()
        {
            @Override
            public void onResult(String str)
            {
                try
                {
                    Log.d("glance_result", str);
                    JSONObject obj=new JSONObject(str);
                    // Colors arrive as hex without the leading '#'. "1a2b3c" becomes "#1a2b3c"
                    // before parsing.
                    top_menu.setBackgroundColor(Color.parseColor("#"+obj.getString("session_topmenu_bg")));
                    top_menu_txt.setTextColor(Color.parseColor("#"+obj.getString("session_topmenu_font")));
                    month.setText(obj.getString("mon"));
                    day_type=obj.getInt("day_type");
                    // An empty bottom_menu string counts as 0, which builds no bottom buttons. Any
                    // other value must parse as an integer.
                    if(obj.getString("bottom_menu").equals(""))
                        bottom_menu=0;
                    else
                        bottom_menu=Integer.parseInt(obj.getString("bottom_menu"));
                    // One LayoutParams object with weight 1 is shared by every bottom button, so
                    // the buttons split the row equally. That is three thirds for type 1 and four
                    // quarters for type 2.
                    LinearLayout.LayoutParams bottom_lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    bottom_lp.setMargins(1,0,0,0);
                    // Type 1 builds three buttons and type 2 builds a fourth. Any other value
                    // leaves bottom_layout as the layout defines it.
                    if(bottom_menu==1||bottom_menu==2)
                    {
                        bottom_layout.setVisibility(View.VISIBLE);

                        ImageView bottom1 = new ImageView( getApplicationContext() );
                        bottom_layout.addView( bottom1 );
                        bottom1.setLayoutParams( bottom_lp );
                        bottom1.setImageResource(R.drawable.bottom_menu01);
                        bottom1.setBackgroundColor(Color.parseColor("#45455c"));
                        bottom1.setPadding(50, 5, 50, 5);
                        bottom1.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent( GlanceActivity.this, WebActivity.class );
                                // Each bottom button opens the list page in WebActivity with its
                                // own tab value and closes this screen. The values are -1 here,
                                // none for the second button, -2 for the third and -5 for the
                                // fourth.
                                intent.putExtra( "page", "http://conference.example/voting/php/session/list.php?code=" + GlobalF21.CODE + "&tab=-1&deviceid=" + device );
                                GlanceActivity.this.startActivity( intent );
                                finish();
                            }
                        });

                        ImageView bottom2 = new ImageView( getApplicationContext() );
                        bottom_layout.addView( bottom2 );
                        bottom2.setLayoutParams( bottom_lp );
                        bottom2.setImageResource( R.drawable.bottom_menu02 );
                        bottom2.setBackgroundColor( Color.parseColor( "#45455c" ) );
                        bottom2.setPadding( 50, 5, 50, 5 );
                        bottom2.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick( View v )
                            {
                                Intent intent = new Intent( GlanceActivity.this, WebActivity.class );
                                intent.putExtra( "page", "http://conference.example/voting/php/session/list.php?code=" + GlobalF21.CODE + "&deviceid=" + device );
                                GlanceActivity.this.startActivity( intent );
                                finish();
                            }
                        } );

                        ImageView bottom3 = new ImageView( getApplicationContext() );
                        bottom_layout.addView( bottom3 );
                        bottom3.setLayoutParams( bottom_lp );
                        bottom3.setImageResource( R.drawable.bottom_menu03 );
                        bottom3.setBackgroundColor( Color.parseColor( "#45455c" ) );
                        bottom3.setPadding( 50, 5, 50, 5 );
                        bottom3.setOnClickListener( new View.OnClickListener()
                        {
                            @Override
                            public void onClick( View v )
                            {
                                Intent intent = new Intent( GlanceActivity.this, WebActivity.class );
                                intent.putExtra( "page", "http://conference.example/voting/php/session/list.php?code=" + GlobalF21.CODE + "&tab=-2&deviceid=" + device );
                                GlanceActivity.this.startActivity( intent );
                                finish();
                            }
                        } );
                        if(bottom_menu==2)
                        {
                            ImageView bottom4 = new ImageView( getApplicationContext() );
                            bottom_layout.addView( bottom4 );
                            bottom4.setLayoutParams( bottom_lp );
                            // The fourth button reuses the second button's image but opens tab -5.
                            bottom4.setImageResource( R.drawable.bottom_menu02 );
                            bottom4.setBackgroundColor( Color.parseColor( "#45455c" ) );
                            bottom4.setPadding( 50, 5, 50, 5 );
                            bottom4.setOnClickListener( new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View v )
                                {
                                    Intent intent = new Intent( GlanceActivity.this, WebActivity.class );
                                    intent.putExtra( "page", "http://conference.example/voting/php/session/list.php?code=" + GlobalF21.CODE + "&tab=-5&deviceid=" + device );
                                    GlanceActivity.this.startActivity( intent );
                                    finish();
                                }
                            } );
                        }
                    }

                    // The day list arrives as a JSON string that is parsed a second time. If a key
                    // is missing or the JSON is malformed, the catch at the end stops the build,
                    // and views added before that point remain.
                    final JSONArray day_info=new JSONArray(obj.getString("day"));

                    Log.d("glance_dev", "day_type: " + day_type);

                    // Type 1 builds a row of text tabs. Types 2 and 3 build calendar cells. Any
                    // other value builds neither.
                    if(day_type==1)
                    {
                        day_type1.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1 );
                        for(int i=0; i<day_info.length(); i++)
                        {
                            TextView day = new TextView( getApplicationContext() );
                            day_type1.addView( day );
                            day.setLayoutParams( lp );
                            day.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41);
                            // A day is highlighted when its tab equals the reply's tab. For
                            // example, if the reply's tab is 307, only the day entry with tab 307
                            // gets the "_on" colors.
                            if(day_info.getJSONObject(i).getInt("tab")==obj.getInt("tab"))
                            {
                                day.setTextColor(Color.parseColor("#"+obj.getString("menu_font_on")));
                                day.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg_on")));
                            }
                            else
                            {
                                day.setTextColor(Color.parseColor("#"+obj.getString("menu_font")));
                                day.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg")));
                            }
                            day.setText(day_info.getJSONObject(i).getString("name"));
                            day.setGravity(Gravity.CENTER);
                            // A final copy of the loop index, so each listener reads its own day
                            // entry when it is clicked.
                            final int finalI = i;
                            day.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    Log.d("clickTab", "tab!!");
                                    // Switches days by starting a fresh GlanceActivity with that
                                    // day's tab and glance.php link and with popup false, then
                                    // finishing this one. The new instance requests its own
                                    // settings for that tab.
                                    Intent intent = new Intent( GlanceActivity.this, GlanceActivity.class );
                                    try
                                    {
                                        intent.putExtra( "tab", day_info.getJSONObject( finalI ).getInt( "tab"));
                                        intent.putExtra( "popup", false);
                                        intent.putExtra( "page", "http://conference.example/voting/php/session/glance.php?code="+GlobalF21.CODE+"&tab="+day_info.getJSONObject(finalI).getInt( "tab")+"&deviceid="+device);
                                    }
                                    catch(JSONException e)
                                    {
                                        // If reading the day entry fails, the intent still starts,
                                        // but it lacks the extras that were not added.
                                        e.printStackTrace();
                                    }
                                    GlanceActivity.this.startActivity( intent );
                                    finish();
                                    overridePendingTransition(0,0);
                                }
                            });
                        }
                    }
                    else if(day_type==2||day_type==3)
                    {
                        day_type2.setVisibility(View.VISIBLE);

                        for(int i=0; i<day_info.length(); i++)
                        {
                            LinearLayout day = new LinearLayout( getApplicationContext() );
                            days.addView( day );
                            // Sizes are set through getLayoutParams after addView, because the
                            // parent assigns the LayoutParams only when the view is added. Before
                            // that the call would return null.
                            day.getLayoutParams().width = dpToPx(40);
                            day.getLayoutParams().height = dpToPx(45);
                            day.setGravity(Gravity.CENTER);
                            day.setOrientation( LinearLayout.VERTICAL );

                            TextView day_week = new TextView( getApplicationContext() );
                            day.addView( day_week );
                            day_week.setGravity(Gravity.CENTER);
                            day_week.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
                            day_week.setText(day_info.getJSONObject(i).getString("week"));
                            day_week.setTypeface(null, Typeface.BOLD);
                            day_week.setTextColor(Color.parseColor("#282828"));

                            // The date number sits in a FrameLayout on top of a circle image of
                            // the same 25 dp size, so the number appears centered in the circle.
                            FrameLayout date = new FrameLayout( getApplicationContext() );
                            day.addView( date );
                            date.getLayoutParams().width = dpToPx(25);
                            date.setPadding(0,5,0,0);

                            ImageView circle = new ImageView(getApplicationContext());
                            date.addView(circle);
                            circle.getLayoutParams().width=dpToPx(25);
                            circle.getLayoutParams().height=dpToPx(25);
                            circle.setImageResource(R.drawable.cir);
                            circle.setColorFilter(Color.parseColor("#e3e5ec"));
                            TextView day_date = new TextView( getApplicationContext() );
                            date.addView( day_date );
                            day_date.getLayoutParams().width = dpToPx(25);
                            day_date.getLayoutParams().height = dpToPx(25);
                            day_date.setGravity(Gravity.CENTER);
                            day_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
                            day_date.setText(day_info.getJSONObject(i).getString("day"));
                            // A tab of -1 marks a day that cannot be selected. It is greyed out
                            // and gets no click listener.
                            if(day_info.getJSONObject(i).getInt("tab")==-1)
                            {
                                day_date.setTextColor(Color.parseColor("#9fa1a9"));
                            }
                            else
                            {
                                final int finalI=i;
                                day.setOnClickListener(new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        Log.d("clickTab", "tab!!!!");
                                        Intent intent = new Intent( GlanceActivity.this, GlanceActivity.class );
                                        try
                                        {
                                            Log.d("glance_trace", "http://conference.example/voting/php/session/glance.php?code="+GlobalF21.CODE+"&tab="+day_info.getJSONObject(finalI).getInt( "tab")+"&deviceid="+device );
                                            intent.putExtra( "page", "http://conference.example/voting/php/session/glance.php?code="+GlobalF21.CODE+"&tab="+day_info.getJSONObject(finalI).getInt( "tab")+"&deviceid="+device );
                                            intent.putExtra( "tab", day_info.getJSONObject(finalI).getInt( "tab"));
                                            intent.putExtra( "popup", false);
                                        }
                                        catch(JSONException e)
                                        {
                                            e.printStackTrace();
                                        }
                                        GlanceActivity.this.startActivity( intent );
                                        finish();
                                        overridePendingTransition(0,0);
                                    }
                                });
                                day_date.setTypeface(null, Typeface.BOLD);
                                // The selected day shows white text on a circle tinted with
                                // session_day_bg. Other selectable days keep the grey circle and
                                // get dark text.
                                if(day_info.getJSONObject(i).getInt("tab")==obj.getInt("tab"))
                                {
                                    day_date.setTextColor(Color.parseColor("#ffffff"));
                                    circle.setColorFilter(Color.parseColor("#"+obj.getString("session_day_bg")));
                                }
                                else
                                {
                                    day_date.setTextColor(Color.parseColor("#282828"));
                                }
                            }
                        }
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", "http://conference.example/voting/php/session/get_set.php"),
                new HttpParam("tab", tab+""),
                new HttpParam("code", GlobalF21.CODE));

        // Handles links tapped inside the page. Returning true means this code handled the link
        // and the WebView does not load it. Returning false lets the WebView load it. The tests
        // run in order, so a link that matches several patterns gets the first matching branch.
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Only logs each finished page.
                Log.d( "glance_trace", url );
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // A link to back.php acts like the back button: it goes back in history, or closes
                // the screen when there is no history.
                if (url.contains("back.php"))
                {
                    if (webview != null && webview.canGoBack())
                        webview.goBack();
                    else
                        finish();
                    return true;
                }

                else if (url.endsWith(".png") ||
                        url.endsWith(".jpg") ||
                        url.endsWith(".jpeg"))
                {
                    Intent intent = new Intent(
                            GlanceActivity.this, ImageViewActivity.class);
                    // Image links open in ImageViewActivity. This screen stays open under it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    GlanceActivity.this.startActivity(intent);
                    return true;
                }

                else if (url.endsWith(".doc") ||
                        url.endsWith(".docx"))
                {
                    // Word documents are opened through the Google Docs viewer inside this same
                    // WebView. The link is encoded, so a query it carries stays part of it.
                    try {
                        // UTF-8 is always supported, so the catch below is not reached in
                        // practice.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                else if (url.contains("glance.php"))
                {
                    // glance pages are loaded by the WebView itself
                }
                else if (url.contains("add_alarm.php"))
                {
                    try {
                        // Expects the query in a fixed order: code, tab, alarm time, title.
                        // Only the text between the first and second '=' of each pair is used. For
                        // example, "...add_alarm.php?code=123" gives "123", and a time value
                        // "09:05-09:30" gives "09:05". Missing pairs end up in the
                        // ArrayIndexOutOfBoundsException catch below.
                        String[] param = url.split("&");
                        // split("=")[1] keeps only the text before a second '=', so a value that
                        // itself contains '=' is cut off at that point.
                        String code = param[0].split("=")[1];
                        String tab = param[1].split("=")[1];
                        String alm_time = param[2].split("=")[1].split("-")[0];
                        String title = param[3].split("=")[1];

                        // The alarm is stored through the project's Alarm helper. The first pair's
                        // number is passed to it as an int, and remove_alarm.php passes the same
                        // first-pair number to DelAlarm.
                        Alarm alarm = new Alarm(GlanceActivity.this);

                        // The day is 14 by default, 15 for tab 307 and 16 for tab 308.
                        int day = 14;

                        // Tab values are compared as strings, so "307" matches but "0307" does
                        // not.
                        if (tab.equals("307"))
                        {
                            day = 15;
                        }
                        else if (tab.equals("308"))
                        {
                            day = 16;
                        }

                        String [] split_time = alm_time.split(":");

                        // alarm goes off 10 minutes before the session starts
                        if ( Integer.parseInt(split_time[1]) < 10)
                        {
                            // The title is URL-decoded, so "Opening%20Talk" is stored as "Opening
                            // Talk". The month and year passed here are fixed values, and only the
                            // day varies.
                            alarm.InsertAlarm(2021, 9, day, Integer.parseInt(split_time[0])-1, Integer.parseInt(split_time[1])+50, Integer.parseInt(code), URLDecoder.decode(title, "UTF-8"));
                        }
                        else
                        {
                            alarm.InsertAlarm(2021, 9, day, Integer.parseInt(split_time[0]), Integer.parseInt(split_time[1])-10, Integer.parseInt(code), URLDecoder.decode(title, "UTF-8"));
                        }
                        // The confirmation toast is reached only after InsertAlarm returns without
                        // an exception.
                        Toast.makeText(GlanceActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (ArrayIndexOutOfBoundsException | IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    return true;
                }
                else if (url.contains("remove_alarm.php"))
                {
                    try
                    {
                        // Only the first pair is read. "…remove_alarm.php?code=123&x=1" removes
                        // alarm 123.
                        String[] param = url.split("&");
                        String code = param[0].split("=")[1];

                        new Alarm(GlanceActivity.this).DelAlarm(Integer.parseInt(code));
                    }
                    catch (ArrayIndexOutOfBoundsException | NumberFormatException e)
                    {
                        e.printStackTrace();
                    }

                    return true;
                }
                else if (url.contains("glance_sub.php"))
                {
                    Log.d("glance_dev", "glance_sub");
                    Intent intent = new Intent(GlanceActivity.this, WebPopupActivity.class);
                    // Sub pages open in WebPopupActivity, which is given the full link.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    GlanceActivity.this.startActivity(intent);
                    return true;
                }
                else if (url.contains("social.php"))
                {
                    Log.d("social_urlurl", url);
                    // The query is everything after the first '?', or empty when there is none. It
                    // is reused unchanged in the shared link.
                    String[] splits = url.split("\\?");
                    String params = splits.length > 1 ? splits[1] : "";

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");

                    String tempTitle = getString(R.string.app_name) + "\n";
                    try
                    {
                        // The title is the value of the third query pair, URL-decoded. For
                        // "code=1&tab=306&title=Hi%21" it is "Hi!".
                        String oTitle = params.split("&")[2].split("=")[1];
                        // Any failure, such as fewer than three pairs or a bad escape, leaves the
                        // subject as just the app name followed by a newline.
                        tempTitle = getString(R.string.app_name) + "\n" + URLDecoder.decode(oTitle, "UTF-8");
                    }
                    catch (Exception e)
                    {
                    }

                    String tempUrl = "http://conference.example/koa/schem.php?"+params;

                    intent.putExtra(Intent.EXTRA_SUBJECT, tempTitle);
                    intent.putExtra(Intent.EXTRA_TEXT, tempUrl);
                    // The system chooser lets the user pick the app that receives the subject and
                    // the link.
                    Intent shareIntent = Intent.createChooser(intent, "Session Share");
                    GlanceActivity.this.startActivity(shareIntent);

                    return true;
                }
                else if (url.contains("close.php"))
                {
                    // close.php closes the screen directly, without walking back through history.
                    finish();
                    return true;
                }
                else if (url.endsWith(".pdf"))
                {
                    // The PDF viewer takes the link, so the WebView does not load it.
                    new PDF(GlanceActivity.this, url);
                    return true;
                }
                // Any link not matched above loads in this WebView.
                return false;
            }
        });
    }

    // dp(숫자)를 px(숫자)로 바꿔주는 함수
    private int dpToPx(int dp) {
        Resources r = getResources();
        // The result is truncated to a whole pixel count. At a density of 2.625, 40 dp gives 105
        // px and 45 dp gives 118 px rather than 118.125.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());

        return (int) px;
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent e)
    {
        // The back key first steps back through WebView history. Only when there is no history
        // does it fall through to the default handling.
        if(webview!=null&&key_code==KeyEvent.KEYCODE_BACK&&webview.canGoBack())
        {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(key_code, e);
    }
    @Override
    public void onClick(View v)
    {
        // One task is created on each click, and the popup buttons below use it to send the log
        // request. Its callback ignores the reply.
        final HttpAsyncTask task=new HttpAsyncTask(this, new HttpInterface()
        {
            @Override
            public void onResult(String str)
            {
            }
        });
        switch(v.getId())
        {
            case R.id.menu:
                Intent intent=new Intent(this,SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.foot2:
                // foot2 toggles the popup. Its visibility decides whether the footer image is
                // swapped in or restored, so the image and the popup change together.
                if(main_pop.getVisibility()==View.GONE)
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
            case R.id.f2021_main_popBt1:
                // Sends a log entry with the button's label before opening the page. The log
                // request does not wait for a reply before the page opens.
                task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Program at a Glance"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                // Starts a new overview screen without a popup extra, so the overlay shows again.
                // Its page has no '?', so onCreate appends "?code=…&deviceid=…".
                intent=new Intent(this,GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt2:
                task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Oct. 14(Thu.)"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                // This button and the next two open day lists in WebActivity with fixed tab
                // numbers 306, 307 and 308. These match the tab values the alarm code checks.
                intent=new Intent(this,WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=306");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt3:
                task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Oct. 15(Fri.)"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent=new Intent(this,WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=307");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt4:
                task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Oct. 16(Sat.)"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent=new Intent(this,WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=308");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt5:
                task.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "Program by Category"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                // Opens the category view. Every popup button sets CLEAR_TOP and overrides the
                // transition with no animation.
                intent=new Intent(this,WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/category.php");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
        }
    }
}

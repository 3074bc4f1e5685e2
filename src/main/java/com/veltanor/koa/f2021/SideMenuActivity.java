/*
 * Builds and runs a slide-in side menu for a congress app: a fixed header row of shortcut buttons,
 * an animated expandable list of menu groups, and an auto-scrolling strip of sponsor banners.
 * onCreate fills the adapter in a fixed order, and the click listeners rely on that order through
 * hard-coded group positions. Group and child clicks log the choice to the server, save the
 * position to shared preferences, and usually launch the target screen and close the menu. On the
 * next open, onCreate reads that saved position back and re-expands the group. onResume fetches
 * the banner list, and the Handler both builds the strip and runs the scrolling ticks that a
 * background thread posts.
 */
package com.veltanor.koa.f2021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.veltanor.koa.ListActivity;
import com.veltanor.koa.R;
import com.veltanor.module.AnimatedExpandableListView;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Single activity that also serves as the click listener for every header button, so all header
 * taps meet in one switch in onClick.
 */
public class SideMenuActivity extends Activity implements View.OnClickListener {
    LinearLayout top_menu1, top_menu2, top_menu3, top_menu4, top_menu5, top_menu6, top_menu7, top_menu11, top_menu12, close;
    LinearLayout bannerV;
    AnimatedExpandableListView menu_list;
    SideMenuAdapter sidemenuadapter;
    Display display;

    LinearLayout layout1;
    /**
     * Gate shared with the ticker thread and the banner handler: true between onResume and
     * onPause. It is volatile so that the background loop sees the change made on the main thread.
     */
    volatile boolean isFinish = true;
    /**
     * Holds the ticker currently running. A ticker keeps running only while it is the one stored
     * here, so assigning a new thread retires the old one without interrupting it.
     */
    volatile Thread ticker;
    int chk = -1;

    // 애니메이션
    boolean aniYN = true;

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    boolean check = false;

    HorizontalScrollView banner;
    LinearLayout banner2;
    /**
     * Scroll offset in pixels at which the banner strip jumps back to 0. It is recomputed each
     * time the banner list is loaded.
     */
    int view_width;

    boolean login_chk;

    String push = "Y";

    LinearLayout favor, logout, login;
    TextView home2;
    ImageView home, back;
    /**
     * Group that the group-click listener opened last, starting at 0. It is collapsed before any
     * other group is handled, so at most one group opened by clicks stays expanded.
     */
    int lastClickedPosition;
    /**
     * Group and child positions read back from preferences in onCreate. A value of -1 means no
     * group or child was saved.
     */
    int clickGroup = -1;
    int clickChild = -1;

    /**
     * Every finish in this class, including those inside dialog callbacks, passes through here and
     * plays the slide-out-left exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2021_side_menu);
        // Clears the window animations, so the only visible motion is the transition set in finish
        // and by the launching screen.
        getWindow().setWindowAnimations(0);
        // All login and booth state is read from and written to this one private preferences file.
        // f2021_sid holds the logged-in user, f2021_booth and f2021_license hold eligibility, and
        // group and child hold the last menu choice.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);

        sidemenuadapter = new SideMenuAdapter(SideMenuActivity.this, R.layout.f2019_side_menu_item);
        menu_list.setAdapter(sidemenuadapter);

        top_menu1 = (LinearLayout) findViewById(R.id.top_menu1);
        top_menu2 = (LinearLayout) findViewById(R.id.top_menu2);
        top_menu3 = (LinearLayout) findViewById(R.id.top_menu3);
        top_menu4 = (LinearLayout) findViewById(R.id.top_menu4);
        top_menu5 = (LinearLayout) findViewById(R.id.top_menu5);
        top_menu6 = (LinearLayout) findViewById(R.id.top_menu6);
        top_menu7 = (LinearLayout) findViewById(R.id.top_menu7);
        top_menu11 = (LinearLayout) findViewById(R.id.top_menu11);
        top_menu12 = (LinearLayout) findViewById(R.id.top_menu12);
        close = (LinearLayout) findViewById(R.id.close);

        top_menu1.setOnClickListener(this);
        top_menu2.setOnClickListener(this);
        top_menu3.setOnClickListener(this);
        top_menu4.setOnClickListener(this);
        top_menu5.setOnClickListener(this);
        top_menu6.setOnClickListener(this);
        top_menu7.setOnClickListener(this);
        top_menu11.setOnClickListener(this);
        top_menu12.setOnClickListener(this);
        close.setOnClickListener(this);

        bannerV = (LinearLayout) findViewById(R.id.bannerV);


        // An empty stored sid means nobody is logged in. In that case the login button (top_menu4)
        // is shown and the logout button (top_menu7) is hidden; otherwise the two are swapped.
        if (prefs.getString("f2021_sid", "").equals("")) {
            top_menu4.setVisibility(View.VISIBLE);
            top_menu7.setVisibility(View.GONE);
        } else {
            top_menu4.setVisibility(View.GONE);
            top_menu7.setVisibility(View.VISIBLE);
        }

        banner = (HorizontalScrollView) findViewById(R.id.banner);
        banner2 = (LinearLayout) findViewById(R.id.banner2);
        banner.setHorizontalScrollBarEnabled(false);
        banner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // swallow touches so the banner only scrolls automatically
                return true;
            }
        });

        // The default display width drives all banner sizes and the wrap offset, scaled against a
        // 720-pixel design width.
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = manager.getDefaultDisplay();

        ArrayList<String> group = new ArrayList<String>();

        // The order of these adds fixes the group positions used in the click listeners. Notice is
        // 0, Online Congress is 4, Booth Event is 8, Survey is 9, Useful Links is 13 and Photo
        // Gallery is 14, so inserting or moving an entry shifts the hard-coded checks.
        sidemenuadapter.add(new SideMenuClass("Notice",R.drawable.f2021_aside_m1, WebActivity.class, GlobalF21.EZVURL + "php/bbs/list.php", null));

        // 1. Congress Information
        ArrayList<SubSideMenuClass> firstInfo = new ArrayList<SubSideMenuClass>();
        firstInfo.add(new SubSideMenuClass("Welcome Message",GlobalF21.URL + "new_workshop/202102/app/html/contents/welcome.html", WebActivity.class));
        firstInfo.add(new SubSideMenuClass("Organization",GlobalF21.URL + "new_workshop/202102/app/html/contents/organization.html", WebActivity.class));
        firstInfo.add(new SubSideMenuClass("Meeting Information",GlobalF21.URL + "new_workshop/202102/app/html/contents/meeting.html", WebActivity.class));
        firstInfo.add(new SubSideMenuClass("Special Information",GlobalF21.URL + "new_workshop/202102/app/html/contents/special_01.html", WebActivity.class));
        firstInfo.add(new SubSideMenuClass("Medical Education Accreditation Points",GlobalF21.URL + "new_workshop/202102/app/html/contents/medical.html", WebActivity.class));

        // A group built with a child list and no activity or URL only expands when clicked. Each
        // child then carries its own URL and target activity.
        sidemenuadapter.add(new SideMenuClass("Congress Information",R.drawable.f2021_aside_m2, null, null, firstInfo));

        // 2. Congress Program
        ArrayList<SubSideMenuClass> info2 = new ArrayList<SubSideMenuClass>();
        // The first child here opens GlanceActivity rather than WebActivity. The child-click
        // listener takes the class from each child, so mixed targets within one group work.
        info2.add(new SubSideMenuClass("Program at a Glance", GlobalF21.EZVURL + "php/session/glance.php", GlanceActivity.class));
        info2.add(new SubSideMenuClass("Oct. 14 (Thu), 2021", GlobalF21.EZVURL + "php/session/list.php?tab=306", WebActivity.class));
        info2.add(new SubSideMenuClass("Oct. 15 (Fri), 2021", GlobalF21.EZVURL + "php/session/list.php?tab=307", WebActivity.class));
        info2.add(new SubSideMenuClass("Oct. 16 (Sat), 2021", GlobalF21.EZVURL + "php/session/list.php?tab=308", WebActivity.class));
        info2.add(new SubSideMenuClass("Program by Category", GlobalF21.EZVURL + "php/session/category.php", WebActivity.class));
        info2.add(new SubSideMenuClass("My Schedule", GlobalF21.EZVURL + "php/session/list.php?tab=-2", WebActivity.class));
        info2.add(new SubSideMenuClass("NOW", GlobalF21.EZVURL + "php/session/list.php?tab=-1", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Congress Program", R.drawable.f2021_aside_m3, null, null, info2));


        ArrayList<SubSideMenuClass> special = new ArrayList<SubSideMenuClass>();
        special.add(new SubSideMenuClass("Fracture Workshop for Medical Residents",GlobalF21.URL + "new_workshop/202102/app/html/contents/sp01.html", WebActivity.class));
        special.add(new SubSideMenuClass("Guest Nation_Taiwan",GlobalF21.URL + "new_workshop/202102/app/html/contents/sp02.html", WebActivity.class));
        special.add(new SubSideMenuClass("Status of Orthopedic Insurance Symposium",GlobalF21.URL + "new_workshop/202102/app/html/contents/sp03.html", WebActivity.class));
        special.add(new SubSideMenuClass("Academia and Industry Cooperation Symposium & Seminar",GlobalF21.URL + "new_workshop/202102/app/html/contents/sp04.html", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Special Program", R.drawable.f2021_aside_m4, null, null, special));
        // Although this entry names WebActivity and a URL, the group-click listener intercepts
        // position 4 and opens the address in an external viewer instead. The activity and URL
        // given here are never used for this entry.
        sidemenuadapter.add(new SideMenuClass("Online Congress",R.drawable.f2021_aside_online_congress, WebActivity.class, "https://mobile.orthocongress.example/", null));

        ArrayList<SubSideMenuClass> infor3 = new ArrayList<SubSideMenuClass>();
        infor3.add(new SubSideMenuClass("About Venue",GlobalF21.URL + "new_workshop/202102/app/html/contents/venue.html", WebActivity.class));
        infor3.add(new SubSideMenuClass("Floor Plan",GlobalF21.URL + "new_workshop/202102/app/html/contents/floor.html", WebActivity.class));
        infor3.add(new SubSideMenuClass("Transportation",GlobalF21.URL + "new_workshop/202102/app/html/contents/transportation_01.html", WebActivity.class));
        infor3.add(new SubSideMenuClass("Hotel Accommodation",GlobalF21.URL + "new_workshop/202102/app/html/contents/hotel.html", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Venue & Transportation", R.drawable.f2021_aside_m5, null, null, infor3));

        sidemenuadapter.add(new SideMenuClass("Abstract",R.drawable.f2021_aside_abstract, WebActivity.class, GlobalF21.EZVURL + "php/abstract/category.php", null));

        ArrayList<SubSideMenuClass> guest = new ArrayList<SubSideMenuClass>();
        guest.add(new SubSideMenuClass("Plenary Speakers",GlobalF21.URL + "new_workshop/202102/app/html/contents/invited1.html", WebActivity.class));
        guest.add(new SubSideMenuClass("Invited Speakers",GlobalF21.URL + "new_workshop/202102/app/html/contents/invited2.html", WebActivity.class));
        guest.add(new SubSideMenuClass("Symposium Speakers",GlobalF21.URL + "new_workshop/202102/app/html/contents/invited3.html", WebActivity.class));
        guest.add(new SubSideMenuClass("Guest Nation TAIWAN",GlobalF21.URL + "new_workshop/202102/app/html/contents/invited4.html", WebActivity.class));
        guest.add(new SubSideMenuClass("Asia-Pacific Orthopaedic Association",GlobalF21.URL + "new_workshop/202102/app/html/contents/invited5.html", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("International Guest Speakers", R.drawable.f2021_aside_guest, null, null, guest));

        // Booth Event has no URL. The group-click listener recognises it by its class and builds
        // the page address from the user's sid, after checking login and booth eligibility.
        sidemenuadapter.add(new SideMenuClass("Booth Event", R.drawable.f2021_aside_booth, BoothActivity.class, null, null));

        // At position 9, so the group-click listener adds the isSurvey extra when it launches this
        // page.
        sidemenuadapter.add(new SideMenuClass("Survey",R.drawable.f2021_aside_survey, WebActivity.class, GlobalF21.EZVURL + "php/feedback/view.php", null));

        ArrayList<SubSideMenuClass> booth2 = new ArrayList<SubSideMenuClass>();
        booth2.add(new SubSideMenuClass("Sponsorship", GlobalF21.EZVURL + "php/booth/list.php?tab=1", WebActivity.class));
        booth2.add(new SubSideMenuClass("E-Booth", GlobalF21.EZVURL + "php/booth/list.php?tab=2", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Sponsorship & E-Booth", R.drawable.f2021_aside_sponsorship, null, null, booth2));

        sidemenuadapter.add(new SideMenuClass("Registration", R.drawable.f2021_aside_m11, WebActivity.class, GlobalF21.URL + "new_workshop/202102/app/html/contents/registInfo.html", null));
        sidemenuadapter.add(new SideMenuClass("General Information", R.drawable.f2021_aside_m12, WebActivity.class, GlobalF21.URL + "new_workshop/202102/app/html/contents/korea.html", null));

        sidemenuadapter.add(new SideMenuClass("Useful Links", R.drawable.f2021_aside_usefullinks, WebActivity.class, GlobalF21.URL + "new_workshop/202102/app/html/contents/useful.html", null));

        sidemenuadapter.add(new SideMenuClass("Photo Gallery",R.drawable.f2021_aside_photogallery, PhotoActivity.class, null, null));

        // Group clicks handle both kinds of entry: leaf groups launch something and return, while
        // groups with children toggle their expansion. Returning true every time stops the list's
        // own expand logic from also running.
        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // clickGroup is only assigned in onCreate, so every group click collapses the
                // group that was restored at open.
                if(clickGroup != -1) {
                    menu_list.collapseGroupWithAnimation(clickGroup);
                }
                // The new state is captured before lastClickedPosition is collapsed. Tapping an
                // already expanded group therefore yields cur == false, and the collapse on the
                // next lines leaves it closed, which makes the tap a toggle.
                Boolean cur = !menu_list.isGroupExpanded(groupPosition);
                if (menu_list.isGroupExpanded(lastClickedPosition)) {
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);
                }
                menu_list.setSelection(groupPosition);
                // A fresh task is made for each click, with an empty result callback, because the
                // log request is sent and its reply ignored.
                HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {

                    }
                });
                // A null child list marks a leaf group that opens something directly. Groups with
                // children skip this block and go on to toggle their expansion.
                if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null) {
                    // Online Congress opens in the external browser
                    if(groupPosition == 4) {
                        Log.d("jdoe", "Online Congress");
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://mobile.orthocongress.example/"));
                        startActivity(intent);
                        return true;
                    }
                    // The booth entry is matched by its class rather than by position. Without
                    // login it offers to go to LoginActivity; with f2021_booth equal to "Y" it
                    // opens the booth page; any other value shows a notice and stays in the menu.
                    if (sidemenuadapter.SideMenuList.get(groupPosition).activity == BoothActivity.class) {
                        if (prefs.getString("f2021_sid", "").equals("")) {
                            new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.f21_app_topic)).setMessage(R.string.require_login_message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).setCancelable(false).create().show();
                        } else {
                            if (prefs.getString("f2021_booth", "").equals("Y")) {
                                // access log
                                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "부스이벤트"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                                Intent intent = new Intent(SideMenuActivity.this, BoothActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The logged-in user's sid is passed as the barcode query value.
                                // This path does not call finish, so the menu stays under the
                                // booth screen.
                                intent.putExtra("page", GlobalF21.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2021_sid", ""));
                                startActivity(intent);
                            } else {
                                new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("Please note that the booth event is a member of the Korean Orthopedic Society..").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).setCancelable(false).create().show();


                            }
                        }
                    } else if (sidemenuadapter.SideMenuList.get(groupPosition).activity != null) {
                        // Saving the group here lets the next onCreate re-expand it. Booth and
                        // Online Congress clicks return before reaching this point, so they leave
                        // the saved group unchanged.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("group", groupPosition);
                        editor.commit();

                        // The log request carries the event code, the group's info field and the
                        // device's ANDROID_ID.
                        hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                        aniYN = false;
                        Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
                        intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                        if(groupPosition == 9){ // survey
                            intent.putExtra("isSurvey", true);
                        }
                        // With CLEAR_TOP, if an instance of the target is already in the back
                        // stack, the activities above it are removed and it is brought forward
                        // rather than stacked again.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();

                    }
                    return true;
                }

                // Reached only for groups with children. The group expands only if it was closed
                // before this tap; see the note on cur.
                if (cur) {
                    menu_list.expandGroupWithAnimation(groupPosition);
                }

                lastClickedPosition = groupPosition;
                menu_list.setSelection(groupPosition);
                return true;
            }
        });




        // Event
        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            // Child clicks always save both positions, log the group and child info fields, and
            // launch the child's activity with its URL and info as the page and title extras.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                aniYN = false;
                final HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {

                    }
                });
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("group", groupPosition);
                editor.putInt("child", childPosition);
                editor.commit();

                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info), new HttpParam("info2", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                // The position-13 branch also passes the child index as the position extra and
                // does not finish. Every other group finishes the menu after launching.
                if (groupPosition == 13) {


                    Class cls = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
                    Intent intent = new Intent(SideMenuActivity.this, cls);
                    intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                    intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                    intent.putExtra("position", childPosition);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    Log.d("Child Test", "" + childPosition);
                    return false;
                } else {


                    Class cls = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
                    Intent intent = new Intent(SideMenuActivity.this, cls);
                    intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                    intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    finish();
                    return false;

                }


            }
        });

        // -1 is the stored default, meaning nothing has been clicked yet, so nothing is expanded.
        // Every edition's menu saves under "group"; one past this menu's last group stays closed.
        clickGroup = prefs.getInt("group", -1);
        // The saved child index is only stored into clickChild here. The expansion below uses only
        // the group index.
        clickChild = prefs.getInt("child", -1);
        // The range check keeps a saved index at or beyond this menu's 15 groups from being passed
        // to the list.
        if(clickGroup != -1 && clickGroup < sidemenuadapter.getGroupCount()) {
            menu_list.expandGroupWithAnimation(clickGroup);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag ends the running ticker loop at its next pass and makes the handler
        // ignore a banner reply that arrives while paused.
        isFinish = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is set before the request is started, so the reply is accepted and a new ticker
        // starts on each resume.
        isFinish = true;
        // The result is wrapped in a what == 1 message, so building the banner views happens in
        // handleMessage and not in the HTTP callback.
        new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", GlobalF21.EZVURL + "php/booth/get_list.php?code=" + GlobalF21.CODE));
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it. This field is
     * initialised while the activity is constructed on the main thread, so both the banner build
     * and the scroll ticks run on the UI thread.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isFinish) {
                    try {
                        // Each banner reply rebuilds the strip from empty and rewinds it. Repeated
                        // resumes therefore replace the banners rather than append to them.
                        banner2.removeAllViews();
                        banner.scrollTo(0, 0);
                        // A missing reply or the literal text "null" hides the whole banner area.
                        // Returning here also skips starting the ticker.
                        if(msg.obj == null || msg.obj.equals("null")) {
                            bannerV.setVisibility(View.GONE);
                            return;
                        } else {
                            bannerV.setVisibility(View.VISIBLE);
                            JSONArray jsonarray = new JSONArray((String) msg.obj);
                            Log.d("ArrayLength",""+jsonarray.length());
                            for (int i = 0; i < jsonarray.length(); i++) {
                                ImageView view = new ImageView(getApplicationContext());
                                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                banner2.addView(view);
                                // Each banner is sized from the screen width at a 250 by 110 ratio
                                // against 720. On a 1080-pixel display that is 1080*250/720 = 375
                                // px wide and 1080*110/720 = 165 px tall.
                                view.getLayoutParams().width = display.getWidth() * 250 / 720;
                                view.getLayoutParams().height = display.getWidth() * 110 / 720;
                                final String link_url = jsonarray.getJSONObject(i).getString("linkurl");



                                // With DiskCacheStrategy.SOURCE, Glide keeps the downloaded
                                // original in its disk cache. thumbnail(0.1f) shows a tenth-size
                                // version while the full image loads.
                                Glide.with(SideMenuActivity.this).load(jsonarray.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(view );






                                // A banner becomes tappable only when its linkurl contains "http".
                                // The tap then opens the address through ACTION_VIEW outside the
                                // app.
                                if (link_url != null && link_url != "" ) {
                                    if (link_url.contains("http")) {
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                                startActivity(intent);
                                            }
                                        });

                                    }

                                }
                            }
                            // repeat the banners so the endless scroll has enough content
                            if(jsonarray.length() > 2) {
                                // Five more copies follow the first row, so 3 banners give 18
                                // views in total. Because the copies repeat the first row, the
                                // frame at view_width looks the same as the frame at 0, and the
                                // jump back is not visible.
                                for (int k = 0; k < 5; k++) {
                                    for (int i = 0; i < jsonarray.length(); i++) {
                                        ImageView view = new ImageView(getApplicationContext());
                                        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        banner2.addView(view);
                                        view.getLayoutParams().width = display.getWidth() * 250 / 720;
                                        view.getLayoutParams().height = display.getWidth() * 110 / 720;
                                        // Declared final inside the loop so that each click
                                        // listener captures its own banner's link.
                                        final String link_url = jsonarray.getJSONObject(i).getString("linkurl");


                                        Glide.with(SideMenuActivity.this).load(jsonarray.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(view );

                                        if (link_url != null && link_url != "" ) {
                                            if (link_url.contains("http")) {
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                                        startActivity(intent);
                                                    }
                                                });

                                            }

                                        }
                                    }

                                }
                            }

                            // The scroll position at which the strip wraps back to 0, one row of
                            // banners. For 3 banners on a 1080 px display: 3*250*1080/720 = 1125 px.
                            view_width = ((jsonarray.length()) * 250) * display.getWidth() / 720;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Ticker: posts a what == 3 tick about every 30 ms until isFinish turns false
                    // or a newer ticker takes its place.
                    // A JSONException above still reaches this point and starts the ticker.
                    ticker = new Thread() {
                        @Override
                        public void run() {
                            // The loop stops once the activity pauses or once another ticker has
                            // been stored in ticker. Because of the identity check, starting a
                            // ticker on each resume never leaves two of them scrolling.
                            while (isFinish && ticker == this) {
                                try {
                                    // An interrupt only cuts the sleep short; the loop condition
                                    // alone decides when the thread ends.
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                }
                                Message msg = Message.obtain();
                                msg.what = 3;
                                handle.sendMessage(msg);
                            }
                        }
                    };
                    ticker.start();
                }
            } else if (msg.what == 3) {
                // Once the scroll offset passes the width of one row of banners, the strip rewinds
                // to 0 before moving on.
                if(view_width < banner.getScrollX()) {
                    banner.scrollTo(0, 0);
                }
                // Each tick moves the strip 4 px, and ticks arrive about every 30 ms, which is
                // roughly 130 px per second.
                banner.scrollBy(4, 0);
            }
        }
    };

    @Override
    public void onClick(View v) {
        // One task is created for each tap, even for close, and is executed at most once on
        // whichever path logs the action.
        final HttpAsyncTask hat = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
            @Override
            public void onResult(String result) {

            }
        });
        Intent intent;
        switch (v.getId()) {
            // Close only finishes this menu and plays the exit animation; nothing is logged.
            case R.id.close:
                finish();
                break;
            // 메인 홈
            case R.id.top_menu1:
                // Home does not log; it returns to MainActivity with CLEAR_TOP and closes the
                // menu.
                intent = new Intent(SideMenuActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            // 행사선택
            case R.id.top_menu2:

                // The log request carries a fixed label in place of a group's info field. The same
                // pattern is used for the other header buttons.
                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "행사선택"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, ListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                break;
            // 설정
            case R.id.top_menu3:
                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "설정"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                break;
            // 로그인
            case R.id.top_menu4:
                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "로그인"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

                break;
            // 참석하기(대상자 확인)
            case R.id.top_menu5:

                // The stored license value is written to the debug log before the eligibility
                // checks.
                Log.d("asmith", "license : " + prefs.getString("f2021_license", ""));
                // The checks run in order: not logged in, then license "0000", then booth "N". A
                // logged-in user with any other booth value, including an empty one, reaches the
                // attendance page.
                if (prefs.getString("f2021_sid", "").equals("")) {
                    new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.f21_app_topic)).setMessage(getString(R.string.require_login_message)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { }
                    }).setCancelable(false).create().show();

                } else if (prefs.getString("f2021_license", "").equals("0000")) {
                    new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("대상자가 아닙니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(false).create().show();
                } else if (prefs.getString("f2021_booth", "").equals("N")) {
                    new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("대상자가 아닙니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(false).create().show();
                } else {
                    hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "마이페이지"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                    intent = new Intent(SideMenuActivity.this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isSyncalt", true);
                    // The attendance page receives the stored sid as user_sid. The isSyncalt extra
                    // is passed to WebActivity along with it.
                    intent.putExtra("page", GlobalF21.URL + "new_workshop/202102/app/php/attendance.php?user_sid=" + prefs.getString("f2021_sid", ""));
                    startActivity(intent);
                    finish();
                }

                break;
            // 부스이벤트
            case R.id.top_menu6:
                // Same gate as the Booth Event group: login is required first, then f2021_booth
                // must equal "Y", otherwise a notice is shown and the menu stays open.
                if (prefs.getString("f2021_sid", "").equals("")) {
                    new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.f21_app_topic)).setMessage(R.string.require_login_message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    }).setCancelable(false).setCancelable(false).create().show();
                } else {
                    if (prefs.getString("f2021_booth", "").equals("Y")) {
                        hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "부스이벤트"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                        intent = new Intent(SideMenuActivity.this, BoothActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // As in the group path, the booth screen is launched without finish, so
                        // closing it returns to this menu.
                        intent.putExtra("page", GlobalF21.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2021_sid", ""));
                        startActivity(intent);
                    } else {
                        new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("Please note that the booth event is a member of the Korean Orthopedic Society.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(false).create().show();
                    }
                }

                break;
            // 로그아웃
            case R.id.top_menu7:
                // Logout sends its log entry while the sid is still stored, then clears only
                // f2021_sid. Booth, license and saved menu positions remain.
                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "로그아웃"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("f2021_sid", "");
                editor.commit();
                // The header buttons are swapped in place and the menu stays open, matching the
                // state onCreate would show with an empty sid.
                top_menu4.setVisibility(View.VISIBLE);
                top_menu7.setVisibility(View.GONE);
                break;
            // 즐겨찾기
            case R.id.top_menu11:
                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "즐겨찾기"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Opens the same tab=-2 list as the My Schedule child, but adds the event code to
                // the query and the isSyncalt extra.
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=-2&code=" + GlobalF21.CODE);
                intent.putExtra("isSyncalt", true);
                startActivity(intent);
                finish();
                break;
            // 나의 메모
            case R.id.top_menu12:
                hat.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "나의 메모"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));


                intent = new Intent(SideMenuActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Opens the session list on tab -6 with the event code, and passes isSyncalt like
                // the favourites button.
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=-6&code=" + GlobalF21.CODE);
                intent.putExtra("isSyncalt", true);
                startActivity(intent);
                finish();
                break;
            // Taps on any view other than the listed header buttons are ignored.
            default:
                break;
        }
    }
}

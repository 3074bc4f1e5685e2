/*
 * Builds and runs the app's slide-in side menu: a set of fixed shortcut buttons, an expandable
 * list of congress sections, and a strip of banners that scrolls by itself. onCreate fills
 * SideMenuAdapter with groups; each group is either a leaf that opens an activity or address, or a
 * holder of child entries. The group and child listeners turn taps into Intents whose "page" extra
 * carries the target URL, and many taps first send a log request through HttpAsyncTask. The
 * SharedPreferences file "m2comm" is shared state: f2020_sid decides login-gated behaviour, and
 * "group"/"child" record the last tapped entry so the next onCreate reopens that group. onResume
 * fetches the banner list, the Handler builds the strip on message 1 and starts a ticker thread
 * that posts message 3 every 20 ms to scroll it, and onPause ends that loop by clearing isFinish.
 */
package com.veltanor.koa.f2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
 * Implements View.OnClickListener so that every shortcut button and the close button share one
 * onClick, which switches on the view id.
 */
public class SideMenuActivity extends Activity implements View.OnClickListener
{
    /**
     * Exposes the groups as SideMenuList; the listeners index it by list position, so the order of
     * the add calls in onCreate fixes which group each hard-coded position check (3, 5, 11, 13)
     * refers to.
     */
    SideMenuAdapter sidemenuadapter;
    AnimatedExpandableListView menu_list;
    /**
     * Opened on the "m2comm" file; read for the login id (f2020_sid), the booth and license flags,
     * and the saved group and child positions.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * Every one of these is wired to this activity's onClick in onCreate; top_menu5, top_menu6 and
     * top_menu7 behave differently depending on the stored login id.
     */
    LinearLayout top_menu1, top_menu2, top_menu3, top_menu4, top_menu5, top_menu6, top_menu7, top_menu11, top_menu12, close;
    /**
     * Container around the banner strip; hidden when the banner reply is null or the text "null",
     * shown again on the next non-null reply.
     */
    LinearLayout bannerV;

    /**
     * Scrolled only by the handler's message 3, because its touch listener consumes every event
     * before the view can drag.
     */
    HorizontalScrollView banner;
    /**
     * Row inside banner that receives one ImageView per banner, plus five more copies of the whole
     * set when there are more than two banners.
     */
    LinearLayout banner2;

    /**
     * Group expanded by the last tap on a group with children; it starts at 0 and is collapsed on
     * the next group tap if it is still open.
     */
    int lastClickedPosition;
    /**
     * True between onResume and onPause; the ticker loop runs only while it holds, and message 1
     * is ignored while it is false. It is volatile because the ticker thread reads it while the
     * main thread writes it.
     */
    volatile boolean isFinish = true;
    /**
     * Latest ticker thread; each message 1 replaces it, and an older thread leaves its loop once
     * it sees it is no longer the stored one, so only one ticker keeps posting.
     */
    volatile Thread ticker;
    LinearLayout layout1;

    int chk = -1;
    boolean aniYN = true;
    boolean check = false;
    String push = "Y";
    /**
     * Default display, whose width sizes each banner and feeds view_width.
     */
    Display display;
    boolean login_chk;
    /**
     * Group restored from the "group" preference in onCreate, -1 when none was saved; nothing in
     * this class sets it back to -1, so each later group tap asks the list to collapse it again.
     */
    int clickGroup = -1;
    int clickChild = -1;
    LinearLayout logout;
    LinearLayout login;
    LinearLayout favor;
    /**
     * Pixel width of one full set of banners; message 3 jumps the scroll back to 0 once getScrollX
     * passes it.
     */
    int view_width;
    ImageView back;
    ImageView home;
    TextView home2;

    @Override
    public void finish()
    {
        // Every exit from this screen, whether from close, a menu choice or a login dialog, goes
        // through here, so each one plays stay for the screen underneath and slide_out_left for
        // this one; the transition is requested right after super.finish(), as
        // overridePendingTransition requires.
        super.finish();
        this.overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2020_side_menu);
        // Sets the window animation style to 0 so no style-defined window animation runs; the exit
        // slide comes from finish().
        getWindow().setWindowAnimations(0);
        // The listeners and onClick read this same file, so values written under these keys by
        // other screens, such as the login id, steer what this menu does.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        editor = prefs.edit();

        menu_list = (AnimatedExpandableListView)findViewById(R.id.menu_list);
        // The adapter starts empty; each add call below gives its group the next list position.
        sidemenuadapter = new SideMenuAdapter(this, R.layout.f2019_side_menu_item);
        menu_list.setAdapter(sidemenuadapter);

        top_menu1 = (LinearLayout)findViewById(R.id.top_menu1);
        top_menu1.setOnClickListener(this);
        top_menu2 = (LinearLayout)findViewById(R.id.top_menu2);
        top_menu2.setOnClickListener(this);
        top_menu3 = (LinearLayout)findViewById(R.id.top_menu3);
        top_menu3.setOnClickListener(this);
        top_menu4 = (LinearLayout)findViewById(R.id.top_menu4);
        top_menu4.setOnClickListener(this);
        top_menu5 = (LinearLayout)findViewById(R.id.top_menu5);
        top_menu5.setOnClickListener(this);
        top_menu6 = (LinearLayout)findViewById(R.id.top_menu6);
        top_menu6.setOnClickListener(this);
        top_menu7 = (LinearLayout)findViewById(R.id.top_menu7);
        top_menu7.setOnClickListener(this);

        top_menu11 = (LinearLayout)findViewById(R.id.top_menu11);
        top_menu11.setOnClickListener(this);
        top_menu12 = (LinearLayout)findViewById(R.id.top_menu12);
        top_menu12.setOnClickListener(this);

        close = (LinearLayout)findViewById(R.id.close);
        close.setOnClickListener(this);

        bannerV = (LinearLayout)findViewById(R.id.bannerV);

        // Only one of the login (top_menu4) and logout (top_menu7) entries is visible at a time.
        // Logout flips them back on this screen.
        if(prefs.getString("f2020_sid", "").equals(""))
        {
            top_menu4.setVisibility(View.VISIBLE);
            top_menu7.setVisibility(View.GONE);
        }
        else
        {
            top_menu4.setVisibility(View.GONE);
            top_menu7.setVisibility(View.VISIBLE);
        }

        banner = (HorizontalScrollView)findViewById(R.id.banner);
        banner2 = (LinearLayout)findViewById(R.id.banner2);
        // The scroll bar is hidden because the strip is moved by code, not by the user.
        banner.setHorizontalScrollBarEnabled(false);

        // 배너는 터치로 스크롤되지 않도록 이벤트를 소비한다.
        banner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });

        display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // The same variable is pointed at a fresh list before each group with children, so every
        // SideMenuClass keeps its own list; groups built with null for the list are treated as
        // leaves by the group listener.
        ArrayList<SubSideMenuClass> SubSideMenuList = new ArrayList<SubSideMenuClass>();

        // Positions follow add order: Notice 0, Congress Information 1, Congress Program 2, ICL
        // Program 3, Special Program 4, Online Congress 5, Venue & Transportation 6, Useful Links
        // 7, Abstract 8, International Guest Speakers 9, booth event 10, Survey 11, Sponsorship
        // 12, Registration 13, General Information 14, Photo Gallery 15.
        sidemenuadapter.add(new SideMenuClass("Notice", R.drawable.f2020_aside_m15, WebActivity.class, Global.EZVURL + "php/bbs/list.php", null));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        SubSideMenuList.add(new SubSideMenuClass("Welcome Message", Global.URL + "new_workshop/202002/app/html/contents/welcome.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Organization", Global.URL + "new_workshop/202002/app/html/contents/organization.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Meeting Information", Global.URL + "new_workshop/202002/app/html/contents/meeting.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Special Information", Global.URL + "new_workshop/202002/app/html/contents/special_01.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Presentation Guide", Global.URL + "new_workshop/202002/app/html/contents/guide.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Medical Education Accreditation Points", Global.URL + "new_workshop/202002/app/html/contents/medical.html", WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Congress Information", R.drawable.f2020_aside_m1, null, null, SubSideMenuList));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        // This glance URL opens GlanceActivity here and GlanceICLActivity in the ICL group, so one
        // address leads to two different screens depending on the group.
        SubSideMenuList.add(new SubSideMenuClass("Program at a Glance", Global.EZVURL + "php/session/glance.php", GlanceActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Oct. 15th. 2020. Thu.", Global.EZVURL + "php/session/list.php?tab=235", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Oct. 16th. 2020. Fri.", Global.EZVURL + "php/session/list.php?tab=236", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Oct. 17th. 2020. Sat.", Global.EZVURL + "php/session/list.php?tab=237", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Program by Category", Global.EZVURL + "php/session/category.php", WebActivity.class));
        // Negative tab values select lists rather than days: -2 here and -1 for NOW; the
        // top_menu11 shortcut opens tab -2 as well, with the event code appended.
        SubSideMenuList.add(new SubSideMenuClass("My Schedule", Global.EZVURL + "php/session/list.php?tab=-2", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("NOW", Global.EZVURL + "php/session/list.php?tab=-1", WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Congress Program", R.drawable.f2020_aside_m2_new, null, null, SubSideMenuList));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        SubSideMenuList.add(new SubSideMenuClass("Program at a Glance", Global.EZVURL + "php/session/glance.php", GlanceICLActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Oct. 17th. 2020. Sat.", Global.EZVURL + "php/session/list.php?tab=251", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Oct. 18th. 2020. Sun.", Global.EZVURL + "php/session/list.php?tab=252", WebActivity.class));
        // ICL Program has both its own target and children; because its child list is not null, a
        // group tap only expands it, and its own WebActivity target is not opened from that tap.
        sidemenuadapter.add(new SideMenuClass("ICL Program", R.drawable.f2020_aside_m3_new, WebActivity.class, Global.EZVURL + "php/abstract/category.php", SubSideMenuList));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        SubSideMenuList.add(new SubSideMenuClass("산학협력 심포지엄 & 1:1 파트너링", Global.URL + "new_workshop/202002/app/html/contents/industry.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("AI Primer Course", Global.URL + "new_workshop/202002/app/html/contents/ai.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Brace and orthosis Symposium", Global.URL + "new_workshop/202002/app/html/contents/brace.html", WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Special Program", R.drawable.f2020_aside_m6, null, null, SubSideMenuList));

        // Online Congress is position 5; the group listener checks that position first and opens a
        // fixed address in an external viewer, so the WebActivity target given here is not used by
        // a group tap.
        sidemenuadapter.add(new SideMenuClass("Online Congress", R.drawable.f2020_aside_online, WebActivity.class, "http://online-congress.example/", null));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        SubSideMenuList.add(new SubSideMenuClass("About Venue", Global.URL + "new_workshop/202002/app/html/contents/venue.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Floor Plan", Global.URL + "new_workshop/202002/app/html/contents/floor.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Transportation", Global.URL + "new_workshop/202002/app/html/contents/transportation_01.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Hotel Accommodation", Global.URL + "new_workshop/202002/app/html/contents/hotel.html", WebActivity.class));

        sidemenuadapter.add(new SideMenuClass("Venue & Transportation", R.drawable.f2020_aside_m8, null, null, SubSideMenuList));
        sidemenuadapter.add(new SideMenuClass("Useful Links", R.drawable.f2020_aside_m13, WebActivity.class, Global.URL + "new_workshop/202002/app/html/contents/useful.html", null));
        sidemenuadapter.add(new SideMenuClass("Abstract", R.drawable.f2020_aside_m3, WebActivity.class, Global.EZVURL + "php/abstract/category.php", null));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        SubSideMenuList.add(new SubSideMenuClass("Plenary Speakers", Global.URL + "new_workshop/202002/app/html/contents/invited1.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Invited Speakers", Global.URL + "new_workshop/202002/app/html/contents/invited2.html", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Symposium Speakers", Global.URL + "new_workshop/202002/app/html/contents/invited3.html", WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("International Guest Speakers", R.drawable.f2020_aside_m4, null, null, SubSideMenuList));

        // booth event has no URL; the group listener recognises BoothActivity and builds the page
        // from the stored login id instead.
        sidemenuadapter.add(new SideMenuClass("booth event", R.drawable.f2020_aside_m14, BoothActivity.class, null, null));
        // Survey lands at position 11, the position the group listener marks with the isSurvey
        // extra.
        sidemenuadapter.add(new SideMenuClass("Survey", R.drawable.f2020_aside_m12, WebActivity.class, Global.EZVURL + "php/feedback/view.php", null));

        SubSideMenuList = new ArrayList<SubSideMenuClass>();
        SubSideMenuList.add(new SubSideMenuClass("Sponsorship", Global.EZVURL + "php/booth/list.php?tab=1", WebActivity.class));
        SubSideMenuList.add(new SubSideMenuClass("Exihibition Sponsor", Global.EZVURL + "php/booth/list.php?tab=2", WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("Sponsorship", R.drawable.f2020_aside_m7, null, null, SubSideMenuList));
        sidemenuadapter.add(new SideMenuClass("Registration", R.drawable.f2020_aside_m5, WebActivity.class, Global.URL + "new_workshop/202002/app/html/contents/registInfo.html", null));
        sidemenuadapter.add(new SideMenuClass("General Information", R.drawable.f2020_aside_m9, WebActivity.class, Global.URL + "new_workshop/202002/app/html/contents/korea.html", null));
        sidemenuadapter.add(new SideMenuClass("Photo Gallery", R.drawable.f2020_aside_m10, PhotoActivity.class, null, null));

        //////-- 그룹 메뉴 클릭시 하위 메뉴 열기 --//////
        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            // Collapses the restored group and the last expanded group, then either opens a leaf
            // target or expands a group with children. Every path returns true, so the list's own
            // expand handling never runs. isExpanded is read before any collapse and is true when
            // the tapped group was closed: tapping an open group 2 collapses it through
            // lastClickedPosition and skips the expand, leaving it closed.
            public boolean onGroupClick(final ExpandableListView parent, final View v, final int groupPosition, final long id)
            {
                if(clickGroup != -1)
                {
                    menu_list.collapseGroupWithAnimation(clickGroup);
                }

                // Captured before the collapses below, since those would change the answer for the
                // tapped group itself.
                Boolean isExpanded = !menu_list.isGroupExpanded(groupPosition);
                if(menu_list.isGroupExpanded(lastClickedPosition))
                {
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);
                }

                // Scrolls the list so the tapped group is shown at the top.
                menu_list.setSelection(groupPosition);

                // Created on every tap but executed only on the logging paths; its empty callback
                // discards the server reply.
                final HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
                {
                    @Override
                    public void onResult(String result)
                    {

                    }
                });

                // Leaf groups are checked in order: position 5, then a BoothActivity target, then
                // any other activity; a leaf with none of these does nothing and still consumes
                // the tap.
                if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null)
                {
                        // Opens the fixed address through ACTION_VIEW without logging, saving the
                        // group or finishing the menu.
                        if(groupPosition == 5)
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://online-congress.example/main"));
                            startActivity(intent);
                            return true;
                        }
                    // Booth access needs a login id in f2020_sid and f2020_booth equal to "Y"; any
                    // other booth value, empty included, shows the membership dialog. On success
                    // the menu is not finished, unlike other leaf targets.
                    if(sidemenuadapter.SideMenuList.get(groupPosition).activity == BoothActivity.class)
                    {
                        if((prefs.getString("f2020_sid", "").equals("")))
                        {
                            new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("Available after login.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    // FLAG_ACTIVITY_CLEAR_TOP reuses a LoginActivity already in
                                    // the task and closes the activities above it, so repeated
                                    // login prompts do not stack screens.
                                    Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            }).setCancelable(false).create().show();
                        }
                        else if(prefs.getString("f2020_booth", "").equals("Y"))
                        {
                            // The log request sends the event code, a fixed label and the device's
                            // ANDROID_ID to log.php.
                            task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "부스이벤트"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                            Intent intent = new Intent(SideMenuActivity.this, BoothActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The login id stored in f2020_sid is sent as the barcode query
                            // parameter of the booth event page.
                            intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2020_sid", ""));
                            startActivity(intent);
                        }
                        else
                        {
                            new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                }
                            }).setCancelable(false).create().show();
                        }
                    }
                    else if(sidemenuadapter.SideMenuList.get(groupPosition).activity != null)
                    {
                        // Saving the position makes the next onCreate of this menu pass it to
                        // expandGroupWithAnimation; no "child" is written here, so an older child
                        // value stays in the file.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putInt("group", groupPosition);
                        editor.commit();

                        // The group's info field is sent as the log label, so each leaf is logged
                        // under its own entry.
                        task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                        aniYN = false;
                        Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
                        intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
                        // Position 11 is Survey in the add order, so only that leaf's screen
                        // receives isSurvey.
                        if(groupPosition == 11)
                        {
                            intent.putExtra("isSurvey", true);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        // The menu closes after starting the target, so its overridden finish
                        // plays the slide-out.
                        finish();
                    }
                    return true; // 그룹 누를때 펼치는것을 막을 것이라면 true, 펼치려면 false 해야 한다.
                }
                else
                {
                    // expandGroupWithAnimation(int) animates the group expansion.
                    if(isExpanded)
                    {
                        // Only a group that was closed before this tap is expanded;
                        // lastClickedPosition then remembers it so the next group tap can collapse
                        // it.
                        menu_list.expandGroupWithAnimation(groupPosition);
                    }

                    lastClickedPosition = groupPosition;
                    menu_list.setSelection(groupPosition);
                    return true;
                }
            }
        });

        //////-- 자식 메뉴(서브메뉴) 클릭 시 --//////
        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            // Saves the group and child positions, logs both entries, and opens the child's
            // activity with its URL as "page" and its info as "title". The group 13 branch also
            // passes the child index as "position" and leaves the menu open; every other group
            // finishes the menu, and group 3 (ICL Program) adds icl=true.
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
            {
                aniYN = false;
                final HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
                {
                    @Override
                    public void onResult(String result)
                    {

                    }
                });
                // Both positions are written in one commit; onCreate reads "group" back to reopen
                // this group and reads "child" into clickChild.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("group", groupPosition);
                editor.putInt("child", childPosition);
                editor.commit();
                // info2 carries the child's info next to the group's info, so the log records
                // which entry inside the group was chosen.
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info), new HttpParam("info2", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                if(groupPosition == 13)
                {
                    Class<?> cls = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
                    Intent intent = new Intent(SideMenuActivity.this, cls);

                    intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                    intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                    intent.putExtra("position", childPosition);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    Log.d("Child Test", ""+childPosition);
                    // Returns false, leaving the click reported as not handled to
                    // ExpandableListView.
                    return false;
                }
                else
                {
                    Class<?> cls = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
                    Intent intent = new Intent(SideMenuActivity.this, cls);

                    if(groupPosition == 3)
                    {
                        // Group 3 is ICL Program, whose glance child goes to GlanceICLActivity and
                        // whose day lists go to WebActivity; both receive icl=true.
                        intent.putExtra("icl", true);
                    }
                    intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                    intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();

                    // As in the other branch, false reports the click as not handled; the activity
                    // has already been started and the menu finished.
                    return false;
                }
            }
        });

        /* 최초로 리스트가 보여질 때, 선택되었던 그룹이 확장된 채로 보여지도록 한다. */
        clickGroup = prefs.getInt("group", -1);
        // Both keys default to -1, so with no saved tap nothing is expanded below.
        clickChild = prefs.getInt("child", -1);

        if(clickGroup != -1)
        {
            // Expands the group saved by the last group or child tap; for a leaf group the saved
            // position has no children to show.
            menu_list.expandGroupWithAnimation(clickGroup);
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Clearing isFinish ends the ticker loop after its current sleep and makes a banner reply
        // that arrives while paused be dropped by message 1.
        isFinish = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Set before the request is sent, so the reply's message 1 is processed and a new ticker
        // can start.
        isFinish = true;

        // The reply string is not used here; it is wrapped as message 1 and handed to the handler,
        // which builds the strip.
        HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
        {
            @Override
            public void onResult(String result)
            {
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        });
        // Every resume fetches the list again; message 1 clears and rebuilds the strip each time,
        // so the banners follow the server's current list.
        task.execute(new HttpParam("url", Global.EZVURL + "php/booth/get_list.php?code=" + Global.CODE));
    }

    // what 1: 배너 목록을 받아 이미지를 채운다, what 3: 배너를 조금씩 자동 스크롤한다.
    public final Handler handle = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    // Message 1 is acted on only while isFinish is true; a reply arriving after
                    // onPause leaves the old strip in place and starts no ticker.
                    if(msg.what == 1)
                    {
                        if(isFinish)
                        {
                            try
                            {
                                // Old images are removed and the scroll reset before rebuilding,
                                // so repeated resumes do not stack banners or start mid-strip.
                                banner2.removeAllViews();
                                banner.scrollTo(0, 0);
                                // Matches a null object or a reply that is the text null; the
                                // container is hidden and the method returns before any ticker is
                                // started.
                                if((msg.obj == null) || (msg.obj.equals("null")))
                                {
                                    bannerV.setVisibility(View.GONE);
                                    return;
                                }
                                else
                                {
                                    bannerV.setVisibility(View.VISIBLE);
                                    // Each element needs "image" and "linkurl" strings; a missing
                                    // key throws JSONException, which stops adding banners, leaves
                                    // view_width at its previous value, and still starts the
                                    // ticker below.
                                    JSONArray jarray = new JSONArray((String)msg.obj);
                                    Log.d("ArrayLength", jarray.length() + "");
                                    for(int i = 0; i < jarray.length(); i++)
                                    {
                                        final ImageView img = new ImageView(getApplicationContext());
                                        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        banner2.addView(img);
                                        // The layout params exist only after addView, which is why
                                        // sizing follows it. With integer division a 720-px
                                        // display gives 350 x 150 px per banner and a 1080-px
                                        // display gives 525 x 225.
                                        img.getLayoutParams().width = (display.getWidth() * 350 / 720);
                                        img.getLayoutParams().height = (display.getWidth() * 150 / 720);

                                        final String link_url = jarray.getJSONObject(i).getString("linkurl");
                                        // Glide loads the image URL into the view, first showing a
                                        // thumbnail at a tenth of the size, and keeps the source
                                        // image in its disk cache.
                                        Glide.with(SideMenuActivity.this).load(jarray.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(img);
                                        // Only links containing "http" get a click handler that
                                        // opens them through ACTION_VIEW; other banners are
                                        // display-only.
                                        if((link_url != null) && (link_url != "") && (link_url.contains("http")))
                                        {
                                            img.setOnClickListener(new View.OnClickListener()
                                            {
                                                @Override
                                                public void onClick(View v)
                                                {
                                                    Intent goLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                                    startActivity(goLink);
                                                }
                                            });
                                        }
                                    }
                                    // With more than two banners the whole set is appended five
                                    // more times, six copies in all, so 3 banners give 18 images;
                                    // the strip is then long enough to scroll past one set, and
                                    // the jump back to 0 lands on an identical copy.
                                    if(jarray.length() > 2)
                                    {
                                        for(int i = 0; i < 5; i++)
                                        {
                                            for(int t = 0; t < jarray.length(); t++)
                                            {
                                                final ImageView img = new ImageView(getApplicationContext());
                                                img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                                banner2.addView(img);
                                                img.getLayoutParams().width = (display.getWidth() * 350 / 720);
                                                img.getLayoutParams().height = (display.getWidth() * 150 / 720);

                                                // Read from index t of the same array, so each copy
                                                // keeps the image and link of its original.
                                                final String link_url = jarray.getJSONObject(t).getString("linkurl");
                                                Glide.with(SideMenuActivity.this).load(jarray.getJSONObject(t).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(img);
                                                if((link_url != null) && (link_url != "") && (link_url.contains("http")))
                                                {
                                                    img.setOnClickListener(new View.OnClickListener()
                                                    {
                                                        @Override
                                                        public void onClick(View v)
                                                        {
                                                            Intent goLink = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                                            startActivity(goLink);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                    // Each banner is 350/720 of the screen width, so the reset
                                    // comes after one full set. For example, 3 banners on a
                                    // 1080-px screen give 3*525 = 1575 px.
                                    view_width = (jarray.length()) * (display.getWidth() * 350 / 720);
                                }
                            }
                            catch(JSONException e)
                            {
                                e.printStackTrace();
                            }

                            // Posts a scroll tick every 20 ms while the activity is resumed and no
                            // newer ticker has taken its place. With 4 px per tick that is about
                            // 200 px per second.
                            ticker = new Thread()
                            {
                                @Override
                                public void run()
                                {
                                    while(isFinish && ticker == this)
                                    {
                                        try
                                        {
                                            // An interrupt only cuts the sleep short; the loop
                                            // stops solely through isFinish or a newer ticker.
                                            Thread.sleep(20);
                                        }
                                        catch(InterruptedException e)
                                        {
                                        }
                                        // The ticker never touches views; it only posts message 3,
                                        // and the handler, created on the main thread, does the
                                        // scrolling there.
                                        Message msg = Message.obtain();
                                        msg.what = 3;
                                        handle.sendMessage(msg);
                                    }
                                }
                            };
                            // Started even when parsing failed, so the strip keeps moving whatever
                            // it already holds.
                            ticker.start();
                        }
                    }
                    else if(msg.what == 3)
                    {
                        // The reset happens once scrollX passes one set width, and the 4-px step
                        // still follows: with view_width 1575 and scrollX 1576, the strip goes to
                        // 0 and then to 4.
                        if((view_width) < (banner.getScrollX()))
                        {
                            banner.scrollTo(0, 0);
                        }
                        banner.scrollBy(4, 0);
                    }
                }
            };

    @Override
    public void onClick(View v)
    {
        // One task per click, executed only by the branches that log; its empty callback discards
        // the reply.
        final HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
        {
            @Override
            public void onResult(String result)
            {

            }
        });
        Intent intent;

        switch(v.getId())
        {
            // Home: opens MainActivity without a log request.
            case R.id.top_menu1:
                intent = new Intent(SideMenuActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu11:
                // Opens the same tab -2 list as My Schedule, here with the event code appended and
                // isSyncalt set.
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "즐겨찾기"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(SideMenuActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code=" + Global.CODE);
                intent.putExtra("isSyncalt", true);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu12:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "나의 메모"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(SideMenuActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Opens the tab -6 list with the event code appended, also marked isSyncalt.
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-6&code=" + Global.CODE);
                intent.putExtra("isSyncalt", true);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu2:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "행사선택"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                // ListActivity comes from the parent com.veltanor.koa package, not from this f2020
                // one.
                intent = new Intent(SideMenuActivity.this, ListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu3:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "설정"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(SideMenuActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu4:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "로그인"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu5:
                // Checks run in order: login id present, then license not equal to "0000", then
                // f2020_booth not equal to "N"; only when all pass is the visit logged and the
                // attendance page opened with the login id as user_sid. An empty booth value
                // passes this check, while the booth event paths need "Y".
                Log.d("SideMenu", "license : " + prefs.getString("f2020_license", ""));
                if(prefs.getString("f2020_sid", "").equals(""))
                {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("Available after login.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).setCancelable(false).create().show();
                }
                else if(prefs.getString("f2020_license", "").equals("0000"))
                {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("대상자가 아닙니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).setCancelable(false).create().show();
                }
                else if(prefs.getString("f2020_booth", "").equals("N"))
                {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("대상자가 아닙니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).setCancelable(false).create().show();
                }
                else
                {
                    task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "마이페이지"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                    intent = new Intent(SideMenuActivity.this, WebActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("isSyncalt", true);
                    intent.putExtra("page", Global.URL + "new_workshop/202002/app/php/attendance.php?user_sid=" + prefs.getString("f2020_sid", ""));
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.top_menu6:
                // Follows the same rules as the booth event group: the same login dialog, the same
                // "Y" check, the same page, and no finish on success.
                if((prefs.getString("f2020_sid", "").equals("")))
                {
                    new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("Available after login.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).setCancelable(false).setCancelable(false).create().show();
                }
                else if(prefs.getString("f2020_booth", "").equals("Y"))
                {
                    task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "부스이벤트"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                    intent = new Intent(SideMenuActivity.this, BoothActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2020_sid", ""));
                    startActivity(intent);
                }
                else
                {
                    new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("Please note that the booth event is a member of the Korean Orthopedic Society.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    }).setCancelable(false).create().show();
                }
                break;
            case R.id.top_menu7:
                // Only f2020_sid is emptied, written by commit before the buttons change;
                // f2020_booth and f2020_license keep their values, and the menu stays open.
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "로그아웃"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                SharedPreferences.Editor editor = prefs.edit();

                editor.putString("f2020_sid", "");
                editor.commit();

                top_menu4.setVisibility(View.VISIBLE);
                top_menu7.setVisibility(View.GONE);

                break;
            case R.id.close:
                // Leaves through the overridden finish, so the slide-out transition plays.
                finish();
                break;
        }
    }
}

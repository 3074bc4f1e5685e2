/*
 * Runs a slide-in side menu with three parts: a row of shortcut buttons, an expandable list of
 * event sections, and a banner strip that scrolls by itself. onCreate fills the adapter in a fixed
 * order. The group and child click handlers, the saved "group"/"child" preferences and the survey
 * check all rely on the positions that order gives. onResume fetches the banner list and posts it
 * to the handler as message 1; the handler builds the images and starts a ticker thread that posts
 * message 3 to step the scroll, and onPause clears isFinish to stop it. Most taps send a visit log
 * through an HttpAsyncTask whose result is ignored, start the target with FLAG_ACTIVITY_CLEAR_TOP
 * and finish this menu. An empty "s2021_sid" preference means the user is logged out.
 */
package com.veltanor.koa.s2021;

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
 * The activity is itself the click listener for the top shortcut buttons and the close button, so
 * all of them are routed through the single switch in onClick.
 */
public class SideMenuActivity extends Activity implements View.OnClickListener {
    AnimatedExpandableListView menu_list;
    HorizontalScrollView banner;
    LinearLayout banner2;
    SideMenuAdapter sidemenuadapter;
    Display display;
    /**
     * Written on the UI thread by onPause and onResume and read by the ticker thread, hence
     * volatile. While it is false, a banner result that arrives late is dropped, and a running
     * ticker leaves its loop at the next check.
     */
    volatile boolean isFinish = true;
    /**
     * Holds the current ticker. Each ticker keeps looping only while it is still the thread stored
     * here, so assigning a new thread makes the older one stop after its current tick.
     */
    volatile Thread ticker;
    int chk = -1;
    LinearLayout top_menu1, top_menu2, top_menu3, top_menu4, top_menu5, top_menu6, top_menu7,top_menu11,top_menu12;
    boolean aniYN = true;
    LinearLayout layout1, favor, close, bannerV, login, logout;
    ImageView back, home;
    TextView home2;
    boolean login_chk;
    String push = "Y";
    boolean check = false;
    /**
     * Starts at 0. The group handler collapses this position if it is expanded, so the accordion
     * keeps only the last tapped group open.
     */
    int lastClickedPosition;
    /**
     * Set from the "group" preference at the end of onCreate and never reset afterwards. Because
     * of that, the group click handler collapses this position on every tap, not just the first
     * one.
     */
    int clickGroup = -1;
    int clickChild = -1;
    /**
     * Created with the no-argument constructor while the activity is being built, so it is bound
     * to the main looper. Every view change for the banner therefore runs on the UI thread, even
     * when the message comes from the ticker thread.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (isFinish) {
                    try {
                        // Clears the images from any earlier resume and rewinds the strip, so a
                        // second onResume rebuilds the banner instead of adding a duplicate set.
                        banner2.removeAllViews();
                        banner.scrollTo(0, 0);
                        // A missing result, or the literal text "null", hides the banner area. The
                        // return also skips starting a ticker, so nothing scrolls in that case.
                        if(msg.obj == null || msg.obj.equals("null")) {
                            bannerV.setVisibility(View.GONE);
                            return;
                        }
                        bannerV.setVisibility(View.VISIBLE);
                        // The result is expected to be a JSON array of objects, each with "image"
                        // and "linkurl" string keys.
                        JSONArray arr = new JSONArray((String) msg.obj);
                        Log.d("ArrayLength", arr.length() + "");
                        for (int i = 0; i < arr.length(); i++) {
                            ImageView tmp = new ImageView(getApplicationContext());
                            tmp.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            banner2.addView(tmp);
                            // Banner sizes scale from a 720px design width. On a 1080px-wide
                            // screen, 1080*250/720 gives a width of 375 and 1080*110/720 gives a
                            // height of 165. The multiplication comes before the integer division
                            // so the fraction is not lost.
                            tmp.getLayoutParams().width = (display.getWidth() * 250 / 720);
                            tmp.getLayoutParams().height = (display.getWidth() * 110 / 720);

                            // Declared final because the click listener below captures it.
                            final String link_url = arr.getJSONObject(i).getString("linkurl");

                            // Glide ties the load to this activity's lifecycle and fills tmp
                            // asynchronously. SOURCE caches the downloaded original on disk, and
                            // thumbnail(0.1f) shows a tenth-size version first.
                            Glide.with(SideMenuActivity.this)
                                    .load(arr.getJSONObject(i).getString("image"))
                                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                    .thumbnail(0.1f)
                                    .into(tmp);
                            // Only entries whose link contains "http" are made clickable; the
                            // others show as plain images. ACTION_VIEW hands the URI to whichever
                            // app on the device handles it.
                            if (link_url != null && link_url != "" && link_url.contains("http")) {
                                tmp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
                                        startActivity(intent);
                                    }
                                });
                            }
                        }
                        // Sets the scroll limit that message 3 checks. For 3 banners on a 720px
                        // screen it is 3*400*720/720 = 1200, so the strip rewinds once scrollX
                        // passes 1200.
                        view_width = arr.length() * 400 * display.getWidth() / 720;
                    } catch (JSONException e) {
                        // A parse error is only logged. Images added before the error stay in
                        // place, the area stays visible, and the code still goes on to start the
                        // ticker below.
                        e.printStackTrace();
                    }

                    // Ticker for the auto-scroll. It runs until onPause clears isFinish or a newer
                    // ticker takes its place, checking once per tick. Each onResume whose fetch
                    // succeeds starts a new one.
                    ticker = new Thread() {
                        public void run() {
                            while (isFinish && ticker == this) {
                                try {
                                    // A 35ms tick with a 3px step (see what == 3) moves the strip about
                                    // 86px per second.
                                    Thread.sleep(35);
                                } catch (InterruptedException e) {
                                }
                                // Message.obtain takes a message from the shared pool. sendMessage
                                // queues it to the main looper, so the scroll step runs on the UI
                                // thread and never on this thread.
                                Message m = Message.obtain();
                                m.what = 3;
                                handle.sendMessage(m);
                            }
                        }
                    };
                    ticker.start();
                }
            } else if (msg.what == 3) {
                // Wraps the loop: once the strip has scrolled past view_width, it jumps back to
                // the start before taking the next step.
                if (view_width < banner.getScrollX()) {
                    banner.scrollTo(0, 0);
                }
                // Takes one 3px step per tick. scrollBy runs here on the UI thread, which is why
                // the ticker sends a message instead of scrolling directly.
                banner.scrollBy(3, 0);
            }
        }
    };

    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    
    /**
     * Every exit from the menu goes through here, including the navigation branches and the close
     * button. Each one plays the slide_out_left exit animation while the incoming screen keeps the
     * stay animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_side_menu);
        // Turns off the window's default animation, so the only transition seen is the one set in
        // finish.
        getWindow().setWindowAnimations(0);
        
        // The "m2comm" preference file holds the login values s2021_sid, s2021_booth and
        // s2021_license, plus the menu position saved under "group" and "child". The click
        // handlers read this same prefs object.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        editor = prefs.edit();
        
        menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
        // The adapter's group order is set by the add calls below, from position 0 (공지사항) to
        // position 11 (포토갤러리). The click handlers look entries up by these positions in
        // SideMenuList.
        sidemenuadapter = new SideMenuAdapter(this, R.layout.f2019_side_menu_item);
        menu_list.setAdapter(sidemenuadapter);
        top_menu1 = (LinearLayout) findViewById(R.id.top_menu1);
        top_menu1.setOnClickListener(this);
        top_menu2 = (LinearLayout) findViewById(R.id.top_menu2);
        top_menu2.setOnClickListener(this);
        top_menu3 = (LinearLayout) findViewById(R.id.top_menu3);
        top_menu3.setOnClickListener(this);
        top_menu4 = (LinearLayout) findViewById(R.id.top_menu4);
        top_menu4.setOnClickListener(this);
        top_menu5 = (LinearLayout) findViewById(R.id.top_menu5);
        top_menu5.setOnClickListener(this);
        top_menu6 = (LinearLayout) findViewById(R.id.top_menu6);
        top_menu6.setOnClickListener(this);
        top_menu7 = (LinearLayout) findViewById(R.id.top_menu7);
        top_menu7.setOnClickListener(this);

        top_menu11 = (LinearLayout) findViewById(R.id.top_menu11);
        top_menu11.setOnClickListener(this);

        top_menu12 = (LinearLayout) findViewById(R.id.top_menu12);
        top_menu12.setOnClickListener(this);

        close = (LinearLayout) findViewById(R.id.close);
        close.setOnClickListener(this);

        bannerV = (LinearLayout) findViewById(R.id.bannerV);

        // Shows the login button (top_menu4) when no sid is stored and the logout button
        // (top_menu7) otherwise. The top_menu7 case in onClick swaps them back after logging out.
        if("".equals(prefs.getString("s2021_sid", ""))) {
            top_menu4.setVisibility(View.VISIBLE);
            top_menu7.setVisibility(View.GONE);
        }else {
            top_menu4.setVisibility(View.GONE);
            top_menu7.setVisibility(View.VISIBLE);
        }
        banner = (HorizontalScrollView) findViewById(R.id.banner);
        banner2 = (LinearLayout) findViewById(R.id.banner2);
        banner.setHorizontalScrollBarEnabled(false);
        // Returning true consumes the touches that reach the scroll view itself, so the user
        // cannot drag the strip; only the ticker moves it.
        banner.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Screen width in pixels. The handler uses it to size the banner images and compute the
        // scroll limit.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        
        //공지사항
        sidemenuadapter.add(new SideMenuClass("공지사항", R.drawable.s2021_aside_m1
                , WebActivity.class, GlobalS21.EZVURL + "php/bbs/list.php", null));
        //행사개요
        ArrayList<SubSideMenuClass> m2 = new ArrayList<>();
        // Each child entry is built from a title, a page URL and the activity that opens it. The
        // title is also sent as "info2" in the visit log and passed on as the "title" extra. Some
        // URLs take their path from GlobalS21.urls, looked up by the section title.
        m2.add(new SubSideMenuClass("학술대회안내", GlobalS21.URL + GlobalS21.urls.get("학술대회안내")
                , WebActivity.class));
        m2.add(new SubSideMenuClass("환영사", GlobalS21.URL + "new_workshop/202101/app/html/contents/welcome_01.html"
                , WebActivity.class));
        m2.add(new SubSideMenuClass("조직도", GlobalS21.URL + "new_workshop/202101/app/html/contents/organ.html"
                , WebActivity.class));
        m2.add(new SubSideMenuClass("연수평점 안내", GlobalS21.URL + "new_workshop/202101/app/html/contents/info.html"
                , WebActivity.class));
        // A group built with a null activity and URL but a child list only expands when tapped;
        // its children do the navigation.
        sidemenuadapter.add(new SideMenuClass("행사개요", R.drawable.s2021_aside_m2
                , null, null, m2));
        //프로그램
        ArrayList<SubSideMenuClass> m3 = new ArrayList<>();
        // Unlike the other children, this one opens GlanceActivity instead of WebActivity, and it
        // still receives its URL through the "page" extra.
        m3.add(new SubSideMenuClass("Program at a Glance", GlobalS21.EZVURL + "php/session/glance.php"
                , GlanceActivity.class));
        m3.add(new SubSideMenuClass("7.08(목)", GlobalS21.EZVURL + "php/session/list.php?tab=260"
                , WebActivity.class));
        m3.add(new SubSideMenuClass("7.09(금)", GlobalS21.EZVURL + "php/session/list.php?tab=261"
                , WebActivity.class));
        m3.add(new SubSideMenuClass("7.10(토)", GlobalS21.EZVURL + "php/session/list.php?tab=262"
                , WebActivity.class));
        m3.add(new SubSideMenuClass("Program by Category", GlobalS21.EZVURL + "php/session/category.php"
                , WebActivity.class));
        m3.add(new SubSideMenuClass("My Schedule", GlobalS21.EZVURL + "php/session/list.php?tab=-2"
                , WebActivity.class));
        m3.add(new SubSideMenuClass("NOW", GlobalS21.EZVURL + "php/session/list.php?tab=-1"
                , WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("프로그램", R.drawable.s2021_aside_m3
                , null, null, m3));
        //특별프로그램
        ArrayList<SubSideMenuClass> m4 = new ArrayList<>();
        m4.add(new SubSideMenuClass("비의료인 수술입 출입 관련 교육"
                , GlobalS21.URL + GlobalS21.urls.get("특별프로그램_1")
                , WebActivity.class));
        m4.add(new SubSideMenuClass("산학협력심포지엄 & 1:1 파트너링"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/program_02.html"
                , WebActivity.class));
        m4.add(new SubSideMenuClass("특별 강연"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/program_03.html"
                , WebActivity.class));
        m4.add(new SubSideMenuClass("런천 & 산학 심포지엄"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/program_04.html"
                , WebActivity.class));
        m4.add(new SubSideMenuClass("전공의를 위한 프로그램"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/program_05.html"
                , WebActivity.class));
        m4.add(new SubSideMenuClass("Special Program"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/program_06.html"
                , WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("특별 프로그램", R.drawable.s2021_aside_m4
                , null, null, m4));
        //장소 및 교통안내
        ArrayList<SubSideMenuClass> m5 = new ArrayList<>();
        m5.add(new SubSideMenuClass("행사장소"
                , GlobalS21.URL + GlobalS21.urls.get("행사장소")
                , WebActivity.class));
        m5.add(new SubSideMenuClass("층별안내"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/floor.html"
                , WebActivity.class));
        m5.add(new SubSideMenuClass("교통안내"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/transport_01.html"
                , WebActivity.class));
        // Position 4. The two direct-open groups that follow, 초록 and 해외초청연자's neighbor 부스이벤트, take
        // positions 5 and 7, and the survey group added after 부스이벤트 lands at position 8, the
        // position the group handler checks for.
        sidemenuadapter.add(new SideMenuClass("장소 및 교통안내", R.drawable.s2021_aside_m5
                , null, null, m5));
        //초록(원고)
        sidemenuadapter.add(new SideMenuClass("초록", R.drawable.s2021_aside_m6
                , WebActivity.class, GlobalS21.EZVURL + "php/abstract/category.php", null));
        //해외초청연자
        ArrayList<SubSideMenuClass> m7 = new ArrayList<>();
        m7.add(new SubSideMenuClass("International Plenary Guest Speakers"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/speakers_01.html"
                , WebActivity.class));
        m7.add(new SubSideMenuClass("International Invited Speakers"
                , GlobalS21.URL + "new_workshop/202101/app/html/contents/speakers_02.html"
                , WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("해외초청연자", R.drawable.s2021_aside_m7
                , null, null, m7));
        //부스이벤트
        sidemenuadapter.add(new SideMenuClass("부스이벤트", R.drawable.s2021_aside_m8
                , BoothActivity.class, GlobalS21.EZVURL + "php/booth/event.php", null));
        //설문조사
        sidemenuadapter.add(new SideMenuClass("설문조사", R.drawable.s2021_aside_m9
                , WebActivity.class, GlobalS21.EZVURL + "php/feedback/view.php", null));    
        //스폰서&전시업체
        ArrayList<SubSideMenuClass> m10 = new ArrayList<>();
        m10.add(new SubSideMenuClass("스폰서", GlobalS21.EZVURL + "php/booth/list.php?tab=1"
                , WebActivity.class));
        m10.add(new SubSideMenuClass("전시업체", GlobalS21.EZVURL + "php/booth/list.php?tab=2"
                , WebActivity.class));
        sidemenuadapter.add(new SideMenuClass("스폰서&전시업체", R.drawable.s2021_aside_m10
                , null, null, m10));

        //관광가이드
        ArrayList<SubSideMenuClass> m11 = new ArrayList<>();
            m11.add(new SubSideMenuClass("경기지회 추천맛집"
                    , GlobalS21.URL + "new_workshop/202101/app/html/contents/tour_02.html"
                    , WebActivity.class));
            m11.add(new SubSideMenuClass("수원시 테마별 관광정보"
                    , GlobalS21.URL + GlobalS21.urls.get("관광가이드")
                    , WebActivity.class));
        // This group has both an activity and a child list. Because the list is not null, the
        // group handler expands it and never uses the activity. The photo gallery entry added next
        // opens directly but has a null URL, so its "page" extra is null.
        sidemenuadapter.add(new SideMenuClass("관광가이드", R.drawable.s2021_aside_m11
                , WebActivity.class, null, m11));
        //포토 갤러리
        sidemenuadapter.add(new SideMenuClass("포토갤러리", R.drawable.s2021_aside_m12
                , PhotoActivity.class, null, null));


        // Always returns true, so the list's default toggle never runs; the handler does its own
        // animated expand and collapse.
        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int clickedGroupPosition, long id) {
                if (clickGroup != -1) {
                    menu_list.collapseGroupWithAnimation(clickGroup);
                }

                // Read before any collapse below, which makes a tap toggle its group. For example,
                // if group 2 is open and was the last one tapped, tapping 2 gives isExpand false,
                // 2 is collapsed, and it stays closed. Tapping 3 instead gives isExpand true,
                // collapses 2 and expands 3.
                Boolean isExpand = !menu_list.isGroupExpanded(clickedGroupPosition);
                // We call collapseGroupWithAnimation(int) and
                // expandGroupWithAnimation(int) to animate group
                // expansion/collapse.
                if (menu_list.isGroupExpanded(lastClickedPosition)) {
                    menu_list.collapseGroupWithAnimation(lastClickedPosition);
                }
                // 첵크가 된 그룹 아래로 내려감. 여기에 setSelection을 해줬다.
                menu_list.setSelection(clickedGroupPosition);

                // The callback is empty, so the log request's response is ignored. The task is
                // created on every tap but only executed in the branches that log a visit.
                final HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                    }
                });

                // 자식 액티비티 그냥 넘어가는 부분.
                if (sidemenuadapter.SideMenuList.get(clickedGroupPosition).SubSideMenuList == null) {

                    // The booth group is checked by its class, not by its position. It needs a
                    // stored sid, and then a booth flag equal to "Y".
                    if (sidemenuadapter.SideMenuList.get(clickedGroupPosition).activity == BoothActivity.class) {
                        if("".equals(prefs.getString("s2021_sid", ""))) {        //user_sid가 없을 때(로그인 상태 아닐 때)
                            new AlertDialog.Builder(SideMenuActivity.this)
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage("로그인 후 사용할 수 있습니다.")
                                    .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                                                    // With CLEAR_TOP, if LoginActivity is already in the
                                                    // task, the activities above it are removed and that
                                                    // instance is reused.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                                    .setCancelable(false)
                                    .create()
                                    .show();

                        } else {    //user_sid가 있을 때(로그인 상태일 때)

                            // Only the exact value "Y" opens the booth screen. Any other value,
                            // including an empty or missing one, shows the notice instead.
                            if (prefs.getString("s2021_booth", "").equals("Y")) {   //부스이벤트 대상 회원일 때
                                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                                        new HttpParam("code", GlobalS21.CODE),
                                        new HttpParam("info", "부스이벤트"),
                                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                                Intent intent = new Intent(SideMenuActivity.this, BoothActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // The stored sid is passed as the barcode parameter. This branch
                                // does not call finish, so the menu stays underneath the booth
                                // screen.
                                intent.putExtra("page", GlobalS21.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("s2021_sid", ""));
                                startActivity(intent);

                            }else {     //부스이벤트 대상 회원이 아닌 경우
                                new AlertDialog.Builder(SideMenuActivity.this)
                                        .setTitle(getString(R.string.app_name))
                                        .setMessage("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.")
                                        .setPositiveButton(android.R.string.ok,
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                    }
                                                })
                                        .setCancelable(false)
                                        .create()
                                        .show();
                            }
                        }

                    }

                    else{
                        // A direct-open group with no activity does nothing here. The tap is still
                        // consumed by the return true below.
                        if (sidemenuadapter.SideMenuList.get(clickedGroupPosition).activity != null) {
                            // SharedPreferences 클래스의 객체를 추출
                            SharedPreferences.Editor editor = prefs.edit();
                            // Saved so the next opening of the menu re-expands this group (see the
                            // end of onCreate). commit writes synchronously, before this activity
                            // finishes.
                            editor.putInt("group", clickedGroupPosition);
                            editor.commit();
                            // Logs the group's title as "info" together with the event code and
                            // the device's ANDROID_ID, then continues straight on without waiting
                            // for the response.
                            httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                                    new HttpParam("code", GlobalS21.CODE),
                                    new HttpParam("info", sidemenuadapter.SideMenuList.get(clickedGroupPosition).info),
                                    new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                            aniYN = false;
                            Intent intent = new Intent(SideMenuActivity.this
                                    , sidemenuadapter.SideMenuList.get(clickedGroupPosition).activity);
                            // The "page" extra is the group's URL, which is null for groups added
                            // without one, such as the photo gallery.
                            intent.putExtra("page", sidemenuadapter.SideMenuList.get(clickedGroupPosition).url);

                            // Position 8 is the survey group in the order onCreate adds them.
                            // Reordering the add calls would move this flag to a different group.
                            if (clickedGroupPosition == 8) {    //설문조사
                                intent.putExtra("isSurvey", true);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                    return true;
                }
                // Reached only for groups that have children. A closed group is expanded; an open
                // one stays collapsed from the steps above.
                if (isExpand)
                    menu_list.expandGroupWithAnimation(clickedGroupPosition);
                lastClickedPosition = clickedGroupPosition;
                // Selects the group again after the animations start, so the tapped group scrolls
                // to the top of the list.
                menu_list.setSelection(clickedGroupPosition);
                return true;
            }
        });

        // Saves both the group and the child position, logs both titles, and opens the child's
        // activity with its URL as "page" and its title as "title".
        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view
                    , int groupPosition, int childPosition, long id) {
                aniYN = false;
                HttpInterface httpInterface = new HttpInterface() {
                    @Override
                    public void onResult(String result) {

                    }
                };
                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SideMenuActivity.this, httpInterface);


                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("group", groupPosition);
                editor.putInt("child", childPosition);
                // Written synchronously so the saved position is on disk before finish runs below.
                editor.commit();

                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info),
                        new HttpParam("info2", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                // Each child carries its own target class, so one group can mix screens, as 프로그램
                // does with GlanceActivity and WebActivity.
                Class<?> activity = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;

                Intent intent = new Intent(SideMenuActivity.this, activity);
                intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
                intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                // The activity is already finishing at this point, so the false return only lets
                // the list run its default child-click handling.
                return false;
            }
        });

        // Restores the last opened section. Only the group is re-expanded, and clickChild is read
        // but not applied here. Every edition's menu saves under "group"; one past this menu's last
        // group stays closed.
        clickGroup = prefs.getInt("group", -1);
        clickChild = prefs.getInt("child", -1);
        // The bounds check skips a saved position that does not exist in this menu, so the list is
        // not asked to expand a missing group.
        if (clickGroup != -1 && clickGroup < sidemenuadapter.getGroupCount()) {
            menu_list.expandGroupWithAnimation(clickGroup);
        }
    }

    /**
     * Zero until the first banner list is parsed. It is only read and written on the UI thread,
     * inside the handler.
     */
    int view_width;

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the running ticker at its next check, and makes the handler ignore a banner result
        // that arrives while the screen is paused.
        isFinish = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must be set before the fetch starts so that the handler accepts its result. Each resume
        // fetches again, and the new ticker replaces the old one through the ticker == this check.
        isFinish = true;

        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Message m = Message.obtain();
                m.obj = result;
                m.what = 1;
                // The HTTP result is passed to the handler, which parses it and updates the views
                // on the main thread.
                handle.sendMessage(m);
            }
        });
        // The banner list is requested with the event code in the query string, and the response
        // body becomes msg.obj in the handler.
        httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/booth/get_list.php?code="+ GlobalS21.CODE ));

    }

    @Override
    public void onClick(View v) {
        // A new task is made for each click, but only the branches that log a visit execute it.
        // The home and close buttons send no log.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
            }
        });

        switch (v.getId()) {
            case R.id.top_menu1:
                Intent intent = new Intent(SideMenuActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // Only closes the menu; the exit animation from finish still plays.
            case R.id.close:
                finish();
                break;
            // Favorites and memo (top_menu12) open the same session list page with different tab
            // values, -2 and -6. Both pass the event code and set the "isSyncalt" extra.
            case R.id.top_menu11:
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "즐겨찾기"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=-2&code=" + GlobalS21.CODE);
                intent.putExtra("isSyncalt", true);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu12:
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "나의 메모"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=-6&code=" + GlobalS21.CODE);
                intent.putExtra("isSyncalt", true);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu2:
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "행사선택"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, ListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu3:
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "설정"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.top_menu4:
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "로그인"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // The checks run in this order: no sid shows a login prompt, license "0000" shows the
            // not-eligible notice, and booth "N" shows it too. Only after that is the attendance
            // page opened with the sid. Because this case tests for "N" while top_menu6 requires
            // "Y", an empty booth flag passes here but not there.
            case R.id.top_menu5:
                Log.d("devA", "license : "+ prefs.getString("s2020_license", ""));
                if("".equals(prefs.getString("s2021_sid", ""))) {        //sid가 빈값 일 때
                    new AlertDialog.Builder(SideMenuActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("로그인 하시겠습니까?")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                else if(prefs.getString("s2021_license", "").equals("0000")){
                    new AlertDialog.Builder(SideMenuActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("대상자가 아닙니다.")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                else if(prefs.getString("s2021_booth", "").equals("N")){
                    new AlertDialog.Builder(SideMenuActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("대상자가 아닙니다.")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                else {
                    httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                            new HttpParam("code", GlobalS21.CODE),
                            new HttpParam("info", "마이페이지"),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                    Intent intent1 = new Intent(SideMenuActivity.this, WebActivity.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent1.putExtra("isSyncalt", true);
                    Log.d("devB", "sid "+ "="+ prefs.getString("s2021_sid", ""));
                    // The attendance page is built on GlobalS21.URL rather than EZVURL and
                    // identifies the user by the stored sid.
                    intent1.putExtra("page", GlobalS21.URL + "new_workshop/202101/app/php/attendance.php?user_sid=" + prefs.getString("s2021_sid", ""));
                    startActivity(intent1);
                    finish();
                }
                break;
            // Applies the same sid-then-booth check as the booth group in the list, with English
            // messages. Like that branch, it opens the booth screen without finishing the menu.
            case R.id.top_menu6:
                if("".equals(prefs.getString("s2021_sid", ""))) {
                    new AlertDialog.Builder(SideMenuActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("Available after login.")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                            .setCancelable(false)
                            .setCancelable(false)
                            .create()
                            .show();
                } else if(prefs.getString("s2021_booth", "").equals("Y")) {
                    httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                            new HttpParam("code", GlobalS21.CODE),
                            new HttpParam("info", "부스이벤트"),
                            new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                    intent = new Intent(this, BoothActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", GlobalS21.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("s2021_sid", ""));
                    startActivity(intent);
                }else {
                    new AlertDialog.Builder(SideMenuActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("Please note that the booth event is a member of the Korean Orthopedic Society.")
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                break;
            // Sends the logout log first, then clears the sid; the menu stays open. The booth and
            // license keys keep their values, but every login-gated case above checks the sid
            // first, so those values are not reached while it is empty.
            case R.id.top_menu7:
                httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "로그아웃"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                // SharedPreferences 클래스의 객체를 추출
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("s2021_sid", "");
                editor.commit();

                // Mirrors the login-state switch in onCreate, so the login button reappears
                // without reopening the menu.
                top_menu4.setVisibility(View.VISIBLE);
                top_menu7.setVisibility(View.GONE);
                break;
        }
    }
}

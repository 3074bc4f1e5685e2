/*
 * Shows a full-screen side menu. onCreate builds a fixed two-level menu of 15 groups in
 * SideMenuAdapter, wires the top shortcut buttons, and reopens the group stored under "group" in
 * the preferences. A click on a group with a sub list expands it. A click on a leaf group, a child
 * or a shortcut posts a usage log through HttpAsyncTask, stores the menu position, starts the
 * target activity with its URL in the "page" extra, and in most branches finishes this menu.
 * onResume fetches the booth banner list; the reply reaches the Handler as message 1, which fills
 * a strip and starts a ticker thread whose message 3 scrolls it. The flag isFinish, true from
 * onResume until onPause, gates both the banner rebuild and the ticker loop, and an empty
 * "f2019_sid" preference means the user is logged out.
 */
package com.veltanor.koa.f2019;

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
import android.provider.Settings.Secure;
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
 * onClick below handles the top shortcut buttons and close by view id; group and child clicks have
 * their own listeners set in onCreate.
 */
public class SideMenuActivity extends Activity implements View.OnClickListener{

	LinearLayout logout, top_menu1, top_menu2, top_menu3, top_menu4, top_menu5, top_menu6, top_menu7, top_menu11, top_menu12, layout1, favor, login, close;
	HorizontalScrollView banner;
	LinearLayout banner2;
	LinearLayout bannerV;
	ImageView home;
	ImageView back;
	AnimatedExpandableListView menu_list;
	SideMenuAdapter sidemenuadapter;
	/**
	 * Set true in onResume and false in onPause. Message 1 is ignored and the ticker loop ends
	 * while it is false.
	 */
	volatile boolean isFinish = true;
	/** The scroll thread now running. A newer one replaces it, and the older one then ends. */
	volatile Thread ticker;
	int chk = -1;
	/**
	 * Group opened by the last group click. It starts at 0, the Notice leaf, which never expands,
	 * so the first collapse check finds nothing.
	 */
	int lastClickedPosition;
	boolean aniYN = true;
	Display display;
	boolean check = false;
	TextView home2;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	String push = "Y";
	/**
	 * Group and child read back from preferences in onCreate, with -1 for none. clickGroup is
	 * never reset, so every later group click collapses that group first.
	 */
	int clickGroup = -1, clickChild = -1;
	/**
	 * Pixel width of one set of banners, written by message 1 and compared with the scroll
	 * position by message 3.
	 */
	int view_width;
	boolean login_chk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2019_side_menu);
		// Turns off the window's own animations; the exit transition is set in finish().
		getWindow().setWindowAnimations(0);

		// This preference file holds the login id f2019_sid, the booth flag f2019_booth, the
		// licence value and the last menu position under "group" and "child".
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();

		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		// Group positions follow the order of the add calls below. The listeners test positions 9
		// and 13 by number, so inserting or moving a group shifts what those checks hit.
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

		// An empty stored id means logged out: the login shortcut is shown and logout is hidden.
		// Logging out below swaps them back.
		if( "".equals(prefs.getString("f2019_sid", "")) ){
			top_menu4.setVisibility(View.VISIBLE);
			top_menu7.setVisibility(View.GONE);
		}else{
			top_menu4.setVisibility(View.GONE);
			top_menu7.setVisibility(View.VISIBLE);
		}

        banner = (HorizontalScrollView) findViewById(R.id.banner);
        banner2 = (LinearLayout) findViewById(R.id.banner2);

        banner.setHorizontalScrollBarEnabled(false);

		// The banner strip scrolls by itself; touches are swallowed.
		banner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

        // Its width sizes every banner image in the handler.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        // Group 0 is a leaf: it has an activity and a URL and a null sub list, so a click opens it
        // directly instead of expanding.
        sidemenuadapter.add(
      		new SideMenuClass("Notice", R.drawable.f2019_aside_m15, WebActivity.class, Global.EZVURL + "php/bbs/list.php", null)
  		);

        ArrayList<SubSideMenuClass>
        listData = new ArrayList<>();
        listData.add(new SubSideMenuClass("Welcome Message",
                Global.URL + "new_workshop/201902/app/html/contents/welcome.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Organization",
                Global.URL + "new_workshop/201902/app/html/contents/organization.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Meeting Information",
                Global.URL + "new_workshop/201902/app/html/contents/meeting.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Special Information",
                Global.URL + "new_workshop/201902/app/html/contents/special_01.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Presentation Guide",
                Global.URL + "new_workshop/201902/app/html/contents/guide.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Medical Education Accreditation Points",
                Global.URL + "new_workshop/201902/app/html/contents/medical.html",WebActivity.class));
        // Group 1 has a sub list and no activity, so a click only expands it; each child carries
        // its own URL and activity.
        sidemenuadapter.add(
                new SideMenuClass("Congress Information", R.drawable.f2019_aside_m1, null, null, listData)
        );

        listData = new ArrayList<>();
        // The first child opens GlanceActivity; the other children of group 2 open WebActivity.
        listData.add(new SubSideMenuClass("Program at a Glance", Global.EZVURL + "php/session/glance.php",
                        GlanceActivity.class));
        listData.add(new SubSideMenuClass("Oct. 17th Thu.", Global.EZVURL + "php/session/list.php?tab=89", WebActivity.class));
        listData.add(new SubSideMenuClass("Oct. 18th Fri.", Global.EZVURL + "php/session/list.php?tab=90", WebActivity.class));
        listData.add(new SubSideMenuClass("Oct. 19th Sat.", Global.EZVURL + "php/session/list.php?tab=91",
                WebActivity.class));
        listData.add(new SubSideMenuClass("Program by Category", Global.EZVURL + "php/abstract/category.php", WebActivity.class));
        listData.add(new SubSideMenuClass("My Schedule", Global.EZVURL + "php/session/list.php?tab=-2", WebActivity.class));
        listData.add(new SubSideMenuClass("NOW", Global.EZVURL + "php/session/list.php?tab=-1", WebActivity.class));

        // Group 2.
        sidemenuadapter.add(
                new SideMenuClass("Program", R.drawable.f2019_aside_m2, null, null, listData)
        );


        listData = new ArrayList<>();
        listData.add(new SubSideMenuClass("건강정책포럼",
        					Global.URL + "new_workshop/201902/app/html/contents/health.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Asia Pacific Orthopaedic \nSociety President Forum",
        		Global.URL + "new_workshop/201902/app/html/contents/forum.html", WebActivity.class));
        listData.add(new SubSideMenuClass("산학협력 특별심포지엄",
        		Global.URL + "new_workshop/201902/app/html/contents/industry.html", WebActivity.class));
        listData.add(new SubSideMenuClass("비의료인 수술실 출입 관련 교육 심포지엄",
        		Global.URL + "new_workshop/201902/app/html/contents/nomedical.html", WebActivity.class));
      	listData.add(new SubSideMenuClass("Live Surgery",
      			Global.URL + "new_workshop/201902/app/html/contents/live.html", WebActivity.class));
        // Group 3.
        sidemenuadapter.add(
                new SideMenuClass("Special Program", R.drawable.f2019_aside_m6, null, null, listData)
        );

        listData = new ArrayList<>();
        listData.add(new SubSideMenuClass("About Venue",
        		Global.URL + "new_workshop/201902/app/html/contents/venue.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Floor Plan",
        		Global.URL + "new_workshop/201902/app/html/contents/floor.html", WebActivity.class));
        listData.add(new SubSideMenuClass("Transportation",
        		Global.URL + "new_workshop/201902/app/html/contents/transportation_01.html", WebActivity.class));

        listData.add(new SubSideMenuClass("Hotel Accommodation",
        		Global.URL + "new_workshop/201902/app/html/contents/hotel.html", WebActivity.class));

        // Group 4.
        sidemenuadapter.add(
                new SideMenuClass("Venue &Transportation", R.drawable.f2019_aside_m8, null, null, listData)
        );

        // Group 5, a leaf.
        sidemenuadapter.add(
        		new SideMenuClass("Useful Links", R.drawable.f2019_aside_m13, WebActivity.class,
                        Global.URL + "new_workshop/201902/app/html/contents/useful.html", null)
        );

        // Group 6, a leaf.
        sidemenuadapter.add(
                new SideMenuClass("Abstract", R.drawable.f2019_aside_m3, WebActivity.class, Global.EZVURL + "php/abstract/category.php", null)
        );

        listData = new ArrayList<>();
        listData.add(new SubSideMenuClass("Plenary Speakers",
                        Global.URL + "new_workshop/201902/app/html/contents/invited1.html",
                        WebActivity.class));
        listData.add(new SubSideMenuClass("Invited Speakers",
                        Global.URL + "new_workshop/201902/app/html/contents/invited2.html",
                        WebActivity.class));
        listData.add(new SubSideMenuClass("Symposium Speakers",
                        Global.URL + "new_workshop/201902/app/html/contents/invited3.html",
                        WebActivity.class));
        listData.add(new SubSideMenuClass("Traveling Fellows",
                        Global.URL + "new_workshop/201902/app/html/contents/invited4.html",
                        WebActivity.class));
        // Group 7 has both an activity and a sub list. The group click tests only for a non-null
        // sub list, so it expands like any other group, and its activity and null URL are never
        // used there.
        sidemenuadapter.add(new SideMenuClass("Guest Speakers", R.drawable.f2019_aside_m4, WebActivity.class,
                                null, listData));
        // Group 8 goes through the booth branch of the group click. That branch builds its own URL
        // with the login id, so the URL stored here is not passed on.
        sidemenuadapter.add(
                new SideMenuClass("Booth Event", R.drawable.f2019_aside_m14, BoothActivity.class, Global.EZVURL + "php/booth/event.php", null)
        );
        // Group 9. Its intent gets the isSurvey extra because the group click tests for position
        // 9.
        sidemenuadapter.add(
                new SideMenuClass("Survey", R.drawable.f2019_aside_m12, WebActivity.class, Global.EZVURL + "php/feedback/view.php?title=Survey", null)
        );
        listData = new ArrayList<>();
        listData.add(new SubSideMenuClass("Sponsorship", Global.EZVURL + "php/booth/list.php?tab=1", WebActivity.class));
        listData.add(new SubSideMenuClass("Exihibition Sponsor", Global.EZVURL + "php/booth/list.php?tab=2", WebActivity.class));
        // Group 10.
        sidemenuadapter.add(
                new SideMenuClass("Sponsorship", R.drawable.f2019_aside_m7, null, null, listData)
        );
        // Group 11, a leaf.
        sidemenuadapter.add(
                new SideMenuClass("Registration", R.drawable.f2019_aside_m5, WebActivity.class,
                		Global.URL + "new_workshop/201902/app/html/contents/registInfo.html", null)
        );
        listData = new ArrayList<>();
        listData.add(new SubSideMenuClass("About Republic of Korea",
                Global.URL + "new_workshop/201902/app/html/contents/korea.html", WebActivity.class));

        // Group 12, with a single child.
        sidemenuadapter.add(
                new SideMenuClass("General Information", R.drawable.f2019_aside_m9, null, null, listData)
        );

        // Group 13 is a leaf with a full URL instead of one built from Global.URL.
        sidemenuadapter.add(
                new SideMenuClass("Tour Program", R.drawable.f2019_aside_m11, WebActivity.class,
                        "https://www.society.example/new_workshop/201902/app/html/contents/tour_01.html", null)
        );
        // Group 14 has no URL, so PhotoActivity receives a null "page" extra.
        sidemenuadapter.add(
                new SideMenuClass("Photo Gallery", R.drawable.f2019_aside_m10, PhotoActivity.class, null, null)
        );

        menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Closes the group that was reopened from preferences, on this and every later
				// click.
				if( clickGroup != -1 ){
					menu_list.collapseGroupWithAnimation(clickGroup);
				}

				// Captured before any collapse, so it is true when the clicked group was closed.
				// If the clicked group was the open one, it is collapsed below and stays closed.
				Boolean isExpanded = !menu_list
						.isGroupExpanded(groupPosition);

				// Keeps at most one group open from clicks by closing the previously clicked one.
				if (menu_list
						.isGroupExpanded(lastClickedPosition) == true) {
					menu_list
							.collapseGroupWithAnimation(lastClickedPosition);
				}

				// Scrolls the list so the clicked group sits at the top.
				menu_list.setSelection(groupPosition);

				// Only the log is sent; the reply is ignored. The task is executed only in the
				// branches that log.
				HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {

					@Override
					public void onResult(String ret) {
					}
				});

				// A leaf group opens a screen instead of expanding.
				if( sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null ){

					// The booth needs both a login and the booth flag "Y".
					if( sidemenuadapter.SideMenuList.get(groupPosition).activity == BoothActivity.class ){
						if( "".equals(prefs.getString("f2019_sid", "")) ){

							// OK goes to the login screen and closes the menu. Cancel leaves the
							// menu as it was. setCancelable(false) stops Back from dismissing the
							// dialog.
							new AlertDialog.Builder(SideMenuActivity.this)
							.setTitle(getString(R.string.app_name))
							.setMessage("Available after login.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();

								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setCancelable(false)
							.create()
							.show();

						}else{

							// The login id is sent as the barcode parameter. This branch does not
							// call finish(), so the menu stays under BoothActivity.
							if( prefs.getString("f2019_booth", "").equals("Y") ){
								task.execute(
		    						new HttpParam("url", Global.EZVURL + "php/log.php"),
		    						new HttpParam("code", Global.CODE),
		    						new HttpParam("info", "부스이벤트"),
		    						new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
								);

								Intent intent = new Intent(SideMenuActivity.this, BoothActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2019_sid", "") );
								startActivity(intent);

							}else{

								// Any value other than "Y", including none stored, gets this
								// notice and no navigation.
								new AlertDialog.Builder(SideMenuActivity.this)
								.setTitle(getString(R.string.app_name))
								.setMessage("Please note that the booth event is a member of the Example Society..")
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.setCancelable(false)
								.create()
								.show();

							}
						}

					}else if( sidemenuadapter.SideMenuList.get(groupPosition).activity != null ){

						// Only the group is stored. Any older "child" value is left in place, and
						// the restore step does not use it.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("group", groupPosition);
						editor.commit();

						// The log carries the group's info field under "info".
						task.execute(
	    					new HttpParam("url", Global.EZVURL + "php/log.php"),
	    					new HttpParam("code", Global.CODE),
	    					new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info),
	    					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
						);

						aniYN = false;
						Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
						intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
						// Position 9 is Survey in the add order above.
						if( groupPosition == 9 ) intent.putExtra("isSurvey", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					}

					// Returning true marks the click as handled, so the list does not expand or
					// collapse the group on its own.
					return true;
				}

				// Reopens the group only if it was closed before this click.
				if( isExpanded ) menu_list.expandGroupWithAnimation(groupPosition);

				lastClickedPosition = groupPosition;

				menu_list.setSelection(groupPosition);

				return true;
			}
		});

        // Every child click logs, stores the group and child, and opens the child's activity with
        // its URL and info as "page" and "title".
        menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				aniYN = false;
				HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface() {

					@Override
					public void onResult(String ret) {
					}
				});

				// commit() writes synchronously, so the position is saved before the activity
				// finishes.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("group", groupPosition);
				editor.putInt("child", childPosition);
				editor.commit();

				// Sends both the group's info and the child's info, as "info" and "info2".
				task.execute(
					new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info),
					new HttpParam("info2", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
				);

				// This group opens its page without closing the side menu.
				if( groupPosition == 13 ){

					Class<? extends  Activity > activityClass = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;


					Intent intent = new Intent(SideMenuActivity.this,
							activityClass);

					intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
					intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
					// Only this branch passes the child index, as "position".
					intent.putExtra("position", childPosition);

					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

					Log.d("Child Test", childPosition+"");
					return false;
				}

				Class<? extends Activity> activityClass =  sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;

				Intent intent = new Intent(SideMenuActivity.this, activityClass);
				intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
				intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);

				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// An ordinary child closes the menu after starting its screen, so the next visit
				// rebuilds it and reopens the stored group.
				finish();



				return false;
			}
		});

        // Reopens the last used group. The stored child is read but only the group is expanded.
        // Every edition's menu saves under "group"; one past this menu's last group stays closed.
        clickGroup = prefs.getInt("group", -1);
        clickChild = prefs.getInt("child", -1);

        // Only a stored value inside 0 to 14 (15 groups) is expanded.
        if( clickGroup != -1 && clickGroup < sidemenuadapter.getGroupCount() ) menu_list.expandGroupWithAnimation(clickGroup);


	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish() in this class, including the calls made right after
		// startActivity, so each exit from the menu uses these two animation resources.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the ticker loop, and makes the handler ignore banner replies that arrive while
		// paused.
		isFinish = false;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Set before the request so that the reply, when it arrives, is handled.
		isFinish = true;

		// Runs on every resume, so the banner strip is rebuilt each time the menu comes back to
		// the front.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {

			@Override
			public void onResult(String ret) {

				Message msg = Message.obtain();
				msg.obj = ret;
				msg.what = 1;
				// Passes the reply through the handler, so the views are changed on the thread
				// that built the handler, which for this activity field is the main thread.
				handle.sendMessage(msg);


			}
		});
		task.execute(new HttpParam("url", Global.EZVURL + "php/booth/get_list.php?code=" + Global.CODE));
	}

	/**
	 * Message 1 carries the banner reply and rebuilds the strip. Message 3 is the ticker's scroll
	 * step.
	 */
	public final Handler handle = new Handler(){
		@Override

		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				if (isFinish) {
					try {

						// Clears the previous banners so repeated resumes do not stack copies.
						banner2.removeAllViews();

						banner.scrollTo(0, 0);

						// Both a null reply and the text "null" hide the banner area. The return
						// leaves before a new ticker is started.
						if (msg.obj == null || msg.obj.equals("null")) {
							bannerV.setVisibility(View.GONE);
							return;
						} else {
							bannerV.setVisibility(View.VISIBLE);

							// Expects an array of objects, each with "image" and "linkurl"
							// strings.
							JSONArray ja = new JSONArray(msg.obj.toString());
							Log.d("ArrayLength", ja.length()+"");
							for( int i = 0 ; i < ja.length() ; i++ ) {

								ImageView img = new ImageView(getApplicationContext());
								img.setScaleType(ImageView.ScaleType.FIT_CENTER);
								banner2.addView(img);

								// Multiplying before dividing keeps the ratio in integer math: a
								// 720-pixel-wide screen gives 350 by 150, and a 1080-pixel one
								// gives 1080*350/720 = 525 by 1080*150/720 = 225.
								img.getLayoutParams().width = display.getWidth() * 350 / 720 ;
								img.getLayoutParams().height = display.getWidth() * 150 / 720 ;

								// A missing key throws JSONException. That skips every banner not
								// yet added, and control goes to the catch.
								final String link_url = ja.getJSONObject(i).getString("linkurl");

								// Glide shows a thumbnail at a tenth of the size first, then the
								// full image.
								Glide.with(SideMenuActivity.this).load(ja.getJSONObject(i).getString("image"))
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.thumbnail(.1f)
										.into(img);

								// Only links that contain "http" get a click handler; other
								// banners do nothing when tapped.
								if( link_url != null && link_url != "" && link_url.contains("http") ) {
									img.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											// Passes the link to whatever app handles ACTION_VIEW
											// for it.
											Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
											startActivity(web);

										}
									});
								}

							}

							// The same banners are added a second time for the auto-scrolling strip.
							for( int i = 0 ; i < ja.length() ; i++ ) {
								ImageView img = new ImageView(getApplicationContext());
								img.setScaleType(ImageView.ScaleType.FIT_CENTER);
								banner2.addView(img);

								img.getLayoutParams().width = display.getWidth() * 350 / 720 ;
								img.getLayoutParams().height = display.getWidth() * 150 / 720 ;

								final String link_url = ja.getJSONObject(i).getString("linkurl");

								Glide.with(SideMenuActivity.this).load(ja.getJSONObject(i).getString("image"))
										.diskCacheStrategy(DiskCacheStrategy.SOURCE)
										.thumbnail(.1f)
										.into(img);

								if( link_url != null && link_url != "" && link_url.contains("http") ) {
									img.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View view) {
											Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
											startActivity(web);

										}
									});
								}
							}
							// One set of banners: with a 720-pixel screen and 3 banners this is
							// 1050, and the strip holds two sets, 2100 in all.
							view_width = ja.length() * (display.getWidth() * 350 / 720);
						}
					}catch(JSONException e ){
						// The error is only logged. The ticker below still starts and scrolls
						// whatever banners were added.
						e.printStackTrace();
					}

					// Sends a tick every 20 ms until isFinish turns false in onPause or a newer
					// thread replaces this one. The interrupt is ignored.
					ticker = new Thread() {
						public void run() {
							while (isFinish && ticker == this) {

								try {

									// A 20 ms pause and a 4-pixel step give at most about 200
									// pixels a second, so a 1050-pixel set takes a little over 5
									// seconds per loop.
									sleep(20);

								} catch (InterruptedException e) {
								}

								Message msg = Message.obtain();
								msg.what = 3;
								handle.sendMessage(msg);


							}

						};
					};
					ticker.start();
				}



			}else if( msg.what == 3 ) {

				// Past one set the strip jumps back to the start, where the second copy of the
				// banners hides the jump. A strip too short for that jumps back at its end.
				if( view_width < banner.getScrollX() || !banner.canScrollHorizontally(1) ) {
					banner.scrollTo(0, 0);
				}
				// Each tick moves the strip 4 pixels right.
				banner.scrollBy(4, 0);
			}

		}

	};

	@Override
	public void onClick(View v) {

		// Built for every click; it is executed only in the cases that log.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {

			@Override
			public void onResult(String ret) {
			}
		});

		switch( v.getId() ){

		case R.id.close:
			finish();
			break;

		// Returns to MainActivity without logging.
		case R.id.top_menu1:

			Intent intent1 = new Intent(SideMenuActivity.this, MainActivity.class);
			intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent1);
			finish();
			break;

		// Logs with a fixed label, then opens ListActivity and closes the menu.
		case R.id.top_menu2:

			task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "행사선택"),
						new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
					);

			Intent intent2 = new Intent(SideMenuActivity.this, ListActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent2);
			finish();
			break;

		// Logs, then opens SettingActivity and closes the menu.
		case R.id.top_menu3:
			task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "설정"),
						new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
					);

			Intent intent3 = new Intent(SideMenuActivity.this, SettingActivity.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent3);
			finish();

			break;

		// Logs, then opens LoginActivity and closes the menu.
		case R.id.top_menu4:
			task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "로그인"),
						new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
					);

			Intent intent4 = new Intent(SideMenuActivity.this, LoginActivity.class);
			intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent4);
			finish();

			break;

		// Logged-out users are asked to log in. A licence of "0000" and a booth flag of "N" each
		// get the same refusal. Any other logged-in user opens the attendance page for their id.
		case R.id.top_menu5:
			Log.d("devuser", "license : " + prefs.getString("f2019_license", ""));
			if( "".equals(prefs.getString("f2019_sid", "")) ){
				new AlertDialog.Builder(SideMenuActivity.this)
				.setTitle(getString(R.string.app_name))
				.setMessage("로그인 하시겠습니까?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();

					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false)
				.create()
				.show();
			}else{

				if( prefs.getString("f2019_license","").equals("0000") ){

					new AlertDialog.Builder(SideMenuActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage("대상자가 아닙니다.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false)
					.create()
					.show();

				}else if( prefs.getString("f2019_booth", "").equals("N") ){
					new AlertDialog.Builder(SideMenuActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage("대상자가 아닙니다.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false)
					.create()
					.show();

				}else{
					task.execute(
							new HttpParam("url", Global.EZVURL + "php/log.php"),
							new HttpParam("code", Global.CODE),
							new HttpParam("info", "마이페이지"),
							new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
					);

					// The page URL carries the login id as user_sid, and isSyncalt is set to true.
					Intent intent6 = new Intent(SideMenuActivity.this, WebActivity.class);
					intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent6.putExtra("isSyncalt", true);
					intent6.putExtra("page", Global.URL + "new_workshop/201902/app/php/attendance.php?user_sid=" + prefs.getString("f2019_sid", ""));
					startActivity(intent6);

					finish();

				}
			}

			break;

		// Follows the same login and booth-flag checks as the Booth Event group, and likewise
		// leaves the menu open after starting BoothActivity.
		case R.id.top_menu6:
			if( "".equals(prefs.getString("f2019_sid", "")) ){
				new AlertDialog.Builder(SideMenuActivity.this)
				.setTitle(getString(R.string.app_name))
				.setMessage("Available after login.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP   );
						startActivity(intent);
						finish();

					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setCancelable(false).setCancelable(false)
				.create()
				.show();


			}else{

				if( prefs.getString("f2019_booth", "").equals("Y") ){
					task.execute(
		    						new HttpParam("url", Global.EZVURL + "php/log.php"),
		    						new HttpParam("code", Global.CODE),
		    						new HttpParam("info", "부스이벤트"),
		    						new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
								);

					Intent intent6 = new Intent(SideMenuActivity.this, BoothActivity.class);
					intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent6.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2019_sid", "") );
					startActivity(intent6);

				}else{

					new AlertDialog.Builder(SideMenuActivity.this)
					.setTitle(getString(R.string.app_name))
					.setMessage("Please note that the booth event is a member of the Example Society.")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
					.setCancelable(false)
					.create()
					.show();

				}
			}

			break;


		// Logging out only clears the stored id; the booth flag, licence and menu position stay.
		// The menu stays open, with the login and logout buttons swapped.
		case R.id.top_menu7:
			task.execute(
					new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "로그아웃"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
			);

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("f2019_sid", "");
			editor.commit();

			top_menu4.setVisibility(View.VISIBLE);
			top_menu7.setVisibility(View.GONE);

			break;


		case R.id.top_menu11:
			task.execute(
					new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "즐겨찾기"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
			);

			// Opens session list tab -2 with the event code appended, in a page flagged isSyncalt.
			intent2 = new Intent(this, WebActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code=" + Global.CODE );
			intent2.putExtra("isSyncalt", true);

			startActivity(intent2);

			finish();
			break;

		case R.id.top_menu12:
			task.execute(
					new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "나의 메모"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID))
			);

			// Same as the shortcut above, but with tab -6.
			intent2 = new Intent(this, WebActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-6&code=" + Global.CODE );
			intent2.putExtra("isSyncalt", true);

			startActivity(intent2);

			finish();
			break;

		}

	}

}

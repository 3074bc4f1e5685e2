/*
 * A slide-in side menu activity for an event app. It builds a two-level expandable menu of pages
 * and screens, a row of top shortcut buttons, and a banner strip that scrolls automatically.
 * Group, child and shortcut clicks post a usage log request through HttpAsyncTask, then open the
 * target activity with the page URL in the "page" extra. Most of them also close the menu. Each
 * onResume fetches the banner list, and the Handler turns it into image views. A background ticker
 * thread then sends scroll ticks back through the same Handler until onPause clears isFinish.
 */
package com.veltanor.koa.s2019;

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

public class SideMenuActivity extends Activity implements View.OnClickListener  {	
	
	/**
	 * Shared "m2comm" preferences. The "sid", "booth" and "license" keys read from here decide
	 * which menu items are shown and which are allowed.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	/**
	 * Cleared in onPause and set again in onResume. The ticker thread reads it, so it is volatile;
	 * once false, the ticker loop ends and banner responses that arrive late are dropped.
	 */
	volatile boolean isFinish = true;
	/**
	 * The current scroll ticker thread. Each banner response replaces it, and an older thread
	 * stops as soon as it sees it is no longer the one stored here.
	 */
	volatile Thread ticker;
	AnimatedExpandableListView menu_list;
	SideMenuAdapter sidemenuadapter;
	/**
	 * Index of the group last expanded by a click, so the next group click can collapse it first.
	 * It starts at 0.
	 */
	int lastClickedPosition;	
	LinearLayout top_menu1;
	LinearLayout top_menu2;
	LinearLayout top_menu3;
	LinearLayout top_menu4;
	LinearLayout top_menu5;
	LinearLayout top_menu6;
	LinearLayout top_menu7;
	LinearLayout top_menu11;
	LinearLayout top_menu12;
	LinearLayout close;
	LinearLayout layout1;
	
	ImageView back;
	ImageView home;
	TextView home2;
	LinearLayout favor;
	int chk = -1;
	boolean aniYN      = true;
	HorizontalScrollView banner;
	LinearLayout banner2;
	/**
	 * Scroll offset, in pixels, at which the banner jumps back to the start. It is set from the
	 * banner count when a banner response is parsed.
	 */
	int view_width;
	LinearLayout login;
	LinearLayout logout;
	boolean login_chk ;
	boolean check      = false;
	String push        = "Y";
	Display display;
	
	/**
	 * Every finish, including the close button and each navigation, plays the slide-out-left exit
	 * animation for the menu.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2019_side_menu);				
		// Turns off the window's default animations, so the menu's look on screen comes from the
		// pending transitions alone.
		getWindow().setWindowAnimations(0);
		
		prefs          = this.getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        editor         = prefs.edit();			
		menu_list      = (AnimatedExpandableListView)findViewById(R.id.menu_list);
				
		// The adapter owns SideMenuList. Entries are added below in display order, so a group
		// position in the click handlers is the index into that list.
		sidemenuadapter   = new SideMenuAdapter(this, R.layout.s2019_side_menu_item);		
		menu_list.setAdapter(sidemenuadapter);	
		
		top_menu1      = (LinearLayout)findViewById(R.id.top_menu1);
		top_menu1.setOnClickListener(this);		
		top_menu2      = (LinearLayout)findViewById(R.id.top_menu2);
		top_menu2.setOnClickListener(this);
		top_menu3      = (LinearLayout)findViewById(R.id.top_menu3);
		top_menu3.setOnClickListener(this);
		top_menu4      = (LinearLayout)findViewById(R.id.top_menu4);
		top_menu4.setOnClickListener(this);
		top_menu5      = (LinearLayout)findViewById(R.id.top_menu5);
		top_menu5.setOnClickListener(this);
		top_menu6      = (LinearLayout)findViewById(R.id.top_menu6);
		top_menu6.setOnClickListener(this);	
		top_menu7      = (LinearLayout)findViewById(R.id.top_menu7);
		top_menu7.setOnClickListener(this);
		top_menu11      = (LinearLayout)findViewById(R.id.top_menu11);
		top_menu11.setOnClickListener(this);
		top_menu12      = (LinearLayout)findViewById(R.id.top_menu12);
		top_menu12.setOnClickListener(this);
		close     = (LinearLayout)findViewById(R.id.close);
		close.setOnClickListener(this);
		
		// An empty stored sid counts as logged out: the login shortcut is shown and the logout
		// shortcut hidden. The logout case in onClick flips them back the same way.
		if("".equals(prefs.getString("sid", ""))){
			top_menu4.setVisibility(View.VISIBLE);
			top_menu7.setVisibility(View.GONE);
		} else {
			top_menu4.setVisibility(View.GONE);
			top_menu7.setVisibility(View.VISIBLE);
		}

		banner         = (HorizontalScrollView)findViewById(R.id.banner);
		banner2        = (LinearLayout)findViewById(R.id.banner2);	
		
		
		banner.setHorizontalScrollBarEnabled(false);
		// the banner scrolls by itself only, so touches are swallowed
		banner.setOnTouchListener(new View.OnTouchListener(){

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
			
		});
		
		// Banner image sizes and the scroll wrap point are scaled from this display's width
		// against a 720-pixel base.
		display        = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();	
		
		
				
		/********************************************************
		 * Definition
		 ********************************************************/		
		
		/** 공지사항 **/
		
		sidemenuadapter.add(new SideMenuClass("공지사항", R.drawable.s2019_sidemenu12, WebActivity.class, Global.EZVURL+"php/bbs/list.php", null)); 

		/** 행사개요 **/
		
		ArrayList<SubSideMenuClass> SubList1 = new ArrayList<SubSideMenuClass>();
				
		// Child entries take a label, a page URL and the activity that opens it. A child click
		// passes the URL as the "page" extra and the label as the "title" extra.
		SubList1.add(new SubSideMenuClass("학술대회 안내", Global.URL + "new_workshop/201901/app/html/contents/wsInfo.html", WebActivity.class));
		SubList1.add(new SubSideMenuClass("환영사", Global.URL + "new_workshop/201901/app/html/contents/welcome_01.html", WebActivity.class));
		SubList1.add(new SubSideMenuClass("조직도", Global.URL + "new_workshop/201901/app/html/contents/organ.html", WebActivity.class));
		SubList1.add(new SubSideMenuClass("연수평점 안내", Global.URL + "new_workshop/201901/app/html/contents/info_01.html", WebActivity.class));
		SubList1.add(new SubSideMenuClass("지도전문의 입문교육 안내", Global.URL + "new_workshop/201901/app/html/contents/info_02.html", WebActivity.class));
				
		// A group entry has no activity and no URL, only a sublist. The group click handler uses
		// the non-null sublist to expand the group rather than navigate.
		sidemenuadapter.add(new SideMenuClass("행사개요", R.drawable.s2019_sidemenu1, null, null, SubList1 )); 
		
		/** 프로그램 **/
		
		ArrayList<SubSideMenuClass> SubList2 = new ArrayList<SubSideMenuClass>();
		// The three day tabs and the favourites and NOW tabs point to the same session list page,
		// with a different tab parameter.
		SubList2.add(new SubSideMenuClass("4. 18 (목)", Global.EZVURL+"php/session/list.php?tab=42", WebActivity.class));
		SubList2.add(new SubSideMenuClass("4. 19 (금)", Global.EZVURL+"php/session/list.php?tab=43", WebActivity.class));
		SubList2.add(new SubSideMenuClass("4. 20 (토)", Global.EZVURL+"php/session/list.php?tab=44", WebActivity.class));
		SubList2.add(new SubSideMenuClass("즐겨찾기", Global.EZVURL+"php/session/list.php?tab=-2", WebActivity.class));
		// This is the only child here that opens GlanceActivity instead of WebActivity.
		SubList2.add(new SubSideMenuClass("Program at a glance", Global.EZVURL+"php/session/glance.php", GlanceActivity.class));
		SubList2.add(new SubSideMenuClass("NOW", Global.EZVURL+"php/session/list.php?tab=-1", WebActivity.class));
		
		sidemenuadapter.add(new SideMenuClass("프로그램", R.drawable.s2019_sidemenu2, null, null, SubList2)); 
		
		/** 스페셜 프로그램 **/
		
		ArrayList<SubSideMenuClass> SubList3 = new ArrayList<SubSideMenuClass>();
		SubList3.add(new SubSideMenuClass("의료기기 공급자의 수술실 입회 관련", Global.URL + "new_workshop/201901/app/html/contents/program_01.html", WebActivity.class));
		SubList3.add(new SubSideMenuClass("산학협력 특별 심포지엄", Global.URL + "new_workshop/201901/app/html/contents/program_02.html", WebActivity.class));
		SubList3.add(new SubSideMenuClass("초청 및 특별 강연", Global.URL + "new_workshop/201901/app/html/contents/program_03.html", WebActivity.class));
		SubList3.add(new SubSideMenuClass("전공의 Educatuon Day", Global.URL + "new_workshop/201901/app/html/contents/program_04.html", WebActivity.class));		
		SubList3.add(new SubSideMenuClass("런천 심포지엄 & 산학세션", Global.URL + "new_workshop/201901/app/html/contents/program_05.html", WebActivity.class));
		SubList3.add(new SubSideMenuClass("Special Program", Global.URL + "new_workshop/201901/app/html/contents/program_06.html", WebActivity.class));
		
        sidemenuadapter.add(new SideMenuClass("스페셜 프로그램", R.drawable.s2019_sidemenu3, null, null, SubList3)); 	

        /** 장소 및 교통안내 **/
        
        ArrayList<SubSideMenuClass> SubList4 = new ArrayList<SubSideMenuClass>();
		SubList4.add(new SubSideMenuClass("층별안내", Global.URL + "new_workshop/201901/app/html/contents/floor.html", WebActivity.class));
		SubList4.add(new SubSideMenuClass("행사장소", Global.URL + "new_workshop/201901/app/html/contents/venue.html", WebActivity.class));
		SubList4.add(new SubSideMenuClass("교통안내", Global.URL + "new_workshop/201901/app/html/contents/transport.html", WebActivity.class));
		SubList4.add(new SubSideMenuClass("주차안내", Global.URL + "new_workshop/201901/app/html/contents/parking.html", WebActivity.class));
			
        sidemenuadapter.add(new SideMenuClass("장소 및 교통안내", R.drawable.s2019_sidemenu4, null, null, SubList4)); 	
		// A leaf entry: it has an activity and a URL but a null sublist, so a click on the group
		// navigates at once.
		sidemenuadapter.add(new SideMenuClass("초록", R.drawable.s2019_sidemenu5, WebActivity.class, Global.EZVURL+"php/abstract/category.php", null)); 
				
		/** 초청연자 **/
		
		sidemenuadapter.add(new SideMenuClass("해외초청연자", R.drawable.s2019_sidemenu6, WebActivity.class, Global.URL + "new_workshop/201901/app/html/contents/invited.html", null));		
				
		/** 부스이벤트 **/
		sidemenuadapter.add(new SideMenuClass("부스이벤트", R.drawable.s2019_sidemenu7, BoothActivity.class, Global.EZVURL+"php/booth/event.php", null)); 	
				
		/** 설문조사 **/		
		sidemenuadapter.add(new SideMenuClass("설문조사", R.drawable.s2019_sidemenu8, WebActivity.class, Global.EZVURL+"php/feedback/view.php?title=설문조사", null)); 
				
		/** 스폰서&전시업체 **/
		
		ArrayList<SubSideMenuClass> SubList5 = new ArrayList<SubSideMenuClass>();
		
		// Sponsor and exhibitor children. They are loaded under the same contents path as the
		// other static pages.
		SubList5.add(new SubSideMenuClass("스폰서", Global.URL + "new_workshop/201901/app/html/contents/sponser.php", WebActivity.class));
		SubList5.add(new SubSideMenuClass("전시업체", Global.URL + "new_workshop/201901/app/html/contents/booth.html", WebActivity.class));
		
		sidemenuadapter.add(new SideMenuClass("스폰서&전시업체", R.drawable.s2019_sidemenu9, null, null, SubList5)); 
		
		/** 관광가이드 **/		
		
		sidemenuadapter.add(new SideMenuClass("관광가이드", R.drawable.s2019_sidemenu10, WebActivity.class, Global.URL + "new_workshop/201901/app/html/contents/tour.html", null));
				
		/** 포토갤러리 **/
		
		sidemenuadapter.add(new SideMenuClass("포토갤러리", R.drawable.s2019_sidemenu11, PhotoActivity.class, null, null)); 
									
		/*********************************************************
		 * Click Event Method
		 ********************************************************/
		
		menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {	
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
		                long id) {
				
				// Computed before the collapse below. If the clicked group is already the expanded
				// one, this is false, so the click collapses it and does not reopen it, which
				// makes the click a toggle.
				Boolean isExpanded = !menu_list.isGroupExpanded(groupPosition);
				
				// Any click on a group, even on a leaf that navigates away, first collapses the
				// group that was opened last.
				if(menu_list.isGroupExpanded(lastClickedPosition)) {
				    menu_list.collapseGroupWithAnimation(lastClickedPosition);
				}
				
				// Scrolls the list so the clicked group is at the top. The same call is repeated
				// after an expand, so the new children show below it.
				menu_list.setSelection(groupPosition);

	        	// This logging task is built for every group click but only executed in the
	        	// branches that navigate. Its result callback ignores the response.
	        	HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface(){
	    			@Override
	    			public void onResult(String result) {							
	    			}
	    		});
				
				// A null sublist marks a leaf entry, which navigates. Otherwise the group expands,
				// as shown in the else branch.
				if(sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null){

					// The booth entry is gated: it needs a logged-in user whose "booth" preference
					// is "Y". Both shortcuts that open the booth screen repeat this check.
					if(sidemenuadapter.SideMenuList.get(groupPosition).activity == BoothActivity.class){
						
                		// Not logged in. OK sends the user to LoginActivity and closes the menu;
                		// Cancel only closes the dialog.
                		if("".equals(prefs.getString("sid", ""))){
							
							AlertDialog.Builder builder1 = new AlertDialog.Builder(SideMenuActivity.this);
							builder1.setTitle(getString(R.string.app_name));
							builder1.setMessage("로그인 후 이용 가능합니다.");
							builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
									Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									SideMenuActivity.this.startActivity(intent);
									SideMenuActivity.this.finish();
									
								}
								
							});
							builder1.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
								
							});
							builder1.setCancelable(false);                                 
							builder1.create().show(); 
													
						} else {
							
							// A logged-in user without the booth flag gets an information dialog,
							// and nothing else is opened.
							if(prefs.getString("booth", "").equals("Y")){
								
								// Posts the log with the URL, the event code, the menu label and
								// the device's ANDROID_ID.
								task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "부스이벤트" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
								
								Intent intent = new Intent(SideMenuActivity.this, BoothActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// The booth page gets the user's sid as its barcode parameter.
								// Unlike the other routes, this branch leaves the menu open.
								intent.putExtra("page", Global.EZVURL+"php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
								SideMenuActivity.this.startActivity(intent);								
								
							} else {
								
								AlertDialog.Builder builder1 = new AlertDialog.Builder(SideMenuActivity.this);
								builder1.setTitle(getString(R.string.app_name));
								builder1.setMessage("부스이벤트 참가대상은 대한정형외과학회 정회원이오니 양해부탁드립니다.");
								builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										
									}
									
								});
								
								builder1.setCancelable(false);                                 
								builder1.create().show(); 
								
							}
							
							
						}
					} else {
						
						// A leaf with no activity does nothing, so no log is posted and no screen
						// opens.
						if(sidemenuadapter.SideMenuList.get(groupPosition).activity == null){
							
						} else {
							
							// The log info is the group entry's own info value, unlike the fixed
							// labels the shortcut buttons send.
							task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
							
							aniYN = false;
							
							Intent intent99 = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
							// The entry's URL becomes the "page" extra. For the photo entry the
							// URL is null, so the extra is null.
							intent99.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
							intent99.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
							
							SideMenuActivity.this.startActivity(intent99);
							SideMenuActivity.this.finish();
						}
					}				
				} else {
				  // The click is consumed below, so the list's own toggle never runs. This
				  // animated expand is the only way a group opens here.
				  if (isExpanded) {
				        menu_list.expandGroupWithAnimation(groupPosition);
				    }
				    lastClickedPosition = groupPosition;				
					menu_list.setSelection(groupPosition);
					
				}
								
				// Returning true stops ExpandableListView from expanding or collapsing the group
				// itself, which would undo the animated handling above.
				return true; 
			}
		});		
		
		menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				aniYN = false;
				
				HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface(){
	    			@Override
	    			public void onResult(String result) {							
	    			}
	    		});
				
				// Posts both levels of the entry: the group's info as info and the child's info as
				// info2, along with the event code and ANDROID_ID.
				task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info ), new HttpParam("info2", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				
				// The child chooses its own target activity, so the same handler opens either
				// WebActivity or GlanceActivity.
				Class<?> klass = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;
				
				Intent intent99     = new Intent(SideMenuActivity.this, klass);
				intent99.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
				intent99.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
				intent99.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
				SideMenuActivity.this.startActivity(intent99);
				SideMenuActivity.this.finish();
				
							
				// The menu has already been finished at this point, so returning false has no
				// effect on the list state that is left behind.
				return false;
			}
			
		});	
		
		 
	}
	
	@Override 
	protected void onPause(){
		super.onPause();
		// Stops the ticker loop and makes handleMessage drop any banner response that arrives
		// while the activity is in the background.
		isFinish = false;
	}

	@Override
	protected void onResume(){		
		super.onResume();
				
		// Must be set before the request below, so that its response is accepted and a new ticker
		// can run.
		isFinish = true;
				
		// The banner list is fetched again on every resume. The banners are not cached, so they
		// always reflect the latest server response.
		new HttpAsyncTask(SideMenuActivity.this, new HttpInterface(){
			@Override
			public void onResult(String result) {
				
				// The response is not used here. It is wrapped in a message with what = 1 and
				// handled in handleMessage, which sets up the banner.
				Message      msg = Message.obtain();
				msg.obj   = result;
				msg.what  = 1;
				handle.sendMessage(msg);
			}
		}).execute(new HttpParam("url", Global.EZVURL+"php/booth/get_list.php?code="+Global.CODE));
		
	}

	/**
	 * Created when the activity is constructed on the main thread, so banner views are changed and
	 * scroll ticks applied on that thread even when the ticker sends from its own thread.
	 */
	public final Handler handle  = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			
						
			// what = 1 is a banner list response, holding the JSON array text in obj. what = 3 is
			// one scroll step from the ticker.
			if (msg.what == 1) {
				
				if(isFinish){
				
					try {
	
						// Views from an earlier resume are removed first, so a repeat response
						// never adds to the old banner row.
						banner2.removeAllViews();							
						banner.scrollTo(0, 0);
						
						// Each array element needs "image" and "linkurl". A missing key throws
						// JSONException, which stops the loop and keeps the images already added.
						JSONArray array = new JSONArray((String)msg.obj);												
						
						// the banner list is added twice so the auto-scroll can wrap around
						for(int i = 0; i < array.length(); i++){
							 
							// The view must be added to banner2 before its layout params are read,
							// since getLayoutParams is only set once the view has a parent.
							ImageView img = new ImageView(getApplicationContext());
							img.setScaleType(ImageView.ScaleType.FIT_CENTER);																						
							banner2.addView(img);
							// Multiply before divide, so integer math keeps precision. At 720 px
							// wide an image is 350 by 150; at 1080 px it is 1080*350/720 = 525 by
							// 1080*150/720 = 225.
							img.getLayoutParams().width  = display.getWidth() * 350 / 720;
							img.getLayoutParams().height = display.getWidth() * 150 / 720;
							
							
							final String link_url = array.getJSONObject(i).getString("linkurl");
							
							// Loads the image asynchronously, showing a 10 percent thumbnail
							// first, and keeps the source data in the disk cache.
							Glide.with(SideMenuActivity.this).load(array.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(img);

							// Only links that contain "http" get a click listener. Other images in
							// the banner stay inert.
							if(link_url == null || link_url == "" || !link_url.contains("http")){
								
							} else {
							
								img.setOnClickListener(new View.OnClickListener(){
									
									public void onClick(View v) {
										// Opens the link with ACTION_VIEW, so the system picks the
										// app that handles it. The menu stays open behind it.
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(intent);
									}
								});
							}
						}
						
						// The second pass matches the first pass exactly, so the images, sizes and
						// links appear in the same order a second time.
						for(int i = 0; i < array.length(); i++){
							 
							ImageView img = new ImageView(getApplicationContext());
							img.setScaleType(ImageView.ScaleType.FIT_CENTER);
							banner2.addView(img);															
							img.getLayoutParams().width  = display.getWidth() * 350 / 720;
							img.getLayoutParams().height = display.getWidth() * 150 / 720;
							
							final String link_url = array.getJSONObject(i).getString("linkurl");
									
							Glide.with(SideMenuActivity.this).load(array.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(img);
							
							if(link_url == null || link_url == "" || !link_url.contains("http")){
									
							} else {
							
								img.setOnClickListener(new View.OnClickListener(){
										
									public void onClick(View v) {
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(intent);
									}
								});
							}
						}
						
						// Wrap offset for the scroll. With 3 banners on a 720 px display it is
						// 3*200*2*720/720 = 1200 px; on a 1080 px display it is 1800 px.
						view_width = array.length() * 200 * 2  * display.getWidth() / 720;
												
					} catch (JSONException je){
						je.printStackTrace();
					} 
					
					// This thread starts after the catch block, so it also runs when the JSON
					// fails to parse. It keeps posting scroll ticks until onPause clears isFinish
					// or a later banner response starts the next ticker in its place.
					ticker = new Thread(){
						
						public void run(){
							
							
							// Both conditions are checked once per loop. onPause stops the thread
							// through isFinish, and a later response stops it by replacing ticker.
							while (isFinish && ticker == this) {
								
								try {
									// An interrupt is ignored and the loop carries on. Only
									// isFinish or a newer ticker ends it.
									Thread.sleep(20);                                        
								} catch (InterruptedException e) { }
									// A fresh message is sent for each tick. At 4 px every 20 ms
									// the banner moves about 200 px per second.
									Message      msg = Message.obtain();
									msg.what  = 3;
									handle.sendMessage(msg);
							}
						}
					};
					ticker.start();
				}
			} else if(msg.what == 3){
				
				// Once the scroll passes view_width, it jumps back to 0 before the next step. For
				// example, at 1200 it keeps moving until scrollX exceeds 1200.
				if(view_width < banner.getScrollX()){
					banner.scrollTo(0, 0);
				}
				
				
				// scrollBy is clamped by HorizontalScrollView, so near the end of the content the
				// scroll stops growing until the reset above.
				banner.scrollBy(4,0);
			}
		}
	};
	
	/**
	 * Handles the top shortcuts and the close button. Each one that navigates logs a fixed label,
	 * and most of them finish the menu.
	 */
	@Override
	public void onClick(View v){
		
		// Built for every click, but executed only in the cases that log. The close and home cases
		// never run it.
		HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface(){
			@Override
			public void onResult(String result) {							
			}
		});
		
		Intent intent = null;

			switch(v.getId()){
				// Home goes straight to MainActivity without posting a log.
				case R.id.top_menu1:
					
					intent = new Intent(SideMenuActivity.this, MainActivity.class);													
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SideMenuActivity.this.startActivity(intent);
					SideMenuActivity.this.finish();
					break;		
					
				case R.id.top_menu2:
					
					task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "행사선택" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
					
					intent = new Intent(SideMenuActivity.this, ListActivity.class);								
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SideMenuActivity.this.startActivity(intent);
					SideMenuActivity.this.finish();
					break;			
					
				case R.id.top_menu3:
					
					task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "설정" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
					
					intent = new Intent(SideMenuActivity.this, SettingActivity.class);								
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SideMenuActivity.this.startActivity(intent);
					SideMenuActivity.this.finish();
					break;		
					
				// This button is visible only when sid is empty, as set in onCreate and by the
				// logout case.
				case R.id.top_menu4:
					
					task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "로그인" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
					
					intent = new Intent(SideMenuActivity.this, LoginActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					SideMenuActivity.this.startActivity(intent);
					SideMenuActivity.this.finish();
					break;	
					
				// My page requires a login and then checks the stored license.
				case R.id.top_menu5:
					
					Log.d("devuser", "license : "+ prefs.getString("license", ""));
					
					// Same login gate as the booth entry: OK goes to LoginActivity, and Cancel
					// just closes the dialog.
					if("".equals(prefs.getString("sid", ""))){
						
						AlertDialog.Builder builder1 = new AlertDialog.Builder(SideMenuActivity.this);
						builder1.setTitle(getString(R.string.app_name));
						builder1.setMessage("로그인 후 이용 가능합니다.");
						builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SideMenuActivity.this.startActivity(intent);
								SideMenuActivity.this.finish();
								
							}
							
						});
						builder1.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
							
						});
						builder1.setCancelable(false);                                 
						builder1.create().show(); 
					} else {
						
						
						// A stored license equal to this fixed value shows a "not eligible"
						// dialog, and nothing is logged or opened.
						if(prefs.getString("license", "").equals("0000")){
							
							AlertDialog.Builder builder1 = new AlertDialog.Builder(SideMenuActivity.this);
							builder1.setTitle(getString(R.string.app_name));
							builder1.setMessage("대상자가 아닙니다.");
							builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
								
							});
							
							builder1.setCancelable(false);                                 
							builder1.create().show(); 
							
						} else {
							
							task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "마이페이지" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));							
							intent = new Intent(SideMenuActivity.this, WebActivity.class);								
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);								
							// The attendance page gets the stored sid as user_sid.
							intent.putExtra("page", Global.URL + "new_workshop/201901/app/php/attendance.php?user_sid="+ prefs.getString("sid", ""));							
							SideMenuActivity.this.startActivity(intent);								
							SideMenuActivity.this.finish();	

						}
					}
					
					break;	
					
				// A shortcut to the booth screen that uses the same login and "booth" flag checks
				// as the booth group entry, and also leaves the menu open.
				case R.id.top_menu6:
				
					if("".equals(prefs.getString("sid", ""))){									
						
						AlertDialog.Builder builder1 = new AlertDialog.Builder(SideMenuActivity.this);
						builder1.setTitle(getString(R.string.app_name));
						builder1.setMessage("로그인 후 이용 가능합니다.");
						builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
								Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								SideMenuActivity.this.startActivity(intent);
								SideMenuActivity.this.finish();
								
							}
							
						});
						builder1.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								
							}
							
						});
						
						builder1.setCancelable(false);                                 
						builder1.create().show(); 
												
					} else {
						
						if(prefs.getString("booth", "").equals("Y")){
							
							task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "부스이벤트" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
							
							intent = new Intent(SideMenuActivity.this, BoothActivity.class);
							
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("page", Global.EZVURL+"php/booth/event.php?include=Y&barcode="+prefs.getString("sid", ""));
							SideMenuActivity.this.startActivity(intent);								
							
						} else {
							
							AlertDialog.Builder builder1 = new AlertDialog.Builder(SideMenuActivity.this);
							builder1.setTitle(getString(R.string.app_name));
							builder1.setMessage("부스이벤트 참가대상은 대한정형외과학회 정회원이오니 양해부탁드립니다.");
							builder1.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									
								}
								
							});
							
							builder1.setCancelable(false);                                 
							builder1.create().show(); 
							
						}
					}
					break;	
					
				// Logout only clears sid, so other stored keys such as "booth" and "license" keep
				// their values. The menu stays open, showing the login button again.
				case R.id.top_menu7:
					
					task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "로그아웃" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));	
					//초기화
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("sid", "");
					// commit writes synchronously, so sid is already empty if the user taps
					// another gated item right away.
					editor.commit();		
					
					top_menu4.setVisibility(View.VISIBLE);
					top_menu7.setVisibility(View.GONE);
					
					break;	
					
				case R.id.top_menu11:
					
					task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "즐겨찾기" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
					
					intent = new Intent(SideMenuActivity.this, WebActivity.class);								
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Favourites use tab -2, the same as the program favourites child, but this
					// URL also carries the event code.
					intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-2&code="+ Global.CODE);
					SideMenuActivity.this.startActivity(intent);
					SideMenuActivity.this.finish();
					
					break;	
					
				case R.id.top_menu12:
					
					task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "나의 메모" ), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
					
					intent = new Intent(SideMenuActivity.this, WebActivity.class);								
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The memo list is tab -6 of the session list, again with the event code.
					intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-6&code="+ Global.CODE);
					SideMenuActivity.this.startActivity(intent);
					SideMenuActivity.this.finish();
					
					break;	
					
				// Close finishes without logging. Through the finish override it still plays the
				// slide-out animation.
				case R.id.close:
					
					finish();

					break;
		}
	

		
		
	}
	
}

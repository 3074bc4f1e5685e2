/*
 * Shows the side navigation menu: an expandable list of groups and entries, a row of shortcut
 * buttons and a banner strip that scrolls by itself. onCreate builds the menu in a fixed order,
 * wires the click listeners and reopens the group saved in the "m2comm" preferences. Each menu or
 * shortcut click sends a usage log to log.php through HttpAsyncTask, then starts the target
 * activity and usually closes this one. onResume requests the banner list; the result reaches the
 * handler as message 1, which fills the strip and starts a ticker thread whose message 3 ticks
 * move it. The isFinish flag, set in onResume and cleared in onPause, gates both the banner
 * rebuild and the ticker loop, and login state is simply whether "s2020_sid" is empty.
 */
package com.veltanor.koa.s2020;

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
 * Implements View.OnClickListener so the close button and every shortcut button route to the
 * single onClick switch at the end of the class.
 */
public class SideMenuActivity extends Activity implements View.OnClickListener
{
	AnimatedExpandableListView menu_list;
	SideMenuAdapter sidemenuadapter;

	/**
	 * Written on the main thread by onResume and onPause and read by the ticker thread, hence
	 * volatile. While it is false, banner results are dropped and any running ticker loop exits.
	 */
	volatile boolean isFinish = true;
	/**
	 * Holds the newest ticker thread. An older ticker stops at its next loop check once this field
	 * points to a different thread, so only one keeps posting ticks.
	 */
	volatile Thread ticker;

	SharedPreferences.Editor editor;
	SharedPreferences prefs;

	Display display;

	HorizontalScrollView banner;
	LinearLayout banner2;

	/**
	 * Only 4 and 7 change visibility: exactly one of them is shown, 4 when "s2020_sid" is empty
	 * and 7 otherwise, and onClick swaps them on logout.
	 */
	LinearLayout top_menu1, top_menu2, top_menu3, top_menu4, top_menu5, top_menu6, top_menu7, top_menu11, top_menu12;
	LinearLayout layout1, close;
	LinearLayout bannerV;
	ImageView back, home;
	TextView home2;
	int chk = -1;
	boolean aniYN = true;
	/**
	 * Starts at 0, so on the very first group click group 0 is collapsed if it happens to be open.
	 */
	int lastClickedPosition;

	/**
	 * Pixel width of one set of banners. Message 1 sets it and every message 3 tick compares the
	 * scroll offset against it; it stays 0 until a banner list is parsed.
	 */
	int view_width;

	boolean login_chk;
	boolean check = false;
	LinearLayout login, logout, favor;

	String push = "Y";

	/**
	 * Group restored from preferences in onCreate. It is never reset to -1, so every later group
	 * click collapses that group again.
	 */
	int clickGroup = -1;
	int clickChild = -1;

	@Override
	public void finish()
	{
		// Runs for every finish in this class, including those right after startActivity, so
		// leaving the menu always uses the slide_out_left exit with the stay animation for the
		// incoming screen.
		super.finish();
		overridePendingTransition(R.anim.stay, R.anim.slide_out_left);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2020_side_menu);
		// Sets the window's animation style resource to 0, meaning no style.
		getWindow().setWindowAnimations(0);

		// All login and membership checks below read this file: "s2020_sid" (empty means logged
		// out), "s2020_booth", "s2020_license", and the saved "group" and "child" positions.
		prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
		editor = prefs.edit();

		menu_list = (AnimatedExpandableListView) findViewById(R.id.menu_list);
		// The click handlers index the adapter's SideMenuList by group position, so list order and
		// position checks must match.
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

		// Shows login when no sid is stored and logout otherwise; onClick keeps the pair in step
		// after a logout.
		if ("".equals(prefs.getString("s2020_sid", "")))
		{
			top_menu4.setVisibility(View.VISIBLE);
			top_menu7.setVisibility(View.GONE);
		}
		else
		{
			top_menu4.setVisibility(View.GONE);
			top_menu7.setVisibility(View.VISIBLE);
		}

		banner = (HorizontalScrollView) findViewById(R.id.banner);
		banner2 = (LinearLayout) findViewById(R.id.banner2);

		banner.setHorizontalScrollBarEnabled(false);
		// Returning true consumes every touch, so the user cannot drag the strip; it moves only
		// through the message 3 ticks.
		banner.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1)
			{
				return true;
			}
		});

		// The default display's width sizes each banner image and, through that, the wrap width
		// view_width.
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = wm.getDefaultDisplay();

		{
			// The order in which groups are added defines their positions. The click handlers, the
			// position checks (7 and 13 here, 2 and 13 in SideMenuAdapter) and the saved "group"/"child"
			// values all depend on that order, so inserting or removing a group shifts them all.
			sidemenuadapter.add(new SideMenuClass("\uacf5\uc9c0\uc0ac\ud56d", R.drawable.s2020_aside_m1, WebActivity.class, Global.EZVURL + "php/bbs/list.php", null));
		}
		{
			// Group 1 has entries and no activity, so a click expands it instead of opening a
			// screen.
			ArrayList<SubSideMenuClass> list1 = new ArrayList<>();

			list1.add(new SubSideMenuClass("\ud559\uc220\ub300\ud68c\uc548\ub0b4", Global.URL + "new_workshop/202001/app/html/contents/wsInfo.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\ud658\uc601\uc0ac", Global.URL + "new_workshop/202001/app/html/contents/welcome_01.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uc870\uc9c1\ub3c4", Global.URL + "new_workshop/202001/app/html/contents/organ.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uc5f0\uc218\ud3c9\uc810 \uc548\ub0b4", Global.URL + "new_workshop/202001/app/html/contents/info.html", WebActivity.class));
			sidemenuadapter.add(new SideMenuClass("\ud589\uc0ac\uac1c\uc694", R.drawable.s2020_aside_m2, null, null, list1));
		}
		{
			ArrayList<SubSideMenuClass> list2 = new ArrayList<>();
			// Only this entry opens GlanceActivity; the other entries load list.php or
			// category.php in WebActivity, the list pages told apart by their tab value.
			list2.add(new SubSideMenuClass("Program at a Glance", Global.EZVURL + "php/session/glance.php", GlanceActivity.class));
			list2.add(new SubSideMenuClass("7.30(\ubaa9)", Global.EZVURL + "php/session/list.php?tab=193", WebActivity.class));
			list2.add(new SubSideMenuClass("7.31(\uae08)", Global.EZVURL + "php/session/list.php?tab=194", WebActivity.class));
			list2.add(new SubSideMenuClass("8.01(\ud1a0)", Global.EZVURL + "php/session/list.php?tab=195", WebActivity.class));
			list2.add(new SubSideMenuClass("Program by Category", Global.EZVURL + "php/session/category.php", WebActivity.class));
			list2.add(new SubSideMenuClass("My Schedule", Global.EZVURL + "php/session/list.php?tab=-2", WebActivity.class));
			list2.add(new SubSideMenuClass("NOW", Global.EZVURL + "php/session/list.php?tab=-1", WebActivity.class));
			sidemenuadapter.add(new SideMenuClass("\ud504\ub85c\uadf8\ub7a8", R.drawable.s2020_aside_m3, null, null, list2));

		}
		{
			// Group 3: seven entries, all static pages shown in WebActivity.
			ArrayList<SubSideMenuClass> list1 = new ArrayList<>();

			list1.add(new SubSideMenuClass("2020 \uc81c1\ucc28 \ube44\uc758\ub8cc\uc778 \uc218\uc220\uc785 \ucd9c\uc785 \uad00\ub828 \uad50\uc721", Global.URL + "new_workshop/202001/app/html/contents/program_01.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uc0b0\ud559\ud611\ub825\uc2ec\ud3ec\uc9c0\uc5c4 & 1:1 \ud30c\ud2b8\ub108\ub9c1", Global.URL + "new_workshop/202001/app/html/contents/program_02.html", WebActivity.class));

			list1.add(new SubSideMenuClass("\ud2b9\ubcc4 \uac15\uc5f0", Global.URL + "new_workshop/202001/app/html/contents/program_03.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\ub7f0\ucc9c & \uc0b0\ud559 \uc2ec\ud3ec\uc9c0\uc5c4", Global.URL + "new_workshop/202001/app/html/contents/program_04.html", WebActivity.class));

			list1.add(new SubSideMenuClass("\uc804\uacf5\uc758\ub97c \uc704\ud55c \ud504\ub85c\uadf8\ub7a8", Global.URL + "new_workshop/202001/app/html/contents/program_05.html", WebActivity.class));
			list1.add(new SubSideMenuClass("Special Program", Global.URL + "new_workshop/202001/app/html/contents/program_06.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uc0c1\uc5c5\uc804\uc2dc \ubd80\uc2a4\uc774\ubca4\ud2b8 \uc548\ub0b4", Global.URL + "new_workshop/202001/app/html/contents/program_07.html", WebActivity.class));

			sidemenuadapter.add(new SideMenuClass("\uc2a4\ud398\uc15c \ud504\ub85c\uadf8\ub7a8", R.drawable.f2019_aside_m4, null, null, list1));
		}
		{
			ArrayList<SubSideMenuClass> list1 = new ArrayList<>();
			// Group 4: three static pages.
			list1.add(new SubSideMenuClass("\ud589\uc0ac\uc7a5\uc18c", Global.URL + "new_workshop/202001/app/html/contents/venue.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uce35\ubcc4\uc548\ub0b4", Global.URL + "new_workshop/202001/app/html/contents/floor.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uad50\ud1b5\uc548\ub0b4", Global.URL + "new_workshop/202001/app/html/contents/transport_01.html", WebActivity.class));

			sidemenuadapter.add(new SideMenuClass("\uc7a5\uc18c \ubc0f \uad50\ud1b5\uc548\ub0b4", R.drawable.s2020_aside_m5, null, null, list1));
		}
		{
			// Group 5 is a leaf: a click opens abstract/category.php directly.
			sidemenuadapter.add(new SideMenuClass("\ucd08\ub85d", R.drawable.s2020_aside_m6, WebActivity.class, Global.EZVURL + "php/abstract/category.php", null));
		}
		{
			ArrayList<SubSideMenuClass> list1 = new ArrayList<>();

			// Group 6. Its BoothActivity class is what the group click handler tests to apply the
			// login and booth checks; that branch builds its own barcode URL instead of using this
			// url.
			sidemenuadapter.add(new SideMenuClass("\ubd80\uc2a4\uc774\ubca4\ud2b8", R.drawable.s2020_aside_m8, BoothActivity.class, Global.EZVURL + "php/booth/event.php", null));
		}
		// Group 7, the position the group click handler marks with the isSurvey extra.
		sidemenuadapter.add(new SideMenuClass("\uc124\ubb38\uc870\uc0ac", R.drawable.s2020_aside_m9, WebActivity.class, Global.EZVURL + "php/feedback/view.php", null));

		{
			ArrayList<SubSideMenuClass> list1 = new ArrayList<>();

			// Group 8 splits into two tabs of the same booth list page.
			list1.add(new SubSideMenuClass("\uc2a4\ud3f0\uc11c", Global.EZVURL + "php/booth/list.php?tab=1", WebActivity.class));
			list1.add(new SubSideMenuClass("\uc804\uc2dc\uc5c5\uccb4", Global.EZVURL + "php/booth/list.php?tab=2", WebActivity.class));

			sidemenuadapter.add(new SideMenuClass("\uc2a4\ud3f0\uc11c&\uc804\uc2dc\uc5c5\uccb4", R.drawable.s2020_aside_m10, null, null, list1));
		}
		{
			ArrayList<SubSideMenuClass> list1 = new ArrayList<>();

			list1.add(new SubSideMenuClass("\uad00\uad11\uba85\uc18c", Global.URL + "new_workshop/202001/app/html/contents/tour_01.html", WebActivity.class));
			list1.add(new SubSideMenuClass("\uc8fc\ubcc0\ub9db\uc9d1", Global.URL + "new_workshop/202001/app/html/contents/tour_02.html", WebActivity.class));

			// Group 9 carries both an activity and entries. Because its entry list is not null, a
			// click expands it and the activity is never started from the group row.
			sidemenuadapter.add(new SideMenuClass("\uad00\uad11\uac00\uc774\ub4dc", R.drawable.s2020_aside_m11, WebActivity.class, null, list1));
		}
		// Group 10 is a leaf with a null url, so its intent carries a null "page" extra. This
		// makes 11 groups, positions 0 to 10.
		sidemenuadapter.add(new SideMenuClass("\ud3ec\ud1a0\uac24\ub7ec\ub9ac", R.drawable.s2020_aside_m12, PhotoActivity.class, null, null));

		menu_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
		{
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
			{
				// Collapses the group reopened at startup on every group click, because clickGroup
				// keeps its value.
				if (clickGroup != -1)
				{
					menu_list.collapseGroupWithAnimation(clickGroup);
				}

				// True when the clicked group is collapsed right now, meaning the click should
				// open it. It is read before the collapses below can change that state.
				final Boolean isExpanded = !menu_list.isGroupExpanded(groupPosition);
				// Reset the previous clicked position
				if (menu_list.isGroupExpanded(lastClickedPosition))
				{
					menu_list.collapseGroupWithAnimation(lastClickedPosition);
				}

				// Scrolls the list so the clicked group is in view; repeated after an expand.
				menu_list.setSelection(groupPosition);

				// The callback ignores the response; the task only delivers the usage log.
				final HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
				{
					@Override
					public void onResult(String obj)
					{
					}
				});

				// A group without entries is a direct link; a group with entries falls through to
				// the expand logic.
				if (sidemenuadapter.SideMenuList.get(groupPosition).SubSideMenuList == null)
				{
					// Booth checks run in order. Logged out shows a login prompt; a "s2020_booth"
					// value of exactly "Y" opens the booth page; anything else, including empty,
					// shows an info dialog.
					if (sidemenuadapter.SideMenuList.get(groupPosition).activity == BoothActivity.class)
					{
						if ("".equals(prefs.getString("s2020_sid", "")))
						{
							new AlertDialog.Builder(SideMenuActivity.this)
									.setTitle(getString(R.string.app_name)).setMessage("\ub85c\uadf8\uc778 \ud6c4 \uc0ac\uc6a9\ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4.")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which)
										{
											Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
											intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}
									}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{

								}
							}).setCancelable(false).create().show();
							// True marks the click as handled, so the list does not toggle the
							// group on its own.
							return true;
						}
						else if (prefs.getString("s2020_booth", "").equals("Y"))
						{
							// The menu stays open behind BoothActivity, unlike other leaf groups,
							// which call finish after starting their screen.
							task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ubd80\uc2a4\uc774\ubca4\ud2b8"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
							Intent intent = new Intent(SideMenuActivity.this, BoothActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							// The barcode parameter is the logged-in user's "s2020_sid" value.
							intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("s2020_sid", ""));
							startActivity(intent);
						}
						else
						{
							new AlertDialog.Builder(SideMenuActivity.this)
									.setTitle(getString(R.string.app_name)).setMessage("\ub300\ud55c\uc815\ud615\uc678\uacfc\ud559\ud68c \ubd80\uc2a4\uc774\ubca4\ud2b8\ub294 \ub300\ud55c\uc815\ud615\uc678\uacfc\ud559\ud68c \uc815\ud68c\uc6d0\ub9cc \uac00\ub2a5\ud569\ub2c8\ub2e4.")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int Which)
										{

										}
									}).setCancelable(false).create().show();
						}
					}
					else if (sidemenuadapter.SideMenuList.get(groupPosition).activity != null)
					{
						// Saves only "group", so a "child" left by an earlier entry click stays in
						// preferences.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("group", groupPosition);
						editor.commit();

						// Logs the group's info field with the fixed code and the device's
						// ANDROID_ID.
						task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
						aniYN = false;
						Intent intent = new Intent(SideMenuActivity.this, sidemenuadapter.SideMenuList.get(groupPosition).activity);
						intent.putExtra("page", sidemenuadapter.SideMenuList.get(groupPosition).url);
						// Position 7 is the survey group in the order built above; moving groups
						// shifts this check.
						if (groupPosition == 7)
							intent.putExtra("isSurvey", true);

						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
					// Also reached by a leaf group with no activity, where the click does nothing.
					return true;
				}

				// If the group was already open, it was either lastClickedPosition or clickGroup
				// and the collapses above have closed it, so skipping the expand makes the click a
				// toggle.
				if (isExpanded)
				{
					menu_list.expandGroupWithAnimation(groupPosition);
				}

				// Remembered so the next group click can collapse it; after any group click at
				// most one group is open.
				lastClickedPosition = groupPosition;
				menu_list.setSelection(groupPosition);
				return true;
			}
		});

		menu_list.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				aniYN = false;
				HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
				{
					@Override
					public void onResult(String obj)
					{
					}
				});

				// Saving both positions lets onCreate reopen this group the next time the menu is
				// built.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putInt("group", groupPosition);
				editor.putInt("child", childPosition);
				editor.commit();

				// Logs both the group's info and the entry's info, plus the code and ANDROID_ID.
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", sidemenuadapter.SideMenuList.get(groupPosition).info), new HttpParam("info2", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				// For position 13 the menu stays open and the child index is also passed as
				// "position"; for every other group the menu finishes after starting the entry's
				// activity.
				if (groupPosition == 13)
				{
					Class<?> c = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;

					Intent intent = new Intent(SideMenuActivity.this, c);
					intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
					intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
					intent.putExtra("position", childPosition);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Log.d("Child Test", "" + childPosition);
				}
				else
				{
					Class<?> c = sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).activity;

					Intent intent = new Intent(SideMenuActivity.this, c);
					intent.putExtra("page", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).url);
					intent.putExtra("title", sidemenuadapter.getGroup(groupPosition).SubSideMenuList.get(childPosition).info);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				// False is returned after the activity has already been started.
				return false;
			}
		});

		// Restores the last opened group. -1 means nothing has been saved yet. Every edition's menu
		// saves under "group"; one past this menu's last group stays closed.
		clickGroup = prefs.getInt("group", -1);
		clickChild = prefs.getInt("child", -1);
		if (clickGroup != -1 && clickGroup < sidemenuadapter.getGroupCount())
		{
			menu_list.expandGroupWithAnimation(clickGroup);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Ends the ticker loop and makes the handler ignore a banner response that arrives while
		// paused.
		isFinish = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Set before the request so its response and the new ticker are accepted. This runs on
		// every resume, so the banner list is fetched and rebuilt each time.
		isFinish = true;

		HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
		{
			@Override
			public void onResult(String obj)
			{
				// Hands the raw response to the handler as message 1 with the string in obj; the
				// banner views are built there.
				Message msg = Message.obtain();
				msg.obj = obj;
				msg.what = 1;
				handle.sendMessage(msg);
			}
		});
		// Unlike the log calls, the code goes in the query string and no other parameters are
		// sent.
		task.execute(new HttpParam("url", Global.EZVURL + "php/booth/get_list.php?code=" + Global.CODE));
	}

	
	/**
	 * Created during activity construction on the main thread, so its messages are handled there.
	 * Message 1 rebuilds the banner strip and message 3 advances its scroll.
	 */
	public final Handler handle = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 1)
			{
				// A response arriving while paused is discarded entirely, and no ticker is started
				// for it.
				if (isFinish)
				{
					try
					{
						// Clearing first makes each resume replace the strip instead of appending
						// to it, and restarts it from the left edge.
						banner2.removeAllViews();
						banner.scrollTo(0, 0);
						// A null or literal "null" response hides the whole banner area and
						// returns before the ticker starts, so nothing scrolls.
						if (msg.obj == null || msg.obj.equals("null"))
						{
							bannerV.setVisibility(View.GONE);
							return;
						}
						bannerV.setVisibility(View.VISIBLE);

						// Expects an array of objects that each have "image" and "linkurl". On a
						// parse error, banners already added stay and view_width keeps its
						// previous value.
						JSONArray jo = new JSONArray((String) msg.obj);
						Log.d("ArrayLength", jo.length() + "");
						for (int i = 0; i < jo.length(); i++)
						{
							ImageView view = new ImageView(getApplicationContext());
							view.setScaleType(ImageView.ScaleType.FIT_CENTER);
							banner2.addView(view);
							// Sizes scale from a 720-pixel design of 350 by 150. On a 1080-pixel
							// display each banner is 1080×350/720 = 525 wide and 1080×150/720 =
							// 225 high; multiplying before dividing keeps integer precision.
							view.getLayoutParams().width = display.getWidth() * 350 / 720;
							view.getLayoutParams().height = display.getWidth() * 150 / 720;

							// getString throws JSONException when the key is missing, which ends
							// the loop at that banner.
							final String link_url = jo.getJSONObject(i).getString("linkurl");

							// Shows a 10% thumbnail while loading and caches the source image on
							// disk.
							Glide.with(SideMenuActivity.this).load(jo.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(view);

							// Only links containing "http" get a click handler, which hands the
							// URL to whatever app handles ACTION_VIEW.
							if (link_url != null && link_url != "" && link_url.contains("http"))
							{
								view.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View arg0)
									{
										Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(intent);
									}
								});
							}
						}

						// Repeat the banners so the auto-scrolling strip does not run out
						if (jo.length() > 2)
						{
							// With three or more banners the set is added five more times, six
							// copies in all; with one or two banners there is a single copy and
							// the strip can only scroll as far as its content allows.
							for (int j = 0; j < 5; j++)
							{
								for (int i = 0; i < jo.length(); i++)
								{
									ImageView view = new ImageView(getApplicationContext());
									view.setScaleType(ImageView.ScaleType.FIT_CENTER);
									banner2.addView(view);
									view.getLayoutParams().width = display.getWidth() * 350 / 720;
									view.getLayoutParams().height = display.getWidth() * 150 / 720;

									final String link_url = jo.getJSONObject(i).getString("linkurl");

									Glide.with(SideMenuActivity.this).load(jo.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(view);

									if (link_url != null && link_url != "" && link_url.contains("http"))
									{
										view.setOnClickListener(new View.OnClickListener()
										{
											@Override
											public void onClick(View arg0)
											{
												Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
												startActivity(intent);
											}
										});
									}
								}
							}
						}

						// The scroll position at which the strip wraps back to the start: one set of
						// banners. For example, 3 banners on a 720 px screen give 3×350 = 1050 px.
						view_width = jo.length()*(display.getWidth()*350 / 720);

					}
					catch (JSONException e)
					{
						// After a parse error the ticker below still starts.
						e.printStackTrace();
					}

					// Ticks the banner scroll while the activity is in the foreground, until a newer
					// ticker takes its place
					ticker = new Thread()
					{
						public void run()
						{
							// Both conditions are checked on every pass: pausing ends the loop,
							// and a newer ticker assigned by a later message 1 replaces this one.
							while (isFinish && ticker == this)
							{
								try
								{
									// A 20 ms sleep per 4-pixel step moves the strip about 200
									// pixels per second.
									Thread.sleep(20);
								}
								catch (InterruptedException e)
								{
								}
								Message msg = Message.obtain();
								msg.what = 3;
								handle.sendMessage(msg);
							}
						}
					};
					ticker.start();
				}
			}
			else if (msg.what == 3)
			{
				// Once the offset passes one set's width, jumping back to 0 looks continuous
				// because the next set is an identical copy. With 3 banners on a 720-pixel screen
				// that is 1050 / 4 ≈ 263 ticks, about 5.3 seconds per cycle.
				if(view_width < banner.getScrollX())
					banner.scrollTo(0, 0);
				banner.scrollBy(4, 0);
			}
		}
	};

	@Override
	public void onClick(View view)
	{
		// One task serves every branch; its callback ignores the response, and each branch calls
		// execute at most once.
		HttpAsyncTask task = new HttpAsyncTask(SideMenuActivity.this, new HttpInterface()
		{
			@Override
			public void onResult(String obj)
			{
			}
		});

		Intent intent;
		// Most shortcuts log their label, open their screen with FLAG_ACTIVITY_CLEAR_TOP and
		// finish the menu. Close only finishes, and logout stays on the menu.
		switch (view.getId())
		{
			case R.id.close:
				finish();
				break;
			case R.id.top_menu1:
				// Home is the only shortcut that opens its screen without sending a log.
				intent = new Intent(SideMenuActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.top_menu2:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ud589\uc0ac\uc120\ud0dd"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				intent = new Intent(SideMenuActivity.this, ListActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.top_menu3:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\uc124\uc815"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				intent = new Intent(SideMenuActivity.this, SettingActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.top_menu11:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\uc990\uaca8\ucc3e\uae30"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				intent = new Intent(SideMenuActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Opens the same list page as the tab -2 menu entry, but with the code added to
				// the query and the isSyncalt flag set.
				intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code=" + Global.CODE);
				intent.putExtra("isSyncalt", true);
				startActivity(intent);
				finish();
				break;
			case R.id.top_menu12:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ub098\uc758 \uba54\ubaa8"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				intent = new Intent(SideMenuActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Same page with tab -6 and the isSyncalt flag.
				intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-6&code=" + Global.CODE);
				intent.putExtra("isSyncalt", true);
				startActivity(intent);
				finish();
				break;
			case R.id.top_menu4:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ub85c\uadf8\uc778"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				intent = new Intent(SideMenuActivity.this, LoginActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;
			case R.id.top_menu5:
				// Checks run in order: login, then the stored license value, then the booth flag;
				// the log is sent only when the page actually opens.
				Log.d("devuser", "license : " + prefs.getString("s2020_license", ""));
				if ("".equals(prefs.getString("s2020_sid", "")))
				{
					new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name))
							.setMessage("\ub85c\uadf8\uc778 \ud558\uc2dc\uaca0\uc2b5\ub2c8\uae4c?")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).setCancelable(false).create().show();
				}
				else
				{
					// This one stored license value blocks access with a dialog.
					if (prefs.getString("s2020_license", "").equals("0000"))
					{
						new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("\ub300\uc0c1\uc790\uac00 \uc544\ub2d9\ub2c8\ub2e4.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0, int arg1)
							{
							}
						}).setCancelable(false).create().show();
					}
					else
					{
						// Only exactly "N" blocks here, so an empty booth value passes, unlike the
						// booth checks elsewhere, which require "Y".
						if (prefs.getString("s2020_booth", "").equals("N"))
						{
							new AlertDialog.Builder(SideMenuActivity.this)
									.setTitle(getString(R.string.app_name)).setMessage("\ub300\uc0c1\uc790\uac00 \uc544\ub2d9\ub2c8\ub2e4.")
									.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int Which)
										{
										}
									}).setCancelable(false).create().show();
						}
						else
						{
							task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ub9c8\uc774\ud398\uc774\uc9c0"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
							intent = new Intent(SideMenuActivity.this, WebActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("isSyncalt", true);
							// The attendance page is addressed by the logged-in "s2020_sid" as
							// user_sid.
							intent.putExtra("page", Global.URL + "new_workshop/202001/app/php/attendance.php?user_sid=" + prefs.getString("s2020_sid", ""));
							startActivity(intent);
							finish();
						}
					}
				}
				break;
			case R.id.top_menu6:
				// Applies the same sequence as the booth group: login prompt, then "Y" opens
				// BoothActivity without finishing, anything else shows a dialog.
				if ("".equals(prefs.getString("s2020_sid", "")))
				{
					new AlertDialog.Builder(SideMenuActivity.this)
							.setTitle(getString(R.string.app_name)).setMessage("Available after login.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int Which)
								{
									Intent intent = new Intent(SideMenuActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{

						}
					}).setCancelable(false).setCancelable(false).create().show();
					// Returns instead of breaking, with the same effect since nothing follows the
					// switch.
					return;
				}
				else
				{
					if (prefs.getString("s2020_booth", "").equals("Y"))
					{
						task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ubd80\uc2a4\uc774\ubca4\ud2b8"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
						intent = new Intent(SideMenuActivity.this, BoothActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("s2020_sid", ""));
						startActivity(intent);
					}
					else
					{
						new AlertDialog.Builder(SideMenuActivity.this).setTitle(getString(R.string.app_name)).setMessage("Please note that the booth event is a member of the Korean Orthopedic Society.").
								setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
									}
								}).setCancelable(false).create().show();
					}

				}
				break;
			case R.id.top_menu7:
				// Logs before the sid is cleared.
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "\ub85c\uadf8\uc544\uc6c3"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				// Logout clears only "s2020_sid" and swaps the login and logout buttons.
				// "s2020_booth" and "s2020_license" keep their values, and the menu stays open.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("s2020_sid", "");
				editor.commit();
				top_menu4.setVisibility(View.VISIBLE);
				top_menu7.setVisibility(View.GONE);
				break;
		}
	}
}

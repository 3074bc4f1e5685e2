/*
 * An Android screen that shows a session page in a web view, appending the fixed code and the
 * device's ANDROID_ID to the page address from the intent. It also asks the server for display
 * settings and uses the JSON reply to color the top bar, add an optional bottom button bar and
 * draw a row of day selectors in one of two styles. Tapping a day starts a fresh copy of this
 * activity for that tab and closes the current one. A WebViewClient catches special links (back,
 * images, Word files, alarms, sharing, close, PDF) and handles them natively. onClick opens the
 * side menu, toggles the bottom popup, and for each of the five popup buttons sends a log request
 * before opening its page.
 */
package com.veltanor.koa.f2021;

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

public class GlanceICLActivity extends Activity implements View.OnClickListener {
	BottomMenu bottom;
	LinearLayout main_pop;
	M2WebView webview;
	ImageView back,menu;
	TextView home;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	LinearLayout top_menu,days,day_type1,day_type2;
	TextView top_menu_txt,month;
	/**
	 * Chosen from the server reply: 1 draws the boxed text tabs, 2 or 3 draws the weekday-and-date
	 * circles, and any other value draws no day row.
	 */
	int day_type = 0;
	/**
	 * Parsed from the reply's "bottom_menu" string: 0 hides the bottom bar, 1 adds three buttons,
	 * 2 adds a fourth.
	 */
	int bottom_menu = 0;
	/**
	 * Tab requested from the server; it comes from the intent and defaults to 0.
	 */
	int tab = 0;
	/**
	 * Sent as the code parameter on the page, settings and bottom-bar addresses built here.
	 */
	String iclCode="koa2021_icl";
	/**
	 * ANDROID_ID of this device, appended as deviceid to every address this activity builds.
	 */
	String device;
	LinearLayout bottom_layout, glance_overlay;
	/**
	 * Whether the dismissible overlay is shown on start; relaunches from a day tap pass false, so
	 * it appears only on first entry.
	 */
	boolean popup = true;

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0,0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2021_glance);
		getWindow().setWindowAnimations(0);
		prefs= getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		menu = (ImageView) findViewById(R.id.menu);
		menu.setOnClickListener(this);

		webview = (M2WebView) findViewById(R.id.webview);
		webview.Setting(this);

		main_pop = (LinearLayout) findViewById(R.id.f2021_main_pop);

		bottom = (BottomMenu) findViewById(R.id.bottom);
		bottom.setting(this);
		bottom.foot2.setOnClickListener(this);

		findViewById(R.id.f2021_main_popBt1).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt2).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt3).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt4).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt5).setOnClickListener(this);

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back through the web history first and leaves the screen only when there
				// is none.
				if(webview != null && webview.canGoBack()){
					webview.goBack();
				}else{
					finish();
				}
			}
		});

		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(GlanceICLActivity.this, MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and removes the activities
				// above it instead of stacking a new home screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});

		device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		Intent intent=getIntent();
		popup = intent.getBooleanExtra("popup", true);
		String params="";
		String page = intent.getStringExtra("page");
		// The separator depends on whether the page already has a query, e.g. "list.php?tab=3"
		// gets "&code=…" while "glance.php" gets "?code=…". A missing "page" extra makes this call
		// fail.
		if(page.contains("?"))
			params = "&code=" + iclCode + "&deviceid=" + device;
		else
			params = "?code=" +iclCode+ "&deviceid=" + device;

		glance_overlay = (LinearLayout) findViewById(R.id.glance_overlay);
		glance_overlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				glance_overlay.setVisibility(View.GONE);
			}
		});
		// The overlay hides itself on its first tap and is not shown again in this instance.
		if(popup){
			glance_overlay.setVisibility(View.VISIBLE);
		}

		webview.loadUrl(intent.getStringExtra("page") +params);
		// Text is drawn at 90 percent of the default size.
		webview.getSettings().setTextZoom(90);

		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		top_menu = (LinearLayout) findViewById(R.id.top_menu);
		days = (LinearLayout) findViewById(R.id.days);
		top_menu_txt = (TextView) findViewById(R.id.top_menu_txt);
		month = (TextView) findViewById(R.id.month);
		day_type1 = (LinearLayout) findViewById(R.id.day_type1);
		day_type2 = (LinearLayout) findViewById(R.id.day_type2);

		tab = intent.getIntExtra("tab", 0);


		// The settings reply drives the rest of the layout. A missing JSON key throws
		// JSONException, which is caught at the end, so the steps after the failing key are
		// skipped and the views built so far stay.
		new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
				try{
					Log.d("glance_result",result);
					JSONObject data = new JSONObject(result);
					top_menu.setBackgroundColor(Color.parseColor("#"+data.getString("session_topmenu_bg")));
					top_menu_txt.setTextColor(Color.parseColor("#"+data.getString("session_topmenu_font")));
					month.setText(data.getString("mon"));
					day_type = data.getInt("day_type");

					// An empty "bottom_menu" value is treated as 0, because Integer.parseInt
					// cannot read an empty string.
					if(data.getString("bottom_menu").equals("")){
						bottom_menu = 0;
					}else{
						bottom_menu = Integer.parseInt(data.getString("bottom_menu"));
					}

					if(bottom_menu == 1 || bottom_menu == 2) {
						bottom_layout.setVisibility(View.VISIBLE);
						// One params object is shared by all buttons; weight 1 with wrap width
						// splits the bar's width evenly, and the 1px left margin leaves a thin gap
						// between them.
						final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
						param.setMargins(1, 0, 0, 0);
						{
							ImageView iv = new ImageView(getApplicationContext());
							bottom_layout.addView(iv);
							iv.setLayoutParams(param);
							iv.setImageResource(R.drawable.bottom_menu01);
							iv.setBackgroundColor(Color.parseColor("#45455c"));
							iv.setPadding(50, 5, 50, 5);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(GlanceICLActivity.this, com.veltanor.koa.f2020.WebActivity.class);
									intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code=" + iclCode + "&tab=-1" + "&deviceid=" + device);
									startActivity(intent);
									// Each bottom button opens the session list in the f2020
									// WebActivity with its own tab value and closes this screen.
									finish();
								}
							});
						}
						{
							ImageView iv = new ImageView(getApplicationContext());
							bottom_layout.addView(iv);
							iv.setLayoutParams(param);
							iv.setImageResource(R.drawable.bottom_menu02);
							iv.setBackgroundColor(Color.parseColor("#45455c"));
							iv.setPadding(50, 5, 50, 5);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(GlanceICLActivity.this, com.veltanor.koa.f2020.WebActivity.class);
									intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code=" + iclCode + "&deviceid=" + device);
									startActivity(intent);
									finish();
								}
							});
						}
						{
							ImageView iv = new ImageView(getApplicationContext());
							bottom_layout.addView(iv);
							iv.setLayoutParams(param);
							iv.setImageResource(R.drawable.bottom_menu03);
							iv.setBackgroundColor(Color.parseColor("#45455c"));
							iv.setPadding(50, 5, 50, 5);

							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(GlanceICLActivity.this,com.veltanor.koa.f2020.WebActivity.class);
									intent.putExtra("page","http://voting.example/voting/php/session/list.php?code="+iclCode+"&tab=-2"+"&deviceid="+device);
									startActivity(intent);
									finish();
								}
							});
						}
						// Layout 2 adds this fourth button, which reuses the second button's image
						// but opens the list with a different tab value.
						if(bottom_menu == 2){
							ImageView iv = new ImageView(getApplicationContext());
							bottom_layout.addView(iv);
							iv.setLayoutParams(param);
							iv.setImageResource(R.drawable.bottom_menu02);
							iv.setBackgroundColor(Color.parseColor("#45455c"));
							iv.setPadding(50, 5, 50, 5);
							iv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(GlanceICLActivity.this, com.veltanor.koa.f2020.WebActivity.class);
									intent.putExtra("page", "http://voting.example/voting/php/session/list.php?code=" + iclCode + "&tab=-5" + "&deviceid=" + device);
									startActivity(intent);
									finish();
								}
							});
						}
					}
					// The "day" field is a string that holds a JSON array, so it is parsed a
					// second time here.
					final JSONArray day = new JSONArray(data.getString("day"));

					if(day_type == 1) { // 날짜 있는네모
						day_type1.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
						for (int i = 0; i < day.length(); i++) {
							final TextView tv = new TextView(getApplicationContext());
							day_type1.addView(tv);
							tv.setLayoutParams(param);
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41);
							// The cell whose tab equals the reply's own "tab" value gets the "on"
							// colors; all others get the normal menu colors.
							if(day.getJSONObject(i).getInt("tab") == data.getInt("tab")){
								tv.setTextColor(Color.parseColor("#" + data.getString("menu_font_on")));
								tv.setBackgroundColor(Color.parseColor("#" + data.getString("menu_bg_on")));
							}else{
								tv.setTextColor(Color.parseColor("#" + data.getString("menu_font")));
								tv.setBackgroundColor(Color.parseColor("#" + data.getString("menu_bg")));
							}

							tv.setText(day.getJSONObject(i).getString("name"));
							tv.setGravity(Gravity.CENTER);

							// The loop index is copied to a final local so the click listener can
							// read its day entry later.
							final int finalI = i;
							tv.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Log.d("clickTab","tab!!");
									// A day tap relaunches this activity with the chosen tab and
									// popup off, then finishes the current one without animation,
									// so the screen looks refreshed in place.
									Intent intent = new Intent(GlanceICLActivity.this, GlanceICLActivity.class);
									try {
										intent.putExtra("tab",day.getJSONObject(finalI).getInt("tab"));
										intent.putExtra("popup",false);
										intent.putExtra("page", "http://voting.example/voting/php/session/glance.php?code=" + iclCode + "&tab=" + day.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
									} catch (JSONException e) {
										e.printStackTrace();
									}
									startActivity(intent);
									finish();
									overridePendingTransition(0,0);
								}
							});
						}
					} else if(day_type == 2 || day_type == 3) { // 날짜만
						day_type2.setVisibility(View.VISIBLE);
						for (int i = 0; i < day.length(); i++) {
							// Each day is a 40x45 dp vertical column with the weekday label above
							// a 25 dp circle that has the date number centered over it.
							final LinearLayout day_layout = new LinearLayout(getApplicationContext());
							days.addView(day_layout);
							// addView gives the child default layout params, which is why the view
							// is added before its width and height are read and changed here.
							day_layout.getLayoutParams().width = dpToPx(40);
							day_layout.getLayoutParams().height = dpToPx(45);
							day_layout.setGravity(Gravity.CENTER);
							day_layout.setOrientation(LinearLayout.VERTICAL);
							{
								final TextView tv = new TextView(getApplicationContext());
								day_layout.addView(tv);
								tv.setGravity(Gravity.CENTER);
								tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
								tv.setText(day.getJSONObject(i).getString("week"));
								tv.setTypeface(null, Typeface.BOLD);
								tv.setTextColor(Color.parseColor("#282828"));
							}
							{
								// A FrameLayout stacks the number TextView on top of the circle
								// ImageView at the same 25 dp size.
								FrameLayout day_layout2 = new FrameLayout(getApplicationContext());
								day_layout.addView(day_layout2);
								day_layout2.getLayoutParams().width = dpToPx(25);
								day_layout2.setPadding(0, 5, 0, 0);

								final ImageView iv = new ImageView(getApplicationContext());
								day_layout2.addView(iv);
								iv.getLayoutParams().width = dpToPx(25);
								iv.getLayoutParams().height = dpToPx(25);
								iv.setImageResource(R.drawable.cir);
								iv.setColorFilter(Color.parseColor("#e3e5ec"));
								{
									final TextView tv = new TextView(getApplicationContext());
									day_layout2.addView(tv);

									tv.getLayoutParams().width = dpToPx(25);
									tv.getLayoutParams().height = dpToPx(25);
									tv.setGravity(Gravity.CENTER);
									tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
									tv.setText(day.getJSONObject(i).getString("day"));
									// A tab of -1 marks a day that cannot be chosen: its number is
									// greyed and no click listener is set.
									if (day.getJSONObject(i).getInt("tab") == -1) {
										tv.setTextColor(Color.parseColor("#9fa1a9"));
									} else {
										final int finalI = i;
										day_layout.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												Log.d("clickTab","tab!!!!");
												Intent intent = new Intent(GlanceICLActivity.this, GlanceICLActivity.class);
												try {
													Log.d("glance_debug", "http://voting.example/voting/php/session/glance.php?code=" + iclCode + "&tab=" + day.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);

													intent.putExtra("page", "http://voting.example/voting/php/session/glance.php?code=" + iclCode + "&tab=" + day.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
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

										tv.setTypeface(null, Typeface.BOLD);
										// The selected day shows a white number on a circle tinted
										// with the reply's "session_day_bg" color; other days keep
										// the light grey circle.
										if (day.getJSONObject(i).getInt("tab") == data.getInt("tab")) {
											tv.setTextColor(Color.parseColor("#ffffff"));
											iv.setColorFilter(Color.parseColor("#" + data.getString("session_day_bg")));
										} else {
											tv.setTextColor(Color.parseColor("#282828"));
										}
									}

								}
							}
						}
					}

				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		}
		).execute(new HttpParam("url","http://voting.example/voting/php/session/get_set.php"),new HttpParam("tab",tab+""),new HttpParam("code",iclCode));




		// Only onPageFinished and shouldOverrideUrlLoading are overridden; returning true means
		// the link was handled here and the web view does not load it.
		webview.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("glance_debug",url);
			}



			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// This prefix, the app name plus a newline, is used only as the share subject
				// below.
				String str = getString(R.string.app_name) + "\n";
				// A link to back.php acts just like the back button.
				if(url.contains("back.php")){
					if(webview != null && webview.canGoBack()){
						webview.goBack();
					}else{
						finish();
					}
					return true;
				}else if(url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")){
					Intent intent = new Intent(GlanceICLActivity.this, ImageViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("page", url);
					startActivity(intent);
					return true;
				}else if(url.endsWith(".doc") || url.endsWith(".docx")){
					// Word files are opened through the Google Docs viewer, because the WebView
					// does not render them itself. The link is encoded, so a query it carries stays
					// part of it.
					try {
						webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				}else{
					// glance.php links are left for the web view to load itself.
					if(url.contains("glance.php")){
						return false;
					}else if(url.contains("add_alarm.php")){
						// The link is split on "&" and "=" by position, e.g.
						// "add_alarm.php?a=12&b=307&c=09:05-09:50&d=Hi" gives id 12, day code 307,
						// start time "09:05" (the part before "-") and the URL-encoded message
						// "Hi".
						String[] tmp_arr = url.split("&");

						String idx = tmp_arr[0].split("=")[1];
						String date_tmp = tmp_arr[1].split("=")[1];
						String date = "";

						// The day code maps to a day of month: 307 gives 15, 308 gives 16, and any
						// other value gives 14.
						if(date_tmp.equals("307")){
							date = "15";
						}else if(date_tmp.equals("308")){
							date = "16";
						}else{
							date = "14";
						}

						String time = tmp_arr[2].split("=")[1].split("-")[0];
						String msg = tmp_arr[3].split("=")[1];

						Alarm alarm = new Alarm(GlanceICLActivity.this);


						try {
							// The alarm is set ten minutes before the start, borrowing an hour
							// when the minutes are below 10: "09:05" gives 8:55, while "10:30"
							// gives 10:20.
							if(Integer.parseInt(time.split(":")[1])<10){
								alarm.InsertAlarm(2021,9,Integer.parseInt(date),Integer.parseInt(time.split(":")[0])-1,Integer.parseInt(time.split(":")[1])+50,Integer.parseInt(idx),URLDecoder.decode(msg,"UTF-8"));
							}else{
								alarm.InsertAlarm(2021,9,Integer.parseInt(date),Integer.parseInt(time.split(":")[0]),Integer.parseInt(time.split(":")[1])-10,Integer.parseInt(idx),URLDecoder.decode(msg,"UTF-8"));
							}
							// The confirmation toast is shown only after InsertAlarm returns; a
							// decoding failure skips it.
							Toast.makeText(GlanceICLActivity.this,"\ucd94\uac00\uc644\ub8cc",Toast.LENGTH_SHORT).show();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						return true;
					}else if(url.contains("remove_alarm.php")){
						// Takes the value of the first "&" segment as the alarm id, the same
						// position add_alarm uses, so both links refer to one alarm by the same
						// id.
						String idx = url.split("&")[0].split("=")[1];
						Alarm alarm = new Alarm(GlanceICLActivity.this);
						alarm.DelAlarm(Integer.parseInt(idx));
						return true;
					} else if(url.contains("glance_sub.php")){
						// Session detail links open in WebPopupActivity instead of replacing this
						// page.
						Intent intent = new Intent(GlanceICLActivity.this, WebPopupActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("page", url);
						startActivity(intent);
						return true;

					} else if(url.contains("social.php")){
						Log.d("social_urlurl",url);

						// The query after "?" is kept whole: its third "&" segment's value,
						// decoded, is added to the subject, and the full query is appended to the
						// share page address sent as the text.
						String[] url_arr = url.split("\\?");
						String url1 = url_arr[1];
						String topic_title = url1.split("&")[2].split("=")[1];

						Intent message = new Intent(Intent.ACTION_SEND);
						message.setType("text/plain");

						try {
							// If decoding fails the error is ignored and the subject is only the
							// app name line.
							str += URLDecoder.decode(topic_title,"UTF-8");
						} catch (Exception e) {}
						String msg = "http://voting.example/koa/schem.php?" + url_arr[1];

						message.putExtra(Intent.EXTRA_SUBJECT,str);
						message.putExtra(Intent.EXTRA_TEXT,msg);

						// Sends the text through the system share chooser.
						Intent chooser = Intent.createChooser(message,"Session Share");
						startActivity(chooser);
						return true;
					}else  if(url.contains("close.php")){
						finish();
						return true;
					}
					else if(url.endsWith(".pdf")) {
						// PDF links are passed to the PDF helper along with this activity.
						new PDF(GlanceICLActivity.this,url);
						return true;
					}
					// Any other link is loaded by the web view itself.
					return false;
				}
			}
		});

	}

	private int dpToPx(int dp) {
		// Multiplies by the screen density and truncates, e.g. 40 dp at density 2.75 gives 110 px.
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((webview != null) && (keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		// If it wasn't the Back key or there's no web page history, bubble up to the default
		// system behavior (probably exit the activity)
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// One task is created for each click with an empty result handler; only the five popup
		// cases run it, as a one-way log request.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {

			}
		});
		switch (v.getId()){
			case R.id.menu:
				Intent intent = new Intent(this, SideMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,R.anim.stay);
				break;

			case R.id.foot2:
				// foot2 toggles the bottom popup and switches the bottom bar's image to match its
				// state.
				if(main_pop.getVisibility() == View.GONE){
					bottom.changeImg();
					main_pop.setVisibility(View.VISIBLE);
				}else{
					bottom.resetImg();
					main_pop.setVisibility(View.GONE);
				}

				break;

			case R.id.f2021_main_popBt1:
				// Each popup button logs its label together with GlobalF21.CODE and the device id,
				// then opens its page. GlanceActivity and the WebActivity used here are the
				// classes in this package, not the f2020 WebActivity that the bottom bar uses.
				task.execute(new HttpParam("url",GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE),new HttpParam("info","Program at a Glance"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
				Intent intent1 = new Intent(this,GlanceActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent1.putExtra("page",GlobalF21.EZVURL+"php/session/glance.php");
				startActivity(intent1);
				overridePendingTransition(0,0);
				break;

			case R.id.f2021_main_popBt2:
				task.execute(new HttpParam("url",GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE),new HttpParam("info","Oct. 14(Thu.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
				Intent intent2 = new Intent(this,WebActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("page",GlobalF21.EZVURL+"php/session/list.php?tab=306");
				startActivity(intent2);
				overridePendingTransition(0,0);
				break;

			case R.id.f2021_main_popBt3:
				task.execute(new HttpParam("url",GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE),new HttpParam("info","Oct. 15(Fri.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
				Intent intent3 = new Intent(this,WebActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.putExtra("page",GlobalF21.EZVURL+"php/session/list.php?tab=307");
				startActivity(intent3);
				overridePendingTransition(0,0);
				break;

			case R.id.f2021_main_popBt4:
				task.execute(new HttpParam("url",GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE),new HttpParam("info","Oct. 16(Sat.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
				Intent intent4 = new Intent(this,WebActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent4.putExtra("page",GlobalF21.EZVURL+"php/session/list.php?tab=308");
				startActivity(intent4);
				overridePendingTransition(0,0);
				break;

			case R.id.f2021_main_popBt5:
				task.execute(new HttpParam("url",GlobalF21.EZVURL+"php/log.php"), new HttpParam("code", GlobalF21.CODE),new HttpParam("info","Program by Category"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID)));
				Intent intent5 = new Intent(this,WebActivity.class);
				intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent5.putExtra("page",GlobalF21.EZVURL+"php/session/category.php");
				startActivity(intent5);
				overridePendingTransition(0,0);
				break;
		}
	}
}

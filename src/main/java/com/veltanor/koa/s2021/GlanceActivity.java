/*
 * Hosts the program-at-a-glance web page in a WebView and builds native day tabs and bottom
 * buttons around it from a settings JSON. onCreate appends the event code and device id to the
 * "page" extra and loads it. It then posts the current tab to get_set.php, and the reply sets
 * colours, the month label, the optional bottom buttons and the day selector. A WebViewClient
 * intercepts page links to go back, open images, view documents, set or delete alarms, share, or
 * close. onClick handles the side menu, the bottom popup toggle and five popup buttons that log
 * the choice and open another screen.
 */
package com.veltanor.koa.s2021;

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
import android.view.View.OnClickListener;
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
 * Serves as the click listener for the menu icon, the bottom bar's foot2 item and the five popup
 * buttons registered in onCreate; other views use their own anonymous listeners.
 */
public class GlanceActivity extends Activity implements OnClickListener {

	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	M2WebView webview;
	BottomMenu bottom;
	LinearLayout top_menu;
	LinearLayout bottom_layout;
	LinearLayout days;
	LinearLayout day_type1;
	LinearLayout day_type2;
	LinearLayout glance_overlay;
	LinearLayout main_pop;
	ImageView menu, back;
	TextView top_menu_txt;
	TextView home;
	TextView month;
	/**
	 * Layout mode from the settings reply: 1 selects the text tab row, 2 or 3 selects the week/day
	 * circle row, and any other value shows neither.
	 */
	int day_type=0;
	/**
	 * Bottom button count selector from the settings reply: 0 or an empty string adds nothing, 1
	 * adds three buttons, 2 adds four.
	 */
	int bottom_menu=0;
	/**
	 * Day tab requested through the intent, defaulting to 0, and sent to get_set.php so the reply
	 * can mark which day is selected.
	 */
	int tab=0;
	String device;
	/**
	 * Read from the "popup" extra; day-tab relaunches pass false so the overlay only appears on a
	 * fresh entry.
	 */
	boolean popup=true;
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("glance_log","Glance액티비티 OnCreate");
		setContentView(R.layout.s2021_glance);

		getWindow().setWindowAnimations(0);
		// Preferences and editor are opened here but not read or written elsewhere in this class.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		
		menu = (ImageView)findViewById(R.id.menu);
		menu.setOnClickListener(this);
		webview = (M2WebView)findViewById(R.id.webview);
		webview.Setting(this);
		main_pop = (LinearLayout)findViewById(R.id.s2021_main_pop);

		bottom = (BottomMenu)findViewById(R.id.bottom);
		bottom.setting(this);
		// Only foot2 of the bottom bar is routed to this activity's onClick, where it toggles
		// main_pop.
		bottom.foot2.setOnClickListener(this);

		findViewById(R.id.s2021_main_popBt1).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt2).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt3).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt4).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt5).setOnClickListener(this);

		back = (ImageView)findViewById(R.id.back);
		// Steps back through the WebView's history first and finishes only when there is no
		// earlier page, matching the hardware back key in onKeyDown.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(webview != null && webview.canGoBack()){
					webview.goBack();
				} else { finish(); }
			}
		});
		
		home = (TextView)findViewById(R.id.home);
		home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GlanceActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		// The ANDROID_ID is appended to every page link and day-tab URL as deviceid.
		device = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent gIntent = getIntent();
		popup = gIntent.getBooleanExtra("popup",true);
		String link = gIntent.getStringExtra("page");
		// Picks the separator so the query stays valid, e.g. "…/glance.php" becomes
		// "…/glance.php?code=C&deviceid=D" while "…/glance.php?tab=3" becomes
		// "…/glance.php?tab=3&code=C&deviceid=D".
		if( link.contains("?") ){
			link = link + "&code=" + GlobalS21.CODE + "&deviceid=" + device;
		}
		else{
			link = link + "?code=" + GlobalS21.CODE + "&deviceid=" + device;
		}
		
		glance_overlay = (LinearLayout)findViewById(R.id.glance_overlay);
		glance_overlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				glance_overlay.setVisibility(View.GONE);
			}
		});
		// The overlay starts in the layout's own state and is only forced visible here; tapping it
		// hides it.
		if(popup) glance_overlay.setVisibility(View.VISIBLE);
		
		webview.loadUrl(link);
		webview.getSettings().setTextZoom(90);

		bottom_layout = (LinearLayout)findViewById(R.id.bottom_layout);
		top_menu = (LinearLayout)findViewById(R.id.top_menu);
		days = (LinearLayout)findViewById(R.id.days);
		top_menu_txt = (TextView)findViewById(R.id.top_menu_txt);
		month = (TextView)findViewById(R.id.month);
		
		day_type1 = (LinearLayout)findViewById(R.id.day_type1);
		day_type2 = (LinearLayout)findViewById(R.id.day_type2);

		// The native tab views are filled only after the asynchronous reply arrives, so they stay
		// empty until onResult runs.
		tab = gIntent.getIntExtra("tab", 0);
		HttpAsyncTask h2 = new HttpAsyncTask(GlanceActivity.this, 
				new HttpInterface(){

					@Override
					public void onResult(String result) {
						try {
							Log.d("glance_result",result);
							JSONObject obj = new JSONObject(result);
							// Colour fields come without a leading '#', so it is prepended before
							// parsing; a malformed value makes parseColor throw.
							top_menu.setBackgroundColor(Color.parseColor("#"+obj.getString("session_topmenu_bg")));
							top_menu_txt.setTextColor(Color.parseColor("#"+obj.getString("session_topmenu_font")));
							month.setText(obj.getString("mon"));


							day_type = obj.getInt("day_type");
							
							// An empty "bottom_menu" string counts as 0; any other text is parsed
							// as an integer.
							if(obj.getString("bottom_menu").equals("")) bottom_menu = 0;
							else bottom_menu = Integer.parseInt(obj.getString("bottom_menu"));

							// Shared by every bottom button: weight 1 splits the bar evenly, and
							// the 1px left margin separates adjacent buttons.
							LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
							layoutParams.setMargins(1,0,0,0);

							// Each button opens list.php in WebActivity with a different tab value
							// (-1, none, -2, and -5 for the fourth) and finishes this screen.
							if(bottom_menu == 1 || bottom_menu == 2){
								bottom_layout.setVisibility(View.VISIBLE);

								final ImageView n1 = new ImageView(getApplicationContext()); 
								bottom_layout.addView(n1);
								n1.setLayoutParams(layoutParams);
								n1.setImageResource(R.drawable.bottom_menu01);
								n1.setBackgroundColor(Color.parseColor("#45455c"));
								n1.setPadding(50, 5, 50, 5);
								n1.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {
									Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
									intent.putExtra("page","http://vote-host.example/voting/php/session/list.php?code=" + GlobalS21.CODE + "&tab=-1&deviceid=" + device);
									startActivity(intent);
									finish();
								}});

								final ImageView n2 = new ImageView(getApplicationContext());
								bottom_layout.addView(n2);
								n2.setLayoutParams(layoutParams);
								n2.setImageResource(R.drawable.bottom_menu02);
								n2.setBackgroundColor(Color.parseColor("#45455c"));
								n2.setPadding(50, 5, 50, 5);
								n2.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {
									Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
									intent.putExtra("page","http://vote-host.example/voting/php/session/list.php?code=" + GlobalS21.CODE + "&deviceid=" + device);
									startActivity(intent);
									finish();
								}});

								final ImageView n3 = new ImageView(getApplicationContext());
								bottom_layout.addView(n3);
								n3.setLayoutParams(layoutParams);
								n3.setImageResource(R.drawable.bottom_menu03);
								n3.setBackgroundColor(Color.parseColor("#45455c"));
								n3.setPadding(50, 5, 50, 5);
								n3.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {
									Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
									intent.putExtra("page","http://vote-host.example/voting/php/session/list.php?code=" + GlobalS21.CODE + "&tab=-2&deviceid=" + device);
									startActivity(intent);
									finish();
								}});

								// Mode 2 adds a fourth button on top of the three above, reusing
								// the bottom_menu02 image.
								if(bottom_menu == 2){
									final ImageView n4 = new ImageView(getApplicationContext());
									bottom_layout.addView(n4);
									n4.setLayoutParams(layoutParams);
									n4.setImageResource(R.drawable.bottom_menu02);
									n4.setBackgroundColor(Color.parseColor("#45455c"));
									n4.setPadding(50, 5, 50, 5);
									n4.setOnClickListener(new OnClickListener() {@Override public void onClick(View v) {
										Intent intent = new Intent(GlanceActivity.this, WebActivity.class);
										intent.putExtra("page", "http://vote-host.example/voting/php/session/list.php?code=" + GlobalS21.CODE + "&tab=-5&deviceid=" + device);
										startActivity(intent);
										finish();
									}});
								}
							}

							// The "day" field holds a JSON array encoded as a string, so it is
							// parsed a second time.
							final JSONArray day = new JSONArray(obj.getString("day"));
							Log.d("glance_log","day_type: "+day_type);
							if(day_type == 1){
								day_type1.setVisibility(View.VISIBLE);

								LinearLayout.LayoutParams dayParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
								for (int i = 0; i < day.length(); i++) {
									final TextView day1 = new TextView(getApplicationContext());
									day_type1.addView(day1);
									day1.setLayoutParams(dayParams);
									day1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 41);
									// A tab whose id equals the reply's "tab" gets the "on"
									// colours; the rest get the normal ones.
									if (day.getJSONObject(i).getInt("tab") == obj.getInt("tab")) {
										day1.setTextColor(Color.parseColor("#"+obj.getString("menu_font_on")));
										day1.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg_on")));
									} else {
										day1.setTextColor(Color.parseColor("#"+obj.getString("menu_font")));
										day1.setBackgroundColor(Color.parseColor("#"+obj.getString("menu_bg")));
									}
									day1.setText(day.getJSONObject(i).getString("name"));
									day1.setGravity(Gravity.CENTER);
									final int finalI = i;
									day1.setOnClickListener(new OnClickListener() { @Override
										public void onClick(View v) {
											Log.d("clickTab", "tab!!");
											Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
											// Relaunches this activity for the tapped day with the
											// overlay suppressed; if reading the tab fails, the
											// intent still starts but lacks the page extra.
											try {intent.putExtra("tab", day.getJSONObject(finalI).getInt("tab"));intent.putExtra("popup", false); intent.putExtra("page", "http://vote-host.example/voting/php/session/glance.php?code=" + GlobalS21.CODE + "&tab=" + day.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);} catch (JSONException e) {e.printStackTrace();}
											startActivity(intent);
											finish();
											overridePendingTransition(0, 0);
										}
									});
								}
							}else if(day_type == 2 || day_type == 3 ){
								day_type2.setVisibility(View.VISIBLE);
								// Each entry becomes a 40x45dp column holding a week label above a
								// 25dp circle with the day number on top of it.
								for (int i = 0; i < day.length(); i++) {
									final LinearLayout day2 = new LinearLayout(getApplicationContext());
									days.addView(day2);
									// The LayoutParams read here exist only because addView ran
									// first; reordering these lines leaves getLayoutParams null.
									day2.getLayoutParams().width = dpToPx(40);
									day2.getLayoutParams().height = dpToPx(45);
									day2.setGravity(Gravity.CENTER);
									day2.setOrientation(LinearLayout.VERTICAL);

				            			TextView d1 = new TextView(getApplicationContext());
				            			day2.addView(d1);
				            			d1.setGravity(Gravity.CENTER);
				            			d1.setTextSize(TypedValue.COMPLEX_UNIT_PX, 35);
				            			d1.setText(day.getJSONObject(i).getString("week"));
				            			d1.setTypeface(null, Typeface.BOLD);
				            			d1.setTextColor(Color.parseColor("#282828"));
											
				            			FrameLayout d2 = new FrameLayout(getApplicationContext());
				            			day2.addView(d2);
				            			d2.getLayoutParams().width = dpToPx(25);
				            			d2.setPadding(0, 5, 0, 0);	
				            			
				            				ImageView v1 = new ImageView(getApplicationContext());
				            				d2.addView(v1);
				            				v1.getLayoutParams().width = dpToPx(25);
				            				v1.getLayoutParams().height = dpToPx(25);
				            				v1.setImageResource(R.drawable.cir);
				            				v1.setColorFilter(Color.parseColor("#e3e5ec"));

				            				TextView d3 = new TextView(getApplicationContext());
				            				d2.addView(d3);
				            				d3.getLayoutParams().width = dpToPx(25);
				            				d3.getLayoutParams().height = dpToPx(25);
				            				d3.setGravity(Gravity.CENTER);
				            				d3.setTextSize(TypedValue.COMPLEX_UNIT_PX, 38);
				            				d3.setText(day.getJSONObject(i).getString("day"));
				            					// A tab of -1 marks a day with no content: its
				            					// number is greyed and no click listener is
				            					// attached.
				            					if (day.getJSONObject(i).getInt("tab") == -1) {
				            						d3.setTextColor(Color.parseColor("#9fa1a9"));
				            					} else {
												final int finalI = i;
												day2.setOnClickListener(new OnClickListener() { @Override
													public void onClick(View v) {
														Log.d("clickTab", "tab!!!!");
														Intent intent = new Intent(GlanceActivity.this, GlanceActivity.class);
														try {
															Log.d("glance_url", "http://vote-host.example/voting/php/session/glance.php?code=" + GlobalS21.CODE + "&tab=" + day.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
															intent.putExtra("page", "http://vote-host.example/voting/php/session/glance.php?code=" + GlobalS21.CODE + "&tab=" + day.getJSONObject(finalI).getInt("tab") + "&deviceid=" + device);
															intent.putExtra("tab", day.getJSONObject(finalI).getInt("tab"));
															intent.putExtra("popup", false);
														} catch (JSONException e) {e.printStackTrace();}

														startActivity(intent);
														finish();
														overridePendingTransition(0, 0);
													}
												});
					            					d3.setTypeface(null, Typeface.BOLD);
					            					// Only the selected day gets white text and its
					            					// circle tinted with session_day_bg; other clickable
					            					// days keep the grey circle.
					            					if (day.getJSONObject(i).getInt("tab") == obj.getInt("tab")) {
					            						d3.setTextColor(Color.parseColor("#ffffff"));
														v1.setColorFilter(Color.parseColor("#"+obj.getString("session_day_bg")));
					            					} else {
					            						d3.setTextColor(Color.parseColor("#282828"));
					            					}
				            				}		
									
								}
							}						

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

		});							        
		// Posts the current tab and event code to get_set.php; the reply is handled by the
		// onResult above.
		h2.execute(new HttpParam[] {new HttpParam("url","http://vote-host.example/voting/php/session/get_set.php"),
				new HttpParam("tab",tab + ""),
				new HttpParam("code",GlobalS21.CODE)});					
			
		

		
		
		// The client is set after loadUrl, so the first page load may start before these overrides
		// are installed.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run top to bottom and the first match wins, so a URL containing
				// "back.php" is never treated as an image or document.
				if (url.contains("back.php")) {
					if(webview != null && webview.canGoBack()){
						webview.goBack();
					} else { finish(); }
					return true;
				} else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
					Intent intent = new Intent(GlanceActivity.this, ImageViewActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("page", url);
					startActivity(intent);
					return true;
				} else if (url.endsWith(".doc") || url.endsWith(".docx")) {
					try {
						webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					return true;
				} else if (url.contains("glance.php")) {
					return false;
				} else if (url.contains("add_alarm.php")) {
					// Parameters are read by position, not name: the first four '&'-separated
					// parts are percode, media, start and msg.
					String[] url_temp = url.split("&");
					String percode = paramValue(url_temp, 0);
					String media = paramValue(url_temp, 1);
					String start = paramValue(url_temp, 2);
					String msg = paramValue(url_temp, 3);
					// Any missing parameter swallows the link without setting an alarm.
					if (percode == null || media == null || start == null || msg == null) {
						return true;
					}
					// Keeps the start of a range, e.g. "09:05-10:00" becomes "09:05"; a value
					// without ':' is rejected next.
					start = start.split("-")[0];
					if (start.split(":").length < 2) {
						return true;
					}

					Alarm al = new Alarm(GlanceActivity.this);
					
					// Media codes 260, 261 and 262 map to day 8, 9 and 10; any other code falls
					// back to 8.
					int day = 8;
					if(media.equals("260")){
						day = 8;
					} else if(media.equals("261")){
						day = 9;
					} else if(media.equals("262")){
						day = 10;
					} else{
						day = 8;
					}
					// Subtracting 10 minutes borrows an hour when the minute is under 10, e.g.
					// 09:05 becomes hour 8, minute 55; 09:30 becomes 9:20.
					try {
						//여기서 10분 전에 울리도록 설정
						if(Integer.parseInt(start.split(":")[1]) < 10){
							al.InsertAlarm(2021, 6, day, Integer.parseInt(start.split(":")[0])-1,  Integer.parseInt(start.split(":")[1])+50,  Integer.parseInt(percode),  URLDecoder.decode(msg, "UTF-8"));
						}
						else{
							al.InsertAlarm(2021, 6, day, Integer.parseInt(start.split(":")[0]),  Integer.parseInt(start.split(":")[1])-10,  Integer.parseInt(percode),  URLDecoder.decode(msg, "UTF-8"));
						}
						// A bad number is caught and logged, yet the code after this line is
						// skipped only for the failing call; on success the confirmation toast
						// shows.
						Toast.makeText(GlanceActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
					} catch (UnsupportedEncodingException e) {e.printStackTrace();}
					catch (NumberFormatException e) {e.printStackTrace();}

					return true;
				} else if (url.contains("remove_alarm.php")) {
					// Only the first parameter is read; its value is the id passed to DelAlarm,
					// and a non-numeric value is logged and ignored.
					String[] url_temp = url.split("&");
					String percode = paramValue(url_temp, 0);
					if (percode == null) {
						return true;
					}

					Alarm al = new Alarm(GlanceActivity.this);
					try {
						al.DelAlarm(Integer.parseInt(percode));
					} catch (NumberFormatException e) {e.printStackTrace();}
					return true;
				} else if(url.contains("glance_sub.php")){
					Log.d("glance_log","glance_sub");
					// CLEAR_TOP is added so an existing WebPopupActivity in the task is reused
					// rather than stacked.
					Intent intent = new Intent(GlanceActivity.this, WebPopupActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("page", url);
					startActivity(intent);
					return true;
				}else if(url.contains("social.php")){
					Log.d("social_urlurl",url);
					// The part after '?' is kept whole for the shared link, while its third '&'
					// parameter becomes the subject line.
					String[] url_temp = url.split("\\?");
					if (url_temp.length < 2) {
						return true;
					}
					String url_temp2 = paramValue(url_temp[1].split("&"), 2);

					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.setType("text/plain");

					String subject = getString(R.string.app_name)+"\n";
					// If the third parameter is missing, decoding null throws and is swallowed,
					// leaving only the app name as subject.
					try{
						subject += URLDecoder.decode(url_temp2, "UTF-8");
					}catch (Exception e){}
					// The share text rebuilds a schem.php link carrying the original query
					// unchanged.
					String text = "http://vote-host.example/share/schem.php?" + url_temp[1];

					intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
					intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
					Intent chooser = Intent.createChooser(intent,"Session Share");
					startActivity(chooser);

					return true;
				}else if(url.contains("close.php")){
					// close.php ends this activity regardless of WebView history.
					finish();
					return true;
				} else if(url.endsWith(".pdf"))  {
					// The PDF viewer takes the link, so the WebView does not load it.
					new PDF(GlanceActivity.this, url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.d("glance_url", url);
			}

		});
	}

	/**
	 * Converts density-independent pixels using the display density and truncates, e.g. 40dp at
	 * density 2.0 gives 80px and at 1.5 gives 60px.
	 */
	private int dpToPx(int dp){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	/**
	 * Returns null for a null array or out-of-range index instead of throwing, so callers can
	 * check each parameter uniformly.
	 */
	private static String paramValue(String[] parts, int index) {
		if (parts == null || index < 0 || index >= parts.length) {
			return null;
		}
		// Only the text between the first and second '=' is returned, e.g.
		// "…/add_alarm.php?percode=12" yields "12"; a part with no '=' yields null.
		String[] kv = parts[index].split("=");
		return kv.length > 1 ? kv[1] : null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back key walks WebView history first and falls through to the default handling, which
		// finishes the activity, once there is no earlier page.
		if (webview != null && keyCode == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v) {
		// A fresh task is built per click because an AsyncTask can run only once; its empty
		// callback ignores the log response.
		HttpAsyncTask h = new HttpAsyncTask(GlanceActivity.this, 
				new HttpInterface(){

					@Override
					public void onResult(String result) {
					}

		});	
		
		switch(v.getId()) {
			case R.id.menu:
				Intent intent_side = new Intent(GlanceActivity.this, SideMenuActivity.class);
				intent_side.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent_side);
				overridePendingTransition(R.anim.slide_in_left,R.anim.stay);
				break;
			case R.id.foot2:
				// Toggles the popup, and the bottom bar image is switched to match so the two stay
				// in sync.
				if(main_pop.getVisibility() == View.GONE) {
					bottom.changeImg();
					main_pop.setVisibility(View.VISIBLE);
				} else {
					bottom.resetImg();
					main_pop.setVisibility(View.GONE);
				}
				break;
			case R.id.s2021_main_popBt1:
				// Each popup button first logs its label with the code and device id, then opens
				// its target screen without a transition.
				h.execute(new HttpParam[] {new HttpParam("url",GlobalS21.EZVURL+"php/log.php"),
						new HttpParam("code",GlobalS21.CODE),
						new HttpParam("info","Program at a Glance"),
						new HttpParam("deviceid",android.provider.Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID))});

				Intent intent = new Intent(this, GlanceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page",GlobalS21.EZVURL+"php/session/glance.php");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.s2021_main_popBt2:
				h.execute(new HttpParam[] {new HttpParam("url",GlobalS21.EZVURL+"php/log.php"),
						new HttpParam("code",GlobalS21.CODE),
						new HttpParam("info","7.08(목)"),
						new HttpParam("deviceid",android.provider.Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID))});

				Intent intent2 = new Intent(this, WebActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("page",GlobalS21.EZVURL+"php/session/list.php?tab=260");
				startActivity(intent2);
				overridePendingTransition(0, 0);
				break;
			case R.id.s2021_main_popBt3:
				h.execute(new HttpParam[] {new HttpParam("url",GlobalS21.EZVURL+"php/log.php"),
						new HttpParam("code",GlobalS21.CODE),
						new HttpParam("info","7.09(금)"),
						new HttpParam("deviceid",android.provider.Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID))});

				Intent intent3 = new Intent(this, WebActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent3.putExtra("page",GlobalS21.EZVURL+"php/session/list.php?tab=261");
				startActivity(intent3);
				overridePendingTransition(0, 0);
				break;
			case R.id.s2021_main_popBt4:
				h.execute(new HttpParam[]{new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
						new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "7.10(토)"),
						new HttpParam("deviceid", android.provider.Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID))});

				Intent intent4 = new Intent(this, WebActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent4.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=262");
				startActivity(intent4);
				overridePendingTransition(0, 0);
				break;
			case R.id.s2021_main_popBt5:
				h.execute(new HttpParam[] {new HttpParam("url",GlobalS21.EZVURL+"php/log.php"),
						new HttpParam("code",GlobalS21.CODE),
						new HttpParam("info","Program by Category"),
						new HttpParam("deviceid",android.provider.Settings.Secure.getString(this.getContentResolver(),Settings.Secure.ANDROID_ID))});

				Intent intent5 = new Intent(this, WebActivity.class);
				intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent5.putExtra("page",GlobalS21.EZVURL+"php/session/category.php");
				startActivity(intent5);
				overridePendingTransition(0, 0);
				break;
		}
	}
}

/*
 * Shows a conference schedule page in a web view and builds native header, footer and day-tab
 * controls around it from a settings response. onCreate loads the page from the "page" extra,
 * adding the code and device id. It then asks get_set.php for the settings of the tab given by the
 * "tab" extra. The async result colours the header and adds footer buttons and day tabs. Each day
 * tab restarts this activity for its tab with the overlay turned off. A custom WebViewClient
 * handles certain links itself, such as back, images, documents, alarms, sharing, close and PDFs.
 * onClick serves the side menu, the footer toggle and the popup buttons, which send a log request
 * before opening their page.
 */
package com.veltanor.koa.f2020;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Settings.Secure;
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
 * Registered as the click listener for the side-menu icon, the footer's foot2 button and the five
 * popup buttons; other views get their own anonymous listeners.
 */
public class GlanceActivity extends Activity implements OnClickListener{
	
	SharedPreferences prefs;
	Editor editor;

	//메인팝업배경
	LinearLayout main_pop;
	
	ImageView menu;
	M2WebView webview;
	
	LinearLayout top_menu;
	TextView top_menu_txt;
	TextView home;
	//하단메뉴버튼 영역
	LinearLayout bottom_layout;
	
	TextView month;
	/**
	 * Set from the server's day_type: 1 fills the day_type1 row with named tabs, 2 or 3 fills the
	 * days strip with circles inside day_type2, and any other value builds no tabs.
	 */
	int day_type = 0;
	//하단메뉴타입1
	LinearLayout day_type1;
	//하단메뉴타입2
	LinearLayout day_type2;
	LinearLayout days;
	/**
	 * Number of footer buttons to build: 1 gives three buttons, 2 gives four, and 0 (also used for
	 * an empty server value) or any other number gives none.
	 */
	int bottom_menu = 0;
	//탭
	int tab = 0;
	
	LinearLayout glance_overlay;
	
	BottomMenu bottom;
	ImageView back;
	
	String device; 
	/**
	 * Every exit, including the ones started from the listeners below, goes through here, so
	 * leaving this screen never plays a transition animation.
	 */
	@Override
	public void finish(){
		super.finish();
		
		overridePendingTransition(0,0);
	}
	/**
	 * Whether the glance_overlay is shown on start; day-tab relaunches pass false so the overlay
	 * is not shown again on each tab switch.
	 */
	boolean popup = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2020_glance);
		// Turns off window animations so relaunching this activity for another tab looks like an
		// in-place update.
		getWindow().setWindowAnimations(0);
		
		prefs = this.getSharedPreferences("m2comm", MODE_PRIVATE);
		editor = prefs.edit();
		
		menu = (ImageView) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		
		webview = (M2WebView) findViewById(R.id.webview);
		webview.Setting(GlanceActivity.this);
		
		main_pop = (LinearLayout)findViewById(R.id.s2020_main_pop);
	
		bottom = (BottomMenu)findViewById(R.id.bottom);
		bottom.setting(this);
		// foot2 is routed to this activity's onClick, where it toggles main_pop and swaps the
		// footer image.
		bottom.foot2.setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);
		
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
	 	        @Override
            	public void onClick(View v) {
	 	        	// Steps back through the web view's history first and only closes the screen
	 	        	// once there is nothing left to go back to.
	 	        	if(webview !=null && webview.canGoBack()){
	 	        		webview.goBack();
	 	        	}
	 	        	else {
	 	        		finish();
	 	        	}
            	}
		});
		 
		home = (TextView) findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
 	        @Override
        	public void onClick(View v) {
 	        	Intent i = new Intent(GlanceActivity.this, MainActivity.class);
 	        	// CLEAR_TOP makes MainActivity come back to the top of the task, and finish()
 	        	// drops this screen as well.
 	        	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    			startActivity(i);
    			finish();
        	}
		});
		
		// The device id is appended to the page URL here and to every URL built in the listeners
		// below.
		device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		Intent in = getIntent();
		popup = in.getBooleanExtra("popup", true);
		String mc = "";
		// Picks the separator so the added parameters stay valid: "list.php?tab=3" gets "&code=…",
		// while "glance.php" gets "?code=…". The "page" extra must be present, because contains is
		// called on it directly.
		if(in.getStringExtra("page").contains("?")){
			mc = "&code=" + Global.CODE + "&deviceid=" + device;
		}
		
		else {
			mc = "?code=" + Global.CODE + "&deviceid=" + device;
		}
		
		glance_overlay = (LinearLayout)findViewById(R.id.glance_overlay);
		glance_overlay.setOnClickListener(new View.OnClickListener() {
 	        @Override
        	public void onClick(View v) {
 	        	glance_overlay.setVisibility(View.GONE);
        	}
		});
		// The overlay starts hidden from the layout and is shown only when popup is true; tapping
		// it hides it again.
		if(popup) glance_overlay.setVisibility(View.VISIBLE);

		webview.loadUrl(in.getStringExtra("page")+mc);
		// Text zoom of 90 shrinks the page's text to 90% of its normal size.
		webview.getSettings().setTextZoom(90);
		
		bottom_layout =  findViewById(R.id.bottom_layout);
		top_menu = findViewById(R.id.top_menu);
		days = findViewById(R.id.days);
		top_menu_txt =  findViewById(R.id.top_menu_txt);
		month = findViewById(R.id.month);
		day_type1= (LinearLayout) findViewById(R.id.day_type1);
		day_type2= (LinearLayout) findViewById(R.id.day_type2);
		
		tab = in.getIntExtra("tab", 0);
		
		// Runs after get_set.php answers. Each view below is added as it is built, so a
		// JSONException partway through leaves the controls added so far on screen and skips the
		// rest.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
			
			@Override
			public void onResult(String result) {
				try {
					Log.d("glance_result", result);
					JSONObject jobj = new JSONObject(result);
					// The server sends colours as hex digits without the leading '#', so it is
					// added before parsing.
					top_menu.setBackgroundColor ( Color.parseColor("#"+jobj.getString("session_topmenu_bg")));
					top_menu_txt.setTextColor ( Color.parseColor("#"+jobj.getString("session_topmenu_font")));
					month.setText(jobj.getString("mon"));
					
					day_type = jobj.getInt("day_type");
					// An empty bottom_menu string means no footer; any other value is parsed as an
					// integer.
					if(jobj.getString("bottom_menu").equals("")){
						bottom_menu = 0;
					}
					else {
						bottom_menu = Integer.parseInt(jobj.getString("bottom_menu"));
					}
					
					// One params object is shared by all footer buttons; the weight of 1 splits
					// the row width evenly, and the 1-pixel left margin leaves a thin gap between
					// buttons.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
					params.setMargins(1, 0, 0, 0);
					if(bottom_menu == 1 || bottom_menu == 2){
						bottom_layout.setVisibility(View.VISIBLE);
						
						ImageView iv1 = new ImageView(getApplicationContext());
						bottom_layout.addView(iv1);
						iv1.setLayoutParams(params);
						iv1.setImageResource(R.drawable.bottom_menu01);
						iv1.setBackgroundColor(Color.parseColor("#45455c"));
						iv1.setPadding(50, 5, 50, 5);
						// Each footer button opens the session list with its own tab value (-1
						// here, none for the second, -2 for the third, -5 for the fourth) and
						// closes this screen.
						iv1.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(GlanceActivity.this, WebActivity.class);
								i.putExtra("page", "http://conference.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-1&deviceid="+device );
								startActivity(i);
								finish();
							}
						});
						ImageView iv2 = new ImageView(getApplicationContext());
						bottom_layout.addView(iv2);
						iv2.setLayoutParams(params);
						iv2.setImageResource(R.drawable.bottom_menu02);
						iv2.setBackgroundColor(Color.parseColor("#45455c"));
						iv2.setPadding(50, 5, 50, 5);
						iv2.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(GlanceActivity.this, WebActivity.class);
								i.putExtra("page", "http://conference.example/voting/php/session/list.php?code=" + Global.CODE + "&deviceid="+device );
								startActivity(i);
								finish();
							}
						});
						
						ImageView iv3 = new ImageView(getApplicationContext());
						bottom_layout.addView(iv3);
						iv3.setLayoutParams(params);
						iv3.setImageResource(R.drawable.bottom_menu03);
						iv3.setBackgroundColor(Color.parseColor("#45455c"));
						iv3.setPadding(50, 5, 50, 5);
						iv3.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Intent i = new Intent(GlanceActivity.this, WebActivity.class);
								i.putExtra("page", "http://conference.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-2&deviceid="+device  );
								startActivity(i);
								finish();
							}
						});
						
						// A fourth button is added only for bottom_menu 2, so type 2 gives four
						// equal columns instead of three.
						if(bottom_menu == 2){
							ImageView iv4 = new ImageView(getApplicationContext());
							bottom_layout.addView(iv4);
							iv4.setLayoutParams(params);
							iv4.setImageResource(R.drawable.bottom_menu02);
							iv4.setBackgroundColor(Color.parseColor("#45455c"));
							iv4.setPadding(50, 5, 50, 5);
							iv4.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									Intent i = new Intent(GlanceActivity.this, WebActivity.class);
									i.putExtra("page", "http://conference.example/voting/php/session/list.php?code=" + Global.CODE + "&tab=-5&deviceid="+device  );
									startActivity(i);
									finish();
								}
							});
						}
					}
					
					// The "day" field holds the array as a JSON string, so it is parsed a second
					// time here.
					JSONArray day_info = new JSONArray(jobj.getString("day")); 
					String tmp = "";
			    	if(day_type == 1){
			    		day_type1.setVisibility(View.VISIBLE);	
			    		
			    		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			    		for(int i=0; i<day_info.length(); i++){
			    			TextView day = new TextView(getApplicationContext());
			    			day_type1.addView(day);
			    			day.setLayoutParams(params2);
			    			day.setTextSize(TypedValue.COMPLEX_UNIT_PX,41);
			    			
			    			// The entry whose tab matches the server's current tab gets the "on"
			    			// colours; all the others get the normal menu colours.
			    			if(day_info.getJSONObject(i).getInt("tab") == jobj.getInt("tab")){
			    				day.setTextColor( Color.parseColor("#"+jobj.getString("menu_font_on")) );
			    				day.setBackgroundColor(Color.parseColor("#"+jobj.getString("menu_bg_on")));
			    			}
			    			else {
			    				day.setTextColor( Color.parseColor("#"+jobj.getString("menu_font")) );
								day.setBackgroundColor(Color.parseColor("#"+jobj.getString("menu_bg")));
			    			}
			    			day.setText(day_info.getJSONObject(i).getString("name"));
			    			day.setGravity(Gravity.CENTER);
			    			
			    			// Copies the loop index into a final local so each listener reads its
			    			// own day entry when clicked.
			    			final int j = i;
			    			day.setOnClickListener(new View.OnClickListener(){

				   	 	        @Override
				   	 	        public void onClick(View v) {
				   	 	        
				   	 	        	Log.d("clickTab","tab!!");
				   	 	        	// Switching days starts a fresh instance of this activity for
				   	 	        	// the chosen tab and finishes the current one, so only one
				   	 	        	// glance screen stays on the stack.
				   	 	        	Intent intent = new Intent(GlanceActivity.this,GlanceActivity.class); 
				   	 	        	try {
										intent.putExtra("tab", day_info.getJSONObject(j).getInt("tab"));
										intent.putExtra("popup", false);
										intent.putExtra("page", "http://conference.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+day_info.getJSONObject(j).getInt("tab")+"&deviceid="+device);
									} catch (JSONException e) {
										e.printStackTrace();
									}
							        startActivity(intent);
				        			finish();
				        			// Called after finish() so that the hand-over to the new
				        			// instance also runs without animation.
				        			overridePendingTransition(0,0);
				   	 	       }
			    			}); 
			    		}	
			    	}
			    	
			    	else if(day_type == 2 || day_type == 3)
			    	{
			    		day_type2.setVisibility(View.VISIBLE);
			    		String week = "";
			    		for(int i=0; i<day_info.length(); i++){
			    			LinearLayout separate = new LinearLayout(getApplicationContext());
			    			days.addView(separate);
			    			// Layout params only exist once the view is added to its parent, so
			    			// addView has to come before these size changes.
			    			separate.getLayoutParams().width = dpToPx(40);
			    			separate.getLayoutParams().height = dpToPx(45);
			    			separate.setGravity(Gravity.CENTER);
			    			separate.setOrientation(LinearLayout.VERTICAL);
			    			
			    			TextView day_week = new TextView(getApplicationContext());
			    			separate.addView(day_week);
			    			day_week.setGravity(Gravity.CENTER);
			    			day_week.setTextSize(TypedValue.COMPLEX_UNIT_PX,35);
			    			week = day_info.getJSONObject(i).getString("week");
			    			day_week.setText(week);
			    			day_week.setTypeface(null, Typeface.BOLD);
			    			day_week.setTextColor(Color.parseColor("#282828"));
			    			
			    			
			    			FrameLayout static_tab_layout = new FrameLayout(getApplicationContext());
			    			separate.addView(static_tab_layout);
			    			static_tab_layout.getLayoutParams().width = dpToPx(25);
			    			static_tab_layout.setPadding(0, 5, 0, 0);
			    			
			    			ImageView static_tab = new ImageView(getApplicationContext());
			    			static_tab_layout.addView(static_tab);
			    			static_tab.getLayoutParams().width = dpToPx(25);
			    			static_tab.getLayoutParams().height = dpToPx(25);
			    			static_tab.setImageResource(R.drawable.cir);
			    			static_tab.setColorFilter(Color.parseColor("#e3e5ec"));

			    			TextView static_tab_num = new TextView(getApplicationContext());
			    			static_tab_layout.addView(static_tab_num);
			    			static_tab_num.getLayoutParams().width = dpToPx(25);
			    			static_tab_num.getLayoutParams().height = dpToPx(25);
			    			static_tab_num.setGravity(Gravity.CENTER);
			    			
			    			static_tab_num.setTextSize(TypedValue.COMPLEX_UNIT_PX,38);
							tmp =  day_info.getJSONObject(i).getString("day");
			    			static_tab_num.setText(tmp);
			    			
			    			// A tab of -1 marks a day that cannot be chosen: its number is greyed
			    			// and it gets no click listener.
			    			if(day_info.getJSONObject(i).getInt("tab") == -1){
			    				static_tab_num.setTextColor(Color.parseColor("#9fa1a9"));
			    			}
			    			else {
			    				// Selectable days get a click listener on the whole column, so
			    				// tapping the weekday label or the number opens that day.
			    				final int j = i;
			    				separate.setOnClickListener(new View.OnClickListener(){
					   	 	        @Override
					   	 	        public void onClick(View v) {
					   	 	        
					   	 	        	Log.d("clickTab","tab!!!!");
					   	 	        	Intent intent = new Intent(GlanceActivity.this,GlanceActivity.class); 
								        try {
								        	Log.d("glance_debug","http://conference.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+day_info.getJSONObject(j).getInt("tab")+"&deviceid="+device);
											intent.putExtra("page", "http://conference.example/voting/php/session/glance.php?code="+Global.CODE+"&tab="+day_info.getJSONObject(j).getInt("tab")+"&deviceid="+device);
											intent.putExtra("tab", day_info.getJSONObject(j).getInt("tab"));
											intent.putExtra("popup", false);
										} catch (JSONException e) {
											e.printStackTrace();
										}
					   	 	        	
								        startActivity(intent);
					        			finish();
					        			overridePendingTransition(0,0);
					   	 	       }
				    			}); 
			    				
			    				static_tab_num.setTypeface(null, Typeface.BOLD);

			    				// The current day's circle is tinted with session_day_bg and its
			    				// number turns white; other selectable days keep the default
			    				// circle with dark text.
			    				if(day_info.getJSONObject(i).getInt("tab") == jobj.getInt("tab")){
			    					static_tab_num.setTextColor(Color.parseColor("#ffffff"));
			    					static_tab.setColorFilter(Color.parseColor("#"+jobj.getString("session_day_bg")));
			    				}
			    				
			    				else {
			    					static_tab_num.setTextColor(Color.parseColor("#282828"));
			    				}
			    				
			    				// When the server's current tab is 195, the month label from the
			    				// server is replaced with a fixed label: one for day_type 3 and
			    				// another for every other type.
			    				if(jobj.getInt("tab") == 195){
			    					if(day_type == 3) month.setText("8 월");
			    					else month.setText("Aug.");
			    				}
			    			}
			    			
			    		}
			    		
			    		
			    	}
				} 
				
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		
		// The first HttpParam supplies the request URL; tab is sent as text and is 0 when no "tab"
		// extra was given.
		task.execute(new HttpParam("url", "http://conference.example/voting/php/session/get_set.php" ),
				new HttpParam("tab", tab+"" ),
				new HttpParam("code", Global.CODE ));
		
        // Installed after loadUrl, so it only applies to navigations that happen after the first
        // page load starts.
        webview.setWebViewClient(new WebViewClient(){
        	
        	@Override 
		    public void onPageFinished(WebView view, String url) {
        		Log.d("glance_debug",url);
        		
        	}
        	
            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	// A back.php link acts like the back button: it steps back in the web history, or
            	// closes the screen when there is none.
            	if(url.contains("back.php"))
            	{
            		if(webview !=null && webview.canGoBack()){
        	 	        		webview.goBack();
        	 	        	}
        	 	        	else {
        	 	        		finish();
        	 	        	}
            		return true;
            	}
            	//이미지 확대
            	else if(url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")){
            		Intent i = new Intent(GlanceActivity.this, ImageViewActivity.class);
        			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			i.putExtra("page", url);
        			startActivity(i);
        			return true;
            	}
            	else if(url.endsWith(".doc") || url.endsWith(".docx")){
            		try {
            			// Word documents are loaded through an online document viewer, with the
            			// file URL encoded as a query value. If the encoding fails, nothing is
            			// loaded.
            			webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
            		} catch (UnsupportedEncodingException e) {
            			e.printStackTrace();
            		}
            		return true;
            	}
            	
            	else if(url.contains("glance.php")){
            		return false;
            	}
            	else if(url.contains("add_alarm.php")){
            		// Reads the first four '&'-separated pieces as key=value pairs by position,
            		// whatever their keys. For
            		// "add_alarm.php?sn=12&tab=236&time=09:05-10:00&title=A%20B" this gives
            		// session 12, tab 236, time "09:05-10:00" and title "A%20B".
            		String[] tmp = url.split("&");
            		String session_sn = paramValue(tmp, 0);
            		String tab_tmp = paramValue(tmp, 1);
            		String time_tmp = paramValue(tmp, 2);
            		String title = paramValue(tmp, 3);
            		// Any missing piece, or a piece without '=', leaves the link handled but
            		// creates no alarm.
            		if(session_sn == null || tab_tmp == null || time_tmp == null || title == null){
            			return true;
            		}
            		// Keeps only the start of a range, so "09:05-10:00" becomes "09:05", which
            		// must then have at least an hour and a minute part.
            		String time = time_tmp.split("-")[0];
            		if(time.split(":").length < 2){
            			return true;
            		}
            		
            		Alarm al= new Alarm(GlanceActivity.this);
            		
            		// Maps tab 235/236/237 to Oct. 15/16/17 for InsertAlarm. Any other tab value falls
            		// back to 15.
            		int num = 15;
            		if(tab_tmp.equals("235")) num = 15;
            		else if(tab_tmp.equals("236")) num = 16;
            		else if(tab_tmp.equals("237")) num = 17;
        			
            		// alarm fires 10 minutes before the session starts
            		try {
            			// Subtracts ten minutes while keeping the minute in range: "09:05" has
            			// minute 5, so it goes to hour 8, minute 55, and "14:30" becomes 14:20.
            			if(Integer.parseInt(time.split(":")[1]) < 10){
            				al.InsertAlarm(2020, 9, num, Integer.parseInt(time.split(":")[0])-1, Integer.parseInt(time.split(":")[1])+50, Integer.parseInt(session_sn), URLDecoder.decode(title,"UTF-8"));
            			}
            			else {
            				al.InsertAlarm(2020, 9, num, Integer.parseInt(time.split(":")[0]), Integer.parseInt(time.split(":")[1])-10, Integer.parseInt(session_sn), URLDecoder.decode(title,"UTF-8"));
            			}
            			
            			// Reached only when parsing and InsertAlarm complete, so the confirmation
            			// toast is not shown after a bad number or title.
            			Toast.makeText(GlanceActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
            		} 
            		catch (UnsupportedEncodingException e) {
    					e.printStackTrace();
    				}
            		catch (IllegalArgumentException e) {
            			e.printStackTrace();
            		}
            		
            		return true;
            	}
            	
            	else if(url.contains("remove_alarm.php")){
            		// Only the first piece is needed: the session number identifies the alarm that
            		// DelAlarm removes.
            		String[] tmp = url.split("&");
            		String session_sn = paramValue(tmp, 0);
            		if(session_sn == null){
            			return true;
            		}
            		
            		Alarm al= new Alarm(GlanceActivity.this);
            		try {
            			al.DelAlarm(Integer.parseInt(session_sn));
            		}
            		catch (NumberFormatException e) {
            			e.printStackTrace();
            		}
            		return true;
            	}
            	
            	else if(url.contains("glance_sub.php")){
            		// Session detail links open in a popup activity, with CLEAR_TOP so an existing
            		// instance is brought back instead of stacking another.
            		Intent intent=new Intent(GlanceActivity.this,WebPopupActivity.class);
			    	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	intent.putExtra("page", url);
			    	startActivity(intent);
			    	return true;
            	}
            	
            	else if( url.contains("social.php")){
            		
            		Log.d("social_urlurl",url);
            		String sns_sn;
            		
            		// The '?' is escaped because split takes a regex. The query part is reused
            		// twice: its third pair is decoded into the share subject, and the whole query
            		// is forwarded in the shared link.
            		String [] tmp = url.split("\\?");
            		if(tmp.length < 2){
            			return true;
            		}
            		String [] tmp2 = tmp[1].split("&");
            		sns_sn = paramValue(tmp2, 2);
            		if(sns_sn == null){
            			return true;
            		}
            		
                    String subject = getString(R.string.app_name) + "\n";
                    
            		Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    try{
                    	// If decoding fails, the subject stays as just the app name and a line
                    	// break.
                    	subject = getString(R.string.app_name) + "\n" + URLDecoder.decode(sns_sn , "UTF-8");    
                    }
                    catch(Exception e)
                    {}
                    String tmp_url = "http://conference.example/app/schem.php?" + tmp[1];
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, tmp_url);
                    // Wraps the send intent in a chooser so the user picks the sharing app each
                    // time.
                    Intent shareIntent = Intent.createChooser(sendIntent, "Session Share"); 
                    startActivity(shareIntent);
                    return true;
            		
            	}
            	
            	//닫기버튼
            	else if(url.contains("close.php")){
            		finish();
            		
            		return true;
            	}
            	else if(url.endsWith(".pdf")){
            		// PDF links are passed to the PDF helper and are not loaded in the web view.
            		new PDF(GlanceActivity.this, url);
            		return true;
            	}
                // Any link not matched above loads normally in the web view.
                return false;
            }
        });

        
	}
	
	/**
	 * Converts density-independent pixels to pixels for this display, truncating toward zero; at
	 * density 2.0, 40 dp gives 80 pixels.
	 */
	private int dpToPx(int dp) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
	                                                   dp, getResources().getDisplayMetrics());
	} 
	
	/**
	 * Returns the text after the first '=' of the piece at index, up to any second '=', so "a=b=c"
	 * yields "b". It returns null when the index is past the end or the piece has no value, which
	 * the callers treat as a link to ignore.
	 */
	private static String paramValue(String[] parts, int index) {
		if(index >= parts.length) return null;
		String[] kv = parts[index].split("=");
		return kv.length > 1 ? kv[1] : null;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	   if(webview != null){
			if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
				webview.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}	
	
	@Override
	public void onClick(View v) {
		
		// A logging request is prepared on every click and its response is ignored; it is only
		// executed by the five popup buttons.
		HttpAsyncTask task_vog = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
			}
		});
		
		switch(v.getId()){

		// Reopens the glance page with no "tab" or "popup" extra, so the new instance asks for tab
		// 0 and shows the overlay. Because the page has no '?', onCreate appends "?code=…".
		case R.id.s2020_main_popBt1:
			//log
			
			task_vog.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "Program at a Glance"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID) )
					);
			//at a glance
			Intent intent18 = new Intent(GlanceActivity.this, GlanceActivity.class);
			intent18.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent18.putExtra("page", Global.EZVURL+"php/session/glance.php");
			startActivity(intent18);
			
			overridePendingTransition(0,0);
			
			break;
		case R.id.s2020_main_popBt2:
			//log
			task_vog.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "Oct. 15(Thu.)"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID) )
					);
			
			// Each day button opens the session list for a fixed tab (235, 236 or 237); unlike the
			// glance page, these URLs carry no code or device id here.
			Intent intent19 = new Intent(GlanceActivity.this, WebActivity.class);
			intent19.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent19.putExtra("page", Global.EZVURL+ "php/session/list.php?tab=235");
			startActivity(intent19);
			
			overridePendingTransition(0,0);
			
			break;
			
		case R.id.s2020_main_popBt3:
			//log
			task_vog.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "Oct. 16(Fri.)"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID) )
					);
			
			Intent intent20 = new Intent(GlanceActivity.this, WebActivity.class);
			intent20.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent20.putExtra("page", Global.EZVURL+ "php/session/list.php?tab=236");
			startActivity(intent20);
			
			overridePendingTransition(0,0);
			
			break;
			
		case R.id.s2020_main_popBt4:
			//log
			task_vog.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "Oct. 17(Sat.)"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID) )
					);
			
			Intent intent21 = new Intent(GlanceActivity.this, WebActivity.class);
			intent21.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent21.putExtra("page", Global.EZVURL+ "php/session/list.php?tab=237");
			startActivity(intent21);
			
			overridePendingTransition(0,0);
			
			break;
		case R.id.s2020_main_popBt5:
			//log
			task_vog.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
					new HttpParam("code", Global.CODE),
					new HttpParam("info", "Program by Category"),
					new HttpParam("deviceid", Secure.getString(getContentResolver(), Secure.ANDROID_ID) )
					);
			
			//cate
			Intent intent22 = new Intent(GlanceActivity.this, WebActivity.class);
			intent22.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent22.putExtra("page", Global.EZVURL+ "php/session/category.php");
			startActivity(intent22);
			
			overridePendingTransition(0,0);
			
			break;
		
		// Toggles the popup menu and keeps the footer image in step with it: changeImg when
		// opening and resetImg when closing.
		case R.id.foot2:
			if(main_pop.getVisibility() == View.GONE){
				bottom.changeImg();
				main_pop.setVisibility(View.VISIBLE);
			}
			else{
				bottom.resetImg();
				main_pop.setVisibility(View.GONE);
			}
			
			break;
		
		// Opens the side menu with a slide-in from the left while this screen stays in place
		// underneath.
		case R.id.menu:
			Intent intent10 = new Intent(this,SideMenuActivity.class);
        	intent10.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	startActivity(intent10);
        	overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
        	
		break;
		
		}
	}

}

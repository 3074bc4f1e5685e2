/*
 * Runs the booth event screen: a web page from the "page" extra, plus overlay panels for event
 * progress and a gift barcode. onCreate sends every clickable view to onClick and adds the event
 * code and this device's ANDROID_ID to the page URL. It then installs a WebViewClient that
 * intercepts back, close and PDF links, draws the barcode into two image views, and asks the
 * server for the user's booth count. The JSON reply decides which panels appear. Tapping syncalt
 * reloads the page and runs the same request and handling again.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BoothActivity extends Activity implements View.OnClickListener{

	M2WebView webview;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    ImageView menu;
    ImageView back;
    TextView home;
    TextView syncalt;
    
    /**
     * layout1, layout2 and layout3 are overlay panels. The server reply makes one of them visible
     * according to count and gift state, and onClick hides each when it or its close view is
     * tapped.
     */
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    LinearLayout layout1_open;
    LinearLayout layout2_open;
    TextView layout1_close;
    ImageView layout2_close;
    ImageView layout3_close;
    TextView all_cnt;
    TextView layout2_txt;
    
    /**
     * This device's Android ID, sent as the deviceid query parameter on the page URL.
     */
    String device;
    
    ImageView barcode;
    ImageView barcode_close;
    LinearLayout barcode_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.s2019_booth);
	    getWindow().setWindowAnimations(0);
	    prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
	    editor = prefs.edit();
	    
	    menu = (ImageView)findViewById(R.id.menu);
	    menu.setOnClickListener(this);
	    back = (ImageView)findViewById(R.id.back);
	    back.setOnClickListener(this);
	    home = (TextView)findViewById(R.id.home);
	    home.setOnClickListener(this);
	    webview = (M2WebView)findViewById(R.id.webview);
	    webview.Setting(this);
	    
	    syncalt = (TextView)findViewById(R.id.syncalt);
	    syncalt.setOnClickListener(this);
	    
	    layout1_close = (TextView)findViewById(R.id.layout1_close);
	    layout1_close.setOnClickListener(this);
	    layout2_close = (ImageView)findViewById(R.id.layout2_close);
	    layout2_close.setOnClickListener(this);
	    layout3_close = (ImageView)findViewById(R.id.layout3_close);
	    layout3_close.setOnClickListener(this);
	    
	    layout1_open = (LinearLayout)findViewById(R.id.layout1_open);
	    layout1_open.setOnClickListener(this);
	    layout2_open = (LinearLayout)findViewById(R.id.layout2_open);
	    layout2_open.setOnClickListener(this);
	   
	    layout1 = (LinearLayout)findViewById(R.id.layout1);
	    layout1.setOnClickListener(this);
	    layout2 = (LinearLayout)findViewById(R.id.layout2);
	    layout2.setOnClickListener(this);
	    layout3 = (LinearLayout)findViewById(R.id.layout3);
	    layout3.setOnClickListener(this);
	    
	    all_cnt = (TextView)findViewById(R.id.all_cnt);
	    layout2_txt = (TextView)findViewById(R.id.layout2_txt);
	    
	    device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
	    
		Intent intent = getIntent();
		
		// The bottom menu needs this activity before any of its items is tapped, because its click
		// handler starts activities through it.
		BottomMenu bottom = (BottomMenu)findViewById(R.id.bottom);
	    bottom.setting(this);
	    
	    String tmp_str;
	    
	    barcode_close = (ImageView)findViewById(R.id.barcode_close);
	    barcode_close.setOnClickListener(this);
	    barcode = (ImageView)findViewById(R.id.barcode);
	    barcode.setOnClickListener(this);
	    barcode_layout = (LinearLayout)findViewById(R.id.barcode_layout);
	    barcode_layout.setOnClickListener(this);
	    
	    TextView booth_event_info1 = (TextView)findViewById(R.id.booth_event_info1);
	    // Html.fromHtml turns the font and b tags into styled spans, so parts of the notice show
	    // in the highlight color.
	    booth_event_info1.setText(Html.fromHtml("3. <font color='#f2fe2c'>산학세션(3개중1개필수참석)포함 총 30개 부스 방문</font>이 확인되면 <font color='#f2fe2c'><b>“선물 증정 대상”</b></font> 문구가 안내됩니다."));
	    
	    
	    TextView booth_event_info2 = (TextView)findViewById(R.id.booth_event_info2);
	    booth_event_info2.setText(Html.fromHtml("4. 참여완료시 선물교환용 바코드가 생성됩니다. 행사장 <font color='#f2fe2c'>선물수령 장소</font>에서 <font color='#f2fe2c'>바코드 확인</font> 후 선물을 수령해 주세요"));
	    
	    TextView booth_event_info3 = (TextView)findViewById(R.id.booth_event_info3);
	    booth_event_info3.setText(Html.fromHtml("축하합니다!<br>Booth Event 이벤트 참여완료 하셨습니다.<br>"+"<font color='#f2fe2c'><b>“선물 증정 대상”</b></font>입니다."));
	    
	    TextView booth_event_info4 = (TextView)findViewById(R.id.booth_event_info4);
	    booth_event_info4.setText(Html.fromHtml("행사장 선물 수령장소에서<br><font color='#f2fe2c'>직원에게 바코드를 보여주세요</font>"));
	    
		// The launching intent must carry a "page" extra. If that URL already has a query, the new
		// parameters are joined with "&"; otherwise they start one with "?". For example,
		// "a.php?x=1" becomes "a.php?x=1&code=…&deviceid=…", and "a.php" becomes
		// "a.php?code=…&deviceid=…".
		if(intent.getStringExtra("page").contains("?")){
			tmp_str = "&code="+Global.CODE+"&deviceid=" + device;
		}else{
			tmp_str = "?code="+Global.CODE+"&deviceid=" + device;
		}
		
		webview.loadUrl(intent.getStringExtra("page")+tmp_str);
		webview.setWebViewClient(new WebViewClient(){
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// Returning true keeps the WebView from loading the URL itself. A link containing
				// "back.php" steps back in the WebView history and closes the screen when there is
				// nothing to go back to.
				if(url.contains("back.php")){
					if(webview != null){
						if (webview.canGoBack()) {
							webview.goBack();
				        }else{
				        	finish();
				        }
					}else{
						finish();
					}
					
  			    	return true;
  			  	}
				
  			  	// A link containing "close.php" ends the activity whatever the history holds.
  			  	if(url.contains("close.php")){
  			    	finish();
					return true;
  			  	}
  			  	
  			  	// PDF links are handed to PDF, and return true so the WebView does not load them.
  			  	if(url.endsWith(".pdf")){
  			  		new PDF(BoothActivity.this, url);
  			  		return true;
  			  	}
  			  	
				// Any other URL returns false, so the WebView loads it normally.
				return false;
		    }
			
			@Override
			public void onPageFinished(WebView view, String url) {}
		});
		
		try{
			// This uses the same 700 by 250 CODE_128 rendering as the standalone barcode screen.
			// One bitmap is shared by both image views.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("sid", "")+"A", BarcodeFormat.CODE_128, 700, 250);
			Bitmap bitmap = Bitmap.createBitmap(700, 250, Bitmap.Config.ARGB_8888);
			
			for(int x = 0 ; x<700 ; x++){
				for(int y = 0 ; y<250 ; y++){
					bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			
			ImageView imageView = (ImageView)findViewById(R.id.barcode_image);
			imageView.setImageBitmap(bitmap);
			imageView.invalidate();
			
			ImageView imageView2 = (ImageView)findViewById(R.id.barcode_image2);
			imageView2.setImageBitmap(bitmap);
			imageView2.invalidate();
			
		}catch(Exception e){
			// An encode failure is only logged; the event request below still runs.
			e.printStackTrace();
		}
		
		// 행사참여기록
		new HttpAsyncTask(this, new HttpInterface(){

			@Override
			public void onResult(String result) {
				
				Log.d("hgkim", result);
				try {
					
					// The reply must hold an integer "cnt". "gift" is read only when cnt is
					// nonzero, and "eventYN" only when gift is not positive. A missing key or a
					// non-JSON reply throws JSONException, which is only logged, leaving the
					// panels as they were apart from any text already set.
					JSONObject json = new JSONObject(result);
					all_cnt.setText(json.getInt("cnt")+"개 Booth 참여완료");
					// There are three outcomes. If cnt is 0, layout1 opens and the layout2 opener
					// is hidden. If gift is positive, layout3 opens with the exchange time and the
					// opener is relabelled. Otherwise, eventYN "Y" opens layout2 and labels the
					// opener, and any other value hides the opener. For example, cnt 12, gift 0
					// and eventYN "N" leave only the count text updated.
					if(json.getInt("cnt")==0){
						layout1.setVisibility(View.VISIBLE);
						layout2_open.setVisibility(View.GONE);
					}else{
						if(json.getInt("gift")>0){
							layout3.setVisibility(View.VISIBLE);
							
							// "gift" is seconds since the epoch, and Date takes milliseconds.
							Date date = new Date(json.getLong("gift") * 1000);
							// kk is the 1 to 24 hour field and E the day name. The time is
							// formatted in the Korean locale using the device's default time zone.
							SimpleDateFormat simple = new SimpleDateFormat ("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA); 
							TextView booth_event_info5 = (TextView)findViewById(R.id.booth_event_info5);
						    booth_event_info5.setText(simple.format(date));
							
							layout2_open.setVisibility(View.VISIBLE);
							layout2_txt.setText("교환완료");
						}else{
							if(json.getString("eventYN").equals("Y")){
								layout2.setVisibility(View.VISIBLE);
								layout2_open.setVisibility(View.VISIBLE);
								layout2_txt.setText("교환대상");
							}else{
								layout2_open.setVisibility(View.GONE);
							}
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		}).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"), 
                   new HttpParam("code", Global.CODE),
                   new HttpParam("user_sid", prefs.getString("sid", ""))
				  );
		
	}
	
	/**
	 * Overriding finish removes the exit animation on every close path, including back.php,
	 * close.php, and the back and home buttons.
	 */
	@Override
	public void finish() {
	    super.finish();
	    overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
			// Opens the side menu sliding in from the left while this screen stays underneath. If
			// a side menu already exists in the task, CLEAR_TOP closes the activities above it and
			// brings it forward.
			case R.id.menu:
				Intent intent1 = new Intent(this, SideMenuActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
				overridePendingTransition(R.anim.slide_in_left,R.anim.stay);
			break;
			
			case R.id.back:
				this.finish();
			break;
			
			// Home brings MainActivity forward, clears anything above it, and also finishes this
			// screen.
			case R.id.home:
				Intent intent2 = new Intent(this, MainActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent2);
				this.finish();
			break;

			// Refresh reloads the page and repeats the event request. Panels already made visible
			// are not hidden first, because the handler only ever hides the layout2 opener.
			case R.id.syncalt:
				webview.reload();
				new HttpAsyncTask(this, new HttpInterface(){

					@Override
					public void onResult(String result) {
						
						Log.d("hgkim", result);
						try {
							
							JSONObject json = new JSONObject(result);
							all_cnt.setText(json.getInt("cnt")+"개 Booth 참여완료");
							if(json.getInt("cnt")==0){
								layout1.setVisibility(View.VISIBLE);
								layout2_open.setVisibility(View.GONE);
							}else{
								if(json.getInt("gift")>0){
									layout3.setVisibility(View.VISIBLE);
									
									// The reply is handled the same way as the first request in
									// onCreate, so a change to the panel rules must be made in
									// both places.
									Date date = new Date(json.getLong("gift") * 1000);
									SimpleDateFormat simple = new SimpleDateFormat ("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA); 
									TextView booth_event_info5 = (TextView)findViewById(R.id.booth_event_info5);
								    booth_event_info5.setText(simple.format(date));
									
									layout2_open.setVisibility(View.VISIBLE);
									layout2_txt.setText("교환완료");
								}else{
									if(json.getString("eventYN").equals("Y")){
										layout2.setVisibility(View.VISIBLE);
										layout2_open.setVisibility(View.VISIBLE);
										layout2_txt.setText("교환대상");
									}else{
										layout2_open.setVisibility(View.GONE);
									}
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					
				}).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"), 
			           new HttpParam("code", Global.CODE),
			           new HttpParam("user_sid", prefs.getString("sid", ""))
					  );
			break;
			
			// The openers only show a panel. Hiding is left to the close views and to taps on the
			// panels themselves.
			case R.id.layout1_open:
				layout1.setVisibility(View.VISIBLE);
			break;
			
			case R.id.layout2_open:
				layout2.setVisibility(View.VISIBLE);
			break;

			// Shows the overlay holding the barcode drawn in onCreate; barcode_close hides it
			// again.
			case R.id.barcode:
				barcode_layout.setVisibility(View.VISIBLE);
			break;
			
			case R.id.barcode_close:
				barcode_layout.setVisibility(View.GONE);
			break;
			
			case R.id.layout1_close:
				layout1.setVisibility(View.GONE);
			break;
			
			case R.id.layout2_close:
				layout2.setVisibility(View.GONE);
			break;
			
			case R.id.layout3_close:
				layout3.setVisibility(View.GONE);
			break;
			
			case R.id.layout1:
				layout1.setVisibility(View.GONE);
			break;
			
			case R.id.layout2:
				layout2.setVisibility(View.GONE);
			break;
			
			case R.id.layout3:
				layout3.setVisibility(View.GONE);
			break;
			
		}
	}
	
}

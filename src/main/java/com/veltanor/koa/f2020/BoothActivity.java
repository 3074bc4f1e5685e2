/*
 * Shows a booth-event web page alongside a native status panel for the stored user. onCreate
 * appends the event code and the device's ANDROID_ID to the "page" URL from the intent and loads
 * it. It draws a QR code from the saved "f2020_sid" plus "A", then asks the server for the user's
 * booth count and turns on one of the layout1, layout2 or layout3 overlays from the reply. onClick
 * handles every tap in one switch: navigation, the bottom popup menu, refreshing, and opening or
 * closing the overlays. The isEvent flag is set by the server reply and read when layout2_open is
 * tapped.
 */
package com.veltanor.koa.f2020;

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

/**
 * One listener instance serves every clickable view; onClick tells them apart by view id.
 */
public class BoothActivity extends Activity implements View.OnClickListener
{

	/**
	 * layout1, layout2 and layout3 are overlay panels that start hidden and are shown by the
	 * server reply or by layout1_open and layout2_open; main_pop is the popup toggled from the
	 * bottom menu.
	 */
	LinearLayout barcodeClick, barcode_layout, layout1, layout2, layout3, layout1_open, layout2_open, main_pop;
	BottomMenu bottommenu;
	ImageView barcode_close, barcode, menu, back, layout2_close, layout3_close;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	M2WebView webview;
	String device;
	TextView barcodeId, home, syncalt, layout1_close, layout2_txt, all_cnt;
	/**
	 * Becomes true once the server reports a gift exchange and false when the user is only
	 * eligible. Until a reply arrives it stays false, so tapping layout2_open opens layout2.
	 */
	boolean isEvent = false;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2020_booth);

		// Turning off window animations here, together with overridePendingTransition(0, 0)
		// elsewhere, makes screen changes instant.
		getWindow().setWindowAnimations(0);
		// The "m2comm" preferences hold "f2020_sid", which keys the QR code, the label and the
		// status request.
		prefs = getSharedPreferences("m2comm",MODE_PRIVATE);
		editor = prefs.edit();

		main_pop=(LinearLayout) findViewById(R.id.s2020_main_pop);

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

		// This ANDROID_ID is sent as "deviceid" in the page URL below.
		device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		Intent intent=getIntent();




		bottommenu = (BottomMenu)findViewById(R.id.bottom);
		bottommenu.setting(this);


		barcode_close =(ImageView)findViewById(R.id.barcode_close);
		barcode_close.setOnClickListener(this);
		findViewById(R.id.barcode_close2).setOnClickListener(this);

		barcode = (ImageView)findViewById(R.id.barcode);
		barcode.setOnClickListener(this);

		barcodeClick = (LinearLayout)findViewById(R.id.barcodeClick);
		barcodeClick.setOnClickListener(this);

		barcode_layout = (LinearLayout)findViewById(R.id.barcode_layout);
		barcode_layout.setOnClickListener(this);

		barcodeId = (TextView)findViewById(R.id.barcodeID);
		// The label shows the same string that is encoded in the QR code; with no saved sid it
		// reads just "A".
		barcodeId.setText(prefs.getString("f2020_sid", "") + "A");

		((TextView)findViewById(R.id.booth_event_info1)).setText(Html.fromHtml("3. <font color='#f2fe2c'>전체 부스 중 30개 부스 방문이 확인</font>이 확인되면 <font color='#f2fe2c'><b>“선물 증정 대상”</b></font> 문구가 안내됩니다."));
		((TextView)findViewById(R.id.booth_event_info2)).setText(Html.fromHtml("4. 참여완료 시 선물교환용 QR코드가 생성됩니다. 행사장 <font color='#f2fe2c'>선물수령 장소</font>에서 <font color='#f2fe2c'>바코드 확인</font> 후 선물을 수령해 주세요"));
		((TextView)findViewById(R.id.booth_event_info3)).setText(Html.fromHtml("축하합니다!<br>Booth Event 이벤트 참여완료 하셨습니다.<br><font color='#f2fe2c'><b>“선물 증정 대상”</b></font>입니다."));
		((TextView)findViewById(R.id.booth_event_info4)).setText(Html.fromHtml("행사장 선물 수령장소에서<br><font color='#f2fe2c'>직원에게 바코드를 보여주세요</font>"));



		String pUrl;
		// The intent must carry a "page" extra, since contains() is called on it directly. A page
		// of "list.php?tab=1" gets "&code=…" appended, while "list.php" gets "?code=…".
		if(intent.getStringExtra("page").contains("?"))
		{
			pUrl = "&code="+ Global.CODE+"&deviceid="+device;
		}
		else
		{
			pUrl = "?code="+ Global.CODE+"&deviceid="+device;
		}
		webview.loadUrl(intent.getStringExtra("page")+pUrl);

		webview.setWebViewClient(new WebViewClient()
		{

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Navigations to back.php step back through WebView history and close the screen
				// once there is none. close.php always closes it. Returning true stops the WebView
				// from loading either URL.
				if (url.contains("back.php"))
				{
					if (webview != null && webview.canGoBack())
					{
						webview.goBack();
					}
					else
					{
						finish();
					}
					return true;
				}
				else if (url.contains("close.php"))
				{
					finish();
					return true;
				}
				else if(url.endsWith(".pdf"))
				{
					// The link is handed to the PDF helper, and true keeps the WebView from also
					// loading the URL.
					new PDF(BoothActivity.this,url);
					return true;
				}
				// Any other URL is left for the WebView to load itself.
				return false;
			}
		});


		try
		{
			MultiFormatWriter writer = new MultiFormatWriter();

			// ZXing returns a 350×350 module matrix, matching the bitmap size below, so the pixel
			// loop stays in bounds.
			BitMatrix matrix = writer.encode(prefs.getString("f2020_sid", "") + "A",

					BarcodeFormat.QR_CODE, 350, 350);

			int width = 350;
			int height = 350;

			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			// Each pixel is copied one by one: set matrix cells become black and the rest white.
			for (int i = 0; i < width; i++)
			{
				for (int j = 0; j < height; j++)
				{
					bmp.setPixel(i, j, matrix.get(i, j) ? Color.BLACK : Color.WHITE);

				}
			}

			ImageView image = (ImageView)findViewById(R.id.barcode_image);
			image.setImageBitmap(bmp);
			image.invalidate();


			// The second view shares the same Bitmap object instead of drawing a new one.
			ImageView image2 = (ImageView)findViewById(R.id.barcode_image2);
			image2.setImageBitmap(bmp);
			image2.invalidate();
		}
		catch (Exception e)
		{
			// If encoding fails, the exception is only printed and both images stay empty.
			e.printStackTrace();

		}


		// The reply must be JSON with "cnt", "gift" and "eventYN". Count 0 shows layout1 and hides
		// layout2_open. A positive "gift" shows layout3 with its time and marks the exchange done.
		// Otherwise "eventYN" equal to "Y" shows layout2 as eligible. A missing key throws
		// JSONException, which skips the remaining steps.
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this,new HttpInterface()
		{
			@Override
			public void onResult(String result)
			{
				Log.d("devlog_11", result+"_111");
				try
				{
					// These branches only ever show overlays; none of them hide layout1, layout2
					// or layout3.
					JSONObject Json = new JSONObject(result);
					all_cnt.setText(Json.getInt("cnt") + "개 Booth 참여완료");

					if(Json.getInt("cnt")==0) {
						layout1.setVisibility(View.VISIBLE);
						layout2_open.setVisibility(View.GONE);
					}else {
						if(Json.getInt("gift")>0) {
							layout3.setVisibility(View.VISIBLE);
							//시간 표시
							Date date = new Date(Json.getLong("gift")*1000L);
							// Pattern letter kk prints the hour as 1–24 and E prints the Korean
							// weekday name.
							SimpleDateFormat sdf = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);
							String formatted = sdf.format(date);
							((TextView)findViewById(R.id.booth_event_info5)).setText(formatted);
							layout2_open.setVisibility(View.VISIBLE);
							layout2_txt.setText("교환완료");
							isEvent = true;
						}else {
							if(Json.getString("eventYN").equals("Y")) {
								layout2.setVisibility(View.VISIBLE);
								layout2_open.setVisibility(View.VISIBLE);
								layout2_txt.setText("교환대상");
								isEvent = false;
							}else {
								layout2_open.setVisibility(View.GONE);
							}
						}
					}

				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		});

		// The status request is keyed by the saved sid; an empty sid is sent as an empty string.
		httpAsyncTask.execute(new HttpParam("url",  Global.EZVURL + "php/booth/get_event_cnt.php")
				,new HttpParam("code", Global.CODE)
				,new HttpParam("user_sid",prefs.getString("f2020_sid", ""))
		);


		Log.d("booth_sid", prefs.getString("f2020_sid", "") + "_sidsid");
		Log.d("booth_code", Global.CODE + "_sidsid");

	}

	/**
	 * Turns a time in epoch seconds into "yyyy-MM-dd hh:mm:ss". hh is a 12-hour field with no
	 * AM/PM marker. Any exception gives "xx".
	 */
	private String getDate(long timeStamp)
	{

		try
		{
			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
			Date netDate = (new Date(timeStamp*1000));
			return sdfNow.format(netDate);
		}
		catch(Exception ex){
			return "xx";
		}
	}


	@Override
	public void finish()
	{
		super.finish();
		// Every close, including the back.php and close.php paths, ends without an exit animation.
		overridePendingTransition(0, 0);
	}
	@Override
	public void onClick(View v)
	{
		// A new task with an empty handler is built on each click; only the popup buttons execute
		// it, and only to send a log entry.
		HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this,new HttpInterface()
		{
			@Override
			public void onResult(String result)
			{


			}
		});

		Intent intent;
		switch(v.getId())
		{
			// foot2 toggles the popup and swaps the bottom-menu image in step with it, so resetImg
			// always pairs with hiding.
			case R.id.foot2:
				if(main_pop.getVisibility()==View.GONE) {
					bottommenu.changeImg();
					main_pop.setVisibility(View.VISIBLE);
				}else {
					bottommenu.resetImg();
					main_pop.setVisibility(View.GONE);
				}
				break;

			// Each popup button logs an "info" label with the device id and then opens its page
			// with CLEAR_TOP.
			case R.id.s2020_main_popBt1:
				httpAsyncTask.execute(new HttpParam("url",  Global.EZVURL + "php/log.php")
						, new HttpParam("code",  Global.CODE)
						, new HttpParam("info","프로그램")
						,new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, GlanceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page",Global.EZVURL+"php/session/glance.php");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;

			// Buttons 2 to 4 differ only in the tab number passed to list.php.
			case R.id.s2020_main_popBt2:
				httpAsyncTask.execute(new HttpParam("url",  Global.EZVURL + "php/log.php")
						, new HttpParam("code",  Global.CODE)
						, new HttpParam("info","세션")
						,new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(BoothActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=193");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.s2020_main_popBt3:
				httpAsyncTask.execute(new HttpParam("url",  Global.EZVURL + "php/log.php")
						, new HttpParam("code",  Global.CODE)
						, new HttpParam("info","세션")
						,new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(BoothActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=194");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;

			case R.id.s2020_main_popBt4:
				httpAsyncTask.execute(new HttpParam("url",  Global.EZVURL + "php/log.php")
						, new HttpParam("code",  Global.CODE)
						, new HttpParam("info","세션")
						,new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(BoothActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=195");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;

			case R.id.s2020_main_popBt5:
				httpAsyncTask.execute(new HttpParam("url",  Global.EZVURL + "php/log.php")
						, new HttpParam("code",  Global.CODE)
						, new HttpParam("info","세션")
						,new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(BoothActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL+"php/session/category.php");
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			case R.id.back:
				finish();
				break;

			case R.id.home:
				// CLEAR_TOP brings up MainActivity, and finish() closes this screen as well.
				intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				break;

			case R.id.menu:

				intent = new Intent(this, SideMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				// The side menu slides in from the left, while the stay animation keeps this
				// screen in place.
				overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
				break;

			case R.id.syncalt:
				// A refresh reloads the page and repeats the onCreate status request with the same
				// branching. Because the branches only show overlays, a refresh can bring back a
				// panel the user had closed.
				webview.reload();
				new HttpAsyncTask(BoothActivity.this,new HttpInterface()
				{
					@Override
					public void onResult(String result)
					{
						Log.d("devlog", result);
						try
						{
							JSONObject Json = new JSONObject(result);
							all_cnt.setText(Json.getInt("cnt") + "개 Booth 참여완료");

							if(Json.getInt("cnt")==0) {
								layout1.setVisibility(View.VISIBLE);
								layout2_open.setVisibility(View.GONE);
							}else {
								if(Json.getInt("gift")>0) {
									layout3.setVisibility(View.VISIBLE);
									//시간 표시
									Date date = new Date(Json.getLong("gift")*1000L);
									SimpleDateFormat sdf = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);
									String formatted = sdf.format(date);
									((TextView)findViewById(R.id.booth_event_info5)).setText(formatted);
									layout2_open.setVisibility(View.VISIBLE);
									layout2_txt.setText("교환완료");
									isEvent = true;
								}else {
									if(Json.getString("eventYN").equals("Y")) {
										layout2.setVisibility(View.VISIBLE);
										layout2_open.setVisibility(View.VISIBLE);
										layout2_txt.setText("교환대상");
										isEvent = false;
									}else {
										layout2_open.setVisibility(View.GONE);
									}
								}
							}

						}
						catch (JSONException e)
						{
							e.printStackTrace();
						}

					}
				}).execute(new HttpParam("url",  Global.EZVURL + "php/booth/get_event_cnt.php")
						,new HttpParam("code", Global.CODE)
						,new HttpParam("user_sid",prefs.getString("f2020_sid", ""))
				);

				break;

			// Tapping an overlay's background hides it, the same as its close control.
			case R.id.layout1:
				layout1.setVisibility(View.GONE);
				break;

			case R.id.layout1_open:
				layout1.setVisibility(View.VISIBLE);
				break;

			case R.id.layout1_close:
				layout1.setVisibility(View.GONE);
				break;

			case R.id.layout2:
				layout2.setVisibility(View.GONE);
				break;

			case R.id.layout2_open:
				// After a recorded exchange the button opens the completion panel (layout3);
				// otherwise it opens the eligibility panel (layout2).
				if(isEvent) {
					layout3.setVisibility(View.VISIBLE);
				}else {
					layout2.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.layout2_close:
				layout2.setVisibility(View.GONE);
				break;

			case R.id.layout3:
				layout3.setVisibility(View.GONE);
				break;

			case R.id.layout3_close:
				layout3.setVisibility(View.GONE);
				break;

			case R.id.barcode_close:
			// Both close controls hide the same barcode_layout.
			case R.id.barcode_close2:
				barcode_layout.setVisibility(View.GONE);
				break;

			case R.id.barcodeClick:
			case R.id.barcode:
				// The barcode screen opens on the booth event page. This screen is not finished,
				// so going back returns here.
				intent = new Intent(this, BarcodeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page",Global.EZVURL+"php/booth/event.php");
				startActivity(intent);

				break;
		}
	}
}

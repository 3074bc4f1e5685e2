/*
 * The home screen of the event app. It wires a grid of menu tiles, a bottom bar popup and a
 * barcode button, draws a QR code from the stored sid, shows the newest notice subject and fills a
 * horizontally auto-scrolling strip of booth banners. Network callbacks do not touch views
 * directly: they post Messages to handle, using what 2 for the notice text, 3 for the raw banner
 * JSON and 4 for each scroll tick. The volatile isFinish flag is set true in onResume and false in
 * onPause. Together with the ticker reference, it decides whether banner results are applied and
 * how long the scroll thread keeps running. Every tile click first sends a usage log request and
 * then opens a screen, passing the target address in the "page" extra.
 */
package com.veltanor.koa.s2021;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One OnClickListener serves every tile, popup button and header icon, and onClick picks the
 * action by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9, menu10, menu11, menu12;
	HorizontalScrollView banner;
	LinearLayout banner2;
	TextView notiV_Txt;
	LinearLayout noticeV;
	Display display;
	TextView circle;
	ImageView barcode, menu;
	ImageView barcode_close;

	BottomMenu bottommenu;
	LinearLayout voting, glance;
	LinearLayout main_pop;

	/**
	 * Estimated total width of the banner strip, written when message 3 is handled and read on
	 * every message 4 to decide when to jump back to the start.
	 */
	int view_width;
	LinearLayout bannerV;

	SharedPreferences prefs;
	/**
	 * True only between onResume and onPause. The ticker thread reads it from off the main thread,
	 * which is why it is volatile.
	 */
	private volatile boolean isFinish = true;
	/**
	 * The most recently started auto-scroll thread. An older thread sees that ticker no longer
	 * equals itself and leaves its loop, so only one keeps posting ticks.
	 */
	private volatile Thread ticker;

	@Override
	public void finish() {
		super.finish();

		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s2021_main);

		// Private preferences holding the login state. Keys read here include s2021_sid,
		// s2021_booth, s2021_name, s2021_office, s2021_reg_type and registration_id.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		prefs.edit();

		// Turns off window animations so this screen appears without a transition.
		getWindow().setWindowAnimations(0);

		menu = (ImageView) findViewById(R.id.s21_menu);
		menu.setOnClickListener(this);
		menu1 = (LinearLayout) findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (LinearLayout) findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		menu3 = (LinearLayout) findViewById(R.id.menu3);
		menu3.setOnClickListener(this);
		menu4 = (LinearLayout) findViewById(R.id.menu4);
		menu4.setOnClickListener(this);
		menu5 = (LinearLayout) findViewById(R.id.menu5);
		menu5.setOnClickListener(this);
		menu6 = (LinearLayout) findViewById(R.id.menu6);
		menu6.setOnClickListener(this);
		menu7 = (LinearLayout) findViewById(R.id.menu7);
		menu7.setOnClickListener(this);
		menu8 = (LinearLayout) findViewById(R.id.menu8);
		menu8.setOnClickListener(this);
		menu9 = (LinearLayout) findViewById(R.id.menu9);
		menu9.setOnClickListener(this);
		barcode = (ImageView) findViewById(R.id.barcode);
		barcode.setOnClickListener(this);

		bannerV = (LinearLayout) findViewById(R.id.bannerV);
		banner = (HorizontalScrollView) findViewById(R.id.banner);
		banner2 = (LinearLayout) findViewById(R.id.banner2);
		banner.setHorizontalScrollBarEnabled(false);
		// the banner scrolls by itself; swallow all touches
		banner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the user cannot drag the strip and it
				// moves only through the what 4 ticks.
				return true;
			}
		});

		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		display = manager.getDefaultDisplay();

		notiV_Txt = (TextView) findViewById(R.id.notiV_Txt);
		noticeV = (LinearLayout) findViewById(R.id.noticeV);
		noticeV.setOnClickListener(this);

		main_pop = (LinearLayout) findViewById(R.id.s2021_main_pop);

		// The barcode button is hidden when no sid is stored or the booth flag is "N". onResume
		// re-evaluates this, so it reappears after a login made on another screen.
		if (prefs.getString("s2021_sid", "").equals("") || prefs.getString("s2021_booth", "").equals("N")) {
			barcode.setVisibility(View.GONE);
		}

		Log.d("dev", "toekn: " + prefs.getString("registration_id", null));

		Check check = new Check(this);
		check.PermissionCheck();
		check.VerCheck();

		try {
			// Encodes the sid followed by "A" as a 350 by 350 QR code. With no sid stored, the
			// payload is just "A". Any encoding exception is only printed, which leaves the image
			// view empty.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("s2021_sid", "") + "A", BarcodeFormat.QR_CODE, 350, 350);
			int width = 350;
			int height = 350;
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// Copies the BitMatrix into the bitmap one pixel at a time: set modules become black
			// and all others white.
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			ImageView qrCodeIv = (ImageView) findViewById(R.id.barcode_image);
			qrCodeIv.setImageBitmap(bmp);

			qrCodeIv.invalidate();

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run before any click on foot2 or the popup buttons can reach onClick, because it
		// attaches those listeners.
		bottom();

		// Requests the notice board list. Only its first entry is used, supplying both the text
		// shown and the sid opened when the notice bar is tapped.
		AndroidNetworking.get(GlobalS21.EZVURL + "php/bbs/get_list.php")
				.addQueryParameter("code", GlobalS21.CODE)
				.setPriority(Priority.LOW)
				.build()
				.getAsString(new StringRequestListener() {

					@Override
					public void onResponse(String response) {
						Log.d("notice_data", response);

						// Bodies that are empty or the literal "null" are skipped. An empty array
						// posts nothing, so the notice text keeps its layout default.
						if (response != null && !response.equals("null") && !response.equals("")) {
							JsonParser jp = new JsonParser();
							JsonArray ja = jp.parse(response).getAsJsonArray();

							if (ja.size() > 0) {
								JsonObject jo = ja.get(0).getAsJsonObject();
								// The subject and sid are stored in fields and handed on as
								// message 2, so the TextView is updated only inside handleMessage.
								notiStr = jo.get("subject").getAsString();
								// Until this runs, newNotiSid keeps its default of 0, and tapping
								// the notice bar opens the view page with sid=0.
								newNotiSid = jo.get("sid").getAsInt();

								Message message = Message.obtain();
								message.what = 2;
								handle.sendMessage(message);
							}
						}

					}

					@Override
					public void onError(ANError error) {
						Log.d("MainActivityError", error.getErrorDetail());
					}
				});

		// When launched with a non-empty "sid" extra, the session page for that sid is opened
		// straight away on top of this screen.
		if (getIntent() != null && getIntent().getStringExtra("sid") != null) {
			String mNoSid = getIntent().getStringExtra("sid");

			if (!mNoSid.equals("")) {

				Intent intent = new Intent(MainActivity.this, WebActivity.class);
				intent.putExtra("page", GlobalS21.EZVURL + "php/session/view.php?sid=" + mNoSid);
				startActivity(intent);

			}
		}
	}

	/**
	 * Binds the bottom menu and routes foot2 plus the five popup buttons to onClick. foot2 toggles
	 * the popup panel.
	 */
	public void bottom() {
		bottommenu = (BottomMenu) findViewById(R.id.s21_bottom);
		bottommenu.setting(this);
		bottommenu.foot2.setOnClickListener(this);

		findViewById(R.id.s2021_main_popBt1).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt2).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt3).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt4).setOnClickListener(this);
		findViewById(R.id.s2021_main_popBt5).setOnClickListener(this);

	}


	/**
	 * Divides by densityDpi / 160. For example, at 480 dpi the factor is 3, so 300 px becomes 100
	 * dp.
	 */
	public float convertPixelsToDp(float px) {
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Repeats the onCreate visibility rule on every resume, and also shows the button again
		// once the conditions are met.
		if (prefs.getString("s2021_sid", "").equals("") || prefs.getString("s2021_booth", "").equals("N")) {
			barcode.setVisibility(View.GONE);
		} else {
			barcode.setVisibility(View.VISIBLE);
		}

		// Sends the push token with the stored name, office, registration type and ANDROID_ID on
		// every resume. The response is only logged.
		AndroidNetworking.get("https://api.example/voting/php/token.php")
				.addQueryParameter("device", "android")
				.addQueryParameter("code", GlobalS21.CODE)
				.addQueryParameter("name", prefs.getString("s2021_name", null))
				.addQueryParameter("office", prefs.getString("s2021_office", null))
				.addQueryParameter("token", prefs.getString("registration_id", null))
				.addQueryParameter("pushCode", GlobalS21.PUSHCODE)
				.addQueryParameter("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				.addQueryParameter("regType", prefs.getString("s2021_reg_type", null))
				.setPriority(Priority.LOW)
				.build()
				.getAsString(new StringRequestListener() {

					@Override
					public void onResponse(String response) {
						Log.d("response=", response);
					}

					@Override
					public void onError(ANError error) {
						Log.d("TokenSendError", error.getErrorDetail());
					}
				});

		// Set before the booth list request, so that handling message 3 builds the strip and the
		// new ticker's loop condition holds from its first check.
		isFinish = true;

		// The booth list result is posted as message 3, with the raw response string as obj.
		new HttpAsyncTask(MainActivity.this, new HttpInterface() {

			@Override
			public void onResult(String result) {
				Message message = Message.obtain();
				message.obj = result;
				message.what = 3;
				handle.sendMessage(message);

			}
		}).execute(new HttpParam("url", GlobalS21.EZVURL + "php/booth/get_list.php?code=" + GlobalS21.CODE));


	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops any running ticker at its next check. A booth result arriving while paused is
		// dropped by the isFinish test in the handler.
		isFinish = false;
	}

	@Override
	public void onClick(View v) {
		// A fresh task with an empty result callback is made for each click and used only to send
		// the usage log. Cases that never call execute leave it unused.
		HttpAsyncTask ha = new HttpAsyncTask(MainActivity.this, new HttpInterface() {

			@Override
			public void onResult(String result) {
			}
		});

		switch (v.getId()) {
			case R.id.s21_menu:

				// The side menu slides in from the left while this screen stays in place.
				Intent it = new Intent(MainActivity.this, SideMenuActivity.class);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(it);
				overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
				break;

			case R.id.menu1:
				// Each tile follows the same pattern: log its label together with the event code
				// and ANDROID_ID, then start the target screen with FLAG_ACTIVITY_CLEAR_TOP and no
				// transition.
				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "행사개요"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in = new Intent(MainActivity.this, WebActivity.class);
				in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The address is GlobalS21.URL joined to the entry looked up in GlobalS21.urls
				// under the given key.
				in.putExtra("page", GlobalS21.URL + GlobalS21.urls.get("학술대회안내"));

				startActivity(in);

				overridePendingTransition(0, 0);

				break;


			case R.id.menu2:

				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "프로그램"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_01 = new Intent(MainActivity.this, GlanceActivity.class);
				in_01.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_01.putExtra("page", GlobalS21.EZVURL + "php/session/glance.php");
				startActivity(in_01);
				overridePendingTransition(0, 0);

				break;

			case R.id.menu3:

				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "스페셜 프로그램"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_02 = new Intent(MainActivity.this, WebActivity.class);
				in_02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_02.putExtra("page", GlobalS21.URL + GlobalS21.urls.get("특별프로그램_1"));

				startActivity(in_02);

				overridePendingTransition(0, 0);

				break;

			case R.id.menu4:

				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "장소 및 교통안내"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_03 = new Intent(MainActivity.this, WebActivity.class);
				in_03.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_03.putExtra("page", GlobalS21.URL + GlobalS21.urls.get("행사장소"));

				startActivity(in_03);

				overridePendingTransition(0, 0);

				break;

		case R.id.menu5:

			ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
					new HttpParam("info", "초록"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

			Intent int_1804 = new Intent(MainActivity.this,
					WebActivity.class);
			int_1804.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int_1804.putExtra("page", GlobalS21.EZVURL + "php/abstract/category.php");//category
			startActivity(int_1804);

			overridePendingTransition(0, 0);

			break;

		case R.id.menu6:

			ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
					new HttpParam("info", "Faculty"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

			Intent in_04 = new Intent(MainActivity.this, WebActivity.class);
			in_04.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			in_04.putExtra("page", GlobalS21.URL + GlobalS21.urls.get("관광가이드"));

			startActivity(in_04);

			overridePendingTransition(0, 0);

			break;

		case R.id.menu7:

			// The booth event needs a login. Pressing OK opens LoginActivity and finishes this
			// screen, while Cancel only closes the dialog.
			if (prefs.getString("s2021_sid", "").equals("")) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
						.setMessage("로그인 후 사용할 수 있습니다.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(MainActivity.this, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
								finish();
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false)
						.setCancelable(false).create().show();
			} else {

				// Users whose booth flag is "N" get an explanatory dialog instead, and no usage
				// log is sent for them.
				if (prefs.getString("s2021_booth", "").equals("N")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.app_name))
							.setMessage("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

										}
									}).setCancelable(false).create().show();
				} else {

					ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
							new HttpParam("code", GlobalS21.CODE),
							new HttpParam("info", "부스이벤트"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

					Intent in_06 = new Intent(MainActivity.this, BoothActivity.class);
					in_06.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The stored sid is passed to the booth page as its barcode query value.
					in_06.putExtra("page", GlobalS21.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("s2021_sid", ""));
					startActivity(in_06);

				}


			}
			break;

		case R.id.menu8:

			ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
					new HttpParam("info", "설문조사"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

			Intent int_02 = new Intent(MainActivity.this, WebActivity.class);
			int_02.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int_02.putExtra("page", GlobalS21.EZVURL + "php/feedback/view.php");
			// Extra flag telling WebActivity that this page is the survey.
			int_02.putExtra("isSurvey", true);

			startActivity(int_02);
			overridePendingTransition(0, 0);

			break;
		case R.id.menu9:

			//스폰서 & 전시업체
			ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
					new HttpParam("info", "스폰서 & 전시업체"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

			Intent intent_sponserexhibition = new Intent(this, WebActivity.class);
			intent_sponserexhibition.putExtra("page", GlobalS21.EZVURL + "php/booth/list.php");
			intent_sponserexhibition.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_sponserexhibition);

			overridePendingTransition(0, 0);

			break;

		case R.id.noticeV:
			ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
					new HttpParam("info", "공지사항"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

			Intent in_1703 = new Intent(MainActivity.this, WebActivity.class);
			// Uses the sid saved from the first notice entry, which is 0 if the notice request has
			// not answered yet.
			in_1703.putExtra("page", GlobalS21.EZVURL + "php/bbs/view.php?sid=" + newNotiSid);
			in_1703.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(in_1703);

			overridePendingTransition(0, 0);

			break;

		case R.id.foot2:
			// The popup panel and the bottom menu image are toggled together, so the icon always
			// matches whether the panel is open.
			if (main_pop.getVisibility() == View.GONE) {
				bottommenu.changeImg();
				main_pop.setVisibility(View.VISIBLE);
			} else {
				bottommenu.resetImg();
				main_pop.setVisibility(View.GONE);
			}

			break;

		case R.id.barcode:
			// Same login and booth checks as menu7, except that OK here opens LoginActivity
			// without finishing this screen.
			if (prefs.getString("s2021_sid", "").equals("")) {
				new AlertDialog.Builder(this).setTitle(getString(R.string.app_name))
						.setMessage("로그인 후 사용할 수 있습니다.")
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								Intent it = new Intent(MainActivity.this, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(it);
							}
						}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setCancelable(false)
						.create().show();
			} else {

				if (prefs.getString("s2021_booth", "").equals("N")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.app_name))
							.setMessage("대상자가 아닙니다.")
							.setPositiveButton(android.R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

										}
									}).setCancelable(false).create().show();
				} else {
					ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                            new HttpParam("code", GlobalS21.CODE),
                            new HttpParam("info", "바코드"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
					Intent itBarcode = new Intent(MainActivity.this, BarcodeActivity.class);
					itBarcode.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					itBarcode.putExtra("page", GlobalS21.EZVURL+"php/booth/event.php");
					startActivity(itBarcode);
				}


			}

			break;

			case R.id.s2021_main_popBt1:
				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "Program at a Glance"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_Pop1 = new Intent(MainActivity.this, GlanceActivity.class);
				in_Pop1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_Pop1.putExtra("page", GlobalS21.EZVURL + "php/session/glance.php");
				startActivity(in_Pop1);

				overridePendingTransition(0, 0);

				break;

			case R.id.s2021_main_popBt2:
				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "7.08(목)"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_Pop2 = new Intent(MainActivity.this, WebActivity.class);
				in_Pop2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Popup buttons 2 to 4 open the same session list page and differ only in the tab
				// parameter: 260, 261 or 262.
				in_Pop2.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=260");

				startActivity(in_Pop2);

				overridePendingTransition(0, 0);

				break;

			case R.id.s2021_main_popBt3:
				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "7.09(금)"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_Pop3 = new Intent(MainActivity.this, WebActivity.class);
				in_Pop3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_Pop3.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=261");

				startActivity(in_Pop3);

				overridePendingTransition(0, 0);

				break;

			case R.id.s2021_main_popBt4:

				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "7.10(토)"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_Pop4 = new Intent(MainActivity.this, WebActivity.class);
				in_Pop4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_Pop4.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=262");

				startActivity(in_Pop4);

				overridePendingTransition(0, 0);
				break;

			case R.id.s2021_main_popBt5:

				ha.execute(new HttpParam("url", GlobalS21.EZVURL + "php/log.php"), new HttpParam("code", GlobalS21.CODE),
						new HttpParam("info", "Program by Category"),new HttpParam("deviceid",Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent in_Pop5 = new Intent(MainActivity.this, WebActivity.class);
				in_Pop5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				in_Pop5.putExtra("page", GlobalS21.EZVURL + "php/session/category.php");

				startActivity(in_Pop5);

				overridePendingTransition(0, 0);

				break;

			default:
				break;
		}

	}

	/**
	 * Written by the notice callback and read by message 2 and by the noticeV click.
	 */
	private int newNotiSid;
	private String notiStr;

	/**
	 * Created with the no-argument constructor while the activity is built, so messages are
	 * handled on the main looper, where view changes are allowed.
	 */
	public final Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 carries "Y" to show and animate the circle badge, and any other string to
			// hide it.
			if (msg.what == 1) {
				String num = (String) msg.obj;

				if (num.equals("Y")) {

					circle.setVisibility(View.VISIBLE);

					Animation ani;

					ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.ani);

					circle.startAnimation(ani);

				} else {
					circle.setVisibility(View.GONE);
				}

			} else if (msg.what == 2) {
				notiV_Txt.setText(notiStr);
			} else if (msg.what == 3) {
				// Banner results arriving while paused are ignored entirely, and no ticker is
				// started.
				if (isFinish) {
					try {
						// Clears the previous banners and rewinds the scroll, so repeated resumes
						// do not stack duplicate images.
						banner2.removeAllViews();

						banner.scrollTo(0, 0);
						// A null or "null" result returns here, before any ticker is created,
						// leaving the strip empty and still.
						if (msg.obj == null || msg.obj.equals("null")) {
							return;
						}

						JSONArray ja = new JSONArray((String) msg.obj);

						Log.d("ArrayLength", ja.length() + "");

						for (int i = 0; i < ja.length(); i++) {

							ImageView img = new ImageView(getApplicationContext());
							img.setScaleType(ImageView.ScaleType.FIT_CENTER);

							banner2.addView(img);

							// Sizes scale from a 720 px reference width using integer arithmetic.
							// For example, at a width of 1080 the image is 245*1080/720 = 367 px
							// wide and 105*1080/720 = 157 px tall.
							img.getLayoutParams().width = 245 * display.getWidth() / 720;
							img.getLayoutParams().height = 105 * display.getWidth() / 720;

							final String link_url = ja.getJSONObject(i).getString("linkurl");

							// Glide shows a 10% thumbnail first and caches the source image on
							// disk.
							Glide.with(MainActivity.this).load(ja.getJSONObject(i).getString("image")).diskCacheStrategy(DiskCacheStrategy.SOURCE).thumbnail(0.1f).into(img);

							// Only links that contain "http" become clickable. Tapping one hands
							// the address to any app that handles ACTION_VIEW.
							if (link_url != null && link_url != "" && link_url.contains("http")) {

								img.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
										startActivity(in);
									}
								});
							}
						}

						// Counts 400 reference pixels per banner. For example, with 3 banners on a
						// 1080 px display the result is 3*400*1080/720 = 1800.
						view_width = ja.length() * 400 * display.getWidth() / 720;

					} catch (JSONException e) {
						e.printStackTrace();
					}

					// ticks the banner auto-scroll until the activity pauses or a newer ticker starts
					ticker = new Thread() {
						public void run() {

							// Every 35 ms it posts message 4, and it stops once the screen pauses
							// or a newer ticker has replaced this one.
							while (isFinish && ticker == this) {

								try {
									// An interrupt only shortens the current sleep, and the loop
									// condition alone decides when the thread stops.
									Thread.sleep(35);
								} catch (InterruptedException e) {

								}

								Message m = Message.obtain();

								m.what = 4;

								handle.sendMessage(m);
							}
						}
					};
					ticker.start();
				}
			} else if (msg.what == 4) {
				// Once the scroll position passes view_width, the strip jumps back to 0. Each tick
				// then advances it 3 px, about 86 px per second at one tick every 35 ms.
				if (view_width < banner.getScrollX()) {
					banner.scrollTo(0, 0);
				}
				banner.scrollBy(3, 0);
			}
		}
	};
}

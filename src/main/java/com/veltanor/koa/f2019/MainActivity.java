/*
 * Runs the event's home screen: it wires the menu tiles, builds a CODE_128 barcode from the stored
 * login sid, and starts two background requests. One request loads the newest notice title, and
 * the other decides whether the voting button appears. Every tile click goes through onClick,
 * which mostly sends a usage log through HttpAsyncTask and then opens a page activity with a URL
 * extra. The barcode and booth tiles first check the "f2019_sid" and "f2019_booth" values that
 * LoginActivity stores. The notice fields are written by the request callback and read later by
 * the handler and the notice tile.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;
import com.veltanor.koa.voting.Question;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class MainActivity extends Activity implements View.OnClickListener {
	ImageView menu, voting, barcode;
	LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9, menu10, menu11, menu12;
	SharedPreferences prefs;
	/**
	 * Holds the subject of the first notice returned. It is written in the request callback and
	 * shown only when a what=2 message reaches handle.
	 */
	private String notiStr;
	/**
	 * Holds the sid of that notice and builds the notice tile's view URL. It stays 0 until a
	 * non-empty notice list arrives.
	 */
	private int newNotiSid;
	TextView notiV_Txt;
	TextView circle;
	LinearLayout noticeV, glance;
	ImageView barcode_close;
	LinearLayout barcode_layout;

	/**
	 * Handles two message kinds. For what=1, a String obj of exactly "Y" shows the circle and
	 * starts its animation, and any other String hides it. For what=2, the current notiStr is
	 * copied into the notice text view.
	 */
	public final Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (((String) msg.obj).equals("Y")) {
					circle.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.ani);
					circle.startAnimation(ani);
				} else {
					circle.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				notiV_Txt.setText(notiStr);
			}
		}
	};

	@Override
	public void finish() {
		super.finish();
		// No closing animation plays, which matches the zero window animations set in onCreate.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2019_main);
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		// The editor is created here so that the voting request's error callback can write
		// "isVoting" through it.
		SharedPreferences.Editor prefsedit = prefs.edit();
		getWindow().setWindowAnimations(0);

		menu = (ImageView) findViewById(R.id.menu);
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
		barcode_close = findViewById(R.id.barcode_close);
		barcode_close.setOnClickListener(this);
		barcode = findViewById(R.id.barcode);
		barcode.setOnClickListener(this);

		//투표추가
		voting = findViewById(R.id.f2019_voting);
		voting.setOnClickListener(this);
		// The 1350 value is passed through the px-to-dp conversion before being used as a Y
		// position. For example, at densityDpi 480 the divisor is 480 / 160 = 3, so Y becomes 450.
		voting.setY(convertPixelsToDp(1350));

		//notice
		notiV_Txt = (TextView) findViewById(R.id.notiV_Txt);
		noticeV = findViewById(R.id.noticeV);
		noticeV.setOnClickListener(this);

		// The barcode button is hidden when no login sid is stored or when the booth flag is "N".
		// onResume repeats this check with a branch that shows the button again.
		if (prefs.getString("f2019_sid", "").equals("") || prefs.getString("f2019_booth", "").equals("N")) {
			barcode.setVisibility(View.GONE);
		}

		barcode_layout = findViewById(R.id.barcode_layout);
		barcode_layout.setOnClickListener(this);

		Check ck = new Check(this);
		ck.PermissionCheck();
		ck.VerCheck();

		try {
			// The encoded text is the stored sid followed by the letter "A".
			String data = prefs.getString("f2019_sid", "") + "A";
			// The result is a 700 x 250 module grid. The same width and height are reused below,
			// so the bitmap loop covers the matrix exactly.
			BitMatrix bitMatrix = new MultiFormatWriter().encode(
					data,
					BarcodeFormat.CODE_128,
					700,
					250
			);

			// Each of the 700 x 250 = 175,000 pixels is set one at a time, black where the matrix
			// bit is set and white elsewhere.
			Bitmap bmp = Bitmap.createBitmap(700, 250, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < 700; x++) {
				for (int y = 0; y < 250; y++) {
					bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}

			ImageView imageView = findViewById(R.id.barcode_image);
			imageView.setImageBitmap(bmp);

			imageView.invalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Asks the bulletin list endpoint for this event's posts, which are selected by
		// Global.CODE. Only the first entry of the reply is used.
		AndroidNetworking.get(Global.EZVURL + "php/bbs/get_list.php")
				.addQueryParameter("code", Global.CODE)
				.setPriority(Priority.LOW)
				.build()
				.getAsString(new StringRequestListener() {
					@Override
					public void onResponse(String result) {
						Log.d("main_noti", result);
						JsonParser parser = new JsonParser();
						// The reply must be a JSON array; parse() and getAsJsonArray() throw for
						// any other shape.
						JsonArray result_arr = parser.parse(result).getAsJsonArray();

						// An empty array leaves the notice text as it is and newNotiSid at 0.
						if (result_arr.size() > 0) {
							JsonObject jo = result_arr.get(0).getAsJsonObject();
							notiStr = jo.get("subject").getAsString();
							newNotiSid = jo.get("sid").getAsInt();
							// The text is set through handle, not here, so the view update runs on
							// the thread that owns handle. The notice subject travels through the
							// notiStr field, not in the message itself.
							Message msg = Message.obtain();
							msg.what = 2;
							MainActivity.this.handle.sendMessage(msg);
						}
					}

					@Override
					public void onError(ANError error) {
						// A failed notice request is only logged, so the notice view keeps its
						// layout text.
						Log.d("MainActivityError", error.getErrorDetail());
					}
				});

		// The bottom menu is bound here, before the request, so it works whatever the reply.
		bottom();
		// A reply of "Y" in any case shows the voting button, and any other text hides it.
		AndroidNetworking.get("http://app-config.example/koa/koa.txt")
				.setPriority(Priority.LOW).build().getAsString(new StringRequestListener() {
			@Override
			public void onResponse(String result) {
				// The reply is compared whole. Surrounding whitespace or a newline after "Y" makes
				// it unequal, and the button is hidden.
				if (result.toUpperCase().equals("Y")) {
					voting.setVisibility(View.VISIBLE);
				} else {
					voting.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(ANError error) {
				// Besides hiding the button, a failed request stores false under "isVoting" in the
				// shared preferences.
				prefsedit.putBoolean("isVoting", false).apply();
				voting.setVisibility(View.GONE);
			}
		});
	}

	public void bottom() {
		// Finds the bottom menu view in the layout and hands it this activity through setting().
		BottomMenu bottomMenu = (BottomMenu) findViewById(R.id.bottom);
		bottomMenu.setting(this);
	}

	/**
	 * This method converts pixels to dp units based on screen density.
	 *
	 * @param px A value in px (pixels) unit. Which we need to convert into db.
	 * @return A float value to represent dp equivalent to px value.
	 */
	public float convertPixelsToDp(float px) {
		// densityDpi / 160 gives the scale factor: 160 dpi maps 1:1, and 320 dpi halves the value
		// (for example, 100 px becomes 50).
		float dp = px / (getResources().getDisplayMetrics().densityDpi / 160f);
		return dp;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Hides the button, or shows it again once a login made while away allows it.
		if (prefs.getString("f2019_sid", "").equals("") || prefs.getString("f2019_booth", "").equals("N")) {
			barcode.setVisibility(View.GONE);
		} else {
			barcode.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh task is built on each click because each branch calls execute() at most once.
		// Its result is ignored; it only sends the log calls below.
		HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String return_data) {
			}
		});

		Intent intent;
		switch (v.getId()) {
			// The side menu slides in from the left while this screen stays in place. No usage log
			// is sent for this tile.
			case R.id.menu:
				intent = new Intent(this, SideMenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
				break;
			case R.id.menu1:
				// Each tile logs first, with its own info label and the device's Android ID, and
				// then opens its page. The log request runs in the background and does not hold up
				// navigation.
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "행사개요"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// WebActivity receives the address to load in the "page" extra. The same extra is
				// used by every tile below.
				intent.putExtra("page", Global.URL + "new_workshop/201902/app/html/contents/welcome.html");
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;

			case R.id.barcode:
				// This tile is gated in three steps. With no stored sid, a dialog offers to go to
				// login. With booth flag "N", a notice is shown. Otherwise the tile is logged and
				// the barcode screen opens.
				if (prefs.getString("f2019_sid", "").equals("")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.app_name))
							.setMessage("Available after login.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// This screen is not finished here. After login,
									// LoginActivity's CLEAR_TOP intent returns to this same
									// instance, and onResume then updates the barcode button.
									Intent intent = new Intent(MainActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setCancelable(false)
							.create()
							.show();
				} else if (prefs.getString("f2019_booth", "").equals("N")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.app_name))
							.setMessage("대상자가 아닙니다.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setCancelable(false)
							.create()
							.show();
				} else {
					task.execute(
							new HttpParam("url", Global.EZVURL + "php/log.php"),
							new HttpParam("code", Global.CODE),
							new HttpParam("info", "바코드"),
							new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					);
					intent = new Intent(this, BarcodeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("page", Global.EZVURL + "php/booth/event.php");
					startActivity(intent);
				}
				break;

			case R.id.barcode_close:
			// Tapping either the close icon or the overlay itself hides the barcode overlay.
			case R.id.barcode_layout:
				barcode_layout.setVisibility(View.GONE);
				break;

			case R.id.f2019_voting:
				// Opens the voting screen directly, with no usage log.
				startActivity(new Intent(this, Question.class));
				break;

			case R.id.menu2:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "프로그램"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				// The program tile opens GlanceActivity instead of WebActivity, but it passes its
				// URL in the same "page" extra.
				intent = new Intent(this, GlanceActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL + "php/session/glance.php");
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;
			case R.id.menu3:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "스페셜 프로그램"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.URL + "new_workshop/201902/app/html/contents/live.html");
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;
			case R.id.menu4:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "장소 및 교통안내"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.URL + "new_workshop/201902/app/html/contents/venue.html");
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;

			case R.id.menu5:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "초록"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL + "php/abstract/category.php");
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;
			case R.id.menu6:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "Faculty"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.URL + "new_workshop/201902/app/html/contents/invited1.html");
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;
			case R.id.menu7:
				// This uses the same login and booth gating as the barcode tile. The difference is
				// that choosing OK here also finishes this screen before login opens.
				if (prefs.getString("f2019_sid", "").equals("")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.app_name))
							.setMessage("Available after login.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(MainActivity.this, LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(intent);
									finish();
								}
							})
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setCancelable(false)
							.setCancelable(false)
							.create()
							.show();
				} else if (prefs.getString("f2019_booth", "").equals("N")) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.app_name))
							.setMessage("Please note that the booth event is a member of the Example Medical Association..")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							})
							.setCancelable(false)
							.create()
							.show();
				} else {
					task.execute(
							new HttpParam("url", Global.EZVURL + "php/log.php"),
							new HttpParam("code", Global.CODE),
							new HttpParam("info", "부스이벤트"),
							new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					);
					intent = new Intent(this, BoothActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The stored sid is added to the booth URL as the barcode query value, so the
					// page opens for the logged-in user.
					intent.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2019_sid", ""));
					startActivity(intent);
				}
				break;
			case R.id.menu8:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "설문조사"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("page", Global.EZVURL + "php/feedback/view.php?title=Survey");
				// Only the survey tile sets "isSurvey", so WebActivity can tell this page apart
				// from the others.
				intent.putExtra("isSurvey", true);
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거
				break;
			case R.id.menu9:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "스폰서 & 전시업체"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);
				intent = new Intent(this, WebActivity.class);
				intent.putExtra("page", Global.EZVURL + "php/booth/list.php");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0); //애니메이션제거

				break;
			case R.id.noticeV:
				task.execute(
						new HttpParam("url", Global.EZVURL + "php/log.php"),
						new HttpParam("code", Global.CODE),
						new HttpParam("info", "공지사항"),
						new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				);

				intent = new Intent(this, WebActivity.class);
				// If the notice list never loaded or was empty, the URL carries sid=0.
				intent.putExtra("page", Global.EZVURL + "php/bbs/view.php?sid=" + newNotiSid);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(0, 0);
				break;
			// Any other clicked view, including tiles not wired in onCreate, is ignored. Its task
			// is never executed.
			default:
				break;
		}
	}

}

/*
 * Runs the conference app's home screen. It wires menu tiles, a bottom-menu popup and a barcode
 * button to onClick, which usually logs the tap through HttpAsyncTask and then opens a web,
 * glance, booth, barcode or login screen. onCreate starts two fetches: the booth list is posted to
 * the handler as message 3 to build a banner strip, and the first notice is posted as message 2.
 * After building the strip, a ticker thread posts message 4 every 30 ms to scroll it while
 * isFinish is true; onDestroy clears that flag and interrupts the thread. onResume reapplies the
 * barcode visibility rule and sends the saved push token and profile to a token endpoint.
 */
package com.veltanor.koa.f2021;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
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
 * Also serves as the click listener for every tile, popup button and bottom-menu button, so all
 * navigation is routed through the single switch in onClick.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	ImageView menu, barcode, barcode_close;

	FrameLayout menu1, menu2, menu3, menu4, menu5,  menu6, menu7, menu8, menu9, menu10, menu11, menu12;

	LinearLayout glance, main_pop;

	HorizontalScrollView banner;

	/**
	 * banner2 is the row inside the banner scroll view that receives one ImageView per booth
	 * entry.
	 */
	LinearLayout banner2, bannerV;

	LinearLayout voting;

	SharedPreferences prefs;

	BottomMenu bottommenu;

	/**
	 * Shown with R.anim.ani when the handler gets message 1 carrying "Y", and hidden for any other
	 * string.
	 */
	TextView circle;

	LinearLayout noticeV;

	/**
	 * Assigned in onCreate; message 3 scales every banner image from its width.
	 */
	Display display;

	/**
	 * Total strip width derived from the banner count, for example 3 banners on a 720 px wide
	 * display give 3*400*720/720 = 1200.
	 */
	int view_width;

    /* 배너 자동 스크롤 */
	private boolean isFinish = true;
    /**
     * Created by message 3; onDestroy interrupts it so a sleeping ticker wakes and re-checks
     * isFinish.
     */
    private Thread mThread;

	/**
	 * Every message is handled on the thread that created the handler, so the network callbacks
	 * and the ticker thread send messages here instead of touching views themselves. Message 1
	 * toggles circle, 2 shows the notice text, 3 rebuilds the banner, and 4 advances the scroll.
	 */
	public final Handler handle = new Handler()      { public void handleMessage( Message msg ) {
		if ( msg.what == 1 ) {
			if (((String) msg.obj).equals("Y")) {
				circle.setVisibility(View.VISIBLE);

				Animation anim = AnimationUtils.loadAnimation(MainActivity.this, R.anim.ani);
				circle.startAnimation(anim);
			} else {
				circle.setVisibility(View.GONE);
			}
		} else if ( msg.what == 2 ) {
			// notiStr is filled by the notice callback just before message 2 is sent, so the text
			// is already in place when this runs.
			notiV_Txt.setText(notiStr);
		} else if ( msg.what == 3 ) {
			// Once onDestroy has set isFinish to false, a late booth result neither rebuilds the
			// strip nor starts another ticker.
			if (isFinish) {
				try {
					// Removing old images and resetting the scroll position means a reloaded list
					// starts from the left edge.
					banner2.removeAllViews();
					banner.scrollTo(0,0);

					// A null response or the literal text "null" leaves the strip empty and
					// returns before any ticker is started.
					if(msg.obj == null || msg.obj.equals("null")) {
						return;
					}

					// Each element must be an object with "linkurl" and "image". A missing key
					// throws JSONException, which is caught below; images added before the failure
					// stay, and the ticker still starts.
					JSONArray jArray = new JSONArray((String) msg.obj);

					Log.d("ArrayLength", ""+jArray.length());
					for(int i = 0; i < jArray.length(); i++){
						ImageView bannerImg = new ImageView(getApplicationContext());
						bannerImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
						banner2.addView(bannerImg);
						// The params are read after addView, which supplies the parent's layout
						// params. Size is taken from screen width, for example a 1080 px display
						// gives 1080*245/720 = 367 px wide and 1080*105/720 = 157 px tall.
						ViewGroup.LayoutParams param = bannerImg.getLayoutParams();
						param.width = display.getWidth()*245/720;
						param.height = display.getWidth()*105/720;
						// Declared final so the click listener below can capture the URL for this
						// banner.
						final String link_url = jArray.getJSONObject(i).getString("linkurl");

						// Glide loads the image from its URL, keeps the source on disk, and shows
						// a 10% thumbnail while the full image arrives.
						Glide.with(MainActivity.this)
								.load(jArray.getJSONObject(i).getString("image"))
								.diskCacheStrategy(DiskCacheStrategy.SOURCE)
								.thumbnail(0.1f)
								.into(bannerImg);

						// Only links containing "http" get a listener, which opens them with
						// ACTION_VIEW in whatever app handles the URL; other banners stay inert.
						if(link_url != null && link_url != "" && link_url.contains("http")) {
							bannerImg.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link_url));
									startActivity(intent);
								}
							});
						}
					}

					view_width = jArray.length()*400*display.getWidth()/720;

				} catch (JSONException e) {
					e.printStackTrace();
				}

				// The ticker sleeps 30 ms, then posts message 4. An interrupt only cuts the sleep
				// short, and the loop ends once isFinish is false.
				mThread = new Thread() {
					public void run() {
						while (isFinish) {
							try {
								Thread.sleep(30);
							} catch (InterruptedException e) {
							}
							Message msg = Message.obtain();
							msg.what = 4;
							handle.sendMessage(msg);
						}
					}
				};
				mThread.start();
			}
		} else if ( msg.what == 4 ) {
			// When the view can no longer scroll right, it jumps back to 0 before stepping, so the
			// strip loops. At 4 px per 30 ms the speed is about 133 px per second.
			if (!banner.canScrollHorizontally(1)) {
				banner.scrollTo(0,0);
			}
			banner.scrollBy(4, 0);
		}
	}};

	/**
	 * Passing 0, 0 removes the exit transition animation whenever this screen finishes.
	 */
	@Override
    public void finish() { 
        super.finish(); 
        overridePendingTransition(0, 0); 
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.f2021_main);
		
		// The "m2comm" preferences hold the login state this screen reads: f2021_sid, f2021_booth,
		// name, office, reg type and the push registration_id.
		prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
		prefs.edit();

    	// Disables window animations, matching the zero transitions used on navigation.
    	getWindow().setWindowAnimations(0);

		menu = (ImageView) findViewById(R.id.f21_menu);
		menu.setOnClickListener(this);
		
		menu1 = (FrameLayout) findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		menu2 = (FrameLayout) findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		menu3 = (FrameLayout) findViewById(R.id.menu3);
		menu3.setOnClickListener(this);
		
	      menu4 = (FrameLayout)findViewById(R.id.menu4);
	      menu4.setOnClickListener(this);
	      
	      menu5 = (FrameLayout)findViewById(R.id.menu5);
	      menu5.setOnClickListener(this);

		menu6 = (FrameLayout)findViewById(R.id.menu6);
		menu6.setOnClickListener(this);

		menu7 = (FrameLayout)findViewById(R.id.menu7);
		menu7.setOnClickListener(this);

		menu8 = (FrameLayout)findViewById(R.id.menu8);
		menu8.setOnClickListener(this);

		menu9 = (FrameLayout)findViewById(R.id.menu9);
		menu9.setOnClickListener(this);
		barcode = (ImageView) findViewById(R.id.barcode);
		barcode.setOnClickListener(this);

		bannerV = (LinearLayout) findViewById(R.id.bannerV);
		banner = (HorizontalScrollView) findViewById(R.id.banner);
		banner2 = (LinearLayout) findViewById(R.id.banner2);

		banner.setHorizontalScrollBarEnabled(false); // 스크롤바 없애기
		// Consuming every touch stops the user from dragging the strip, so only the ticker moves
		// it.
		banner.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        // Must be true before the booth result arrives, or message 3 does nothing.
        isFinish = true;
        HttpAsyncTask mTask = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {

				Message msg = Message.obtain();
				msg.obj = result;
				msg.what = 3;
				handle.sendMessage(msg);
			}
		});
		// Requests the booth list for GlobalF21.CODE; its raw string result becomes message 3.
		mTask.execute(new HttpParam("url", GlobalF21.EZVURL +"php/booth/get_list.php?code="+GlobalF21.CODE));
		
		display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		notiV_Txt = (TextView) findViewById(R.id.notiV_Txt);
		noticeV = (LinearLayout) findViewById(R.id.noticeV);
		noticeV.setOnClickListener(this);

		main_pop = (LinearLayout) findViewById(R.id.f2021_main_pop);

		// The barcode button is hidden for users with no saved sid or with booth flag "N". This
		// only hides it; onResume repeats the check and shows it again for a member.
		if ("".equals(prefs.getString("f2021_sid", "")) || prefs.getString("f2021_booth", "").equals("N")) {
			barcode.setVisibility(View.GONE);
		}
		
		// Logs only whether a push token is stored, not the token itself.
		Log.d("devlog","toekn registered: " + (prefs.getString("registration_id", null) != null));
		
		
		Check Init = new Check(this);                                                                               // 권한 및 버전 체크
		Init.PermissionCheck();
		Init.VerCheck();


        try {
            // Encodes the saved sid plus "A" as a 350 by 350 QR code. With no sid, only "A" is
            // encoded. Any exception is logged and leaves the image view unchanged.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("f2021_sid", "")+"A", BarcodeFormat.QR_CODE, 350, 350);

            int width = 350;
            int height = 350;
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Copies the bit matrix into the bitmap one pixel at a time, with set bits as black
            // and clear bits as white.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView barcodeP = (ImageView) findViewById(R.id.barcode_image);
            barcodeP.setImageBitmap(bmp);
            barcodeP.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Must run before any foot2 or popup tap, since it registers those listeners.
        bottom();
        // Fetches the notice list; only the first entry's subject and sid are kept. The sid goes
        // into newNotiSid, which the noticeV tap uses to build its page URL.
        AndroidNetworking.get(GlobalF21.EZVURL +"php/bbs/get_list.php")
				.addQueryParameter("code", GlobalF21.CODE)
				.setPriority(Priority.LOW)
				.build()
				.getAsString(new StringRequestListener() {
					@Override
					public void onResponse(String response) {
						Log.d("notice_data", response);

						// Null, empty or "null" responses are ignored and leave the previous
						// notice text; other text is parsed as a JSON array.
						if (response != null && !response.equals("null") && !response.equals("")) {
							JsonArray mJsonArray = new JsonParser().parse(response).getAsJsonArray();
							if (mJsonArray.size() > 0) {
								JsonObject mJsonObject = mJsonArray.get(0).getAsJsonObject();
								notiStr = mJsonObject.get("subject").getAsString();
								newNotiSid = mJsonObject.get("sid").getAsInt();

								Message msg = Message.obtain();
								msg.what = 2;
								handle.sendMessage(msg);
							}
						}
					}

					@Override
					public void onError(ANError anError) {
						Log.d("MainActivityError", anError.getErrorDetail());
					}

				});

        // A "sid" extra opens that session's page over this screen right after it is built; a
        // missing or empty extra opens nothing.
        if (getIntent() != null) {
        	String sid = "";
        	if (getIntent().getStringExtra("sid") != null) {
				sid = getIntent().getStringExtra("sid");
			}
			if (!sid.equals("")) {
        		Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("page", GlobalF21.EZVURL + "php/session/view.php?sid=" + sid);
				startActivity(intent);
			}
		}
	}

	/**
	 * Binds the custom bottom menu to this activity and routes foot2 plus the five popup buttons
	 * to onClick.
	 */
	public void bottom(){
		bottommenu = (BottomMenu)findViewById(R.id.f21_bottom);
		bottommenu.setting(this);
		bottommenu.foot2.setOnClickListener(this);
		//팝업 메뉴
		findViewById(R.id.f2021_main_popBt1).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt2).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt3).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt4).setOnClickListener(this);
		findViewById(R.id.f2021_main_popBt5).setOnClickListener(this);
	}

	/**
	 * Divides by the density ratio, for example 300 px at 480 dpi gives 300 / 3 = 100 dp.
	 */
	public float convertPixelsToDp(float px){
		Resources resources = getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Repeated on each resume so the button appears after a login done elsewhere, and hides
		// again if the saved values change.
		if ("".equals(prefs.getString("f2021_sid", "")) || prefs.getString("f2021_booth", "").equals("N")) {
			barcode.setVisibility(View.GONE);
		} else {
			barcode.setVisibility(View.VISIBLE);
		}

		// Sends the token and profile on every resume, including after returning from a
		// sub-screen. Missing preference values are passed as null, and the response is only
		// logged.
		AndroidNetworking.get("https://events-host.example/voting/php/token.php")
				.addQueryParameter("device", "android")
				.addQueryParameter("code", GlobalF21.CODE)
				.addQueryParameter("name", prefs.getString("f2021_name", null))
				.addQueryParameter("office", prefs.getString("f2021_office", null))
				.addQueryParameter("token", prefs.getString("registration_id", null))
				.addQueryParameter("pushCode", GlobalF21.PUSHCODE)
				.addQueryParameter("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				.addQueryParameter("regType", prefs.getString("f2021_reg_type", null))
				.setPriority(Priority.LOW)
				.build()
				.getAsString(new StringRequestListener() {
					@Override
					public void onResponse(String response) {
						Log.d("response=", response);
					}

					@Override
					public void onError(ANError anError) {
						Log.d("TokenSendError", anError.getErrorDetail());
					}

				});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared before the interrupt so the woken ticker sees false and exits its loop.
		isFinish = false;
		if(mThread != null) {
			mThread.interrupt();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {

		// One logging task is built per tap and its result is ignored. Branches that only show a
		// dialog or toggle the popup never execute it.
		HttpAsyncTask mTask = new HttpAsyncTask(this, new HttpInterface() {
			@Override
			public void onResult(String result) {
			}
		});

		switch (v.getId()) {
			case R.id.f21_menu :
				Intent intent1 = new Intent(this, SideMenuActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);

				overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
				break;

			case R.id.barcode :
				// Without a saved sid, the user is offered the login screen; CANCEL just closes
				// the dialog. A booth flag of "N" gets a not-eligible notice, and anyone else is
				// logged and sent to BarcodeActivity.
				if ("".equals(prefs.getString("f2021_sid", ""))) {
					new AlertDialog.Builder(this).setTitle(getString(R.string.f21_app_topic)).setMessage(R.string.require_login_message)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							Intent intent = new Intent(MainActivity.this, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
					}).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							return;
						}
					}).setCancelable(false).create().show();
				} else {
					if (prefs.getString("f2021_booth", "").equals("N")) {
						new AlertDialog.Builder(this).setTitle(getString(R.string.f21_app_topic)).setMessage("대상자가 아닙니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
							}
						}).setCancelable(false).create().show();
					} else {
					mTask.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "바코드"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

						Intent intent = new Intent(this, BarcodeActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("page", GlobalF21.EZVURL+"php/booth/event.php");
						startActivity(intent);
					}
				}
				break;

			case R.id.noticeV:
				mTask.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "notice"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
				Intent next = new Intent(MainActivity.this, WebActivity.class);
				next.putExtra("page", GlobalF21.EZVURL + "php/bbs/view.php?sid=" + newNotiSid);
				next.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(next);
				overridePendingTransition(0, 0);
				break;

			case R.id.foot2:
				// Toggles the popup and swaps the bottom-menu image so the image always matches
				// the popup state.
				if(main_pop.getVisibility() == View.GONE){
					//팝업이 열릴 때 버튼 이미지 변경
					bottommenu.changeImg();
					//뷰를 보이게 한다.
					main_pop.setVisibility(View.VISIBLE);

				}else{
					//팝업이 닫힐 때 버튼 이미지 복원
					bottommenu.resetImg();
					//다시 뷰를 안보이게
					main_pop.setVisibility(View.GONE);
				}
				break;

			// Each popup button logs its own label and opens the glance page, a session list for a
			// given tab, or the category page.
			case R.id.f2021_main_popBt1:
                mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Program at a Glance"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent7 = new Intent(this, GlanceActivity.class);
                intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent7.putExtra("page", GlobalF21.EZVURL+"php/session/glance.php");
                startActivity(intent7);
                overridePendingTransition(0, 0);
				break;

			case R.id.f2021_main_popBt2:
                mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Oct. 14(Thu.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent8 = new Intent(this, WebActivity.class);
                intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent8.putExtra("page", GlobalF21.EZVURL+"php/session/list.php?tab=306");
                startActivity(intent8);
                overridePendingTransition(0, 0);
				break;

			case R.id.f2021_main_popBt3:
                mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Oct. 15(Fri.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent9 = new Intent(this, WebActivity.class);
                intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent9.putExtra("page", GlobalF21.EZVURL+"php/session/list.php?tab=307");
                startActivity(intent9);
                overridePendingTransition(0, 0);
				break;

			case R.id.f2021_main_popBt4:
                mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Oct. 16(Sat.)"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent10 = new Intent(this, WebActivity.class);
                intent10.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent10.putExtra("page", GlobalF21.EZVURL+"php/session/list.php?tab=308");
                startActivity(intent10);
                overridePendingTransition(0, 0);
				break;

			case R.id.f2021_main_popBt5:
                mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Program by Category"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent11 = new Intent(this, WebActivity.class);
                intent11.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent11.putExtra("page", GlobalF21.EZVURL+"php/session/category.php");
                startActivity(intent11);
                overridePendingTransition(0, 0);
				break;

			// Static content pages are built on GlobalF21.URL, while PHP pages use
			// GlobalF21.EZVURL.
			case R.id.menu1:
	        	  
	        	mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "CongressInformation"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

		        Intent intent = new Intent(this, WebActivity.class);
		        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        intent.putExtra("page", GlobalF21.URL+"new_workshop/202102/app/html/contents/welcome.html");
		        startActivity(intent); 
		        overridePendingTransition(0, 0); 
	         
		        break;  
	        
			case R.id.menu2:
		        
	        	mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Program"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	
	        	Intent intent2 = new Intent(this, GlanceActivity.class);
	        	intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent2.putExtra("page", GlobalF21.EZVURL+"php/session/glance.php");
	        	startActivity(intent2); 
	        	overridePendingTransition(0, 0); 
	        
	        	break;  
	        
			case R.id.menu3:

	        	mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Special Program"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	
	        	Intent intent3 = new Intent(this, WebActivity.class);
	        	intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent3.putExtra("page", GlobalF21.URL+"new_workshop/202102/app/html/contents/sp01.html");
	        	startActivity(intent3); 
	        	overridePendingTransition(0, 0); 
	        
	        	break;  
	        	  
			case R.id.menu4:
	        	  mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Online Congress"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	        // Opens the online congress site in an external viewer instead of an in-app web
	        // screen.
	        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.congress-site.example/")));
	     
	        break;
	        
			case R.id.menu5:
	        	
	        	mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "abstract"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	
	        	Intent intent5 = new Intent(this, WebActivity.class);
	        	intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent5.putExtra("page", GlobalF21.EZVURL+"php/abstract/category.php");
	        	startActivity(intent5); 
	        	overridePendingTransition(0, 0); 
	        
	        	break; 

			case R.id.menu6:
	        	
	        	mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "International Speakers"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
	 	         	       
	        	Intent intent6 = new Intent(this, WebActivity.class);
	        	intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        	intent6.putExtra("page", GlobalF21.URL+"new_workshop/202102/app/html/contents/invited1.html");
	        	startActivity(intent6); 
	        	overridePendingTransition(0, 0); 
	         
	        	break;   
	        	
			case R.id.menu7:
                // Unlike the barcode dialog, choosing OK here also finishes this screen after
                // starting login. A booth flag of "N" gets a members-only notice. Otherwise
                // BoothActivity opens with the saved sid passed as the barcode parameter.
                if ("".equals(prefs.getString("f2021_sid", ""))) {
                    new AlertDialog.Builder(this).setTitle(getString(R.string.f21_app_topic)).setMessage("Available after login.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            return;
                        }
                    }).setCancelable(false).setCancelable(false).create().show();
                } else {
				if (prefs.getString("f2021_booth", "").equals("N")) {
					new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("한빛의학회 부스이벤트는 한빛의학회 정회원만 가능합니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
						}
					}).setCancelable(false).create().show();
				} else {
					mTask.execute(new HttpParam("url", GlobalF21.EZVURL + "php/log.php"), new HttpParam("code", GlobalF21.CODE), new HttpParam("info", "BoothEvent"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

					Intent intent12 = new Intent(this, BoothActivity.class);
					intent12.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent12.putExtra("page", GlobalF21.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("f2021_sid", ""));
					startActivity(intent12);
				}
                }
				break;

			case R.id.menu8:
				mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Survey"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

				Intent intent12 = new Intent(this, WebActivity.class);
				intent12.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent12.putExtra("page", GlobalF21.EZVURL+"php/feedback/view.php");
				// The isSurvey extra is set only for this page.
				intent12.putExtra("isSurvey", true);
				startActivity(intent12);
				overridePendingTransition(0, 0);
				break;

			case R.id.menu9:
				mTask.execute(new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),new HttpParam("code", GlobalF21.CODE),new HttpParam("info", "Sponsorship"),new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent13 = new Intent(this, WebActivity.class);
				intent13.putExtra("page", GlobalF21.EZVURL + "php/booth/list.php");
                intent13.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent13);
                overridePendingTransition(0, 0);
                break;
		}
	}

	/**
	 * Written by the notice callback and read when message 2 arrives.
	 */
	private String notiStr;

	TextView notiV_Txt;

	/**
	 * Stays 0 until the first notice arrives, so an earlier tap on noticeV requests
	 * view.php?sid=0.
	 */
	private int newNotiSid;
}

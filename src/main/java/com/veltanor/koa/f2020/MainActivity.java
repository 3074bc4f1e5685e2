/*
 * Runs the home screen of a conference app. It wires the menu tiles, the bottom bar and its pop-up
 * to one click handler, draws the signed-in user's QR code and fetches the newest notice. Values
 * in the "m2comm" preferences decide what shows: an empty f2020_sid or an f2020_booth of "N" hides
 * the barcode button and blocks the barcode and booth screens. onCreate sets up once, onResume
 * re-checks the barcode rule and re-sends device registration, and most taps post a log entry
 * before opening their screen. The notice callback stores its result in fields and messages the
 * handler, which updates the text.
 */
package com.veltanor.koa.f2020;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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

/**
 * One View.OnClickListener serves every tappable view; onCreate and bottom() register this
 * activity on each view, and onClick tells them apart by view id.
 */
public class MainActivity extends Activity implements View.OnClickListener  {
	ImageView menu, barcode, barcode_close;
	LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9, menu10, menu11, menu12, main_pop, glance, noticeV, barcode_layout;
	TextView notiV_Txt, circle;
	SharedPreferences prefs;
	/**
	 * Sid of the newest notice, set by the notice request callback; it stays 0 until a response
	 * with at least one row arrives, so a tap on the notice bar before then opens view.php with
	 * sid=0.
	 */
	private int newNotiSid;
	/**
	 * Subject of the newest notice; the callback assigns it before sending what = 2, and the
	 * handler reads it then, so that order must be kept.
	 */
	private String notiStr;
	/**
	 * Assigned only in bottom(); onClick calls changeImg and resetImg on it when foot2 toggles the
	 * pop-up.
	 */
	BottomMenu bottommenu;
/**
 * Binds views, hides the barcode button when not allowed, runs the permission and version checks,
 * draws the QR code and starts the notice request. It then opens a session page if launched with a
 * "sid" extra, and sets up the bottom bar last.
 */
@Override   
    protected void onCreate(Bundle savedInstanceState) {      
         super.onCreate(savedInstanceState);  
         setContentView(R.layout.f2020_main);
		// The same preference file holds the login sid, booth flag, name, office, registration
		// type and push registration id that this screen reads.
		prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);			
		prefs.edit();
		// Zero turns off window animations for this activity, in line with the
		// overridePendingTransition(0, 0) calls used when leaving it.
		getWindow().setWindowAnimations(0);
		// Each menu view below gets this activity as its click listener; a view that is not
		// registered never reaches onClick.
		menu =  (ImageView) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		
		menu1 =  (LinearLayout) findViewById(R.id.menu1);
		menu1.setOnClickListener(this);
		
		menu2 =  (LinearLayout) findViewById(R.id.menu2);
		menu2.setOnClickListener(this);
		
		menu3 =  (LinearLayout) findViewById(R.id.menu3);
		menu3.setOnClickListener(this);
		
		menu4 =  (LinearLayout) findViewById(R.id.menu4);
		menu4.setOnClickListener(this);
		
		menu5 =  (LinearLayout) findViewById(R.id.menu5);
		menu5.setOnClickListener(this);
		
		menu6 =  (LinearLayout) findViewById(R.id.menu6);
		menu6.setOnClickListener(this);
		
		menu7 =  (LinearLayout) findViewById(R.id.menu7);
		menu7.setOnClickListener(this);
		
		menu8 =  (LinearLayout) findViewById(R.id.menu8);
		menu8.setOnClickListener(this);
		
		menu9 =  (LinearLayout) findViewById(R.id.menu9);
		menu9.setOnClickListener(this);
		
		barcode_close =  (ImageView) findViewById(R.id.barcode_close);
		barcode_close.setOnClickListener(this);
		
		barcode =  (ImageView) findViewById(R.id.barcode);
		barcode.setOnClickListener(this);
		notiV_Txt = (TextView) findViewById(R.id.notiV_Txt);
		// The notice bar is tappable and opens the notice whose sid was captured by the request
		// below.
		noticeV = (LinearLayout) findViewById(R.id.noticeV);
		noticeV.setOnClickListener(this);
		// Pop-up shown and hidden by the foot2 bottom button; its five buttons are wired in
		// bottom().
		main_pop = (LinearLayout) findViewById(R.id.s2020_main_pop);
		
		// 바코드 조건 (f2020_booth == N or f2020_sid == "")
	    if("".equals(prefs.getString("f2020_sid", "")) 
	    		|| prefs.getString("f2020_booth", "").equals("N")) {
	         // Only hides here; onResume repeats the same test and also sets VISIBLE, so a login
	         // done on another screen brings the button back when this one resumes.
	         barcode.setVisibility(View.GONE);
	    }
		
		// Full-screen barcode overlay; tapping the overlay or its close icon hides it again.
		barcode_layout = (LinearLayout) findViewById(R.id.barcode_layout);
		barcode_layout.setOnClickListener(this);
		    //권한 체크
			Check chk = new Check(this);
			chk.PermissionCheck();
			chk.VerCheck();
		
		//바코드
            try {

				MultiFormatWriter gen = new MultiFormatWriter();
				// The QR payload is the stored sid with "A" appended, so sid "1234" encodes
				// "1234A"; with no sid the payload is just "A", while the button stays hidden.
				String finalData = prefs.getString("f2020_sid", "")+"A";
				// One side length serves both the encoder's requested size and the bitmap, so the
				// loop below can index both with the same bounds.
				int size = 350;
				
				BitMatrix bitMatrix = gen.encode(finalData, BarcodeFormat.QR_CODE, size, size);
				Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				
				// Copies the matrix into the bitmap pixel by pixel, black for set modules and
				// white otherwise; 350 by 350 means 122,500 setPixel calls during onCreate.
				for (int i = 0; i < size; i++) {
				    for (int j = 0; j < size; j++) {
				      bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE);
				    }
				}
				
				ImageView nImageView = (ImageView)findViewById(R.id.barcode_image);
		    	nImageView.setImageBitmap(bitmap);
		    	nImageView.invalidate();

			} catch (Exception e) {
				e.printStackTrace();
			}
            
		//최신공지사항 string받기
			  	AndroidNetworking.get(Global.EZVURL+"php/bbs/get_list.php")
					.addQueryParameter("code",Global.CODE)
					.setPriority(Priority.LOW)
					.build()
					.getAsString(
						new StringRequestListener() {
							
						    @Override
						    public void onResponse(String response) {
						    	Log.d("notice_data", response);
						    	// Skips a null body, the literal text "null" and an empty body;
						    	// any other body is parsed as a JSON array.
						    	if(response != null && !response.equals("null") && !response.equals("")) {
						    		JsonArray data = new JsonParser().parse(response).getAsJsonArray();
						    		if(data.size() > 0) {
						    			// Only element 0 is read, so the server's ordering decides
						    			// which notice is shown; an empty array leaves both fields
						    			// unchanged.
						    			JsonObject obj = data.get(0).getAsJsonObject();  			
										notiStr = obj.get("subject").getAsString();  
										newNotiSid = obj.get("sid").getAsInt();  
										// The TextView is changed through the handler with what =
										// 2 rather than directly in this callback.
										Message msg = Message.obtain();
										msg.what = 2;						
										handle.sendMessage(msg);
						    		}
						    	}
						    }
							
						    @Override
						    public void onError(ANError anError) {
						    	// Failures are only logged; the notice bar keeps its layout text
						    	// and newNotiSid keeps its value.
						    	Log.d("MainActivityError", anError.getErrorDetail());
						    }
		});
	  	
	  	// A non-empty "sid" extra, for example "42", opens WebActivity on
	  	// php/session/view.php?sid=42 on top of this screen; a missing or empty extra does
	  	// nothing.
	  	if(getIntent() != null) {
		   	String sid = "";
		   	if(getIntent().getStringExtra("sid") != null) sid = getIntent().getStringExtra("sid");
			if(!sid.equals("")) {
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("page", Global.EZVURL+"php/session/view.php?sid="+sid);				
				startActivity(intent);
			}
	  	}
	  	
	  	
	  	// Must run before any foot2 tap, because bottommenu is assigned only in bottom() and
	  	// onClick uses it.
	  	bottom();
	}
	//바텀
	public void bottom(){
		//하단 메뉴 
		bottommenu = (BottomMenu) findViewById(R.id.bottom);
		// setting(this) runs before foot2 is read from the bottom bar; foot2 and the five pop-up
		// buttons then all route to this activity's onClick.
		bottommenu.setting(this);
		bottommenu.foot2.setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
		findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);
	}
	/**
	px -> dp 
	**/
	public float convertPixelsToDp(float px){
	  Resources resources = getResources();
	  DisplayMetrics metrics = resources.getDisplayMetrics();
	  // 160 dpi is Android's baseline density, so a 480 dpi screen gives a factor of 3.0 and 300
	  // px returns 100 dp.
	  float factor = metrics.densityDpi / 160f;
	  float dp = px / factor;
	  return dp;
	}
	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so this screen closes with no exit animation.
		overridePendingTransition(0, 0); 
	}	
    @Override
    protected void onResume() {
       // Runs on every return to this screen, so a login id or booth flag changed elsewhere takes
       // effect here.
       super.onResume();
       
       // 바코드 조건 (f2020_booth == N or f2020_sid == "")
	    if("".equals(prefs.getString("f2020_sid", "")) 
	    		|| prefs.getString("f2020_booth", "").equals("N")) {
	         barcode.setVisibility(View.GONE);
	    } else {
	         barcode.setVisibility(View.VISIBLE);
	    }

		// On each resume, sends the stored name, office, push registration id and registration
		// type with the device's ANDROID_ID; preferences are read with a null default when absent,
		// and the reply is only logged.
		AndroidNetworking.get("https://vote.example/"+"voting/"+ "php/token.php")
			.addQueryParameter("device", "android")
			.addQueryParameter("code", Global.CODE)
			.addQueryParameter("name", prefs.getString("f2020_name", null))
			.addQueryParameter("office", prefs.getString("f2020_office", null))
			.addQueryParameter("token", prefs.getString("registration_id",null))
			.addQueryParameter("pushCode", Global.PUSHCODE)
			.addQueryParameter("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
			.addQueryParameter("regType", prefs.getString("f2020_reg_type", null)) 
			.setPriority(Priority.LOW)
			.build()
			.getAsString(
					new StringRequestListener() {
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
    public void onClick(View v) {
		// Built on every tap; most cases use it to post a log entry carrying the item's label and
		// the device's ANDROID_ID, and the empty onResult ignores the reply.
		final HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
	   		 public void onResult(String str) {
	
	   		 }
		});
		Intent intent;
		
		switch(v.getId()) {
		
		// 바코드
		case R.id.barcode:
	       // Two gates come first: no sid brings a login prompt, and booth "N" shows a notice.
	       // Each dialog path breaks before the log call, so only eligible users are logged and
	       // sent to BarcodeActivity.
	       if ( "".equals(prefs.getString("f2020_sid", "")) ) {
	            //로그인 하셔야 해요~
	           AlertDialog  alertLogin = new AlertDialog.Builder(this)
	                 .setTitle(getString(R.string.app_name))
	                 .setMessage("Available after login.")
	                 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                	 @Override 
	                     public void onClick(DialogInterface dialog, int which) {
	                		 Intent i = new Intent(MainActivity.this, LoginActivity.class);
	         				// CLEAR_TOP reuses an existing LoginActivity in this task and closes
	         				// any screens above it.
	         				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	         				startActivity(i);
	                	 }
	                 })
	                 .setNegativeButton(android.R.string.cancel, new
	                     DialogInterface.OnClickListener() {
	                     @Override 
	                     public void onClick(DialogInterface dialog, int which) {
	                     }
	                 })
	                 .setCancelable(false).create();
	          alertLogin.show();
	          break;
	       } else if( prefs.getString("f2020_booth", "").equals("N") ) {
	       	//대상자가 아닙니다.
	           AlertDialog  alertLogin = new AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("대상자가 아닙니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               @Override  public void onClick(DialogInterface dialog, int which) {
	             }}).setCancelable(false).create();
	           alertLogin.show();
	           break;
	       }
			// The log entry is posted before the screen starts; both happen without waiting for
			// the log reply.
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "바코드"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, BarcodeActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.EZVURL+"php/booth/event.php");
			startActivity(intent);
		break;
		
		//메뉴 바
		case R.id.barcode_layout:
		// Both ids fall through to the same branch, hiding the overlay.
		case R.id.barcode_close:
			barcode_layout.setVisibility(View.GONE);
		break;

		
		case R.id.menu:
			intent = new Intent(this, SideMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			// The side menu slides in from the left while this screen stays in place; the other
			// cases turn the transition off instead.
			overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
		break;
		
		case R.id.menu1:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "CongressInformation"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page",  Global.URL+ "new_workshop/202002/app/html/contents/welcome.html");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		
		// 학회 프로그램 
		case R.id.menu2:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Program"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, GlanceActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.EZVURL+"php/session/glance.php");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		//special program
		case R.id.menu3:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Special Program"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, GlanceICLActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page",  Global.EZVURL+"php/session/glance.php");
			intent.putExtra("icl", true);
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		//Venue&Transportation
		case R.id.menu4:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Venue & Transportation"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			// Hands the URL to whatever app handles ACTION_VIEW; no intent flag or transition
			// override is applied here.
			intent =  new Intent(Intent.ACTION_VIEW , Uri.parse("http://venue.example/main")) ;
			startActivity(intent);
		break;
		
		
		// 초록집
		case R.id.menu5:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "abstract"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.EZVURL+"php/abstract/category.php");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		// 초청연사
		case R.id.menu6:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Guest Speakers"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.URL+ "new_workshop/202002/app/html/contents/invited1.html");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		// 부스이벤트
		case R.id.menu7:
	       // Same two gates as the barcode case, but accepting the login prompt here also finishes
	       // this screen after starting LoginActivity.
	       if ( "".equals(prefs.getString("f2020_sid", ""))  ) {
	    
	            //로그인 하셔야 해요~
	           android.app.AlertDialog  alertEmail = new android.app.AlertDialog.Builder(this)
	                 .setTitle(getString(R.string.app_name))
	                 .setMessage("Available after login.")
	                 .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                	 @Override 
	                     public void onClick(DialogInterface dialog, int which) {
	                		 Intent i = new Intent(MainActivity.this, LoginActivity.class);
	         				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	         				startActivity(i);
	         				finish();
	                	 }
	                 })
	                 .setNegativeButton(android.R.string.cancel, new
	                     DialogInterface.OnClickListener() {
	                     @Override 
	                     public void onClick(DialogInterface dialog, int which) {
	                     }
	                 })
	                 .setCancelable(false)
	                 .setCancelable(false).create();
	          alertEmail.show();
	          break;
	
	       } else if( prefs.getString("f2020_booth", "").equals("N") ) {
	       	//대상자가 아닙니다.
	           android.app.AlertDialog  alertEmail = new android.app.AlertDialog.Builder(this).setTitle(getString(R.string.app_name)).setMessage("대한정형외과학회 부스이벤트는 대한정형외과학회 정회원만 가능합니다.").setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	               @Override  public void onClick(DialogInterface dialog, int which) {
	             }}).setCancelable(false).create();
	           alertEmail.show();
	           break;
	       } 
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "BoothEvent"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, BoothActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// The booth page gets the stored sid as its barcode parameter, so sid "1234" gives
			// event.php?include=Y&barcode=1234.
			intent.putExtra("page", Global.EZVURL+"php/booth/event.php?include=Y&barcode="+prefs.getString("f2020_sid", ""));
			startActivity(intent);
		break;
		
		// 만족도조사
		case R.id.menu8:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Survey"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page", Global.EZVURL+"php/feedback/view.php");
			// This is the only WebActivity launch here that adds an isSurvey extra, set to true.
			intent.putExtra("isSurvey", true);
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		// 스폰서
		case R.id.menu9:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Sponsorship"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("page",  Global.EZVURL+"php/booth/list.php");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0); 
		break;
		
		// 공지
		case R.id.noticeV:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "notice"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class);
			// Uses the sid captured by the notice request; before a response arrives the default 0
			// is sent.
			intent.putExtra("page",  Global.EZVURL+"php/bbs/view.php?sid="+newNotiSid);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
			
		// 문진투표 
		case R.id.f2019_voting:
			// Starts Question with no extras, no log entry and no transition override.
			intent = new Intent(this, Question.class);
			startActivity(intent);
		break;
		/**바텀**/
		case R.id.foot2:
			// main_pop's visibility holds the toggle state: GONE means closed, so a tap swaps the
			// bottom image and shows it. Any other visibility closes it and restores the image.
			if(main_pop.getVisibility() == View.GONE) {
				// 버튼바꿈
				bottommenu.changeImg();
				main_pop.setVisibility(View.VISIBLE);
			}else{
				bottommenu.resetImg();
				main_pop.setVisibility(View.GONE);			
			}
		  break;
			
		/**
		 * 컨텐츠 
		 **/
		case R.id.s2020_main_popBt1:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Program at a Glance"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, GlanceActivity.class); // 프로그램 앳어글랜스 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("page",  Global.EZVURL+"php/session/glance.php");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		case R.id.s2020_main_popBt2:
			// Buttons 2 to 4 differ only in their log label and the tab value passed to list.php.
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Oct. 15(Thu.)"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
		    intent = new Intent(this, WebActivity.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
			intent.putExtra("page",  Global.EZVURL+"php/session/list.php?tab=235");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		case R.id.s2020_main_popBt3:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Oct. 16(Fri.)"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
		    intent = new Intent(this, WebActivity.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
			intent.putExtra("page",  Global.EZVURL+"php/session/list.php?tab=236");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		case R.id.s2020_main_popBt4:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Oct. 17(Sat.)"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
		    intent = new Intent(this, WebActivity.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
			intent.putExtra("page",  Global.EZVURL+"php/session/list.php?tab=237");
			startActivity(intent);
			overridePendingTransition(0, 0);
		break;
		
		// The last case needs no break because the switch ends here.
		case R.id.s2020_main_popBt5:
			task.execute( new HttpParam("url", Global.EZVURL + "php/log.php"),new HttpParam("code", Global.CODE),new HttpParam("info", "Program by Category"), new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
			intent = new Intent(this, WebActivity.class); 
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 	
			intent.putExtra("page",  Global.EZVURL+"php/session/category.php"); 
			startActivity(intent);
			overridePendingTransition(0, 0);
	
		}
	}
	
	
	// 공지
	@SuppressLint("HandlerLeak")
	public final Handler handle = new Handler(){
		public void handleMessage(Message msg) { 
			if(msg.what == 1){
				// Only the exact text "Y" shows the circle and starts R.anim.ani; any other String
				// hides it.
				if(((String) msg.obj).equals("Y")) {
					circle.setVisibility(View.VISIBLE);
					Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.ani);
					circle.startAnimation(ani);
				}else{
					circle.setVisibility(View.GONE);
				}
			}else  if(msg.what == 2){ // 공지
				// Reads the field the callback set just before sending this message; a later
				// notice response overwrites it the same way.
				notiV_Txt.setText(notiStr);
			}									 
		}
	};
}

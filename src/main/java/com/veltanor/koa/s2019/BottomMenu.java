/*
 * A footer bar view that inflates six items and turns each tap into navigation through the hosting
 * activity. The host must call setting with itself before any tap, because onClick starts every
 * activity and builds the logging request from that field. Items two to five log a usage label to
 * the server's log.php and then open a web or glance screen. Item one goes home without logging,
 * and item six checks login and license in the "m2comm" preferences before logging and opening the
 * barcode screen. Every tap ends by clearing the transition animation.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.veltanor.koa.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class BottomMenu extends LinearLayout implements View.OnClickListener{
	
	/**
	 * context is the constructing context and is used only to open the preferences. activity is
	 * set separately through setting.
	 */
	Context 		 			   context;
	Activity					   activity;
	
	LinearLayout foot1;
	LinearLayout foot2;
	LinearLayout foot3;
	LinearLayout foot4;
	LinearLayout foot5;
	LinearLayout foot6;
	SharedPreferences prefs;
	
    /**
     * All three constructors run initView, so the items exist whether the view is created in code
     * or inflated from layout XML.
     */
    public BottomMenu(Context context) {
		super(context);
		this.context = context;
		initView();
	  }

	  public BottomMenu(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    this.context = context;
	    initView();
	  }
	  
	  public BottomMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	  }
	  
	  public void setting(Activity activity){
		  this.activity = activity;
	  }
	  
	  public void initView() {
		    String infService = Context.LAYOUT_INFLATER_SERVICE;
		    LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(infService);
		    // Inflating with attachToRoot set to false and then calling addView makes the footer a
		    // child of this view. The findViewById calls below then search inside that child.
		    View view =layoutInflater.inflate(R.layout.s2019_bottom_menu, this, false);
		    addView(view);
		    
		    foot1 = (LinearLayout)findViewById(R.id.foot1);
			foot1.setOnClickListener(this);
			foot2 = (LinearLayout)findViewById(R.id.foot2);
			foot2.setOnClickListener(this);
			foot3 = (LinearLayout)findViewById(R.id.foot3);
			foot3.setOnClickListener(this);
			foot4 = (LinearLayout)findViewById(R.id.foot4);
			foot4.setOnClickListener(this);
			foot5 = (LinearLayout)findViewById(R.id.foot5);
			foot5.setOnClickListener(this);
			foot6 = (LinearLayout)findViewById(R.id.foot6);
			foot6.setOnClickListener(this);
			
			// The preferences are read again on each tap, so a login or license change after this
			// view is created is seen on the next click.
			prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
	  }

	@Override
	public void onClick(View v) {
		
		// A fresh task is built on every tap because an AsyncTask can run only once. The empty
		// callback means the log reply is ignored. Branches that do not log leave the task
		// unexecuted.
		HttpAsyncTask task = new HttpAsyncTask(activity, new HttpInterface(){

			@Override
			public void onResult(String result) {}
			
		});
		
		switch(v.getId()){
		
			case R.id.foot1:
				// The home item starts MainActivity without logging. If MainActivity is already in
				// the task, CLEAR_TOP closes the screens above it, including the host.
				Intent intent1 = new Intent(activity, MainActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(intent1);
			break;
			
			// Each logging item sends the event code, a usage label and the device's ANDROID_ID,
			// then opens its screen straight away. The request runs asynchronously, so navigation
			// does not wait for it.
			case R.id.foot2:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), 
						     new HttpParam("code", Global.CODE),
						     new HttpParam("info", "프로그램"),
						     new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
						    );
				Intent intent2 = new Intent(activity, GlanceActivity.class);
				intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent2.putExtra("page", Global.EZVURL + "php/session/glance.php?code="+Global.CODE);
				activity.startActivity(intent2);
			break;
			
			case R.id.foot3:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), 
					     new HttpParam("code", Global.CODE),
					     new HttpParam("info", "NOW"),
					     new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
					     
					    );
				Intent intent3 = new Intent(activity, WebActivity.class);
				intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Items three to five open the same list page and differ only in the tab
				// parameter: -1, -3 and -2 respectively.
				intent3.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-1&code="+Global.CODE);
				activity.startActivity(intent3);
			break;
			
			case R.id.foot4:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), 
					     new HttpParam("code", Global.CODE),
					     new HttpParam("info", "검색"),
					     new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
					    );
				Intent intent4 = new Intent(activity, WebActivity.class);
				intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent4.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-3&code="+Global.CODE);
				activity.startActivity(intent4);
			break;
			
			case R.id.foot5:
				task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), 
					     new HttpParam("code", Global.CODE),
					     new HttpParam("info", "즐겨찾기"),
					     new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
					    );
				Intent intent5 = new Intent(activity, WebActivity.class);
				intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent5.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code="+Global.CODE);
				activity.startActivity(intent5);
			break;
			
			case R.id.foot6:
				
				// An empty or absent sid counts as logged out. In the dialog, OK opens the login
				// screen and Cancel only dismisses it. setCancelable(false) stops the back key
				// from dismissing it, so one of the two buttons must be used.
				if(prefs.getString("sid", "").equals("")){
					new AlertDialog.Builder(activity)
			        .setTitle(activity.getString(R.string.app_name))
			        .setMessage("로그인 후 이용 가능합니다.")
			        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
			        	public void onClick(DialogInterface dialog, int which) { 
			        		Intent intent = new Intent(activity, LoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(intent);
			           }
			        })
			        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener(){
			        	public void onClick(DialogInterface dialog, int which) { 
			              // do nothing
			           }
			        })
			        .setCancelable(false)
			        .create()
			        .show();
				}else{
					
					// A stored license equal to "0000" gets a dialog whose OK does nothing more;
					// no log entry or navigation follows.
					if(prefs.getString("license", "").equals("0000")){
						new AlertDialog.Builder(activity)
				        .setTitle(activity.getString(R.string.app_name))
				        .setMessage("대상자가 아닙니다.")
				        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener(){
				        	public void onClick(DialogInterface dialog, int which) { 
				        		
				           }
				        })
				        .setCancelable(false)
				        .create()
				        .show();
					}else{
						// Only a logged-in user whose license is any other value reaches this
						// point. The log request is sent before the barcode screen opens.
						task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"), 
							     new HttpParam("code", Global.CODE),
							     new HttpParam("info", "바코드"),
							     new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
							    );
						
						Intent intent6 = new Intent(activity, BarcodeActivity.class);
						intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent6.putExtra("page", Global.EZVURL + "php/booth/event.php");
						activity.startActivity(intent6);
						
					}
					
				}
				
			break;
		
		}
		// Runs after every branch, including the dialog-only ones, to suppress the host's
		// transition animation.
		activity.overridePendingTransition(0,0);
	}
}

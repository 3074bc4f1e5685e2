/*
 * Builds the app's footer bar. The view inflates its own layout, wires seven footer items to
 * itself and, from a remotely fetched flag, shows either the barcode item foot6 or foo99. Taps are
 * routed to the matching activity through the Activity passed to setting, so setting must run
 * before the first tap. Most taps first send a usage log with a screen name and the ANDROID_ID to
 * log.php. The foot6 item also checks the stored sid and license before it opens BarcodeActivity.
 */
package com.veltanor.koa.f2019;

import android.annotation.SuppressLint;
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

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.veltanor.koa.R;
import com.veltanor.koa.voting.Question;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class BottomMenu extends LinearLayout implements View.OnClickListener {
    /**
     * Context given to the constructor; initView reads the shared preferences through it.
     */
    Context context;

    LinearLayout foot1;
    LinearLayout foot2;
    LinearLayout foot3;
    LinearLayout foot4;
    LinearLayout foot5;
    LinearLayout foot6;
    /**
     * Shown instead of foot6 when the remote flag is Y.
     */
    LinearLayout foo99;

    SharedPreferences prefs;
    /**
     * Set by setting() and null until then; onClick starts every screen and builds every dialog
     * through it.
     */
    Activity activity;

    /**
     * Each constructor stores the context and builds the view at once. XML inflation uses the
     * two-argument form, so the footer works whichever form is picked.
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

    /**
     * The host activity calls this, as BoothActivity does in onCreate, before any footer tap can
     * arrive.
     */
    public void setting(Activity a){
        this.activity = a;
    }

    public void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // Inflated with attachToRoot false and then added, so the layout's root becomes this
        // view's child and the lookups below search inside it.
        View v = li.inflate(R.layout.f2019_bottom_menu, this, false);
        addView(v);

        foot1 = findViewById(R.id.foot1);
        foot1.setOnClickListener(this);
        foot2 = findViewById(R.id.foot2);
        foot2.setOnClickListener(this);
        foot3 = findViewById(R.id.foot3);
        foot3.setOnClickListener(this);
        foot4 = findViewById(R.id.foot4);
        foot4.setOnClickListener(this);
        foot5 = findViewById(R.id.foot5);
        foot5.setOnClickListener(this);
        foot6 = findViewById(R.id.foot6);
        foot6.setOnClickListener(this);
        foo99 = findViewById(R.id.foot99);
        foo99.setOnClickListener(this);


        // Fetches the remote flag without blocking construction. foot6 and foo99 keep their layout
        // visibility until the reply or error arrives.
        AndroidNetworking.get("http://menu-config.example/conf/menu.txt")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // The reply is compared after upper-casing, so y or Y shows foo99.
                        // Anything else, even Y followed by a newline, shows foot6.
                        if(response.toUpperCase().equals("Y")){
                            foot6.setVisibility(GONE);
                            foo99.setVisibility(VISIBLE);
                        }else{
                            foot6.setVisibility(VISIBLE);
                            foo99.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // A failed request falls back to showing foot6, the same as any reply
                        // other than Y.
                        foot6.setVisibility(VISIBLE);
                        foo99.setVisibility(GONE);
                    }
                });

        // Assigned after the request starts. onResponse does not read it, and onClick needs it
        // only for foot6.
        prefs = this.context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    /**
     * Silences the lint warning on reading ANDROID_ID for the log parameters below.
     */
    @SuppressLint("HardwareIds")
    @Override
    public void onClick(View v) {
        // A fresh task with a no-op handler is built on every tap. At most one branch executes it,
        // and the foot1 and foot99 taps never do.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(activity, new HttpInterface() {
            @Override
            public void onResult(String result) {

            }
        });

        Intent intent;
        switch(v.getId()){
            case R.id.foot1: //메인
                intent = new Intent(activity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.foot2: //프로그램
                // The next screen is started in the same tap whatever the log reply is, since the
                // handler ignores the result.
                httpAsyncTask.execute(
                        new HttpParam("url", Global.EZVURL+"php/log.php"),
                        new HttpParam("code",Global.CODE),
                        new HttpParam("info","프로그램"),
                        new HttpParam("deviceid",Settings.Secure.getString(activity.getContentResolver(),
                                Settings.Secure.ANDROID_ID))
                );
                intent = new Intent(activity, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL +"php/session/glance.php");
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            case R.id.foot3: //now
                httpAsyncTask.execute(
                        new HttpParam("url", Global.EZVURL+"php/log.php"),
                        new HttpParam("code",Global.CODE),
                        new HttpParam("info","NOW"),
                        new HttpParam("deviceid",Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID))
                );
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // foot3, foot4 and foot5 open the same list page in WebActivity, differing only in
                // tab: -1, -3 and -2.
                intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-1&code="+ Global.CODE);
                activity.startActivity(intent);

                break;
            case R.id.foot4: //검색
                httpAsyncTask.execute(
                        new HttpParam("url", Global.EZVURL+"php/log.php"),
                        new HttpParam("code",Global.CODE),
                        new HttpParam("info","검색"),
                        new HttpParam("deviceid",Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID))
                );
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-3&code="+ Global.CODE);
                activity.startActivity(intent);

                break;
            case R.id.foot5: //즐겨찾기

                httpAsyncTask.execute(
                        new HttpParam("url", Global.EZVURL+"php/log.php"),
                        new HttpParam("code",Global.CODE),
                        new HttpParam("info","즐겨찾기"),
                        new HttpParam("deviceid",Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID))
                );

                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-2&code="+ Global.CODE);
                // Only this item passes isSyncalt to WebActivity.
                intent.putExtra("isSyncalt",true);
                activity.startActivity(intent);
                break;
            case R.id.foot6: //바코드

                // An empty stored sid means no login. The dialog's OK button opens LoginActivity,
                // cancel does nothing, and setCancelable(false) keeps back presses and outside
                // taps from dismissing it.
                if("".equals(prefs.getString("f2019_sid",""))){
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.app_name))
                            .setMessage("Available after login.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent i = new Intent(activity, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(i);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                            })
                            .setCancelable(false)
                            .create()
                            .show();

                }else {

                    // A logged-in user whose stored license equals this fixed value gets a notice
                    // and no barcode. Any other value, including a missing license read as empty,
                    // logs the tap and opens BarcodeActivity.
                    if(prefs.getString("f2019_license","").equals("0000")){
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.app_name))
                                .setMessage("대상자가 아닙니다.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else{
                        httpAsyncTask.execute(
                                new HttpParam("url", Global.EZVURL+"php/log.php"),
                                new HttpParam("code",Global.CODE),
                                new HttpParam("info","바코드"),
                                new HttpParam("deviceid",Settings.Secure.getString(activity.getContentResolver(),Settings.Secure.ANDROID_ID))
                        );
                        intent = new Intent(activity, BarcodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("page", Global.EZVURL + "php/booth/event.php");
                        activity.startActivity(intent);
                    }

                }



                break;

            case R.id.foot99: //질문
                // The foot99 screen is opened without a log call and without CLEAR_TOP.
                intent = new Intent(activity, Question.class);
                activity.startActivity(intent);

                break;
        }
        // Runs after every branch, so every tap suppresses the transition animation, including one
        // that only shows a dialog.
        activity.overridePendingTransition(0, 0);
    }
}

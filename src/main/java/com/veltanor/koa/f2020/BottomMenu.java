/*
 * Bottom navigation bar built from an inflated layout with seven tappable sections; each tap sends
 * the host activity to another screen, in most cases after a log request carrying a per-section
 * label, the event code and the device's ANDROID_ID. The host must pass its activity to setting
 * before any tap, because every branch of onClick builds intents or dialogs from it. changeImg and
 * resetImg switch the second section between two looks. One is a large white icon on a blue
 * background with the label hidden; the other is the small black labelled icon. Each switch
 * collapses the section's width to zero, swaps the look at that moment, then grows it back. The
 * sixth section reads the session id and license that LoginActivity stores in the shared "m2comm"
 * preferences.
 */
package com.veltanor.koa.f2020;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.koa.voting.Question;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class BottomMenu extends LinearLayout implements  View.OnClickListener{
    /**
     * Clickable sections bound to ids foot1 to foot6 and foot99; foo99 is the one bound to foot99.
     */
    LinearLayout foot1, foot2, foot3, foot4, foot5, foot6, foo99;
    Context context;
    /**
     * Used to start every screen and build every dialog in onClick, so setting must run before the
     * first tap.
     */
    Activity activity;
    /**
     * Icon and label of the second section, which changeImg and resetImg restyle.
     */
    ImageView foot2img;
    TextView foot2txt;
    /**
     * The same "m2comm" preferences file that LoginActivity writes the session into.
     */
    SharedPreferences prefs;

    /**
     * All three constructors keep the context and inflate, so the bar works whether it is created
     * in code or from XML.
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

    /**
     * Must run before changeImg or resetImg, since both use foot2, foot2img and foot2txt, which
     * are looked up here.
     */
    public void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // Inflating with attachToRoot false takes layout params from this bar, then addView
        // attaches the tree, so findViewById below searches it.
        View v = li.inflate(R.layout.f2020_bottom_menu, this, false);
        addView(v);

        foot1 = (LinearLayout)findViewById(R.id.foot1);
        foot1.setOnClickListener(this);
        foot2 = (LinearLayout)findViewById(R.id.foot2);
        foot2img = (ImageView)findViewById(R.id.footic2_img);
        foot2img.setColorFilter(Color.BLACK);
        // Starting size 50 by 50 in raw pixels matches the end state of resetImg, so the first
        // changeImg starts from the same look resetImg produces.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)foot2img.getLayoutParams();
        params.width = 50;
        params.height = 50;
        foot2img.setLayoutParams(params);
        foot2txt = (TextView)findViewById(R.id.footic2_txt);
        foot2.setOnClickListener(this);
        foot3 = (LinearLayout)findViewById(R.id.foot3);
        foot3.setOnClickListener(this);
        foot4 = (LinearLayout)findViewById(R.id.foot4);
        foot4.setOnClickListener(this);
        foot5 = (LinearLayout)findViewById(R.id.foot5);
        foot5.setOnClickListener(this);
        foot6 = (LinearLayout)findViewById(R.id.foot6);
        foot6.setOnClickListener(this);
        foo99 = (LinearLayout)findViewById(R.id.foot99);
        foo99.setOnClickListener(this);

        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    public void changeImg(){
        // First animator squeezes the section's horizontal scale from 1 to 0; oa2 is final so the
        // listener can start it.
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1f, 0f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0f, 1f);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs when the section has zero width, so the icon, size, colour and background
                // change is never seen halfway.
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.b_close);
                foot2img.setColorFilter(Color.WHITE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)foot2img.getLayoutParams();
                // Expanded look is 180 by 180 pixels, white icon, label hidden and a blue
                // background.
                params.width = 180;
                params.height = 180;
                foot2img.setLayoutParams(params);
                foot2txt.setVisibility(View.GONE);
                foot2.setBackgroundColor(Color.parseColor("#1B47CA"));
                oa2.start();
            }
        });
        oa1.start();
        oa1.setDuration(100);
    }

    /**
     * Mirror of changeImg that restores the initView look: 50 by 50 pixels, black icon, visible
     * label and white background.
     */
    public void resetImg(){
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1f, 0f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0f, 1f);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.s2019_footic2);
                foot2img.setColorFilter(Color.BLACK);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)foot2img.getLayoutParams();
                params.width = 50;
                params.height = 50;
                foot2img.setLayoutParams(params);
                foot2txt.setVisibility(View.VISIBLE);
                foot2.setBackgroundColor(Color.parseColor("#ffffff"));
                oa2.start();
            }
        });
        oa1.start();
    }

    @Override
    public void onClick(View view) {
        // A new task is built for every tap, including taps that log nothing; its callback ignores
        // the reply, so logging never delays or changes the navigation.
        HttpAsyncTask task = new HttpAsyncTask(activity, new HttpInterface() {
            @Override
            public void onResult(String string) {
            }
        });
        Intent intent;
        // Every id handled here has this bar registered as its listener in initView.
        switch (view.getId()){
            case R.id.foot1:
                intent = new Intent(activity, MainActivity.class);
                // CLEAR_TOP removes the screens above an existing MainActivity in the task instead
                // of stacking another one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                break;
            case R.id.foot2:
                // Log request posted to log.php with this section's label and the device's
                // ANDROID_ID, then the glance page opens.
                task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "프로그램"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL+"php/session/glance.php");
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
                break;
            case R.id.foot3:
                task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "NOW"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The three list sections open the same list page and differ only in the tab
                // value: -1 here, -3 for foot4 and -2 for foot5.
                intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-1&code="+Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot4:
                task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "검색"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-3&code="+Global.CODE);
                activity.startActivity(intent);
                break;
            case R.id.foot5:
                task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "즐겨찾기"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL+"php/session/list.php?tab=-2&code="+Global.CODE);
                // Only the foot5 section sets this extra.
                intent.putExtra("isSyncalt", true);
                activity.startActivity(intent);
                break;
            case R.id.foot6:
                // An empty or missing session id counts as not logged in; OK opens LoginActivity
                // and Cancel just closes, while setCancelable(false) stops back or outside taps
                // from dismissing it.
                if ("".equals(prefs.getString("f2020_sid", ""))){
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.app_name))
                            .setMessage("Available after login.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // A license stored as "0000" only shows a notice, with no log and no
                    // navigation. A missing license reads as "" and goes to the barcode branch.
                    if (prefs.getString("f2020_license", "").equals("0000") == true){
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
                    } else {
                        // With a session and any other license, the tap is logged and
                        // BarcodeActivity opens on the booth event page.
                        task.execute(new HttpParam("url", Global.EZVURL+"php/log.php"), new HttpParam("code", Global.CODE), new HttpParam("info", "바코드"), new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                        intent = new Intent(activity, BarcodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("page", Global.EZVURL+"php/booth/event.php");
                        activity.startActivity(intent);
                    }
                }
                break;
            case R.id.foot99:
                // This section sends no log request and sets no CLEAR_TOP flag.
                intent = new Intent(activity, Question.class);
                activity.startActivity(intent);
                break;
        }
        // Runs after every branch, including those that only show a dialog, and removes the
        // transition animation for the screen just started.
        activity.overridePendingTransition(0, 0);
    }
}

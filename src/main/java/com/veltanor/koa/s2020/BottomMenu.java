/*
 * Bottom navigation bar that inflates its own layout, makes each tab a click target and opens the
 * matching screen in a host activity. The host must call setting() before any tab is tapped,
 * because every click path uses that activity for intents, dialogs and the log request. While the
 * view is built, a remote text flag decides whether the sixth slot shows the barcode tab or the
 * voting tab. changeImg and resetImg switch the second tab between a large close icon on a blue
 * background and its normal small icon. Before opening a screen, most tabs post a log entry with
 * the device id. The barcode tab first checks the session and license that LoginActivity stored in
 * shared preferences.
 */
package com.veltanor.koa.s2020;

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
     * Host activity supplied by setting(). It stays null until then, and onClick dereferences it
     * on every path.
     */
    Activity activity;
    LinearLayout foot1;
    LinearLayout foot2;
    LinearLayout foot3;
    LinearLayout foot4;
    LinearLayout foot5;
    LinearLayout foot6;
    /**
     * Voting tab. It shares the sixth position with foot6, and once the flag request finishes only
     * one of the two is visible.
     */
    LinearLayout foo99;
    ImageView foot2img;
    TextView foot2txt;
    /**
     * Same preference file that LoginActivity fills. It is read at click time, so a later login
     * takes effect without rebuilding this view.
     */
    SharedPreferences prefs;
    Context context;

    /**
     * Each of the three constructors, whether used from code or from XML inflation, stores the
     * context before initView runs, because initView reads it for the preferences.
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
     * Must run before the first tap, since onClick launches intents and shows dialogs through this
     * activity.
     */
    public void setting(Activity activity) {
        this.activity = activity;
    }

    public void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        // The layout is inflated with attachToRoot false and then added explicitly, so its root
        // becomes a child of this LinearLayout.
        View v = li.inflate(R.layout.s2020_bottom_menu, this, false);
        addView(v);

        foot1 = (LinearLayout) findViewById(R.id.foot1);
        foot1.setOnClickListener(this);

        foot2 = (LinearLayout) findViewById(R.id.foot2);
        foot2img = (ImageView) findViewById(R.id.footic2_img);
        // Small-icon state, a black tint at 50 by 50 raw pixels, which resetImg restores exactly.
        foot2img.setColorFilter(Color.BLACK);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) foot2img.getLayoutParams();
        params.width = 50;
        params.height = 50;
        foot2img.setLayoutParams(params);
        foot2txt = (TextView) findViewById(R.id.footic2_txt);
        foot2.setOnClickListener(this);

        foot3 = (LinearLayout) findViewById(R.id.foot3);
        foot3.setOnClickListener(this);

        foot4 = (LinearLayout) findViewById(R.id.foot4);
        foot4.setOnClickListener(this);

        foot5 = (LinearLayout) findViewById(R.id.foot5);
        foot5.setOnClickListener(this);

        foot6 = (LinearLayout) findViewById(R.id.foot6);
        foot6.setOnClickListener(this);

        foo99 = (LinearLayout) findViewById(R.id.foot99);
        foo99.setOnClickListener(this);

        // A remote "Y" flag swaps the barcode entry for the voting entry
        AndroidNetworking.get("https://vendor.example/app/flag2020.txt")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Upper-casing first means "y" counts too. Any other body, including "Y"
                        // with a trailing newline, keeps the barcode tab.
                        if (response.toUpperCase().equals("Y")) {
                            foot6.setVisibility(GONE);
                            foo99.setVisibility(VISIBLE);
                        } else {
                            foot6.setVisibility(VISIBLE);
                            foo99.setVisibility(GONE);
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // An error falls back to the barcode tab, the same as a non-"Y" answer.
                        // Until the request returns, both views keep whatever visibility the
                        // layout declares.
                        foot6.setVisibility(VISIBLE);
                        foo99.setVisibility(GONE);
                    }
                });

        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);
    }

    /**
     * Squeezes foot2 horizontally to zero width. At that invisible midpoint, o1's end listener
     * swaps in the 180 by 180 white close icon, hides the label and paints the background blue,
     * then starts o2 to expand the tab back. The swap is therefore never seen half-drawn.
     */
    public void changeImg() {
        ObjectAnimator o1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1, 0);
        final ObjectAnimator o2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0, 1);
        o1.setInterpolator(new DecelerateInterpolator());
        o2.setInterpolator(new AccelerateDecelerateInterpolator());
        o1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.b_close);
                foot2img.setColorFilter(Color.WHITE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) foot2img.getLayoutParams();
                params.width = 180;
                params.height = 180;
                foot2img.setLayoutParams(params);
                foot2txt.setVisibility(View.GONE);
                foot2.setBackgroundColor(Color.parseColor("#1B47CA"));
                o2.start();
            }
        });
        o1.start();
        o1.setDuration(100);
    }

    public void resetImg() {
        // Mirror of changeImg that restores the small black icon, the label and the white
        // background. o1 here runs at the animator's default duration.
        ObjectAnimator o1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1, 0);
        final ObjectAnimator o2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0, 1);
        o1.setInterpolator(new DecelerateInterpolator());
        o2.setInterpolator(new AccelerateDecelerateInterpolator());
        o1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.s2019_footic2);
                foot2img.setColorFilter(Color.BLACK);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) foot2img.getLayoutParams();
                params.width = 50;
                params.height = 50;
                foot2img.setLayoutParams(params);
                foot2txt.setVisibility(View.VISIBLE);
                foot2.setBackgroundColor(Color.parseColor("#ffffff"));
                o2.start();
            }
        });
        o1.start();
    }

    /**
     * A new HttpAsyncTask is built on every click, but only the logging branches execute it. Its
     * result handler ignores the reply, so logging never blocks navigation.
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target forward and finishes the
     * activities above it, instead of stacking another copy.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        HttpAsyncTask task = new HttpAsyncTask(activity, new HttpInterface() {
            @Override
            public void onResult(String result) {

            }
        });
        switch (v.getId()) {
            case R.id.foot1:
                i = new Intent(activity, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(i);
                break;
            case R.id.foot2:
                // Logs the tap, then opens the glance page in GlanceActivity without a transition
                // animation.
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                i = new Intent(activity, GlanceActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("page", Global.EZVURL + "php/session/glance.php");
                activity.startActivity(i);
                activity.overridePendingTransition(0, 0);
                break;
            case R.id.foot3:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "NOW"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                // foot3, foot4 and foot5 all open WebActivity on list.php with the event code.
                // They differ only by tab value (-1, -3 and -2) and log label. foot5 also passes
                // isSyncalt=true.
                i = new Intent(activity, WebActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-1&code=" + Global.CODE);
                activity.startActivity(i);
                break;
            case R.id.foot4:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "검색"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                i = new Intent(activity, WebActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-3&code=" + Global.CODE);
                activity.startActivity(i);
                break;
            case R.id.foot5:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "즐겨찾기"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                i = new Intent(activity, WebActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("page", Global.EZVURL + "php/session/list.php?tab=-2&code=" + Global.CODE);
                i.putExtra("isSyncalt", true);
                activity.startActivity(i);
                break;
            case R.id.foot6:
                // A missing or empty session id means no login. The dialog can only be closed with
                // its buttons, and OK opens LoginActivity.
                if ("".equals(prefs.getString("s2020_sid", ""))) {
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.app_name))
                            .setMessage("로그인 후 사용할 수 있습니다.")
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
                    // A stored license of "0000" gets a dialog whose OK does nothing. Any other
                    // license is logged and opens the barcode screen with the booth event page.
                    if (prefs.getString("s2020_license", "").equals("0000")) {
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
                        task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                                new HttpParam("code", Global.CODE),
                                new HttpParam("info", "바코드"),
                                new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID)));
                        i = new Intent(activity, BarcodeActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.putExtra("page", Global.EZVURL + "php/booth/event.php");
                        activity.startActivity(i);
                    }
                }
                break;
            case R.id.foot99:
                // The voting screen opens without clear-top and without a log entry.
                i = new Intent(activity, Question.class);
                activity.startActivity(i);
                break;
        }
        // Runs after every branch, even the dialog branches where no activity was started. For
        // foot2 it runs a second time.
        activity.overridePendingTransition(0, 0);
    }
}

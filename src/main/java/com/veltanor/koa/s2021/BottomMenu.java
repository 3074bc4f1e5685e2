/*
 * Custom bottom navigation bar that inflates a six-button footer into itself, sends every button
 * to one click handler and opens a matching screen. The host Activity must be supplied through
 * setting before any click, because onClick uses it for intents, the device id and dialogs. Most
 * buttons first send a log request with the event code, a per-button label and the device's
 * Android ID. They then start a web, glance or barcode screen whose page URL is built from the
 * event host base. changeImg and resetImg flip the second button between its normal icon and a
 * close icon.
 */
package com.veltanor.koa.s2021;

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
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class BottomMenu extends LinearLayout implements View.OnClickListener {
    /**
     * Kept from whichever constructor ran; initView uses it to open the preferences file.
     */
    Context context;
    /**
     * Host screen set through setting; every branch of onClick and the transition call at its end
     * need it to be non-null.
     */
    Activity activity;
    /**
     * Same m2comm preferences file that LoginActivity writes; onClick reads the stored session id
     * and license from it.
     */
    SharedPreferences prefs;

    LinearLayout foot1;
    /**
     * foot2 keeps references to its icon and label because changeImg and resetImg restyle exactly
     * this button.
     */
    LinearLayout foot2;
    ImageView foot2img;
    TextView foot2txt;
    LinearLayout foot3;
    LinearLayout foot4;
    LinearLayout foot5;
    LinearLayout foot6;
    LinearLayout foo99;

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
    public BottomMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void setting(Activity activity){
        this.activity = activity;
    }

    /**
     * Runs from all three constructors, so the buttons and listeners exist whether the view is
     * built in code or from XML. The layout is inflated with attachToRoot false and then added by
     * hand, so its root becomes this view's only child.
     */
    public void initView() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(infService);
        View v = li.inflate(R.layout.f2021_bottom_menu, this, false);
        addView(v);


        // Looked up through this view rather than v; it still finds the button because v was added
        // as a child on the line before.
        foot1 = findViewById(R.id.foot1);
        foot1.setOnClickListener(this);

        foot2 = v.findViewById(R.id.foot2);

        foot2img = v.findViewById(R.id.footic2_img);

        // Starting icon size is 50 by 50 raw pixels, not dp; resetImg sets the same numbers so
        // both states match.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) foot2img.getLayoutParams();
        layoutParams.width = 50;
        layoutParams.height = 50;

        foot2img.setLayoutParams(layoutParams);

        foot2txt = v.findViewById(R.id.footic2_txt);
        foot2.setOnClickListener(this);

        foot3 = v.findViewById(R.id.foot3);
        foot3.setOnClickListener(this);

        foot4 = v.findViewById(R.id.foot4);
        foot4.setOnClickListener(this);

        foot5 = v.findViewById(R.id.foot5);
        foot5.setOnClickListener(this);

        foot6 = v.findViewById(R.id.foot6);
        foot6.setOnClickListener(this);

        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);

    }

    /**
     * scaleDown shrinks foot2 to zero width, and its end listener swaps the content while nothing
     * is visible before starting scaleUp. The icon grows to 180 pixels and the label is hidden so
     * the close icon fills the button, on a solid blue background.
     */
    public void changeImg(){
        // flip the second button horizontally and swap it to the close icon mid-flip
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(foot2, "scaleX",  1f, 0f);
        final ObjectAnimator scaleUp = ObjectAnimator.ofFloat(foot2, "scaleX",  0f, 1f);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                foot2img.setImageResource(R.drawable.b_close);
                foot2img.setColorFilter(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) foot2img.getLayoutParams();
                layoutParams.width = 180;
                layoutParams.height = 180;
                foot2img.setLayoutParams(layoutParams);
                foot2txt.setVisibility(GONE);

                foot2.setBackgroundColor(Color.parseColor("#1B47CA"));

                scaleUp.start();
            }
        });
        scaleDown.start();

        scaleDown.setDuration(100);
    }

    /**
     * Reverse of changeImg with the same two-step flip, restoring the normal icon, the 50-pixel
     * size, the visible label and a transparent background. No duration is set here, so both
     * halves use the animator default.
     */
    public void resetImg(){
        ObjectAnimator scaleDown = ObjectAnimator.ofFloat(foot2, "scaleX",  1f, 0f);
        final ObjectAnimator scaleUp = ObjectAnimator.ofFloat(foot2, "scaleX",  0f, 1f);
        scaleDown.setInterpolator(new DecelerateInterpolator());
        scaleUp.setInterpolator(new AccelerateDecelerateInterpolator());
        scaleDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                foot2img.setImageResource(R.drawable.s21foot_icon2);
                foot2img.setColorFilter(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) foot2img.getLayoutParams();
                layoutParams.width = 50;
                layoutParams.height = 50;
                foot2img.setLayoutParams(layoutParams);
                foot2txt.setVisibility(VISIBLE);

                foot2.setBackgroundColor(Color.TRANSPARENT);

                scaleUp.start();
            }
        });
        scaleDown.start();
    }


    /**
     * Each click builds a new log task, including clicks on branches that never run it, such as
     * foot1 and the dialog paths of foot6.
     */
    @Override
    public void onClick(View v) {
        // The log requests' responses are not used; the callback body is empty.
        HttpInterface callback = new HttpInterface() {
            @Override
            public void onResult(String result) {
            }
        };

        final HttpAsyncTask task = new HttpAsyncTask(activity, callback);

        switch (v.getId()) {
            case R.id.foot1: {
                Intent intent = new Intent(activity, MainActivity.class);
                // With CLEAR_TOP, screens stacked above an existing MainActivity are removed
                // instead of another copy being pushed on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            } break;
            case R.id.foot2: {
                // Each logging button sends the same four parameters and differs only in the info
                // label.
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent = new Intent(activity, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/glance.php");
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);



            } break;
            case R.id.foot3: {
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "NOW"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The three list buttons open the same list page and differ only in the tab value:
                // -1 here, -3 for foot4 and -2 for foot5.
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=-1&code=" + GlobalS21.CODE );
                activity.startActivity(intent);

            } break;
            case R.id.foot4: {
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "검색"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=-3&code=" + GlobalS21.CODE );
                activity.startActivity(intent);

            } break;
            case R.id.foot5: {
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "즐겨찾기"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );

                Intent intent = new Intent(activity, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=-2&code=" + GlobalS21.CODE );
                // Only the foot5 list screen gets the isSyncalt extra.
                intent.putExtra("isSyncalt", true);
                activity.startActivity(intent);

            } break;
            case R.id.foot6:{
                // A missing session id reads as the default empty string, so a user who never
                // logged in takes the login-prompt path.
                if("".equals(prefs.getString("s2021_sid", ""))) {
                    // OK opens LoginActivity and Cancel does nothing. Because setCancelable is
                    // false, tapping outside or pressing back cannot dismiss the dialog, so the
                    // user must choose one of the two buttons.
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.app_name))
                            .setMessage("로그인 후 사용할 수 있습니다.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(activity, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }else {
                    // A logged-in user whose stored license equals "0000" gets a notice dialog
                    // only, with no log request and no new screen.
                    if(prefs.getString("s2021_license", "").equals("0000")){
                        new AlertDialog.Builder(activity)
                                .setTitle(activity.getString(R.string.app_name))
                                .setMessage("대상자가 아닙니다.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create()
                                .show();
                    }else {
                        // The barcode visit is logged only after both the session check and the
                        // license check pass.
                        task.execute(
                                new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                                new HttpParam("code", GlobalS21.CODE),
                                new HttpParam("info", "바코드"),
                                new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                        );

                        Intent intent = new Intent(activity, BarcodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("page", GlobalS21.EZVURL + "php/booth/event.php");
                        activity.startActivity(intent);
                    }
                }

            } break;
        }

        // Runs after every branch, including the ones that only show a dialog, so any screen
        // started here opens without a transition animation.
        activity.overridePendingTransition(0, 0);
    }
}

/*
 * Provides a six-button bottom navigation bar, inflated into this LinearLayout. A single onClick
 * handles every button: it usually sends a log request through HttpAsyncTask with a label for the
 * tapped section and the device's ANDROID_ID, then starts the matching screen with
 * FLAG_ACTIVITY_CLEAR_TOP and no transition animation. The host Activity must be passed in through
 * setting() before any click, because all navigation and dialogs go through it. The barcode button
 * reads the login values that LoginActivity saves into the shared "m2comm" preferences. changeImg
 * and resetImg flip the second button between its normal icon and a large close icon.
 */
package com.veltanor.koa.f2021;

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
import android.view.ViewGroup;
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
    Context context;
    /**
     * foot1 to foot6 get their click listener in initView, and onClick tells them apart by view
     * id.
     */
    LinearLayout foot1, foot2, foot3, foot4, foot5, foot6, foo99;
    /**
     * Icon and label of the second button, which changeImg and resetImg switch between two states.
     */
    ImageView foot2img;
    TextView foot2txt;
    /**
     * Host screen used to start activities, show dialogs and read ANDROID_ID. It stays null until
     * setting() is called, so setting() must run before the first click.
     */
    Activity activity;
    /**
     * The same "m2comm" preference file that LoginActivity fills. onClick reads its f2021_sid and
     * f2021_license entries.
     */
    SharedPreferences prefs;

    /**
     * Each constructor stores the context and builds the children right away, so the buttons exist
     * as soon as the view is created, whether from code or from XML.
     */
    public BottomMenu(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs){
        super(context, attrs);
        this.context = context;
        initView();
    }

    public BottomMenu(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public void setting(Activity activity) {
        this.activity = activity;
    }

    public void initView() {
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without attaching and then added with addView, so its root
        // becomes one child of this LinearLayout and the findViewById calls below search inside
        // it.
        View v = inflater.inflate(R.layout.f2021_bottom_menu, this, false);
        addView(v);

        foot1 = (LinearLayout) findViewById(R.id.foot1);
        foot1.setOnClickListener(this);

        foot2 = (LinearLayout) findViewById(R.id.foot2);
        foot2img = (ImageView) findViewById(R.id.footic2_img);
        // These sizes are raw pixels, not dp. 50 by 50 is the normal state that resetImg restores.
        ViewGroup.LayoutParams parms = foot2img.getLayoutParams();
        parms.width = 50;
        parms.height = 50;
        foot2img.setLayoutParams(parms);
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

        // Opened once here so that onClick can check login state on every tap without reopening
        // the file.
        prefs = context.getSharedPreferences("m2comm", Context.MODE_PRIVATE);

    }

    /**
     * Flips the second button into its expanded state. oa1 squeezes it horizontally to zero width,
     * the listener swaps the icon, size, label and background while it is invisible, and then oa2
     * stretches it back out, which looks like a card flip.
     */
    public void changeImg() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1f, 0f);
        // Final so that the anonymous listener can start it once oa1 ends.
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0f, 1f);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.b_close);
                foot2img.setColorFilter(Color.WHITE);

                ViewGroup.LayoutParams parms = foot2img.getLayoutParams();
                // 180 by 180 pixels, far larger than the normal 50 by 50 icon. The label is hidden
                // to make room.
                parms.width = 180;
                parms.height = 180;
                foot2img.setLayoutParams(parms);

                foot2txt.setVisibility(View.GONE);

                foot2.setBackgroundColor(Color.parseColor("#1B47CA"));
                // oa2 has no duration set, so it runs at the animator's default length.
                oa2.start();

            }
        });

        oa1.start();
        oa1.setDuration(100);

    }

    /**
     * Reverses changeImg with the same squeeze, swap and stretch sequence. It restores the normal
     * icon, its 50 by 50 size, the visible label and a transparent background, so a change
     * followed by a reset leaves the button as initView built it.
     */
    public void resetImg() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(foot2, "scaleX", 1f, 0f);
        final ObjectAnimator oa2 = ObjectAnimator.ofFloat(foot2, "scaleX", 0f, 1f);
        oa1.setInterpolator(new DecelerateInterpolator());
        oa2.setInterpolator(new AccelerateDecelerateInterpolator());
        oa1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                foot2img.setImageResource(R.drawable.s21foot_icon2);
                foot2img.setColorFilter(Color.WHITE);

                ViewGroup.LayoutParams parms = foot2img.getLayoutParams();
                parms.width = 50;
                parms.height = 50;
                foot2img.setLayoutParams(parms);

                foot2txt.setVisibility(View.VISIBLE);

                foot2.setBackgroundColor(Color.TRANSPARENT);
                oa2.start();
            }
        });

        // No duration is set on either animator here, so both halves run at the default length.
        oa1.start();

    }

    @Override
    public void onClick(View view) {

        // A new task is built on every click, and its callback ignores the reply. Only the
        // branches that log call execute, so a foot1 tap and the two foot6 dialog paths send
        // nothing.
        HttpAsyncTask task = new HttpAsyncTask(activity, new HttpInterface() {
            @Override
            public void onResult(String result) {

            }
        });

        switch (view.getId()){
            // The home button returns to MainActivity, and CLEAR_TOP removes any screens above an
            // existing MainActivity in the task. No log request is sent.
            case R.id.foot1:
                Intent intent6 = new Intent(activity, MainActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent6);
                break;
            case R.id.foot2:
                // The log request goes out before navigation. The url parameter names the logging
                // script, code identifies this event, info carries a fixed label for the tapped
                // section, and deviceid is the ANDROID_ID read at click time. The cases below use
                // the same four parameters and change only info.
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent0 = new Intent(activity, GlanceActivity.class);
                intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent0.putExtra("page", GlobalF21.EZVURL + "php/session/glance.php");
                activity.startActivity(intent0);
                // Turns off the transition right after starting the activity. The call after the
                // switch repeats this for every branch.
                activity.overridePendingTransition(0, 0);

                break;
            case R.id.foot3:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "NOW"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent1 = new Intent(activity, WebActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The three list buttons open the same list page and differ only in the tab query
                // value: -1 here, -3 for foot4 and -2 for foot5. Each is followed by the event
                // code, for example tab=-1&code=koa2021f.
                intent1.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=-1&code=" + GlobalF21.CODE);
                activity.startActivity(intent1);

                break;
            case R.id.foot4:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "검색"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent2 = new Intent(activity, WebActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=-3&code=" + GlobalF21.CODE);
                activity.startActivity(intent2);

                break;
            case R.id.foot5:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "즐겨찾기"),
                        new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent3 = new Intent(activity, WebActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=-2&code=" + GlobalF21.CODE);
                // Only this list screen gets the isSyncalt extra set to true.
                intent3.putExtra("isSyncalt", true);
                activity.startActivity(intent3);

                break;
            case R.id.foot6:
                // A missing sid returns the default "", so a user who never logged in and one with
                // a blank sid both get the login prompt. OK opens LoginActivity and CANCEL just
                // closes the dialog; setCancelable(false) means the user must pick one of the two.
                if("".equals(prefs.getString("f2021_sid", ""))){
                    new AlertDialog.Builder(activity)
                            .setTitle(activity.getString(R.string.f21_app_topic))
                            .setMessage(R.string.require_login_message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(activity, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    activity.startActivity(i);
                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                }
                else if(prefs.getString("f2021_license", "").equals("0000")) {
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
                }
                else {
                    // A logged-in user with any other license has the tap logged and
                    // BarcodeActivity opened with the booth event page.
                    task.execute(
                            new HttpParam("url", GlobalF21.EZVURL + "php/log.php"),
                            new HttpParam("code", GlobalF21.CODE),
                            new HttpParam("info", "바코드"),
                            new HttpParam("deviceid", Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                    Intent intent4 = new Intent(activity, BarcodeActivity.class);
                    intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent4.putExtra("page", GlobalF21.EZVURL + "php/booth/event.php");
                    activity.startActivity(intent4);
                }

                break;
            default:
                break;

        }
        // Runs after every case, including the dialog branches and unknown ids, so any activity
        // started above appears with no animation.
        activity.overridePendingTransition(0, 0);

    }
}

/*
 * Settings screen showing the app version, a new-version label, a push notification toggle and
 * logout. On creation it asks get_push.php for this device's push setting. That reply and any
 * later set_push.php reply both go to the handle Handler, which stores the value in push_txt and
 * swaps the icon. Tapping push sends the opposite of push_txt, so the icon always reflects what
 * the server returns rather than a local guess.
 */
package com.veltanor.koa.s2021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltanor.koa.R;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class SettingActivity extends Activity implements View.OnClickListener {
    ImageView back, menu;
    TextView home, version,isLastest;
    SharedPreferences prefs;
    LinearLayout push,logout;
    SharedPreferences.Editor editor;
    ImageView push_icon;
    /**
     * Last push value received from the server; null until the first reply, and the push click
     * treats null as not enabled.
     */
    String push_txt;

    // Receives the push setting ("Y"/"N") from the server and updates the icon
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The Handler is built while the activity is constructed on the main thread, so
            // messages are handled there and may update views.
            switch (msg.what) {
                case 1:
                    push_txt = (String) msg.obj;
                    // Only exactly "Y" shows the on icon; "N", an empty reply or any other text
                    // shows the off icon.
                    if (push_txt.equals("Y")) {
                        push_icon.setImageResource(R.drawable.s2021_on);
                    } else {
                        push_icon.setImageResource(R.drawable.s2021_off);
                    }
                    break;
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_setting);
        // Disables window animations for this screen, matching the zero-transition finish().
        getWindow().setWindowAnimations(0);

        // m2comm is the preference file whose s2021_sid entry logout clears.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();
        push_icon = (ImageView) findViewById(R.id.push_icon);

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(this);
        push = (LinearLayout) findViewById(R.id.push);
        push.setOnClickListener(this);
        logout = (LinearLayout) findViewById(R.id.logout);
        logout.setOnClickListener(this);
        isLastest = (TextView) findViewById(R.id.is_Latest);
        // Check.isLastest is a shared static flag; false hides the label with INVISIBLE, so its
        // space stays in the layout.
        if (Check.isLastest == false) {
            isLastest.setVisibility(View.INVISIBLE);
        } else {
            isLastest.setVisibility(View.VISIBLE);
        }
        version = (TextView) findViewById(R.id.setting_version_text);
        version.setText("V3.4");

        // Initial fetch of the push setting for this device and GlobalS21.CODE; the result is
        // handed to the handler as message 1.
        new HttpAsyncTask(SettingActivity.this, new HttpInterface() {
            @Override
            public void onResult(String sJson) {
                Message msg = Message.obtain();
                msg.obj = sJson;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", GlobalS21.EZVURL +"php/bbs/get_push.php"),
                new HttpParam("code", GlobalS21.CODE),
                new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class); //activity이동
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.home: {
                Intent intent1 = new Intent(this, MainActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent1);
                finish();
            }
            break;
            case R.id.logout:
                // Logout writes an empty s2021_sid and commits it synchronously before closing the
                // screen.
                editor.putString("s2021_sid", "");
                editor.commit();
                finish();
                break;
            case R.id.push:
                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(SettingActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String sJson) {
                        Message msg = Message.obtain();
                        msg.obj = sJson;
                        msg.what = 1;
                        handle.sendMessage(msg);
                    }
                });
                // Writing "Y".equals(push_txt) keeps this check working while push_txt is still
                // null; any state other than "Y" requests "Y".
                if("Y".equals(push_txt)){
                    httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL +"php/bbs/set_push.php"),
                            new HttpParam("code", GlobalS21.CODE),
                            new HttpParam("val", "N"),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                }else{
                    httpAsyncTask.execute(new HttpParam("url", GlobalS21.EZVURL +"php/bbs/set_push.php"),
                            new HttpParam("code", GlobalS21.CODE),
                            new HttpParam("val", "Y"),
                            new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                }
                break;
        }
    }

}

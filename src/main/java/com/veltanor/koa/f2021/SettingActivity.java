/*
 * Settings screen that shows and toggles this device's push notification setting on the server and
 * offers logout. On start it asks the server for the current setting. That reply and each toggle
 * reply reach the handler as a message with what 1, which stores the text in push_txt and switches
 * the icon. A toggle sends the opposite of push_txt, so the icon shows what the server returns,
 * not the tap itself.
 */
package com.veltanor.koa.f2021;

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
import com.veltanor.koa.f2020.Global;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class SettingActivity extends Activity implements View.OnClickListener {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    ImageView menu, back;
    TextView home,version;

    ImageView push_icon;

    LinearLayout push,logout;

    /**
     * Last push setting text from the server: null until the first reply, and "Y" means on.
     */
    String push_txt;
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2021_setting);
        // Turns off window animations for this screen.
        getWindow().setWindowAnimations(0);

        // Opens the preferences that hold the login id; the editor is kept for logout.
        prefs = getSharedPreferences("m2comm", Activity.MODE_PRIVATE);
        editor = prefs.edit();

        push_icon = findViewById(R.id.push_icon);

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        home = findViewById(R.id.home);
        home.setOnClickListener(this);

        push = findViewById(R.id.push);
        push.setOnClickListener(this);

        logout = findViewById(R.id.logout);
        logout.setOnClickListener(this);

        version = findViewById(R.id.setting_version_text);
        version.setText("V3.4");


        // Asks the server for this device's push setting under the app code; the reply goes to
        // handle to set the icon.
        new HttpAsyncTask(SettingActivity.this, new HttpInterface() {
            @Override
            public void onResult(String ret) {
                Message msg = Message.obtain();
                msg.obj = ret;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/bbs/get_push.php")
                , new HttpParam("code", Global.CODE)
                , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
        );

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu: {

                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            }
            case R.id.home: {
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            }
            case R.id.back: {
                finish();
                break;
            }

            case R.id.push: {
                // The reply to the set request goes through the same handler, so the icon follows
                // the server's answer.
                HttpAsyncTask task = new HttpAsyncTask(SettingActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String ret) {
                        Message msg = Message.obtain();
                        msg.obj = ret;
                        msg.what = 1;
                        handle.sendMessage(msg);
                    }
                });
                // Any value other than "Y", including null before the first reply, sends Y.
                if ("Y".equals(push_txt)) {
                    task.execute(new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php")
                            , new HttpParam("code", Global.CODE)
                            , new HttpParam("val", "N")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                    );
                } else {
                    task.execute(new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php")
                            , new HttpParam("code", Global.CODE)
                            , new HttpParam("val", "Y")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                    );
                }

                break;
            }
            case R.id.logout: {
                // Clearing f2021_sid logs out; commit writes synchronously, so the cleared value
                // is stored before the screen closes.
                editor.putString("f2021_sid", "");
                editor.commit();
                finish();
                break;
            }
        }
    }

    /**
     * Created on the main thread during construction, so handleMessage runs there and may update
     * views.
     */
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                push_txt = (String) msg.obj;
                // Only an exact "Y" shows the on icon; any other reply shows off.
                if(push_txt.equals("Y")){
                    push_icon.setImageResource(R.drawable.s2019_on);
                }else{
                    push_icon.setImageResource(R.drawable.s2019_off);
                }

            }
        }
    };
}

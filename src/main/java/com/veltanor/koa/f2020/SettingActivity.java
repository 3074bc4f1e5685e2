/*
 * Settings screen showing the app version, a push notification toggle and a logout action. On
 * creation it asks the server for this device's push state. Both that reply and the toggle reply
 * are posted to handle as message 1, which stores the reply in push_txt and picks the on or off
 * icon. The toggle sends the opposite of push_txt. Logout clears the stored sid and closes the
 * screen.
 */
package com.veltanor.koa.f2020;

import android.annotation.SuppressLint;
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
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

public class SettingActivity extends Activity implements View.OnClickListener {
    ImageView    menu,back,push_icon;
    TextView home,version;
    LinearLayout logout,push;
    SharedPreferences prefs;
    SharedPreferences.Editor editor ;
    /**
     * Last reply from either push request, null until the first reply arrives; it is compared with
     * "Y" to choose the next value to send.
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
        setContentView(R.layout.f2020_setting);
        // Turns off window animations; finish does the same for the closing transition.
        getWindow().setWindowAnimations(0);

        // Private preferences file, with an editor kept for the logout action.
        prefs=getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        push_icon = (ImageView)findViewById(R.id.push_icon);
        menu = (ImageView)findViewById(R.id.menu);
        menu.setOnClickListener(this);
        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);
        home = (TextView)findViewById(R.id.home);
        home.setOnClickListener(this);
        push = (LinearLayout)findViewById(R.id.push);
        push.setOnClickListener(this);
        logout = (LinearLayout)findViewById(R.id.logout);
        logout.setOnClickListener(this);
        version = (TextView)findViewById(R.id.setting_version_text);
        version.setText("V3.4");

        // Fetches the push state for Global.CODE and this device's ANDROID_ID; the reply is
        // forwarded to handle as message 1.
        new HttpAsyncTask(this, new HttpInterface() {
            public void onResult(String string) {
                Message message = Message.obtain();
                message.obj = string;
                message.what = 1;
                handle.sendMessage(message);
            }
        }).execute(new HttpParam("url", Global.EZVURL+"php/bbs/get_push.php"),
                new HttpParam("code", Global.CODE),new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
    }

    @SuppressLint("HandlerLeak")
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                push_txt =(String)msg.obj;
                if(push_txt.equals("Y"))
                    push_icon.setImageResource(R.drawable.s2019_on);
                else
                    push_icon.setImageResource(R.drawable.s2019_off);
            }
        };
    };
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout:
                // Logout empties f2020_sid; commit writes synchronously before the screen closes.
                editor.putString("f2020_sid", "");
                editor.commit();
                finish();
                break;
            case R.id.menu:
                Intent it = new Intent(this, SideMenuActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                Intent it_main = new Intent(this, MainActivity.class);
                it_main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it_main);
                finish();
                break;
            case R.id.back:
                finish();
                break;
            case R.id.push:
                HttpAsyncTask h = new HttpAsyncTask(this, new HttpInterface() {
                    public void onResult(String string) {
                        Message message = Message.obtain();
                        message.obj = string;
                        message.what = 1;
                        handle.sendMessage(message);
                    }
                });
                // Sends the opposite of the last known state: "Y" sends N, and anything else,
                // including null before the first reply, sends Y. The reply goes through the same
                // handler, so push_txt and the icon follow the server's answer.
                if("Y".equals(push_txt))
                    h.execute(new HttpParam("url", Global.EZVURL+"php/bbs/set_push.php"),
                        new HttpParam("code", Global.CODE),new HttpParam("val", "N"),new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );
                else
                    h.execute(new HttpParam("url", Global.EZVURL+"php/bbs/set_push.php"),
                            new HttpParam("code", Global.CODE),new HttpParam("val", "Y"),new HttpParam("deviceid", ""+ Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)) );

                break;
        }
    }
}

/*
 * Settings screen with a push-notification toggle, logout and navigation. On create it fetches
 * this device's push setting. Both that fetch and the toggle post the server's reply to the
 * Handler as message 1, which stores it in push_txt and sets the on/off icon. So the icon follows
 * the server's answer, not a local flip. Logout clears the stored "f2019_sid" value and closes the
 * screen.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
import android.content.Context;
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

    SharedPreferences prefs;
    /**
     * One editor is taken in onCreate and kept for logout.
     */
    SharedPreferences.Editor editor;

    ImageView
            menu,
            back,
            push_icon;

    TextView
            home,
            version;

    LinearLayout
            push,
            logout;

    /**
     * The last push setting the server returned; "Y" means on. It stays null until the first reply
     * arrives.
     */
    String push_txt;

    //Handler
    public final Handler handle = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only message 1 is handled. Any reply other than "Y", including an empty one, shows
            // the off icon. The Handler is created with the Activity on the main thread, so the
            // icon update runs there.
            if(msg.what == 1){
                push_txt = (String) msg.obj;
                if(push_txt.equals("Y")){
                    push_icon.setImageResource(R.drawable.s2019_on);
                }
                else{
                    push_icon.setImageResource(R.drawable.s2019_off);
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Passing 0,0 removes the closing animation, matching the window animations turned off in
        // onCreate.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_setting);
        getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", Context.MODE_PRIVATE);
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

        version = (TextView) findViewById(R.id.setting_version_text);
        version.setText("V3.4");

        // Asks for this device's push setting, identified by Global.CODE and ANDROID_ID. The reply
        // goes to the Handler rather than touching views here.
        new HttpAsyncTask(this, new HttpInterface(){
            @Override
            public void onResult(String ret) {
                Message msg = Message.obtain();
                msg.obj = ret;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/bbs/get_push.php")
                , new HttpParam("code", Global.CODE)
                , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
        );
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.push:
                HttpAsyncTask h = new HttpAsyncTask(this, new HttpInterface(){
                    @Override
                    public void onResult(String ret) {
                        Message msg = Message.obtain();
                        msg.obj = ret;
                        msg.what = 1;
                        handle.sendMessage(msg);
                    }
                });
                // "Y".equals keeps this safe while push_txt is still null. A tap before the first
                // reply therefore sends "Y", the same as when push is off.
                if("Y".equals(push_txt)) {
                    h.execute(new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php")
                            , new HttpParam("code", Global.CODE)
                            , new HttpParam("val", "N")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                }
                else{
                    h.execute(new HttpParam("url", Global.EZVURL + "php/bbs/set_push.php")
                            , new HttpParam("code", Global.CODE)
                            , new HttpParam("val", "Y")
                            , new HttpParam("deviceid", "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                    );
                }
                break;
            case R.id.menu:
                Intent it2 = new Intent(this, SideMenuActivity.class);
                it2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(it2);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.home:
                Intent it = new Intent(this, MainActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                this.startActivity(it);
                finish();
                break;
            case R.id.logout:
                // commit writes the empty sid before finish() closes the screen.
                editor.putString("f2019_sid", "");
                editor.commit();
                finish();
                break;
        }
    }
}

/*
 * Shows the intro screen: it fetches a list of banner images, shows them one after another in a
 * single ImageView, then registers the device's push token and moves on to the main screen.
 * onCreate starts the push registration, creates a notification channel on Android O and later,
 * and requests the banner list. The response is handed to handle, which schedules one imageSet
 * call per banner on b_handler. When the last banner is shown, or when there are no banners,
 * movieView runs. It waits one second, posts the stored registration id with the device id, and
 * opens MainActivity once the server answers.
 */
package com.veltanor.koa;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.widget.ImageView;

import com.veltanor.koa.f2021.MainActivity;
import com.veltanor.koa.s2019.Global;
import com.veltanor.module.Gcm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.squareup.picasso.Picasso;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

public class IntroActivity extends Activity {

    ImageView banner;
    private Handler b_handler;
    /**
     * Set by handle from the fetched array and read by imageSet to spot the last banner; stays 0
     * until the banner response arrives.
     */
    int banner_length =0;
    SharedPreferences prefs;

    /**
     * Step in milliseconds between banners: banner i is shown at time*(i+1), so three banners
     * appear at 2000, 4000 and 6000 ms.
     */
    private int time = 2000;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, so the
     * JSON parsing and the scheduling below run on that thread.
     */
    public final Handler handle = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // what 1 carries the raw banner-list response posted from the HTTP callback in
            // onCreate.
            if(msg.what == 1)
            {
                try
                {
                    String msgstr = (String) msg.obj;
                    // A missing, literal "null" or empty response means no banners, so the intro
                    // goes straight to the token step.
                    if(msgstr==null||msgstr.equals("null")||msgstr.equals("")){
                        movieView();
                    }else{
                        JSONArray banner_array = new JSONArray(msgstr);
                        banner_length = banner_array.length();
                        // An empty list has no last banner to move on from, so the intro goes on here.
                        if(banner_length == 0) movieView();
                        for(int i=0; i<banner_array.length(); i++)
                        {
                            // Each element must be an object with an "image" string; otherwise a
                            // JSONException ends the loop and is logged by the catch below.
                            final String img_url = banner_array.getJSONObject(i).getString("image");
                            // One-based, so imageSet can compare it directly with banner_length.
                            final int po = i + 1;

                            // Every delay counts from this moment, so the banners replace each
                            // other in the same ImageView at fixed steps rather than waiting on
                            // image loads.
                            b_handler.postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    imageSet(img_url, po);
                                }
                            },time*(i+1));
                        }
                    }

                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
            else if(msg.what == 2)
            {

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        banner = (ImageView)findViewById(R.id.intro_img);

        b_handler = new Handler();

        // Private preferences file that movieView later reads for the stored "registration_id".
        prefs = this.getSharedPreferences("m2comm", MODE_PRIVATE);

        //GCM 등록
        Gcm gcm = new Gcm(this);
        gcm.ConnectGCM();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel mChannel = new NotificationChannel("koa2019s", "koa2019s", NotificationManager.IMPORTANCE_DEFAULT);

            mChannel.setDescription("channel description");
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);

            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{500, 1000, 500, 1000});

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mManager.createNotificationChannel(mChannel);
        }

        // The callback only wraps the result in a what=1 Message, so all parsing and banner work
        // happens inside handle.
        HttpAsyncTask httpAsyncTask = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Log.d("jdoe", result);
                Message msg = Message.obtain();
                msg.obj = result;
                msg.what = 1;
                handle.sendMessage(msg);
            }
        });
        // Asks for the banner list with the congress code and gubun "2".
        httpAsyncTask.execute(new HttpParam("url", Global.EZVURL+"php/banner/list.php"), new HttpParam("code", com.veltanor.koa.f2020.Global.CODE), new HttpParam("gubun", "2"));
    }

    /**
     * Loads the banner path onto a fixed host, showing a placeholder while it loads and the
     * launcher icon on error; i is the one-based banner index.
     */
    private void imageSet(String result, int i){
        Picasso.get().load("http://congress.example"+result)
                .placeholder(R.drawable.white_bg)
                .error(R.mipmap.ic_launcher)
                .into(banner);

        // Reaching the last index (e.g. i=3 with banner_length 3) starts the hand-off while that
        // banner is still on screen.
        if(banner_length <= i){
            movieView();
        }
    }

    private void movieView(){
        Timer timer = new Timer();
        // The Timer thread runs the token request one second later.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
                // Null when no registration id has been stored yet; the log line then prints
                // false, and the request goes out anyway.
                String val = prefs.getString("registration_id", null);
                Log.d("jdoe", "val : "+(val != null));

                HttpInterface httpInterface = new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        // The server's reply is not inspected: any result moves on to
                        // MainActivity.
                        Intent intent = new Intent(IntroActivity.this, MainActivity.class);

                        // When the activity was started from a link, that link's sid query value
                        // is passed on to MainActivity.
                        Uri uri = IntroActivity.this.getIntent().getData();
                        if (uri != null) {
                            String sid = uri.getQueryParameter("sid");
                            intent.putExtra("sid", sid);
                        }

                        // CLEAR_TOP together with finish() keeps the intro from staying on the
                        // back stack.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
                        finish();
                    }
                };

                HttpAsyncTask httpAsyncTask = new HttpAsyncTask(IntroActivity.this, httpInterface);
                String deviceid = Settings.Secure.getString(IntroActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                httpAsyncTask.execute(new HttpParam("url", "https://congress.example/voting/php/token.php"), new HttpParam("device", "android"), new HttpParam("code", com.veltanor.koa.f2020.Global.CODE), new HttpParam("token", val), new HttpParam("pushCode", com.veltanor.koa.s2020.Global.PUSHCODE), new HttpParam("deviceid", deviceid));
            }
        }, 1000);
    }
}

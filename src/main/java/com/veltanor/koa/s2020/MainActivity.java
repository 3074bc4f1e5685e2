/*
 * Runs the home screen. onCreate wires every tile to onClick, draws the stored sid as a QR image,
 * and starts two background requests. One request fills the notice bar and the other shows or
 * hides the voting tile. Notice data reaches the screen through the handle Handler, which reads
 * the notiStr field written just before the message is sent; newNotiSid is kept for a later notice
 * tap. onResume checks the barcode tile against the shared preferences again and re-sends the push
 * token each time the screen returns. onClick logs most taps through a fresh HttpAsyncTask and
 * then opens the matching screen, with login and booth-flag checks in front of the booth event and
 * barcode entries.
 */
package com.veltanor.koa.s2020;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;
import com.veltanor.koa.voting.Question;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

/**
 * Serves as the one click listener for the tiles, the popup buttons and the bottom menu's foot2,
 * and onClick dispatches on the view id.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    ImageView   menu, barcode_close, barcode;
    LinearLayout menu1,menu2,menu3,menu4,menu5,menu6,menu7,menu8,menu9,main_pop,glance,menu12,barcode_layout,voting, menu10, menu11;
    LinearLayout noticeV;
    TextView notiV_Txt;
    BottomMenu bottommenu;
    /**
     * Set by the notice request callback before it sends what == 2, and read by handle to fill
     * notiV_Txt.
     */
    private String notiStr;
    /**
     * Holds the sid of the first notice returned. It stays 0 until the notice request answers, so
     * a notice tap before then opens view.php with sid=0.
     */
    private int newNotiSid;
    TextView circle;

    /**
     * Opened in onCreate from the "m2comm" file. s2020_sid, s2020_booth, the name, office, reg
     * type and registration_id are read from it, and the only write here is isVoting.
     */
    SharedPreferences prefs;

    // what == 1: toggles the animated badge, what == 2: shows the latest notice subject
    public final Handler handle = new Handler() {
        @Override
        public void handleMessage(Message aMsg) {
            // obj is cast to String, so a what == 1 sender must attach a String. "Y" shows the
            // badge and starts R.anim.ani on it, and any other string hides it.
            if (aMsg.what == 1) {
                if( ((String) aMsg.obj).equals("Y") ){
                    circle.setVisibility(View.VISIBLE);
                    Animation ani = AnimationUtils.loadAnimation(MainActivity.this, R.anim.ani);
                    circle.startAnimation(ani);
                } else {
                    circle.setVisibility(View.GONE);
                }

            } else if(aMsg.what == 2) {
                // notiStr is assigned before the message is posted, so the text shown is the
                // subject from the same response.
                notiV_Txt.setText(notiStr);
            }
        }
    };

    @Override
    public void finish(){
        super.finish();
        // Passing 0, 0 removes the closing transition, matching the (0, 0) used after most
        // startActivity calls in onClick.
        overridePendingTransition(0, 0);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_main);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        // The editor is captured by the vote request's error listener further down; nothing else
        // in onCreate writes through it.
        SharedPreferences.Editor editor = prefs.edit();
        // A window animation of 0 turns off the window's own enter and exit animations for this
        // screen.
        getWindow().setWindowAnimations(0);

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        menu1 = findViewById(R.id.menu1);
        menu1.setOnClickListener(this);

        menu2 = findViewById(R.id.menu2);
        menu2.setOnClickListener(this);

        menu3 = findViewById(R.id.menu3);
        menu3.setOnClickListener(this);

        menu4 = findViewById(R.id.menu4);
        menu4.setOnClickListener(this);

        menu5 = findViewById(R.id.menu5);
        menu5.setOnClickListener(this);

        menu6 = findViewById(R.id.menu6);
        menu6.setOnClickListener(this);

        menu7 = findViewById(R.id.menu7);
        menu7.setOnClickListener(this);

        menu8 = findViewById(R.id.menu8);
        menu8.setOnClickListener(this);

        menu9 = findViewById(R.id.menu9);
        menu9.setOnClickListener(this);

        barcode_close = findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);

        barcode = findViewById(R.id.barcode);
        barcode.setOnClickListener(this);

        voting = findViewById(R.id.f2019_voting);
        voting.setOnClickListener(this);

        notiV_Txt = findViewById(R.id.notiV_Txt);
        noticeV = findViewById(R.id.noticeV);
        noticeV.setOnClickListener(this);

        main_pop = findViewById(R.id.s2020_main_pop);
        // bottom() looks up views by id, so it must run after setContentView. It also wires foot2,
        // whose tap toggles main_pop assigned just above.
        bottom();

        // The barcode entry is hidden when no sid is stored or when the booth flag is "N".
        // onResume shows it again once both allow it.
        if( prefs.getString("s2020_sid", "").equals("") || (prefs.getString("s2020_booth", "").equals("N")) ) {
            barcode.setVisibility(View.GONE);
        }

        barcode_layout = findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        Check check = new Check(this);
        check.PermissionCheck(); check.VerCheck();

        try {
            // Encodes the stored sid with "A" appended; for example sid "1024" becomes "1024A".
            // With no sid stored it still encodes just "A", but the barcode tile is hidden in that
            // case.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("s2020_sid","")+"A", BarcodeFormat.QR_CODE,350,350);

            // The bitmap has the same 350 by 350 size requested from the encoder, so every (i, j)
            // index below is inside both the matrix and the bitmap; i is the x column and j the y
            // row.
            Bitmap bitmap = Bitmap.createBitmap(350,350, Bitmap.Config.ARGB_8888);

            // render the QR matrix pixel by pixel
            for(int i = 0 ; i < 350; i++) {
                for(int j = 0 ; j < 350; j++) {
                    bitmap.setPixel(i,j, bitMatrix.get(i,j) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView barcode_image = findViewById(R.id.barcode_image);
            barcode_image.setImageBitmap(bitmap);
            barcode_image.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fetches the notice list once per creation of this screen. Only the first array element
        // is used, and an empty array leaves the notice bar unchanged.
        AndroidNetworking.get(Global.EZVURL + "php/bbs/get_list.php")
                .addQueryParameter("code", Global.CODE)
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("notice_data",response);

                        // Skips parsing when the body is empty or the literal text "null", so no
                        // notice text is set in those cases.
                        if (response!=null && !response.equals("null") && !response.equals("")) {
                            JsonParser parser = new JsonParser();
                            JsonArray array = parser.parse(response).getAsJsonArray();

                            if(array.size() > 0) {
                                JsonObject obj = array.get(0).getAsJsonObject();
                                notiStr = obj.get("subject").getAsString();
                                // Stored for the noticeV tap, which builds view.php?sid= from this
                                // value.
                                newNotiSid = obj.get("sid").getAsInt();

                                // The text is not set here; it is posted to handle, which updates
                                // notiV_Txt from notiStr.
                                Message msg = Message.obtain();
                                msg.what = 2;
                                handle.sendMessage(msg);
                            }
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("MainActivityError",error.getErrorDetail());
                    }
                });

        // A plain text flag file decides whether the voting tile is shown. The response body is
        // compared after upper-casing, so "y" and "Y" both count.
        AndroidNetworking.get("http://events.example/app/vote2020.txt")
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // Any casing of "Y" shows the voting entry; any other body hides it.
                        if( response.toUpperCase().equals("Y") ) voting.setVisibility(View.VISIBLE);
                        else voting.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(ANError error) {
                        // A failed request records isVoting = false in the preferences and hides
                        // the tile, the same visible result as a body other than "Y".
                        editor.putBoolean("isVoting", false).apply();
                        voting.setVisibility(View.GONE);
                    }
                });

        // Opens a session page when the launching intent carries a non-empty sid extra; for
        // example sid "57" opens view.php?sid=57 on top of this screen.
        if(getIntent() != null) {
            String sid = "";
            // sid stays "" when the extra is absent, so the equals check below never sees null.
            if( getIntent().getStringExtra("sid") != null ) sid = getIntent().getStringExtra("sid");
            if(!sid.equals("")) {

                Intent i = new Intent(MainActivity.this, WebActivity.class);
                i.putExtra("page", Global.EZVURL + "php/session/view.php?sid=" + sid);
                startActivity(i);
            }
        }
    }

    /**
     * Binds the BottomMenu view, hands it this activity, and routes foot2 and the five popup
     * buttons to onClick.
     */
    public void bottom() {
        bottommenu = findViewById(R.id.bottom);
        bottommenu.setting(this);
        bottommenu.foot2.setOnClickListener(this);

        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);
    }

    public float convertPixelsToDp(float px) {
        // Divides by the density scale, densityDpi over the default of 160. On a 480 dpi screen
        // the scale is 3, so 300 px gives 100 dp.
        return px / ((float) getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This repeats the onCreate check because the login state may change while another
        // activity is in front, and shows the entry again once it is allowed.
        if( prefs.getString("s2020_sid", "").equals("") || (prefs.getString("s2020_booth", "").equals("N")) )  {
            // Unlike onCreate, this branch also makes the tile visible again, so a login or booth
            // change made on another screen is shown when the user returns.
            barcode.setVisibility(View.GONE);
        } else {
            barcode.setVisibility(View.VISIBLE);
        }

        // Sends the token registration on every resume, with the stored name, office,
        // registration_id, reg type and the device's ANDROID_ID. The response is only logged, so a
        // failure does not change the screen.
        AndroidNetworking.get("https://events.example/voting/php/token.php")
                .addQueryParameter("device", "android")
                .addQueryParameter("code", Global.CODE)
                .addQueryParameter("name", prefs.getString("s2020_name",null))
                .addQueryParameter("office", prefs.getString("s2020_office",null))
                .addQueryParameter("token", prefs.getString("registration_id",null))
                .addQueryParameter("pushCode", Global.PUSHCODE)
                .addQueryParameter("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                .addQueryParameter("regType", prefs.getString("s2020_reg_type", null))
                .setPriority(Priority.LOW)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response=",response);
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d("TokenSendError",error.getErrorDetail());
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // A new task is built on every click because an AsyncTask instance can be executed only
        // once. Its result callback is empty, so the log request is fire-and-forget and never
        // delays navigation.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String res) {

            }
        });

        switch (v.getId()) {
            // The voting tile opens Question directly and, unlike most tiles, sends no log entry.
            case R.id.f2019_voting:
                Intent voting = new Intent(MainActivity.this, Question.class);
                startActivity(voting);
                break;
            case R.id.menu:
                Intent i = new Intent(MainActivity.this, SideMenuActivity.class);
                // CLEAR_TOP reuses an existing SideMenuActivity in the task, and slide_in_left
                // with stay gives the menu a slide-in while this screen stays still.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.menu1:
                // Each logging branch sends the same four parameters to log.php and only the info
                // label differs; the request runs in the background while the page opens at once.
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "행사개요"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m1 = new Intent(MainActivity.this, WebActivity.class);
                m1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                m1.putExtra("page", Global.URL+"new_workshop/202001/app/html/contents/wsInfo.html");
                startActivity(m1); overridePendingTransition(0, 0);
                break;
            case R.id.menu2:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                // menu2 opens the same GlanceActivity page as s2020_main_popBt1, under a different
                // log label.
                Intent glance = new Intent(MainActivity.this, GlanceActivity.class);
                glance.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                glance.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(glance); overridePendingTransition(0, 0);
                break;
            case R.id.menu3:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "스페셜 프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m2 = new Intent(MainActivity.this, WebActivity.class);
                m2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                m2.putExtra("page", Global.URL+"/new_workshop/202001/app/html/contents/program_01.html");
                startActivity(m2); overridePendingTransition(0, 0);
                break;
            case R.id.menu4:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "장소 및 교통안내"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m3 = new Intent(MainActivity.this, WebActivity.class);
                m3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                m3.putExtra("page", Global.URL + "new_workshop/202001/app/html/contents/venue.html");
                startActivity(m3); overridePendingTransition(0, 0);
                break;
            case R.id.menu5:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "초록"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m4 = new Intent(MainActivity.this, WebActivity.class);
                m4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                m4.putExtra("page", Global.EZVURL + "php/abstract/category.php");
                startActivity(m4); overridePendingTransition(0, 0);
                break;
            case R.id.menu6:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "Faculty"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m5 = new Intent(MainActivity.this, WebActivity.class);
                m5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                m5.putExtra("page", Global.URL + "new_workshop/202001/app/html/contents/tour_02.html");
                startActivity(m5); overridePendingTransition(0, 0);
                break;

            case R.id.menu9:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "스폰서 & 전시업체"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m6 = new Intent(MainActivity.this, WebActivity.class);
                // The extra and the flag are independent, so their order here does not matter.
                m6.putExtra("page", Global.EZVURL + "php/booth/list.php");
                m6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(m6); overridePendingTransition(0, 0);
                break;

            case R.id.menu7:
                // There are three outcomes: no stored sid prompts for login, booth flag "N" shows
                // a refusal, and anything else logs the tap and opens BoothActivity.
                if(prefs.getString("s2020_sid", "").equals("")) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("로그인 후 사용할 수 있습니다.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    // After starting the login screen this branch also finishes
                                    // the main screen, unlike the barcode branch below, which
                                    // leaves it open.
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false)
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // Only the exact value "N" blocks the booth event; an empty or other booth
                    // value lets a logged-in user through.
                    if(prefs.getString("s2020_booth", "").equals("N")) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage("한빛협회 부스이벤트는 한빛협회 정회원만 가능합니다.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {}
                                })
                                .setCancelable(false).create().show();
                    } else {
                        task.execute(
                                new HttpParam("url", Global.EZVURL + "php/log.php"),
                                new HttpParam("code", Global.CODE),
                                new HttpParam("info", "부스이벤트"),
                                new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        );
                        Intent m7 = new Intent(MainActivity.this, BoothActivity.class);
                        m7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The stored sid is passed as the barcode query parameter so the booth
                        // page is tied to the logged-in user.
                        m7.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("s2020_sid",""));
                        startActivity(m7);
                    }
                }
                break;

            case R.id.menu8:
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "설문조사"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent m8 = new Intent(MainActivity.this, WebActivity.class);
                m8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                m8.putExtra("page", Global.EZVURL + "php/feedback/view.php");
                // isSurvey is passed as a boolean extra that WebActivity can check for the
                // feedback page.
                m8.putExtra("isSurvey",true);
                startActivity(m8); overridePendingTransition(0, 0);
                break;

            case R.id.barcode_close:
            // Both the close icon and the overlay layout hide the QR overlay, so a tap anywhere on
            // the overlay dismisses it.
            case R.id.barcode_layout:
                barcode_layout.setVisibility(View.GONE);
                break;

            case R.id.barcode:
                // Uses the same sid and booth checks as menu7, but confirming the login prompt
                // keeps this screen open.
                if(prefs.getString("s2020_sid", "").equals("")) {
                    new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("로그인 후 사용할 수 있습니다.")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            })
                            .setCancelable(false).create().show();
                } else {
                    if(prefs.getString("s2020_booth", "").equals("N")) {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage("대상자가 아닙니다.")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {}
                                })
                                .setCancelable(false).create().show();
                    } else {
                        task.execute(
                                new HttpParam("url", Global.EZVURL + "php/log.php"),
                                new HttpParam("code", Global.CODE),
                                new HttpParam("info", "바코드"),
                                new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                        );
                        Intent m9 = new Intent(MainActivity.this, BarcodeActivity.class);
                        m9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Unlike menu7, the page is passed without the sid; BarcodeActivity
                        // receives only the event page address.
                        m9.putExtra("page", Global.EZVURL + "php/booth/event.php");
                        startActivity(m9);
                    }
                }
                break;

            case R.id.foot2 : {
                // Toggles the popup and keeps the bottom menu icon in step: changeImg when it
                // opens, resetImg when it closes.
                if(main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
            } break;

            case R.id.noticeV :
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "공지사항"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                // If the notice request has not answered yet, newNotiSid is still 0 and that value
                // is used in the address.
                intent.putExtra("page", Global.EZVURL + "php/bbs/view.php?sid=" + newNotiSid);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent); overridePendingTransition(0, 0);
                break;

            case R.id.s2020_main_popBt1: {
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "Program at a Glance"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent g = new Intent(MainActivity.this, GlanceActivity.class);
                g.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                g.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(g); overridePendingTransition(0, 0);
            } break;

            case R.id.s2020_main_popBt2: {
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "7.30(목)"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                // s2020_main_popBt2 to s2020_main_popBt4 differ only in the log label and the tab
                // value passed to list.php.
                Intent cat1 = new Intent(MainActivity.this, WebActivity.class);
                cat1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cat1.putExtra("page", (Global.EZVURL + "php/session/list.php?tab=193"));
                startActivity(cat1); overridePendingTransition(0, 0);
            } break;
            case R.id.s2020_main_popBt3: {
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "7.31(금)"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent cat1 = new Intent(MainActivity.this, WebActivity.class);
                cat1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cat1.putExtra("page", (Global.EZVURL + "php/session/list.php?tab=194"));
                startActivity(cat1); overridePendingTransition(0, 0);
            } break;
            case R.id.s2020_main_popBt4: {
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "8.01(토)"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent cat1 = new Intent(MainActivity.this, WebActivity.class);
                cat1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cat1.putExtra("page", (Global.EZVURL + "php/session/list.php?tab=195"));
                startActivity(cat1); overridePendingTransition(0, 0);
            } break;
            case R.id.s2020_main_popBt5: {
                task.execute(
                        new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "Program by Category"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
                );
                Intent p = new Intent(MainActivity.this, WebActivity.class);
                p.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                p.putExtra("page", (Global.EZVURL + "php/session/category.php"));
                startActivity(p); overridePendingTransition(0, 0);
            } break;

            // Clicks from views without a case here are ignored.
            default:
                break;
        }
    }
}

/*
 * Shows the home screen: a grid of menu entries, a side-menu button and a barcode button. It reads
 * the "sid" and "booth" values that LoginActivity stores in the shared "m2comm" preferences. Most
 * menu taps first start a fire-and-forget log request carrying the entry's label and the device's
 * ANDROID_ID, then open a web-style screen with a page URL in the "page" extra. The barcode and
 * booth entries also need a non-empty "sid" and a "booth" other than "N"; otherwise they show a
 * dialog. onCreate also draws a CODE_128 barcode of the sid into an overlay image once.
 */
package com.veltanor.koa.s2019;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;
import com.veltanor.module.Check;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;

/**
 * Handles every click for the menu views, barcode views and overlay through one switch on the view
 * id.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    SharedPreferences prefs;
    LinearLayout glance;
    TextView circle;

    ImageView menu;
    LinearLayout menu1, menu2, menu3, menu4, menu5, menu6, menu7, menu8, menu9, menu10, menu11, menu12;

    LinearLayout barcode_layout;
    ImageView barcode,barcode_close;

    /**
     * Runs on the thread whose looper created it. A message with what == 1 must carry a non-null
     * String in obj: "Y" shows the circle and starts the ani animation, and any other value hides
     * it.
     */
    public final Handler handle = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String flag = (String)msg.obj;

                if(flag.equals("Y")) {
                    circle.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(MainActivity.this ,R.anim.ani);
                    circle.startAnimation(animation);
                }
                else {
                    circle.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void finish () {
        super.finish();
        overridePendingTransition (0, 0);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2019_main);
        // Same preferences file that LoginActivity writes after a successful login, so both
        // screens see the same "sid" and "booth".
        prefs = getSharedPreferences("m2comm",MODE_PRIVATE);

        getWindow().setWindowAnimations(0);

        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);

        menu1 = (LinearLayout) findViewById(R.id.menu1);
        menu1.setOnClickListener(this);
        menu2 = (LinearLayout) findViewById(R.id.menu2);
        menu2.setOnClickListener(this);
        menu3 = (LinearLayout) findViewById(R.id.menu3);
        menu3.setOnClickListener(this);
        menu4 = (LinearLayout) findViewById(R.id.menu4);
        menu4.setOnClickListener(this);
        menu5 = (LinearLayout) findViewById(R.id.menu5);
        menu5.setOnClickListener(this);
        menu6 = (LinearLayout) findViewById(R.id.menu6);
        menu6.setOnClickListener(this);
        menu7 = (LinearLayout) findViewById(R.id.menu7);
        menu7.setOnClickListener(this);
        menu8 = (LinearLayout) findViewById(R.id.menu8);
        menu8.setOnClickListener(this);
        menu9 = (LinearLayout) findViewById(R.id.menu9);
        menu9.setOnClickListener(this);
        barcode_close = (ImageView) findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);
        barcode = (ImageView) findViewById(R.id.barcode);
        barcode.setOnClickListener(this);
        // The barcode button is hidden when nobody is logged in or booth is "N". onResume
        // repeats the check and shows it again once a login allows it.
        if(prefs.getString("sid","").equals("") || prefs.getString("booth","").equals("N")) {
            barcode.setVisibility(View.GONE);
        }
        barcode_layout = (LinearLayout) findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        // Permission and version checks run once per creation, before the barcode image is built.
        Check check = new Check(this);
        check.PermissionCheck();
        check.VerCheck();

        ((BottomMenu) findViewById(R.id.bottom)).setting(this);

        try {

            // The encoded content is the stored sid with "A" appended. For example, sid "1234"
            // gives "1234A", and with nobody logged in the content is just "A".
            MultiFormatWriter gen = new MultiFormatWriter();
            BitMatrix bitMatrix = gen.encode(prefs.getString("sid","") + "A",
                    BarcodeFormat.CODE_128, 700, 250);

            final int WHITE = 0xFFFFFFFF;
            final int BLACK = 0xFF000000;

            // These must equal the 700 by 250 passed to encode. The loop reads bitMatrix at every
            // coordinate below them.
            int width = 700;
            int height = 250;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Copies the matrix cell by cell. A set cell becomes an opaque black pixel and every
            // other cell an opaque white one.
            for (int y = 0; y < height; y++) {
                for(int x= 0; x < width; x++) {
                    bitmap.setPixel(x, y, bitMatrix.get(x, y) ? BLACK : WHITE);
                }
            }

            ImageView imgv = (ImageView) findViewById(R.id.barcode_image);
            imgv.setImageBitmap(bitmap);
            imgv.invalidate();

        }
        catch (Exception e) {
            // On any encoding or drawing failure, the error is only printed and the barcode image
            // is left without a bitmap.
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, for example after LoginActivity
        // finishes. It shows the barcode button once a login stored a sid. The image drawn in
        // onCreate is not redrawn here.
        if(prefs.getString("sid","").equals("") || prefs.getString("booth","").equals("N")) {
            barcode.setVisibility(View.GONE);
        } else {
            barcode.setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View v) {
        // A new task is built on every click, and each branch calls execute on it at most once.
        // Its empty callback means the log reply is ignored.
        HttpAsyncTask http = new HttpAsyncTask(MainActivity.this, new HttpInterface() {
            public void onResult(String s) {

            }
        });
        int id = v.getId();

        switch (id) {
            case R.id.barcode:
                // An empty sid means no login has been stored. The dialog cannot be dismissed by
                // tapping outside and offers to open the login screen.
                if(prefs.getString("sid","").equals("")) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("You can use it after logging in..")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // This branch leaves this screen running underneath, unlike
                                    // the menu7 dialog, which also finishes it.
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }
                else {
                    // Only a booth value of exactly "N" is refused; an empty or any other value is
                    // allowed.
                    if(!prefs.getString("booth","").equals("N")) {
                        // Logs the tap before leaving. The request carries Global.CODE, the Korean
                        // label for this entry, and the device's ANDROID_ID.
                        http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                                , new HttpParam("code", Global.CODE)
                                , new HttpParam("info", "바코드")
                                , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                        // Opens BarcodeActivity on the booth event page without the barcode query
                        // that menu7 adds.
                        Intent intent = new Intent(MainActivity.this, BarcodeActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("page", Global.EZVURL + "php/booth/event.php");
                        startActivity(intent);
                    }
                    else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage("He's not a target..")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create().show();
                    }
                }
                break;

            // The close icon and a tap anywhere on the overlay both hide the barcode overlay.
            case R.id.barcode_close:
                barcode_layout.setVisibility(View.GONE);
                break;

            case R.id.barcode_layout:
                barcode_layout.setVisibility(View.GONE);
                break;

            case R.id.menu:
                // Slides the side menu in from the left while this screen holds still under the
                // stay animation.
                Intent intent = new Intent(MainActivity.this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;

            case R.id.menu1:
                // Every plain menu entry below follows the same pattern: log the label, then open
                // the page with animations disabled.
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "행사개요")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent1 = new Intent(MainActivity.this, WebActivity.class);
                intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent1.putExtra("page", Global.URL + "new_workshop/201901/app/html/contents/wsInfo.html");
                startActivity(intent1);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu2:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "프로그램")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                // Unlike the other entries, the program page opens in GlanceActivity.
                Intent intent2 = new Intent(MainActivity.this, GlanceActivity.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent2.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(intent2);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu3:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "스페셜 프로그램")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent3 = new Intent(MainActivity.this, WebActivity.class);
                intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent3.putExtra("page", Global.URL + "new_workshop/201901/app/html/contents/program_01.html");
                startActivity(intent3);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu4:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "장소 및 교통안내")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent4 = new Intent(MainActivity.this, WebActivity.class);
                intent4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent4.putExtra("page", Global.URL + "new_workshop/201901/app/html/contents/floor.html");
                startActivity(intent4);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu5:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "초록")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent5 = new Intent(MainActivity.this, WebActivity.class);
                intent5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The abstracts page is a PHP page on EZVURL, not a static HTML page on URL.
                intent5.putExtra("page", Global.EZVURL + "php/abstract/category.php");
                startActivity(intent5);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu6:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "해외초청연자")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent6 = new Intent(MainActivity.this, WebActivity.class);
                intent6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent6.putExtra("page", Global.URL + "new_workshop/201901/app/html/contents/invited.html");
                startActivity(intent6);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu7:
                // Same login and booth gating as the barcode button, with a different refusal
                // message for booth "N".
                if(prefs.getString("sid","").equals("")) {
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getString(R.string.app_name))
                            .setMessage("You can use it after logging in..")
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    // Finishing here removes the home screen from the stack, so
                                    // leaving the login screen does not return to it.
                                    finish();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(false)
                            .create().show();
                }
                else {
                    if(!prefs.getString("booth","").equals("N")) {
                        http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                                , new HttpParam("code", Global.CODE)
                                , new HttpParam("info", "부스이벤트")
                                , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                        Intent intent7 = new Intent(MainActivity.this, BoothActivity.class);
                        intent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The stored sid is appended as the barcode query value. For example, sid
                        // "1234" yields event.php?include=Y&barcode=1234.
                        intent7.putExtra("page", Global.EZVURL + "php/booth/event.php?include=Y&barcode=" + prefs.getString("sid", ""));
                        startActivity(intent7);
                    }
                    else {
                        new AlertDialog.Builder(MainActivity.this)
                                .setTitle(getString(R.string.app_name))
                                .setMessage("Please understand that the bus event is eligible for participation as a regular member of the Korean Orthopedic and External Science Association..")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .setCancelable(false)
                                .create().show();
                    }
                }
                break;

            case R.id.menu8:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "설문조사")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent8 = new Intent(MainActivity.this, WebActivity.class);
                intent8.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The page title is passed in the query string as given, without URL encoding in
                // this code.
                intent8.putExtra("page", Global.EZVURL + "php/feedback/view.php?title=설문조사");
                startActivity(intent8);
                overridePendingTransition (0, 0);
                break;

            case R.id.menu9:
                http.execute(new HttpParam("url", Global.EZVURL + "php/log.php")
                        , new HttpParam("code", Global.CODE)
                        , new HttpParam("info", "스폰서 & 전시업체")
                        , new HttpParam("deviceid", Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID)));

                Intent intent9 = new Intent(MainActivity.this, WebActivity.class);
                // The extra is set before the flag here, which has no effect on the intent's
                // result.
                intent9.putExtra("page", Global.URL + "new_workshop/201901/app/html/contents/sponser.php");
                intent9.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent9);
                overridePendingTransition (0, 0);
                break;
        }





    }
}

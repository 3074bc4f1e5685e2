/*
 * Shows the booth event screen. It loads the web page named by the "page" extra into an M2WebView
 * and intercepts some URLs in that page to close or go back. It asks the server how many booths
 * the user has visited and, from the JSON reply, shows one of three overlays along with a result
 * button. It also draws the user's QR code into two image views and handles the bottom-menu popup
 * and navigation. The count request runs once in onCreate and again on every sync tap. Both
 * requests write the shared isEvent flag, which the result button reads later.
 */
package com.veltanor.koa.f2021;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.veltanor.koa.R;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BoothActivity extends Activity implements View.OnClickListener{
    /**
     * Holds the event page. Its client handles the back.php, close.php and .pdf links.
     */
    M2WebView webview;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    LinearLayout main_pop;
    TextView home;
    ImageView menu;

    ImageView back;
    TextView syncalt;
    TextView layout1_close;
    ImageView layout2_close;
    ImageView layout3_close;
    LinearLayout layout1_open;
    LinearLayout layout2_open;
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;
    TextView all_cnt;
    TextView layout2_txt;
    ImageView barcode_close;
    ImageView barcode;
    LinearLayout barcode_layout;
    TextView barcodeId;


    /**
     * The Android ID. It is sent as the deviceid query parameter on the page URL.
     */
    String device;

    BottomMenu bottommenu;
    /**
     * Stays false until a count response reports a gift time greater than zero.
     */
    boolean isEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2021_booth);
        getWindow().setWindowAnimations(0);

        // This is the same preferences file and "f2021_sid" key that BarcodeActivity reads. Both
        // screens therefore encode the same payload.
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        main_pop = (LinearLayout) findViewById(R.id.f2021_main_pop);
        menu = (ImageView)findViewById(R.id.menu);
        menu.setOnClickListener(this);

        back = (ImageView)findViewById(R.id.back);
        back.setOnClickListener(this);

        home = (TextView)findViewById(R.id.home);
        home.setOnClickListener(this);

        webview = (M2WebView)findViewById(R.id.webview);
        webview.Setting(this);

        syncalt = (TextView)findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);

        layout1_close = (TextView)findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);

        layout2_close = (ImageView)findViewById(R.id.layout2_close);
        layout2_close.setOnClickListener(this);

        layout3_close = (ImageView)findViewById(R.id.layout3_close);
        layout3_close.setOnClickListener(this);

        findViewById(R.id.barcode_close2).setOnClickListener(this);

        layout1_open = (LinearLayout)findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        layout2_open = (LinearLayout)findViewById(R.id.layout2_open);
        layout2_open.setOnClickListener(this);

        layout1 = (LinearLayout)findViewById(R.id.layout1);
        layout1.setOnClickListener(this);

        layout2 = (LinearLayout)findViewById(R.id.layout2);
        layout2.setOnClickListener(this);

        layout3 = (LinearLayout)findViewById(R.id.layout3);
        layout3.setOnClickListener(this);

        all_cnt = (TextView) findViewById(R.id.all_cnt);
        layout2_txt = (TextView)findViewById(R.id.layout2_txt);

        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();

        bottommenu = (BottomMenu) findViewById(R.id.bottom);
        bottommenu.setting(this);
        // foot2 is a view owned by BottomMenu. Its clicks are routed to this activity so it can
        // show and hide the main_pop menu.
        bottommenu.foot2.setOnClickListener(this);

        findViewById(R.id.f2021_main_popBt1).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt2).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt3).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt4).setOnClickListener(this);
        findViewById(R.id.f2021_main_popBt5).setOnClickListener(this);

        barcode_close = (ImageView)findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);
        barcode = (ImageView)findViewById(R.id.barcode);
        barcode.setOnClickListener(this);
        barcode_layout = (LinearLayout)findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);
        barcodeId = (TextView) findViewById(R.id.barcodeID);
        // This text matches the QR payload below: the stored sid followed by "A".
        barcodeId.setText((prefs.getString("f2021_sid", ""))+"A");

        LinearLayout barcodeClick = (LinearLayout) findViewById(R.id.barcodeClick);
        barcodeClick.setOnClickListener(this);

        TextView booth_event1 = (TextView) findViewById(R.id.booth_event_info1);
        String text = "3. <font color='#f2fe2c'>전체 부스 중 40개 부스 방문이 확인</font>이 확인되면 <font color='#f2fe2c'><b>“선물 증정 대상”</b></font> 문구가 안내됩니다.";
        // Html.fromHtml turns the font color and bold tags into styled spans, so the highlighted
        // phrases show in the given color.
        booth_event1.setText(Html.fromHtml(text));

        TextView booth_event2 = (TextView) findViewById(R.id.booth_event_info2);
        String text2 = "4. 참여완료시 선물교환용 QR코드가 생성됩니다. 행사장 <font color='#f2fe2c'>선물수령 장소</font>에서 <font color='#f2fe2c'>QR코드 확인</font> 후 선물을 수령해 주세요";
        booth_event2.setText(Html.fromHtml(text2));

        TextView booth_event3 = (TextView) findViewById(R.id.booth_event_info3);
        String text3 = "축하합니다!<br>Booth Event 이벤트 참여완료 하셨습니다.<br><font color='#f2fe2c'><b>“선물 증정 대상”</b></font>입니다.";
        booth_event3.setText(Html.fromHtml(text3));

        TextView booth_event4 = (TextView) findViewById(R.id.booth_event_info4);
        String text4 = "행사장 선물 수령장소에서<br><font color='#f2fe2c'>직원에게 QR코드를 보여주세요</font>";
        booth_event4.setText(Html.fromHtml(text4));

        // The "page" extra must be present, because contains is called on it directly. It picks
        // the separator so the query stays well-formed. For example, "list.php?tab=1" gets
        // "&code=...&deviceid=...", while "glance.php" gets "?code=...&deviceid=...".
        String urlSuffix = intent.getStringExtra("page").contains("?") ?"&code="+ GlobalF21.CODE+"&deviceid=" + device : "?code="+GlobalF21.CODE+"&deviceid=" + device;
        webview.loadUrl(intent.getStringExtra("page") + urlSuffix);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A link containing back.php steps back in WebView history when it can, and
                // otherwise closes the activity. Returning true stops the WebView from loading
                // that URL itself.
                if (url.contains("back.php")) {
                    if(webview != null && webview.canGoBack())
                        webview.goBack();
                    else
                    finish();
                    return true;
                }
                else if(url.contains("close.php")){
                    // A link containing close.php closes the screen right away.
                    finish();
                    return true;
                }
                else if (url.endsWith(".pdf")) {
                    // Only URLs that end in ".pdf" are handed to the PDF helper. A PDF link
                    // followed by a query string does not match and loads in the WebView.
                    new PDF(BoothActivity.this, url);
                    return true;
                }
                // Returning false lets the WebView load every other URL normally.
                return false;
            }
        });

        try {
            // This builds the same QR code as BarcodeActivity. One bitmap is then shown in both
            // barcode_image and barcode_image2.
            MultiFormatWriter gen = new MultiFormatWriter();
            final int WIDTH=350;
            final int HEIGHT=350;
            BitMatrix bytemap = gen.encode((prefs.getString("f2021_sid", ""))+"A", BarcodeFormat.QR_CODE, WIDTH, HEIGHT);
            Bitmap img = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
            for(int x=0;x<WIDTH;x++){
                for(int y=0;y<HEIGHT;y++){
                    img.setPixel(x, y, bytemap.get(x, y)?Color.BLACK :Color.WHITE);
                }
            }
            ImageView image = (ImageView)findViewById(R.id.barcode_image);
            image.setImageBitmap(img);
            image.invalidate();

            ImageView imageEvent = (ImageView)findViewById(R.id.barcode_image2);
            // The same Bitmap object backs both views, so nothing has to be drawn twice.
            imageEvent.setImageBitmap(img);
            imageEvent.invalidate();

        }catch (Exception e) {
            // If encoding fails, both image views stay empty and the rest of onCreate still runs.
            e.printStackTrace();
        }

        // This first count request sends the event code and the stored sid. The "url" parameter
        // holds the endpoint address. The reply is read as JSON with the keys cnt, gift and
        // eventYN.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Log.d("hgkim_11", result + "_111");
                try {
                    JSONObject json = new JSONObject(result);

                    // Shows cnt followed by a fixed suffix, for example "5" becomes "5개 Booth
                    // 참여완료".
                    all_cnt.setText(json.getInt("cnt")+"개 Booth 참여완료");

                    // The checks run in order. A cnt of 0 shows layout1 and hides the result
                    // button. Otherwise a positive gift shows layout3 and sets isEvent. Otherwise
                    // eventYN "Y" shows layout2 and clears isEvent. Any other reply hides the
                    // button. gift is read only when cnt is not zero, and eventYN only when gift
                    // is not positive.
                    if(json.getInt("cnt") == 0){
                        layout1.setVisibility(View.VISIBLE);
                        layout2_open.setVisibility(View.GONE);
                    }else if(json.getInt("gift") > 0){
                        layout3.setVisibility(View.VISIBLE);
                        // gift is read as seconds since the epoch and multiplied by 1000 to get
                        // milliseconds. For example, 60 becomes 60000 ms.
                        Date date = new Date(json.getLong("gift")*1000);
                        // With Locale.KOREA, E prints the weekday in Korean. kk is the hour as
                        // 1–24, so midnight prints as 24.
                        SimpleDateFormat df = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);
                        TextView booth_event5 = (TextView) findViewById(R.id.booth_event_info5);
                        booth_event5.setText(df.format(date));
                        layout2_open.setVisibility(View.VISIBLE);
                        layout2_txt.setText("교환완료");
                        isEvent = true;
                    }else{
                        if(json.getString("eventYN").equals("Y")){
                            Log.d("yjh", "들어옴");
                            layout2.setVisibility(View.VISIBLE);
                            layout2_open.setVisibility(View.VISIBLE);
                            layout2_txt.setText("교환대상");
                            isEvent = false;
                        }else{
                            layout2_open.setVisibility(View.GONE);
                        }
                    }
                }catch(JSONException e){
                    // If a key is missing or the JSON is malformed, the views and isEvent keep
                    // whatever they held before.
                    e.printStackTrace();
                }
            }
        }).execute(
                new HttpParam("url", GlobalF21.EZVURL + "php/booth/get_event_cnt.php"),
                new HttpParam("code", GlobalF21.CODE),
                new HttpParam("user_sid", prefs.getString("f2021_sid", ""))
        );

        Log.d("booth_sid", prefs.getString("f2021_sid", "")+"_sidsid");
        Log.d("booth_code", GlobalF21.CODE+"_sidsid");
    }

    /**
     * Converts a seconds timestamp to milliseconds and formats it. hh is the 12-hour clock with no
     * AM/PM marker. Any exception returns the literal "xx".
     */
    private String getDate(long timeStamp){

        try{
            SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
            Date netDate = (new Date(timeStamp*1000));
            return sdf.format(netDate);
        }
        catch(Exception ex){
            return "xx";
        }

    }

    @Override
    public void finish() {
        // Every call to finish in this class, including the back.php and close.php links, the back
        // icon and home, closes the screen with no transition animation.
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // A new task is built on each click. Only the five popup-button cases execute it, each
        // logging the chosen item to log.php before opening its page.
        HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
            }
        });

        switch (v.getId()) {
            case R.id.menu:
                Intent intent = new Intent(this, SideMenuActivity.class);
                // CLEAR_TOP reuses an existing SideMenuActivity in the task, if there is one,
                // instead of stacking another.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back:
                finish();
                break;
            case R.id.foot2:
                // The footer button toggles the popup and swaps the bottom menu image to match, so
                // the two never get out of step.
                if(main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                }

                else {
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }

                break;
            case R.id.home:
                Intent go_home = new Intent(this, MainActivity.class);
                go_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(go_home);
                // Finishing after starting MainActivity removes this screen from the back stack.
                finish();
                break;
            case R.id.syncalt:
                // Sync reloads the page and repeats the count request. Its reply handling mirrors
                // the block in onCreate, so a change to one should be made in both. Neither block
                // ever hides an overlay, so one already open stays visible.
                webview.reload();

                new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        Log.d("hgkim", result);
                        try {
                            JSONObject json = new JSONObject(result);

                            all_cnt.setText(json.getInt("cnt")+"개 Booth 참여완료");

                            if(json.getInt("cnt") == 0){
                                layout1.setVisibility(View.VISIBLE);
                                layout2_open.setVisibility(View.GONE);
                            }else if(json.getInt("gift") > 0){
                                layout3.setVisibility(View.VISIBLE);
                                Date date = new Date(json.getLong("gift")*1000);
                                SimpleDateFormat df = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);
                                TextView booth_event5 = (TextView) findViewById(R.id.booth_event_info5);
                                booth_event5.setText(df.format(date));
                                layout2_open.setVisibility(View.VISIBLE);
                                layout2_txt.setText("교환완료");
                                isEvent = true;
                            }else{
                                if(json.getString("eventYN").equals("Y")){
                                    layout2.setVisibility(View.VISIBLE);
                                    layout2_open.setVisibility(View.VISIBLE);
                                    layout2_txt.setText("교환대상");
                                    isEvent = false;
                                }else{
                                    layout2_open.setVisibility(View.GONE);
                                }

                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }            } ).execute(
                        new HttpParam("url", GlobalF21.EZVURL + "php/booth/get_event_cnt.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("user_sid", prefs.getString("f2021_sid", ""))
                );
                break;
            case R.id.layout1_close:
                // Each overlay closes both from its own close control and from a tap on the
                // overlay itself.
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout2_close:
                layout2.setVisibility(View.GONE);
                break;
            case R.id.layout3_close:
                layout3.setVisibility(View.GONE);
                break;
            case R.id.layout1_open:
                layout1.setVisibility(View.VISIBLE);
                break;
            case R.id.layout2_open:
                // isEvent is set when the last count request found a gift exchange time. It
                // decides which overlay the result button reopens.
                if(isEvent)
                    layout3.setVisibility(View.VISIBLE);
                else
                    layout2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout1:
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout2:
                layout2.setVisibility(View.GONE);
                break;
            case R.id.layout3:
                layout3.setVisibility(View.GONE);
                break;
            // Each popup button logs a fixed label with the device ID, then opens its page. Button
            // 1 opens GlanceActivity, and the others open WebActivity with different pages or tab
            // numbers.
            case R.id.f2021_main_popBt1:

                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "Program at a Glance"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                );

                intent = new Intent(this, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The target activity receives this URL as its "page" extra, just as this screen
                // receives its own.
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt2:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "Oct. 14(Thu.)"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                );

                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The tab values 306, 307 and 308 select the three day lists on the server page.
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=306");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt3:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "Oct. 15(Fri.)"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                );

                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=307");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt4:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "Oct. 16(Sat.)"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                );

                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/list.php?tab=308");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.f2021_main_popBt5:
                task.execute(
                        new HttpParam("url", GlobalF21.EZVURL+"php/log.php"),
                        new HttpParam("code", GlobalF21.CODE),
                        new HttpParam("info", "Program by Category"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(),Settings.Secure.ANDROID_ID))
                );

                intent = new Intent(this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalF21.EZVURL + "php/session/category.php");
                startActivity(intent);
                overridePendingTransition(0,0);
                break;
            case R.id.barcode_close2:
            // Both QR close icons hide the same barcode_layout overlay. The two QR triggers below
            // show it again.
            case R.id.barcode_close:
                barcode_layout.setVisibility(View.GONE);
                break;
            case R.id.barcode:
            case R.id.barcodeClick:
                barcode_layout.setVisibility(View.VISIBLE);
                break;
        }
    }
}

/*
 * Runs the booth-visit event screen. It loads the page named in the page extra into a web view,
 * renders the user's CODE_128 barcode once into two image views, and asks get_event_cnt.php how
 * many booths the user has visited. The JSON reply (cnt, gift, eventYN) decides which of three
 * overlays is shown and what layout2_open says. It also sets isEvent, which later taps on
 * layout2_open read to choose layout3 or layout2. syncalt repeats both the web load and the
 * request; each overlay closes on its close view or on a tap on itself, and every finish skips the
 * exit animation.
 */
package com.veltanor.koa.f2019;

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

public class BoothActivity extends Activity implements View.OnClickListener {

    M2WebView webview;
    LinearLayout layout1_open;
    LinearLayout layout2_open;
    TextView layout1_close;
    ImageView layout2_close;
    ImageView layout3_close;
    /**
     * layout1 is shown when cnt is 0, layout2 when eventYN is Y and no gift is recorded, and
     * layout3 when gift is set. Each open and close view toggles one of them.
     */
    LinearLayout layout1;
    LinearLayout layout2;
    LinearLayout layout3;

    TextView syncalt;
    TextView all_cnt;

    /**
     * ANDROID_ID read in onCreate and appended as deviceid to the page URL.
     */
    String device;
    TextView home;
    ImageView back;
    ImageView menu;

    SharedPreferences.Editor editor;
    SharedPreferences prefs;

    /**
     * Icon that reveals barcode_layout; barcode_close hides it again.
     */
    ImageView barcode;
    ImageView barcode_close;
    TextView barcodeId;
    LinearLayout barcode_layout;
    /**
     * Label on layout2_open, filled in from the server reply.
     */
    TextView layout2_txt;

    /**
     * Set to true once the server reports a gift time (onCreate and a syncalt refresh). It makes
     * layout2_open reopen layout3 (redeemed) instead of layout2 (eligible).
     */
    boolean isEvent = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_booth);

        getWindow().setWindowAnimations(0);


        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        home = findViewById(R.id.home);
        home.setOnClickListener(this);

        webview = findViewById(R.id.webview);
        webview.Setting(this);

        syncalt =  findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);

        layout1_close = findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);

        layout2_close = findViewById(R.id.layout2_close);
        layout2_close.setOnClickListener(this);

        layout3_close = findViewById(R.id.layout3_close);
        layout3_close.setOnClickListener(this);

        layout1_open = findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        layout2_open = findViewById(R.id.layout2_open);
        layout2_open.setOnClickListener(this);

        layout1 = findViewById(R.id.layout1);
        layout1.setOnClickListener(this);

        layout2 = findViewById(R.id.layout2);
        layout2.setOnClickListener(this);

        layout3 = findViewById(R.id.layout3);
        layout3.setOnClickListener(this);

        all_cnt = findViewById(R.id.all_cnt);
        layout2_txt = findViewById(R.id.layout2_txt);

        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        Intent intent = getIntent();

        // The footer starts activities through the Activity it is given, so it must receive this
        // one before any footer tap.
        BottomMenu bottomMenu = findViewById(R.id.bottom);
        bottomMenu.setting(this);

        barcode_close = findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);

        barcode = findViewById(R.id.barcode);
        barcode.setOnClickListener(this);

        barcode_layout = findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        barcodeId = findViewById(R.id.barcodeID);
        // Same content as the barcode drawn below: the stored sid plus an A, or just A when no sid
        // is stored.
        barcodeId.setText(prefs.getString("f2019_sid","") + "A");

        TextView tx = findViewById(R.id.booth_event_info1);
        // Html.fromHtml turns the font and b tags into styled spans, so the highlighted phrases
        // render in the given colour.
        tx.setText(Html.fromHtml("3. <font color='#f2fe2c'>총 30개 부스 방문</font>이 확인되면 <font color='#f2fe2c'><b>“선물 증정 대상”</b></font> 문구가 안내됩니다."));

        TextView tx2 = findViewById(R.id.booth_event_info2);
        tx2.setText(Html.fromHtml("4. 참여완료시 선물교환용 바코드가 생성됩니다. 행사장 <font color='#f2fe2c'>선물수령 장소</font>에서 <font color='#f2fe2c'>바코드 확인</font> 후 선물을 수령해 주세요"));

        TextView tx3 = findViewById(R.id.booth_event_info3);
        tx3.setText(Html.fromHtml("축하합니다!<br>Booth Event 이벤트 참여완료 하셨습니다.<br><font color='#f2fe2c'><b>“선물 증정 대상”</b></font>입니다."));

        TextView tx4 = findViewById(R.id.booth_event_info4);
        tx4.setText(Html.fromHtml("행사장 선물 수령장소에서<br><font color='#f2fe2c'>직원에게 바코드를 보여주세요</font>"));

        // Adds code and deviceid as query parameters, joining with & when the URL already has a
        // query. For example, list.php?x=1 becomes list.php?x=1&code=...&deviceid=..., while
        // list.php becomes list.php?code=...&deviceid=....
        String url = intent.getStringExtra("page");
        if(url.contains("?")){
            url += "&code=" + Global.CODE+"&deviceid=" + device;
        }else{
            url += "?code=" + Global.CODE+"&deviceid=" + device;
        }

        webview.loadUrl(url);
        // Intercepts URLs the page navigates to. Three patterns are handled here and all others
        // are left to the web view.
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The field webview is used below rather than the view argument, so history moves
                // happen on this screen's own view.
                boolean flag = false;
                // back.php steps back in the web history, or closes the screen when there is none.
                // It is checked first, so a URL containing both back.php and close.php goes back.
                if(url.contains("back.php")) {
                    if(webview!=null && webview.canGoBack()) {
                        webview.goBack();
                    }else{
                        finish();
                    }
                    flag = true;
                }

                else if(url.contains("close.php")){
                    finish();
                    flag = true;
                }
                else if(url.endsWith(".pdf")){
                    // PDF links go to the PDF helper with this activity instead of loading in the
                    // web view.
                    new PDF(BoothActivity.this,url);
                    flag = true;
                }

                // Returning true tells the web view the URL was handled and must not be loaded;
                // false lets any other link load in place.
                return flag;
            }
            @Override
            public void onPageFinished(WebView view, String url) {

            }
        });

        try {
            int width = 700;
            int height = 250;

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            // Encodes the same sid-plus-A string shown in barcodeId as a 700 by 250 CODE_128
            // matrix.
            BitMatrix bitMatrix=multiFormatWriter.encode(prefs.getString("f2019_sid","") + "A", BarcodeFormat.CODE_128, width, height);

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            // Each set module becomes a black pixel and each clear one a white pixel, with i over
            // columns and j over rows.
            for(int i=0;i<width;i++){
                for(int j=0;j<height;j++){
                    if(bitMatrix.get(i,j)){
                        bitmap.setPixel(i, j, Color.BLACK);
                    }else{
                        bitmap.setPixel(i, j, Color.WHITE);
                    }
                }
            }

            ImageView iv = findViewById(R.id.barcode_image);
            iv.setImageBitmap(bitmap);
            iv.invalidate();


            // The one bitmap is shown in a second image view as well, so a single encode serves
            // both places the barcode appears.
            ImageView iv2 = findViewById(R.id.barcode_image2);
            iv2.setImageBitmap(bitmap);
            iv2.invalidate();
        }catch (Exception e) {
            e.printStackTrace();
        }

        // Requests the user's event status by passing the endpoint as the url param, along with
        // code and the stored sid. The handler applies the reply to the overlays.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
                Log.d("devtag_11",result +"_111");
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // cnt is written first. If a later key is missing, the count stays on screen,
                    // and the JSONException leaves the overlays as they were.
                    all_cnt.setText(jsonObject.getInt("cnt") +"개 Booth 참여완료");

                    // A cnt of 0 shows the layout1 notice and hides layout2_open. A cnt above 0
                    // shows layout3 if gift is positive, otherwise layout2 if eventYN is Y,
                    // otherwise only hides layout2_open.
                    if(jsonObject.getInt("cnt") == 0) {
                        layout1.setVisibility(View.VISIBLE);
                        layout2_open.setVisibility(View.GONE);
                    }else{

                        if(jsonObject.getInt("gift") > 0){
                            layout3.setVisibility(View.VISIBLE);
                            // gift is read as seconds and scaled to milliseconds; for example, a
                            // gift of 90 gives Date(90000).
                            Date date = new Date(jsonObject.getLong("gift") * 1000);
                            // Under Locale.KOREA, E prints the Korean day name and kk is the hour
                            // of day from 1 to 24.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);

                            TextView tx5 = findViewById(R.id.booth_event_info5);
                            tx5.setText(sdf.format(date));

                            layout2_open.setVisibility(View.VISIBLE);
                            layout2_txt.setText("교환완료");
                            isEvent = true;
                        }else {
                            if(jsonObject.getString("eventYN").equals("Y")) {
                                layout2.setVisibility(View.VISIBLE);
                                layout2_open.setVisibility(View.VISIBLE);
                                layout2_txt.setText("교환대상");
                                isEvent = false;
                            }else{
                                // In this branch isEvent keeps whatever value it already had.
                                layout2_open.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(
                new HttpParam("url",Global.EZVURL+"php/booth/get_event_cnt.php"),
                new HttpParam("code",Global.CODE),
                new HttpParam("user_sid",prefs.getString("f2019_sid",""))
        );

        Log.d("booth_sid", prefs.getString("f2019_sid","")+"_sidsid");
        Log.d("booth_code", Global.CODE +"_sidsid");

    }

    private String getDate(long date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
            Date date2 = new Date(date * 1000);
            return sdf.format(date2);
        }catch(Exception e) {
            return "xx";
        }
    }

    /**
     * Every exit, whether from the back view, the home view or the web client, goes through here,
     * so no screen closes with an animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu :
                // The intent declared in this case stays in scope for the whole switch block, so
                // the home case below assigns to it without declaring it again.
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;

            case R.id.back :
                finish();
                break;

            case R.id.home :
                // CLEAR_TOP returns to an existing MainActivity in the task and closes the screens
                // above it. This screen also finishes itself right after.
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;

            // Reloads the page and repeats the count request. The handler below mirrors onCreate.
            case R.id.syncalt :
                // Reloading refreshes the page; the overlay views already shown stay visible until
                // the reply changes them or the user closes them.
                webview.reload();

                new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String result) {
                        Log.d("devtag",result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            all_cnt.setText(jsonObject.getInt("cnt") +"개 Booth 참여완료");

                            if(jsonObject.getInt("cnt") == 0){
                                layout1.setVisibility(View.VISIBLE);
                                layout2_open.setVisibility(View.GONE);

                            }else{

                                if(jsonObject.getInt("gift") > 0){
                                    layout3.setVisibility(View.VISIBLE);
                                    Date date = new Date(jsonObject.getLong("gift") * 1000);
                                    SimpleDateFormat sdf = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);

                                    TextView tx5 = findViewById(R.id.booth_event_info5);
                                    tx5.setText(sdf.format(date));

                                    layout2_open.setVisibility(View.VISIBLE);
                                    layout2_txt.setText("교환완료");
                                    isEvent = true;

                                }else {
                                    if(jsonObject.getString("eventYN").equals("Y")) {
                                        layout2.setVisibility(View.VISIBLE);
                                        layout2_open.setVisibility(View.VISIBLE);
                                        layout2_txt.setText("교환대상");
                                        isEvent = false;
                                    }else{
                                        layout2_open.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(
                        new HttpParam("url",Global.EZVURL+"php/booth/get_event_cnt.php"),
                        new HttpParam("code",Global.CODE),
                        new HttpParam("user_sid",prefs.getString("f2019_sid",""))
                );

                break;

            case R.id.layout1_open :
                layout1.setVisibility(View.VISIBLE);
                break;
            case R.id.layout1_close :
                layout1.setVisibility(View.GONE);
                break;
            // Tapping an overlay's own background hides it, just as its close view does.
            case R.id.layout1 :
                layout1.setVisibility(View.GONE);
                break;

            case R.id.layout2_open :
                // After a reply with a gift, layout2_open reopens the redeemed notice (layout3);
                // otherwise it reopens the eligible notice (layout2).
                if(isEvent){
                    layout3.setVisibility(View.VISIBLE);
                }else{
                    layout2.setVisibility(View.VISIBLE);
                }
                break;

            case R.id.layout2_close :
                layout2.setVisibility(View.GONE);
                break;
            case R.id.layout2 :
                layout2.setVisibility(View.GONE);
                break;

            case R.id.layout3_close :
                layout3.setVisibility(View.GONE);
                break;
            case R.id.layout3 :
                layout3.setVisibility(View.GONE);
                break;

            case R.id.barcode :
                barcode_layout.setVisibility(View.VISIBLE);
                break;

            case R.id.barcode_close:
                barcode_layout.setVisibility(View.GONE);
                break;

        }
    }


}

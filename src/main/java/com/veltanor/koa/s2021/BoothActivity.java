/*
 * Hosts a booth event page in a web view and lays native panels over it that report the user's
 * booth visit count and gift status, plus a QR code of the stored identifier for claiming a gift.
 * onCreate loads the page from the page extra with the event code and device id appended, draws
 * the QR code into two image views, and asks the server for the count. The JSON reply picks which
 * panel and label to show and sets isEvent. The sync button repeats that request, and onClick
 * otherwise toggles panels, opens the bottom pop-up menu, or logs a visit and starts another
 * screen.
 */
package com.veltanor.koa.s2021;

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

/**
 * The suppression covers the single-argument Html.fromHtml calls in onCreate, which the platform
 * deprecated in favor of the overload that takes flags.
 */
@SuppressWarnings("deprecation")
public class BoothActivity extends Activity implements View.OnClickListener {

    /**
     * Custom web view, configured through Setting(this) in onCreate before the page is loaded into
     * it.
     */
    M2WebView webview;
    TextView home, barcodeId;
    ImageView menu;
    /**
     * ANDROID_ID of the device, read once in onCreate and sent as the deviceid query parameter of
     * the page URL.
     */
    String device;
    BottomMenu bottommenu;
    ImageView back;
    /**
     * Pop-up menu toggled by the bottom menu's foot2 button; its five buttons are handled in
     * onClick.
     */
    LinearLayout main_pop;
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * all_cnt shows the visit count from the count request; syncalt runs that request again.
     */
    TextView syncalt, all_cnt;
    TextView layout1_close;
    LinearLayout layout1_open;
    /**
     * layout1, layout2 and layout3 are overlay panels, shown by the count reply or an open button
     * and hidden by their own close button or by tapping the panel itself.
     */
    LinearLayout layout1;
    ImageView barcode_close;
    ImageView barcode;
    /**
     * Full-screen QR overlay opened from barcode or barcodeClick and closed by either of two close
     * icons.
     */
    LinearLayout barcode_layout;
    LinearLayout barcodeClick;
    LinearLayout layout2, layout3;
    ImageView layout2_close, layout3_close;
    LinearLayout layout2_open;
    /**
     * Label on the layout2_open button, set by the count reply to the exchanged or the eligible
     * text.
     */
    TextView layout2_txt;
    /**
     * This is set by the count request (onCreate and syncalt). When true, layout2_open reveals
     * layout3 (already exchanged); otherwise it reveals layout2 (eligible).
     */
    boolean isEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2021_booth);
        getWindow().setWindowAnimations(0);
        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();
        main_pop = (LinearLayout) findViewById(R.id.s2021_main_pop);
        menu = (ImageView) findViewById(R.id.menu);
        menu.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        home = (TextView) findViewById(R.id.home);
        home.setOnClickListener(this);
        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);
        syncalt = (TextView) findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);

        layout1_close = (TextView)findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);

        layout2_close = (ImageView) findViewById(R.id.layout2_close);
        layout2_close.setOnClickListener(this);

        layout3_close = (ImageView) findViewById(R.id.layout3_close);
        layout3_close.setOnClickListener(this);

        // barcode_close2 is not kept as a field because its only job is to send its click to
        // onClick.
        findViewById(R.id.barcode_close2).setOnClickListener(this);

        layout1_open = (LinearLayout) findViewById(R.id.layout1_open);
        layout1_open.setOnClickListener(this);

        layout2_open = (LinearLayout) findViewById(R.id.layout2_open);
        layout2_open.setOnClickListener(this);

        layout1 = (LinearLayout) findViewById(R.id.layout1);
        layout1.setOnClickListener(this);

        layout2 = (LinearLayout) findViewById(R.id.layout2);
        layout2.setOnClickListener(this);

        layout3 = (LinearLayout) findViewById(R.id.layout3);
        layout3.setOnClickListener(this);


        all_cnt = (TextView) findViewById(R.id.all_cnt);
        layout2_txt = (TextView) findViewById(R.id.layout2_txt);

        device = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        final Intent intent = getIntent();

        bottommenu = (BottomMenu) findViewById(R.id.bottom);
        bottommenu.setting(this);
        // foot2 is wired to this activity's onClick, which toggles main_pop and the bottom menu's
        // image.
        bottommenu.foot2.setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2021_main_popBt5).setOnClickListener(this);

        barcode_close = (ImageView) findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);

        barcode = (ImageView) findViewById(R.id.barcode);
        barcode.setOnClickListener(this);

        barcode_layout = (LinearLayout) findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);

        barcodeId = (TextView) findViewById(R.id.barcodeID);
        // With no stored s2021_sid the default is the empty string, so the label reads just "A";
        // the same string is encoded into the QR code below.
        barcodeId.setText(prefs.getString("s2021_sid", "")+"A");
        barcodeClick = (LinearLayout)findViewById(R.id.barcodeClick);
        barcodeClick.setOnClickListener(this);


        TextView booth_event_info1 = (TextView) findViewById(R.id.booth_event_info1);
        TextView booth_event_info2 = (TextView) findViewById(R.id.booth_event_info2);
        TextView booth_event_info3 = (TextView) findViewById(R.id.booth_event_info3);
        TextView booth_event_info4 = (TextView) findViewById(R.id.booth_event_info4);
        // The four notice texts are parsed as HTML so the font color and bold tags render as
        // styled spans.
        booth_event_info1.setText(Html.fromHtml("3. <font color='#f2fe2c'>전체 부스 중 40개 부스 방문이 확인</font>이 확인되면 <font color='#f2fe2c'><b>“선물 증정 대상”</b></font> 문구가 안내됩니다."));

        booth_event_info2.setText(Html.fromHtml("4. 참여완료시 선물교환용 QR코드가 생성됩니다. 행사장 <font color='#f2fe2c'>선물수령 장소</font>에서 <font color='#f2fe2c'>QR코드 확인</font> 후 선물을 수령해 주세요"));

        booth_event_info3.setText(Html.fromHtml("축하합니다!<br>Booth Event 이벤트 참여완료 하셨습니다.<br><font color='#f2fe2c'><b>“선물 증정 대상”</b></font>입니다."));

        booth_event_info4.setText(Html.fromHtml("행사장 선물 수령장소에서<br><font color='#f2fe2c'>직원에게 QR코드를 보여주세요</font>"));

        String EZVPage = "";

        // Requires a page extra. A page that already has a query string gets the parameters joined
        // with "&", otherwise they open one with "?"; for example a page ending in
        // "list.php?tab=1" becomes "list.php?tab=1&code=...&deviceid=...".
        if(intent.getStringExtra("page").contains("?")){
            EZVPage = "&code=" + GlobalS21.CODE + "&deviceid=" + device;
        } else {
            EZVPage = "?code=" + GlobalS21.CODE + "&deviceid=" + device;
        }
        webview.loadUrl(intent.getStringExtra("page") + EZVPage);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            // Returning true keeps the web view from loading the URL because it is handled here;
            // any other URL returns false and loads normally. Checks run in order, so a URL
            // containing back.php is never treated as close.php or as a PDF.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // back.php acts as a signal: it steps back through the web view's history, and
                // once no history is left it closes the screen.
                if (url.contains("back.php")) {
                    if (webview != null) {
                        if (webview.canGoBack()) {
                            webview.goBack();
                        }else{
                            finish();
                        }
                    } else {
                        finish();
                    }
                    return true;
                }else if(url.contains("close.php")){
                    finish();
                    return true;
                } else if (url.endsWith(".pdf")) {
                    new PDF(BoothActivity.this, url);
                    return true;
                }
                return false;
            }
        });

        try {
            // One bitmap is built and shared by the inline QR image and the overlay image; the
            // writer scales the matrix to at least 350 by 350, so every get(i, j) is in range.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(prefs.getString("s2021_sid", "")+"A", BarcodeFormat.QR_CODE, 350, 350);
            Bitmap bitmap = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
            for (int i = 0; i < 350; i++) {
                for (int j = 0; j < 350; j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK: Color.WHITE);
                }
            }
            ImageView image = (ImageView) findViewById(R.id.barcode_image);
            image.setImageBitmap(bitmap);
            image.invalidate();
            ImageView image2 = (ImageView) findViewById(R.id.barcode_image2);
            image2.setImageBitmap(bitmap);
            image2.invalidate();
        } catch (Exception e) {
            // On failure the trace is printed and both image views keep their layout contents; the
            // count request below still runs.
            e.printStackTrace();
        }

        // The reply is JSON with cnt, gift and eventYN, checked in order: a cnt of 0 shows layout1
        // and hides the status button whatever gift says; otherwise a positive gift means
        // exchanged; only then is eventYN read. all_cnt is set first, so a reply missing a later
        // key still updates the count before the JSONException is caught and logged.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String returnVal) {
                Log.d("hgkim_11", returnVal + "_111");
                try {
                    JSONObject jsonObject = new JSONObject(returnVal);
                    all_cnt.setText(jsonObject.getInt("cnt") + "개 Booth 참여완료");
                    if (jsonObject.getInt("cnt") == 0) {
                        layout1.setVisibility(View.VISIBLE);
                        layout2_open.setVisibility(View.GONE);
                    } else if (jsonObject.getInt("gift") > 0) {

                        layout3.setVisibility(View.VISIBLE);
                        // gift holds seconds since the epoch, so 90 becomes 90,000 ms here.
                        Date date1 = new Date(jsonObject.getLong("gift")*1000L); // *1000 is to convert seconds to milliseconds

                        // In this pattern kk is the 1 to 24 hour field and E the weekday name in
                        // the Korean locale; the time is formatted in the device's default time
                        // zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);

                        TextView booth_event_info5 = (TextView) findViewById(R.id.booth_event_info5);
                        booth_event_info5.setText(sdf.format(date1));

                        layout2_open.setVisibility(View.VISIBLE);
                        layout2_txt.setText("교환완료");
                        isEvent = true;
                    } else {
                        // eventYN must be exactly "Y" to mark the user eligible; any other value
                        // hides the status button, and a missing key throws a JSONException that
                        // is caught below.
                        if (jsonObject.getString("eventYN").equals("Y"))
                        {
                            Log.d("yjh","들어옴");
                            layout2.setVisibility(View.VISIBLE);
                            layout2_open.setVisibility(View.VISIBLE);
                            layout2_txt.setText("교환대상");
                            isEvent = false;
                        }
                        else
                            layout2_open.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", GlobalS21.EZVURL + "php/booth/get_event_cnt.php"), new HttpParam("code", GlobalS21.CODE), new HttpParam("user_sid", prefs.getString("s2021_sid", "")));
        Log.d("booth_sid", prefs.getString("s2021_sid", "")+"_sidsid");
        Log.d("booth_code", GlobalS21.CODE+"_sidsid");

    }

    /**
     * Converts seconds since the epoch to a yyyy-MM-dd hh:mm:ss string, where hh is the 12-hour
     * field with no AM/PM marker; any exception yields "xx".
     */
    private String getDate(long time_unix) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
            Date resultDate = new Date(time_unix*1000);
            String result_date = sdf.format(resultDate);
            return result_date;
        } catch (Exception e) {
            return "xx";
        }
    }


    /**
     * Every close path, including the back button, the back.php and close.php handling and the
     * home button, goes through this override, so the screen leaves with no animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        // A fresh task is made on each click and used only by the five pop-up buttons to log the
        // visit; its empty onResult ignores the reply.
        final HttpAsyncTask task = new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String returnVal) {
            }
        });
        switch (v.getId()) {
            case R.id.home :
                // CLEAR_TOP returns to a main screen already in the task instead of stacking a new
                // one, and this screen then finishes.
                Intent intentHome = new Intent(this, MainActivity.class);
                intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intentHome);
                finish();
                break;
            case R.id.menu :
                // intent is declared in this case but its scope is the whole switch block, so the
                // pop-up cases below assign and reuse it; wrapping this case in braces would stop
                // them compiling.
                Intent intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back :
                finish();
                break;
            case R.id.foot2:
                // Showing the pop-up calls changeImg on the bottom menu and hiding it calls
                // resetImg, which keeps the icon in step with main_pop.
                if (main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.s2021_main_popBt1:
                // Each pop-up button logs a category label with the event code and device id to
                // log.php, then opens its screen; buttons 2 to 5 send the same label.
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(BoothActivity.this, GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2021_main_popBt2:
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                // Buttons 2 to 4 open the same session list with tab values 260, 261 and 262;
                // button 5 opens the category page instead.
                intent = new Intent(BoothActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=260");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2021_main_popBt3:
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(BoothActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=261");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2021_main_popBt4:
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(BoothActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/list.php?tab=262");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2021_main_popBt5:
                task.execute(
                        new HttpParam("url", GlobalS21.EZVURL + "php/log.php"),
                        new HttpParam("code", GlobalS21.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID)));
                intent = new Intent(BoothActivity.this, WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", GlobalS21.EZVURL + "php/session/category.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.syncalt:
                // This reloads the page and re-runs the count request with the same branch order
                // as onCreate.
                webview.reload();
                // As in onCreate, a reply only makes panels visible, so a panel shown by an
                // earlier reply stays up until the user closes it.
                new HttpAsyncTask(this, new HttpInterface() {
                    @Override
                    public void onResult(String returnVal) {
                        Log.d("hgkim", returnVal);
                        try {
                            JSONObject jsonObject = new JSONObject(returnVal);
                            Log.d("yjh", "cnt: " + jsonObject.getInt("cnt"));
                            all_cnt.setText(jsonObject.getInt("cnt") + "개 Booth 참여완료");
                            if(jsonObject.getInt("cnt") == 0){
                                layout1.setVisibility(View.VISIBLE);
                                layout2_open.setVisibility(View.GONE);
                            } else if(jsonObject.getInt("gift") > 0){
                                layout3.setVisibility(View.VISIBLE);
                                Date date1 = new Date(jsonObject.getLong("gift")*1000L); // *1000 is to convert seconds to milliseconds

                                SimpleDateFormat sdf = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);

                                TextView booth_event_info5 = (TextView) findViewById(R.id.booth_event_info5);
                                booth_event_info5.setText(sdf.format(date1));

                                layout2_open.setVisibility(View.VISIBLE);
                                layout2_txt.setText("교환완료");
                                isEvent = true;
                            }else {
                                if (jsonObject.getString("eventYN").equals("Y"))
                                {
                                    layout2.setVisibility(View.VISIBLE);
                                    layout2_open.setVisibility(View.VISIBLE);
                                    layout2_txt.setText("교환대상");
                                    isEvent = false;
                                }
                                else
                                    layout2_open.setVisibility(View.GONE);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(new HttpParam("url", GlobalS21.EZVURL + "php/booth/get_event_cnt.php"), new HttpParam("code", GlobalS21.CODE), new HttpParam("user_sid", prefs.getString("s2021_sid", "")));
                break;
            // layout1 is closed by its close text or by tapping the panel itself; layout1_open
            // shows it again.
            case R.id.layout1_close :
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout1_open:
                layout1.setVisibility(View.VISIBLE);
                break;
            case R.id.layout1:
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout2_close:
                layout2.setVisibility(View.GONE);
                break;
            case R.id.layout2:
                layout2.setVisibility(View.GONE);
                break;
            case R.id.layout2_open:
                // Before the first count reply arrives isEvent is false, so the button opens
                // layout2.
                if (isEvent)
                    layout3.setVisibility(View.VISIBLE);
                else
                    layout2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout3_close:
                layout3.setVisibility(View.GONE);
                break;
            case R.id.layout3:
                layout3.setVisibility(View.GONE);
                break;
            case R.id.barcode_close:
                // The overlay has two close icons and two openers that only toggle barcode_layout;
                // the QR image inside was already drawn in onCreate.
                barcode_layout.setVisibility(View.GONE);
                break;
            case R.id.barcode_close2:
                barcode_layout.setVisibility(View.GONE);
                break;
            case R.id.barcode:
                barcode_layout.setVisibility(View.VISIBLE);
                break;
            case R.id.barcodeClick:
                barcode_layout.setVisibility(View.VISIBLE);
                break;
        }
    }




}

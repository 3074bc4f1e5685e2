/*
 * Shows a web page named by the launching intent's "page" extra, with the event code and device id
 * appended to it. It also draws the stored user sid plus "A" as a QR code, and asks the server for
 * the user's booth visit count to decide which of three info overlays and the reopen button are
 * shown. onCreate wires every clickable view to onClick, which toggles overlays, reloads the page
 * and the count, and starts other screens after posting a log request. The count callback and
 * onClick share the isEvent flag, which decides whether the reopen button brings back layout3 or
 * layout2.
 */
package com.veltanor.koa.s2020;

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
 * A single OnClickListener serves every clickable view in the screen, and onClick tells the views
 * apart with a switch on the view id, so any new clickable view needs both a setOnClickListener
 * call in onCreate and a case in that switch.
 */
public class BoothActivity  extends Activity implements View.OnClickListener {
    /**
     * Holds the private "m2comm" preferences, from which the "s2020_sid" user id is read for the
     * barcode text, the QR content and both count requests.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    BottomMenu bottommenu;
    ImageView menu, back;
    LinearLayout layout1, layout2, layout3;
    TextView layout1_close;
    LinearLayout layout1_open, layout2_open;
    ImageView layout2_close, layout3_close;
    TextView home, syncalt;
    M2WebView webview;

    LinearLayout barcode_layout, barcodeClick;
    ImageView barcode_close, barcode;
    TextView barcodeId;
    TextView all_cnt, layout2_txt;
    /**
     * The ANDROID_ID read in onCreate, which is sent as the deviceid query parameter of the loaded
     * page.
     */
    String device;
    /**
     * Set to true when the server reports a nonzero gift value and to false when eventYN is "Y";
     * the layout2_open click reads it to pick which overlay to reopen.
     */
    boolean isEvent = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_booth);
        // Window animations are turned off here, and finish() does the same for the exit
        // transition, so the screen both opens and closes without animation.
        this.getWindow().setWindowAnimations(0);

        prefs = getSharedPreferences("m2comm", MODE_PRIVATE);
        editor = prefs.edit();

        // main_pop is declared further down the class, but the field order does not matter, and it
        // has to be assigned here before onClick can toggle it.
        main_pop = findViewById(R.id.s2020_main_pop);
        menu = findViewById(R.id.menu);
        menu.setOnClickListener(this);
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        home = findViewById(R.id.home);
        home.setOnClickListener(this);
        webview = (M2WebView)findViewById(R.id.webview);
        webview.Setting(this);
        syncalt = findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);
        layout1_close = findViewById(R.id.layout1_close);
        layout1_close.setOnClickListener(this);
        layout2_close = findViewById(R.id.layout2_close);
        layout2_close.setOnClickListener(this);
        layout3_close = findViewById(R.id.layout3_close);
        layout3_close.setOnClickListener(this);
        findViewById(R.id.barcode_close2).setOnClickListener(this);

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
        // The same ANDROID_ID lookup is repeated in each popup-button case of onClick rather than
        // reusing this field.
        device = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        Intent intent = getIntent();

        bottommenu = findViewById(R.id.bottom);
        // foot2 is given its listener after setting(this), and because setOnClickListener replaces
        // any earlier listener, taps on foot2 reach this activity's onClick.
        bottommenu.setting(this);
        bottommenu.foot2.setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);

        barcode_close = findViewById(R.id.barcode_close);
        barcode_close.setOnClickListener(this);
        barcode = findViewById(R.id.barcode);
        barcode.setOnClickListener(this);
        barcode_layout = findViewById(R.id.barcode_layout);
        barcode_layout.setOnClickListener(this);
        barcodeId = findViewById(R.id.barcodeID);
        // The shown id is the stored sid with "A" appended, the same string encoded into the QR
        // code below; with no sid stored the text is just "A".
        barcodeId.setText(prefs.getString("s2020_sid", "")+"A");
        barcodeClick = findViewById(R.id.barcodeClick);
        barcodeClick.setOnClickListener(this);
        // 텍스트뷰
        TextView info1 = findViewById(R.id.booth_event_info1);
        // Html.fromHtml turns the font color and bold tags into styled spans, so these labels show
        // colored highlights instead of raw markup.
        info1.setText(Html.fromHtml("3. <font color='#f2fe2c'>전체 부스 중 30개 부스 방문이 확인</font>이 확인되면 <font color='#f2fe2c'><b>“선물 증정 대상”</b></font> 문구가 안내됩니다."));
        TextView info2 = findViewById(R.id.booth_event_info2);
        info2.setText(Html.fromHtml("4. 참여완료시 선물교환용 QR코가 생성됩니다. 행사장 <font color='#f2fe2c'>선물수령 장소</font>에서 <font color='#f2fe2c'>바코드 확인</font> 후 선물을 수령해 주세요"));
        TextView info3 = findViewById(R.id.booth_event_info3);
        info3.setText(Html.fromHtml("축하합니다!<br>Booth Event 이벤트 참여완료 하셨습니다.<br><font color='#f2fe2c'><b>“선물 증정 대상”</b></font>입니다."));
        TextView info4 = findViewById(R.id.booth_event_info4);
        info4.setText(Html.fromHtml("행사장 선물 수령장소에서<br><font color='#f2fe2c'>직원에게 바코드를 보여주세요</font>"));

        String param;
        // The separator depends on whether the page URL already has a query string:
        // "list.php?tab=1" becomes "list.php?tab=1&code=…&deviceid=…", while "glance.php" becomes
        // "glance.php?code=…&deviceid=…". The launching intent must supply "page", because
        // contains is called on it directly.
        if (intent.getStringExtra("page").contains("?"))
        {
            param = "&code="+Global.CODE+"&deviceid="+device;
        }
        else
        {
            param = "?code="+Global.CODE+"&deviceid="+device;
        }
        webview.loadUrl(intent.getStringExtra("page") + param);
        // The client intercepts three kinds of link the page can request; returning true means the
        // WebView does not load that URL itself.
        webview.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url) {
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView currentWebView, String url) {

                // A link to back.php acts as a back button: it steps back in the WebView history
                // when there is any, and otherwise closes the activity.
                if(url.contains("back.php") == true)
                {
                    if (webview != null && webview.canGoBack()) {
                        webview.goBack();
                    }
                    else
                    {
                        finish();
                    }
                    return true;
                }
                else if(url.contains("close.php")) {
                    finish();
                    return true;
                }
                else {
                    // The URL is handed to PDF, and returning true keeps the WebView from loading
                    // it as well.
                    if (url.endsWith(".pdf")) {
                        new PDF(BoothActivity.this, url);
                        return true;
                    }
                    else
                    {
                        // Returning false for every other URL lets the WebView load it in place
                        // instead of handing it to an outside browser.
                        return false;
                    }
                }
            }
        });

        try
        {
            // The QR bitmap is 350 by 350 pixels, and encode is asked for a matrix of exactly that
            // size, so the loops below index both with the same bounds.
            int width = 350;
            int height = 350;

            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            BitMatrix bitMatrix = multiFormatWriter.encode(prefs.getString("s2020_sid", "") +"A", BarcodeFormat.QR_CODE, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Each matrix cell maps to one pixel, black where the cell is set and white elsewhere,
            // which makes 350 × 350 = 122,500 setPixel calls.
            for (int i = 0; i < width; i++) {
                for (int j = 0; j < height; j++) {
                    bitmap.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                }
            }

            // The same bitmap goes into both image views, so the inline code and the one in the
            // enlarged barcode overlay always match.
            ImageView image1 = (ImageView) findViewById(R.id.barcode_image);
            image1.setImageBitmap(bitmap);
            image1.invalidate();
            ImageView image2 = (ImageView) findViewById(R.id.barcode_image2);
            image2.setImageBitmap(bitmap);
            image2.invalidate();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // The event-count request posts code and user_sid, and its callback expects a JSON object
        // with an int "cnt", a numeric "gift" and a string "eventYN".
        new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
            @Override
            public void onResult(String output) {
                Log.d("hgkim_11", output+"_111");

                try {
                    JSONObject json = new JSONObject(output);
                    all_cnt.setText(json.getInt("cnt")+"개 Booth 참여완료");
                    // A zero count opens the layout1 overlay and hides the reopen button.
                    // Otherwise gift decides: a positive gift opens layout3 with the exchange
                    // time, and when gift is not positive, eventYN "Y" opens layout2. For example,
                    // cnt=12, gift=0 and eventYN="Y" shows layout2, labels the button and sets
                    // isEvent to false.
                    if(json.getInt("cnt") == 0)
                    {
                        layout1.setVisibility(View.VISIBLE);
                        layout2_open.setVisibility(View.GONE);
                    }
                    else
                    {
                        if(json.getInt("gift") > 0) {
                            layout3.setVisibility(View.VISIBLE);
                            // gift is treated as seconds since the epoch and multiplied by 1000
                            // for Date's milliseconds, so gift=1,000 becomes 1,000,000 ms. In the
                            // pattern, kk gives hours 1–24 and E gives the Korean day name.
                            Date date = new Date(json.getLong("gift") * 1000);
                            SimpleDateFormat transFormat = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);
                            TextView info = findViewById(R.id.booth_event_info5);
                            info.setText(transFormat.format(date));

                            layout2_open.setVisibility(View.VISIBLE);
                            layout2_txt.setText("교환완료");
                            isEvent = true;
                        }
                        else
                        {
                            // eventYN is read only when cnt is nonzero and gift is not positive;
                            // when it is missing, getString throws and the catch below handles it.
                            if(json.getString("eventYN").equals("Y"))
                            {
                                layout2.setVisibility(View.VISIBLE);
                                layout2_open.setVisibility(View.VISIBLE);
                                layout2_txt.setText("교환대상");
                                isEvent = false;
                            }
                            else
                            {
                                layout2_open.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("user_sid", prefs.getString("s2020_sid", "")));
        Log.d("booth_sid", prefs.getString("s2020_sid", "")+"_sidsid");
        Log.d("booth_code", Global.CODE +"_sidsid");

    }




    /**
     * Every close path, including back.php, close.php and the back button, comes through here, so
     * the exit transition is always cleared to no animation.
     */
    @Override
    public void finish() {

        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The popup menu panel that foot2 shows and hides; its five buttons are handled by the
     * s2020_main_popBt cases.
     */
    LinearLayout main_pop;
    @Override
    public void onClick(View v) {
        Intent intent;
        // The task is built on every click but executed only in the five popup-button cases, each
        // of which runs it once, as an AsyncTask allows only one execute.
        HttpAsyncTask task = new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
            @Override
            public void onResult(String output) {
            }
        });
        switch (v.getId()) {
            case R.id.foot2:
                // Only a GONE panel is opened; a VISIBLE or INVISIBLE panel is hidden, and the
                // bottom-menu image is switched to match each state.
                if (main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                }else{
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.layout1_close:
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout1_open:
                layout1.setVisibility(View.VISIBLE);
                break;
            case R.id.layout2_close:
                layout2.setVisibility(View.GONE);
                break;
            // The reopen button brings back the overlay the last count result chose: layout3 after
            // a gift exchange, layout2 for an eligible user.
            case R.id.layout2_open:
                if(isEvent)
                    layout3.setVisibility(View.VISIBLE);
                else
                    layout2.setVisibility(View.VISIBLE);
                break;
            case R.id.layout3_close:
                layout3.setVisibility(View.GONE);
                break;
            // Tapping anywhere on an overlay's own background dismisses it, the same as its close
            // button.
            case R.id.layout1:
                layout1.setVisibility(View.GONE);
                break;
            case R.id.layout2:
                layout2.setVisibility(View.GONE);
                break;
            case R.id.layout3:
                layout3.setVisibility(View.GONE);
                break;
            // Both the small barcode image and the barcodeClick area open the enlarged barcode
            // overlay.
            case R.id.barcode:
            case R.id.barcodeClick:
                barcode_layout.setVisibility(View.VISIBLE);
                break;
            // The two close controls in the barcode overlay do the same thing.
            case R.id.barcode_close:
            case R.id.barcode_close2:
                barcode_layout.setVisibility(View.GONE);
                break;

            // Refresh reloads the web page and repeats the count request with the same parameters;
            // its result is handled the same way as in onCreate.
            case R.id.syncalt:
                webview.reload();
                new HttpAsyncTask(BoothActivity.this, new HttpInterface() {
                    @Override
                    public void onResult(String output) {
                        Log.d("hgkim", output);

                        try {
                            JSONObject json = new JSONObject(output);
                            all_cnt.setText(json.getInt("cnt")+"개 Booth 참여완료");
                            if(json.getInt("cnt") == 0)
                            {
                                layout1.setVisibility(View.VISIBLE);
                                layout2_open.setVisibility(View.GONE);
                            }
                            else
                            {
                                if(json.getInt("gift") > 0) {
                                    layout3.setVisibility(View.VISIBLE);
                                    Date date = new Date(json.getLong("gift") * 1000);
                                    SimpleDateFormat transFormat = new SimpleDateFormat("MM월dd일(E) kk시 mm분 교환 완료", Locale.KOREA);
                                    TextView info = findViewById(R.id.booth_event_info5);
                                    info.setText(transFormat.format(date));

                                    layout2_open.setVisibility(View.VISIBLE);
                                    layout2_txt.setText("교환완료");
                                    isEvent = true;
                                }
                                else
                                {
                                    if(json.getString("eventYN").equals("Y"))
                                    {
                                        layout2.setVisibility(View.VISIBLE);

                                        layout2_open.setVisibility(View.VISIBLE);
                                        layout2_txt.setText("교환대상");
                                        isEvent = false;
                                    }
                                    else
                                    {
                                        layout2_open.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).execute(new HttpParam("url", Global.EZVURL + "php/booth/get_event_cnt.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("user_sid", prefs.getString("s2020_sid", "")));
                break;
            // The side menu opens over this screen with a slide-in animation, and this activity
            // stays in the back stack.
            case R.id.menu:
                intent = new Intent(getApplicationContext(), SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back:
                finish();
                break;
            // Home starts MainActivity with CLEAR_TOP and then finishes this screen.
            case R.id.home:
                intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            // Each popup button first posts a log entry with a label and the device id, then opens
            // its screen without animation; this one opens the glance page in GlanceActivity.
            case R.id.s2020_main_popBt1:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "프로그램"),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));

                intent = new Intent(getApplicationContext(), GlanceActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/glance.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            // Buttons 2 to 5 send the same log label and differ only in the page passed to
            // WebActivity: three session list tabs and the category page.
            case R.id.s2020_main_popBt2:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));

                intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=193");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt3:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));

                intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=194");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt4:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));

                intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/list.php?tab=195");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
            case R.id.s2020_main_popBt5:
                task.execute(new HttpParam("url", Global.EZVURL + "php/log.php"),
                        new HttpParam("code", Global.CODE),
                        new HttpParam("info", "세션"),
                        new HttpParam("deviceid", android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)));

                intent = new Intent(getApplicationContext(), WebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", Global.EZVURL + "php/session/category.php");
                startActivity(intent);
                overridePendingTransition(0, 0);
                break;
        }
    }

    /**
     * Converts a time in seconds to "yyyy-MM-dd hh:mm:ss" in the Korean locale, where hh is a
     * 12-hour clock (01–12) with no AM/PM marker, so 1 PM and 1 AM print the same hour. Any
     * exception returns "xx".
     */
    private String getDate(long timestamp)
    {
        try
        {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.KOREA);
            Date netDate = (new Date(timestamp*1000));
            return sdf.format(netDate);
        }
        catch(Exception ex)
        {
            return "xx";
        }

    }
}

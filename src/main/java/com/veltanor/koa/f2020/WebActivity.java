/*
 * Hosts one conference page in a WebView, turns special links in it into app actions, and lets the
 * bottom menu's foot2 button toggle a program popup. onCreate picks the event code from the "icl"
 * extra and appends it with the device id unless the page already carries the ICL code. It then
 * installs a WebViewClient whose shouldOverrideUrlLoading handles back and close links, images,
 * Word files, alarms, glance popups, session sharing and PDFs. onClick serves the top bar, the
 * popup toggle and five popup buttons, and each of those buttons logs the choice and opens a
 * program page through openProgram. finish drops the exit animation on every way out.
 */
package com.veltanor.koa.f2020;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.koa.R;
import com.veltanor.module.Alarm;
import com.veltanor.module.HttpAsyncTask;
import com.veltanor.module.HttpInterface;
import com.veltanor.module.HttpParam;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Shows the "page" extra in a WebView under the top bar, with the bottom menu and its program
 * popup. "title" names the page in the top bar, "isSyncalt" shows the refresh button and "icl"
 * marks a page of the ICL program.
 */
public class WebActivity extends Activity implements View.OnClickListener {
    /**
     * Used both to choose the code for ICL pages and to spot pages that already carry it, so that
     * no second code is appended.
     */
    static final String ICL_CODE = "koa2020_icl";
    M2WebView webview;
    /**
     * The program popup over the page. Whether it is GONE decides what the next foot2 click does.
     */
    LinearLayout main_pop;
    BottomMenu bottommenu;
    /**
     * Stored because openProgram sends it with each log request, as well as with the first page
     * load.
     */
    String device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2020_web);
        getWindow().setWindowAnimations(0);

        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

        main_pop = (LinearLayout) findViewById(R.id.s2020_main_pop);
        findViewById(R.id.menu).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.home).setOnClickListener(this);

        Intent intent = getIntent();
        if (intent.getStringExtra("title") != null)
            ((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
        TextView syncalt = (TextView) findViewById(R.id.syncalt);
        syncalt.setOnClickListener(this);
        if (intent.getBooleanExtra("isSyncalt", false))
            syncalt.setVisibility(View.VISIBLE);

        bottommenu = (BottomMenu) findViewById(R.id.bottom);
        bottommenu.setting(this);
        // Routes foot2 clicks to this activity so foot2 toggles the program popup below.
        bottommenu.foot2.setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt1).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt2).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt3).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt4).setOnClickListener(this);
        findViewById(R.id.s2020_main_popBt5).setOnClickListener(this);

        device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Same suffix as BoothActivity and GlanceActivity: '&' when the page already has a query.
        // ICL pages take GlanceICLActivity's code: the side menu's ICL children come with the "icl"
        // extra, and GlanceICLActivity's own pages carry that code and this device's id already.
        String page = intent.getStringExtra("page");
        String code = intent.getBooleanExtra("icl", false) ? ICL_CODE : Global.CODE;
        // Example: "…/list.php?tab=251" with the icl extra set loads
        // "…/list.php?tab=251&code=koa2020_icl&deviceid=" plus the id. Without the extra it gets
        // Global.CODE instead. A page that already contains "code=koa2020_icl" loads unchanged.
        webview.loadUrl(page.contains("code=" + ICL_CODE) ? page : page + (page.contains("?") ? "&" : "?") + "code=" + code + "&deviceid=" + device);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tests run in this order and the first match wins. Each handled case returns
                // true, so the WebView does not load that address itself.
                if (url.contains("back.php")) {
                    // back.php acts like the back button: it goes one page back, or closes the
                    // screen once no earlier page remains.
                    if (webview.canGoBack())
                        webview.goBack();
                    else
                        finish();
                    return true;
                } else if (url.contains("close.php")) {
                    finish();
                    return true;
                } else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    // Images open full screen in ImageViewActivity.
                    Intent intent = new Intent(WebActivity.this, ImageViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".doc") || url.endsWith(".docx")) {
                    try {
                        // Word files reload here through the Google Docs viewer. Encoding keeps
                        // the file's own query as one parameter, and UTF-8 is always available in
                        // Java.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("add_alarm.php")) {
                    // Query read by position as in GlanceActivity: code, tab, "HH:MM-HH:MM",
                    // message. The alarm rings 10 minutes before the session starts.
                    try {
                        // Example: "add_alarm.php?code=12&tab=251&time=14:00-14:50&msg=Talk" gives
                        // the integer 12 from the first pair and day 17. The time gives 14*60+0-10
                        // = 830 minutes, which is set as 13:50. Any tab not matched below,
                        // including 235, falls to day 15.
                        String[] param = url.split("&");
                        String tab = param[1].split("=")[1];
                        String[] time = param[2].split("=")[1].split("-")[0].split(":");
                        // Tabs 235-237 are Oct. 15-17; the ICL days 251 and 252 are Oct. 17 and 18.
                        int day = tab.equals("236") ? 16 : tab.equals("237") || tab.equals("251") ? 17 : tab.equals("252") ? 18 : 15;
                        int minutes = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) - 10;
                        new Alarm(WebActivity.this).InsertAlarm(2020, 9, day, minutes / 60, minutes % 60,
                                Integer.parseInt(param[0].split("=")[1]), URLDecoder.decode(param[3].split("=")[1], "UTF-8"));
                        Toast.makeText(WebActivity.this, "추가완료", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("remove_alarm.php")) {
                    try {
                        // Reads the integer from the first query pair. A missing value or one that
                        // is not a number is logged and otherwise ignored.
                        new Alarm(WebActivity.this).DelAlarm(Integer.parseInt(url.split("&")[0].split("=")[1]));
                    } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("glance_sub.php")) {
                    // glance_sub.php opens in WebPopupActivity, which loads the address as given.
                    Intent intent = new Intent(WebActivity.this, WebPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.contains("social.php")) {
                    // Shares the session link; the subject's second line is the third query value.
                    String[] splits = url.split("\\?");
                    String params = splits.length > 1 ? splits[1] : "";
                    String title = getString(R.string.app_name) + "\n";
                    try {
                        // Example: "social.php?a=1&b=2&t=Opening%20Talk" gives a subject of the
                        // app name, a newline and "Opening Talk". When there is no third value,
                        // the empty catch leaves just the app name and the newline.
                        title += URLDecoder.decode(params.split("&")[2].split("=")[1], "UTF-8");
                    } catch (Exception e) {
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_SUBJECT, title);
                    // The query is passed on still URL-encoded, after a fixed share page address.
                    intent.putExtra(Intent.EXTRA_TEXT, "http://conference.example/app/schem.php?" + params);
                    // The chooser lets the user pick any app that accepts plain text.
                    startActivity(Intent.createChooser(intent, "Session Share"));
                    return true;
                } else if (url.endsWith(".pdf")) {
                    // PDF links go to the PDF helper. Every other link falls through to false and
                    // loads in place.
                    new PDF(WebActivity.this, url);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Suppresses the closing transition on every exit, including back.php, close.php, the back
        // button and home.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean onKeyDown(int key_code, KeyEvent e) {
        // The back key walks the page history first. The default handling runs only when no
        // earlier page remains.
        if (key_code == KeyEvent.KEYCODE_BACK && webview.canGoBack()) {
            webview.goBack();
            return true;
        }
        return super.onKeyDown(key_code, e);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.menu:
                // The side menu slides in from the left while this screen stays put under it.
                intent = new Intent(this, SideMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.stay);
                break;
            case R.id.back:
                if (webview.canGoBack())
                    webview.goBack();
                else
                    finish();
                break;
            case R.id.home:
                // Home brings up MainActivity, clearing any screens above it in the task, and then
                // closes this one.
                intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                break;
            case R.id.syncalt:
                webview.reload();
                break;
            case R.id.foot2:
                // Any state other than GONE, INVISIBLE included, counts as open and is closed.
                // changeImg goes with showing and resetImg with hiding, so the foot2 image follows
                // the popup.
                if (main_pop.getVisibility() == View.GONE) {
                    bottommenu.changeImg();
                    main_pop.setVisibility(View.VISIBLE);
                } else {
                    bottommenu.resetImg();
                    main_pop.setVisibility(View.GONE);
                }
                break;
            case R.id.s2020_main_popBt1:
                // Glance opens its own screen. The other four buttons reuse WebActivity with a
                // session page.
                openProgram("Program at a Glance", GlanceActivity.class, "glance.php");
                break;
            case R.id.s2020_main_popBt2:
                openProgram("Oct. 15(Thu.)", WebActivity.class, "list.php?tab=235");
                break;
            case R.id.s2020_main_popBt3:
                openProgram("Oct. 16(Fri.)", WebActivity.class, "list.php?tab=236");
                break;
            case R.id.s2020_main_popBt4:
                openProgram("Oct. 17(Sat.)", WebActivity.class, "list.php?tab=237");
                break;
            case R.id.s2020_main_popBt5:
                openProgram("Program by Category", WebActivity.class, "category.php");
                break;
        }
    }

    /** Logs the popup entry, then opens its program page, as the package's other screens do. */
    private void openProgram(String info, Class cls, String page) {
        // The log request runs in the background and its result is ignored, so the page opens
        // without waiting for it. It always sends Global.CODE, even when this screen shows an ICL
        // page.
        new HttpAsyncTask(this, new HttpInterface() {
            @Override
            public void onResult(String result) {
            }
        }).execute(
                new HttpParam("url", Global.EZVURL + "php/log.php"),
                new HttpParam("code", Global.CODE),
                new HttpParam("info", info),
                new HttpParam("deviceid", device)
        );
        Intent intent = new Intent(this, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Example: the Oct. 15 button opens EZVURL + "php/session/list.php?tab=235". The new
        // WebActivity then appends "&code=" and the device id, because the page already has a
        // query and no "icl" extra is set.
        intent.putExtra("page", Global.EZVURL + "php/session/" + page);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }
}

/*
 * Hosts one conference page in a WebView and turns special links in it into app actions. onCreate
 * reads the intent's extras, appends the event code and this device's id to the page address, and
 * installs a WebViewClient. Its shouldOverrideUrlLoading sends back and close links, images, Word
 * files, alarm add and remove links, glance popups and PDFs elsewhere, and lets every other link
 * load in place. The top-bar back button, the hardware back key and back.php all step through the
 * WebView's history before closing the screen. finish is overridden so each of these ways out
 * closes without an exit animation.
 */
package com.veltanor.koa.f2019;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.veltanor.koa.R;
import com.veltanor.module.Alarm;
import com.veltanor.module.M2WebView;
import com.veltanor.module.PDF;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Shows the "page" extra in a WebView under the top bar, with the bottom menu. "title" names the
 * page in the top bar and "isSyncalt" shows the refresh button.
 */
public class WebActivity extends Activity implements View.OnClickListener {
    /**
     * Kept as a field because the link handler, onKeyDown and onClick all move through its
     * history.
     */
    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.f2019_web);
        // A value of zero turns off window animations, so the screen appears without a transition,
        // in line with the override of finish below.
        getWindow().setWindowAnimations(0);

        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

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

        BottomMenu bottom = (BottomMenu) findViewById(R.id.bottom);
        bottom.setting(this);

        // Same suffix as BoothActivity and GlanceActivity: '&' when the page already has a query.
        String device = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String page = intent.getStringExtra("page");
        // Example: a page "…/list.php?tab=5" becomes "…/list.php?tab=5&code=" plus Global.CODE
        // plus "&deviceid=" and the ANDROID_ID. A page with no query gets '?' in place of the
        // first '&'.
        webview.loadUrl(page + (page.contains("?") ? "&" : "?") + "code=" + Global.CODE + "&deviceid=" + device);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Tests run in this order and the first match wins, so a back.php link ending in
                // .pdf only goes back. Each handled case returns true, so the WebView does not
                // load that address itself.
                if (url.contains("back.php")) {
                    if (webview.canGoBack())
                        webview.goBack();
                    else
                        finish();
                    return true;
                } else if (url.contains("close.php")) {
                    finish();
                    return true;
                } else if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                    // Images open full screen in ImageViewActivity and are not shown in this
                    // WebView.
                    Intent intent = new Intent(WebActivity.this, ImageViewActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".doc") || url.endsWith(".docx")) {
                    try {
                        // Word files reload in this same WebView through the Google Docs viewer.
                        // Encoding the file address keeps its own query together as one parameter.
                        // Java always supports UTF-8, so the catch should not be reached.
                        webview.loadUrl("https://docs.google.com/gview?embedded=true&url=" + URLEncoder.encode(url, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("add_alarm.php")) {
                    // Query read by position as in GlanceActivity: id, menu, "HH:MM-HH:MM", title.
                    // The alarm rings 10 minutes before the session starts.
                    try {
                        // Example: "add_alarm.php?id=12&menu=90&time=09:30-10:20&title=Talk" gives
                        // param[0] "…add_alarm.php?id=12", whose value after '=' is 12. menu "90"
                        // maps to day 18, "91" to 19 and any other value to 17. The time gives
                        // 9*60+30-10 = 560 minutes, which is set as 9:20.
                        String[] param = url.split("&");
                        String menu = param[1].split("=")[1];
                        String[] time = param[2].split("=")[1].split("-")[0].split(":");
                        int day = menu.equals("90") ? 18 : menu.equals("91") ? 19 : 17;
                        int minutes = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]) - 10;
                        new Alarm(WebActivity.this).InsertAlarm(2019, 9, day, minutes / 60, minutes % 60,
                                Integer.parseInt(param[0].split("=")[1]), URLDecoder.decode(param[3].split("=")[1], "UTF-8"));
                        Toast.makeText(WebActivity.this, "Add Alarm", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // A malformed query, such as a missing field or a time that is not a
                        // number, is only logged. No alarm is set and no toast shows, but the link
                        // is still consumed.
                        e.printStackTrace();
                    }
                    return true;
                } else if (url.contains("remove_alarm.php")) {
                    // The alarm id comes from the first query pair, the same place add_alarm.php
                    // reads it from.
                    new Alarm(WebActivity.this).DelAlarm(Integer.parseInt(url.split("&")[0].split("=")[1]));
                    return true;
                } else if (url.contains("glance_sub.php")) {
                    // glance_sub.php opens in WebPopupActivity with its full address, which that
                    // screen loads as given.
                    Intent intent = new Intent(WebActivity.this, WebPopupActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("page", url);
                    startActivity(intent);
                    return true;
                } else if (url.endsWith(".pdf")) {
                    // PDF links go to the PDF helper and not to the WebView.
                    new PDF(WebActivity.this, url);
                    return true;
                }
                // Every other link loads inside this WebView.
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the closing transition is suppressed. back.php, close.php,
        // the back button and the home button all exit through here.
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
                // The side menu slides in from the left while this screen stays in place under it.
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
                // Reloads the current page, whose address already carries the code and device id.
                webview.reload();
                break;
        }
    }
}

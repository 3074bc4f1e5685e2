/*
 * Shows one page in a popup-styled WebView with a close icon. The "page" extra is loaded
 * unchanged, with no code or device id appended. A back.php or close.php link closes the popup,
 * and every other link loads inside it. finish is overridden so the popup closes without an exit
 * animation.
 */
package com.veltanor.koa.f2020;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.veltanor.koa.R;
import com.veltanor.module.M2WebView;

/**
 * Popup page opened from a glance_sub.php link. The "page" extra already carries its whole query,
 * so it is loaded as given.
 */
public class WebPopupActivity extends Activity {
    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s2020_web_popup);
        getWindow().setWindowAnimations(0);

        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);

        ImageView close = (ImageView) findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webview.loadUrl(getIntent().getStringExtra("page"));
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // back.php does not walk history here. It closes the popup just as close.php does.
                if (url.contains("back.php") || url.contains("close.php")) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}

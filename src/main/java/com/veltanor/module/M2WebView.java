/*
 * The two-argument constructor lets this view be inflated from layouts. Setting turns on
 * JavaScript and DOM storage, fits pages to the screen width, and installs plain clients so links
 * open inside the view. A screen that needs its own link handling sets its client after Setting,
 * because a later call replaces this one.
 */
package com.veltanor.module;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** The WebView of the content screens; Setting gives it what the congress pages need. */
public class M2WebView extends WebView {

    public M2WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void Setting(Activity activity) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }
}

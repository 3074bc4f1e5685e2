package com.veltanor.koa.voting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.veltanor.koa.R;
import com.veltanor.koa.f2020.Global;
import com.veltanor.module.M2WebView;

/**
 * The questionnaire voting screen that the main screens and bottom menus open while the voting
 * flag is on: the voting server's question page, with a way back.
 */
public class Question extends Activity {

    M2WebView webview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voting_question);

        webview = (M2WebView) findViewById(R.id.webview);
        webview.Setting(this);
        webview.loadUrl(Global.EZVURL + "php/vote/question.php");

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }
}

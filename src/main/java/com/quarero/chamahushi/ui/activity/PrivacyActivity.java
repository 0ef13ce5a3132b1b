/*
 * Displays a remote privacy-agreement page in a WebView, under a titled header with a back button,
 * using the activity_service layout.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    private WebView wv_service;
    /**
     * Fixed address of the page that is loaded at the end of initView.
     */
    private String url = "https://api.service.example/v1/register/privacy";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_service);
        ((TextView) findViewById(R.id.tv_title)).setText("隐私协议");
        findViewById(R.id.line_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back button only finishes the activity and returns no result.
                        PrivacyActivity.this.finish();
                    }
                }
        );

        wv_service = (WebView) findViewById(R.id.wv_service);
        // JavaScript, including windows opened by script, is enabled so the page's scripts can
        // run.
        wv_service.getSettings().setJavaScriptEnabled(true);
        wv_service.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        wv_service.loadUrl(url);

    }
}

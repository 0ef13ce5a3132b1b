/*
 * Opens a fixed web page in a WebView, reusing the article-detail layout with its rel_print
 * element hidden. JavaScript, automatic window opening and DOM storage are enabled, and links stay
 * inside the WebView. A CusWebChromeClient is attached with a close callback whose body is empty.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.CusWebChromeClient;

public class KefuActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * The page address is fixed in this field, and nothing in the class changes it.
     */
    private String mUrl="http://p.qiao.baidu.com/cps/chat?siteId=YOUR_SITE_ID";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_information_detial);
        initViews();
    }
    private void initViews() {
        mWebView = findViewById(R.id.web_view);
        findViewById(R.id.rel_print).setVisibility(View.GONE);
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);

        mWebView.loadUrl(mUrl);

        mWebView.setWebViewClient(new WebViewClient() {
            // Each link is loaded in this WebView, and returning true keeps the navigation inside
            // it.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });
        mWebView.setWebChromeClient(new CusWebChromeClient(this, new CusWebChromeClient.ICloseWindow() {
            @Override
            public void closeActivty() {
            }
        }));
    }
}

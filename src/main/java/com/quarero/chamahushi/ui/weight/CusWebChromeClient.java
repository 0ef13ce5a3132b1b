/*
 * Lets a page open and close windows inside one WebView. onCreateWindow gives the engine a
 * throwaway WebView whose client forwards its first navigation to the original view. onCloseWindow
 * passes the close on to the ICloseWindow given in the constructor.
 */
package com.quarero.chamahushi.ui.weight;

import android.app.Activity;
import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Chrome client for pages that open and close windows: a new window's address is loaded in the
 * same WebView, and a page closing its window reports to ICloseWindow.
 */
public class CusWebChromeClient extends WebChromeClient {
    private Activity mActivity;
    private ICloseWindow mICloseWindow;

    public CusWebChromeClient(Activity activity, ICloseWindow iCloseWindow) {
        mActivity = activity;
        mICloseWindow = iCloseWindow;
    }

    @Override
    public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(mActivity);
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView newView, String url) {
                // The new window's address loads in the original view, and returning true keeps
                // the throwaway view from loading it itself.
                view.loadUrl(url);
                return true;
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        // setWebView followed by sendToTarget hands the new view back to the engine; returning
        // true reports that a window was created.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (mICloseWindow != null) {
            mICloseWindow.closeActivty();
        }
    }

    public interface ICloseWindow {
        void closeActivty();
    }
}

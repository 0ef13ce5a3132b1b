/*
 * Shows an article in a WebView by its id and lets the user share it through JShare. initViews
 * reads the id, title, summary and image URL from the launching Intent, loads the article page and
 * starts downloading the cover image. The download callback stores the saved file path in
 * mImagePath. The share listener later sends that path along with the title, the summary and a
 * share link built from the same id. The share board is built on the first tap of tv_text and
 * reused afterwards, and each item tap goes through mShareBoardlistener.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.uitool.ShareBoard;
import com.quarero.chamahushi.ui.weight.uitool.ShareBoardlistener;
import com.quarero.chamahushi.ui.weight.uitool.SnsPlatform;
import com.quarero.chamahushi.utils.ImgDownload;

import java.util.HashMap;
import java.util.List;

public class InformationDetailActivity extends BaseActivity {
    /**
     * The first four are set once from Intent extras in initViews; mImagePath is set only when the
     * image download reports success, so it is null until then.
     */
    private String mId, mTitle, mSummary, mImageUrl, mImagePath;
    private WebView mWebView;
    /**
     * Created on the first share tap and kept, so the platform list is read and filtered only
     * once.
     */
    private ShareBoard mShareBoard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_information_detial);
        initViews();
    }

    private void initViews() {
        // getStringExtra gives null for a missing key, and a null mId is concatenated into the
        // page and share URLs as the text "null".
        mId = getIntent().getStringExtra("id");
        mTitle = getIntent().getStringExtra("title");
        mSummary = getIntent().getStringExtra("summary");
        mImageUrl = getIntent().getStringExtra("image_url");

        mWebView = findViewById(R.id.web_view);
        // KefuActivity uses the same layout and hides rel_print; this screen shows it.
        findViewById(R.id.rel_print).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBroadView();
            }
        });
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportMultipleWindows(true);

        // The article page is chosen by appending the id extra as a query parameter.
        mWebView.loadUrl("http://wx.app-server.example/article?id=" + mId);

        // Every link the page navigates to is loaded into this same WebView; returning true tells
        // WebView the app handled the URL itself, so navigation stays inside the activity.
        mWebView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

        });

        // Runs alongside the page load; until its callback fires, any share passes null as the
        // image path.
        downloadImage();
    }

    /**
     * 下载图片
     */
    private void downloadImage() {
        // The image is saved in the app-specific DCIM directory returned by getExternalFilesDir,
        // inside a DCIM/share subfolder.
        String path = getExternalFilesDir(Environment.DIRECTORY_DCIM).getPath() + "/DCIM/share";

        ImgDownload.downloadImg(this, mImageUrl, path, new ImgDownload.OnSuccess() {
            @Override
            public void onSuccess(String filePath) {
                // Only the success callback is registered, so if the download fails mImagePath
                // keeps its earlier value.
                mImagePath = filePath;
            }
        });
    }

    private void showBroadView() {
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(InformationDetailActivity.this);
            // A null list leaves the board with no platforms, but it is still shown.
            List<String> boardlist = JShareInterface.getPlatformList();
            //添加除微信收藏外的所有平台
            if (boardlist != null) {
                for (String str : boardlist) {
                    // The "WechatFavorite" name is skipped, so favourites never appear as a board
                    // item.
                    if (str.equals("WechatFavorite")) {
                        continue;
                    }

                    SnsPlatform snsPlatform = createSnsPlatform(str);
                    mShareBoard.addPlatform(snsPlatform);
                }
            }
            //监听ShareBoard的item点击事件
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }

        mShareBoard.show();
    }

    //设置分享面板的监听回调，对action进行监听
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            if (platform.equals(Wechat.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle(mTitle);
                shareParams.setText(mSummary);
                shareParams.setImagePath(mImagePath);
                shareParams.setShareType(3);
                // The shared link points to the article_share page, not the article page the
                // WebView shows, but uses the same id.
                shareParams.setUrl("http://wx.app-server.example/article_share?id=" + mId);
                JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // A successful share shows a long toast; errors and cancels are only
                        // logged.
                        Toast.makeText(InformationDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(Platform platform, int i, int i1, Throwable throwable) {
                        Log.i("onError", "onError");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i("onCancel", "onCancel");
                    }
                });

            } else if (platform.equals(WechatMoments.Name)) {

                ShareParams shareParams = new ShareParams();
                shareParams.setTitle(mTitle);
                shareParams.setText(mSummary);
                shareParams.setImagePath(mImagePath);
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.app-server.example/article_share?id=" + mId);
                JShareInterface.share(WechatMoments.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(InformationDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(Platform platform, int i, int i1, Throwable throwable) {
                        Log.i("onError", "onError");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i("onCancel", "onCancel");
                    }
                });

            } else if (platform.equals(WechatFavorite.Name)) {

                ShareParams shareParams = new ShareParams();
                shareParams.setTitle(mTitle);
                shareParams.setText(mSummary);
                shareParams.setImagePath(mImagePath);
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.app-server.example/article_share?id=" + mId);
                JShareInterface.share(WechatFavorite.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(InformationDetailActivity.this, "分享成功", Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onError(Platform platform, int i, int i1, Throwable throwable) {
                        Log.i("onError", "onError");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        Log.i("onCancel", "onCancel");
                    }
                });

            }

        }
    };

    /**
     * Maps a JShare platform name to a board item. Wechat.Name and WechatMoments.Name get fixed
     * resource-name keywords and icon names, with the gray name equal to the icon name. Any other
     * name becomes its own keyword with empty icon and gray names; for example, "Foo" gives
     * keyword "Foo", iconName "" and grayName "". The method is static and reads no activity
     * state.
     */
    public static SnsPlatform createSnsPlatform(String platform) {
        String keyword = "";
        String iconName = "";
        String grayName = "";

        if (platform.equals(Wechat.Name)) {
            keyword = "jiguang_socialize_text_weixin_key";
            iconName = "jiguang_socialize_wechat";
            grayName = "jiguang_socialize_wechat";
        } else if (platform.equals(WechatMoments.Name)) {
            keyword = "jiguang_socialize_text_weixin_circle_key";
            iconName = "jiguang_socialize_wxcircle";
            grayName = "jiguang_socialize_wxcircle";
        } else {
            keyword = platform;
        }

        return ShareBoard.createSnsPlatform(keyword, platform, iconName, grayName, 0);
    }
}

/*
 * Shows a paged list of FoundBean posts fetched from the server, filtered by one of three tag
 * tabs, and lets the user share a post to WeChat. onViewCreated wires the tabs and the
 * pull-to-refresh list, then asks for page 1. discoveries sends each request and, on the UI
 * thread, appends the parsed rows to mData, which the adapter reads directly. mPageNum, mData and
 * tag are shared by refresh, paging and tab clicks, and every reset sets page 1 and clears the
 * list before asking again. Sharing stores the tapped bean in foundBean before opening the share
 * board, whose listener reads it.
 */
package com.quarero.chamahushi.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;

import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshBase;
import com.carseasons.shanghu.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.adapter.FoundAdapter;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.weight.uitool.ShareBoard;
import com.quarero.chamahushi.ui.weight.uitool.ShareBoardlistener;
import com.quarero.chamahushi.ui.weight.uitool.SnsPlatform;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The host activity must be a BaseActivity, because discoveries casts getActivity() to it to reach
 * its loading dialog.
 */
public class FoundFragment extends Fragment implements View.OnClickListener{
    private TextView tv_all, tv_sales, tv_lookcar;

    /**
     * Takes no arguments, so every instance starts from the field defaults.
     */
    public static FoundFragment newInstance() {
        return new FoundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, the container adds the returned view itself.
        return inflater.inflate(R.layout.fragment_found, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_all = (TextView) view.findViewById(R.id.tv_all);
        tv_sales = (TextView) view.findViewById(R.id.tv_sales);
        tv_lookcar = (TextView) view.findViewById(R.id.tv_lookcar);
        tv_all.setOnClickListener(this);
        tv_sales.setOnClickListener(this);
        tv_lookcar.setOnClickListener(this);
        lv_found = (PullToRefreshListView) view.findViewById(R.id.lv_found);
        // BOTH enables pull-down and pull-up on one listener, and the runnable below tells them
        // apart by getCurrentMode.
        lv_found.setMode(com.carseasons.shanghu.pulltorefresh.library.PullToRefreshBase.Mode.BOTH);
        lv_found.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The label records the date and time of this pull in abbreviated form, shown
                // under the refresh header.
                String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL); refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // The reload or paging work runs 10 ms later on the list's message queue instead
                // of inside the refresh callback.
                lv_found.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-down reloads from page 1; a pull-up asks for the next page and
                        // appends it.
                        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            flashData();
                            return;
                        }
                        // The page number is bumped before the request, and discoveries steps it
                        // back when the page comes back empty or fails. For example, a pull-up
                        // after page 2 asks for page 3; an empty answer returns mPageNum to 2, so
                        // the next pull-up asks for page 3 again.
                        mPageNum++;
                        discoveries(tag, "" + mPageNum);
                    }
                }, 10);
            }
        });
        // The adapter reads mData itself, so rows change only when mData changes and
        // notifyDataSetChanged follows.
        mFa = new FoundAdapter(getActivity(), mData);
        lv_found.setAdapter(mFa);
        // Fields outlive the view, so a recreated view restarts at page 1 with an empty list while
        // keeping the last chosen tag.
        mPageNum = 1;
        mData.clear();
        discoveries(tag, "" + mPageNum);
        mFa.setOnShare(new FoundAdapter.OnShare() {
            @Override
            public void onShare(int position) {
                // foundBean must be set before the board opens, because the share listener reads
                // it when a platform is picked.
                foundBean = mData.get(position);
                showBroadView();
            }
        });
    }

    /**
     * Built lazily on the first share and reused for later ones.
     */
    private ShareBoard mShareBoard;
    private PullToRefreshListView lv_found;
    private FoundAdapter mFa;
    private FoundBean foundBean;
    /**
     * Each of the three WeChat names gets the same parameters: a fixed title, the post title as
     * text, and a link ending in the post id. Any other name does nothing. Only success shows a
     * toast; errors and cancels are just logged.
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, String share_media) {
            if (share_media.equals(Wechat.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle("茶马互市");
                shareParams.setText(foundBean.getTitle());
                shareParams.setShareType(3);
                // The link carries the id of the bean picked last; for example, id 42 ends the
                // link with ?id=42.
                shareParams.setUrl("http://wx.share-host.example/share?id="+foundBean.getId());
                foundBean.getImages();
                JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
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
            } else if (share_media.equals(WechatMoments.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle("茶马互市");
                shareParams.setText(foundBean.getTitle());
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.share-host.example/share?id="+foundBean.getId());
                foundBean.getImages();
                JShareInterface.share(WechatMoments.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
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
            } else if (share_media.equals(WechatFavorite.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle("茶马互市");
                shareParams.setText(foundBean.getTitle());
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.share-host.example/share?id="+foundBean.getId());
                foundBean.getImages();
                JShareInterface.share(WechatFavorite.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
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
     * The first call builds the board from JShare's configured platforms, leaves out
     * "WechatFavorite", and attaches mShareBoardlistener. Later calls only show the same board
     * again. A null platform list gives a board with no platforms.
     */
    private void showBroadView() {
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(getActivity());
            //加载当前配置的所有分享平台
            List<String> platformList = JShareInterface.getPlatformList();
            if (platformList != null) {
                for (String plat : platformList) {
                    if (plat.equals("WechatFavorite")) {
                        continue;
                    }
                    mShareBoard.addPlatform(createSnsPlatform(plat));
                }
            }
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }
        mShareBoard.show();
    }

    /**
     * Maps a platform name to icon and label resource names. Wechat and WechatMoments get their
     * own names; any other platform gets empty icons and its own name as the label.
     */
    public static SnsPlatform createSnsPlatform(String platformName) {
        String mIcon = "";
        String mGrayIcon = "";
        String mName;
        if (platformName.equals(Wechat.Name)) {
            mIcon = "jiguang_socialize_wechat";
            mGrayIcon = "jiguang_socialize_wechat";
            mName = "jiguang_socialize_text_weixin_key";
        } else if (platformName.equals(WechatMoments.Name)) {
            mIcon = "jiguang_socialize_wxcircle";
            mGrayIcon = "jiguang_socialize_wxcircle";
            mName = "jiguang_socialize_text_weixin_circle_key";
        } else {
            mName = platformName;
        }
        return ShareBoard.createSnsPlatform(mName, platformName, mIcon, mGrayIcon, 0);
    }


    /**
     * The 1-based number of the page asked for last.
     */
    private int mPageNum = 1;
    /**
     * Backing list shared with mFa. It is never reassigned, so the null check in flashData always
     * passes.
     */
    private List<FoundBean> mData = new ArrayList<>();
    /**
     * Filter sent with each request. It starts as "全部", matching the tv_all tab.
     */
    private String tag = "全部";
    private String key;

    public void flashData() {
        // Reloads from page 1, also when nothing was listed yet (the first post).
        if (mData != null) {
            mPageNum = 1;
            mData.clear();
            discoveries(tag, mPageNum + "");
        }
    }

    /**
     * Shows the loading dialog, then requests the page with the given key, tag and page and an
     * empty fourth argument. Both success and failure end the refresh spinner and dismiss the
     * dialog.
     */
    private void discoveries(String key, String tag, String page) {
        ((BaseActivity) getActivity()).showLoadingDialog(getActivity());
        HttpRequestHelper.discoveries(key, tag, page, "", new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                // The screen was left before the answer came.
                if (getActivity() == null) {
                    return;
                }
                // The list, the adapter and mData are changed only inside runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        ((BaseActivity) getActivity()).loading_dialog.dismiss();
                        // TypeToken keeps the generic element type, so Gson builds FoundBean
                        // objects rather than plain maps.
                        Type type = new TypeToken<ArrayList<FoundBean>>() {
                        }.getType();
                        ArrayList<FoundBean> beanList = new Gson().fromJson(data, type);
                        // A non-empty page is appended after the rows already shown. A null or
                        // empty answer undoes the page bump, so the same page is asked for again.
                        if (beanList != null && !beanList.isEmpty()) {
                            mData.addAll(beanList);
                            mFa.notifyDataSetChanged();
                        } else {
                            mPageNum--;
                        }
                    }
                });
            }

            @Override
            public void onFail(int errno, final String msg) {
                if (getActivity() == null) {
                    return;
                }
                ((BaseActivity) getActivity()).loading_dialog.dismiss();
                // A failure also undoes the bump. For a first-page load this leaves mPageNum at 0,
                // so the next pull-up asks for page 1: flashData sets 1, the failure gives 0, and
                // the pull-up makes it 1.
                mPageNum--;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        // A null or empty message fails silently apart from ending the spinner.
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request with an empty key, used by every caller here.
     */
    private void discoveries(String tag, String page) {
        discoveries("", tag, page);
    }

    @Override
    public void onClick(View v) {
        // Tapping the tab already chosen does nothing. Otherwise the tapped tab turns textColor4
        // and the other two textColor5, tag switches, and loading restarts from page 1.
        switch (v.getId()) {
            case R.id.tv_all:
                if (!tag.equals("全部")) {
                    tv_all.setTextColor(getResources().getColor(R.color.textColor4));
                    tv_sales.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_lookcar.setTextColor(getResources().getColor(R.color.textColor5));
                    tag = "全部";
                    mPageNum = 1;
                    mData.clear();
                    // Notifying before the request clears the old tag's rows from the screen while
                    // the new page loads.
                    mFa.notifyDataSetChanged();
                    discoveries(tag, mPageNum + "");
                }
                break;
            case R.id.tv_sales:
                if (!tag.equals("买卖")) {
                    tv_all.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_sales.setTextColor(getResources().getColor(R.color.textColor4));
                    tv_lookcar.setTextColor(getResources().getColor(R.color.textColor5));
                    tag = "买卖";
                    mPageNum = 1;
                    mData.clear();
                    mFa.notifyDataSetChanged();
                    discoveries(tag, mPageNum + "");
                }
                break;
            case R.id.tv_lookcar:
                if (!tag.equals("找车")) {
                    tv_all.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_sales.setTextColor(getResources().getColor(R.color.textColor5));
                    tv_lookcar.setTextColor(getResources().getColor(R.color.textColor4));
                    tag = "找车";
                    mPageNum = 1;
                    mData.clear();
                    mFa.notifyDataSetChanged();
                    discoveries(tag, mPageNum + "");
                }
                break;
        }
    }
}

/*
 * Shows a server-fetched, paged list of FoundBean entries and lets the user delete or share an
 * entry. onCreate builds the list and adapter, then requests page 1; myDiscoveries parses each
 * JSON page and appends it to mData, which the adapter renders. A pull-down or a delete resets
 * mPageNum to 1 and clears mData before fetching again, while a pull-up increments mPageNum. An
 * empty page or a failed request steps the number back, so the same page is asked for again next
 * time. Sharing stores the tapped entry in foundBean, opens a share board that is built once, and
 * its listener sends that entry's title and link to the chosen WeChat target.
 */
package com.quarero.chamahushi.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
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
import com.quarero.chamahushi.adapter.MyFoundAdapter;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;
import com.quarero.chamahushi.ui.dialog.GeneralDialog;
import com.quarero.chamahushi.ui.weight.uitool.ShareBoard;
import com.quarero.chamahushi.ui.weight.uitool.ShareBoardlistener;
import com.quarero.chamahushi.ui.weight.uitool.SnsPlatform;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IFoundActivity extends BaseActivity {
    private PullToRefreshListView lv_found;
    /**
     * Backing list shared with mFa: every page is appended here and it is cleared on reload, so
     * the adapter must be notified after each change.
     */
    private List<FoundBean> mData = new ArrayList<>();
    private MyFoundAdapter mFa;
    private ShareBoard mShareBoard;
    /**
     * Entry chosen by the last share tap; the share board listener reads its title and id, so it
     * must be set before showBroadView runs.
     */
    private FoundBean foundBean;
    private ListView mLv_message;
    /**
     * Page number last requested, starting at 1; after two pull-ups it is 3, and if page 3 comes
     * back empty it drops to 2, so the next pull-up asks for 3 again.
     */
    private int mPageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus();
        // initView must run before the first request, because the response handler uses lv_found,
        // mFa and the loading dialog.
        initView();
        myDiscoveries(mPageNum + "");
    }

    private void initView() {
        setContentView(R.layout.activity_myfound);

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("我的生意圈");
        findViewById(R.id.line_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_found = (PullToRefreshListView) findViewById(R.id.lv_found);
        // BOTH enables pull-down and pull-up on the same listener; onRefresh tells them apart by
        // the view's current mode.
        lv_found.setMode(PullToRefreshBase.Mode.BOTH);
        lv_found.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The time of this refresh becomes the list header's last-updated label,
                // abbreviated and showing both date and time.
                String label = DateUtils.formatDateTime(IFoundActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                lv_found.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A pull-down reloads from page 1; a pull-up asks for the next page.
                        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                            mPageNum = 1;
                            // Clearing and notifying before the fetch empties the list at once, so
                            // the new page 1 is not appended after the old rows.
                            mData.clear();
                            mFa.notifyDataSetChanged();
                            myDiscoveries(mPageNum + "");
                            return;
                        }
                        // A pull-up keeps the existing rows and appends the next page to them when
                        // it arrives.
                        mPageNum++;
                        myDiscoveries(mPageNum + "");
                    }
                },10);
            }
        });
        mFa = new MyFoundAdapter(this, mData);
        mFa.setOnDel(new MyFoundAdapter.OnDel() {
            @Override
            public void onDel(final int position) {
                // The delete request is sent only from the dialog's confirm callback.
                GeneralDialog dg = new GeneralDialog(IFoundActivity.this, "是否确认删除？", true);
                dg.setOnConfim(new GeneralDialog.OnConfim() {
                    @Override
                    public void onConfim() {
                        // position is read when the user confirms, so it indexes mData as it
                        // stands at that moment.
                        HttpRequestHelper.deldiscovery(mData.get(position).getId() + "",
                                new OKHttpCallBack() {
                                    @Override
                                    public void onSucess(String data) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(IFoundActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                                // After a delete the whole list is reloaded from
                                                // page 1 rather than the row being removed locally.
                                                mPageNum = 1;
                                                mData.clear();
                                                mFa.notifyDataSetChanged();
                                                myDiscoveries(mPageNum+"");
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(int code, final String msg) {
                                        if (loading_dialog != null && loading_dialog.isShowing()) {
                                            loading_dialog.dismiss();
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A failure with an empty message shows no toast.
                                                if (!TextUtils.isEmpty(msg)) {
                                                    Toast.makeText(IFoundActivity.this, msg,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
                dg.show();
            }
        });
        mFa.setOnShare(new MyFoundAdapter.OnShare() {
            @Override
            public void onShare(int position) {
                // The tapped entry is kept so the share listener, called later from the board,
                // knows what to share.
                foundBean = mData.get(position);
                showBroadView();
            }
        });
        lv_found.setAdapter(mFa);
    }

    /**
     * Maps a share platform name to the label key and icon names that ShareBoard uses. Wechat and
     * WechatMoments get their own label and icon keys, while any other platform uses its own name
     * as the label.
     */
    public static SnsPlatform createSnsPlatform(String platName) {
        String selectedImgResName = "";
        String iconName = "";
        String showWord;
        if (platName.equals(Wechat.Name)) {
            showWord = "jiguang_socialize_text_weixin_key";
            iconName = "jiguang_socialize_wechat";
            selectedImgResName = "jiguang_socialize_wechat";
        } else if (platName.equals(WechatMoments.Name)) {
            showWord = "jiguang_socialize_text_weixin_circle_key";
            iconName = "jiguang_socialize_wxcircle";
            selectedImgResName = "jiguang_socialize_wxcircle";
        } else {
            showWord = platName;
        }
        return ShareBoard.createSnsPlatform(showWord, platName, iconName, selectedImgResName, 0);
    }

    private void showBroadView() {
        // The board is built and filled on the first share only; later calls just show it again.
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(this);
            List<String> platList = JShareInterface.getPlatformList();
            if (platList != null) {
                for (String plat : platList) {
                    // The favourites target is left off the board, so only the other platforms
                    // from JShareInterface are offered.
                    if (plat.equals("WechatFavorite")) {
                        continue;
                    }
                    SnsPlatform snsPlatform = createSnsPlatform(plat);
                    mShareBoard.addPlatform(snsPlatform);
                }
            }
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }
        mShareBoard.show();
    }

    /**
     * Each branch builds the same ShareParams from foundBean: a fixed title, the entry's title as
     * text, and a link carrying the entry id. The branches differ only in the platform name passed
     * to JShareInterface.share.
     */
    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {

        @Override
        public void onclick(SnsPlatform snsPlatform, String platform_name) {
            if (platform_name.equals(Wechat.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle("茶马互市");
                shareParams.setText(foundBean.getTitle());
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.teamarket.example/share?id="
                        + foundBean.getId());
                foundBean.getImages();
                JShareInterface.share(Wechat.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Only a completed share gives feedback to the user; errors and cancels
                        // are just logged.
                        Toast.makeText(IFoundActivity.this, "分享成功", Toast.LENGTH_LONG).show();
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
            } else if (platform_name.equals(WechatMoments.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle("茶马互市");
                shareParams.setText(foundBean.getTitle());
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.teamarket.example/share?id="
                        + foundBean.getId());
                foundBean.getImages();
                JShareInterface.share(WechatMoments.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(IFoundActivity.this, "分享成功", Toast.LENGTH_LONG).show();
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
            } else if (platform_name.equals(WechatFavorite.Name)) {
                ShareParams shareParams = new ShareParams();
                shareParams.setTitle("茶马互市");
                shareParams.setText(foundBean.getTitle());
                shareParams.setShareType(3);
                shareParams.setUrl("http://wx.teamarket.example/share?id="
                        + foundBean.getId());
                foundBean.getImages();
                JShareInterface.share(WechatFavorite.Name, shareParams, new PlatActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        Toast.makeText(IFoundActivity.this, "分享成功", Toast.LENGTH_LONG).show();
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
     * Requests one page, passing its number as a string, and shows the loading dialog until the
     * response arrives. The list is changed only on the UI thread.
     */
    private void myDiscoveries(String current_page) {
        showLoadingDialog(this);
        HttpRequestHelper.myDiscoveries(current_page, new OKHttpCallBack() {
            @Override
            public void onSucess(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading_dialog.dismiss();
                        // Ending the pull indicator here stops the spinner whether or not the page
                        // held any entries.
                        lv_found.onRefreshComplete();
                        Type type = new TypeToken<ArrayList<FoundBean>>() {
                        }.getType();
                        // The body is parsed as a JSON array of FoundBean; an empty body gives a
                        // null list, which the next check treats like an empty page.
                        List<FoundBean> list = new Gson().fromJson(data, type);
                        if (list == null || list.isEmpty()) {
                            // No new entries means there was no such page, so the counter steps
                            // back; after pulling up from page 1 to 2 with nothing returned, it is
                            // 1 again.
                            mPageNum--;
                        } else {
                            mData.addAll(list);
                            mFa.notifyDataSetChanged();
                        }

                    }
                });
            }

            @Override
            public void onFail(int code, final String msg) {
                loading_dialog.dismiss();
                // A failed request also undoes the page step, so the same page is requested again
                // on the next pull.
                mPageNum--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lv_found.onRefreshComplete();
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(IFoundActivity.this, msg,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }
}

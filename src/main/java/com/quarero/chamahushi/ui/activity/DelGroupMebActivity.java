/*
 * Lets the user pick members of a group and remove them from it. The group id comes from the
 * starting Intent, and the member list is loaded from the server without the signed-in user. The
 * adapter toggles members in and out of mSelectData as rows are tapped. The confirm button sends
 * one quitGroup request per selected member, and count tallies the replies. Once all have
 * answered, the screen closes, after first posting a group notice that names the removed members
 * if the last reply was a success.
 */
package com.quarero.chamahushi.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupUserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.base.BaseActivity;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.InformationNotificationMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 删除群组成员
 */

public class DelGroupMebActivity extends BaseActivity {

    /**
     * Counts the replies received so far from removal requests, successes and failures alike; it
     * starts at zero and is not reset in this class.
     */
    int count;
    private DelGroupMebAdapter mDelGroupMebAdapter;
    private List<GroupUserBean> mGroupUserBeanList;
    private String mGroupId;
    /**
     * Members ticked in the list, in tap order; this is also the order of the names in the notice.
     */
    private List<GroupUserBean> mSelectData = new ArrayList<>();
    private ImageLoader loader;
    private DisplayImageOptions options;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_del_group_meb);
        loader = ImageLoader.getInstance();
        // Avatars that are loading, have no URL or fail to load all show the tx_caise placeholder.
        // Images are cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.tx_caise) // resource or drawable
                        .showImageForEmptyUri(R.mipmap.tx_caise) // resource or drawable
                        .showImageOnFail(R.mipmap.tx_caise) // resource or drawable
                        .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        initViews();
    }

    private void initViews() {
        mGroupId = getIntent().getStringExtra("group_id");
        findViewById(R.id.line_back)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                finish();
                            }
                        });
        ((TextView) findViewById(R.id.tv_title)).setText("删除群组人员");
        ((TextView) findViewById(R.id.tv_text)).setText("确定");
        ((TextView) findViewById(R.id.tv_text)).setTextColor(getResources().getColor(R.color.white));
        // The title-bar text serves as the confirm button. With nothing selected, the loop sends
        // no request and the screen stays open.
        findViewById(R.id.rel_print).setVisibility(View.VISIBLE);
        findViewById(R.id.rel_print)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override public void onClick(View v) {
                                // The requests go out one after another without waiting for
                                // replies, so the replies can arrive in any order.
                                for (final GroupUserBean userBean : mSelectData) {
                                    delGroupMeb(String.valueOf(userBean.user_id));
                                }
                            }
                        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        LinearLayoutManager layoutmanager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutmanager);
        mDelGroupMebAdapter = new DelGroupMebAdapter();
        recyclerView.setAdapter(mDelGroupMebAdapter);
        // Loads the members after the adapter is attached; until then the adapter reports zero
        // items.
        getGroupUsers();
    }

    private void getGroupUsers() {
        HttpRequestHelper.usersGroup(mGroupId, new OKHttpCallBack() {
            @Override public void onSucess(final String data) {
                DelGroupMebActivity.this.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        Gson gson = new Gson();
                        // Parses the reply as a JSON array of members.
                        mGroupUserBeanList = gson.fromJson(data, new TypeToken<List<GroupUserBean>>() {
                        }.getType());
                        for (int i = 0; i < mGroupUserBeanList.size(); i++) {
                            // Drops the entry whose user_id matches the signed-in user's id, so
                            // that member is not offered for removal.
                            if (mGroupUserBeanList.get(i).user_id == CMHSApplication.getInstances()
                                            .getUserBean()
                                            .getId()) {
                                mGroupUserBeanList.remove(i);
                            }
                        }
                        mDelGroupMebAdapter.notifyDataSetChanged();
                    }
                });
            }

            // On failure the list stays empty and no message is shown.
            @Override public void onFail(int error, String msg) {

            }
        });
    }

    private void delGroupMeb(String id) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("user_id", id);
        map.put("group_id", mGroupId);
        HttpRequestHelper.quitGroup(map, new OKHttpCallBack() {
            @Override public void onSucess(String data) {
                count++;
                // Example: with three members selected, the third reply closes the screen. If that
                // reply is a success, the notice is sent first; if it arrives through onFail, no
                // notice is sent, even when the other two requests succeeded.
                if (count == mSelectData.size()) {
                    sendNotificationMessage();
                    finish();
                }
            }

            @Override public void onFail(int error, String msg) {
                count++;
                if (count == mSelectData.size()) {
                    finish();
                }
            }
        });
    }


    /**
     * 发送移出群组通知
     */
    private void sendNotificationMessage() {
        // Joins the names with 、, e.g. A, B and C become "A、B、C", with no separator after the last
        // name.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mSelectData.size(); i++) {
            builder.append(mSelectData.get(i).name);
            if (i != mSelectData.size() - 1) {
                builder.append("、");
            }
        }
        // The text reads as the own name, then 将, the joined names and 移出了群组. It names every
        // selected member, whatever each removal request returned.
        InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain(CMHSApplication.getInstances()
                        .getUserBean()
                        .getName() + "将" + builder.toString() + "移出了群组");
        // Posts the notice into the group conversation for mGroupId, with empty push content and
        // push data; the callbacks ignore the outcome.
        Message message = Message.obtain(mGroupId, Conversation.ConversationType.GROUP, notificationMessage);
        //主动发送一条消息
        RongIM.getInstance().sendMessage(message, "", "", new IRongCallback.ISendMessageCallback() {
            @Override public void onAttached(Message message) {

            }

            @Override public void onSuccess(Message message) {
                //消息发送成功

            }

            @Override public void onError(Message message, RongIMClient.ErrorCode errorCode) {

            }
        });
    }

    /**
     * Binds the rows of mGroupUserBeanList and keeps each row's tick in step with mSelectData.
     */
    class DelGroupMebAdapter extends RecyclerView.Adapter {

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(DelGroupMebActivity.this).inflate(R.layout.item_del_group_meb, null);
            return new ChildViewHolder(view);
        }

        class ChildViewHolder extends RecyclerView.ViewHolder {

            LinearLayout  mItem;
            ImageView     mSelectIcon;
            TextView      mName;
            ImageView     mHead;

            public ChildViewHolder(View itemView) {
                super(itemView);
                mItem = (LinearLayout) itemView.findViewById(R.id.item);
                mSelectIcon = (ImageView) itemView.findViewById(R.id.select_icon);
                mName = (TextView) itemView.findViewById(R.id.list_item_tv_name);
                mHead = (ImageView) itemView.findViewById(R.id.civ_head);
            }
        }

        @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes straight into mGroupUserBeanList, which is non-null whenever
            // getItemCount is above zero.
            final GroupUserBean groupUserBean = mGroupUserBeanList.get(position);
            final ChildViewHolder viewHolder = (ChildViewHolder) holder;
            viewHolder.mName.setText(groupUserBean.name);

            loader.displayImage(groupUserBean.avatar, viewHolder.mHead, options);
            // A recycled row shows the tick of the member it now holds.
            viewHolder.mSelectIcon.setSelected(mSelectData.contains(groupUserBean));
            // A tap flips the icon and adds or removes the member in the same step. contains and
            // remove match members through GroupUserBean's equals.
            viewHolder.mItem.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (viewHolder.mSelectIcon.isSelected()) {
                        viewHolder.mSelectIcon.setSelected(false);
                        mSelectData.remove(groupUserBean);
                    } else {
                        viewHolder.mSelectIcon.setSelected(true);
                        mSelectData.add(groupUserBean);
                    }
                }
            });
        }

        @Override public int getItemCount() {
            // Returns zero until the member list has been loaded.
            return mGroupUserBeanList == null ? 0 : mGroupUserBeanList.size();
        }
    }
}

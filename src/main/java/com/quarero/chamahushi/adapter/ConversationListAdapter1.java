/*
 * Fills the home conversation list from the chat SDK's Conversation objects. Each row shows a
 * name, avatar, last-message preview, unread badge and time. onBindViewHolder first shows the
 * target id as the name, then asks the server for group or user info. When the answer comes back
 * it is posted to the UI thread and passed through showInfo. showInfo compares the id stored in
 * the row's tag, so a late answer for a row that has since been recycled is dropped. A tap opens a
 * group chat through RongIM or a private ChatActivity, using whatever name and avatar the row
 * shows at that moment.
 */
package com.quarero.chamahushi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.app.CMHSApplication;
import com.quarero.chamahushi.bean.GroupInfoBean;
import com.quarero.chamahushi.bean.InfoBean;
import com.quarero.chamahushi.bean.UserBean;
import com.quarero.chamahushi.net.HttpRequestHelper;
import com.quarero.chamahushi.net.OKHttpCallBack;
import com.quarero.chamahushi.ui.activity.ChatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页的融云会话列表。名称和头像像 HomeAdapter 一样从服务器取，点击群组进入群聊，单聊进入 ChatActivity
 */
public class ConversationListAdapter1 extends RecyclerView.Adapter<ConversationListAdapter1.ViewHolder> {
    private Context mContext;
    /**
     * The adapter owns this list and copies conversations into it, so later changes to the
     * caller's list do not reach the adapter.
     */
    private List<Conversation> mList = new ArrayList<>();
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public ConversationListAdapter1(Context context) {
        this.mContext = context;
        loader = ImageLoader.getInstance();
        // The tx_caise placeholder covers loading, an empty avatar url and a failed load. Images
        // are cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Replaces the whole content and redraws every row. Passing null clears the list.
     */
    public void setConversationList(List<Conversation> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_conversation, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Conversation conversation = mList.get(position);
        final String targetId = conversation.getTargetId();
        final boolean group = conversation.getConversationType() == Conversation.ConversationType.GROUP;
        // The tag must be set before showInfo runs. showInfo only writes to the row while the tag
        // still equals the id it was called with.
        holder.itemView.setTag(targetId);
        // The target id stands in for the name until the lookup below answers.
        showInfo(holder, targetId, null, null);
        // getPreview gives "" for a null message or an unhandled message type.
        holder.tv_msg.setText(getPreview(conversation.getLatestMessage()));
        int unread = conversation.getUnreadMessageCount();
        holder.tv_bubblesCount.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        // The count is appended to "" so the String overload of setText is used. Passing the int
        // directly would be read as a resource id.
        holder.tv_bubblesCount.setText(unread + "");
        // Today's messages show the clock time, older ones the date, as in HomeAdapter.
        Date date = new Date(conversation.getSentTime());
        // Dates are compared by their formatted day string. A message sent today at 09:05:03 shows
        // "09:05:03", while one from any earlier day shows its yyyy-MM-dd date.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(date);
        // A sent time of 0 means there is no time to show, so the field is blanked. It would
        // otherwise show the 1970 epoch date.
        if (conversation.getSentTime() == 0) {
            holder.tv_time.setText("");
        } else if (day.equals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()))) {
            holder.tv_time.setText(new SimpleDateFormat("HH:mm:ss").format(date));
        } else {
            holder.tv_time.setText(day);
        }

        if (group) {
            // The callbacks may arrive off the main thread, so view updates go through
            // runOnUiThread. mContext must be an Activity, or the cast fails.
            HttpRequestHelper.getGroupInfo(targetId, new OKHttpCallBack() {
                @Override
                public void onSucess(final String data) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null parse result leaves the row showing the target id.
                            GroupInfoBean groupInfoBean = new Gson().fromJson(data, GroupInfoBean.class);
                            if (groupInfoBean != null) {
                                showInfo(holder, targetId, groupInfoBean.group_name, groupInfoBean.group_avatar);
                            }
                        }
                    });
                }

                @Override
                public void onFail(int error_code, String msg) {

                }
            });
        } else if (!TextUtils.isEmpty(targetId) && TextUtils.isDigitsOnly(targetId)) {
            HttpRequestHelper.info(Integer.parseInt(targetId), new OKHttpCallBack() {
                @Override
                public void onSucess(final String data) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InfoBean infoBean = new Gson().fromJson(data, InfoBean.class);
                            if (infoBean != null) {
                                showInfo(holder, targetId, infoBean.getName(), infoBean.getAvatar());
                            }
                        }
                    });
                }

                @Override
                public void onFail(int error_code, String msg) {

                }
            });
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name comes from the row's text, so it is the looked-up name if the answer
                // has arrived and the target id otherwise.
                String name = holder.tv_name.getText().toString();
                if (group) {
                    RongIM.getInstance().startGroupChat(mContext, targetId, name);
                } else {
                    // The current user from the application object becomes the sender UserInfo. A
                    // null avatar becomes a null Uri instead of being parsed.
                    UserBean userBean = CMHSApplication.getInstances().getUserBean();
                    UserInfo userInfo = new UserInfo(userBean.getId() + "", userBean.getName(),
                            userBean.getAvatar() != null ? Uri.parse(userBean.getAvatar()) : null);
                    mContext.startActivity(new Intent(mContext, ChatActivity.class)
                            .putExtra("uid", userBean.getId() + "")
                            .putExtra("userinfo", userInfo)
                            .putExtra("buyerName", name)
                            .putExtra("shou", targetId)
                            .putExtra("shouHead", holder.head));
                }
            }
        });
    }

    /**
     * Skips the answer of a lookup when the row has been rebound to another conversation.
     */
    private void showInfo(ViewHolder holder, String targetId, String name, String head) {
        if (!targetId.equals(holder.itemView.getTag())) {
            return;
        }
        // An empty or null name falls back to the target id.
        holder.tv_name.setText(TextUtils.isEmpty(name) ? targetId : name);
        // The avatar url is kept on the holder so a tap can pass it to ChatActivity.
        holder.head = head;
        loader.displayImage(head, holder.civ_head, options);
    }

    /**
     * Maps the last message to preview text. An ImageMessage shows "[报价消息]" when it has an extra
     * and "[图片]" otherwise. A null message or any other type gives "", since instanceof is false
     * for null.
     */
    private String getPreview(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            // An image with an extra is an order card.
            return TextUtils.isEmpty(((ImageMessage) content).getExtra()) ? "[图片]" : "[报价消息]";
        } else if (content instanceof VoiceMessage) {
            return "[语音消息]";
        } else if (content instanceof ContactMessage) {
            return "[个人名片]";
        }
        return "";
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civ_head;
        TextView tv_name, tv_msg, tv_time, tv_bubblesCount;
        /**
         * The avatar url that showInfo last applied to this row. ChatActivity receives it as
         * "shouHead".
         */
        String head;

        ViewHolder(View itemView) {
            super(itemView);
            civ_head = (CircleImageView) itemView.findViewById(R.id.civ_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_msg = (TextView) itemView.findViewById(R.id.tv_msg);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            tv_bubblesCount = (TextView) itemView.findViewById(R.id.tv_bubblesCount);
        }
    }
}

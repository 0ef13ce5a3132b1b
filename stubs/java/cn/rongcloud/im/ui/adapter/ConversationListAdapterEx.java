// Stand-in for the IM SDK demo's conversation list adapter: one TextView row per conversation
// (name, unread count, latest message), built in code.
package cn.rongcloud.im.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import io.rong.contactcard.message.ContactMessage;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

public class ConversationListAdapterEx extends BaseAdapter {
    private final Context mContext;
    private final List<Conversation> mList = new ArrayList<>();

    public ConversationListAdapterEx(Context context) {
        mContext = context;
    }

    public void setConversationList(List<Conversation> list) {
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /** The cached user's name for a private chat, otherwise the target id. */
    public String getTitle(Conversation c) {
        UserInfo info = RongIM.getInstance().getUserInfoFromCache(c.getTargetId());
        return info != null && c.getConversationType() == Conversation.ConversationType.PRIVATE ? info.getName() : c.getTargetId();
    }

    private String preview(MessageContent content) {
        if (content instanceof TextMessage) {
            return ((TextMessage) content).getContent();
        } else if (content instanceof ImageMessage) {
            return "[图片]";
        } else if (content instanceof VoiceMessage) {
            return "[语音消息]";
        } else if (content instanceof ContactMessage) {
            return "[个人名片]";
        } else if (content instanceof InformationNotificationMessage) {
            return ((InformationNotificationMessage) content).getMessage();
        }
        return "";
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Conversation getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
        int pad = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        Conversation c = mList.get(position);
        String unread = c.getUnreadMessageCount() > 0 ? " (" + c.getUnreadMessageCount() + ")" : "";
        tv.setText(getTitle(c) + unread + "\n" + preview(c.getLatestMessage()));
        return tv;
    }
}

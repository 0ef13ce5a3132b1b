/*
 * Lists system messages with title, content and date, and opens MessageDetailsActivity for the
 * tapped message. One adapter serves both tabs. The type field, changed through setType, only
 * controls whether each row shows the unread dot. Rows are recycled through a ViewHolder kept in
 * the tag.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.MessageBean;
import com.quarero.chamahushi.ui.activity.MessageDetailsActivity;

import java.util.List;

/**
 * 系统消息列表，点击查看消息详情
 */
public class MessageAdapter extends BaseAdapter {
    private Context mContext;
    private List<MessageBean> mData;
    /**
     * 1 for the unread tab, which marks each row with a dot, 2 for the read tab.
     */
    private int type = 1;

    /**
     * The list is stored as given. A null list counts as empty.
     */
    public MessageAdapter(Context context, List<MessageBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * The new type applies to every row, but only after the caller triggers a redraw such as
     * notifyDataSetChanged.
     */
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the root's layout_ attributes are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_message, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.v_dot = view.findViewById(R.id.v_dot);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final MessageBean bean = mData.get(position);
        holder.tv_title.setText(bean.getTitle());
        holder.tv_content.setText(bean.getContent());
        holder.tv_date.setText(bean.getCreated_at());
        // Only type 1 shows the dot. Any other value, not just 2, hides it.
        holder.v_dot.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the details marks the message read on the server.
                mContext.startActivity(new Intent(mContext, MessageDetailsActivity.class)
                        .putExtra("id", bean.getId() + "")
                        .putExtra("type", bean.getType() + ""));
            }
        });
        return view;
    }

    private static class ViewHolder {
        TextView tv_title, tv_content, tv_date;
        View v_dot;
        LinearLayout ll_root;
    }
}

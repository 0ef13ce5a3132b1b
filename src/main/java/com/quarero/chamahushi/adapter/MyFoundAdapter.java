/*
 * Shows the user's own posts, each with its date, text, follow count and an image grid, plus
 * optional delete and share buttons. Callers attach handlers through setOnDel and setOnShare. A
 * button is visible only when its handler is set, and a tap passes the row's position to that
 * handler. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.FoundBean;
import com.quarero.chamahushi.bean.ImagesBean;
import com.quarero.chamahushi.ui.weight.NineGridTestLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的生意圈：自己发布的帖子，可删除、分享
 */
public class MyFoundAdapter extends BaseAdapter {
    private Context mContext;
    private List<FoundBean> mData;
    /**
     * Both handlers are optional. While one is null its button stays hidden.
     */
    private OnDel onDel;
    private OnShare onShare;

    /**
     * The list is stored as given. A null list shows zero rows.
     */
    public MyFoundAdapter(Context context, List<FoundBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setOnDel(OnDel onDel) {
        this.onDel = onDel;
    }

    public void setOnShare(OnShare onShare) {
        this.onShare = onShare;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root's layout_ attributes are ignored.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_myfound, null);
            holder = new ViewHolder();
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_followNum = (TextView) convertView.findViewById(R.id.tv_followNum);
            holder.gv_img = (NineGridTestLayout) convertView.findViewById(R.id.layout_nine_grid);
            holder.ll_del = (LinearLayout) convertView.findViewById(R.id.ll_del);
            holder.ll_share = (LinearLayout) convertView.findViewById(R.id.ll_share);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FoundBean bean = mData.get(position);
        holder.tv_date.setText(bean.getCreated_format());
        holder.tv_content.setText(bean.getTitle());
        // Appending to "" makes setText take a String. A bare int would be read as a resource id.
        holder.tv_followNum.setText(bean.getFollow_num() + "");
        // Each row gets its own url list, since the grid keeps the list it is given.
        ArrayList<String> urls = new ArrayList<>();
        List<ImagesBean> images = bean.getImages();
        // A post with a null image list gets an empty url list.
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                urls.add(images.get(i).getUrl());
            }
        }
        holder.gv_img.setIsShowAll(false);
        holder.gv_img.setUrlList(urls);
        // Without a listener (MyFoundActivity sets none) the buttons are hidden.
        holder.ll_del.setVisibility(onDel != null ? View.VISIBLE : View.GONE);
        holder.ll_share.setVisibility(onShare != null ? View.VISIBLE : View.GONE);
        // The listeners are set even when the buttons are hidden. A GONE view gets no taps, so the
        // null handler is never called from a hidden button.
        holder.ll_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the index in mData at bind time. It stays valid only while the
                // list is unchanged.
                onDel.onDel(position);
            }
        });
        holder.ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShare.onShare(position);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_date, tv_content, tv_followNum;
        NineGridTestLayout gv_img;
        LinearLayout ll_del, ll_share;
    }

    /**
     * Receives the index in mData of the post whose delete button was tapped.
     */
    public interface OnDel {
        void onDel(int position);
    }

    /**
     * Receives the index in mData of the post whose share button was tapped.
     */
    public interface OnShare {
        void onShare(int position);
    }
}

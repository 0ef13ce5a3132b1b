/*
 * Filters contacts by phone number. mShow holds those contacts in mData whose mobile contains
 * mPhoneSearch, and getCount, getItem and getView read only mShow. setPhoneSearch just stores the
 * text; the overridden notifyDataSetChanged rebuilds mShow before telling the list, so the count
 * and the rows come from the same filtered list. Tapping a row opens DataInfoActivity with that
 * contact's id.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索我的联系人。mData 是全部联系人，只显示手机号包含搜索内容的；还没有搜索时显示全部
 */
public class SearchContactAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference, so edits to it show only after notifyDataSetChanged refilters.
     */
    private List<PersonBean> mData;
    /**
     * Initialised at its declaration so that filter can clear it during the constructor.
     */
    private List<PersonBean> mShow = new ArrayList<>();
    /**
     * A null or empty value means no filter.
     */
    private String mPhoneSearch;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public SearchContactAdapter(Context context, List<PersonBean> data) {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)
                .showImageForEmptyUri(R.mipmap.tx_caise)
                .showImageOnFail(R.mipmap.tx_caise)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // mPhoneSearch is still null here, so the first filter shows every contact.
        filter();
    }

    /**
     * Takes effect on the next notifyDataSetChanged.
     */
    public void setPhoneSearch(String phone) {
        this.mPhoneSearch = phone;
    }

    @Override
    public void notifyDataSetChanged() {
        // Refiltering comes first, so the list already sees the new count when it asks after the
        // notification.
        filter();
        super.notifyDataSetChanged();
    }

    private void filter() {
        // Clearing before the null check means nothing is shown when mData is null.
        mShow.clear();
        if (mData == null) {
            return;
        }
        for (PersonBean bean : mData) {
            // A plain substring match that keeps mData's order. For example, searching 138 keeps
            // 13800001111. A contact with a null mobile is dropped once any search text is set.
            if (TextUtils.isEmpty(mPhoneSearch) || (bean.getMobile() != null && bean.getMobile().contains(mPhoneSearch))) {
                mShow.add(bean);
            }
        }
    }

    @Override
    public int getCount() {
        return mShow.size();
    }

    @Override
    public Object getItem(int i) {
        return mShow.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_searchcontact, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final PersonBean bean = mShow.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_mobile.setText(bean.getMobile());
        loader.displayImage(bean.getAvatar(), holder.civ_head, options);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DataInfoActivity receives the contact's id under the extra key id.
                mContext.startActivity(new Intent(mContext, DataInfoActivity.class).putExtra("id", bean.getId()));
            }
        });
        return view;
    }

    private static class ViewHolder {
        CircleImageView civ_head;
        TextView tv_name, tv_mobile;
        LinearLayout ll_root;
    }
}

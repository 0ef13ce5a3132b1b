/*
 * Binds contacts into a sorted ListView, each row showing the name, an avatar loaded through
 * ImageLoader, and either a selection tick or a marker. setIsSelect switches between the two modes
 * with the string "1". In select mode a row is ticked when its id is among the group member ids or
 * the person is in the picked list. setGroupUsers and setSelectData replace those lists and
 * refresh the list; setIsSelect does not refresh.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PersonBean;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortListViewAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public class PersonListViewAdapter extends BaseSortListViewAdapter<PersonBean, PersonListViewAdapter.ViewHolder> {


    /**
     * "1" turns on select mode; any other value, including the default "0", shows the marker
     * instead.
     */
    private String mIsSelect = "0";
    private List<PersonBean> mSelectData = new ArrayList<>();
    /**
     * contains matches by equals, so a row counts as a member only when getId yields an Integer of
     * the same value.
     */
    private List<Integer> mGroupUsers = new ArrayList<>();
    private ImageLoader loader = ImageLoader.getInstance();
    /**
     * Shows tx_caise while loading, for an empty address and on failure. It caches in memory and
     * on disk and decodes to RGB_565, which uses two bytes per pixel instead of four for
     * ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.mipmap.tx_caise).showImageForEmptyUri(R.mipmap.tx_caise)
            .showImageOnFail(R.mipmap.tx_caise).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build();


    public PersonListViewAdapter(Context context, List<PersonBean> datas) {

        super(context, datas);

    }

    /**
     * No refresh is made here, so the mode change appears on the next bind, unlike the two setters
     * below.
     */
    public void setIsSelect(String isSelect) {
        mIsSelect = isSelect;
    }

    public void setGroupUsers(List<Integer> groupUsers) {
        // The caller's list is kept by reference, so later changes to it show on the next bind.
        this.mGroupUsers = groupUsers;
        notifyDataSetChanged();
    }

    /**
     * The picked people: their rows are drawn ticked, however often the rows are bound again.
     */
    public void setSelectData(List<PersonBean> selectData) {
        // Matching picked people relies on PersonBean equals, since contains compares with it.
        this.mSelectData = selectData;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = convertView.findViewById(R.id.list_item_tv_name);
        viewHolder.civ_head = convertView.findViewById(R.id.civ_head);
        viewHolder.mSelectIcon = convertView.findViewById(R.id.select_icon);
        viewHolder.iv_zhuchang = convertView.findViewById(R.id.iv_zhuchang);
        return viewHolder;
    }

    @Override
    public void bindValues(ViewHolder holder, final int position) {
        holder.tvName.setText(mDatas.get(position).getName());

        // Calling equals on mIsSelect means a null passed to setIsSelect makes every bind throw.
        if (mIsSelect.equals("1")) {
            holder.mSelectIcon.setVisibility(View.VISIBLE);
            // Members of the group and picked people are ticked.
            holder.mSelectIcon.setSelected(mGroupUsers.contains(mDatas.get(position).getId())
                    || mSelectData.contains(mDatas.get(position)));
        } else {
            holder.mSelectIcon.setVisibility(View.GONE);

            // A row is marked only when is_qy is "1"; otherwise the marker is INVISIBLE and still
            // keeps its space in the row.
            holder.iv_zhuchang.setVisibility(mDatas.get(position).is_qy.equals("1")?View.VISIBLE:View.INVISIBLE);

        }

        // All four listener callbacks are empty; placeholders and failure images come from options
        // alone.
        loader.displayImage(mDatas.get(position).getAvatar(), holder.civ_head,
                options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_contact;
    }

    public static class ViewHolder extends BaseViewHolder {
        protected TextView tvName;
        protected ImageView civ_head;
        protected ImageView mSelectIcon;
        ImageView  iv_zhuchang;
    }


}

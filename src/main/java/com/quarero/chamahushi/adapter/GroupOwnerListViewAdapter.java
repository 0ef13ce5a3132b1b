/*
 * Lists GroupUserBean members by name and avatar in item_contact rows of the letter-sidebar list
 * base. A string flag set through setIsSelect controls a selection icon. With "1", each row shows
 * the icon, marked selected when the member's id is in mGroupUsers. With any other value, the icon
 * is removed from the layout.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.GroupUserBean;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;
import io.rong.imageloader.core.assist.FailReason;
import io.rong.imageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortListViewAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public class GroupOwnerListViewAdapter extends BaseSortListViewAdapter<GroupUserBean, GroupOwnerListViewAdapter.ViewHolder>
{
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Only "1" turns selection mode on; the default "0" and any other value leave it off. It must
     * not be null, because bindValues calls equals on it.
     */
    private String mIsSelect = "0";
    private List<Integer> mGroupUsers = new ArrayList<>();

    /**
     * Takes effect at the next bind, so rows already on screen change only after
     * notifyDataSetChanged.
     */
    public void setIsSelect(String isSelect)
    {
        mIsSelect = isSelect;
    }

    public GroupOwnerListViewAdapter(Context context, List<GroupUserBean> list)
    {
        super(context, list);
        loader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.tx_caise)// 加载图片时的图片
                .showImageForEmptyUri(R.mipmap.tx_caise)// 没有图片资源时的图片
                .showImageOnFail(R.mipmap.tx_caise)// 加载失败时的图片
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
                .build();
    }

    /**
     * Looks up the three row views in an item_contact view for bindValues to fill.
     */
    @Override
    public ViewHolder getViewHolder(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.list_item_tv_name);
        viewHolder.civ_head = (ImageView) convertView.findViewById(R.id.civ_head);
        viewHolder.mSelectIcon = (ImageView) convertView.findViewById(R.id.select_icon);
        return viewHolder;
    }

    @Override
    public void bindValues(final ViewHolder viewHolder, final int position)
    {
        viewHolder.tvName.setText(mDatas.get(position).name);
        if (mIsSelect.equals("1"))
        {
            viewHolder.mSelectIcon.setVisibility(View.VISIBLE);
            // List.contains compares with equals. The selected state is set to true or false on
            // every bind, so a recycled icon never keeps the previous row's state.
            if(mGroupUsers.contains(mDatas.get(position).id))
            {
                viewHolder.mSelectIcon.setSelected(true);
            }
            else
            {
                viewHolder.mSelectIcon.setSelected(false);
            }
        }
        else
        {
            // GONE collapses the icon's space while selection mode is off.
            viewHolder.mSelectIcon.setVisibility(View.GONE);
        }
        // The avatar loads with the placeholder, caching and RGB_565 options built in the
        // constructor.
        loader.displayImage(mDatas.get(position).avatar, viewHolder.civ_head, options, new ImageLoadingListener()
        {
            @Override
            public void onLoadingStarted(String s, View view)
            {}

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason)
            {}

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap)
            {}

            @Override
            public void onLoadingCancelled(String s, View view)
            {}
        });
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.item_contact;
    }

    public static class ViewHolder extends BaseViewHolder
    {
        protected TextView tvName;
        protected ImageView civ_head;
        protected ImageView mSelectIcon;
    }
}

/*
 * Multi-select list of PersonBean contacts in the letter-sidebar list base. Each row shows a name
 * and avatar plus a marker for whether the row is picked. Tapping a row toggles it in a map keyed
 * by the position as a string, reports the change to OnSelect, and redraws every row so the marker
 * follows the map. getSelect hands out that same map object.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PersonBean;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortListViewAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public class GroupContactAdapter extends BaseSortListViewAdapter<PersonBean, GroupContactAdapter.ViewHolder>
{
    private ImageLoader loader;
    private DisplayImageOptions options;
    private OnSelect onSelect;

    public void setOnSelect(OnSelect onSelect)
    {
        this.onSelect = onSelect;
    }

    public interface OnSelect
    {
        /**
         * isAdd is true when a tap added a row to the selection and false when a tap removed one.
         */
        void onSelect(boolean isAdd);
    }
    /**
     * Keys are row positions as strings; for example, row 3 is "3". A pick therefore belongs to an
     * index in mDatas, not to a person. Values are the beans as they were at pick time.
     */
    private HashMap<String, PersonBean> selected = new HashMap<>();

    /**
     * Returns the live map, not a copy, so changes made through it show on the next redraw.
     */
    public HashMap<String, PersonBean> getSelect()
    {
        return selected;
    }

    public GroupContactAdapter(Context context, List<PersonBean> list)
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

    @Override
    public ViewHolder getViewHolder(View convertView)
    {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.list_item_tv_name);
        viewHolder.civ_head = (ImageView) convertView.findViewById(R.id.civ_head);
        viewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
        viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
        return viewHolder;
    }

    /**
     * Called for each bound row. The click listener is replaced every time so that it toggles the
     * position this holder now shows.
     */
    @Override
    public void bindValues(final ViewHolder viewHolder, final int position)
    {
        viewHolder.tvName.setText(mDatas.get(position).getName());
        loader.displayImage(mDatas.get(position).getAvatar(), viewHolder.civ_head, options);
        viewHolder.ll_root.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A present key means a second tap: the entry is removed and onSelect(false)
                // fires. Otherwise the bean is stored and onSelect(true) fires.
                if (selected.get(position + "") != null)
                {
                    selected.remove(position + "");
                    if (onSelect != null)
                    {
                        onSelect.onSelect(false);
                    }
                }
                else
                {
                    selected.put(position + "", mDatas.get(position));
                    if (onSelect != null)
                    {
                        onSelect.onSelect(true);
                    }
                }
                // Redraws every row so the marker below is set again from the map.
                notifyDataSetChanged();
            }
        });
        // Both branches set the marker, because a recycled holder keeps the previous row's
        // background.
        if (selected.get(position + "") != null)
        {
            viewHolder.iv_add.setBackgroundResource(R.mipmap.zhifu_yx);
        }
        else
        {
            viewHolder.iv_add.setBackgroundResource(R.mipmap.zhifu_wx);
        }
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.item_contact_add;
    }

    public static class ViewHolder extends BaseViewHolder
    {
        protected TextView tvName;
        protected ImageView civ_head;
        protected ImageView iv_add;
        private LinearLayout ll_root;
    }
}

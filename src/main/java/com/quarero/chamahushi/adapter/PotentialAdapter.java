/*
 * Supplies the rows of a letter-sorted list of suggested friends, each with a name, an avatar and
 * an added/add label. It works through three hooks of the sorting base adapter: the layout id,
 * building a ViewHolder from a row view, and binding values for a position. The items themselves
 * are held by the base class as mDatas.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.RecommendListBean;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortListViewAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

/**
 * 潜在好友，按字母排序。行的点击由 PotentialActivity 的 item click 处理
 */
public class PotentialAdapter extends BaseSortListViewAdapter<RecommendListBean, PotentialAdapter.ViewHolder> {

    private ImageLoader loader;
    private DisplayImageOptions options;

    public PotentialAdapter(Context context, List<RecommendListBean> list) {
        super(context, list);
        loader = ImageLoader.getInstance();
        // One options object serves every row. It shows the tx_caise placeholder while loading,
        // for an empty address and on failure. It caches in memory and on disk, honours EXIF
        // orientation, and decodes as RGB_565 at 2 bytes a pixel instead of 4.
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

    @Override
    public int getLayoutId() {
        return R.layout.item_potential;
    }

    public static class ViewHolder extends BaseViewHolder {
        protected TextView tv_name;
        protected ImageView civ_head;
        protected TextView tv_add;
    }

    @Override
    public ViewHolder getViewHolder(View convertView) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        viewHolder.civ_head = (ImageView) convertView.findViewById(R.id.civ_head);
        viewHolder.tv_add = (TextView) convertView.findViewById(R.id.tv_add);
        return viewHolder;
    }

    @Override
    public void bindValues(ViewHolder holder, int position) {
        holder.tv_name.setText(mDatas.get(position).getName());
        loader.displayImage(mDatas.get(position).getAvatar(), holder.civ_head, options);
        // is_add 1 means already a contact; the row then opens the profile instead.
        holder.tv_add.setText(mDatas.get(position).getIs_add() == 1 ? "已添加" : "添加");
    }
}

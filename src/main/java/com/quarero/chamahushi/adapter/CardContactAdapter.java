/*
 * Binds PersonBean contacts into item_cardcontact rows for a letter-sorted list built on the
 * sidebar library's BaseSortListViewAdapter, overriding its layout, holder and binding hooks. Each
 * row shows a name and an avatar loaded through the shared ImageLoader. A tap on a row reports its
 * position to the OnSelect listener when one is set.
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

import java.util.List;

import me.zhouzhuo.zzletterssidebar.adapter.BaseSortListViewAdapter;
import me.zhouzhuo.zzletterssidebar.viewholder.BaseViewHolder;

public class CardContactAdapter extends BaseSortListViewAdapter<PersonBean, CardContactAdapter.ViewHolder> {

    /**
     * Optional; until it is set, row taps do nothing.
     */
    private OnSelect onSelect;
    private ImageLoader loader;
    private DisplayImageOptions options;

    public void setOnSelect(OnSelect onSelect) {
        this.onSelect = onSelect;
    }

    public CardContactAdapter(Context context, List<PersonBean> list) {
        super(context, list);
        loader = ImageLoader.getInstance();
        // Uses the same placeholder, caching and RGB_565 settings as the other list adapters, so a
        // missing or failed avatar shows tx_caise.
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
        return R.layout.item_cardcontact;
    }

    public static class ViewHolder extends BaseViewHolder {

        protected TextView tvName;
        protected ImageView civ_head;
        protected ImageView iv_add;
        private LinearLayout ll_root;
    }


    @Override
    public ViewHolder getViewHolder(View convertView) {
        // Resolves the row's views once per inflated view; bindValues then fills them by position.
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.tvName = (TextView) convertView.findViewById(R.id.list_item_tv_name);
        viewHolder.civ_head = (ImageView) convertView.findViewById(R.id.civ_head);
        viewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
        viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
        return viewHolder;
    }

    @Override
    public void bindValues(ViewHolder holder, final int position) {
        holder.tvName.setText(mDatas.get(position).getName());
        loader.displayImage(mDatas.get(position).getAvatar(), holder.civ_head, options);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The null check lets rows be tapped safely before a listener is attached.
                if (onSelect != null)
                    onSelect.onSelect(position);
            }
        });

    }

    /**
     * Receives the tapped row's index into the adapter's list; the caller maps it back to its own
     * data.
     */
    public interface OnSelect {
        void onSelect(int position);
    }

}

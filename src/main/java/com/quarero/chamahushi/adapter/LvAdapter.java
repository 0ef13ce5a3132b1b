/*
 * Lists buyers or sellers as rows that slide open to show a delete button, built on the slide
 * adapter. The constructor stores the caller's list as given and builds shared image options. Each
 * new row is registered once with bindSlideState. Every bind then updates the row's position with
 * bindSlidePosition, so the ids from getBindOnClickViewsIds reach the caller's listener together
 * with the right row. Name and avatar are rebound on each call.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PersonBean;
import com.solo.library.SlideBaseAdapter;
import com.solo.library.SlideTouchView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的买家/我的卖家列表，左滑删除
 */
public class LvAdapter extends SlideBaseAdapter {
    private Context mContext;
    private List<PersonBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public LvAdapter(Context context, List<PersonBean> data) {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        // The tx_caise placeholder covers loading, an empty url and a failed load. Images are
        // cached in memory and on disk and decoded as RGB_565.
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
     * The caller's listener gets btn_del for a delete and ll_root for a tap on the row.
     */
    @Override
    public int[] getBindOnClickViewsIds() {
        return new int[]{R.id.btn_del, R.id.ll_root};
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row has id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the root's layout_ attributes are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_lv, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.mSlideTouchView = (SlideTouchView) view.findViewById(R.id.mSlideTouchView);
            view.setTag(holder);
            // Registration happens only when the row is inflated. A recycled row was already
            // registered the first time.
            bindSlideState(holder.mSlideTouchView);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The position is refreshed on every bind, because a recycled row now stands for a
        // different entry. Skipping this would report the row's old index.
        bindSlidePosition(holder.mSlideTouchView, position);
        holder.tv_name.setText(mData.get(position).getName());
        loader.displayImage(mData.get(position).getAvatar(), holder.civ_head, options);
        return view;
    }

    private static class ViewHolder {
        CircleImageView civ_head;
        TextView tv_name;
        SlideTouchView mSlideTouchView;
    }
}

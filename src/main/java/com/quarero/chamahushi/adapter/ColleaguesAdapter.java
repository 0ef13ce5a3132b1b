/*
 * Lists colleagues as rows with avatar and name, built on the slide adapter but with sliding
 * switched off so rows cannot be swiped. The constructor stores the caller's list as given and
 * builds one set of image options shared by all rows. Rows are recycled through a ViewHolder kept
 * in the tag. Tapping a row opens DataInfoActivity with the colleague's id. Unlike LvAdapter, it
 * never calls bindSlideState or bindSlidePosition.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PersonBean;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.solo.library.SlideBaseAdapter;
import com.solo.library.SlideTouchView;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 我的同事。同事不能删除，所以不能左滑，点击查看详细资料
 */
public class ColleaguesAdapter extends SlideBaseAdapter {
    private Context mContext;
    private List<PersonBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public ColleaguesAdapter(Context context, List<PersonBean> data) {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        // The tx_caise placeholder covers loading, an empty url and a failed load. Images are
        // cached in memory and on disk and decoded as RGB_565 to halve the memory per pixel.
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
     * Required by the slide base adapter. Rows are not bound to slide state and sliding is switched
     * off, so btn_del never shows.
     */
    @Override
    public int[] getBindOnClickViewsIds() {
        return new int[]{R.id.btn_del};
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // The null parent means the root's layout_ attributes from item_colleagues are
            // ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_colleagues, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            holder.mSlideTouchView = (SlideTouchView) view.findViewById(R.id.mSlideTouchView);
            // Sliding is disabled once, when the row is inflated. Recycled rows keep that setting
            // because only this adapter creates them.
            holder.mSlideTouchView.setEnabled(false);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Name and avatar are rebound on every call, so a recycled row never keeps the previous
        // person's data.
        holder.tv_name.setText(mData.get(position).getName());
        loader.displayImage(mData.get(position).getAvatar(), holder.civ_head, options);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures only the position and reads the id from mData at tap time.
                // If the list changes between bind and tap, the id of whatever now sits at that
                // index is sent.
                mContext.startActivity(new Intent(mContext, DataInfoActivity.class).putExtra("id", mData.get(position).getId()));
            }
        });
        return view;
    }

    private static class ViewHolder {
        CircleImageView civ_head;
        TextView tv_name;
        LinearLayout ll_root;
        SlideTouchView mSlideTouchView;
    }
}

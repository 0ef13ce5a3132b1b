/*
 * Lists recommended business partners in item_recommend rows, each with an avatar, a name, an
 * address and the partner's tags joined by spaces. Tapping the add label opens
 * AddContactForRecommendActivity with the row's bean as the data extra. Avatars load through the
 * shared image loader, using one set of options built in the constructor.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.RecommendListBean;
import com.quarero.chamahushi.ui.activity.AddContactForRecommendActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 推荐生意伙伴，点击添加进入添加联系人
 */
public class RecommendAdapter extends BaseAdapter {
    private Context mContext;
    private List<RecommendListBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public RecommendAdapter(Context context, List<RecommendListBean> data) {
        this.mContext = context;
        this.mData = data;
        loader = ImageLoader.getInstance();
        // The tx_caise placeholder covers loading, a missing address and a failed load. RGB_565
        // halves bitmap memory compared with ARGB_8888, and both the memory and disk caches are
        // on.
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
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_recommend, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_class = (TextView) view.findViewById(R.id.tv_class);
            holder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            holder.tv_add = (TextView) view.findViewById(R.id.tv_add);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final RecommendListBean bean = mData.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_address.setText(bean.getAddress());
        loader.displayImage(bean.getAvatar(), holder.civ_head, options);
        // Tags are joined by single spaces with none in front, so tags A, B and C give "A B C".
        // Null tags leave an empty string, which also clears any text left by a recycled row.
        StringBuffer sb = new StringBuffer();
        if (bean.getTags() != null) {
            for (int i = 0; i < bean.getTags().size(); i++) {
                sb.append(i == 0 ? "" : " ").append(bean.getTags().get(i).getName());
            }
        }
        holder.tv_class.setText(sb.toString());
        // Only the add label gets a listener here; this adapter does not handle taps elsewhere on
        // the row.
        holder.tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean itself travels in the Intent, so RecommendListBean must be a type
                // putExtra accepts, such as Serializable or Parcelable.
                mContext.startActivity(new Intent(mContext, AddContactForRecommendActivity.class).putExtra("data", bean));
            }
        });
        return view;
    }

    private static class ViewHolder {
        CircleImageView civ_head;
        TextView tv_name, tv_class, tv_address, tv_add;
    }
}

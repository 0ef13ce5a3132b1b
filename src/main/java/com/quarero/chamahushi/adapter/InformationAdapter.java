/*
 * Lists articles as rows with an image, title and summary, and opens InformationDetailActivity for
 * the tapped article. The adapter starts with no list and shows nothing until
 * setArticleItemBeanList supplies one. Rows are recycled through a ViewHolder kept in the tag.
 * Images load through the shared ImageLoader with the default_error placeholder.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ArticleItemBean;
import com.quarero.chamahushi.ui.activity.InformationDetailActivity;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 资讯文章列表，点击打开文章详情
 */
public class InformationAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArticleItemBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    /**
     * No list is set yet, so getCount returns 0 until setArticleItemBeanList is called.
     */
    public InformationAdapter(Context context) {
        this.mContext = context;
        loader = ImageLoader.getInstance();
        // default_error is shown while loading, for an empty url and on failure. The image is
        // cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.default_error)
                .showImageForEmptyUri(R.mipmap.default_error)
                .showImageOnFail(R.mipmap.default_error)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Stores the caller's list as given and redraws. Passing null empties the view.
     */
    public void setArticleItemBeanList(List<ArticleItemBean> list) {
        this.mData = list;
        notifyDataSetChanged();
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflating without a parent drops the root's layout_ attributes.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_information, null);
            holder = new ViewHolder();
            holder.iv_image = (ImageView) view.findViewById(R.id.iv_image);
            holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            holder.tv_summary = (TextView) view.findViewById(R.id.tv_summary);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The bean is captured at bind time, and the click listener is replaced on every bind, so
        // a recycled row opens the article it currently shows.
        final ArticleItemBean bean = mData.get(position);
        holder.tv_title.setText(bean.title);
        holder.tv_summary.setText(bean.summary);
        loader.displayImage(bean.image, holder.iv_image, options);
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides the id, the title, summary and image url are passed exactly as this row
                // holds them.
                mContext.startActivity(new Intent(mContext, InformationDetailActivity.class)
                        .putExtra("id", bean.id)
                        .putExtra("title", bean.title)
                        .putExtra("summary", bean.summary)
                        .putExtra("image_url", bean.image));
            }
        });
        return view;
    }

    private static class ViewHolder {
        ImageView iv_image;
        TextView tv_title, tv_summary;
        LinearLayout ll_root;
    }
}

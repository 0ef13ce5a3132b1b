/*
 * Lists incoming contact requests with avatar, name, greeting and a state label. A tap routes by
 * state: a pending request opens the verification page, an accepted one opens the person's
 * profile, and any other state does nothing. The constructor stores the caller's list and builds
 * shared image options. Rows are recycled through a ViewHolder kept in the tag.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.NewContactBean;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;
import com.quarero.chamahushi.ui.activity.DetaInfoVerActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import io.rong.imageloader.core.DisplayImageOptions;
import io.rong.imageloader.core.ImageLoader;

import java.util.List;

/**
 * 新联系人：别人发来的添加申请。待验证的点击进入验证页，已通过的点击查看详细资料
 */
public class NewContactAdapter extends BaseAdapter {
    private Context mContext;
    private List<NewContactBean> mData;
    private final ImageLoader loader;
    private final DisplayImageOptions options;

    public NewContactAdapter(Context context, List<NewContactBean> data) {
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

    @Override
    public int getCount() {
        // A null list means zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated without a parent, so the root's layout_ attributes are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_newcontact, null);
            holder = new ViewHolder();
            holder.civ_head = (CircleImageView) view.findViewById(R.id.civ_head);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            holder.tv_state = (TextView) view.findViewById(R.id.tv_state);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The bean is captured when bound. The listener below is replaced on each bind, so a
        // recycled row acts on the request it shows.
        final NewContactBean bean = mData.get(position);
        holder.tv_name.setText(bean.getName());
        holder.tv_remark.setText(bean.getSay_hello());
        loader.displayImage(bean.getAvatar(), holder.civ_head, options);
        // State 0 means pending and shows "查看", and 1 shows "已添加". Every other value, such as 2 or
        // -1, shows "已拒绝".
        switch (bean.getState()) {
            case 0:
                holder.tv_state.setText("查看");
                break;
            case 1:
                holder.tv_state.setText("已添加");
                break;
            default:
                holder.tv_state.setText("已拒绝");
                break;
        }
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verification page gets the applicant's user id, the request id and the
                // greeting. State 1 opens the profile by user id only. Any other state leaves the
                // tap with no effect, which matches the "已拒绝" label.
                if (bean.getState() == 0) {
                    mContext.startActivity(new Intent(mContext, DetaInfoVerActivity.class)
                            .putExtra("id", bean.getUser_id())
                            .putExtra("apply_id", bean.getId())
                            .putExtra("remark", bean.getSay_hello()));
                } else if (bean.getState() == 1) {
                    mContext.startActivity(new Intent(mContext, DataInfoActivity.class).putExtra("id", bean.getUser_id()));
                }
            }
        });
        return view;
    }

    private static class ViewHolder {
        CircleImageView civ_head;
        TextView tv_name, tv_remark, tv_state;
        LinearLayout ll_root;
    }
}

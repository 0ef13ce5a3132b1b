/*
 * Binds ContactPhoneBean entries into item_phone rows wrapped in swipeable SlideTouchView
 * containers, built on the library's SlideBaseAdapter. Each row shows the entry's mobile number,
 * and a tap opens DataInfoActivity with the entry's id. btn_del is declared as the view whose
 * clicks the slide adapter binds. Slide state is bound once when a row is inflated, while the
 * row's position is rebound on every getView so recycled rows stay matched to their entry.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solo.library.SlideBaseAdapter;
import com.solo.library.SlideTouchView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ContactPhoneBean;
import com.quarero.chamahushi.ui.activity.DataInfoActivity;

import java.util.List;

/**
 * 通讯录适配器
 */
public class ContactPhoneAdapter extends SlideBaseAdapter {

    private Context mContext;
    private List<ContactPhoneBean> mData;

    public ContactPhoneAdapter(Context mContext, List<ContactPhoneBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    @Override
    public int[] getBindOnClickViewsIds() {
        // The ids returned here are the views inside each slide row that the base adapter binds
        // clicks for; here only the delete button.
        return new int[]{R.id.btn_del};
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Returns the bean itself; an index outside the list throws.
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh holder is made on every call but is replaced by the tagged one when the view is
        // recycled.
        ViewHolder mHolder = new ViewHolder();
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_phone, null);

            mHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            mHolder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            mHolder.mSlideTouchView = (SlideTouchView) view.findViewById(R.id.mSlideTouchView);
            view.setTag(mHolder);
            // Slide state is bound only once, for a newly inflated view; a recycled view keeps its
            // existing binding.
            bindSlideState(mHolder.mSlideTouchView);
        } else {
            mHolder = (ViewHolder) view.getTag();
        }

        // 设置当前position
        bindSlidePosition(mHolder.mSlideTouchView, position);

        // The name field shows the entry's mobile number.
        mHolder.tv_name.setText(mData.get(position).getMobile());
        mHolder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id extra keeps whatever type getId returns.
                mContext.startActivity(new Intent(mContext, DataInfoActivity.class)
                        .putExtra("id", mData.get(position).getId()));
            }
        });
        return view;
    }

    public interface OnDel {
        void onDel(String mobile);
    }

    class ViewHolder {
        TextView tv_name;
        LinearLayout ll_root;
        private SlideTouchView mSlideTouchView;
    }
}

/*
 * Lists a contact's phone numbers, one item_mobile row each, and opens the dialler with the tapped
 * number filled in.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.MobilesBean;

import java.util.ArrayList;

/**
 * 联系人的多个手机号，点击打开拨号界面
 */
public class PhoneAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<MobilesBean> mData;

    public PhoneAdapter(Context context, ArrayList<MobilesBean> data) {
        this.mContext = context;
        this.mData = data;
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
        TextView tv_mobile;
        // Only new rows are inflated. No holder is kept, so the TextView is looked up again on
        // every bind.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_mobile, null);
        }
        tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
        tv_mobile.setText(mData.get(position).getMobile());
        // The number is read from mData when the tap happens, using the bound position. The list
        // must therefore still hold that position at tap time.
        tv_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills in the number and does not place the call.
                mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mData.get(position).getMobile())));
            }
        });
        return view;
    }
}

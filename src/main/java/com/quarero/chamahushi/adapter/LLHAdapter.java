/*
 * Lists bank branches, showing each branch name and its "联行号:" number. Rows are recycled through a
 * ViewHolder kept in the tag. The adapter binds text only and sets no click handling. getItem
 * returns the bean at an index for an item-click handler to read.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.LLHBean;

import java.util.ArrayList;

/**
 * 开户行网点列表。选择由 SelectAccountAddressActivity 的 item click 处理
 */
public class LLHAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<LLHBean> mData;

    /**
     * The list is stored as given. A null list shows zero rows.
     */
    public LLHAdapter(Context context, ArrayList<LLHBean> data) {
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            // Inflated with a null parent, so the root's layout_ attributes are ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_llh, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_number = (TextView) view.findViewById(R.id.tv_number);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.tv_name.setText(mData.get(position).getBranchname());
        // The number is joined to the label by string concatenation, so a null number shows as
        // "null".
        holder.tv_number.setText("联行号:" + mData.get(position).getNumber());
        return view;
    }

    private static class ViewHolder {
        TextView tv_name, tv_number;
    }
}

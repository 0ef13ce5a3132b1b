/*
 * Lists ProductsBean items with their name, count and unit plus two category labels shared by all
 * rows. Add and reduce buttons pass the row's bean to the OnAdd and OnRed callbacks. The adapter
 * changes no count on those taps and only draws what the beans hold. While binding, each product
 * with a count above zero is recorded in mSelectData, and clean resets the count of every recorded
 * product to zero and refreshes.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.ProductsBean;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseAdapter {

    /**
     * class1 and class2 label every row alike and show on the next redraw after they are set.
     */
    private String class1;
    private String class2;
    private String mPhoneSearch;
    /**
     * Filled only in getView, so it holds only products drawn at least once with a positive count;
     * the contains check keeps each bean in it once.
     */
    private List<ProductsBean> mSelectData = new ArrayList<>();


    private Context mContext;

    private List<ProductsBean> mData;

    public ProductsAdapter(Context context, List<ProductsBean> mData) {
        this.mContext = context;
        this.mData = mData;

    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void setOnAdd(OnAdd onAdd) {
        this.onAdd = onAdd;
    }

    public void setClass1(String class1) {
        this.class1 = class1;
    }

    public void setClass2(String class2) {
        this.class2 = class2;
    }

    public void setPhoneSearch(String phoneSearch) {
        this.mPhoneSearch = phoneSearch;
    }

    public void clean() {
        // Entries stay in mSelectData after their count is zeroed. The refresh that follows
        // redraws the rows with a count of 0, so their ll_have panels hide.
        for (int i = 0; i < mSelectData.size(); i++) {
            mSelectData.get(i).setNum(0);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        // A null list gives zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product, null);
            holder = new ViewHolder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.tv_class1 = (TextView) convertView.findViewById(R.id.tv_class1);
            holder.tv_class2 = (TextView) convertView.findViewById(R.id.tv_class2);
            holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            holder.iv_red = (ImageView) convertView.findViewById(R.id.iv_jian);
            holder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.ll_have = (LinearLayout) convertView.findViewById(R.id.ll_have);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(mData.get(position).getName());
        // Appending "" passes text to setText; a bare int would be read as a resource id.
        holder.tv_num.setText(mData.get(position).getNum() + "");
        holder.tv_unit.setText("(" + mData.get(position).getUnit() + ")");
        holder.tv_class1.setText(this.class1);
        // With class1 "Fruit" and class2 "Apple", the row shows "Fruit" and "/Apple"; an empty
        // class2 adds no slash.
        if (!TextUtils.isEmpty(this.class2)) {
            holder.tv_class2.setText("/" + this.class2);
        }

        // A new listener is attached on each bind and captures this position, so a recycled view
        // reports the bean it now shows.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no callback set, a tap does nothing.
                if (onAdd != null) {
                    onAdd.onAdd(mData.get(position));
                }

            }
        });

        holder.iv_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (onRed != null) {
                    onRed.onRed(mData.get(position));
                }
            }
        });


        // A count of 2 shows ll_have and records the bean; a count of 0 hides ll_have.
        if (mData.get(position).getNum() > 0) {
            holder.ll_have.setVisibility(View.VISIBLE);
            if (!mSelectData.contains(mData.get(position))) {
                mSelectData.add(mData.get(position));
            }

        } else {
            holder.ll_have.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView tv_name;
        TextView tv_num;
        TextView tv_unit;
        TextView tv_class1;
        TextView tv_class2;
        ImageView iv_add;
        ImageView iv_red;
        LinearLayout ll_root;
        LinearLayout ll_have;

    }

    /**
     * The callback gets the tapped row's bean. The adapter does not change its count or notify the
     * list itself.
     */
    public interface OnAdd {
        void onAdd(ProductsBean productsBean);
    }

    private OnAdd onAdd;

    public interface OnRed {
        void onRed(ProductsBean productsBean);
    }

    /**
     * Stays null until setOnRed is called, and then reduce taps are ignored.
     */
    private OnRed onRed;

    public void setOnRed(OnRed onRed) {
        this.onRed = onRed;
    }
}

/*
 * Binds GoodsBean items into item_product rows with their name, count and unit plus two category
 * labels shared by all rows. Add and reduce taps go to the OnAdd and OnRed callbacks with the
 * tapped bean. Counts are read as strings, and the count panel ll_have shows for any count other
 * than the exact text "0". No record of chosen goods is kept and no reset is offered.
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
import com.quarero.chamahushi.bean.GoodsBean;

import java.util.List;

public class ProductsPopAdapter extends BaseAdapter {

    /**
     * class1 and class2 label every row alike and take effect on the next redraw.
     */
    private String class1;
    private String class2;
    private String mPhoneSearch;


    /**
     * Keeps the caller's list by reference; the fields it fills are declared further down.
     */
    public ProductsPopAdapter(Context context, List<GoodsBean> mData) {
        this.mContext = context;
        this.mData = mData;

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

    private Context mContext;

    private List<GoodsBean> mData;

    @Override
    public int getCount() {

        // A null list gives zero rows.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so callers read goods from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is inflated fresh; recycled rows reuse the holder in
        // their tag.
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
        // A null count would show here as the text "null".
        holder.tv_num.setText(mData.get(position).getNum() + "");
        holder.tv_unit.setText("(" + mData.get(position).getUnit() + ")");
        holder.tv_class1.setText(this.class1);
        // With class2 "Apple" the second label reads "/Apple"; an empty class2 adds no slash.
        if (!TextUtils.isEmpty(this.class2)) {
            holder.tv_class2.setText("/" + this.class2);
        }

        // The listener is rebuilt on each bind and captures this position, so taps report the bean
        // the row now shows.
        holder.iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

        // The comparison is by text: "0" hides the panel, while "2", "0.0" or "00" show it, and a
        // null count throws here.
        if (!mData.get(position).getNum().equals("0")) {
            holder.ll_have.setVisibility(View.VISIBLE);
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
     * The callback gets the tapped row's bean; the adapter does not change its count or refresh
     * itself.
     */
    public interface OnAdd {
        void onAdd(GoodsBean goodsBean);
    }

    private OnAdd onAdd;

    public interface OnRed {
        void onRed(GoodsBean goodsBean);
    }

    /**
     * Stays null until setOnRed is called, and reduce taps are ignored until then.
     */
    private OnRed onRed;

    public void setOnRed(OnRed onRed) {
        this.onRed = onRed;
    }
}

/*
 * Feeds a list of sliding rows with the goods of one order, one row per GoodsDetailBean. Each row
 * shows the name, a rounded line total, the amount, the quantity, the price per unit and three
 * discount fields. A state that flips between open and closed decides whether getCount reports
 * every good or only the first ten. changeState flips that state without notifying the list, so
 * the caller has to refresh the list before the new count shows. btn_del is handed to the
 * SlideBaseAdapter base as the row view to bind clicks to.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solo.library.SlideBaseAdapter;
import com.solo.library.SlideTouchView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.GoodsDetailBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class OrderDetailAdapter extends SlideBaseAdapter {


    private Context mContext;

    private List<GoodsDetailBean> mData;

    /**
     * CLOSE and OPNE are the only values state takes; it starts as OPNE, so the full list shows
     * until changeState is first called.
     */
    public static final int CLOSE = 1;
    public static final int OPNE = 2;
    private int state = OPNE;

    public OrderDetailAdapter(Context mContext, List<GoodsDetailBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
    }

    /**
     * Flips state and returns the new value, so OPNE gives CLOSE and CLOSE gives OPNE. No notify
     * method is called here, so the new getCount limit appears only after the caller refreshes the
     * list.
     */
    public int changeState() {
        if (state == CLOSE) {
            state = OPNE;
        } else {
            state = CLOSE;
        }
        return state;
    }

    @Override
    public int getCount() {
        // With 25 goods, OPNE reports 25 rows and CLOSE reports 10; with 4 goods, both states
        // report 4. A null list gives 0 in either state.
        if (state == OPNE) {

            return mData != null ? mData.size() : 0;
        } else {
            // In CLOSE the count is at most 10.
            return mData != null ? Math.min(mData.size(), 10) : 0;
        }

    }

    @Override
    public Object getItem(int position) {
        // There is no null guard here, unlike getCount; positions come from getCount, so they stay
        // below the list size.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // Child views are looked up only when a row is inflated fresh; a recycled row takes the
        // holder stored in its tag instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_class1 = (TextView) convertView.findViewById(R.id.tv_class1);
            holder.tv_class2 = (TextView) convertView.findViewById(R.id.tv_class2);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            holder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
            holder.discount_rate = (TextView) convertView.findViewById(R.id.discount_rate);
            holder.discount_amount = (TextView) convertView.findViewById(R.id.discount_amount);
            holder.origin_amount = (TextView) convertView.findViewById(R.id.origin_amount);
            holder.mSlideTouchView=(SlideTouchView)convertView.findViewById(R.id.mSlideTouchView);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each read uses a position below getCount, so in CLOSE state only the first ten goods are
        // ever bound.
        holder.tv_name.setText(mData.get(position).getName());
        // unitPrice保存商品单价
        // num保存数量
        double unitPrice = mData.get(position).getUnit_price();
        double num = mData.get(position).getNum();
        // The line total is unit price times quantity, rounded to two decimals by df, then
        // reformatted by nf so trailing zeros drop and no grouping separator appears. For example,
        // 12.5 x 3 = 37.5 becomes "37.50" and then ¥37.5, and 1234.567 x 2 shows as ¥2469.13.
        // df writes a dot in every locale, so that parseDouble reads it back.
        DecimalFormat df = new DecimalFormat(".00", DecimalFormatSymbols.getInstance(Locale.US));
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false); // 不使用千位分组分隔符
        holder.tv_sum.setText("¥" + nf.format(Double.parseDouble(df.format(unitPrice * num))));
        // tv_price shows the bean's amount as it is, without the rounding applied to tv_sum.
        holder.tv_price.setText("¥" + mData.get(position).getAmount());

        holder.tv_unit.setText(mData.get(position).getCategory());

        GoodsDetailBean good = mData.get(position);

        // Builds a category path of up to four levels: category and sub-category always, then
        // category3 only when non-empty, and category4 only when category3 is also present, e.g.
        // "Fruit/Apple/Red".
        StringBuffer sb = new StringBuffer().append(good.getCategory());

        sb.append("/").append(good.getCategory_sub());
        if (!TextUtils.isEmpty(good.getCategory3())) {
            sb.append("/").append(good.getCategory3());
            if (!TextUtils.isEmpty(good.getCategory4())) {
                sb.append("/").append(good.getCategory4());
            }
        }

        // Puts an "x" in front of the quantity.
        holder.tv_class1.setText("x" + mData.get(position).getNum());
        // Shows the unit price, then "元/" and the unit name.
        holder.tv_class2.setText(mData.get(position).getUnit_price() + "元/" + mData.get(position).getUnit());
        holder.origin_amount.setText(mData.get(position).origin_amount);
        holder.discount_rate .setText(mData.get(position).discount_rate);
        holder.discount_amount.setText(mData.get(position).discount_amount);
        // This is set on every bind, so a recycled row never keeps an enabled slide view.
        holder. mSlideTouchView.setEnabled(false);

        return convertView;
    }

    /**
     * btn_del is the only id returned, so it is the one row view whose click binding is requested
     * from the base adapter.
     */
    @Override
    public int[] getBindOnClickViewsIds() {
        // 绑定点击事件
        return new int[]{R.id.btn_del};
    }

    /**
     * Caches the row's child views, so a recycled row skips the findViewById calls.
     */
    class ViewHolder {
        TextView tv_name;
        TextView tv_sum;
        TextView tv_price;
        TextView tv_class1;
        TextView tv_class2;
        TextView tv_unit;
        LinearLayout ll_root;
        TextView discount_rate;
        TextView discount_amount;
        TextView origin_amount;
        Button btn_del;
        SlideTouchView mSlideTouchView;
    }
}

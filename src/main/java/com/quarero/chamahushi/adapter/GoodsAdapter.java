/*
 * Shows GoodsBean line items in item_goods rows that sit inside a SlideTouchView, and hands the
 * btn_del id to the SlideBaseAdapter base. A two-value state sets the row count: OPNE lists every
 * item, CLOSE caps the list at ten, and changeState flips between them. getView fills the name,
 * amount, category, unit price, quantity and discount fields from each bean's strings.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solo.library.SlideBaseAdapter;
import com.solo.library.SlideTouchView;
import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.GoodsBean;

import java.text.DecimalFormat;
import java.util.List;

public class GoodsAdapter extends SlideBaseAdapter
{
    private Context mContext;
    private List<GoodsBean> mData;
    /**
     * Starts at OPNE, so a new adapter lists every item.
     */
    private int state = OPNE;
    public static final int CLOSE = 1, OPNE = 2;
    
    public GoodsAdapter(Context context, List<GoodsBean> data)
    {
        this.mContext = context;
        this.mData = data;
    }
    
    /**
     * Toggles between CLOSE and OPNE and returns the new state. It does not call
     * notifyDataSetChanged, so the row count changes only after the caller does.
     */
    public int changeState()
    {
        if (state == CLOSE)
        {
            state = OPNE;
        }
        else
        {
            state = CLOSE;
        }
        return state;
    }
    
    /**
     * The ids returned here go to the SlideBaseAdapter base; the array holds btn_del alone.
     */
    @Override
    public int[] getBindOnClickViewsIds()
    {
        return new int[]{
            R.id.btn_del
        };
    }
    
    @Override
    public int getCount()
    {
        // In OPNE the count is the data size, or 0 when data is null. In any other state it is at
        // most 10.
        if (state == OPNE)
        {
            return mData != null ? mData.size() : 0;
        }
        else
        {
            // For example, 25 items give 25 rows in OPNE and 10 in CLOSE, while 4 items give 4
            // rows in both states.
            return mData != null ? Math.min(mData.size(), 10) : 0;
        }
    }
    
    @Override
    public Object getItem(int position)
    {
        // Assumes a non-null list. Positions come from getCount, so in CLOSE they stay below 10.
        return mData.get(position);
    }
    
    @Override
    public long getItemId(int position)
    {
        return 0;
    }
    
    /**
     * A new view is inflated and passed once to bindSlideState. Every bind, new or recycled, then
     * calls bindSlidePosition, because a recycled SlideTouchView now stands for a different
     * position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null)
        {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods, null);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_sum = (TextView) convertView.findViewById(R.id.tv_sum);
            viewHolder.tv_class1 = (TextView) convertView.findViewById(R.id.tv_class1);
            viewHolder.tv_class2 = (TextView) convertView.findViewById(R.id.tv_class2);
            viewHolder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            viewHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            viewHolder.ll_root = (LinearLayout) convertView.findViewById(R.id.ll_root);
            viewHolder.btn_del = (Button) convertView.findViewById(R.id.btn_del);
            viewHolder.discount_rate = (TextView) convertView.findViewById(R.id.discount_rate);
            viewHolder.discount_amount = (TextView) convertView.findViewById(R.id.discount_amount);
            viewHolder.origin_amount = (TextView) convertView.findViewById(R.id.origin_amount);
            viewHolder.mSlideTouchView = (SlideTouchView) convertView.findViewById(R.id.mSlideTouchView);
            convertView.setTag(viewHolder);
            bindSlideState(viewHolder.mSlideTouchView);
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        bindSlidePosition(viewHolder.mSlideTouchView, position);
        viewHolder.tv_name.setText(mData.get(position).getName());
        viewHolder.tv_price.setText("¥" + mData.get(position).getAmount() + "");
        // The amount must parse as a float, otherwise NumberFormatException is thrown. tv_sum
        // shows the float form, so "12" appears as 12.0, while tv_price shows ¥12 as given.
        float amount = Float.parseFloat(mData.get(position).getAmount());
        Float.parseFloat(mData.get(position).getNum());
        viewHolder.tv_sum.setText(amount + "");
        viewHolder.tv_unit.setText(mData.get(position).getCategory());
        new DecimalFormat(".00");
        // Shown as price per unit; for example, 3.5 and kg give "3.5元/kg".
        viewHolder.tv_class2.setText(mData.get(position).getUnit_price() + "元/" + mData.get(position).getUnit());
        // Quantity gets an x prefix; for example, num "2" shows as "x2".
        viewHolder.tv_class1.setText("x" + mData.get(position).getNum());
        viewHolder.origin_amount.setText(mData.get(position).getOrigin_amount());
        viewHolder.discount_rate.setText(mData.get(position).getDiscount_rate());
        viewHolder.discount_amount.setText(mData.get(position).getDiscount_amount());
        // The name is hidden when it equals the category, which tv_unit already shows. For
        // example, name and category both "apples" show the word only once.
        viewHolder.tv_name.setVisibility(mData.get(position).getName().equals(mData.get(position).getCategory()) ? View.GONE : View.VISIBLE);
        return convertView;
    }
    
    /**
     * Views found once per inflated row and kept on the row view's tag.
     */
    class ViewHolder
    {
        TextView tv_name;
        TextView tv_class1;
        TextView tv_class2;
        TextView tv_price;
        TextView tv_sum;
        TextView tv_unit;
        LinearLayout ll_root;
        Button btn_del;
        TextView discount_rate, discount_amount, origin_amount;
        private SlideTouchView mSlideTouchView;
    }
}

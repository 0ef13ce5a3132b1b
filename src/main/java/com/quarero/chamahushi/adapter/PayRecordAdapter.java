/*
 * Shows the payment records of a credit order, one item_payrecord row each, with its kind, the
 * amount in 元, the date and an optional remark.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.PayRecordBean;

import java.util.List;

/**
 * 白条订单的支付记录
 */
public class PayRecordAdapter extends BaseAdapter {
    private Context mContext;
    private List<PayRecordBean> mData;

    public PayRecordAdapter(Context context, List<PayRecordBean> data) {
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
        // Only a new row is inflated and has its views looked up. A recycled row brings its
        // ViewHolder in its tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_payrecord, null);
            holder = new ViewHolder();
            holder.tv_type = (TextView) view.findViewById(R.id.tv_type);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_remark = (TextView) view.findViewById(R.id.tv_remark);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        PayRecordBean bean = mData.get(position);
        // pay_type "3" is a UnionPay payment; a repayment marked by the seller has none.
        holder.tv_type.setText("3".equals(bean.getPay_type()) ? "银联支付" : "标记还款");
        holder.tv_money.setText(bean.getAmount() + "元");
        holder.tv_date.setText(bean.getCreated_at());
        holder.tv_remark.setText(bean.getRemark());
        // Visibility is set both ways on every bind, so a recycled row that showed a remark does
        // not keep it visible for a record without one. Both null and empty remarks hide it.
        holder.tv_remark.setVisibility(TextUtils.isEmpty(bean.getRemark()) ? View.GONE : View.VISIBLE);
        return view;
    }

    private static class ViewHolder {
        TextView tv_type, tv_money, tv_date, tv_remark;
    }
}

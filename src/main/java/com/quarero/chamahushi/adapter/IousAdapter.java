/*
 * Renders one row per IOU entry, showing the final repayment day, the days left, the order number,
 * the total, the amount repaid with the buyer name, and the outstanding amount. Two list-wide
 * settings drive every row: statue picks the settled or the outstanding display, and mRole picks
 * the action button's label and destination. Taps open the order detail, the payment history or a
 * repayment screen, each given the row's order number as order_sn; the repayment screens also get
 * the outstanding amount as money.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.IousSubBean;
import com.quarero.chamahushi.ui.activity.OrderDetailActivity;
import com.quarero.chamahushi.ui.activity.PayBTActivity;
import com.quarero.chamahushi.ui.activity.PayRecordActivity;
import com.quarero.chamahushi.ui.activity.TagReimbursementActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class IousAdapter extends BaseAdapter {
    private Context mContext;
    private List<IousSubBean> mData;
    /**
     * Settlement state for the whole list: "1" draws every row as settled, and any other value
     * draws rows as outstanding.
     */
    private String statue="0";
    /**
     * A value of 1 sends the action button to the repayment screen. Any other value sends it to
     * the mark-as-repaid screen and changes the button's label.
     */
    private int mRole=1;
    public IousAdapter(Context context, List<IousSubBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Neither setter calls notifyDataSetChanged, so rows already on screen keep their old look
     * until the list redraws.
     */
    public void setRole(int mRole) {
        this.mRole = mRole;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ious, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            viewHolder.tv_alreadymomey = (TextView) view.findViewById(R.id.tv_alreadymomey);
            viewHolder.tv_tag = (TextView) view.findViewById(R.id.tv_tag);
            viewHolder.tv_ordersn = (TextView) view.findViewById(R.id.tv_ordersn);
            viewHolder.tv_remainingdate = (TextView) view.findViewById(R.id.tv_remainingdate);
            viewHolder.tv_finalpayment = (TextView) view.findViewById(R.id.tv_finalpayment);
            viewHolder.tv_count = (TextView) view.findViewById(R.id.tv_count);
            viewHolder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            viewHolder.tv_monetTitle = (TextView) view.findViewById(R.id.tv_monetTitle);
            viewHolder.v_line = view.findViewById(R.id.v_line);
            viewHolder.ll_ordersn = (LinearLayout) view.findViewById(R.id.ll_ordersn);
            viewHolder.ll_payrecord = (LinearLayout) view.findViewById(R.id.ll_payrecord);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final IousSubBean iousSubBean = mData.get(position);
        // Must be in yyyy-MM-dd HH:mm:ss form, and only its date part is shown as the last
        // repayment day.
        String bt_return_time = iousSubBean.getBt_return_time();

        Date date = null;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(bt_return_time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = sdf.format(date);

        viewHolder.tv_finalpayment.setText("最后还款日:"+dateString);

        //计算剩余天数
        long remaining = date.getTime() - new Date().getTime();
        // Whole days come from integer division, which drops partial days. For example, 36 hours
        // left is 129,600,000 ms, or 1 day, so the day count shows. 20 hours left truncates to 0
        // and shows the due-today label. Zero or negative time left shows the overdue label.
        if (remaining>0){
            int days = (int) (remaining / 1000 / 60 / 60 / 24);
            if (days>0){
                viewHolder.tv_remainingdate.setText(days+"天到期");
            }else if (days<0){
                viewHolder.tv_remainingdate.setText("已过期");

            }else if (days==0){
                viewHolder.tv_remainingdate.setText("今天过期");

            }
        }else {
            viewHolder.tv_remainingdate.setText("已过期");
        }

        viewHolder.tv_ordersn.setText("订单编号:"+iousSubBean.getOrder_no());
        viewHolder.tv_count.setText("白条总计:"+iousSubBean.getAmount()+"元");
        viewHolder.tv_alreadymomey.setText("已还金额:"+iousSubBean.getBt_return_amount()+"元|"+iousSubBean.getBuyer_name());
        // Holds the outstanding amount, which the settled branch below overwrites with the settled
        // label.
        viewHolder.tv_money.setText(iousSubBean.getBt_amount());

        //点击订单编号进入订单详情
        viewHolder.ll_ordersn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext,OrderDetailActivity.class)
                        .putExtra("order_sn",iousSubBean.getOrder_no())
                );
            }
        });

        // mRole is read at tap time, so a later setRole changes where a button that is already
        // bound leads.
        viewHolder.tv_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRole==1){
                    mContext.startActivity(new Intent(mContext, PayBTActivity.class)
                            .putExtra("money",iousSubBean.getBt_amount())
                            .putExtra("order_sn",iousSubBean.getOrder_no())
                    );
                }else {
                    mContext.startActivity(new Intent(mContext, TagReimbursementActivity.class)
                            .putExtra("money",iousSubBean.getBt_amount())
                            .putExtra("order_sn",iousSubBean.getOrder_no())
                    );

                }
            }
        });

        // Settled rows hide the action button, the divider, the remaining days and the amount
        // title. The outstanding branch makes all four visible again.
        if (statue.equals("1")){
            viewHolder.tv_tag.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_ious));
            viewHolder.tv_money.setText("已结清");
            viewHolder.tv_tag.setTextColor(Color.parseColor("#A9A9A9"));
            viewHolder.v_line.setVisibility(View.GONE);
            viewHolder.tv_tag.setVisibility(View.GONE);
            viewHolder.tv_remainingdate.setVisibility(View.GONE);
            viewHolder.tv_monetTitle.setVisibility(View.GONE);
        }else {
            viewHolder.tv_tag.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.shape_ious));
            // The button label follows the same role split as the tap target above.
            if (mRole==1){
                viewHolder.tv_tag.setText("还款");
            }else {
                viewHolder.tv_tag.setText("标记还款");

            }
            viewHolder.tv_tag.setTextColor(mContext.getResources().getColor(R.color.white));
            // A row drawn as settled before may be reused here.
            viewHolder.v_line.setVisibility(View.VISIBLE);
            viewHolder.tv_tag.setVisibility(View.VISIBLE);
            viewHolder.tv_remainingdate.setVisibility(View.VISIBLE);
            viewHolder.tv_monetTitle.setVisibility(View.VISIBLE);
        }

        // The payment history is looked up by the order number, like the order detail link.
        viewHolder.ll_payrecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.startActivity(new Intent(mContext, PayRecordActivity.class).putExtra("order_sn",iousSubBean.getOrder_no()));
            }
        });

        return view;
    }


    private static class ViewHolder {
        TextView tv_date, tv_alreadymomey, tv_tag, tv_ordersn, tv_remainingdate, tv_finalpayment, tv_count, tv_money,tv_monetTitle;
        LinearLayout ll_ordersn, ll_payrecord;
        View v_line;
    }
}

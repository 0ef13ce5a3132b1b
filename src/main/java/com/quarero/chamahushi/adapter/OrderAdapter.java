/*
 * Binds a list of orders to item_order rows, showing the order number, the other party, the date,
 * the amount and a status label, and opens the order detail when a row is tapped. The role set
 * through setRole decides whose name shows and whether the seller buttons may appear. The screen
 * registers OnAgree, OnRefuse and OnCancel callbacks, and each one receives the tapped order's
 * number. Set the role and the callbacks before rows are bound, because getView works out the
 * button visibility while binding.
 */
package com.quarero.chamahushi.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarero.chamahushi.R;
import com.quarero.chamahushi.bean.OrderManagerBean;
import com.quarero.chamahushi.ui.activity.OrderDetailActivity;

import java.util.List;

/**
 * 订单列表，点击进入订单详情。卖家可审核白条支付、取消待支付的订单，与订单详情的规则一致
 */
public class OrderAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, not copied, so the caller's later changes to this list show on the next
     * notifyDataSetChanged.
     */
    private List<OrderManagerBean> mData;
    /**
     * "1" lists my purchases, "2" my sales.
     */
    private String role = "1";
    private OnAgree onAgree;
    private OnRefuse onRefuse;
    private OnCancel onCancel;

    public OrderAdapter(Context context, List<OrderManagerBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setOnAgree(OnAgree onAgree) {
        this.onAgree = onAgree;
    }

    public void setOnRefuse(OnRefuse onRefuse) {
        this.onRefuse = onRefuse;
    }

    public void setOnCancel(OnCancel onCancel) {
        this.onCancel = onCancel;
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
        // Every row reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no recycled row: inflate item_order, look up its views once
        // and keep them in a ViewHolder tag. A recycled row gets its views back from that tag.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
            holder = new ViewHolder();
            holder.tv_ordersn = (TextView) view.findViewById(R.id.tv_ordersn);
            holder.tv_statue = (TextView) view.findViewById(R.id.tv_statue);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
            holder.tv_money = (TextView) view.findViewById(R.id.tv_money);
            holder.btn_agree = (Button) view.findViewById(R.id.btn_agree);
            holder.btn_refuse = (Button) view.findViewById(R.id.btn_refuse);
            holder.btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
            holder.ll_root = (LinearLayout) view.findViewById(R.id.ll_root);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final OrderManagerBean bean = mData.get(position);
        // role must not be null, because equals is called on it. Any value other than "2" is
        // treated as the buyer side.
        boolean seller = role.equals("2");
        // A credit order waiting for audit has is_bt 1 and bt_state 11. For example, state 0 with
        // is_bt 1 and bt_state 11 shows 待审核. For a seller with onAgree set it also shows agree and
        // refuse, while cancel stays hidden because bt_state is not 0.
        boolean btWait = bean.getIs_bt() == 1 && bean.getBt_state() == 11;
        holder.tv_ordersn.setText("订单编号:" + bean.getOrder_no());
        holder.tv_name.setText(seller ? "买家:" + bean.getBuyer_name() : "卖家:" + bean.getSeller_name());
        holder.tv_date.setText(bean.getCreated_at());
        holder.tv_money.setText("¥" + bean.getAmount());
        //状态 0待支付 1交易成功 4交易取消
        switch (bean.getState()) {
            case 0:
                holder.tv_statue.setText(btWait ? "待审核" : "待支付");
                break;
            case 1:
                holder.tv_statue.setText("交易成功");
                break;
            case 4:
                holder.tv_statue.setText("交易取消");
                break;
            // Any other state clears the label, so a recycled row does not keep the previous
            // order's text.
            default:
                holder.tv_statue.setText("");
                break;
        }
        // The seller audits a credit request and may cancel an order with no credit request.
        // Agree and refuse show only where the screen handles them.
        boolean audit = seller && bean.getState() == 0 && btWait && onAgree != null;
        holder.btn_agree.setVisibility(audit ? View.VISIBLE : View.GONE);
        holder.btn_refuse.setVisibility(audit ? View.VISIBLE : View.GONE);
        // Cancel needs bt_state 0, so a pending order whose bt_state is anything else gets no
        // cancel button.
        holder.btn_cancel.setVisibility(seller && bean.getState() == 0 && bean.getBt_state() == 0 && onCancel != null ? View.VISIBLE : View.GONE);
        // Listeners are replaced on every bind so that a recycled row acts on its current bean.
        // They are attached even while their button is GONE, where no tap can reach them.
        holder.btn_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgree.onAgree(bean.getOrder_no());
            }
        });
        holder.btn_refuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefuse.onRefuse(bean.getOrder_no());
            }
        });
        holder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel.onCancel(bean.getOrder_no());
            }
        });
        holder.ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the order number under the extra key order_sn.
                mContext.startActivity(new Intent(mContext, OrderDetailActivity.class).putExtra("order_sn", bean.getOrder_no()));
            }
        });
        return view;
    }

    /**
     * Holds a row's views so that a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tv_ordersn, tv_statue, tv_name, tv_date, tv_money;
        Button btn_agree, btn_refuse, btn_cancel;
        LinearLayout ll_root;
    }

    public interface OnAgree {
        void onAgree(String ordersn);
    }

    public interface OnRefuse {
        void onRefuse(String ordersn);
    }

    public interface OnCancel {
        void onCancel(String ordersn);
    }
}

/*
 * Summary row of an order for lists. It has the same header fields as OrderDetailBean but no
 * seller id, bank card, goods or logs.
 */
package com.quarero.chamahushi.bean;

/**
 * 订单列表的一条 (my/orders, contact/orders)。状态 0待支付 1交易成功 4交易取消
 */
public class OrderManagerBean {
    private String order_no;
    private String created_at;
    private String buyer_name;
    private String seller_name;
    private String amount;
    private int state;
    /**
     * is_bt and bt_state are the same int flags that OrderDetailBean carries, so a list row and
     * its detail can be compared directly.
     */
    private int is_bt;
    private int bt_state;

    public String getOrder_no() {
        return order_no;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getAmount() {
        return amount;
    }

    public int getState() {
        return state;
    }

    public int getIs_bt() {
        return is_bt;
    }

    public int getBt_state() {
        return bt_state;
    }
}

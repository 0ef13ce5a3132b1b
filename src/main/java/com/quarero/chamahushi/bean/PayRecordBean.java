/*
 * Read-only payment record with every field kept as a string. A record with no pay_type therefore
 * leaves it null rather than 0, and callers must compare it as text.
 */
package com.quarero.chamahushi.bean;

/**
 * 订单的一条支付记录 (orderBill)。pay_type "3" 为银联支付，卖家标记的还款没有 pay_type
 */
public class PayRecordBean {
    private String amount;
    private String pay_type;
    private String remark;
    private String created_at;

    public String getAmount() {
        return amount;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getRemark() {
        return remark;
    }

    public String getCreated_at() {
        return created_at;
    }
}

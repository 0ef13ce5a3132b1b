/*
 * Part of the stand-in for the app's server: credit (白条) ledgers, payments, bank cards and trading statistics.
 */
package backend;

import java.math.BigDecimal;

class Money {

    /** A receiving bank card as my/bankCards lists it; is_def 1 marks the default. */
    static class Card {
        int id;
        String name;
        String card_no;
        String bank_name;
        int is_def;
        Info info = new Info();
        transient String id_card;
        transient String branch_name;
        transient String number;

        static class Info {
            String cardtype;
        }
    }

    static void register(Backend b) {
    }

    /** The seller's default card as an order shows it. */
    static String cardText(User u) {
        for (Card c : u.cards) {
            if (c.is_def == 1) return c.bank_name + " 尾号" + c.card_no.substring(c.card_no.length() - 4) + " " + c.name;
        }
        return "";
    }

    /** A repayment of a credit order, paid by the buyer or marked by the seller. */
    static void repaid(Backend b, Order o, String amount, String content) {
        BigDecimal left = new BigDecimal(o.bt_amount).subtract(new BigDecimal(amount));
        o.bt_amount = left.setScale(2).toPlainString();
        o.bt_return_amount = new BigDecimal(o.bt_return_amount).add(new BigDecimal(amount)).setScale(2).toPlainString();
        Orders.log(b, o, content);
        if (left.signum() <= 0) {
            o.bt_is_clear = 1;
            Orders.log(b, o, "白条已结清");
        }
        Orders.tell(b, o, o.seller, "白条还款", "订单" + o.order_no + "收到还款" + amount + "元");
        Orders.tell(b, o, o.buyer, "白条还款", "订单" + o.order_no + "已还款" + amount + "元");
    }
}

/*
 * Part of the stand-in for the app's server: credit (白条) ledgers, payments, bank cards and trading statistics.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

    /** The bank's card directory by number prefix: prefix, bank, card type. */
    static final String[][] BINS = {
            {"622202", "中国工商银行", "借记卡"},
            {"622848", "中国农业银行", "借记卡"},
            {"621700", "中国建设银行", "借记卡"},
            {"621661", "中国银行", "借记卡"},
            {"622588", "招商银行", "借记卡"},
    };

    /** Bank branches (联行号): bank, province, city, branch, number. */
    static final String[][] BRANCHES = {
            {"中国工商银行", "北京市", "北京市", "中国工商银行北京西单支行", "102100000101"},
            {"中国工商银行", "北京市", "北京市", "中国工商银行北京王府井支行", "102100000102"},
            {"中国工商银行", "四川省", "成都市", "中国工商银行成都春熙路支行", "102651000101"},
            {"中国建设银行", "四川省", "成都市", "中国建设银行成都高新支行", "105651000101"},
            {"招商银行", "四川省", "成都市", "招商银行成都分行营业部", "308651000101"},
    };

    static void register(Backend b) {
        b.route("GET", "my/bt", r -> {
            User me = r.user();
            JsonArray lists = new JsonArray();
            BigDecimal total = BigDecimal.ZERO;
            for (int i = b.orders.size() - 1; i >= 0; i--) {
                Order o = b.orders.get(i);
                if ((r.i("role") == 2 ? o.seller : o.buyer) == me.id && o.bt_state == 1 && o.bt_is_clear == r.i("state")) {
                    JsonObject row = Orders.detail(b, o);
                    row.remove("goods");
                    row.remove("logs");
                    lists.add(row);
                    total = total.add(new BigDecimal(o.bt_amount));
                }
            }
            JsonObject bt = new JsonObject();
            bt.addProperty("total_amount", total.setScale(2).toPlainString());
            bt.addProperty("total_num", lists.size());
            bt.add("lists", lists);
            return bt;
        });
        b.route("POST", "order/payPart", r -> {
            Order o = owing(b, r, false);
            return Orders.ticket(o, amount(r, o), r.s("pay_type"), true);
        });
        b.route("POST", "order/remarkReturnAmount", r -> {
            Order o = owing(b, r, true);
            Orders.Bill bill = new Orders.Bill();
            bill.amount = amount(r, o);
            bill.pay_type = "";
            bill.remark = r.s("remark");
            bill.created_at = b.now();
            bill.paid = true;
            o.bills.add(bill);
            repaid(b, o, bill.amount, "卖家标记还款" + bill.amount + "元", o.buyer);
            return "{}";
        });
        b.route("GET", "orderBill", r -> {
            List<Orders.Bill> paid = new ArrayList<>();
            for (Orders.Bill bill : Orders.mine(b, r).bills) if (bill.paid) paid.add(0, bill);
            return paid;
        });
        b.route("GET", "user/report", r -> {
            User me = r.user();
            if (r.i("user_id") != me.id) throw new Backend.Fail(403, "无权查看该用户的数据统计");
            // The range runs from the start moment to the end moment, both included.
            String from = time(r.s("start_date")), to = time(r.s("end_date"));
            JsonObject report = new JsonObject();
            report.add("seller", report(b, me.id, true, from, to));
            report.add("buyer", report(b, me.id, false, from, to));
            return report;
        });

        b.route("GET", "my/bankCards", r -> r.user().cards);
        b.route("POST", "my/verifyBankCard", r -> {
            r.user();
            r.need("user_name", "请填写持卡人名称");
            String[] bank = bank(r.need("card_no", "请填写卡号"));
            JsonObject card = new JsonObject();
            card.addProperty("bank_name", bank[1]);
            card.addProperty("cardtype", bank[2]);
            return card;
        });
        b.route("POST", "my/bankCard", r -> {
            User me = r.user();
            Card c = new Card();
            c.name = r.need("user_name", "请输入持卡人姓名");
            c.card_no = r.need("card_no", "请输入银行卡号").replace(" ", "");
            String[] bank = bank(c.card_no);
            for (Card mine : me.cards) if (mine.card_no.equals(c.card_no)) throw new Backend.Fail(422, "该银行卡已添加");
            c.id = 1;
            for (User u : b.users) c.id += u.cards.size();
            c.bank_name = bank[1];
            c.info.cardtype = bank[2];
            c.id_card = r.s("id_card");
            c.branch_name = r.s("branch_name");
            c.number = r.s("number");
            c.is_def = me.cards.isEmpty() ? 1 : 0;
            me.cards.add(c);
            b.message(me.id, 8, "银行卡添加成功", "您已添加" + c.bank_name + "尾号" + last4(c) + "的收款银行卡", 0);
            return c;
        });
        b.route("POST", "my/bankCardDef", r -> {
            User me = r.user();
            Long checked = b.smsChecked.remove(me.mobile + "/3");
            if (checked == null || System.currentTimeMillis() - checked > 10 * 60 * 1000) {
                throw new Backend.Fail(422, "请先验证手机号");
            }
            Card def = null;
            for (Card c : me.cards) if (c.id == r.i("bank_id")) def = c;
            if (def == null) throw new Backend.Fail(404, "银行卡不存在");
            for (Card c : me.cards) c.is_def = c == def ? 1 : 0;
            return "{}";
        });
        b.route("GET", "my/lhh", r -> {
            r.user();
            List<JsonObject> rows = new ArrayList<>();
            for (String[] br : BRANCHES) {
                if (!br[0].equals(r.s("bank_name")) || !matches(br[1], r.s("province")) || !matches(br[2], r.s("city"))
                        || !br[3].contains(r.s("keyword"))) continue;
                JsonObject row = new JsonObject();
                row.addProperty("branchname", br[3]);
                row.addProperty("number", br[4]);
                rows.add(row);
            }
            return Backend.page(rows, r.i("page"));
        });
    }

    /** The seller's default card as an order shows it. */
    static String cardText(User u) {
        for (Card c : u.cards) if (c.is_def == 1) return c.bank_name + " 尾号" + last4(c) + " " + c.name;
        return "";
    }

    /** A repayment of a credit order, paid by the buyer or marked by the seller; the other side is told. */
    static void repaid(Backend b, Order o, String amount, String content, int tell) {
        BigDecimal left = new BigDecimal(o.bt_amount).subtract(new BigDecimal(amount));
        o.bt_amount = left.setScale(2).toPlainString();
        o.bt_return_amount = new BigDecimal(o.bt_return_amount).add(new BigDecimal(amount)).setScale(2).toPlainString();
        Orders.log(b, o, content);
        if (left.signum() == 0) {
            o.bt_is_clear = 1;
            Orders.log(b, o, "白条已结清");
        }
        Orders.tell(b, o, tell, "白条还款", "订单" + o.order_no + content);
    }

    /** The caller's credit order with money still owed: the buyer repays, the seller marks. */
    private static Order owing(Backend b, Backend.Req r, boolean seller) {
        Order o = Orders.mine(b, r);
        if ((seller ? o.seller : o.buyer) != r.user().id) {
            throw new Backend.Fail(403, seller ? "只有卖家可以标记还款" : "只有买家可以还款");
        }
        if (o.bt_state != 1 || o.bt_is_clear == 1) throw new Backend.Fail(422, "该订单没有待还的白条");
        return o;
    }

    private static String amount(Backend.Req r, Order o) {
        BigDecimal amount = Orders.money(r.need("amount", "请输入还款金额"));
        if (amount.compareTo(new BigDecimal(o.bt_amount)) > 0) throw new Backend.Fail(422, "还款金额不能大于待还金额");
        return amount.setScale(2).toPlainString();
    }

    /** Total and goods per product of the user's completed orders on one side within the range. */
    private static JsonObject report(Backend b, int userId, boolean asSeller, String from, String to) {
        BigDecimal total = BigDecimal.ZERO;
        Map<String, BigDecimal[]> goods = new LinkedHashMap<>();
        for (Order o : b.orders) {
            if ((asSeller ? o.seller : o.buyer) != userId || o.state != Orders.DONE || o.created_at.compareTo(from) < 0 || o.created_at.compareTo(to) > 0) {
                continue;
            }
            total = total.add(new BigDecimal(o.amount));
            for (Map<String, String> g : o.goods) {
                BigDecimal[] sum = goods.computeIfAbsent(g.get("name") + "\t" + g.getOrDefault("unit", ""),
                        k -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(new BigDecimal(g.get("num")));
                sum[1] = sum[1].add(new BigDecimal(g.get("amount")));
            }
        }
        JsonArray lists = new JsonArray();
        for (Map.Entry<String, BigDecimal[]> e : goods.entrySet()) {
            String[] key = e.getKey().split("\t", 2);
            JsonObject item = new JsonObject();
            item.addProperty("name", key[0]);
            item.addProperty("num", e.getValue()[0].stripTrailingZeros().toPlainString());
            item.addProperty("unit", key[1]);
            item.addProperty("amount", e.getValue()[1].setScale(2).toPlainString());
            lists.add(item);
        }
        JsonObject side = new JsonObject();
        side.addProperty("total_amount", total);
        side.add("lists", lists);
        return side;
    }

    private static String time(String time) {
        if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) throw new Backend.Fail(422, "日期格式有误");
        return time;
    }

    /** The bank of a card number that passes the Luhn check, from the directory. */
    private static String[] bank(String cardNo) {
        String digits = cardNo.replace(" ", "");
        if (!digits.matches("\\d{16,19}") || !luhn(digits)) throw new Backend.Fail(422, "银行卡号有误");
        for (String[] bin : BINS) if (digits.startsWith(bin[0])) return bin;
        throw new Backend.Fail(422, "暂不支持该银行的银行卡");
    }

    private static boolean luhn(String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int d = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private static boolean matches(String value, String wanted) {
        return wanted.isEmpty() || value.startsWith(wanted) || wanted.startsWith(value);
    }

    private static String last4(Card c) {
        return c.card_no.substring(c.card_no.length() - 4);
    }
}

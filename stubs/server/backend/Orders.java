/*
 * Part of the stand-in for the app's server: the product catalogue (seeded) and orders with their goods, states and logs.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Orders {

    /** Order states (api.md §3): 0 unpaid, 1 done, 4 cancelled; bt_state 11 asked, 1 approved, 2 refused. */
    static final int UNPAID = 0, DONE = 1, CANCELLED = 4;

    static class Log {
        String content;
        String created_at;
    }

    /** A payment ticket (tn) and, once paid or marked, a record of orderBill. */
    static class Bill {
        String amount;
        String pay_type;
        String remark;
        String created_at;
        transient String tn;
        transient boolean paid;
        transient boolean part;
    }

    /** Level 1 (name, unit, level-2 ids and names), level 3 by level-2 id, level 4 by key, products by category id. */
    static final JsonArray CATEGORIES = new JsonArray();
    static final Map<Integer, JsonArray> LEVEL3 = new HashMap<>();
    static final Map<Integer, JsonArray> LEVEL4 = new HashMap<>();
    static final Map<Integer, JsonArray> PRODUCTS = new HashMap<>();

    static {
        level1(1, "活牛", "头", 11, "黄牛", 12, "牦牛");
        level1(2, "活羊", "只", 21, "山羊", 22, "绵羊");
        level1(3, "鲜肉", "公斤", 31, "牛", 32, "羊");
        level1(4, "冻品", "公斤", 41, "牛", 42, "羊");
        level1(5, "其他", "公斤或无单位", 51, "调料");
        LEVEL3.put(31, list(311, "牛腿肉", 312, "牛排"));
        LEVEL3.put(32, list(321, "羊腿", 322, "羊排"));
        LEVEL3.put(41, list(411, "冻牛腿肉", 412, "冻牛排"));
        LEVEL3.put(42, list(421, "冻羊排"));
        LEVEL4.put(1, list(1001, "特级", 1002, "一级", 1003, "二级"));
        LEVEL4.put(2, list(2001, "一级", 2002, "二级"));
        products(11, "头", "西门塔尔牛", "安格斯牛");
        products(12, "头", "牦牛");
        products(21, "只", "黑山羊");
        products(22, "只", "滩羊", "小尾寒羊");
        products(311, "公斤", "牛腱子", "牛霖");
        products(312, "公斤", "西冷", "眼肉");
        products(321, "公斤", "羊前腿", "羊后腿");
        products(322, "公斤", "羊肋排");
        products(411, "公斤", "冻牛腱");
        products(412, "公斤", "冻西冷");
        products(421, "公斤", "冻羊肋排");
        products(51, "公斤", "花椒", "八角");
    }

    static void register(Backend b) {
        b.route("GET", "product/category_new", r -> {
            r.user();
            return CATEGORIES;
        });
        b.route("GET", "product/category3", r -> {
            r.user();
            return LEVEL3.getOrDefault(r.i("category_id"), new JsonArray());
        });
        b.route("GET", "product/category4", r -> {
            r.user();
            return LEVEL4.getOrDefault(r.i("category_id"), new JsonArray());
        });
        b.route("GET", "products", r -> {
            r.user();
            int id = r.i("category_id");
            JsonArray list = new JsonArray();
            if (PRODUCTS.containsKey(id)) list.addAll(PRODUCTS.get(id));
            // A level-2 category with level 3 below it lists the products of all of them.
            for (JsonObject c : objects(LEVEL3.getOrDefault(id, new JsonArray()))) {
                list.addAll(PRODUCTS.get(c.get("id").getAsInt()));
            }
            return list;
        });

        b.route("POST", "order", r -> {
            User seller = r.user();
            User buyer = b.userById(r.i("buyer"));
            if (buyer.id == seller.id) throw new Backend.Fail(422, "不能给自己下单");
            List<Map<String, String>> goods = new ArrayList<>();
            BigDecimal sum = BigDecimal.ZERO;
            try {
                for (JsonObject g : objects(JsonParser.parseString(r.s("goods")).getAsJsonArray())) {
                    Map<String, String> line = new HashMap<>();
                    for (String key : g.keySet()) line.put(key, g.get(key).getAsString());
                    BigDecimal amount = new BigDecimal(line.get("amount"));
                    if (amount.signum() <= 0 || new BigDecimal(line.get("num")).signum() <= 0) {
                        throw new Backend.Fail(422, "产品数量和金额应大于0");
                    }
                    sum = sum.add(amount);
                    goods.add(line);
                }
            } catch (RuntimeException e) {
                if (e instanceof Backend.Fail) throw e;
                throw new Backend.Fail(422, "产品信息有误");
            }
            if (goods.isEmpty()) throw new Backend.Fail(422, "请添加产品");
            if (money(r.s("amount")).compareTo(sum) != 0) throw new Backend.Fail(422, "订单金额与产品合计不符");
            Order o = new Order();
            o.order_no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", b.orders.size() % 10000 + 1);
            o.seller = seller.id;
            o.buyer = buyer.id;
            o.amount = sum.setScale(2).toPlainString();
            o.remark = r.s("remark");
            o.goods = goods;
            o.state = UNPAID;
            o.created_at = b.now();
            b.orders.add(o);
            log(b, o, "创建订单");
            tell(b, o, buyer.id, "新订单", seller.name + "向您发送了报价单，订单编号" + o.order_no);
            return detail(b, o);
        });
        b.route("GET", "order", r -> detail(b, mine(b, r)));
        b.route("GET", "my/orders", r -> page(b, r, r.user(), 0));
        b.route("GET", "contact/orders", r -> page(b, r, r.user(), r.i("id")));
        b.route("POST", "order/cancel", r -> {
            Order o = mine(b, r);
            if (o.seller != r.user().id) throw new Backend.Fail(403, "只有卖家可以取消订单");
            if (o.state != UNPAID || o.bt_state == 11) throw new Backend.Fail(422, "该订单不能取消");
            o.state = CANCELLED;
            log(b, o, "卖家取消了订单");
            tell(b, o, o.buyer, "订单已取消", "订单" + o.order_no + "已被卖家取消");
            return "{}";
        });
        b.route("POST", "order/pay", r -> {
            Order o = mine(b, r);
            if (o.buyer != r.user().id) throw new Backend.Fail(403, "只有买家可以支付订单");
            if (o.state != UNPAID) throw new Backend.Fail(422, "该订单不是待支付状态");
            if (o.bt_state == 11) throw new Backend.Fail(422, "白条申请审核中，不能支付");
            return ticket(o, o.amount, r.s("pay_type"), false);
        });
        b.route("POST", "order/bt", r -> {
            Order o = mine(b, r);
            if (o.buyer != r.user().id) throw new Backend.Fail(403, "只有买家可以申请白条");
            if (o.state != UNPAID || o.bt_state == 11) throw new Backend.Fail(422, "该订单不能申请白条");
            Date day = day(r.need("return_time", "请选择最后还款日期"));
            if (!day.after(day(new SimpleDateFormat("yyyy-MM-dd").format(new Date())))) throw new Backend.Fail(422, "最后还款日期需晚于今天");
            o.is_bt = 1;
            o.bt_state = 11;
            o.bt_return_time = new SimpleDateFormat("yyyy-MM-dd").format(day) + " 23:59:59";
            log(b, o, "买家申请白条支付，最后还款日" + o.bt_return_time.substring(0, 10));
            tell(b, o, o.seller, "白条申请", "订单" + o.order_no + "的买家申请白条支付，请审核");
            return "{}";
        });
        b.route("POST", "order/btAudit", r -> {
            Order o = mine(b, r);
            if (o.seller != r.user().id) throw new Backend.Fail(403, "只有卖家可以审核白条");
            if (o.state != UNPAID || o.bt_state != 11) throw new Backend.Fail(422, "该订单没有待审核的白条申请");
            if (r.i("state") == 1) {
                o.bt_state = 1;
                o.state = DONE;
                o.bt_amount = o.amount;
                o.bt_return_amount = "0";
                log(b, o, "卖家同意白条支付");
            } else if (r.i("state") == 2) {
                o.bt_state = 2;
                log(b, o, "卖家拒绝白条支付");
            } else {
                throw new Backend.Fail(422, "审核结果有误");
            }
            tell(b, o, o.buyer, "白条审核", "订单" + o.order_no + (o.bt_state == 1 ? "的白条支付已通过" : "的白条支付未通过"));
            return "{}";
        });
    }

    /** The bank's notify for the newest open ticket of the order: the payment is made. */
    static void paid(Backend b, String orderNo) {
        Order o = find(b, orderNo);
        for (int i = o.bills.size() - 1; i >= 0; i--) {
            Bill bill = o.bills.get(i);
            if (bill.tn == null || bill.paid) continue;
            bill.paid = true;
            bill.created_at = b.now();
            if (bill.part) {
                Money.repaid(b, o, bill.amount, "买家银联还款" + bill.amount + "元", o.seller);
            } else if (o.state == UNPAID) {
                o.state = DONE;
                log(b, o, "买家已支付" + o.amount + "元");
                tell(b, o, o.seller, "订单已支付", "订单" + o.order_no + "买家已支付");
            }
            return;
        }
        throw new Backend.Fail(404, "没有待确认的支付");
    }

    /** A UnionPay ticket; the order changes only when the bank confirms it. */
    static JsonObject ticket(Order o, String amount, String payType, boolean part) {
        Bill bill = new Bill();
        bill.amount = amount;
        bill.pay_type = payType;
        bill.part = part;
        bill.tn = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
        o.bills.add(bill);
        JsonObject pay = new JsonObject();
        pay.addProperty("order_no", o.order_no);
        pay.addProperty("tn", bill.tn);
        return pay;
    }

    static Order find(Backend b, String orderNo) {
        for (Order o : b.orders) if (o.order_no.equals(orderNo)) return o;
        throw new Backend.Fail(404, "订单不存在");
    }

    /** The order named by order_no, which must be the caller's as buyer or seller. */
    static Order mine(Backend b, Backend.Req r) {
        int me = r.user().id;
        Order o = find(b, r.s("order_no"));
        if (o.buyer != me && o.seller != me) throw new Backend.Fail(403, "无权查看该订单");
        return o;
    }

    static JsonObject detail(Backend b, Order o) {
        JsonObject d = b.gson.toJsonTree(o).getAsJsonObject();
        d.addProperty("buyer_name", b.userById(o.buyer).name);
        d.addProperty("seller_name", b.userById(o.seller).name);
        d.addProperty("seller_bank_card", Money.cardText(b.userById(o.seller)));
        return d;
    }

    /** my/orders (other 0) or contact/orders: role 1 I buy, 2 I sell; tab 0 unpaid, 1 done, 2 cancelled; newest first. */
    static JsonArray page(Backend b, Backend.Req r, User me, int other) {
        int role = r.i("role");
        int state = r.i("state") == 2 ? CANCELLED : r.i("state");
        List<Order> list = new ArrayList<>();
        for (Order o : b.orders) {
            int mine = role == 2 ? o.seller : o.buyer;
            int theirs = role == 2 ? o.buyer : o.seller;
            if (mine == me.id && (other == 0 || theirs == other) && o.state == state) list.add(0, o);
        }
        JsonArray rows = new JsonArray();
        for (Order o : Backend.page(list, r.i("page_num"))) {
            JsonObject row = detail(b, o);
            row.remove("goods");
            row.remove("logs");
            rows.add(row);
        }
        return rows;
    }

    /** Logs are kept newest first. */
    static void log(Backend b, Order o, String content) {
        Log log = new Log();
        log.content = content;
        log.created_at = b.now();
        o.logs.add(0, log);
    }

    static void tell(Backend b, Order o, int userId, String title, String content) {
        b.message(userId, 4, title, content, Long.parseLong(o.order_no));
    }

    static BigDecimal money(String s) {
        try {
            BigDecimal v = new BigDecimal(s.trim());
            if (v.signum() > 0 && v.scale() <= 2) return v;
        } catch (NumberFormatException e) {
            // falls through
        }
        throw new Backend.Fail(422, "请输入正确的金额");
    }

    private static Date day(String text) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            f.setLenient(false);
            Calendar c = Calendar.getInstance();
            c.setTime(f.parse(text));
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            return c.getTime();
        } catch (ParseException e) {
            throw new Backend.Fail(422, "日期格式有误");
        }
    }

    private static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = 0; i < a.size(); i++) list.add(a.get(i).getAsJsonObject());
        return list;
    }

    private static JsonArray list(Object... idNames) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < idNames.length; i += 2) {
            JsonObject c = new JsonObject();
            c.addProperty("id", (Integer) idNames[i]);
            c.addProperty("name", (String) idNames[i + 1]);
            a.add(c);
        }
        return a;
    }

    private static void level1(int id, String name, String unit, Object... sub) {
        JsonObject c = list(id, name).get(0).getAsJsonObject();
        c.addProperty("unit", unit);
        c.add("sub", list(sub));
        CATEGORIES.add(c);
    }

    private static void products(int category, String unit, String... names) {
        JsonArray a = new JsonArray();
        for (String name : names) {
            JsonObject p = new JsonObject();
            p.addProperty("name", name);
            p.addProperty("unit", unit);
            a.add(p);
        }
        PRODUCTS.put(category, a);
    }
}

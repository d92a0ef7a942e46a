/*
 * Stand-in for the order side of the shop's server (ApiInterface ROOT2 AppUserCommon/Cart/api_user_carts_confirm,
 * BankManage/api_user_pay_info, api_user_pay_balance, api_user_pay, Order/*, Refund/*, Evaluatel/*): orders made
 * from the cart, their states and action flags, balance payment, refunds and reviews, kept in memory.
 * States: 10 unpaid, 20 paid (to ship / to serve), 30 shipped (in service), 40 received (to review), 50 done,
 * 60 after-sales applied, 70 refunded. 30 and 70 come only from Shop.setOrderStatus (tests): the shop's own work.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.Shop.L;
import static standin.Shop.find;
import static standin.Shop.money;
import static standin.Shop.need;
import static standin.Shop.num;
import static standin.Shop.on;
import static standin.Shop.v;
import static standin.StandIn.map;

public class Orders {

    static final List<Map<String, Object>> reviews = new ArrayList<>();

    static String text(Map<String, Object> o) {
        boolean service = "1".equals(o.get("kind"));
        switch ((int) o.get("status")) {
            case 10: return "待付款";
            case 20: return service ? "待服务" : "待发货";
            case 30: return service ? "服务中" : "待收货";
            case 40: return "待评价";
            case 50: return "已完成";
            case 60: return "售后处理中";
            default: return "已退款";
        }
    }

    static void log(Map<String, Object> o, int status, String what) {
        o.put("status", status);
        @SuppressWarnings("unchecked") List<Object> a = (List<Object>) o.get("access");
        a.add(0, map("status", what, "add_time", Shop.now()));
    }

    static Map<String, Object> first(Map<String, Object> o) {
        @SuppressWarnings("unchecked") List<Map<String, Object>> l = (List<Map<String, Object>>) o.get("items");
        return l.get(0);
    }

    static int items(Map<String, Object> o) { return ((List<?>) o.get("items")).size(); }

    /** A row of the order lists (Geren_wz_ddcp / Geren_wz_ddfw) with its action flags. */
    static Map<String, Object> row(Map<String, Object> o) {
        Map<String, Object> f = first(o);
        int s = (int) o.get("status"), n = items(o);
        return map("ids", o.get("id"), "order_num", o.get("order_num"), "orders_status", text(o),
                "goods_title", f.get("goods_title") + (n > 1 ? " 等" + n + "件" : ""), "goods_price", f.get("price"),
                "num", String.valueOf(f.get("num")), "goods_id", f.get("goods_id"), "img_path", f.get("img_path"),
                "goods_content", String.format("共%d件 合计：￥%s", n, money((double) o.get("money"))), "money", money((double) o.get("money")),
                "is_order_cancel", s == 10, "is_order_payment", s == 10, "is_order_confirm", s == 30, "is_evaluate", s == 40,
                "is_cancel", s == 60, "is_sale", s >= 20 && s <= 50);
    }

    /** The order as Geren_wz_ddxq (detail, confirm receipt, review and refund screens). */
    static Map<String, Object> detail(Map<String, Object> o) {
        Map<String, Object> f = first(o), r = row(o);
        @SuppressWarnings("unchecked") Map<String, Object> a = (Map<String, Object>) o.get("address");
        r.putAll(map("username", a == null ? "" : a.get("username"), "telephone", a == null ? "" : a.get("telephone"),
                "address", a == null ? "" : a.get("address"), "status_text", text(o), "product_title", r.get("goods_title"),
                "price", f.get("price"), "number", String.valueOf(f.get("num")), "order_price", r.get("money"), "total", r.get("money"),
                "access", o.get("access")));
        return r;
    }

    static Map<String, Object> order(Users.User u, StandIn.Req q) { return find(L(u, "orders"), q.p("order_id"), "订单不存在"); }

    static void check(Map<String, Object> o, int status, String msg) { if ((int) o.get("status") != status) throw new StandIn.Fail(msg); }

    static void checkDeal(Users.User u, String pwd) {
        if (!"1".equals(u.is_set)) throw new StandIn.Fail("请先设置交易密码");
        if (!String.valueOf(u.dealPassword).equals(pwd)) throw new StandIn.Fail("交易密码错误");
    }

    /** How many of this goods were sold in paid orders (for the details' "已有%s人购买"). */
    static int sold(String goodsId) {
        int n = 0;
        for (Users.User u : Users.users.values())
            for (Map<String, Object> o : L(u, "orders")) {
                int s = (int) o.get("status");
                if (s >= 20 && s <= 50) for (Object i : (List<?>) o.get("items"))
                    if (goodsId.equals(((Map<?, ?>) i).get("goods_id"))) n += (int) num(((Map<?, ?>) i).get("num"));
            }
        return n;
    }

    static List<Map<String, Object>> reviews(String goodsId) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : reviews) if (goodsId.equals(r.get("goods_id"))) l.add(0, r);
        return l;
    }

    /** Member home badges: unpaid, paid or shipped, done, after-sales (as the entries list them). */
    static int[] counts(Users.User u) {
        int[] n = new int[4];
        for (Map<String, Object> o : L(u, "orders")) {
            int s = (int) o.get("status");
            if (s == 10) n[0]++;
            if (s == 20 || s == 30) n[1]++;
            if (s == 50) n[2]++;
            if (s == 60) n[3]++;
        }
        return n;
    }

    static void setStatus(String orderId, int status) {
        for (Users.User u : Users.users.values())
            for (Map<String, Object> o : L(u, "orders"))
                if (o.get("id").equals(orderId)) {
                    if (status == 70 && "balance".equals(o.get("paid_by"))) { // the money goes back to the wallet
                        u.balance += (double) o.get("money");
                        Shop.record(u, "3", (double) o.get("money"), "退款成功");
                    }
                    log(o, status, status == 30 ? ("1".equals(o.get("kind")) ? "服务人员已出发" : "商家已发货") : status == 70 ? "退款完成" : text(map("status", status, "kind", o.get("kind"))));
                    return;
                }
        throw new IllegalArgumentException("no order " + orderId);
    }

    static List<Object> list(StandIn.Req q, String kind) {
        Users.User u = Users.of(q);
        String st = v(q, "status");
        List<String> want = st == null || st.equals("0") ? null : Arrays.asList(st.split("-"));
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> o : L(u, "orders"))
            if (kind.equals(o.get("kind")) && (want == null || want.contains(String.valueOf(o.get("status"))))) l.add(0, o);
        List<Object> r = new ArrayList<>();
        for (Map<String, Object> o : Shop.page(l, q)) r.add(row(o));
        return r;
    }

    static void register() {
        on("/AppUserCommon/Cart/api_user_carts_confirm", q -> {
            // the lines: cart_id (buy now) or those kept by carts_balance / carts_to_balance
            Users.User u = Users.of(q);
            @SuppressWarnings("unchecked") List<String> ids = v(q, "cart_id") != null ? Arrays.asList(q.p("cart_id")) : (List<String>) u.extra.get("checkout");
            if (ids == null) throw new StandIn.Fail("请选择要结算的商品");
            List<Map<String, Object>> lines = Shop.carts(u, ids);
            boolean services = true;
            double sum = 0;
            for (Map<String, Object> c : lines) { services &= "1".equals(c.get("type")); sum += Shop.total(c); }
            Map<String, Object> addr = null;
            if (v(q, "address_id") != null) addr = new java.util.LinkedHashMap<>(find(L(u, "addresses"), q.p("address_id"), "请选择地址"));
            else if (!services) throw new StandIn.Fail("请选择地址");
            String id = Shop.id();
            Map<String, Object> o = map("id", id, "order_num", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + id,
                    "kind", services ? "1" : "2", "items", new ArrayList<>(lines), "money", sum, "status", 10, "address", addr,
                    "invoice", v(q, "invoice"), "invoice_type", v(q, "invoice_type"), "invoice_rise", v(q, "invoice_rise"),
                    "invoice_content", v(q, "invoice_content"), "remark", q.p("remark", ""), "add_time", Shop.now(), "access", new ArrayList<>());
            log(o, 10, "订单已提交，等待付款");
            L(u, "orders").add(o);
            L(u, "cart").removeAll(lines);
            u.extra.remove("checkout");
            return new StandIn.Reply(1, "订单提交成功", id, null);
        });
        on("/AppUserCommon/BankManage/api_user_pay_info", q -> { // status 2 = nothing left to pay
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            Map<String, Object> m = map("order_id", o.get("id"), "order_num", o.get("order_num"), "pay_money", money((double) o.get("money")),
                    "balance", money(u.balance));
            return (int) o.get("status") == 10 ? m : new StandIn.Reply(2, "订单已支付", m, null);
        });
        on("/AppUserCommon/BankManage/api_user_pay_balance", q -> {
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            check(o, 10, "订单已支付");
            checkDeal(u, q.p("password"));
            double m = (double) o.get("money");
            if (m > u.balance + 1e-9) throw new StandIn.Fail("余额不足，请先充值");
            u.balance -= m;
            o.put("paid_by", "balance");
            log(o, 20, "已使用余额支付 ￥" + money(m));
            return new StandIn.Reply(1, "支付成功", null, null);
        });
        on("/AppUserCommon/BankManage/api_user_pay", q -> { // online payment: a charge the billing stand-in leaves unpaid
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            check(o, 10, "订单已支付");
            return Shop.charge(v(q, "channel"), (String) o.get("order_num"), (double) o.get("money"), "订单支付");
        });
        on("/AppUserCommon/Order/api_user_order_server_lists", q -> list(q, "1"));
        on("/AppUserCommon/Order/api_user_order_product_lists", q -> list(q, "2"));
        for (String p : new String[]{"Order/api_user_order_service_detail", "Order/api_user_order_product_detail",
                "Order/api_user_confirm_receipt_view", "Refund/api_user_refund_info"})
            on("/AppUserCommon/" + p, q -> detail(order(Users.of(q), q)));
        on("/AppUserCommon/Order/api_evaluate_product_info", q -> { // here order_price is the unit price
            Map<String, Object> d = detail(order(Users.of(q), q));
            d.put("order_price", d.get("price"));
            return d;
        });
        StandIn.Route del = q -> { // cancelling an unpaid order removes it
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            check(o, 10, "该订单不能取消");
            L(u, "orders").remove(o);
            return new StandIn.Reply(1, "订单已取消", null, null);
        };
        on("/AppUserCommon/Order/api_user_order_sevice_del", del);
        on("/AppUserCommon/Order/api_user_order_product_del", del);
        on("/AppUserCommon/Order/api_user_confirm_receipt", q -> {
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            check(o, 30, "订单尚未发货");
            checkDeal(u, q.p("deal_password"));
            log(o, 40, "已确认收货");
            return new StandIn.Reply(1, "确认收货成功", null, null);
        });
        on("/AppUserCommon/Evaluatel/api_user_sub_evaluate", q -> {
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            check(o, 40, "该订单不能评价");
            String content = need(q, "content", "请输入评价内容");
            List<Object> imgs = new ArrayList<>();
            for (byte[] b : q.files.getOrDefault("img", new ArrayList<>()))
                if (b.length > 0) { String url = Shop.keep(Shop.ROOT2, "review", b); imgs.add(map("small", url, "big", url)); }
            for (Object i : (List<?>) o.get("items"))
                reviews.add(map("id", Shop.id(), "goods_id", ((Map<?, ?>) i).get("goods_id"), "order_id", o.get("id"), "user_id", u.id,
                        "username", u.nickname.isEmpty() ? u.username : u.nickname, "content", content,
                        "desc", String.valueOf(Math.max(0, Math.min(5, q.i("descpric_star_num", 5)))),
                        "serve", String.valueOf(Math.max(0, Math.min(5, q.i("serve_star_num", 5)))),
                        "speed", String.valueOf(Math.max(0, Math.min(5, q.i("speed_star_num", 5)))), "img", imgs, "reply", "", "add_time", Shop.now()));
            log(o, 50, "已评价");
            return new StandIn.Reply(1, "评价成功", null, null);
        });
        on("/AppUserCommon/Refund/api_user_refund_reason", q -> Shop.idTitles("reasons"));
        on("/AppUserCommon/Refund/api_user_refund_application", q -> {
            Users.User u = Users.of(q);
            Map<String, Object> o = order(u, q);
            int s = (int) o.get("status");
            if (s < 20 || s > 50) throw new StandIn.Fail("该订单不能申请售后");
            com.google.gson.JsonObject reason = Shop.catFind("reasons", need(q, "result_content", "请选择退款原因"));
            if (reason == null) throw new StandIn.Fail("请选择退款原因");
            List<String> imgs = new ArrayList<>();
            for (byte[] b : q.files.getOrDefault("img", new ArrayList<>())) if (b.length > 0) imgs.add(Shop.keep(Shop.ROOT2, "refund", b));
            o.put("refund", map("reason", Shop.s(reason, "title"), "description", q.p("description", ""), "img", imgs, "add_time", Shop.now()));
            o.put("prev", s);
            log(o, 60, "已申请售后：" + Shop.s(reason, "title"));
            return new StandIn.Reply(1, "售后申请已提交", null, null);
        });
        StandIn.Route cancel = q -> {
            Map<String, Object> o = order(Users.of(q), q);
            check(o, 60, "该订单没有进行中的售后");
            log(o, (int) o.remove("prev"), "已取消售后");
            return new StandIn.Reply(1, "已取消售后", null, null);
        };
        on("/AppUserCommon/Refund/api_user_service_refund_cancel", cancel);
        on("/AppUserCommon/Refund/api_user_product_refund_cancel", cancel);
    }
}

/*
 * Stand-in for the shop and member side of the app's servers (ApiInterface ROOT2 AppHome/*: home, services,
 * product and service details, centres, news, help; AppUserCommon/*: cart, member home, addresses, bank cards,
 * wallet, feedback, password and mobile; ROOT3 upload_head.php). The catalogue is stubs/standin/catalogue.json;
 * each user's cart, addresses, cards and wallet records live in memory on Users.User.extra. Orders, payment,
 * refunds and reviews are in Orders.java. The balance changes only through setBalance() (tests), paying from it
 * and withdrawing from it.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static standin.StandIn.map;

public class Shop {

    public static final String ROOT2 = "http://www.devicehub.example", ROOT3 = "http://bbs.devicehub.example";
    static final int PAGE = 10;
    static int nextId = 1;
    static StandIn server;

    // ---------- test calls ----------

    /** Sets a user's wallet balance (the only way money comes in). */
    public static synchronized void setBalance(String userId, double amount) { user(userId).balance = amount; }

    public static synchronized double balance(String userId) { return user(userId).balance; }

    /** Moves an order on as the shop would (30 = shipped / in service, 70 = refunded: the money paid from the wallet goes back); states in Orders. */
    public static synchronized void setOrderStatus(String orderId, int status) { Orders.setStatus(orderId, status); }

    /** The user's cart, addresses, bank cards, wallet records, orders or feedback ("cart", "addresses", ...), for tests. */
    public static synchronized List<Map<String, Object>> list(String userId, String key) { return L(user(userId), key); }

    static Users.User user(String id) {
        Users.User u = Users.byId(id);
        if (u == null) throw new IllegalArgumentException("no user " + id);
        return u;
    }

    // ---------- helpers ----------

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> L(Users.User u, String k) {
        return (List<Map<String, Object>>) u.extra.computeIfAbsent(k, x -> new ArrayList<Map<String, Object>>());
    }

    static String id() { return String.valueOf(nextId++); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static String money(double d) { return String.format("%.2f", d); }

    static double num(Object o) {
        try { return Double.parseDouble(String.valueOf(o)); } catch (Exception e) { return 0; }
    }

    /** A param, or null when missing, empty or the text "null". */
    static String v(StandIn.Req q, String k) {
        String s = q.p(k);
        return s == null || s.trim().isEmpty() || s.equals("null") ? null : s.trim();
    }

    static String need(StandIn.Req q, String k, String msg) {
        String s = v(q, k);
        if (s == null) throw new StandIn.Fail(msg);
        return s;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, Object id, String msg) {
        for (Map<String, Object> m : l) if (String.valueOf(m.get("id")).equals(String.valueOf(id))) return m;
        throw new StandIn.Fail(msg);
    }

    /** Page p (the screens' "p", from 1) of a list, PAGE rows each. */
    static <T> List<T> page(List<T> l, StandIn.Req q) {
        int p = Math.max(1, q.i("p", 1)), from = Math.min(l.size(), (p - 1) * PAGE);
        return new ArrayList<>(l.subList(from, Math.min(l.size(), from + PAGE)));
    }

    static List<String> jsonIds(String s) {
        if (s == null) return new ArrayList<>();
        try {
            List<String> l = StandIn.GSON.fromJson(s, new TypeToken<List<String>>() {}.getType());
            return l == null ? new ArrayList<>() : l;
        } catch (RuntimeException e) { // "5,8" or a single id
            List<String> l = new ArrayList<>();
            for (String x : s.replaceAll("[\\[\\]\"]", "").split(",")) if (!x.trim().isEmpty()) l.add(x.trim());
            return l;
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static JsonArray cat(String key) { return server.catalogue().getAsJsonArray(key); }

    static JsonObject catFind(String key, String id) {
        for (JsonElement e : cat(key)) if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        return null;
    }

    /** A picture on the stand-in: a small PNG in one colour per name. */
    static String img(String name) {
        String path = "/img/" + name + ".png";
        server.on(path, q -> png(name));
        return ROOT2 + path;
    }

    static byte[] png(String name) {
        BufferedImage b = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) b.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(b, "png", bo); } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        return bo.toByteArray();
    }

    /** Keeps an uploaded file and serves it at the returned URL. */
    static String keep(String root, String prefix, byte[] bytes) {
        String path = "/upload/" + prefix + "_" + id() + ".jpg";
        server.on(path, q -> bytes);
        return root + path;
    }

    /** A product ("2") or service ("1") of the catalogue as Home.PRODUCT. */
    static Map<String, Object> goods(String id) {
        JsonObject o = catFind("services", id);
        String type = "1";
        if (o == null) { o = catFind("products", id); type = "2"; }
        if (o == null) return null;
        String img = img(s(o, "img"));
        return map("id", s(o, "id"), "type", type, "title", s(o, "title"), "price", s(o, "price"), "stock", s(o, "stock"),
                "description", s(o, "description"), "content", s(o, "content"), "desc", s(o, "content"),
                "telephone", s(o, "telephone"), "order", String.valueOf((int) num(s(o, "order")) + Orders.sold(id)),
                "src", img, "img_path", img, "category_id", s(o, "category_id"));
    }

    static List<Map<String, Object>> all(String key) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (JsonElement e : cat(key)) l.add(goods(s(e.getAsJsonObject(), "id")));
        return l;
    }

    static Map<String, Object> center(JsonObject o) {
        return map("id", s(o, "id"), "title", s(o, "title"), "address", s(o, "address"), "lat", o.get("lat").getAsDouble(),
                "lng", o.get("lng").getAsDouble(), "point", o.get("lng") + "," + o.get("lat"), "mobile", s(o, "mobile"),
                "server_time", s(o, "server_time"), "time_sevice", s(o, "server_time"), "city", s(o, "city_title"),
                "province_id", s(o, "province"), "city_id", s(o, "city"), "area_id", s(o, "area"));
    }

    /** A catalogue list as {id, title} rows. */
    static List<Object> idTitles(String key) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : cat(key)) l.add(map("id", s(e.getAsJsonObject(), "id"), "title", s(e.getAsJsonObject(), "title")));
        return l;
    }

    /** Removes a row; the first left becomes the default (flag key) when it was. */
    static void drop(List<Map<String, Object>> l, Object id, String msg, String key) {
        Map<String, Object> m = find(l, id, msg);
        l.remove(m);
        if ("1".equals(m.get(key)) && !l.isEmpty()) l.get(0).put(key, "1");
    }

    /** Makes a row the only default (flag key). */
    static void pick(List<Map<String, Object>> l, Object id, String msg, String key) {
        Map<String, Object> m = find(l, id, msg);
        for (Map<String, Object> x : l) x.put(key, x == m ? "1" : "0");
    }

    static String region(String id) {
        JsonObject o = id == null ? null : catFind("regions", id);
        return o == null ? "" : s(o, "title");
    }

    static Map<String, Object> news(JsonObject o) {
        return map("id", s(o, "id"), "title", s(o, "title"), "time", s(o, "time"), "add_time", s(o, "time"),
                "update_time", s(o, "time"), "author", s(o, "author"), "content", s(o, "content"));
    }

    static byte[] html(String title, String body) {
        return ("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Registers a route whose handler runs under the Shop lock (tests call in from another thread). */
    static void on(String path, StandIn.Route r) {
        server.on(path, q -> { synchronized (Shop.class) { return r.handle(q); } });
    }

    // ---------- routes ----------

    public static void register(StandIn s) {
        server = s;
        catalogueRoutes();
        cartRoutes();
        memberRoutes();
        walletRoutes();
        Orders.register();
    }

    static void catalogueRoutes() {
        on("/AppHome/index/api_index", q -> {
            List<Object> banner = new ArrayList<>(), notice = new ArrayList<>();
            for (JsonElement e : cat("banners"))
                banner.add(map("src", img(s(e.getAsJsonObject(), "img")), "url", s(e.getAsJsonObject(), "url")));
            for (JsonElement e : cat("news")) if (notice.size() < 3) notice.add(news(e.getAsJsonObject()));
            return map("banner", banner, "notice", notice, "server", all("services"), "product", all("products").get(0));
        });
        on("/AppHome/Product/api_get_service_category", q -> idTitles("categories"));
        on("/AppHome/Product/api_server_lists", q -> { // filtered by category_id
            String c = v(q, "category_id");
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> g : all("services")) if (c == null || c.equals("0") || c.equals(g.get("category_id"))) l.add(g);
            return page(l, q);
        });
        on("/AppHome/Product/api_product_or_server_detail", q -> {
            // type 1 = a service by id, type 2 = the product (the first one when no id is sent)
            String id = v(q, "id");
            Map<String, Object> g = goods(id != null ? id : s(cat("products").get(0).getAsJsonObject(), "id"));
            if (g == null) throw new StandIn.Fail("商品不存在");
            List<Map<String, Object>> rv = Orders.reviews((String) g.get("id"));
            double d = 0, sv = 0, sp = 0, good = 0;
            for (Map<String, Object> r : rv) {
                d += num(r.get("desc")); sv += num(r.get("serve")); sp += num(r.get("speed"));
                if (num(r.get("desc")) >= 4) good++;
            }
            int n = Math.max(1, rv.size());
            Map<String, Object> comment = map("good_precent", String.valueOf(Math.round(good * 100 / n)), "desc_score", String.format("%.1f", d / n),
                    "server_score", String.format("%.1f", sv / n), "speed_score", String.format("%.1f", sp / n));
            List<Object> data = new ArrayList<>();
            for (Map<String, Object> r : page(rv, q))
                data.add(map("id", r.get("id"), "user_id", r.get("user_id"), "username", r.get("username"), "content", r.get("content"),
                        "add_time", r.get("add_time"), "reply", r.get("reply"), "score", r.get("desc"), "img", r.get("img")));
            return map("product", g, "comment", comment, "comment_data", data);
        });
        on("/AppHome/Center/api_get_around_centers", q -> {
            // path = "province-city-district" ids; serach_address = words of the title, the address or the region
            // names (ServicePoint puts the picked area's names, e.g. "上海市上海市徐汇区", in its search field)
            String path = v(q, "path"), key = v(q, "serach_address");
            List<Object> l = new ArrayList<>();
            for (JsonElement e : cat("centers")) {
                JsonObject o = e.getAsJsonObject();
                boolean in = true;
                if (path != null) {
                    String[] p = path.split("-");
                    String[] own = {s(o, "province"), s(o, "city"), s(o, "area")};
                    for (int i = 0; i < p.length && i < 3; i++) if (!p[i].isEmpty() && !p[i].equals("null") && !p[i].equals(own[i])) in = false;
                }
                if (key != null && !s(o, "title").contains(key) && !s(o, "address").contains(key)
                        && !(region(s(o, "province")) + region(s(o, "city")) + region(s(o, "area"))).contains(key)) in = false;
                if (in) l.add(center(o));
            }
            return l;
        });
        on("/AppHome/Center/api_get_center_deatil", q -> {
            JsonObject c = catFind("centers", need(q, "id", "请选择服务中心"));
            if (c == null) throw new StandIn.Fail("服务中心不存在");
            return center(c);
        });
        on("/AppHome/News/api_news_lists", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (JsonElement e : cat("news")) l.add(news(e.getAsJsonObject()));
            return page(l, q);
        });
        on("/AppHome/News/api_news_detail", q -> {
            JsonArray a = cat("news");
            String id = need(q, "id", "资讯不存在");
            for (int i = 0; i < a.size(); i++) {
                JsonObject o = a.get(i).getAsJsonObject();
                if (!s(o, "id").equals(id)) continue;
                Map<String, Object> m = news(o);
                JsonObject pre = i > 0 ? a.get(i - 1).getAsJsonObject() : null, next = i + 1 < a.size() ? a.get(i + 1).getAsJsonObject() : null;
                m.put("pre_id", pre == null ? null : s(pre, "id"));
                m.put("pre_title", pre == null ? "没有了" : s(pre, "title"));
                m.put("next_id", next == null ? null : s(next, "id"));
                m.put("next_title", next == null ? "没有了" : s(next, "title"));
                return m;
            }
            throw new StandIn.Fail("资讯不存在");
        });
        for (JsonElement e : cat("help")) {
            JsonObject o = e.getAsJsonObject();
            on("/AppHome/Help/detail/id/" + s(o, "id") + ".html", q -> html(s(o, "title"), s(o, "content")));
        }
    }

    // ---------- cart ----------

    static Map<String, Object> cartView(Map<String, Object> c) {
        return map("id", c.get("id"), "goods_id", c.get("goods_id"), "goods_title", c.get("goods_title"), "img_path", c.get("img_path"),
                "status", c.get("status"), "type", c.get("type"), "price", num(c.get("price")), "num", (int) num(c.get("num")));
    }

    /** One line of OrderInfo.carts_bill. */
    static Map<String, Object> bill(Map<String, Object> c) {
        return map("id", c.get("id"), "goods_id", c.get("goods_id"), "product_id", c.get("goods_id"), "type", c.get("type"),
                "title", c.get("goods_title"), "content", c.get("content"), "price", c.get("price"), "num", String.valueOf(c.get("num")),
                "img_path", c.get("img_path"), "total_price", money(total(c)));
    }

    static double total(Map<String, Object> c) { return num(c.get("price")) * num(c.get("num")); }

    @SuppressWarnings("unchecked")
    static void setServers(Map<String, Object> c, StandIn.Req q) {
        List<Map<String, Object>> sl;
        try { sl = StandIn.GSON.fromJson(q.p("server_list"), new TypeToken<List<Map<String, Object>>>() {}.getType()); } catch (RuntimeException e) { sl = null; }
        if (sl == null || sl.isEmpty()) throw new StandIn.Fail("请选择服务时间");
        int n = 0;
        for (Map<String, Object> a : sl) {
            if (a.get("t") == null || !String.valueOf(a.get("t")).matches("\\d{4}-\\d{2}-\\d{2} \\d{1,2}:\\d{2}")) throw new StandIn.Fail("请选择服务时间");
            n += Math.max(1, (int) num(a.get("n")));
        }
        c.put("server_list", sl);
        c.put("num", n);
        c.put("vins_no", need(q, "vins_no", "请选择设备号"));
    }

    static List<Map<String, Object>> carts(Users.User u, List<String> ids) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (String id : ids) l.add(find(L(u, "cart"), id, "购物车记录不存在"));
        if (l.isEmpty()) throw new StandIn.Fail("请勾选要结算的商品");
        return l;
    }

    static void cartRoutes() {
        on("/AppUserCommon/Cart/api_user_carts", q -> {
            Users.User u = Users.of(q);
            List<Object> l = new ArrayList<>();
            int sel = 0;
            double sum = 0;
            for (Map<String, Object> c : L(u, "cart")) {
                l.add(cartView(c));
                if ("2".equals(c.get("status"))) { sel++; sum += total(c); }
            }
            return map("list", l, "count_js", l.size(), "count_selected", sel, "total_price_js", sum);
        });
        on("/AppUserCommon/Cart/api_user_cart_add", q -> {
            // type 1 = a service with server_list and vins_no; type 2 = the product with num. status 2 = buy now.
            Users.User u = Users.of(q);
            Map<String, Object> g = goods(need(q, "goods_id", "商品不存在"));
            if (g == null) throw new StandIn.Fail("商品不存在");
            Map<String, Object> c = map("id", id(), "goods_id", g.get("id"), "type", g.get("type"), "status", "2".equals(v(q, "status")) ? "2" : "1",
                    "goods_title", g.get("title"), "price", g.get("price"), "img_path", g.get("img_path"), "content", g.get("content"), "add_time", now());
            if ("1".equals(g.get("type"))) setServers(c, q);
            else {
                int n = (int) num(q.p("num"));
                if (n < 1) throw new StandIn.Fail("请选择购买数量");
                if (n > num(g.get("stock"))) throw new StandIn.Fail("库存不足");
                c.put("num", n);
            }
            L(u, "cart").add(c);
            return new StandIn.Reply(1, "2".equals(c.get("status")) ? "操作成功" : "已加入购物车", c.get("id"), null);
        });
        on("/AppUserCommon/Cart/api_user_cart_del", q -> {
            Users.User u = Users.of(q);
            L(u, "cart").remove(find(L(u, "cart"), q.p("cart_id"), "购物车记录不存在"));
            return new StandIn.Reply(1, "删除成功", null, null);
        });
        on("/AppUserCommon/Cart/api_user_cart_server_detail", q -> {
            Users.User u = Users.of(q);
            Map<String, Object> c = find(L(u, "cart"), q.p("cart_id"), "购物车记录不存在");
            Map<String, Object> g = goods((String) c.get("goods_id"));
            return map("id", c.get("id"), "goods_id", c.get("goods_id"), "stock", g == null ? "0" : g.get("stock"), "num", String.valueOf(c.get("num")),
                    "price", c.get("price"), "total", money(total(c)), "img_path", c.get("img_path"), "vins_no", c.get("vins_no"),
                    "server_list", c.getOrDefault("server_list", new ArrayList<>())); // none yet: an empty list
        });
        on("/AppUserCommon/Cart/api_user_cart_server_change", q -> {
            Users.User u = Users.of(q);
            setServers(find(L(u, "cart"), q.p("cart_id"), "购物车记录不存在"), q);
            return new StandIn.Reply(1, "修改成功", null, null);
        });
        on("/AppUserCommon/Cart/api_user_carts_to_balance", q -> { // checks the picked lines and keeps them for the order
            Users.User u = Users.of(q);
            List<String> ids = jsonIds(q.p("cart_arr_id"));
            carts(u, ids);
            u.extra.put("checkout", ids);
            return new StandIn.Reply(1, "操作成功", null, null);
        });
        on("/AppUserCommon/Cart/api_user_carts_balance", q -> { // the order to confirm: lines, total, default address
            Users.User u = Users.of(q);
            List<String> ids = jsonIds(q.p("cart_arr_id"));
            List<Map<String, Object>> cs = carts(u, ids);
            u.extra.put("checkout", ids);
            List<Object> bill = new ArrayList<>();
            double sum = 0;
            boolean services = true;
            for (Map<String, Object> c : cs) { bill.add(bill(c)); sum += total(c); services &= "1".equals(c.get("type")); }
            Map<String, Object> addr = null;
            for (Map<String, Object> a : L(u, "addresses")) if ("1".equals(a.get("default_address"))) addr = a;
            return map("carts_bill", bill, "total", money(sum), "number", String.valueOf(cs.size()), "type", services ? "1" : "2",
                    "address_default", addr);
        });
        on("/AppUserCommon/Cart/api_user_cart_bill", q -> {
            Users.User u = Users.of(q);
            List<Object> bill = new ArrayList<>();
            for (Map<String, Object> c : carts(u, jsonIds(q.p("carts_arr_id")))) bill.add(bill(c));
            return bill;
        });
    }

    // ---------- member: home, avatar, profile, addresses, feedback ----------

    static Device.Rel rel(StandIn.Req q) {
        for (Device.Rel r : Device.relsOf(Users.of(q))) if (String.valueOf(r.id).equals(q.p("id"))) return r;
        throw new StandIn.Fail("设备不存在");
    }

    static Map<String, Object> sheb(Device.Rel r) {
        Device.Dev d = Device.get(r.vins_no);
        return map("id", String.valueOf(r.id), "vins_no", d.vins_no, "phone", d.s("phone"), "remark", d.s("nickname"));
    }

    static void memberRoutes() {
        on("/AppUserCommon/Index/api_user_home", q -> {
            Users.User u = Users.of(q);
            int[] n = Orders.counts(u);
            return map("shipped", "" + n[0], "received", "" + n[1], "evaluated", "" + n[2], "sale", "" + n[3], "balance", money(u.balance));
        });
        on("/upload_head.php", q -> {
            Users.User u = Users.of(q);
            List<byte[]> f = q.files.get("img");
            if (f == null || f.isEmpty() || f.get(0).length == 0) throw new StandIn.Fail("请选择头像图片");
            u.img_head = keep(ROOT3, "head" + u.id, f.get(0));
            return new StandIn.Reply(1, "头像上传成功", u.img_head, null);
        });
        on("/AppUserCommon/User/api_user_change_password", q -> {
            // type 0 = login password (checks the old one), 1 = trade password (checks the old one once it is set)
            Users.User u = Users.of(q);
            String p = need(q, "password", "请输入新密码");
            if (!p.equals(q.p("confirm"))) throw new StandIn.Fail("两次输入的密码不一致");
            if ("1".equals(q.p("type"))) {
                if ("1".equals(u.is_set) && !String.valueOf(u.dealPassword).equals(q.p("oldpassword"))) throw new StandIn.Fail("原交易密码错误");
                u.dealPassword = p;
                u.is_set = "1";
                return new StandIn.Reply(1, "交易密码设置成功", null, null);
            }
            if (!u.password.equals(q.p("oldpassword"))) throw new StandIn.Fail("原密码错误");
            u.password = p;
            return new StandIn.Reply(1, "密码修改成功", null, null);
        });
        on("/AppUserCommon/User/api_user_set_mobile", q -> { // the code was sent to the current mobile
            Users.User u = Users.of(q);
            String m = need(q, "new_mobile", "请输入新手机号");
            if (!m.matches("1\\d{10}")) throw new StandIn.Fail("手机号格式不正确");
            if (Users.byMobile(m) != null) throw new StandIn.Fail("该手机号已注册");
            Users.checkCode(u.mobile, q.p("code"));
            Users.codes.remove(u.mobile);
            u.mobile = u.username = m;
            return new StandIn.Reply(1, "手机号修改成功", null, null);
        });
        on("/AppUserCommon/Address/api_address_lists", q -> page(L(Users.of(q), "addresses"), q));
        on("/AppUserCommon/Address/api_address_detail", q -> find(L(Users.of(q), "addresses"), q.p("id"), "地址不存在"));
        on("/AppUserCommon/Address/api_address_update", q -> {
            Users.User u = Users.of(q);
            List<Map<String, Object>> l = L(u, "addresses");
            Map<String, Object> a = v(q, "id") != null ? find(l, q.p("id"), "地址不存在") : map("id", id(), "default_address", l.isEmpty() ? "1" : "0");
            String name = need(q, "username", "请输入收货人"), tel = need(q, "telephone", "请输入手机号码"),
                    pr = need(q, "province", "请选择所在地区"), detail = need(q, "detailed_address", "请输入详细地址");
            String area = (region(pr) + " " + region(v(q, "city")) + " " + region(v(q, "area"))).trim();
            a.putAll(map("username", name, "telephone", tel, "postalcode", q.p("postalcode", ""), "province", pr, "city", v(q, "city"),
                    "area", v(q, "area"), "area_address", area, "detailed_address", detail, "address", area + " " + detail));
            if (!l.contains(a)) l.add(a);
            return new StandIn.Reply(1, "保存成功", null, null);
        });
        on("/AppUserCommon/Address/api_address_del", q -> {
            drop(L(Users.of(q), "addresses"), q.p("id"), "地址不存在", "default_address");
            return new StandIn.Reply(1, "删除成功", null, null);
        });
        on("/AppUserCommon/Address/api_set_default", q -> {
            pick(L(Users.of(q), "addresses"), q.p("id"), "地址不存在", "default_address");
            return new StandIn.Reply(1, "设置成功", null, null);
        });
        // the shop side's device list (Geren_wz_sheb) on the device side's relations; remark = the device's nickname
        on("/AppUserCommon/Device/api_get_device_lists", q -> {
            List<Map<String, Object>> l = new ArrayList<>();
            for (Device.Rel r : Device.relsOf(Users.of(q))) l.add(sheb(r));
            return page(l, q);
        });
        on("/AppUserCommon/Device/api_get_user_device_detail", q -> sheb(rel(q)));
        on("/AppUserCommon/Device/api_device_bund", q -> {
            String vins = need(q, "vins_no", "请输入设备号");
            Device.bind(Users.of(q), vins, q.p("password"));
            Device.Dev d = Device.get(vins);
            if (v(q, "phone") != null && d.s("phone").isEmpty()) d.set("phone", v(q, "phone"));
            if (v(q, "remark") != null) d.set("nickname", v(q, "remark"));
            return new StandIn.Reply(1, "绑定成功", null, null);
        });
        on("/AppUserCommon/Device/api_user_device_change_remark", q -> {
            Device.get(rel(q).vins_no).set("nickname", q.p("remark", ""));
            return new StandIn.Reply(1, "修改成功", null, null);
        });
        on("/AppUserCommon/Device/api_device_unbund", q -> {
            Device.unbind(Users.of(q), rel(q));
            return new StandIn.Reply(1, "解绑成功", null, null);
        });
        on("/AppUserCommon/FeedBack/api_feedback", q -> {
            Users.User u = Users.of(q);
            L(u, "feedback").add(map("id", id(), "content", need(q, "content", "请输入反馈内容"), "contact", q.p("contact", ""), "add_time", now()));
            return new StandIn.Reply(1, "感谢您的反馈", null, null);
        });
    }

    // ---------- wallet: bank cards, balance, records, withdrawal, recharge ----------

    static List<Map<String, Object>> cards(Users.User u) { // the default card first
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> c : L(u, "cards")) if ("1".equals(c.get("default_bank"))) l.add(c);
        for (Map<String, Object> c : L(u, "cards")) if (!l.contains(c)) l.add(c);
        return l;
    }

    static int charges = 1;

    /** A Ping++ charge for the billing stand-in (amount in fen); it is never paid here. */
    static Map<String, Object> charge(String channel, String orderNo, double amount, String subject) {
        // A real Ping++ charge carries a credential object that the client SDK needs to open the
        // chosen channel's payment. This one has an empty credential and paid false, so the
        // recharge record it comes from stays 待支付. The amount is in fen, so 12.3 yuan gives 1230.
        return map("id", "ch_" + System.currentTimeMillis() + "_" + charges++, "object", "charge", "livemode", false, "paid", false,
                "channel", channel == null ? "wx" : channel, "order_no", orderNo, "amount", Math.round(amount * 100), "currency", "cny",
                "subject", subject, "body", subject, "created", System.currentTimeMillis() / 1000, "credential", map());
    }

    static Map<String, Object> record(Users.User u, String type, double money, String status) {
        Map<String, Object> r = map("id", id(), "recharge_num", (type.equals("1") ? "CZ" : type.equals("2") ? "TX" : "TK")
                + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + nextId, "type", type, "money", money(money),
                "status_text", status, "add_time", now());
        L(u, "records").add(0, r);
        return r;
    }

    static void walletRoutes() {
        on("/AppUserCommon/BankManage/api_get_bank_category", q -> idTitles("banks"));
        on("/AppUserCommon/BankManage/api_bankcards_lists", q -> page(cards(Users.of(q)), q));
        on("/AppUserCommon/BankManage/api_user_bank_detail", q -> find(L(Users.of(q), "cards"), q.p("id"), "银行卡不存在"));
        on("/AppUserCommon/BankManage/api_update_bankcards", q -> {
            Users.User u = Users.of(q);
            List<Map<String, Object>> l = L(u, "cards");
            Map<String, Object> c = v(q, "id") != null ? find(l, q.p("id"), "银行卡不存在") : map("id", id(), "default_bank", l.isEmpty() ? "1" : "0");
            String user = need(q, "account_user", "请输入开户人"), acc = need(q, "account", "请输入银行卡号");
            if (!acc.matches("\\d{12,19}")) throw new StandIn.Fail("银行卡号格式不正确");
            JsonObject bank = catFind("banks", need(q, "bank_id", "请选择开户银行"));
            if (bank == null) throw new StandIn.Fail("请选择开户银行");
            c.putAll(map("account_user", user, "account", acc, "account_bank", q.p("account_bank", ""), "bank_id", s(bank, "id"),
                    "bank", s(bank, "title"), "bank_img", img("bank" + s(bank, "id")), "tail_number", acc.substring(acc.length() - 4)));
            if (!l.contains(c)) l.add(c);
            return new StandIn.Reply(1, "保存成功", null, null);
        });
        on("/AppUserCommon/BankManage/api_bankcards_del", q -> {
            drop(L(Users.of(q), "cards"), q.p("id"), "银行卡不存在", "default_bank");
            return new StandIn.Reply(1, "删除成功", null, null);
        });
        on("/AppUserCommon/BankManage/api_set_bankcards_default", q -> {
            pick(L(Users.of(q), "cards"), q.p("id"), "银行卡不存在", "default_bank");
            return new StandIn.Reply(1, "设置成功", null, null);
        });
        on("/AppUserCommon/BankManage/api_user_get_balance", q -> {
            Users.User u = Users.of(q);
            return map("user_balance", money(u.balance), "bank_list", cards(u));
        });
        on("/AppUserCommon/BankManage/api_user_cash_pop", q -> { // the screen shows `data`, so failures carry the message there too
            Users.User u = Users.of(q);
            String err = null;
            double m = num(q.p("money"));
            Map<String, Object> c = null;
            try { c = find(L(u, "cards"), v(q, "cards_id"), "请选择银行卡"); } catch (StandIn.Fail f) { err = f.getMessage(); }
            if (m <= 0) err = "请输入提现金额";
            else if (!"1".equals(u.is_set)) err = "请先设置交易密码";
            else if (!String.valueOf(u.dealPassword).equals(q.p("dealpassword"))) err = "交易密码错误";
            else if (m > u.balance + 1e-9) err = "余额不足";
            if (err != null) return new StandIn.Reply(0, err, err, null);
            u.balance -= m;
            record(u, "2", m, "待处理").put("card_id", c.get("id"));
            return new StandIn.Reply(1, "提现申请已提交", "提现申请已提交，请等待处理", null);
        });
        on("/AppUserCommon/BankManage/api_user_record", q -> { // add_time = a day (yyyy-MM-dd): that day's records only
            List<Map<String, Object>> l = new ArrayList<>();
            for (Map<String, Object> r : L(Users.of(q), "records"))
                if (v(q, "add_time") == null || ((String) r.get("add_time")).startsWith(v(q, "add_time"))) l.add(r);
            return page(l, q);
        });
        on("/AppUserCommon/BankManage/api_cancel_balance", q -> { // a pending withdrawal gives its money back
            Users.User u = Users.of(q);
            Map<String, Object> r = find(L(u, "records"), q.p("id"), "记录不存在");
            if (!"2".equals(r.get("type")) || !"待处理".equals(r.get("status_text"))) throw new StandIn.Fail("该记录不能取消");
            r.put("status_text", "已取消");
            u.balance += num(r.get("money"));
            return new StandIn.Reply(1, "已取消提现", null, null);
        });
        on("/AppUserCommon/BankManage/api_user_recharge", q -> {
            Users.User u = Users.of(q);
            double m = num(q.p("amount"));
            if (m < 0.01) throw new StandIn.Fail("充值金额不能低于0.01元");
            Map<String, Object> r = record(u, "1", m, "待支付");
            return charge(v(q, "channel"), (String) r.get("recharge_num"), m, "账户充值");
        });
    }
}

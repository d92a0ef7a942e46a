/*
 * Stand-in for the account side of the app's servers (ApiInterface ROOT AppCommon/Login, AppUser/UserInfo,
 * ROOT2 AppDevice/GetCode, Register, Back, Back/set_password, AppUserCommon/User/api_user_set_dealpassword):
 * accounts, logins and sign-in codes kept in memory.
 */
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

public class Users {

    public static class User {
        public String id, mobile, password, dealPassword, user_key, username, nickname = "", card_no = "", img_head = "", is_set = "0";
        public double balance;
        /** Free per-user state for the other route files (addresses, cart, orders ...). */
        public final Map<String, Object> extra = new LinkedHashMap<>();
    }

    static final Map<String, User> users = new LinkedHashMap<>(); // by id
    static final Map<String, String> codes = new LinkedHashMap<>(); // mobile -> code
    static final Map<String, String> codeIds = new LinkedHashMap<>(); // mobile -> code_id
    static final java.util.Set<String> verified = java.util.concurrent.ConcurrentHashMap.newKeySet(); // mobiles whose code passed AppDevice/Back
    static int nextId = 1, nextCode = 1;

    /** Creates an account (for tests and the README start); the mobile is also the username. */
    public static synchronized User addUser(String mobile, String password) {
        User u = new User();
        u.id = String.valueOf(nextId++);
        u.mobile = u.username = mobile;
        u.password = password;
        u.user_key = Long.toHexString(Double.doubleToLongBits(Math.random()));
        users.put(u.id, u);
        return u;
    }

    public static synchronized User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    public static synchronized User byId(String id) { return id == null ? null : users.get(id); }

    /** The signed-in user of a request, by uid, home_member_id or user_id (and its user_key when sent). */
    static User of(StandIn.Req q) {
        User u = byId(q.p("uid", q.p("home_member_id", q.p("user_id"))));
        if (u == null || !q.p("user_key", u.user_key).equals(u.user_key)) throw new StandIn.Fail("请先登录");
        return u;
    }

    /** Keeps a new code for the mobile (printed to stdout) and returns its code_id. */
    static synchronized String sendCode(String mobile, int type) {
        String code = String.format("%06d", (int) (Math.random() * 1000000));
        String id = String.valueOf(nextCode++);
        codes.put(mobile, code);
        codeIds.put(mobile, id);
        System.out.println("[standin] code for " + mobile + " (type " + type + "): " + code);
        return id;
    }

    /** The last code sent to this mobile, for tests. */
    public static synchronized String codeFor(String mobile) { return codes.get(mobile); }

    static synchronized void checkCode(String mobile, String code) {
        if (mobile == null || code == null || !code.equals(codes.get(mobile))) throw new StandIn.Fail("验证码错误");
    }

    /** The LoginInfo the app keeps: the user and the default device. */
    static Map<String, Object> loginInfo(User u) {
        Device.Dev d = Device.defaultOf(u);
        return StandIn.map("id", u.id, "user_key", u.user_key, "username", u.username, "nickname", u.nickname,
                "card_no", u.card_no, "img_head", u.img_head, "vins_no", d == null ? "" : d.vins_no,
                "imsi", d == null ? "" : d.s("imsi"), "is_set", u.is_set);
    }

    static void register(StandIn s) {
        s.on("/App/AppCommon/Login", q -> {
            User u = byMobile(q.p("mobile", ""));
            if (u == null) throw new StandIn.Fail("该手机号未注册");
            if (!u.password.equals(q.p("password"))) throw new StandIn.Fail("密码错误");
            return new StandIn.Reply(1, "登录成功", loginInfo(u), null);
        });
        s.on("/AppDevice/GetCode", q -> {
            String m = q.p("mobile", "");
            int type = q.i("type", 1);
            if (!m.matches("1\\d{10}")) throw new StandIn.Fail("手机号格式不正确");
            if (type == 1 && byMobile(m) != null) throw new StandIn.Fail("该手机号已注册");
            if (type == 2 && byMobile(m) == null) throw new StandIn.Fail("该手机号未注册");
            return new StandIn.Reply(1, "验证码已发送", sendCode(m, type), null);
        });
        s.on("/AppDevice/Register", q -> {
            String m = q.p("mobile", "");
            if (byMobile(m) != null) throw new StandIn.Fail("该手机号已注册");
            checkCode(m, q.p("code"));
            if (q.p("password", "").isEmpty()) throw new StandIn.Fail("请输入密码");
            addUser(m, q.p("password"));
            codes.remove(m);
            return new StandIn.Reply(1, "注册成功", null, null);
        });
        s.on("/AppDevice/Back", q -> {
            if (byMobile(q.p("mobile", "")) == null) throw new StandIn.Fail("该手机号未注册");
            checkCode(q.p("mobile"), q.p("code"));
            verified.add(q.p("mobile"));
            return new StandIn.Reply(1, "验证成功", null, null);
        });
        s.on("/AppDevice/Back/set_password", q -> {
            User u = byMobile(q.p("mobile", ""));
            if (u == null) throw new StandIn.Fail("该手机号未注册");
            if (!verified.contains(u.mobile)) throw new StandIn.Fail("请先验证手机号");
            String p = q.p("password", "");
            if (p.isEmpty()) throw new StandIn.Fail("请输入密码");
            if (!p.equals(q.p("comfirm"))) throw new StandIn.Fail("两次密码不一致");
            synchronized (Users.class) {
                u.password = p;
                codes.remove(u.mobile);
                verified.remove(u.mobile);
            }
            return new StandIn.Reply(1, "密码修改成功", null, null);
        });
        s.on("/AppUserCommon/User/api_user_set_dealpassword", q -> {
            User u = of(q);
            if (!verified.contains(u.mobile)) throw new StandIn.Fail("请先验证手机号");
            String p = q.p("dealpassword", "");
            if (p.isEmpty()) throw new StandIn.Fail("请输入交易密码");
            if (!p.equals(q.p("confirm"))) throw new StandIn.Fail("两次密码不一致");
            u.dealPassword = p;
            u.is_set = "1";
            verified.remove(u.mobile);
            return new StandIn.Reply(1, "交易密码设置成功", null, null);
        });
        s.on("/App/AppUser/UserInfo", q -> {
            User u = of(q);
            if (q.params.containsKey("nickname")) u.nickname = q.p("nickname");
            if (q.params.containsKey("card_no")) u.card_no = q.p("card_no");
            return new StandIn.Reply(1, "修改成功", loginInfo(u), null);
        });
    }
}

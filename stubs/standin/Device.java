/*
 * Stand-in for the device side of the app's servers (ApiInterface ROOT DeviceManage/*, AppDeviceV2/*, Message/msg,
 * AppCommon/Request/request_set, AppCommon/Address) and the Umeng update check (update.devicehub.example/umeng/check):
 * devices, their relations to users, their settings and the commands sent to them, kept in memory.
 * Readings and events (heart rate, track, steps, calories, status, device messages, firmware) come only from the
 * feed* calls below; each poll answers what was fed after the post_time cursor it sends and returns a new cursor.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Device {

    /** A device: its record (the PeidaiRen fields), its v2 setting, the commands sent to it and what it reported. */
    public static class Dev {
        public final int id;
        public final String vins_no;
        public String password = "", center_id = "";
        /** Last status the device reported: 1 worn, 2 not worn, 3 off; 0 = none yet. */
        public int status;
        public final JsonObject info = new JsonObject(), setting = new JsonObject();
        public final List<JsonObject> commands = new ArrayList<>();
        final List<Item> heart = new ArrayList<>(), track = new ArrayList<>(), walk = new ArrayList<>(),
                walkCal = new ArrayList<>(), messages = new ArrayList<>();

        Dev(int id, String vins_no) { this.id = id; this.vins_no = vins_no; }

        public String s(String k) { JsonElement e = info.get(k); return e == null || e.isJsonNull() ? "" : e.getAsString(); }

        /** Sets a field of the device record (e.g. "mobile", "imsi", "lat", "lng", "efence_switch"). */
        public Dev set(String k, String v) { info.addProperty(k, v); return this; }
    }

    /** A user's relation to a device. */
    static class Rel {
        int id; String uid, vins_no, rid = "1"; boolean def;
    }

    static class Item {
        final long seq; final JsonObject o;
        Item(long seq, JsonObject o) { this.seq = seq; this.o = o; }
    }

    static final Map<String, Dev> devices = new LinkedHashMap<>();
    static final List<Rel> rels = new ArrayList<>();
    static int nextDev = 1, nextRel = 1, nextHead = 1;
    static long seq;
    /** The newest firmware the stand-in holds (null: the catalogue's "firmware", else the device counts as up to date). */
    public static String firmware;
    /** The newest app version the stand-in holds for the update check: {version, version_code, update_log, path}. */
    public static JsonObject appUpdate;
    /** Poll intervals in seconds answered by AppCommon/Request/request_set. */
    public static final JsonObject waitTime = new JsonObject();
    static final String[] RELATIONS = {"", "本人", "子女", "配偶", "其他"};

    static {
        waitTime.addProperty("imme_request", "5");
        waitTime.addProperty("heart_request", "20");
        waitTime.addProperty("track_request", "20");
        setAppUpdate("1.0", 1, "", ""); // the installed version (manifest) until a run publishes a newer one
    }

    // ---------------------------------------------------------------- seed and test calls

    /** Creates a device the app can bind; version "1" or "2". */
    public static synchronized Dev addDevice(String vins_no, String version) {
        Dev d = new Dev(nextDev++, vins_no);
        for (String k : new String[]{"imsi", "mobile", "device_id", "username", "nickname", "sex", "birthday", "height",
                "weight", "phone", "province", "city", "area", "address", "detailed_address", "card_no", "insurance_no",
                "archive", "img_path", "lat", "lng", "limit_step_counter"})
            d.info.addProperty(k, "");
        d.set("version", version).set("efence_switch", "1").set("limit_sitting", "60");
        d.info.add("low_powe_time", obj("s", "080000", "e", "220000"));
        d.info.add("remind", obj("f", "0", "y", "0000000", "t", "0800"));
        d.info.add("sos", null);
        d.setting.addProperty("VERSION", "");
        d.setting.addProperty("VOLUME", "3");
        d.setting.addProperty("STEPUPLOAD", "10");
        both(d, "efence", "FENCE", "500");
        both(d, "heart_rate_report", "HRTSTART", "10");
        both(d, "postion_report", "UPLOAD", "10");
        both(d, "limit_low_powe", "BATVALUE", "20");
        heartLimit(d, "50", "120");
        d.setting.add("REMIND", new JsonArray());
        d.setting.add("DRINKREMIND", new JsonArray());
        d.setting.add("PHB", null);
        devices.put(vins_no, d);
        return d;
    }

    public static synchronized Dev get(String vins_no) { return vins_no == null ? null : devices.get(vins_no); }

    /** Binds the device to the user (it becomes the user's default device). */
    public static synchronized Rel bind(Users.User u, String vins_no) {
        Dev d = get(vins_no);
        if (d == null) throw new StandIn.Fail("设备号不存在");
        for (Rel r : rels) if (r.uid.equals(u.id) && r.vins_no.equals(vins_no)) throw new StandIn.Fail("该设备已绑定");
        for (Rel r : rels) if (r.uid.equals(u.id)) r.def = false;
        Rel r = new Rel();
        r.id = nextRel++; r.uid = u.id; r.vins_no = vins_no; r.def = true;
        rels.add(r);
        if (d.s("owner_id").isEmpty()) d.info.addProperty("owner_id", u.id);
        return r;
    }

    public static void setFirmware(String version) { firmware = version; }

    public static void setAppUpdate(String version, int versionCode, String updateLog, String path) {
        appUpdate = new JsonObject();
        appUpdate.addProperty("version", version);
        appUpdate.addProperty("version_code", versionCode);
        appUpdate.addProperty("update_log", updateLog);
        appUpdate.addProperty("path", path);
    }

    /** The commands sent to the device, oldest first: {"cmd": "load_package_25", "params": {...}, "time": ...}. */
    public static synchronized List<JsonObject> commands(String vins_no) { return new ArrayList<>(dev(vins_no).commands); }

    // ---------------------------------------------------------------- feeds (what the device reports)

    public static synchronized void feedHeart(String vins_no, int bpm, String time) {
        add(dev(vins_no).heart, obj("heart", String.valueOf(bpm), "add_time", time(time)));
    }

    /** A track point; its distance (metres) is measured from the device's home position (record lat/lng) when set. */
    public static synchronized void feedTrack(String vins_no, double lat, double lng, String time) {
        Dev d = dev(vins_no);
        double dist = 0;
        try {
            dist = metres(Double.parseDouble(d.s("lat")), Double.parseDouble(d.s("lng")), lat, lng);
        } catch (NumberFormatException ignored) {
        }
        add(d.track, obj("lat", String.valueOf(lat), "lng", String.valueOf(lng), "distance", String.valueOf(Math.round(dist)), "add_time", time(time)));
    }

    /** A heartbeat of a v2 device: step count, battery level (%) and roll. */
    public static synchronized void feedSteps(String vins_no, int step, int power, int roll, String time) {
        add(dev(vins_no).walk, obj("step", String.valueOf(step), "power", String.valueOf(power), "roll", String.valueOf(roll), "add_time", time(time)));
    }

    /** A walking summary of a v2 device: distance (km), walking minutes, calories (kcal), steps. */
    public static synchronized void feedCalories(String vins_no, String walkKm, String walkMinutes, String cal, int step, String time) {
        add(dev(vins_no).walkCal, obj("walk", walkKm, "walk_time", walkMinutes, "cal", cal, "step", String.valueOf(step), "add_time", time(time)));
    }

    public static synchronized void feedStatus(String vins_no, int status) { dev(vins_no).status = status; }

    /** The device reports its firmware version (e.g. after an upgrade). */
    public static synchronized void feedVersion(String vins_no, String version) { dev(vins_no).setting.addProperty("VERSION", version); }

    /** A device message with any DeviceMessage fields (view, combine, service_id, detail_id ...); the rest get defaults. */
    public static synchronized void feedMessage(String vins_no, Map<String, String> fields) {
        Dev d = dev(vins_no);
        String n = String.valueOf(seq + 1);
        JsonObject o = obj("type", "2", "title", "", "content", "", "view", "1", "service_id", "0", "combine", "0",
                "detail_id", n, "service_status", "", "service_time", "", "current", "", "add_time", time(null));
        for (Map.Entry<String, String> e : fields.entrySet()) o.addProperty(e.getKey(), e.getValue());
        if (!fields.containsKey("description")) o.addProperty("description", o.get("content").getAsString());
        if (!fields.containsKey("detail_title")) o.addProperty("detail_title", o.get("title").getAsString());
        add(d.messages, o);
    }

    // ---------------------------------------------------------------- helpers

    static Dev dev(String vins_no) {
        Dev d = get(vins_no);
        if (d == null) throw new StandIn.Fail("设备号不存在");
        return d;
    }

    static void add(List<Item> list, JsonObject o) { list.add(new Item(++seq, o)); }

    static String time(String t) { return t != null ? t : Shop.now(); }

    static JsonObject obj(String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o;
    }

    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((lat2 - lat1) * r / 2), 2)
                + Math.cos(lat1 * r) * Math.cos(lat2 * r) * Math.pow(Math.sin((lng2 - lng1) * r / 2), 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static synchronized List<Rel> relsOf(Users.User u) {
        List<Rel> l = new ArrayList<>();
        for (Rel r : rels) if (r.uid.equals(u.id)) l.add(r);
        return l;
    }

    static synchronized Rel rel(Users.User u, String vins_no) {
        for (Rel r : rels) if (r.uid.equals(u.id) && r.vins_no.equals(vins_no)) return r;
        return null;
    }

    /** Removes a relation; the user's first device left becomes the default when it was. */
    static synchronized void unbind(Users.User u, Rel r) {
        rels.remove(r);
        List<Rel> left = relsOf(u);
        if (r.def && !left.isEmpty()) left.get(0).def = true;
    }

    /** Binds after checking the device's password, when it has one. */
    static Rel bind(Users.User u, String vins_no, String password) {
        Dev d = dev(vins_no);
        if (!d.password.isEmpty() && !d.password.equals(password)) throw new StandIn.Fail("设备密码错误");
        return bind(u, vins_no);
    }

    static Dev defaultOf(Users.User u) {
        for (Rel r : relsOf(u)) if (r.def) return get(r.vins_no);
        return null;
    }

    /** The device a request is about: its vins_no, else the user's default device; a signed-in user must be related to it. */
    static Dev of(StandIn.Req q) {
        Users.User u = q.p("uid", q.p("home_member_id")) != null ? Users.of(q) : null;
        String v = q.p("vins_no", "");
        Dev d = v.isEmpty() && u != null ? defaultOf(u) : get(v);
        if (d == null) throw new StandIn.Fail(v.isEmpty() ? "尚未绑定设备" : "设备号不存在");
        if (u != null && rel(u, d.vins_no) == null) throw new StandIn.Fail("您未绑定该设备");
        return d;
    }

    /** The device record as PeidaiRen reads it, for this user's relation. */
    static synchronized JsonObject peidai(Dev d, Rel r) {
        JsonObject o = d.info.deepCopy();
        o.addProperty("id", d.id);
        o.addProperty("vins_no", d.vins_no);
        String rid = r == null ? "1" : r.rid;
        o.addProperty("relation_id", rid);
        o.addProperty("relation", RELATIONS[Integer.parseInt(rid)]);
        o.addProperty("is_default", r != null && r.def ? "1" : "0");
        String age = "";
        if (d.s("birthday").matches("\\d{4}-\\d\\d-\\d\\d")) {
            String now = time(null);
            int y = Integer.parseInt(now.substring(0, 4)) - Integer.parseInt(d.s("birthday").substring(0, 4));
            age = String.valueOf(now.substring(5, 10).compareTo(d.s("birthday").substring(5, 10)) < 0 ? y - 1 : y);
        }
        o.addProperty("age", age);
        JsonObject c = center(d);
        o.addProperty("service_phone", c == null || !c.has("mobile") ? "" : c.get("mobile").getAsString());
        o.add("setting", d.setting.deepCopy());
        return o;
    }

    static JsonObject center(Dev d) { return Shop.catFind("centers", d.center_id); }

    /** The newest firmware: setFirmware's, else the device's own version. */
    static String newest(Dev d) { return firmware != null ? firmware : d.setting.get("VERSION").getAsString(); }

    /** Answers what was fed after the request's post_time cursor, with the new cursor. */
    static synchronized StandIn.Reply poll(List<Item> list, StandIn.Req q) {
        long from;
        try { from = Long.parseLong(q.p("post_time", "0")); } catch (NumberFormatException e) { from = 0; }
        JsonArray a = new JsonArray();
        long last = from;
        for (Item i : list) if (i.seq > from) { a.add(i.o.deepCopy()); last = i.seq; }
        return new StandIn.Reply(1, "获取成功", a, String.valueOf(last));
    }

    static JsonElement json(String s) {
        try { return JsonParser.parseString(s); } catch (RuntimeException e) { throw new StandIn.Fail("参数格式错误"); }
    }

    /** Stores a command on the device record and returns it. */
    static synchronized JsonObject command(Dev d, String cmd, StandIn.Req q) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, String> e : q.params.entrySet())
            if (!ID_KEYS.contains(e.getKey())) p.addProperty(e.getKey(), e.getValue());
        JsonObject c = new JsonObject();
        c.addProperty("cmd", cmd);
        c.add("params", p);
        c.addProperty("time", time(null));
        d.commands.add(c);
        return c;
    }

    /** A settings package: stored as a command, then applied by the setter. */
    static void pkg(StandIn s, String prefix, String n, String[] keys, java.util.function.BiConsumer<Dev, StandIn.Req> a) {
        s.on(prefix + "load_package_" + n, q -> {
            Dev d = of(q);
            for (String k : keys) if (!q.params.containsKey(k)) throw new StandIn.Fail("参数错误");
            synchronized (Device.class) {
                command(d, "load_package_" + n, q);
                a.accept(d, q);
            }
            return new StandIn.Reply(1, "设置成功", null, null);
        });
    }

    /** An immediate command (locate, find band, power off, upgrade): refused while the device reports itself off. */
    static void now(StandIn s, String prefix, String n, String msg) {
        s.on(prefix + "load_package_" + n, q -> {
            Dev d = of(q);
            if (d.status == 3) throw new StandIn.Fail("设备已关机");
            command(d, "load_package_" + n, q);
            return new StandIn.Reply(1, msg, null, null);
        });
    }

    static final List<String> ID_KEYS = java.util.Arrays.asList("uid", "user_key", "home_member_id", "key", "vins_no", "imsi");
    static final String V1 = "/App/DeviceManage/Package/", V2 = "/App/AppDeviceV2/package/";

    static void register(StandIn s) {
        // ---- relations
        s.on("/App/DeviceManage/Relation/get_device_info", q -> {
            Users.User u = Users.of(q);
            if (q.p("vins_no", "").isEmpty() && defaultOf(u) == null) return new StandIn.Reply(1, "尚未绑定设备", null, null);
            Dev d = of(q);
            return peidai(d, rel(u, d.vins_no));
        });
        s.on("/App/DeviceManage/Relation/add", q -> {
            Rel r = bind(Users.of(q), q.p("vins_no", ""), q.p("password"));
            return new StandIn.Reply(1, "添加成功", peidai(get(r.vins_no), r), null);
        });
        s.on("/App/DeviceManage/Relation/get_device_lists", q -> {
            Users.User u = Users.of(q);
            List<Map<String, Object>> l = new ArrayList<>();
            for (Rel r : relsOf(u)) {
                Dev d = get(r.vins_no);
                l.add(StandIn.map("id", String.valueOf(r.id), "vins_no", d.vins_no, "version", d.s("version"),
                        "center_id", d.center_id, "username", d.s("username"),
                        "img_path", d.s("img_path"), "is_default", r.def ? "1" : "0", "remark", d.s("nickname")));
            }
            return l;
        });
        s.on("/App/DeviceManage/Relation/set_default_az", q -> { // the user_key comes as key
            Users.User u = Users.of(q);
            if (!u.user_key.equals(q.p("key"))) throw new StandIn.Fail("请先登录");
            String v = q.p("vins_no", q.p("id", ""));
            synchronized (Device.class) {
                if (rel(u, v) == null) throw new StandIn.Fail("您未绑定该设备");
                for (Rel r : relsOf(u)) r.def = r.vins_no.equals(v);
            }
            return new StandIn.Reply(1, "切换成功", null, null);
        });
        s.on("/App/DeviceManage/Relation/del", q -> {
            Users.User u = Users.of(q);
            Rel del = null;
            for (Rel r : relsOf(u)) if (String.valueOf(r.id).equals(q.p("id"))) del = r;
            if (del == null) throw new StandIn.Fail("设备不存在");
            unbind(u, del);
            return new StandIn.Reply(1, "删除成功", null, null);
        });
        s.on("/App/DeviceManage/Relation/get_relation_list", q -> {
            Dev d = of(q);
            List<Map<String, Object>> l = new ArrayList<>();
            synchronized (Device.class) {
                for (Rel r : rels)
                    if (r.vins_no.equals(d.vins_no)) {
                        Users.User u = Users.byId(r.uid);
                        l.add(StandIn.map("id", u.id, "nickname", u.nickname.isEmpty() ? u.username : u.nickname, "mobile", u.mobile));
                    }
            }
            return l;
        });
        s.on("/App/DeviceManage/Relation/update_az", q -> {
            Dev d = of(q);
            synchronized (Device.class) {
                for (String k : new String[]{"username", "nickname", "birthday", "height", "weight", "phone", "card_no", "insurance_no", "archive"})
                    if (q.params.containsKey(k)) d.set(k, q.p(k));
                if (q.params.containsKey("sex")) d.set("sex", "1".equals(q.p("sex")) ? "男" : "女");
                if (q.params.containsKey("address_str")) d.set("detailed_address", q.p("address_str"));
                if (q.params.containsKey("province_id")) {
                    d.set("province", q.p("province_id")).set("city", q.p("city_id", "")).set("area", q.p("area_id", ""));
                    d.set("address", Shop.region(d.s("province")) + Shop.region(d.s("city")) + Shop.region(d.s("area")));
                }
                String rid = q.p("rid", "");
                if (rid.matches("[1-4]") && q.p("uid") != null) rel(Users.of(q), d.vins_no).rid = rid;
            }
            return new StandIn.Reply(1, "保存成功", null, null);
        });
        s.on("/App/DeviceManage/Relation/upload_head2", q -> {
            Dev d = of(q);
            List<byte[]> f = q.files.get("img");
            if (f == null || f.isEmpty()) throw new StandIn.Fail("请选择图片");
            String path;
            synchronized (Device.class) {
                path = "/App/DeviceManage/Relation/head/" + d.vins_no + "_" + (nextHead++) + ".jpg";
                byte[] img = f.get(0);
                s.on(path, r -> img);
                d.set("img_path", "http://api.devicehub.example" + path);
            }
            return new StandIn.Reply(1, "上传成功", d.s("img_path"), null);
        });
        s.on("/App/DeviceManage/Center", q -> {
            JsonObject c = center(of(q));
            if (c == null) throw new StandIn.Fail("该设备未绑定服务中心");
            JsonObject i = new JsonObject();
            for (String k : new String[]{"title", "mobile", "address", "lat", "lng", "server_time"}) i.add(k, c.get(k));
            JsonObject o = new JsonObject();
            o.add("center_info", i);
            return o;
        });
        s.on("/App/AppCommon/Address", q -> {
            String pid = q.p("id", "0");
            JsonArray a = new JsonArray();
            for (JsonElement e : Shop.cat("regions"))
                if (pid.equals(e.getAsJsonObject().get("parent_id").getAsString())) {
                    JsonObject r = e.getAsJsonObject();
                    a.add(obj("id", r.get("id").getAsString(), "title", r.get("title").getAsString()));
                }
            return a;
        });
        s.on("/App/AppCommon/Request/request_set", q -> waitTime);

        // ---- v1 settings (DeviceManage/Package, DeviceSet)
        s.on("/App/DeviceManage/DeviceSet/efence", q -> {
            Dev d = of(q);
            if (q.p("r", "").isEmpty()) throw new StandIn.Fail("参数错误");
            synchronized (Device.class) {
                command(d, "efence", q);
                both(d, "efence", "FENCE", q.p("r"));
            }
            return new StandIn.Reply(1, "设置成功", null, null);
        });
        pkg(s, V1, "17", new String[]{"c", "list"}, (d, q) -> {
            JsonObject sos = new JsonObject();
            sos.addProperty("c", q.p("c"));
            sos.add("list", json(q.p("list")));
            d.info.add("sos", sos);
        });
        pkg(s, V1, "18", new String[0], (d, q) -> {
            JsonObject r = d.info.getAsJsonObject("remind");
            if (q.params.containsKey("t")) r.addProperty("t", q.p("t"));
            if (q.params.containsKey("cyc")) r.addProperty("y", q.p("cyc"));
            if (q.params.containsKey("f")) r.addProperty("f", q.p("f"));
        });
        pkg(s, V1, "19", new String[]{"round"}, (d, q) -> d.set("postion_report", q.p("round")));
        pkg(s, V1, "45", new String[]{"gap"}, (d, q) -> d.set("heart_rate_report", q.p("gap")));
        pkg(s, V1, "47", new String[]{"min", "max"}, (d, q) -> heartLimit(d, q.p("min"), q.p("max")));
        pkg(s, V1, "49", new String[]{"shold"}, (d, q) -> d.set("limit_sitting", q.p("shold")));
        pkg(s, V1, "50", new String[]{"shold"}, (d, q) -> both(d, "limit_low_powe", "BATVALUE", q.p("shold")));
        pkg(s, V1, "101", new String[]{"start_time", "end_time"},
                (d, q) -> d.info.add("low_powe_time", obj("s", q.p("start_time"), "e", q.p("end_time"))));
        now(s, V1, "20", "关机指令已发送");
        now(s, V1, "25", "定位指令已发送");

        // ---- v2 settings (AppDeviceV2/package)
        pkg(s, V2, "17", new String[]{"list"}, (d, q) -> d.setting.add("PHB", json(q.p("list"))));
        pkg(s, V2, "18", new String[]{"drinkremaid"}, (d, q) -> d.setting.add("DRINKREMIND", list(q.p("drinkremaid"))));
        pkg(s, V2, "83", new String[]{"remaid"}, (d, q) -> d.setting.add("REMIND", list(q.p("remaid"))));
        pkg(s, V2, "22", new String[]{"gap"}, (d, q) -> d.setting.addProperty("STEPUPLOAD", q.p("gap")));
        pkg(s, V2, "45", new String[]{"gap"}, (d, q) -> both(d, "heart_rate_report", "HRTSTART", q.p("gap")));
        pkg(s, V2, "715", new String[]{"round"}, (d, q) -> both(d, "postion_report", "UPLOAD", q.p("round")));
        pkg(s, V2, "47", new String[]{"min", "max"}, (d, q) -> heartLimit(d, q.p("min"), q.p("max")));
        pkg(s, V2, "50", new String[]{"shold"}, (d, q) -> both(d, "limit_low_powe", "BATVALUE", q.p("shold")));
        pkg(s, V2, "66", new String[]{"volume"}, (d, q) -> d.setting.addProperty("VOLUME", q.p("volume")));
        pkg(s, V2, "122", new String[]{"fence"}, (d, q) -> both(d, "efence", "FENCE", q.p("fence")));
        now(s, V2, "20", "关机指令已发送");
        now(s, V2, "25", "定位指令已发送");
        now(s, V2, "891", "寻找手环指令已发送");
        s.on(V2 + "load_package_822", q -> {
            Dev d = of(q);
            if (d.status == 3) throw new StandIn.Fail("设备已关机");
            String to = newest(d);
            if (to.equalsIgnoreCase(d.setting.get("VERSION").getAsString())) throw new StandIn.Fail("当前已是最新版本");
            synchronized (Device.class) {
                command(d, "load_package_822", q).getAsJsonObject("params").addProperty("version", to);
            }
            return new StandIn.Reply(1, "升级指令已发送", null, null);
        });
        s.on("/App/AppDeviceV2/Instruction/get_device_version", q -> {
            Dev d = of(q);
            String v = newest(d);
            if (v.isEmpty()) throw new StandIn.Fail("暂无版本信息");
            return StandIn.map("version", v);
        });
        s.on("/App/AppDeviceV2/Instruction/get_upgrade_status", q -> {
            Dev d = of(q);
            String cur = d.setting.get("VERSION").getAsString();
            synchronized (Device.class) {
                for (int i = d.commands.size() - 1; i >= 0; i--) {
                    JsonObject c = d.commands.get(i);
                    if (!"load_package_822".equals(c.get("cmd").getAsString())) continue;
                    String to = c.getAsJsonObject("params").get("version").getAsString();
                    if (to.equalsIgnoreCase(cur)) return new StandIn.Reply(1, "升级完成,当前版本:" + cur, null, null);
                    return new StandIn.Reply(0, "设备正在升级中", null, null);
                }
            }
            return new StandIn.Reply(2, "设备未在升级", null, null);
        });

        // ---- polls (readings come only from the feeds)
        s.on("/App/DeviceManage/Instruction", q -> {
            Dev d = of(q);
            int t = q.i("type", 0);
            if (t != 14 && t != 6) throw new StandIn.Fail("参数错误");
            return poll(t == 14 ? d.heart : d.track, q);
        });
        s.on("/App/AppDeviceV2/Instruction/get_device_heart", q -> poll(of(q).heart, q));
        s.on("/App/AppDeviceV2/Instruction/get_guiji", q -> poll(of(q).track, q));
        s.on("/App/AppDeviceV2/Instruction/get_device_heartbeat", q -> poll(of(q).walk, q));
        s.on("/App/AppDeviceV2/Instruction/get_device_walk", q -> poll(of(q).walkCal, q));
        StandIn.Route status = q -> {
            Dev d = of(q);
            String[] text = {"暂无设备状态", "设备已佩戴", "设备未佩戴", "设备已关机"};
            return new StandIn.Reply(d.status, text[d.status], null, null);
        };
        s.on("/App/DeviceManage/Instruction/get_device_status", status);
        s.on("/App/AppDeviceV2/Instruction/get_device_status", status);
        s.on("/App/Message/msg", q -> {
            Users.User u = Users.of(q);
            Dev d = defaultOf(u);
            return d == null ? new StandIn.Reply(1, "暂无消息", new JsonArray(), q.p("post_time", "0")) : poll(d.messages, q);
        });

        // ---- app update check (the umeng stand-in asks here)
        s.on("/umeng/check", q -> StandIn.GSON.toJson(appUpdate).getBytes(java.nio.charset.StandardCharsets.UTF_8)); // Umeng's own reply, no envelope
    }

    static JsonArray list(String s) {
        JsonElement e = json(s);
        if (!e.isJsonArray()) throw new StandIn.Fail("参数格式错误");
        return e.getAsJsonArray();
    }

    static void heartLimit(Dev d, String min, String max) {
        d.info.add("limit_heart_rate", obj("s", min, "e", max));
        d.setting.add("HEARTSHOLD", obj("s", min, "e", max));
    }

    /** A value kept both in the device record and in its v2 setting. */
    static void both(Dev d, String infoKey, String settingKey, String v) {
        d.set(infoKey, v);
        d.setting.addProperty(settingKey, v);
    }
}

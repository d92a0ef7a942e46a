/*
 * Holds one wearer or wearer-device record, stored as a row of the device_info table, with several
 * fields also bound to views on a profile screen. The nested settings objects sos, low_powe_time,
 * limit_heart_rate, remind and the inherited setting have no column of their own. save() writes
 * each one into a JSON string column before storing, and pare() turns those strings back into
 * objects after loading. getName() and getVersion() derive display values from the stored strings.
 */
package com.obritor.bean;

import com.obritor.shengminghuan.R;
import com.obritor.support.annotation.ViewInject;
import com.obritor.support.net.JsonDeal;
import com.obritor.support.utils.EmptyDeal;
import com.obritor.support.utils.Utils;
import com.db.orm.annotation.Column;
import com.db.orm.annotation.Id;
import com.db.orm.annotation.Table;

import java.util.List;

/**
 * 子用户或子用户设备信息
 */
@Table(name = "device_info")
public class PeidaiRen extends DeviceV2 {

    @Column(name = "relation_id")
    public String relation_id;
    /**
     * Local row key in _id, kept apart from vins_no, which holds the device number.
     */
    @Column(name = "_id")
    @Id
    public int id;
    @Column(name = "is_default")
    public String is_default;
    @Column(name = "vins_no")
    @ViewInject(R.id.device_no) // 设备id
    public String vins_no;
    @Column(name = "owner_id")
    public String owner_id;
    @Column(name = "version")
    public String version;
    @Column(name = "area")
    public String area;
    @Column(name = "province")
    public String province;
    @Column(name = "city")
    public String city;
    @Column(name = "img_path")
    public String img_path;

    @ViewInject(R.id.peidairxx_tex_gx) // relation
    @Column(name = "relation")
    public String relation;
    /**
     * The format pattern %scm puts the stored value before a cm unit for display, so 170 is shown
     * as 170cm while the column keeps the bare number.
     */
    @ViewInject(format = "%scm", value = R.id.peidairxx_tex_sg)
    // height
    @Column(name = "height")
    public String height;
    @ViewInject(R.id.peidairxx_tex_qy)
    // address
    @Column(name = "address")
    public String address;
    @ViewInject(R.id.peidairxx_ed_dh)
    // phone
    @Column(name = "phone")
    public String phone;
    @ViewInject(R.id.peidairxx_tex_sr)
    // birthday
    @Column(name = "birthday")
    public String birthday;
    @Column(name = "lng")
    public String lng;
    @Column(name = "lat")
    public String lat;

    @Column(name = "service_phone")
    public String service_phone;

    // 健康设置
    public Low_powe_time low_powe_time;
    /**
     * These objects are not columns; their stored form is saveLowPowe, saveHeart_rate and saveSos,
     * which save() and pare() keep in step.
     */
    public Limit_heart_rate limit_heart_rate;
    public SOS sos;

    @Column(name = "heart_rate_report")
    public String heart_rate_report;
    @Column(name = "postion_report")
    public String postion_report;
    @Column(name = "limit_sitting")
    public String limit_sitting;
    @Column(name = "limit_step_counter")
    public String limit_step_counter;
    @Column(name = "limit_low_powe")
    public String limit_low_powe;
    @Column(name = "walk_post_time")
    public String walk_post_time;
    @Column(name = "walk_cal_post_time")
    public String walk_cal_post_time;
    @Column(name = "heart_post_time")
    public String heart_post_time;
    @Column(name = "loc_post_time")
    public String loc_post_time;
    /**
     * Starts as an empty string rather than null, unlike the other post-time fields.
     */
    @Column(name = "mess_post_time")
    public String mess_post_time = "";
    /**
     * JSON of sos written by save(); pare() parses it back only while sos is null.
     */
    @Column(name = "saveSos")
    public String saveSos;

    @Column(name = "saveLowPowe")
    public String saveLowPowe;
    @Column(name = "saveHeart_rate")
    public String saveHeart_rate;
    // 围栏
    @Column(name = "efence")
    public String efence;
    @Column(name = "saveRemind")
    public String saveRemind;
    // 围栏开关
    @Column(name = "efence_switch")
    public String efence_switch;

    @Column(name = "font")
    public String font = "中";
    // 提示
    @Column(name = "notice")
    public String notice = "1";
    @Column(name = "cuetone")
    public String cuetone = "0";
    @Column(name = "vibration")
    public String vibration = "0";

    // 心率上传最小负重量
    @Column(name = "heart_load_min")
    public String heart_load_min = "1";
    // 轨迹上传最小负重量
    @Column(name = "track_load_min")
    public String track_load_min = "1";

    @ViewInject(R.id.peidairxx_tex_xb)
    // sex
    @Column(name = "sex")
    public String sex;

    @ViewInject(R.id.peidairxx_ed_dz)
    // detailed_address
    @Column(name = "detailed_address")
    public String detailed_address;

    @ViewInject(R.id.peidairxx_ed_nc)
    // nickname
    @Column(name = "nickname")
    public String nickname;

    @Column(name = "age")
    public String age;


    @ViewInject(R.id.peidairxx_ed_xm)
    // username
    @Column(name = "username")
    public String username;

    /**
     * The format pattern %skg puts the value before a kg unit for display, so 60 is shown as 60kg.
     */
    @ViewInject(format = "%skg", value = R.id.peidairxx_ed_tz)
    // weight
    @Column(name = "weight")
    public String weight;


    @ViewInject(R.id.peidairxx_ed_yb)
    // insurance_no
    @Column(name = "insurance_no")
    public String insurance_no;


    @ViewInject(R.id.peidairxx_ed_sf)
    // card_no
    @Column(name = "card_no")
    public String card_no;
    @Column(name = "imsi")
    public String imsi;
    @Column(name = "device_id")
    public String device_id;
    @Column(name = "mobile")
    public String mobile;
    @Column(name = "archive")
    public String archive;

    /**
     * Starts with Remind defaults, but pare() always replaces it with the parsed saveRemind,
     * unlike the other nested objects, which are parsed only when null.
     */
    public Remind remind = new Remind();


    /**
     * Rebuilds the nested objects from their JSON columns after a row is read. sos, low_powe_time,
     * limit_heart_rate and setting are parsed only while still null, so objects already held in
     * memory are kept. remind is parsed again on every call, so edits made to it are replaced if
     * pare() runs before save(). Returns this so it can be chained after a load.
     */
    public PeidaiRen pare() {


        if (sos == null)
            sos = JsonDeal.json2Object(saveSos, SOS.class);
        if (low_powe_time == null)
            low_powe_time = JsonDeal.json2Object(saveLowPowe, Low_powe_time.class);
        if (limit_heart_rate == null)
            limit_heart_rate = JsonDeal.json2Object(saveHeart_rate, Limit_heart_rate.class);
        if (setting == null) {
            setting = JsonDeal.json2Object(saveSetting, Setting.class);
        }

        remind = JsonDeal.json2Object(saveRemind, Remind.class);

        return this;
    }

    /**
     * Writes each nested object into its JSON string column; call it before the row is stored, or
     * those columns keep their old text. Returns this for chaining.
     */
    public PeidaiRen save() {
        // Copies values from setting only while heart_rate_report is still null, so
        // heart_rate_report acts as the marker and a later save() leaves these fields alone.
        // HEARTSHOLD goes into limit_heart_rate before saveHeart_rate is serialized below, so the
        // copied value is what gets stored.
        if (setting != null && heart_rate_report == null) {
            heart_rate_report = setting.getHrtstart();
            postion_report = setting.getUPLOAD();
            limit_low_powe = setting.getLOWBAT();
            limit_heart_rate = setting.getHEARTSHOLD();
            efence = setting.getFENCE();
        }
        saveSos = JsonDeal.object2Json(sos);
        saveLowPowe = JsonDeal.object2Json(low_powe_time);
        saveHeart_rate = JsonDeal.object2Json(limit_heart_rate);
        saveRemind = JsonDeal.object2Json(remind);
        // setting and saveSetting come from DeviceV2; pare() reads saveSetting back only while
        // setting is null.
        saveSetting = JsonDeal.object2Json(setting);
        return this;
    }

    @Override
    public String toString() {
        return getName() + " -- " + sos + "  " + sos;
    }

    /**
     * Returns the first of username, nickname and phone that EmptyDeal.isEmpty does not reject.
     * For example, an empty username with nickname A gives A, and all three empty gives an empty
     * string.
     */
    public String getName() {
        return !EmptyDeal.isEmpty(username) ? username : !EmptyDeal.isEmpty(nickname) ? nickname : !EmptyDeal.isEmpty(phone) ? phone : "";
    }


    /**
     * Converts the stored version text to an int through Utils.valueOf.
     */
    public int getVersion() {
        return Utils.valueOf(version);
    }


    /**
     * Stored as the JSON held in saveSos; list holds the QINQING entries, each with three string
     * fields.
     */
    public static class SOS {
        public String c;
        public List<QINQING> list;

        public static class QINQING {
            public String m;
            public String n;
            public String j;

            public QINQING() {
            }

            public QINQING(String m, String n, String j) {
                this.m = m;
                this.n = n;
                this.j = j;
            }

        }
    }


    public static class Low_powe_time {
        public String e;
        public String s;
    }

    public static class Limit_heart_rate {
        public String e;
        public String s;
    }

    /**
     * Stored as the JSON held in saveRemind. f uses 0 for off and 1 for on, y has seven characters
     * and t has four, and both y and t start as all zeros.
     */
    public static class Remind {
        public String f = "0"; // 0:关;1:开
        public String y = "0000000";
        public String t = "0000";

    }
}

/*
 * Holds one medication alarm, with its id, time, medicine, details and enabled flag all as
 * strings. The single constructor takes all five values, so the class has no no-argument
 * constructor, and each field has a plain getter and setter.
 */
package com.obritor.bean;

public class Sheb_chiyao {

    //闹钟id
    private String id;
    //时间
    private String time;
    //药品
    private String cf;
    //详情
    private String xq;
    //是否启动设置
    private String ism;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCf() {
        return cf;
    }

    public void setCf(String cf) {
        this.cf = cf;
    }

    public String getXq() {
        return xq;
    }

    public void setXq(String xq) {
        this.xq = xq;
    }

    public String getIsm() {
        return ism;
    }

    public void setIsm(String ism) {
        this.ism = ism;
    }

    /**
     * Assigns the arguments in the order id, time, cf, xq, ism. Since all five are strings, a call
     * that swaps two of them still compiles, so callers must keep this order.
     */
    public Sheb_chiyao(String id, String time, String cf, String xq, String ism) {
        this.id = id;
        this.time = time;
        this.cf = cf;
        this.xq = xq;
        this.ism = ism;
    }
}

/*
 * Describes one service center, with its address, coordinates, phone and hours all held as
 * strings; it implements Serializable with a fixed serialVersionUID.
 */
package com.obritor.bean;

import java.io.Serializable;

public class ServerCenter implements Serializable {
    private static final long serialVersionUID = 3997249256952614151L;
    public String id;

    public String title;

    public String address;

    // 定位经度
    public String lng;

    public String point;

    // 服务电话
    public String mobile;

    // 定位纬度
    public String lat;

    // 服务时间
    public String time_sevice;

}

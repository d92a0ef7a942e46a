package com.obritor.bean;

import java.util.List;

// 服务预约详情
public class ServerTimeDetails {
    // 是否有库存
    public String stock;

    // 服务id
    public String id;

    // 商品id
    public String goods_id;

    // 总价格
    public String total;

    // 服务预约时间列表
    public List<Appointment> server_list;

    // 购买数量
    public String num;

    // 商品价格
    public String price;

    // 商品头像
    public String img_path;

    // 设备号
    public String vins_no;

}

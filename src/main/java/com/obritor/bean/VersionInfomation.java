package com.obritor.bean;

/**
 * 版本更新信息
 */
public class VersionInfomation {
    /**
     * 版本编号
     */
    public String version;

}

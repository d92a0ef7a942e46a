/*
 * Holds three request wait values as strings, with no parsing or defaults.
 */
package com.obritor.bean;

public class WaitTime {

    /** 立即发起 */
    public String imme_request;
     /**发起心率等待 */
    public String heart_request;
     /**发起跟踪定位等待 */
    public String track_request;
}

/*
 * One row of the walk table, holding step, power, roll and timestamps for a device tagged with
 * vins_no.
 */
package com.obritor.bean;

import com.db.orm.annotation.Column;
import com.db.orm.annotation.Table;

/**
 * 走路信息
 */
@Table(name = "walk")
public class Walk {

    @Column(name = "step")
    private String step;
    @Column(name = "power")
    private String power;
    @Column(name = "roll")
    private String roll;
    /**
     * _time and vins_no are public with no accessors, while the other fields go through getters
     * and setters.
     */
    @Column(name = "_time")
    public String _time;
    @Column(name = "add_time")
    private String add_time;
    @Column(name = "vins_no")
    public String vins_no;

    public String getStep() {
        return step;
    }

    /**
     * Reads add_time, not _time. It returns the second space-separated piece, so a value made of a
     * date and a time gives only the time, and a null add_time gives null. A value with no space
     * has no index 1 and throws ArrayIndexOutOfBoundsException.
     */
    public String getTime() {
        return add_time == null ? null : add_time.split(" ")[1];
    }

    public void setStep(String step) {
        this.step = step;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getRoll() {
        return roll;
    }

    public void setRoll(String roll) {
        this.roll = roll;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

}

/*
 * One row of the walkcal table, holding walk, walk time, calorie, step and add_time values for a
 * device as strings, each with a getter and setter.
 */
package com.obritor.bean;

import com.db.orm.annotation.Column;
import com.db.orm.annotation.Table;

@Table(name = "walkcal")
public class WalkCal {
    /**
     * These fields are package-private, so other classes in com.obritor.bean can read them
     * directly as well as through the accessors; only vins_no is public, and it has no accessor.
     */
    @Column(name = "walk")
    String walk;
    @Column(name = "walk_time")
    String walk_time;
    @Column(name = "cal")
    String cal;
    /**
     * Kept as raw text; unlike Walk, no method here splits out the time part.
     */
    @Column(name = "add_time")
    String add_time;
    @Column(name = "step")
    String step;

    @Column(name = "vins_no")
    public String vins_no;


    public String getWalk() {
        return walk;
    }

    public void setWalk(String walk) {
        this.walk = walk;
    }

    public String getWalk_time() {
        return walk_time;
    }

    public void setWalk_time(String walk_time) {
        this.walk_time = walk_time;
    }

    public String getCal() {
        return cal;
    }

    public void setCal(String cal) {
        this.cal = cal;
    }

    public String getAdd_time() {
        return add_time;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }
}

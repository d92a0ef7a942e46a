/*
 * Carries an order number and its price for a recharge, both as strings.
 */
package com.obritor.bean;

public class Recharge {
    public String order_no;
    public String price;

}

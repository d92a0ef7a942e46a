/*
 * Holds the shopping cart state: the item list plus the checkout count, the selected count and the
 * checkout total price.
 */
package com.obritor.bean;

import java.util.List;

public class ShopCarBean {
    // 购物车结算数量
    private int count_js;

    // 选中数量
    private int count_selected;

    // 结算总价
    private float total_price_js;

    // 购物车列表
    private List<ShopCarItem> list;

    public int getCount_js() {
        return count_js;
    }

    public void setCount_js(int count_js) {
        this.count_js = count_js;
    }

    public int getCount_selected() {
        return count_selected;
    }

    public void setCount_selected(int count_selected) {
        this.count_selected = count_selected;
    }

    public float getTotal_price_js() {
        return total_price_js;
    }

    /**
     * The argument is an int that widens to float on assignment, so 12 is stored as 12.0f; the
     * getter returns the float.
     */
    public void setTotal_price_js(int total_price_js) {
        this.total_price_js = total_price_js;
    }

    public List<ShopCarItem> getList() {
        return list;
    }

    public void setList(List<ShopCarItem> list) {
        this.list = list;
    }

}

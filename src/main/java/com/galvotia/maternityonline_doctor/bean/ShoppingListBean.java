/*
 * Holds one order: ids, owner, actual price, status and an order_sell_phone value as Strings, plus
 * three String lists for orders, commodity ids and commodity names. Values are stored and returned
 * as set; nothing here computes or checks them.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;
import java.util.List;

public class ShoppingListBean implements Serializable {
    private String id;
    private String user_id;
    private String order_id;
    private String actual_price;
    private String status;
    private String order_sell_phone;
    /**
     * getOrders returns this same List object, not a copy, so a caller's changes to it show up in
     * this bean.
     */
    private List<String> orders;
    /**
     * commodity_id and commodity_name are separate lists, and nothing here keeps their sizes or
     * order in step.
     */
    private List<String> commodity_id;
    private List<String> commodity_name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getActual_price() {
        return actual_price;
    }

    public void setActual_price(String actual_price) {
        this.actual_price = actual_price;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getOrder_sell_phone() {
        return order_sell_phone;
    }

    public void setOrder_sell_phone(String order_sell_phone) {
        this.order_sell_phone = order_sell_phone;
    }

    public List<String> getOrders() {
        return orders;
    }

    public void setOrders(List<String> orders) {
        this.orders = orders;
    }

    public void setCommodity_id(List<String> commodity_id) {
        this.commodity_id = commodity_id;
    }

    public void setCommodity_name(List<String> commodity_name) {
        this.commodity_name = commodity_name;
    }
}

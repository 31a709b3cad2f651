/*
 * Holds one shopping-cart row: the entry's id, owner, quantity and prices, plus the commodity's
 * id, name, image, prices, type, link and a commodity_inventoryl value. Every value, numbers
 * included, is kept as a String exactly as set, so any sum or comparison needs parsing first.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's shape. Adding,
 * removing or retyping a field makes instances serialized earlier unreadable.
 */
public class ShoppingCartBean implements Serializable {
    private String id;
    private String user_id;
    /**
     * Kept as text: a value like "2" must be parsed before it can be multiplied by a price.
     */
    private String quantity;
    private String unit_price;
    /**
     * Stored as given: nothing in this class derives it from quantity and unit_price or checks it
     * against them.
     */
    private String total_price;
    private String commodity_id;
    private String commodity_name;
    private String commodity_image;
    private String commodity_market_price;
    private String commodity_preferential_price;
    private String commodity_type;
    private String commodity_link;
    private String commodity_inventoryl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setUnit_price(String unit_price) {
        this.unit_price = unit_price;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getCommodity_id() {
        return commodity_id;
    }

    public void setCommodity_id(String commodity_id) {
        this.commodity_id = commodity_id;
    }

    public String getCommodity_name() {
        return commodity_name;
    }

    public void setCommodity_name(String commodity_name) {
        this.commodity_name = commodity_name;
    }

    public String getCommodity_image() {
        return commodity_image;
    }

    public void setCommodity_image(String commodity_image) {
        this.commodity_image = commodity_image;
    }

    public String getCommodity_market_price() {
        return commodity_market_price;
    }

    public void setCommodity_market_price(String commodity_market_price) {
        this.commodity_market_price = commodity_market_price;
    }

    public String getCommodity_preferential_price() {
        return commodity_preferential_price;
    }

    public void setCommodity_preferential_price(String commodity_preferential_price) {
        this.commodity_preferential_price = commodity_preferential_price;
    }

    public void setCommodity_type(String commodity_type) {
        this.commodity_type = commodity_type;
    }

    public void setCommodity_link(String commodity_link) {
        this.commodity_link = commodity_link;
    }

    public String getCommodity_inventoryl() {
        return commodity_inventoryl;
    }

    public void setCommodity_inventoryl(String commodity_inventoryl) {
        this.commodity_inventoryl = commodity_inventoryl;
    }
}

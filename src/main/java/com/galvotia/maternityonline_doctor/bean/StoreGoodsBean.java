/*
 * Holds one store commodity as twelve String values: id, name, image, sales and click counts,
 * preferential and market prices, type, link, inventory, integral_rebate and description. Nothing
 * is parsed or checked, so numeric values stay text until a caller converts them.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class's shape. Adding,
 * removing or retyping a field makes instances serialized earlier unreadable.
 */
public class StoreGoodsBean implements Serializable {
    private String id;
    private String name;
    private String img;
    private String sales_volume;
    /**
     * Two prices are kept side by side; this class neither compares them nor requires one to be
     * lower.
     */
    private String preferential_price;
    private String type;
    private String link;
    private String market_price;
    /**
     * Kept as text, so "0" and "00" differ as strings; test stock by parsing the number, not by
     * comparing strings.
     */
    private String inventory;
    private String click_count;
    private String integral_rebate;
    private String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getSales_volume() {
        return sales_volume;
    }

    public void setSales_volume(String sales_volume) {
        this.sales_volume = sales_volume;
    }

    public String getPreferential_price() {
        return preferential_price;
    }

    public void setPreferential_price(String preferential_price) {
        this.preferential_price = preferential_price;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getInventory() {
        return inventory;
    }

    public void setInventory(String inventory) {
        this.inventory = inventory;
    }

    public String getClick_count() {
        return click_count;
    }

    public void setClick_count(String click_count) {
        this.click_count = click_count;
    }

    public String getIntegral_rebate() {
        return integral_rebate;
    }

    public void setIntegral_rebate(String integral_rebate) {
        this.integral_rebate = integral_rebate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

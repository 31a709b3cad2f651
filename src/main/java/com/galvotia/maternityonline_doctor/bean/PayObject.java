/*
 * Carries four strings for one payment: body, name, price and order number. The price is text, so
 * its format is whatever the caller stores.
 */
package com.galvotia.maternityonline_doctor.bean;

public class PayObject {
    private String body;
    private String name;
    /**
     * Not parsed or rounded here.
     */
    private String price;
    private String orderNo;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }
}

/*
 * Holds one shipping address as strings: consignee, phone, address text and pieces, postal code
 * and a default flag. Every field is a String and the class is Serializable, so a whole address
 * can go into a Bundle or Intent extra.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

public class AddressBean implements Serializable {
    private String id;
    /**
     * Has a setter but no getter, so it can be filled but not read back through this class.
     */
    private String user_id;
    private String consignee;
    private String consignee_address;
    private String consignee_mobile;
    /**
     * Like user_id, this can only be set.
     */
    private String consignee_address_ids;
    private String consignee_address_detail;
    private String consignee_postal_code;
    /**
     * Kept as raw text; nothing here turns it into a boolean, so any check compares the string.
     */
    private String is_default;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getConsignee() {
        return consignee;
    }

    public void setConsignee(String consignee) {
        this.consignee = consignee;
    }

    public String getConsignee_address() {
        return consignee_address;
    }

    public void setConsignee_address(String consignee_address) {
        this.consignee_address = consignee_address;
    }

    public String getConsignee_mobile() {
        return consignee_mobile;
    }

    public void setConsignee_mobile(String consignee_mobile) {
        this.consignee_mobile = consignee_mobile;
    }

    public void setConsignee_address_ids(String consignee_address_ids) {
        this.consignee_address_ids = consignee_address_ids;
    }

    public String getConsignee_address_detail() {
        return consignee_address_detail;
    }

    public void setConsignee_address_detail(String consignee_address_detail) {
        this.consignee_address_detail = consignee_address_detail;
    }

    public String getConsignee_postal_code() {
        return consignee_postal_code;
    }

    public void setConsignee_postal_code(String consignee_postal_code) {
        this.consignee_postal_code = consignee_postal_code;
    }

    public String getIs_default() {
        return is_default;
    }

    public void setIs_default(String is_default) {
        this.is_default = is_default;
    }
}

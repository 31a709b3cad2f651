/*
 * Plain data holder for four text values (name, icon, link, type); each one is stored and returned
 * through its own getter and setter, with no checking or conversion.
 */
package com.galvotia.maternityonline_doctor.bean;

public class ShoppingBarBean {
    private String name;
    private String icon;
    private String link;
    private String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

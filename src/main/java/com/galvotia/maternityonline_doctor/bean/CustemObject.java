/*
 * Holds one filter option as an id and a name, both plain strings with no default, so an unset
 * value reads as null.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * 筛选条件（等级、类型、科室）
 */
public class CustemObject {
    private String id;
    private String name;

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
}

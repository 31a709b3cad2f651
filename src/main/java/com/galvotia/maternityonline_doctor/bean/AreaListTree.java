/*
 * Mutable holder for twelve string fields in three groups, province, city and area, each with the
 * same four members: id, areaname, parentid and shortname. Every field has a plain getter and
 * setter that store and return the value as given, with no checks, conversion or defaults, so each
 * field stays null until its setter runs.
 */
package com.galvotia.maternityonline_doctor.bean;

public class AreaListTree {
    /**
     * Province group. Nothing in this class ties its values to the city or area groups, so whoever
     * fills the object must keep the three levels consistent.
     */
    private String province_id;
    private String province_areaname;
    private String province_parentid;
    private String province_shortname;
    /**
     * City group, with the same four members as the province group; city_parentid is an ordinary
     * string and is never compared with province_id here.
     */
    private String city_id;
    private String city_areaname;
    private String city_parentid;
    private String city_shortname;
    /**
     * Area group, the third level; like the others it accepts null or empty strings without
     * complaint.
     */
    private String area_id;
    private String area_areaname;
    private String area_parentid;
    private String area_shortname;

    public String getProvince_id() {
        return province_id;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public String getProvince_areaname() {
        return province_areaname;
    }

    public void setProvince_areaname(String province_areaname) {
        this.province_areaname = province_areaname;
    }

    public String getProvince_parentid() {
        return province_parentid;
    }

    public void setProvince_parentid(String province_parentid) {
        this.province_parentid = province_parentid;
    }

    public String getProvince_shortname() {
        return province_shortname;
    }

    public void setProvince_shortname(String province_shortname) {
        this.province_shortname = province_shortname;
    }

    public String getCity_id() {
        return city_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public String getCity_areaname() {
        return city_areaname;
    }

    public void setCity_areaname(String city_areaname) {
        this.city_areaname = city_areaname;
    }

    public String getCity_parentid() {
        return city_parentid;
    }

    public void setCity_parentid(String city_parentid) {
        this.city_parentid = city_parentid;
    }

    public String getCity_shortname() {
        return city_shortname;
    }

    public void setCity_shortname(String city_shortname) {
        this.city_shortname = city_shortname;
    }

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getArea_areaname() {
        return area_areaname;
    }

    public void setArea_areaname(String area_areaname) {
        this.area_areaname = area_areaname;
    }

    public String getArea_parentid() {
        return area_parentid;
    }

    public void setArea_parentid(String area_parentid) {
        this.area_parentid = area_parentid;
    }

    public String getArea_shortname() {
        return area_shortname;
    }

    public void setArea_shortname(String area_shortname) {
        this.area_shortname = area_shortname;
    }
}

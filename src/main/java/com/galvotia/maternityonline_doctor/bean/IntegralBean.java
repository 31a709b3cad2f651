/*
 * Holds one points record as ten strings and is Serializable. id, operate_user_id, user_id and
 * user_uid have only setters. The readable fields give the detail, source, amount, time, type and
 * user name.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

/**
 * 积分记录
 */
public class IntegralBean implements Serializable {
    private String id;
    private String points_detail;
    private String points_source;
    private String operate_user_id;
    /**
     * Kept as text, so totals or signs need parsing wherever the amount is used.
     */
    private String get_points;
    /**
     * Stored as received; no date format is enforced here.
     */
    private String create_time;
    /**
     * Raw string; nothing here maps it to a kind of change.
     */
    private String points_type;
    private String user_id;
    private String user_uid;
    private String user_name;

    public void setId(String id) {
        this.id = id;
    }

    public String getPoints_detail() {
        return points_detail;
    }

    public void setPoints_detail(String points_detail) {
        this.points_detail = points_detail;
    }

    public String getPoints_source() {
        return points_source;
    }

    public void setPoints_source(String points_source) {
        this.points_source = points_source;
    }

    public void setOperate_user_id(String operate_user_id) {
        this.operate_user_id = operate_user_id;
    }

    public String getGet_points() {
        return get_points;
    }

    public void setGet_points(String get_points) {
        this.get_points = get_points;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getPoints_type() {
        return points_type;
    }

    public void setPoints_type(String points_type) {
        this.points_type = points_type;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setUser_uid(String user_uid) {
        this.user_uid = user_uid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }
}

/*
 * Holds a consultation entry as 23 strings: a doctor's profile, the hospital and department with
 * their ids, a chat group's settings and counts, a signature and appointment_data. Every field has
 * a setter. Only name, portrait, hospital_name, department_name, group_name and group_id have
 * getters, so the rest can be filled but not read back through this class. Since every field is a
 * String, the whole object serializes without extra handling.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.io.Serializable;

/**
 * 专家咨询：医生及其医院、科室、群组
 */
public class ConsultBean implements Serializable {
    /**
     * uid, sex and age have setters only; age is text and is never parsed here.
     */
    private String uid;
    private String name;
    private String sex;
    private String portrait;
    private String age;
    /**
     * Ids and names are set separately, so nothing here keeps hospital_id matching hospital_name
     * or department_id matching department_name.
     */
    private String hospital_id;
    private String hospital_name;
    private String hospital_address;
    private String department_id;
    private String department_name;
    /**
     * The group fields from here down keep flags and counts as strings. membersonly, allowinvites,
     * public, maxusers and affiliations_count are neither parsed nor checked against each other.
     */
    private String group_no;
    private String group_membersonly;
    private String group_allowinvites;
    private String group_public;
    private String group_name;
    private String group_description;
    /**
     * Paired with group_name; both can be read, unlike most group fields.
     */
    private String group_id;
    private String group_maxusers;
    private String group_affiliations_count;
    /**
     * Filled through the setter named setGroup_is_proprietaryt.
     */
    private String group_is_proprietary;
    private String group_portrait;
    private String individual_signature;
    /**
     * Stored as received text with no format enforced.
     */
    private String appointment_data;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public void setHospital_address(String hospital_address) {
        this.hospital_address = hospital_address;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }

    public void setGroup_no(String group_no) {
        this.group_no = group_no;
    }

    public void setGroup_membersonly(String group_membersonly) {
        this.group_membersonly = group_membersonly;
    }

    public void setGroup_allowinvites(String group_allowinvites) {
        this.group_allowinvites = group_allowinvites;
    }

    public void setGroup_public(String group_public) {
        this.group_public = group_public;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public void setGroup_description(String group_description) {
        this.group_description = group_description;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setGroup_maxusers(String group_maxusers) {
        this.group_maxusers = group_maxusers;
    }

    public void setGroup_affiliations_count(String group_affiliations_count) {
        this.group_affiliations_count = group_affiliations_count;
    }

    public void setGroup_is_proprietaryt(String group_is_proprietary) {
        this.group_is_proprietary = group_is_proprietary;
    }

    public void setGroup_portrait(String group_portrait) {
        this.group_portrait = group_portrait;
    }

    public void setIndividual_signature(String individual_signature) {
        this.individual_signature = individual_signature;
    }

    public void setAppointment_data(String appointment_data) {
        this.appointment_data = appointment_data;
    }
}

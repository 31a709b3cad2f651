/*
 * Holds a personal profile as thirteen strings: photo, name, sex, job, age, note, location ids,
 * hospital and department with their ids, and appointment_data. img, name, job, note, hospital and
 * department have getters. The other seven can be set and then appear only in toString.
 */
package com.galvotia.maternityonline_doctor.bean;

public class PersonalBean {
    private String img;
    private String name;
    private String sex;
    private String job;
    private String age;
    private String note;
    private String city_id;
    private String area_id;
    /**
     * hospital and hospital_id are set separately, as are department and department_id, so nothing
     * keeps each text matching its id.
     */
    private String hospital;
    private String hospital_id;
    private String department;
    private String department_id;
    private String appointment_data;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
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

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public void setHospital_id(String hospital_id) {
        this.hospital_id = hospital_id;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setDepartment_id(String department_id) {
        this.department_id = department_id;
    }

    public void setAppointment_data(String appointment_data) {
        this.appointment_data = appointment_data;
    }

    @Override
    public String toString() {
        // Lists all thirteen fields in declaration order. String concatenation prints unset fields
        // as "null", so the output also shows which ones were never filled.
        return "PersonalBean{img=" + img + ", name=" + name + ", sex=" + sex + ", job=" + job + ", age=" + age
                + ", note=" + note + ", city_id=" + city_id + ", area_id=" + area_id + ", hospital=" + hospital
                + ", hospital_id=" + hospital_id + ", department=" + department + ", department_id=" + department_id
                + ", appointment_data=" + appointment_data + "}";
    }
}

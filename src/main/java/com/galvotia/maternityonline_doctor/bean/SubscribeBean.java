/*
 * Mutable holder for three id and name pairs, for a hospital, a department and a doctor, all kept
 * as strings with plain getters and setters that do no checking.
 */
package com.galvotia.maternityonline_doctor.bean;

public class SubscribeBean {
    /**
     * These fields have no access modifier, so other classes in the bean package can read and
     * write them directly and bypass the setters.
     */
    String hospitalList_id;
    String hospitalList_name;
    String departmentList_id;
    String departmentList_name;
    String doctorList_id;
    String doctorList_name;

    /**
     * Like every accessor here, returns the field unchanged, including null when the setter was
     * never called.
     */
    public String getHospitalList_id() {
        return hospitalList_id;
    }

    public void setHospitalList_id(String hospitalList_id) {
        this.hospitalList_id = hospitalList_id;
    }

    public String getHospitalList_name() {
        return hospitalList_name;
    }

    public void setHospitalList_name(String hospitalList_name) {
        this.hospitalList_name = hospitalList_name;
    }

    public String getDepartmentList_id() {
        return departmentList_id;
    }

    public void setDepartmentList_id(String departmentList_id) {
        this.departmentList_id = departmentList_id;
    }

    public String getDepartmentList_name() {
        return departmentList_name;
    }

    public void setDepartmentList_name(String departmentList_name) {
        this.departmentList_name = departmentList_name;
    }

    public String getDoctorList_id() {
        return doctorList_id;
    }

    public void setDoctorList_id(String doctorList_id) {
        this.doctorList_id = doctorList_id;
    }

    public String getDoctorList_name() {
        return doctorList_name;
    }

    public void setDoctorList_name(String doctorList_name) {
        this.doctorList_name = doctorList_name;
    }
}

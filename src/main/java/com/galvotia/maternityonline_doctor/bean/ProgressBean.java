/*
 * Holds one appointment record as four strings: name, appointment time, symptom and status, each
 * with a getter and setter.
 */
package com.galvotia.maternityonline_doctor.bean;

/**
 * 预约记录（进度查询）
 */
public class ProgressBean {
    private String name;
    /**
     * Text as received; no time format is checked.
     */
    private String appointment_time;
    private String symptom;
    /**
     * Raw string; any mapping to a label happens outside this class.
     */
    private String status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppointment_time() {
        return appointment_time;
    }

    public void setAppointment_time(String appointment_time) {
        this.appointment_time = appointment_time;
    }

    public String getSymptom() {
        return symptom;
    }

    public void setSymptom(String symptom) {
        this.symptom = symptom;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}

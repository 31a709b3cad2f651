/*
 * Holds one titled appointment; the row id, creation date and appointment time are all set after
 * construction, which takes only the title.
 */
package com.galvotia.maternityonline_doctor.bean;

import java.util.Calendar;
import java.util.Date;

/**
 * 预约事项：标题、创建时间和预约时间
 */
public class ToDoItem {
    private long _id;
    private String title;
    private Date createDate;
    private Date time;

    public ToDoItem(String title) {
        this.title = title;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * 设置预约日期，保留原来的时分
     *
     * @param month 月份，从0开始（同Calendar）
     */
    public void setTime(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // When time is null, the current moment supplies the hour, minute, second and millisecond.
        if (time != null) {
            calendar.setTime(time);
        }
        // Calendar is lenient by default, so an out-of-range day rolls over instead of failing:
        // month 1 (February) with day 30 lands in March.
        calendar.set(year, month, day);
        time = calendar.getTime();
    }
}

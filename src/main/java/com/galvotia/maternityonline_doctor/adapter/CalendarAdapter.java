/*
 * Builds a 42-cell month grid. The constructor works out which month to show from the current date
 * plus month and year offsets, and finds the weekday of that month's 1st. It then fills every cell
 * with a "day.year-month" string, starting from the Sunday on or before the 1st. getView colours
 * each cell as selected, outside the month, today, or plain. getStartPositon and getEndPosition
 * return positions shifted by 7, while getItem, getDateByClickItem and setCurrentFlag take raw
 * cell indexes 0 to 41.
 */
package com.galvotia.maternityonline_doctor.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import com.galvotia.maternityonline_doctor.R;

/**
 * 日历适配器：一个月的日期表格（6周 x 7天，周日在前），前后补上一月和下一月的日期
 */
public class CalendarAdapter extends BaseAdapter {
    /**
     * Six weeks of seven days covers any month: at most 6 lead cells plus 31 days is 37 cells.
     */
    private static final int CELLS = 42;
    private Context context;
    private int showYear;
    private int showMonth; // 1-12
    private int firstDay; // 本月1号所在格子
    private int daysOfMonth;
    /**
     * Stays -1 unless the shown month is the current one, so no cell matches it.
     */
    private int todayPosition = -1;
    private int currentFlag = -1; // 选中的格子
    private String[] dayNumber = new String[CELLS]; // "日.年-月"

    /**
     * @param jumpMonth 相对当前月跳转的月数，可跨年
     * @param jumpYear  相对当前年跳转的年数
     * @param month_c   当前月份，从1开始
     */
    public CalendarAdapter(Context context, Resources res, Date current, int jumpMonth, int jumpYear,
                           int year_c, int month_c, int day_c) {
        this.context = context;
        // Counting months from year 0 lets any offset roll over years. For example, month_c 11
        // with jumpMonth 3 gives Y*12 + 13, so showYear is Y+1 and showMonth is 2.
        int months = (year_c + jumpYear) * 12 + (month_c - 1) + jumpMonth;
        showYear = months / 12;
        showMonth = months % 12 + 1;

        Calendar calendar = Calendar.getInstance();
        // clear() drops the time-of-day fields. set() takes a zero-based month, hence showMonth -
        // 1.
        calendar.clear();
        calendar.set(showYear, showMonth - 1, 1);
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so firstDay is 0 to 6, the number of
        // previous-month cells before the 1st.
        firstDay = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        daysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Steps back to the Sunday of the first row; Calendar.add carries across month and year
        // boundaries.
        calendar.add(Calendar.DAY_OF_MONTH, -firstDay);
        for (int i = 0; i < CELLS; i++) {
            // If the 1st is a Tuesday, firstDay is 2, so cells 0 and 1 hold the last two days of
            // the previous month. Calendar.MONTH is zero-based, hence the +1.
            dayNumber[i] = calendar.get(Calendar.DAY_OF_MONTH) + "." + calendar.get(Calendar.YEAR) + "-"
                    + (calendar.get(Calendar.MONTH) + 1);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        if (showYear == year_c && showMonth == month_c) {
            // With firstDay 2 and day_c 15, today is cell 16.
            todayPosition = firstDay + day_c - 1;
        }
    }

    @Override
    public int getCount() {
        return CELLS;
    }

    @Override
    public Object getItem(int position) {
        return dayNumber[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_calendar, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.item_calendar_day);
        textView.setText(dayNumber[position].split("\\.")[0]);
        boolean inMonth = position >= firstDay && position < firstDay + daysOfMonth;
        // Selection wins over both the out-of-month grey and the today colour.
        if (position == currentFlag) {
            textView.setBackgroundColor(Color.parseColor("#00c3d5"));
            textView.setTextColor(Color.WHITE);
        } else {
            textView.setBackgroundColor(Color.TRANSPARENT);
            if (!inMonth) {
                textView.setTextColor(Color.parseColor("#9a9a9a")); // 非本月
            } else if (position == todayPosition) {
                textView.setTextColor(Color.parseColor("#00c3d5")); // 今天
            } else {
                textView.setTextColor(Color.parseColor("#231a22"));
            }
        }
        return convertView;
    }

    /**
     * 本月第一天的位置，加上表格上方星期一行的7格
     */
    public int getStartPositon() {
        return firstDay + 7;
    }

    /**
     * 本月最后一天的位置，加上表格上方星期一行的7格
     */
    public int getEndPosition() {
        // With firstDay 2 and a 30-day month, this returns 2 + 29 + 7 = 38.
        return firstDay + daysOfMonth - 1 + 7;
    }

    /**
     * 点击的日期，格式"日.年-月"
     */
    public String getDateByClickItem(int position) {
        return dayNumber[position];
    }

    /**
     * The adapter does not refresh itself, so the new selection is drawn on the next getView pass.
     */
    public void setCurrentFlag(int flag) {
        currentFlag = flag;
    }

    public String getShowYear() {
        return String.valueOf(showYear);
    }

    public String getShowMonth() {
        return String.valueOf(showMonth);
    }
}

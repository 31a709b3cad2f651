/*
 * Shows one of two due-date screens, chosen by the "position" argument: 0 lets the user pick a due
 * date directly, 1 lets the user pick a last-period date and a cycle length. On creation, each
 * field's text is read from shared preferences; if the stored string is empty, it falls back to
 * today's date or a fixed default. Tapping a field opens a bottom popup with wheel pickers. The
 * popup's submit writes the choice to preferences and sets the fragment's TextView directly,
 * because both popup classes are inner (non-static) and share the fragment's position and views.
 * The fragment's own submit buttons only set a result code on the host activity and finish it.
 */
package com.galvotia.maternityonline_doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.R;
import com.galvotia.maternityonline_doctor.adapter.AbstractWheelTextAdapter;
import com.galvotia.maternityonline_doctor.listener.OnWheelChangedListener;
import com.galvotia.maternityonline_doctor.listener.OnWheelScrollListener;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.WheelView;
import com.galvotia.maternityonline_doctor.util.Const;

import java.util.ArrayList;
import java.util.Calendar;

public class SetDueDateFragment extends Fragment implements View.OnClickListener {
    private Calendar calendar;
    private Activity mActivity;
    /**
     * 0 selects the enter-due-date layout and 1 the calculate layout; the switch in onCreateView
     * has no default, so any other value leaves mView unset on first creation.
     */
    private int position;
    private View mView;
    /**
     * Bound only when position is 1, and stay null otherwise; the popups' submit handlers write
     * into these.
     */
    LinearLayout calculate_one;
    TextView calculate_one_text;
    LinearLayout calculate_two;
    TextView calculate_two_text;
    TextView calculate_submit;
    /**
     * Bound only when position is 0.
     */
    LinearLayout enter_layout;
    TextView enter_date;
    TextView enter_submit;
    /**
     * Each tap creates a fresh popup and replaces these references, so no picker state carries
     * over between openings.
     */
    private SelectDatePopWindow popWindow;
    private SelectDatePopWindow2 popWindow2;
    /**
     * Installs an empty arguments Bundle up front so setPosition can write into it before the
     * fragment is attached.
     */
    public SetDueDateFragment() {
        setArguments(new Bundle());
    }
    public SetDueDateFragment(Activity activity) {
        this();
        // Kept only until onCreateView, which replaces it with getActivity().
        this.mActivity = activity;
    }
    /**
     * Must be called before onCreateView, which reads position once from the arguments (kept
     * there, so a re-created fragment shows the same screen). If it is never called, position
     * stays 0.
     */
    public void setPosition(int position) {
        this.position = position;
        getArguments().putInt("position", position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        // From here on, popups, preferences and the submit result all use the activity the
        // fragment is attached to.
        mActivity = getActivity();
        // Bundle.getInt returns 0 for a missing key, so a fragment whose setPosition never ran
        // shows the enter-due-date screen.
        position = getArguments().getInt("position");
        calendar = Calendar.getInstance();
        switch (position) {
            case 0:
                mView = inflater.inflate(R.layout.fragment_enter_due_date, null);
                enter_layout = (LinearLayout) mView.findViewById(R.id.fragment_enter_due_date_ll_date);
                enter_date = (TextView) mView.findViewById(R.id.fragment_enter_due_date_ll_text);
                enter_submit = (TextView) mView.findViewById(R.id.fragment_enter_due_date_ll_submit);

                String date = PreferencesUtil.getSharePreStr(mActivity, "due_date");
                LogUtil.Date("fragment------date = "+date);
                if ("".equals(date)) {
                    // Calendar.MONTH is zero-based, hence the +1 (month index 0 shows as 1); month
                    // and day are not zero-padded here, unlike the day labels the popup saves.
                    enter_date.setText(calendar.get(Calendar.YEAR)+" - "+(calendar.get(Calendar.MONTH) + 1)+" - "+calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    enter_date.setText(date);
                }
                // Both the row and the submit button route to onClick below, which dispatches on
                // view id.
                enter_layout.setOnClickListener(this);
                enter_submit.setOnClickListener(this);
                break;
            case 1:
                mView = inflater.inflate(R.layout.fragment_calculate_due_date, null);
                calculate_one = (LinearLayout) mView.findViewById(R.id.fragment_calculate_due_date_ll_one);
                calculate_one_text = (TextView) mView.findViewById(R.id.fragment_calculate_due_date_ll_one_text);
                calculate_two = (LinearLayout) mView.findViewById(R.id.fragment_calculate_due_date_ll_two);
                calculate_two_text = (TextView) mView.findViewById(R.id.fragment_calculate_due_date_ll_two_text);
                calculate_submit = (TextView) mView.findViewById(R.id.fragment_calculate_due_date_ll_submit);

                // The last-period date and the cycle text use their own preference keys, separate
                // from the due date, so switching screens never overwrites the other screen's
                // value.
                String date2 = PreferencesUtil.getSharePreStr(mActivity, "last_menstrual_period");
                LogUtil.Date("fragment------date2 = "+date2);
                if ("".equals(date2)) {
                    calculate_one_text.setText(calendar.get(Calendar.YEAR)+" - "+(calendar.get(Calendar.MONTH) + 1)+" - "+calendar.get(Calendar.DAY_OF_MONTH));
                } else {
                    calculate_one_text.setText(date2);
                }

                String date3 = PreferencesUtil.getSharePreStr(mActivity, "days_menstrual_period");
                LogUtil.Date("fragment------date3 = "+date3);
                if ("".equals(date3)) {
                    // Fixed default text shown when no cycle length has been saved yet.
                    calculate_two_text.setText("28天");
                } else {
                    calculate_two_text.setText(date3);
                }


                calculate_one.setOnClickListener(this);
                calculate_two.setOnClickListener(this);
                calculate_submit.setOnClickListener(this);
                break;
        }

        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both date rows open the same popup class; its title and the field it updates depend
            // on position, not on which row was tapped.
            case R.id.fragment_enter_due_date_ll_date:
                showPopWindow();
                break;
            case R.id.fragment_enter_due_date_ll_submit:
                // Nothing is saved here: each popup already persisted its value on its own submit,
                // so this only reports the result code and closes the activity with a slide-out
                // animation.
                mActivity.setResult(Const.MAIN_SET_DUE_DATE);
                mActivity.finish();
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            case R.id.fragment_calculate_due_date_ll_one:
                showPopWindow();
                break;
            case R.id.fragment_calculate_due_date_ll_two:
                showPopWindow2();
                break;
            case R.id.fragment_calculate_due_date_ll_submit:
                mActivity.setResult(Const.MAIN_SET_DUE_DATE);
                mActivity.finish();
                mActivity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
        }
    }

    private void showPopWindow() {
        // Anchored to the fragment's root view at the bottom; the wheels start at their defaults,
        // not at the date currently shown.
        popWindow = new SelectDatePopWindow(mActivity);
        popWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    private void showPopWindow2() {
        popWindow2 = new SelectDatePopWindow2(mActivity);
        popWindow2.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }



    /**
     * Date picker with year, month and day wheels, whose lists are shared by reference with their
     * adapters; submit reads the three lists at the wheels' current indexes.
     */
    public class SelectDatePopWindow extends PopupWindow {

        /**
         * Both sizes are 16 and are passed unchanged to every adapter.
         */
        private int maxsize = 16;
        private int minsize = 16;
        private View mView;
        private WindowManager wm;
        private int screen_width;
        private int screen_height;
        private TextView cancel;
        private TextView submit;
        private WheelView year;
        private WheelView month;
        private WheelView day;
        private TextView title;
        private Context mContext;
        private Calendar calendar;
        private IntAdapter year_intAdapter;
        private IntAdapter month_intAdapter;
        private IntAdapter day_intAdapter;
        private ArrayList<String> mYears = new ArrayList<String>();
        private ArrayList<String> mMonths = new ArrayList<String>();
        private ArrayList<String> mDays = new ArrayList<String>();

        public SelectDatePopWindow(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        public SelectDatePopWindow(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            init();
        }

        public SelectDatePopWindow(Context context, AttributeSet attrs,
                                   int defStyle) {
            super(context, attrs, defStyle);
            this.mContext = context;
            init();

        }

        private void init() {
            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_wheel_view, null);
            year = (WheelView) mView.findViewById(R.id.wheel_year);
            month = (WheelView) mView.findViewById(R.id.wheel_month);
            day = (WheelView) mView.findViewById(R.id.wheel_day);
            cancel = (TextView) mView.findViewById(R.id.wheel_cancel);
            submit = (TextView) mView.findViewById(R.id.wheel_submit);
            title = (TextView) mView.findViewById(R.id.wheel_title);
            // Reads the enclosing fragment's position, so the title matches the field that submit
            // will update.
            if (position == 0) {
                title.setText("请选择预产期");
            } else {
                title.setText("请选择末次月经日期");
            }

            wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            // Only the width is used below, to make the popup span the screen.
            screen_width = wm.getDefaultDisplay().getWidth();
            screen_height = wm.getDefaultDisplay().getHeight();

            this.setOutsideTouchable(false);

            calendar = Calendar.getInstance();
            LogUtil.Date("年 = " + calendar.get(Calendar.YEAR));
            LogUtil.Date("月 = " + calendar.get(Calendar.MONTH));
            LogUtil.Date("日 = " + calendar.get(Calendar.DATE));

            // Forty consecutive years, from 20 before the current year to 19 after it; index 20 is
            // therefore the current year, which setCurrentItem(20) selects.
            for (int i = 0; i < 40; i++) {
                mYears.add((calendar.get(Calendar.YEAR) - 20 + i) + "");
            }
            year_intAdapter = new IntAdapter(mContext, mYears, maxsize, minsize);
            year.setVisibleItems(5);
            year.setViewAdapter(year_intAdapter);
            year.setCurrentItem(20);

            for (int i = 1; i <= 12; i++) {
                mMonths.add(i + "");
            }
            month_intAdapter = new IntAdapter(mContext, mMonths, maxsize, minsize);
            month.setVisibleItems(5);
            month.setViewAdapter(month_intAdapter);
            // Index 0 is the label "1"; month labels are not zero-padded, and a wheel index equals
            // Calendar's zero-based month.
            month.setCurrentItem(0);

            // The day wheel starts with the 31 days of January, zero-padded to two digits ("01".."31").
            // A month or year change rebuilds the list.
            for (int i = 1; i <= 31; i++) {
                mDays.add("" + (i < 10 ? "0" + i : i) + "");
            }
            day_intAdapter = new IntAdapter(mContext, mDays, maxsize, minsize);
            day.setVisibleItems(5);
            day.setViewAdapter(day_intAdapter);
            day.setCurrentItem(0);


            LogUtil.Date("year = " + mYears);
            LogUtil.Date("month = " + mMonths);
            LogUtil.Date("day = " + mDays);

            //监听年份、月份变化
            OnWheelChangedListener daysOfMonth = new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    // Refills mDays in place, so the day adapter, which holds the same list, sees
                    // the new length. The wheel is reset to index 0 so its position stays inside a
                    // possibly shorter list, e.g. going from day 31 to a 30-day month.
                    mDays.clear();
                    day.setCurrentItem(0);
                    Calendar cal = Calendar.getInstance();
                    // Day is set to 1 before year and month; otherwise a current day of 31
                    // combined with month index 1 would normalise into the next month, and
                    // getActualMaximum would return that month's length instead of February's 28
                    // or 29.
                    cal.set(Calendar.DAY_OF_MONTH, 1);
                    // The year is parsed from the selected wheel label rather than computed from
                    // the index.
                    cal.set(Calendar.YEAR, Integer.valueOf(mYears.get(year.getCurrentItem())));
                    cal.set(Calendar.MONTH, month.getCurrentItem());
                    int day = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
                    for (int i = 1; i <= day; i++) {
                        mDays.add("" + (i < 10 ? "0" + i : i) + "");
                    }
                    LogUtil.Date("day = " + String.valueOf(mDays));
                }
            };
            // One listener serves both wheels, because either change can alter the month length.
            month.addChangingListener(daysOfMonth);
            year.addChangingListener(daysOfMonth);

            year.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }

                public void onScrollingFinished(WheelView wheel) {
                    // After a fling settles, the labels matching the selected text are enlarged
                    // and all others shrunk.
                    String curriteItemText = (String) year_intAdapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(curriteItemText, year_intAdapter);
                }
            });

            month.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }

                public void onScrollingFinished(WheelView wheel) {
                    String curriteItemText = (String) month_intAdapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(curriteItemText, month_intAdapter);
                }
            });


            day.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }

                public void onScrollingFinished(WheelView wheel) {
                    String curriteItemText = (String) day_intAdapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(curriteItemText, day_intAdapter);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds "year - month - day" with the month unpadded and the day padded, e.g.
                    // month index 2 and day index 4 give "... - 3 - 05"; onCreateView later shows
                    // this string unchanged.
                    String date = mYears.get(year.getCurrentItem()) + " - " +
                            mMonths.get(month.getCurrentItem()) + " - " +
                            mDays.get(day.getCurrentItem());
                    LogUtil.Date("date = " + date);
                    // Position picks both the preference key and the TextView to update, keeping
                    // the stored and displayed values in step.
                    if (position == 0) {
                        PreferencesUtil.putSharePreStr(mContext, "due_date", date);
                        enter_date.setText(date);
                    } else {
                        PreferencesUtil.putSharePreStr(mContext, "last_menstrual_period", date);
                        calculate_one_text.setText(date);
                    }
                    dismiss();
                }
            });

            this.setContentView(mView);
            this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            this.setWidth(screen_width);
            // Focusable so the popup takes touch and key input while shown; the dark translucent
            // drawable serves as its background.
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            this.setAnimationStyle(R.style.select_date_anim);

        }


        /**
         * Wheel adapter backed by a String list held by reference, so later changes to that list
         * show up on the adapter's next query; each item uses a fixed layout and text view id.
         */
        private class IntAdapter extends AbstractWheelTextAdapter {
            private ArrayList<String> list;


            protected IntAdapter(Context context, ArrayList<String> list, int maxsize, int minsize) {
                super(context, R.layout.item_birth_year, 0, maxsize, minsize);
                this.list = list;
                setItemTextResource(R.id.tempValue);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                View view = super.getItem(index, cachedView, parent);
                return view;
            }

            @Override
            public int getItemsCount() {
                // The count is the list size, which is 0 for an empty list.
                return (list.size() == 0 || list == null) ? 0 : list.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                // Returns null for an empty list; otherwise it indexes directly, so the caller
                // must pass an index within the list.
                return (list.size() == 0 || list == null) ? null : list.get(index);
            }
        }


        /**
         * 此方法用来设置wheel view上下两个textview字体大小
         */
        public void setTextviewSize(String curriteItemText, IntAdapter adapter) {
            // Walks the item views the adapter reports and compares each one's text with the
            // selected text: matches get 24 sp and the rest 14 sp. Equal labels all enlarge, since
            // matching is by text, not position.
            ArrayList<View> arrayList = adapter.getTestViews();
            int size = arrayList.size();
            String currentText;
            for (int i = 0; i < size; i++) {
                TextView textvew = (TextView) arrayList.get(i);
                currentText = textvew.getText().toString();
                if (curriteItemText.equals(currentText)) {
                    textvew.setTextSize(24);
                } else {
                    textvew.setTextSize(14);
                }
            }
        }

    }


    /**
     * Single-wheel picker for cycle length, always writing to the calculate screen's second field
     * regardless of position.
     */
    public class SelectDatePopWindow2 extends PopupWindow {

        private int maxsize = 16;
        private int minsize = 16;
        private View mView;
        private WindowManager wm;
        private int screen_width;
        private int screen_height;
        private TextView cancel;
        private TextView submit;
        private WheelView num;
        private Context mContext;
        private Calendar calendar;
        private IntAdapter mAdapter;
        private ArrayList<String> nums = new ArrayList<String>();

        public SelectDatePopWindow2(Context context) {
            super(context);
            this.mContext = context;
            init();
        }

        public SelectDatePopWindow2(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.mContext = context;
            init();
        }

        public SelectDatePopWindow2(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.mContext = context;
            init();

        }

        private void init() {
            mView = LayoutInflater.from(mContext).inflate(R.layout.layout_wheel_view2, null);
            num = (WheelView) mView.findViewById(R.id.wheel2_num);
            cancel = (TextView) mView.findViewById(R.id.wheel2_cancel);
            submit = (TextView) mView.findViewById(R.id.wheel2_submit);

            wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            screen_width = wm.getDefaultDisplay().getWidth();
            screen_height = wm.getDefaultDisplay().getHeight();

            this.setOutsideTouchable(false);

            // Labels run from "1 天" to "31 天", and index 0 is selected on open.
            for (int i = 1; i <= 31; i++) {
                nums.add(i+" 天");
            }
            mAdapter = new IntAdapter(mContext, nums, maxsize, minsize);
            num.setVisibleItems(5);
            num.setViewAdapter(mAdapter);
            num.setCurrentItem(0);


            num.addScrollingListener(new OnWheelScrollListener() {
                public void onScrollingStarted(WheelView wheel) {

                }

                public void onScrollingFinished(WheelView wheel) {
                    String curriteItemText = (String) mAdapter.getItemText(wheel.getCurrentItem());
                    setTextviewSize(curriteItemText, mAdapter);
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the whole label, suffix included, so onCreateView can show it back
                    // as-is.
                    PreferencesUtil.putSharePreStr(mContext, "days_menstrual_period", nums.get(num.getCurrentItem()));
                    calculate_two_text.setText(nums.get(num.getCurrentItem()));
                    dismiss();
                }
            });

            this.setContentView(mView);
            this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            this.setWidth(screen_width);
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xb0000000);
            this.setBackgroundDrawable(dw);
            this.setAnimationStyle(R.style.select_date_anim);

        }

        private void iniData() {

        }

        /**
         * Same list-by-reference adapter as the date popup's, over this popup's single list.
         */
        private class IntAdapter extends AbstractWheelTextAdapter {
            private ArrayList<String> list;

            protected IntAdapter(Context context, ArrayList<String> list, int maxsize, int minsize) {
                super(context, R.layout.item_birth_year, 0, maxsize, minsize);
                this.list = list;
                setItemTextResource(R.id.tempValue);
            }

            @Override
            public View getItem(int index, View cachedView, ViewGroup parent) {
                View view = super.getItem(index, cachedView, parent);
                return view;
            }

            @Override
            public int getItemsCount() {
                return (list.size() == 0 || list == null) ? 0 : list.size();
            }

            @Override
            protected CharSequence getItemText(int index) {
                return (list.size() == 0 || list == null) ? null : list.get(index);
            }
        }


        /**
         * 此方法用来设置wheel view上下两个textview字体大小
         */
        public void setTextviewSize(String curriteItemText, IntAdapter adapter) {
            // Same sizing rule as the date popup: 24 sp for items whose text equals the selection,
            // 14 sp for the rest.
            ArrayList<View> arrayList = adapter.getTestViews();
            int size = arrayList.size();
            String currentText;
            for (int i = 0; i < size; i++) {
                TextView textvew = (TextView) arrayList.get(i);
                currentText = textvew.getText().toString();
                if (curriteItemText.equals(currentText)) {
                    textvew.setTextSize(24);
                } else {
                    textvew.setTextSize(14);
                }
            }
        }

    }
}

/*
 * Robolectric tests that drive the doctor app's screens from login to result, one job per test.
 * Most tests log in with a mobile number, build MainActivity and tap through to the screen under
 * test. Lists fill after network answers, so each check waits on the list's contents rather than
 * reading them once. Helpers read a list by building every adapter row view and taking one text
 * view's text, and they read dialogs and popups through the latest ones Robolectric recorded.
 * Server-side state is read back with post(...), and the join-request test needs both applications
 * sent before the group owner logs in.
 */
package com.galvotia.maternityonline_doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotia.maternityonline_doctor.activity.ApplyActivity;
import com.galvotia.maternityonline_doctor.activity.ChatActivity;
import com.galvotia.maternityonline_doctor.activity.CheckIntegralActivity;
import com.galvotia.maternityonline_doctor.activity.ConsultActivity;
import com.galvotia.maternityonline_doctor.activity.IntegralActivity;
import com.galvotia.maternityonline_doctor.activity.MainActivity;
import com.galvotia.maternityonline_doctor.activity.ProgressActivity;
import com.galvotia.maternityonline_doctor.activity.SearchActivity;
import com.galvotia.maternityonline_doctor.activity.SetDueDateActivity;
import com.galvotia.maternityonline_doctor.activity.SetVisitTimeActivity;
import com.galvotia.maternityonline_doctor.activity.SubscribeActivity;
import com.galvotia.maternityonline_doctor.db.InviteMessgeDao;
import com.galvotia.maternityonline_doctor.util.Const;
import com.galvotia.maternityonline_doctor.util.FileUtil;
import com.galvotia.maternityonline_doctor.widget.WheelView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The doctor jobs, run from their start through the app's screens against the server stand-in. */
public class DoctorJobsTest extends AppTestBase {

    /**
     * Id of 李医生's members-only group, used both for the direct chat/accept call and for reading
     * its member list.
     */
    static final String LI_GROUP = "146000000002";

    /** The consult list shows every doctor with a group; a filter narrows it; the search icon opens the search. */
    @Test
    public void consultListFiltersDoctors() {
        // Logs in as this doctor and opens the consult screen only after the downtownList file
        // exists.
        ConsultActivity consult = consult("13800000001");
        ListView list = consult.findViewById(R.id.consult_mylist);
        // Exact list equality, order included, so a half-loaded list keeps the wait going instead
        // of passing early.
        waitFor(() -> names(list).equals(List.of("王医生", "李医生", "张医生")));
        // The first row's second text carries the doctor's hospital and department.
        assertEquals("广州市第一人民医院妇科", column(list, R.id.item_consult_text2).get(0));

        // The level control opens a popup list, read through the latest popup window.
        tap(consult, R.id.consult_level);
        // the levels come with the filters' own answer, which may follow the doctor list
        waitFor(() -> column(popup(R.id.layout_spinner_mylist), R.id.tempValue).contains("三级甲等"));
        // Choosing 三级甲等 must drop 李医生 and keep the other two in their order.
        pick(popup(R.id.layout_spinner_mylist), R.id.tempValue, "三级甲等");
        waitFor(() -> names(list).equals(List.of("王医生", "张医生")));
        assertEquals("三级甲等", text(consult, R.id.consult_level_text));

        // The search icon is right_layout; next() checks that SearchActivity is what opens.
        tap(consult, R.id.right_layout);
        next(consult, SearchActivity.class);
    }

    /** A keyword lists the matching doctors; a tap on a doctor with an open group joins it and opens its chat. */
    @Test
    public void searchDoctorsAndOpenAnOpenGroup() {
        // No doctor's name contains 妇幼保健院, so the single hit shows the search also matches on
        // something other than the name.
        SearchActivity search = search("13800000001", "妇幼保健院");
        ListView list = search.findViewById(R.id.search_mylist);
        waitFor(() -> names(list).equals(List.of("李医生")));

        ((EditText) search.findViewById(R.id.search_edt)).setText("没有这个医生");
        tap(search, R.id.search);
        // A search with no hits shows search_nothing and hides the list, as the next check
        // confirms.
        waitFor(() -> search.findViewById(R.id.search_nothing).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        ((EditText) search.findViewById(R.id.search_edt)).setText("张");
        tap(search, R.id.search);
        // The list is still GONE from the empty search, so visibility is waited on together with
        // the names.
        waitFor(() -> list.getVisibility() == View.VISIBLE && names(list).equals(List.of("张医生")));
        pick(list, R.id.item_consult_text1, "张医生");
        // This toast is the sign that the group was open and the join went through without an
        // application.
        waitFor(() -> "加入群聊成功".equals(ShadowToast.getTextOfLatestToast()));
        ChatActivity chat = next(search, ChatActivity.class);
        assertEquals("张医生的育儿群", text(chat.findViewById(R.id.chat_title), R.id.title));
        // The owner 13800000003 comes first and the joining doctor is appended after.
        assertEquals(List.of("13800000003", "13800000001"), members("146000000003"));
    }

    /** A group of the message tab opens its chat; two messages sent show there and again on reopening. */
    @Test
    public void groupChatSendsTwoMessages() {
        MainActivity main = home("13800000001");
        tap(main, R.id.main_msg_tag);
        ListView groups = main.findViewById(R.id.message_mylist);
        waitFor(() -> column(groups, R.id.item_msg_text1).equals(List.of("王医生的孕妈群")));
        pick(groups, R.id.item_msg_text1, "王医生的孕妈群");
        // Peeked, not consumed, before next(), so the same intent can rebuild the chat screen
        // further down.
        Intent intent = shadowOf(main).peekNextStartedActivity();
        ChatActivity chat = next(main, ChatActivity.class);
        assertEquals("王医生的孕妈群", text(chat.findViewById(R.id.chat_title), R.id.title));

        send(chat, "你好");
        send(chat, "明天上午出诊");
        // Each item reads as the sender's mobile, a full-width colon, then the text.
        List<String> both = List.of("13800000001：你好", "13800000001：明天上午出诊");
        // Items are read with getItem, not from row views, so this compares the adapter's data.
        waitFor(() -> items(chat.findViewById(R.id.chat_mylist)).equals(both));

        // A fresh ChatActivity built from the same intent must load both messages again, so they
        // outlive the first screen.
        ChatActivity again = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        waitFor(() -> items(again.findViewById(R.id.chat_mylist)).equals(both));
    }

    /** Two doctors apply to 李医生's members-only group; 李医生 accepts one in 申请与通知 and refuses the other. */
    @Test
    public void joinRequestsAcceptedAndRefused() {
        // Both applications go out first; 李医生 logs in only afterwards and must receive both.
        applyToLisGroup("13800000001");
        applyToLisGroup("13800000003");
        // 13800000002 is 李医生, the owner listed first in the group's members below.
        MainActivity main = home("13800000002");
        // The applications land in the local InviteMessgeDao store; the wait holds until both rows
        // are stored.
        waitFor(() -> new InviteMessgeDao(main).getMessagesList().size() == 2);
        tap(main, R.id.main_msg_tag);
        tap(main, R.id.message_apply);
        ApplyActivity apply = next(main, ApplyActivity.class);
        ListView list = apply.findViewById(R.id.apply_mylist);
        assertEquals(2, column(list, R.id.item_apply_list_name).size());
        assertEquals("李医生的产科群", column(list, R.id.item_apply_list_group).get(0));

        // 13800000001 is accepted with the dialog's ok button, which must read 同意.
        answer(list, "13800000001", R.id.dialog_tip_ok, "同意");
        answer(list, "13800000003", R.id.dialog_tip_cancel, "拒绝");
        // Answered rows leave the list whether accepted or refused.
        assertTrue(column(list, R.id.item_apply_list_name).isEmpty());
        // the refused application is gone: it can't be accepted any more
        assertEquals("400", post("chat/accept", "group_id", LI_GROUP, "applicant", "13800000003").optString("status"));
        // Owner, the existing member 13900000002, then the accepted applicant; the refused
        // 13800000003 is absent.
        assertEquals(List.of("13800000002", "13900000002", "13800000001"), members(LI_GROUP));
        // Answering also clears the stored applications.
        assertTrue(new InviteMessgeDao(main).getMessagesList().isEmpty());
    }

    /** The form's checks in order, each picker, the calendar's day and half-day; the booking lands in 张医生's progress list. */
    @Test
    public void bookAnAppointmentWithEachCheck() {
        MainActivity main = home("13800000001");
        tap(main, R.id.home_ll_fourth);
        SubscribeActivity form = next(main, SubscribeActivity.class);
        // Each submit checks the toast for the first missing field, which fixes the order:
        // hospital, department, doctor, time, name, phone, valid phone, symptoms.
        submit(form, "请选择医院.");
        // The department picker refuses to open before a hospital is set, and the doctor picker
        // before a department.
        tap(form, R.id.subscribe_ll_department);
        assertEquals("请先选择医院.", ShadowToast.getTextOfLatestToast());
        tap(form, R.id.subscribe_ll_hospital);
        choose("选择医院", "广州市第一人民医院");
        submit(form, "请选择科室.");
        tap(form, R.id.subscribe_ll_doctor);
        assertEquals("请先选择科室.", ShadowToast.getTextOfLatestToast());
        tap(form, R.id.subscribe_ll_department);
        choose("选择科室", "儿科");
        submit(form, "请选择医生.");
        tap(form, R.id.subscribe_ll_doctor);
        choose("选择医生", "张医生");
        submit(form, "请选择预约时间.");
        // Day 15 is below the limit tapDay keeps to, and calender_am chooses the morning half.
        String day = pickDay(form, "15", R.id.calender_am);
        // The date text starts with the yyyy-MM-dd day, and its end is checked on the next line.
        assertEquals(day, text(form, R.id.subscribe_ll_date_text).substring(0, 10));
        // The half-day follows the date after three spaces.
        assertTrue(text(form, R.id.subscribe_ll_date_text).endsWith("   上午"));
        submit(form, "请填写您的姓名.");
        type(form, R.id.subscribe_ll_name_text, "陈女士");
        submit(form, "请填写你的电话号码.");
        type(form, R.id.subscribe_ll_phone_text, "2390000000");
        // The ten-digit 2390000000 is refused as a wrong number, while 13900000001 below passes.
        submit(form, "请填写正确的电话号码.");
        type(form, R.id.subscribe_ll_phone_text, "13900000001");
        submit(form, "请填写你的症状.");
        type(form, R.id.subscribe_ll_symptoms_text, "孕20周产检");
        tap(form, R.id.subscribe_submit);
        // The form finishes on success; only then is the success toast checked.
        waitFor(form::isFinishing);
        assertEquals("预约成功，请等待医生确认", ShadowToast.getTextOfLatestToast());

        // 13800000003 is 张医生, the doctor booked above, so the booking shows up in his progress
        // list.
        ListView progress = progress("13800000003");
        waitFor(() -> column(progress, R.id.item_progress_list_name).equals(List.of("陈女士")));
        // The time column shows only the day, without the half-day.
        assertEquals(day, column(progress, R.id.item_progress_list_time).get(0));
        assertEquals("孕20周产检", column(progress, R.id.item_progress_list_symptom).get(0));
        // A new booking starts as 未处理.
        assertEquals("未处理", column(progress, R.id.item_progress_list_status).get(0));
    }

    /** 进度查询 of the Me tab lists the doctor's appointment records with their status. */
    @Test
    public void progressListsAppointmentsWithStatus() {
        ListView progress = progress("13800000001");
        // The three records come in this order: agreed, not agreed, unhandled.
        waitFor(() -> column(progress, R.id.item_progress_list_status).equals(List.of("已同意", "未同意", "未处理")));
        assertEquals(List.of("陈女士", "刘女士", "陈女士"), column(progress, R.id.item_progress_list_name));
        // Rows are listed in ascending date order here.
        assertEquals(List.of("2016-06-10", "2016-06-12", "2016-06-20"), column(progress, R.id.item_progress_list_time));
        assertEquals("孕12周产检", column(progress, R.id.item_progress_list_symptom).get(0));
    }

    /** The visit days show the saved ones; toggled days are submitted and show again after a new login. */
    @Test
    public void visitDaysSubmittedAndReopened() {
        MainActivity main = home("13800000001");
        SetVisitTimeActivity days = visitDays(main);
        // Before any change the screen marks the saved days Monday, Wednesday and Friday.
        assertEquals("MON,WED,FRI", marked(days));
        tap(days, R.id.set_visit_time_monday);
        tap(days, R.id.set_visit_time_sunday);
        // Each tap toggles one day: Monday goes off, Sunday comes on, and Sunday sorts first.
        assertEquals("SUN,WED,FRI", marked(days));
        tap(days, R.id.set_visit_time_submit);
        waitFor(days::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        // A new login and a fresh MainActivity make the days come back from the saved data, not
        // from the finished screen.
        logIn("13800000001", "123456");
        assertEquals("SUN,WED,FRI", marked(visitDays(Robolectric.buildActivity(MainActivity.class).setup().get())));
    }

    /** 积分管理 shows the total and the records; 查看 opens one record. */
    @Test
    public void pointsAndOneRecord() {
        MainActivity main = home("13800000001");
        tap(main, R.id.main_personal_tag);
        tap(main, R.id.personal_account_integral);
        IntegralActivity points = next(main, IntegralActivity.class);
        // The total 110 matches the records below: 100 + 20 − 10.
        assertEquals("110", text(points, R.id.personal_integral));
        assertEquals("王医生", text(points, R.id.personal_nickname));
        ListView list = points.findViewById(R.id.integral_mylist);
        waitFor(() -> column(list, R.id.item_integral_list_integral).equals(List.of("+100", "+20", "-10")));
        assertEquals(List.of("注册", "购买商品", "后台操作"), column(list, R.id.item_integral_list_source));

        // Row 2 is the −10 record; its own 查看 view is clicked, not the list row.
        list.getAdapter().getView(2, null, list).findViewById(R.id.item_integral_list_check).performClick();
        CheckIntegralActivity record = next(points, CheckIntegralActivity.class);
        assertEquals("2016-06-01 09:00:00", text(record, R.id.integral_date));
        assertEquals("王医生", text(record, R.id.integral_user));
        assertEquals("后台调整积分", text(record, R.id.integral_details));
        // A negative record is labelled 失去积分 with its signed amount.
        assertEquals("失去积分： -10", text(record, R.id.integral_integral));
    }

    /** A due date (29 February of a leap year), a last period and a cycle picked with the wheels, kept on reopening. */
    @Test
    public void dueDateAndLastPeriodPickedWithWheels() {
        // This screen is built directly, with no login.
        SetDueDateActivity screen = Robolectric.buildActivity(SetDueDateActivity.class).setup().get();
        tap(screen, R.id.fragment_enter_due_date_ll_date);
        assertEquals("请选择预产期", text(popup(R.id.wheel_title), 0));
        // Day 99 is past the end of every month; the screen shows 29, the last day of February in
        // leap year 2028.
        wheels(2028, 2, 99);
        tap(popup(R.id.wheel_submit));
        assertEquals("2028 - 2 - 29", text(screen, R.id.fragment_enter_due_date_ll_text));

        tap(screen, R.id.fragment_calculate_due_date_ll_one);
        assertEquals("请选择末次月经日期", text(popup(R.id.wheel_title), 0));
        // Shown below as "2027 - 6 - 05": the day is padded to two digits, the month is not.
        wheels(2027, 6, 5);
        tap(popup(R.id.wheel_submit));
        tap(screen, R.id.fragment_calculate_due_date_ll_two);
        ((WheelView) popup(R.id.wheel2_num)).setCurrentItem(29);
        tap(popup(R.id.wheel2_submit));
        // Index 29 reads as 30 days, so the cycle wheel's values sit one above their index.
        assertEquals("30 天", text(screen, R.id.fragment_calculate_due_date_ll_two_text));
        tap(screen, R.id.fragment_calculate_due_date_ll_submit);
        assertTrue(screen.isFinishing());
        // The screen finishes with Const.MAIN_SET_DUE_DATE as its result code.
        assertEquals(Const.MAIN_SET_DUE_DATE, shadowOf(screen).getResultCode());

        SetDueDateActivity again = Robolectric.buildActivity(SetDueDateActivity.class).setup().get();
        // A second instance shows all three saved values, so they are stored beyond the first
        // screen.
        assertEquals("2028 - 2 - 29", text(again, R.id.fragment_enter_due_date_ll_text));
        assertEquals("2027 - 6 - 05", text(again, R.id.fragment_calculate_due_date_ll_one_text));
        assertEquals("30 天", text(again, R.id.fragment_calculate_due_date_ll_two_text));
    }

    // ---- helpers ----

    static void submit(SubscribeActivity form, String toast) {
        // Used only where a check fails, so the form stays open and the latest toast names the
        // missing field.
        tap(form, R.id.subscribe_submit);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /** Waits for the picker dialog {@code title} and taps the row {@code name}. */
    static void choose(String title, String name) {
        // The title must match as well, because the previous picker can still be the latest dialog
        // for a moment.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && title.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subscribe_title), 0)));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_subscribe_mylist);
        // The row's inner item_subscribe_dialog view takes the click, not the list.
        int i = column(list, R.id.item_subscribe_dialog_text).indexOf(name);
        list.getAdapter().getView(i, null, list).findViewById(R.id.item_subscribe_dialog).performClick();
        // Picking a row closes the picker.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the calendar and returns it once shown. */
    static Dialog calendar(SubscribeActivity form) {
        tap(form, R.id.subscribe_ll_date);
        // The calendar is told apart from other dialogs by its gridview.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gridview) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the shown month's day {@code day} (up to 22: the first row may end the month before); returns it as yyyy-MM-dd. */
    static String tapDay(Dialog calendar, String day) {
        GridView grid = calendar.findViewById(R.id.gridview);
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Every cell's day label is collected, including cells that belong to the neighbouring
            // months.
            cells.add(text(grid.getAdapter().getView(i, null, grid), R.id.item_calendar_day));
        }
        // indexOf takes the first cell with that label, which could be a leading cell of the month
        // before for a high day.
        int i = cells.indexOf(day);
        grid.performItemClick(null, i, i);
        // The month title splits on 年 and 月; for example "2028年3月" gives ["2028", "3"], and day 15
        // becomes "2028-03-15".
        String[] month = text(calendar.findViewById(R.id.tv_month), 0).trim().split("[年月]");
        return String.format("%s-%02d-%02d", month[0], Integer.parseInt(month[1]), Integer.parseInt(day));
    }

    /** Picks a day and a half-day in the calendar and confirms; returns the day as yyyy-MM-dd. */
    static String pickDay(SubscribeActivity form, String day, int halfDay) {
        Dialog calendar = calendar(form);
        String date = tapDay(calendar, day);
        // The half-day button is clicked after the day, inside the same calendar.
        calendar.findViewById(halfDay).performClick();
        // The calendar is closed with cancelBtn, yet the booking test finds the day and half-day
        // on the form.
        calendar.findViewById(R.id.cancelBtn).performClick();
        waitFor(() -> !calendar.isShowing());
        return date;
    }

    static ListView progress(String mobile) {
        // Opens the 进度查询 screen from the Me tab of the given doctor's home.
        MainActivity main = home(mobile);
        tap(main, R.id.main_personal_tag);
        tap(main, R.id.personal_progress);
        // Returns the list itself, since its rows fill in later.
        return next(main, ProgressActivity.class).findViewById(R.id.progress_mylist);
    }

    static SetVisitTimeActivity visitDays(MainActivity main) {
        // The Me tab is opened first so its set-visit-time entry can be tapped.
        tap(main, R.id.main_personal_tag);
        tap(main, R.id.personal_set_visit_time);
        return next(main, SetVisitTimeActivity.class);
    }

    /**
     * Sunday first; this array and DAY_CODES must stay aligned index by index.
     */
    static final int[] DAY_IDS = {R.id.set_visit_time_sunday, R.id.set_visit_time_monday, R.id.set_visit_time_tuesday,
            R.id.set_visit_time_wednesday, R.id.set_visit_time_thursday, R.id.set_visit_time_friday,
            R.id.set_visit_time_saturday};
    static final String[] DAY_CODES = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /** The days the screen shows as chosen (white on the round mark), Sunday first. */
    static String marked(SetVisitTimeActivity days) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            TextView day = days.findViewById(DAY_IDS[i]);
            // A day counts as chosen only with white text and a background; either one alone does
            // not count.
            if (day.getCurrentTextColor() == Color.WHITE && day.getBackground() != null) {
                codes.add(DAY_CODES[i]);
            }
        }
        // Codes joined with bare commas in Sunday-first order; an empty string when no day is
        // chosen.
        return String.join(",", codes);
    }

    /** Turns the wheels of the open date popup to a year, a month (1-12) and a day (1-based, kept within the month). */
    static void wheels(int year, int month, int day) {
        ((WheelView) popup(R.id.wheel_year)).setCurrentItem(year - Calendar.getInstance().get(Calendar.YEAR) + 20);
        ((WheelView) popup(R.id.wheel_month)).setCurrentItem(month - 1);
        ((WheelView) popup(R.id.wheel_day)).setCurrentItem(day - 1);
    }

    static MainActivity home(String mobile) {
        // Every account in these tests logs in with the password 123456.
        logIn(mobile, "123456");
        // A fresh MainActivity after login, so the home screen starts with the new account.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static ConsultActivity consult(String mobile) {
        MainActivity main = home(mobile);
        // Waits for the app to write downtownList before the consult screen is opened.
        waitFor(() -> FileUtil.isFileExist("downtownList"));
        tap(main, R.id.home_ll_three);
        return next(main, ConsultActivity.class);
    }

    static SearchActivity search(String mobile, String keyword) {
        ConsultActivity consult = consult(mobile);
        // The search screen is reached through the consult screen's right_layout, as in the first
        // test.
        tap(consult, R.id.right_layout);
        SearchActivity search = next(consult, SearchActivity.class);
        ((EditText) search.findViewById(R.id.search_edt)).setText(keyword);
        // Returns right after tapping; callers wait for the results themselves.
        tap(search, R.id.search);
        return search;
    }

    /** The doctor searches 李医生 and taps him: his group is members-only, so an application goes to him. */
    static void applyToLisGroup(String mobile) {
        // The keyword 李 leaves 李医生 as the only hit.
        SearchActivity search = search(mobile, "李");
        ListView list = search.findViewById(R.id.search_mylist);
        waitFor(() -> names(list).equals(List.of("李医生")));
        pick(list, R.id.item_consult_text1, "李医生");
        // This toast shows an application was sent, not a join, because the group is members-only.
        waitFor(() -> "发送请求成功，等待群主同意".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the application of {@code from} and answers it with the dialog's button {@code button}. */
    static void answer(ListView list, String from, int button, String label) {
        pick(list, R.id.item_apply_list_name, from);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog text names the applicant, the group and the reason 请求加入.
        assertEquals(from + " 申请加入群聊：李医生的产科群\n原因：请求加入", text(dialog.findViewById(R.id.dialog_tip_text), 0));
        // Checks that the chosen button carries the expected label before clicking it.
        assertEquals(label, text(dialog.findViewById(button), 0));
        dialog.findViewById(button).performClick();
        // The latest dialog is read again inside the wait so the check sees the dialog still
        // current.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void send(ChatActivity chat, String text) {
        ListView list = chat.findViewById(R.id.chat_mylist);
        // The count before sending lets the wait hold until exactly one new message appears, so a
        // second send starts only after the first shows.
        int before = list.getAdapter().getCount();
        ((EditText) chat.findViewById(R.id.chat_content)).setText(text);
        tap(chat, R.id.chat_send);
        waitFor(() -> list.getAdapter().getCount() == before + 1);
    }

    /** The members of the group as the chat service holds them, the owner first. */
    static List<String> members(String group) {
        List<String> members = new ArrayList<>();
        // Reads data.members from the chat/group answer, in the order the service returns them.
        JSONArray array = post("chat/group", "group_id", group).optJSONObject("data").optJSONArray("members");
        for (int i = 0; i < array.length(); i++) {
            // optString keeps each member as a string, even where the JSON value is a number.
            members.add(array.optString(i));
        }
        return members;
    }

    static <V extends View> V popup(int id) {
        // Looks in the content view of the application's latest popup window, so the popup must
        // still be the latest when this is called.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** The text of the view {@code textId} in each row of the list. */
    static List<String> column(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A missing adapter yields an empty list rather than an error, so waits on it stay false
        // until the adapter is set.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // A new row view is built for each position with no view to reuse, so rows off screen
            // are read too.
            texts.add(text(adapter.getView(i, null, list), textId));
        }
        return texts;
    }

    static List<String> names(ListView doctors) {
        // The doctor name column of the consult and search rows.
        return column(doctors, R.id.item_consult_text1);
    }

    static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // String.valueOf turns a null item into "null" rather than failing.
            items.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return items;
    }

    /** Taps the row whose view {@code textId} shows {@code text}. */
    static void pick(ListView list, int textId, String text) {
        // The row is found by its visible text, not by position in the adapter.
        int i = column(list, textId).indexOf(text);
        assertTrue(text + " not listed", i >= 0);
        // The row view built here and its position, also passed as the id, go to the list's item
        // click listener.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }
}

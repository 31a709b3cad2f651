/*
 * Robolectric checks of the rules beneath the doctor's daily jobs: combined consult filters,
 * booking calendar cells and half-days, visit-day codes stored on the server, the due-date day
 * wheel, join applications, booking choices that depend on the hospital, screens rebuilt after a
 * rotation, and failures while the server is down. Steps come from AppTestBase and the statically
 * imported DoctorJobsTest helpers, plus the few small helpers at the end of this class. Lists,
 * dialogs and toasts change only some time after a tap, so most checks poll with waitFor rather
 * than assert at once.
 */
package com.galvotia.maternityonline_doctor;

import static com.galvotia.maternityonline_doctor.DoctorJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.galvotia.maternityonline_doctor.activity.ApplyActivity;
import com.galvotia.maternityonline_doctor.activity.ConsultActivity;
import com.galvotia.maternityonline_doctor.activity.MainActivity;
import com.galvotia.maternityonline_doctor.activity.SearchActivity;
import com.galvotia.maternityonline_doctor.activity.SetDueDateActivity;
import com.galvotia.maternityonline_doctor.activity.SetVisitTimeActivity;
import com.galvotia.maternityonline_doctor.activity.SubscribeActivity;
import com.galvotia.maternityonline_doctor.activity.VisitActivity;
import com.galvotia.maternityonline_doctor.db.InviteMessgeDao;
import com.galvotia.maternityonline_doctor.util.PreferencesUtil;
import com.galvotia.maternityonline_doctor.widget.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;

/** The rules the doctor jobs rest on: filters sent, calendar cells, visit-day codes, wheel day counts, join requests. */
public class DoctorRulesTest extends AppTestBase {

    /** Each filter label sends its id, the filters combine, and "全部" sends none; the area label is city + area. */
    @Test
    public void consultFiltersSentByLabel() {
        ConsultActivity consult = consult("13800000001");
        ListView list = consult.findViewById(R.id.consult_mylist);
        // The list starts with all three doctors; waiting for that first keeps each filter below
        // from being judged against a list that is still loading.
        waitFor(() -> names(list).size() == 3);
        // Each filter is a label in a shared pop-up list; 妇幼保健院 leaves only 李医生, and 全部 on the
        // next step brings all three back.
        filter(consult, R.id.consult_type, "妇幼保健院");
        waitFor(() -> names(list).equals(List.of("李医生")));
        filter(consult, R.id.consult_type, "全部");
        waitFor(() -> names(list).size() == 3);
        filter(consult, R.id.consult_department, "儿科");
        waitFor(() -> names(list).equals(List.of("张医生")));
        // Level is added while department is still 儿科: no doctor matches both, so the filters
        // combine instead of replacing each other.
        filter(consult, R.id.consult_level, "二级甲等");
        waitFor(() -> names(list).isEmpty());
        // Department back to 全部 while level stays 二级甲等 leaves 李医生, so 全部 drops only its own
        // filter.
        filter(consult, R.id.consult_department, "全部");
        waitFor(() -> names(list).equals(List.of("李医生")));
        filter(consult, R.id.consult_level, "全部");
        waitFor(() -> names(list).size() == 3);

        tap(consult, R.id.consult_dingwei);
        // The city is picked first; the second pop-up then lists only that city's areas, in the
        // order awaited below.
        pick(popup(R.id.layout_spinner_mylist), R.id.tempValue, "广州市");
        ListView areas = popup(R.id.layout_spinner_mylist2);
        waitFor(() -> column(areas, R.id.tempValue).equals(List.of("天河区", "越秀区", "海珠区")));
        pick(areas, R.id.tempValue, "越秀区");
        // The label joins city and area with no separator, and the list is filtered by the chosen
        // area.
        assertEquals("广州市越秀区", text(consult, R.id.consult_dingwei_text));
        waitFor(() -> names(list).equals(List.of("李医生")));
    }

    /** Only cells of the shown month can be picked, a half-day is needed, the last half-day tapped counts. */
    @Test
    public void calendarCellsAndHalfDay() {
        MainActivity main = home("13800000001");
        tap(main, R.id.home_ll_fourth);
        SubscribeActivity form = next(main, SubscribeActivity.class);
        Dialog calendar = calendar(form);
        GridView grid = calendar.findViewById(R.id.gridview);
        // Confirming with no day tapped keeps the dialog open and asks for a day.
        assertEquals("请选择预约哪一天?", confirm(calendar));
        // a month that starts after Sunday shows days of the month before in its first row
        while ("1".equals(text(grid.getAdapter().getView(0, null, grid), R.id.item_calendar_day))) {
            calendar.findViewById(R.id.right_img).performClick();
        }
        // Once the month begins after Sunday, cell 0 is a day of the month before and cell 41 lies
        // after the shown month; both taps must be ignored, so confirming still asks for a day.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 41, 41);
        assertEquals("请选择预约哪一天?", confirm(calendar));

        // tapDay returns the date the form should then show in the first ten characters of its
        // date text.
        String first = tapDay(calendar, "1");
        assertEquals("请选择上午还是下午", confirm(calendar));
        // Both half-days are tapped; the later one, 下午, is the one written to the form.
        calendar.findViewById(R.id.calender_am).performClick();
        calendar.findViewById(R.id.calender_pm).performClick();
        confirm(calendar);
        waitFor(() -> !calendar.isShowing());
        assertEquals(first, text(form, R.id.subscribe_ll_date_text).substring(0, 10));
        assertTrue(text(form, R.id.subscribe_ll_date_text).endsWith("   下午"));

        // the next month, across the turn of a year too
        Dialog again = calendar(form);
        // Reopened, the calendar starts from the month shown before; one step right goes to the
        // following month.
        again.findViewById(R.id.right_img).performClick();
        String next = tapDay(again, "20");
        again.findViewById(R.id.calender_am).performClick();
        confirm(again);
        waitFor(() -> !again.isShowing());
        assertEquals(next, text(form, R.id.subscribe_ll_date_text).substring(0, 10));
        assertTrue(text(form, R.id.subscribe_ll_date_text).endsWith("   上午"));
    }

    /** Days go out as codes in week order, whatever the tapping order; reset and submit clears them. */
    @Test
    public void visitDayCodesSent() {
        SetVisitTimeActivity days = visitDays(home("13800000001"));
        // The codes sent hold Wednesday and Friday, which are not tapped, and not Monday, which
        // is: taps toggle the marks the screen opened with, and the codes go out in week order
        // rather than tap order.
        tap(days, R.id.set_visit_time_saturday);
        tap(days, R.id.set_visit_time_tuesday);
        tap(days, R.id.set_visit_time_monday);
        tap(days, R.id.set_visit_time_submit);
        waitFor(days::isFinishing);
        assertEquals("TUE,WED,FRI,SAT", serverDays());

        // A fresh editor shows the days just sent, so the marks outlive the finished screen.
        SetVisitTimeActivity again = Robolectric.buildActivity(SetVisitTimeActivity.class).setup().get();
        assertEquals("TUE,WED,FRI,SAT", marked(again));
        tap(again, R.id.set_visit_time_reset);
        assertEquals("", marked(again));
        // Submitting with nothing marked still reaches the server and stores an empty string,
        // which a third fresh editor then shows as no marks.
        tap(again, R.id.set_visit_time_submit);
        waitFor(again::isFinishing);
        assertEquals("", serverDays());
        assertEquals("", marked(Robolectric.buildActivity(SetVisitTimeActivity.class).setup().get()));
    }

    /** VisitActivity, started directly: the switch flips on every tap; coming back from the day editor keeps it open. */
    @Test
    public void visitSwitchAndReturnFromDayEditor() {
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class).setup().get();
        // The button starts on 开启出诊, so three taps read 关闭出诊, 开启出诊, 关闭出诊; the isopen preference is
        // true exactly while the button offers to close.
        for (String label : new String[] {"关闭出诊", "开启出诊", "关闭出诊"}) {
            tap(visit, R.id.visit_submit);
            assertEquals(label, text(visit, R.id.visit_submit));
            assertEquals("关闭出诊".equals(label), PreferencesUtil.getSharePreBoolean(visit, "isopen"));
        }
        tap(visit, R.id.right_layout);
        // Peeked rather than taken, so next can still open the editor from it and the same intent
        // can serve as the request when the result is handed back.
        Intent edit = shadowOf(visit).peekNextStartedActivity();
        SetVisitTimeActivity days = next(visit, SetVisitTimeActivity.class);
        // Back sets the editor's result; relaying that result must leave VisitActivity open.
        days.onBackPressed();
        shadowOf(visit).receiveResult(edit, shadowOf(days).getResultCode(), shadowOf(days).getResultIntent());
        assertFalse(visit.isFinishing());
    }

    /** The day wheel holds the days of the chosen month of the chosen year, whichever wheel turns last. */
    @Test
    public void wheelDayCountFollowsMonthAndYear() {
        SetDueDateActivity screen = Robolectric.buildActivity(SetDueDateActivity.class).setup().get();
        tap(screen, R.id.fragment_enter_due_date_ll_date);
        assertEquals(31, lastDay()); // January
        // February 2027 has 28 days; turning only the year wheel to 2028 gives 29 and to 2029
        // gives 28 again, so the count follows the year as well as the month.
        wheels(2027, 2, 1);
        assertEquals(28, lastDay());
        WheelView year = popup(R.id.wheel_year);
        year.setCurrentItem(year.getCurrentItem() + 1);
        assertEquals(29, lastDay());
        year.setCurrentItem(year.getCurrentItem() + 1);
        assertEquals(28, lastDay());
        // April 2029 has 30 days; lastDay leaves the day wheel on its last item, so the submitted
        // date reads 2029 - 4 - 30.
        wheels(2029, 4, 1);
        assertEquals(30, lastDay());
        tap(popup(R.id.wheel_submit));
        assertEquals("2029 - 4 - 30", text(screen, R.id.fragment_enter_due_date_ll_text));
    }

    /** A second application of the same doctor counts once; an accepted one is gone and is not handed out again. */
    @Test
    public void applicationAcceptedOnlyOnce() {
        applyToLisGroup("13800000001");
        // The same doctor applies twice; the owner 13800000002 must still get a single invite
        // message.
        applyToLisGroup("13800000001");
        MainActivity main = home("13800000002");
        waitFor(() -> new InviteMessgeDao(main).getMessagesList().size() == 1);
        tap(main, R.id.main_msg_tag);
        tap(main, R.id.message_apply);
        ListView list = next(main, ApplyActivity.class).findViewById(R.id.apply_mylist);
        answer(list, "13800000001", R.id.dialog_tip_ok, "同意");
        // Accepting appends the applicant after the two members already in the group.
        assertEquals(List.of("13800000002", "13900000002", "13800000001"), members(LI_GROUP));

        MainActivity later = home("13800000002");
        // Polls once after a one-second pause, giving any late reload the chance to bring the
        // accepted invite back before the emptiness checks.
        waitFor(() -> { sleep(); return true; });
        assertTrue(new InviteMessgeDao(later).getMessagesList().isEmpty());
        tap(later, R.id.main_msg_tag);
        tap(later, R.id.message_apply);
        assertEquals(Collections.emptyList(),
                column(next(later, ApplyActivity.class).findViewById(R.id.apply_mylist), R.id.item_apply_list_name));
        // Exactly one membership entry, so the duplicate application did not add the doctor twice.
        assertEquals(1, Collections.frequency(members(LI_GROUP), "13800000001"));
    }

    /** Another hospital clears the department and doctor chosen before; another department clears the doctor. */
    @Test
    public void bookingChoicesFollowTheHospital() {
        SubscribeActivity form = Robolectric.buildActivity(SubscribeActivity.class).setup().get();
        tap(form, R.id.subscribe_ll_hospital);
        choose("选择医院", "广州市第一人民医院");
        tap(form, R.id.subscribe_ll_department);
        choose("选择科室", "儿科");
        tap(form, R.id.subscribe_ll_doctor);
        choose("选择医生", "张医生");
        tap(form, R.id.subscribe_ll_department);
        choose("选择科室", "妇科");
        // Changing the department resets the doctor to its prompt.
        assertEquals("请选择医生", text(form, R.id.subscribe_ll_doctor_text));
        tap(form, R.id.subscribe_ll_doctor);
        choose("选择医生", "王医生");
        tap(form, R.id.subscribe_ll_hospital);
        choose("选择医院", "广州市妇幼保健院");
        // Changing the hospital resets both the department and the doctor to their prompts.
        assertEquals("请选择科室", text(form, R.id.subscribe_ll_department_text));
        assertEquals("请选择医生", text(form, R.id.subscribe_ll_doctor_text));
    }

    /** The open calendar and the due-date pages come back working after a rotation. */
    @Test
    public void calendarAndDueDatePagesSurviveRotation() {
        ActivityController<SubscribeActivity> booking = Robolectric.buildActivity(SubscribeActivity.class).setup();
        Dialog before = calendar(booking.get());
        booking.recreate();
        Dialog calendar = ShadowDialog.getLatestDialog();
        // Recreation shows a new calendar dialog, not the old object, and it is open.
        assertTrue(calendar != before && calendar.isShowing());
        String day = tapDay(calendar, "15");
        calendar.findViewById(R.id.calender_pm).performClick();
        confirm(calendar);
        waitFor(() -> !calendar.isShowing());
        // The date lands in the form of the recreated activity, which booking.get() now returns.
        assertEquals(day, text(booking.get(), R.id.subscribe_ll_date_text).substring(0, 10));

        ActivityController<SetDueDateActivity> dueDate = Robolectric.buildActivity(SetDueDateActivity.class).setup();
        dueDate.recreate();
        tap(dueDate.get(), R.id.fragment_calculate_due_date_ll_two);
        ((WheelView) popup(R.id.wheel2_num)).setCurrentItem(29);
        tap(popup(R.id.wheel2_submit));
        assertEquals("30 天", text(dueDate.get(), R.id.fragment_calculate_due_date_ll_two_text));
    }

    /** With the server down, a tap on a doctor closes the progress dialog and says so; a new search empties the list. */
    @Test
    public void searchWhenTheServerIsDown() {
        SearchActivity search = search("13800000001", "李");
        ListView list = search.findViewById(R.id.search_mylist);
        waitFor(() -> names(list).equals(List.of("李医生")));
        // Everything in the block runs with the server unreachable.
        serverDown(() -> {
            pick(list, R.id.item_consult_text1, "李医生");
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("发送请求失败："));
            // A new search that fails leaves the list empty instead of keeping 李医生.
            tap(search.findViewById(R.id.search));
            assertEquals(0, list.getCount());
        });
    }

    /** When the server goes down, accepting or refusing an application closes the progress dialog and says so. */
    @Test
    public void answersWhenTheServerIsDown() {
        for (String applicant : new String[] {"13800000001", "13800000003", "13900000001"}) {
            // Applications go to the server directly, so all three reach the owner as invite
            // messages.
            post("chat/apply", "group_id", LI_GROUP, "username", applicant, "reason", "请求加入");
        }
        MainActivity main = home("13800000002");
        waitFor(() -> new InviteMessgeDao(main).getMessagesList().size() == 3);
        tap(main, R.id.main_msg_tag);
        tap(main, R.id.message_apply);
        ListView list = next(main, ApplyActivity.class).findViewById(R.id.apply_mylist);
        // the chat service lets 13800000001 in; then the server goes down before the app's own call
        pick(list, R.id.item_apply_list_name, "13800000001");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_tip_ok).performClick();
        sleep();
        // Membership is checked before the outage, so the failure that follows concerns only the
        // app's own request.
        assertTrue(members(LI_GROUP).contains("13800000001"));
        serverDown(() -> {
            // The pending answer fails: its progress dialog closes and the network toast shows.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals("网络异常，请检查网络", ShadowToast.getTextOfLatestToast());
            // dialog_tip_ok accepts and dialog_tip_cancel refuses; each failure toast starts with
            // the action's own word.
            answer(list, "13800000003", R.id.dialog_tip_ok, "同意");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("同意失败："));
            answer(list, "13900000001", R.id.dialog_tip_cancel, "拒绝");
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("拒绝失败："));
        });
    }

    /**
     * All three filter spinners open the same pop-up list id, so this serves any of them.
     */
    static void filter(ConsultActivity consult, int spinner, String name) {
        tap(consult, spinner);
        pick(popup(R.id.layout_spinner_mylist), R.id.tempValue, name);
    }

    static String confirm(Dialog calendar) {
        // The toast record is cleared first, so the text returned comes from this click, or is
        // null if none was shown.
        ShadowToast.reset();
        // The calendar's confirm step is the view with id cancelBtn: after a valid choice this
        // click closes the dialog.
        calendar.findViewById(R.id.cancelBtn).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    static int lastDay() {
        WheelView day = popup(R.id.wheel_day);
        // 99 is past any month's length; the wheel is expected to stop on its last item, so index
        // plus one is the day count.
        day.setCurrentItem(99);
        return day.getCurrentItem() + 1;
    }

    static String serverDays() {
        // appointment_data of the first doctor in the search result holds the stored visit days as
        // comma-separated codes.
        return post("v1/user/search-group").optJSONObject("data").optJSONArray("doctorList").optJSONObject(0)
                .optString("appointment_data");
    }

    static void sleep() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }
}

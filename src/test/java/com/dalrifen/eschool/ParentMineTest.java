/*
 * Covers the Mine tab's student screens for a logged-in parent: paged attendance records, the
 * monthly attendance calendar with its per-day popups, leave requests and the leave form, scores,
 * the teacher's comment, binding a school card and the school video list. Most tests open a screen
 * through mineRow, wait for rows that load asynchronously, and compare what is shown against
 * direct API answers or seeded data. Seeded attendance dates are derived from the current week's
 * Monday, so they fall on fixed weekdays of earlier weeks whatever day the tests run. Calendar
 * checks rely on tapDay and index, which turn a date into a pager page and a grid cell, and on
 * popupTexts for the popup a tap opens.
 */
package com.dalrifen.eschool;

import static com.dalrifen.eschool.ParentSchoolTest.cell;
import static com.dalrifen.eschool.ParentSchoolTest.count;
import static com.dalrifen.eschool.ParentSchoolTest.list;
import static com.dalrifen.eschool.ParentSchoolTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrifen.eschool.myview.StudentLeaveCalenderView;
import com.dalrifen.eschool.ui.activity.mine.StudentAttendanceActivity;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.VideoPlayingActivity;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.media.IjkVideoView;
import com.dalrifen.eschool.ui.activity.school.RemoteLocationActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

/** Mine tab, parent side: J35 attendance, J36 calendar, J37/J38 leave, J39 scores, J40 word, J41 card, J42 TV. */
public class ParentMineTest extends AppTestBase {

    /**
     * The Monday of the current week, or today when today is a Monday; every seeded date is an
     * offset from it.
     */
    private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    /** Seed: W-2 Wednesday late in; W-1 Tuesday approved sick leave, no sign-in. */
    private static final LocalDate LATE = MONDAY.minusWeeks(2).plusDays(2);
    /**
     * Monday of last week plus one day, a Tuesday; LATE, two weeks back plus two days, is a
     * Wednesday.
     */
    private static final LocalDate LEAVE = MONDAY.minusWeeks(1).plusDays(1);

    /**
     * Pages through every record with pull-ups and checks the size of each page, then finds the
     * late day's row. The total comes from one oversized API page of 1000, so the loop knows how
     * many rows the last page should bring.
     */
    @Test
    public void attendanceRecordsPagedToTheEnd() throws Exception {
        int total = api("OPT=803&student_id=1&page=1&limit=1000").getJSONArray("resultData").length();
        StudentAttendanceActivity records = (StudentAttendanceActivity) mineRow(R.id.mine_fragment_student_kaoqin);
        ListView list = list(records, R.id.attendance_list_list);
        PullToRefreshListView view = records.findViewById(R.id.attendance_list_list);
        waitFor(() -> count(list) == 5);
        // Page n+1 follows from the rows held; a short page ends the list.
        while (!records.isEnd) {
            // Each pull-up should add five rows, capped by the total: with 12 records the counts
            // go 5, 10, 12, and the short last page ends the loop.
            int expected = Math.min(total, count(list) + 5);
            pull(view, true);
            // The footer's loading row must be up right after the pull and gone once the page has
            // landed.
            assertTrue(refreshing(view));
            waitFor(() -> !refreshing(view));
            assertEquals(expected, count(list));
        }
        // A pull after the end only gives the all-loaded toast.
        pull(view, true);
        settle(100);
        assertEquals(records.getString(R.string.yiquanbujiazai), toast());
        int i = 0;
        // Rows are searched by date text because the late day's position depends on today's date.
        while (!cell(row(list, i), R.id.attendance_notice_item_date).equals(LATE.toString())) {
            i++;
        }
        assertEquals("08:12迟到打卡", cell(row(list, i), R.id.attendance_notice_item_in_time));
    }

    /**
     * Checks the month totals against OPT=802, the flag drawable and popup of a leave day and a
     * late day, that a reused cell drops its touch listener, and paging back to an earlier month.
     */
    @Test
    public void attendanceCalendarFlagsAndTotals() throws Exception {
        Activity records = mineRow(R.id.mine_fragment_student_kaoqin);
        records.findViewById(R.id.attendance_list_calender).performClick();
        Activity calendar = follow(records);
        StudentLeaveCalenderView view = calendar.findViewById(R.id.attendance_calender_calender);
        JSONObject month = month(LocalDate.now());
        String should = month.getString("signabout");
        // The total-days text is awaited first; once it shows, the real-days figure is compared
        // directly.
        waitFor(() -> text(calendar, R.id.attendance_calender_total_days).equals(should));
        assertEquals(month.getString("signatrue"), text(calendar, R.id.attendance_calender_real_days));

        // A leave day shows the brown flag and a popup with no sign-in or sign-out times; a late
        // day shows the red flag with both times and the gate.
        assertEquals(R.drawable.brown_circle_icon, tapDay(calendar, view, LEAVE));
        assertEquals(List.of("入校打卡", "未签到", "出校打卡", "未签到"), popupTexts());
        assertEquals(R.drawable.red_circle_icon, tapDay(calendar, view, LATE));
        assertEquals(List.of("08:12 迟到打卡", "学校东门", "16:34 正常打卡", "学校东门"), popupTexts());
        // That cell, reused for a weekend of the month, no longer answers a touch with its day.
        GridView grid = view.viewPager.findViewById(view.viewPager.getCurrentItem());
        // LATE is a Wednesday, so three days back is a Sunday and three forward a Saturday; when
        // LATE is day 3 or earlier of its month the forward day is used so it stays in the same
        // month, e.g. day 2 gives day 5.
        LocalDate weekend = LATE.getDayOfMonth() > 3 ? LATE.minusDays(3) : LATE.plusDays(3);
        // getView is asked for the weekend's position while reusing LATE's cell as the
        // convertView; the returned view must carry no touch listener.
        assertNull(shadowOf(grid.getAdapter().getView(index(weekend), grid.getChildAt(index(LATE)), grid)).getOnTouchListener());
        // W-5 Monday is always in an earlier month: paging back reports that month.
        LocalDate old = MONDAY.minusWeeks(5);
        assertEquals(R.drawable.green_circle_icon, tapDay(calendar, view, old));
        assertEquals(List.of("07:41 正常打卡", "学校东门", "16:31 正常打卡", "学校东门"), popupTexts());
        assertEquals(month(old).getString("signabout"), text(calendar, R.id.attendance_calender_total_days));
        assertEquals(month(old).getString("signatrue"), text(calendar, R.id.attendance_calender_real_days));
    }

    /**
     * Adds a type 9 and a type 1 request two weeks ahead and rejects request 4 with status 2; the
     * list shows them before the seeded approved sick leave, type 1 as 事假 and type 9 as 其他.
     */
    @Test
    public void leaveRequestsWithEachStatus() throws Exception {
        String day = MONDAY.plusWeeks(2).toString();
        // %20 encodes the space between the date and the time in the URL.
        api("OPT=461&studentId=1&type=9&content=x&startDate=" + day + "%2008:00&endDate=" + day + "%2012:00");
        api("OPT=461&studentId=1&type=1&content=y&startDate=" + day + "%2013:00&endDate=" + day + "%2017:00");
        api("OPT=463&studentLeaveId=4&status=2&auditOpinion=no&teacherId=1");
        Activity leaves = mineRow(R.id.mine_fragment_student_make_leave);
        ListView list = list(leaves, R.id.leave_list_list);
        waitFor(() -> count(list) == 3);
        String[][] rows = {{"事假", "已拒绝"}, {"其他", "审核中"}, {"病假", "已审核"}};
        for (int i = 0; i < 3; i++) {
            assertEquals("请假类型：" + rows[i][0], cell(row(list, i), R.id.student_afl_item_type));
            assertEquals("老师" + rows[i][1], cell(row(list, i), R.id.student_afl_item_teacher_opinion));
        }

        // Item positions run one ahead of row indexes: position 3 opens row 2, the approved sick
        // leave, and position 2 opens row 1, the pending request.
        list.performItemClick(null, 3, 0);
        assertEquals("好好休息", text(follow(leaves), R.id.check_leave_info_opinion));
        list.performItemClick(null, 2, 0);
        Activity pending = follow(leaves);
        TextView opinion = pending.findViewById(R.id.check_leave_info_opinion);
        assertEquals("待审批", text(pending, R.id.check_leave_info_status));
        assertEquals(pending.getString(R.string.qingdengdaijiaoshishenpi), opinion.getHint());
        // A pending request's opinion box is disabled, shows a hint instead of text and has no
        // parent operation buttons.
        assertFalse(opinion.isEnabled());
        assertEquals(View.GONE, pending.findViewById(R.id.check_leave_info_operation_parent).getVisibility());
    }

    /**
     * Posting checks the fields in order: start time, end time, reason, then end after start, so
     * an end equal to the 8:05 start is refused. The sick-leave type is stored as type 2 and both
     * times as epoch milliseconds in the device's zone.
     */
    @Test
    public void submitLeaveRequestChecks() throws Exception {
        Activity leaves = mineRow(R.id.mine_fragment_student_make_leave);
        leaves.findViewById(R.id.leave_list_add).performClick();
        Activity form = follow(leaves);
        LocalDate day = LocalDate.now().plusDays(3);
        form.findViewById(R.id.make_leave_post).performClick();
        assertEquals(form.getString(R.string.qingxuanzekaishishijian), toast());
        pick(form, R.id.make_leave_start_date_parent, day, 8, 5);
        form.findViewById(R.id.make_leave_post).performClick();
        assertEquals(form.getString(R.string.qingxuanzejieshushijian), toast());
        pick(form, R.id.make_leave_end_date_parent, day, 8, 5);
        form.findViewById(R.id.make_leave_post).performClick();
        assertEquals(form.getString(R.string.qingshuruqingjiashiyou), toast());
        type(form, R.id.make_leave_reason, "看牙医");
        form.findViewById(R.id.make_leave_post).performClick();
        assertEquals(form.getString(R.string.jieshushijianyaowanyukaishishijian), toast());

        pick(form, R.id.make_leave_end_date_parent, day, 17, 30);
        form.findViewById(R.id.make_leave_sick_type).performClick();
        form.findViewById(R.id.make_leave_post).performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.dijiaochenggong), toast());
        // The first entry of OPT=460 is expected to be the request just posted.
        JSONObject stored = api("OPT=460&studentId=1").getJSONArray("resultData").getJSONObject(0);
        assertEquals(2, stored.getInt("type"));
        assertEquals("看牙医", stored.getString("content"));
        ZoneId zone = ZoneId.systemDefault();
        // The server gives each time as epoch milliseconds, so the local day and time are turned
        // into an instant through the system zone before comparing.
        assertEquals(day.atTime(8, 5).atZone(zone).toInstant().toEpochMilli(), stored.getJSONObject("startDate").getLong("time"));
        assertEquals(day.atTime(17, 30).atZone(zone).toInstant().toEpochMilli(), stored.getJSONObject("endDate").getLong("time"));
    }

    /**
     * The second list item opens a dialog whose first texts are the exam name, the total and the
     * class rank; the third cell of the course grid shows a score and its subject.
     */
    @Test
    public void scoresAndTheirDetail() {
        Activity scores = mineRow(R.id.mine_fragment_student_score_list);
        ListView list = list(scores, R.id.score_list_list);
        waitFor(() -> count(list) == 2);
        assertEquals("期中考试", cell(row(list, 0), R.id.score_list_item_title));
        assertEquals("张小明同学班级排名3,分数285", cell(row(list, 0), R.id.score_list_item_content));
        list.performItemClick(null, 2, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(List.of("第一次月考", "总成绩:", "270", "班级排名:", "5"), texts(dialog.getWindow().getDecorView()).subList(0, 5));
        GridView courses = dialog.findViewById(R.id.test_score_dialog_score_list);
        // getView with a null convertView builds the third course cell afresh, whatever the grid
        // has laid out.
        assertEquals(List.of("85", "英语"), texts(courses.getAdapter().getView(2, null, courses)));
        dialog.findViewById(R.id.test_score_dialog_make_sure).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void teachersWord() {
        Activity word = mineRow(R.id.mine_fragment_student_teacher_word);
        // Once the teacher's name is shown, the comment text is checked directly.
        waitFor(() -> text(word, R.id.student_teacher_word_name).equals("王丽"));
        assertEquals("上课认真，继续保持！", text(word, R.id.student_teacher_word_info));
    }

    /**
     * Uses the second child, index 1, who has no card; the done button checks the card number
     * before the SIM number. Binding stores the SIM number as admin for student 2, after which the
     * school tab's position button starts RemoteLocationActivity.
     */
    @Test
    public void bindSchoolCard() throws Exception {
        // 张小红 has no card yet.
        Activity main = loginChild(PARENT_MOBILE, 1);
        main.findViewById(R.id.mine_rb).performClick();
        main.findViewById(R.id.mine_fragment_setting).performClick();
        Activity setting = follow(main);
        setting.findViewById(R.id.mine_setting_bind_schoolcard_parent).performClick();
        Activity bind = follow(setting);
        bind.findViewById(R.id.bind_card_done).performClick();
        assertEquals(bind.getString(R.string.qingshuruxiaoyuankakahao), toast());
        type(bind, R.id.bind_card_card_num, "866888020555760");
        bind.findViewById(R.id.bind_card_done).performClick();
        assertEquals(bind.getString(R.string.qingshurusimkakahao), toast());
        type(bind, R.id.bind_card_phone_num, "13700000009");
        bind.findViewById(R.id.bind_card_done).performClick();
        waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.bangdingchenggong), toast());
        assertEquals("13700000009", api("OPT=702&studentId=2").getJSONObject("resultData").getString("admin"));
        // The school tab now opens the map instead of offering a card.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        main.findViewById(R.id.school_rb).performClick();
        main.findViewById(R.id.school_position).performClick();
        assertEquals(RemoteLocationActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    /**
     * The list holds three videos; the first opens VideoPlayingActivity, whose URL extra, prefixed
     * with Constant.SERVER, is registered with ShadowMediaPlayer as a 60 s clip so the player has
     * media info to prepare.
     */
    @Test
    public void watchSchoolVideo() throws Exception {
        Activity tv = mineRow(R.id.mine_fragment_tv_show);
        ListView list = list(tv, R.id.tv_list_list);
        waitFor(() -> count(list) == 3);
        View first = row(list, 0);
        assertEquals("春季运动会", cell(first, R.id.tv_item_title));
        assertEquals("8人观看过", cell(first, R.id.tv_item_watch_count));
        first.performClick();
        ActivityController<VideoPlayingActivity> screen = Robolectric.buildActivity(VideoPlayingActivity.class, nextStarted(tv)).setup();
        Activity video = screen.get();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constant.SERVER + video.getIntent().getStringExtra(VideoPlayingActivity.URL_EXTRA)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        assertEquals("春季运动会", text(video, R.id.video_playing_title));
        assertEquals("观看人数：8人", text(video, R.id.video_playing_watch_count));
        // Playing reports one view (OPT 864), on the first play only.
        video.findViewById(R.id.video_playing_play_now).performClick();
        // The watch count goes from 8 to 9 on the first play; a later tap on the play image leaves
        // it at 9, checked after a 300 ms settle.
        waitFor(() -> watchNum() == 9);
        video.findViewById(R.id.video_playing_play_image).performClick();
        settle(300);
        assertEquals(9, watchNum());
        // Sent to the background and back, the video plays again.
        IjkVideoView player = findFirst(video.getWindow().getDecorView(), IjkVideoView.class);
        waitFor(player::isPlaying);
        // A full pause, stop, restart and resume cycle, after which the player must be playing
        // again.
        screen.pause().stop().restart().resume();
        waitFor(player::isPlaying);
        // The live radio button leaves the list with no rows.
        tv.findViewById(R.id.tv_list_live_rb).performClick();
        assertEquals(0, count(list));
    }

    /**
     * Reads the first video's watch count for school 1 from OPT=860; any exception becomes an
     * AssertionError, so the method can be called from a waitFor lambda without a throws clause.
     */
    private static int watchNum() {
        try {
            return api("OPT=860&schoolId=1").getJSONArray("resultData").getJSONObject(0).getInt("watchNum");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * OPT=802 takes the month as the first seven characters of the ISO date, the year and the
     * two-digit month.
     */
    private static JSONObject month(LocalDate day) throws Exception {
        return api("OPT=802&student_id=1&date=" + day.toString().substring(0, 7)).getJSONObject("resultData");
    }

    /**
     * Logs in, opens the Mine tab, taps the given row and returns the activity that tap started.
     */
    private static Activity mineRow(int id) {
        Activity main = login(PARENT_MOBILE);
        main.findViewById(R.id.mine_rb).performClick();
        main.findViewById(id).performClick();
        return follow(main);
    }

    /** The footer's loading row shows while a pull-up waits for its page. */
    public static boolean refreshing(PullToRefreshListView view) {
        // The last adapter item is the footer; its first child is the loading row whose visibility
        // is read.
        ListView list = view.getRefreshableView();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((ViewGroup) footer).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** Pages back to the day's month and taps its cell; returns the cell's flag drawable. */
    private static int tapDay(Activity calendar, StudentLeaveCalenderView view, LocalDate day) {
        LocalDate now = LocalDate.now();
        int page = 500 - (now.getYear() * 12 + now.getMonthValue() - day.getYear() * 12 - day.getMonthValue());
        while (view.viewPager.getCurrentItem() > page) {
            calendar.findViewById(R.id.attendance_calender_pre_month).performClick();
            // Each tap gets a second of looper time for the pager's posted work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Robolectric draws no frames: step the page scroll as drawing would.
            view.viewPager.computeScroll();
            view.viewPager.computeScroll();
        }
        // The month label reads year/month with no leading zero on the month.
        assertEquals(day.getYear() + "/" + day.getMonthValue(), text(calendar, R.id.attendance_calender_select_month));
        GridView grid = view.viewPager.findViewById(page);
        int index = index(day);
        // A month page has 42 cells, six weeks of seven; the tap waits until all exist and the
        // day's flag is visible.
        waitFor(() -> grid.getChildCount() == 42 && grid.getChildAt(index)
                .findViewById(R.id.attendance_calender_item_flag).getVisibility() == View.VISIBLE);
        View cell = grid.getChildAt(index);
        assertEquals(String.valueOf(day.getDayOfMonth()), cell(cell, R.id.attendance_calender_item_day));
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at (1,1) in the cell's own coordinates make a tap for the cell's
        // touch listener, which opens the day's popup.
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        ImageView flag = cell.findViewById(R.id.attendance_calender_item_flag);
        // The result is the drawable resource id the flag was created from, compared against the
        // coloured circle drawables.
        return shadowOf(flag.getDrawable()).getCreatedFromResId();
    }

    /** The grid cell of a day in its month's page. */
    private static int index(LocalDate day) {
        // The grid is Sunday first: getValue gives Monday 1 to Sunday 7 and % 7 turns Sunday into
        // 0, so day 1 sits under its weekday. A month starting on a Wednesday puts day 10 at 3 +
        // 10 − 1 = 12, row 1, column 5.
        return day.withDayOfMonth(1).getDayOfWeek().getValue() % 7 + day.getDayOfMonth() - 1;
    }

    private static List<String> popupTexts() {
        // Takes the application's latest popup, which must be showing, and returns its texts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return texts(popup.getContentView());
    }

    /** Opens the date picker then the time picker of a field and sets both. */
    private static void pick(Activity form, int field, LocalDate day, int hour, int minute) {
        // DatePickerDialog months count from 0, hence getMonthValue minus 1; the looper is idled
        // after each positive click, so the time picker is the latest dialog by the time it is
        // read.
        form.findViewById(field).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

/*
 * Robolectric tests that drive the teacher screens of the school, class-circle and mine tabs
 * through their views, then check each saved change by calling the server API the way the parent
 * app does. Static helpers read a timetable cell id (OPT 410), seed leave requests (OPT 461), find
 * the Monday of the current week, format month.day labels, get the latest popup and pick a week in
 * the attendance calendar. Each test starts from a teacher() screen and reaches its page with
 * open(tab, entry). waitFor polls wherever a screen fills after a request, so asserts run only
 * once the data has arrived.
 */
package com.dalrifen.eschool.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;
import com.dalrifen.eschool.datepicker.CalendarGridViewAdapter;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.myview.MyCalenderView;
import com.dalrifen.eschool.ui.activity.classcircle.AddNoticeActivity;
import com.dalrifen.eschool.ui.activity.mine.TeacherWordActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.List;

/** Teacher jobs of the school, class-circle and mine tabs (J66, J70–J77) and their rules. */
public class TeacherClassTest extends TeacherTestBase {

    /** classCourseId of a cell of class 1's timetable, as the parent app gets it (OPT 410). */
    static String cell(String lesson, String week) throws Exception {
        // Fetches class 1's whole timetable on every call and scans it in order; the first cell
        // whose lesson id and week id both match wins, and null comes back when none does, e.g.
        // cell("7", "1") is lesson 7 on Monday.
        JSONArray cells = api("OPT", "410", "classId", "1").getJSONArray("resultData");
        for (int i = 0; i < cells.length(); i++) {
            JSONObject c = cells.getJSONObject(i);
            if (lesson.equals(c.getString("timetablesLessionId")) && week.equals(c.getString("timetablesWeekId"))) {
                return c.getString("classCourseId");
            }
        }
        return null;
    }

    /** A leave request, as the parent app sends it (OPT 461). */
    static void leave(String studentId, LocalDate day, String type, String reason) throws Exception {
        // Any response code other than "1" fails the calling test at once; start and end are the
        // day's ISO date followed by fixed times, so every seeded request covers 08:00 to 12:00 of
        // one day.
        assertEquals("1", api("OPT", "461", "studentId", studentId, "type", type, "startDate", day + " 08:00",
                "endDate", day + " 12:00", "content", reason).getString("code"));
    }

    static LocalDate monday() {
        // previousOrSame returns today on a Monday and six days earlier on a Sunday, so every date
        // these tests build follows the system clock.
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
    }

    static String md(LocalDate d) {
        // No zero padding: 5 March gives "3.5", the form the attendance header shows.
        return d.getMonthValue() + "." + d.getDayOfMonth();
    }

    static PopupWindow popup() {
        // Reads the latest popup shown anywhere in the application, so it must be called right
        // after the click that opens the popup being checked.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void editTimetableOfLedClass() throws Exception {
        Activity table = open(teacher(), R.id.school_rb, R.id.school_class_table);
        GridView morning = table.findViewById(R.id.class_table_morning);
        // Position 1 is the Monday header; the grids are six columns wide (lesson name, then
        // Monday to Friday), so position = row × 6 + column.
        waitFor(() -> "星期一".equals(morning.getAdapter().getItem(1)));
        assertEquals("英语", morning.getAdapter().getItem(7));
        // row 1 (第一节), column 1 (星期一) → 语文
        morning.performItemClick(null, 7, 7);
        assertEquals(string(R.string.xuanzekecheng), texts(dialog().getWindow().getDecorView()).get(0));
        pick(0);
        waitFor(() -> "语文".equals(morning.getAdapter().getItem(7)));
        // Checks the server side: the cell for lesson 1, Monday now holds course id "1", the
        // course shown as 语文.
        assertEquals("1", cell("1", "1"));
    }

    @Test
    public void timetableCellsMapToLessonAndDay() throws Exception {
        Activity table = open(teacher(), R.id.school_rb, R.id.school_class_table);
        GridView morning = table.findViewById(R.id.class_table_morning);
        GridView afternoon = table.findViewById(R.id.class_table_afternoon);
        GridView night = table.findViewById(R.id.class_table_night);
        waitFor(() -> "星期一".equals(morning.getAdapter().getItem(1)));
        // header row and lesson-name column open nothing
        Dialog before = dialog();
        morning.performItemClick(null, 2, 2);
        morning.performItemClick(null, 12, 12);
        assertEquals(before, dialog());
        // afternoon has no header row: position 13 is 第七节 (lesson 7), 星期一
        assertEquals("第七节", afternoon.getAdapter().getItem(12));
        // Position 13 is row 2, column 1 of a grid with no header; picking the second course gives
        // 数学 and course id "2".
        afternoon.performItemClick(null, 13, 13);
        pick(1);
        waitFor(() -> "数学".equals(afternoon.getAdapter().getItem(13)));
        assertEquals("2", cell("7", "1"));
        // night: position 3 is 第八节, 星期三
        night.performItemClick(null, 3, 3);
        pick(0);
        waitFor(() -> "语文".equals(night.getAdapter().getItem(3)));
        assertEquals("1", cell("8", "3"));
        // a class the teacher does not lead is read-only
        click(table, R.id.class_table_selectclass);
        pick(1);
        assertEquals("一年级2班", text(table, R.id.class_table_selectclass));
        // Read-only is kept by removing the item listener, so no click on this class's grid can
        // reach the picker.
        assertNull(morning.getOnItemClickListener());
        // class 2 has no afternoon lessons
        waitFor(() -> afternoon.getAdapter().getItem(7) == null);
    }

    @Test
    public void postPhotosToClassAlbum() throws Exception {
        Activity photos = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_photo_list);
        assertEquals(View.VISIBLE, photos.findViewById(R.id.class_photo_add_photo).getVisibility());
        // The add button is visible for this teacher; the next screen defaults to the teacher's
        // class.
        click(photos, R.id.class_photo_add_photo);
        Activity add = next(photos);
        assertEquals("一年级1班", text(add, R.id.add_photo_select_class));
        // The post button checks the description before the pictures, so each missing field gives
        // its own toast in that order.
        click(add, R.id.add_photo_post);
        toasted(R.string.qingshuruxiangcemiaoshu);
        type(add, R.id.add_photo_info, "班级植树活动");
        click(add, R.id.add_photo_post);
        toasted(R.string.qingtianjiaxiangpian);
        addPicture(add, add.findViewById(R.id.add_photo_img_list));
        click(add, R.id.add_photo_post);
        waitFor(add::isFinishing);
        toasted(R.string.fabuchenggong);

        JSONObject album = first(api("OPT", "451", "classId", "1", "offset", "0", "limit", "5"));
        assertEquals("班级植树活动", album.getString("title"));
        assertEquals(1, album.getJSONArray("classAlbumPicList").length());
        // The uploaded picture's URL must point to a non-empty file, not just exist in the record.
        assertTrue(size(album.getJSONArray("classAlbumPicList").getJSONObject(0).getString("picUrl")) > 0);
    }

    @Test
    public void publishClassNotice() throws Exception {
        Activity notices = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_class_notice);
        click(notices, R.id.class_notice_add_notice);
        Activity add = next(notices);
        click(add, R.id.add_notice_post);
        toasted(R.string.qingshurutongzhibiaoti);
        type(add, R.id.add_notice_title_et, "家长开放日");
        click(add, R.id.add_notice_post);
        toasted(R.string.qiingshurutongzhineirong);
        type(add, R.id.add_notice_info, "下周三上午欢迎家长来校听课。");
        GridView classes = add.findViewById(R.id.add_notice_class_list);
        // Before any class is chosen the list holds one cell; tapping it and ticking the first
        // entry puts the chosen class ahead of it, giving two cells.
        waitFor(() -> classes.getChildCount() == 1);
        classes.getChildAt(0).findViewById(R.id.publish_class_item_parent).performClick();
        tick(0);
        waitFor(() -> classes.getChildCount() == 2);
        assertEquals("一年级1班", ((TextView) find(classes.getChildAt(0), R.id.publish_class_item_name)).getText().toString());
        click(add, R.id.add_notice_post);
        waitFor(add::isFinishing);
        toasted(R.string.fabuchenggong);

        JSONObject notice = first(api("OPT", "441", "classId", "1", "offset", "0", "limit", "5"));
        // Title, content and the posting teacher's name are joined with spaces so a single compare
        // checks all three fields.
        assertEquals("家长开放日 下周三上午欢迎家长来校听课。 王丽",
                notice.getString("title") + " " + notice.getString("content") + " " + notice.getString("teacherName"));
    }

    @Test
    public void noticeCameraPhotoKeptWhenTheScreenIsRecreated() {
        teacher();
        // Built directly, without tab navigation, so the controller can recreate the screen later.
        ActivityController<AddNoticeActivity> add = Robolectric.buildActivity(AddNoticeActivity.class).setup();
        GridView pictures = add.get().findViewById(R.id.add_notice_img_list);
        waitFor(() -> pictures.getChildCount() == 1);
        // The camera permission is granted beforehand so the camera path runs without a permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        legacyMediaStore();
        pictures.getChildAt(0).findViewById(R.id.homework_image_item_image).performClick();
        click(dialog(), R.id.take_picture_by_camera);
        // The screen is recreated while the camera is in front; then the photo comes back.
        add.recreate();
        add.get().onActivityResult(11, Activity.RESULT_OK, null);
        // The count grows from the single add cell to two, the add cell plus the camera photo.
        assertEquals(2, ((GridView) add.get().findViewById(R.id.add_notice_img_list)).getAdapter().getCount());
    }

    @Test
    public void reviewLeaveRequests() {
        Activity leaves = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_ask_for_leave);
        ListView list = ptr(leaves, R.id.check_leave_list);
        // The first list shows requests still awaiting review; the pass button switches it to
        // reviewed ones, whose rows carry the other label and leave type.
        List<String> hold = rows(list, 1);
        assertTrue(hold.toString(), hold.contains("陈小雨") && hold.contains(string(R.string.weishenhe))
                && hold.contains(string(R.string.qingjialeixing) + string(R.string.shijia)));
        click(leaves, R.id.check_leave_pass);
        waitFor(() -> texts(list).contains("张小明"));
        List<String> passed = rows(list, 1);
        assertTrue(passed.toString(), passed.contains(string(R.string.yishenhe))
                && passed.contains(string(R.string.qingjialeixing) + string(R.string.bingjia)));
    }

    @Test
    public void approveLeaveRequestNeedsOpinion() throws Exception {
        Activity leaves = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_ask_for_leave);
        ListView list = ptr(leaves, R.id.check_leave_list);
        rows(list, 1);
        // Opening a row leads to a detail screen whose approve button rejects an empty opinion
        // before sending.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Activity detail = next(leaves);
        assertEquals("陈小雨" + string(R.string.deqingjia), text(detail, R.id.check_leave_info_title));
        assertEquals(string(R.string.daishenpin), text(detail, R.id.check_leave_info_status));
        click(detail, R.id.check_leave_info_pass);
        toasted(R.string.qingshurushenpiyijian);
        type(detail, R.id.check_leave_info_opinion, "同意，注意安全");
        click(detail, R.id.check_leave_info_pass);
        waitFor(detail::isFinishing);
        toasted(R.string.shenpiwancheng);

        // the parent's leave list (OPT 460 by student)
        JSONObject l = first(api("OPT", "460", "studentId", "3", "offset", "0", "limit", "5"));
        // Status and opinion are checked on the parent's side; status 1 follows this approval.
        assertEquals("1 同意，注意安全", l.getInt("status") + " " + l.getString("auditOpinion"));
    }

    @Test
    public void leaveListPagesAndLedClassesOnly() throws Exception {
        // i % 5 spreads the six requests over Monday to Friday of the week after next (i = 5 lands
        // on Monday, i = 6 on Tuesday). With the one request already in the data there are seven,
        // so a first page of five and a second of two.
        for (int i = 1; i <= 6; i++) {
            leave("3", monday().plusWeeks(2).plusDays(i % 5), "9", "第" + i + "次");
        }
        Activity leaves = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_ask_for_leave);
        View ptr = leaves.findViewById(R.id.check_leave_list);
        ListView list = ptr(leaves, R.id.check_leave_list);
        waitFor(() -> items(list) == 5);
        // Rows of a led class are clickable; the null listener at the end proves the other class's
        // rows are not.
        assertNotNull(list.getOnItemClickListener());
        // pull up at the end of the list: the next page (offset 5) is appended
        pull((PullToRefreshListView) ptr, true);
        waitFor(() -> items(list) == 7);
        // rows of a class the teacher does not lead open nothing
        click(leaves, R.id.check_leave_class_select);
        pick(1);
        assertNull(list.getOnItemClickListener());
    }

    @Test
    public void weekAttendanceWithLeavePopup() throws Exception {
        leave("1", monday(), "1", "看牙医");
        Activity attendance = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_check_attendance);
        // The header runs from this week's Monday (date1) to its Sunday (date7).
        assertEquals(md(monday()), text(attendance, R.id.check_attendance_date1));
        assertEquals(md(monday().plusDays(6)), text(attendance, R.id.check_attendance_date7));
        ListView list = attendance.findViewById(R.id.check_attendance_info_list);
        assertEquals("[张小明, 陈小雨]", rows(list, 2).toString());
        // CELLS[0] of the first student's row is Monday, the day of the seeded leave, so the popup
        // shows its type, time span and reason.
        list.getChildAt(0).findViewById(CELLS[0]).performClick();
        List<String> pop = texts(popup().getContentView());
        assertTrue(pop.toString(), pop.contains(string(R.string.qiandao))
                && pop.contains(string(R.string.weidaoyuanyin) + ":" + string(R.string.shijia))
                && pop.contains(string(R.string.qingjiashijian) + ":" + monday() + " 08:00-" + monday() + " 12:00")
                && pop.contains("看牙医"));
    }

    /**
     * Attendance cells of one student row, index 0 for Monday through 6 for Sunday, matching date1
     * to date7 of the header.
     */
    static final int[] CELLS = {R.id.sutdent_attendance_item_info_parent1, R.id.sutdent_attendance_item_info_parent2,
            R.id.sutdent_attendance_item_info_parent3, R.id.sutdent_attendance_item_info_parent4,
            R.id.sutdent_attendance_item_info_parent5, R.id.sutdent_attendance_item_info_parent6,
            R.id.sutdent_attendance_item_info_parent7};

    /** Clicks the calendar row of the week starting on monday (this or last month). */
    static void chooseWeek(Activity attendance, LocalDate monday) {
        click(attendance, R.id.check_attendance_date_select);
        MyCalenderView calendar = attendance.findViewById(R.id.check_attendance_calender_select);
        int[] weeks = {R.id.my_calender_week1, R.id.my_calender_week2, R.id.my_calender_week3,
                R.id.my_calender_week4, R.id.my_calender_week5, R.id.my_calender_week6};
        // Page 500 is the month shown first and 499 the month before; each page's grid is found by
        // using the page number as view id. Only the first date of each six-day-by-seven row
        // (index row × 7) is compared, so a match means that row starts on the wanted Monday.
        for (int page = 500; page >= 499; page--) {
            if (page < 500) {
                calendar.viewPager.setCurrentItem(page, false); // a swipe to the month before
            }
            int p = page;
            waitFor(() -> calendar.viewPager.findViewById(p) != null);
            settle(100);
            List<java.util.Date> days = ((CalendarGridViewAdapter) ((GridView) calendar.viewPager.findViewById(p)).getAdapter()).getData();
            for (int row = 0; row < 6; row++) {
                if (days.get(row * 7).toInstant().atZone(ZoneId.systemDefault()).toLocalDate().equals(monday)) {
                    calendar.findViewById(weeks[row]).performClick();
                    return;
                }
            }
        }
        // Reached only when neither of the two months has a row starting on that Monday.
        throw new AssertionError("week of " + monday + " not in the calendar");
    }

    @Test
    public void attendanceWeeksDaysAndLateLabel() throws Exception {
        // Wednesday two weeks back; minusDays(2) below is that week's Monday, used to choose the
        // week.
        LocalDate lateDay = monday().minusWeeks(2).plusDays(2); // 张小明 came late that day (seed)
        leave("1", lateDay, "2", "上午看病");
        Activity attendance = open(teacher(), R.id.class_rb, R.id.class_circle_teacher_check_attendance);
        ListView list = attendance.findViewById(R.id.check_attendance_info_list);
        rows(list, 2);
        // this week: days after today are blank and not clickable
        int today = LocalDate.now().getDayOfWeek().getValue() - 1;
        for (int i = 0; i < 7; i++) {
            assertEquals("day " + i, i <= today, list.getChildAt(0).findViewById(CELLS[i]).getTag() != null);
        }
        chooseWeek(attendance, lateDay.minusDays(2));
        waitFor(() -> text(attendance, R.id.check_attendance_date1).equals(md(lateDay.minusDays(2))));
        // Waiting for Sunday's tag makes sure the past week has fully loaded, since all seven days
        // of a past week are filled.
        waitFor(() -> list.getChildAt(0).findViewById(CELLS[6]).getTag() != null);
        // CELLS[2] is Wednesday, the late day, whose popup must show the late label with the
        // sick-leave reason.
        list.getChildAt(0).findViewById(CELLS[2]).performClick();
        List<String> pop = texts(popup().getContentView());
        assertTrue(pop.toString(), pop.contains(string(R.string.chidao))
                && pop.contains(string(R.string.weidaoyuanyin) + ":" + string(R.string.bingjia)));
    }

    @Test
    public void editSelfIntroduction() throws Exception {
        Activity edit = open(teacher(), R.id.mine_rb, R.id.mine_fragment_teacher_self_introduction);
        assertEquals("2019年市级优秀教师\n2021年区语文教学能手\n2022年优秀班主任", text(edit, R.id.edit_self_honors));
        type(edit, R.id.edit_self_introduction, "热爱语文，热爱孩子。");
        // The spaces around this value are gone in the parent's view below, so the saved text is
        // trimmed.
        type(edit, R.id.edit_self_eduIdea, "  让每个孩子爱上阅读。  ");
        type(edit, R.id.edit_self_honors, "2023年市级骨干教师");
        click(edit, R.id.edit_self_post);
        waitFor(edit::isFinishing);
        toasted(R.string.bianjichenggong);
        // the profile is fetched again (OPT 201)
        waitFor(() -> "热爱语文，热爱孩子。".equals(UserModel.getInstance().getSelfIntroduction()));

        // what the parent app shows of the class's teachers (OPT 212)
        JSONObject t = first(api("OPT", "212", "classId", "1", "offset", "0", "limit", "10"));
        // All three fields come back through the parent's teacher list, joined for one compare.
        assertEquals("[热爱语文，热爱孩子。, 让每个孩子爱上阅读。, 2023年市级骨干教师]", "[" + t.getString("selfIntroduction") + ", "
                + t.getString("eduIdea") + ", " + t.getString("honors") + "]");
    }

    @Test
    public void myClasses() {
        Activity mine = open(teacher(), R.id.mine_rb, R.id.mine_fragment_teacher_myclass);
        ListView list = mine.findViewById(R.id.my_class_list);
        assertEquals("[一年级1班, 阳光实验小学, 学生人数：, 2, 删除, 一年级2班, 阳光实验小学, 学生人数：, 1, 删除]",
                rows(list, 2).toString());
        // Deleting a class from this screen is refused with a toast; the class stays listed.
        list.getChildAt(1).findViewById(R.id.my_class_item_delete).performClick();
        toasted(R.string.qinglianxiguanliyuan);
        click(mine, R.id.my_class_add_class);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void sendTeacherWord() throws Exception {
        Activity words = open(teacher(), R.id.mine_rb, R.id.mine_fragment_teacher_myword);
        ListView list = words.findViewById(R.id.teacher_word_list);
        assertEquals("[张小明, 陈小雨]", rows(list, 2).toString());
        list.performItemClick(list.getChildAt(1), 1, 1);
        Dialog send = dialog();
        click(send, R.id.teacher_send_word_dialog_send);
        toasted(R.string.qingshuruninxiangshuodehua);
        ((TextView) find(send, R.id.teacher_send_word_dialog_content)).setText("字写得真漂亮！");
        click(send, R.id.teacher_send_word_dialog_send);
        waitFor(() -> string(R.string.fasongchenggong).equals(toast()));

        // what the parent app shows (OPT 472)
        JSONObject word = api("OPT", "472", "studentId", "3").getJSONObject("resultData");
        assertEquals("字写得真漂亮！ 王丽", word.getString("word") + " " + word.getString("teacherName"));
    }

    @Test
    public void teacherWordSearchAndLedClasses() {
        // a teacher who leads no class cannot open it
        Activity other = teacher("13800000002");
        click(other, R.id.mine_rb);
        settle(300);
        click(other, R.id.mine_fragment_teacher_myword);
        toasted(R.string.wubanjjixinxi);
        // Drains every intent started so far, so any start of TeacherWordActivity, not just the
        // last one, fails the test.
        for (Intent i; (i = shadowOf(other).getNextStartedActivity()) != null; ) {
            assertFalse(i.toString(), i.toString().contains(TeacherWordActivity.class.getName()));
        }

        Activity words = open(teacher(), R.id.mine_rb, R.id.mine_fragment_teacher_myword);
        ListView list = words.findViewById(R.id.teacher_word_list);
        rows(list, 2);
        type(words, R.id.teacher_word_search, "小雨");
        assertEquals("[陈小雨]", rows(list, 1).toString());
        // A lone space restores both rows, so a blank search counts as no filter.
        type(words, R.id.teacher_word_search, " ");
        rows(list, 2);
        // students of a class the teacher does not lead: no dialog
        click(words, R.id.teacher_word_select_class);
        pick(1);
        // The second class has one student; a click on that row must leave the dialog unchanged.
        waitFor(() -> "[张小红]".equals(texts(list).toString()));
        Dialog before = dialog();
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(before, dialog());
    }
}

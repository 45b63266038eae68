/*
 * Drives the parent app's training-school screens under Robolectric against the seeded test
 * server. It covers the school list with name search, hot ordering and a two-level type picker,
 * phoning a school, the blacklist, a school's page with its two course pages and map navigation,
 * and a course page with syllabus, teacher, ratings, sign-up and rating. openList logs in as the
 * parent and opens the list through the mine tab; openSchool and openCourse build on it, so each
 * of those tests starts from a fresh login. Adapter items are read by bean type, and waitFor holds
 * each check until the asynchronous answer has arrived. Some steps reach into static fields of
 * screens and presenters, or use reflection on MyApplication and the navigation page.
 */
package com.dalrifen.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.maps.model.LatLng;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;
import com.amap.api.navi.AmapNaviPage;
import com.dalrifen.eschool.bean.BlackTrainingBean;
import com.dalrifen.eschool.bean.CourseDetailsBean;
import com.dalrifen.eschool.bean.EvaluateBean;
import com.dalrifen.eschool.bean.SearchTypeBean;
import com.dalrifen.eschool.bean.TrainingBean;
import com.dalrifen.eschool.bean.TrainingLessonBean;
import com.dalrifen.eschool.myview.TrainingListPaperView;
import com.dalrifen.eschool.presenter.mine.training.TrainingListPresenter;
import com.dalrifen.eschool.ui.activity.mine.training.BlackListActivity;
import com.dalrifen.eschool.ui.activity.mine.training.CourseInfoActivity;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingInfoActivity;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingInfoListActivity;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingLessonInfoActivity;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingListActivity;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Training schools and courses of the parent app (J58–J65, J82). */
public class TrainingTest extends AppTestBase {

    /**
     * The two seeded schools: the default order lists ART before SWIM, and hot ordering reverses
     * them.
     */
    private static final String ART = "彩虹美术培训中心";
    private static final String SWIM = "飞鱼游泳俱乐部";

    @Test
    public void findSchoolByNameOrderAndType() {
        TrainingListActivity a = openList();
        assertEquals(Arrays.asList(ART, SWIM), names(a));
        // texts of the list view shows the art school is actually drawn, not only held in the
        // adapter.
        assertTrue(texts(a.findViewById(R.id.training_list_list)).contains(ART));

        // Ordering by popularity reloads from the server, so the check waits for the reversed
        // order.
        a.findViewById(R.id.training_list_hot_order).performClick();
        waitFor(() -> names(a).equals(Arrays.asList(SWIM, ART)));

        type(a, R.id.training_list_search, "彩虹");
        // The search is started by an Enter key event sent to the activity's search field, not by
        // a button.
        a.search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> names(a).equals(Arrays.asList(ART)));
        // Emptied before the type picks, whose expected results include the swimming school.
        type(a, R.id.training_list_search, "");

        // Browsing a type sends nothing; picking its subtype applies both.
        View picker = a.findViewById(R.id.training_list_type_list_parent);
        a.findViewById(R.id.training_list_search_type).performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Row 2 of the first type list fills the second list with its subtypes. The closed loading
        // dialog below shows that no school query was sent for this.
        click(a.findViewById(R.id.training_list_type_list1), 2);
        assertEquals(Arrays.asList("全部", "游泳", "篮球"), typeNames(a.findViewById(R.id.training_list_type_list2)));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Subtype row 2 plus its type matches no school. The picker closes and the type button
        // shows the type's name.
        click(a.findViewById(R.id.training_list_type_list2), 2);
        waitFor(() -> names(a).isEmpty());
        assertEquals("体育", text(a, R.id.training_list_search_type));
        assertEquals(View.GONE, picker.getVisibility());

        a.findViewById(R.id.training_list_search_type).performClick();
        // The second list still holds the subtypes of the earlier type, so row 1 is the swimming
        // subtype, which yields only SWIM.
        click(a.findViewById(R.id.training_list_type_list2), 1);
        waitFor(() -> names(a).equals(Arrays.asList(SWIM)));

        // Row 0 of the type list applies "all" at once.
        a.findViewById(R.id.training_list_search_type).performClick();
        // Row 0 of the first list needs no subtype pick: both schools return and the label reads
        // "全部".
        click(a.findViewById(R.id.training_list_type_list1), 0);
        waitFor(() -> names(a).equals(Arrays.asList(SWIM, ART)));
        assertEquals("全部", text(a, R.id.training_list_search_type));
        assertEquals(View.GONE, picker.getVisibility());
    }

    @Test
    public void pullUpAtEndKeepsListAndSaysSo() {
        TrainingListActivity a = openList();
        PullToRefreshListView list = a.findViewById(R.id.training_list_list);
        // Both schools already fit on the first page, so pulling up for more only toasts that the
        // end is reached. The list stays unchanged once loading ends.
        pull(list, true);
        assertEquals(a.getString(R.string.yijingdaodile), toast());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Arrays.asList(ART, SWIM), names(a));
    }

    @Test
    public void callSchoolFromListAndPage() {
        TrainingListActivity a = openList();
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.training_list_list)).getRefreshableView();
        // More than two laid-out rows are needed. Child 1 is the art school's row, the same row
        // openSchool opens with position 1.
        waitFor(() -> lv.getChildCount() > 2);
        lv.getChildAt(1).findViewById(R.id.training_item_make_phone).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否拨打:010-62000001"));
        // With the permission granted beforehand, confirming the dialog starts ACTION_CALL
        // directly with the number as a tel: URI.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        dialog.findViewById(R.id.make_sure_dialog_yes).performClick();
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:010-62000001", call.getDataString());
        assertTrue(!dialog.isShowing());

        // School page: a refused permission, then a school without a number.
        shadowOf(a.getApplication()).denyPermissions(Manifest.permission.CALL_PHONE);
        TrainingInfoActivity info = openSchool(a, 2);
        info.findViewById(R.id.training_info_make_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.make_sure_dialog_yes).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        info.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(info.getString(R.string.shouquanshibai), toast());
        // Drains every queued start, so a call started anywhere after the denial would fail the
        // test.
        for (Intent next; (next = shadowOf(info).getNextStartedActivity()) != null; ) {
            assertTrue(!Intent.ACTION_CALL.equals(next.getAction()));
        }
        // The school page reads the static mBean. An empty telephone makes the tap toast at once,
        // with no confirm dialog.
        TrainingInfoActivity.mBean.telephone = "";
        info.findViewById(R.id.training_info_make_phone).performClick();
        assertEquals(info.getString(R.string.wudianhuaxinxi), toast());
    }

    @Test
    public void blackList() {
        TrainingListActivity a = openList();
        a.findViewById(R.id.training_list_black).performClick();
        BlackListActivity black = follow(a);
        ListView lv = black.findViewById(R.id.black_list_list);
        // Waits first for the adapter to hold the one blacklisted school, then for its row to be
        // laid out before reading the row texts.
        waitFor(() -> lv.getAdapter().getCount() == 1);
        assertEquals("快乐速成辅导班", ((BlackTrainingBean) lv.getAdapter().getItem(0)).name);
        waitFor(() -> lv.getChildCount() == 1);
        assertEquals(Arrays.asList("1", "快乐速成辅导班"), texts(lv));
    }

    @Test
    public void schoolPageWithCoursesAndIntroduction() {
        TrainingInfoActivity info = openSchool(openList(), 1);
        assertEquals(ART, text(info, R.id.training_info_title));
        assertEquals("2", text(info, R.id.training_info_lesson_count));
        assertEquals("320", text(info, R.id.training_info_hot_value));
        assertEquals("010-62000001", text(info, R.id.training_info_telephone_num));
        assertEquals("北京市海淀区知春路8号", text(info, R.id.training_info_position));

        // The school page's view pager holds two course pages. The first lists one course; the
        // second lists both of the art school's courses.
        List<ListView> pages = coursePages(info);
        waitFor(() -> courses(pages.get(0)).equals(Arrays.asList("少儿创意绘画"))
                && courses(pages.get(1)).equals(Arrays.asList("少儿创意绘画", "儿童素描入门")));

        info.findViewById(R.id.training_info_introduction).performClick();
        // settle gives the tab switch time to show the introduction text before it is read.
        settle(100);
        View intro = info.findViewById(R.id.training_introduction);
        assertEquals("专注少儿美术教育十年。", ((android.widget.TextView) intro).getText().toString());
        info.findViewById(R.id.training_info_lesson_list).performClick();
        settle(100);
        assertTrue(((android.widget.RadioButton) info.findViewById(R.id.training_info_lesson_list)).isChecked());
    }

    @Test
    public void navigationGoesToSchoolCoordinates() throws Exception {
        TrainingInfoActivity info = openSchool(openList(), 1);
        info.findViewById(R.id.training_info_guide).performClick();
        // Tapping the guide stores the route in the AmapNaviPage singleton. The reflection chain
        // mParams, mEnd, mCoordinate reads the destination from it.
        LatLng end = (LatLng) field(field(field(AmapNaviPage.getInstance(), "mParams"), "mEnd"), "mCoordinate");
        // The seed stores 39.9767, 116.3372 for this school.
        assertEquals(39.9767, end.latitude, 1e-9);
        assertEquals(116.3372, end.longitude, 1e-9);
    }

    @Test
    public void coursePageWithSyllabusTeacherAndRatings() {
        TrainingLessonInfoActivity c = openCourse();
        assertEquals("少儿创意绘画", text(c, R.id.lesson_info_title));
        assertEquals("课程大纲（共24课时）", text(c, R.id.lesson_info_lesson_count_info));
        // The teacher arrives in a later answer than the course title, so this check waits.
        waitFor(() -> text(c, R.id.lesson_info_teacher_name).equals("授课老师:赵敏"));
        assertEquals("全国少儿美术大赛优秀指导教师", text(c, R.id.lesson_info_teacher_honor));
        ListView syllabus = c.findViewById(R.id.lesson_info_dagang_list);
        // The course page shows four syllabus items and the two ratings, in the server's order.
        assertEquals(4, syllabus.getAdapter().getCount());
        assertEquals("第1课 认识色彩", ((CourseDetailsBean) syllabus.getAdapter().getItem(0)).name);
        ListView ratings = c.findViewById(R.id.lesson_info_evaluate_list);
        assertEquals(Arrays.asList("陈小雨", "张小明"), students(ratings.getAdapter()));

        // The radio buttons switch panels: each shows its own and hides the one before.
        c.findViewById(R.id.lesson_info_teacher_rb).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.lesson_info_teacher_parent).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.lesson_info_detail_parent).getVisibility());
        c.findViewById(R.id.lesson_info_evaluate_rb).performClick();
        assertEquals(View.VISIBLE, c.findViewById(R.id.lesson_info_evaluate_parent).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.lesson_info_teacher_parent).getVisibility());

        c.findViewById(R.id.lesson_info_lesson_info_more).performClick();
        TrainingInfoListActivity all = follow(c);
        assertEquals(c.getString(R.string.kechengxiangqing), text(all, R.id.info_list_title));
        ListView lv = ((PullToRefreshListView) all.findViewById(R.id.info_list_list)).getRefreshableView();
        // The full-list adapter also holds non-syllabus items, so only CourseDetailsBean names are
        // collected below. All four lessons must be present in order.
        waitFor(() -> lv.getAdapter().getCount() >= 4);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof CourseDetailsBean) rows.add(((CourseDetailsBean) o).name);
        }
        assertEquals(Arrays.asList("第1课 认识色彩", "第2课 线条的魔法", "第3课 我的家", "第4课 春天的花园"), rows);

        c.findViewById(R.id.lesson_info_evaluate_more).performClick();
        TrainingInfoListActivity rated = follow(c);
        assertEquals(c.getString(R.string.kechengpingjia), text(rated, R.id.info_list_title));
        ListView rl = ((PullToRefreshListView) rated.findViewById(R.id.info_list_list)).getRefreshableView();
        waitFor(() -> students(rl.getAdapter()).size() == 2);

        // Recreated after the process was killed, the course is gone: the page closes.
        TrainingLessonInfoActivity.mBean = null;
        assertTrue(launch(c.getIntent()).isFinishing());
    }

    @Test
    public void ratingsLoadingEndsWhenTheRequestFails() throws Exception {
        // Opened directly with a course id and the evaluate type. The first load must show both
        // ratings before the network is cut.
        TrainingInfoListActivity rated = launch(new Intent(RuntimeEnvironment.getApplication(), TrainingInfoListActivity.class)
                .putExtra(TrainingInfoListActivity.COURSE_ID_EXTRA, "1")
                .putExtra(TrainingInfoListActivity.TYPE_EXTRA, TrainingInfoListActivity.COURSE_EVALUATE));
        PullToRefreshListView ptr = rated.findViewById(R.id.info_list_list);
        waitFor(() -> students(ptr.getRefreshableView().getAdapter()).size() == 2);
        // From here every request fails, as with no network.
        Field queue = MyApplication.class.getDeclaredField("mRequestQueue");
        queue.setAccessible(true);
        ((RequestQueue) queue.get(MyApplication.getInstance())).stop();
        RequestQueue failing = new RequestQueue(new NoCache(), request -> {
            throw new NoConnectionError();
        });
        failing.start();
        queue.set(MyApplication.getInstance(), failing);
        // The pull starts a refresh, and the refreshing state must end even though the request
        // fails.
        pull(ptr, true);
        assertTrue(ParentMineTest.refreshing(ptr));
        waitFor(() -> !ParentMineTest.refreshing(ptr));
    }

    @Test
    public void signUpChecksNameAndPhone() {
        TrainingLessonInfoActivity c = openCourse();
        c.findViewById(R.id.lesson_info_sign_up).performClick();
        // The sign-up dialog opens with the chosen child's name filled in. Posting checks the name
        // first, then the phone, and the dialog stays open after each refusal.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        android.widget.EditText name = d.findViewById(R.id.evaluate_dialog_name);
        assertEquals("张小明", name.getText().toString());

        name.setText("");
        d.findViewById(R.id.evaluate_dialog_post).performClick();
        assertEquals(c.getString(R.string.qingtianxiexingming), toast());
        name.setText("张小明");
        d.findViewById(R.id.evaluate_dialog_post).performClick();
        assertEquals(c.getString(R.string.qingtianxiedianhua), toast());
        assertTrue(d.isShowing());

        ((android.widget.EditText) d.findViewById(R.id.evaluate_dialog_phone)).setText("13900000001");
        // With both fields set, the dialog closes at once. The success toast follows only after
        // the server answers.
        d.findViewById(R.id.evaluate_dialog_post).performClick();
        assertTrue(!d.isShowing());
        waitFor(() -> c.getString(R.string.baomingchenggong).equals(toast()));
    }

    @Test
    public void rateCourse() {
        TrainingLessonInfoActivity c = openCourse();
        View panel = c.findViewById(R.id.lesson_info_make_evaluate_parent);
        // The rating panel opens and closes with the make and cancel buttons. Posting without a
        // star is refused with a toast, and the panel stays open.
        c.findViewById(R.id.lesson_info_make_evaluate).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        c.findViewById(R.id.lesson_info_evaluate_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());

        c.findViewById(R.id.lesson_info_make_evaluate).performClick();
        c.findViewById(R.id.lesson_info_evaluate_post).performClick();
        assertEquals(c.getString(R.string.qingxuanzepingfen), toast());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // The third star sets the rating that is later read back as starNum 3.
        c.findViewById(R.id.lesson_info_evaluate_star3).performClick();
        c.findViewById(R.id.lesson_info_evaluate_post).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        waitFor(() -> c.getString(R.string.pingjiachenggong).equals(toast()));

        // The new rating is listed first among the course's ratings.
        c.findViewById(R.id.lesson_info_evaluate_more).performClick();
        TrainingInfoListActivity rated = follow(c);
        ListView rl = ((PullToRefreshListView) rated.findViewById(R.id.info_list_list)).getRefreshableView();
        // The wait guarantees three ratings in the adapter, so the loop below stops at the first
        // rating item. Items that are not ratings are skipped.
        waitFor(() -> students(rl.getAdapter()).size() == 3);
        EvaluateBean first = null;
        for (int i = 0; first == null; i++) {
            Object o = rl.getAdapter().getItem(i);
            if (o instanceof EvaluateBean) first = (EvaluateBean) o;
        }
        assertEquals("张小明", first.studentName);
        assertEquals(3, first.starNum);
    }

    @Test
    public void courseInfoActivityOpensFromIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseInfoActivity.class);
        // Resolving the intent shows the activity is declared in the manifest. Without a course it
        // shows its title and the "no course" text.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        CourseInfoActivity a = launch(intent);
        List<String> shown = texts(a.getWindow().getDecorView());
        assertTrue(shown.contains("课程详情"));
        assertTrue(shown.contains("暂无课程信息"));
    }

    // ---- helpers ----

    /** Parent logs in and opens the training list from the mine tab, first page loaded. */
    private static TrainingListActivity openList() {
        // Cleared so the wait below only passes once this login has refilled the static type lists
        // with the three types, not on a list left from an earlier test.
        TrainingListPresenter.mTypeList1.clear();
        TrainingListPresenter.mTypeList2.clear();
        Activity main = login(PARENT_MOBILE);
        waitFor(() -> TrainingListPresenter.mTypeList1.size() == 3);
        main.findViewById(R.id.mine_rb).performClick();
        // The mine fragment's view appears only after the tab switch, so the training entry is
        // waited for before the click.
        waitFor(() -> main.findViewById(R.id.mine_fragment_student_training) != null);
        main.findViewById(R.id.mine_fragment_student_training).performClick();
        TrainingListActivity a = follow(main);
        // Returns only after the first page holds both schools, so every test starts from the
        // default list.
        waitFor(() -> names(a).size() == 2);
        return a;
    }

    private static TrainingInfoActivity openSchool(TrainingListActivity a, int position) {
        ListView lv = ((PullToRefreshListView) a.findViewById(R.id.training_list_list)).getRefreshableView();
        // The row at that position must be laid out before it can be clicked. The item id passed
        // is always 0.
        waitFor(() -> lv.getChildCount() > position);
        lv.performItemClick(lv.getChildAt(position), position, 0);
        return follow(a);
    }

    /** The art school's recommended course, opened from its row. */
    private static TrainingLessonInfoActivity openCourse() {
        TrainingInfoActivity info = openSchool(openList(), 1);
        ListView page = coursePages(info).get(0);
        // The first course page must show its single course row before that row is clicked.
        waitFor(() -> page.getChildCount() == 1);
        page.getChildAt(0).performClick();
        return follow(info);
    }

    private static List<ListView> coursePages(TrainingInfoActivity info) {
        List<ListView> out = new ArrayList<>();
        // The pages are built asynchronously. The list is cleared on each try, so an earlier
        // partial pass leaves no duplicates, and the wait ends when both pages are found.
        waitFor(() -> {
            out.clear();
            collect(info.findViewById(R.id.training_info_vp), out);
            return out.size() == 2;
        });
        return out;
    }

    /**
     * Searches depth-first and stops at each TrainingListPaperView, taking the first ListView
     * inside it, so a page's nested lists are never added twice.
     */
    private static void collect(View v, List<ListView> out) {
        if (v instanceof TrainingListPaperView) {
            out.add(findFirst(v, ListView.class));
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The adapter also holds items that are not schools, so only TrainingBean names are kept.
     */
    private static List<String> names(TrainingListActivity a) {
        ListAdapter ad = ((PullToRefreshListView) a.findViewById(R.id.training_list_list)).getRefreshableView().getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof TrainingBean) out.add(((TrainingBean) ad.getItem(i)).name);
        }
        return out;
    }

    /**
     * Casts every item: a course page's adapter is expected to hold only TrainingLessonBean, and
     * anything else fails the test with a ClassCastException.
     */
    private static List<String> courses(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            out.add(((TrainingLessonBean) lv.getAdapter().getItem(i)).name);
        }
        return out;
    }

    private static List<String> students(ListAdapter ad) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof EvaluateBean) out.add(((EvaluateBean) ad.getItem(i)).studentName);
        }
        return out;
    }

    private static List<String> typeNames(View list) {
        ListAdapter ad = ((ListView) list).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            out.add(((SearchTypeBean) ad.getItem(i)).name);
        }
        return out;
    }

    /**
     * Like openSchool, clicks with the laid-out child view at that position and id 0. A row not
     * yet drawn passes a null view.
     */
    private static void click(View list, int position) {
        AdapterView<?> lv = (AdapterView<?>) list;
        lv.performItemClick(lv.getChildAt(position), position, 0);
    }

    /**
     * getDeclaredField sees only fields declared by the object's own runtime class, not by its
     * superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}

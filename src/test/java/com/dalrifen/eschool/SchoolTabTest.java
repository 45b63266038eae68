/*
 * Robolectric tests of the parent's school tab: show, notice and parent-class lists that open a
 * web detail page, the teacher list, the timetable grids and the weekly food menu. Each test logs
 * in, opens a screen with open(), waits with rows() until a list has its rows, then checks texts
 * or the intent and URL of the ShowWebActivity started by clickRow(). List positions given to
 * clickRow() count the pull-to-refresh header, so data row n sits at position n. The helpers are
 * public static, and table() lets other test classes edit the school server's data before a screen
 * asks for it.
 */
package com.dalrifen.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrifen.eschool.ui.activity.ShowWebActivity;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** School tab of the parent app (J12–J17); helpers shared with the other tab tests. */
public class SchoolTabTest extends AppTestBase {

    /**
     * One day in milliseconds, used both to date the added rows and to step from Sunday to Monday.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Test
    public void schoolShowListOpensDetailPage() {
        Activity list = open(login(PARENT_MOBILE), R.id.school_show);
        assertEquals(str(R.string.school_show), text(list, R.id.info_list_title));
        // Three data rows; rows() waits for the header and footer as well.
        ListView rows = rows(list, R.id.info_list_list, 3);
        // newest first; publishTime.time is shown in local time
        List<String> shown = texts(rows);
        assertEquals("读书月活动", shown.get(0));
        // The message is the row's text itself, so a failure shows what time was displayed.
        assertTrue(shown.get(1), shown.get(1).endsWith(" 11:00:00"));
        assertEquals("校园艺术节精彩瞬间", shown.get(4));

        // Position 1 is the first data row, the newest entry, whose id is 3.
        ShowWebActivity web = clickRow(list, rows, 1);
        assertEquals(str(R.string.fengcaixiangqing), text(web, R.id.show_web_title));
        assertEquals(server() + "/app/school/mien?id=3", loadedUrl(web));
    }

    @Test
    public void schoolNoticeRowCarriesItsShareData() {
        Activity list = open(login(PARENT_MOBILE), R.id.school_notify);
        assertEquals(str(R.string.school_notify), text(list, R.id.info_list_title));
        // Three notice rows, newest first.
        ListView rows = rows(list, R.id.info_list_list, 3);
        assertEquals("家长会通知", texts(rows).get(0));

        // Position 1 opens the newest notice, id 3.
        ShowWebActivity web = clickRow(list, rows, 1);
        Intent in = web.getIntent();
        assertEquals(str(R.string.gonggaoxiangqing), text(web, R.id.show_web_title));
        // The share title comes from the list's own title, not from the notice.
        assertEquals(str(R.string.school_notify), in.getStringExtra(ShowWebActivity.SHARE_TITLE_EXTRA_TAG));
        // notices carry their picture under summaryPic
        assertEquals(server() + "/img/bulletin/3.png", in.getStringExtra(ShowWebActivity.IMAGE_EXTRA_TAG));
        assertEquals(server() + "/app/school/bulletin?id=3", loadedUrl(web));
    }

    @Test
    public void parentClassPullUpAppendsNextPage() throws Exception {
        // five older articles: page 1 holds 6 of the 8, page 2 the two oldest
        for (int i = 1; i <= 5; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", String.valueOf(3 + i));
            row.put("schoolId", "1");
            row.put("summaryTitle", "旧文章" + i);
            row.put("content", "内容" + i);
            row.put("summaryPicUrl", "/img/pcr/x.png");
            row.put("publishTime", System.currentTimeMillis() - (60 + i) * DAY);
            // Added straight into the server's parentClasses table; no request adds articles.
            table("parentClasses").add(row);
        }
        Activity list = open(login(PARENT_MOBILE), R.id.school_parent_class);
        assertEquals(str(R.string.school_parent_class), text(list, R.id.info_list_title));
        // With these additions there are 8 articles and a page size of 6, so the first page has 6
        // rows.
        ListView rows = rows(list, R.id.info_list_list, 6);
        assertEquals("小学生时间管理", texts(rows).get(0));

        PullToRefreshListView ptr = list.findViewById(R.id.info_list_list);
        // true pulls up, which asks for the next page and appends its 2 rows.
        pull(ptr, true);
        // 8 data rows plus header and footer.
        waitFor(() -> rows.getAdapter().getCount() == 8 + 2);
        settle(200);
        assertEquals(8 + 2, rows.getCount());
        // Scrolls to the end and idles the main looper so the last rows are laid out before their
        // texts are read.
        rows.scrollListBy(10000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(texts(rows).contains("旧文章5"));

        // Position 8 is the eighth data row, the oldest article: id 8, titled 旧文章5.
        ShowWebActivity web = clickRow(list, rows, 8);
        assertEquals(str(R.string.ketangxiangqing), text(web, R.id.show_web_title));
        assertEquals(server() + "/app/school/pcr?id=8", loadedUrl(web));
        // The row's title is passed to the web screen in CONTENT_EXTRA_TAG.
        assertEquals("旧文章5", web.getIntent().getStringExtra(ShowWebActivity.CONTENT_EXTRA_TAG));

        // pull-down reloads the first page only
        pull(ptr, false);
        waitFor(() -> rows.getAdapter().getCount() == 6 + 2);
        settle(200);
        assertEquals(6 + 2, rows.getCount());
        assertEquals("小学生时间管理", texts(rows).get(0));
    }

    @Test
    public void teacherListShowsTitlesAndHonours() {
        Activity list = open(login(PARENT_MOBILE), R.id.school_teacher_power);
        ListView rows = rows(list, R.id.teacher_power_list, 2);
        // Adapter positions 1 and 2 skip the refresh header at position 0.
        View first = rows.getAdapter().getView(1, null, rows);
        View second = rows.getAdapter().getView(2, null, rows);
        // Title and name share the first text view, joined by a colon, followed by one view per
        // honour.
        assertEquals("[高级教师:王丽, 2019年市级优秀教师, 2021年区语文教学能手, 2022年优秀班主任]", texts(first).toString());
        // one honour line only
        assertEquals("[一级教师:李强, 2020年区数学竞赛优秀指导教师]", texts(second).toString());
        // a row reused for a teacher with fewer honours shows none of the former ones
        assertEquals(texts(second), texts(rows.getAdapter().getView(2, first, rows)));

        ShowWebActivity web = clickRow(list, rows, 2);
        assertEquals(str(R.string.jiaoshixiangqing), text(web, R.id.show_web_title));
        assertEquals(str(R.string.shizililiang), web.getIntent().getStringExtra(ShowWebActivity.SHARE_TITLE_EXTRA_TAG));
        // The detail URL is keyed by teacherId, here 2 for the second teacher.
        assertEquals(server() + "/app/school/teacherView?teacherId=2", loadedUrl(web));
    }

    @Test
    public void timetableOfOwnClassFillsThreeGrids() {
        Activity table = open(login(PARENT_MOBILE), R.id.school_class_table);
        GridView morning = table.findViewById(R.id.class_table_morning);
        // Morning grid: 5 rows of 6 columns, column 0 holding the lesson names and columns 1–5 the
        // week days.
        waitFor(() -> morning.getAdapter().getCount() == 5 * 6);
        // The class chooser is hidden, so the user's own class is shown.
        assertEquals(View.GONE, table.findViewById(R.id.class_table_selectclass).getVisibility());
        // week-day header row, lesson names in column 0; class 1 on Monday: 英语, 语文
        assertEquals("星期一 星期五 第一节 英语 语文", cells(morning, 1, 5, 6, 7, 13));
        GridView afternoon = table.findViewById(R.id.class_table_afternoon);
        GridView night = table.findViewById(R.id.class_table_night);
        // Afternoon has 3 rows and night 1, each 6 cells wide.
        assertEquals(3 * 6, afternoon.getAdapter().getCount());
        assertEquals(6, night.getAdapter().getCount());
        assertEquals("第五节 语文", cells(afternoon, 0, 1));
        assertEquals("第八节 数学", cells(night, 0, 5));
        // cells of a class the user does not lead open nothing
        assertTrue(morning.getOnItemClickListener() == null);
    }

    @Test
    public void foodMenuShowsTheTappedDay() throws Exception {
        Activity menu = open(login(PARENT_MOBILE), R.id.school_food_menu);
        waitFor(() -> text(menu, R.id.food_menu_morning_food).length() > 0);

        Calendar sunday = Calendar.getInstance();
        // DAY_OF_WEEK counts Sunday as 1, so Wednesday (4) moves back 3 days to the Sunday that
        // starts this week.
        sunday.add(Calendar.DAY_OF_YEAR, 1 - sunday.get(Calendar.DAY_OF_WEEK));
        GridView days = menu.findViewById(R.id.food_menu_date_list);
        // One grid cell per day, Sunday first, so index 1 is Monday and index 6 Saturday.
        assertEquals(7, days.getAdapter().getCount());
        assertEquals(DateFormat.format("dd", sunday).toString(), texts(days.getAdapter().getView(0, null, days)).get(0));

        // Monday has the school's menu
        String monday = DateFormat.format("yyyy-MM-dd", sunday.getTimeInMillis() + DAY).toString();
        // OPT 360 asks the server for the school's menu over a date range; here the range is
        // Monday alone.
        JSONObject day = api("OPT=360&schoolId=1&startDate=" + monday + "&endDate=" + monday)
                .getJSONArray("resultData").getJSONObject(0);
        clickItem(days, 1);
        // The three meal views show breakfast, lunch and dinner from that answer.
        assertEquals(day.getString("breakfast") + "|" + day.getString("lunch") + "|" + day.getString("dinner"), meals(menu));

        // Saturday has none
        clickItem(days, 6);
        String none = str(R.string.baoqianzanwucaidan);
        // A day without a menu shows the same baoqianzanwucaidan text in all three meal views.
        assertEquals(none + "|" + none + "|" + none, meals(menu));
    }

    // ---- helpers ----

    public static String str(int id) {
        // Resolves a string resource through the Robolectric application, so no activity is
        // needed.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    public static String server() {
        // The school server's base URL, read from a system property; detail URLs are built on it.
        return System.getProperty("eschool.server");
    }

    /** Taps a row of the current main tab and opens the screen it starts. */
    public static <A extends Activity> A open(Activity main, int id) {
        main.findViewById(id).performClick();
        // Fails in follow if the tap started no activity.
        return follow(main);
    }

    /** The list inside a PullToRefreshListView, once the adapter holds count rows. */
    public static ListView rows(Activity activity, int id, int count) {
        ListView rows = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
        // The adapter also holds the refresh header and a footer, hence count + 2.
        waitFor(() -> rows.getAdapter().getCount() == count + 2);
        // After the count is reached, 200 ms more lets the rows be laid out before callers read
        // them.
        settle(200);
        return rows;
    }

    /** Taps a list row (position counts the refresh header) and opens the screen it starts. */
    public static <A extends Activity> A clickRow(Activity activity, ListView rows, int position) {
        clickItem(rows, position);
        return follow(activity);
    }

    public static void clickItem(AdapterView<?> view, int position) {
        // getChildAt counts only the rows on screen, so the position is offset by the first
        // visible one; a row off screen gives a null child.
        View child = view.getChildAt(position - view.getFirstVisiblePosition());
        view.performItemClick(child, position, view.getAdapter().getItemId(position));
        // Runs the main looper so the activity started by the click is recorded before the caller
        // follows it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    public static String cell(GridView grid, int position) {
        // Builds a fresh cell and reads its first TextView, so cells off screen can be read too.
        return ((TextView) findFirst(grid.getAdapter().getView(position, null, grid), TextView.class)).getText().toString();
    }

    private static String cells(GridView grid, int... positions) {
        // Joins the cells with single spaces; trim removes the leading one.
        String s = "";
        for (int p : positions) {
            s += " " + cell(grid, p);
        }
        return s.trim();
    }

    private static String meals(Activity menu) {
        return text(menu, R.id.food_menu_morning_food) + "|" + text(menu, R.id.food_menu_noon_food) + "|"
                + text(menu, R.id.food_menu_night_food);
    }

    public static String loadedUrl(Activity web) {
        // The URL last passed to the web view, as Robolectric records it.
        return shadowOf((WebView) web.findViewById(R.id.show_web_webcontent)).getLastLoadedUrl();
    }

    /** A table of the school server's store, for data no request lists or adds. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> table(String name) throws Exception {
        // Walks the private fields mApi, mStore and mTables from SERVER down to the server's map
        // of tables.
        Object o = SERVER;
        for (String f : new String[] {"mApi", "mStore", "mTables"}) {
            Field field = o.getClass().getDeclaredField(f);
            field.setAccessible(true);
            o = field.get(o);
        }
        // Returns the server's own list, so edits change what later requests see; an unknown name
        // gives null.
        return ((Map<String, List<Map<String, Object>>>) o).get(name);
    }
}

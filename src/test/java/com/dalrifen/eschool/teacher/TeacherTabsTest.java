/*
 * Tests of the teacher app's tabs where they differ from the parent's: class switching in the
 * timetable, albums, notices and phone book, an IM text from a parent, the profile name, a
 * password change and a message to the school. Each logs in through teacher, which waits for both
 * taught classes before opening a tab, and class dialogs are answered with pick. Edit and add
 * controls show for class 1, the led class, and hide after switching to class 2. Results are
 * checked on screen and, where stored, through the server's API or tables.
 */
package com.dalrifen.eschool.teacher;

import static com.dalrifen.eschool.ClassTabTest.row;
import static com.dalrifen.eschool.MineTabTest.done;
import static com.dalrifen.eschool.SchoolTabTest.cell;
import static com.dalrifen.eschool.SchoolTabTest.open;
import static com.dalrifen.eschool.SchoolTabTest.rows;
import static com.dalrifen.eschool.SchoolTabTest.server;
import static com.dalrifen.eschool.SchoolTabTest.str;
import static com.dalrifen.eschool.SchoolTabTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrifen.eschool.AppTestBase;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.model.UserModel;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/** The teacher app where it differs from the parent's (J16, J18–J24). */
public class TeacherTabsTest extends AppTestBase {

    @Before
    public void leaveIm() {
        // Each test starts with IM logged out, so its own login is the one that connects.
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void timetableSwitchesToAnotherClass() {
        Activity table = open(teacher(R.id.school_rb), R.id.school_class_table);
        GridView morning = table.findViewById(R.id.class_table_morning);
        GridView afternoon = table.findViewById(R.id.class_table_afternoon);
        // Waits until the morning grid holds all 30 cells, 5 × 6, which means the timetable has
        // loaded.
        waitFor(() -> morning.getAdapter().getCount() == 5 * 6);
        assertEquals("一年级1班", text(table, R.id.class_table_selectclass));
        assertEquals("语文", cell(afternoon, 1));
        // the led class can be edited
        assertNotNull(morning.getOnItemClickListener());

        table.findViewById(R.id.class_table_selectclass).performClick();
        pick(1);
        // class 2 has no afternoon lessons: its cells show "无"
        waitFor(() -> str(R.string.wu).equals(cell(afternoon, 1)));
        assertEquals("一年级2班", text(table, R.id.class_table_selectclass));
        assertNull(morning.getOnItemClickListener());
    }

    @Test
    public void albumsFollowTheChosenClass() {
        Activity photos = open(teacher(R.id.class_rb), R.id.class_circle_teacher_photo_list);
        ListView rows = rows(photos, R.id.class_photo_list, 1);
        assertEquals("春季运动会", texts(rows).get(1));
        // The add button shows for the class the teacher leads.
        assertEquals(View.VISIBLE, photos.findViewById(R.id.class_photo_add_photo).getVisibility());

        photos.findViewById(R.id.class_photo_class_select).performClick();
        pick(1);
        waitFor(() -> texts(rows).contains("数学兴趣小组活动"));
        // Written as 1 + 2: the adapter holds one row beyond class 2's two albums, and the add
        // button hides in a class the teacher does not lead.
        assertEquals(1 + 2, rows.getAdapter().getCount());
        assertEquals(View.GONE, photos.findViewById(R.id.class_photo_add_photo).getVisibility());
    }

    @Test
    public void noticesFollowTheChosenClass() {
        Activity notices = open(teacher(R.id.class_rb), R.id.class_circle_teacher_class_notice);
        ListView rows = rows(notices, R.id.class_notice_list, 1);
        assertTrue(texts(rows).contains("本周五开展春游活动"));
        assertEquals(View.VISIBLE, notices.findViewById(R.id.class_notice_add_notice).getVisibility());

        notices.findViewById(R.id.class_notice_select_class).performClick();
        pick(1);
        waitFor(() -> texts(rows).contains("数学兴趣小组招募"));
        assertEquals(1 + 2, rows.getAdapter().getCount());
        // Class 2's notices show 李强 followed by the banzhuren string.
        assertTrue(texts(rows).contains("李强" + str(R.string.banzhuren)));
        assertEquals(View.GONE, notices.findViewById(R.id.class_notice_add_notice).getVisibility());
    }

    @Test
    public void phoneBookLeavesOutOneselfPerClass() {
        Activity phones = open(teacher(R.id.class_rb), R.id.class_circle_teacher_phone_list);
        ListView teachers = phones.findViewById(R.id.phone_list_teacher_list);
        ListView parents = phones.findViewById(R.id.phone_list_parent_list);
        // Class 1 lists two parents and one teacher, 李强 with his two courses; the logged-in
        // teacher is left out.
        waitFor(() -> parents.getAdapter().getCount() == 2);
        assertEquals(1, teachers.getAdapter().getCount());
        assertEquals("李强(数学/英语)", texts(row(teachers, 0)).get(0));
        assertEquals("张伟(张小明" + str(R.string.jiazhang) + ")", texts(row(parents, 0)).get(0));

        phones.findViewById(R.id.phone_list_class_select).performClick();
        pick(1);
        // Class 2 has one parent; the teacher list still holds one entry.
        waitFor(() -> parents.getAdapter().getCount() == 1);
        assertEquals("张伟(张小红" + str(R.string.jiazhang) + ")", texts(row(parents, 0)).get(0));
        assertEquals(1, teachers.getAdapter().getCount());
    }

    @Test
    public void chatMessageFromParentArrives() throws Exception {
        // The relay message from parent1 to teacher1 is sent before login, so it must reach the
        // app when it connects.
        new URL(server() + "/im/send?from=parent1&to=teacher1&type=text&uuid=p1-1&content="
                + URLEncoder.encode("王老师好", "UTF-8")).openStream().close();
        Activity phones = open(teacher(R.id.class_rb), R.id.class_circle_teacher_phone_list);
        phones.findViewById(R.id.phone_list_news_rb).performClick();
        ListView messages = phones.findViewById(R.id.phone_list_message_list);
        // The row names the sender by the parent's name, 张伟.
        waitFor(() -> messages.getAdapter().getCount() == 1 && texts(row(messages, 0)).contains("张伟"));
        assertTrue(texts(row(messages, 0)).contains("王老师好"));
        // unread badge
        assertTrue(texts(row(messages, 0)).contains("1"));

        // Position 0 is clicked with no view; the chat that opens must show the message.
        messages.performItemClick(null, 0, 0);
        Activity chat = follow(phones);
        assertTrue(texts(chat.getWindow().getDecorView()).toString().contains("王老师好"));
    }

    @Test
    public void profileNameIsSavedForTheNextLogin() throws Exception {
        Activity main = teacher(R.id.mine_rb);
        Activity setting = open(main, R.id.mine_fragment_setting);
        assertEquals("王丽", text(setting, R.id.mine_setting_parent_name));
        // The teacher's settings hide the bind-buy row.
        assertEquals(View.GONE, setting.findViewById(R.id.mine_setting_bind_buy_position_parent).getVisibility());

        type(setting, R.id.mine_setting_parent_name, "王丽华");
        // Leaving with back saves the changed name; the main screen and a fresh OPT 201 login must
        // both return it.
        setting.findViewById(R.id.mine_setting_back).performClick();
        waitFor(() -> str(R.string.xinxixiugaichenggong).equals(toast()));
        assertEquals("王丽华", text(main, R.id.mine_fragment_name));
        assertEquals("王丽华", api("OPT=201&mobile=" + TEACHER_MOBILE + "&password=" + PASSWORD)
                .getJSONObject("resultData").getString("name"));
    }

    @Test
    public void changePasswordNeedsTheRightOldOne() throws Exception {
        Activity setting = open(teacher(R.id.mine_rb), R.id.mine_fragment_setting);
        Activity reset = open(setting, R.id.mine_setting_change_password);
        // A wrong old password keeps the screen open; the right one closes it with the success
        // toast, and the new password logs in.
        done(reset, "111111", "654321", "654321");
        assertFalse(reset.isFinishing());
        assertEquals(str(R.string.shezhichenggong), done(reset, PASSWORD, "654321", "654321"));
        assertTrue(reset.isFinishing());
        assertEquals("1", api("OPT=201&mobile=" + TEACHER_MOBILE + "&password=654321").getString("code"));
    }

    @Test
    public void messageToSchoolIsSentAsTeacher() throws Exception {
        Activity email = open(teacher(R.id.mine_rb), R.id.mine_fragment_teacher_email2);
        type(email, R.id.send_email_info, "申请增加图书角");
        email.findViewById(R.id.send_email_send).performClick();
        waitFor(() -> str(R.string.fasongchenggong).equals(toast()));
        Map<String, Object> row = table("feedback").get(0);
        // From, type and content are joined into one string, so a failure shows all three at once.
        assertEquals("1 2 申请增加图书角", row.get("from") + " " + row.get("type") + " " + row.get("content"));
    }

    /** Logs the teacher in, waits for the taught classes (OPT 420) and opens a tab. */
    private static Activity teacher(int tab) {
        Activity main = login(TEACHER_MOBILE);
        // Waiting for both taught classes means class dialogs have two entries before a tab opens.
        waitFor(() -> UserModel.getInstance().getClasses().size() == 2);
        main.findViewById(tab).performClick();
        settle(300);
        return main;
    }

    /** Picks an entry of the class dialog just shown. */
    private static void pick(int index) {
        // Takes the first list view in the latest dialog's window and clicks entry index, with
        // position and id both set to index.
        AbsListView list = findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class);
        list.performItemClick(list.getChildAt(index), index, index);
    }

}

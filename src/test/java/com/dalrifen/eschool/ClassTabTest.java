/*
 * Robolectric tests drive the class-circle tab as a logged-in parent. They cover the album list,
 * its detail page and picture viewer, the class notice list and detail, phone book search with a
 * confirmed call that first needs the CALL_PHONE permission, and a chat message that is then read
 * back from the server's IM relay over HTTP. Every test enters the tab through classTab(), which
 * logs in and switches the main screen's radio button. List rows are built through row() or the
 * shared helpers from SchoolTabTest and AppTestBase.
 */
package com.dalrifen.eschool;

import static com.dalrifen.eschool.SchoolTabTest.clickItem;
import static com.dalrifen.eschool.SchoolTabTest.clickRow;
import static com.dalrifen.eschool.SchoolTabTest.open;
import static com.dalrifen.eschool.SchoolTabTest.rows;
import static com.dalrifen.eschool.SchoolTabTest.server;
import static com.dalrifen.eschool.SchoolTabTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrifen.eschool.ui.activity.classcircle.PhoneListActivity;
import com.dalrifen.eschool.ui.activity.classcircle.PhotoAlbumDetailActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Class circle tab of the parent app: albums, notices, phone book, IM chat (J18–J21). */
public class ClassTabTest extends AppTestBase {

    @Before
    public void leaveIm() {
        // the IM stand-in lives across tests: start logged out, with an empty store
        NIMClient.getService(AuthService.class).logout();
    }

    @Test
    public void albumOpensDetailAndPictures() {
        Activity photos = open(classTab(), R.id.class_circle_student_photo_list);
        ListView rows = rows(photos, R.id.class_photo_list, 1);
        // The list's first text is the album time, ending in two spaces and 17:00, and the second
        // is the album title.
        assertEquals("春季运动会", texts(rows).get(1));
        assertTrue(texts(rows).get(0).endsWith("  17:00"));

        Activity detail = clickRow(photos, rows, 1);
        // The detail page must show exactly the same time string as the list row it was opened
        // from.
        assertEquals(texts(rows).get(0), text(detail, R.id.photo_detail_time));
        GridView grid = detail.findViewById(R.id.photo_detail_list);
        clickItem(grid, 1);
        Activity image = follow(detail);
        // Picture 1 of the grid opens the viewer with all three album paths in order, so the
        // counter reads 2/3: position 1 plus one, over three.
        assertEquals("[/img/album/1a.png, /img/album/1b.png, /img/album/1c.png]",
                image.getIntent().getStringArrayListExtra("IMAGE_LIST_TAG").toString());
        assertEquals("2/3", text(image, R.id.show_image_count));

        // Recreated after the process was killed, the album is gone: the page closes.
        PhotoAlbumDetailActivity.mPhotoAlbumBean = null;
        // Relaunching with the same intent while the static album is null mimics recreation after
        // process death, and the page must finish instead of drawing.
        assertTrue(launch(detail.getIntent()).isFinishing());
    }

    @Test
    public void classNoticeOpensDetail() {
        Activity notices = open(classTab(), R.id.class_circle_student_class_notice);
        // class 1 only: the notice of class 2 is not listed
        ListView rows = rows(notices, R.id.class_notice_list, 1);
        // In the list the publisher's name is joined directly to the head-teacher string, while
        // the detail page below separates them with a slash.
        assertTrue(texts(rows).contains("王丽" + str(R.string.banzhuren)));

        Activity detail = clickRow(notices, rows, 1);
        assertEquals("王丽/" + str(R.string.banzhuren), text(detail, R.id.notice_detail_name));
        // trim() lets padding around the title text pass.
        assertEquals("本周五开展春游活动", text(detail, R.id.notice_detail_info_title).trim());
        ListView pics = detail.findViewById(R.id.notice_detail_list);
        clickItem(pics, 0);
        Activity image = follow(detail);
        // This notice carries a single picture, so the counter shows 1/1.
        assertEquals("1/1", text(image, R.id.show_image_count));
    }

    @Test
    public void phoneBookSearchAndCall() {
        PhoneListActivity phones = open(classTab(), R.id.class_circle_student_phone_list);
        ListView teachers = phones.findViewById(R.id.phone_list_teacher_list);
        ListView parents = phones.findViewById(R.id.phone_list_parent_list);
        // Rows arrive asynchronously, so the test waits until both teachers are listed before
        // reading them.
        waitFor(() -> teachers.getAdapter().getCount() == 2);
        assertEquals("王丽(班主任/语文)", texts(row(teachers, 0)).get(0));
        // the parent's own entry is left out
        assertEquals(1, parents.getAdapter().getCount());
        assertEquals("刘芳(陈小雨" + str(R.string.jiazhang) + ")", texts(row(parents, 0)).get(0));

        // "小雨" matches only the parent row through the child's name, which empties the teacher
        // list; an empty query restores both teachers.
        type(phones, R.id.phone_list_search, "小雨");
        assertEquals(0, teachers.getAdapter().getCount());
        assertEquals(1, parents.getAdapter().getCount());
        type(phones, R.id.phone_list_search, "");
        assertEquals(2, teachers.getAdapter().getCount());

        // no permission yet: asked for, denied
        row(teachers, 1).findViewById(R.id.phone_list_item_make_phonecall).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // The second teacher's number is 13800000002, and the confirm dialog quotes it after the
        // "dial?" prompt.
        assertTrue(texts(sure.getWindow().getDecorView()).contains(str(R.string.shifouboda) + ":13800000002"));
        sure.findViewById(R.id.make_sure_dialog_yes).performClick();
        assertFalse(sure.isShowing());
        // Confirming closes the dialog and, because CALL_PHONE is not yet granted, requests that
        // permission instead of dialling.
        assertEquals(Manifest.permission.CALL_PHONE,
                shadowOf(phones).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is fed back with request code 1, which must produce the failure toast.
        phones.onRequestPermissionsResult(1, new String[] {Manifest.permission.CALL_PHONE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(str(R.string.shouquanshibai), toast());
        // only the permission prompt was started: nothing dialled
        for (Intent i; (i = shadowOf(phones).getNextStartedActivity()) != null; ) {
            assertFalse(Intent.ACTION_CALL.equals(i.getAction()));
        }

        // granted: dials
        shadowOf(phones.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        row(teachers, 0).findViewById(R.id.phone_list_item_make_phonecall).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.make_sure_dialog_yes).performClick();
        Intent call = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getDataString());
    }

    @Test
    public void chatMessageReachesTheTeacher() throws Exception {
        PhoneListActivity phones = open(classTab(), R.id.class_circle_student_phone_list);
        ListView teachers = phones.findViewById(R.id.phone_list_teacher_list);
        waitFor(() -> teachers.getAdapter().getCount() == 2);
        row(teachers, 0).findViewById(R.id.phone_list_item_send_message).performClick();
        Activity chat = follow(phones);
        assertTrue(texts(chat.getWindow().getDecorView()).contains("王丽"));
        // The first EditText and the first Button in the chat view are taken as the input field
        // and the send button.
        findFirst(chat.getWindow().getDecorView(), EditText.class).setText("老师您好");
        findFirst(chat.getWindow().getDecorView(), Button.class).performClick();

        // the relay holds it for the teacher's account
        JSONArray[] got = new JSONArray[1];
        waitFor(() -> (got[0] = fetch("teacher1")).length() == 1);
        JSONObject msg = got[0].getJSONObject(0);
        assertEquals("parent1", msg.getString("from"));
        assertEquals("text", msg.getString("type"));
        assertEquals("老师您好", msg.getString("content"));

        // and the message tab lists the conversation under the teacher's name
        phones.findViewById(R.id.phone_list_news_rb).performClick();
        ListView messages = phones.findViewById(R.id.phone_list_message_list);
        // Tapping the news radio button shows the conversation list, which fills asynchronously.
        waitFor(() -> messages.getAdapter().getCount() == 1);
        // The row's first two texts are the peer's display name and the last message.
        assertEquals("[王丽, 老师您好]", texts(row(messages, 0)).subList(0, 2).toString());
    }

    /**
     * Logs in as the parent, opens the class tab and lets pending UI work run through settle(300)
     * before the caller looks up its buttons.
     */
    private static Activity classTab() {
        Activity main = login(PARENT_MOBILE);
        main.findViewById(R.id.class_rb).performClick();
        settle(300);
        return main;
    }

    /**
     * Asks the adapter for a fresh view with no recycled view, so a row can be read even when the
     * ListView itself has not laid it out.
     */
    public static android.view.View row(ListView list, int index) {
        return list.getAdapter().getView(index, null, list);
    }

    /** Messages to or from the account in the server's IM relay. */
    private static JSONArray fetch(String account) {
        // Reads the whole body as UTF-8 and returns its "messages" array; any I/O or JSON failure
        // becomes an AssertionError, so lambdas can call this without handling checked exceptions.
        try (InputStream in = new URL(server() + "/im/fetch?account=" + account + "&after=0").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("messages");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}

/*
 * Exercises the homework tab from the parent's side in Robolectric: the paged homework list, one
 * subject's list, a homework's detail page, and submitting an answer made of a picture and a
 * held-to-record voice. Tests first seed server state with direct API or IM requests, then log in,
 * open the tab and follow the activities each tap starts, waiting on list counts or view states
 * because the data arrives asynchronously. Screens that are later paused, resumed or recreated are
 * built through Robolectric activity controllers from the intent the previous screen started. The
 * Microphone shadow and the record and addPicture helpers supply the recorder file, the touch
 * gesture and the album result the detail screen consumes.
 */
package com.dalrifen.eschool;

import static com.dalrifen.eschool.ParentSchoolTest.count;
import static com.dalrifen.eschool.ParentSchoolTest.list;
import static com.dalrifen.eschool.ParentSchoolTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.myview.HorizontalListView;
import com.dalrifen.eschool.ui.activity.homework.StudentHomeworkDetailActivity;
import com.dalrifen.eschool.ui.activity.homework.StudentHomeworkListActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

/** Homework tab, parent side: J30–J33. */
public class ParentHomeworkTest extends AppTestBase {

    /**
     * Two seeded homeworks plus four new ones for class 1 make six; the first load shows five and
     * a pull-up brings the sixth. Auditing student homework 3 with status 2 gives the not-passed
     * label checked in row 4.
     */
    @Test
    public void browseHomeworkPagedWithStatuses() throws Exception {
        for (int i = 1; i <= 4; i++) {
            api("OPT=430&teacherId=2&courseId=3&classId=1&content=Unit" + i);
        }
        api("OPT=432&studentHomeworkId=3&auditStatus=2&auditOpinion=x");
        Activity main = homeworkTab();
        assertEquals("一年级1班", text(main, R.id.parent_hw_title));
        ListView list = list(main, R.id.parent_hw_work_list);
        waitFor(() -> count(list) == 5);
        // Text 0 is skipped; texts 1 and 2 of a row are the content and the status.
        assertEquals(List.of("完成练习册第12页。", "未通过"), texts(row(list, 4)).subList(1, 3));
        // Pull-up asks for offset 5, pull-down starts again from 0.
        pull(main.findViewById(R.id.parent_hw_work_list), true);
        // The sixth row arrives with the passed label, and a pull-down drops the list back to its
        // first five rows.
        waitFor(() -> count(list) == 6);
        assertEquals("通过", texts(row(list, 5)).get(2));
        pull(main.findViewById(R.id.parent_hw_work_list), false);
        waitFor(() -> count(list) == 5);
    }

    /**
     * Picks the second of the three subjects; its list holds exactly one homework.
     */
    @Test
    public void homeworkOfOneSubject() {
        Activity main = homeworkTab();
        // The subject strip is filled from the user model's lesson list, so the tap waits until
        // all three lessons are there.
        waitFor(() -> UserModel.getInstance().getLessonList().size() == 3);
        ((HorizontalListView) main.findViewById(R.id.parent_hw_subject_list)).performItemClick(null, 1, 0);
        Activity hw = follow(main);
        assertEquals("数学作业", text(hw, R.id.student_hw_list_title));
        ListView list = list(hw, R.id.student_hw_list_list);
        waitFor(() -> count(list) == 1);
        assertEquals("完成练习册第12页。", texts(row(list, 0)).get(1));
    }

    @Test
    public void openHomeworkShowsMaterialAnswerAndVoice() throws Exception {
        // The child answered homework 1 with a picture and a 2.5 s voice; the teacher sent it back.
        String uuid = "voice-" + System.nanoTime();
        // The IM message is stored before the answer that refers to it by uuid; its 2500 ms
        // duration is what the detail page later labels 3s.
        http("/im/send", "from=parent1&to=teacher1&type=audio&duration=2500&uuid=" + uuid
                + "&time=" + System.currentTimeMillis() + "&content=" + Base64.encodeToString(new byte[]{1, 2, 3}, Base64.NO_WRAP));
        // OPT=603 answers homework 1 for student 1 with that voice id and a Base64 picture;
        // OPT=432 then audits it with status 2 and a percent-encoded opinion that the detail page
        // shows as the teacher's opinion.
        http("/app/api", "OPT=603&studentId=1&homeworkId=1&imVoiceId=" + uuid + "&picArr=" + Base64.encodeToString(new byte[]{4, 5}, Base64.NO_WRAP));
        api("OPT=432&studentHomeworkId=1&auditStatus=2&auditOpinion=%E8%AF%B7%E9%87%8D%E8%AF%BB");
        Activity main = homeworkTab();
        ListView list = list(main, R.id.parent_hw_work_list);
        waitFor(() -> count(list) == 2);
        list.performItemClick(null, 2, 0);
        Activity detail = follow(main);
        assertEquals("背诵课文《春晓》，并请家长签字。", text(detail, R.id.student_hw_detail_info));
        GridView teacherPics = detail.findViewById(R.id.student_hw_detail_teacherpic_list);
        GridView studentPics = detail.findViewById(R.id.student_hw_detail_studentpic_list);
        // The teacher's material keeps its server path as the grid item.
        assertEquals("/img/homework/1.png", teacherPics.getAdapter().getItem(0));
        // The student's picture and the audio row are awaited, unlike the text fields above, which
        // are checked at once.
        waitFor(() -> studentPics.getAdapter().getCount() == 1
                && detail.findViewById(R.id.student_hw_detail_audio_parent).getVisibility() == View.VISIBLE);
        assertTrue(((String) studentPics.getAdapter().getItem(0)).startsWith("/upload/"));
        assertEquals("语音消息3s", text(detail, R.id.student_hw_detail_audio_text));
        assertEquals("请重读", text(detail, R.id.student_hw_detail_opinion));
        // This homework, already answered and audited, offers no post button.
        assertEquals(View.GONE, detail.findViewById(R.id.student_hw_detail_post).getVisibility());
    }

    /**
     * The Microphone shadow replaces Robolectric's recorder for this test only, so a finished
     * recording leaves a file. Posting must be refused with nothing added and again after a
     * cancelled recording, then accepted with a voice and a picture, both of which the server must
     * hold afterwards.
     */
    @Test
    @Config(shadows = ParentHomeworkTest.Microphone.class)
    public void submitHomeworkWithPictureAndVoice() throws Exception {
        // Starts with the IM client logged out; the stored voice below must still name parent1 as
        // its sender.
        NIMClient.getService(AuthService.class).logout();
        Activity main = homeworkTab();
        waitFor(() -> UserModel.getInstance().getLessonList().size() == 3);
        ((HorizontalListView) main.findViewById(R.id.parent_hw_subject_list)).performItemClick(null, 1, 0);
        // Built through a controller rather than followed, so the list screen can be paused and
        // resumed at the end to make it reload.
        ActivityController<StudentHomeworkListActivity> listScreen =
                Robolectric.buildActivity(StudentHomeworkListActivity.class, nextStarted(main)).setup();
        ListView list = list(listScreen.get(), R.id.student_hw_list_list);
        waitFor(() -> count(list) == 1);
        list.performItemClick(null, 1, 0);
        Activity detail = follow(listScreen.get());

        detail.findViewById(R.id.student_hw_detail_post).performClick();
        assertEquals(detail.getString(R.string.qingxuanzeshangchuanneirong), toast());
        // A discarded recording does not count.
        record(detail, 2);
        detail.findViewById(R.id.student_hw_detail_audio_cancel).performClick();
        detail.findViewById(R.id.student_hw_detail_post).performClick();
        assertEquals(detail.getString(R.string.qingxuanzeshangchuanneirong), toast());

        record(detail, 3);
        // A hold of three seconds of looper time yields the 4s label.
        assertEquals("语音消息4s", text(detail, R.id.student_hw_detail_audio_text));
        addPicture(detail);
        detail.findViewById(R.id.student_hw_detail_post).performClick();
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.tijiaochenggong), toast());

        // OPT=601 lists student 1's homework for course 2; after posting, the first item has
        // status 0, and its imVoiceId leads to the IM message holding the recording, addressed to
        // teacher2.
        JSONObject hw = api("OPT=601&studentId=1&courseId=2").getJSONArray("resultData").getJSONObject(0);
        assertEquals("0", hw.getString("status"));
        JSONObject voice = http("/im/get?uuid=" + hw.getString("imVoiceId"), null).getJSONObject("message");
        assertEquals("audio", voice.getString("type"));
        assertEquals("parent1", voice.getString("from"));
        assertEquals("teacher2", voice.getString("to"));
        // OPT=604 returns the answer's attachments: exactly the one added picture.
        assertEquals(1, api("OPT=604&studentId=1&homeworkId=2").getJSONObject("resultData").getJSONArray("homeworkAttachmentList").length());
        // Back on the list, the reload shows the new status.
        listScreen.pause().resume();
        waitFor(() -> texts(row(list, 0)).get(2).equals(detail.getString(R.string.yitijiao)));
    }

    /**
     * The detail screen keeps its homework in the static bean, so a camera result delivered after
     * recreation still lands in it; once that bean is null, a fresh launch finishes at once.
     */
    @Test
    public void cameraPhotoKeptWhenTheScreenIsRecreated() {
        Activity main = homeworkTab();
        ListView list = list(main, R.id.parent_hw_work_list);
        waitFor(() -> count(list) == 2);
        list.performItemClick(null, 1, 0);
        ActivityController<StudentHomeworkDetailActivity> detail =
                Robolectric.buildActivity(StudentHomeworkDetailActivity.class, nextStarted(main)).setup();
        GridView grid = detail.get().findViewById(R.id.student_hw_detail_studentpic_list);
        // The grid starts with one cell, the add slot, which the camera choice is made from.
        waitFor(() -> grid.getChildCount() == 1);
        settle(300);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        legacyMediaStore();
        grid.getChildAt(0).findViewById(R.id.homework_image_item_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture_by_camera).performClick();
        // The screen is recreated while the camera is in front; then the photo comes back.
        detail.recreate();
        // The result is handed straight to the recreated instance with no data intent, so the .jpg
        // entry must come from state that survived recreation.
        detail.get().onActivityResult(11, Activity.RESULT_OK, null);
        settle(300);
        assertEquals(1, StudentHomeworkDetailActivity.bean.getStudentImageList().size());
        assertTrue(StudentHomeworkDetailActivity.bean.getStudentImageList().get(0).endsWith(".jpg"));

        // Recreated after the process was killed, the homework is gone: the page closes.
        StudentHomeworkDetailActivity.bean = null;
        assertTrue(launch(detail.get().getIntent()).isFinishing());
    }

    /** Robolectric's recorder writes no file; this one leaves a few bytes. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            super.stop();
            // getOutputPath is the file the app set on the recorder; writing four bytes after
            // super.stop leaves a non-empty recording for the app to read.
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(new byte[]{1, 2, 3, 4});
            } catch (IOException e) {
                // stop cannot declare IOException, so a write failure is rethrown unchecked and
                // fails the test.
                throw new AssertionError(e);
            }
        }
    }

    /** Press and hold the record button for the given seconds, releasing on the button. */
    private static void record(Activity detail, int seconds) {
        View button = detail.findViewById(R.id.student_hw_detail_addcontent);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // The touch lands in the middle of the button in screen coordinates, so the release also
        // falls on the button.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        // Both events share down time t; the up event takes the uptime after idleFor has moved the
        // clock, so the gesture lasts the given seconds.
        button.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the work posted by the release before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tap the add slot, choose the album and return a picture. */
    private static void addPicture(Activity detail) throws IOException {
        GridView grid = detail.findViewById(R.id.student_hw_detail_studentpic_list);
        // Before the pick the grid holds only the add slot; it grows to two cells once the
        // returned picture is shown.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.homework_image_item_image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture_by_album).performClick();
        // The started picker intent is needed so receiveResult can route the reply to the request
        // that opened it.
        Intent pick = shadowOf(detail).getNextStartedActivity();
        // The PNG is written to the app's cache dir and returned as a file URI, as an album pick
        // would return it.
        File png = new File(detail.getCacheDir(), "answer.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> grid.getChildCount() == 2);
    }

    /**
     * Logs in as the seeded parent and taps the homework radio button; tests then wait for
     * whatever data they need.
     */
    private static Activity homeworkTab() {
        Activity main = login(PARENT_MOBILE);
        main.findViewById(R.id.homework_rb).performClick();
        return main;
    }
}

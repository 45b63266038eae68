/*
 * Robolectric tests of the teacher app's homework tab, each logging in against the test server and
 * checking both the screens and what the server then holds. The helpers open the tab through its
 * radio button and find its TeacherHomeworkFragment among the support fragments. They click list
 * items one past the pull-to-refresh header, and read a student's homework back through OPT 601,
 * as the parent app would. The tests share the UserModel singleton and the server's tables.
 * Requests answer asynchronously, so most checks poll with waitFor rather than asserting at once.
 */
package com.dalrifen.eschool.teacher;

import static org.junit.Assert.assertArrayEquals;
import static com.dalrifen.eschool.SchoolTabTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrifen.eschool.ParentMineTest;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.MainActivity;
import com.dalrifen.eschool.ui.fragment.TeacherHomeworkFragment;
import com.dalrifen.eschool.widget.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** Teacher homework jobs (J67–J69) and their rules. */
public class TeacherHomeworkTest extends TeacherTestBase {

    /**
     * No test here creates this homework, yet reviewSubmissions finds it right after login, handed
     * in by both students, so it must already be in the server's data.
     */
    static final String POEM = "背诵课文《春晓》，并请家长签字。";

    /** Opens the homework tab; its view. */
    static View homework(Activity main) {
        // Clicking the radio button only switches tabs; the 300 ms settle lets the fragment attach
        // and build its view before homeworkTab looks for it.
        click(main, R.id.homework_rb);
        settle(300);
        return homeworkTab(main).getView();
    }

    static TeacherHomeworkFragment homeworkTab(Activity main) {
        // Returns the first TeacherHomeworkFragment found; with none attached it fails with an
        // AssertionError naming the tab, rather than with a later NullPointerException.
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof TeacherHomeworkFragment) {
                return (TeacherHomeworkFragment) f;
            }
        }
        throw new AssertionError("no homework tab");
    }

    /** Clicks item i of a pull-to-refresh list and opens what it starts. */
    static <A extends Activity> A open(Activity from, ListView list, int i) {
        // Child and position 0 are the pull-to-refresh header, so item i sits at i + 1; for i = 0
        // the click goes to child 1, position 1, id 1.
        list.performItemClick(list.getChildAt(i + 1), i + 1, i + 1);
        // The click only starts an activity; next waits for the app's intent and launches it.
        return next(from);
    }

    /** The parent's homework (OPT 601) of a student with this content. */
    static JSONObject parentHomework(String studentId, String content) throws Exception {
        // Only the first 20 entries from offset 0 are searched, and the first one whose content
        // matches exactly is returned.
        JSONArray list = api("OPT", "601", "studentId", studentId, "offset", "0", "limit", "20").getJSONArray("resultData");
        for (int i = 0; i < list.length(); i++) {
            if (content.equals(list.getJSONObject(i).getString("content"))) {
                return list.getJSONObject(i);
            }
        }
        throw new AssertionError("student " + studentId + " has no homework " + content);
    }

    @Test
    public void publishHomeworkWithPictures() throws Exception {
        teacher();
        // The tab is usually built before OPT 420 answers (login sends it just before the main
        // screen opens), so no course is chosen yet: build it that way, then let the answer in.
        UserModel um = UserModel.getInstance();
        // teacher() has already waited for the taught classes, so the course lists are full here;
        // they are copied, then emptied so the tab is built with no course to choose.
        List<LessonBean> courses = new ArrayList<>(um.getCourseList());
        List<String> names = new ArrayList<>(um.getCourseNameList());
        um.getCourseList().clear();
        um.getCourseNameList().clear();
        Activity main = launch(MainActivity.class);
        View v = homework(main);
        // The courses go back into the very lists that were emptied, so anything holding these
        // lists sees them again.
        um.getCourseList().addAll(courses);
        um.getCourseNameList().addAll(names);

        click(v, R.id.teacher_hw_publish);
        View post = v.findViewById(R.id.teacher_hw_publish_post);
        // Posting an empty form is refused for the course first; once a course is picked, the next
        // post stops at the homework text, which pins the order of the checks.
        post.performClick();
        toasted(R.string.qingxuanzekecheng);
        click(v, R.id.teacher_hw_publish_course_select);
        pick(0);
        assertEquals("语文", text(main, R.id.teacher_hw_publish_course_select));
        post.performClick();
        toasted(R.string.qingshuruzuoyeyaoqiu);

        // The class grid starts with one cell; ticking the dialog's first two classes and pressing
        // done grows it to three, one cell beyond the two classes.
        GridView classes = v.findViewById(R.id.teacher_hw_publish_class_list);
        waitFor(() -> classes.getChildCount() == 1);
        classes.getChildAt(0).findViewById(R.id.publish_class_item_parent).performClick();
        tick(0, 1);
        waitFor(() -> classes.getChildCount() == 3);
        GridView pictures = v.findViewById(R.id.teacher_hw_publish_image_list);
        // addPicture writes a PNG to the cache and hands it back as the album's result.
        addPicture(main, pictures);
        EditText info = v.findViewById(R.id.teacher_hw_publish_title);
        info.setText("朗读课文三遍，家长听读。");
        post.performClick();
        waitFor(() -> string(R.string.fabuchenggong).equals(toast()));
        // the form is cleared
        assertEquals("", info.getText().toString());
        assertEquals(1, classes.getAdapter().getCount());
        assertEquals(1, pictures.getAdapter().getCount());

        // both classes: 张小明 (class 1) and 张小红 (class 2) see it in the parent app
        for (String student : new String[] {"1", "2"}) {
            JSONObject h = parentHomework(student, "朗读课文三遍，家长听读。");
            assertEquals("1", h.getString("courseId"));
            JSONArray pics = h.getJSONArray("attachmentList");
            assertEquals(1, pics.length());
            assertTrue(size(pics.getJSONObject(0).getString("picUrl")) > 0);
        }
    }

    @Test
    public void cameraOpensOnceGrantedAndItsPhotoOutlivesRecreation() {
        teacher();
        // The controller is kept so the same screen can be recreated later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Activity main = screen.get();
        // Answers the permission requests the main screen made on start, so they are out of the
        // queue before the camera is chosen.
        grantAsked(main);
        View v = homework(main);
        click(v, R.id.teacher_hw_publish);
        GridView pictures = v.findViewById(R.id.teacher_hw_publish_image_list);
        // The picture grid holds just its add cell; tapping it offers camera or album.
        waitFor(() -> pictures.getChildCount() == 1);
        legacyMediaStore();
        pictures.getChildAt(0).findViewById(R.id.homework_image_item_image).performClick();
        click(dialog(), R.id.take_picture_by_camera);
        // The camera asks for permission first; grantAsked grants it and keeps draining the queue,
        // so the capture intent started after the grant is the only other action returned.
        assertEquals(List.of(MediaStore.ACTION_IMAGE_CAPTURE), grantAsked(main));

        // The screen is recreated while the camera is in front; then the photo comes back.
        screen.recreate();
        View again = homework(screen.get());
        // The new tab gets request code 11 with no data, so the photo can only come from what the
        // tab kept across recreation; the count 2 is that photo plus the add cell.
        homeworkTab(screen.get()).onActivityResult(11, Activity.RESULT_OK, null);
        assertEquals(2, ((GridView) again.findViewById(R.id.teacher_hw_publish_image_list)).getAdapter().getCount());
    }

    /** Grants what the activity asked for, as the user would; the actions of what else it started. */
    static List<String> grantAsked(Activity activity) {
        List<String> others = new ArrayList<>();
        // Polls until the queue is empty, so an activity started while a result is handled is
        // picked up in the same pass.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
                others.add(i.getAction());
                continue;
            }
            String[] names = i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // Grants the names in the shadow application, then answers with an all-zero result
            // array, each entry PackageManager.PERMISSION_GRANTED.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadowOf(activity).receiveResult(i, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
        }
        // Actions of the started intents that were not permission requests, in the order they were
        // started.
        return others;
    }

    @Test
    public void pullWithoutClassesEnds() throws Exception {
        // 李强 teaches no class at all.
        table("classCourses").removeIf(cc -> "2".equals(cc.get("teacherId")));
        Activity main = login("13800000002");
        settle(500);
        assertTrue(UserModel.getInstance().getClasses().isEmpty());
        PullToRefreshListView list = find(homework(main), R.id.teacher_hw_correct_worklist);
        pull(list, true);
        // Pulling with no class must still stop the refresh indicator.
        assertFalse(ParentMineTest.refreshing(list));
    }

    @Test
    public void reviewSubmissions() {
        Activity main = teacher();
        ListView list = ptr(homework(main), R.id.teacher_hw_correct_worklist);
        // rows waits for exactly one homework; its row must show POEM and the handed-in count
        // 已交2/2.
        List<String> row = rows(list, 1);
        assertTrue(row.toString(), row.contains(POEM) && row.contains("已交2/2"));
        Activity manager = open(main, list, 0);
        List<String> shown = rows(ptr(manager, R.id.teacher_hw_mamager_list), 2);
        assertEquals("2/2", text(manager, R.id.teacher_hw_mamager_post_count));
        assertEquals("张小明", shown.get(0));
        // The first student's status comes before 陈小雨 and the second status after, so 张小明's row
        // shows the tongguo string and 陈小雨's the yitijiao string.
        assertTrue(shown.toString(), shown.indexOf(string(R.string.tongguo)) < shown.indexOf("陈小雨")
                && shown.indexOf("陈小雨") < shown.indexOf(string(R.string.yitijiao)));
    }

    @Test
    public void correctHomeworkAndPlayParentVoice() throws Exception {
        // the parent app sends a voice reply through the IM relay and hands in (OPT 603)
        String uuid = UUID.randomUUID().toString();
        // The voice bytes are the uuid written twice, so every run sends content of its own; the
        // message claims 2500 ms.
        byte[] voice = (uuid + uuid).getBytes("UTF-8");
        assertEquals("1", http("/im/send", "from=parent2&to=teacher1&type=audio&duration=2500&uuid=" + uuid
                + "&time=" + System.currentTimeMillis()
                + "&content=" + URLEncoder.encode(Base64.encodeToString(voice, Base64.NO_WRAP), "UTF-8")).getString("code"));
        // OPT 603 hands in homework 1 for student 3 with that voice id; both calls must answer
        // code "1".
        assertEquals("1", api("OPT", "603", "studentId", "3", "homeworkId", "1", "imVoiceId", uuid).getString("code"));

        Activity main = teacher();
        ListView list = ptr(homework(main), R.id.teacher_hw_correct_worklist);
        rows(list, 1);
        Activity manager = open(main, list, 0);
        ListView students = ptr(manager, R.id.teacher_hw_mamager_list);
        rows(students, 2);
        // Position 1 is the second student of the list; the detail screen repeats the homework
        // text.
        Activity detail = open(manager, students, 1);
        assertEquals(POEM, text(detail, R.id.teacher_hw_detail_info));

        View audio = detail.findViewById(R.id.teacher_hw_detail_audio_button);
        // The audio button becomes visible only once the reply is loaded.
        waitFor(() -> audio.getVisibility() == View.VISIBLE);
        String voiceText = string(R.string.yuyinxiaoxi);
        // 2500 ms is shown as 3s, so the length is rounded up rather than cut to 2s.
        assertEquals(voiceText + "3s", text(detail, R.id.teacher_hw_detail_audio_text));
        // The voice must be cached as nim_audio/<uuid>.aac under the cache directory with exactly
        // the bytes sent.
        File file = new File(detail.getCacheDir(), "nim_audio/" + uuid + ".aac");
        assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
        // Tells ShadowMediaPlayer the file lasts 2500 ms with no preparation delay, so playback
        // runs as the main looper idles.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(2500, 0));
        audio.performClick();
        // the time shown follows the playing position, then goes back to the length
        waitFor(() -> (voiceText + "1s").equals(text(detail, R.id.teacher_hw_detail_audio_text)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertEquals(voiceText + "2s", text(detail, R.id.teacher_hw_detail_audio_text));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(voiceText + "3s", text(detail, R.id.teacher_hw_detail_audio_text));

        click(detail, R.id.teacher_hw_detail_correct);
        Dialog correct = dialog();
        ((EditText) correct.findViewById(R.id.correct_hw_dialog_reason)).setText("  背诵还不够熟练，再练练。 ");
        click(correct, R.id.correct_hw_dialog_notpass);
        // Choosing not-pass sends the correction and closes the detail screen before the toast is
        // checked.
        waitFor(detail::isFinishing);
        toasted(R.string.shenpiwancheng);

        JSONObject h = parentHomework("3", POEM);
        assertEquals("2", h.getString("status"));
        assertEquals("背诵还不够熟练，再练练。", h.getString("auditOpinion"));
    }

    @Test
    public void submissionScreensFollowStatus() throws Exception {
        // a homework nobody has handed in yet (OPT 430, as the app posts it)
        assertEquals("1", api("OPT", "430", "classId", "1", "teacherId", "1", "courseId", "1",
                "content", "预习第五课。", "picArr", "").getString("code"));
        Activity main = teacher();
        ListView list = ptr(homework(main), R.id.teacher_hw_correct_worklist);
        List<String> shown = rows(list, 2);
        // The new homework is listed first with 0 of 2 handed in, and POEM after it.
        assertTrue(shown.toString(), shown.indexOf("预习第五课。") < shown.indexOf("已交0/2")
                && shown.indexOf("已交0/2") < shown.indexOf(POEM));

        Activity manager = open(main, list, 0);
        ListView students = ptr(manager, R.id.teacher_hw_mamager_list);
        List<String> rows = rows(students, 2);
        // The weitijia status appears both before and after 陈小雨, so neither student has handed in.
        assertTrue(rows.toString(), rows.indexOf(string(R.string.weitijia)) < rows.indexOf("陈小雨")
                && rows.lastIndexOf(string(R.string.weitijia)) > rows.indexOf("陈小雨"));
        assertEquals("0/2", text(manager, R.id.teacher_hw_mamager_post_count));
        Activity notHanded = open(manager, students, 0);
        for (int id : new int[] {R.id.teacher_hw_detail_correct, R.id.teacher_hw_detail_studentpic_list_parent,
                R.id.teacher_hw_detail_teacherpic_list_parent}) {
            // For work not handed in, the detail hides the correct button and both picture
            // sections.
            assertEquals(View.GONE, notHanded.findViewById(id).getVisibility());
        }

        // 张小明's passed homework: no correcting again; the pictures are shown
        Activity poem = open(main, list, 1);
        ListView poemStudents = ptr(poem, R.id.teacher_hw_mamager_list);
        rows(poemStudents, 2);
        Activity passed = open(poem, poemStudents, 0);
        // Passed work cannot be corrected again; the student's pictures show, and the teacher's
        // grid holds one entry.
        assertEquals(View.GONE, passed.findViewById(R.id.teacher_hw_detail_correct).getVisibility());
        assertEquals(View.VISIBLE, passed.findViewById(R.id.teacher_hw_detail_studentpic_list_parent).getVisibility());
        assertEquals(1, ((GridView) passed.findViewById(R.id.teacher_hw_detail_teacherpic_list)).getAdapter().getCount());
    }
}

/*
 * Tests of start, login and password reset where the teacher build differs: an upgrade dialog that
 * downloads the teacher APK, a login followed by an auto-login that must leave the same classes
 * and course, and a reset that refuses a parent's number. assertTeacherSession checks the
 * UserModel after each login. assertStarts skips started intents without a component until it
 * reaches an activity.
 */
package com.dalrifen.eschool.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.dalrifen.eschool.AppTestBase;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.dialog.UpgradeDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.ForgetPasswordActivity;
import com.dalrifen.eschool.ui.activity.LoginActivity;
import com.dalrifen.eschool.ui.activity.MainActivity;
import com.dalrifen.eschool.ui.activity.WelcomeActivity;
import com.dalrifen.eschool.ui.fragment.TeacherHomeworkFragment;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.PreferenceManager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** J01–J03, J05, J06 where the teacher app differs: its version row, OPT 201 + 420, OPT 203, IM account. */
public class TeacherStartLoginTest extends AppTestBase {

    @Test
    public void upgradeOfTeacherAppDownloadsTeacherApk() throws Exception {
        // Without a session the welcome screen goes to login; with this first version row no
        // upgrade dialog is shown at all.
        UserModel.getInstance().logout();
        SERVER.setVersion("2", "5", "0");
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));
        assertNull(ShadowDialog.getLatestDialog());

        // With this row an upgrade is offered; mounted storage, the write permission and the right
        // to request installs let the download and install go through.
        SERVER.setVersion("1", "3", "1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        UpgradeDialog dialog = (UpgradeDialog) ShadowDialog.getLatestDialog();
        // The left button shows the guanbi string; the right one starts the download, then the
        // install.
        assertEquals(str(R.string.guanbi), dialog.getLeftButton().getText().toString());
        dialog.getRightButton().performClick();
        Intent install = nextStarted(welcome);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent opens the file through the teacher package's FileProvider authority,
        // and the welcome screen finishes.
        assertEquals("com.dalrifen.eschoolteacher.fileprovider", install.getData().getAuthority());
        assertTrue(welcome.isFinishing());
        File apk = new File(Environment.getExternalStorageDirectory(), "eschoolload/eschoolTeacher.apk");
        // Reading version.txt out of the saved file as a zip proves a whole, readable archive was
        // written to eschoolload/eschoolTeacher.apk.
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("version.txt"))) {
            assertEquals("1.0 (3)\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @Test
    public void teacherLoginThenAutoLoginLoadClassesOnce() {
        // Logging IM out first means the LOGINED status awaited below comes from this login.
        NIMClient.getService(AuthService.class).logout();
        MainActivity main = login(TEACHER_MOBILE);
        assertTeacherSession();
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        assertEquals("teacher1", PreferenceManager.getInstance().getSaveStringData(Constant.ACCOUNT, null));
        main.findViewById(R.id.homework_rb).performClick();
        assertTrue(visiblePage(main) instanceof TeacherHomeworkFragment);

        // A second welcome launch with the session kept goes straight to the main screen; the
        // exact lists checked again would fail if the classes had been added twice.
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertStarts(MainActivity.class, welcome);
        assertTrue(welcome.isFinishing());
        assertTeacherSession();
    }

    @Test
    public void teacherResetsForgottenPassword() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_view_forget_password).performClick();
        ForgetPasswordActivity reset = follow(login);
        // A parent's number is not a teacher account: refused, the screen stays.
        type(reset, R.id.reset_pw_phone_number, PARENT_MOBILE);
        reset.findViewById(R.id.reset_pw_get_verification).performClick();
        type(reset, R.id.reset_pw_first_pw, "abcdef");
        type(reset, R.id.reset_pw_second_pw, "abcdef");
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        // The loading dialog is taken right after the tap, so waiting for it to close waits for
        // the server's answer.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(reset.isFinishing());

        // Only the number changes; the passwords typed before stay in their fields.
        type(reset, R.id.reset_pw_phone_number, TEACHER_MOBILE);
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        waitFor(reset::isFinishing);
        assertEquals(str(R.string.shezhichenggong), toast());
        assertTrue(login(launch(LoginActivity.class), TEACHER_MOBILE, "abcdef", 0) instanceof MainActivity);
    }

    /** Led class 1 from OPT 201, class 2 taught (OPT 420), each once, and the course with its classes. */
    private static void assertTeacherSession() {
        UserModel um = UserModel.getInstance();
        // Waiting for the single course makes sure OPT 420 has answered before any list is
        // compared.
        waitFor(() -> um.getCourseList().size() == 1);
        assertEquals("王丽", um.getTeacherName());
        assertEquals("1", um.getTeacherId());
        assertEquals("阳光实验小学", um.getSchoolName());
        List<String> classes = new ArrayList<>();
        // Each class becomes name:leader, so order, leadership and duplicates are checked in one
        // comparison.
        for (ClassBean c : um.getClasses()) classes.add(c.getName() + ":" + c.isClassLeader());
        assertEquals(Arrays.asList("一年级1班:true", "一年级2班:false"), classes);
        // getClassId holds only class 1, the led one.
        assertEquals(Arrays.asList("1"), um.getClassId());
        assertEquals("语文", um.getCourseList().get(0).getLessonName());
        assertEquals(Arrays.asList("一年级1班", "一年级2班"), um.getCourseList().get(0).getClassNameList());
    }

    private static Fragment visiblePage(Activity main) {
        // Returns the first fragment whose user-visible hint is set, or null when none is.
        for (Fragment page : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                return page;
            }
        }
        return null;
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Past permission requests earlier screens left in Robolectric's one list of started activities. */
    private static void assertStarts(Class<?> cls, Activity from) {
        Intent next;
        do {
            // A permission request has only an action and no component, so it is skipped and the
            // next started intent taken.
            next = nextStarted(from);
        } while (next.getComponent() == null);
        // Comparing class names makes a failure show which screen opened instead.
        assertEquals(cls.getName(), next.getComponent().getClassName());
    }
}

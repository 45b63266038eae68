/*
 * Drives the parent app's start and login screens under Robolectric against the test server whose
 * state SERVER sets. Each test prepares that state (a version offer, a saved login, an account),
 * launches WelcomeActivity, LoginActivity or a screen they open, clicks views by resource id and
 * asserts on the next started intent, the latest dialog, the last toast and the saved preferences.
 * Answers from the server arrive asynchronously, so steps wait with waitFor on a dialog appearing
 * or closing, or on a screen finishing. The package-private static helpers at the end wrap string
 * lookup, dialog text, the upgrade dialog wait and the started-screen check.
 */
package com.dalrifen.eschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.dalrifen.eschool.dialog.DownLoadDialog;
import com.dalrifen.eschool.dialog.UpgradeDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.ForgetPasswordActivity;
import com.dalrifen.eschool.ui.activity.LoginActivity;
import com.dalrifen.eschool.ui.activity.MainActivity;
import com.dalrifen.eschool.ui.activity.ShowWebActivity;
import com.dalrifen.eschool.ui.activity.WelcomeActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipFile;

/** J01–J05 in the parent app: start, upgrade check, auto-login, login, agreement, password reset. */
public class StartLoginTest extends AppTestBase {

    @Test
    public void upgradeOfferedOnlyForNewerVersionAndLaterGoesOn() {
        // Logged out first, so the welcome screen cannot auto-login and its only way on is the
        // login screen. With "1" as the second version argument no upgrade dialog is expected,
        // while "2" below brings one up.
        UserModel.getInstance().logout();
        SERVER.setVersion("2", "1", "0");
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));
        // Robolectric resets its dialog record for each test, so null here means no dialog at all
        // was created during the start.
        assertNull(ShadowDialog.getLatestDialog());
        // No version known: the check fails, the start goes on all the same.
        SERVER.setVersion("2", null, null);
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));
        // Clears the version set above, so the relaunch below runs on the server's default state.
        SERVER.reset();

        // Brought to front again: the splash closes at once.
        Intent front = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // launch returns the created activity. Started with FLAG_ACTIVITY_BROUGHT_TO_FRONT, the
        // splash must already have called finish during its creation.
        assertTrue(launch(front).isFinishing());

        SERVER.setVersion("2", "2", "0");
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // Waits until the asynchronous version check has shown its dialog, so the texts below are
        // read from the finished dialog.
        UpgradeDialog dialog = upgradeDialog();
        assertEquals("1.0", text(dialog, R.id.versionNameTextView));
        assertEquals(str(R.string.shaohoutixing), dialog.getLeftButton().getText().toString());
        assertEquals(str(R.string.lijigengxin), dialog.getRightButton().getText().toString());
        // getNextStartedActivity returns null while no start is queued: the splash holds back the
        // login screen as long as the offer is open.
        assertNull(shadowOf(welcome).getNextStartedActivity());
        // The left ("later") button dismisses the dialog, and only then does the splash start the
        // login screen.
        dialog.getLeftButton().performClick();
        assertFalse(dialog.isShowing());
        assertStarts(LoginActivity.class, welcome);
    }

    @Test
    public void upgradeNowDownloadsApkAndOpensInstaller() throws Exception {
        // Same versions as the "later" case but "1" as the third argument: the left button then
        // carries the guanbi label instead of shaohoutixing.
        SERVER.setVersion("2", "2", "1");
        // The download is written under external storage, so it must report mounted or there is
        // nowhere to save the file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Built through an ActivityController instead of launch, so this same activity can be
        // paused and resumed further down.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = controller.get();
        UpgradeDialog dialog = upgradeDialog();
        assertEquals(str(R.string.guanbi), dialog.getLeftButton().getText().toString());
        dialog.getRightButton().performClick();

        // The tap asks for storage permission with request code 2. Robolectric only records the
        // request, so the test answers it itself with that code.
        ShadowActivity.PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(asked.requestedPermissions));
        // Robolectric also records the permission request as a started activity. Reading it here
        // takes it off the queue, so the next start read is the app's own.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        // Granted before the result is replayed, so any check of the permission inside the result
        // handler sees it granted too.
        shadowOf(welcome.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        welcome.onRequestPermissionsResult(2, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // Not yet allowed to install: the settings page opens, the splash stays.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextStarted(welcome).getAction());
        assertFalse(welcome.isFinishing());
        // The latest dialog is the download progress. Its bar at 100 shows the whole file arrived
        // before the install step.
        assertEquals(100, ((DownLoadDialog) ShadowDialog.getLatestDialog()).getmProgressBar().getProgress());
        File apk = new File(Environment.getExternalStorageDirectory(), "eschoolload/eschoolParent.apk");
        // Opening the file as a zip and reading its version.txt entry checks that a complete
        // archive with the served content was saved, not an empty or cut-off file.
        try (ZipFile zip = new ZipFile(apk); InputStream in = zip.getInputStream(zip.getEntry("version.txt"))) {
            assertEquals("1.0 (2)\n", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }

        // Once unknown-source installs are allowed, the pause and resume below give the activity a
        // chance to check again. The next start is then the installer view on a content URI of the
        // file provider.
        shadowOf(welcome.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        Intent install = nextStarted(welcome);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.dalrifen.eschoolparent.fileprovider", install.getData().getAuthority());
        // Handing the apk to the installer closes the splash.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void upgradeRefusedOrFailedLeavesNoHangingScreen() throws Exception {
        // The "later" offer again. Refusing storage must bring the offer back instead of leaving
        // the screen without a way on.
        SERVER.setVersion("2", "2", "0");
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        UpgradeDialog dialog = upgradeDialog();
        dialog.getRightButton().performClick();
        // Storage refused: the offer shows again.
        welcome.onRequestPermissionsResult(2, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_DENIED});
        // Comparing with the first dialog makes the wait pass only when a new UpgradeDialog
        // instance is shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof UpgradeDialog);

        // The download cannot be written: the progress closes, the user is told, the splash closes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file named like the download folder stops the folder from being created, so
        // writing the apk fails.
        new File(Environment.getExternalStorageDirectory(), "eschoolload").createNewFile();
        // With the permission already granted, the tap goes straight to the download and shows no
        // permission request.
        shadowOf(welcome.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ((UpgradeDialog) ShadowDialog.getLatestDialog()).getRightButton().performClick();
        // Captured right after the tap, while the progress dialog is still the latest one and
        // before the failure closes it.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownLoadDialog);
        waitFor(() -> !progress.isShowing());
        assertEquals(str(R.string.xiazaishibai), toast());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void autoLoginOpensMainWithSavedChild() {
        // loginChild leaves a saved login for PARENT_MOBILE with child place 1 chosen, which the
        // welcome screen then uses without showing a form.
        loginChild(PARENT_MOBILE, 1);
        // Taken before any request, so the list covers every URL sent in this test. The last
        // assertion checks that the password never appears in one.
        List<String> sent = sentUrls();
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        assertStarts(MainActivity.class, welcome);
        assertTrue(welcome.isFinishing());
        assertEquals("张小红", UserModel.getInstance().getStudentName());
        assertEquals("2", UserModel.getInstance().getStudentClassId());

        // One child: taken whatever child id is saved.
        UserModel.getInstance().login("13900000002", PASSWORD);
        assertStarts(MainActivity.class, launch(WelcomeActivity.class));
        assertEquals("陈小雨", UserModel.getInstance().getStudentName());
        assertEquals("2", UserModel.getInstance().getParentId());
        // The message argument prints the sent URLs when the check fails.
        assertFalse(sent.toString(), sent.toString().contains(PASSWORD));
    }

    @Test
    public void autoLoginFallsBackToLoginScreen() {
        UserModel um = UserModel.getInstance();
        // Each case below leaves auto-login unable to finish, and the splash falls back to the
        // login screen: no saved login, a wrong saved password, two children with none chosen, or
        // no child at all.
        um.logout();
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));

        // "654321" differs from PASSWORD, so the server refuses the saved login.
        um.login(PARENT_MOBILE, "654321");
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));

        // Two children and none chosen yet.
        um.login(PARENT_MOBILE, PASSWORD);
        um.setStudentId(null);
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));

        // No child at all.
        um.login("13900000003", PASSWORD);
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));
        // Only the childless account gets a toast as well.
        assertEquals(str(R.string.weihuoquxshxx), toast());
    }

    @Test
    public void loginChecksInputThenParentPicksChild() {
        LoginActivity login = launch(LoginActivity.class);
        // This first click toggles the agreement flag, so the first login tap is refused before
        // the fields are checked. The second click further down toggles it back.
        login.findViewById(R.id.login_view_check_flag).performClick();
        type(login, R.id.login_view_user_id, PARENT_MOBILE);
        type(login, R.id.login_view_password, PASSWORD);
        login.findViewById(R.id.login_view_login).performClick();
        assertEquals(str(R.string.qingxianquerenExiaotongxieyi), toast());

        login.findViewById(R.id.login_view_check_flag).performClick();
        // A single space is refused as no mobile number, so the field is trimmed before the check.
        // The checks run in order: mobile, then password.
        type(login, R.id.login_view_user_id, " ");
        login.findViewById(R.id.login_view_login).performClick();
        assertEquals(str(R.string.qingshurushoujihao), toast());
        type(login, R.id.login_view_user_id, PARENT_MOBILE);
        type(login, R.id.login_view_password, "");
        login.findViewById(R.id.login_view_login).performClick();
        assertEquals(str(R.string.qingshurumima), toast());

        // Wrong password: the screen stays.
        type(login, R.id.login_view_password, "654321");
        login.findViewById(R.id.login_view_login).performClick();
        // The latest dialog after the tap is the loading one. Its closing marks the server's
        // refusal as handled, after which nothing may have been started.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // Picks the child at place 1 of the picker. The assertions then show that child's name in
        // UserModel and its id "2" written to the preferences.
        Activity main = loginPicking(login, PARENT_MOBILE, 1);
        assertTrue(main instanceof MainActivity);
        assertEquals("张小红", UserModel.getInstance().getStudentName());
        assertEquals(PARENT_MOBILE, PreferenceManager.getInstance().getSaveStringData(Constant.USER_MOBILE, null));
        assertEquals("2", PreferenceManager.getInstance().getSaveStringData(Constant.STUDENT_ID, null));

        // One child: no picker.
        assertTrue(login(launch(LoginActivity.class), "13900000002", PASSWORD, 0) instanceof MainActivity);
        assertEquals("陈小雨", UserModel.getInstance().getStudentName());
    }

    @Test
    public void agreementPageOpensFromLogin() throws Exception {
        LoginActivity login = launch(LoginActivity.class);
        // The agreement link opens ShowWebActivity, whose title and loaded URL are checked.
        login.findViewById(R.id.login_view_makesure).performClick();
        ShowWebActivity web = follow(login);
        assertEquals(str(R.string.exiaotongxieyi), text(web, R.id.show_web_title));
        WebView page = web.findViewById(R.id.show_web_webcontent);
        String url = shadowOf(page).getLastLoadedUrl();
        // The page address is the server address from the eschool.server system property plus the
        // agreement path.
        assertEquals(System.getProperty("eschool.server") + "/app/aggreement", url);
        // Robolectric's WebView loads nothing, so the URL is fetched directly to check that the
        // server really serves the agreement text.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("使用本应用即表示同意本协议"));
        }
        // The loading dialog stays up until the WebViewClient reports the page finished. The test
        // makes that call itself, because no real load ever ends.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertFalse(loading.isShowing());
        web.findViewById(R.id.show_web_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void forgottenPasswordIsReset() {
        List<String> sent = sentUrls();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_view_forget_password).performClick();
        ForgetPasswordActivity reset = follow(login);
        // Requesting a code with no number is refused and leaves the code field empty. After a
        // valid number, the field holds the server's code 111111.
        reset.findViewById(R.id.reset_pw_get_verification).performClick();
        assertEquals(str(R.string.qingshurushoujihao), toast());
        assertEquals("", text(reset, R.id.reset_pw_verification_code));
        type(reset, R.id.reset_pw_phone_number, PARENT_MOBILE);
        reset.findViewById(R.id.reset_pw_get_verification).performClick();
        assertEquals("111111", text(reset, R.id.reset_pw_verification_code));

        // Confirm checks run in order: code present, new password present, both passwords equal.
        // Each refusal is a toast with no request sent.
        type(reset, R.id.reset_pw_verification_code, "");
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        assertEquals(str(R.string.qingshuruyanzhengma), toast());
        type(reset, R.id.reset_pw_verification_code, "111111");
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        assertEquals(str(R.string.qingshuruxinmima), toast());
        type(reset, R.id.reset_pw_first_pw, "abcdef");
        type(reset, R.id.reset_pw_second_pw, "abcdeg");
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        assertEquals(str(R.string.xinmimabuyizhi), toast());

        // A wrong code is refused by the server: the screen stays.
        type(reset, R.id.reset_pw_second_pw, "abcdef");
        // All fields are valid now, and only the server can refuse the code "222222". The loading
        // dialog closing marks its answer, and the screen must stay.
        type(reset, R.id.reset_pw_verification_code, "222222");
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(reset.isFinishing());

        type(reset, R.id.reset_pw_verification_code, "111111");
        reset.findViewById(R.id.reset_pw_make_sure).performClick();
        // Success closes the reset screen. Logging in with "abcdef" then proves the password
        // changed on the server.
        waitFor(reset::isFinishing);
        assertEquals(str(R.string.shezhichenggong), toast());
        assertTrue(login(launch(LoginActivity.class), PARENT_MOBILE, "abcdef", 0) instanceof MainActivity);
        // The new password must not appear in any URL sent during the reset either.
        assertFalse(sent.toString(), sent.toString().contains("abcdef"));
    }

    /**
     * Resolves a string resource through the Robolectric application, so expected texts follow the
     * app's own resources.
     */
    static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Throws if the view is missing or not a TextView, which fails the test at that point.
     */
    static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the asynchronous version answer, then returns the dialog it brought up.
     */
    static UpgradeDialog upgradeDialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpgradeDialog);
        return (UpgradeDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Compares only the component class name of the next started intent, and takes that intent off
     * Robolectric's queue.
     */
    static void assertStarts(Class<?> cls, Activity from) {
        assertEquals(cls.getName(), nextStarted(from).getComponent().getClassName());
    }

    /** Logs a parent in and picks the child at that place of the picker. */
    private static Activity loginPicking(LoginActivity login, String mobile, int child) {
        // Types the given mobile with the shared PASSWORD and taps login, then waits until
        // childPicker finds the picker's list.
        type(login, R.id.login_view_user_id, mobile);
        type(login, R.id.login_view_password, PASSWORD);
        login.findViewById(R.id.login_view_login).performClick();
        waitFor(() -> childPicker() != null);
        // The picker must show its title and the two seeded children in this order.
        assertEquals(Arrays.asList(str(R.string.xuanzexuesheng), "张小明", "张小红"),
                texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        AbsListView list = childPicker();
        // The child index is used as both position and id, and the row view at that index must
        // already be laid out. follow then returns the screen started after the pick.
        list.performItemClick(list.getChildAt(child), child, child);
        return follow(login);
    }
}

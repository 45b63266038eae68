/*
 * Checks the parent app's Mine tab in Robolectric: editing the profile, changing the password,
 * sending a message to the school and clearing the image cache. Each test logs in as the seeded
 * parent through mineTab, opens a screen by clicking its row, acts on its views, and reads the
 * outcome from toasts, the main screen, a direct login request or a server table. Server-side
 * checks come only after the screen has been left, or after a toast or a closed loading dialog
 * shows that the request has finished.
 */
package com.dalrifen.eschool;

import static com.dalrifen.eschool.SchoolTabTest.open;
import static com.dalrifen.eschool.SchoolTabTest.str;
import static com.dalrifen.eschool.SchoolTabTest.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.util.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** Mine tab of the parent app: profile, password, message to the school, image cache (J22–J25). */
public class MineTabTest extends AppTestBase {

    /**
     * The profile is saved only when the settings screen is left; the test sees one refused leave
     * and one accepted leave, then confirms the stored values through a fresh login.
     */
    @Test
    public void profileEditIsSavedOnLeaving() throws Exception {
        Activity main = mineTab();
        Activity setting = open(main, R.id.mine_fragment_setting);
        assertEquals("张伟", text(setting, R.id.mine_setting_parent_name));
        assertEquals("北京市海淀区学院路1号", text(setting, R.id.mine_setting_bind_buy_position));

        // an empty name keeps the screen open
        type(setting, R.id.mine_setting_parent_name, " ");
        // A name of a single space is refused like an empty one, and the screen does not finish.
        setting.findViewById(R.id.mine_setting_back).performClick();
        assertEquals(str(R.string.qingtianxiexingming), toast());
        assertFalse(setting.isFinishing());

        // new name, address and a picture from the album
        type(setting, R.id.mine_setting_parent_name, "张大伟");
        type(setting, R.id.mine_setting_bind_buy_position, "北京市海淀区新街2号");
        setting.findViewById(R.id.mine_setting_head_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture_by_album).performClick();
        // The album option must start a GET_CONTENT request for a result; the reply carries a file
        // URI to a real PNG so there is image data to upload.
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        // Finishing is checked at once, while the success toast is awaited because it follows the
        // server's answer.
        setting.onBackPressed();
        assertTrue(setting.isFinishing());
        waitFor(() -> str(R.string.xinxixiugaichenggong).equals(toast()));
        assertEquals("张大伟", text(main, R.id.mine_fragment_name));
        // A head URL under /upload/ in the user model shows the picture went to the server.
        String head = UserModel.getInstance().getHeaderPicUrl();
        assertTrue(head, head.startsWith("/upload/"));

        // the next login gets the new data
        JSONObject child = api("OPT=501&mobile=" + PARENT_MOBILE + "&password=" + PASSWORD)
                .getJSONArray("students").getJSONObject(0);
        // OPT=501 is the login request; its first student entry must carry the saved name, address
        // and head URL.
        assertEquals("张大伟", child.getString("parentName"));
        assertEquals("北京市海淀区新街2号", child.getString("address"));
        assertEquals(head, child.getString("parentHeadPicUrl"));
    }

    /**
     * Each local check returns its toast before any request is made: empty old password, then
     * blank new password (a single space counts), then mismatched new passwords.
     */
    @Test
    public void changePasswordChecksInputAndOldPassword() throws Exception {
        // Read only at the end, after all requests of the test have been sent.
        List<String> sent = sentUrls();
        Activity setting = open(mineTab(), R.id.mine_fragment_setting);
        Activity reset = open(setting, R.id.mine_setting_change_password);
        assertEquals(str(R.string.qingshurujiumima), done(reset, "", "654321", "654321"));
        assertEquals(str(R.string.qingshuruxinmima), done(reset, PASSWORD, " ", ""));
        assertEquals(str(R.string.xinmimabuyizhi), done(reset, PASSWORD, "654321", "654320"));

        // wrong old password: the server refuses, the screen stays, nothing changes
        assertEquals(str(R.string.xinmimabuyizhi), done(reset, "000000", "654321", "654321"));
        assertFalse(reset.isFinishing());
        // Login code 1 with the original password shows the server left it unchanged.
        assertEquals("1", api("OPT=501&mobile=" + PARENT_MOBILE + "&password=" + PASSWORD).getString("code"));

        assertEquals(str(R.string.shezhichenggong), done(reset, PASSWORD, "654321", "654321"));
        assertTrue(reset.isFinishing());
        assertEquals("1", api("OPT=501&mobile=" + PARENT_MOBILE + "&password=654321").getString("code"));
        // After success the new password logs in with code 1 and the old one gets 0.
        assertEquals("0", api("OPT=501&mobile=" + PARENT_MOBILE + "&password=" + PASSWORD).getString("code"));
        // the passwords travel in the request bodies, never in an address
        assertFalse(sent.toString(), sent.toString().contains(PASSWORD) || sent.toString().contains("654321"));
    }

    /**
     * Empty content is refused with a toast; a sent message becomes the first feedback row with
     * from and type both 1, joined into one string for a single comparison.
     */
    @Test
    public void messageToSchoolIsStored() throws Exception {
        Activity email = open(mineTab(), R.id.mine_fragment_student_email);
        email.findViewById(R.id.send_email_send).performClick();
        assertEquals(str(R.string.qingshuruneirong), toast());

        type(email, R.id.send_email_info, "建议增加课外活动");
        email.findViewById(R.id.send_email_send).performClick();
        waitFor(() -> str(R.string.fasongchenggong).equals(toast()));
        assertTrue(email.isFinishing());
        Map<String, Object> row = table("feedback").get(0);
        assertEquals("1 1 建议增加课外活动", row.get("from") + " " + row.get("type") + " " + row.get("content"));
    }

    /**
     * The confirm dialog guards deletion: cancel closes it and keeps the file, while yes shows a
     * loading dialog that stays up until the done toast.
     */
    @Test
    public void clearCacheDeletesPicturesAfterConfirming() throws Exception {
        Activity main = mineTab();
        File folder = new File(Constant.IMAGE_FOLDER_PATH);
        folder.mkdirs();
        File pic = new File(folder, "old.jpg");
        // An empty file is enough to observe the deletion.
        new FileOutputStream(pic).close();

        main.findViewById(R.id.mine_fragment_clear).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertTrue(texts(sure.getWindow().getDecorView()).contains(str(R.string.shifouquerenqingchuhuancun)));
        sure.findViewById(R.id.make_sure_dialog_cancel).performClick();
        assertFalse(sure.isShowing());
        assertTrue(pic.exists());

        main.findViewById(R.id.mine_fragment_clear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.make_sure_dialog_yes).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitFor(() -> str(R.string.qingchuhuancunwancheng).equals(toast()));
        assertFalse(pic.exists());
        assertFalse(loading.isShowing());
    }

    /**
     * Logs in as the seeded parent, taps the Mine radio button and settles 300 ms before returning
     * the main activity.
     */
    private static Activity mineTab() {
        Activity main = login(PARENT_MOBILE);
        main.findViewById(R.id.mine_rb).performClick();
        settle(300);
        return main;
    }

    /** Fills the three password fields, taps done and returns the latest toast. */
    public static String done(Activity reset, String old, String pw, String again) {
        type(reset, R.id.reset_password_old_password, old);
        type(reset, R.id.reset_password_new_password, pw);
        type(reset, R.id.reset_password_new_password_again, again);
        reset.findViewById(R.id.reset_password_done).performClick();
        // a request shows the loading dialog until the answer
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return toast();
    }

    /** A small picture file, as the album would hand over. */
    static File picture() throws Exception {
        // A 40 by 40 opaque one-colour PNG in a temp file, so Uri.fromFile gives a readable file
        // URI for the picker result.
        File f = File.createTempFile("head", ".png");
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}

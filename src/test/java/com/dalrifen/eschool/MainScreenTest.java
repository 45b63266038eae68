/*
 * Robolectric tests cover the parent app's main screen and the pages reached from it. They check
 * the chained permission requests after login, the session data loaded into UserModel,
 * TrainingListPresenter and preferences, the sync between radio buttons and the pager, and the
 * double back press that exits. An IM notification tap is followed through the splash screen and
 * the main screen to the message list. Logout clears the session and stops auto-login, the share
 * popup dims the window, the picture viewer keeps a counter, and the school tab shows its name and
 * banners. IM state is reset before each test, and post() injects IM messages through the server's
 * HTTP relay.
 */
package com.dalrifen.eschool;

import static com.dalrifen.eschool.StartLoginTest.assertStarts;
import static com.dalrifen.eschool.StartLoginTest.str;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.dalrifen.eschool.adapter.ViewPagerImageAdapter;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.bean.SearchTypeBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.training.TrainingListPresenter;
import com.dalrifen.eschool.ui.activity.LoginActivity;
import com.dalrifen.eschool.ui.activity.MainActivity;
import com.dalrifen.eschool.ui.activity.ShowWebActivity;
import com.dalrifen.eschool.ui.activity.WelcomeActivity;
import com.dalrifen.eschool.ui.activity.classcircle.PhoneListActivity;
import com.dalrifen.eschool.ui.activity.homework.ShowImageActivity;
import com.dalrifen.eschool.ui.activity.mine.MineSettingActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.PreferenceManager;
import com.dalrifen.eschool.widget.loopindicator.AutoLoopViewPager;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.Serializable;

/** J06–J11 in the parent app: main screen, IM notification, logout, sharing, pictures, school banner. */
public class MainScreenTest extends AppTestBase {

    /**
     * Intent extra key under which the IM notification carries its messages; the splash and main
     * screens must pass it on unchanged.
     */
    static final String NOTIFY = "com.netease.nim.EXTRA.NOTIFY_CONTENT";

    @Before
    public void imLoggedOut() {
        NIMClient.getService(AuthService.class).logout();
        // Resets the chatting account to none, so no conversation counts as open and an incoming
        // message can raise a notification.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }

    @Test
    public void mainScreenSetsUpSessionAndTabs() {
        // The type lists are static and outlive a test, so clearing them keeps the size-3 wait
        // below from passing on stale data.
        TrainingListPresenter.mTypeList1.clear();
        MainActivity main = login(PARENT_MOBILE);
        assertEquals(str(R.string.xuyaoshebeidecunchuquanxian), toast());
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The first request, code 2, asks for phone state and storage together; denying both makes
        // the activity ask for RECORD_AUDIO with code 3.
        assertEquals(2, asked.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(asked.requestedPermissions));
        main.onRequestPermissionsResult(2, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(3, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);

        UserModel um = UserModel.getInstance();
        // Login finishes asynchronously: the wait covers the IM session, the three homework
        // lessons and the three training types.
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED && um.getLessonList().size() == 3
                && TrainingListPresenter.mTypeList1.size() == 3);
        List<String> lessons = new ArrayList<>();
        for (LessonBean lesson : um.getLessonList()) lessons.add(lesson.getLessonHomeworkName());
        assertEquals(Arrays.asList("语文作业", "数学作业", "英语作业"), lessons);
        assertEquals(Arrays.asList("全部", "艺术", "体育"), names(TrainingListPresenter.mTypeList1));
        // mTypeList2 runs parallel to mTypeList1: entry 0 ("全部") has no subtypes, while entry 2
        // ("体育") has its own list, which starts with "全部".
        assertEquals(3, TrainingListPresenter.mTypeList2.size());
        assertEquals(0, TrainingListPresenter.mTypeList2.get(0).size());
        assertEquals(Arrays.asList("全部", "游泳", "篮球"), names(TrainingListPresenter.mTypeList2.get(2)));
        assertEquals("parent1", PreferenceManager.getInstance().getSaveStringData(Constant.ACCOUNT, null));
        assertEquals("imtoken-parent1", PreferenceManager.getInstance().getSaveStringData(Constant.IM_TOKEN, null));

        ViewPager pager = main.findViewById(R.id.main_content_vp);
        main.findViewById(R.id.class_rb).performClick();
        // The class tab is page 2; moving the pager to page 1 must check the homework button, so
        // the sync works in both directions.
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertTrue(((RadioButton) main.findViewById(R.id.homework_rb)).isChecked());
        main.findViewById(R.id.mine_rb).performClick();
        assertEquals(3, pager.getCurrentItem());

        main.onBackPressed();
        // The first back press only shows the "press again to exit" toast, and the second finishes
        // the activity.
        assertEquals(str(R.string.zaianyicituichu), toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationTapOpensMessageList() throws Exception {
        login(PARENT_MOBILE);
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        // The relay gets a text from teacher1 to parent1 with uuid n1 and the current time; the
        // content is URL-encoded as UTF-8 to match the form body post() sends.
        post("/im/send", "from=teacher1&to=parent1&type=text&uuid=n1&time=" + System.currentTimeMillis()
                + "&content=" + URLEncoder.encode("明天带水彩笔", "UTF-8"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent of the notification's content PendingIntent is what a tap would launch.
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();

        // The splash keeps the messages through auto-login; the main screen hands them on.
        WelcomeActivity welcome = launch(tapped);
        Intent toMain = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        // setup() runs the full create/start/resume sequence with the splash's intent, which must
        // forward the messages to the phone list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent toList = nextStarted(controller.get());
        assertEquals(PhoneListActivity.class.getName(), toList.getComponent().getClassName());
        PhoneListActivity list = launch(toList);
        assertEquals(View.VISIBLE, list.findViewById(R.id.phone_list_message_list).getVisibility());
        // The phone list opens on the message view, with the phone book section hidden.
        assertEquals(View.GONE, list.findViewById(R.id.phone_list_phone_list_parent).getVisibility());
        waitFor(() -> texts(list.findViewById(R.id.phone_list_message_list)).contains("明天带水彩笔"));

        // A tap reaching the running main screen.
        Serializable messages = toMain.getSerializableExtra(NOTIFY);
        // newIntent stands for a tap while the main screen is already running; the same
        // serializable messages must reach the phone list unchanged.
        controller.newIntent(new Intent(controller.get(), MainActivity.class).putExtra(NOTIFY, messages));
        toList = nextStarted(controller.get());
        assertEquals(PhoneListActivity.class.getName(), toList.getComponent().getClassName());
        assertEquals(messages, toList.getSerializableExtra(NOTIFY));
    }

    @Test
    public void logoutClearsSessionAndStopsAutoLogin() {
        MainActivity main = login(PARENT_MOBILE);
        waitFor(() -> NIMClient.getStatus() == StatusCode.LOGINED);
        main.findViewById(R.id.mine_rb).performClick();
        // The mine fragment's views are not there right after the tab switch, so the test waits
        // before clicking settings.
        waitFor(() -> main.findViewById(R.id.mine_fragment_setting) != null);
        main.findViewById(R.id.mine_fragment_setting).performClick();
        MineSettingActivity setting = follow(main);
        setting.findViewById(R.id.mine_setting_logout).performClick();
        Intent next = nextStarted(setting);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Exactly NEW_TASK | CLEAR_TASK, so no screen of the old session remains under the login
        // page.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertNull(UserModel.getInstance().getMobile());
        assertNull(PreferenceManager.getInstance().getSaveStringData(Constant.USER_MOBILE, null));
        assertEquals(StatusCode.UNLOGIN, NIMClient.getStatus());
        // With the stored mobile cleared, the splash must go to login rather than log in again.
        assertStarts(LoginActivity.class, launch(WelcomeActivity.class));
    }

    @Test
    public void sharePopupDimsAndClosesOnEveryTarget() {
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.login_view_makesure).performClick();
        ShowWebActivity web = follow(login);
        // Both the WeChat target and cancel must close the popup and restore the window alpha, so
        // each runs a full open/close cycle.
        for (int target : new int[] {R.id.share_content_wx, R.id.share_content_cancel}) {
            web.findViewById(R.id.show_web_share).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            // The window is dimmed to alpha 0.2 while the popup shows and returns to 1.0 once it
            // closes.
            assertEquals(0.2f, web.getWindow().getAttributes().alpha, 0.001f);
            popup.getContentView().findViewById(target).performClick();
            assertFalse(popup.isShowing());
            assertEquals(1.0f, web.getWindow().getAttributes().alpha, 0.001f);
        }
    }

    @Test
    public void picturesPageWithCounter() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowImageActivity.class)
                .putStringArrayListExtra(ShowImageActivity.IMAGE_LIST_TAG, new ArrayList<>(Arrays.asList("/img/a.png", "/img/b.png", "/img/c.png")))
                .putExtra(ShowImageActivity.CURRENT_POSITION_TAG, 1);
        ShowImageActivity show = launch(intent);
        ViewPager pager = show.findViewById(R.id.show_image_view_pager);
        assertEquals(1, pager.getCurrentItem());
        // The counter is position + 1 over the list size, so start position 1 of three reads 2/3.
        assertEquals("2/3", text(show, R.id.show_image_count));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(show, R.id.show_image_count));
        pager.setCurrentItem(0);
        assertEquals("1/3", text(show, R.id.show_image_count));
        show.findViewById(R.id.show_image_back).performClick();
        assertTrue(show.isFinishing());
    }

    @Test
    public void schoolTabShowsNameAndBanners() {
        MainActivity main = login(PARENT_MOBILE);
        assertEquals("阳光实验小学", text(main, R.id.school_title));
        AutoLoopViewPager banner = main.findViewById(R.id.school_autoLoop);
        waitFor(() -> banner.getAdapter().getCount() == 2);
        // Row heights are scaled once so the whole tab fits the pager.
        View pager = main.findViewById(R.id.main_content_vp);
        ViewGroup page = (ViewGroup) main.findViewById(R.id.school_title_parent).getParent();
        // Heights are 0 before layout, so the wait needs a positive sum that fits in the pager;
        // more than 90% then shows the rows were scaled to fill it, not merely shrunk.
        waitFor(() -> rowsHeight(page) > 0 && rowsHeight(page) <= pager.getHeight());
        assertTrue(rowsHeight(page) > pager.getHeight() * 0.9);

        // No banner: one page with the built-in picture.
        ViewPagerImageAdapter empty = new ViewPagerImageAdapter(main, new ArrayList<>());
        // An empty banner list still gives one page, built from the banner_demo_image drawable.
        assertEquals(1, empty.getCount());
        ImageView demo = (ImageView) empty.instantiateItem(new android.widget.FrameLayout(main), 0);
        assertEquals(R.drawable.banner_demo_image, shadowOf(demo.getDrawable()).getCreatedFromResId());
    }

    /**
     * Sums the heights of the page's direct children, giving 0 until they have been laid out.
     */
    private static int rowsHeight(ViewGroup page) {
        int sum = 0;
        for (int i = 0; i < page.getChildCount(); i++) sum += page.getChildAt(i).getHeight();
        return sum;
    }

    private static List<String> names(List<SearchTypeBean> beans) {
        List<String> out = new ArrayList<>();
        for (SearchTypeBean b : beans) out.add(b.name);
        return out;
    }

    /**
     * The base URL comes from the eschool.server system property. The form body is sent as UTF-8,
     * any status other than 200 fails the test, and the response stream is closed so the
     * connection is released.
     */
    static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("eschool.server") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }
}

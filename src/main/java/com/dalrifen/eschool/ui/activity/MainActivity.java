/*
 * Serves as the app's home screen: four tab pages in a ViewPager, each with a RadioButton, and
 * each kept in step with the other. onCreate first requests the student's courses for
 * non-teachers. It then builds the tabs, which starts a permission chain of storage and phone
 * state first and then the microphone. Next it logs in to the NetEase IM SDK if needed and
 * initialises NimUIKit with the user-info and contact providers below. It forwards any
 * notification messages to PhoneListActivity. Finally it fetches training types into
 * TrainingListPresenter's static lists, and responses land in the callback fields at the bottom.
 */
package com.dalrifen.eschool.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.MyFragmentContentAdapter;
import com.dalrifen.eschool.bean.LessonBean;
import com.dalrifen.eschool.bean.SearchTypeBean;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.mine.training.TrainingListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.ui.activity.classcircle.PhoneListActivity;
import com.dalrifen.eschool.ui.activity.school.RemoteLocationActivity;
import com.dalrifen.eschool.ui.fragment.ParentHomeworkFragment;
import com.dalrifen.eschool.ui.fragment.TeacherClassFragment;
import com.dalrifen.eschool.ui.fragment.TeacherHomeworkFragment;
import com.dalrifen.eschool.ui.fragment.TeacherMineFragment;
import com.dalrifen.eschool.ui.fragment.TeacherSchoolFragment;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ContentCheckUtil;
import com.dalrifen.eschool.util.FastJsonUtils;
import com.dalrifen.eschool.util.L;
import com.dalrifen.eschool.util.NetWorkUtils;
import com.dalrifen.eschool.util.PreferenceManager;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;
import com.netease.nim.uikit.ImageLoaderKit;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.cache.FriendDataCache;
import com.netease.nim.uikit.cache.NimUserInfoCache;
import com.netease.nim.uikit.cache.TeamDataCache;
import com.netease.nim.uikit.contact.ContactProvider;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页
 */
public class MainActivity extends BaseActivity {

    /**
     * Time of the last back press that did not exit, in epoch milliseconds; it starts at 0, so the
     * first press never exits.
     */
    private long finishTime;
    /**
     * Icon edge length in dp, converted to pixels for all four tab icons in initView.
     */
    private int iconSize = 32;
    private MyFragmentContentAdapter mFragmentContentAdapter;
    private Drawable schoolIcon, homeworkIcon, classIcon, mineIcon;
    /**
     * Tab buttons in page order: index 0 school, 1 homework, 2 class, 3 mine. This matches the
     * fragment array, so a page index addresses its button directly.
     */
    private RadioButton[] mRadioButtons = new RadioButton[4];
    /**
     * Static, so it holds the pager of the most recently created instance and outlives that
     * instance.
     */
    public static ViewPager mViewPager;
    /**
     * Set only in doLogin. The login callback reads it later.
     */
    private String account;//顺便记录下account

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before initView, so a student's course request goes out before the tabs are built.
        initStudentData();
        initView();

        L.d("im status  " + NIMClient.getStatus());
        // Logs in only when the SDK reports no logged-in status; initNimUIKit below runs either
        // way.
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            doLogin();
        }
        //初始化网易UI设置
        initNimUIKit();

        //来自通知
        Serializable serializable = getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // The extra is present when the activity is opened from an IM notification; its message
        // list is forwarded unchanged to PhoneListActivity.
        if (serializable != null) {
            ArrayList<IMMessage> list = (ArrayList<IMMessage>) serializable;
            Intent intent = new Intent();
            intent.setClass(this, PhoneListActivity.class);
            intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", list);
            startActivity(intent);
        }

        requestTrainingList();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Same forwarding as in onCreate, for a notification that reaches the activity while it is
        // already running.
        Serializable serializable = intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (serializable != null) {
            ArrayList<IMMessage> list = (ArrayList<IMMessage>) serializable;
            Intent iIntent = new Intent();
            iIntent.setClass(this, PhoneListActivity.class);
            iIntent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", list);
            startActivity(iIntent);
        }
    }

    /**
     * 网易云信登陆
     */
    private void doLogin() {
        //设置登陆的用户和token
        UserModel um = UserModel.getInstance();
        LoginInfo info;
        // The IM account is the role prefix plus the user id, so teacher id 15 gives teacher15.
        // initNimUIKit builds the same string, and the two must stay in sync.
        if (MyApplication.isTeacher()) {
            account = "teacher" + um.getTeacherId();
            info = new LoginInfo(account, um.getIMToken());
        } else {
            account = "parent" + um.getParentId();
            info = new LoginInfo(account, um.getIMToken());
        }

        // onSuccess saves the account and the token as read from UserModel at callback time.
        // onFailed and onException change no state, and nothing retries the login.
        RequestCallback<LoginInfo> callback =
                new RequestCallback<LoginInfo>() {
                    @Override
                    public void onSuccess(LoginInfo param) {
                        L.d("login success ");
                        //记录下登陆的当前用户
                        PreferenceManager.getInstance().saveData(Constant.ACCOUNT, account);
                        //记录下当前用户的imtoken
                        PreferenceManager.getInstance().saveData(Constant.IM_TOKEN, UserModel.getInstance().getIMToken());
                    }

                    @Override
                    public void onFailed(int code) {
                        L.d("login failed   " + code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        L.d("login error    " + exception.getMessage());
                    }
                };
        NIMClient.getService(AuthService.class).login(info)
                .setCallback(callback);
    }

    /**
     * 初始化网易云信用户相关
     */
    private void initNimUIKit() {
        // 初始化，需要传入用户信息提供者
        NimUIKit.init(this, infoProvider, contactProvider);
        // Must produce the same account string as doLogin for the current role.
        if (MyApplication.isTeacher()) {
            NimUIKit.setAccount("teacher" + UserModel.getInstance().getTeacherId());
        } else {
            NimUIKit.setAccount("parent" + UserModel.getInstance().getParentId());
        }
    }

    /**
     * 用户信息提供者
     */
    private UserInfoProvider infoProvider = new UserInfoProvider() {
        // Returns the cached user or null. On a miss it starts a remote fetch with no callback, so
        // this call still returns null and only later calls can find the user in the cache.
        @Override
        public UserInfo getUserInfo(String account) {
            UserInfo user = NimUserInfoCache.getInstance().getUserInfo(account);

            if (user == null) {
                NimUserInfoCache.getInstance().getUserInfoFromRemote(account, null);
            }

            return user;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId,
                                                       SessionTypeEnum sessionType) {
            String nick = null;
            // P2P uses the account's alias; Team prefers the team nickname and falls back to the
            // alias; any other session type leaves nick null.
            if (sessionType == SessionTypeEnum.P2P) {
                nick = NimUserInfoCache.getInstance().getAlias(account);
            } else if (sessionType == SessionTypeEnum.Team) {
                nick = TeamDataCache.getInstance().getTeamNick(sessionId, account);
                if (TextUtils.isEmpty(nick)) {
                    nick = NimUserInfoCache.getInstance().getAlias(account);
                }
            }
            // 返回null，交给sdk处理
            if (TextUtils.isEmpty(nick)) {
                return null;
            }

            return nick;
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String sessionId) {
            // 从缓存里拿头像
            UserInfo user = getUserInfo(sessionId);
            // The session id is looked up as an account through getUserInfo above, so a cache miss
            // also starts a remote fetch and yields no bitmap this time.
            return user != null ? ImageLoaderKit.getNotificationBitmapFromCache(user) : null;
        }
    };

    /**
     * 通讯录信息提供者
     */
    ContactProvider contactProvider = new ContactProvider() {
        @Override
        public List<UserInfo> getUserInfoOfMyFriends() {

            List<NimUserInfo> nimUsers = NimUserInfoCache.getInstance().getAllUsersOfMyFriend();
            // Copies the cached friends into a new list of the same size; with no friends the
            // result is an empty list rather than null.
            List<UserInfo> users = new ArrayList<>(nimUsers.size());
            if (!nimUsers.isEmpty()) {
                users.addAll(nimUsers);
            }

            return users;
        }

        @Override
        public String getUserDisplayName(String account) {
            return NimUserInfoCache.getInstance().getUserDisplayName(account);
        }

        @Override
        public int getMyFriendsCount() {

            return FriendDataCache.getInstance().getMyFriendCounts();
        }

    };

    private void initView() {
        // Bounds must be set because setCompoundDrawables draws with the drawable's own bounds;
        // each icon gets a square of iconSize dp converted to pixels.
        schoolIcon = getResources().getDrawable(R.drawable.school_rb_bg);
        schoolIcon.setBounds(0, 0, ScreenUtils.dp2px(iconSize, this), ScreenUtils.dp2px(iconSize, this));
        homeworkIcon = getResources().getDrawable(R.drawable.homework_rb_bg);
        homeworkIcon.setBounds(0, 0, ScreenUtils.dp2px(iconSize, this), ScreenUtils.dp2px(iconSize, this));
        classIcon = getResources().getDrawable(R.drawable.class_rb_bg);
        classIcon.setBounds(0, 0, ScreenUtils.dp2px(iconSize, this), ScreenUtils.dp2px(iconSize, this));
        mineIcon = getResources().getDrawable(R.drawable.mine_rb_bg);
        mineIcon.setBounds(0, 0, ScreenUtils.dp2px(iconSize, this), ScreenUtils.dp2px(iconSize, this));

        //加载数据
        Fragment[] mFragments;
        // Only slot 1 depends on the role: non-teachers get ParentHomeworkFragment and teachers
        // get TeacherHomeworkFragment. The order must match mRadioButtons and the click handler.
        if (!MyApplication.isTeacher()) {
            mFragments = new Fragment[]{
                    new TeacherSchoolFragment(),
                    new ParentHomeworkFragment(),
                    new TeacherClassFragment(),
                    new TeacherMineFragment()};
        } else {
            mFragments = new Fragment[]{
                    new TeacherSchoolFragment(),
                    new TeacherHomeworkFragment(),
                    new TeacherClassFragment(),
                    new TeacherMineFragment()};
        }

        mViewPager = (ViewPager) findViewById(R.id.main_content_vp);
        mFragmentContentAdapter = new MyFragmentContentAdapter(getSupportFragmentManager());
        mFragmentContentAdapter.setDate(mFragments);
        mViewPager.setAdapter(mFragmentContentAdapter);
        // Keeps the checked button in step with swipes and with programmatic page changes.
        mViewPager.setOnPageChangeListener(mPageChangeListener);

        mRadioButtons[0] = (RadioButton) findViewById(R.id.school_rb);
        mRadioButtons[0].setCompoundDrawables(null, schoolIcon, null, null);
        mRadioButtons[1] = (RadioButton) findViewById(R.id.homework_rb);
        mRadioButtons[1].setCompoundDrawables(null, homeworkIcon, null, null);
        mRadioButtons[2] = (RadioButton) findViewById(R.id.class_rb);
        mRadioButtons[2].setCompoundDrawables(null, classIcon, null, null);
        mRadioButtons[3] = (RadioButton) findViewById(R.id.mine_rb);
        mRadioButtons[3].setCompoundDrawables(null, mineIcon, null, null);
        mRadioButtons[0].setOnClickListener(mButtonOnClickListener);
        mRadioButtons[1].setOnClickListener(mButtonOnClickListener);
        mRadioButtons[2].setOnClickListener(mButtonOnClickListener);
        mRadioButtons[3].setOnClickListener(mButtonOnClickListener);
        // Starts the permission chain, with storage and phone state first and then the microphone.
        checkStoragePermission();
    }

    @Override
    public void onBackPressed() {
        // Exit needs two presses within 2000 ms. A press at 10000 sets finishTime, and a second
        // one at 11500 (diff 1500) finishes. A second one at 12500 (diff 2500) only shows the
        // prompt again and resets finishTime.
        if (System.currentTimeMillis() - finishTime < 2000) {
            finish();
        } else {
            T.showShort(getString(R.string.zaianyicituichu));
            finishTime = System.currentTimeMillis();
        }
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int positon) {
            // The position indexes mRadioButtons directly, so the adapter must hold no more than
            // four pages.
            mRadioButtons[positon].setChecked(true);
        }
    };
    private View.OnClickListener mButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Button clicks only move the pager; the checked state then follows through
            // onPageSelected.
            if (R.id.school_rb == v.getId()) {
                mViewPager.setCurrentItem(0);
            } else if (R.id.homework_rb == v.getId()) {
                mViewPager.setCurrentItem(1);
            } else if (R.id.class_rb == v.getId()) {
                mViewPager.setCurrentItem(2);
            } else if (R.id.mine_rb == v.getId()) {
                mViewPager.setCurrentItem(3);
            }
        }
    };

    /**
     * 如果是学生，需要在进入主页后就去获取他所有的课程
     */
    private void initStudentData() {
        // Only non-teachers fetch courses here; teachers skip the request.
        if (!MyApplication.isTeacher()) {
            requestCourse();
        }
    }

    private void requestCourse() {
        Map<String, String> map = new HashMap<>();
        // Request code 602 is matched again by opt in mResponseCallBack.
        map.put("OPT", "602");
        map.put("studentId", UserModel.getInstance().getStudentId());
        NetWorkUtils.volleyHttpGetWithOutDialog(map, mResponseCallBack, null);
    }

    /**
     * 请求网络回调
     */
    private NetWorkUtils.ResponseCallBack mResponseCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            // On a successful reply, the shared lesson list in UserModel is emptied before the opt
            // check and then refilled from resultData for 602. Each lesson name gets a string
            // resource appended, and a missing key throws JSONException out of response.
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {
                UserModel.getInstance().getLessonList().clear();
                if ("602".equals(opt)) {
                    JSONArray courseJA = obj.getJSONArray("resultData");
                    for (int i = 0; i < courseJA.length(); i++) {
                        JSONObject courseJB = courseJA.getJSONObject(i);
                        LessonBean bean = new LessonBean();
                        bean.setId(courseJB.getString("id"));
                        bean.setLessonHomeworkName(courseJB.getString("name") + getString(R.string.zuoye));
                        bean.setLittleImageUrl(courseJB.getString("littleImgUrl"));
                        bean.setBigImageUrl(courseJB.getString("largeImgUrl"));
                        UserModel.getInstance().getLessonList().add(bean);
                    }
                }
            }
        }
    };

    private void checkStoragePermission() {
        // Both permissions must be granted to move on to the microphone check. Otherwise both are
        // requested together under REQUEST_EXTERNAL_STORAGE, and onRequestPermissionsResult
        // continues the chain.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            checkMicPermission(this);
        } else {
            // The message is shown only when the system says no rationale is needed; the request
            // follows in both cases.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            } else {
                T.showShort(getString(R.string.xuyaoshebeidecunchuquanxian));
            }
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_EXTERNAL_STORAGE);
        }
    }

    private static final int REQUEST_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_EXTERNAL_MIC = 3;

    /**
     * Static and takes any Activity. Returns true only when RECORD_AUDIO is already granted.
     * Otherwise it requests the permission under REQUEST_EXTERNAL_MIC and returns false, so false
     * means "asked", not "denied".
     */
    public static boolean checkMicPermission(Activity context) {
        boolean has = false;
        int permission_audio = ActivityCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        if (permission_audio != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.RECORD_AUDIO)) {
            } else {
                T.showShort(MyApplication.getContext().getString(R.string.xuyaoshebeidemaikefengquanxian));
            }
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    context,
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    REQUEST_EXTERNAL_MIC
            );
        } else {
            has = true;
        }

        return has;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the answers to permissions a fragment asked for to that fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Moves on to the microphone check whatever the storage answer was.
                checkMicPermission(this);
                break;
            case TeacherSchoolFragment.GO_TO_POSITION:
                // grantResults can be empty when the request is cancelled, so its length is
                // checked before the first answer is read.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UISwitchUtil.switcher(this, RemoteLocationActivity.class);
                }
                break;
        }
    }

    private void requestTrainingList() {
        Map<String, String> map = new HashMap<>();
        // Fetches training types with request code 852; the reply rebuilds TrainingListPresenter's
        // static lists.
        map.put("OPT", "852");
        NetWorkUtils.volleyHttpGetWithOutDialog(map, mTrainingCallBack, null);
    }

    public NetWorkUtils.ResponseCallBack mTrainingCallBack = new NetWorkUtils.ResponseCallBack() {
        @Override
        public void response(JSONObject obj, String opt) throws JSONException {
            if (ContentCheckUtil.isNetWorkSuccess(obj)) {

                JSONArray typeJA = obj.optJSONArray("resultData");

                // Both static lists are rebuilt from scratch so their indexes line up. Index 0 is
                // an all-types entry with an empty sub list, and index i+1 holds top-level type i
                // and its sub list.
                TrainingListPresenter.mTypeList1.clear();
                TrainingListPresenter.mTypeList2.clear();

                SearchTypeBean bean = new SearchTypeBean();
                bean.name = MyApplication.getContext().getString(R.string.quanbu);
                TrainingListPresenter.mTypeList1.add(bean);
                TrainingListPresenter.mTypeList2.add(new ArrayList<>());

                if (typeJA != null) {
                    // Replaces <br> tags in the serialized JSON text with newlines before FastJson
                    // parses it.
                    TrainingListPresenter.mTypeList1.addAll(FastJsonUtils.getBeans(typeJA.toString().replaceAll("<br>", "\n"), SearchTypeBean.class));
                }

                JSONArray type1JA;
                // Example: three types where the second lacks subtypeList give mTypeList1 of size
                // 4 and mTypeList2 of [], [bean, subs...], [], [bean, subs...]. The indexes stay
                // paired only if getBeans returns one bean per array element.
                for (int i = 0; typeJA != null && i < typeJA.length(); i++) {
                    type1JA = typeJA.getJSONObject(i).optJSONArray("subtypeList");
                    if (type1JA != null) {
                        List<SearchTypeBean> list = new ArrayList<>();
                        // The same bean object heads mTypeList1 and every sub list, so a change to
                        // it shows in all of them.
                        list.add(0, bean);
                        list.addAll(FastJsonUtils.getBeans(type1JA.toString().replaceAll("<br>", "\n"), SearchTypeBean.class));
                        TrainingListPresenter.mTypeList2.add(list);
                    } else {
                        TrainingListPresenter.mTypeList2.add(new ArrayList<>());
                    }
                }
                L.d(TrainingListPresenter.mTypeList1.size() + "    " + TrainingListPresenter.mTypeList2.size());
            }
        }
    };
}

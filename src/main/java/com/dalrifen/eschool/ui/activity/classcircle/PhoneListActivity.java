/*
 * Shows a class contact screen with two tabs: one lists teachers and parents with call and chat
 * actions, the other lists conversations. PhoneListPresenter owns the three backing lists, and the
 * activity wraps them in adapters, asks the presenter to reload contacts, and exposes
 * refreshPhoneList and refreshMessageList for redrawing after those lists change. A teacher's
 * contacts are loaded per selected class, while other users load without a class. Calling a number
 * goes through a confirm dialog and then a CALL_PHONE check, with the chosen contact kept in
 * mSelectBean across that asynchronous step. The NIM chatting account is set to "all" while the
 * message tab shows and to none otherwise, and onPause and onResume keep it in step.
 */
package com.dalrifen.eschool.ui.activity.classcircle;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.ClassPhoneListAdapter;
import com.dalrifen.eschool.adapter.MessageListAdapter;
import com.dalrifen.eschool.bean.ClassBean;
import com.dalrifen.eschool.bean.MessageInfoBean;
import com.dalrifen.eschool.bean.PersonPhoneInfoBean;
import com.dalrifen.eschool.dialog.AddClassDialog;
import com.dalrifen.eschool.dialog.MakeSurelDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.presenter.classcircle.PhoneListPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.T;
import com.netease.nim.uikit.session.activity.P2PMessageActivity;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class PhoneListActivity extends BaseActivity{

    /**
     * Created in onCreate before initView, because initView hands the presenter's lists straight
     * to the adapters.
     */
    private PhoneListPresenter mPresenter;
    private ListView messageList;
    private MessageListAdapter messageAdapter;
    private View back;
    private RadioButton phoneRB;
    private RadioButton messageRB;
    /**
     * Underline drawn below the active tab; its bounds are set once in initView (20dp by 3dp)
     * because setCompoundDrawables draws a drawable at the bounds it already has.
     */
    private Drawable checkedIcon;
    /**
     * Holds both contact lists, shown and hidden as one unit opposite messageList.
     */
    private View phoneListParent;
    private ListView teacherList;
    private ClassPhoneListAdapter teacherAdapter;
    private ListView parentList;
    private ClassPhoneListAdapter parentAdapter;
    private EditText search;
    /**
     * Filters both contact adapters on every edit, trimming first so surrounding spaces do not
     * change the filter, then recomputes each list's height from its rows, since filtering changes
     * how many rows there are.
     */
    private TextWatcher tw = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            String searchStr = search.getText().toString().trim();
            teacherAdapter.setSearchString(searchStr);
            parentAdapter.setSearchString(searchStr);
            ScreenUtils.setListViewHeightBasedOnChildren(parentList);
            ScreenUtils.setListViewHeightBasedOnChildren(teacherList);
        }
    };
    /**
     * Runs the same filtering when Enter is pressed down and consumes that event by returning
     * true; key-up events and other keys return false so the EditText still handles them.
     */
    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            boolean ret = false;
            if (keyCode == KeyEvent.KEYCODE_ENTER
                    && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                String searchStr = search.getText().toString().trim();
                teacherAdapter.setSearchString(searchStr);
                parentAdapter.setSearchString(searchStr);
                ScreenUtils.setListViewHeightBasedOnChildren(parentList);
                ScreenUtils.setListViewHeightBasedOnChildren(teacherList);
                ret = true;
            }
            return ret;
        }
    };
    /**
     * A single listener serves the back view, both tabs, the class picker and both buttons of the
     * call confirmation dialog, told apart by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.phone_list_back) {
                finish();
            } else if (view.getId() == R.id.phone_list_people_rb) {
                // Contacts are reloaded each time this tab is clicked, not only on first show.
                requestPhoneList();
                phoneRB.setCompoundDrawables(null, null, null, checkedIcon);
                messageRB.setCompoundDrawables(null, null, null, null);
                phoneListParent.setVisibility(View.VISIBLE);
                messageList.setVisibility(View.GONE);
                // The chatting account is cleared while contacts show; the message tab sets it to
                // "all" instead.
                NIMClient.getService(MsgService.class).setChattingAccount(
                        MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
            } else if (view.getId() == R.id.phone_list_news_rb) {
                messageRB.setCompoundDrawables(null, null, null, checkedIcon);
                phoneRB.setCompoundDrawables(null, null, null, null);
                messageList.setVisibility(View.VISIBLE);
                phoneListParent.setVisibility(View.GONE);
                // Redraws conversations from the presenter's list, which may have changed while
                // the tab was hidden.
                messageAdapter.notifyDataSetChanged();
                NIMClient.getService(MsgService.class).setChattingAccount("all",
                        SessionTypeEnum.None);
            } else if (view.getId() == R.id.phone_list_class_select) {
                mClassSelectDialog.show();
            } else if (view.getId() == R.id.make_sure_dialog_yes) {
                // mSelectBean still holds the contact picked in makePhoneCall(View), so the
                // permission check can call that number before the dialog is closed.
                checkPhonePermmision();
                mMakePhoneCallDialog.dissmiss();
            } else if (view.getId() == R.id.make_sure_dialog_cancel) {
                mMakePhoneCallDialog.dissmiss();
            }
        }
    };
    private AddClassDialog mClassSelectDialog;
    /**
     * Class whose contacts a teacher sees; stays null for a teacher with no classes, and then
     * requestPhoneList sends no request.
     */
    private ClassBean selectedClassBean;
    private TextView selectClass;
    private AdapterView.OnItemClickListener classSelectListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
            // The clicked position indexes UserModel's class list directly, so the dialog's names
            // from getClassNameList must be in the same order.
            selectedClassBean = UserModel.getInstance().getClasses().get(position);
            selectClass.setText(selectedClassBean.getName());
            mClassSelectDialog.dissmiss();
            requestPhoneList();
        }
    };
    private MakeSurelDialog mMakePhoneCallDialog;
    private PersonPhoneInfoBean mSelectBean;
    /**
     * Ties the CALL_PHONE request to its case in onRequestPermissionsResult.
     */
    private final int MAKE_PHONE_CALL_REQUEST_CODE = 1;
    private AdapterView.OnItemClickListener mOnItemClickListener =
            new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long index) {
            // Opens a one-to-one chat with the tapped conversation's account; both the peer's and
            // the current user's avatar paths are made absolute by prefixing Constant.IMAGE_URL.
            MessageInfoBean tempMessageInfoBean = messageAdapter.getItem(position);
            P2PMessageActivity.start(PhoneListActivity.this,
                    tempMessageInfoBean.getAccount(),
                    tempMessageInfoBean.getName(),
                    Constant.IMAGE_URL + tempMessageInfoBean.getHeadUrl(),
                    "",
                    Constant.IMAGE_URL + UserModel.getInstance().getHeaderPicUrl());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_list);
        mPresenter = new PhoneListPresenter(this);
        initView();
        requestPhoneList();
        // Registered with true here and unregistered with false in onDestroy, pairing one
        // registration with each activity instance.
        mPresenter.registerObservers(true);
        // When launched with this notification extra, the message tab is opened at once by
        // simulating its click, which runs the same tab-switch code as a tap.
        Serializable notifyContent = getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        if (notifyContent != null) {
            messageRB.callOnClick();
        }
    }

    private void initView() {
        selectClass = (TextView) findViewById(R.id.phone_list_class_select);
        selectClass.setOnClickListener(mOnClickListener);
        // Only teachers see the class picker; the first class is selected by default when any
        // exist, so the requestPhoneList call in onCreate already has an id.
        if (MyApplication.isTeacher()) {
            selectClass.setVisibility(View.VISIBLE);
            if (UserModel.getInstance().getClasses().size() > 0) {
                selectedClassBean = UserModel.getInstance().getClasses().get(0);
                selectClass.setText(selectedClassBean.getName());
            }
        }
        // Built once here, so it lists the class names UserModel holds at this moment.
        mClassSelectDialog = new AddClassDialog(this, getString(R.string.xuanzebanji), 2,
                UserModel.getInstance().getClassNameList(), classSelectListener, null);
        phoneListParent = findViewById(R.id.phone_list_phone_list_parent);
        checkedIcon = getResources().getDrawable(R.drawable.rb_checked_brown_line);
        checkedIcon.setBounds(0,0,
                ScreenUtils.dp2px(20, this),
                ScreenUtils.dp2px(3, this));
        search = (EditText) findViewById(R.id.phone_list_search);
        search.setOnKeyListener(mOnKeyListener);
        search.addTextChangedListener(tw);
        back = findViewById(R.id.phone_list_back);
        back.setOnClickListener(mOnClickListener);
        phoneRB = (RadioButton) findViewById(R.id.phone_list_people_rb);
        phoneRB.setOnClickListener(mOnClickListener);
        messageRB = (RadioButton) findViewById(R.id.phone_list_news_rb);
        messageRB.setOnClickListener(mOnClickListener);
        teacherList = (ListView) findViewById(R.id.phone_list_teacher_list);
        // Both adapters wrap lists owned by the presenter, so refreshPhoneList only has to notify
        // them rather than build new adapters.
        teacherAdapter = new ClassPhoneListAdapter(this, mPresenter.getTeacherPhoneList(), true);
        teacherList.setAdapter(teacherAdapter);
        parentList = (ListView) findViewById(R.id.phone_list_parent_list);
        parentAdapter = new ClassPhoneListAdapter(this, mPresenter.getParentPhoneList(), false);
        parentList.setAdapter(parentAdapter);
        messageList = (ListView) findViewById(R.id.phone_list_message_list);
        messageAdapter = new MessageListAdapter(this, mPresenter.getmMessageList());
        messageList.setAdapter(messageAdapter);
        messageList.setOnItemClickListener(mOnItemClickListener);
    }


    /**
     * Takes the contact from the view's tag, which must hold a PersonPhoneInfoBean, and shows its
     * number in a confirmation dialog whose yes button leads to checkPhonePermmision.
     */
    public void makePhoneCall(View v) {
        mSelectBean = (PersonPhoneInfoBean) v.getTag();
        mMakePhoneCallDialog = new MakeSurelDialog(this, getString(R.string.shifouboda)
                + ":" + mSelectBean.getPhoneNum(), mOnClickListener);
        mMakePhoneCallDialog.show();
    }

    /**
     * Opens a chat with the tagged contact, building avatar URLs the same way as the conversation
     * list.
     */
    public void sendMessage(View v) {
        PersonPhoneInfoBean tempPhone = (PersonPhoneInfoBean) v.getTag();
        P2PMessageActivity.start(this,
                tempPhone.getAccount(),
                tempPhone.getName(),
                Constant.IMAGE_URL + tempPhone.getHeadUrl(),
                "",
                Constant.IMAGE_URL + UserModel.getInstance().getHeaderPicUrl());
    }

    public void onMsgStateChange(View v) {

    }

    /**
     * Redraws the conversation rows from the presenter's current list.
     */
    public void refreshMessageList() {
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Teachers load by the selected class id and send nothing without one; all other users load
     * without a class id.
     */
    private void requestPhoneList() {
        if (MyApplication.isTeacher()) {
            if (selectedClassBean != null) {
                mPresenter.teacherRequestPhoneList(selectedClassBean.getId());
            }
        } else {
            mPresenter.studentRequestPhoneList();
        }
    }

    /**
     * Notifies both adapters first, then resizes each list to fit its new row count.
     */
    public void refreshPhoneList() {
        teacherAdapter.notifyDataSetChanged();
        parentAdapter.notifyDataSetChanged();
        ScreenUtils.setListViewHeightBasedOnChildren(teacherList);
        ScreenUtils.setListViewHeightBasedOnChildren(parentList);
    }

    /**
     * Calls at once when CALL_PHONE is granted. Otherwise, if the system says a rationale should
     * be shown because the user denied before, a message appears and this app's settings page is
     * opened; if not, the runtime request is made and the call continues in
     * onRequestPermissionsResult.
     */
    private void checkPhonePermmision() {
        if (ContextCompat.checkSelfPermission(PhoneListActivity.this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            // 当前没有拨打电话的权限，然后申请权限
            if (ActivityCompat.shouldShowRequestPermissionRationale(PhoneListActivity.this, Manifest.permission.CALL_PHONE)) {
                //用户已经拒绝过一次，再次弹出权限申请对话框需要给用户一个解释
                T.showShort(getString(R.string.qingshouquan));
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", this.getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            } else {
                ActivityCompat.requestPermissions(PhoneListActivity.this, new String[]{Manifest.permission.CALL_PHONE}, MAKE_PHONE_CALL_REQUEST_CODE);
            }
        } else {
            //有权限
            makePhoneCall(mSelectBean.getPhoneNum());
        }
    }

    /**
     * Trims the number and places the call directly with ACTION_CALL, so " 123 " becomes tel:123.
     */
    private void makePhoneCall(String phoneNum) {
        Intent tempIntent = new Intent();
        tempIntent.setAction(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum.trim());
        tempIntent.setData(data);
        startActivity(tempIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case MAKE_PHONE_CALL_REQUEST_CODE:
                // An empty grantResults, as when the request is interrupted, is treated as
                // refused.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请成功，可以拨打电话
                    makePhoneCall(mSelectBean.getPhoneNum());
                } else {
                    //申请失败
                    T.showShort(getString(R.string.shouquanshibai));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.registerObservers(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on screen with the message tab showing: "all" again, as onPause cleared it.
        if (messageList.getVisibility() == View.VISIBLE) {
            NIMClient.getService(MsgService.class).setChattingAccount("all", SessionTypeEnum.None);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs whenever the screen leaves the foreground; onResume puts "all" back only if the
        // message tab is showing.
        NIMClient.getService(MsgService.class).setChattingAccount(
                MsgService.MSG_CHATTING_ACCOUNT_NONE, SessionTypeEnum.None);
    }
}

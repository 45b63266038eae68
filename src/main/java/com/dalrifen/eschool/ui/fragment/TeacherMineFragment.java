/*
 * Builds the "mine" tab: a header image and name, a version label, and a menu whose rows depend on
 * MyApplication.isTeacher(). The teacher or student rows are chosen once, when the view is first
 * inflated. One shared click listener handles every tap by view id, including the buttons of the
 * confirm, loading and buy-card dialogs this fragment creates, and it opens activities or shows
 * those dialogs. While the fragment is resumed, myHandler is registered with UserModel so that
 * REFRESH_DATA reloads the header and name. The same handler is passed to FileUtil.deleteFiles,
 * and on CLEARE_CASH_DONE it shows a toast and closes the loading dialog opened before the
 * deletion started.
 */
package com.dalrifen.eschool.ui.fragment;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.dialog.BuyCardDialog;
import com.dalrifen.eschool.dialog.LoadingProgressDialog;
import com.dalrifen.eschool.dialog.MakeSurelDialog;
import com.dalrifen.eschool.model.UserModel;
import com.dalrifen.eschool.ui.activity.mine.MineSettingActivity;
import com.dalrifen.eschool.ui.activity.mine.SendEmailActivity;
import com.dalrifen.eschool.ui.activity.mine.StudentAskForLeaveListActivity;
import com.dalrifen.eschool.ui.activity.mine.StudentAttendanceActivity;
import com.dalrifen.eschool.ui.activity.mine.StudentScoreListActivity;
import com.dalrifen.eschool.ui.activity.mine.StudentTeacherWordActivity;
import com.dalrifen.eschool.ui.activity.mine.TeacherEditSelfActivity;
import com.dalrifen.eschool.ui.activity.mine.TeacherMyClassActivity;
import com.dalrifen.eschool.ui.activity.mine.TeacherWordActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.DeviceSchoolCardSettingActivity;
import com.dalrifen.eschool.ui.activity.mine.devicesetting.SchoolCardDetailsActivity;
import com.dalrifen.eschool.ui.activity.mine.mediaplay.TVListActivity;
import com.dalrifen.eschool.ui.activity.mine.training.TrainingListActivity;
import com.dalrifen.eschool.ui.activity.school.BuyCardActivity;
import com.dalrifen.eschool.ui.activity.school.ExpressPositionActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.FileUtil;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;

public class TeacherMineFragment extends Fragment {
    /**
     * Message code that makes myHandler call refreshData; it is public so holders of the handler,
     * such as UserModel after setMineViewHandler, can send it.
     */
    public static final int REFRESH_DATA = 1;
    /**
     * Message code that ends the cache-clear flow: myHandler shows the finished toast and
     * dismisses loadingDialog.
     */
    public static final int CLEARE_CASH_DONE = 2;
    private View view;
    private View teacherParent;
    private View studentParent;
    private View tSelfIntroduction;
    private View tEmail;
    private View tTeacherWord;
    private View tMyClass;
    private View stAttendance;
    private View stEmail;
    private View stLeave;
    private View stScoreList;
    private View stTeacherWord;
    private View stRecharge;
    private View clear;
    private View update;
    private TextView curVersion;
    private View training;
    private View tvShow;
    private View deviceSetting;
    private View deviceDetail;
    private View setting;
    /**
     * A new instance is created on each tap of the clear row; the yes and cancel branches dismiss
     * whichever instance was created last.
     */
    private MakeSurelDialog clearCashDialog;
    /**
     * Created in the confirm-yes branch and dismissed only by myHandler on CLEARE_CASH_DONE.
     */
    private LoadingProgressDialog loadingDialog;
    private ImageView mHeader;
    private TextView mName;
    /**
     * Built once in initView with mOnClickListener, so its yes and no buttons come back to the
     * same onClick as buy_card_dialog_yes and buy_card_dialog_no.
     */
    private BuyCardDialog mBuyCardDialog;

    /**
     * Single dispatcher for menu rows and dialog buttons, keyed on view id, so the ids it tests
     * must not collide across the fragment layout and the dialogs.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mine_fragment_teacher_self_introduction) {

                UISwitchUtil.switcher(getActivity(), TeacherEditSelfActivity.class);

            } else if (v.getId() == R.id.mine_fragment_clear) {

                // Handing mOnClickListener to the dialog makes its buttons arrive back here as
                // make_sure_dialog_yes or make_sure_dialog_cancel.
                clearCashDialog = new MakeSurelDialog(
                        getActivity(),
                        getString(R.string.shifouquerenqingchuhuancun),
                        mOnClickListener);
                clearCashDialog.show();
            } else if (v.getId() == R.id.mine_fragment_update) {

            } else if (v.getId() == R.id.mine_fragment_teacher_email2) {

                UISwitchUtil.switcher(getActivity(), SendEmailActivity.class);
            } else if (v.getId() == R.id.mine_fragment_teacher_myclass) {

                UISwitchUtil.switcher(getActivity(), TeacherMyClassActivity.class);
            } else if (v.getId() == R.id.mine_fragment_teacher_myword) {

                // The teacher-word screen opens only when the user has at least one class id; an
                // empty list shows a toast instead.
                if (UserModel.getInstance().getClassId().size() != 0) {
                    UISwitchUtil.switcher(getActivity(), TeacherWordActivity.class);
                } else {
                    T.showShort(getString(R.string.wubanjjixinxi));
                }

            } else if (v.getId() == R.id.mine_fragment_student_email) {

                UISwitchUtil.switcher(getActivity(), SendEmailActivity.class);
            } else if (v.getId() == R.id.mine_fragment_student_kaoqin) {

                UISwitchUtil.switcher(getActivity(), StudentAttendanceActivity.class);
            } else if (v.getId() == R.id.mine_fragment_student_make_leave) {

                UISwitchUtil.switcher(getActivity(), StudentAskForLeaveListActivity.class);
            } else if (v.getId() == R.id.mine_fragment_student_score_list) {

                UISwitchUtil.switcher(getActivity(), StudentScoreListActivity.class);
            } else if (v.getId() == R.id.mine_fragment_student_teacher_word) {

                UISwitchUtil.switcher(getActivity(), StudentTeacherWordActivity.class);
            } else if (v.getId() == R.id.mine_fragment_student_recharge) {

            } else if (v.getId() == R.id.mine_fragment_student_training) {

                UISwitchUtil.switcher(getActivity(), TrainingListActivity.class);
            } else if (v.getId() == R.id.mine_fragment_tv_show) {

                UISwitchUtil.switcher(getActivity(), TVListActivity.class);
            } else if (v.getId() == R.id.mine_fragment_setting) {

                UISwitchUtil.switcher(getActivity(), MineSettingActivity.class);
            } else if (v.getId() == R.id.make_sure_dialog_yes) {

                // 清除缓存
                loadingDialog = new LoadingProgressDialog(getActivity());
                // The loading dialog is shown before the deletion starts, and it stays up until
                // myHandler receives CLEARE_CASH_DONE.
                loadingDialog.show();
                FileUtil.deleteFiles(myHandler, Constant.IMAGE_FOLDER_PATH);
                // The confirmation is dismissed right after the deletion is started, which leaves
                // only the loading dialog on screen.
                clearCashDialog.dissmiss();
            } else if (v.getId() == R.id.make_sure_dialog_cancel) {

                clearCashDialog.dissmiss();
            } else if (v.getId() == R.id.mine_fragment_device_setting) {

                // With no IMEI bound, "1" in isBuyCard leads to ExpressPositionActivity; any other
                // value, null included, shows the buy-card dialog. With an IMEI bound, the device
                // settings screen opens.
                if(TextUtils.isEmpty(UserModel.getInstance().getSchoolCardBean().imeiNo)){
                    if("1".equals(UserModel.getInstance().isBuyCard)){
                        UISwitchUtil.switcher(getActivity(), ExpressPositionActivity.class);
                    }else{
                        mBuyCardDialog.show();
                    }
                }else{
                    UISwitchUtil.switcher(getActivity(), DeviceSchoolCardSettingActivity.class);
                }

            } else if (v.getId() == R.id.mine_fragment_device_detail) {

                // Same decision as the device-setting row, except that a bound card leads to the
                // card details screen.
                if(TextUtils.isEmpty(UserModel.getInstance().getSchoolCardBean().imeiNo)){
                    if("1".equals(UserModel.getInstance().isBuyCard)){
                        UISwitchUtil.switcher(getActivity(), ExpressPositionActivity.class);
                    }else{
                        mBuyCardDialog.show();
                    }
                }else{
                    UISwitchUtil.switcher(getActivity(), SchoolCardDetailsActivity.class);
                }

            } else if (v.getId() == R.id.buy_card_dialog_yes) {

                // The purchase screen is started first, then the dialog is dismissed.
                UISwitchUtil.switcher(getActivity(),BuyCardActivity.class);
                mBuyCardDialog.dissmiss();

            } else if (v.getId() == R.id.buy_card_dialog_no) {

                mBuyCardDialog.dissmiss();
            }
        }
    };

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * handleMessage runs on that thread.
     */
    private Handler myHandler = new Handler(){
        public void handleMessage(Message msg){
            if(msg.what == REFRESH_DATA){
               refreshData();
            }else if(msg.what == CLEARE_CASH_DONE){
                T.showShort(getString(R.string.qingchuhuancunwancheng));
                loadingDialog.dissmiss();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is cached across onCreateView calls. A reused view is detached from its old
        // parent so the new container can add it. Only a first call inflates it and runs initView,
        // so listeners and role-based visibility are set once per fragment instance.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.mine_fragment_content, container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        // The buy-card dialog is created before any row gets the listener, so the device rows
        // never find it unset.
        mBuyCardDialog = new BuyCardDialog(getActivity(),getActivity().getString(R.string.yuanchengdingwei),mOnClickListener);

        teacherParent = view.findViewById(R.id.mine_fragment_teacher_parent);
        studentParent = view.findViewById(R.id.mine_fragment_student_parent);
        // Teachers see only the teacher block; the student fields stay null because their rows are
        // never looked up.
        if (MyApplication.isTeacher()) {
            teacherParent.setVisibility(View.VISIBLE);
            tSelfIntroduction = view.findViewById(R.id.mine_fragment_teacher_self_introduction);
            tSelfIntroduction.setOnClickListener(mOnClickListener);
            tEmail = view.findViewById(R.id.mine_fragment_teacher_email2);
            tEmail.setOnClickListener(mOnClickListener);
            tTeacherWord = view.findViewById(R.id.mine_fragment_teacher_myword);
            tTeacherWord.setOnClickListener(mOnClickListener);
            tMyClass = view.findViewById(R.id.mine_fragment_teacher_myclass);
            tMyClass.setOnClickListener(mOnClickListener);
        } else {
            training = view.findViewById(R.id.mine_fragment_student_training);
            training.setOnClickListener(mOnClickListener);
            tvShow = view.findViewById(R.id.mine_fragment_tv_show);
            tvShow.setOnClickListener(mOnClickListener);
            // Students also get the two device rows, which this branch makes visible.
            studentParent.setVisibility(View.VISIBLE);
            deviceSetting = view.findViewById(R.id.mine_fragment_device_setting);
            deviceSetting.setVisibility(View.VISIBLE);
            deviceSetting.setOnClickListener(mOnClickListener);
            deviceDetail = view.findViewById(R.id.mine_fragment_device_detail);
            deviceDetail.setVisibility(View.VISIBLE);
            deviceDetail.setOnClickListener(mOnClickListener);
            stAttendance = view.findViewById(R.id.mine_fragment_student_kaoqin);
            stAttendance.setOnClickListener(mOnClickListener);
            stEmail = view.findViewById(R.id.mine_fragment_student_email);
            stEmail.setOnClickListener(mOnClickListener);
            stLeave = view.findViewById(R.id.mine_fragment_student_make_leave);
            stLeave.setOnClickListener(mOnClickListener);
            stScoreList = view.findViewById(R.id.mine_fragment_student_score_list);
            stScoreList.setOnClickListener(mOnClickListener);
            stTeacherWord = view.findViewById(R.id.mine_fragment_student_teacher_word);
            stTeacherWord.setOnClickListener(mOnClickListener);
            stRecharge = view.findViewById(R.id.mine_fragment_student_score_list);
            stRecharge.setOnClickListener(mOnClickListener);
        }

        mHeader = (ImageView) view.findViewById(R.id.mine_fragment_head_image);
        mName = (TextView) view.findViewById(R.id.mine_fragment_name);

        clear = view.findViewById(R.id.mine_fragment_clear);
        clear.setOnClickListener(mOnClickListener);
        update = view.findViewById(R.id.mine_fragment_update);
        update.setOnClickListener(mOnClickListener);
        curVersion = (TextView) view.findViewById(R.id.mine_fragment_current_version);
        // Fallback label used when the package lookup throws; on success a versionName of "2.3"
        // becomes "V2.3".
        String versionName = getString(R.string.weizhibanben);
        try {
            versionName = "V" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        curVersion.setText(versionName);
        setting = view.findViewById(R.id.mine_fragment_setting);
        setting.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is registered only while the fragment is resumed; onPause clears it again.
        UserModel.getInstance().setMineViewHandler(myHandler);

        // Reloaded on every resume, so changes made to UserModel while another screen was in front
        // show up here.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregisters the handler, so UserModel holds none while this fragment is not resumed.
        UserModel.getInstance().setMineViewHandler(null);
    }

    private void refreshData(){
        // The image URL is Constant.IMAGE_URL followed by the user's stored header path; the
        // default head icon is shown while it loads.
        Glide.with(getActivity()).load(Constant.IMAGE_URL+UserModel.getInstance().getHeaderPicUrl()).centerCrop().placeholder(R.drawable.default_head_icon).crossFade().into(mHeader);
        // The name shown follows the same role check as initView: the teacher's name for teachers,
        // otherwise the parent's name.
        if(MyApplication.isTeacher()){
            mName.setText(UserModel.getInstance().getTeacherName());
        }else{
            mName.setText(UserModel.getInstance().getParentName());
        }
    }
}

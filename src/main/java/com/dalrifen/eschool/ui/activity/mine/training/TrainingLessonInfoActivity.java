/*
 * Shows the detail screen of one training course, filling the title, address, phone, lesson count
 * and images from the static mBean, then asking the presenter for the course data. The presenter
 * is built before the views because both list adapters wrap the presenter's own lists, and the
 * three public refresh methods redraw those lists and the teacher text after they change. One
 * shared click listener switches between the detail, teacher and evaluation panels, opens the full
 * list screen, runs the sign-up dialog and collects a star rating before posting it.
 */
package com.dalrifen.eschool.ui.activity.mine.training;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.adapter.CourseDetailsListAdapter;
import com.dalrifen.eschool.adapter.EvaluateListAdapter;
import com.dalrifen.eschool.bean.TrainingLessonBean;
import com.dalrifen.eschool.dialog.EvaluateDialog;
import com.dalrifen.eschool.presenter.mine.training.TrainingLessonInfoPresenter;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.Constant;
import com.dalrifen.eschool.util.ScreenUtils;
import com.dalrifen.eschool.util.T;
import com.dalrifen.eschool.util.UISwitchUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 训练营:培训课详情页面
 */

public class TrainingLessonInfoActivity extends BaseActivity {
    /**
     * Intent extra key for the course id; it is also reused as the map key when opening
     * TrainingInfoListActivity, where the value sent is mBean.id rather than courseId.
     */
    public static final String COURSE_ID_EXTRA = "COURSE_ID_EXTRA";
    /**
     * Shared static bean: initView reads its fields directly, so it must be assigned before this
     * activity starts; when it is not, as after the process was killed, the activity closes.
     */
    public static TrainingLessonBean mBean;
    /**
     * Read from the intent in onCreate; null when the extra is absent.
     */
    public String courseId;
    private TextView position, mTitle, mClassTitle, mPhoneNum, mLessonCount;
    private TextView mTeacherName, mTeacherHonor, mTeacherIntroduction;
    private RadioButton infoRB, teacherRB, evaluateRB;
    private View back, detailMore, evaluateMore, makeEvaluate, signUp;
    private EvaluateDialog mEvaluateDialog;
    private View detailParent, teacherParent, evaluateParent, makeEvaluateParent;
    private View evaluatePost, evaluateCancel;
    private TrainingLessonInfoPresenter mPresenter;
    private ListView mEvaluateList;
    private ListView mDaGangList;
    private EvaluateListAdapter mAdapter;
    private CourseDetailsListAdapter mCourseDetailsListAdapter;
    /**
     * Rating star views; index i holds star i + 1, so stars[2] is the third star.
     */
    private View[] stars = new View[5];
    /**
     * Chosen rating as a string "1" to "5"; null until a star is tapped, which blocks posting, and
     * it keeps its value after a post.
     */
    public String starNum;
    private View starParent;
    private ImageView mTeacherHead;
    private ImageView lessonImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the shared bean, initView would dereference null fields, so the screen closes
        // before any layout is set.
        if (mBean == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_training_lesson_info);
        courseId = getIntent().getStringExtra(COURSE_ID_EXTRA);
        // Must come before initView, which hands mPresenter.mList and mPresenter.mDetailsList to
        // the adapters; reversing the order would dereference a null presenter.
        mPresenter = new TrainingLessonInfoPresenter(this);
        initView();
        // Called only after initView so the adapters and refresh targets already exist when data
        // comes back.
        mPresenter.getCourseData();
    }

    private void initView() {
        evaluatePost = findViewById(R.id.lesson_info_evaluate_post);
        evaluatePost.setOnClickListener(mOnClickListener);
        evaluateCancel = findViewById(R.id.lesson_info_evaluate_cancel);
        evaluateCancel.setOnClickListener(mOnClickListener);
        starParent = findViewById(R.id.lesson_info_evaluate_star_parent);
        mTeacherIntroduction = (TextView) findViewById(R.id.lesson_info_teacher_introduction);
        mTeacherName = (TextView) findViewById(R.id.lesson_info_teacher_name);
        mTeacherHonor = (TextView) findViewById(R.id.lesson_info_teacher_honor);
        makeEvaluateParent = findViewById(R.id.lesson_info_make_evaluate_parent);
        stars[0] = findViewById(R.id.lesson_info_evaluate_star1);
        stars[1] = findViewById(R.id.lesson_info_evaluate_star2);
        stars[2] = findViewById(R.id.lesson_info_evaluate_star3);
        stars[3] = findViewById(R.id.lesson_info_evaluate_star4);
        stars[4] = findViewById(R.id.lesson_info_evaluate_star5);
        // All five stars share the one listener, which tells them apart by view id.
        for (View v : stars) {
            v.setOnClickListener(mOnClickListener);
        }
        // The dialog gets the same listener, which is how its evaluate_dialog_post button reaches
        // the onClick branch below.
        mEvaluateDialog = new EvaluateDialog(this, mOnClickListener);
        signUp = findViewById(R.id.lesson_info_sign_up);
        signUp.setOnClickListener(mOnClickListener);
        makeEvaluate = findViewById(R.id.lesson_info_make_evaluate);
        makeEvaluate.setOnClickListener(mOnClickListener);
        mTeacherHead = (ImageView) findViewById(R.id.lesson_info_teacher_head);
        // Image addresses are the base Constant.IMAGE_URL joined with the relative path stored in
        // the bean.
        Glide.with(this).load(Constant.IMAGE_URL + mBean.headerImgUrl).centerCrop()
                .placeholder(R.drawable.default_head_icon).crossFade().into(mTeacherHead);
        lessonImage = (ImageView) findViewById(R.id.lesson_info_top_img);
        Glide.with(this).load(Constant.IMAGE_URL + mBean.logoImgUrl).centerCrop().crossFade().into(lessonImage);
        mEvaluateList = (ListView) findViewById(R.id.lesson_info_evaluate_list);
        // The adapter shows the presenter's list, so new items appear only after refreshEvaluate
        // notifies it.
        mAdapter = new EvaluateListAdapter(this, mPresenter.mList);
        mEvaluateList.setAdapter(mAdapter);
        mDaGangList = (ListView) findViewById(R.id.lesson_info_dagang_list);
        mCourseDetailsListAdapter = new CourseDetailsListAdapter(this, mPresenter.mDetailsList);
        mDaGangList.setAdapter(mCourseDetailsListAdapter);
        mLessonCount = (TextView) findViewById(R.id.lesson_info_lesson_count_info);
        // The course hours from the bean fill the placeholder in the lesson-count string resource.
        mLessonCount.setText(String.format(getString(R.string.kechengdagangkeshi), mBean.hours));
        detailParent = findViewById(R.id.lesson_info_detail_parent);
        teacherParent = findViewById(R.id.lesson_info_teacher_parent);
        evaluateParent = findViewById(R.id.lesson_info_evaluate_parent);
        back = findViewById(R.id.lesson_info_back);
        back.setOnClickListener(mOnClickListener);
        position = (TextView) findViewById(R.id.lesson_info_position);
        position.setText(mBean.address);
        mTitle = (TextView) findViewById(R.id.lesson_info_title);
        mTitle.setText(mBean.name);
        mClassTitle = (TextView) findViewById(R.id.lesson_info_lesson_title);
        mClassTitle.setText(mBean.name);
        mPhoneNum = (TextView) findViewById(R.id.lesson_info_telephone_num);
        mPhoneNum.setText(mBean.telephone);
        infoRB = (RadioButton) findViewById(R.id.lesson_info_detail_rb);
        infoRB.setOnClickListener(mOnClickListener);
        teacherRB = (RadioButton) findViewById(R.id.lesson_info_teacher_rb);
        teacherRB.setOnClickListener(mOnClickListener);
        evaluateRB = (RadioButton) findViewById(R.id.lesson_info_evaluate_rb);
        evaluateRB.setOnClickListener(mOnClickListener);
        detailMore = findViewById(R.id.lesson_info_lesson_info_more);
        detailMore.setOnClickListener(mOnClickListener);
        evaluateMore = findViewById(R.id.lesson_info_evaluate_more);
        evaluateMore.setOnClickListener(mOnClickListener);
    }

    /**
     * Created as a field initializer, so it already exists when initView registers it during
     * onCreate; every branch is chosen by comparing the clicked view's id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.lesson_info_back) {
                onBackPressed();
            } else if (v.getId() == R.id.lesson_info_detail_rb) {
                // The three tab buttons keep exactly one of the detail, teacher and evaluation
                // panels visible and hide the other two.
                detailParent.setVisibility(View.VISIBLE);
                teacherParent.setVisibility(View.GONE);
                evaluateParent.setVisibility(View.GONE);
            } else if (v.getId() == R.id.lesson_info_teacher_rb) {
                detailParent.setVisibility(View.GONE);
                teacherParent.setVisibility(View.VISIBLE);
                evaluateParent.setVisibility(View.GONE);
            } else if (v.getId() == R.id.lesson_info_evaluate_rb) {
                detailParent.setVisibility(View.GONE);
                teacherParent.setVisibility(View.GONE);
                evaluateParent.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.lesson_info_lesson_info_more) {
                // Both "more" buttons open the same list screen with the course id, differing only
                // in the TYPE_EXTRA value that picks details or evaluations.
                Map<String, Object> map = new HashMap<>();
                map.put(TrainingLessonInfoActivity.COURSE_ID_EXTRA, mBean.id);
                map.put("TYPE_EXTRA", TrainingInfoListActivity.COURSE_DETAILS);
                UISwitchUtil.switcher(TrainingLessonInfoActivity.this, map, TrainingInfoListActivity.class);
            } else if (v.getId() == R.id.lesson_info_evaluate_more) {
                Map<String, Object> map = new HashMap<>();
                map.put(TrainingLessonInfoActivity.COURSE_ID_EXTRA, mBean.id);
                map.put("TYPE_EXTRA", TrainingInfoListActivity.COURSE_EVALUATE);
                UISwitchUtil.switcher(TrainingLessonInfoActivity.this, map, TrainingInfoListActivity.class);
            } else if (v.getId() == R.id.lesson_info_make_evaluate) {
                // Only reveals the inline rating panel; posting or cancelling there hides it
                // again.
                makeEvaluateParent.setVisibility(View.VISIBLE);
            } else if (v.getId() == R.id.lesson_info_sign_up) {
                // The sign-up button opens the dialog, whose post button is handled in the next
                // branch.
                mEvaluateDialog.show();
            } else if (v.getId() == R.id.evaluate_dialog_post) {
                // Name is checked first, then phone; the remark may be empty, and the dialog stays
                // open with a toast until both required fields are filled.
                String name = mEvaluateDialog.name.getText().toString();
                if (TextUtils.isEmpty(name)) {
                    T.showShort(getString(R.string.qingtianxiexingming));
                } else {
                    String phone = mEvaluateDialog.phone.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        T.showShort(getString(R.string.qingtianxiedianhua));
                    } else {
                        mPresenter.postSignUp(name, phone, mEvaluateDialog.remark.getText().toString());
                        mEvaluateDialog.dissmiss();
                    }
                }
            } else if (v.getId() == R.id.lesson_info_evaluate_star1) {
                // Each star sets the rating and swaps the panel background to the matching
                // drawable, e.g. tapping the third star gives starNum "3" and hot_icon3.
                starNum = "1";
                starParent.setBackgroundResource(R.drawable.hot_icon1);
            } else if (v.getId() == R.id.lesson_info_evaluate_star2) {
                starNum = "2";
                starParent.setBackgroundResource(R.drawable.hot_icon2);
            } else if (v.getId() == R.id.lesson_info_evaluate_star3) {
                starNum = "3";
                starParent.setBackgroundResource(R.drawable.hot_icon3);
            } else if (v.getId() == R.id.lesson_info_evaluate_star4) {
                starNum = "4";
                starParent.setBackgroundResource(R.drawable.hot_icon4);
            } else if (v.getId() == R.id.lesson_info_evaluate_star5) {
                starNum = "5";
                starParent.setBackgroundResource(R.drawable.hot_icon5);
            } else if (v.getId() == R.id.lesson_info_evaluate_post) {
                // Posting without a chosen star shows a toast and leaves the panel open.
                if (starNum == null) {
                    T.showShort(getString(R.string.qingxuanzepingfen));
                } else {
                    mPresenter.postEvaluate(starNum);
                    makeEvaluateParent.setVisibility(View.GONE);
                }
            } else if (v.getId() == R.id.lesson_info_evaluate_cancel) {
                makeEvaluateParent.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Notifies the adapter first so that the height helper measures the new rows when it resizes
     * the ListView to fit all of them.
     */
    public void refreshEvaluate() {
        mAdapter.notifyDataSetChanged();
        ScreenUtils.setListViewHeightBasedOnChildren(mEvaluateList);
    }

    /**
     * Same pattern as refreshEvaluate, applied to the outline list.
     */
    public void refreshCourseDetails() {
        mCourseDetailsListAdapter.notifyDataSetChanged();
        ScreenUtils.setListViewHeightBasedOnChildren(mDaGangList);
    }

    /**
     * The teacher name is shown after a string-resource label and a colon, e.g. "label:name";
     * honor and introduction are set as given.
     */
    public void refreshTeacherData(String name, String honor, String info) {
        mTeacherName.setText(getString(R.string.shoukelaoshi) + ":" + name);
        mTeacherHonor.setText(honor);
        mTeacherIntroduction.setText(info);
    }
}

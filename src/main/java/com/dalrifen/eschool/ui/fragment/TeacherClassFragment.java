/*
 * Shows the class-circle screen with one panel of shortcuts for students and one for teachers, and
 * chooses which panel to show from MyApplication.isTeacher() when the view is first built. The
 * layout is inflated once and cached in view. Every shortcut in both panels is wired to the single
 * mOnClickListener, which opens the screen matching the clicked view's id through UISwitchUtil.
 * Photos, phone list and class notice open the same activities from either panel. The teachers
 * list exists only in the student panel, and leave requests and attendance only in the teacher
 * panel.
 */
package com.dalrifen.eschool.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrifen.eschool.MyApplication;
import com.dalrifen.eschool.R;
import com.dalrifen.eschool.ui.activity.classcircle.CheckAttendanceActivity;
import com.dalrifen.eschool.ui.activity.classcircle.ClassNoticeActivity;
import com.dalrifen.eschool.ui.activity.classcircle.ClassPhotoActivity;
import com.dalrifen.eschool.ui.activity.classcircle.ClassTeacherActivity;
import com.dalrifen.eschool.ui.activity.classcircle.PhoneListActivity;
import com.dalrifen.eschool.ui.activity.classcircle.TeacherCheckAskForLeaveActivity;
import com.dalrifen.eschool.util.UISwitchUtil;

/**
 * 班级
 */
public class TeacherClassFragment extends Fragment {

    /**
     * Root view cached so later onCreateView calls reuse it instead of inflating and wiring again.
     */
    private View view;

    /**
     * Each pair holds the same shortcut from the student panel and from the teacher panel; both
     * are found and wired even though only one panel is shown.
     */
    private View photos, teacherPhotos;

    private View phoneList, teacherPhoneList;

    private View classTeachers;

    private View classNotice, teacherClassNotice;

    private View askForLeave;

    private View checkAttendance;

    /**
     * Container of the student shortcuts; initView makes it visible only when the user is not a
     * teacher.
     */
    private View studentOperation;

    /**
     * Container of the teacher shortcuts; initView makes it visible only for a teacher.
     */
    private View teacherOperation;

    /**
     * Compares the clicked view's id against each shortcut id in turn, and an id matching none of
     * them does nothing. Student and teacher ids for one feature lead to the same activity, so
     * class_circle_student_photo_list and class_circle_teacher_photo_list both open
     * ClassPhotoActivity.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.class_circle_student_photo_list) {
                UISwitchUtil.switcher(getActivity(), ClassPhotoActivity.class);
            } else if (v.getId() == R.id.class_circle_student_phone_list) {
                UISwitchUtil.switcher(getActivity(), PhoneListActivity.class);
            } else if (v.getId() == R.id.class_circle_student_teachers) {
                UISwitchUtil.switcher(getActivity(), ClassTeacherActivity.class);
            } else if (v.getId() == R.id.class_circle_student_class_notice) {
                UISwitchUtil.switcher(getActivity(), ClassNoticeActivity.class);
            } else if (v.getId() == R.id.class_circle_teacher_photo_list) {
                UISwitchUtil.switcher(getActivity(), ClassPhotoActivity.class);
            } else if (v.getId() == R.id.class_circle_teacher_phone_list) {
                UISwitchUtil.switcher(getActivity(), PhoneListActivity.class);
            } else if (v.getId() == R.id.class_circle_teacher_class_notice) {
                UISwitchUtil.switcher(getActivity(), ClassNoticeActivity.class);
            } else if (v.getId() == R.id.class_circle_teacher_ask_for_leave) {
                UISwitchUtil.switcher(getActivity(), TeacherCheckAskForLeaveActivity.class);
            } else if (v.getId() == R.id.class_circle_teacher_check_attendance) {
                UISwitchUtil.switcher(getActivity(), CheckAttendanceActivity.class);
            }
        }

    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only defers to the base class; no data or helper is created before the view.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still sit in its old container, and a view can have only one parent,
        // so it is detached before being returned.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.class_circle_fragment_content, container, false);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        studentOperation = view.findViewById(R.id.class_circle_student_opertion);
        teacherOperation = view.findViewById(R.id.class_circle_teacher_opertion);
        // Only the branch for the current role sets a panel to VISIBLE; the other keeps the
        // visibility given in the layout. The role is read once here, so a later change of role
        // does not switch panels on this cached view.
        if (MyApplication.isTeacher()) {
            teacherOperation.setVisibility(View.VISIBLE);
        } else {
            studentOperation.setVisibility(View.VISIBLE);
        }

        // Shortcuts of both panels get listeners whatever the role, so every id must exist in the
        // layout; a missing one makes findViewById return null and the following
        // setOnClickListener call throw.
        photos = view.findViewById(R.id.class_circle_student_photo_list);
        photos.setOnClickListener(mOnClickListener);
        phoneList = view.findViewById(R.id.class_circle_student_phone_list);
        phoneList.setOnClickListener(mOnClickListener);
        classTeachers = view.findViewById(R.id.class_circle_student_teachers);
        classTeachers.setOnClickListener(mOnClickListener);
        classNotice = view.findViewById(R.id.class_circle_student_class_notice);
        classNotice.setOnClickListener(mOnClickListener);

        teacherPhotos = view.findViewById(R.id.class_circle_teacher_photo_list);
        teacherPhotos.setOnClickListener(mOnClickListener);
        teacherPhoneList = view.findViewById(R.id.class_circle_teacher_phone_list);
        teacherPhoneList.setOnClickListener(mOnClickListener);
        teacherClassNotice = view.findViewById(R.id.class_circle_teacher_class_notice);
        teacherClassNotice.setOnClickListener(mOnClickListener);
        // Leave requests and attendance checks are wired only from the teacher panel, with no
        // student counterpart.
        askForLeave = view.findViewById(R.id.class_circle_teacher_ask_for_leave);
        askForLeave.setOnClickListener(mOnClickListener);
        checkAttendance = view.findViewById(R.id.class_circle_teacher_check_attendance);
        checkAttendance.setOnClickListener(mOnClickListener);
    }
}
